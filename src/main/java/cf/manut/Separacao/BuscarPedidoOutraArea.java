/*
 * Lets the user pick an area from a spinner, then starts AtualizaMemo with PROXIMOPEDIDO set to 1
 * and the chosen area code in AREA. onCreate reads ALMOXSEPARADOR_ID from the launching intent,
 * opens Banco, fills the spinner through carregaDadosArea and preselects the area stored in
 * preferences under ALMOXAREA_ID. Each step records failures in mensagemErro and clears
 * processoOk. Those errors are shown once at the end of onCreate, or when OK fails. Banco is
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
import android.widget.Spinner;
import android.widget.TextView;

import cf.atualiza.AtualizaMemo;
import cf.bd.Banco;
import cf.bean.Configuracao;
import cf.bib.BibGeral;
import cf.bib.Mensagem;
import cf.bib.SpinnerAdapterBasico;
import cf.separador.R;

import java.util.ArrayList;

public class BuscarPedidoOutraArea extends AppCompatActivity {

	private Button btnGravar;
	private Button btnCancelar;
	private Banco bd;
	private Spinner cmbArea;
	/**
	 * Combo strings come from Banco.listarAreasCombo, and each one carries a code that
	 * BibGeral.retornaCodigoStringCombo extracts; that code is used both to preselect an item and
	 * to read back the choice.
	 */
	private ArrayList<String> listaAreas;
	private Intent resultIntent;
	private Configuracao configuracao;
	/**
	 * Stays 0 when the intent has no extras, and is then passed as is to listarAreasCombo.
	 */
	private int almoxSeparadorid;
	private TextView lblArea;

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
	 * Appends with a leading newline, so after limpaErro the text starts with "\n". It always
	 * returns false, so a caller can return its result directly.
	 */
	private boolean addErro(String sErro) {
		this.mensagemErro = this.mensagemErro + "\n" + sErro;
		this.processoOk = false;
		return isProcessoOk();
	}

	/**
	 * Sets processoOk to true and empties the message; onCreate and onStop call it before their
	 * other steps.
	 */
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

		setContentView(R.layout.buscarpedidooutraarea);
		try{
			limpaErro();
			this.resultIntent = new Intent();
			//pega os parametros
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				this.almoxSeparadorid = extras.getInt("ALMOXSEPARADOR_ID");
			}
			bd = new Banco(getApplicationContext());
			cmbArea = (Spinner) findViewById(R.id.buscarpedidoarea_cmbArea);
			btnGravar = (Button) findViewById(R.id.buscarpedidoarea_btnOk);
			btnCancelar = (Button) findViewById(R.id.buscarpedidoarea_btnCancelar);

			lblArea= (TextView) findViewById(R.id.buscarpedidoarea_lblArea);

			//ajusta o tamanho das fontes
			float nfonte=BibGeral.tamanhoFontePx(BuscarPedidoOutraArea.this);
			if (nfonte > 0)
			{
				btnGravar.setTextSize(nfonte);
				btnCancelar.setTextSize(nfonte);
				lblArea.setTextSize(nfonte);
			}
			//ajusta o handler do OK
			btnGravar.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
					buscarNovoPedido();
					// The form closes only when neither this activity nor Banco reports an error.
					// buscarNovoPedido does not reset processoOk, so an error kept from onCreate
					// still blocks closing and is shown here.
					if (isProcessoOk() && bd.isProcessoOk()) {
						finish();
					} else {
						Mensagem.erro(v.getContext(), BuscarPedidoOutraArea.this.getMensagemErro());
					}
				}
			});
			//ajusta o handler do Cancel
			btnCancelar.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
					finish();
				}
			});
			// Runs after both handlers are attached, so Cancel still works if the area load fails.
			carregaDadosArea();

			InputMethodManager inputManager = (InputMethodManager)
					getSystemService(Context.INPUT_METHOD_SERVICE);
		}catch (Exception ex){
			addErro(ex.getMessage());
		}
		// Shows in one message every error gathered during setup.
		if(!isProcessoOk()){
			Mensagem.erro(BuscarPedidoOutraArea.this, getMensagemErro());
		}
	}

	@Override
	public void onStop() {
		try {
			limpaErro();
			// Closes the Banco connection opened in onCreate each time the activity stops. Any
			// exception on close is ignored.
			bd.fechaBanco();
		} catch (Exception ex) {
		}
		super.onStop();
	}

	private void carregaDadosArea() {
		try{
			// The spinner is filled only if the list loaded with no database error. Otherwise
			// listaAreas is left untouched and the error is recorded for onCreate to show.
			if(bd.isProcessoOk()) {
				listaAreas=bd.listarAreasCombo(this.almoxSeparadorid);
			}
			if (bd.isProcessoOk()) {
				//carrega o spinner com os dados
				SpinnerAdapterBasico adapter = new SpinnerAdapterBasico(this, listaAreas);
				cmbArea.setAdapter(adapter);
				// A stored area above 0 is preselected; the default of 0, used when nothing is
				// stored, selects the first item.
				int nIdLogado =BibGeral.prefsLer(this, "ALMOXAREA_ID", 0);
				if(nIdLogado>0){
					setaAreaCombo(nIdLogado);
				} else {
					setaAreaCombo(0);
				}
			} else {
				addErro(bd.getMensagemErro());
			}

		}catch (Exception ex){
			addErro("Erro ao carregar Area."+"\n "+ex.getMessage());
		}
	}

	private void setaAreaCombo(int nCodigoArea) {
		int nposicao=-1;
		try {
			// Codes of 0 or less skip the search. A code with no match also leaves -1. Both cases
			// end at position 0.
			if(nCodigoArea>0) {
				nposicao= retornaPosicaoAreaCodigo(nCodigoArea);
			}
			if(nposicao<0){
				nposicao=0;
			}
			cmbArea.setSelection(nposicao);
		} catch (Exception e) {
			cmbArea.setSelection(0);
			addErro("Erro setaSeparadorCombo().\n "+e.getMessage());
		}
	}

	private int retornaPosicaoAreaCodigo(int nAreaCodigo) {
		int nAreaCombo=0;
		int nposicao=-1;
		try {
			// The nposicao<0 condition stops the loop at the first match. For example, with codes
			// 3, 7, 7 and target 7 it returns 1. Any exception, such as a null listaAreas, yields
			// -1.
			for (int x=0; x < (listaAreas.size()) && nposicao<0; x++){
				nAreaCombo=BibGeral.retornaCodigoStringCombo(listaAreas.get(x));
				if(nAreaCombo==nAreaCodigo){
					nposicao=x;
				}
			}

		} catch (Exception e) {
			nposicao=-1;
		}
		return nposicao;
	}



	private int retornaAreaSelecionado() {
		int nRetorno=0;
		try {
			// getSelectedItemPosition returns -1 when nothing is selected, which leaves the result
			// at 0. An exception also gives 0.
			if(cmbArea.getSelectedItemPosition()>=0){
				nRetorno=BibGeral.retornaCodigoStringCombo(
						(String)cmbArea.getItemAtPosition(cmbArea.getSelectedItemPosition()));
			}
		} catch (Exception e) {
		}
		return nRetorno;
	}

/**************************************************************
 ********* Metodos locais **************************************
 ***************************************************************/

/*****************************************************
 * buscarNovoPedido ********************************
 * *****************************************************/
public void buscarNovoPedido() {
	try {
		bd.limpaErros();
		if (bd.isProcessoOk()) {
			//chama a activity atualiza
			Intent in = new Intent(this, AtualizaMemo.class);
			in.putExtra("SEPARADOR",0);
			in.putExtra("PROXIMOPEDIDO",1);
			in.putExtra("DEVOLVER",0);
			in.putExtra("ENVIAR",0);
			in.putExtra("LISTAAREA",0);
			in.putExtra("AREA",retornaAreaSelecionado());
			this.startActivityForResult(in,0);
		} else {
			// Errors here are shown directly and not recorded with addErro, so they do not change
			// processoOk.
			Mensagem.erro(this, bd.getMensagemErro());
		}
	} catch (Exception ex) {
		Mensagem.erro(this, "Erro buscarNovoPedido ."+"\n "+ex.getMessage());
	}
}

}
