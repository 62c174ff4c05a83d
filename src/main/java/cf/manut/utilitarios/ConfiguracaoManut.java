/*
 * Shows the device configuration held in the database so it can be edited: server IP, barcode
 * model, error sound, Bluetooth printer name and key, print terminal and when the romaneio is
 * printed. onCreate binds the views, scales their fonts, wires the buttons and then calls
 * carregaDadosBanco, which opens Banco, reads the Configuracao record and fills the controls.
 * Salvar runs gravaDadosBanco, which validates the input and writes the same record back to
 * preferences and to the database; the screen closes with result_ConfiguracaoTela_Ok only if that
 * succeeds. Buscar opens ConfiguracaoBluetooth, and its answer returns through onActivityResult.
 * Load and save share mensagemErro and processoOk, which each of them resets through limpaErros
 * before starting.
 */
package cf.manut.utilitarios;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import cf.bd.Banco;
import cf.bean.Configuracao;
import cf.bib.BibGeral;
import cf.bib.Mensagem;
import cf.separador.R;

//TELA DE CONFIGURACOES DO SISTEMA
public class ConfiguracaoManut extends AppCompatActivity
{
    private TextView lblTitulo, lblIp, lblImpressoraNome, lblModeloCodBarras;
    private TextView lblTerminalTitulo, lblTerminalImpressao;

    private EditText txtIp, txtImpressoraNome, txtImpressoraChave, txtTerminalImpressao;

    private Button btnSalvar, btnCancelar, btnBuscarImpressora, btnExcluirImpressora;

    /**
     * Created once in onCreate and reused by Salvar and Cancelar; both put the same extra with
     * value 0, so the caller tells the outcome apart only by the result code.
     */
    private Intent resultIntent;                        // Intents necessários para salvar ou retornar dados da tela

    private CheckBox chkSomErro;

    private RadioButton rbBarra_ITF, rbBarra_CODABAR, rbBarra_UPCA, rbBarra_EAN13;
    private RadioButton rbImprimirDepois, rbImprimirAntes;

    private Banco bd;
    /**
     * Record read by carregaDadosBanco; gravaDadosBanco changes this same object and writes it
     * back, so fields this screen does not edit keep the values read from the database.
     */
    private Configuracao configuracao;

    /**
     * Error state of the screen: addErro appends one line per problem and clears processoOk, and
     * limpaErros empties the message and sets processoOk back to true.
     */
    private String mensagemErro;
    private boolean processoOk;

    public boolean isProcessoOk()
    {
        return processoOk;
    }
    public String getMensagemErro()
    {
        return mensagemErro;
    }

    /**
     * Always returns false, since processoOk has just been cleared.
     */
    private boolean addErro(String mensagem)
    {
        this.mensagemErro += ("\n" + mensagem);
        this.processoOk = false;
        return isProcessoOk();
    }

   public void limpaErros()
    {
        this.mensagemErro = ("");
        this.processoOk = true;
    }

