/*
 * Start screen where a separator picks their name, types a password and moves on to the separation
 * list. onCreate opens the local database through Banco, builds its tables, wires the views, and
 * then carregaDadosBanco loads the configuration, checks for orders already in separation and
 * fills the separator spinner. Errors are collected in shared state: addErro appends a message and
 * clears processoOk, limpaErros resets both, and most steps run only while processoOk is still
 * true. Every activity started from here returns through onActivityResult, which reloads the
 * screen, and atualizacaoAutomatica opens AtualizaMemo at most once a day.
 */
package cf.princ;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cf.atualiza.AtualizaMemo;
import cf.bd.Banco;
import cf.bean.AlmoxSeparador;
import cf.bean.Configuracao;
import cf.bib.BibGeral;
import cf.bib.Mensagem;
import cf.bib.SpinnerAdapterBasico;
import cf.manut.Separacao.SeparacaoLista;
import cf.manut.utilitarios.ConfiguracaoManut;
import cf.manut.utilitarios.CopiarBanco;
import cf.manut.utilitarios.MudarFonte;
import cf.separador.R;

import java.util.ArrayList;
import java.util.Date;

public class Principal extends AppCompatActivity {
	/**
	 * Loaded from the database by carregaDadosBanco; gravaDadosBanco writes it back with the
	 * chosen separator, both to preferences and to the database.
	 */
	private Configuracao configuracao;
	private Spinner cmbSeparador;
	/**
	 * Spinner entries, in the same order as the spinner positions; each entry's code is read with
	 * BibGeral.retornaCodigoStringCombo.
	 */
	private ArrayList<String> listaSeparadores;
	private TextView lblSenha;
	private EditText txtSenha;
	private TextView lblVersao;
	/**
	 * Messages gathered since the last limpaErros; they are shown together in a single dialog.
	 */
	private String mensagemErro;
	private boolean processoOk;
	/**
	 * True when the database reports more than zero orders in separation; it hides the spinner and
	 * blocks both table updates.
	 */
	private boolean lTemPedidoEmSeparacao;
	private Button btnConectar;
	private TextView lblAviso;
	private TextView lblAviso2;
	private Banco bd;
	private TextView lblSeparador;

	public boolean isProcessoOk() {
		return processoOk;
	}

	public String getMensagemErro() {
		return mensagemErro;
	}

	/**
	 * Returns false every time, because processoOk is cleared first. Starting from "", adding "x"
	 * gives "\nx".
	 */
	private boolean addErro(String mensagem) {
		mensagemErro = mensagemErro + "\n" + mensagem;
		processoOk = false;
		return isProcessoOk();
	}

	public void limpaErros() {
		mensagemErro = "";
		processoOk = true;
	}

