/*
 * Prints a ticket for one order on a Bluetooth printer from a background task, reporting progress
 * into an optional EditText log and a progress dialog. The caller sets the context, and optionally
 * the memo and the ticket flag, before execute. onPreExecute shows the dialog and creates the
 * Banco. doInBackground opens the database, reads the configuration and calls imprimirTicketPedido
 * when the ticket flag is on. onPostExecute logs the outcome and dismisses the dialog. The ticket
 * text comes from shared preferences under IMPRESSAO.* keys, and the printer address comes from
 * the configuration. Errors collect in mensagemErro, with processoOk set to false.
 */
package cf.manut.utilitarios;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.EditText;

import cf.bd.Banco;
import cf.bean.Configuracao;
import cf.bib.BibGeral;
import cf.bib.Mensagem;

import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class ImprimirThread extends AsyncTask<String, String, String> {

    // CLASSES
    private Context context;
    private Banco bd;
    private ProgressDialog dialog;
    private Configuracao configuracao= null;
    private EditText memoLog;
    /**
     * Starts true; addErro clears it, and onPreExecute overwrites it with Banco's state.
     */
    private boolean processoOk= true;
    private String mensagemErro= "";
    private boolean imprimirTicketPedido;
    /**
     * Service UUID passed to createRfcommSocketToServiceRecord when the printer socket is opened.
     */
    private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothDevice bluetoothdevice;
    private BluetoothSocket mmSocket;
    private InputStream mmInStream;
    private OutputStream mmOutStream;

    // GETTERS E SETTERS
    public EditText getMemoLog() {
        return memoLog;
    }
    public void setMemoLog(EditText memoLog) {
        this.memoLog = memoLog;
    }
    public Context getContext() {
        return context;
    }
    public void setContext(Context context) {
        this.context = context;
    }
    public boolean isProcessoOk() {
        return processoOk;
    }
    public String getMensagemErro() {
        return mensagemErro;
    }
    public boolean isImprimirTicketPedido() {
        return imprimirTicketPedido;
    }
    public void setImprimirTicketPedido(boolean imprimirTicketPedido) {
        this.imprimirTicketPedido = imprimirTicketPedido;
    }

    // OPERACOES
    private boolean addErro(final String mensagem) {
        // Always returns false, since it has just cleared processoOk, so callers can use it
        // directly as a result.
        mensagemErro= mensagemErro + "\n" + mensagem;
        processoOk= false;
        return isProcessoOk();
    }

    private boolean isProcessoBancoOK() {
        // Copies Banco's error into this task's state; returns false once either side has failed,
        // including a failure recorded earlier in this task.
        if (!bd.isProcessoOk()) {
            addErro( bd.getMensagemErro() );
        }
        return isProcessoOk();
    }

    private boolean logar(final String cLinha) {
        try {
            // The memo is skipped when it is absent or the line is empty, but the dialog text is
            // still updated, so an empty line blanks the dialog message.
            if (memoLog != null && cLinha.length() > 0) {
                // An empty pattern formats to an empty string, so each logged line reads " - "
                // followed by the text.
                final SimpleDateFormat dfm = new SimpleDateFormat("");
                String linhaFmt= dfm.format( new Date() ) + " - " + cLinha;
                if (memoLog.getText().length() > 0) {
                    memoLog.setText(memoLog.getText() + "\n" + linhaFmt);
                } else {
                    memoLog.setText(memoLog.getText() + linhaFmt);
                }
                // Places the cursor two characters before the end of the memo text; any exception
                // in this block is recorded through addErro.
                memoLog.setSelection( memoLog.getText().toString().length() - 2 );
            }
            if (dialog != null && dialog.isShowing()) {
                dialog.setMessage(cLinha);
            }
        } catch (Exception e) {
            addErro(e.getMessage());
        }
        return isProcessoOk();
    }

    public boolean cancelar() {
        try {
            super.finalize();
            // Closes and drops an open socket so that imprimirTicketPedido can call this after
            // failing mid-print.
            if (mmSocket != null) {
                mmSocket.close();
                mmSocket= null;
            }
        } catch (Throwable e) {
            addErro(e.getMessage());
        }
        return isProcessoOk();
    }

    // THREAD
    public ImprimirThread() {
        // SETA IMPRESSAO DEFAULT DE PEDIDO
        setImprimirTicketPedido(true);
    }

    @Override
    protected void onPreExecute() {
        try {
            Thread.sleep(1000);
        } catch( Exception e ) {
            mensagemErro= mensagemErro + e.getMessage();
        }
        // The dialog is indeterminate and can be cancelled, but touches outside it are ignored;
        // context must be set before execute or this call has nothing to show on.
        dialog = ProgressDialog.show(context, "", "", true, true);
        dialog.setCanceledOnTouchOutside(false);
        // ESPERA E ABRE BANCO
        bd= new Banco(context);
        // bd is created on the UI thread before doInBackground uses it, and a failed Banco makes
        // every later step skip itself.
        processoOk= bd.isProcessoOk();
        mensagemErro= "";
    }

    @Override
    protected void onPostExecute(final String result) {
        // Failure text is logged first, then result, which doInBackground always returns as an
        // empty string.
        if (!isProcessoOk() && getMensagemErro().length() > 0) {
            logar(getMensagemErro());
        }
        logar(result);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss(); dialog= null;
        }
        // context must be an Activity here: on success the cast sets RESULT_CANCELED on it, while
        // on failure the collected messages are shown instead.
        if (!isProcessoOk() && getMensagemErro().length() > 0) {
            Mensagem.erro( context , getMensagemErro() );
        } else {
            ((Activity) context).setResult(Activity.RESULT_CANCELED);
        }
    }

    @Override
    protected void onProgressUpdate(final String... aLinhas) {
        // This runs on the UI thread, which is why logar is called only from here and from
        // onPostExecute.
        for( final String cLinha : aLinhas ) {
            logar(cLinha);
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    protected String doInBackground(final String... linhas) {
        try {
            // publishProgress hands the text to onProgressUpdate, because the views may only be
            // changed on the UI thread.
            publishProgress( "IMPRIMINDO..." );
            // CONECTA NO BANCO DE DADOS
            bd.abrirBanco();
            // PREPARA PROCESSO
            if (isProcessoBancoOK()) {
                // OBTEM CONFIGURACAO
                configuracao= bd.retornaConfiguracao();
                // Printing runs only with a configuration that was read without error. The
                // database is closed whether printing succeeded or not, and a failure while
                // closing is also recorded.
                if (isProcessoBancoOK()) {
                    if (isImprimirTicketPedido()) {
                        imprimirTicketPedido();
                    }
                }
                bd.fechaBanco();
                isProcessoBancoOK();
            }
            // MENSAGENS DE TERMINO
            publishProgress( "" );
            // These closing lines reach the log even after a failure.
            publishProgress( "---------------------" );
        } catch (Exception e) {
            addErro("Erro Doinbackground " + e.getMessage());
        }
        if (!isProcessoOk()) {
            // On failure the message gets a heading line, and onPostExecute then logs and shows
            // it.
            mensagemErro= "IMPRESSAO MALSUCEDIDA\n" + mensagemErro ;
        }
        return "";
    }

    /**
     * Validates, reads the ticket data, then writes it over one RFCOMM socket. Each check runs
     * only if all earlier ones passed, so only the first problem is reported.
     */
    private boolean imprimirTicketPedido() {
        int modeloCodBarras = 0;
        try {
            String pedido= "";
            String cliente= "";
            String rota= "";
            String observacao= "";
            String separador= "";
            // VALIDA IMPRESSORA
            if (configuracao.getImpressoraChave().trim().length() == 0) {
                // A blank printer address stops the print; that address is what getRemoteDevice is
                // given below.
                addErro("Selecione uma impressora\nna configuracao do sistema...");
            }
            // VALIDA MODELO CODIGO BARRAS
            if (isProcessoOk()) {
                // A blank setting falls back to BibGeral.codigo_barras_ITF. A non-numeric value
                // makes parseInt throw into the catch below, and a result of 0 counts as not
                // configured.
                if (configuracao.getModeloCodBarras().trim().length() == 0) {
                    modeloCodBarras = Integer.parseInt(BibGeral.codigo_barras_ITF);
                } else {
                    modeloCodBarras = Integer.parseInt(configuracao.getModeloCodBarras().trim());
                }
                if (modeloCodBarras == 0) {
                    addErro("Selecione um modelo de codigo de barras\nna configuracao do sistema...");
                }
            }
            // VERIFICA SE EXISTE ALGO PARA IMPRIMIR
            if (isProcessoOk()) {
                pedido= BibGeral.prefsLer(context, "IMPRESSAO.PEDIDO", "").trim();
                cliente= BibGeral.prefsLer(context, "IMPRESSAO.CLIENTE", "").trim();
                rota= BibGeral.prefsLer(context, "IMPRESSAO.ROTA", "").trim();
                observacao= BibGeral.prefsLer(context, "IMPRESSAO.OBSERVACAO", "").trim();
                separador= BibGeral.prefsLer(context, "IMPRESSAO.SEPARADOR", "").trim();
                // Only the order number is required; client, route, note and separator are each
                // printed only when non-empty after trimming.
                if (pedido.length() == 0) {
                    addErro("Nao existe pedido para imprimir...");
                }
            }
            // INICIO IMPRESSAO DE ACORDO COM A IMPRESSORA PRINCIPAL
            if (isProcessoOk()) {
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                // Discovery is cancelled before connecting and again after closing.
                bluetoothAdapter.cancelDiscovery();
                bluetoothdevice = bluetoothAdapter.getRemoteDevice( configuracao.getImpressoraChave() );
                mmSocket = bluetoothdevice.createRfcommSocketToServiceRecord(MY_UUID);
                mmSocket.connect();
                mmOutStream = mmSocket.getOutputStream();
                String mensagem= "";
                mmOutStream.write(new byte[] { } );
                mmOutStream.flush();
                mmOutStream.write( Command.LF );
                mmOutStream.flush();
                // Output order: Command.LF, "PEDIDO " with the order number, then the optional
                // "CLIENTE - ", "ROTA - ", note and separator lines, each followed by Command.LF,
                // then the barcode, then five Command.LF writes. getBytes encodes with the
                // platform default charset.
                mensagem= "PEDIDO " + pedido;
                mmOutStream.write( mensagem.getBytes() );
                mmOutStream.flush();
                mmOutStream.write(new byte[] { } );
                mmOutStream.flush();
                mmOutStream.write( Command.LF );
                // CLIENTE
                if (cliente.length() > 0) {
                    mensagem = "CLIENTE - " + cliente;
                    mmOutStream.write(mensagem.getBytes());
                    mmOutStream.flush();
                    mmOutStream.write(Command.LF);
                }
                // ROTA
                if (rota.length() > 0) {
                    mensagem = "ROTA - " + rota;
                    mmOutStream.write(mensagem.getBytes());
                    mmOutStream.flush();
                    mmOutStream.write(Command.LF);
                }
                // OBSERVACAO
                if (observacao.length() > 0) {
                    mensagem= "" + observacao;
                    mmOutStream.write(mensagem.getBytes());
                    mmOutStream.flush();
                    mmOutStream.write(Command.LF);
                }
                // SEPARADOR
                if (separador.length() > 0) {
                    mensagem= "" + separador;
                    mmOutStream.write(mensagem.getBytes());
                    mmOutStream.flush();
                    mmOutStream.write(Command.LF);
                }
                mmOutStream.flush();
                // BARRA ESPACADORA
                mmOutStream.write(Command.LF);
                mmOutStream.write(new byte[] { } );
                mmOutStream.flush();
                // CODIGO DE BARRAS
                if (modeloCodBarras == Integer.parseInt(BibGeral.codigo_barras_CODABAR)) {
                    mensagem = BibGeral.strZero( pedido, 7 );
                } else {
                    mensagem = "999" + BibGeral.strZero( pedido, 7 );
                }
                byte bufferCmdBarras[] = PrinterCommand.getCodeBarCommand( mensagem, modeloCodBarras, 3, 168, 1, 0);
                mmOutStream.write(bufferCmdBarras);
                mmOutStream.flush();
                // SAIDA DE PAGINA
                mmOutStream.write(Command.LF);
                mmOutStream.flush();
                mmOutStream.write(Command.LF);
                mmOutStream.flush();
                mmOutStream.write(Command.LF);
                mmOutStream.flush();
                mmOutStream.write(Command.LF);
                mmOutStream.flush();
                mmOutStream.write(Command.LF);
                mmOutStream.flush();
                // FINALIZA PROCESSO
                publishProgress( "Comandos enviados, aguarde..." );
                // The stream and socket are closed only after a three-second wait following the
                // last write, while the "aguarde" message stays in the dialog.
                Thread.sleep(3000);
                mmOutStream.close();
                mmSocket.close();
                // IMPRESSAO.IMPRIMIR is cleared only after a complete send; an exception anywhere
                // above skips this.
                bluetoothAdapter.cancelDiscovery();
                // LIMPA PEDIDO
                BibGeral.prefsSalvar(context, "IMPRESSAO.IMPRIMIR", "");
            }
        } catch (Exception e) {
            // Any exception, from parseInt or from the Bluetooth calls, is recorded, and cancelar
            // closes the socket if it is open.
            addErro("Erro imprimirTicketPedido " + e.getMessage());
            cancelar();
        }
        return isProcessoOk();
    }


}
