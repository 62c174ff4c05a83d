/*
 * Asks for a supervisor password. If Banco returns a supervisor allowed to return orders, it
 * starts AtualizaMemo with DEVOLVER set to 1 and that supervisor's id. onCreate only builds the
 * form. devolvePedido runs on OK and records failures with addErro, so the click handler can show
 * them and keep the form open. Banco is opened in onCreate and closed in onStop.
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

public class SeparacaoDevolverSupervisor extends AppCompatActivity {

	private EditText txtSenha;
	private Button btnOK;
	private Button btnCancelar;
	private Banco bd;
	/**
	 * Set on each devolvePedido call from the typed password; null when Banco matches no
	 * supervisor.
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

		setContentView(R.layout.separacaodevolversupervisor);
		try{
			// Clears the error state before setup, so the check at the end of onCreate reflects
			// only this run.
			limpaErro();
			bd = new Banco(getApplicationContext());
			txtSenha = (EditText) findViewById(R.id.sepdevsupervisor_txtSenha);
			btnOK = (Button) findViewById(R.id.sepdevsupervisor_btnOk);
			btnCancelar = (Button) findViewById(R.id.sepdevsupervisor_btnCancelar);

			//ajusta o tamanho da fonte
			lblSenha = (TextView) findViewById(R.id.sepdevsupervisor_lblSenha);
			float nfonte=BibGeral.tamanhoFontePx(SeparacaoDevolverSupervisor.this);
			if (nfonte > 0)
			{
				txtSenha.setTextSize(nfonte);
				btnOK.setTextSize(nfonte);
				btnCancelar.setTextSize(nfonte);
				lblSenha.setTextSize(nfonte);
			}


			//ajusta o handler do OK
			btnOK.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
					devolvePedido();
					// Finishes only when neither check failed. Otherwise it shows the reasons
					// devolvePedido recorded.
					if (isProcessoOk() && bd.isProcessoOk()) {
						finish();
					} else {
						Mensagem.erro(v.getContext(), SeparacaoDevolverSupervisor.this.getMensagemErro());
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
			Mensagem.erro(SeparacaoDevolverSupervisor.this, getMensagemErro());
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
 * devolvePedido ******************************
 * *****************************************************/
public void devolvePedido() {
	try {
		// Both error states are cleared first, so each click is judged only on its own attempt.
		bd.limpaErros();
		limpaErro();
		supervisor=bd.retornaSupervisor(txtSenha.getText().toString());
		// Each check runs only while no error is recorded yet, so once a null supervisor is
		// flagged, the later checks never dereference it.
		if(bd.isProcessoOk() && isProcessoOk() && supervisor==null){
			addErro("Supervisor nao encontrado.");
		}
		// A value of 0 is refused here. Negative values pass this check but fail the >0 test
		// below, so in neither case is the activity started.
		if(bd.isProcessoOk() && isProcessoOk() && supervisor.getDevolverTablet()==0){
			addErro("Esse supervisor nao pode devolver pedidos. \n");
		}
		if (bd.isProcessoOk() && isProcessoOk()) {
			if(supervisor.getDevolverTablet()>0) {
				//chama a activity atualiza
				Intent in = new Intent(this, AtualizaMemo.class);
				in.putExtra("SEPARADOR",0);
				in.putExtra("PROXIMOPEDIDO",0);
				in.putExtra("DEVOLVER",1);
				in.putExtra("ENVIAR",0);
				in.putExtra("LISTAAREA",0);
				// Besides DEVOLVER=1, passes the supervisor id in SUPERVISOR and sets AREA to 0.
				in.putExtra("SUPERVISOR",supervisor.get_id());
				in.putExtra("AREA",0);
				this.startActivityForResult(in,0);
			} else {
				addErro("Esse supervisor nao pode devolver pedidos. \n");
			}
		} else {
			// Reached after any failure, local or from Banco. It appends Banco's message after any
			// local one.
			addErro(bd.getMensagemErro());
		}
	} catch (Exception ex) {
		// Exceptions are shown directly and not recorded, so processoOk keeps whatever value it
		// had.
		Mensagem.erro(this, "Erro DevolverPedidoSupervisor ."+"\n "+ex.getMessage());
	}
}

}
