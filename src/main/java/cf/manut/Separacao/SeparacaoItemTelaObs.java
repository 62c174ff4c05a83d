/*
 * Activity for editing only the observation text of one separation item. It reads the item id from
 * the intent, loads the item through Banco, checks that it belongs to the header saved in
 * preferences, and shows the product label and current observation. Gravar writes the edited text
 * back; on success it returns result_SeparacaoItemTelaObs_OK with SEPARACAOITEMTELAOBS_RETORNO set
 * to 0 and closes. Cancelar closes without setting a result. Errors are collected through
 * processoOk and mensagemErro, and the Banco instance is closed in onStop.
 */
package cf.manut.Separacao;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cf.bd.Banco;
import cf.bean.AlmoxSeparaIte;
import cf.bean.Configuracao;
import cf.bib.BibGeral;
import cf.bib.Mensagem;
import cf.separador.R;

public class SeparacaoItemTelaObs extends AppCompatActivity {

    /**
     * Created in carregaDadosBanco only when the item id is positive; gravarObservacao and onStop
     * both use it.
     */
    private Banco bd;
    private Configuracao configuracao;

    private boolean processoOk;
    private String mensagemErro;

    // item posicionado
    private AlmoxSeparaIte almoxSeparaIte;
    /**
     * Header id read from preferences under ALMOXSELECIONADO_ID, or 0 when absent. The loaded item
     * must belong to this header.
     */
    private int nAlmoxSelecionado;
    private Intent resultIntent;

    private EditText txtObsIte;
    private TextView lblProduto;
    private TextView lblObsItem;
    private Button btnGravar;
    private Button btnCancelar;

    /**
     * Starts as SIM and is replaced by retornaPrevCodFab for the item's header. SIM, ignoring
     * case, selects the manufacturer-code label; any other value selects the numeric product id.
     */
    private String prevCodFab;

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
     * Appends a line break and the message, then reports failure, so several errors in one step
     * all appear together.
     */
    private boolean addErro(String msg) {
        this.mensagemErro = this.mensagemErro + "\n" + msg;
        this.processoOk = false;
        return isProcessoOk();
    }
    /**
     * Run at the start of onCreate, onStop and gravarObservacao so earlier errors are dropped.
     */
    private boolean limpaErro() {
        try {
            this.processoOk = true;
            this.setMensagemErro("");
        } catch (Exception e) { addErro(e.getMessage()); }
        return isProcessoOk();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.separacaoitemtelaobs);

        // instancia objetos
        this.almoxSeparaIte = new AlmoxSeparaIte();
        // -1 marks no item. A missing ALMOXSEPARAITE_ID gives 0 from getInt, and both values fail
        // the positive-id check below.
        this.almoxSeparaIte.set_id(-1);

        prevCodFab = "SIM";

        try {
            // limpa erro anterior
            limpaErro();
            // le o almox selecionado
            nAlmoxSelecionado = BibGeral.prefsLer(this, "ALMOXSELECIONADO_ID", 0);

            // intent de result
            resultIntent = new Intent();

            // recuperar id selecionado
            Bundle extras = getIntent().getExtras();

            if (extras != null) {
               // id do item
               almoxSeparaIte.set_id(extras.getInt("ALMOXSEPARAITE_ID"));
            }

            // Views and data are set up only for a positive id; otherwise only the error message
            // is shown.
            if (this.almoxSeparaIte.get_id() > 0) {
                // instanciar os objetos
                txtObsIte = (EditText)findViewById(R.id.separacaoItemTelaObs_txtObsIte);
                lblProduto = (TextView)findViewById(R.id.separacaoItemTelaObs_lblProduto);
                lblObsItem = (TextView)findViewById(R.id.separacaoItemTelaObs_lblObsItem);
                btnGravar = (Button)findViewById(R.id.separacaoItemTelaObs_btnGravar);
                btnCancelar = (Button)findViewById(R.id.separacaoItemTelaObs_btnCancelar);

                // le tamanho da fonte da configuracao
                float nTamanhoFonte = BibGeral.tamanhoFontePx(this);

                if (nTamanhoFonte > 0) {
                    txtObsIte.setTextSize(nTamanhoFonte);
                    lblProduto.setTextSize(nTamanhoFonte);
                    lblObsItem.setTextSize(nTamanhoFonte);
                    btnGravar.setTextSize(nTamanhoFonte);
                    btnCancelar.setTextSize(nTamanhoFonte);
                }

                // carrega dados, produto
                carregaDadosBanco();

                // Buttons are wired only after a successful load, so the null item left by a
                // header mismatch is never reached by gravarObservacao.
                if (isProcessoOk()) {
                    btnGravar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View viewResult) {
                            gravarObservacao();
                            // sucesso
                            if (isProcessoOk()) {
                                resultIntent.putExtra("SEPARACAOITEMTELAOBS_RETORNO", 0);
                                setResult(BibGeral.result_SeparacaoItemTelaObs_OK, resultIntent);
                                // finaliza
                                finish();
                            }
                            // exibe erro
                            else { Mensagem.erro(viewResult.getContext(), getMensagemErro()); }
                        }
                    });

