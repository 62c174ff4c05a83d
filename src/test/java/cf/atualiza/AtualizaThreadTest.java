/*
 * Robolectric tests of the jobs that fetch, send, return and delete orders through the local WMS
 * server that TesteApp starts on a copy of its data folder. Each test logs in, clicks the screen's
 * buttons and runs the started AtualizaMemo screen to its end with executarAtualizacao. It then
 * checks three things: the labels on screen, the app database, and the files the server keeps
 * under the separando, pedidos and enviados folders. Because every test gets a new database and a
 * new data copy, tests share no state.
 */
package cf.atualiza;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cf.TesteApp;
import cf.bd.Banco;
import cf.bib.BibGeral;
import cf.manut.Separacao.BuscarPedidoOutraArea;
import cf.manut.Separacao.SeparacaoDevolverSupervisor;
import cf.manut.Separacao.SeparacaoEnviarCriticaSenha;
import cf.manut.Separacao.SeparacaoLista;
import cf.manut.utilitarios.ExcluirPedido;
import cf.princ.Principal;
import cf.separador.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs that talk to the WMS server (its stand-in in stubs/). */
public class AtualizaThreadTest extends TesteApp {

    /**
     * Reads the selected order id from the same preference that ListaPedidos writes. It returns 0
     * when nothing was saved.
     */
    private int selecionado() {
        return BibGeral.prefsLer(RuntimeEnvironment.getApplication(), BibGeral.almoxSelecionadoID, 0);
    }

    /**
     * Returns the text the server wrote for that header id under enviados, with lines joined by
     * "\n". It returns "" when nothing was sent, so a startsWith check fails instead of throwing.
     */
    private String enviado(int cabId) throws Exception {
        Path arquivo = dados.resolve("enviados").resolve(cabId + ".txt");
        return Files.exists(arquivo) ? String.join("\n", Files.readAllLines(arquivo)) : "";
    }

    /**
     * The click only starts the job. executarAtualizacao runs it to the end and hands the result
     * back to the list.
     */
    private void enviar(SeparacaoLista lista) throws Exception {
        lista.findViewById(R.id.separacaoLista_btnEnviar).performClick();
        executarAtualizacao(lista);
    }

    @Test
    public void buscarTrazOProximoPedidoDaArea() throws Exception {
        // Separator 7, with password 123, first receives header 1001, which the screen shows as
        // sale 5001 with three products. A second fetch finds no order left for the separator.
        SeparacaoLista lista = entrar(iniciarComWms(), 7, "123");
        buscarPedido(lista);
        assertEquals("Pedido: 5001", ((TextView) lista.findViewById(R.id.separacaoLista_lblPedvenda_id)).getText().toString());
        assertEquals("Cliente: (301) MERCADO CENTRAL", ((TextView) lista.findViewById(R.id.separacaoLista_lblCliente)).getText().toString());
        assertEquals(3, ((ListView) lista.findViewById(R.id.separacaoLista_listaprods)).getAdapter().getCount());
        // The server records the order it handed out under separando, using the header id rather
        // than the sale number.
        assertTrue(Files.exists(dados.resolve("separando").resolve("1001.txt")));

        buscarPedido(lista);
        assertTrue(mensagem(), mensagem().contains("NENHUM PEDIDO PARA O SEPARADOR"));
    }

    @Test
    public void buscarRespeitaOLimiteDePedidosDoSeparador() throws Exception {
        // For separator 8, one loaded order, 1002, is already the limit. The second click is
        // refused on the device, and no update screen is started.
        SeparacaoLista lista = entrar(iniciarComWms(), 8, "456");
        buscarPedido(lista);
        assertEquals(1002, selecionado());
        lista.findViewById(R.id.separacaoLista_btnBuscar).performClick();
        assertTrue(mensagem(), mensagem().contains("JA EXISTEM 1 PEDIDOS CARREGADOS PARA SEPARAR"));
        assertNull(shadowOf(lista).getNextStartedActivity());
    }

    @Test
    public void buscarPedidoDeOutraArea() throws Exception {
        SeparacaoLista lista = entrar(iniciarComWms(), 7, "123");
        shadowOf(lista).clickMenuItem(R.id.separacaoLista_menu_buscarPedidoOutraArea);
        ShadowActivity.IntentForResult pedido = shadowOf(lista).peekNextStartedActivityForResult();
        BuscarPedidoOutraArea outraArea = abrir(lista, BuscarPedidoOutraArea.class);
        Spinner cmbArea = outraArea.findViewById(R.id.buscarpedidoarea_cmbArea);
        // Only one other area is offered, and it is already selected, so clicking OK fetches from
        // "(2) FRACIONADOS".
        assertEquals(1, cmbArea.getCount());
        assertEquals("(2) FRACIONADOS", cmbArea.getSelectedItem());
        outraArea.findViewById(R.id.buscarpedidoarea_btnOk).performClick();
        executarAtualizacao(outraArea);
        // Handing the result back lets the list reload, after which it shows the order fetched
        // from the other area, sale 5002.
        shadowOf(lista).receiveResult(pedido.intent, 0, null);
        idle();
        assertEquals("Pedido: 5002", ((TextView) lista.findViewById(R.id.separacaoLista_lblPedvenda_id)).getText().toString());
    }