    /**
     * Copies Banco's error text into this screen's message and returns the combined status; once
     * false it stays false until limpaErros runs.
     */
    private boolean isProcessoBancoOK()
    {
        // Verifica o processo de acesso ao banco de dados
        if (bd.isProcessoOk() == false)
        {
            addErro(bd.getMensagemErro());
        }
        return isProcessoOk();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try
        {
            this.setContentView(R.layout.conftela);

            this.lblTitulo = (TextView) findViewById(R.id.confTela_lblTitulo);
            this.lblIp = (TextView) findViewById(R.id.confTela_lblIp);
            this.txtIp = (EditText) findViewById(R.id.confTela_txtIp);

            this.lblImpressoraNome = (TextView) findViewById(R.id.confTela_lblImpressoraNome);
            this.lblModeloCodBarras = (TextView) findViewById(R.id.confTela_lblModeloCodBarras);

            this.lblTerminalTitulo = (TextView) findViewById(R.id.confTela_lblTerminalTitulo);
            this.lblTerminalImpressao = (TextView) findViewById(R.id.confTela_lblTerminalImpressao);

            this.btnSalvar = (Button) findViewById(R.id.confTela_btnSalvar);
            this.btnCancelar = (Button) findViewById(R.id.confTela_btnCancelar);

            this.chkSomErro = (CheckBox) findViewById(R.id.confTela_chkSomErro);

            this.txtImpressoraNome = (EditText) findViewById(R.id.confTela_txtImpressoraNome);
            this.txtImpressoraChave = (EditText) findViewById(R.id.confTela_txtImpressoraChave);

            this.btnBuscarImpressora = (Button) findViewById(R.id.confTela_btnBuscarImpressora);
            this.btnExcluirImpressora = (Button) findViewById(R.id.confTela_btnExcluirImpressora);

            this.rbBarra_ITF = (RadioButton) findViewById(R.id.confTela_rbBarra_ITF);
            this.rbBarra_CODABAR = (RadioButton) findViewById(R.id.confTela_rbBarra_CODABAR);
            this.rbBarra_UPCA = (RadioButton) findViewById(R.id.confTela_rbBarra_UPCA);
            this.rbBarra_EAN13 = (RadioButton) findViewById(R.id.confTela_rbBarra_EAN13);

            this.txtTerminalImpressao = (EditText) findViewById(R.id.confTela_txtTerminalImpressao);

            this.rbImprimirAntes= (RadioButton) findViewById(R.id.confTela_rbImprimirAntes);
            this.rbImprimirDepois = (RadioButton) findViewById(R.id.confTela_rbImprimirDepois);

            // Ajusta o tamanho da fonte para a mesma definida na configuracao
            float nTamanhoFonte = BibGeral.tamanhoFontePx(this);
            // A size of zero or less keeps the sizes defined in the layout.
            if (nTamanhoFonte > 0)
            {
                this.lblTitulo.setTextSize(nTamanhoFonte);
                this.lblIp.setTextSize(nTamanhoFonte);
                this.txtIp.setTextSize(nTamanhoFonte);

                this.lblImpressoraNome.setTextSize(nTamanhoFonte);
                this.lblModeloCodBarras.setTextSize(nTamanhoFonte);

                this.lblTerminalTitulo.setTextSize(nTamanhoFonte);
                this.lblTerminalImpressao.setTextSize(nTamanhoFonte);

                this.btnSalvar.setTextSize(nTamanhoFonte);
                this.btnCancelar.setTextSize(nTamanhoFonte);

                this.chkSomErro.setTextSize(nTamanhoFonte);

                this.txtImpressoraNome.setTextSize(nTamanhoFonte);
                this.txtImpressoraChave.setTextSize(nTamanhoFonte);

                this.btnBuscarImpressora.setTextSize(nTamanhoFonte);
                this.btnExcluirImpressora.setTextSize(nTamanhoFonte);

                this.rbBarra_ITF.setTextSize(nTamanhoFonte);
                this.rbBarra_CODABAR.setTextSize(nTamanhoFonte);
                this.rbBarra_UPCA.setTextSize(nTamanhoFonte);
                this.rbBarra_EAN13.setTextSize(nTamanhoFonte);

                this.txtTerminalImpressao.setTextSize(nTamanhoFonte);

                this.rbImprimirAntes.setTextSize(nTamanhoFonte);
                this.rbImprimirDepois.setTextSize(nTamanhoFonte);
            }

            // Instancia os Intent necessários para enviar e/ou receber dados da activity quer ser aberta
            this.resultIntent = new Intent();

            this.btnSalvar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // gravaDadosBanco shows its own error message, so on failure the screen simply
                    // stays open with the user's input.
                    if (gravaDadosBanco())
                    {
                        // Gravacao com sucesso, retorna o resultado para a tela de chamada
                        resultIntent.putExtra("CONFIGURACAOTELA", 0);
                        setResult(BibGeral.result_ConfiguracaoTela_Ok, resultIntent);
                        finish();
                    }
                }
            });

            // Only clears the two fields; the stored printer is removed only when Salvar is
            // pressed afterwards.
            this.btnExcluirImpressora.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    txtImpressoraNome.setText("");           // Nome bluetooth selecionado
                    txtImpressoraChave.setText("");           // Endereço MAC selecionado
                }
            });

            this.btnCancelar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    resultIntent.putExtra("CONFIGURACAOTELA", 0);
                    setResult(BibGeral.result_ConfiguracaoTela_Cancel, resultIntent);
                    finish();
                }
            });

            this.btnBuscarImpressora.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Intent que permite chamar a tela de nova impressora e conseguir alguma informacao dela
                    Intent resultImpressora = new Intent(v.getContext(), ConfiguracaoBluetooth.class);

                    // Request code 0 is never compared in onActivityResult, which goes by the
                    // result code alone.
                    startActivityForResult(resultImpressora, 0);
                }
            });

            // Runs after all listeners are set, and resets the error state before reading.
            carregaDadosBanco();

            isProcessoBancoOK();            // Verifica o processo de acesso ao banco de dados
        }
        catch (Exception e)
        {
            addErro("Erro ao carregar manutencao de configuracao.\n " + e.getMessage());
        }
        finally
        {
            // Any failure while loading disables Salvar, so a partly loaded or missing
            // configuracao cannot be written back, and all gathered messages are shown together.
            if (isProcessoOk() == false)
            {
                btnSalvar.setEnabled(false);
                Mensagem.erro(this, getMensagemErro());
            }
        }


    }

    @Override
    public void onStop()
    {
        try
        {
            // Banco is closed every time the screen stops; an exception here, for example when bd
            // was never created, is ignored so super.onStop still runs.
            bd.fechaBanco();
        }
        catch (Exception e) {}
        super.onStop();
    }

    //Recarrega dados da tabela
    private void carregaDadosBanco()
    {
        try
        {
            limpaErros();

            // A new Banco is opened on each load; its own status is checked before configuracao is
            // read.
            bd = new Banco(getApplicationContext());

            if (isProcessoOk() && isProcessoBancoOK())
            {
                configuracao = bd.retornaConfiguracao();
            }
            if (isProcessoOk() && isProcessoBancoOK())
            {
                if (isProcessoOk() && isProcessoBancoOK())
                {
                    txtIp.setText(configuracao.getIp());
                }

                // Marca o modelo de codigo de barras de acordo com o registro da tabela
                if (configuracao.getModeloCodBarras().equals(BibGeral.codigo_barras_CODABAR))
                {
                    rbBarra_CODABAR.setChecked(true);
                }

                else if (configuracao.getModeloCodBarras().equals(BibGeral.codigo_barras_UPCA))
                {
                    rbBarra_UPCA.setChecked(true);
                }
                else if (configuracao.getModeloCodBarras().equals(BibGeral.codigo_barras_EAN13))
                {
                    rbBarra_EAN13.setChecked(true);
                }
                else                                                                    // Outros e padrao
                {
                    rbBarra_ITF.setChecked(true);
                }

                // Som de erro
                chkSomErro.setChecked(configuracao.somErro());

                txtImpressoraNome.setText(configuracao.getImpressoraNome());           // Nome bluetooth
                txtImpressoraChave.setText(configuracao.getImpressoraChave());           // Endereço MAC

                // The terminal is shown only when the trimmed text is not empty and not the
                // literal text "null"; otherwise the field keeps its layout text.
                if (configuracao.getTerminalImpressao().trim().length() > 0 && configuracao.getTerminalImpressao().trim().equals("null") == false)
                {
                    txtTerminalImpressao.setText(configuracao.getTerminalImpressao());
                }

                // 2 means print after; any other stored value, such as 0 or 1, checks Antes.
                if (configuracao.getTipoImpressaoRomaneio() == 2)                           // Imprimir depois
                {
                    rbImprimirDepois.setChecked(true);
                }
                else
                {
                    rbImprimirAntes.setChecked(true);
                }


            }
        }
        catch (Exception e)
        {
            addErro("Erro ao carregar manutencao de configuracao.\n " + e.getMessage());
        }
    }

    // Alterando o registro na tabela
    private boolean gravaDadosBanco()
    {
        try
        {
            // Resets the error state, so a previous failed save does not block this one.
            limpaErros();

            // Verifica o preenchimento dos dados
            if (txtIp.getText().toString().length() == 0)
            {
                // The IP is the only field validated; its length is taken without trimming, so a
                // value made only of spaces counts as filled.
                addErro("- Campo IP não pode ser vazio.\n");
            }

            // Somente irá salvar se o processo estiver ok
            if (isProcessoOk())
            {
                configuracao.setIp(txtIp.getText().toString());

                // If no barcode button is checked, ITF is stored, matching the default used when
                // loading.
                if (rbBarra_CODABAR.isChecked())
                {
                    configuracao.setModeloCodBarras(BibGeral.codigo_barras_CODABAR);
                }
                else if (rbBarra_UPCA.isChecked())
                {
                    configuracao.setModeloCodBarras(BibGeral.codigo_barras_UPCA);
                }
                else if (rbBarra_EAN13.isChecked())
                {
                    configuracao.setModeloCodBarras(BibGeral.codigo_barras_EAN13);
                }
                else                                                    // Outros e padrao
                {
                    configuracao.setModeloCodBarras(BibGeral.codigo_barras_ITF);
                }

                configuracao.setSomErro(BibGeral.SimNao(chkSomErro.isChecked()));

                configuracao.setImpressoraNome(txtImpressoraNome.getText().toString());           // Nome bluetooth
                configuracao.setImpressoraChave(txtImpressoraChave.getText().toString());           // Endereço MAC

                // Only a positive integer is kept: "12" is stored as "12", while "", "abc", "0" or
                // "-3" make testaNumero return 0 or less and store an empty text.
                if (testaNumero(txtTerminalImpressao.getText().toString()) > 0)
                {
                    configuracao.setTerminalImpressao(txtTerminalImpressao.getText().toString());
                }
                else
                {
                    configuracao.setTerminalImpressao("");
                }

                // Depois maps to 2 and Antes to 1, the same values carregaDadosBanco reads back.
                if (rbImprimirDepois.isChecked() == true)
                {
                    configuracao.setTipoImpressaoRomaneio(2);
                }
                else
                {
                    configuracao.setTipoImpressaoRomaneio(1);
                }

                // Atualiza as configuracoes do aparelho em preferencias
                BibGeral.prefsSalvarConfiguracao(this, configuracao);

                // Atualizo as configuracoes do banco de dados da aplicacao
                bd.alteraConfiguracao(configuracao);

                // Verifica o processo de acesso ao banco de dados
                isProcessoBancoOK();

            }
        }
        catch (Exception e)
        {
            addErro("Erro ao gravar configuracao.\n " + e.getMessage());
        }
        finally
        {
            if (isProcessoOk() == false)
            {
                Mensagem.erro(this, getMensagemErro());
            }
        }
        // True only when the IP check and the database update both passed.
        return isProcessoOk();
    }

    // ============================================================================================================= //
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked; the name and key replace the fields on screen and are
        // persisted only when Salvar is pressed.
        if (resultCode == BibGeral.result_bluetooth_OK)
        {
            txtImpressoraNome.setText(data.getStringExtra("BLUETOOTHNOME_RETORNO"));           // Nome bluetooth
            txtImpressoraChave.setText(data.getStringExtra("BLUETOOTHCHAVE_RETORNO"));           // Endereço MAC
        }
    }

    // =============================================================================================================== //
    // CONVERTO DE STRING PARA INT
    private int testaNumero(String cTexto)
    {
        // Returns 0 for empty, blank or unparseable text; parseInt gets the untrimmed text, so "
        // 12" throws and also yields 0.
        int nRet = 0;

        try
        {
            if (cTexto.trim().length() > 0)
            {
                nRet = Integer.parseInt(cTexto);
            }
        }
        catch (Exception e) {nRet = 0;}

        return nRet;
    }
}
