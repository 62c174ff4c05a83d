/*
 * Asks for a supervisor password. When Banco returns a supervisor whose getLiberarCritica value is
 * above 0, it starts AtualizaMemo with ENVIAR set to 1 and the supervisor id. OK runs
 * enviarPedidoCritica, and the handler closes the form only if neither this activity nor Banco
 * recorded an error; otherwise it shows the collected message. gravarLiberacaoPedido performs the
 * same password and permission checks without launching anything. Banco is opened in onCreate and
 * closed in onStop.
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

import cf.atualiza.AtualizaMemo;
import cf.bd.Banco;
import cf.bean.AlmoxSupervisor;
import cf.bib.BibGeral;
import cf.bib.Mensagem;
import cf.separador.R;

public class SeparacaoEnviarCriticaSenha extends AppCompatActivity {

	private EditText txtSenha;
	private Button btnOK;
	private Button btnCancelar;
	private Banco bd;
	/**
	 * Set by each check method from the typed password; null when no supervisor matches.
	 */
	private AlmoxSupervisor supervisor;
	private TextView lblSenha;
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
	 * Appends with a leading newline and always returns false.
	 */
	private boolean addErro(String sErro) {
		this.mensagemErro = this.mensagemErro + "\n" + sErro;
		this.processoOk = false;
		return isProcessoOk();
	}

	private boolean limpaErro() {
		try {
			this.processoOk = true;
			this.setMensagemErro("");
		} catch (Exception ex) {
			addErro(ex.getMessage());
		}
		return isProcessoOk();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.separacaoenviarcriticasenha);
		try{
			limpaErro();
			bd = new Banco(getApplicationContext());
			txtSenha = (EditText) findViewById(R.id.sepenviarcritica_txtSenha);
			btnOK = (Button) findViewById(R.id.sepenviarcritica_btnOk);
			btnCancelar = (Button) findViewById(R.id.sepenviarcritica_btnCancelar);

			//ajusta o tamanho da fonte
			lblSenha = (TextView) findViewById(R.id.sepenviarcritica_lblSenha);
			float nfonte = BibGeral.tamanhoFontePx(SeparacaoEnviarCriticaSenha.this);
			if (nfonte > 0) {
				txtSenha.setTextSize(nfonte);
				btnOK.setTextSize(nfonte);
				btnCancelar.setTextSize(nfonte);
				lblSenha.setTextSize(nfonte);
			}
			//ajusta o handler do OK
			btnOK.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
					enviarPedidoCritica();
					// mensagemErro here holds the reasons enviarPedidoCritica recorded during this
					// click.
					if (isProcessoOk() && bd.isProcessoOk()) {
						finish();
					} else {
						Mensagem.erro(v.getContext(), SeparacaoEnviarCriticaSenha.this.getMensagemErro());
					}
				}
			});
			//ajusta o handler do Cancel
			btnCancelar.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
					finish();
				}
			});
			InputMethodManager inputManager = (InputMethodManager)
					getSystemService(Context.INPUT_METHOD_SERVICE);
		}catch (Exception ex){
			addErro(ex.getMessage());
		}
		if(!isProcessoOk()){
			Mensagem.erro(SeparacaoEnviarCriticaSenha.this, getMensagemErro());
		}
	}

	@Override
	public void onStop() {
		try {
			limpaErro();
			bd.fechaBanco();
		} catch (Exception ex) {
		}
		super.onStop();
	}

/**************************************************************
 ********* Metodos locais **************************************
 ***************************************************************/
/*****************************************************
 * gravarLiberacaoPedido *****************************
 * *****************************************************/
public void gravarLiberacaoPedido() {
	try {
		bd.limpaErros();
		// Resets both error states so an earlier failure does not affect this check.
		limpaErro();
		supervisor=bd.retornaSupervisor(txtSenha.getText().toString());
		// Each later check also requires no recorded error, so a null supervisor is never
		// dereferenced.
		if(bd.isProcessoOk() && isProcessoOk() && supervisor==null){
			addErro("Supervisor nao encontrado.");
		}
		if(bd.isProcessoOk() && isProcessoOk() && supervisor.getLiberarCritica()==0){
			addErro("Esse supervisor nao pode liberar venda com criticas. \n");
		}
		if (bd.isProcessoOk() && isProcessoOk()) {
			// Only reports refusal; when the supervisor qualifies, nothing else happens and
			// processoOk stays true.
			if(supervisor.getLiberarCritica()<=0) {
				addErro("Esse supervisor nao libera venda com criticas. \n");
			}

		} else {
			addErro(bd.getMensagemErro());
		}
	} catch (Exception ex) {
		Mensagem.erro(this, "Erro enviarPedidoCritica() ."+"\n "+ex.getMessage());
	}

}

/*****************************************************
 * enviarPedidoCritica *****************************
 * *****************************************************/
public void enviarPedidoCritica() {
	try {
		// Clears both error states first, so every OK click starts from a clean result.
		bd.limpaErros();
		limpaErro();
		supervisor=bd.retornaSupervisor(txtSenha.getText().toString());
		if(bd.isProcessoOk() && isProcessoOk() && supervisor==null){
			addErro("Supervisor nao encontrado.");
		}
		// Refuses 0 here. A negative value passes this check but is caught by the >0 test below.
		if(bd.isProcessoOk() && isProcessoOk() && supervisor.getLiberarCritica()==0){
			addErro("Esse supervisor nao libera venda com criticas. \n");
		}
		if (bd.isProcessoOk() && isProcessoOk()) {
			// Only a value above 0 launches the send. Every other path records an error, which
			// keeps the form open.
			if(supervisor.getLiberarCritica()>0) {
				//chama a activity atualiza
				Intent in = new Intent(this, AtualizaMemo.class);
				in.putExtra("SEPARADOR",0);
				in.putExtra("PROXIMOPEDIDO",0);
				in.putExtra("DEVOLVER",0);
				in.putExtra("ENVIAR",1);
				in.putExtra("LISTAAREA",0);
				// Besides ENVIAR=1, passes the supervisor id in SUPERVISOR and sets AREA to 0.
				in.putExtra("SUPERVISOR",supervisor.get_id());
				in.putExtra("AREA",0);
				this.startActivityForResult(in,0);
			} else {
				addErro("Esse supervisor nao libera venda com criticas. \n");
			}
		} else {
			// Covers both local and Banco failures, appending Banco's message after any local
			// reason.
			addErro(bd.getMensagemErro());
		}
	} catch (Exception ex) {
		// The exception is shown directly and not recorded, so the click handler may still finish
		// the form if no earlier error was set.
		Mensagem.erro(this, "Erro enviarPedidoCritica() ."+"\n "+ex.getMessage());
	}

}



}
