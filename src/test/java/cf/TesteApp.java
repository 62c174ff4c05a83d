package cf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import cf.atualiza.AtualizaMemo;
import cf.bd.Banco;
import cf.bib.BibGeral;
import cf.manut.Separacao.SeparacaoLista;
import cf.manut.utilitarios.ConfiguracaoManut;
import cf.princ.Principal;
import cf.separador.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import wms.ServidorWms;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Common steps of the app's tests: a fresh database, the launcher screen, dialogs and background tasks. */
@RunWith(RobolectricTestRunner.class)

public abstract class TesteApp {

    @Rule
    public TemporaryFolder temporaria = new TemporaryFolder();

    /** The WMS stand-in's data folder (a copy of stubs/wms/dados) and the stand-in itself. */
    protected Path dados;
    protected ServidorWms wms;

    @After
    public void pararWms() throws Exception {
        if (wms != null) {
            wms.parar();
        }
    }

    @Before
    public void bancoNovo() {
        new File(BibGeral.pathPadrao(BibGeral.pathBanco) + BibGeral.Banco_Nome).delete();
        new File(BibGeral.pathPadrao(BibGeral.pathBanco) + BibGeral.Banco_Nome + "-journal").delete();
        // the error sound, as the speaker would play it
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://cf.separador/" + R.raw.erro1), new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    /** Starts the app as the launcher does. */
    protected static Principal abrirPrincipal() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), Principal.class.getName());
        return Robolectric.buildActivity(Principal.class, intent).setup().get();
    }

    /** Starts the WMS stand-in on a copy of its data, points the app at it and updates the tables from it. */
    protected Principal iniciarComWms() throws Exception {
        dados = temporaria.newFolder().toPath();
        try (Stream<Path> arquivos = Files.walk(Paths.get("stubs/wms/dados"))) {
            for (Path arquivo : (Iterable<Path>) arquivos::iterator) {
                Path destino = dados.resolve(Paths.get("stubs/wms/dados").relativize(arquivo).toString());
                if (Files.isDirectory(arquivo)) {
                    Files.createDirectories(destino);
                } else {
                    Files.copy(arquivo, destino);
                }
            }
        }
        wms = new ServidorWms(0, dados).iniciar();
        Principal principal = abrirPrincipal();
        configurar(principal, c -> ((EditText) c.findViewById(R.id.confTela_txtIp)).setText("127.0.0.1:" + wms.getPorta()));
        shadowOf(principal).clickMenuItem(R.id.principal_menu_atualizartabelas);
        executarAtualizacao(principal);
        return principal;
    }

    /** Opens the settings from the main menu, lets ajustar fill the fields, saves and hands the result back. */
    protected static ConfiguracaoManut configurar(Principal principal, java.util.function.Consumer<ConfiguracaoManut> ajustar) {
        shadowOf(principal).clickMenuItem(R.id.principal_menu_configuracao);
        ShadowActivity.IntentForResult pedido = shadowOf(principal).peekNextStartedActivityForResult();
        ConfiguracaoManut configuracao = abrir(principal, ConfiguracaoManut.class);
        ajustar.accept(configuracao);
        configuracao.findViewById(R.id.confTela_btnSalvar).performClick();
        shadowOf(principal).receiveResult(pedido.intent, shadowOf(configuracao).getResultCode(), null);
        return configuracao;
    }

    /** Logs in with the separator of that id and opens the picking list. */
    protected static SeparacaoLista entrar(Principal principal, int separador, String senha) {
        Spinner cmbSeparador = principal.findViewById(R.id.principal_cmbSeparador);
        for (int i = 0; i < cmbSeparador.getCount(); i++) {
            if (BibGeral.retornaCodigoStringCombo((String) cmbSeparador.getItemAtPosition(i)) == separador) {
                cmbSeparador.setSelection(i);
            }
        }
        ((EditText) principal.findViewById(R.id.principal_txtSenha)).setText(senha);
        principal.findViewById(R.id.principal_btnConectar).performClick();
        SeparacaoLista lista = abrir(principal, SeparacaoLista.class);
        // the search field holds the focus, as on the device (Robolectric tracks it apart)
        shadowOf(lista).setCurrentFocus(lista.findViewById(R.id.separacaoLista_txtPesquisar));
        return lista;
    }

    /** Builds the screen that origem started last, as Android would. */
    protected static <T extends Activity> T abrir(Activity origem, Class<T> tela) {
        Intent intent = shadowOf(origem).getNextStartedActivity();
        assertTrue("nao abriu " + tela.getSimpleName(), intent != null && intent.getComponent().getClassName().equals(tela.getName()));
        return abrir(origem, tela, intent);
    }

    /** Opens the screen again with the same intent. */
    protected static <T extends Activity> T abrir(Activity origem, Class<T> tela, Intent intent) {
        return Robolectric.buildActivity(tela, intent).setup().get();
    }

    /** Runs the AtualizaMemo screen that origem started, until its thread ends, and hands its result back. */
    protected static AtualizaMemo executarAtualizacao(Activity origem) throws Exception {
        ShadowActivity.IntentForResult pedido = shadowOf(origem).peekNextStartedActivityForResult();
        final AtualizaMemo memo = abrir(origem, AtualizaMemo.class);
        esperar(() -> ((EditText) memo.findViewById(R.id.atualizaMemo_memoLog)).getText().toString().contains("Fim"));
        shadowOf(origem).receiveResult(pedido.intent, Activity.RESULT_CANCELED, null);
        idle();
        return memo;
    }

    /** Fetches the next order from the WMS with the button Buscar. */
    protected static void buscarPedido(SeparacaoLista lista) throws Exception {
        lista.findViewById(R.id.separacaoLista_btnBuscar).performClick();
        executarAtualizacao(lista);
    }

    /** Puts one more order, in the AC/AI/AB record format, among the stand-in's waiting orders. */
    protected void pedidoNoWms(int cabId, String... registros) throws Exception {
        Files.write(dados.resolve("pedidos").resolve(cabId + ".txt"), java.util.Arrays.asList(registros));
    }

    /** Separator 7 logged in with orders 1001 and 1003 (one item, SAL 1KG, 2 pieces) loaded; 1003 selected. */
    protected SeparacaoLista comDoisPedidos() throws Exception {
        Principal principal = iniciarComWms();
        pedidoNoWms(1003, "AC;1003;0;;1;5003;1;303;LOJA AZUL;RUA A;1;CENTRO;10;CAMPINAS;21;ANA;31;TRANSP;41;ROTA OESTE;00FF00;17/12/2026;09:00;ABERTO;10.00;FRAGIL;NAO;9003;NAO;;NAO",
                "AI;2031;7031;531;FAB-531;SAL 1KG;PC;A-09-09;7891000000318;1;ALIMENTOS;11;TEMPEROS;1;2;NAO;0;0;NULL;9;NULL");
        SeparacaoLista lista = entrar(principal, 7, "123");
        buscarPedido(lista);
        buscarPedido(lista);
        return lista;
    }

    /** Reads a barcode as a scanner does: typed into the search field and confirmed. */
    protected static void ler(SeparacaoLista lista, String codigo) {
        EditText txtPesquisar = lista.findViewById(R.id.separacaoLista_txtPesquisar);
        txtPesquisar.setText(codigo);
        txtPesquisar.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        idle();
    }

    /** Clicks a button (AlertDialog.BUTTON_POSITIVE, ...) of the newest dialog. */
    protected static void responder(int botao) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(botao).performClick();
        idle();
    }

    protected static Banco banco() {
        return new Banco(RuntimeEnvironment.getApplication());
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits, running the main looper, until the condition holds (background tasks run on a real pool thread). */
    protected static void esperar(Callable<Boolean> condicao) throws Exception {
        long fim = System.currentTimeMillis() + 20000;
        while (!condicao.call()) {
            assertTrue("tempo esgotado", System.currentTimeMillis() < fim);
            Thread.sleep(10);
            idle();
        }
    }

    /** Message of the newest alert dialog, or "" when none was shown. */
    protected static String mensagem() {
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        return dialogo == null ? "" : String.valueOf(shadowOf(dialogo).getMessage());
    }
}
