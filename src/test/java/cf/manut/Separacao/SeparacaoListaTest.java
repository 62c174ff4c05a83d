/*
 * Robolectric tests of the picking list screen SeparacaoLista and of the screens it opens: item,
 * observations, order list and order deletion. Most tests start from comPedido and then drive the
 * screen with scans, clicks and menu items. They check both the widgets and the quantities stored
 * in the database. Child screens are opened with abrir, and their results are handed back to the
 * list with receiveResult followed by idle, so the list can react to them before it is read again.
 */
package cf.manut.Separacao;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cf.TesteApp;
import cf.bib.BibGeral;
import cf.manut.listas.ListaPedidos;
import cf.manut.utilitarios.ExcluirPedido;
import cf.princ.Principal;
import cf.separador.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs of the picking list screen, on order 1001 of the WMS stand-in's example data. */
public class SeparacaoListaTest extends TesteApp {

    /**
     * Enters with 7 and "123" on a freshly started main screen and loads the order, which is the
     * starting point of most tests below.
     */
    private SeparacaoLista comPedido() throws Exception {
        SeparacaoLista lista = entrar(iniciarComWms(), 7, "123");
        buscarPedido(lista);
        return lista;
    }

    /**
     * Builds the row view for a position straight from the adapter with no view to reuse. Each
     * call therefore reflects the adapter's current data and filter, not what was drawn earlier.
     */
    private static View linha(SeparacaoLista lista, int posicao) {
        ListView listaProds = lista.findViewById(R.id.separacaoLista_listaprods);
        return listaProds.getAdapter().getView(posicao, null, listaProds);
    }

    private static String texto(View tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    /** Product names of the rows, in the list's order. */
    private static List<String> produtos(SeparacaoLista lista) {
        List<String> nomes = new ArrayList<String>();
        ListAdapter adapter = ((ListView) lista.findViewById(R.id.separacaoLista_listaprods)).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The prefix "Produto: <digits> - " is stripped so that lists compare by name only;
            // for example "Produto: 12 - X" becomes "X".
            nomes.add(texto(linha(lista, i), R.id.separacaoLinha_lblProduto).replaceAll("Produto: \\d+ - ", ""));
        }
        return nomes;
    }

    /**
     * Reads the separated quantity of an item id from the database, not from the screen, so
     * assertions check what was actually stored.
     */
    private static double separado(int item) {
        cf.bd.Banco bd = banco();
        bd.abrirBanco();
        return bd.retornaQtdSeparada(item);
    }

    @Test
    public void cabecalhoEFiltroPendentesSeparados() throws Exception {
        SeparacaoLista lista = comPedido();
        View tela = lista.getWindow().getDecorView();
        // Money is shown with a comma for thousands and a dot for decimals. The route label
        // carries the route's colour as a ColorDrawable background.
        assertEquals("Valor: 1,530.50", texto(tela, R.id.separacaoLista_lblTotal));
        assertEquals("Endereco: RUA DAS FLORES, 120, CENTRO - CAMPINAS", texto(tela, R.id.separacaoLista_lblEndereco));
        assertEquals("Transp.: TRANSPORTES SUL", texto(tela, R.id.separacaoLista_lblTransportador));
        assertEquals("Vendedor: ANA", texto(tela, R.id.separacaoLista_lblVendedor));
        assertEquals("Obs.: ENTREGAR PELA MANHA", texto(tela, R.id.separacaoLista_lblObservacao));
        assertEquals("Rota: ROTA NORTE", texto(tela, R.id.separacaoLista_lblRota));
        assertEquals(Color.parseColor("#FF8800"), ((ColorDrawable) tela.findViewById(R.id.separacaoLista_lblRota).getBackground()).getColor());

        // Two readings of this code complete one product, which then leaves the pending list.
        // Under the Separados filter that product is the only row, showing 2.0000 separated.
        ler(lista, "7891000000028");
        ler(lista, "7891000000028");
        assertEquals("[FURADEIRA, ARROZ 5KG]", produtos(lista).toString());
        lista.findViewById(R.id.separacaoLista_rbSeparados).performClick();
        assertEquals("[FEIJAO 1KG]", produtos(lista).toString());
        assertEquals("Separado:2.0000", texto(linha(lista, 0), R.id.separacaoLinha_lblSeparado));
    }

