/*
 * Synchronizes the device's local database with a server over plain TCP sockets, as an Android
 * background task that shows progress in a dialog and, optionally, in a log field. The caller
 * turns on the steps it wants through the flag setters. doInBackground then opens the database and
 * loads the configuration that holds the server address. It runs the enabled steps in a fixed
 * order: reference lists (separators, areas, supervisors, configuration), fetching the next order,
 * returning an order, and sending a finished order. Each step opens its own socket and exchanges
 * text lines ended by sentinel lines, then writes to the database inside a transaction that is
 * committed only while processoOk is still true. Failures are not thrown outward; they are
 * appended to mensagemErro and clear processoOk, which makes later steps skip themselves, and
 * onPostExecute then either shows the errors or finishes the calling Activity.
 */
package cf.atualiza;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.TextView;

import cf.bd.Banco;
import cf.bean.AlmoxArea;
import cf.bean.AlmoxSeparaCab;
import cf.bean.AlmoxSeparaIte;
import cf.bean.AlmoxSeparador;
import cf.bean.AlmoxSupervisor;
import cf.bean.Configuracao;
import cf.bean.ProdCodigoBarra;
import cf.bib.BibGeral;
import cf.bib.Mensagem;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Parameters, progress values and the result are all strings; doInBackground never reads the
 * parameters passed to execute, and its result is the constant text Fim.
 */
public class AtualizaThread extends AsyncTask<String, String, String> {

	/**
	 * Created in onPreExecute; logar mirrors each progress line into it and onPostExecute
	 * dismisses it.
	 */
	private ProgressDialog dialog;
	/**
	 * Used for the dialog, preferences and the database; onPostExecute casts it to Activity, so it
	 * must be an Activity and must be set before execute.
	 */
	private Context context;
	/**
	 * Error texts, each preceded by a newline; reset to an empty string in onPreExecute, which
	 * runs before any step can call addErro.
	 */
	private String mensagemErro;
	/**
	 * Shared success flag for the whole run: it starts from the database state in onPreExecute,
	 * only addErro clears it, and nothing sets it back to true during a run.
	 */
	private boolean processoOk;
	/**
	 * Delay in seconds before the work starts, for example 3 gives a 3000 ms sleep.
	 */
	private int segundosWait;
	private Configuracao configuracao;

	/**
	 * Local order being worked on, read from the preference ALMOXSELECIONADO_ID at the start of
	 * the run and refreshed by atualizarAlmoxSelecionado after a return or send.
	 */
	private int nAlmoxSelecionado;
	/**
	 * Created in onPreExecute and opened and closed by doInBackground; every step shares this one
	 * connection and its transactions.
	 */
	private Banco bd;

	/**
	 * Step switches read by doInBackground; the constructor sets all of them false, so a step runs
	 * only when its setter was called with true before execute.
	 */
	private boolean atuDevolverPedido;
	private boolean atuEnviarPedido;
	private boolean atuProximoPedido;
	private boolean atuSeparadores;
	private boolean atuArea;
	private boolean atuSupervisores;
	private boolean atuConfiguracao;

	/**
	 * Connection of the step currently talking to the server, kept in a field so cancelar can
	 * close it from the UI thread; each step sets it to null after closing it normally.
	 */
	private Socket socket;
	/**
	 * Optional; when null, logar only updates the dialog.
	 */
	private EditText memoLog;

	/**
	 * Area sent in the next-order request.
	 */
	private int almoxAreaId;
	/**
	 * Sent with the return request and in the header record of a finished order.
	 */
	private int supervisorId;

	//Responsavel por buscar novo pedido
	//Responsavel pela devolucao de pedido que estiver aberto.
	//Responsavel pelo envio da separacao para o servidor.

	public EditText getMemoLog() {
		return memoLog;
	}

	public void setMemoLog(EditText memoLog) {
		this.memoLog = memoLog;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public int getSegundosWait() {
		return segundosWait;
	}

	public void setSegundosWait(int segundosWait) {
		this.segundosWait = segundosWait;
	}

	public boolean isProcessoOk() {
		return processoOk;
	}

	public String getMensagemErro() {
		return mensagemErro;
	}

	public boolean isAtuSeparadores() {
		return atuSeparadores;
	}

	public void setAtuSeparadores(boolean atuSeparadores) {
		this.atuSeparadores = atuSeparadores;
	}

	public boolean isAtuArea() {
		return atuArea;
	}

	public void setAtuArea(boolean atuArea) {
		this.atuArea = atuArea;
	}

	public boolean isAtuSupervisores() {
		return atuSupervisores;
	}

	public void setAtuSupervisores(boolean atuSupervisores) {
		this.atuSupervisores = atuSupervisores;
	}

	public int getAlmoxAreaId() {
		return almoxAreaId;
	}

	public void setAlmoxAreaId(int almoxAreaId) {
		this.almoxAreaId = almoxAreaId;
	}

	public int getSupervisorId() {
		return supervisorId;
	}

	public void setSupervisorId(int supervisorId) {
		this.supervisorId = supervisorId;
	}

	public boolean isAtuProximoPedido() {
		return atuProximoPedido;
	}

	public void setAtuProximoPedido(boolean atuProximoPedido) {
		this.atuProximoPedido = atuProximoPedido;
	}

	public boolean isAtuDevolverPedido() {
		return atuDevolverPedido;
	}

	public void setAtuDevolverPedido(boolean atuDevolverPedido) {
		this.atuDevolverPedido = atuDevolverPedido;
	}

	public boolean isAtuEnviarPedido() {
		return atuEnviarPedido;
	}

	public void setAtuEnviarPedido(boolean atuEnviarPedido) {
		this.atuEnviarPedido = atuEnviarPedido;
	}

	public boolean isAtuConfiguracao() {
		return atuConfiguracao;
	}

	public void setAtuConfiguracao(boolean atuConfiguracao) {
		this.atuConfiguracao = atuConfiguracao;
	}

	/**
	 * Leaves every step disabled and both ids at 0, so a task executed without any setter call
	 * only opens the database, loads the configuration and logs the start and end lines.
	 */
	public AtualizaThread() {
		setAtuDevolverPedido(false);
		setAtuEnviarPedido(false);
		setAtuProximoPedido(false);

		setAtuSeparadores(false);
		setAtuArea(false);
		setAtuSupervisores(false);
		setAtuConfiguracao(false);

		almoxAreaId = 0;
		supervisorId = 0;
	}

	/**
	 * Appends the message on a new line and clears processoOk, so the return value is always
	 * false; for example, starting from an empty text, addErro of A and then of B gives a newline,
	 * A, a newline, B.
	 */
	private boolean addErro(String mensagem) {
		mensagemErro += "\n" + mensagem;
		processoOk = false;
		return isProcessoOk();
	}

	/**
	 * Copies a database failure into the task's error state, then returns the overall flag, not
	 * just the database state: after any earlier addErro it returns false even when the last
	 * database call succeeded, which is why every commit guarded by it is skipped once any step
	 * has failed.
	 */
	private boolean isProcessoBancoOK() {
		if (!bd.isProcessoOk())
			addErro(bd.getMensagemErro());
		return isProcessoOk();
	}

	/**
	 * Touches views, so it must run on the UI thread; background code reaches it only through
	 * publishProgress. Each log entry has the form HH:mm:ss, a dash, then the text, and empty
	 * lines are not written to the log field.
	 */
	private boolean logar(String cLinha) {
		try {
			if ((memoLog != null) && (cLinha.length() > 0) && !memoLog.equals(null)) {
				SimpleDateFormat dfm = new SimpleDateFormat("HH:mm:ss");
				String linhaFmt = dfm.format(new Date()) + " - " + cLinha;
				// A newline is inserted only between entries, so the log never begins with a blank
				// line.
				if (memoLog.getText().length() > 0)
					memoLog.setText(memoLog.getText() + "\n" + linhaFmt);
				else
					memoLog.setText(memoLog.getText() + linhaFmt);
				// Moves the cursor to near the end so the newest lines stay in view.
				memoLog.setSelection(memoLog.getText().toString().length()-2);
			}

			// The dialog shows only the latest line, without the time prefix.
			if (dialog != null && dialog.isShowing())
				dialog.setMessage(cLinha);
		} catch (Exception e) {
			// A failure while logging is stored as an error and makes the whole run count as
			// failed.
			addErro(e.getMessage());
		}
		return isProcessoOk();
	}

	/**
	 * Closing the socket makes a read or write blocked in the background step throw, and that
	 * step's catch records the error. When no step holds a connection the field is null, and the
	 * resulting exception is recorded here through addErro.
	 */
	public boolean cancelar() {
		try {
			this.finalize();
			socket.close();
			socket = null;
		} catch (Throwable e) {
			addErro(e.getMessage());
		}
		return isProcessoOk();
	}

	/**
	 * Runs on the UI thread before doInBackground, so the dialog, the database object and the
	 * reset error state all exist before any step uses them.
	 */
	@Override
	protected void onPreExecute() {
		// Iniciando a Progress Dialog
		dialog = ProgressDialog.show(this.context, "", "", true, true);

		// A positive size from BibGeral replaces the dialog's text size; zero or less keeps the
		// default.
		float nTamanhoFonte = BibGeral.tamanhoFontePx(this.context);
		if (nTamanhoFonte > 0) {
			TextView tv1 = (TextView) dialog.findViewById(android.R.id.message);
			tv1.setTextSize(nTamanhoFonte);
		}
		// The dialog was created cancelable, so the back key can still close it, but a touch
		// outside it cannot.
		dialog.setCanceledOnTouchOutside(false);

		bd = new Banco(context);
		// If the database object reports a failure here, processoOk starts false and
		// doInBackground's first isProcessoBancoOK check stops the run before any network step.
		processoOk = bd.isProcessoOk();
		mensagemErro = "";
	}

	/**
	 * Runs on the UI thread with the result of doInBackground: it logs the collected errors and
	 * then that result, closes the dialog, and either shows the errors in a message or closes the
	 * screen that started the task.
	 */
	@Override
	protected void onPostExecute(String result) {
		if (!isProcessoOk() && getMensagemErro().length() > 0)
			logar(getMensagemErro());

		logar(result);

		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}

		// The cast needs context to be an Activity; on success the screen that started the task is
		// finished.
		if (!isProcessoOk() && getMensagemErro().length() > 0)
			Mensagem.erro(context, getMensagemErro());
		else {
			// Importacao executada com sucesso
			((Activity) context).finish();
		}
	}

