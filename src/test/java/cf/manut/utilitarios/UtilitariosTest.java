/*
 * Robolectric tests of the printer, settings and utility screens reached from Principal and
 * SeparacaoLista. A paired printer is registered with the default Bluetooth adapter. The
 * configuration screen is filled through configurar, whose lambda sets the fields before the
 * screen is saved. Password screens expect the value built by senhaDoMinuto. The checks read the
 * database, shared preferences, files and the bytes written to the printer socket, and esperar is
 * used where a result arrives later.
 */
package cf.manut.utilitarios;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cf.TesteApp;
import cf.bean.Configuracao;
import cf.bib.BibGeral;
import cf.manut.Separacao.SeparacaoLista;
import cf.princ.Principal;
import cf.separador.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Printer, settings and utility screens. */
public class UtilitariosTest extends TesteApp {

    /**
     * Bluetooth address of the printer, used both as the device address and as the key typed into
     * the settings.
     */
    private static final String IMPRESSORA = "00:11:22:33:44:55";

    /**
     * CF followed by the current hour and minute, for example CF1435 at 14:35, as the protected
     * screens expect.
     */
    private static String senhaDoMinuto() {
        return "CF" + new SimpleDateFormat("HHmm").format(new Date());
    }

    /** The paired printer, as Robolectric's Bluetooth shadows stand in for it. */
    private static BluetoothDevice impressoraPareada() {
        Application app = RuntimeEnvironment.getApplication();
        // Connect permission is granted first so the adapter and the device can be queried. The
        // printer is then made the adapter's only bonded device.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice impressora = ShadowBluetoothDevice.newInstance(IMPRESSORA);
        shadowOf(impressora).setName("IMPRESSORA TERMICA");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(impressora));
        return impressora;
    }

    @Test
    public void ticketImpressoDepoisDoEnvio() throws Exception {
        BluetoothDevice impressora = impressoraPareada();
        SeparacaoLista lista = comDoisPedidos();
        // The printer name and key are saved before the readings so that the ticket can be printed
        // after sending.
        configurar(abrirPrincipal(), c -> {
            ((EditText) c.findViewById(R.id.confTela_txtImpressoraNome)).setText("IMPRESSORA TERMICA");
            ((EditText) c.findViewById(R.id.confTela_txtImpressoraChave)).setText(IMPRESSORA);
        });
        // Two readings of this code are made on the current order, 5003.
        ler(lista, "7891000000318");
        ler(lista, "7891000000318");
        // The sink of the socket for this device and UUID collects whatever the app writes to the
        // printer.
        InputStream recebido = shadowOf(impressora.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))).getOutputStreamSink();
        lista.findViewById(R.id.separacaoLista_btnEnviar).performClick();
        // After sending, the update is run, and the test waits until the IMPRESSAO.IMPRIMIR
        // preference is empty before reading the sink.
        executarAtualizacao(lista);
        esperar(() -> BibGeral.prefsLer(RuntimeEnvironment.getApplication(), "IMPRESSAO.IMPRIMIR", "").isEmpty());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int b = recebido.read(); b >= 0; b = recebido.read()) {
            bytes.write(b);
        }
        // The bytes are decoded as ISO-8859-1, one char per byte. The ticket opens with lines for
        // order, client, route, observation and seller, and it holds the code 9990005003 after the
        // control bytes given in the assertion.
        String ticket = new String(bytes.toByteArray(), "ISO-8859-1");
        assertTrue(ticket, ticket.startsWith("\nPEDIDO 5003\nCLIENTE - LOJA AZUL\nROTA - ROTA OESTE\nFRAGIL\nJOAO\n\n"));
        assertTrue(ticket, ticket.contains("\u001DkF\n9990005003\n\n"));
    }

    @Test
    public void imprimirSemImpressoraPedeParaSelecionar() throws Exception {
        // With no printer configured, the print menu item leads to a message asking for one to be
        // selected. The message is waited for rather than checked at once.
        SeparacaoLista lista = entrar(iniciarComWms(), 7, "123");
        shadowOf(lista).clickMenuItem(R.id.separacaoLista_menu_imprimir);
        esperar(() -> mensagem().contains("Selecione uma impressora"));
    }

    @Test
    public void configuracaoGravaEMostraDeNovo() throws Exception {
        Principal principal = abrirPrincipal();
        // CODABAR is stored as model 71, the unchecked error sound as NAO and print-after as type
        // 2. The printer key is also kept in the CONF.IMPCHAVE preference.
        ConfiguracaoManut configuracao = configurar(principal, c -> {
            ((EditText) c.findViewById(R.id.confTela_txtIp)).setText("10.1.1.5:16000");
            ((RadioButton) c.findViewById(R.id.confTela_rbBarra_CODABAR)).setChecked(true);
            ((CheckBox) c.findViewById(R.id.confTela_chkSomErro)).setChecked(false);
            ((EditText) c.findViewById(R.id.confTela_txtImpressoraNome)).setText("IMPRESSORA TERMICA");
            ((EditText) c.findViewById(R.id.confTela_txtImpressoraChave)).setText(IMPRESSORA);
            ((EditText) c.findViewById(R.id.confTela_txtTerminalImpressao)).setText("5");
            ((RadioButton) c.findViewById(R.id.confTela_rbImprimirDepois)).setChecked(true);
        });
        assertTrue(configuracao.isFinishing());
        Configuracao gravada = banco().retornaConfiguracao();
        assertEquals("10.1.1.5:16000", gravada.getIp());
        assertEquals("71", gravada.getModeloCodBarras());
        assertEquals("NAO", gravada.getSomErro());
        assertEquals(IMPRESSORA, gravada.getImpressoraChave());
        assertEquals("5", gravada.getTerminalImpressao());
        assertEquals(2, gravada.getTipoImpressaoRomaneio());
        assertEquals(IMPRESSORA, BibGeral.prefsLer(RuntimeEnvironment.getApplication(), "CONF.IMPCHAVE", ""));

        // Saving with an empty IP shows an error and keeps the screen open. The screen reloads the
        // values saved above, and the delete-printer button empties the key field.
        configuracao = configurar(principal, c -> ((EditText) c.findViewById(R.id.confTela_txtIp)).setText(""));
        assertTrue(mensagem().contains("Campo IP não pode ser vazio"));
        assertFalse(configuracao.isFinishing());
        assertTrue(((RadioButton) configuracao.findViewById(R.id.confTela_rbBarra_CODABAR)).isChecked());
        assertFalse(((CheckBox) configuracao.findViewById(R.id.confTela_chkSomErro)).isChecked());
        assertEquals("5", ((EditText) configuracao.findViewById(R.id.confTela_txtTerminalImpressao)).getText().toString());
        assertTrue(((RadioButton) configuracao.findViewById(R.id.confTela_rbImprimirDepois)).isChecked());
        configuracao.findViewById(R.id.confTela_btnExcluirImpressora).performClick();
        assertEquals("", ((EditText) configuracao.findViewById(R.id.confTela_txtImpressoraChave)).getText().toString());
    }

    @Test
    public void buscarImpressoraEntreOsPareados() throws Exception {
        impressoraPareada();
        // Permission is denied before the search, so the Bluetooth screen first requests it with
        // request_bluetoothPermissao. Granting it and calling onRequestPermissionsResult fills the
        // list with entries of the form "name\naddress".
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        Principal principal = abrirPrincipal();
        shadowOf(principal).clickMenuItem(R.id.principal_menu_configuracao);
        ConfiguracaoManut configuracao = abrir(principal, ConfiguracaoManut.class);
        configuracao.findViewById(R.id.confTela_btnBuscarImpressora).performClick();
        ShadowActivity.IntentForResult pedido = shadowOf(configuracao).peekNextStartedActivityForResult();
        ConfiguracaoBluetooth bluetooth = abrir(configuracao, ConfiguracaoBluetooth.class);
        ShadowActivity.IntentForResult permissao = shadowOf(bluetooth).getNextStartedActivityForResult();
        assertEquals(BibGeral.request_bluetoothPermissao, permissao.requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        bluetooth.onRequestPermissionsResult(BibGeral.request_bluetoothPermissao, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, new int[]{PackageManager.PERMISSION_GRANTED});
        ListView dispositivos = bluetooth.findViewById(R.id.configuracaoBluetooth_lista);
        assertEquals("IMPRESSORA TERMICA\n" + IMPRESSORA, dispositivos.getAdapter().getItem(0));
        // Choosing the entry sets result_bluetooth_OK. Passing that result to the settings screen
        // fills its name and key fields.
        shadowOf(dispositivos).performItemClick(0);
        assertEquals(BibGeral.result_bluetooth_OK, shadowOf(bluetooth).getResultCode());
        shadowOf(configuracao).receiveResult(pedido.intent, shadowOf(bluetooth).getResultCode(), shadowOf(bluetooth).getResultIntent());
        assertEquals("IMPRESSORA TERMICA", ((EditText) configuracao.findViewById(R.id.confTela_txtImpressoraNome)).getText().toString());
        assertEquals(IMPRESSORA, ((EditText) configuracao.findViewById(R.id.confTela_txtImpressoraChave)).getText().toString());
    }

    @Test
    public void tamanhoDaFonteNasTelas() throws Exception {
        Principal principal = abrirPrincipal();
        // The default text size is kept to check that 31 really differs from it, and that saving
        // an empty size returns to it.
        float padrao = ((TextView) principal.findViewById(R.id.principal_lblSenha)).getTextSize();
        shadowOf(principal).clickMenuItem(R.id.principal_menu_TamanhoFonte);
        MudarFonte fonte = abrir(principal, MudarFonte.class);
        ((EditText) fonte.findViewById(R.id.mudarFonte_txtTamanhoFonte)).setText("31");
        fonte.findViewById(R.id.mudarFonte_btnGravar).performClick();
        assertTrue(fonte.isFinishing());
        // The main screen is opened again so the saved size is applied when it is created. The
        // font screen then shows 31 in its field.
        principal = abrirPrincipal();
        assertEquals(31f, ((TextView) principal.findViewById(R.id.principal_lblSenha)).getTextSize(), 0.01);
        assertNotEquals(padrao, 31f, 0.01);

        shadowOf(principal).clickMenuItem(R.id.principal_menu_TamanhoFonte);
        fonte = abrir(principal, MudarFonte.class);
        assertEquals("31", ((EditText) fonte.findViewById(R.id.mudarFonte_txtTamanhoFonte)).getText().toString());
        ((EditText) fonte.findViewById(R.id.mudarFonte_txtTamanhoFonte)).setText("");
        fonte.findViewById(R.id.mudarFonte_btnGravar).performClick();
        assertEquals(padrao, ((TextView) abrirPrincipal().findViewById(R.id.principal_lblSenha)).getTextSize(), 0.01);
    }

    @Test
    public void copiarBancoParaDownloads() throws Exception {
        Principal principal = abrirPrincipal();
        shadowOf(principal).clickMenuItem(R.id.principal_menu_copiarBanco);
        // The intent is kept so the copy screen can be reopened later. A wrong password is refused
        // with a message.
        Intent intent = shadowOf(principal).peekNextStartedActivity();
        CopiarBanco copiar = abrir(principal, CopiarBanco.class);
        ((EditText) copiar.findViewById(R.id.copiarBanco_txtSenha)).setText("CF0000X");
        copiar.findViewById(R.id.copiarBanco_btnCopiar).performClick();
        assertTrue(mensagem().contains("Senha invalida"));

        File copia = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), BibGeral.Banco_Nome);
        String[] permissao = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        ((EditText) copiar.findViewById(R.id.copiarBanco_txtSenha)).setText(senhaDoMinuto());
        copiar.findViewById(R.id.copiarBanco_btnCopiar).performClick();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(copiar).getNextStartedActivity().getAction());
        copiar.onRequestPermissionsResult(0, permissao, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(copia.exists());
        copia.delete();
        copiar.findViewById(R.id.copiarBanco_btnCopiar).performClick();
        copiar.onRequestPermissionsResult(0, permissao, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(mensagem().contains("PERMISSAO NEGADA"));
        assertFalse(copia.exists());

        // Once the permission is already held, the copy runs at once, and the file in Downloads
        // has the same length as the database file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissao);
        copiar = abrir(principal, CopiarBanco.class, intent);
        ((EditText) copiar.findViewById(R.id.copiarBanco_txtSenha)).setText(senhaDoMinuto());
        copiar.findViewById(R.id.copiarBanco_btnCopiar).performClick();
        assertTrue(mensagem().contains("Copiado o banco para a pasta de downloads"));
        assertEquals(new File(BibGeral.pathPadrao(BibGeral.pathBanco), BibGeral.Banco_Nome).length(), copia.length());
    }

    @Test
    public void excluirBancoDeixaTabelasVaziasEConfiguracaoBasica() throws Exception {
        Principal principal = iniciarComWms();
        // After entering with 8 and "456", the delete-database menu item only shows a message
        // pointing to order deletion, so the screen is opened with an explicit intent.
        entrar(principal, 8, "456");
        shadowOf(principal).clickMenuItem(R.id.principal_menu_excluirBanco);
        assertEquals("Utilize a opção de excluir o pedido", mensagem());

        ExcluirBanco excluir = abrir(principal, ExcluirBanco.class, new Intent(principal, ExcluirBanco.class));
        ((EditText) excluir.findViewById(R.id.excluirBanco_txtSenha)).setText("X");
        excluir.findViewById(R.id.excluirBanco_btnExcluir).performClick();
        assertTrue(mensagem().contains("Senha inválida"));
        ((EditText) excluir.findViewById(R.id.excluirBanco_txtSenha)).setText(senhaDoMinuto());
        excluir.findViewById(R.id.excluirBanco_btnExcluir).performClick();
        // After a wrong password and then the right one, confirming the dialog empties the tables.
        // It leaves configuration row 1 with the error sound on and separator 0.
        responder(android.app.AlertDialog.BUTTON_POSITIVE);
        assertTrue(mensagem().contains("Exclusão do banco finalizada com sucesso"));
        assertEquals(0, banco().listarSeparadoresCombo().size());
        assertEquals(0, banco().listarAreasCombo(0).size());
        assertEquals(1, banco().retornaConfiguracao().get_id());
        assertEquals("SIM", banco().retornaConfiguracao().getSomErro());
        assertEquals(0, banco().retornaConfiguracao().getAlmoxSeparador_id());
    }
}