    @Test
    public void enviarPedidoSeparadoSelecionaOProximo() throws Exception {
        SeparacaoLista lista = comDoisPedidos();
        // Two reads of the SAL 1KG barcode cover the two pieces of order 1003, so the send goes
        // ahead with no dialog to answer.
        ler(lista, "7891000000318");
        ler(lista, "7891000000318");
        enviar(lista);
        String recebido = enviado(1003);
        assertTrue(recebido, recebido.startsWith("AC;;"));
        // The sent file holds ES movement records. The one checked has item 2031, entry 1,0000 and
        // exit 0,0000 written with comma decimals, and the MAIS_BARRAS_MU text.
        assertTrue(recebido, recebido.contains("ES;") && recebido.contains(";2031;1,0000;0,0000;") && recebido.contains(";MAIS_BARRAS_MU;"));
        // After the send, the local header of 1003 is deleted and the selection moves to the other
        // loaded order, 1001.
        assertNull(banco().retornaAlmoxSeparaCab(1003));
        assertEquals(1001, selecionado());
        assertEquals("Pedido: 5001", ((TextView) lista.findViewById(R.id.separacaoLista_lblPedvenda_id)).getText().toString());
    }

    @Test
    public void enviarConfereFaltasEExcessos() throws Exception {
        SeparacaoLista lista = comDoisPedidos();
        // Reading one of two pieces leaves one product short. Sending first asks, and confirming
        // sends anyway.
        ler(lista, "7891000000318");
        lista.findViewById(R.id.separacaoLista_btnEnviar).performClick();
        assertTrue(mensagem(), mensagem().contains("AINDA FALTAM 1 PRODUTOS PARA SEPARAR"));
        responder(AlertDialog.BUTTON_POSITIVE);
        executarAtualizacao(lista);
        assertTrue(enviado(1003).startsWith("AC;"));

        Banco bd = banco();
        // Writes a quantity of 3 for id 2002 straight through Banco to create an excess. Sending
        // is then refused outright, and no update screen starts.
        bd.separacaoQuantidadeInformada(2002, 3, true, "");
        lista.findViewById(R.id.separacaoLista_btnEnviar).performClick();
        assertTrue(mensagem(), mensagem().contains("NAO E POSSIVEL ENVIAR O PEDIDO"));
        assertNull(shadowOf(lista).getNextStartedActivity());
    }

    @Test
    public void enviarComCriticaPedeSenhaDeSupervisor() throws Exception {
        iniciarComWms();
        // Overwrites the server's configuration file, then reloads the tables from a fresh
        // Principal so the app picks up the new setting. From then on, sending goes through the
        // supervisor password screen.
        Files.write(dados.resolve("configuracao.txt"), "CONF;WMS;0;116;0;SIM\n".getBytes());
        Principal principal = abrirPrincipal();
        shadowOf(principal).clickMenuItem(R.id.principal_menu_atualizartabelas);
        executarAtualizacao(principal);
        SeparacaoLista lista = entrar(principal, 7, "123");
        buscarPedido(lista);
        lista.findViewById(R.id.separacaoLista_btnEnviar).performClick();
        responder(AlertDialog.BUTTON_POSITIVE);
        SeparacaoEnviarCriticaSenha senha = abrir(lista, SeparacaoEnviarCriticaSenha.class);
        ((EditText) senha.findViewById(R.id.sepenviarcritica_txtSenha)).setText("9%");
        // Three passwords are tried in turn: one matching no supervisor, 888 (a supervisor without
        // this permission) and 999. Only 999 starts the send.
        senha.findViewById(R.id.sepenviarcritica_btnOk).performClick();
        assertTrue(mensagem(), mensagem().contains("Supervisor nao encontrado"));
        ((EditText) senha.findViewById(R.id.sepenviarcritica_txtSenha)).setText("888");
        senha.findViewById(R.id.sepenviarcritica_btnOk).performClick();
        assertTrue(mensagem(), mensagem().contains("Esse supervisor nao libera venda com criticas"));
        assertNull(shadowOf(senha).getNextStartedActivity());
        ((EditText) senha.findViewById(R.id.sepenviarcritica_txtSenha)).setText("999");
        senha.findViewById(R.id.sepenviarcritica_btnOk).performClick();
        executarAtualizacao(senha);
        assertTrue(enviado(1001), enviado(1001).startsWith("AC;") && enviado(1001).split("\n")[0].endsWith(";3;_.._"));
    }