	/**
	 * Runs on the UI thread for each publishProgress call and logs every line passed in one call,
	 * in order.
	 */
	@Override
	protected void onProgressUpdate(String... aLinhas) {
		for (String cLinha : aLinhas) {
			logar(cLinha);
		}
	}

	/**
	 * Works off the UI thread and must not touch views directly. Each step method returns at once
	 * when processoOk is already false, so the first failure stops every later step while the
	 * database is still closed at the end.
	 */
	@Override
	protected String doInBackground(String... linhas) {
		try {
			// An interruption or a negative delay only appends its message without a leading
			// newline; processoOk is not cleared, so the run continues.
			Thread.sleep(this.segundosWait * 1000);
		} catch (Exception e) {
			mensagemErro += e.getMessage();
		}
		try {
			// When nothing was stored the id is 0, and devolverPedido and enviaSeparacoes then
			// find no order and report an error.
			nAlmoxSelecionado = BibGeral.prefsLer(context, "ALMOXSELECIONADO_ID", 0);

			bd.abrirBanco();
			if (isProcessoBancoOK()) {
				// Supplies the server address and port for every socket below; importaLinhasAlmox
				// also updates two of its settings in memory.
				configuracao = bd.retornaConfiguracao();
				if (isProcessoBancoOK()) {
					publishProgress("CONEXAO INICIO");

					if (isAtuSeparadores())
						retornaListaSeparadores();

					if (isAtuArea())
						retornaListaAreas();

					if (isAtuSupervisores())
						retornaListaSupervisores();

					if (isAtuConfiguracao())
						retornaConfiguracao();

					if (isAtuProximoPedido()) {
						int nQtdPedidosEmSeparacao = bd.qtdPedidosEmSeparacao();
						// The limit is the separator's own limit when it is positive, capped at 2,
						// and otherwise 2. For example, a limit of 5 gives 2, a limit of 1 gives
						// 1, and 0 gives 2; with 2 orders already loaded and a limit of 2, the
						// request is refused with an error.
						int nPedidosMax = 2;
						int nQtPedidosSeparador = bd.qtdMaximaPedidosSeparadorAtual();
						if (nQtPedidosSeparador > 0) {
							nPedidosMax = nQtPedidosSeparador;
							if (nPedidosMax > 2)
								nPedidosMax = 2;
						}

						// Both counts come from the database; when either call failed, its error
						// is reported instead of comparing the numbers.
						if (bd.isProcessoOk()) {
							if (nQtdPedidosEmSeparacao >= nPedidosMax)
								addErro("NAO E POSSIVEL BUSCAR NOVO PEDIDO... \nJA EXISTEM "+nQtdPedidosEmSeparacao+" PEDIDOS CARREGADOS PARA SEPARAR!!!");
							else
								retornaProximoPedidoSeparador();
						}
						else
							addErro(bd.getMensagemErro());

					}

					if (isAtuDevolverPedido()) {
						devolverPedido();
						// The selected order is recomputed only after a successful return or send,
						// because that step deleted the local rows of the old order.
						if (isProcessoOk())
							atualizarAlmoxSelecionado();
					}

					if (isAtuEnviarPedido()) {
						enviaSeparacoes();
						if (isProcessoOk()) {
							atualizarAlmoxSelecionado();
						}
					}

					publishProgress("CONEXAO FIM");
					publishProgress("---------------------");

				}
				// Closing runs even after a failed step, as long as the database opened.
				bd.fechaBanco();
				isProcessoBancoOK();
			} // bd.abrir
		} catch (Exception e) {
			addErro(e.getMessage());
		}

		// The prefix ends up at the start of the message shown by onPostExecute.
		if (!isProcessoOk())
			mensagemErro = "IMPORTACAO MALSUCEDIDA\n" + mensagemErro;

		// Success is judged by processoOk, not by this text.
		return "Fim";
	}

