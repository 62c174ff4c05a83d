/*
 * Activity screen for one separation item. It reads the item id and a barcode-opening flag from
 * the launching intent, loads the item and its header data through Banco, and shows the product,
 * unit, ordered, separated and remaining amounts. Four buttons add the typed amount, return part
 * of it, return everything, or toggle the separando mark. Each button runs its action; on success
 * it sets a result code on the shared result intent and finishes, otherwise it shows the collected
 * error text. All steps share processoOk and mensagemErro, and the Banco instance created in
 * carregaDadosBanco is reused by the actions and closed in onStop.
 */
package cf.manut.Separacao;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cf.bd.Banco;
import cf.bean.AlmoxSeparaIte;
import cf.bean.Configuracao;
import cf.bib.BibGeral;
import cf.bib.DecimalDigitsInputFilter;
import cf.bib.Mensagem;
import cf.separador.R;

import java.text.DecimalFormat;

public class SeparacaoItemTela extends AppCompatActivity {

    /**
     * Created in carregaDadosBanco and then used by every button action. It stays null when the
     * item id is not positive, because carregaDadosBanco is never called in that case.
     */
    private Banco bd;
    private Configuracao configuracao;

    /**
     * Outcome of the current step: limpaErro sets it true and addErro sets it false. Each click
     * handler reads it after its action to decide between finishing and showing mensagemErro.
     */
    private boolean processoOk;
    /**
     * Accumulated error text. Each addErro appends a newline and then the message, so after
     * limpaErro a single error reads as a leading line break followed by the text.
     */
    private String mensagemErro;

    // item posicionado
    private AlmoxSeparaIte almoxSeparaIte;

    /**
     * Header id read from preferences under ALMOXSELECIONADO_ID, or 0 when absent.
     * carregaDadosBanco refuses an item whose header id differs from it.
     */
    private int nAlmoxSelecionado;

    /**
     * A single result intent reused by every button; each success path puts
     * SEPARACAOITEMTELA_RETORNO with 0 on it before calling setResult.
     */
    private Intent resultIntent;

    private EditText txtQuantidadeInformada;
    private EditText txtObsIte;
    private TextView lblRestantes;
    private TextView lblProduto;
    private TextView lblUnidade;
    private TextView lblQuantidade;
    private TextView lblSeparados;
    private TextView lblObsItem;
    private Button btnGravar;
    private Button btnDevolverQtd;
    private Button btnDevolverTudo;
    private Button btnMarcarSeparando;

    /**
     * Starts as SIM and is replaced by retornaPrevCodFab for the item's header. SIM, ignoring
     * case, makes the product label show the manufacturer code; any other value shows the numeric
     * product id.
     */
    private String prevCodFab;

    /**
     * The ABREPORBARRAS extra. Only a value above 0 lets the codBarraInfManual case open an empty,
     * editable quantity field.
     */
    private int aberturaPorCodigoBarras;

    // controla se é separacao ou reconferencia: 0-separacao --- maior que zero-reconferencia
    private int nReconferencia;