    @Test
    public void ordensDoMenu() throws Exception {
        SeparacaoLista lista = comPedido();
        // The default order is by location, and each menu item re-sorts the list. Location
        // descending reverses it and name sorts alphabetically. Group/subgroup and colour both
        // give FEIJAO, ARROZ, FURADEIRA, and location restores the starting order.
        assertEquals("[FEIJAO 1KG, FURADEIRA, ARROZ 5KG]", produtos(lista).toString());
        shadowOf(lista).clickMenuItem(R.id.separacaoLista_menu_ordemLocalDesc);
        assertEquals("[ARROZ 5KG, FURADEIRA, FEIJAO 1KG]", produtos(lista).toString());
        shadowOf(lista).clickMenuItem(R.id.separacaoLista_menu_ordemNome);
        assertEquals("[ARROZ 5KG, FEIJAO 1KG, FURADEIRA]", produtos(lista).toString());
        shadowOf(lista).clickMenuItem(R.id.separacaoLista_menu_ordemGrupoSub);
        assertEquals("[FEIJAO 1KG, ARROZ 5KG, FURADEIRA]", produtos(lista).toString());
        shadowOf(lista).clickMenuItem(R.id.separacaoLista_menu_ordemCor);
        assertEquals("[FEIJAO 1KG, ARROZ 5KG, FURADEIRA]", produtos(lista).toString());
        shadowOf(lista).clickMenuItem(R.id.separacaoLista_menu_ordemLocal);
        assertEquals("[FEIJAO 1KG, FURADEIRA, ARROZ 5KG]", produtos(lista).toString());
    }

    @Test
    public void filtroDeCorEOpcoesDeExibicao() throws Exception {
        SeparacaoLista lista = comPedido();
        // The colour controls start hidden and this menu item toggles them. The spinner holds
        // three entries, and picking the third, PRETO, leaves only ARROZ 5KG. idle lets the
        // spinner's selection callback run before the list is read.
        assertEquals(View.GONE, lista.findViewById(R.id.separacaoLista_linhaControlesCor).getVisibility());
        shadowOf(lista).clickMenuItem(R.id.separacaoLista_menu_OcultarMostrarCor);
        assertEquals(View.VISIBLE, lista.findViewById(R.id.separacaoLista_linhaControlesCor).getVisibility());
        Spinner cmbCores = lista.findViewById(R.id.separacaoLista_cmbCores);
        assertEquals(3, cmbCores.getCount());
        cmbCores.setSelection(2);
        idle();
        assertEquals("PRETO", cmbCores.getSelectedItem());
        assertEquals("[ARROZ 5KG]", produtos(lista).toString());

        // The details menu item toggles the header detail block: the first click hides it and the
        // second shows it again.
        shadowOf(lista).clickMenuItem(R.id.separacaoLista_menu_detalhes);
        assertEquals(View.GONE, lista.findViewById(R.id.separacaoLista_layoutCabecalhoDetalhe).getVisibility());
        shadowOf(lista).clickMenuItem(R.id.separacaoLista_menu_detalhes);
        assertEquals(View.VISIBLE, lista.findViewById(R.id.separacaoLista_layoutCabecalhoDetalhe).getVisibility());

        // The stock label stays hidden until its own menu item is toggled. The observation label
        // is shown only for a row that has one, so the second row's label stays GONE.
        shadowOf(lista).clickMenuItem(R.id.separacaoLista_menu_OcultarMostrarCor);
        assertEquals(View.GONE, linha(lista, 0).findViewById(R.id.separacaoLinha_lblEstoque).getVisibility());
        shadowOf(lista).clickMenuItem(R.id.separacaoLista_menu_OcultarMostrarItemEstoque);
        shadowOf(lista).clickMenuItem(R.id.separacaoLista_menu_OcultarMostrarItemObs);
        assertEquals("Estoque:25.0000", texto(linha(lista, 0), R.id.separacaoLinha_lblEstoque));
        assertEquals("Obs: FRAGIL", texto(linha(lista, 0), R.id.separacaoLinha_lblObservacao));
        assertEquals(View.GONE, linha(lista, 1).findViewById(R.id.separacaoLinha_lblObservacao).getVisibility());
    }