	/**
	 * Stores one order received from the server. Records are separated by semicolons and tagged in
	 * field 0: AC for the header, AI for its items and AB for barcodes. Rows with other tags are
	 * ignored.
	 */
	private boolean importaLinhasAlmox(String[] linhas) {
		int nAlmoxImportado = 0;

		try {
			if (isProcessoOk()) {
				boolean lTemCab = false;
				boolean lTemItens = false;

				// One transaction covers the whole order; the single commit in the finally block
				// stores header, items and barcodes together or not at all.
				bd.transacaoStart();
				if (isProcessoBancoOK()) {
					if (isProcessoBancoOK()) {
						// One header object is filled by the AC record and read by the AI records
						// after it, so items must come after their header in the input.
						AlmoxSeparaCab almoxSeparaCab = new AlmoxSeparaCab();

						for (String linha : linhas) {
							if (linha.length() > 0) {
								// String.split drops trailing empty strings, so a record that ends
								// in empty fields arrives shorter. The campos.length checks on the
								// optional item fields rely on this, while a missing required
								// field throws and is handled by the catch below.
								String[] campos = linha.split(";");
								if (campos[0].equalsIgnoreCase("AC")) {

									// Header layout: 1 id, 2 and 3 separator id and name, 4 type,
									// 5 order, 6 priority, 7 to 11 client, 12 and 13 city, 14 and
									// 15 seller, 16 and 17 carrier, 18 to 20 route, 21 date, 22
									// time, 23 status, 24 total, 25 observation, 26, 27, 28
									// separator barcode flag, 29 and 30 configuration settings.
									publishProgress("ALMOX CABEÇALHO "+ Integer.parseInt(campos[1].trim()));
									// Cabecalho
									almoxSeparaCab.set_id(Integer.parseInt(campos[1].trim()));
									nAlmoxImportado = almoxSeparaCab.get_id();
									almoxSeparaCab.setTipo(Integer.parseInt(campos[4].trim()));
									almoxSeparaCab.setPedvenda_id(Integer.parseInt(campos[5].trim()));
									almoxSeparaCab.setPrioridade(Integer.parseInt(campos[6].trim()));
									almoxSeparaCab.setCliFor_id(Integer.parseInt(campos[7].trim()));
									almoxSeparaCab.setCliNome(campos[8].trim());
									almoxSeparaCab.setCliRua(campos[9].trim());
									almoxSeparaCab.setCliNumeroRua(campos[10].trim());
									almoxSeparaCab.setCliBairro(campos[11].trim());
									almoxSeparaCab.setCidade_id(Integer.parseInt(campos[12].trim()));
									almoxSeparaCab.setCidadeNome(campos[13].trim());
									almoxSeparaCab.setVendedor_id(Integer.parseInt(campos[14].trim()));
									almoxSeparaCab.setVendedorNome(campos[15].trim());
									//Transportadora
									if (campos[16].trim().length() > 0)
										almoxSeparaCab.setTransportador_id(Integer.parseInt(campos[16].trim()));
									else
										almoxSeparaCab.setTransportador_id(0);
									almoxSeparaCab.setTransportadorNome(campos[17].trim());
									//Rota
									if (campos[18].trim().length() > 0)
										almoxSeparaCab.setRota_id(Integer.parseInt(campos[18].trim()));
									else
										almoxSeparaCab.setRota_id(0);
									almoxSeparaCab.setRotaNome(campos[19].trim());
									almoxSeparaCab.setRotaCor(campos[20].trim());
									almoxSeparaCab.setData(BibGeral.stringParaData(campos[21].trim()));
									almoxSeparaCab.setHora(campos[22].trim());
									almoxSeparaCab.setSituacao(campos[23].trim());
									almoxSeparaCab.setValorTotalPedido(Double.parseDouble(campos[24].trim()));
									almoxSeparaCab.setObservacao(campos[25].trim());

									almoxSeparaCab.setPrevCodFab(campos[26].trim());

									almoxSeparaCab.setAlmoxPedvenda_id(Integer.parseInt(campos[27].trim()));

									AlmoxSeparador almoxSeparador = new AlmoxSeparador();
									almoxSeparador.set_id(Integer.parseInt(campos[2].trim()));
									almoxSeparador.setNome(campos[3].trim());
									almoxSeparador.setBloqueiaCodBarras(campos[28].trim());

									almoxSeparaCab.setAlmoxSeparador(almoxSeparador);

									// These two settings are written both to the in-memory
									// configuration and to the database.
									configuracao.setSenhaExclusao(campos[29].trim());
									configuracao.setExigeSenhaDevolucao(campos[30].trim());

									bd.alteraConfiguracaoSenhaExclusao(configuracao);
									isProcessoBancoOK();

									bd.alteraConfiguracaoExigeSenhaDevolucao(configuracao);
									isProcessoBancoOK();

									bd.insereAlmoxSeparaCab(almoxSeparaCab);
									isProcessoBancoOK();

									bd.alteraSeparadorBloqueio(almoxSeparador);
									isProcessoBancoOK();

									lTemCab = true;

								} else if (campos[0].equalsIgnoreCase("AI")) {

									// Item fields 1 to 14 are required. Fields 15 to 20 are
									// optional, and a missing one leaves its setter uncalled,
									// except color and item observation, which default to an empty
									// string; the literal text NULL also gives an empty string for
									// these two.
									publishProgress("ALMOX ITEM "+ Integer.parseInt(campos[1].trim()));
									// Itens do cabecalho
									AlmoxSeparaIte almoxSeparaIte = new AlmoxSeparaIte();
									almoxSeparaIte.set_id(Integer.parseInt(campos[1].trim()));
									almoxSeparaIte.setAlmoxSeparaCab_id(almoxSeparaCab.get_id());
									almoxSeparaIte.setPedVendaItem_id(Integer.parseInt(campos[2].trim()));
									almoxSeparaIte.setProd_id(Integer.parseInt(campos[3].trim()));
									almoxSeparaIte.setCodigoFabricante(campos[4].trim());
									almoxSeparaIte.setNome(campos[5].trim());
									almoxSeparaIte.setUnidade(campos[6].trim());
									almoxSeparaIte.setLocal(campos[7].trim());
									almoxSeparaIte.setCodigoBarra(campos[8].trim());
									almoxSeparaIte.setProdGrupo_id(Integer.parseInt(campos[9].trim()));
									almoxSeparaIte.setProdGrupoNome(campos[10].trim());
									almoxSeparaIte.setProdSubGrupo_id(Integer.parseInt(campos[11].trim()));
									almoxSeparaIte.setProdSubGrupoNome(campos[12].trim());
									almoxSeparaIte.setMultiplo(Double.parseDouble(campos[13].trim()));
									almoxSeparaIte.setQuantidade(Double.parseDouble(campos[14].trim()));
									//informa ou nao o valor
									if (campos.length >= 16)
										almoxSeparaIte.setCodBarraInfManual(campos[15].trim());
									if (campos.length >= 17)
										almoxSeparaIte.setAlmoxCodbarraSeparacao(Integer.parseInt(campos[16].trim()));
									if (campos.length >= 18)
										almoxSeparaIte.setAlmoxCodbarraConferencia(Integer.parseInt(campos[17].trim()));

									almoxSeparaIte.setCor("");
									if ((campos.length >= 19) && (!campos[18].trim().equalsIgnoreCase("NULL")))
										almoxSeparaIte.setCor(campos[18].trim());

									// A blank stock field is skipped instead of being parsed.
									if ((campos.length >= 20) && (campos[19].trim().length() > 0))
										almoxSeparaIte.setEstoque(Double.parseDouble(campos[19].trim()));

									almoxSeparaIte.setObsPedvendaItem("");
									if ((campos.length >= 21) && (!campos[20].trim().equalsIgnoreCase("NULL")))
										almoxSeparaIte.setObsPedvendaItem(campos[20].trim());

									bd.insereAlmoxSeparaIte(almoxSeparaIte);
									isProcessoBancoOK();

									lTemItens = true;

								} else if (campos[0].equalsIgnoreCase("AB")) {
									// Barcode rows carry their own header id in field 1 and do not
									// use the current header object.
									publishProgress("COD.BARRAS "+ Integer.parseInt(campos[1].trim()));
									// Barras
									ProdCodigoBarra prodCodigoBarra = new ProdCodigoBarra();
									prodCodigoBarra.setAlmoxSeparaCab_id(Integer.parseInt(campos[1].trim()));
									prodCodigoBarra.set_id(Integer.parseInt(campos[2].trim()));
									prodCodigoBarra.setProd_id(Integer.parseInt(campos[3].trim()));
									prodCodigoBarra.setMultiplo(Double.parseDouble(campos[4].trim()));
									prodCodigoBarra.setCodigoBarra(campos[5].trim());

									bd.insereProdCodigoBarra(prodCodigoBarra);
									isProcessoBancoOK();

								}
							}
						}

						// An order without a header or without at least one item is rejected, so
						// the commit below is skipped.
						if (lTemCab == false)
							addErro("Não foi incluido ALMOXSEPARACAB");

						if (lTemItens == false)
							addErro("Não foi incluido ALMOXSEPARAITENS");

					}
				} //bd transacaoStart
			}
		} catch (Exception e) {
			// pedido com erro nao fica selecionado
			nAlmoxImportado = 0;
			// Clearing nAlmoxImportado above keeps a broken order from becoming the selected one.
			addErro("Erro ao importar novo pedido.");
			addErro("POR FAVOR CONTATE O SUPORTE!!!");
			addErro(e.getMessage());
		} finally {
			// The commit and the new selection both need the overall flag still true; the
			// selection is saved only when a header id above 0 was read.
			if (isProcessoBancoOK())
				bd.transacaoCommit();
			if (isProcessoBancoOK() && (nAlmoxImportado > 0))
				BibGeral.prefsSalvar(context, "ALMOXSELECIONADO_ID", nAlmoxImportado);
			// Runs in every case, also when the transaction start itself failed.
			bd.transacaoEnd();
			isProcessoBancoOK();
		}

		return isProcessoOk();
	}