	/**
	 * Copies the database error into this activity's state. The result also stays false after an
	 * earlier local error, even when the database itself is fine.
	 */
	private boolean isProcessoBancoOK() {
		if (!bd.isProcessoOk()) {
			this.addErro(bd.getMensagemErro());
		}
		return this.isProcessoOk();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Clearing first means the dialog in finally shows only errors from this run.
			this.limpaErros();
			setContentView(R.layout.principal);
			bd = new Banco(getApplicationContext());
			if (this.isProcessoBancoOK()) {
				// Tables are created inside a transaction, and the database state is checked again
				// before any view is touched.
				bd.transacaoStart();
				bd.criarPersistencia();
				bd.transacaoCommit();
				bd.transacaoEnd();

				if (this.isProcessoBancoOK()) {
					btnConectar= (Button) findViewById(R.id.principal_btnConectar);
					lblSenha= (TextView) findViewById(R.id.principal_lblSenha);
					txtSenha= (EditText) findViewById(R.id.principal_txtSenha);
					lblAviso= (TextView) findViewById(R.id.principal_lblAviso);
					lblAviso2= (TextView) findViewById(R.id.principal_lblAviso2);
					lblVersao = (TextView) findViewById(R.id.principal_lblVersao);

					lblSeparador = (TextView) findViewById(R.id.principal_lblSeparador);
					cmbSeparador = (Spinner) findViewById(R.id.principal_cmbSeparador);
					listaSeparadores = new ArrayList<String>();

					// A size of zero or less keeps the sizes set in the layout.
					float nTamanhoFonte = BibGeral.tamanhoFontePx(this);
					if (nTamanhoFonte > 0) {
						btnConectar.setTextSize(nTamanhoFonte);
						lblSenha.setTextSize(nTamanhoFonte);
						txtSenha.setTextSize(nTamanhoFonte);
						lblAviso.setTextSize(nTamanhoFonte);
						lblAviso2.setTextSize(nTamanhoFonte);
						lblVersao.setTextSize(nTamanhoFonte);
						lblSeparador.setTextSize(nTamanhoFonte);
					}

					btnConectar.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							limpaErros();
							// Short-circuit order matters: settings are saved only after the
							// password passes, and saving here also requires a separator and a
							// current version.
							if ( validaSenhaSeparador() && gravaDadosBanco(true,true) ) {
								startActivityForResult(new Intent(v.getContext(), SeparacaoLista.class), 0);
							}
						}
					});
					carregaDadosBanco();
					// Pulls in any database error raised while loading the screen, so the finally
					// block reports it.
					this.isProcessoBancoOK();
				} else {
					this.addErro(bd.getMensagemErro());
				}
			} else {
				this.addErro(bd.getMensagemErro());
			}
			txtSenha.requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(txtSenha.getWindowToken(), 0);
			// The password field takes focus, but the soft keyboard stays hidden until the user
			// taps it.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		} catch (Exception e) {
			this.addErro("Erro ao carregar a tela inicial.\n " + e.getMessage());
		} finally {
			if (!this.isProcessoOk()) {
				Mensagem.erro(this, this.getMensagemErro());
			}
		}
		// Runs outside the try block; its own checks on processoOk and configuracao keep it from
		// starting an update after a failed load.
		this.atualizacaoAutomatica(); // verifica se precisar ser atualizado a base de dados
	}

	@Override
	public void onStop() {
		// Exceptions from closing are ignored so that super.onStop still runs.
		try { bd.fechaBanco();} catch (Exception e) {}
		super.onStop();
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// Reloads on return to the screen, because the activities started from here can change the
		// configuration, separators or orders.
		this.carregaDadosBanco();
		this.atualizacaoAutomatica();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.principal_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menu) {
		boolean lProcessoOk = true;
		try {
			if (menu.getItemId() == R.id.principal_menu_excluirBanco) {
				Mensagem.aviso(this, "Utilize a opção de excluir o pedido");
			} else if (menu.getItemId() == R.id.principal_menu_copiarBanco) {
				startActivityForResult(new Intent(this, CopiarBanco.class), 0);
			} else if (menu.getItemId() == R.id.principal_menu_TamanhoFonte) {
				startActivityForResult(new Intent(this, MudarFonte.class), 0);
			} else if (menu.getItemId() == R.id.principal_menu_configuracao) {
				startActivityForResult(new Intent(this, ConfiguracaoManut.class), 0);
			} else if (menu.getItemId() == R.id.principal_menu_atualizartabelas) {
				// Same guard as in atualizarTabelas, checked before the configuration is saved;
				// (false,false) saves it without requiring a separator or the version check.
				if (lTemPedidoEmSeparacao) {
					Mensagem.erro(this, "NÃO É POSSÍVEL ATUALIZAR TABELAS... \nJA EXISTE UM PEDIDO CARREGADO PARA SEPARAR!!!");
				} else {
					if (this.gravaDadosBanco(false,false)) {
						this.atualizarTabelas();
					}
				}
			}
		} catch (Exception e) {
			Mensagem.erro(this, e.getMessage());
			lProcessoOk = false;
		}
		return lProcessoOk;
	}

	private void carregaDadosBanco() {
		String cPedidos="";
		try {
			// The flag is reset here, so it reflects only the query below; a failed load leaves it
			// false.
			this.limpaErros();
			lTemPedidoEmSeparacao = false;
			lblAviso.setText("");
			lblAviso2.setText("");
			if (this.isProcessoOk() && this.isProcessoBancoOK()) {
				configuracao = bd.retornaConfiguracao();
			}
			if (this.isProcessoOk() && this.isProcessoBancoOK()) {
				lTemPedidoEmSeparacao = (bd.qtdPedidosEmSeparacao() > 0);
			}
			// The order list is read only when the count above was positive.
			if (this.isProcessoOk() && this.isProcessoBancoOK() && lTemPedidoEmSeparacao) {
				cPedidos = bd.pedidosEmSeparacao();
			}
			this.carregaDadosSeparador();
			// The notice names the separator left selected by carregaDadosSeparador, meaning the
			// one stored in the configuration.
			if (this.isProcessoOk() && this.isProcessoBancoOK() && lTemPedidoEmSeparacao) {
				lblAviso.setText("PEDIDOS INICIADOS PELO SEPARADOR " + cmbSeparador.getItemAtPosition(cmbSeparador.getSelectedItemPosition()) + " \n" + cPedidos);
				lblAviso2.setText("INFORME A SENHA PARA CONTINUAR.");
			}
		} catch (Exception e) {
			this.addErro("Erro ao carregar interface principal.\n " + e.getMessage());
		} finally {
			// With an order in progress, the separator cannot be changed: only the notice and the
			// password field are shown.
			if (this.isProcessoOk()) {
				cmbSeparador.setEnabled(!lTemPedidoEmSeparacao);
				if (lTemPedidoEmSeparacao) {
					lblSeparador.setVisibility(View.GONE);
					cmbSeparador.setVisibility(View.GONE);
					lblAviso.setVisibility(View.VISIBLE);
					lblAviso2.setVisibility(View.VISIBLE);
				} else {
					lblSeparador.setVisibility(View.VISIBLE);
					cmbSeparador.setVisibility(View.VISIBLE);
					lblAviso.setVisibility(View.GONE);
					lblAviso2.setVisibility(View.GONE);
				}
			} else  {
				cmbSeparador.setEnabled(false);
				lblSeparador.setVisibility(View.VISIBLE);
				cmbSeparador.setVisibility(View.VISIBLE);
				lblAviso.setVisibility(View.GONE);
				lblAviso2.setVisibility(View.GONE);
			}
		}
	}

	private void carregaDadosSeparador() {
		try {
			if (this.isProcessoOk() && this.isProcessoBancoOK()) {
				listaSeparadores = bd.listarSeparadoresCombo();
			}
			if (this.isProcessoOk() && this.isProcessoBancoOK()) {
				SpinnerAdapterBasico separadorAdapter = new SpinnerAdapterBasico(this, listaSeparadores);
				cmbSeparador.setAdapter(separadorAdapter);
				// An id of zero or less leaves the spinner on whatever item the new adapter
				// selects.
				if (configuracao != null && configuracao.getAlmoxSeparador_id() > 0) {
					setaSeparadorCombo(configuracao.getAlmoxSeparador_id());
				}
			}
		} catch (Exception e) {
			this.addErro("Erro ao carregar separador.\n " + e.getMessage());
		}
	}

	/**
	 * Falls back to position 0 when the code is not in the list. Example: code 7 missing gives -1,
	 * so the first entry is selected.
	 */
	private void setaSeparadorCombo(int codigo) {
		int posicao = -1;
		try {
			if (codigo > 0) {
				posicao = retornaPosicaoSeparadorCodigo(codigo);
			}
			if (posicao < 0) {
				posicao = 0;
			}
			cmbSeparador.setSelection(posicao);
		} catch (Exception e) {
			cmbSeparador.setSelection(0);
			this.addErro("Erro setaSeparadorCombo()." + "\n " + e.getMessage());
		}

	}

	private int retornaPosicaoSeparadorCodigo(int codigo) {
		int posicao = -1;
		try {
			int nSeparador;
			// The loop stops at the first match. Example: with entry codes 3, 7, 7 and codigo 7,
			// the result is 1.
			for (int linha = 0; (linha < listaSeparadores.size() && posicao < 0); linha++) {
				nSeparador = BibGeral.retornaCodigoStringCombo(listaSeparadores.get(linha));
				if (nSeparador == codigo) {
					posicao = linha;
				}
			}
		} catch (Exception e) {
			posicao = -1;
		}
		return posicao;
	}
	
	/**
	 * Returns 0 when nothing is selected or the entry cannot be parsed; callers treat 0 as "no
	 * separator chosen".
	 */
	private int retornaSeparadorSelecionado() {
		int nSeparador = 0;
		try {
			if (cmbSeparador.getSelectedItemPosition() >= 0) {
				nSeparador = BibGeral.retornaCodigoStringCombo((String) cmbSeparador.getItemAtPosition(cmbSeparador.getSelectedItemPosition()));
			}
		} catch (Exception e) {nSeparador = 0;}
		return nSeparador;
	}

	/**
	 * validarSeparador requires a selected separator, and validarVersao rejects a configuration
	 * whose version is not current. Settings are saved only when every check passes.
	 */
	private boolean gravaDadosBanco(boolean validarSeparador, boolean validarVersao) {
		try {
			this.limpaErros();
			if (configuracao.getIp().toString().length() == 0) {
				this.addErro("- Campo IP não pode ser vazio." + "\n");
			}
			if (validarSeparador && this.retornaSeparadorSelecionado()==0) {
				this.addErro("- Escolha um separador." + "\n");
			}
			// The version check runs only when there are no earlier errors, so the user sees the
			// field errors first.
			if (this.isProcessoOk() && configuracao!=null && validarVersao && !configuracao.isVersaoOk()) {
				this.addErro("Atualize o sistema para a versao "+configuracao.getVersaoFmt() + "\n");
			}
			if (processoOk) {
				// Saves the current spinner choice, which may be 0 when validarSeparador was
				// false.
				configuracao.setAlmoxSeparador_id(this.retornaSeparadorSelecionado());
				configuracao.setTipo(0);
				BibGeral.prefsSalvarConfiguracao(this,configuracao);
				bd.alteraConfiguracao(configuracao);
				this.isProcessoBancoOK();
			}
		} catch (Exception e) {
			this.addErro("Erro ao gravar configuracao.\n " + e.getMessage());
        } finally {
			if (!this.isProcessoOk()) {
				Mensagem.erro(this, this.getMensagemErro());
			}
        }
		return this.isProcessoOk();
	}

	/**
	 * Starts AtualizaMemo with the same extras as atualizacaoAutomatica; the screen reloads when
	 * it returns.
	 */
	public void atualizarTabelas() {
		try {
			if (lTemPedidoEmSeparacao) {
				this.addErro("NÃO É POSSÍVEL ATUALIZAR TABELAS... \nJA EXISTE UM PEDIDO CARREGADO PARA SEPARAR!!!");
			} else {
				Intent intent = new Intent(this, AtualizaMemo.class);
				intent.putExtra("SEPARADOR", 1);
				intent.putExtra("PROXIMOPEDIDO", 0);
				intent.putExtra("DEVOLVER", 0);
				intent.putExtra("ENVIAR", 0);
				intent.putExtra("LISTAAREA", 1);
				intent.putExtra("AREA", 0);
				intent.putExtra("LISTASUPERVISORES", 1);
				intent.putExtra("CONFIGURACAOWMS", 1);
				startActivityForResult(intent, 0);
			}
		} catch (Exception e) {
			this.addErro("Erro atualizarTabelas() ." + "\n " + e.getMessage());
		} finally {
			if (!this.isProcessoOk()) {
				Mensagem.erro(this, this.getMensagemErro());
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode is not checked, because every activity here is started with 0 and any return
		// should refresh the screen.
		super.onActivityResult(requestCode, resultCode, data);
		carregaDadosBanco();
	}

	/**
	 * The check passes only when a separator is chosen, the database returns a record with that
	 * same id, and its password matches the typed text exactly.
	 */
	private boolean validaSenhaSeparador() {
		try {
			this.limpaErros();
			AlmoxSeparador almoxSeparador=null;
			int codigo = this.retornaSeparadorSelecionado();
			if (this.isProcessoOk() && codigo == 0) {
				this.addErro("- Escolha um separador." + "\n");
			}
			if (this.isProcessoOk()) {
				// A database error here is caught by isProcessoBancoOK on the next check, before
				// the record is looked at.
				almoxSeparador = bd.retornaSeparador(codigo);
			}
			if (this.isProcessoOk() && this.isProcessoBancoOK()) {
				if (almoxSeparador == null) {
					this.addErro("- Separador nao encontrado." + "\n");
				} else if (almoxSeparador.get_id() != codigo) {
					this.addErro("- Separador nao encontrado." + "\n");
				} else if (!almoxSeparador.getSenha().equals(txtSenha.getText().toString())) {
					this.addErro("- Senha invalida." + "\n");
				}
			}
			if (this.isProcessoOk()) {
				// The password is cleared only on success, so a failed attempt keeps the text for
				// correction.
				txtSenha.setText("");
			}
        } catch (Exception e) {
			this.addErro("Erro ao carregar manutencao de configuracao.\n " + e.getMessage());
        } finally {
			if (!this.isProcessoOk()) {
				Mensagem.erro(this, this.getMensagemErro());
			}
        }
		return this.isProcessoOk();
	}	
    
	/**
	 * Opens AtualizaMemo when the stored date is earlier than today. Example: a stored date of
	 * yesterday becomes true for before(today). It is skipped while an order is in separation,
	 * after an error, or when the IP is empty or 127.0.0.1.
	 */
	public void atualizacaoAutomatica() {
		String cData;
		Date dataAtualizacao;
		Date dataHoje;
		try {
			cData = BibGeral.prefsLer(this,"DATAATUALIZACAO","") ;
			// No stored date counts as today, so the first run never triggers an update.
			if ( cData.trim().length() <= 0 ) {
				cData = BibGeral.dataParaString( new Date() );
			}
			dataAtualizacao = BibGeral.stringParaData(cData);
			// Today goes through the same string conversion as the stored date, so both values are
			// compared at the same precision.
			dataHoje = BibGeral.stringParaData(BibGeral.dataParaString( new Date() ));
			if ( !lTemPedidoEmSeparacao && processoOk && configuracao!=null && configuracao.getIp().length()>0 &&
				 ! configuracao.getIp().equals("127.0.0.1") && dataAtualizacao != null && dataAtualizacao.before(dataHoje) ) {
				Intent intent = new Intent(this, AtualizaMemo.class);
				intent.putExtra("SEPARADOR", 1);
				intent.putExtra("PROXIMOPEDIDO", 0);
				intent.putExtra("DEVOLVER", 0);
				intent.putExtra("ENVIAR", 0);
				intent.putExtra("LISTAAREA", 1);
				intent.putExtra("AREA", 0);
				intent.putExtra("LISTASUPERVISORES", 1);
				intent.putExtra("CONFIGURACAOWMS", 1);
				startActivityForResult(intent, 0);
			}
		} catch (Exception e) {
			Mensagem.erro(this, "Erro atualizacaoAutomatica() ." + "\n " + e.getMessage());
		}
		// The date is saved after every call, even one that skipped or failed the update, so the
		// next attempt waits until the following day.
		BibGeral.prefsSalvar(this,"DATAATUALIZACAO",BibGeral.dataParaString( new Date() )) ;
    }

}
