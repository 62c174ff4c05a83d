/*
 * An Android screen where a separator works through the items of the currently selected picking
 * order. It lists the order's products from the local Banco database, either pending or separated
 * and optionally filtered by colour, shows the order header, and takes barcode reads from the
 * search field or from the ZXing scanner. The fields bd, configuracao, nAlmoxSelecionado,
 * almoxSeparaCab and cursorPrinc are shared by every action, and most actions end in
 * refreshConsulta, which rebuilds the list and reloads the header. Fetching, returning, sending,
 * deleting and manual item entry run in other activities started with startActivityForResult. When
 * one returns, onActivityResult reloads the configuration and the selected order, refreshes the
 * list, and then either processes a scan or optionally prints.
 */
package cf.manut.Separacao;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import cf.atualiza.AtualizaMemo;
import cf.bd.Banco;
import cf.bean.AlmoxSeparaCab;
import cf.bean.AlmoxSeparaIte;
import cf.bean.AlmoxSeparador;
import cf.bean.Configuracao;
import cf.bib.BibGeral;
import cf.bib.Dialogo;
import cf.bib.Mensagem;
import cf.bib.SpinnerAdapterBasico;
import cf.manut.listas.ListaPedidos;
import cf.manut.utilitarios.ExcluirPedido;
import cf.manut.utilitarios.ImprimirThread;
import cf.separador.R;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class SeparacaoLista extends AppCompatActivity {

    /**
     * Local database access. The code here checks isProcessoOk after each call and reads
     * getMensagemErro for the text, rather than relying on exceptions; limpaErros resets the flag
     * after an error has been shown.
     */
    private Banco bd;

    /**
     * User configuration loaded by carregaConfiguracao. It is read for the separator id, the error
     * sound, the printer key and the password requirements of the return and send flows.
     */
    private Configuracao configuracao;

    private InputMethodManager imm;

    /**
     * Adapter over the current product cursor. Its cursor is closed before a new one replaces it
     * in refreshConsulta, and again in onStop.
     */
    private SeparacaoListaCursorAdapter cursorPrinc;

    private ListView listaProds;
    private EditText txtPesquisar;

    private RadioButton rbPendentes;
    private RadioButton rbSeparados;

    private ImageButton btnBarras;
    private Button btnBuscar;
    private Button btnEnviar;
    private Button btnObsCab;
    private Button btnLogoff;

    private TextView lblPedvenda_id;
    private TextView lblTotal;
    private TextView lblCliente;
    private TextView lblEndereco;
    private TextView lblTransportador;
    private TextView lblVendedor;
    private TextView lblRota;
    private TextView lblObservacao;

    /**
     * Header of the selected order, reloaded on every refresh by carregaCabecalho; it may be null.
     * leCodigoBarras reads getReconferencia from it to choose between separation rules (0) and
     * conference rules (above 0).
     */
    private AlmoxSeparaCab almoxSeparaCab;
    private TextView lblStatus;

    private TextView lblSeparador;
    private LinearLayout layoutCabecalhoDetalhe;

    /**
     * Colours available in the current order, loaded by carregaDadosComboCor into cmbCores.
     */
    private ArrayList<String> listaCores;
    private Spinner cmbCores;
    private TextView lblCor;
    private LinearLayout linhaEspacoCor;
    private LinearLayout linhaEspacoLista;
    private LinearLayout linhaControlesCor;

    /**
     * Mirror the MOSTRAR_DETALHES_PEDIDO and MOSTRAR_CONTROLES_COR preferences, where 1 means
     * visible.
     */
    private boolean lMostrarDetalhes;
    private boolean lMostrarCor;

    /**
     * Id of the order header being worked on, read from the ALMOXSELECIONADO_ID preference. A
     * value of 0 or below means no order is selected, and leCodigoBarras and editarObservacao
     * refuse to act.
     */
    private int nAlmoxSelecionado;

    /**
     * Detail flag persisted as the SEPARACAOLISTA_DETALHES preference by salvarParametros and
     * reapplied from it after refreshes.
     */
    private int mostrarDetalhes;

    public int getMostrarDetalhes() {
        return mostrarDetalhes;
    }

    /**
     * Forwards the value to mostrarOcultarDetalhes as a boolean: only 1 counts as shown, so 0 or
     * any other number counts as hidden.
     */
    public void setMostrarDetalhes(int mostrarDetalhes) {
        this.mostrarDetalhes = mostrarDetalhes;
        mostrarOcultarDetalhes(this.mostrarDetalhes == 1);
    }

    /**
     * One listener shared by both radio buttons, so switching between pending and separated hides
     * the keyboard and rebuilds the list.
     */
    private View.OnClickListener funcaoRefresh;

    /* ROTINA ONCREATE
     ***************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // All view setup runs inside one try block, so any exception during creation ends in an
        // error dialog instead of a crash.
        super.onCreate(savedInstanceState);

        try {

            setContentView(R.layout.separacaolista);

            listaProds = (ListView) findViewById(R.id.separacaoLista_listaprods);

            rbPendentes = (RadioButton) findViewById(R.id.separacaoLista_rbPendentes);
            rbSeparados = (RadioButton) findViewById(R.id.separacaoLista_rbSeparados);
            txtPesquisar = (EditText) findViewById(R.id.separacaoLista_txtPesquisar);
            lblSeparador = (TextView) findViewById(R.id.separacaoLista_lblSeparador);

            btnBuscar = (Button) findViewById(R.id.separacaoLista_btnBuscar);
            btnEnviar = (Button) findViewById(R.id.separacaoLista_btnEnviar);
            btnObsCab = (Button) findViewById(R.id.separacaoLista_btnObsCab);
            btnLogoff = (Button) findViewById(R.id.separacaoLista_btnLogoff);

            btnBarras = (ImageButton) findViewById(R.id.separacaoLista_btnBarras);

            lblPedvenda_id = findViewById(R.id.separacaoLista_lblPedvenda_id);
            lblTotal = findViewById(R.id.separacaoLista_lblTotal);
            lblCliente = findViewById(R.id.separacaoLista_lblCliente);
            lblEndereco = findViewById(R.id.separacaoLista_lblEndereco);
            lblTransportador = findViewById(R.id.separacaoLista_lblTransportador);
            lblRota = findViewById(R.id.separacaoLista_lblRota);
            lblVendedor = findViewById(R.id.separacaoLista_lblVendedor);
            lblObservacao = findViewById(R.id.separacaoLista_lblObservacao);

            lblStatus = (TextView) findViewById(R.id.separacaoLista_lblStatus);

            layoutCabecalhoDetalhe = (LinearLayout) findViewById(R.id.separacaoLista_layoutCabecalhoDetalhe);

            lblCor = (TextView) findViewById(R.id.separacaoLista_lblCor);
            linhaEspacoCor = (LinearLayout) findViewById(R.id.separacaoLista_linhaEspacoCor);
            linhaEspacoLista = (LinearLayout) findViewById(R.id.separacaoLista_linhaEspacoLista);
            linhaControlesCor = (LinearLayout) findViewById(R.id.separacaoLista_linhaControlesCor);
            cmbCores = findViewById(R.id.separacaoLista_cmbCores);
            listaCores = null;

            // The font size from BibGeral is applied only when it is positive; 0 or below keeps
            // the sizes defined in the layout.
            float nTamanhoFonte = BibGeral.tamanhoFontePx(this);

            if (nTamanhoFonte > 0) {

                rbPendentes.setTextSize(nTamanhoFonte);
                rbSeparados.setTextSize(nTamanhoFonte);
                txtPesquisar.setTextSize(nTamanhoFonte);
                lblSeparador.setTextSize(nTamanhoFonte);
                btnBuscar.setTextSize(nTamanhoFonte);
                btnEnviar.setTextSize(nTamanhoFonte);
                btnObsCab.setTextSize(nTamanhoFonte);
                btnLogoff.setTextSize(nTamanhoFonte);
                lblPedvenda_id.setTextSize(nTamanhoFonte);
                lblTotal.setTextSize(nTamanhoFonte);
                lblCliente.setTextSize(nTamanhoFonte);
                lblEndereco.setTextSize(nTamanhoFonte);
                lblTransportador.setTextSize(nTamanhoFonte);
                lblRota.setTextSize(nTamanhoFonte);
                lblVendedor.setTextSize(nTamanhoFonte);
                lblStatus.setTextSize(nTamanhoFonte);
                lblCor.setTextSize(nTamanhoFonte);

                lblObservacao.setTextSize(nTamanhoFonte);
                // A minimum height of 0 lets the observation label shrink to its text at the new
                // font size.
                lblObservacao.setMinHeight(0);

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btnBarras.getLayoutParams();
                // The scan button height follows the font, for example a size of 18.4 rounds to
                // 18, and 18 * 8 gives a height of 144 pixels.
                params.height = Math.round(nTamanhoFonte) * 8;
                btnBarras.setLayoutParams(params);
            }

            // The detail header defaults to visible (default 1), while the colour controls default
            // to hidden (default 0).
            lMostrarDetalhes = (BibGeral.prefsLer(this, "MOSTRAR_DETALHES_PEDIDO", 1) == 1);

            if (lMostrarDetalhes) {
                layoutCabecalhoDetalhe.setVisibility(View.VISIBLE);
            } else layoutCabecalhoDetalhe.setVisibility(View.GONE);

            lMostrarCor = (BibGeral.prefsLer(this, "MOSTRAR_CONTROLES_COR", 0) == 1);

            if (lMostrarCor) {
                linhaEspacoCor.setVisibility(View.VISIBLE);
                linhaEspacoLista.setVisibility(View.VISIBLE);
                linhaControlesCor.setVisibility(View.VISIBLE);

            } else {
                linhaEspacoCor.setVisibility(View.GONE);
                linhaEspacoLista.setVisibility(View.GONE);
                linhaControlesCor.setVisibility(View.GONE);
            }

            ZerarStatus();

            // If no order is stored, the database picks the priority order. Only NALMOX_INTERFACE
            // is written here; onActivityResult compares that value with ALMOXSELECIONADO_ID to
            // decide whether the colour combo must be reloaded.
            nAlmoxSelecionado = BibGeral.prefsLer(this, "ALMOXSELECIONADO_ID", 0);

            bd = new Banco(getApplicationContext());

            if (bd.isProcessoOk()) {

                if (nAlmoxSelecionado == 0) {

                    nAlmoxSelecionado = bd.buscaAlmoxSelecionadoPrioridade();

                    BibGeral.prefsSalvar(this, "NALMOX_INTERFACE", String.valueOf(nAlmoxSelecionado));
                }
            }

            if (bd.isProcessoOk()) {

                // Handlers are wired only while the database is fine and carregaConfiguracao did
                // not throw; otherwise the screen stays without listeners.
                if (carregaConfiguracao()) {

                    imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                    // Both the IME Done action and a hardware Enter key-down send the typed text
                    // to leCodigoBarras. The listener returns true for every action, so the event
                    // counts as handled even when nothing was read.
                    txtPesquisar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                            if (actionId == EditorInfo.IME_ACTION_DONE) {
                                leCodigoBarras(txtPesquisar.getText().toString());
                            } else if (event != null) {
                                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                    if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                                        leCodigoBarras(txtPesquisar.getText().toString());
                                    }
                                }
                            }

                            return true;
                        }
                    });

                    funcaoRefresh = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            InputMethodManager inputManager = (InputMethodManager) SeparacaoLista.this.getSystemService(AppCompatActivity.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(SeparacaoLista.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                            refreshConsulta();
                        }
                    };


                    rbSeparados.setOnClickListener(funcaoRefresh);
                    rbPendentes.setOnClickListener(funcaoRefresh);

                    btnBuscar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            buscarNovoPedido();
                        }
                    });

                    btnEnviar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            enviarPedidoSeparado();
                        }
                    });

                    btnObsCab.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            editarObservacao();
                        }
                    });

                    btnLogoff.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SeparacaoLista.this.finish();
                        }
                    });

                    // Hides the keyboard now, and the soft input mode keeps it hidden whenever the
                    // window regains focus.
                    imm.hideSoftInputFromWindow(txtPesquisar.getWindowToken(), 0);

                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                    // The combo is filled before its listener is attached; from then on each
                    // selection change rebuilds the list with the chosen colour.
                    carregaDadosComboCor();

                    cmbCores.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> arg0, View v, int arg2, long arg3) {

                            InputMethodManager inputManager = (InputMethodManager) SeparacaoLista.this.getSystemService(AppCompatActivity.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(SeparacaoLista.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                            refreshConsulta();
                        }


                        @Override
                        public void onNothingSelected(AdapterView<?> arg0) {
                        }
                    });

                    // refreshConsulta restores the scroll position saved earlier; the detail flag
                    // is then parsed from its stored string, which defaults to "0".
                    refreshConsulta();
                    setMostrarDetalhes(Integer.parseInt(BibGeral.prefsLer(this, "SEPARACAOLISTA_DETALHES", "0")));

                    // Botao Barras
                    btnBarras.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Clears the status before scanning. The scanner result comes back in
                            // onActivityResult under IntentIntegrator.REQUEST_CODE.
                            SeparacaoLista.this.ZerarStatus();

                            IntentIntegrator intent = new IntentIntegrator(SeparacaoLista.this);
                            intent.initiateScan();
                        }
                    });
                }
            } else {
                // The database failed to open or to resolve the order, so only the error is shown
                // and no handlers are wired.
                Mensagem.erro(this, bd.getMensagemErro());
            }
        } catch (Exception e) {
            Mensagem.erro(this, "Erro ao criar interface de separacao.\n " + e.getMessage());
        }
    }

    @Override
    public void onStop() {
        // Saves the position and detail flag, then closes the cursor and the database. Exceptions
        // are ignored so that super.onStop always runs.
        try {

            salvarParametros(this);

            if (cursorPrinc != null) {
                cursorPrinc.getCursor().close();
            }

            bd.fechaBanco();

        } catch (Exception e) {

        }

        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Saves the same values as onStop, so the position and detail flag survive when the
        // activity is recreated.
        salvarParametros(this);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestart() {
        super.onRestart();

        // After returning to this screen, the list is rebuilt and the detail flag is reapplied
        // from preferences.
        refreshConsulta();

        setMostrarDetalhes(Integer.parseInt(BibGeral.prefsLer(this, "SEPARACAOLISTA_DETALHES", "0")));
    }

    //
    // Rotina para setar a posicao da lista, limitada ao ultimo item
    //
    private boolean setarPosicaoLista(int posicao) {

        // Moves the list to a saved row, clamped to the last row; for example, 12 with 5 rows
        // selects row 4. Negative positions and empty lists are ignored. The method returns false
        // only when an exception occurs, for example when no adapter is set.
        boolean lProcessoOk = true;

        try {

            if (posicao >= 0) {

                if (listaProds.getAdapter().getCount() > 0) {

                    if (posicao >= listaProds.getAdapter().getCount()) {
                        posicao = listaProds.getAdapter().getCount() - 1;
                    }

                    listaProds.setSelection(posicao);

                }
            }

        } catch (Exception e) {
            lProcessoOk = false;
        }

        return lProcessoOk;
    }

    /* Menu ***************************************************/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.separacaolista_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every menu choice first clears the status label. Errors are shown in a dialog and make
        // the method return false.
        boolean lProcessoOk = true;

        try {

            ZerarStatus();

            if (item.getItemId() == R.id.separacaoLista_menu_devolverConferente) { // Devolver ao conferente

                devolverPedido();

            } else if (item.getItemId() == R.id.separacaoLista_menu_ordemLocal) { // Ordem Local

                // Each ordering option stores its key in ORDEM_PRODUTOS and refreshes, so the list
                // is rebuilt under the new setting.
                BibGeral.prefsSalvar(this, "ORDEM_PRODUTOS", "ORDEM_LOCAL");

                refreshConsulta();

            } else if (item.getItemId() == R.id.separacaoLista_menu_ordemLocalDesc) { // Ordem Local Desc

                BibGeral.prefsSalvar(this, "ORDEM_PRODUTOS", "ORDEM_LOCAL_DESC");

                refreshConsulta();

            } else if (item.getItemId() == R.id.separacaoLista_menu_ordemNome) { // Ordem Nome

                BibGeral.prefsSalvar(this, "ORDEM_PRODUTOS", "ORDEM_NOME");

                refreshConsulta();

            } else if (item.getItemId() == R.id.separacaoLista_menu_ordemGrupoSub) { // Ordem Grupo Subgrupo

                BibGeral.prefsSalvar(this, "ORDEM_PRODUTOS", "ORDEM_GRUPOSUB");

                refreshConsulta();

            } else if (item.getItemId() == R.id.separacaoLista_menu_ordemCor) { // Ordem Cor

                BibGeral.prefsSalvar(this, "ORDEM_PRODUTOS", "ORDEM_COR");

                refreshConsulta();

            } else if (item.getItemId() == R.id.separacaoLista_menu_reconferir) { // Conferir novamente todo o pedido


                // Asks for confirmation before redoing the whole order; only SIM runs
                // desfazerSeparacao.
                Dialogo dialogo = new Dialogo(this, "CONFERIR NOVAMENTE TODO O PEDIDO ?", "Confirma ?");

                dialogo.builder.setNegativeButton("NAO", null);
                dialogo.builder.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int arg) {
                        desfazerSeparacao();
                    }
                });

                dialogo.show();

            } else if (item.getItemId() == R.id.separacaoLista_menu_imprimir) { // Imprimir

                imprimirCodigoDeBarras();

            } else if (item.getItemId() == R.id.separacaoLista_menu_alternarpedido) { // ALTERNAR PEDIDO

                alternarPedido();

            } else if (item.getItemId() == R.id.separacaoLista_menu_listaPedidos) {

                Intent intent = new Intent(this, ListaPedidos.class);
                // Uses request code 0, so on return onActivityResult reloads the configuration and
                // the selected order, and refreshes.
                startActivityForResult(intent, 0);

            } else if (item.getItemId() == R.id.separacaoLista_menu_excluirPedido) {

                excluirPedido();

            } else if (item.getItemId() == R.id.separacaoLista_menu_buscarPedidoOutraArea) // Buscar Pedido Outra Area
            {
                buscarPedidoAreaDiferente();

            } else if (item.getItemId() == R.id.separacaoLista_menu_detalhes) {

                // Toggles the detail header: a stored 1 becomes 0, and any other value, including
                // 0, becomes 1.
                int nMostrarDetalhes = BibGeral.prefsLer(this, "MOSTRAR_DETALHES_PEDIDO", 1);

                if (nMostrarDetalhes == 1) {
                    nMostrarDetalhes = 0;
                } else nMostrarDetalhes = 1;

                BibGeral.prefsSalvar(this, "MOSTRAR_DETALHES_PEDIDO", nMostrarDetalhes);

                lMostrarDetalhes = (nMostrarDetalhes == 1);

                if (lMostrarDetalhes) {
                    layoutCabecalhoDetalhe.setVisibility(View.VISIBLE);
                } else layoutCabecalhoDetalhe.setVisibility(View.GONE);

            } else if (item.getItemId() == R.id.separacaoLista_menu_OcultarMostrarCor) {

                // Toggles the colour controls. refreshConsulta filters by colour only while this
                // preference is 1, so hiding the controls also drops the colour filter.
                int nMostrarCor = BibGeral.prefsLer(this, "MOSTRAR_CONTROLES_COR", 0);

                if (nMostrarCor == 1) {
                    nMostrarCor = 0;
                } else nMostrarCor = 1;

                BibGeral.prefsSalvar(this, "MOSTRAR_CONTROLES_COR", nMostrarCor);

                lMostrarCor = (nMostrarCor == 1);

                if (lMostrarCor) {
                    linhaEspacoCor.setVisibility(View.VISIBLE);
                    linhaEspacoLista.setVisibility(View.VISIBLE);
                    linhaControlesCor.setVisibility(View.VISIBLE);

                } else {
                    linhaEspacoCor.setVisibility(View.GONE);
                    linhaEspacoLista.setVisibility(View.GONE);
                    linhaControlesCor.setVisibility(View.GONE);
                }


                refreshConsulta();

            } else if (item.getItemId() == R.id.separacaoLista_menu_OcultarMostrarItemEstoque) {
                // Toggles the stock display flag in MOSTRAR_ITEM_ESTOQUE and rebuilds the list
                // under the new setting.
                int nMostrar = BibGeral.prefsLer(this, "MOSTRAR_ITEM_ESTOQUE", 0);

                if (nMostrar == 1) {
                    nMostrar = 0;
                } else nMostrar = 1;

                BibGeral.prefsSalvar(this, "MOSTRAR_ITEM_ESTOQUE", nMostrar);

                refreshConsulta();

            } else if (item.getItemId() == R.id.separacaoLista_menu_OcultarMostrarItemObs) {
                // Same toggle for MOSTRAR_ITEM_OBSERVACAO, followed by a list rebuild.
                int nMostrar = BibGeral.prefsLer(this, "MOSTRAR_ITEM_OBSERVACAO", 0);

                if (nMostrar == 1) {
                    nMostrar = 0;
                } else nMostrar = 1;

                BibGeral.prefsSalvar(this, "MOSTRAR_ITEM_OBSERVACAO", nMostrar);

                refreshConsulta();

            }


        } catch (Exception e) {
            Mensagem.erro(this, e.getMessage());
            lProcessoOk = false;
        }

        return lProcessoOk;
    }

    /**
     * RESULTADO DA REQUISICAO DE ACTIVITIES
     **************/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Runs for every returning child activity, including the scanner. The configuration is
        // reloaded and the selected order id is read again from preferences.
        carregaConfiguracao();

        nAlmoxSelecionado = BibGeral.prefsLer(this, "ALMOXSELECIONADO_ID", 0);

        // NALMOX_INTERFACE holds the order the colour combo was loaded for; a parse failure leaves
        // 0. For example, a stored "0" and a selection of 57 differ, so "57" is saved and the
        // colours are reloaded.
        int nAlmoxInterface = 0;

        try {
            nAlmoxInterface = Integer.parseInt(BibGeral.prefsLer(this, "NALMOX_INTERFACE", "0"));
        } catch (Exception e) {

        }

        if (nAlmoxSelecionado != nAlmoxInterface) {

            BibGeral.prefsSalvar(this, "NALMOX_INTERFACE", String.valueOf(nAlmoxSelecionado));

            carregaDadosComboCor();
        }

        // The list is rebuilt before the scan is handled; leCodigoBarras rebuilds it again when it
        // ends.
        refreshConsulta();

        // Only non-blank scanner content is copied to the search field and processed as a read; a
        // cancelled scan changes nothing else.
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (result != null) {
                String barcode = result.getContents();
                if (barcode != null) {

                    if (barcode.trim().length() > 0) {
                        txtPesquisar.setText(barcode);
                        leCodigoBarras(txtPesquisar.getText().toString());
                    }
                }
            }

        } else {

            String imprimir;

            // Printing is considered only when a printer key is configured, and it runs only when
            // IMPRESSAO.IMPRIMIR is exactly "SIM". Otherwise the detail flag is reapplied instead.
            if (configuracao != null && configuracao.getImpressoraChave() != null && configuracao.getImpressoraChave().trim().length() > 0) {
                imprimir = BibGeral.prefsLer(this, "IMPRESSAO.IMPRIMIR", "").trim();
            } else {
                imprimir = "NAO";
            }

            if (imprimir != null && imprimir.trim().length() > 0 && imprimir.trim().equals("SIM")) {
                imprimirCodigoDeBarras();
            } else {
                setMostrarDetalhes(Integer.parseInt(BibGeral.prefsLer(this, "SEPARACAOLISTA_DETALHES", "0")));
            }
        }

    }

    //
    // ROTINA DE REFRESH
    //
    public void refreshConsulta() {

        // Rebuilds the product list for the selected order, then reloads the header. The search
        // field is cleared and focused whether or not the query succeeded, so the next read starts
        // from blank.
        try {

            // The previous cursor is closed and the adapter is detached before a new query runs.
            if (cursorPrinc != null) {
                cursorPrinc.getCursor().close();
            }

            listaProds.setAdapter(null);

            String cCor = "";

            // An empty colour is passed when the colour controls are hidden.
            if (BibGeral.prefsLer(this, "MOSTRAR_CONTROLES_COR", 0) == 1) {
                cCor = retornaCorSelecionada();
            }

            // A checked Pendentes button lists pending items; otherwise the separated items are
            // listed.
            cursorPrinc = new SeparacaoListaCursorAdapter(this, bd.listarProdutosSeparacao(rbPendentes.isChecked(), nAlmoxSelecionado, cCor));

            if (bd.isProcessoOk()) {

                cursorPrinc.setConfiguracao(configuracao);
                listaProds.setAdapter(cursorPrinc);

                // The position comes from the preference written by salvarParametros in onStop and
                // onSaveInstanceState. Refreshes during one visit therefore return to the position
                // saved at the last stop, not to where the user has since scrolled.
                int posicao = Integer.parseInt(BibGeral.prefsLer(this, "SEPARACAOLISTA_POSICAO", "0"));

                this.setarPosicaoLista(posicao);

                carregaCabecalho();

            } else {
                Mensagem.erro(this, bd.getMensagemErro());
                listaProds.setAdapter(null);
            }

            txtPesquisar.setText("");
            txtPesquisar.getText().clear();
            txtPesquisar.clearComposingText();
            txtPesquisar.requestFocus();

        } catch (Exception e) {
            Mensagem.erro(this, "Erro refreshConsulta().\n " + e.getMessage());
        }
    }

    //
    // Rotina para carregar a configuracao do usuario
    //
    public boolean carregaConfiguracao() {

        // Loads the configuration and writes the separator's name into the label. The fallback
        // texts are NAO ENCONTRADO when no separator is returned and ERRO when the lookup fails.
        // Database errors are shown but still return true; the method returns false only on an
        // exception.
        boolean retorno = true;

        try {

            configuracao = bd.retornaConfiguracao();

            if (bd.isProcessoOk()) {

                AlmoxSeparador almoxSeparador = bd.retornaSeparador(configuracao.getAlmoxSeparador_id());

                if (bd.isProcessoOk()) {

                    if (almoxSeparador == null) {
                        lblSeparador.setText("SEPARADOR : " + "NAO ENCONTRADO");
                    } else {
                        lblSeparador.setText("SEPARADOR : " + almoxSeparador.getNome());
                    }
                } else {
                    lblSeparador.setText("SEPARADOR : " + "ERRO");
                }
            }

            if (!bd.isProcessoOk()) {
                Mensagem.erro(this, bd.getMensagemErro());
            }

        } catch (Exception e) {
            Mensagem.erro(this, "Erro carregaConfiguracao().\n " + e.getMessage());
            retorno = false;
        }

        return retorno;
    }

    //
    // Rotina para carregar os dados do combo
    //
    public boolean carregaDadosComboCor() {

        // Reloads the colours of the selected order into the combo. The adapter is replaced only
        // when the query succeeded and returned a list, and the entry "TODAS AS CORES" is then
        // selected by its position.
        boolean retorno = true;

        try {

            listaCores = null;

            if (bd.isProcessoOk()) {
                listaCores = bd.listarCoresPedido(nAlmoxSelecionado);
            }

            if (bd.isProcessoOk() && listaCores != null) {
                SpinnerAdapterBasico coresAdapter = new SpinnerAdapterBasico(this, listaCores);
                cmbCores.setAdapter(coresAdapter);

                cmbCores.setSelection(listaCores.indexOf("TODAS AS CORES"));
            }

            if (!bd.isProcessoOk()) {
                Mensagem.erro(this, bd.getMensagemErro());
            }

        } catch (Exception e) {
            Mensagem.erro(this, "Erro carregaDadosComboCor().\n " + e.getMessage());
            retorno = false;
        }

        return retorno;
    }

    //
    // Rotina para carregar o cabecalho com dados do pedido
    //
    public boolean carregaCabecalho() {

        // Clears every header label first, so a missing header leaves blanks. The logoff button
        // stays visible unless a header is found, which means logging off is only offered when no
        // order is loaded.
        boolean retorno = true;

        try {

            almoxSeparaCab = bd.retornaAlmoxSeparaCab(nAlmoxSelecionado);

            lblPedvenda_id.setText("");
            lblTotal.setText("");
            lblCliente.setText("");
            lblEndereco.setText("");
            lblTransportador.setText("");
            lblVendedor.setText("");
            lblObservacao.setText("");

            lblRota.setText("");
            lblRota.setBackgroundColor(Color.TRANSPARENT);

            btnLogoff.setVisibility(View.VISIBLE);

            if (bd.isProcessoOk()) {

                if (almoxSeparaCab != null) {
                    lblPedvenda_id.setText("Pedido: " + almoxSeparaCab.getPedvenda_id());

                    // Formats with grouping and two decimals using the device locale's separators;
                    // for example, 1234.5 shows as 1,234.50 or 1.234,50.
                    DecimalFormat dfDois = new DecimalFormat("###,###,###,##0.00");
                    lblTotal.setText("Valor: " + dfDois.format(almoxSeparaCab.getValorTotalPedido()));

                    lblCliente.setText("Cliente: " + "(" + almoxSeparaCab.getCliFor_id() + ")" + " " + almoxSeparaCab.getCliNome());

                    lblEndereco.setText("Endereco: " + almoxSeparaCab.getCliRua() + ", " + almoxSeparaCab.getCliNumeroRua() + ", " + almoxSeparaCab.getCliBairro() + " - " + almoxSeparaCab.getCidadeNome());

                    lblTransportador.setText("Transp.: " + almoxSeparaCab.getTransportadorNome());
                    lblVendedor.setText("Vendedor: " + almoxSeparaCab.getVendedorNome());
                    lblObservacao.setText("Obs.: " + almoxSeparaCab.getObservacao());

                    lblRota.setText("Rota: " + almoxSeparaCab.getRotaNome());

                    // The route colour is stored without a leading '#', so "FF0000" becomes
                    // "#FF0000". A value Color.parseColor cannot read throws, which the outer
                    // catch reports after the route text has already been set.
                    if (almoxSeparaCab.getRotaCor().length() > 0) {
                        lblRota.setBackgroundColor(Color.parseColor("#" + almoxSeparaCab.getRotaCor()));
                        lblRota.setTextColor(Color.BLACK);
                    } else {
                        lblRota.setBackgroundColor(Color.TRANSPARENT);
                    }

                    btnLogoff.setVisibility(View.GONE);
                }

            } else {
                Mensagem.erro(this, bd.getMensagemErro());
            }
        } catch (Exception e) {
            Mensagem.erro(this, "Erro carregaCabecalho().\n " + e.getMessage());
            retorno = false;
        }

        return retorno;
    }

    //
    // Rotina para ler o código de barras
    //
    public void leCodigoBarras(String codigoBarras) {

        // Validates a read in steps that each run only if the previous ones passed, adding each
        // failure to mensagemErro on a new line. A blank code skips everything except the final
        // refresh, which always runs from the finally block.
        boolean lProcessoOk = true;
        boolean lProcessoManual = false;

        String mensagemErro = "";

        try {

            AlmoxSeparaIte almoxSeparaIte = null;

            try {

                // The no-order check runs before the blank check, but its message is shown only
                // for non-blank codes.
                if (nAlmoxSelecionado <= 0) {
                    lProcessoOk = false;
                    mensagemErro = mensagemErro + "\n" + "NENHUM PEDIDO SELECIONADO";
                }

                if (codigoBarras.toString().trim().length() > 0) {

                    if (lProcessoOk) {
                        almoxSeparaIte = bd.retornaAlmoxSeparaIteBarras(codigoBarras, nAlmoxSelecionado);
                    }

                    if (lProcessoOk) {

                        if (!bd.isProcessoOk()) {
                            lProcessoOk = false;
                            mensagemErro = mensagemErro + "\n" + bd.getMensagemErro();
                        }
                    }

                    if (lProcessoOk) {
                        // An id of 0 or below counts as not found, the same as a null item.
                        if (almoxSeparaIte == null || almoxSeparaIte.get_id() <= 0) {
                            lProcessoOk = false;
                            mensagemErro = mensagemErro + "\n" + "NAO ENCONTRADO";
                        }
                    }

                    if (lProcessoOk) {

                        // When BibGeral.isCodigoBarrasUnico accepts the code, the item's mode for
                        // the current phase must equal BibGeral.codBarraTodos. A reconferencia of
                        // 0 checks the separation mode, above 0 checks the conference mode, and a
                        // negative value checks neither.
                        if (BibGeral.isCodigoBarrasUnico(codigoBarras)) {
                            if (almoxSeparaCab.getReconferencia() == 0) {

                                if (almoxSeparaIte.getAlmoxCodbarraSeparacao() != BibGeral.codBarraTodos) {
                                    lProcessoOk = false;
                                    mensagemErro = mensagemErro + "\n" + "MODO DE SEPARACAO DEVE SER 2 PARA NUMERO DE SERIE";
                                }
                            } else {
                                if (almoxSeparaCab.getReconferencia() > 0) {

                                    if (almoxSeparaIte.getAlmoxCodbarraConferencia() != BibGeral.codBarraTodos) {
                                        lProcessoOk = false;
                                        mensagemErro = mensagemErro + "\n" + "MODO DE CONFERENCIA DEVE SER 2 PARA NUMERO DE SERIE";
                                    }
                                }
                            }
                        }
                    }

                    if (lProcessoOk) {

                        // Picks the mode of the current phase; for example, a reconferencia of 0
                        // with a separation mode of codBarraInfManual, or a reconferencia of 2
                        // with a conference mode of codBarraInfManual, both open the manual item
                        // screen.
                        lProcessoManual = ((almoxSeparaCab.getReconferencia() == 0 && almoxSeparaIte.getAlmoxCodbarraSeparacao() == BibGeral.codBarraInfManual)
                                ||
                                (almoxSeparaCab.getReconferencia() > 0 && almoxSeparaIte.getAlmoxCodbarraConferencia() == BibGeral.codBarraInfManual));

                        if (lProcessoManual) {

                            ZerarStatus();

                            Intent intent = new Intent(this, SeparacaoItemTela.class);

                            intent.putExtra("ALMOXSEPARAITE_ID", almoxSeparaIte.get_id());
                            intent.putExtra("ABREPORBARRAS", 1);

                            // This screen returns with request code 0, not the scanner code, so
                            // onActivityResult takes its print-or-details branch afterwards.
                            startActivityForResult(intent, 0);

                        } else {

                            // In the automatic modes, the database records the read directly
                            // against the selected order.
                            if (!bd.incluiSeparacaoCodigoBarras(codigoBarras, nAlmoxSelecionado)) {
                                lProcessoOk = false;
                                mensagemErro = mensagemErro + "\n" + bd.getMensagemErro();
                            }

                        }
                    }

                    // The manual path shows no status and plays no sound, because the item screen
                    // takes over.
                    if (!lProcessoManual) {

                        if (!lProcessoOk) {

                            if (configuracao.somErro()) {
                                // The player releases itself when playback completes.
                                MediaPlayer ring = MediaPlayer.create(this, R.raw.erro1);
                                ring.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        mp.release();
                                    }
                                });
                                ring.start();
                            }

                            lblStatus.setVisibility(View.VISIBLE);
                            lblStatus.setText("ERRO " + mensagemErro);
                            lblStatus.setTextColor(Color.RED);

                            // Clears the database error after showing it, so the failed read does
                            // not leave the error flag set for later calls.
                            bd.limpaErros();

                        } else {
                            lblStatus.setVisibility(View.VISIBLE);
                            lblStatus.setText("Ultima leitura: " + codigoBarras);
                            lblStatus.setTextColor(Color.WHITE);
                        }
                    }
                }

            } catch (Exception e) {
                Mensagem.erro(this, "Erro leCodigoBarras .\n " + e.getMessage());
            }

        } finally {
            refreshConsulta();
        }

    }

    /**
     * Undoes the separation of the selected order through the database. If the separated view was
     * showing, it switches to pending; setChecked does not fire the click listener, so the refresh
     * is called explicitly.
     */
    public void desfazerSeparacao() {

        try {

            ZerarStatus();

            if (!bd.desfazerSeparacao(nAlmoxSelecionado)) {
                Mensagem.erro(this, bd.getMensagemErro());
                bd.limpaErros();
            }

            if (rbSeparados.isChecked()) {
                rbPendentes.setChecked(true);
            }

            refreshConsulta();


        } catch (Exception e) {
            Mensagem.erro(this, "desfazerSeparacao .\n " + e.getMessage());
        }

    }

    //
    // BUSCAR NOVO PEDIDO
    //
    public void buscarNovoPedido() {

        // Fetches the next order through AtualizaMemo with PROXIMOPEDIDO set to 1 and AREA set to
        // the separator's type, but only if a separator is configured and the separator is under
        // its order limit.
        try {

            ZerarStatus();

            bd.limpaErros();

            if (configuracao.getAlmoxSeparador_id() > 0) {

                int nQtdPedidosEmSeparacao = bd.qtdPedidosEmSeparacao();

                AlmoxSeparador almoxSeparador = bd.retornaSeparador(configuracao.getAlmoxSeparador_id());

                if (bd.isProcessoOk()) {

                    boolean lOk = true;

                    // The limit is 2 unless the separator sets a positive quantity, which is
                    // capped at 2. For example, 5 gives 2, 1 gives 1, and 0 gives 2. Fetching is
                    // refused once the orders in progress reach the limit.
                    int nPedidosMax = 2;

                    if (almoxSeparador.getQtdPedidos() > 0){
                        nPedidosMax = almoxSeparador.getQtdPedidos();

                        if (nPedidosMax>2) nPedidosMax = 2;
                    }

                    if (nQtdPedidosEmSeparacao >= nPedidosMax) {
                        lOk = false;
                        Mensagem.erro(this, "NAO E POSSIVEL BUSCAR NOVO PEDIDO... " + "\nJA EXISTEM " + nQtdPedidosEmSeparacao + " PEDIDOS CARREGADOS PARA SEPARAR!!!");
                    }

                    if (lOk) {

                        Intent intent = new Intent(this, AtualizaMemo.class);

                        intent.putExtra("SEPARADOR", 0);
                        intent.putExtra("PROXIMOPEDIDO", 1);
                        intent.putExtra("DEVOLVER", 0);
                        intent.putExtra("ENVIAR", 0);
                        intent.putExtra("LISTAAREA", 0);
                        intent.putExtra("AREA", almoxSeparador.getTipo());

                        startActivityForResult(intent, 0);

                    }

                } else {
                    Mensagem.erro(this, bd.getMensagemErro());
                }

            } else {
                Mensagem.erro(this, "SELECIONE O SEPARADOR ANTES");
            }

        } catch (Exception e) {
            Mensagem.erro(this, "Erro buscarNovoPedido .\n " + e.getMessage());
        }
    }

    //
    // ROTINA DE DEVOLVER O PEDIDO
    //
    public void devolverPedido() {

        try {

            ZerarStatus();

            // After confirmation, an ExigeSenhaDevolucao value of "SIM" routes the return through
            // the supervisor password screen; any other value returns the order directly.
            Dialogo dialogo = new Dialogo(this, "DEVOLVER O PEDIDO PARA O CONFERENTE ?", "TEM CERTEZA ?");

            dialogo.builder.setNegativeButton("Nao", null);
            dialogo.builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int arg) {

                    if (configuracao.getExigeSenhaDevolucao().equals("SIM")) {
                        SeparacaoLista.this.devolverPedidoDialog();
                    } else {
                        SeparacaoLista.this.devolverPedidoThread();
                    }
                }
            });

            dialogo.show();

        } catch (Exception e) {
            Mensagem.erro(this, "Erro devolverPedido() .\n " + e.getMessage());
        }

    }

    public void devolverPedidoThread() {

        try {

            // Starts AtualizaMemo as an activity with DEVOLVER set to 1 and every other flag set
            // to 0; its result comes back through onActivityResult like the others.
            Intent intent = new Intent(this, AtualizaMemo.class);

            intent.putExtra("SEPARADOR", 0);
            intent.putExtra("PROXIMOPEDIDO", 0);
            intent.putExtra("DEVOLVER", 1);
            intent.putExtra("ENVIAR", 0);
            intent.putExtra("LISTAAREA", 0);
            intent.putExtra("SUPERVISOR", 0);
            intent.putExtra("AREA", 0);

            startActivityForResult(intent, 0);

        } catch (Exception e) {
            Mensagem.erro(this, "Erro devolverPedidoThread() .\n " + e.getMessage());
        }

    }

    public void devolverPedidoDialog() {

        try {

            // Opens the supervisor password screen; any continuation of the return happens in that
            // screen.
            Intent intent = new Intent(this, SeparacaoDevolverSupervisor.class);

            startActivityForResult(intent, 0);

        } catch (Exception e) {
            Mensagem.erro(this, "Erro devolverPedidoDialog() .\n " + e.getMessage());
        }


    }


    //
    // FUNCAO PARA ENVIAR O PEDIDO UMA VEZ QUE ESTAVA SEPARADO E CONFERIDO
    //
    public void enviarPedidoSeparado() {

        try {

            // Checks the order before sending. Items above the ordered quantity block the send
            // outright. Items still missing ask for confirmation. Critical observations ask for
            // confirmation only when a critical password is required. Otherwise the order is sent.
            ZerarStatus();

            // Reloads the configuration so that the current password rule decides the flow.
            if (bd.isProcessoOk()) {
                carregaConfiguracao();
            }

            if (bd.isProcessoOk()) {

                int nQtdSemSeparar = bd.quantosProdutosSemSeparar(nAlmoxSelecionado);
                int nQtdaMais = bd.quantosProdutosQtdAmais(nAlmoxSelecionado);
                boolean temAlgumaObsCritica = bd.temAlgumaObsCriticaInformada(nAlmoxSelecionado);

                if (bd.isProcessoOk()) {

                    if (nQtdaMais > 0) {
                        // ALGUNS PRODUTOS ESTAO COM A QUANTIDADE SEPARADA MAIOR QUE A QUANTIDADE DO PRODUTO
                        Mensagem.erro(this, "NAO E POSSIVEL ENVIAR O PEDIDO !!" + "\n\n" + "ALGUNS PRODUTOS ESTAO COM A QUANTIDADE SEPARADA " + "\n" + "MAIOR QUE A QUANTIDADE DO PRODUTO. VERIFIQUE.");
                    } else if (nQtdSemSeparar > 0) {

                        // AINDA EXISTEM ALGUNS PRODUTOS SEM SEPARAR
                        Dialogo dialogo = new Dialogo(this, "AINDA FALTAM " + nQtdSemSeparar + " PRODUTOS PARA SEPARAR !!" + "\n\n" + "ENVIAR O PEDIDO COM CRITICA ?", "TEM CERTEZA ?");

                        dialogo.builder.setNegativeButton("NAO", null);
                        dialogo.builder.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface di, int arg) {

                                if (configuracao.isExigeSenhaCritica()) {
                                    SeparacaoLista.this.enviarPedidoCriticaDialog();
                                } else {
                                    SeparacaoLista.this.enviarPedidoSeparadoThread();
                                }
                            }
                        });

                        dialogo.show();
                    } else if (temAlgumaObsCritica && configuracao.isExigeSenhaCritica()) {

                        Dialogo dialogo = new Dialogo(this, "PEDIDO COM CRITICAS DE OBSERVACOES !!" + "\n\n" + "ENVIAR O PEDIDO COM CRITICA ?", "TEM CERTEZA ?");

                        dialogo.builder.setNegativeButton("NAO", null);
                        dialogo.builder.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface di, int arg) {
                                SeparacaoLista.this.enviarPedidoCriticaDialog();
                            }
                        });

                        dialogo.show();

                    } else if (nQtdaMais == 0 && nQtdSemSeparar == 0) {
                        // Enviar o pedido
                        enviarPedidoSeparadoThread();
                    }
                }
            }

            // Shows any database error from the checks and clears it.
            if (!bd.isProcessoOk()) {
                Mensagem.erro(this, bd.getMensagemErro());
                bd.limpaErros();
            }

        } catch (Exception e) {
            Mensagem.erro(this, "Erro enviarPedioSeparado() \n " + e.getMessage());
        }
    }


    public void enviarPedidoSeparadoThread() {

        try {

            // Starts AtualizaMemo with only ENVIAR set to 1.
            Intent intent = new Intent(this, AtualizaMemo.class);

            intent.putExtra("SEPARADOR", 0);
            intent.putExtra("PROXIMOPEDIDO", 0);
            intent.putExtra("DEVOLVER", 0);
            intent.putExtra("ENVIAR", 1);
            intent.putExtra("LISTAAREA", 0);
            intent.putExtra("AREA", 0);

            startActivityForResult(intent, 0);

        } catch (Exception e) {
            Mensagem.erro(this, "Erro enviarPedidoSeparadoThread() .\n " + e.getMessage());
        }

    }

    public void enviarPedidoCriticaDialog() {

        try {

            // Opens the critical password screen; the send continues from that screen.
            Intent intent = new Intent(this, SeparacaoEnviarCriticaSenha.class);

            startActivityForResult(intent, 0);

        } catch (Exception e) {
            Mensagem.erro(this, "Erro enviarPedidoCriticaDialog() .\n " + e.getMessage());
        }
    }

    public void mostrarOcultarDetalhes(boolean lMostrar) {
    }

    public void editarObservacao() {

        try {

            // Opens the observation editor only when a selected order has a loaded header with the
            // same id. A null header or a header id of 0 or below does nothing and shows no
            // message.
            ZerarStatus();

            if (nAlmoxSelecionado > 0) {

                if (almoxSeparaCab != null) {

                    if (almoxSeparaCab.get_id() > 0) {

                        if (nAlmoxSelecionado == almoxSeparaCab.get_id()) {

                            Intent intent = new Intent(this, SeparacaoTelaObs.class);

                            intent.putExtra("ALMOXSEPARACAB_ID", almoxSeparaCab.get_id());

                            startActivityForResult(intent, 0);
                        } else {
                            Mensagem.erro(this, "PEDIDO SELECIONADO DIFERENTE DO CABECALHO - OBS");
                        }
                    }
                }

            } else {
                Mensagem.erro(this, "NENHUM PEDIDO SELECIONADO");
            }

        } catch (Exception e) {
            Mensagem.erro(this, "Erro editarObservacao .\n " + e.getMessage());
        }
    }

    //
    // BUSCAR PEDIDO OUTRA AREA
    //
    public void buscarPedidoAreaDiferente() {

        try {

            // Same fetch guard as buscarNovoPedido, with a fixed limit of 2. The separator lookup
            // is used only to set the database error flag, and a missing separator id ends
            // silently. BuscarPedidoOutraArea receives the separator id.
            ZerarStatus();

            bd.limpaErros();

            if (configuracao.getAlmoxSeparador_id() > 0) {

                int nQtdPedidosEmSeparacao = bd.qtdPedidosEmSeparacao();

                bd.retornaSeparador(configuracao.getAlmoxSeparador_id());

                if (bd.isProcessoOk()) {

                    boolean lOk = true;

                    if (nQtdPedidosEmSeparacao >= 2) {
                        lOk = false;
                        Mensagem.erro(this, "NAO E POSSIVEL BUSCAR NOVO PEDIDO... " + "\nJA EXISTEM " + nQtdPedidosEmSeparacao + " PEDIDOS CARREGADOS PARA SEPARAR!!!");
                    }

                    if (lOk) {

                        Intent intent = new Intent(this, BuscarPedidoOutraArea.class);

                        intent.putExtra("ALMOXSEPARADOR_ID", configuracao.getAlmoxSeparador_id());

                        startActivityForResult(intent, 0);

                    }


                }
            }

        } catch (Exception e) {
            Mensagem.erro(this, "Erro buscarPedidoAreaDiferente .\n " + e.getMessage());
        }

    }


    /**
     * Both values are stored as strings; refreshConsulta and the other callers parse them back
     * with Integer.parseInt.
     */
    private void salvarParametros(Context context) {
        BibGeral.prefsSalvar(context, "SEPARACAOLISTA_DETALHES", String.valueOf(getMostrarDetalhes()));
        BibGeral.prefsSalvar(context, "SEPARACAOLISTA_POSICAO", String.valueOf(listaProds.getFirstVisiblePosition()));
    }

    public void ZerarStatus() {
        // Resets the status text and colour and hides the label. Exceptions are ignored so that
        // callers continue.
        try {
            lblStatus.setText("Aguardando...");
            lblStatus.setTextColor(Color.WHITE);
            lblStatus.setVisibility(View.GONE);
        } catch (Exception erro) {

        }
    }

    public void imprimirCodigoDeBarras() {

        try {

            // Prints the order ticket through ImprimirThread with this activity as its context and
            // an empty argument.
            ImprimirThread thread = new ImprimirThread();
            thread.setImprimirTicketPedido(true);
            thread.setContext(this);

            thread.execute("");

        } catch (Exception e) {
            Mensagem.erro(this, "Erro imprimirCodigoDeBarras() .\n " + e.getMessage());
        }

    }

    //
    // ALTERNAR PEDIDO SELECIONADO
    //
    public void alternarPedido() {

        try {

            ZerarStatus();

            // The database switches the selected order, and the new id is then read back from
            // ALMOXSELECIONADO_ID. NALMOX_INTERFACE is not updated here, although the combo is
            // reloaded directly when an order is found.
            bd.alternarAlmoxSelecionado();

            if (bd.isProcessoOk()) {

                nAlmoxSelecionado = BibGeral.prefsLer(this, "ALMOXSELECIONADO_ID", 0);

                // A result of 0 means no order is left; the combo is not reloaded, but the list is
                // still refreshed.
                if (nAlmoxSelecionado == 0) {
                    Mensagem.erro(this, "NENHUM PEDIDO ENCONTRADO" + " \n\n" + "EXECUTE O PROCEDIMENTO NOVAMENTE" + "\n" + "OU BUSQUE UM NOVO PEDIDO.");
                } else {
                    carregaDadosComboCor();
                }

                refreshConsulta();

            } else {
                Mensagem.erro(this, bd.getMensagemErro());
            }


        } catch (Exception e) {
            Mensagem.erro(this, "Erro alternarPedido() .\n " + e.getMessage());
        }

    }

    public void excluirPedido() {

        try {

            // Opens ExcluirPedido for the selected order without a confirmation step here; with no
            // order selected, only an error is shown.
            if (nAlmoxSelecionado > 0) {

                Intent intent = new Intent(this, ExcluirPedido.class);

                intent.putExtra("ALMOXSEPARACAB_ID", nAlmoxSelecionado);

                startActivityForResult(intent, 0);

            } else {
                Mensagem.erro(this, "NENHUM PEDIDO ENCONTRADO - LISTA");
            }

        } catch (Exception e) {
            Mensagem.erro(this, "excluirPedido() .\n " + e.getMessage());
        }

    }

    private String retornaCorSelecionada() {

        // Returns the text of the selected colour. No selection or an exception gives an empty
        // string, and an exception also shows an error.
        String cCor = "";

        try {

            if (cmbCores.getSelectedItemPosition() >= 0) {
                cCor = (String) cmbCores.getItemAtPosition(cmbCores.getSelectedItemPosition());
            }

        } catch (Exception e) {
            cCor = "";
            Mensagem.erro(this, "Erro retornaCorSelecionada().\n " + e.getMessage());
        }

        return cCor;
    }
}