	/**
	 * Asks the server for the next order of this device's separator and stores it through
	 * importaLinhasAlmox. For example, separator 7, area 3 and no terminal send the command line
	 * and then 7;3;0;. A first reply of SEM_PEDIDO is an error; otherwise lines are read up to
	 * FIM_DE_REGISTRO, joined without line breaks and split on _.._ into records.
	 */
	private boolean retornaProximoPedidoSeparador() {
		try {
			if (isProcessoOk()) {
				StringBuilder buffer = new StringBuilder();
				String line = "";

				socket = new Socket(BibGeral.ipConexaoConfiguracao(configuracao), BibGeral.portaConexaoConfiguracao(configuracao));
				DataInputStream in = new DataInputStream(socket.getInputStream());
				DataOutputStream out = new DataOutputStream(socket.getOutputStream());

				// The printing terminal is sent only for print type 1 with a non-empty terminal;
				// every other case sends 0 in that field.
				if ((configuracao.getTipoImpressaoRomaneio() == 1) && (configuracao.getTerminalImpressao().length() > 0))
					out.writeBytes("PROXIMOPEDIDOSEPARADOR\n" + configuracao.getAlmoxSeparador_id() + ";" +
							almoxAreaId + ";" +
							configuracao.getTerminalImpressao() + ";\n");
				else
					out.writeBytes("PROXIMOPEDIDOSEPARADOR\n" + configuracao.getAlmoxSeparador_id() + ";" +
							almoxAreaId + ";0;\n");
				out.flush();

				// The first reply line is only compared with SEM_PEDIDO; any other value is
				// discarded and is not part of the data.
				line = in.readLine();
				if (line.equalsIgnoreCase("SEM_PEDIDO")) {
					addErro("NENHUM PEDIDO PARA O SEPARADOR");
				} else {
					line = "";
					// If the stream ends before the sentinel, readLine returns null and the
					// resulting exception is recorded by the catch below.
					while (!line.equalsIgnoreCase("FIM_DE_REGISTRO")) {
						line = in.readLine();
						if (!line.equalsIgnoreCase("FIM_DE_REGISTRO"))
							buffer.append(line);
					}
					String[] linhas = buffer.toString().split("_.._");

					// The reply tells the server whether the order was stored locally.
					if (importaLinhasAlmox(linhas)) {
						out.writeBytes("REGISTRO_TRANSFERIDO\n");
						out.flush();
					} else {
						out.writeBytes("ERRO\n");
						out.flush();
					}
				}

				in.close();
				out.close();
				socket.close();
				socket = null;
			}
		} catch (Exception e) {
			addErro("Erro retornaProximoPedidoSeparador.");
			addErro(e.getMessage());
		}

		return isProcessoOk();
	}

	/**
	 * Same exchange as the next-order request, with the fixed request text below. A first reply of
	 * LISTA_VAZIA is only logged and is not an error, so the local table stays as it was and later
	 * steps still run.
	 */
	private boolean retornaListaSeparadores() {
		try {
			if (isProcessoOk()) {
				StringBuilder buffer = new StringBuilder();
				String line = "";

				socket = new Socket(BibGeral.ipConexaoConfiguracao(configuracao), BibGeral.portaConexaoConfiguracao(configuracao));
				DataInputStream in = new DataInputStream(socket.getInputStream());
				DataOutputStream out = new DataOutputStream(socket.getOutputStream());

				out.writeBytes("LISTASEPARADORES\n999\n");
				out.flush();
				line = in.readLine();
				if (line.equalsIgnoreCase("LISTA_VAZIA")) {
					publishProgress("Erro ao trazer lista de separadores!!");
				} else {
					line = "";
					while (!line.equalsIgnoreCase("FIM_DE_REGISTRO")) {
						line = in.readLine();
						if (!line.equalsIgnoreCase("FIM_DE_REGISTRO"))
							buffer.append(line);
					}
					String[] linhas = buffer.toString().split("_.._");

					if (importaLinhasAlmoxSeparadores(linhas)) {
						out.writeBytes("REGISTRO_TRANSFERIDO\n");
						out.flush();
					} else {
						out.writeBytes("ERRO\n");
						out.flush();
					}
				}

				in.close();
				out.close();
				socket.close();
				socket = null;
			}
		} catch (Exception e) {
			addErro("Erro retornaListaSeparadores.");
			addErro(e.getMessage());
		}

		return isProcessoOk();
	}