    /**
     * Turned false when onCreate ends in error; the actions call bd.limpaErros only while it is
     * still true.
     */
    private boolean processoOkInicial;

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
     * Appends rather than replaces, so several failures in one step all appear in the message. It
     * always returns false, so callers can return its result directly.
     */
    private boolean addErro(String msg) {
        this.mensagemErro = this.mensagemErro + "\n" + msg;
        this.processoOk = false;
        return isProcessoOk();
    }
    /**
     * Called at the start of onCreate, onStop and every action, so errors from an earlier click
     * are not shown again.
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

        setContentView(R.layout.separacaoitemtela);

        // instancia objetos
        this.almoxSeparaIte = new AlmoxSeparaIte();
        // An id of -1 marks no item. It is overwritten only when the intent carries extras, and
        // any value not above 0 leads to the load error below.
        this.almoxSeparaIte.set_id(-1);

        // These defaults stand if carregaDadosBanco stops before reading the real values:
        // manufacturer-code label, no barcode opening, and separation mode.
        prevCodFab = "SIM";
        aberturaPorCodigoBarras = 0;
        this.nReconferencia = 0;

        processoOkInicial = true;

        try {
            // limpa erro anterior
            limpaErro();
            // le o almox selecionado
            nAlmoxSelecionado = BibGeral.prefsLer(this, "ALMOXSELECIONADO_ID", 0);

            // intent de result
            resultIntent = new Intent();

            // recuperar id selecionado
            Bundle extras = getIntent().getExtras();

            // Bundle.getInt returns 0 for a missing key, so an intent with extras but no
            // ALMOXSEPARAITE_ID also ends in the load error.
            if (extras != null) {
               // id do item
               almoxSeparaIte.set_id(extras.getInt("ALMOXSEPARAITE_ID"));
               aberturaPorCodigoBarras = extras.getInt("ABREPORBARRAS");
            }

            // Views, listeners and data are set up only for a positive id; otherwise the screen
            // shows just the error message.
            if (this.almoxSeparaIte.get_id() > 0) {
                // instanciar os objetos
                txtQuantidadeInformada = (EditText)findViewById(R.id.separacaoItemTela_txtQuantidadeInformada);
                txtObsIte = (EditText)findViewById(R.id.separacaoItemTela_txtObsIte);

                lblRestantes = (TextView)findViewById(R.id.separacaoItemTela_lblRestantes);
                lblProduto = (TextView)findViewById(R.id.separacaoItemTela_lblProduto);
                lblUnidade = (TextView)findViewById(R.id.separacaoItemTela_lblUnidade);
                lblQuantidade = (TextView)findViewById(R.id.separacaoItemTela_lblQuantidade);
                lblSeparados = (TextView)findViewById(R.id.separacaoItemTela_lblSeparados);
                lblObsItem = (TextView)findViewById(R.id.separacaoItemTela_lblObsItem);

                btnGravar = (Button)findViewById(R.id.separacaoItemTela_btnGravar);
                btnMarcarSeparando = (Button)findViewById(R.id.separacaoItemTela_btnMarcarSeparando);
                btnDevolverQtd = (Button)findViewById(R.id.separacaoItemTela_btnDevolverQtd);
                btnDevolverTudo = (Button)findViewById(R.id.separacaoItemTela_btnDevolverTudo);

                // le tamanho da fonte da configuracao
                float nTamanhoFonte = BibGeral.tamanhoFontePx(this);

                // A size of 0 or less from tamanhoFontePx leaves the sizes defined in the layout
                // in place.
                if (nTamanhoFonte > 0) {
                    txtQuantidadeInformada.setTextSize(nTamanhoFonte);
                    txtObsIte.setTextSize(nTamanhoFonte);
                    lblRestantes.setTextSize(nTamanhoFonte);
                    lblProduto.setTextSize(nTamanhoFonte);
                    lblUnidade.setTextSize(nTamanhoFonte);
                    lblQuantidade.setTextSize(nTamanhoFonte);
                    lblSeparados.setTextSize(nTamanhoFonte);
                    lblObsItem.setTextSize(nTamanhoFonte);
                    btnGravar.setTextSize(nTamanhoFonte);
                    btnMarcarSeparando.setTextSize(nTamanhoFonte);
                    btnDevolverQtd.setTextSize(nTamanhoFonte);
                    btnDevolverTudo.setTextSize(nTamanhoFonte);
                }

                // carrega dados, produto
                carregaDadosBanco();

                // Buttons are wired only when loading succeeded. After any error, including the
                // header mismatch that sets almoxSeparaIte to null, no action can run on the item.
                if (isProcessoOk()) {

                    // All four handlers follow the same pattern. Each runs its action; on success
                    // it returns result_SeparacaoItemTela_OK with SEPARACAOITEMTELA_RETORNO set to
                    // 0 and closes; on failure the screen stays open and shows the accumulated
                    // message.
                    btnGravar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View viewResult) {
                            gravarQuantidadeInformada();
                            // sucesso
                            if (isProcessoOk()) {
                                resultIntent.putExtra("SEPARACAOITEMTELA_RETORNO", 0);
                                setResult(BibGeral.result_SeparacaoItemTela_OK, resultIntent);
                                // finaliza
                                finish();
                            }
                            // exibe erro
                            else { Mensagem.erro(viewResult.getContext(), getMensagemErro()); }
                        }
                    });

                    // The toggle works from the separando value loaded at start. Because the
                    // screen closes on success, that in-memory value is never reused after a
                    // change.
                    btnMarcarSeparando.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View viewResult) {
                            marcarSeparandoProduto();
                            // sucesso
                            if (isProcessoOk()) {
                                resultIntent.putExtra("SEPARACAOITEMTELA_RETORNO", 0);
                                setResult(BibGeral.result_SeparacaoItemTela_OK, resultIntent);
                                // finaliza
                                finish();
                            }
                            // exibe erro
                            else { Mensagem.erro(viewResult.getContext(), getMensagemErro()); }
                        }
                    });

                    // Returns part of the separated amount; the typed value is checked against the
                    // separated total, not the remaining one.
                    btnDevolverQtd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View viewResult) {
                            devolverQuantidadeInformada();
                            // sucesso
                            if (isProcessoOk()) {
                                resultIntent.putExtra("SEPARACAOITEMTELA_RETORNO", 0);
                                setResult(BibGeral.result_SeparacaoItemTela_OK, resultIntent);
                                // finaliza
                                finish();
                            }
                            // exibe erro
                            else { Mensagem.erro(viewResult.getContext(), getMensagemErro()); }
                        }
                    });

                    // Returns the whole separated amount, and the typed quantity plays no part.
                    btnDevolverTudo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View viewResult) {
                            devolverTudo();
                            // sucesso
                            if (isProcessoOk()) {
                                resultIntent.putExtra("SEPARACAOITEMTELA_RETORNO", 0);
                                setResult(BibGeral.result_SeparacaoItemTela_OK, resultIntent);
                                // finaliza
                                finish();
                            }
                            // exibe erro
                            else { Mensagem.erro(viewResult.getContext(), getMensagemErro()); }
                        }
                    });

                    // le o marcado separando
                    if (almoxSeparaIte.getSeparando() == 0) {
                        // A separando value of 0 offers to mark; any other value offers to unmark,
                        // matching what marcarSeparandoProduto will send.
                        btnMarcarSeparando.setText("Marcar que já está separando o Produto");
                    }
                    else { btnMarcarSeparando.setText("Desmarcar que está separando o Produto"); }

                    // filtro de digitos decimais da quantidade (15, 4)
                    txtQuantidadeInformada.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(15, 4) });
                }
            }
            else { addErro("ERRO AO CARREGAR PRODUTO\n VOLTE E TENTE NOVAMENTE"); }
        } catch (Exception e) { addErro(e.getMessage()); }
        // Any failure from the id check, the loading or an exception is shown once here, and
        // processoOkInicial stays false for the rest of the screen's life.
        if (!isProcessoOk()) {
            processoOkInicial = false; Mensagem.erro(this, getMensagemErro());
        }
    }

    @Override
    public void onStop() {
        try {
            // limpa erro anterior
            limpaErro();
            // If the id check failed, bd is still null here; the exception this raises is
            // swallowed by the empty catch, and super.onStop still runs.
            bd.fechaBanco();
        } catch (Exception e) {}
        super.onStop();
    }

    /**
     * Criar um objeto de bd e recuperar configuracao
     */
    private boolean carregaDadosBanco() {
        // Each database call runs only while bd.isProcessoOk() is true, so the first failure skips
        // the remaining calls and the final else copies that failure's text into mensagemErro.
        try {
            // limpa erro anterior
            limpaErro();
            // instancia objetos
            bd = new Banco(getApplicationContext());

            // inicia o banco
            if (bd.isProcessoOk()) {
                // le a configuracao
                configuracao = bd.retornaConfiguracao();
            }

            // Uses the separator id from the configuration read just above, so this call must come
            // after retornaConfiguracao.
            if (bd.isProcessoOk()) {
                // recupera o separador
                bd.retornaSeparador(configuracao.getAlmoxSeparador_id());
            }

            // Loads the item for the id set in onCreate; every getter used below reads what this
            // call puts on almoxSeparaIte.
            if (bd.isProcessoOk()) {
                // carrega o item almoxSeparaItem
                bd.listaAmoxSeparaIteTela(almoxSeparaIte);
            }

            // Depends on the header id that the previous call loaded onto the item.
            if (bd.isProcessoOk()) { prevCodFab = bd.retornaPrevCodFab(almoxSeparaIte.getAlmoxSeparaCab_id()); }

            if (bd.isProcessoOk()) {
                // The result chooses the branch below: 0 selects separation and a value above 0
                // selects reconference. A negative value falls to the last else, which locks the
                // quantity field.
                nReconferencia = bd.retornaReconferenciaCab(almoxSeparaIte.get_id());
            }

            // Only the success flag of this call matters here; if it fails, the screen does not
            // finish loading.
            if (bd.isProcessoOk()) {
                // retorna se tem codigo de barras p produto
                bd.produtoTemCodigoBarras(almoxSeparaIte.getProd_id(), almoxSeparaIte.getAlmoxSeparaCab_id());
            }

            // The header check runs only after every database call has succeeded.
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

                    // unidade
                    lblUnidade.setText(almoxSeparaIte.getUnidade());

                    // obs
                    txtObsIte.setText(almoxSeparaIte.getObsIte());

                    // quantidade
                    DecimalFormat dfQuatro = new DecimalFormat("###,###,###,##0.0000");
                    // dfQuatro always prints four decimals with grouping, using the default
                    // locale's symbols. For example, a quantity of 2.5 shows as 2.5000 followed by
                    // the unit.
                    lblQuantidade.setText("Quantidade: " + dfQuatro.format(almoxSeparaIte.getQuantidade()) + " " + almoxSeparaIte.getUnidade());

                    // separados
                    lblSeparados.setText("Separados: " +  dfQuatro.format(almoxSeparaIte.getQuantidadeSeparada()) + " " + almoxSeparaIte.getUnidade());

                    // restantes a digitar, com os separadores que converteStringDoubleNull le ao gravar
                    DecimalFormat dfDigitar = new DecimalFormat(BibGeral.mascaraDecimal4, BibGeral.simbolosDecimais());

                    // le para controla o preenchimento dos campos conforme o codigo de barras
                    // se for 0, permite digitar a quantidade, se 1 bloqueia
                    // a variavel aberturaPorCodigoBarras evita que seja usado sem o codigo de barras

                    // SEPARACAO
                    if (nReconferencia == 0) {

                        // There are three cases, based on the item's separation barcode setting.
                        // codBarraInfManual opened from a barcode gives an empty editable field;
                        // codBarraNada prefills the remaining amount for typing. Anything else,
                        // including codBarraInfManual opened without a barcode, locks the field at
                        // 0 and focuses the observation.
                        if (almoxSeparaIte.getAlmoxCodbarraSeparacao() == BibGeral.codBarraInfManual && aberturaPorCodigoBarras > 0) {
                            // ativa para ser preenchida conforme o codigo de barras
                            txtQuantidadeInformada.setEnabled(true);
                            txtQuantidadeInformada.setText("");
                            txtQuantidadeInformada.requestFocus();
                        }
                        else if (almoxSeparaIte.getAlmoxCodbarraSeparacao() == BibGeral.codBarraNada) {
                            // ativa para ser digitado
                            txtQuantidadeInformada.setEnabled(true);
                            // exibe as restantes
                            txtQuantidadeInformada.setText(dfDigitar.format(almoxSeparaIte.getQuantidadeRestantes()));
                            // requer foco
                            txtQuantidadeInformada.requestFocus();
                        }
                        else {
                            // deixa inativo nao sendo possivel separar sem o codbarras
                            txtQuantidadeInformada.setEnabled(false);
                            // The locked 0 is what gravarQuantidadeInformada reads. Gravar
                            // therefore sends a zero amount with the observation, after the same
                            // remaining-amount check.
                            txtQuantidadeInformada.setText("0");
                            // requer foco
                            txtObsIte.requestFocus();
                        }
                    }

                    // RECONFERENCIA maior que zero
                    else if (nReconferencia > 0) {

                        // The same three cases as separation, but based on the conferencing
                        // barcode setting instead.
                        if (almoxSeparaIte.getAlmoxCodbarraConferencia() == BibGeral.codBarraInfManual && aberturaPorCodigoBarras > 0) {
                            // ativa para ser preenchida conforme o codigo de barras
                            txtQuantidadeInformada.setEnabled(true);
                            txtQuantidadeInformada.setText("");
                            txtQuantidadeInformada.requestFocus();
                        }
                        else if (almoxSeparaIte.getAlmoxCodbarraConferencia() == BibGeral.codBarraNada) {
                            // ativa para ser digitado
                            txtQuantidadeInformada.setEnabled(true);
                            // exibe as restantes
                            txtQuantidadeInformada.setText(dfDigitar.format(almoxSeparaIte.getQuantidadeRestantes()));
                            // requer foco
                            txtQuantidadeInformada.requestFocus();
                        }
                        else {
                            // deixa inativo nao sendo possivel separar sem o codbarras
                            txtQuantidadeInformada.setEnabled(false);
                            txtQuantidadeInformada.setText("0");
                            // requer foco
                            txtObsIte.requestFocus();
                        }
                    }

                    else {
                        // deixa inativo
                        txtQuantidadeInformada.setEnabled(false);
                        // Reached only when the reconference value is negative.
                        txtQuantidadeInformada.setText("0");
                        // requer foco
                        txtObsIte.requestFocus();
                    }
                }
                else {
                    // The message lists both header ids so the mismatch is visible.
                    addErro("ITEM DE UM PEDIDO DIFERENTE DO SELECIONADO" + "\n" +
                            " Almox selecionado: " + nAlmoxSelecionado + "\n" +
                            "Almox item: " + almoxSeparaIte.getAlmoxSeparaCab_id());
                    almoxSeparaIte = null;
                }
            }
            else { addErro(bd.getMensagemErro()); }
        } catch (Exception e) { addErro(e.getMessage()); }
        return isProcessoOk();
    }

    /**
     * Grava a quantidade informada
     */
    private boolean gravarQuantidadeInformada() {
        try {
            // limpa erro anterior
            limpaErro();
            // This is always true right after limpaErro. bd.limpaErros then runs only if the
            // initial load succeeded, before bd.isProcessoOk is read below.
            if (isProcessoOk()) {
                // limpa os erros do banco
                if (processoOkInicial) { bd.limpaErros(); }

                double nQuantidadeInformada = BibGeral.converteStringDoubleNull(txtQuantidadeInformada.getText().toString(), 4);

                // se digitar mais que a restante
                if (nQuantidadeInformada > almoxSeparaIte.getQuantidadeRestantes()) {
                    // Example: with 2.5000 remaining, typing 3 adds this error and skips the
                    // write; typing 2.5 or less is sent with true, which adds the amount.
                    DecimalFormat df = new DecimalFormat("###,###,###,##0.0000");
                    addErro("A QUANTIDADE INFORMADA E MAIOR QUE RESTANTE: " + df.format(almoxSeparaIte.getQuantidadeRestantes()) +
                            "  " + almoxSeparaIte.getUnidade());
                }

                // The only call here that changes the item's amounts; the current observation text
                // is sent with it.
                if (isProcessoOk()) {
                    // efetua a separacao, true é para adicionar
                    bd.separacaoQuantidadeInformada(almoxSeparaIte.get_id(), nQuantidadeInformada, true, txtObsIte.getText().toString());
                    // erro
                    if (!bd.isProcessoOk()) { addErro(bd.getMensagemErro()); }
                }
            }
        } catch (Exception e) { addErro("Erro gravarQuantidadeInformada.\n " + e.getMessage()); }
        return isProcessoOk();
    }

    /**
     * Devolva a quantidade informada
     */
    private boolean devolverQuantidadeInformada() {
        try {
            // limpa erro anterior
            limpaErro();
            if (isProcessoOk()) {
                // limpa os erros do banco
                if (processoOkInicial) { bd.limpaErros(); }

                double nQuantidadeInformada = BibGeral.converteStringDoubleNull(txtQuantidadeInformada.getText().toString(), 4);

                // se digitar mais que a separada
                if (nQuantidadeInformada > almoxSeparaIte.getQuantidadeSeparada()) {
                    // Example: with 4.0000 separated, typing 5 refuses the return; typing 4 goes
                    // through this path and returns the full amount.
                    DecimalFormat df = new DecimalFormat("###,###,###,##0.0000");
                    addErro("VOCE INFORMOU MAIS QUE O SEPARADO: " + df.format(almoxSeparaIte.getQuantidadeSeparada()) + "  " + almoxSeparaIte.getUnidade());
                    // This second addErro adds its own leading newline on top of the one in its
                    // text, which leaves a blank line before the Devolver Tudo hint.
                    addErro("\n SE QUISER DEVOLVER TUDO CLIQUE EM > Devolver Tudo");
                }

                // The same database call as in gravarQuantidadeInformada, with false selecting
                // removal instead of addition.
                if (isProcessoOk()) {
                    // efetua a separacao, false é para remover
                    bd.separacaoQuantidadeInformada(almoxSeparaIte.get_id(), nQuantidadeInformada, false, txtObsIte.getText().toString());
                    // erro
                    if (!bd.isProcessoOk()) { addErro(bd.getMensagemErro()); }
                }
            }
        } catch (Exception e) { addErro("Erro devolverQuantidadeInformada.\n " + e.getMessage()); }
        return isProcessoOk();
    }

    /**
     * Devolve tudo - quantidade separada
     */
    private boolean devolverTudo() {
        try {
            // limpa erro anterior
            limpaErro();
            if (isProcessoOk()) {
                // limpa os erros do banco
                if (processoOkInicial) { bd.limpaErros(); }

                // valida se esta vazio a separada
                if (almoxSeparaIte.getQuantidadeSeparada() <= 0 ) {
                    // A separated amount of 0 or less refuses the call, so nothing is sent to the
                    // database.
                    DecimalFormat df = new DecimalFormat("###,###,###,##0.0000");
                    addErro("NAO EXISTE NADA PARA DEVOLVER");
                }

                if (isProcessoOk()) {
                    // Passes the header id as well as the item id, plus the current observation
                    // text.
                    bd.devolverQuantidadeTudo(almoxSeparaIte.get_id(), almoxSeparaIte.getAlmoxSeparaCab_id(), txtObsIte.getText().toString());
                    // erro
                    if (!bd.isProcessoOk()) { addErro(bd.getMensagemErro()); }
                }
            }
        } catch (Exception e) { addErro("Erro devolverQuantidadeInformada.\n " + e.getMessage()); }
        return isProcessoOk();
    }

    /**
     * Marca ou desmarca que o produto ja esta sendo separado
     */
    private boolean marcarSeparandoProduto() {
        try {
            // limpa erro anterior
            limpaErro();
            // Sends the opposite of the loaded separando value: 0 becomes 1, and any other value
            // becomes 0.
            if (isProcessoOk()) {
                // limpa os erros do banco
                if (processoOkInicial) { bd.limpaErros(); }

                // se for 0 era false por isso marca como 1-true caso contrario fazer inverte
                if (almoxSeparaIte.getSeparando() == 0) { bd.alteraAlmoxSeparaIte_MarcarDesmarcar(almoxSeparaIte.get_id(),1); }
                else  { bd.alteraAlmoxSeparaIte_MarcarDesmarcar(almoxSeparaIte.get_id(),0); }

                // Erro
                if (!bd.isProcessoOk()) { addErro(bd.getMensagemErro()); }
            }
        } catch (Exception e) { addErro("Erro marcarSeparandoProduto.\n " + e.getMessage()); }
        return isProcessoOk();
    }
}