                    btnCancelar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Closes without calling setResult, so the caller receives the
                            // platform's default canceled result.
                            finish();
                        }
                    });
                }

                InputMethodManager imm = (InputMethodManager)getSystemService("input_method");
            }
            else { addErro("ERRO AO CARREGAR PRODUTO\n VOLTE E TENTE NOVAMENTE"); }
        } catch (Exception e) { addErro(e.getMessage()); }
        // Any failure from the id check, the loading or an exception is shown once in a single
        // error message.
        if (!isProcessoOk()) { Mensagem.erro(this, getMensagemErro()); }
    }

    @Override
    public void onStop() {
        try {
            // limpa erro anterior
            limpaErro();
            // If the id check failed, bd is still null here; the exception this raises is
            // swallowed, and super.onStop still runs.
            bd.fechaBanco();
        } catch (Exception e) {}
        super.onStop();
    }

    /**
     * Criar um objeto de bd e recuperar configuracao
     */
    private boolean carregaDadosBanco() {
        // The calls run in order (configuration, item, product code display setting), each only
        // while bd still reports success. Whichever call fails first has its bd message copied by
        // the matching else.
        try {
            // limpa erro anterior
            limpaErro();
            // instancia objetos
            bd = new Banco(getApplicationContext());

            // le a configuracao
            configuracao = bd.retornaConfiguracao();

            if (bd.isProcessoOk()) {
                // carrega o item almoxSeparaItem
                bd.listaAmoxSeparaIteTela(almoxSeparaIte);

                // Depends on the header id that listaAmoxSeparaIteTela loaded onto the item.
                if (bd.isProcessoOk()) { prevCodFab = bd.retornaPrevCodFab(almoxSeparaIte.getAlmoxSeparaCab_id()); }

                if (bd.isProcessoOk()) {
                    // teste para ver se o item e do pedido selecionado
                    if (almoxSeparaIte.getAlmoxSeparaCab_id() == nAlmoxSelecionado) {

                        // nome
                        if (prevCodFab.equalsIgnoreCase("SIM")) {
                            lblProduto.setText("Produto : " + almoxSeparaIte.getCodigoFabricante() + " - " + almoxSeparaIte.getNome());
                        }
                        else {
                            lblProduto.setText("Produto : " + String.valueOf(almoxSeparaIte.getProd_id()) + " - " + almoxSeparaIte.getNome());
                        }

                        // obs
                        txtObsIte.setText(almoxSeparaIte.getObsIte());
                        // Focus goes to the observation field, the only editable field on this
                        // screen.
                        txtObsIte.requestFocus();
                    }
                    else {
                        addErro("ITEM DE UM PEDIDO DIFERENTE DO SELECIONADO" + "\n" +
                                " Almox selecionado: " + nAlmoxSelecionado + "\n" +
                                "Almox item: " + almoxSeparaIte.getAlmoxSeparaCab_id());
                        almoxSeparaIte = null;
                    }
                }
                else { addErro(bd.getMensagemErro()); }
            }
            else { addErro(bd.getMensagemErro()); }
        } catch (Exception e) { addErro(e.getMessage()); }
        return isProcessoOk();
    }

    /**
     * Grava a observacao do item
     */
    private boolean gravarObservacao() {
        try {
            // limpa erro anterior
            limpaErro();
            if (isProcessoOk()) {
                // Sends the whole current field text for this item id; a bd failure is copied into
                // mensagemErro, which keeps the screen open.
                bd.alteraAlmoxSeparaIte_ObsIte(almoxSeparaIte.get_id(), txtObsIte.getText().toString());
                // erro
                if (!bd.isProcessoOk()) { addErro(bd.getMensagemErro()); }
            }
        } catch (Exception e) { addErro("Erro gravarObservacao() .\n " + e.getMessage()); }
        return isProcessoOk();
    }
}