	/**
	 * Replaces the whole local separator table with the received rows. Rows: 0 id, 1 name, 2 type,
	 * then optional 3 barcode flag (default NAO), 4 password (default empty, the text NULL also
	 * gives empty) and 5 order limit (default 2). Rows whose first field is blank are skipped.
	 */
	private boolean importaLinhasAlmoxSeparadores(String[] linhas) {
		try {
			if (isProcessoOk()) {
				bd.transacaoStart();
				if (isProcessoBancoOK()) {
					bd.excluiAlmoxSeparadores();
					if (isProcessoBancoOK()) {
						// One object is reused for every row; each field is set again on each row,
						// so no value carries over from the previous row.
						AlmoxSeparador almoxSeparador = new AlmoxSeparador();

						for (String linha : linhas) {
							if (linha.length() > 0) {
								String[] campos = linha.split(";");
								if (campos[0].trim().length() > 0) {
									publishProgress("Separador " + campos[1].trim());
									almoxSeparador.set_id(Integer.parseInt(campos[0].trim()));
									almoxSeparador.setNome(campos[1].trim());
									almoxSeparador.setTipo(Integer.parseInt(campos[2].trim()));
									if (campos.length >= 4)
										almoxSeparador.setBloqueiaCodBarras(campos[3].trim());
									else
										almoxSeparador.setBloqueiaCodBarras("NAO");
									if (campos.length >= 5)
										if (!campos[4].trim().equalsIgnoreCase("NULL"))
											almoxSeparador.setSenha(campos[4].trim());
										else
											almoxSeparador.setSenha("");
									else
										almoxSeparador.setSenha("");
									//Quantidade de Pedidos
									if (campos.length >= 6)
										almoxSeparador.setQtdPedidos(Integer.parseInt(campos[5].trim()));
									else
										almoxSeparador.setQtdPedidos(2);
									// Insert results are not checked per row; the only check is
									// isProcessoBancoOK in the finally block, which decides
									// whether the delete and the inserts are committed.
									bd.insereAlmoxSeparador(almoxSeparador);
								}
							}
						}

					}
				}
			}
		} catch (Exception e) {
			addErro("Erro ao importar lista de separadores");
			addErro("POR FAVOR CONTATE O SUPORTE!!!");
			addErro(e.getMessage());
		} finally {
			if (isProcessoBancoOK())
				bd.transacaoCommit();
			bd.transacaoEnd();
			isProcessoBancoOK();
		}

		return isProcessoOk();
	}

	/**
	 * Gives the selected order back to the server: the local rows are deleted first, then the
	 * server is told, all inside one transaction.
	 */
	private boolean devolverPedido() {
		try {
			if (isProcessoOk()) {
				bd.transacaoStart();
				if (isProcessoBancoOK()) {
					//Buscar Pedido pendente no celular
					AlmoxSeparaCab almoxSeparaCab = bd.retornaAlmoxSeparaCab(nAlmoxSelecionado);
					// Without a stored order, nothing is deleted and the server is not contacted.
					if (almoxSeparaCab == null || almoxSeparaCab.get_id() == 0)
						addErro("NAO EXISTE PEDIDO PARA DEVOLVER");


					if (isProcessoOk() && isProcessoBancoOK()) {
						//exclui o pedido do banco
						bd.excluiAlmoxTodos(nAlmoxSelecionado);
						if (isProcessoBancoOK()) {
							socket = new Socket(BibGeral.ipConexaoConfiguracao(configuracao), BibGeral.portaConexaoConfiguracao(configuracao));
							DataInputStream in = new DataInputStream(socket.getInputStream());
							DataOutputStream out = new DataOutputStream(socket.getOutputStream());

							//devolve o pedido no servidor
							out.writeBytes("DEVOLVERPEDIDO\n" + almoxSeparaCab.get_id() + ";" + supervisorId + " \n");
							out.flush();

							String line = in.readLine();
							// Only the reply ERRO, in any letter case, counts as a failure; any
							// other line is taken as success.
							if (line.equalsIgnoreCase("ERRO")) {
								addErro("ERRO AO DEVOLVER PEDIDO PARA O SERVIDOR");
							}

							in.close();
							out.close();
							socket.close();
							socket = null;
						}
					}
				} //if (isProcessoBancoOK())
			}//isProcesoOk
		} catch (Exception e) {
			addErro("Erro devolverPedido().");
			addErro(e.getMessage());
		} finally {
			if (isProcessoBancoOK())
				bd.transacaoCommit();
			bd.transacaoEnd();
			isProcessoBancoOK();
		}

		return isProcessoOk();
	}