    @Test
    public void devolverAoConferenteDiretoOuComSupervisor() throws Exception {
        // Separator 7 returns order 1001 with only a confirmation. The local header is deleted,
        // and the order file reappears among the server's waiting orders.
        SeparacaoLista lista = entrar(iniciarComWms(), 7, "123");
        buscarPedido(lista);
        shadowOf(lista).clickMenuItem(R.id.separacaoLista_menu_devolverConferente);
        responder(AlertDialog.BUTTON_POSITIVE);
        executarAtualizacao(lista);
        assertNull(banco().retornaAlmoxSeparaCab(1001));
        assertTrue(Files.exists(dados.resolve("pedidos").resolve("1001.txt")));

        shadowOf(lista).clickMenuItem(R.id.separacaoLista_menu_buscarPedidoOutraArea);
        BuscarPedidoOutraArea outraArea = abrir(lista, BuscarPedidoOutraArea.class);
        outraArea.findViewById(R.id.buscarpedidoarea_btnOk).performClick();
        executarAtualizacao(outraArea);
        // A fresh Principal and login reopen the app, which now shows the order fetched from the
        // other area, sale 5002.
        lista = entrar(abrirPrincipal(), 7, "123");
        assertEquals("Pedido: 5002", ((TextView) lista.findViewById(R.id.separacaoLista_lblPedvenda_id)).getText().toString());
        // Returning this order opens the supervisor screen instead. 888 is refused, and 999
        // completes the return, putting 1002 back among the waiting orders.
        shadowOf(lista).clickMenuItem(R.id.separacaoLista_menu_devolverConferente);
        responder(AlertDialog.BUTTON_POSITIVE);
        SeparacaoDevolverSupervisor supervisor = abrir(lista, SeparacaoDevolverSupervisor.class);
        ((EditText) supervisor.findViewById(R.id.sepdevsupervisor_txtSenha)).setText("888");
        supervisor.findViewById(R.id.sepdevsupervisor_btnOk).performClick();
        assertTrue(mensagem(), mensagem().contains("Esse supervisor nao pode devolver pedidos"));
        ((EditText) supervisor.findViewById(R.id.sepdevsupervisor_txtSenha)).setText("999");
        supervisor.findViewById(R.id.sepdevsupervisor_btnOk).performClick();
        executarAtualizacao(supervisor);
        assertNull(banco().retornaAlmoxSeparaCab(1002));
        assertTrue(Files.exists(dados.resolve("pedidos").resolve("1002.txt")));
    }

    @Test
    public void pedidoExcluidoVaiNoLogDoProximoEnvio() throws Exception {
        SeparacaoLista lista = comDoisPedidos();
        shadowOf(lista).clickMenuItem(R.id.separacaoLista_menu_excluirPedido);
        ExcluirPedido excluir = abrir(lista, ExcluirPedido.class);
        ((EditText) excluir.findViewById(R.id.excluirPedido_txtSenha)).setText("CF" + new SimpleDateFormat("HHmm").format(new Date()));
        // The test builds the typed password at run time: "CF" followed by the current hour and
        // minute as HHmm.
        excluir.findViewById(R.id.excluirPedido_btnExcluir).performClick();
        responder(AlertDialog.BUTTON_POSITIVE);
        lista = entrar(abrirPrincipal(), 7, "123");
        // Twelve reads of one barcode and two of another are scanned into order 1001 before the
        // send is confirmed.
        for (int i = 0; i < 12; i++) {
            ler(lista, "7891000000011");
        }
        ler(lista, "7891000000028");
        ler(lista, "7891000000028");
        lista.findViewById(R.id.separacaoLista_btnEnviar).performClick();
        responder(AlertDialog.BUTTON_POSITIVE);
        executarAtualizacao(lista);
        // The deletion of order 1003 travels as the third line of the next send, a LOG record
        // carrying values from 1003's header. After that, no deletion log is left waiting to be
        // sent.
        String log = enviado(1001).split("\n")[2];
        assertTrue(log, log.startsWith("LOG;7;9003;5003;") && log.contains(";EXCLUIDOTABLET-1 ;CAB: 1003 ;_.._"));
        Cursor naoEnviados = banco().listarLogExclusaoEnviar();
        assertEquals(0, naoEnviados.getCount());
        naoEnviados.close();
    }
}
