/*
 * Deletes the application's database after a password check and a confirmation, by dropping and
 * recreating its tables and resetting the configuration. onCreate binds the views, scales their
 * fonts, sets the result returned to the caller and opens Banco to read the Configuracao record;
 * the button listener is attached only if both succeed. The password is the configured
 * senhaExclusao or, when that is blank, "CF" followed by the current hour and minute. On
 * confirmation excluirTabelas runs every step inside one transaction, each only while Banco still
 * reports success, and shows the outcome.
 */
package cf.manut.utilitarios;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cf.bd.Banco;
import cf.bean.Configuracao;
import cf.bib.BibGeral;
import cf.bib.Dialogo;
import cf.bib.Mensagem;
import cf.separador.R;

import java.text.SimpleDateFormat;
import java.util.Date;

//TELA PARA EXCLUIR BANCO DE DADOS
public class ExcluirBanco extends AppCompatActivity {
    /**
     * Set up in onCreate before the database is touched, so the caller receives
     * result_ExcluirBanco whether or not anything was deleted.
     */
    private Intent resultIntent;

    private Banco bd;
    /**
     * Read once in onCreate; it supplies the password and is reused by excluirTabelas to reset the
     * separator id.
     */
    private Configuracao configuracao;

    private TextView lblTitulo;
    private Button btnExcluir;

    private TextView lblSenha;
    private EditText txtSenha;

    /**
     * Reset at the start of excluirTabelas; addErro appends lines and clears processoOk.
     */
    private String mensagemErro;
    boolean processoOk;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try
        {
            this.setContentView(R.layout.excluirbanco);

            this.lblTitulo = (TextView) this.findViewById(R.id.excluirBanco_lblTitulo);
            this.lblSenha = (TextView) this.findViewById(R.id.excluirBanco_lblSenha);
            this.btnExcluir = (Button) findViewById(R.id.excluirBanco_btnExcluir);
            this.txtSenha = (EditText) findViewById(R.id.excluirBanco_txtSenha);

            // Ajusta o tamanho da fonte para a mesma definida na configuracao
            float nTamanhoFonte = BibGeral.tamanhoFontePx(this);
            if (nTamanhoFonte > 0)
            {
                this.lblTitulo.setTextSize(nTamanhoFonte);
                this.lblSenha.setTextSize(nTamanhoFonte);
                this.btnExcluir.setTextSize(nTamanhoFonte);
                this.txtSenha.setTextSize(nTamanhoFonte);
            }

            this.resultIntent = new Intent();
            // Retorna o resultado para a tela de chamada
            this.resultIntent.putExtra("EXCLUIRBANCO_RETORNO", 0);
            // Set before opening the database, so leaving the screen after an error or with the
            // back button still returns this code.
            setResult(BibGeral.result_ExcluirBanco, this.resultIntent);

            bd = new Banco(this.getApplicationContext());
            // If Banco fails here or the configuracao read fails, no listener is attached, so the
            // button does nothing and only the error is shown.
            if (bd.isProcessoOk())
            {
                configuracao = bd.retornaConfiguracao();        // Busca os dados do banco de dados para alterar
                if (bd.isProcessoOk()) {
                    this.btnExcluir.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {

                            String senha;

                            // Se foi definida uma senha para a opcao de excluir, entao utiliza aquela
                            if (configuracao.getSenhaExclusao().trim().length() > 0)
                            {
                                senha = configuracao.getSenhaExclusao();
                            }
                            else                        // Senha padrao
                            {
                                // At 14:05 the default password is "CF1405"; it changes every
                                // minute.
                                senha = "CF" + new SimpleDateFormat("HHmm").format(new Date());
                            }

                            // Both sides are uppercased, so "cf1405" is accepted as well.
                            if (txtSenha.getText().toString().toUpperCase().equals(senha.toUpperCase()))
                            {
                                Dialogo dialogo = new Dialogo(v.getContext(),"Deseja realmente excluir o banco de dados ?","Confirma ?");

                                dialogo.builder.setPositiveButton("Sim",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int arg1) {
                                                // Runs only when the user answers "Sim"; "Nao" just
                                                // clears the typed password.
                                                excluirTabelas();
                                            }
                                        });

                                dialogo.builder.setNegativeButton("Nao",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int arg1) {
                                                txtSenha.setText("");
                                            }
                                        });
                                dialogo.show();
                            }
                            else
                            {
                                Mensagem.erro(v.getContext(), "Senha inválida.");
                                txtSenha.setText("");
                            }
                        }
                    });

                }
                else            // Erro ao fazer o select na tabela de configuracao do banco de dados
                {
                    Mensagem.erro(this, bd.getMensagemErro());
                }
            }
            else            // Erro ao fazer o acesso ao banco de dados
            {
                Mensagem.erro(this, bd.getMensagemErro());
            }

            txtSenha.requestFocus();
        }

        catch (Exception e)
        {
            Mensagem.erro(this, "Erro ao carregar tela de exclusão do banco de dados.\n " + e.getMessage());
            // Any exception during setup closes the screen after showing the message.
            this.finish();
        }
    }

    @Override
    public void onStop()
    {
        try
        {
            // Closes Banco on every stop; an exception, for example when bd was never created, is
            // ignored.
            bd.fechaBanco();
        }
        catch (Exception e) {}
        super.onStop();
    }

    private void addErro(String mensagem)
    {
        this.mensagemErro += ("\n" + mensagem);
        processoOk = false;         // Houve problema
    }

    private boolean excluirTabelas()
    {
        processoOk = true;
        mensagemErro = "";

        try
        {
            // Each following step runs only while bd.isProcessoOk() is true, so the first failure
            // skips all later steps, the commit included.
            bd.transacaoStart();

            if (bd.isProcessoOk())
            {
                bd.destroiTabelasBanco();
            }

            if (bd.isProcessoOk())
            {
                bd.criarTabelasBanco();
            }

            if (bd.isProcessoOk())
            {
                // The separator id goes back to 0 and is saved to preferences before the commit,
                // so the preference change stays even if a later step fails.
                configuracao.setAlmoxSeparador_id(0);
                BibGeral.prefsSalvarConfiguracao(this.getApplicationContext(), configuracao);
            }

            if (bd.isProcessoOk())
            {
                // Repopulates the configuration table after the tables were recreated.
                bd.insereConfiguracaoBasica();
            }

            if (bd.isProcessoOk())
            {
                bd.transacaoCommit();
            }

            if (bd.isProcessoOk())
            {
                // Caso não haja erros ao excluir o banco, ou seja, caso tudo ocorra certo !!
                Mensagem.aviso(this,"Exclusão do banco finalizada com sucesso !!");
            }
            else
            {
                addErro("Erro ao excluir banco de dados.\n" + bd.getMensagemErro());
            }
            // Ends the transaction whether or not the commit ran; it is not reached when an
            // exception is thrown above.
            bd.transacaoEnd();
        }
        catch (Exception e)
        {
            this.processoOk = false;
            this.addErro("Erro ao excluir banco de dados.\n" + e.getMessage());
        }

        // Mensagem de excessao de aplicacao
        if (processoOk == false)
        {
            Mensagem.erro(this, mensagemErro);
            mensagemErro = "";          // Limpa msg de erro, pois ja mostrou a mensagem para o usuario
        }
        // True only when every step finished without a Banco error or exception.
        return processoOk;
    }
}