	/**
	 * Sends the finished separation of the selected order. After the command line it sends one
	 * header line, then one line each for item observations, separation entries and deletion logs
	 * (each only when it has rows), an optional print request, and a trailer. Every record ends
	 * with _.._. Only after the server confirms are the local rows deleted; print data is then
	 * saved to preferences.
	 */
	private boolean enviaSeparacoes() {
		// Declared outside the try so the finally block can save print data, and it is set only
		// once all local queries have succeeded.
		AlmoxSeparaCab almoxSeparaCabImprimir = null;
		try {
			if (isProcessoOk()) {
				publishProgress("Enviando pedido(s)");

				bd.transacaoStart();
				if (isProcessoBancoOK()) {
					// Sum of the lengths of the data lines, including their _.._ terminators but
					// not the newline; for example a 40-character header line adds 40. It is sent
					// after FIM_DE_ARQUIVO.
					int nTotalBytes = 0;
					Cursor cursorSep = null;
					Cursor cursorIteObs = null;
					Cursor cursorLog = null;

					//Buscar Pedidos para enviar
					AlmoxSeparaCab almoxSeparaCab = bd.retornaAlmoxSeparaCab(nAlmoxSelecionado);
					if (almoxSeparaCab == null || almoxSeparaCab.get_id() == 0)
						addErro("NAO EXISTE PEDIDO PARA ENVIAR");

					if (isProcessoOk() && isProcessoBancoOK())
						cursorSep = bd.listarAlmoxSeparaIte_ES(nAlmoxSelecionado);

					if (isProcessoOk() && isProcessoBancoOK())
						cursorIteObs = bd.listarAlmoxSeparaIteObs(nAlmoxSelecionado);

					if (isProcessoOk() && isProcessoBancoOK())
						cursorLog = bd.listarLogExclusaoEnviar();

					if (isProcessoOk() && isProcessoBancoOK()) {
						almoxSeparaCabImprimir = almoxSeparaCab;

						// Dates are read from local rows with a four-digit year and sent with a
						// two-digit year.
						SimpleDateFormat formatout = new SimpleDateFormat("dd/MM/yy");
						SimpleDateFormat formatin = new SimpleDateFormat("dd/MM/yyyy");

						socket = new Socket(BibGeral.ipConexaoConfiguracao(configuracao), BibGeral.portaConexaoConfiguracao(configuracao));
						DataInputStream in = new DataInputStream(socket.getInputStream());
						DataOutputStream out = new DataOutputStream(socket.getOutputStream());
						out.writeBytes("ENVIARSEPARADO\n" + almoxSeparaCab.get_id() + "\n");
						out.flush();

						String linha;
						if (isProcessoOk() && isProcessoBancoOK()) {
							// Header fields: header observation, start date, today's date, start
							// time, current time, reconference value and supervisor.
							linha = "AC;";
							linha += almoxSeparaCab.getObsCab() + ";";
							linha += formatout.format(almoxSeparaCab.getPdaDataInicio()) + ";";
							linha += formatout.format(new Date()) + ";";
							linha += almoxSeparaCab.getPdaHoraInicio() + ";";
							linha += BibGeral.horaAtual() + ";";
							linha += almoxSeparaCab.getReconferencia() + ";";
							linha += "" + supervisorId + ";";
							linha += "_.._";
							nTotalBytes += linha.length();
							linha += "\n";
							out.writeBytes(linha);
							out.flush();
						}

						// All observations go on a single line, one AI record per row with its
						// _id.
						if (cursorIteObs != null && cursorIteObs.getCount() > 0) {
							if (isProcessoOk() && isProcessoBancoOK()) {
								linha = "";
								cursorIteObs.moveToFirst();

								while (!cursorIteObs.isAfterLast() && isProcessoOk() && isProcessoBancoOK()) {
									String cValor = cursorIteObs.getString(cursorIteObs.getColumnIndex("OBSITE"));
									if (cValor == null || cValor.length() <= 0)
										cValor = " ";

									// Semicolons are removed so an observation cannot shift the
									// fields, for example A;B becomes AB. An empty observation
									// becomes a single space, fails the length check below and
									// produces no record.
									String cObservacao = cValor.trim().replace(";", "");

									if (cObservacao == null || cObservacao.length() <= 0)
										cObservacao = " ";

									if (cObservacao.trim().replaceAll(";", "").length() > 0) {
										linha += "AI;";
										linha += cursorIteObs.getInt(cursorIteObs.getColumnIndex("_id")) + ";";
										linha += cObservacao + ";";
										linha += "_.._";
									}
									cursorIteObs.moveToNext();
								}

								// The line is sent only when at least one row produced a record.
								if (linha.trim().length() > 0) {
									nTotalBytes += linha.length();
									linha += "\n";
									out.writeBytes(linha);
									out.flush();
								}
							}
						}

						if (cursorSep != null && cursorSep.getCount() > 0) {

							if (isProcessoOk() && isProcessoBancoOK()) {
								linha = "";
								cursorSep.moveToFirst();
								// All separation entries go on a single line; empty text columns
								// are sent as the literal text null.
								while (!cursorSep.isAfterLast() && isProcessoOk() && isProcessoBancoOK()) {
									linha += "ES;";
									linha += cursorSep.getInt(cursorSep.getColumnIndex("_id")) + ";";
									linha += cursorSep.getInt(cursorSep.getColumnIndex("ALMOXSEPARAITE_ID")) + ";";

									double valor = BibGeral.cursorDouble(cursorSep, "QTDENTRADA");
									linha += BibGeral.converteDoubleStringPtBr(valor) + ";";

									valor = BibGeral.cursorDouble(cursorSep, "QTDSAIDA");
									linha += BibGeral.converteDoubleStringPtBr(valor) + ";";

									String cValor = cursorSep.getString(cursorSep.getColumnIndex("HORA"));
									if (cValor == null || cValor.length() <= 0)
										cValor = "null";
									linha += cValor + ";";

									cValor = cursorSep.getString(cursorSep.getColumnIndex("OPERACAO"));
									if (cValor == null || cValor.length() <= 0)
										cValor = "null";
									linha += cValor + ";";

									cValor = cursorSep.getString(cursorSep.getColumnIndex("DATA"));
									// An empty date is sent as null; a date not in the expected
									// format throws ParseException, which the catch records, so
									// nothing is committed.
									if (cValor.length() != 0) {
										Date data = formatin.parse(cValor);
										linha += formatout.format(data) + ";";
									} else
										linha += "null;";

									valor = BibGeral.cursorDouble(cursorSep, "MULTIPLO");
									linha += BibGeral.converteDoubleStringPtBr(valor) + ";";

									linha += cursorSep.getInt(cursorSep.getColumnIndex("RECONFERENCIA")) + ";";

									cValor = cursorSep.getString(cursorSep.getColumnIndex("CODIGOBARRA"));
									if (cValor == null || cValor.length() <= 0)
										cValor = "null";
									linha += cValor + ";";

									linha += "_.._";
									cursorSep.moveToNext();
								}

								nTotalBytes += linha.length();
								linha += "\n";
								out.writeBytes(linha);
								out.flush();
							}
						}

						if (cursorLog != null && cursorLog.getCount() > 0) {
							if (isProcessoOk() && isProcessoBancoOK()) {
								linha = "";
								cursorLog.moveToFirst();
								// Deletion log records, again all on a single line.
								while (!cursorLog.isAfterLast() && isProcessoOk() && isProcessoBancoOK()) {
									linha += "LOG;";
									linha += cursorLog.getInt(cursorLog.getColumnIndex("ALMOXSEPARADOR_ID")) + ";";
									linha += cursorLog.getInt(cursorLog.getColumnIndex("ALMOXPEDVENDA_ID")) + ";";
									linha += cursorLog.getInt(cursorLog.getColumnIndex("PEDVENDA_ID")) + ";";

									String cValor = cursorLog.getString(cursorLog.getColumnIndex("DATA"));
									if (cValor.length() != 0) {
										Date data = formatin.parse(cValor);
										linha += formatout.format(data) + ";";
									} else
										linha += "null;";
									cValor = cursorLog.getString(cursorLog.getColumnIndex("HORA"));
									if (cValor == null || cValor.length() <= 0)
										cValor = "null";
									linha += cValor + ";";
									linha += cursorLog.getString(cursorLog.getColumnIndex("CAMPO")) + " ;";
									linha += cursorLog.getString(cursorLog.getColumnIndex("VALOR")) + " ;";

									linha += "_.._";
									// Each log row is marked as sent while its record is built;
									// the mark is inside the transaction and is kept only if the
									// commit runs.
									bd.alteraLogExclusao_Enviado(cursorLog.getInt(cursorLog.getColumnIndex("_id")));
									cursorLog.moveToNext();
								}

								nTotalBytes += linha.length();
								linha += "\n";
								out.writeBytes(linha);
								out.flush();
							}
						}

						//Enviar impressora
						if (configuracao.getTerminalImpressao().trim().length() > 0 && !configuracao.getTerminalImpressao().trim().equals("null") && isProcessoOk() && isProcessoBancoOK()) {
							if (configuracao.getTipoImpressaoRomaneio() == 2) {
								linha = "IMP;";
								linha += almoxSeparaCab.getTipo() + ";";
								linha += almoxSeparaCab.getAlmoxPedvenda_id() + ";";
								linha += almoxSeparaCab.getPedvenda_id() + ";";
								linha += configuracao.getTerminalImpressao().trim();
								linha += "_.._";
								nTotalBytes += linha.length();
								linha += "\n";
								out.writeBytes(linha);
								out.flush();
							}
						}

						// The trailer is FIM_DE_ARQUIVO with the total, or ERRO with 0 when a step
						// above failed.
						if (isProcessoOk() && isProcessoBancoOK()) {
							out.writeBytes("FIM_DE_ARQUIVO\n");
							out.flush();
							out.writeBytes(nTotalBytes + "\n");
							out.flush();
						} else {
							out.writeBytes("ERRO\n");
							out.flush();
							out.writeBytes("0\n");
							out.flush();
						}

						// Only ARQUIVO_TRANSFERIDO_COM_SUCESSO counts as success; any other reply
						// sets an error, which blocks both the local delete below and the commit.
						String line = in.readLine();
						if (line.equalsIgnoreCase("ARQUIVO_TRANSFERIDO_COM_SUCESSO"))
							publishProgress("Pedido transferido com sucesso.");
						else
							addErro("ERRO ao transferir pedido.");

						in.close();
						out.close();
						socket.close();
						socket = null;

						cursorSep.close();
						cursorIteObs.close();
						cursorLog.close();

						//Remove da Tabela
						if (isProcessoOk() && isProcessoBancoOK()) {
							// The local rows are deleted only after the server confirmed receipt.
							bd.excluiAlmoxTodos(nAlmoxSelecionado);
							isProcessoBancoOK();
						}

					}
				}
			}
		} catch (Exception e) {
			addErro("Erro enviaSeparacoes().");
			addErro(e.getMessage());
		} finally {
			// Print data is saved only when the commit runs and the header has an order id above
			// 0. Empty client, route, observation or separator names are stored as a single space,
			// and IMPRIMIR is SIM only when a printer key is set.
			if (isProcessoBancoOK()) {
				bd.transacaoCommit();
				//Tratamento para imprimir o romaneio
				if ((almoxSeparaCabImprimir != null) && (almoxSeparaCabImprimir.getPedvenda_id() > 0)) {
					BibGeral.prefsSalvar(context, "IMPRESSAO.PEDIDO", String.valueOf(almoxSeparaCabImprimir.getPedvenda_id()).trim());
					if (almoxSeparaCabImprimir.getCliNome().trim().length() > 0)
						BibGeral.prefsSalvar(context, "IMPRESSAO.CLIENTE", almoxSeparaCabImprimir.getCliNome().trim());
					else
						BibGeral.prefsSalvar(context, "IMPRESSAO.CLIENTE", " ");
					if (almoxSeparaCabImprimir.getRotaNome().trim().length() > 0)
						BibGeral.prefsSalvar(context, "IMPRESSAO.ROTA", almoxSeparaCabImprimir.getRotaNome().trim());
					else
						BibGeral.prefsSalvar(context, "IMPRESSAO.ROTA", " ");
					if (almoxSeparaCabImprimir.getObservacao().trim().length() > 0)
						BibGeral.prefsSalvar(context, "IMPRESSAO.OBSERVACAO", almoxSeparaCabImprimir.getObservacao().trim());
					else
						BibGeral.prefsSalvar(context, "IMPRESSAO.OBSERVACAO", " ");
					if (almoxSeparaCabImprimir.getAlmoxSeparador().getNome().trim().length() > 0)
						BibGeral.prefsSalvar(context, "IMPRESSAO.SEPARADOR", almoxSeparaCabImprimir.getAlmoxSeparador().getNome().trim());
					else
						BibGeral.prefsSalvar(context, "IMPRESSAO.SEPARADOR", " ");
					
					//Salva se vai ou nao imprimir
					if ((configuracao != null) && (configuracao.getImpressoraChave() != null) && (configuracao.getImpressoraChave().trim().length() > 0))
						BibGeral.prefsSalvar(context, "IMPRESSAO.IMPRIMIR", "SIM");
					else
						BibGeral.prefsSalvar(context, "IMPRESSAO.IMPRIMIR", "NAO");
				}
			}
			bd.transacaoEnd();
			isProcessoBancoOK();
		}

		return isProcessoOk();
	}

