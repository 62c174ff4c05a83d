/*
 * Lets the user edit and save the observation text of one separation header whose id arrives as
 * the ALMOXSEPARACAB_ID extra. onCreate reads the id, loads the header through Banco in
 * carregaDadosBanco, and wires the save and cancel buttons only when that load succeeds; saving
 * writes the edited text back and returns result_SeparacaoTelaObs_OK to the caller. The processoOk
 * and mensagemErro pair is shared by every step: limpaErro resets it at the start of each step,
 * addErro marks failure and appends a line, and onCreate shows the collected message at the end.
 */
package cf.manut.Separacao;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cf.bd.Banco;
import cf.bean.AlmoxSeparaCab;
import cf.bean.Configuracao;
import cf.bib.BibGeral;
import cf.bib.Mensagem;
import cf.separador.R;

public class SeparacaoTelaObs extends AppCompatActivity {

    /* CLASSE DE CONTROLE DE ERRO*/
    private boolean processoOk;
    private String mensagemErro;

    public boolean isProcessoOk() {
        return processoOk;
    }

    public void setMensagemErro(String mensagemErro) {
        this.mensagemErro = mensagemErro;
    }

    public String getMensagemErro() {
        return mensagemErro;
    }

    /**
     * Appends after a newline, so after limpaErro the message starts with an empty line and
     * several errors in one step pile up one per line; it always returns false.
     */
    private boolean addErro(String msg) {
        setMensagemErro(getMensagemErro() + "\n" + msg);
        processoOk = false;
        return isProcessoOk();
    }

    /**
     * Called at the start of each step so a failure left over from an earlier step does not block
     * the next one.
     */
    private boolean limpaErro() {
        try {
            processoOk = true;
            setMensagemErro("");
        } catch (Exception e) {
            addErro(e.getMessage());
        }
        return isProcessoOk();
    }

    /* CAMPOS DA TELA*/
    private Intent resultIntent;
    private TextView lblObsCab;
    private EditText txtObsCab;
    private Button btnGravar;
    private Button btnCancelar;
    /* BANCO E SYS */
    private Banco bd;
    private Configuracao configuracao;
    /* BEAN */
    private AlmoxSeparaCab almoxSeparaCab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.separacaotelaobs);
        // The id starts at -1 so that a missing extras bundle fails the > 0 check below; a bundle
        // without the key also fails, since getInt then yields 0.
        almoxSeparaCab = new AlmoxSeparaCab();
        almoxSeparaCab.set_id(-1);
        try {
            limpaErro();
            // intent para retorno
            resultIntent = new Intent();
            // Pega o parametro recebido
            Bundle parametros = getIntent().getExtras();
            if (parametros != null) {
                almoxSeparaCab.set_id(parametros.getInt("ALMOXSEPARACAB_ID"));
            }
            // Screen fields are only looked up for a valid id; with an invalid id they stay null
            // and the error is reported instead.
            if (almoxSeparaCab.get_id() > 0) {
                //pegar os objetos da tela
                lblObsCab = (TextView) findViewById(R.id.separacaoTelaObs_lblObsCab);
                txtObsCab = (EditText) findViewById(R.id.separacaoTelaObs_txtObsCab);
                btnGravar = (Button) findViewById(R.id.separacaoTelaObs_btnGravar);
                btnCancelar = (Button) findViewById(R.id.separacaoTelaObs_btnCancelar);
                //ajusta tamanho da fonte
                float nTamanhoFonte = BibGeral.tamanhoFontePx(this);
                if (nTamanhoFonte > 0) {
                    lblObsCab.setTextSize(nTamanhoFonte);
                    txtObsCab.setTextSize(nTamanhoFonte);
                    btnGravar.setTextSize(nTamanhoFonte);
                    btnCancelar.setTextSize(nTamanhoFonte);
                }
                //carregar dados
                carregaDadosBanco(almoxSeparaCab.get_id());
                // Buttons get listeners only after a successful load, so bd and almoxSeparaCab are
                // already set whenever gravarObservacao runs from a click.
                if (isProcessoOk()) {
                    btnGravar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            gravarObservacao();
                            if (isProcessoOk()) {
                                // The caller receives result_SeparacaoTelaObs_OK with
                                // SEPARACAOTELAOBS_RETORNO 0; Cancel finishes without setting a
                                // result, so the caller sees the default canceled result.
                                resultIntent.putExtra("SEPARACAOTELAOBS_RETORNO", 0);
                                setResult(BibGeral.result_SeparacaoTelaObs_OK, resultIntent);
                                finish();
                            } else {
                                Mensagem.erro(v.getContext(), getMensagemErro());
                            }
                        }
                    });
                    btnCancelar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                }
                InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            } else {
                addErro("ERRO AO CARREGAR CABECALHO\n VOLTE E TENTE NOVAMENTE");
            }
        } catch (Exception e) {
            addErro(e.getMessage());
        }
        // Errors from any step above, including a failed load, are shown once here; the screen
        // then stays open with buttons that have no listeners.
        if (!isProcessoOk()) {
            Mensagem.erro(SeparacaoTelaObs.this, getMensagemErro());
        }
    }

    @Override
    public void onStop() {
        // Errors while closing, including the case where bd was never created because the id was
        // invalid, are swallowed so that super.onStop still runs.
        try {
            limpaErro();
            bd.fechaBanco();
        } catch (Exception e) {
        }
        super.onStop();
    }

    /**
     * Opens a new Banco, reads the configuration and then the header for the given id, copying its
     * observation into the text field and focusing it; each failure Banco reports through
     * isProcessoOk is copied into this screen's error state.
     */
    private boolean carregaDadosBanco(int nAlmoxSeparaCab_id) {
        try {
            limpaErro();
            //abrir banco
            bd = new Banco(this.getApplicationContext());
            //carregar dados do banco
            configuracao = this.bd.retornaConfiguracao();
            if (bd.isProcessoOk()) {
                //carregando cabeçalho
                almoxSeparaCab = bd.retornaAlmoxSeparaCab(nAlmoxSeparaCab_id);
                if (bd.isProcessoOk()) {
                    // A null header, or one whose id is 0 or below, is treated as a load failure.
                    if (almoxSeparaCab != null && almoxSeparaCab.get_id() > 0) {
                        txtObsCab.setText(almoxSeparaCab.getObsCab());
                        txtObsCab.requestFocus();
                    } else {
                        addErro("Erro ao carregar observação");
                    }
                } else {
                    addErro(bd.getMensagemErro());
                }
            } else {
                addErro(bd.getMensagemErro());
            }
        } catch (Exception e) {
            addErro(e.getMessage());
        }
        return isProcessoOk();
    }

    /**
     * Copies the field's current text into the header loaded by carregaDadosBanco and passes that
     * header to alteraAlmoxSeparaCab_ObsCab, copying any Banco error into this screen's state.
     */
    private boolean gravarObservacao() {
        try {
            limpaErro();
            if (isProcessoOk()) {
                almoxSeparaCab.setObsCab(txtObsCab.getText().toString());
                bd.alteraAlmoxSeparaCab_ObsCab(almoxSeparaCab);
                if (!bd.isProcessoOk()) {
                    addErro(bd.getMensagemErro());
                }
            }
        } catch (Exception e) {
            addErro("Erro gravarObservacao() .\n " + e.getMessage());
        }
        return isProcessoOk();
    }
}
