package cf.manut.utilitarios;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cf.bib.BibGeral;
import cf.bib.Mensagem;
import cf.separador.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;

//TELA PARA COPIAR BANCO DE DADOS
public class CopiarBanco extends AppCompatActivity {
    private TextView lblTitulo;
    private Button btnCopiar;

    private TextView lblSenha;
    private EditText txtSenha;

    private String mensagemErro;
    boolean processoOk;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try
        {
            this.setContentView(R.layout.copiarbanco);

            this.lblTitulo = (TextView) this.findViewById(R.id.copiarBanco_lblTitulo);
            this.lblSenha = (TextView) this.findViewById(R.id.copiarBanco_lblSenha);
            this.btnCopiar = (Button) findViewById(R.id.copiarBanco_btnCopiar);
            this.txtSenha = (EditText) findViewById(R.id.copiarBanco_txtSenha);

            // Ajusta o tamanho da fonte para a mesma definida na configuracao
            float nTamanhoFonte = BibGeral.tamanhoFontePx(this);
            if (nTamanhoFonte > 0)
            {
                this.lblTitulo.setTextSize(nTamanhoFonte);
                this.lblSenha.setTextSize(nTamanhoFonte);
                this.btnCopiar.setTextSize(nTamanhoFonte);
                this.txtSenha.setTextSize(nTamanhoFonte);
            }

            this.btnCopiar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    String senha = "CF" + new SimpleDateFormat("HHmm").format(new Date());

                    processoOk = true;
                    mensagemErro = "";

                    if (txtSenha.getText().toString().toUpperCase().equals(senha.toUpperCase()))
                    {
                        verificaPermissoes();
                    }
                    else
                    {
                        Mensagem.erro(CopiarBanco.this, "Senha invalida.");
                        txtSenha.setText("");
                    }
                }
            });

            txtSenha.requestFocus();
        }

        catch (Exception e)
        {
            Mensagem.erro(this, "Erro ao carregar tela para copiar do banco de dados.\n " + e.getMessage());
            this.finish();
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    private void addErro(String mensagem)
    {
        this.mensagemErro += ("\n" + mensagem);
        processoOk = false;         // Houve problema
    }

    // Verifica as permissoes de gravacao no celular
    private boolean verificaPermissoes()
    {
        try
        {
            // Verifica se tem a permissao de gravacao do aparelho ...
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            {
                // Abre o dialog de permissao de gravacao do Android !!
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
            }
            else            // Tem acesso de gravacao
            {
                copiarBanco();
            }
        }
        catch (Exception e)
        {
            addErro("Erro ao verificar permissoes.");
            addErro(e.getMessage());
        }

        // Houve um erro, mostra todos para o usuario
        if (processoOk == false && mensagemErro.length() > 0)
        {
            Mensagem.erro(this, mensagemErro);
            mensagemErro = "";          // Limpa msg de erro, pois ja mostrou a mensagem para o usuario
        }
        return processoOk;
    }

    private boolean copiarBanco()
    {
        try
        {
            // Copia o banco de dados original, para uma pasta de download, mas deve se ter permissoes no aparelho !!!!
            if (processoOk)
            {
                // Pega o caminho do banco de dados do aparelho
                File dirBanco = new File(BibGeral.pathPadrao("PATHBANCO"));

                // Permite que a pasta de downloads do celular seja usada para a copia do banco
                File dirDownload = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath()+ File.separator);
                if (!dirDownload.exists())
                {
                    dirDownload.mkdirs();
                }

                // Aponta para o banco de dados a ser copiado
                File arqBancoOrigem = new File(dirBanco, "CFSeparadorBD.db");
                File arqBancoCopia = new File(dirDownload, "CFSeparadorBD.db");

                //CASO NÃO HAJA BANCO NO CELULAR, DA MENSAGEM DE ERRO NA RECUPERACAO !!!

                // Executa a transferencia (copia) do banco de dados; os "ponteiros" para os dois
                // bancos (original e copia) sao liberados mesmo quando ela falha
                try (FileChannel fcOrigem = new FileInputStream(arqBancoOrigem).getChannel();
                     FileChannel fcDestino = new FileOutputStream(arqBancoCopia).getChannel()) {
                    fcDestino.transferFrom(fcOrigem, 0, fcOrigem.size());
                }
            }
        }
        catch (Exception e)
        {
            addErro("Erro ao copiar banco.");
            addErro(e.getMessage());
            addErro(" ");
            addErro("Por favor verifique as permissoes para gravacao na configuracao do celular");
        }

        // Mensagem de aviso de copia ok ou de excessao de aplicacao
        if (processoOk)
        {
            Mensagem.aviso(this, "Copiado o banco para a pasta de downloads - CFSeparadorBD.db");
        }
        else
        {
            Mensagem.erro(this, mensagemErro);
            mensagemErro = "";          // Limpa msg de erro, pois ja mostrou a mensagem para o usuario
        }
        return processoOk;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Verificacao do codigo definido para o request
        if (requestCode == 0)
        {
            // Verifica o array com a permissoes que o usuario confirmou ou nao
            for (int nCont = 0; nCont < permissions.length; nCont++)
            {
                if (permissions[nCont].equalsIgnoreCase(android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
                {
                    if (grantResults[nCont] == PackageManager.PERMISSION_GRANTED)
                    {
                        copiarBanco();
                    }
                    else
                    {
                        addErro("PERMISSAO NEGADA!!");
                        addErro("Por favor verifique as permissoes para gravacao na configuracao do celular");

                        // Mensagem de excessao de aplicacao
                        Mensagem.erro(this, mensagemErro);
                        mensagemErro = "";          // Limpa msg de erro, pois ja mostrou a mensagem para o usuario
                    }
                }
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