    @Test
    public void leituraDoCodigoDoItemEDoCodigoExtraComMultiplo() throws Exception {
        SeparacaoLista lista = comPedido();
        // Each reading is echoed in the status line. The first two readings bring item 2001 to 7,
        // and the type-2 code for product 501 adds its multiple 3, giving 10. With 12 to pick only
        // 2 remain, so the next extra-code reading is refused and the stored total stays 10.
        ler(lista, "7891000000011");
        assertEquals("Ultima leitura: 7891000000011", texto(lista.getWindow().getDecorView(), R.id.separacaoLista_lblStatus));
        ler(lista, "17891000000018");
        assertEquals(7.0, separado(2001), 0);
        ler(lista, "91000000000050100003");
        assertEquals(10.0, separado(2001), 0);
        ler(lista, "17891000000018");
        assertTrue(texto(lista.getWindow().getDecorView(), R.id.separacaoLista_lblStatus).contains("E MAIOR QUE O RESTANTE"));
        assertEquals(10.0, separado(2001), 0);
    }

    @Test
    public void numeroDeSerieSoNoModo2EUmaVez() throws Exception {
        SeparacaoLista lista = comPedido();
        // A serial code for product 501 is refused because that item is not in picking mode 2.
        // Product 503's serial counts one unit on item 2003, and reading the same serial again is
        // refused without changing the count.
        ler(lista, "97000000000050100001");
        assertTrue(texto(lista.getWindow().getDecorView(), R.id.separacaoLista_lblStatus).contains("MODO DE SEPARACAO DEVE SER 2 PARA NUMERO DE SERIE"));
        ler(lista, "97000000000050300001");
        assertEquals(1.0, separado(2003), 0);
        ler(lista, "97000000000050300001");
        assertTrue(texto(lista.getWindow().getDecorView(), R.id.separacaoLista_lblStatus).contains("NUMERO DE SERIE JA SEPARADO"));
    }