	/**
	 * Chooses, through the database, the order to select next. The finally block always writes the
	 * preference, so a failure stores 0 and no order is selected; the field is then reloaded from
	 * the preference so memory and storage agree.
	 */
	private boolean atualizarAlmoxSelecionado() {
		int nAlmoxAtual = 0;
		try {
			if (isProcessoOk()) {
				nAlmoxAtual = bd.buscaAlmoxSelecionadoPrioridade();
				isProcessoBancoOK();
			}
		} catch (Exception e) {
			nAlmoxAtual = 0;
			addErro("Erro atualizarAlmoxSelecionado().");
			addErro(e.getMessage());
		} finally {
			isProcessoBancoOK();
			BibGeral.prefsSalvar(context, "ALMOXSELECIONADO_ID", nAlmoxAtual);
			nAlmoxSelecionado = BibGeral.prefsLer(context, "ALMOXSELECIONADO_ID", 0);
		}

		return isProcessoOk();
	}

	/**
	 * Same exchange as the separator list, using the command below; a LISTA_VAZIA reply is only
	 * logged and leaves the local area table unchanged.
	 */
	private boolean retornaListaAreas() {
		try {
			if (isProcessoOk()) {
				StringBuilder buffer = new StringBuilder();
				String line = "";

				socket = new Socket(BibGeral.ipConexaoConfiguracao(configuracao), BibGeral.portaConexaoConfiguracao(configuracao));
				DataInputStream in = new DataInputStream(socket.getInputStream());
				DataOutputStream out = new DataOutputStream(socket.getOutputStream());

				out.writeBytes("LISTAALMOXAREAS\n");
				out.flush();
				line = in.readLine();
				if (line.equalsIgnoreCase("LISTA_VAZIA")) {
					publishProgress("Erro ao trazer lista de Areas de almox!!");
				} else {
					line = "";
					while (!line.equalsIgnoreCase("FIM_DE_REGISTRO")) {
						line = in.readLine();
						if (!line.equalsIgnoreCase("FIM_DE_REGISTRO"))
							buffer.append(line);
					}
					String[] linhas = buffer.toString().split("_.._");

					if (importaLinhasAlmoxArea(linhas)) {
						out.writeBytes("REGISTRO_TRANSFERIDO\n");
						out.flush();
					} else {
						out.writeBytes("ERRO\n");
						out.flush();
					}
				}

				in.close();
				out.close();
				socket.close();
				socket = null;
			}
		} catch (Exception e) {
			addErro("Erro retornaListaAreas.");
			addErro(e.getMessage());
		}

		return isProcessoOk();
	}

	/**
	 * Replaces the whole local area table. Rows: 0 id, 1 description, and an optional 2 delivery
	 * block flag that defaults to NAO, so a row of 3;Deposito is stored with NAO.
	 */
	private boolean importaLinhasAlmoxArea(String[] linhas) {
		try {
			if (isProcessoOk()) {
				bd.transacaoStart();
				if (isProcessoBancoOK()) {
					bd.excluiAlmoxArea();
					if (isProcessoBancoOK()) {
						AlmoxArea almoxArea = new AlmoxArea();

						for (String linha : linhas) {
							if (linha.length() > 0) {
								String[] campos = linha.split(";");
								if (campos[0].trim().length() > 0) {
									publishProgress("Area " + campos[1].trim());
									almoxArea.set_id(Integer.parseInt(campos[0].trim()));
									almoxArea.setDescricao(campos[1].trim());
									if (campos.length >= 3)
										almoxArea.setBloqueiaEntrega(campos[2].trim());
									else
										almoxArea.setBloqueiaEntrega("NAO");
									// As for separators, insert results are checked only once, in
									// the finally block.
									bd.insereAlmoxArea(almoxArea);
								}
							}
						}

					}
				}
			}
		} catch (Exception e) {
			addErro("Erro ao importar lista de Areas");
			addErro("POR FAVOR CONTATE O SUPORTE!!!");
			addErro(e.getMessage());
		} finally {
			if (isProcessoBancoOK())
				bd.transacaoCommit();
			bd.transacaoEnd();
			isProcessoBancoOK();
		}

		return isProcessoOk();
	}

