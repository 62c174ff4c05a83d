/*
 * Shows one separation order, loaded from the local database by the id passed in the intent extra
 * ALMOXSEPARACAB_ID, and deletes it after a password check and a yes/no confirmation. onCreate
 * loads the database, then the configuration, then the order, and each step runs only while
 * processoOk is still true. Any failure closes the screen and shows the gathered messages. The
 * delete button checks the password and opens a dialog. Its Yes button calls excluirTabelas, which
 * deletes the order's records, writes an exclusion log and calls buscaAlmoxSelecionadoPrioridade,
 * all inside one transaction. The Banco created in onCreate is closed in onStop.
 */
package cf.manut.utilitarios;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cf.bd.Banco;
import cf.bean.AlmoxSeparaCab;
import cf.bean.Configuracao;
import cf.bib.BibGeral;
import cf.bib.Dialogo;
import cf.bib.Mensagem;
import cf.separador.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ExcluirPedido extends AppCompatActivity {

    // FAZ TRAMITACAO COM A ACTIVITY QUE CHAMOU
    private Intent resultIntent;
    // CLASSES
    private Banco bd;
    private Configuracao configuracao;
    private AlmoxSeparaCab almoxSeparaCab;
    // VARIAVEIS
    private int nAlmoxSeparaCab_Id;
    /**
     * Accumulated error text; it starts empty, so the first message added begins with a newline.
     */
    private String mensagemErro;
    /**
     * True until addErro runs; onCreate and excluirTabelas both reset it at their start, so each
     * run is judged on its own.
     */
    boolean processoOk;
    // COMPONENTES
    private Button btnExcluir;
    private EditText txtSenha;
    private TextView lblTitulo;
    private TextView lblSenha;
    private TextView lblPedido;
    private TextView lblData;
    private TextView lblCliente;
    private TextView lblValor;
    private TextView lblRota;
    private TextView lblObservacao;
    private TextView lblID;

    // OPERACOES
    private void addErro(String mensagem) {
        // Appends a line and marks the run as failed; later steps test processoOk and skip
        // themselves, so the first failure stops the chain while its text is kept.
        mensagemErro= mensagemErro + "\n" + mensagem;
        processoOk= false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults are set before the try so the finally block sees a known state even when
        // setContentView throws.
        nAlmoxSeparaCab_Id= 0;
        processoOk= true;
        mensagemErro= "";
        almoxSeparaCab= null;
        try {
            // MONTA TELA
            setContentView(R.layout.excluirpedido);
            btnExcluir= (Button) findViewById(R.id.excluirPedido_btnExcluir);
            txtSenha= (EditText) findViewById(R.id.excluirPedido_txtSenha);
            lblPedido= (TextView) findViewById(R.id.excluirPedido_lblPedido);
            lblData= (TextView) findViewById(R.id.excluirPedido_lblData);
            lblCliente= (TextView) findViewById(R.id.excluirPedido_lblCliente);
            lblRota= (TextView) findViewById(R.id.excluirPedido_lblRota);
            lblObservacao= (TextView) findViewById(R.id.excluirPedido_lblObservacao);
            lblValor= (TextView) findViewById(R.id.excluirPedido_lblValor);
            lblID= (TextView) findViewById(R.id.excluirPedido_lblID);
            lblTitulo= (TextView) findViewById(R.id.excluirPedido_lblTitulo);
            lblSenha= (TextView) findViewById(R.id.excluirPedido_lblSenha);
            // APLICA FONTE
            final float nTamanhoFonte= BibGeral.tamanhoFontePx(this);
            // The size is applied only when it is positive; otherwise the sizes from the layout
            // stay.
            if (nTamanhoFonte > 0) {
                btnExcluir.setTextSize(nTamanhoFonte);
                txtSenha.setTextSize(nTamanhoFonte);
                lblPedido.setTextSize(nTamanhoFonte);
                lblData.setTextSize(nTamanhoFonte);
                lblCliente.setTextSize(nTamanhoFonte);
                lblRota.setTextSize(nTamanhoFonte);
                lblObservacao.setTextSize(nTamanhoFonte);
                lblValor.setTextSize(nTamanhoFonte);
                lblID.setTextSize(nTamanhoFonte);
                lblTitulo.setTextSize(nTamanhoFonte);
                lblSenha.setTextSize(nTamanhoFonte);
            }
            // INICIALIZA RETORNO
            resultIntent= new Intent();
            // The result is set before any check, so the caller gets result_ExcluirPedido with
            // EXCLUIRPEDIDO_RETORNO 0 even when the screen closes on an error right after this.
            resultIntent.putExtra("EXCLUIRPEDIDO_RETORNO", 0);
            setResult(BibGeral.result_ExcluirPedido, resultIntent);
            // RECUPERA PARAMETROS
            final Bundle bParametros= getIntent().getExtras();
            if (bParametros != null) {
                // A missing key leaves the id at getInt's default of 0, and a missing bundle
                // leaves it at 0 too; the next check turns either case into an error.
                nAlmoxSeparaCab_Id= bParametros.getInt("ALMOXSEPARACAB_ID");
            }
            if (nAlmoxSeparaCab_Id <= 0) {
                addErro("NENHUM PEDIDO ENCONTRADO - EXCLUSAO");
            }
            // OBTEM BANCO
            if (processoOk) {
                bd= new Banco(getApplicationContext());
                if (!bd.isProcessoOk()) {
                    // Each Banco call is followed by isProcessoOk so that its message is copied
                    // into mensagemErro and the remaining steps are skipped.
                    addErro( bd.getMensagemErro() );
                }
            }
            // OBTEM CONFIGURACAO
            if (processoOk) {
                configuracao= bd.retornaConfiguracao();
                if (!bd.isProcessoOk()) {
                    addErro( bd.getMensagemErro() );
                }
            }
            // OBTEM PEDIDO
            if (processoOk) {
                almoxSeparaCab= bd.retornaAlmoxSeparaCab(nAlmoxSeparaCab_Id);
                if (!bd.isProcessoOk()) {
                    addErro( bd.getMensagemErro() );
                }
            }
            // A lookup that succeeded can still fail here: null, id 0, or an id other than the one
            // requested all count as not found, e.g. asking for 15 and getting a record with id 0.
            if (processoOk && (almoxSeparaCab == null || almoxSeparaCab.get_id() == 0 || almoxSeparaCab.get_id() != nAlmoxSeparaCab_Id) ) {
                addErro("PEDIDO NAO ENCONTRADO - NULL");
            }
            // PREENCHE A TELA
            if (processoOk) {
                lblPedido.setText( "Pedido: " + almoxSeparaCab.getPedvenda_id() );
                final SimpleDateFormat out = new SimpleDateFormat("dd/MM/yyyy");
                lblData.setText( "Data: " + out.format( almoxSeparaCab.getData() ) );
                lblCliente.setText( "Cliente: " + almoxSeparaCab.getCliNome() );
                lblObservacao.setText( "" + almoxSeparaCab.getObservacao() );
                lblValor.setText( "Valor:" + BibGeral.converteDoubleStringPtBr( almoxSeparaCab.getValorTotalPedido() ) );
                lblID.setText( "" + nAlmoxSeparaCab_Id );
                lblRota.setText( "Rota: " + almoxSeparaCab.getRotaNome() );
                // The route colour is stored without the leading #, so FF0000 becomes #FF0000 for
                // Color.parseColor. A value parseColor rejects throws into the outer catch, which
                // closes the screen. With no colour the background is made fully transparent (ARGB
                // 0), and the text is always opaque black.
                String cCor= almoxSeparaCab.getRotaCor();
                if (cCor.length() > 0) {
                    lblRota.setBackgroundColor( Color.parseColor( "#" + cCor ) );
                } else {
                    lblRota.setBackgroundColor( 0x00000000 );
                }
                lblRota.setTextColor( 0xff000000 );
                // BOTAO DE EXCLUIR
                btnExcluir.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {
                                String cSenha= "";
                                // A configured exclusion password with non-blank text wins.
                                // Otherwise the expected password is CF followed by the current
                                // hour and minute, so at 14:05 it is CF1405. Both sides are
                                // upper-cased before comparing, so cf1405 is accepted too.
                                if (configuracao.getSenhaExclusao().trim().length() > 0) {
                                    cSenha= configuracao.getSenhaExclusao();
                                } else {
                                    final SimpleDateFormat sdf = new SimpleDateFormat("HHmm");
                                    cSenha= "CF" + sdf.format( new Date() );
                                }
                                if (txtSenha.getText().toString().toUpperCase().equals(cSenha.toUpperCase())) {
                                    // The confirmation dialog is built only after the password
                                    // matches; a wrong password shows an error and clears the
                                    // field.
                                    Dialogo dialogo= new Dialogo( view.getContext(), "Deseja realmente excluir o pedido " + almoxSeparaCab.getPedvenda_id() + " ?", "Confirma ?");
                                    dialogo.builder.setPositiveButton("Sim",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    // The screen closes only when the delete succeeded;
                                                    // on failure excluirTabelas has already shown the
                                                    // error, and the screen stays open for another try.
                                                    if (excluirTabelas()) {
                                                        finish();
                                                    }
                                                }
                                            }
                                    );
                                    dialogo.builder.setNegativeButton( "Nao",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Declining clears the password, so a new
                                                    // confirmation needs it typed again.
                                                    txtSenha.setText("");
                                                }
                                            }
                                    );
                                    dialogo.show();
                                } else {
                                    Mensagem.erro(view.getContext(), "Senha inválida.");
                                    txtSenha.setText("");
                                }
                            }
                        }
                );
            }
            txtSenha.requestFocus();
        } catch (Exception e) {
            // The exception text is shown at once and is also added to mensagemErro, which the
            // finally block shows again before finish.
            Mensagem.erro(this, ".\n " + e.getMessage());
            processoOk= false;
            addErro("Erro ao carregar tela de exclusão do banco de dados.\n" + e.getMessage());
        } finally {
            // Every failure above, whether recorded by addErro or thrown, ends here by showing all
            // collected messages and closing the activity.
            if (!processoOk) {
                Mensagem.erro(this, mensagemErro);
                finish();
            }
        }
    }

    /** Called when the activity is no longer visible */
    @Override
    public void onStop() {
        try {
            // Exceptions are ignored here; this also covers bd still being null when onCreate
            // stopped before creating it, e.g. for an id of 0.
            bd.fechaBanco();
        } catch (Exception e) {
        }
        super.onStop();
    }

    // MEU BANCO
    private boolean excluirTabelas() {
        // State is reset so that errors from onCreate or from an earlier attempt do not affect
        // this run.
        processoOk= true;
        mensagemErro= "";
        try {
            // INICIO TRANSACAO
            bd.transacaoStart();
            // ZERA TABELAS
            if (bd.isProcessoOk()) {
                // The three steps run in order inside one transaction, and each runs only while
                // Banco still reports success: delete the order's records, log the header, then
                // buscaAlmoxSelecionadoPrioridade.
                bd.excluiAlmoxTodos(nAlmoxSeparaCab_Id);
            }
            if (bd.isProcessoOk()) {
                // GRAVA LOG
                bd.insereLogExclusao( almoxSeparaCab );
            }
            if (bd.isProcessoOk()) {
                bd.buscaAlmoxSelecionadoPrioridade();
            }
            if (bd.isProcessoOk()) {
                // The success notice is shown before the commit in the finally block.
                Mensagem.aviso(this, "Exclusão do pedido finalizada com sucesso !!");
            } else {
                addErro("Erro ao excluir pedido.\n" + bd.getMensagemErro());
            }
        } catch (Exception e) {
            processoOk= false;
            addErro("Erro ao excluir pedido.\n" + e.getMessage());
        } finally {
            // A commit needs both this class's flag and Banco's flag; transacaoEnd then runs in
            // every case, whether or not a commit happened.
            if (processoOk && bd.isProcessoOk()) {
                bd.transacaoCommit();
            }
            bd.transacaoEnd();
            if (!processoOk) {
                Mensagem.erro(this, mensagemErro);
                // The text is cleared after it is shown so that the next attempt does not repeat
                // old messages.
                mensagemErro= "";
            }
        }
        // True lets the dialog's Yes handler call finish.
        return processoOk;
    }

}