    @Test
    public void codigoDesconhecidoMostraErroETocaOSom() throws Exception {
        // The create listener is installed before the screen opens so the player made for the
        // error sound is captured. After the unknown code exactly one player must exist, and it
        // must be playing.
        final List<MediaPlayer> tocados = new ArrayList<MediaPlayer>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> tocados.add(player));
        SeparacaoLista lista = comPedido();
        ler(lista, "555");
        TextView lblStatus = lista.findViewById(R.id.separacaoLista_lblStatus);
        assertTrue(lblStatus.getText().toString(), lblStatus.getText().toString().startsWith("ERRO") && lblStatus.getText().toString().contains("NAO ESTA NO PEDIDO"));
        assertEquals(Color.RED, lblStatus.getCurrentTextColor());
        assertEquals(1, tocados.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(tocados.get(0)).getState());
    }

    @Test
    public void itemEmModoManualAbreATelaDoItem() throws Exception {
        // After entering with 8 and "456", this item is picked by hand. A reading opens
        // SeparacaoItemTela for item 2011 with ABREPORBARRAS set to 1, instead of counting on the
        // list.
        SeparacaoLista lista = entrar(iniciarComWms(), 8, "456");
        buscarPedido(lista);
        ler(lista, "7891000000110");
        Intent item = shadowOf(lista).getNextStartedActivity();
        assertEquals(SeparacaoItemTela.class.getName(), item.getComponent().getClassName());
        assertEquals(2011, item.getIntExtra("ALMOXSEPARAITE_ID", 0));
        assertEquals(1, item.getIntExtra("ABREPORBARRAS", 0));
    }

    @Test
    public void leituraPelaCamera() throws Exception {
        // A capture activity that answers the SCAN action is registered so that the barcode
        // button's intent resolves to it. Its result is then delivered as SCAN_RESULT and counted
        // like a typed reading.
        ComponentName leitor = new ComponentName("com.google.zxing.client.android", "com.google.zxing.client.android.CaptureActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(leitor);
        IntentFilter filtro = new IntentFilter("com.google.zxing.client.android.SCAN");
        filtro.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(leitor, filtro);
        SeparacaoLista lista = comPedido();
        lista.findViewById(R.id.separacaoLista_btnBarras).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(lista).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
        shadowOf(lista).receiveResult(scan.intent, android.app.Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "7891000000028"));
        idle();
        assertEquals(1.0, separado(2002), 0);
    }

    @Test
    public void telaDoItemSeparaDevolveEMarca() throws Exception {
        SeparacaoLista lista = comPedido();
        // Item 2001's stored observation is cleared directly in the database file before its row,
        // the third in default order, is opened.
        android.database.sqlite.SQLiteDatabase.openDatabase(BibGeral.pathPadrao(BibGeral.pathBanco) + BibGeral.Banco_Nome, null, 0)
                .execSQL("UPDATE ALMOXSEPARAITE SET OBSITE = NULL WHERE _id = 2001");
        linha(lista, 2).performClick();
        // The request is peeked, not consumed, so its intent can reopen the item screen below and
        // carry results back to the list.
        ShadowActivity.IntentForResult pedido = shadowOf(lista).peekNextStartedActivityForResult();
        SeparacaoItemTela item = abrir(lista, SeparacaoItemTela.class);
        EditText quantidade = item.findViewById(R.id.separacaoItemTela_txtQuantidadeInformada);
        // The field starts with the whole remaining 12. A value with five decimals is refused and
        // leaves the field empty. 13 exceeds the remainder and is refused with a message, while 5
        // is saved and closes the screen.
        assertEquals("12.0000", quantidade.getText().toString());
        quantidade.setText("1.12345");
        assertEquals("", quantidade.getText().toString());
        quantidade.setText("13");
        item.findViewById(R.id.separacaoItemTela_btnGravar).performClick();
        assertTrue(mensagem().contains("A QUANTIDADE INFORMADA E MAIOR QUE RESTANTE"));
        quantidade.setText("5");
        item.findViewById(R.id.separacaoItemTela_btnGravar).performClick();
        assertTrue(item.isFinishing());
        assertEquals(5.0, separado(2001), 0);

        // Returning 2 of the 5 leaves 3, and returning everything leaves 0.
        item = abrir(lista, SeparacaoItemTela.class, pedido.intent);
        ((EditText) item.findViewById(R.id.separacaoItemTela_txtQuantidadeInformada)).setText("2");
        item.findViewById(R.id.separacaoItemTela_btnDevolverQtd).performClick();
        assertEquals(3.0, separado(2001), 0);
        item = abrir(lista, SeparacaoItemTela.class, pedido.intent);
        item.findViewById(R.id.separacaoItemTela_btnDevolverTudo).performClick();
        assertEquals(0.0, separado(2001), 0);

        item = abrir(lista, SeparacaoItemTela.class, pedido.intent);
        // Marking sets a result that, once passed to the list, shows the Separando label on that
        // row. The button then offers to unmark, and a second click clears the label.
        item.findViewById(R.id.separacaoItemTela_btnMarcarSeparando).performClick();
        shadowOf(lista).receiveResult(pedido.intent, shadowOf(item).getResultCode(), null);
        idle();
        assertEquals(View.VISIBLE, linha(lista, 2).findViewById(R.id.separacaoLinha_lblSeparando).getVisibility());
        item = abrir(lista, SeparacaoItemTela.class, pedido.intent);
        assertEquals("Desmarcar que está separando o Produto", texto(item.getWindow().getDecorView(), R.id.separacaoItemTela_btnMarcarSeparando));
        item.findViewById(R.id.separacaoItemTela_btnMarcarSeparando).performClick();
        shadowOf(lista).receiveResult(pedido.intent, shadowOf(item).getResultCode(), null);
        idle();
        assertEquals(View.GONE, linha(lista, 2).findViewById(R.id.separacaoLinha_lblSeparando).getVisibility());
    }

    @Test
    public void telaDoItemGravaARestanteNumLocalComVirgulaDecimal() throws Exception {
        SeparacaoLista lista = comPedido();
        Locale padrao = Locale.getDefault();
        try {
            // Under a German default locale, saving the prefilled 12.0000 must still store 12, not
            // a misparsed value.
            Locale.setDefault(Locale.GERMANY);
            linha(lista, 2).performClick();
            abrir(lista, SeparacaoItemTela.class).findViewById(R.id.separacaoItemTela_btnGravar).performClick();
            assertEquals(12.0, separado(2001), 0);
        } finally {
            Locale.setDefault(padrao);
        }
    }

    @Test
    public void observacaoDoItemEDoPedido() throws Exception {
        SeparacaoLista lista = comPedido();
        // A long click on a row opens the item observation screen, while btnObsCab opens the
        // order's. Each saved text must appear again when its screen is reopened with the same
        // intent.
        linha(lista, 0).performLongClick();
        ShadowActivity.IntentForResult pedido = shadowOf(lista).peekNextStartedActivityForResult();
        SeparacaoItemTelaObs obsItem = abrir(lista, SeparacaoItemTelaObs.class);
        ((EditText) obsItem.findViewById(R.id.separacaoItemTelaObs_txtObsIte)).setText("CAIXA AMASSADA");
        obsItem.findViewById(R.id.separacaoItemTelaObs_btnGravar).performClick();
        assertTrue(obsItem.isFinishing());
        obsItem = abrir(lista, SeparacaoItemTelaObs.class, pedido.intent);
        assertEquals("CAIXA AMASSADA", ((EditText) obsItem.findViewById(R.id.separacaoItemTelaObs_txtObsIte)).getText().toString());

        lista.findViewById(R.id.separacaoLista_btnObsCab).performClick();
        pedido = shadowOf(lista).peekNextStartedActivityForResult();
        SeparacaoTelaObs obsPedido = abrir(lista, SeparacaoTelaObs.class);
        ((EditText) obsPedido.findViewById(R.id.separacaoTelaObs_txtObsCab)).setText("CLIENTE AUSENTE");
        obsPedido.findViewById(R.id.separacaoTelaObs_btnGravar).performClick();
        assertTrue(obsPedido.isFinishing());
        obsPedido = abrir(lista, SeparacaoTelaObs.class, pedido.intent);
        assertEquals("CLIENTE AUSENTE", ((EditText) obsPedido.findViewById(R.id.separacaoTelaObs_txtObsCab)).getText().toString());
    }

    @Test
    public void conferirNovamenteDevolveTudoESobeAReconferencia() throws Exception {
        SeparacaoLista lista = comPedido();
        // One normal item and one serial are counted first. Confirming the recheck returns both to
        // 0, raises the order header's reconferencia to 1 and puts all three products back in the
        // pending list.
        ler(lista, "7891000000028");
        ler(lista, "97000000000050300001");
        shadowOf(lista).clickMenuItem(R.id.separacaoLista_menu_reconferir);
        responder(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0.0, separado(2002), 0);
        assertEquals(0.0, separado(2003), 0);
        assertEquals(1, banco().retornaAlmoxSeparaCab(1001).getReconferencia());
        assertEquals(3, produtos(lista).size());
    }

    @Test
    public void alternarPedidoEListaDePedidos() throws Exception {
        // With two orders loaded the list starts on 5003, and the alternate menu item switches to
        // 5001. The order list shows both, with 5003 first, its date and a green route. Choosing
        // it closes the list, and passing the result back makes 5003 current again.
        SeparacaoLista lista = comDoisPedidos();
        assertEquals("Pedido: 5003", texto(lista.getWindow().getDecorView(), R.id.separacaoLista_lblPedvenda_id));
        shadowOf(lista).clickMenuItem(R.id.separacaoLista_menu_alternarpedido);
        assertEquals("Pedido: 5001", texto(lista.getWindow().getDecorView(), R.id.separacaoLista_lblPedvenda_id));

        shadowOf(lista).clickMenuItem(R.id.separacaoLista_menu_listaPedidos);
        ShadowActivity.IntentForResult pedido = shadowOf(lista).peekNextStartedActivityForResult();
        ListaPedidos pedidos = abrir(lista, ListaPedidos.class);
        ListView listaPedidos = pedidos.findViewById(R.id.listaPedidos_lista);
        assertEquals(2, listaPedidos.getAdapter().getCount());
        View primeiro = listaPedidos.getAdapter().getView(0, null, listaPedidos);
        assertEquals("Pedido: 5003 - 17/12/2026", texto(primeiro, R.id.listaPedidosLinha_lblPedido));
        assertEquals(Color.parseColor("#00FF00"), ((ColorDrawable) primeiro.findViewById(R.id.listaPedidosLinha_lblRota).getBackground()).getColor());
        shadowOf(listaPedidos).performItemClick(0);
        assertTrue(pedidos.isFinishing());
        shadowOf(lista).receiveResult(pedido.intent, 0, null);
        idle();
        assertEquals("Pedido: 5003", texto(lista.getWindow().getDecorView(), R.id.separacaoLista_lblPedvenda_id));
    }

    @Test
    public void excluirPedidoComSenha() throws Exception {
        SeparacaoLista lista = comPedido();
        // The delete screen shows the order date and refuses an empty password; the accepted
        // password is CF followed by the current hour and minute. The confirmation dialog's
        // negative button reads Nao. Confirming finishes with result_ExcluirPedido, removes header
        // 1001 and leaves one exclusion log row to be sent.
        shadowOf(lista).clickMenuItem(R.id.separacaoLista_menu_excluirPedido);
        ExcluirPedido excluir = abrir(lista, ExcluirPedido.class);
        assertEquals("Data: 15/12/2026", texto(excluir.getWindow().getDecorView(), R.id.excluirPedido_lblData));
        excluir.findViewById(R.id.excluirPedido_btnExcluir).performClick();
        assertTrue(mensagem().contains("Senha inválida"));
        ((EditText) excluir.findViewById(R.id.excluirPedido_txtSenha)).setText("CF" + new SimpleDateFormat("HHmm").format(new Date()));
        excluir.findViewById(R.id.excluirPedido_btnExcluir).performClick();
        assertEquals("Nao", ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        responder(AlertDialog.BUTTON_POSITIVE);
        assertTrue(excluir.isFinishing());
        assertEquals(BibGeral.result_ExcluirPedido, shadowOf(excluir).getResultCode());
        assertNull(banco().retornaAlmoxSeparaCab(1001));
        android.database.Cursor log = banco().listarLogExclusaoEnviar();
        assertEquals(1, log.getCount());
        log.close();
    }

    @Test
    public void logoffSoSemPedidoCarregado() throws Exception {
        // Logoff is offered right after entering, and clicking it finishes the screen. Once an
        // order is loaded, the button is hidden.
        Principal principal = iniciarComWms();
        SeparacaoLista lista = entrar(principal, 7, "123");
        assertEquals(View.VISIBLE, lista.findViewById(R.id.separacaoLista_btnLogoff).getVisibility());
        lista.findViewById(R.id.separacaoLista_btnLogoff).performClick();
        assertTrue(lista.isFinishing());
        lista = entrar(principal, 7, "123");
        buscarPedido(lista);
        assertEquals(View.GONE, lista.findViewById(R.id.separacaoLista_btnLogoff).getVisibility());
    }
}