	/**
	 * Same exchange as the separator list, using the command below; a LISTA_VAZIA reply is only
	 * logged and leaves the local supervisor table unchanged.
	 */
	private boolean retornaListaSupervisores() {
		try {
			if (isProcessoOk()) {
				StringBuilder buffer = new StringBuilder();
				String line = "";

				socket = new Socket(BibGeral.ipConexaoConfiguracao(configuracao), BibGeral.portaConexaoConfiguracao(configuracao));
				DataInputStream in = new DataInputStream(socket.getInputStream());
				DataOutputStream out = new DataOutputStream(socket.getOutputStream());

				out.writeBytes("LISTASUPERVISORES\n");
				out.flush();
				line = in.readLine();
				if (line.equalsIgnoreCase("LISTA_VAZIA")) {
					publishProgress("Erro ao trazer lista de Supervisores de almox!!");
				} else {
					line = "";
					while (!line.equalsIgnoreCase("FIM_DE_REGISTRO")) {
						line = in.readLine();
						if (!line.equalsIgnoreCase("FIM_DE_REGISTRO"))
							buffer.append(line);
					}
					String[] linhas = buffer.toString().split("_.._");

					if (importaLinhasAlmoxSupervisor(linhas)) {
						out.writeBytes("REGISTRO_TRANSFERIDO\n");
						out.flush();
					} else {
						out.writeBytes("ERRO\n");
						out.flush();
					}
				}

				in.close();
				out.close();
				socket.close();
				socket = null;
			}
		} catch (Exception e) {
			addErro("Erro retornaListaSupervisores.");
			addErro(e.getMessage());
		}

		return isProcessoOk();
	}

	/**
	 * Replaces the whole local supervisor table. Fields 0 to 6 are required; a missing one throws,
	 * the catch records it, and the delete is not committed. Field 7 is optional and defaults to
	 * 0.
	 */
	private boolean importaLinhasAlmoxSupervisor(String[] linhas) {
		try {
			if (isProcessoOk()) {
				bd.transacaoStart();
				if (isProcessoBancoOK()) {
					bd.excluiAlmoxSupervisor();
					if (isProcessoBancoOK()) {
						AlmoxSupervisor almoxSupervisor = new AlmoxSupervisor();

						for (String linha : linhas) {
							if (linha.length() > 0) {
								String[] campos = linha.split(";");
								if (campos[0].trim().length() > 0) {
									publishProgress("Supervisor " + campos[1].trim());
									almoxSupervisor.set_id(Integer.parseInt(campos[0].trim()));
									almoxSupervisor.setNome(campos[1].trim());
									almoxSupervisor.setSenha(campos[2].trim());
									almoxSupervisor.setLiberarPeso(Integer.parseInt(campos[3].trim()));
									almoxSupervisor.setDevolverTablet(Integer.parseInt(campos[4].trim()));
									almoxSupervisor.setExcluirDaFila(Integer.parseInt(campos[5].trim()));
									almoxSupervisor.setDevolverParaTV(Integer.parseInt(campos[6].trim()));
									if (campos.length >= 8)
										almoxSupervisor.setLiberarCritica(Integer.parseInt(campos[7].trim()));
									else
										almoxSupervisor.setLiberarCritica(0);
									bd.insereAlmoxSupervisor(almoxSupervisor);
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			addErro("Erro ao importar lista de Supervisores");
			addErro("POR FAVOR CONTATE O SUPORTE!!!");
			addErro(e.getMessage());
		} finally {
			if (isProcessoBancoOK())
				bd.transacaoCommit();
			bd.transacaoEnd();
			isProcessoBancoOK();
		}

		return isProcessoOk();
	}

	/**
	 * Same exchange as the other lists, using the command below; the received records are applied
	 * by importaConfiguracao.
	 */
	private boolean retornaConfiguracao() {
		try {
			if (isProcessoOk()) {
				StringBuilder buffer = new StringBuilder();
				String line = "";

				socket = new Socket(BibGeral.ipConexaoConfiguracao(configuracao), BibGeral.portaConexaoConfiguracao(configuracao));
				DataInputStream in = new DataInputStream(socket.getInputStream());
				DataOutputStream out = new DataOutputStream(socket.getOutputStream());

				out.writeBytes("CONFIGURACAOWMS\n");
				out.flush();
				line = in.readLine();
				if (line.equalsIgnoreCase("LISTA_VAZIA")) {
					publishProgress("Erro ao trazer a configuracao WMS!!");
				} else {
					line = "";
					while (!line.equalsIgnoreCase("FIM_DE_REGISTRO")) {
						line = in.readLine();
						if (!line.equalsIgnoreCase("FIM_DE_REGISTRO"))
							buffer.append(line);
					}
					String[] linhas = buffer.toString().split("_.._");

					if (importaConfiguracao(linhas)) {
						out.writeBytes("REGISTRO_TRANSFERIDO\n");
						out.flush();
					} else {
						out.writeBytes("ERRO\n");
						out.flush();
					}
				}

				in.close();
				out.close();
				socket.close();
				socket = null;
			}
		} catch (Exception e) {
			addErro("Erro retornaConfiguracao.");
			addErro(e.getMessage());
		}

		return isProcessoOk();
	}

	/**
	 * Only rows tagged CONF change the configuration read from the database: field 3 sets the
	 * version, where a missing field or 0 gives an empty version, and field 5 sets the password
	 * requirement, which defaults to NAO. The in-memory configuracao used for the connections is
	 * left unchanged.
	 */
	private boolean importaConfiguracao(String[] linhas) {
		try {
			if (isProcessoOk()) {
				bd.transacaoStart();
				Configuracao configuracaoTemp = bd.retornaConfiguracao();
				if (isProcessoBancoOK()) {
					for (String linha : linhas) {
						if (linha.length() > 0) {
							String[] campos = linha.split(";");
							if (campos[0].trim().length() > 0) {
								if (campos[0].trim().equals("CONF")) {
									publishProgress("Configuracao ");
									if ((campos.length >= 4) && (!campos[3].trim().equals("0")))
										configuracaoTemp.setVersao(campos[3].trim());
									else
										configuracaoTemp.setVersao("");
									if (campos.length >= 6)
										configuracaoTemp.setExigeSenhaCritica(campos[5].trim());
									else
										configuracaoTemp.setExigeSenhaCritica("NAO");
									// Each CONF row writes the whole configuration again; when
									// there are several, the last one wins.
									bd.alteraConfiguracao(configuracaoTemp);
								}

							}
						}
					}
				}
			}
		} catch (Exception e) {
			addErro("Erro ao importar configuracao");
			addErro("POR FAVOR CONTATE O SUPORTE!!!");
			addErro(e.getMessage());
		} finally {
			if (isProcessoBancoOK())
				bd.transacaoCommit();
			bd.transacaoEnd();
			isProcessoBancoOK();
		}

		return isProcessoOk();
	}

}
