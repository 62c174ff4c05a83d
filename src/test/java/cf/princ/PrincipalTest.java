/*
 * Robolectric tests for the Principal login screen. Each test opens the screen, drives its views
 * and menu through clicks, and checks what results: database rows, preferences read through
 * BibGeral, the message text, or the next started activity. Helpers inherited from TesteApp open
 * the screen, fill it from the WMS, log in and load an order. Later steps depend on the state that
 * earlier steps left in the database, and a test reopens the screen whenever it needs that state
 * read again.
 */
package cf.princ;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cf.TesteApp;
import cf.bd.Banco;
import cf.bean.AlmoxSeparador;
import cf.bean.Configuracao;
import cf.bib.BibGeral;
import cf.manut.Separacao.SeparacaoLista;
import cf.separador.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PrincipalTest extends TesteApp {

    @Test
    public void inicioCriaBancoEListaSeparadores() {
        abrirPrincipal();
        // The first opening alone must leave a configuration row with default IP and error sound
        // set, before any WMS data exists.
        Configuracao configuracao = banco().retornaConfiguracao();
        assertEquals("127.0.0.1", configuracao.getIp());
        assertEquals("SIM", configuracao.getSomErro());

        AlmoxSeparador separador = new AlmoxSeparador();
        separador.set_id(7);
        separador.setNome("JOAO");
        banco().insereAlmoxSeparador(separador);
        // The screen is reopened after the insert so the combo shows what the database holds at
        // start, formatted as "(id) NAME", here "(7) JOAO".
        Principal principal = abrirPrincipal();
        Spinner cmbSeparador = principal.findViewById(R.id.principal_cmbSeparador);
        assertEquals("(7) JOAO", cmbSeparador.getItemAtPosition(0));
        assertEquals(View.VISIBLE, cmbSeparador.getVisibility());
    }

    @Test
    public void comPedidoCarregadoSoPedeASenha() throws Exception {
        Principal principal = iniciarComWms();
        // Logging in as separator 7 and loading an order leaves order 5001 pending. The reopened
        // screen must then hide the separator combo and show that order in the notice.
        buscarPedido(entrar(principal, 7, "123"));
        principal = abrirPrincipal();
        assertEquals(View.GONE, principal.findViewById(R.id.principal_cmbSeparador).getVisibility());
        String aviso = ((TextView) principal.findViewById(R.id.principal_lblAviso)).getText().toString();
        assertTrue(aviso, aviso.contains("(7) JOAO") && aviso.contains("PEDIDO : 5001"));
        assertEquals("INFORME A SENHA PARA CONTINUAR.", ((TextView) principal.findViewById(R.id.principal_lblAviso2)).getText().toString());
    }

    @Test
    public void entrarConfereSeparadorESenha() throws Exception {
        Principal principal = abrirPrincipal();
        // Clicking connect with nothing chosen must be refused before any password check.
        principal.findViewById(R.id.principal_btnConectar).performClick();
        assertTrue(mensagem().contains("Escolha um separador"));

        principal = iniciarComWms();
        ((EditText) principal.findViewById(R.id.principal_txtSenha)).setText("999");
        principal.findViewById(R.id.principal_btnConectar).performClick();
        assertTrue(mensagem().contains("Senha invalida"));
        // A wrong password must leave the screen in place, with no activity started.
        assertNull(shadowOf(principal).getNextStartedActivity());

        // Choosing separator 8 with password 456 must persist the choice in both the configuration
        // row and the preferences, and open the list titled with that separator's name.
        SeparacaoLista lista = entrar(principal, 8, "456");
        assertEquals(8, banco().retornaConfiguracao().getAlmoxSeparador_id());
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("8", BibGeral.prefsLer(app, "CONF.ALMOXSEPARADOR_ID", ""));
        assertEquals("SEPARADOR : MARIA", ((TextView) lista.findViewById(R.id.separacaoLista_lblSeparador)).getText().toString());
    }

    @Test
    public void versaoDiferenteDoServidorRecusaEntrada() throws Exception {
        Principal principal = iniciarComWms();
        Banco bd = banco();
        Configuracao configuracao = bd.retornaConfiguracao();
        // After the WMS load the stored version is 116 (asserted in the next test). Writing 117
        // makes it differ, and the expected text shows 117 rendered as 1.17.
        configuracao.setVersao("117");
        bd.alteraConfiguracao(configuracao);
        principal = abrirPrincipal();
        ((EditText) principal.findViewById(R.id.principal_txtSenha)).setText("123");
        principal.findViewById(R.id.principal_btnConectar).performClick();
        assertTrue(mensagem(), mensagem().contains("Atualize o sistema para a versao 1.17"));
        assertNull(shadowOf(principal).getNextStartedActivity());
    }

    @Test
    public void atualizarTabelasTrazListasEConfiguracaoDoWms() throws Exception {
        Principal principal = iniciarComWms();
        Spinner cmbSeparador = principal.findViewById(R.id.principal_cmbSeparador);
        // Two entries come from the WMS separator list: 7 JOAO first, then 8 MARIA.
        assertEquals(2, cmbSeparador.getCount());
        assertEquals("(7) JOAO", cmbSeparador.getItemAtPosition(0));
        // Areas are listed per separator, so only area 2 belongs to separator 7.
        assertEquals("[(2) FRACIONADOS]", banco().listarAreasCombo(7).toString());
        assertEquals(1, banco().retornaSupervisor("999").getLiberarCritica());
        assertEquals("116", banco().retornaConfiguracao().getVersao());
        assertEquals("NAO", banco().retornaConfiguracao().getExigeSenhaCritica());
    }

    @Test
    public void atualizarTabelasRecusadoComPedidoCarregado() throws Exception {
        Principal principal = iniciarComWms();
        buscarPedido(entrar(principal, 7, "123"));
        principal = abrirPrincipal();
        ((EditText) principal.findViewById(R.id.principal_txtSenha)).setText("errada");
        principal.findViewById(R.id.principal_btnConectar).performClick();
        // With an order already loaded, the update-tables menu must be refused and nothing opened.
        shadowOf(principal).clickMenuItem(R.id.principal_menu_atualizartabelas);
        assertTrue(mensagem().contains("JA EXISTE UM PEDIDO CARREGADO PARA SEPARAR"));
        assertNull(shadowOf(principal).getNextStartedActivity());
    }

    @Test
    public void atualizacaoAutomaticaUmaVezPorDia() throws Exception {
        Principal principal = iniciarComWms();
        Context app = RuntimeEnvironment.getApplication();
        // 86400000 ms is one day, so this stores yesterday as the last update date. The next
        // opening must start AtualizaMemo.
        BibGeral.prefsSalvar(app, "DATAATUALIZACAO", BibGeral.dataParaString(new Date(System.currentTimeMillis() - 86400000L)));
        principal = abrirPrincipal();
        assertEquals(cf.atualiza.AtualizaMemo.class.getName(), shadowOf(principal).getNextStartedActivity().getComponent().getClassName());
        // Opening again the same day must start nothing, because the first opening has already
        // refreshed the stored date.
        principal = abrirPrincipal();
        assertNull(shadowOf(principal).getNextStartedActivity());
    }
}
