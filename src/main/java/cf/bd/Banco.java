/*
 * Keeps one local SQLite database for an order-picking workflow. It creates and migrates the
 * tables, stores configuration, pickers, supervisors and areas, and records picking progress for
 * order headers (ALMOXSEPARACAB) and their items (ALMOXSEPARAITE). In this class progress is never
 * written as a single number: each scan, typed quantity or return inserts a movement row in
 * ALMOXSEPARAITE_ES. The picked amount is derived as the rounded sum of QTDENTRADA minus the
 * rounded sum of QTDSAIDA, and the cached ALMOXSEPARAITE.QTDSEPARADA is refreshed after each
 * insert. All methods share one lazily opened handle and one sticky error state: the first failure
 * sets processoOk to false and appends to mensagemErro, after which most methods do nothing until
 * limpaErros is called. Multi-step operations call transacaoStart, then transacaoCommit and
 * transacaoEnd in a finally block, so any error recorded along the way leaves the transaction
 * unmarked and it is rolled back.
 */
package cf.bd;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cf.bean.AlmoxArea;
import cf.bean.AlmoxSeparaCab;
import cf.bean.AlmoxSeparaIte;
import cf.bean.AlmoxSeparaIte_ES;
import cf.bean.AlmoxSeparador;
import cf.bean.AlmoxSupervisor;
import cf.bean.Configuracao;
import cf.bean.ProdCodigoBarra;
import cf.bib.BibGeral;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Errors are instance state, so a nested call that fails, such as insereAlmoxSeparaIte_ES inside
 * incluiSeparacaoCodigoBarras, makes the outer method report failure as well. Callers read
 * isProcessoOk and getMensagemErro after each public call. They must call limpaErros before
 * reusing an instance that has failed, because nearly every method skips its work while the flag
 * is false.
 */
public class Banco {

    /**
     * Used to open the database file and to read and write shared preferences through BibGeral:
     * the product sort order, the selected header id and the configuration copy.
     */
    private Context context;
    /**
     * Sticky success flag. It starts true, only addErro turns it false, and only limpaErros turns
     * it back to true; nearly every method tests it first and does nothing while it is false.
     */
    private boolean processoOk;
    /**
     * Accumulated error text. Each addErro appends a newline and then the message, so after two
     * failures it reads newline, first message, newline, second message, and the earlier messages
     * are kept.
     */
    private String mensagemErro;
    /**
     * Single database handle reused by every method. It is null until the first abrirBanco, and
     * abrirBanco reopens it after fechaBanco has closed it.
     */
    private SQLiteDatabase BD_CF = null;

    /**
     * Starts with no error and no open handle; nothing touches the database until some method
     * calls abrirBanco.
     */
    public Banco(Context context) {
        this.context = context;
        this.processoOk = true;
        this.mensagemErro = "";
    }

    public boolean isProcessoOk() {
        return processoOk;
    }

    public String getMensagemErro() {
        return mensagemErro;
    }

    /**
     * Returns isProcessoOk(), which is false at that point, so the result is always false.
     */
    private boolean addErro(String mensagem) {
        mensagemErro = mensagemErro + "\n" + mensagem;
        processoOk = false;
        return isProcessoOk();
    }

    /**
     * Resets both the flag and the message. retornaAlmoxSeparaIteBarras calls this itself, so any
     * error pending before that call is discarded without being read.
     */
    public void limpaErros() {
        mensagemErro = "";
        processoOk = true;
    }

    /**
     * Opens or creates the file named by BibGeral.pathPadrao("PATHBANCO") followed by
     * CFSeparadorBD.db, in private mode. It does so only when no error is pending and the handle
     * is null or closed, so repeated calls leave an open handle untouched. Returns the error flag:
     * false means either the open failed or an earlier error blocked it.
     */
    public boolean abrirBanco() {

        try {
            if (isProcessoOk()) {
                // The isOpen test covers a handle closed by fechaBanco, which is then reopened on
                // the same field instead of failing on the next query.
                if (BD_CF == null || !BD_CF.isOpen()) {
                    BD_CF = context.openOrCreateDatabase(BibGeral.pathPadrao("PATHBANCO") + "CFSeparadorBD.db", Context.MODE_PRIVATE, null);
                }
            }
        } catch (Exception e) {
            addErro("Erro ao criar banco.\n " + e.getMessage());
        }
        return isProcessoOk();
    }

    /**
     * Closes the shared handle only while no error is pending; with an error pending the handle
     * stays open. A later abrirBanco reopens a closed handle, so closing does not break later
     * calls on this instance.
     */
    public boolean fechaBanco() {

        try {
            if (isProcessoOk()) {
                if (BD_CF != null && BD_CF.isOpen()) {
                    BD_CF.close();
                }
            }
        } catch (Exception e) {
            addErro("Erro ao fechar banco.\n " + e.getMessage());
        }
        return isProcessoOk();
    }

    /**
     * Opens the database if needed and begins a transaction on the shared handle. The helper
     * methods called afterwards use the same handle and therefore run inside this transaction.
     */
    public boolean transacaoStart() {

        try {
            if (isProcessoOk()) {
                abrirBanco();
                if (isProcessoOk()) {
                    BD_CF.beginTransaction();
                }
            }
        } catch (Exception e) {
            addErro("Erro ao iniciar transacao.\n " + e.getMessage());
        }
        return isProcessoOk();
    }

    /**
     * Marks the active transaction successful only when no error is pending; it does not end the
     * transaction. With an error pending it does nothing, so the transacaoEnd that follows rolls
     * every change back.
     */
    public boolean transacaoCommit() {

        try {
            if (isProcessoOk()) {
                abrirBanco();
                if (isProcessoOk()) {
                    // The inTransaction guard keeps setTransactionSuccessful from being called
                    // when transacaoStart did not run or failed before beginTransaction.
                    if (BD_CF.inTransaction()) {
                        BD_CF.setTransactionSuccessful();
                    }
                }
            }
        } catch (Exception e) {
            addErro("Erro transacaoCommit.\n " + e.getMessage());
        }
        return isProcessoOk();
    }

    /**
     * Ends the active transaction without looking at processoOk, so it runs even after an error.
     * Whether this commits or rolls back depends only on whether transacaoCommit marked the
     * transaction successful. Callers put transacaoCommit and then transacaoEnd in finally so that
     * both run on every path.
     */
    public boolean transacaoEnd() {

        try {
            if (BD_CF.inTransaction()) {
                BD_CF.endTransaction();
            }
        } catch (Exception e) {
            addErro("Erro ao transacaoEnd.\n " + e.getMessage());
        }
        return isProcessoOk();
    }

    /**
     * Runs any statement it is given, not only CREATE. On failure the SQL text is appended to the
     * error message, which shows which statement broke.
     */
    public boolean criarTabela(String cSql) {

        try {
            if (isProcessoOk()) {
                abrirBanco();
                if (isProcessoOk()) {
                    BD_CF.execSQL(cSql);
                }
            }
        } catch (Exception e) {
            addErro("Erro ao criar tabela.\n " + e.getMessage() + "\n" + cSql);
        }
        return isProcessoOk();
    }

    /**
     * Startup sequence. The tables are created first, then the added columns (which need those
     * tables), then the configuration row is read, with the default row inserted when CONFIG is
     * empty. Finally the configuration in use is saved to preferences.
     */
    public boolean criarPersistencia() {

        try {
            if (isProcessoOk()) {
                abrirBanco();
                this.criarTabelasBanco();
                this.criarNovasColunasAtualizacao();
                Configuracao configuracao = this.retornaConfiguracao();
                // retornaConfiguracao returns null both for an empty CONFIG and after an error; in
                // the error case insereConfiguracaoBasica also does nothing and returns null.
                if (configuracao == null) {
                    configuracao = this.insereConfiguracaoBasica();
                }
                BibGeral.prefsSalvarConfiguracao(this.context, configuracao);
            }
        } catch (Exception e) {
            addErro("Erro ao criar persistencia.\n " + e.getMessage());
        }
        return isProcessoOk();
    }

    /**
     * Drops the named table. A null or empty name is ignored without an error. The name is joined
     * into the SQL text, so it must be a plain table name.
     */
    public boolean destroiTabela(String tabela) {

        try {
            if (isProcessoOk() && tabela != null && tabela.length() > 0) {
                this.abrirBanco();
                if (isProcessoOk()) {
                    BD_CF.execSQL("drop table " + tabela + ";");
                }
            }
        } catch (Exception e) {
            addErro("Erro ao destruir tabelas.\n " + e.getMessage());
        }
        return isProcessoOk();
    }

    /**
     * Runs each CREATE statement held in BancoConsts in turn. Every step is guarded by the flag,
     * so the first failure stops the rest and the error text ends with the SQL that failed.
     */
    public boolean criarTabelasBanco() {

        try {
            if (isProcessoOk()) {
                this.abrirBanco();
            }
            if (isProcessoOk()) {
                this.criarTabela(BancoConsts.TABELA_ALMOXSEPARADOR);
            }
            if (isProcessoOk()) {
                this.criarTabela(BancoConsts.TABELA_ALMOXSEPARACAB);
            }
            if (isProcessoOk()) {
                this.criarTabela(BancoConsts.TABELA_ALMOXSEPARAITE);
            }
            if (isProcessoOk()) {
                this.criarTabela(BancoConsts.TABELA_ALMOXSEPARAITE_ES);
            }
            if (isProcessoOk()) {
                this.criarTabela(BancoConsts.TABELA_CONFIG);
            }
            if (isProcessoOk()) {
                this.criarTabela(BancoConsts.TABELA_PRODCODIGOBARRA);
            }
            if (isProcessoOk()) {
                this.criarTabela(BancoConsts.TABELA_PEDVENDASALMOXLOG);
            }
            if (isProcessoOk()) {
                this.criarTabela(BancoConsts.TABELA_ALMOXAREA);
            }
            if (isProcessoOk()) {
                this.criarTabela(BancoConsts.TABELA_ALMOXSUPERVISOR);
            }
        } catch (Exception e) {
            addErro("Erro ao destruir tabelas.\n " + e.getMessage());
        }
        return isProcessoOk();
    }

    /**
     * Drops all nine tables, with child tables such as ALMOXSEPARAITE_ES before ALMOXSEPARAITE and
     * ALMOXSEPARACAB. A plain DROP TABLE raises an SQLite error for a table that does not exist,
     * and that error stops the remaining drops.
     */
    public boolean destroiTabelasBanco() {

        try {
            if (isProcessoOk()) {
                this.abrirBanco();
            }
            if (isProcessoOk()) {
                this.destroiTabela("PEDVENDASALMOXLOG");
            }
            if (isProcessoOk()) {
                this.destroiTabela("PRODCODIGOBARRA");
            }
            if (isProcessoOk()) {
                this.destroiTabela("ALMOXSEPARAITE_ES");
            }
            if (isProcessoOk()) {
                this.destroiTabela("ALMOXSEPARAITE");
            }
            if (isProcessoOk()) {
                this.destroiTabela("ALMOXSEPARACAB");
            }
            if (isProcessoOk()) {
                this.destroiTabela("ALMOXSEPARADOR");
            }
            if (isProcessoOk()) {
                this.destroiTabela("CONFIG");
            }
            if (isProcessoOk()) {
                this.destroiTabela("ALMOXAREA");
            }
            if (isProcessoOk()) {
                this.destroiTabela("ALMOXSUPERVISOR");
            }
        } catch (Exception e) {
            addErro("Erro ao destruir tabelas.\n " + e.getMessage());
        }
        return isProcessoOk();
    }

    /**
     * Looks the name up in sqlite_master by exact tbl_name. retornoOk starts true and is
     * overwritten only when the query runs, so with an error already pending the method returns
     * true without querying. It returns false when no row is found or on an exception.
     */
    public boolean existeTabela(String tabela) {

        boolean retornoOk = true;
        String cSql;
        Cursor cursorTab;

        try {
            if (isProcessoOk()) {
                abrirBanco();
                if (isProcessoOk()) {
                    cSql = "SELECT DISTINCT tbl_name AS TABELA FROM sqlite_master WHERE tbl_name = ?";
                    // String.valueOf turns a null name into the text null, which is then looked up
                    // like any other name.
                    cursorTab = BD_CF.rawQuery(cSql, new String[]{String.valueOf(tabela)});

                    retornoOk = cursorTab.getCount() > 0;

                    cursorTab.close();
                }
            }
        } catch (Exception e) {
            retornoOk = false;
            addErro("Erro existeTabela.\n " + e.getMessage());
        }

        return retornoOk;
    }

    public boolean existeColunaTabela(String cTabela, String cColuna) {

        boolean lRet = false;
        Cursor cursor;
        String cColunaAtual;

        try {
            if (isProcessoOk() && cTabela != null && cTabela.length() > 0) {
                this.abrirBanco();
                if (isProcessoOk()) {
                    cursor = BD_CF.rawQuery("PRAGMA table_info(" + cTabela + ")", null);
                    cursor.moveToFirst();
                    // The do-while reads the first row before testing. The loop ends at the first
                    // matching name or after the last row, so lRet is true only on an exact match.
                    do {
                        cColunaAtual = cursor.getString(1);
                        if (cColunaAtual.equals(cColuna)) {
                            lRet = true;
                        }
                    } while (!lRet && cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            this.addErro("Erro ao verificar nova coluna. \n " + e.getMessage());
        }

        return lRet;
    }

    /**
     * Adds the column only when existeColunaTabela does not find it, so calling it again for the
     * same column changes nothing. cTipo and cNull are pasted into the statement: ("CONFIG",
     * "SENHAEXCLUSAO", "TEXT", "NULL") gives ALTER TABLE CONFIG ADD COLUMN SENHAEXCLUSAO TEXT
     * NULL.
     */
    public boolean criarColuna(String cTabela, String cColuna, String cTipo, String cNull) {

        try {
            if (isProcessoOk()) {
                this.abrirBanco();
                if (isProcessoOk()) {
                    if (!this.existeColunaTabela(cTabela, cColuna)) {
                        BD_CF.execSQL("ALTER TABLE " + cTabela + " ADD COLUMN " + cColuna + " " + cTipo + " " + cNull);
                    }
                }
            }
        } catch (Exception e) {
            this.addErro("Erro ao criar nova coluna " + cColuna + " " + cTipo + " na tabela " + cTabela + " .\n " + e.getMessage() + "\n");
        }

        return isProcessoOk();
    }

    /**
     * Because criarColuna skips columns that already exist, the whole list can run at every start
     * and only the missing columns are added. Each step sits behind the flag, so the first failure
     * stops the rest. Inserts and queries in this class name these columns, so they fail on a
     * database where this step has not run.
     */
    public boolean criarNovasColunasAtualizacao() {

        try {
            if (isProcessoOk()) {
                this.abrirBanco();
            }
            if (isProcessoOk()) {
                this.criarColuna("ALMOXSEPARADOR", "BLOQUEIACODBARRAS", "TEXT", "NULL");
            }
            if (isProcessoOk()) {
                this.criarColuna("CONFIG", "IMPRESSORANOME", "TEXT", "NULL");
            }
            if (isProcessoOk()) {
                this.criarColuna("CONFIG", "IMPRESSORACHAVE", "TEXT", "NULL");
            }
            if (isProcessoOk()) {
                this.criarColuna("CONFIG", "MODELOCODBARRAS", "TEXT", "NULL");
            }
            if (isProcessoOk()) {
                this.criarColuna("ALMOXSEPARADOR", "SENHA", "TEXT", "NULL");
            }
            if (isProcessoOk()) {
                this.criarColuna("ALMOXSEPARAITE", "CODBARRAINFMANUAL", "TEXT", "NULL");
            }
            if (isProcessoOk()) {
                this.criarColuna("ALMOXSEPARACAB", "PDA_DATAINICIO", "TEXT", "NULL");
            }
            if (isProcessoOk()) {
                this.criarColuna("ALMOXSEPARACAB", "PDA_HORAINICIO", "TEXT", "NULL");
            }
            if (isProcessoOk()) {
                this.criarColuna("ALMOXSEPARACAB", "RECONFERENCIA", "INTEGER", "NULL");
            }
            if (isProcessoOk()) {
                this.criarColuna("ALMOXSEPARAITE_ES", "DATA", "TEXT", "NULL");
            }
            if (isProcessoOk()) {
                this.criarColuna("ALMOXSEPARAITE_ES", "MULTIPLO", "REAL", "NULL");
            }
            if (isProcessoOk()) {
                this.criarColuna("ALMOXSEPARAITE_ES", "RECONFERENCIA", "INTEGER", "NULL");
            }
            if (isProcessoOk()) {
                this.criarColuna("CONFIG", "SENHAEXCLUSAO", "TEXT", "NULL");
            }
            if (isProcessoOk()) {
                this.criarColuna("CONFIG", "TERMINALIMPRESSAO", "TEXT", "NULL");
            }
            if (isProcessoOk()) {
                this.criarColuna("ALMOXSEPARAITE", "ALMOXCODBARRASEPARACAO", "INTEGER", "NULL");
            }
            if (isProcessoOk()) {
                this.criarColuna("ALMOXSEPARAITE", "ALMOXCODBARRACONFERENCIA", "INTEGER", "NULL");
            }
            if (isProcessoOk()) {
                this.criarColuna("CONFIG", "IMPRESSAOROMANEIO", "INTEGER", "NULL");
            }
            if (isProcessoOk()) {
                this.criarColuna("ALMOXSEPARAITE", "SEPARANDO", "INTEGER", "NULL");
            }
            if (isProcessoOk()) {
                this.criarColuna("ALMOXSEPARACAB", "ALMOXPEDVENDA_ID", "INTEGER", "NULL");
            }
            if (isProcessoOk()) {
                this.criarColuna("PEDVENDASALMOXLOG", "ALMOXPEDVENDA_ID", "INTEGER", "NULL");
            }
            if (isProcessoOk()) {
                this.criarColuna("CONFIG", "EXIGESENHADEVOLUCAO", "TEXT", "NULL");
            }
            if (isProcessoOk()) {
                this.criarColuna("ALMOXSUPERVISOR", "LIBERARPESO", "INTEGER", "NULL");
            }
            if (isProcessoOk()) {
                this.criarColuna("ALMOXSUPERVISOR", "DEVOLVERTABLET", "INTEGER", "NULL");
            }
            if (isProcessoOk()) {
                this.criarColuna("ALMOXSUPERVISOR", "EXCLUIRDAFILA", "INTEGER", "NULL");
            }
            if (isProcessoOk()) {
                this.criarColuna("ALMOXSUPERVISOR", "DEVOLVERPARATV", "INTEGER", "NULL");
            }
            if (isProcessoOk()) {
                this.criarColuna("ALMOXSEPARAITE", "COR", "TEXT", "NULL");
            }
            if (isProcessoOk()) {
                this.criarColuna("CONFIG", "EXIGESENHACRITICA", "TEXT", "NULL");
            }
            if (isProcessoOk()) {
                this.criarColuna("ALMOXSUPERVISOR", "LIBERARCRITICA", "INTEGER", "NULL");
            }
            if (isProcessoOk()) {
                this.criarColuna("ALMOXSEPARAITE_ES", "CODIGOBARRA", "TEXT", "NULL");
            }
            if (isProcessoOk()) {
                this.criarColuna("ALMOXSEPARAITE", "ESTOQUE", "REAL", "NULL");
            }
            if (isProcessoOk()) {
                this.criarColuna("ALMOXSEPARAITE", "OBSPEDVENDAITEM", "TEXT", "NULL");
            }
            if (isProcessoOk()) {
                this.criarColuna("ALMOXSEPARADOR", "QTDPEDIDOS", "INTEGER", "NULL");
            }
        } catch (Exception e) {
            addErro("Erro ao criar novas colunas.\n " + e.getMessage());
        }
        return isProcessoOk();
    }

    // ===================================================================================================
    // CONFIGURACOES
    // ===================================================================================================
    public boolean insereConfiguracao(Configuracao configuracao) {

        // Inserts the CONFIG row with the _id taken from the object. Numeric fields are pasted
        // into the SQL text and text fields are bound as parameters; String.valueOf turns a null
        // text value into the stored text null. On success the same object is written to
        // preferences, keeping the row and the preference copy in step. A null argument is skipped
        // without an error.
        String cSql = "";

        try {
            if (isProcessoOk()) {
                abrirBanco();
                if (isProcessoOk() && configuracao != null) {
                    cSql = "INSERT INTO CONFIG (_id, IP, TIPO, ALMOXSEPARADOR_ID, SOMERRO,  "
                            + "IMPRESSORANOME, IMPRESSORACHAVE, MODELOCODBARRAS,  "
                            + "SENHAEXCLUSAO, TERMINALIMPRESSAO, IMPRESSAOROMANEIO, "
                            + "VERSAO,  EXIGESENHADEVOLUCAO, EXIGESENHACRITICA) "
                            + "VALUES ("
                            + configuracao.get_id() + ", "
                            + "?, "
                            + configuracao.getTipo() + ", "
                            + configuracao.getAlmoxSeparador_id() + ", "
                            + "?, ?, ?, ?, ?, ?, "
                            + configuracao.getTipoImpressaoRomaneio() + ", "
                            + "?, ?, ? "
                            + ")";

                    // The array follows the placeholder order: IP, SOMERRO, IMPRESSORANOME,
                    // IMPRESSORACHAVE, MODELOCODBARRAS, SENHAEXCLUSAO, TERMINALIMPRESSAO, VERSAO,
                    // EXIGESENHADEVOLUCAO, EXIGESENHACRITICA. TIPO, ALMOXSEPARADOR_ID and
                    // IMPRESSAOROMANEIO are inline and take no placeholder, so adding a column
                    // means changing both lists together.
                    BD_CF.execSQL(cSql, new Object[]{
                            String.valueOf(configuracao.getIp()),
                            String.valueOf(configuracao.getSomErro()),
                            String.valueOf(configuracao.getImpressoraNome()),
                            String.valueOf(configuracao.getImpressoraChave()),
                            String.valueOf(configuracao.getModeloCodBarras()),
                            String.valueOf(configuracao.getSenhaExclusao()),
                            String.valueOf(configuracao.getTerminalImpressao()),
                            String.valueOf(configuracao.getVersao()),
                            String.valueOf(configuracao.getExigeSenhaDevolucao()),
                            String.valueOf(configuracao.getExigeSenhaCritica())});
                    BibGeral.prefsSalvarConfiguracao(this.context, configuracao);
                }
            }
        } catch (Exception e) {
            addErro("Erro ao inserir configuracao.\n " + e.getMessage() + "\n" + cSql);
        }
        return isProcessoOk();
    }

    /**
     * Builds a Configuracao from CONFIG. It returns null when the table is empty, when an error is
     * pending, or on an exception, so null alone does not tell which case occurred; the error flag
     * does.
     */
    public Configuracao retornaConfiguracao() {

        Configuracao configuracao = null;
        Cursor cursorConf;
        String[] colunas;

        try {
            if (isProcessoOk()) {
                abrirBanco();
                if (isProcessoOk()) {
                    colunas = new String[]{"_id", "IP", "TIPO", "ALMOXSEPARADOR_ID", "SOMERRO", "VERSAO", "IMPRESSORANOME", "IMPRESSORACHAVE",
                            "MODELOCODBARRAS", "SENHAEXCLUSAO", "TERMINALIMPRESSAO", "IMPRESSAOROMANEIO", "EXIGESENHADEVOLUCAO", "EXIGESENHACRITICA"};
                    // The filter (0 = 0) matches every row, and only the first row read below is
                    // used.
                    cursorConf = BD_CF.query("CONFIG", colunas, "(0 = 0)", null, null, null, null, null);

                    if (cursorConf.getCount() > 0) {
                        cursorConf.moveToNext();

                        configuracao = new Configuracao();

                        configuracao.set_id(cursorConf.getInt(cursorConf.getColumnIndex("_id")));
                        configuracao.setIp(cursorConf.getString(cursorConf.getColumnIndex("IP")));
                        configuracao.setTipo(cursorConf.getInt(cursorConf.getColumnIndex("TIPO")));
                        configuracao.setAlmoxSeparador_id(cursorConf.getInt(cursorConf.getColumnIndex("ALMOXSEPARADOR_ID")));
                        configuracao.setSomErro(cursorConf.getString(cursorConf.getColumnIndex("SOMERRO")));
                        configuracao.setVersao(cursorConf.getString(cursorConf.getColumnIndex("VERSAO")));

                        configuracao.setImpressoraNome(cursorConf.getString(cursorConf.getColumnIndex("IMPRESSORANOME")));
                        configuracao.setImpressoraChave(cursorConf.getString(cursorConf.getColumnIndex("IMPRESSORACHAVE")));
                        configuracao.setModeloCodBarras(cursorConf.getString(cursorConf.getColumnIndex("MODELOCODBARRAS")));
                        configuracao.setSenhaExclusao(cursorConf.getString(cursorConf.getColumnIndex("SENHAEXCLUSAO")));
                        configuracao.setTerminalImpressao(cursorConf.getString(cursorConf.getColumnIndex("TERMINALIMPRESSAO")));
                        configuracao.setTipoImpressaoRomaneio(cursorConf.getInt(cursorConf.getColumnIndex("IMPRESSAOROMANEIO")));
                        configuracao.setExigeSenhaDevolucao(cursorConf.getString(cursorConf.getColumnIndex("EXIGESENHADEVOLUCAO")));
                        configuracao.setExigeSenhaCritica(cursorConf.getString(cursorConf.getColumnIndex("EXIGESENHACRITICA")));
                    }
                    cursorConf.close();
                }
            }
        } catch (Exception e) {
            configuracao = null;
            addErro("Erro retornaConfiguracao.\n " + e.getMessage());
        }
        return configuracao;
    }

    /**
     * Updates every stored field of the row with the object's _id and then saves the object to
     * preferences. An _id that matches no row updates nothing, raises no SQL error and still
     * reports success.
     */
    public boolean alteraConfiguracao(Configuracao configuracoes) {

        String cSql;

        try {
            if (isProcessoOk()) {
                this.abrirBanco();
                if (isProcessoOk()) {
                    cSql = "UPDATE CONFIG SET  "
                            + "IP = ?,  "
                            + "TIPO = " + configuracoes.getTipo() + ",  "
                            + "ALMOXSEPARADOR_ID = " + configuracoes.getAlmoxSeparador_id() + ",  "
                            + "SOMERRO = ?,  "
                            + "IMPRESSORANOME  = ?,  "
                            + "IMPRESSORACHAVE = ?,  "
                            + "MODELOCODBARRAS = ?,  "
                            + "SENHAEXCLUSAO = ?,  "
                            + "TERMINALIMPRESSAO = ?,  "
                            + "IMPRESSAOROMANEIO = " + configuracoes.getTipoImpressaoRomaneio() + ",  "
                            + "VERSAO = ?,  "
                            + "EXIGESENHADEVOLUCAO = ?,  "
                            + "EXIGESENHACRITICA = ?  "

                            + "WHERE ( _id = " + configuracoes.get_id() + " ) ";

                    // The parameters follow the placeholder order of the SET list, IP through
                    // EXIGESENHACRITICA. The three numeric fields are already inline, so they are
                    // not in this array.
                    BD_CF.execSQL(cSql, new Object[]{
                            String.valueOf(configuracoes.getIp()),
                            String.valueOf(configuracoes.getSomErro()),
                            String.valueOf(configuracoes.getImpressoraNome()),
                            String.valueOf(configuracoes.getImpressoraChave()),
                            String.valueOf(configuracoes.getModeloCodBarras()),
                            String.valueOf(configuracoes.getSenhaExclusao()),
                            String.valueOf(configuracoes.getTerminalImpressao()),
                            String.valueOf(configuracoes.getVersao()),
                            String.valueOf(configuracoes.getExigeSenhaDevolucao()),
                            String.valueOf(configuracoes.getExigeSenhaCritica())});
                    BibGeral.prefsSalvarConfiguracao(this.context, configuracoes);
                }
            }
        } catch (Exception e) {
            this.addErro("Erro ao alterar configuracoes.\n " + e.getMessage());
        }
        return isProcessoOk();
    }

    /**
     * Changes only SENHAEXCLUSAO of the row with the object's _id. Unlike alteraConfiguracao it
     * does not write the object to preferences.
     */
    public boolean alteraConfiguracaoSenhaExclusao(Configuracao configuracoes) {
        String cSql;

        try {
            if (isProcessoOk()) {
                this.abrirBanco();
                if (isProcessoOk()) {
                    cSql = "UPDATE CONFIG SET  "
                            + "SENHAEXCLUSAO = ?  "
                            + "WHERE ( _id = " + configuracoes.get_id() + " ) ";

                    BD_CF.execSQL(cSql, new Object[]{String.valueOf(configuracoes.getSenhaExclusao())});
                }
            }
        } catch (Exception e) {
            this.addErro("Erro alteraConfiguracaoSenhaExclusao.\n " + e.getMessage());
        }
        return isProcessoOk();
    }

    /**
     * Builds the default row (_id 1, a local loopback IP, TIPO 1, ALMOXSEPARADOR_ID 0, SOMERRO
     * SIM) and hands it to BibGeral.prefsLerConfiguracao before inserting it. It returns that
     * object, or null if any error is pending at the end, including one that was already pending
     * on entry.
     */
    public Configuracao insereConfiguracaoBasica() {

        Configuracao configuracao = null;

        try {
            if (isProcessoOk()) {
                configuracao = new Configuracao();
                configuracao.set_id(1);
                configuracao.setIp("127.0.0.1");
                configuracao.setTipo(1);
                configuracao.setAlmoxSeparador_id(0);
                configuracao.setSomErro("SIM");

                BibGeral.prefsLerConfiguracao(this.context, configuracao);
                this.insereConfiguracao(configuracao);
            }
        } catch (Exception e) {
            addErro("Erro ao criar configuracao basica.\n " + e.getMessage());
        }

        if (!isProcessoOk()) {
            configuracao = null;
        }

        return configuracao;
    }

    // ===================================================================================================
    // SEPARADOR
    // ===================================================================================================
    public boolean insereAlmoxSeparador(AlmoxSeparador almoxSeparador) {

        // Inserts one picker row with its given _id. TIPO and QTDPEDIDOS are inline, while NOME,
        // BLOQUEIACODBARRAS and SENHA are bound; a null text value is stored as the text null. A
        // null argument is skipped without an error.
        String cSql = "";

        try {
            if (isProcessoOk()) {
                abrirBanco();
                if (isProcessoOk() && almoxSeparador != null) {
                    cSql = "INSERT INTO ALMOXSEPARADOR (_id, NOME, BLOQUEIACODBARRAS, SENHA, TIPO, QTDPEDIDOS ) "
                            + "VALUES ("
                            + almoxSeparador.get_id() + ", "
                            + "?, ?, ?, "
                            + almoxSeparador.getTipo() + ", "
                            + almoxSeparador.getQtdPedidos() + " "
                            + ")";

                    BD_CF.execSQL(cSql, new Object[]{
                            String.valueOf(almoxSeparador.getNome()),
                            String.valueOf(almoxSeparador.getBloqueiaCodBarras()),
                            String.valueOf(almoxSeparador.getSenha())});
                }
            }
        } catch (Exception e) {
            addErro("Erro ao inserir AlmoxSeparador.\n " + e.getMessage() + "\n" + cSql);
        }
        return isProcessoOk();
    }

    /**
     * Changes only BLOQUEIACODBARRAS of the picker with the object's _id; an id with no row
     * updates nothing and still reports success.
     */
    public boolean alteraSeparadorBloqueio(AlmoxSeparador almoxSeparador) {
        String cSql;

        try {
            if (isProcessoOk()) {
                this.abrirBanco();
                if (isProcessoOk()) {
                    cSql = "UPDATE ALMOXSEPARADOR SET  "
                            + "BLOQUEIACODBARRAS = ?  "
                            + "WHERE ( _id = " + almoxSeparador.get_id() + " ) ";

                    BD_CF.execSQL(cSql, new Object[]{String.valueOf(almoxSeparador.getBloqueiaCodBarras())});
                }
            }
        } catch (Exception e) {
            this.addErro("Erro alteraSeparadorBloqueio .\n " + e.getMessage());
        }
        return isProcessoOk();
    }

    // ===================================================================================================
    // INSERE SEPARACAO - CABECALHO
    // ===================================================================================================
    public boolean insereAlmoxSeparaCab(AlmoxSeparaCab almoxSeparaCab) {

        // Inserts a header with its given _id. The picker id comes from getAlmoxSeparador(), so a
        // null picker throws and the catch records an error. Dates are turned into text with
        // BibGeral.dataParaString, which retornaAlmoxSeparaCab reverses with stringParaData.
        // Seventeen text values are bound in column order, from DATA to PDA_HORAINICIO.
        String cSql = "";

        try {
            if (isProcessoOk()) {
                abrirBanco();
                if (isProcessoOk() && almoxSeparaCab != null) {
                    cSql = "INSERT INTO ALMOXSEPARACAB (_id, ALMOXSEPARADOR_ID, TIPO, PRIORIDADE, "
                            + "PEDVENDA_ID, ALMOXPEDVENDA_ID, DATA, HORA, SITUACAO, VALORTOTALPEDIDO, "
                            + "ROTA_ID, ROTANOME, ROTACOR, "
                            + "CLIFOR_ID, NOMECLI, RUA, NUMERORUA, BAIRRO, "
                            + "CIDADE_ID, NOMECID, "
                            + "VENDEDOR_ID, VENDEDOR, "
                            + "TRANSPORTADOR_ID, TRANSPORTADOR, "
                            + "PREVCODFAB, OBSERVACAO, OBSCAB, "
                            + "PDA_DATAINICIO, PDA_HORAINICIO, "
                            + "RECONFERENCIA) "
                            + "VALUES ("
                            + almoxSeparaCab.get_id() + ", "
                            + almoxSeparaCab.getAlmoxSeparador().get_id() + ", "
                            + almoxSeparaCab.getTipo() + ", "
                            + almoxSeparaCab.getPrioridade() + ", "
                            + almoxSeparaCab.getPedvenda_id() + ", "
                            + almoxSeparaCab.getAlmoxPedvenda_id() + ", "
                            + "?, ?, ?, "
                            + almoxSeparaCab.getValorTotalPedido() + ", "
                            + almoxSeparaCab.getRota_id() + ", "
                            + "?, ?, "
                            + almoxSeparaCab.getCliFor_id() + ", "
                            + "?, ?, ?, ?, "
                            + almoxSeparaCab.getCidade_id() + ", "
                            + "?, "
                            + almoxSeparaCab.getVendedor_id() + ", "
                            + "?, "
                            + almoxSeparaCab.getTransportador_id() + ", "
                            + "?, ?, ?, ?, ?, ?, "
                            + almoxSeparaCab.getReconferencia() + " "
                            + ")";
                    BD_CF.execSQL(cSql, new Object[]{
                            String.valueOf(BibGeral.dataParaString(almoxSeparaCab.getData())),
                            String.valueOf(almoxSeparaCab.getHora()),
                            String.valueOf(almoxSeparaCab.getSituacao()),
                            String.valueOf(almoxSeparaCab.getRotaNome()),
                            String.valueOf(almoxSeparaCab.getRotaCor()),
                            String.valueOf(almoxSeparaCab.getCliNome()),
                            String.valueOf(almoxSeparaCab.getCliRua()),
                            String.valueOf(almoxSeparaCab.getCliNumeroRua()),
                            String.valueOf(almoxSeparaCab.getCliBairro()),
                            String.valueOf(almoxSeparaCab.getCidadeNome()),
                            String.valueOf(almoxSeparaCab.getVendedorNome()),
                            String.valueOf(almoxSeparaCab.getTransportadorNome()),
                            String.valueOf(almoxSeparaCab.getPrevCodFab()),
                            String.valueOf(almoxSeparaCab.getObservacao()),
                            String.valueOf(almoxSeparaCab.getObsCab()),
                            String.valueOf(BibGeral.dataParaString(almoxSeparaCab.getPdaDataInicio())),
                            String.valueOf(almoxSeparaCab.getPdaHoraInicio())});
                }
            }
        } catch (Exception e) {
            addErro("Erro ao inserir AlmoxSeparaCab.\n " + e.getMessage() + "\n" + cSql);
        }
        return isProcessoOk();
    }

    // ===================================================================================================
    // INSERE SEPARACAO - ITENS
    // ===================================================================================================
    public boolean insereAlmoxSeparaIte(AlmoxSeparaIte almoxSeparaIte) {

        // Inserts an item with its given _id. QTDSEPARADA is not in the column list, so the cached
        // picked amount holds whatever the table gives a new row until
        // alteraAlmoxSeparaIte_QtdSeparada runs. The eleven text fields are bound in column order,
        // from CODIGOFABRICANTE to OBSPEDVENDAITEM.
        String cSql = "";

        try {
            if (isProcessoOk()) {
                abrirBanco();
                if (isProcessoOk() && almoxSeparaIte != null) {
                    cSql = "INSERT INTO ALMOXSEPARAITE (_id, \n"
                            + "ALMOXSEPARACAB_ID, PEDVENDAITEM_ID,  \n"
                            + "PROD_ID, CODIGOFABRICANTE, NOMEPROD, \n"
                            + "UNIDADE, LOCAL, CODIGOBARRA, \n"
                            + "PRODGRUPO_ID, NOMEGRUPO, \n"
                            + "PRODSUBGRUPO_ID, NOMESUBGRUPO, \n"
                            + "QUANTIDADE, MULTIPLO, \n"
                            + "CODBARRAINFMANUAL, ALMOXCODBARRASEPARACAO, \n"
                            + "ALMOXCODBARRACONFERENCIA, OBSITE, COR, \n"
                            + "ESTOQUE, OBSPEDVENDAITEM, \n"
                            + "SEPARANDO) \n"
                            + "VALUES ("
                            + almoxSeparaIte.get_id() + ", "
                            + almoxSeparaIte.getAlmoxSeparaCab_id() + ", "
                            + almoxSeparaIte.getPedVendaItem_id() + ", "
                            + almoxSeparaIte.getProd_id() + ", "
                            + "?, ?, ?, ?, ?, "

                            + almoxSeparaIte.getProdGrupo_id() + ", "
                            + "?, "
                            + almoxSeparaIte.getProdSubGrupo_id() + ", "
                            + "?, "

                            + almoxSeparaIte.getQuantidade() + ", "
                            + almoxSeparaIte.getMultiplo() + ", "
                            + "?, "
                            + almoxSeparaIte.getAlmoxCodbarraSeparacao() + ", "
                            + almoxSeparaIte.getAlmoxCodbarraConferencia() + ", "
                            + "?, ?, "
                            + almoxSeparaIte.getEstoque() + ", "
                            + "?, "
                            + almoxSeparaIte.getSeparando() + " "
                            + ") ";

                    BD_CF.execSQL(cSql, new Object[]{
                            String.valueOf(almoxSeparaIte.getCodigoFabricante()),
                            String.valueOf(almoxSeparaIte.getNome()),
                            String.valueOf(almoxSeparaIte.getUnidade()),
                            String.valueOf(almoxSeparaIte.getLocal()),
                            String.valueOf(almoxSeparaIte.getCodigoBarra()),
                            String.valueOf(almoxSeparaIte.getProdGrupoNome()),
                            String.valueOf(almoxSeparaIte.getProdSubGrupoNome()),
                            String.valueOf(almoxSeparaIte.getCodBarraInfManual()),
                            String.valueOf(almoxSeparaIte.getObsIte()),
                            String.valueOf(almoxSeparaIte.getCor()),
                            String.valueOf(almoxSeparaIte.getObsPedvendaItem())});
                }
            }
        } catch (Exception e) {
            addErro("Erro ao inserir AlmoxSeparaIte.\n " + e.getMessage() + "\n" + cSql);
        }
        return isProcessoOk();
    }

    /**
     * Appends one movement for an item, and no method in this class updates movement rows
     * afterwards. An item's picked amount is therefore the sum of its QTDENTRADA minus the sum of
     * its QTDSAIDA. Every caller here calls alteraAlmoxSeparaIte_QtdSeparada right after, to
     * refresh the cached total.
     */
    public boolean insereAlmoxSeparaIte_ES(AlmoxSeparaIte_ES almoxSeparaIte_ES) {

        String cSql = "";

        try {
            if (isProcessoOk()) {
                abrirBanco();
                if (isProcessoOk() && almoxSeparaIte_ES != null) {
                    cSql = "INSERT INTO ALMOXSEPARAITE_ES (ALMOXSEPARAITE_ID, QTDENTRADA, "
                            + "QTDSAIDA, HORA, OPERACAO,"
                            + "DATA, MULTIPLO, RECONFERENCIA, CODIGOBARRA) "
                            + "VALUES ("
                            + almoxSeparaIte_ES.getAlmoxSeparaIte_id() + ", "
                            + almoxSeparaIte_ES.getQtdEntrada() + ", "
                            + almoxSeparaIte_ES.getQtdSaida() + ", "
                            + "?, ?, ?, "
                            + almoxSeparaIte_ES.getMultiplo() + ", "
                            + almoxSeparaIte_ES.getReconferencia() + ", ? ";
                    // A blank code, or the text NULL in any letter case, is stored as SQL NULL
                    // instead of text. The unique-code queries filter on
                    // COALESCE(ES.CODIGOBARRA,'') <> '', so they leave such movements out.
                    // getCodigoBarra must not return null, because trim on null throws and the
                    // catch records an error.
                    String cCodigoBarraES = null;
                    if (almoxSeparaIte_ES.getCodigoBarra().trim().length() > 0
                            && !almoxSeparaIte_ES.getCodigoBarra().trim().toUpperCase().equals("NULL")) {
                        cCodigoBarraES = almoxSeparaIte_ES.getCodigoBarra();
                    }
                    // The closing parenthesis is appended here because the statement built above
                    // ends right after the last placeholder.
                    cSql += " ) ";
                    BD_CF.execSQL(cSql, new Object[]{
                            String.valueOf(almoxSeparaIte_ES.getHora()),
                            String.valueOf(almoxSeparaIte_ES.getOperacao()),
                            String.valueOf(BibGeral.dataParaString(almoxSeparaIte_ES.getData())),
                            cCodigoBarraES});
                }
            }
        } catch (Exception e) {
            addErro("Erro ao inserir AlmoxSeparaIte_ES.\n " + e.getMessage() + "\n" + cSql);
        }
        return isProcessoOk();
    }

    // ===================================================================================================
    // PRODUTO CODIGO DE BARRAS
    // ===================================================================================================
    public boolean insereProdCodigoBarra(ProdCodigoBarra prodCodigoBarra) {

        // Links an extra barcode and its pack multiple to a product within one header. The barcode
        // lookups join this table on both PROD_ID and ALMOXSEPARACAB_ID, so a code only counts for
        // the header it was inserted with.
        String cSql = "";

        try {
            if (isProcessoOk()) {
                abrirBanco();
                if (isProcessoOk() && prodCodigoBarra != null) {
                    cSql = "INSERT INTO PRODCODIGOBARRA (ALMOXSEPARACAB_ID, PROD_ID, MULTIPLO, CODIGOBARRA ) "
                            + "VALUES ("
                            + prodCodigoBarra.getAlmoxSeparaCab_id() + ", "
                            + prodCodigoBarra.getProd_id() + ", "
                            + prodCodigoBarra.getMultiplo() + ", "
                            + "? ) ";

                    BD_CF.execSQL(cSql, new Object[]{String.valueOf(prodCodigoBarra.getCodigoBarra())});
                }
            }
        } catch (Exception e) {
            addErro("Erro ao inserir ProdCodigoBarra.\n " + e.getMessage() + "\n" + cSql);
        }
        return isProcessoOk();
    }

    // ===================================================================================================
    // EXCLUI SEPARACAO
    // ===================================================================================================
    public boolean excluiAlmoxTodos(int nAlmoxSeparaCab_id) {

        // Removes a header and everything under it. Movements go first, then the items and extra
        // barcodes, then the header itself, so no child row is left pointing at a deleted header.
        // An id of zero or less is an error. It starts no transaction of its own.
        Cursor cursorSep;

        try {
            if (isProcessoOk()) {
                abrirBanco();
                if (isProcessoOk()) {
                    if (nAlmoxSeparaCab_id > 0) {

                        // Movements are found through their item's ALMOXSEPARACAB_ID and then
                        // deleted one _id at a time while the flag stays true.
                        cursorSep = this.listarAlmoxSeparaIte_ES(nAlmoxSeparaCab_id);
                        if (cursorSep != null && cursorSep.getCount() > 0) {
                            if (isProcessoOk()) {
                                cursorSep.moveToFirst();
                                while (!cursorSep.isAfterLast() && isProcessoOk()) {
                                    BD_CF.execSQL("DELETE FROM ALMOXSEPARAITE_ES "
                                            + "WHERE (ALMOXSEPARAITE_ES._id = "
                                            + cursorSep.getInt(cursorSep.getColumnIndex("_id")) + ")");
                                    cursorSep.moveToNext();
                                }
                            }
                        }
                        if (isProcessoOk()) {
                            BD_CF.execSQL("DELETE FROM ALMOXSEPARAITE WHERE (ALMOXSEPARAITE.ALMOXSEPARACAB_ID = " + nAlmoxSeparaCab_id + ")");
                            BD_CF.execSQL("DELETE FROM PRODCODIGOBARRA WHERE (PRODCODIGOBARRA.ALMOXSEPARACAB_ID = " + nAlmoxSeparaCab_id + ")");
                            BD_CF.execSQL("DELETE FROM ALMOXSEPARACAB WHERE (ALMOXSEPARACAB._id = " + nAlmoxSeparaCab_id + ")");
                        }
                    } else {
                        this.addErro("Erro excluiAlmoxTodos. Cab. Zerado. ");
                    }
                }
            }
        } catch (Exception e) {
            this.addErro("Erro excluiAlmoxTodos. Cab: " + nAlmoxSeparaCab_id + "\n " + e.getMessage());
        }
        return isProcessoOk();
    }

    // ===================================================================================================
    // EXCLUI SEPARADORES
    // ===================================================================================================
    public boolean excluiAlmoxSeparadores() {
        // Empties ALMOXSEPARADOR in one statement. Headers keep their ALMOXSEPARADOR_ID, so a
        // later retornaAlmoxSeparaCab finds no picker row for them and stores a null picker.
        try {
            if (isProcessoOk()) {
                abrirBanco();
                if (isProcessoOk()) {
                    BD_CF.execSQL("delete from ALMOXSEPARADOR");
                }
            }
        } catch (Exception e) {
            addErro("Erro ao excluir todos a lista de separadores.\n " + e.getMessage());
        }
        return isProcessoOk();
    }

    // ===================================================================================================
    // SEPARADOR
    // ===================================================================================================
    public ArrayList<String> listarSeparadoresCombo() {

        // Builds display strings of the form (id) name, sorted by NOME; for example id 12 becomes
        // "(12) " followed by the name. Returns an empty list for an empty table and null on an
        // error.
        Cursor cursorSeparador;

        String[] colunas;

        ArrayList<String> separadores = null;

        try {
            if (isProcessoOk()) {
                this.abrirBanco();
                if (isProcessoOk()) {
                    colunas = new String[]{"ALMOXSEPARADOR._id", "ALMOXSEPARADOR.NOME AS nome"};

                    separadores = new ArrayList<>();
                    cursorSeparador = BD_CF.query("ALMOXSEPARADOR", colunas, "(0=0)", null, null, null, "ALMOXSEPARADOR.NOME", null);

                    while (cursorSeparador.moveToNext()) {
                        separadores.add("(" + cursorSeparador.getString(cursorSeparador.getColumnIndex("_id")) + ") " + cursorSeparador.getString(cursorSeparador.getColumnIndex("nome")));
                    }
                    cursorSeparador.close();
                }
            }
        } catch (Exception e) {
            separadores = null;
            this.addErro("Erro ao listarSeparadoresCombo.\n " + e.getMessage());
        }

        return separadores;
    }

    /**
     * Returns null without setting an error when the id is zero or negative or no row has it, so
     * callers must check for null; only an exception records an error.
     */
    public AlmoxSeparador retornaSeparador(int nAlmoxSeparador_id) {

        Cursor cursorSeparador;
        String[] colunas;
        AlmoxSeparador almoxSeparador = null;

        try {
            if (isProcessoOk()) {
                this.abrirBanco();
                if (isProcessoOk() && nAlmoxSeparador_id > 0) {
                    colunas = new String[]{"ALMOXSEPARADOR._id", "ALMOXSEPARADOR.NOME", "ALMOXSEPARADOR.TIPO", "ALMOXSEPARADOR.SENHA", "ALMOXSEPARADOR.BLOQUEIACODBARRAS", "ALMOXSEPARADOR.QTDPEDIDOS"};
                    // The id is pasted in as an int, and only the first row returned is read.
                    cursorSeparador = BD_CF.query("ALMOXSEPARADOR", colunas, "(ALMOXSEPARADOR._id = " + nAlmoxSeparador_id + ")", null, null, null, null, null);

                    if (cursorSeparador.getCount() > 0) {
                        cursorSeparador.moveToNext();

                        almoxSeparador = new AlmoxSeparador();

                        almoxSeparador.set_id(cursorSeparador.getInt(cursorSeparador.getColumnIndex("_id")));
                        almoxSeparador.setNome(cursorSeparador.getString(cursorSeparador.getColumnIndex("NOME")));
                        almoxSeparador.setTipo(cursorSeparador.getInt(cursorSeparador.getColumnIndex("TIPO")));
                        almoxSeparador.setBloqueiaCodBarras(cursorSeparador.getString(cursorSeparador.getColumnIndex("BLOQUEIACODBARRAS")));
                        almoxSeparador.setSenha(cursorSeparador.getString(cursorSeparador.getColumnIndex("SENHA")));
                        almoxSeparador.setQtdPedidos(cursorSeparador.getInt(cursorSeparador.getColumnIndex("QTDPEDIDOS")));
                    }
                    cursorSeparador.close();
                }
            }
        } catch (Exception e) {
            almoxSeparador = null;
            this.addErro("Erro ao retornaSeparador.\n " + e.getMessage());
        }

        return almoxSeparador;
    }

    /**
     * Returns an open cursor with one row per item of the header and the live SEPARADO computed
     * from the movements; the caller owns it and closes it. With lPendentes true it keeps rows
     * where QUANTIDADE - SEPARADO > 0; with false it keeps finished and over-picked rows. Example:
     * QUANTIDADE 10 with movements +6, +3 and -2 gives SEPARADO 7 and leaves the item pending with
     * 3 to go.
     */
    public Cursor listarProdutosSeparacao(boolean lPendentes, int nAlmoxSeparaCab_id, String cCor) {

        Cursor cursorProd;
        String cSql;
        String cOrdem;
        String[] aParametros = null;

        cursorProd = null;

        try {
            if (isProcessoOk()) {
                this.abrirBanco();
                if (isProcessoOk()) {
                    // The grouping includes AI._id, so each item yields one row. The LEFT JOIN
                    // keeps items that have no movements, and their summed COALESCE values are 0.
                    // The middle level rounds both sums to four decimals before subtracting.
                    cSql = "SELECT * \n"
                            + "FROM \n"
                            + "( \n"
                            + "   SELECT *, \n"
                            + "          (ROUND(COALESCE(QTDENTRADA,0.00),4) - ROUND(COALESCE(QTDSAIDA,0.00),4))  AS SEPARADO \n"
                            + "   FROM \n"
                            + "   ( \n"
                            + "      SELECT AI._id, \n"
                            + "             AI.PROD_ID, \n"
                            + "             AI.CODIGOFABRICANTE, \n"
                            + "             AI.NOMEPROD, \n"
                            + "             AI.UNIDADE, \n"
                            + "             AI.LOCAL, \n"
                            + "             AI.PRODGRUPO_ID, \n"
                            + "             AI.NOMEGRUPO, \n"
                            + "             AI.PRODSUBGRUPO_ID, \n"
                            + "             AI.NOMESUBGRUPO, \n"
                            + "             AI.QUANTIDADE, \n"
                            + "             AC.PREVCODFAB, \n"
                            + "             AI.QTDSEPARADA, \n"
                            + "             AI.COR, \n"
                            + "             AI.SEPARANDO, \n"
                            + "             AI.ESTOQUE, \n"
                            + "             AI.OBSPEDVENDAITEM, \n"
                            + "             SUM( COALESCE(ES.QTDENTRADA,0.00) ) AS QTDENTRADA, \n"
                            + "             SUM( COALESCE(ES.QTDSAIDA,0.00) ) AS QTDSAIDA \n"
                            + " \n"
                            + "      FROM ALMOXSEPARACAB AC \n"
                            + "      INNER JOIN ALMOXSEPARAITE AI \n"
                            + "      ON (AC._id = AI.ALMOXSEPARACAB_ID) \n"
                            + "      LEFT JOIN ALMOXSEPARAITE_ES ES \n"
                            + "      ON (AI._id = ES.ALMOXSEPARAITE_ID) \n"
                            + "      WHERE (AC._id = " + nAlmoxSeparaCab_id + ") \n"
                            + " \n"
                            + "      GROUP BY 1,2,3,4,5,6,7,8,9,10,11,12,13,14 \n"
                            + "   )\n"
                            + " \n"
                            + ") \n";

                    if (lPendentes) {
                        cSql += "WHERE ((QUANTIDADE - SEPARADO) > 0) \n";
                    } else {
                        cSql += "WHERE ((QUANTIDADE - SEPARADO) <= 0) \n";
                    }
                    // The color filter is skipped for null or blank input and for TODAS AS CORES,
                    // the entry that listarCoresPedido always puts first, so choosing that entry
                    // shows every color.
                    if (cCor != null && cCor.trim().length() > 0 && !cCor.equalsIgnoreCase("TODAS AS CORES")) {
                        cSql += " AND  (COR = ?) \n";
                        aParametros = new String[]{cCor};
                    }

                    // The sort order comes from the ORDEM_PRODUTOS preference, defaulting to
                    // ORDEM_LOCAL, and unknown values also take the final branch. CASE WHEN LOCAL
                    // = '' THEN 2 ELSE 1 puts items with an empty LOCAL after those that have one.
                    // A NULL LOCAL is not equal to '', so it takes the ELSE branch and sorts with
                    // the non-empty group.
                    cOrdem = BibGeral.prefsLer(context, "ORDEM_PRODUTOS", "ORDEM_LOCAL");
                    if (cOrdem.equalsIgnoreCase("ORDEM_NOME")) {
                        cSql += " \nORDER BY NOMEPROD, CASE WHEN LOCAL = '' THEN 2 ELSE 1 END, LOCAL";
                    } else if (cOrdem.equalsIgnoreCase("ORDEM_GRUPOSUB")) {
                        cSql += " \nORDER BY NOMEGRUPO, NOMESUBGRUPO, NOMEPROD";
                    } else if (cOrdem.equalsIgnoreCase("ORDEM_COR")) {
                        cSql += " \nORDER BY CASE WHEN COR = '' THEN 2 ELSE 1 END, COR, NOMEPROD";
                    } else if (cOrdem.equalsIgnoreCase("ORDEM_LOCAL_DESC")) {
                        cSql += " \nORDER BY CASE WHEN LOCAL = '' THEN 2 ELSE 1 END, LOCAL DESC, NOMEPROD";
                    } else {
                        cSql += " \nORDER BY CASE WHEN LOCAL = '' THEN 2 ELSE 1 END, LOCAL, NOMEPROD";
                    }
                    // aParametros stays null when no color filter was added, which matches the
                    // SQL, since it then has no placeholder.
                    cursorProd = BD_CF.rawQuery(cSql, aParametros);
                }
            }
        } catch (Exception e) {
            cursorProd = null;
            this.addErro("Erro ao listarProdutosSeparacao.\n " + e.getMessage());
        }
        return cursorProd;
    }

    /**
     * Refreshes the cached QTDSEPARADA of one item from its movements. For an item without
     * movements the sums come back NULL and COALESCE turns them into 0. Each path in this class
     * that inserts a movement calls this next, which keeps the column read by
     * retornaAlmoxSeparaIte in step with the movements.
     */
    public boolean alteraAlmoxSeparaIte_QtdSeparada(int nAlmoxSeparaIte_id) {

        String cSql;

        try {
            if (isProcessoOk()) {
                this.abrirBanco();
                if (isProcessoOk()) {
                    if (nAlmoxSeparaIte_id > 0) {

                        // The subquery refers to the outer row through ALMOXSEPARAITE._id, so it
                        // sums only that item's movements, and the outer WHERE limits the update
                        // to the one item.
                        cSql = "UPDATE ALMOXSEPARAITE \n"
                                + "  SET QTDSEPARADA = \n"
                                + "         ( \n"
                                + "          SELECT (COALESCE(QTDENTRADA, 0.00) - ROUND(COALESCE(QTDSAIDA,0.00),4)) AS SOMA \n"
                                + "          FROM \n"
                                + "          ( \n"
                                + "           SELECT SUM(COALESCE(ES.QTDENTRADA,0.00)) AS QTDENTRADA, \n"
                                + "                   SUM(COALESCE(ES.QTDSAIDA,0.00)) AS QTDSAIDA \n"
                                + "            FROM  ALMOXSEPARAITE_ES ES \n"
                                + "            WHERE (ES.ALMOXSEPARAITE_ID = ALMOXSEPARAITE._id) \n"
                                + "          ) \n"
                                + "        ) "
                                + "WHERE (ALMOXSEPARAITE._id = " + nAlmoxSeparaIte_id + ") ";

                        BD_CF.execSQL(cSql);
                    } else {
                        this.addErro("ID ZERADA alteraAlmoxSeparaIte_QtdSeparada");
                    }
                }
            }
        } catch (Exception e) {
            this.addErro("Erro ao alteraAlmoxSeparaIte_QtdSeparada.\n " + e.getMessage());
        }
        return isProcessoOk();
    }

    /**
     * Writes SEPARANDO exactly as given for one item; desfazerSeparacao passes 0 to clear it. A
     * zero or negative item id is an error.
     */
    public boolean alteraAlmoxSeparaIte_MarcarDesmarcar(int nAlmoxSeparaIte_id, int nSeparando) {

        String cSql;

        try {
            if (isProcessoOk()) {
                this.abrirBanco();
                if (isProcessoOk()) {
                    if (nAlmoxSeparaIte_id > 0) {

                        cSql = "UPDATE ALMOXSEPARAITE "
                                + "  SET SEPARANDO = " + nSeparando + " "
                                + "WHERE (ALMOXSEPARAITE._id = " + nAlmoxSeparaIte_id + ") ";

                        BD_CF.execSQL(cSql);
                    } else {
                        this.addErro("ID ZERADA alteraAlmoxSeparaIte_MarcarDesmarcar");
                    }
                }
            }
        } catch (Exception e) {
            this.addErro("Erro ao alteraAlmoxSeparaIte_MarcarDesmarcar.\n " + e.getMessage());
        }

        return isProcessoOk();
    }

    /**
     * Stores the item note trimmed and with every semicolon removed; for example " caixa; leve "
     * becomes "caixa leve". The id is checked before the database is opened. A null note throws on
     * trim, and the catch records an error.
     */
    public boolean alteraAlmoxSeparaIte_ObsIte(int nAlmoxSeparaIte_id, String obsIte) {

        String cSql;

        try {
            if (isProcessoOk()) {
                if (nAlmoxSeparaIte_id > 0) {
                    this.abrirBanco();
                    if (isProcessoOk()) {
                        cSql = "UPDATE ALMOXSEPARAITE "
                                + "  SET OBSITE = ?"
                                + " WHERE (ALMOXSEPARAITE._id = " + nAlmoxSeparaIte_id + ") ";

                        BD_CF.execSQL(cSql, new Object[]{obsIte.trim().replaceAll(";", "")});
                    }
                } else {
                    this.addErro("ID ZERADA alteraAlmoxSeparaIte_ObsIte");
                }
            }
        } catch (Exception e) {
            this.addErro("Erro ao alteraAlmoxSeparaIte_ObsIte. \n " + e.getMessage());
        }
        return isProcessoOk();
    }

    /**
     * Needs a non-null header with a positive _id; otherwise it records an error. OBSCAB is bound
     * through String.valueOf and stored as given, without the semicolon removal applied to item
     * notes.
     */
    public boolean alteraAlmoxSeparaCab_ObsCab(AlmoxSeparaCab almoxSeparaCab) {

        String cSql;

        try {
            if (isProcessoOk() && almoxSeparaCab != null && almoxSeparaCab.get_id() > 0) {
                this.abrirBanco();
                if (isProcessoOk()) {
                    cSql = "UPDATE ALMOXSEPARACAB "
                            + "  SET OBSCAB = ?"
                            + " WHERE (ALMOXSEPARACAB._id = " + almoxSeparaCab.get_id() + ") ";
                    BD_CF.execSQL(cSql, new Object[]{String.valueOf(almoxSeparaCab.getObsCab())});
                }
            } else {
                this.addErro("ID ZERADA  alteraAlmoxSeparaCab_ObsCab");
            }
        } catch (Exception e) {
            this.addErro("Erro ao alteraAlmoxSeparaCab_ObsCab. \n " + e.getMessage());
        }
        return isProcessoOk();
    }

    /**
     * Records one scan against a header inside its own transaction. Codes fall into three kinds
     * decided by BibGeral: accepted by isCodigoBarrasUnico, accepted by isCodigoBarrasPacote, or
     * any other (plain) code. The first two kinds are mapped to a product and searched by PROD_ID.
     * A plain code is searched in the item's CODIGOBARRA and in PRODCODIGOBARRA. The first item in
     * the preferred order with RESTANTE > 0 receives one movement, and its cached total is
     * refreshed.
     */
    public boolean incluiSeparacaoCodigoBarras(String cCodigoBarrasParam, int nAlmoxSeparaCab_id) {

        String cCodLimpo;
        int nCodProduto, nAlmoxSeparaIte_id, nReconferencia;
        double nMultiplo, nMultiploPacote, nRestante, nQtdSeparadaBarras;
        String cSql;
        Cursor cursorProd;
        AlmoxSeparaIte_ES almoxSeparaIte_ES;
        String cOrdem;
        DecimalFormat df;
        String[] aParametros;

        try {
            // A null code throws on toString and is recorded by the catch; a code of only spaces
            // becomes empty and is refused as blank.
            cCodLimpo = cCodigoBarrasParam.toString().trim();
            if (cCodLimpo.length() > 0) {
                this.abrirBanco();
                // A missing header id is an error. Everything below then skips its work, but the
                // finally block still runs transacaoCommit and transacaoEnd.
                if (isProcessoOk() && nAlmoxSeparaCab_id <= 0) {
                    this.addErro("Nenhum pedido selecionado");
                }
                if (isProcessoOk()) {
                    this.transacaoStart();

                    nCodProduto = 0;
                    nMultiploPacote = 0;

                    // For unique and pack codes the product must be known:
                    // BibGeral.retornaProdutoCodigoBarraUnico returning 0 ends the scan with
                    // PRODUTO INVALIDO.
                    if (isProcessoOk() && (BibGeral.isCodigoBarrasUnico(cCodLimpo) || BibGeral.isCodigoBarrasPacote(cCodLimpo))) {
                        if (isProcessoOk()) {
                            ///////////////////////////////////////////////////////////////////////////////////////////
                            //////////////////////////// VERIFICA SE EXISTE O PRODUTO
                            //////////////////////////////////////////////////////////////////////////
                            nCodProduto = BibGeral.retornaProdutoCodigoBarraUnico(cCodLimpo);
                            if (nCodProduto == 0) {
                                this.addErro("PRODUTO INVALIDO. \n Codigo: " + cCodLimpo);
                            }
                        }
                        // A unique code whose net quantity on this header is already above zero is
                        // refused as a duplicate. After it has been returned (net 0) it can be
                        // scanned again.
                        if (isProcessoOk() && BibGeral.isCodigoBarrasUnico(cCodLimpo)) {
                            nQtdSeparadaBarras = this.retornaQtdSeparadaCodigoBarra(cCodLimpo, nAlmoxSeparaCab_id);
                            if (nQtdSeparadaBarras > 0) {
                                this.addErro("NUMERO DE SERIE JA SEPARADO\nCODIGO DUPLICADO: " + cCodLimpo);
                            }
                        }
                        // A pack code carries its own multiple, read through BibGeral. Zero or
                        // negative is refused; otherwise that multiple becomes the quantity moved.
                        if (isProcessoOk() && BibGeral.isCodigoBarrasPacote(cCodLimpo)) {
                            ///////////////////////////////////////////////////////////////////////////////////////////
                            //////////////////////////// VERIFICA O MULTIPLO PACOTE
                            ////////////////////////////////////////////////////////////////////
                            nMultiploPacote = BibGeral.retornaMultiploCodigoBarraPacote(cCodLimpo);
                            if (nMultiploPacote <= 0) {
                                this.addErro("MULTIPLO INVALIDO\n Codigo: " + cCodLimpo);
                            }
                        }
                    }
                    if (isProcessoOk()) {
                        ///////////////////////////////////////////////////////////////////////////////////////////
                        //////////////////////////// PRODUTO PRECISA ESTAR NA LISTA DE SEPARACAO
                        ///////////////////////////////////////////////////////////////////
                        if (!BibGeral.isCodigoBarrasUnico(cCodLimpo) && !BibGeral.isCodigoBarrasPacote(cCodLimpo)) {
                            // PESQUISA LISTA PELO CODIGO DE BARRAS
                            cSql = "SELECT _id, NOMEPROD, LOCAL,        NOMEGRUPO, NOMESUBGRUPO, COR, \n"
                                    + "       QUANTIDADE, SEPARADO, MULTIPLO, \n"
                                    + "       QTDENTRADA, QTDSAIDA, \n"
                                    + "       RECONFERENCIA, \n"
                                    + "       (QUANTIDADE - SEPARADO) AS RESTANTE \n"
                                    + "FROM  \n"
                                    + "( \n"
                                    + "   SELECT *, \n"
                                    + "          (ROUND(COALESCE(QTDENTRADA,0.00),4) - ROUND(COALESCE(QTDSAIDA,0.00),4)) AS SEPARADO \n"
                                    + "   FROM \n"
                                    + "   ( \n"
                                    + "      SELECT AI._id, AI.NOMEPROD, AI.LOCAL, \n"
                                    + "             AI.NOMEGRUPO, AI.NOMESUBGRUPO, AI.COR, \n"
                                    + "             COALESCE(AI.QUANTIDADE,0.00) AS QUANTIDADE, \n"
                                    + "             COALESCE(AI.MULTIPLO,0.00) AS MULTIPLO, \n"
                                    + "             AC.RECONFERENCIA, \n"
                                    + "             SUM(COALESCE(ES.QTDENTRADA,0.00)) AS QTDENTRADA, \n"
                                    + "             SUM(COALESCE(ES.QTDSAIDA,0.00)) AS QTDSAIDA \n"
                                    + " \n"
                                    + "      FROM ALMOXSEPARAITE AI \n"
                                    + "      INNER JOIN ALMOXSEPARACAB AC \n"
                                    + "      ON  (AI.ALMOXSEPARACAB_ID = AC._id) \n"
                                    + "      LEFT JOIN ALMOXSEPARAITE_ES ES \n"
                                    + "      ON  (AI._id = ES.ALMOXSEPARAITE_ID) \n"
                                    + " \n"
                                    + "      WHERE (AI.CODIGOBARRA = ?) \n"
                                    + "       AND  (AC._id = " + nAlmoxSeparaCab_id + ") \n"
                                    + " \n"
                                    + "      GROUP BY 1,2,3,4,5,6,7,8,9 \n"
                                    + " \n"
                                    + "      UNION ALL \n"
                                    + " \n"
                                    + "      SELECT AI._id, AI.NOMEPROD, AI.LOCAL, \n"
                                    + "             AI.NOMEGRUPO, AI.NOMESUBGRUPO, AI.COR, \n"
                                    + "             COALESCE(AI.QUANTIDADE,0.00) AS QUANTIDADE, \n"
                                    + "             COALESCE(B.MULTIPLO,0.00) AS MULTIPLO, \n"
                                    + "             AC.RECONFERENCIA, \n"
                                    + "             SUM(COALESCE(ES.QTDENTRADA,0.00)) AS QTDENTRADA, \n"
                                    + "             SUM(COALESCE(ES.QTDSAIDA,0.00)) AS QTDSAIDA \n"
                                    + " \n"
                                    + "      FROM ALMOXSEPARAITE AI \n"
                                    + "      INNER JOIN ALMOXSEPARACAB AC \n"
                                    + "      ON  (AI.ALMOXSEPARACAB_ID = AC._id) \n"
                                    + "      INNER JOIN PRODCODIGOBARRA B \n"
                                    + "      ON  (AI.PROD_ID = B.PROD_ID) \n"
                                    + "      AND (AI.ALMOXSEPARACAB_ID = B.ALMOXSEPARACAB_ID) \n"
                                    + "      LEFT JOIN ALMOXSEPARAITE_ES ES \n"
                                    + "      ON  (AI._id = ES.ALMOXSEPARAITE_ID) \n"
                                    + " \n"
                                    + "      WHERE (B.CODIGOBARRA = ? ) \n"
                                    + "       AND  (AC._id = " + nAlmoxSeparaCab_id + " ) \n"
                                    + " \n"
                                    + "      GROUP BY 1,2,3,4,5,6,7,8,9 \n"
                                    + "   ) \n"
                                    + ") \n";
                            aParametros = new String[]{cCodLimpo, cCodLimpo};
                        } else {
                            // PESQUISA LISTA PELO PRODUTO
                            aParametros = null;
                            // Unique and pack codes already gave nCodProduto, so this query
                            // filters by PROD_ID inline and needs no parameters. The MULTIPLO it
                            // returns is the item's own, and the loop below replaces it for these
                            // code kinds.
                            cSql = "SELECT _id, NOMEPROD, LOCAL,        NOMEGRUPO, NOMESUBGRUPO, COR,"
                                    + "\n"
                                    + "       QUANTIDADE, SEPARADO, MULTIPLO, \n"
                                    + "       QTDENTRADA, QTDSAIDA, \n"
                                    + "       RECONFERENCIA, \n"
                                    + "       (QUANTIDADE - SEPARADO) AS RESTANTE \n"
                                    + "FROM  \n"
                                    + "( \n"
                                    + "   SELECT *, \n"
                                    + "          (ROUND(COALESCE(QTDENTRADA,0.00),4) - ROUND(COALESCE(QTDSAIDA,0.00),4)) AS SEPARADO \n"
                                    + "   FROM \n"
                                    + "   ( \n"
                                    + "      SELECT AI._id, AI.NOMEPROD, AI.LOCAL, \n"
                                    + "             AI.NOMEGRUPO, AI.NOMESUBGRUPO, AI.COR, \n"
                                    + "             COALESCE(AI.QUANTIDADE,0.00) AS QUANTIDADE, \n"
                                    + "             COALESCE(AI.MULTIPLO,0.00) AS MULTIPLO, \n"
                                    + "             AC.RECONFERENCIA, \n"
                                    + "             SUM(COALESCE(ES.QTDENTRADA,0.00)) AS QTDENTRADA, \n"
                                    + "             SUM(COALESCE(ES.QTDSAIDA,0.00)) AS QTDSAIDA \n"
                                    + " \n"
                                    + "      FROM ALMOXSEPARAITE AI \n"
                                    + "      INNER JOIN ALMOXSEPARACAB AC \n"
                                    + "      ON  (AI.ALMOXSEPARACAB_ID = AC._id) \n"
                                    + "      LEFT JOIN ALMOXSEPARAITE_ES ES \n"
                                    + "      ON  (AI._id = ES.ALMOXSEPARAITE_ID) \n"
                                    + " \n"
                                    + "      WHERE (AI.PROD_ID = " + nCodProduto + " ) \n"
                                    + "       AND  (AC._id = " + nAlmoxSeparaCab_id + " ) \n"
                                    + " \n"
                                    + "      GROUP BY 1,2,3,4,5,6,7,8,9 \n"
                                    + "   ) \n"
                                    + ") \n";
                        }
                        // Uses the same ordering as listarProdutosSeparacao, so the item chosen is
                        // the first one with quantity left as the list would show it.
                        cOrdem = BibGeral.prefsLer(context, "ORDEM_PRODUTOS", "ORDEM_LOCAL");
                        if (cOrdem.equalsIgnoreCase("ORDEM_NOME")) {
                            cSql += "ORDER BY NOMEPROD, CASE WHEN LOCAL = '' THEN 2 ELSE 1 END, LOCAL \n";
                        } else if (cOrdem.equalsIgnoreCase("ORDEM_GRUPOSUB")) {
                            cSql += "ORDER BY NOMEGRUPO, NOMESUBGRUPO, NOMEPROD \n";
                        } else if (cOrdem.equalsIgnoreCase("ORDEM_COR")) {
                            cSql += "ORDER BY CASE WHEN COR = '' THEN 2 ELSE 1 END, COR, NOMEPROD";
                        } else if (cOrdem.equalsIgnoreCase("ORDEM_LOCAL_DESC")) {
                            cSql += "ORDER BY CASE WHEN LOCAL = '' THEN 2 ELSE 1 END, LOCAL DESC, NOMEPROD";
                        } else {
                            cSql += "ORDER BY CASE WHEN LOCAL = '' THEN 2 ELSE 1 END, LOCAL, NOMEPROD \n";
                        }
                        cursorProd = BD_CF.rawQuery(cSql, aParametros);
                        // No rows means the code matches nothing on this header, which gives NAO
                        // ESTA NO PEDIDO. Rows that exist but are all finished give PRODUTO
                        // FINALIZADO instead.
                        if (cursorProd.getCount() > 0) {
                            // PRODUTO ESTA NA LISTA - ACHA O PRIMEIRO ITEM COM RESTANTE
                            nAlmoxSeparaIte_id = 0;
                            nRestante = 0;
                            nMultiplo = 0;
                            nReconferencia = 0;
                            cursorProd.moveToFirst();
                            // Stops at the first row with RESTANTE > 0, so nRestante and nMultiplo
                            // belong to that row. When no row qualifies the loop ends after the
                            // last row and nAlmoxSeparaIte_id stays 0.
                            while (nAlmoxSeparaIte_id == 0 && !cursorProd.isAfterLast() && isProcessoOk()) {
                                nRestante = BibGeral.cursorDouble(cursorProd, "RESTANTE");
                                // A unique code always moves a single unit, so its multiple is set
                                // to 0 and leads to the one-unit branch. A pack code uses its own
                                // multiple, and a plain code uses the row's MULTIPLO, which is 0
                                // when unset.
                                if (BibGeral.isCodigoBarrasUnico(cCodLimpo)) {
                                    nMultiplo = 0;
                                } else if (BibGeral.isCodigoBarrasPacote(cCodLimpo)) {
                                    nMultiplo = nMultiploPacote;
                                } else {
                                    nMultiplo = BibGeral.cursorDouble(cursorProd, "MULTIPLO");
                                }
                                if (nRestante > 0) {
                                    // RECONFERENCIA comes from the header through the join and is
                                    // copied into the movement, tagging it with the header's
                                    // current counter.
                                    nAlmoxSeparaIte_id = cursorProd.getInt(cursorProd.getColumnIndex("_id"));
                                    nReconferencia = cursorProd.getInt(cursorProd.getColumnIndex("RECONFERENCIA"));
                                }
                                cursorProd.moveToNext();
                            }
                            if (nAlmoxSeparaIte_id > 0) {
                                // Worked case: RESTANTE 10 and multiple 6 moves 6 (MAIS_BARRAS_MU)
                                // and leaves 4. A second scan then finds 4 below 6 and fails with
                                // the multiple message instead of picking more than was ordered.
                                if (nMultiplo != 0 && !BibGeral.isCodigoBarrasUnico(cCodLimpo)) {
                                    if (nRestante >= nMultiplo) {
                                        /////////////// RESTANTE MAIOR OU IGUAL AO MULTIPLO - COLOCA O MULTIPLO
                                        almoxSeparaIte_ES = new AlmoxSeparaIte_ES();
                                        almoxSeparaIte_ES.setAlmoxSeparaIte_id(nAlmoxSeparaIte_id);
                                        almoxSeparaIte_ES.setOperacao("MAIS_BARRAS_MU");
                                        almoxSeparaIte_ES.setQtdEntrada(nMultiplo);
                                        almoxSeparaIte_ES.setQtdSaida(0);
                                        almoxSeparaIte_ES.setReconferencia(nReconferencia);
                                        almoxSeparaIte_ES.setMultiplo(nMultiplo);
                                        almoxSeparaIte_ES.setCodigoBarra(cCodLimpo);
                                        // The insert and the refresh both test the flag, so if the
                                        // insert fails the cached total is not recomputed and the
                                        // whole transaction rolls back.
                                        this.insereAlmoxSeparaIte_ES(almoxSeparaIte_ES);
                                        this.alteraAlmoxSeparaIte_QtdSeparada(almoxSeparaIte_ES.getAlmoxSeparaIte_id());
                                    } else {
                                        df = new DecimalFormat("###,###,###,##0.0000");
                                        this.addErro("O MULTIPLO " + df.format(nMultiplo) + " E MAIOR QUE O RESTANTE " + df.format(nRestante));
                                    }
                                } else {
                                    // Without a multiple, one unit is moved. It is tagged
                                    // MAIS_UNICO for unique codes, which the unique-code queries
                                    // later find and return, and MAIS_BARRAS otherwise. A RESTANTE
                                    // below 1, such as 0.5, is refused.
                                    if (nRestante >= 1) {
                                        /////////////// RESTANTE MAIOR OU IGUAL A 1 - COLOCA 1
                                        almoxSeparaIte_ES = new AlmoxSeparaIte_ES();
                                        almoxSeparaIte_ES.setAlmoxSeparaIte_id(nAlmoxSeparaIte_id);
                                        if (BibGeral.isCodigoBarrasUnico(cCodLimpo)) {
                                            almoxSeparaIte_ES.setOperacao("MAIS_UNICO");
                                        } else {
                                            almoxSeparaIte_ES.setOperacao("MAIS_BARRAS");
                                        }
                                        almoxSeparaIte_ES.setQtdEntrada(1);
                                        almoxSeparaIte_ES.setQtdSaida(0);
                                        almoxSeparaIte_ES.setReconferencia(nReconferencia);
                                        almoxSeparaIte_ES.setMultiplo(1);
                                        almoxSeparaIte_ES.setCodigoBarra(cCodLimpo);
                                        this.insereAlmoxSeparaIte_ES(almoxSeparaIte_ES);
                                        this.alteraAlmoxSeparaIte_QtdSeparada(almoxSeparaIte_ES.getAlmoxSeparaIte_id());
                                    } else {
                                        df = new DecimalFormat("###,###,###,##0.0000");
                                        this.addErro("O RESTANTE " + df.format(nRestante) + " E MENOR QUE 1.");
                                    }
                                }
                            } else {
                                this.addErro("PRODUTO FINALIZADO. Codigo: " + cCodLimpo);
                            }
                        } else {
                            this.addErro("NAO ESTA NO PEDIDO. Codigo: " + cCodLimpo);
                        }
                        cursorProd.close();
                    }
                }
            } else {
                this.addErro("CODIGO DE BARRAS EM BRANCO");
            }
        } catch (Exception e) {
            this.addErro("Erro incluiSeparacaoCodigoBarras.\n " + e.getMessage());
        } finally {
            // Both calls run on every path. transacaoCommit marks success only when no error was
            // recorded, so a refused or failed scan leaves no movement behind.
            this.transacaoCommit();
            this.transacaoEnd();
        }

        return isProcessoOk();
    }

    /**
     * Resets all picking of a header in one transaction. RECONFERENCIA is incremented, every
     * unique-code unit is returned, and then each item whose net picked amount is not zero gets
     * one DEVOL_TUDO movement that brings it back to zero and has its SEPARANDO cleared. Earlier
     * movements stay; only compensating rows are added.
     */
    public boolean desfazerSeparacao(int nAlmoxSeparaCab_id) {

        String cSql;
        Cursor cursorProd;
        AlmoxSeparaIte_ES almoxSeparaIte_ES;

        try {
            this.abrirBanco();
            if (isProcessoOk() && nAlmoxSeparaCab_id <= 0) {
                this.addErro("Nenhum pedido selecionado");
            }
            if (isProcessoOk()) {
                this.transacaoStart();
                // The increment runs first, so each movement written below reads the new
                // RECONFERENCIA from the header inside the same transaction.
                this.alteraAlmoxSeparaCab_Reconferencia(nAlmoxSeparaCab_id);
                if (isProcessoOk()) {
                    // Item id 0 makes devolverSeparacaoCodigoBarrasUnico return unique codes for
                    // every item of the header.
                    this.devolverSeparacaoCodigoBarrasUnico(0, nAlmoxSeparaCab_id);
                }
                if (isProcessoOk()) {
                    // Only items with a non-zero net are read. The grouping includes AI._id, so
                    // each item gives one row with its own sums.
                    cSql = "SELECT *,"
                            + "        (ROUND(COALESCE(QTDENTRADA,0.00),4) - ROUND(COALESCE(QTDSAIDA,0.00),4)) AS SEPARADO "
                            + "FROM ("
                            + "    SELECT AI._id, AC.RECONFERENCIA,"
                            + "           COALESCE(AI.QUANTIDADE,0.00) AS QUANTIDADE,"
                            + "           SUM(COALESCE(ES.QTDENTRADA,0.00)) AS QTDENTRADA,"
                            + "           SUM(COALESCE(ES.QTDSAIDA,0.00)) AS QTDSAIDA"
                            + "     FROM ALMOXSEPARAITE AI"
                            + "    INNER JOIN ALMOXSEPARACAB AC"
                            + "    ON  (AI.ALMOXSEPARACAB_ID = AC._id)"
                            + "    LEFT JOIN ALMOXSEPARAITE_ES ES"
                            + "    ON (AI._id = ES.ALMOXSEPARAITE_ID)"
                            + "    WHERE (AI.ALMOXSEPARACAB_ID = " + nAlmoxSeparaCab_id + ")"
                            + "    GROUP BY 1,2,3 "
                            + ") "
                            + "WHERE ((ROUND(COALESCE(QTDENTRADA,0.00),4) - ROUND(COALESCE(QTDSAIDA,0.00),4)) <> 0) ";

                    cursorProd = BD_CF.rawQuery(cSql, null);

                    cursorProd.moveToFirst();
                    while (!cursorProd.isAfterLast() && isProcessoOk()) {
                        ///////////////// DEVOLVER TUDO
                        almoxSeparaIte_ES = new AlmoxSeparaIte_ES();
                        almoxSeparaIte_ES.setAlmoxSeparaIte_id(cursorProd.getInt(cursorProd.getColumnIndex("_id")));
                        almoxSeparaIte_ES.setOperacao("DEVOL_TUDO");

                        // The compensating movement has the opposite sign to the net: SEPARADO -2
                        // becomes QTDENTRADA 2, and SEPARADO 3 becomes QTDSAIDA 3, so both items
                        // end at 0.
                        if (BibGeral.cursorDouble(cursorProd, "SEPARADO") < 0) {
                            almoxSeparaIte_ES.setQtdEntrada(Math.abs(BibGeral.cursorDouble(cursorProd, "SEPARADO")));
                            almoxSeparaIte_ES.setQtdSaida(0);
                        } else {
                            almoxSeparaIte_ES.setQtdEntrada(0);
                            almoxSeparaIte_ES.setQtdSaida(BibGeral.cursorDouble(cursorProd, "SEPARADO"));
                        }
                        almoxSeparaIte_ES.setReconferencia(cursorProd.getInt(cursorProd.getColumnIndex("RECONFERENCIA")));
                        this.insereAlmoxSeparaIte_ES(almoxSeparaIte_ES);
                        this.alteraAlmoxSeparaIte_QtdSeparada(almoxSeparaIte_ES.getAlmoxSeparaIte_id());
                        // SEPARANDO is cleared for each item that was reset.
                        this.alteraAlmoxSeparaIte_MarcarDesmarcar(almoxSeparaIte_ES.getAlmoxSeparaIte_id(), 0);
                        cursorProd.moveToNext();
                    }
                }
            }
        } catch (Exception e) {
            this.addErro("Erro desfazerSeparacao : " + nAlmoxSeparaCab_id + ".\n " + e.getMessage());
        } finally {
            this.transacaoCommit();
            this.transacaoEnd();
        }

        return isProcessoOk();
    }

    /**
     * Adds 1 to the header's counter, treating NULL as 0, so the first call stores 1. It does not
     * call abrirBanco, so the handle must already be open, as it is in desfazerSeparacao.
     */
    public boolean alteraAlmoxSeparaCab_Reconferencia(int nAlmoxSeparaCab_id) {

        String cSql;

        try {
            if (isProcessoOk() && nAlmoxSeparaCab_id > 0) {
                cSql = "UPDATE ALMOXSEPARACAB "
                        + "  SET RECONFERENCIA = COALESCE(RECONFERENCIA,0) + 1 "
                        + "WHERE (ALMOXSEPARACAB._id = " + nAlmoxSeparaCab_id + ") ";

                BD_CF.execSQL(cSql);
            } else {
                this.addErro("ID ZERADA  alteraAlmoxSeparaCab_Reconferencia");
            }
        } catch (Exception e) {
            this.addErro("Erro ao alteraAlmoxSeparaCab_Reconferencia. \n " + e.getMessage());
        }
        return isProcessoOk();
    }

    /**
     * Fills the item passed in, looked up by its _id, with product data and the live SEPARADO from
     * the movements rather than the cached QTDSEPARADA. An item that is null, has no positive id
     * or is not found leaves an error. OBSITE is copied only when it is non-empty and not the text
     * null, which is how a null note is stored, so otherwise the note already on the object stays.
     */
    public boolean listaAmoxSeparaIteTela(AlmoxSeparaIte almoxSeparaIte) {

        Cursor cursorProd;
        String cSql;

        try {
            if (isProcessoOk()) {
                this.abrirBanco();
                if (almoxSeparaIte == null || almoxSeparaIte.get_id() <= 0) {
                    this.addErro("PRODUTO NAO ENCONTRADO - ID ZERADA");
                }
                if (isProcessoOk()) {

                    // The grouping includes AI._id, so the query yields at most one row, and the
                    // LEFT JOIN lets an item with no movements show SEPARADO 0.
                    cSql = "SELECT *, "
                            + "       (ROUND(COALESCE(QTDENTRADA,0.00),4) - ROUND(COALESCE(QTDSAIDA,0.00),4)) AS SEPARADO "
                            + "FROM ( "
                            + "   SELECT AI._id, "
                            + "          AI.PROD_ID, "
                            + "          AI.CODIGOFABRICANTE, "
                            + "          AI.NOMEPROD, "
                            + "          AI.UNIDADE, "
                            + "          AI.LOCAL, "
                            + "          AI.NOMEGRUPO, "
                            + "          AI.NOMESUBGRUPO, "
                            + "          AI.QUANTIDADE, "
                            + "          AI.SEPARANDO, "
                            + "          AC.PREVCODFAB, "
                            + "          AI.OBSITE, "
                            + "          AI.COR, "
                            + "          AI.CODBARRAINFMANUAL, "
                            + "          AI.ALMOXCODBARRASEPARACAO, "
                            + "         AI.ALMOXCODBARRACONFERENCIA, "
                            + "         AI.ALMOXSEPARACAB_ID, "
                            + "          SUM(COALESCE(ES.QTDENTRADA,0.00)) AS QTDENTRADA, "
                            + "          SUM(COALESCE(ES.QTDSAIDA,0.00)) AS QTDSAIDA "
                            + "    FROM ALMOXSEPARACAB AC "
                            + "   INNER JOIN ALMOXSEPARAITE AI "
                            + "   ON (AC._id = AI.ALMOXSEPARACAB_ID) "
                            + "   LEFT JOIN ALMOXSEPARAITE_ES ES "
                            + "   ON (AI._id = ES.ALMOXSEPARAITE_ID) "
                            + " "
                            + "    WHERE (AI._id = " + almoxSeparaIte.get_id() + ") "
                            + "    GROUP BY 1,2,3,4,5,6,7,8,9,10,11,12 "
                            + ") ";
                    cursorProd = BD_CF.rawQuery(cSql, null);
                    if (cursorProd.getCount() > 0) {
                        cursorProd.moveToNext();

                        almoxSeparaIte.setProd_id(cursorProd.getInt(cursorProd.getColumnIndex("PROD_ID")));
                        almoxSeparaIte.setCodigoFabricante(cursorProd.getString(cursorProd.getColumnIndex("CODIGOFABRICANTE")));
                        almoxSeparaIte.setNome(cursorProd.getString(cursorProd.getColumnIndex("NOMEPROD")));
                        almoxSeparaIte.setProdGrupoNome(cursorProd.getString(cursorProd.getColumnIndex("NOMEGRUPO")));
                        almoxSeparaIte.setUnidade(cursorProd.getString(cursorProd.getColumnIndex("UNIDADE")));
                        almoxSeparaIte.setLocal(cursorProd.getString(cursorProd.getColumnIndex("LOCAL")));
                        almoxSeparaIte.setProdSubGrupoNome(cursorProd.getString(cursorProd.getColumnIndex("NOMESUBGRUPO")));
                        almoxSeparaIte.setQuantidade(BibGeral.cursorDouble(cursorProd, "QUANTIDADE"));
                        almoxSeparaIte.setSeparando(cursorProd.getInt(cursorProd.getColumnIndex("SEPARANDO")));
                        almoxSeparaIte.setQuantidadeSeparada(BibGeral.cursorDouble(cursorProd, "SEPARADO"));
                        if (cursorProd.getString(cursorProd.getColumnIndex("OBSITE")) != null && cursorProd.getString(cursorProd.getColumnIndex("OBSITE")).length() > 0 && !cursorProd.getString(cursorProd.getColumnIndex("OBSITE")).equals("null")) {
                            almoxSeparaIte.setObsIte(cursorProd.getString(cursorProd.getColumnIndex("OBSITE")));
                        }
                        almoxSeparaIte.setCodBarraInfManual(cursorProd.getString(cursorProd.getColumnIndex("CODBARRAINFMANUAL")));
                        almoxSeparaIte.setAlmoxSeparaCab_id(cursorProd.getInt(cursorProd.getColumnIndex("ALMOXSEPARACAB_ID")));
                        almoxSeparaIte.setAlmoxCodbarraSeparacao(cursorProd.getInt(cursorProd.getColumnIndex("ALMOXCODBARRASEPARACAO")));
                        almoxSeparaIte.setAlmoxCodbarraConferencia(cursorProd.getInt(cursorProd.getColumnIndex("ALMOXCODBARRACONFERENCIA")));
                        almoxSeparaIte.setCor(cursorProd.getString(cursorProd.getColumnIndex("COR")));
                    } else {
                        this.addErro("PRODUTO NAO ENCONTRADO");
                    }
                }
            }
        } catch (Exception e) {
            this.addErro("Erro ao listaAmoxSeparaIteTela.\n " + e.getMessage());
        }

        return isProcessoOk();
    }

    /**
     * Returns the header's PREVCODFAB. With an id of zero or less, a missing header, a pending
     * error or an exception it returns SIM, so the error flag must be checked to tell these cases
     * from a stored SIM.
     */
    public String retornaPrevCodFab(int nAlmoxSeparaCab_ID) {

        Cursor cursorProd;
        String cSql;

        String prevCodFab = "SIM";

        try {
            if (isProcessoOk()) {
                this.abrirBanco();
                if (nAlmoxSeparaCab_ID <= 0) {
                    this.addErro("PRODUTO NAO ENCONTRADO - ID ZERADA");
                }
                if (isProcessoOk()) {
                    cSql = "   SELECT AC.PREVCODFAB "
                            + "   FROM ALMOXSEPARACAB AC "
                            + "   WHERE (AC._id = " + nAlmoxSeparaCab_ID + ") ";
                    cursorProd = BD_CF.rawQuery(cSql, null);
                    if (cursorProd.getCount() > 0) {
                        cursorProd.moveToNext();

                        prevCodFab = cursorProd.getString(cursorProd.getColumnIndex("PREVCODFAB"));
                    } else {
                        this.addErro("PRODUTO NAO ENCONTRADO");
                    }
                }
            }
        } catch (Exception e) {
            prevCodFab = "SIM";
            this.addErro("Erro retornaPrevCodFab.\n " + e.getMessage());
        }

        return prevCodFab;
    }

    /**
     * Adds (lSomar true, MAIS_INF) or returns (false, DEVOL_INF) a typed quantity on one item
     * inside a transaction. It then refreshes the cached total and, when a note is given, stores
     * it. Typed quantities are refused while any unique-coded unit is still picked on the item;
     * the two error texts point to devolverQuantidadeTudo for returns.
     */
    public boolean separacaoQuantidadeInformada(int nAlmoxSeparaIte_id, double nQuantidadeInformada, boolean lSomar, String obsIte) {

        AlmoxSeparaIte_ES almoxSeparaIte_ES;
        int nReconferencia;
        int nQtdBarras;

        try {
            this.abrirBanco();
            if (isProcessoOk()) {
                this.transacaoStart();
            }

            if (isProcessoOk()) {
                ////////////////////////////////////////////////// VALIDA SE ALGUM CODIGO UNICO FOI USADO
                nQtdBarras = this.quantosCodigoBarraUnicoSeparados_Item(nAlmoxSeparaIte_id);
                if (isProcessoOk()) {
                    if (nQtdBarras > 0) {
                        if (lSomar) {
                            this.addErro("NAO PODE SER USADA SEPARACAO MANUAL E \nNUMEROS DE SERIE. \n\n CONTATE O ADMINISTRADOR DE SISTEMAS.");
                        } else {
                            this.addErro("FORAM SEPARADOS NUMEROS DE SERIE. \nUTILIZE A OPCAO DEVOLVER TUDO.");
                        }
                    }
                }
            }
            if (isProcessoOk()) {
                ////////////////////////////////////////////////// COMPLETA A QUANTIDADE
                nReconferencia = this.retornaReconferenciaCab(nAlmoxSeparaIte_id);
                if (isProcessoOk()) {
                    almoxSeparaIte_ES = new AlmoxSeparaIte_ES();
                    almoxSeparaIte_ES.setAlmoxSeparaIte_id(nAlmoxSeparaIte_id);
                    if (lSomar) {
                        almoxSeparaIte_ES.setOperacao("MAIS_INF");
                        almoxSeparaIte_ES.setQtdEntrada(nQuantidadeInformada);
                        almoxSeparaIte_ES.setQtdSaida(0);
                    } else {
                        almoxSeparaIte_ES.setOperacao("DEVOL_INF");
                        almoxSeparaIte_ES.setQtdEntrada(0);
                        almoxSeparaIte_ES.setQtdSaida(nQuantidadeInformada);
                    }
                    almoxSeparaIte_ES.setReconferencia(nReconferencia);
                    this.insereAlmoxSeparaIte_ES(almoxSeparaIte_ES);
                    this.alteraAlmoxSeparaIte_QtdSeparada(almoxSeparaIte_ES.getAlmoxSeparaIte_id());

                    // obsIte must not be null: trim on null throws, the catch records an error,
                    // and the movement written above is rolled back.
                    if (isProcessoOk() && obsIte.trim().length() > 0) {
                        this.alteraAlmoxSeparaIte_ObsIte(nAlmoxSeparaIte_id, obsIte);
                    }
                }
            }
        } catch (Exception e) {
            this.addErro("Erro separacaoQuantidadeInformada : " + nAlmoxSeparaIte_id + " \n " + e.getMessage());
        } finally {
            this.transacaoCommit();
            this.transacaoEnd();
        }

        return isProcessoOk();
    }

    /**
     * Counts the distinct codes on one item whose MAIS_UNICO and DEVOL_UNICO movements net above
     * zero. Example: code A entered once and returned once nets 0 and is not counted; code B
     * entered once counts, giving 1. Returns 0 with an error for an id that is not positive, and
     * -1 with an error on an exception.
     */
    public int quantosCodigoBarraUnicoSeparados_Item(int nAlmoxSeparaIte_id) {

        int nRet;
        String cSql;
        Cursor cursorProd;

        nRet = 0;

        try {
            if (isProcessoOk()) {

                this.abrirBanco();
                if (isProcessoOk() && nAlmoxSeparaIte_id <= 0) {
                    this.addErro("Nenhum produto selecionado");
                }

                if (isProcessoOk()) {
                    ///////////////////////////////////////////////////////////////////////////////////////////
                    //////////////////////// VALIDA SE ALGUM CODIGO UNICO FOI USADO
                    ///////////////////////////////////////////////////////////////////////////////
                    cSql = "SELECT COUNT(CODIGOBARRA) AS CONTA \n"
                            + "FROM \n"
                            + "( \n"
                            + "\tSELECT CODIGOBARRA, \n"
                            + "\t       (ROUND(COALESCE(QTDENTRADA,0.00),4) - ROUND(COALESCE(QTDSAIDA,0.00),4)) AS QTDSEPARADA \n"
                            + "\tFROM \n"
                            + "\t( \n"
                            + "\t   SELECT ES.CODIGOBARRA, \n"
                            + "\t          SUM(COALESCE(ES.QTDENTRADA,0.00)) AS QTDENTRADA, \n"
                            + "\t\t\t  SUM(COALESCE(ES.QTDSAIDA,0.00)) AS QTDSAIDA \n"
                            + "\t   FROM ALMOXSEPARAITE_ES ES \n"
                            + "\t   WHERE (ES.ALMOXSEPARAITE_ID = " + nAlmoxSeparaIte_id + ") \n"
                            + "\t\tAND  (ES.OPERACAO IN ('MAIS_UNICO' , 'DEVOL_UNICO') ) \n"
                            + "\t\tAND  (COALESCE(ES.CODIGOBARRA,'') <> '') \n"
                            + "\t   GROUP BY 1 \n"
                            + "\t) \n"
                            + ") \n"
                            + "WHERE (QTDSEPARADA > 0) \n";

                    // COUNT always returns exactly one row, so CONTA is read even when it is 0.
                    cursorProd = BD_CF.rawQuery(cSql, null);
                    if (cursorProd.getCount() > 0) {
                        cursorProd.moveToNext();
                        nRet = cursorProd.getInt(cursorProd.getColumnIndex("CONTA"));
                    }
                }
            }
        } catch (Exception e) {
            nRet = -1;
            this.addErro("Erro ao quantosCodigoBarraUnicoSeparados_Item \n " + e.getMessage());
        }

        return nRet;
    }

    /**
     * Empties one item in a transaction. First its unique-code units go back with one DEVOL_UNICO
     * movement per code. Then the note is saved if given, and whatever net remains is returned by
     * one DEVOL_INF movement. Example: net 5 of which 2 came from unique codes gives two
     * DEVOL_UNICO of 1 and one DEVOL_INF of 3.
     */
    public boolean devolverQuantidadeTudo(int nAlmoxSeparaIte_id, int nAlmoxSeparaCab_id, String obsIte) {

        AlmoxSeparaIte_ES almoxSeparaIte_ES;
        int nReconferencia;
        double nQtdSeparada;

        try {

            if (isProcessoOk() && nAlmoxSeparaIte_id <= 0) {
                this.addErro("Nenhum produto selecionado");
            }

            ///////////////////////////////////////////////////////////////////////////// IR PRIMEIRO POR OS NUMEROS DE SERIE A VOLTAR PARA ZERO
            if (isProcessoOk()) {
                // nAlmoxSeparaCab_id only scopes the unique-code returns, and it must be positive,
                // or devolverSeparacaoCodigoBarrasUnico records an error and nothing is returned.
                this.abrirBanco();
                this.transacaoStart();
                this.devolverSeparacaoCodigoBarrasUnico(nAlmoxSeparaIte_id, nAlmoxSeparaCab_id);
            }

            if (isProcessoOk() && obsIte.trim().length() > 0) {
                this.alteraAlmoxSeparaIte_ObsIte(nAlmoxSeparaIte_id, obsIte);
            }

            if (isProcessoOk()) {
                ///////////////////////////////////////////////////////////////////////////// DEVOLVER A QUANTIDADE DIGITAVEL
                nQtdSeparada = this.retornaQtdSeparada(nAlmoxSeparaIte_id);
                // Only a positive remainder is returned; a zero or negative net adds no movement.
                if (nQtdSeparada > 0) {
                    nReconferencia = this.retornaReconferenciaCab(nAlmoxSeparaIte_id);
                    if (isProcessoOk()) {
                        almoxSeparaIte_ES = new AlmoxSeparaIte_ES();
                        almoxSeparaIte_ES.setAlmoxSeparaIte_id(nAlmoxSeparaIte_id);
                        almoxSeparaIte_ES.setOperacao("DEVOL_INF");
                        almoxSeparaIte_ES.setQtdEntrada(0);
                        almoxSeparaIte_ES.setQtdSaida(nQtdSeparada);
                        almoxSeparaIte_ES.setReconferencia(nReconferencia);
                        this.insereAlmoxSeparaIte_ES(almoxSeparaIte_ES);
                        this.alteraAlmoxSeparaIte_QtdSeparada(almoxSeparaIte_ES.getAlmoxSeparaIte_id());
                    }
                }
            }

        } catch (Exception e) {
            this.addErro("Erro devolverQuantidadeTudo : " + nAlmoxSeparaIte_id + " \n " + e.getMessage());
        } finally {
            this.transacaoCommit();
            this.transacaoEnd();
        }

        return isProcessoOk();
    }

    /**
     * Returns every unique code still picked, either for the whole header when nAlmoxSeparaIte_id
     * is 0 or for one item otherwise. Each code gets one DEVOL_UNICO movement whose QTDSAIDA
     * equals its net. It neither opens the database nor starts a transaction; desfazerSeparacao
     * and devolverQuantidadeTudo do both before calling it.
     */
    public boolean devolverSeparacaoCodigoBarrasUnico(int nAlmoxSeparaIte_id, int nAlmoxSeparaCab_id) {

        String cSql;
        Cursor cursor;
        int nItemId;
        int nReconferencia;
        AlmoxSeparaIte_ES almoxSeparaIte_ES;

        try {

            if (isProcessoOk() && nAlmoxSeparaCab_id <= 0) {
                this.addErro("Nenhum pedido selecionado");
            }

            if (isProcessoOk()) {
                // The conditions on ES columns drop items without matching movements. Grouping by
                // item and code gives the net per code, and ORDER BY ALMOXSEPARAITE_ID keeps each
                // item's codes together for the nested loops below.
                cSql = "SELECT * \n"
                        + "FROM \n"
                        + "( \n"
                        + "\tSELECT ALMOXSEPARAITE_ID, CODIGOBARRA, \n"
                        + "\t       (ROUND(COALESCE(QTDENTRADA,0.00),4) - ROUND(COALESCE(QTDSAIDA,0.00),4)) AS QTDSEPARADA \n"
                        + "\tFROM \n"
                        + "\t( \n"
                        + "\t   SELECT ES.ALMOXSEPARAITE_ID, ES.CODIGOBARRA, \n"
                        + "\t          SUM(COALESCE(ES.QTDENTRADA,0.00)) AS QTDENTRADA, \n"
                        + "\t\t\t  SUM(COALESCE(ES.QTDSAIDA,0.00)) AS QTDSAIDA \n"
                        + "      FROM ALMOXSEPARAITE AI "
                        + "      LEFT JOIN ALMOXSEPARAITE_ES ES "
                        + "      ON (AI._id = ES.ALMOXSEPARAITE_ID) "
                        + "\t   WHERE (AI.ALMOXSEPARACAB_ID = " + nAlmoxSeparaCab_id + ") \n"
                        + "\t\tAND  (ES.OPERACAO IN ('MAIS_UNICO' , 'DEVOL_UNICO') ) \n"
                        + "\t    AND  (COALESCE(ES.CODIGOBARRA,'') <> '') \n";

                if (nAlmoxSeparaIte_id > 0) {
                    cSql += "\t\tAND  (ES.ALMOXSEPARAITE_ID = " + nAlmoxSeparaIte_id + ") \n";
                }

                cSql += "\t   GROUP BY 1,2 \n"
                        + "\t) \n"
                        + ") \n"
                        + "WHERE (QTDSEPARADA > 0) \n"
                        + "ORDER BY ALMOXSEPARAITE_ID, CODIGOBARRA";

                cursor = BD_CF.rawQuery(cSql, null);
                if (cursor.getCount() > 0) {
                    nReconferencia = 0;
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast() && isProcessoOk()) {
                        nItemId = cursor.getInt(cursor.getColumnIndex("ALMOXSEPARAITE_ID"));
                        // All rows belong to one header, so its RECONFERENCIA is read once, from
                        // the first item. If that lookup gives 0, it is repeated on the next group
                        // and returns the same value.
                        if (nReconferencia == 0) {
                            nReconferencia = this.retornaReconferenciaCab(cursor.getInt(cursor.getColumnIndex("ALMOXSEPARAITE_ID")));
                        }
                        // The inner loop walks the codes of one item. When the item id changes it
                        // ends, the finished item's cached total is refreshed, and the outer loop
                        // starts on the next item.
                        while (!cursor.isAfterLast() && isProcessoOk() && (nItemId == cursor.getInt(cursor.getColumnIndex("ALMOXSEPARAITE_ID")))) {
                            almoxSeparaIte_ES = new AlmoxSeparaIte_ES();
                            almoxSeparaIte_ES.setAlmoxSeparaIte_id(cursor.getInt(cursor.getColumnIndex("ALMOXSEPARAITE_ID")));
                            almoxSeparaIte_ES.setOperacao("DEVOL_UNICO");
                            almoxSeparaIte_ES.setQtdEntrada(0);
                            // QTDSAIDA is the code's whole net, which is 1 for a code picked once,
                            // so afterwards the code nets to 0 and can be scanned again.
                            almoxSeparaIte_ES.setQtdSaida(BibGeral.cursorDouble(cursor, "QTDSEPARADA"));
                            almoxSeparaIte_ES.setMultiplo(1);
                            almoxSeparaIte_ES.setReconferencia(nReconferencia);
                            almoxSeparaIte_ES.setCodigoBarra(cursor.getString(cursor.getColumnIndex("CODIGOBARRA")));
                            this.insereAlmoxSeparaIte_ES(almoxSeparaIte_ES);
                            cursor.moveToNext();
                        }
                        // Runs once per item after its codes. If the inner loop stopped on an
                        // error, the refresh tests the flag and does nothing.
                        this.alteraAlmoxSeparaIte_QtdSeparada(nItemId);
                    }
                }
            }
        } catch (Exception e) {
            this.addErro("Erro devolverSeparacaoCodigoBarrasUnico.\n " + e.getMessage());
        }

        return isProcessoOk();
    }

    /**
     * Net picked amount of one item, taken straight from its movements. An item without movements
     * yields one row with NULL sums, which COALESCE turns into 0. It does not call abrirBanco
     * itself.
     */
    public double retornaQtdSeparada(int nAlmoxSeparaIte_id) {

        double nRet = 0;
        String cSql;
        Cursor cursorProd;

        try {

            if (isProcessoOk() && nAlmoxSeparaIte_id <= 0) {
                this.addErro("Nenhum produto selecionado");
            }

            if (isProcessoOk()) {
                cSql = "SELECT (ROUND(COALESCE(QTDENTRADA,0.00),4) - ROUND(COALESCE(QTDSAIDA,0.00),4)) AS QTDSEPARADA "
                        + "FROM ("
                        + "    SELECT SUM(COALESCE(ES.QTDENTRADA,0.00)) AS QTDENTRADA,"
                        + "           SUM(COALESCE(ES.QTDSAIDA,0.00)) AS QTDSAIDA"
                        + "    FROM ALMOXSEPARAITE_ES ES"
                        + "    WHERE (ES.ALMOXSEPARAITE_ID = " + nAlmoxSeparaIte_id + ")"
                        + " ) ";

                cursorProd = BD_CF.rawQuery(cSql, null);
                if (cursorProd.getCount() > 0) {
                    cursorProd.moveToFirst();

                    nRet = BibGeral.cursorDouble(cursorProd, "QTDSEPARADA");
                }
            }
        } catch (Exception e) {
            nRet = 0;
            this.addErro("Erro retornaQtdSeparada(.\n " + e.getMessage());
        }

        return nRet;
    }

    /**
     * Number of headers stored, whatever their state; 0 on an error.
     */
    public int qtdPedidosEmSeparacao() {
        String cSql;
        int nRet = 0;
        Cursor cursor;
        try {
            if (isProcessoOk()) {
                this.abrirBanco();
                if (isProcessoOk()) {
                    cSql = "SELECT COUNT(AC._id) AS COUNTCAB "
                            + "FROM ALMOXSEPARACAB AC ";
                    cursor = BD_CF.rawQuery(cSql, null);
                    if (cursor.getCount() > 0) {
                        cursor.moveToNext();
                        nRet = cursor.getInt(cursor.getColumnIndex("COUNTCAB"));
                    }
                }
            }
        } catch (Exception e) {
            nRet = 0;
            this.addErro("Erro qtdPedidosEmSeparacao(). \n " + e.getMessage());
        }

        return nRet;
    }

    /**
     * Reads QTDPEDIDOS of the picker named in the configuration. Exceptions are swallowed without
     * an error, so a missing configuration, or a picker id of 0 for which retornaSeparador returns
     * null, ends in the default of 2.
     */
    public int qtdMaximaPedidosSeparadorAtual() {
        int nRet = 2; //SO LIBERA 2
        AlmoxSeparador separador;
        Configuracao configuracao;

        try {
            if (isProcessoOk()) {
                this.abrirBanco();
                if (isProcessoOk()) {
                    configuracao = this.retornaConfiguracao();
                    if (isProcessoOk()) {
                        separador = this.retornaSeparador(configuracao.getAlmoxSeparador_id());
                        if (isProcessoOk()) {
                            nRet = separador.getQtdPedidos();
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        return nRet;
    }

    /**
     * One line per header of the form "PEDIDO : " followed by PEDVENDA_ID and a newline, in the
     * order SQLite returns them. Empty text when there are no headers or on an error.
     */
    public String pedidosEmSeparacao() {
        String cRet;
        String cSql;
        Cursor cursor;

        try {
            cRet = "";
            if (isProcessoOk()) {
                this.abrirBanco();
                if (isProcessoOk()) {
                    cSql = "SELECT AC.PEDVENDA_ID FROM ALMOXSEPARACAB AC ";
                    cursor = BD_CF.rawQuery(cSql, null);
                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            cRet += "PEDIDO : " + cursor.getInt(cursor.getColumnIndex("PEDVENDA_ID")) + "\n";
                        }
                    }
                }
            }
        } catch (Exception e) {
            cRet = "";
            this.addErro("Erro pedidosEmSeparacao(). \n " + e.getMessage());
        }

        return cRet;
    }

    /**
     * Loads one header together with its picker object, or returns null when not found or on an
     * error. A missing picker row does not fail the load: retornaSeparador returns null without an
     * error, and the header keeps a null picker.
     */
    public AlmoxSeparaCab retornaAlmoxSeparaCab(int nAlmoxSeparaCab_id) {

        AlmoxSeparaCab almoxSeparaCab = null;
        AlmoxSeparador almoxSeparador;
        String cSql;
        Cursor cursorCab;

        try {
            if (isProcessoOk()) {
                this.abrirBanco();
                if (isProcessoOk()) {
                    cSql = "SELECT AC.*"
                            + "FROM ALMOXSEPARACAB AC "
                            + "WHERE (AC._id = " + nAlmoxSeparaCab_id + " )";

                    cursorCab = BD_CF.rawQuery(cSql, null);
                    if (cursorCab.getCount() > 0) {
                        cursorCab.moveToNext();

                        // The picker is loaded before the header object is built, so an error
                        // during that lookup leaves the result null.
                        almoxSeparador = this.retornaSeparador(cursorCab.getInt(cursorCab.getColumnIndex("ALMOXSEPARADOR_ID")));
                        if (isProcessoOk()) {

                            almoxSeparaCab = new AlmoxSeparaCab();

                            almoxSeparaCab.set_id(cursorCab.getInt(cursorCab.getColumnIndex("_id")));
                            almoxSeparaCab.setAlmoxSeparador(almoxSeparador);
                            almoxSeparaCab.setTipo(cursorCab.getInt(cursorCab.getColumnIndex("TIPO")));
                            almoxSeparaCab.setPrioridade(cursorCab.getInt(cursorCab.getColumnIndex("PRIORIDADE")));
                            almoxSeparaCab.setPedvenda_id(cursorCab.getInt(cursorCab.getColumnIndex("PEDVENDA_ID")));
                            almoxSeparaCab.setAlmoxPedvenda_id(cursorCab.getInt(cursorCab.getColumnIndex("ALMOXPEDVENDA_ID")));
                            almoxSeparaCab.setData(BibGeral.stringParaData(cursorCab.getString(cursorCab.getColumnIndex("DATA"))));
                            almoxSeparaCab.setHora(cursorCab.getString(cursorCab.getColumnIndex("HORA")));
                            almoxSeparaCab.setSituacao(cursorCab.getString(cursorCab.getColumnIndex("SITUACAO")));
                            almoxSeparaCab.setValorTotalPedido(BibGeral.cursorDouble(cursorCab, "VALORTOTALPEDIDO"));

                            almoxSeparaCab.setRota_id(cursorCab.getInt(cursorCab.getColumnIndex("ROTA_ID")));
                            almoxSeparaCab.setRotaNome(cursorCab.getString(cursorCab.getColumnIndex("ROTANOME")));
                            almoxSeparaCab.setRotaCor(cursorCab.getString(cursorCab.getColumnIndex("ROTACOR")));

                            almoxSeparaCab.setCliFor_id(cursorCab.getInt(cursorCab.getColumnIndex("CLIFOR_ID")));
                            almoxSeparaCab.setCliNome(cursorCab.getString(cursorCab.getColumnIndex("NOMECLI")));
                            almoxSeparaCab.setCliRua(cursorCab.getString(cursorCab.getColumnIndex("RUA")));
                            almoxSeparaCab.setCliNumeroRua(cursorCab.getString(cursorCab.getColumnIndex("NUMERORUA")));
                            almoxSeparaCab.setCliBairro(cursorCab.getString(cursorCab.getColumnIndex("BAIRRO")));

                            almoxSeparaCab.setCidade_id(cursorCab.getInt(cursorCab.getColumnIndex("CIDADE_ID")));
                            almoxSeparaCab.setCidadeNome(cursorCab.getString(cursorCab.getColumnIndex("NOMECID")));

                            almoxSeparaCab.setVendedor_id(cursorCab.getInt(cursorCab.getColumnIndex("VENDEDOR_ID")));
                            almoxSeparaCab.setVendedorNome(cursorCab.getString(cursorCab.getColumnIndex("VENDEDOR")));

                            almoxSeparaCab.setTransportador_id(cursorCab.getInt(cursorCab.getColumnIndex("TRANSPORTADOR_ID")));
                            almoxSeparaCab.setTransportadorNome(cursorCab.getString(cursorCab.getColumnIndex("TRANSPORTADOR")));

                            almoxSeparaCab.setPrevCodFab(cursorCab.getString(cursorCab.getColumnIndex("PREVCODFAB")));
                            almoxSeparaCab.setObservacao(cursorCab.getString(cursorCab.getColumnIndex("OBSERVACAO")));
                            almoxSeparaCab.setObsCab(cursorCab.getString(cursorCab.getColumnIndex("OBSCAB")));

                            almoxSeparaCab.setPdaDataInicio(BibGeral.stringParaData(cursorCab.getString(cursorCab.getColumnIndex("PDA_DATAINICIO"))));
                            almoxSeparaCab.setPdaHoraInicio(cursorCab.getString(cursorCab.getColumnIndex("PDA_HORAINICIO")));
                            almoxSeparaCab.setReconferencia(cursorCab.getInt(cursorCab.getColumnIndex("RECONFERENCIA")));
                        }
                    }
                }
            }
        } catch (Exception e) {
            almoxSeparaCab = null;
            this.addErro("Erro ao retornaAlmoxSeparaCab.\n " + e.getMessage());
        }
        return almoxSeparaCab;
    }

    /**
     * Counts items whose live SEPARADO has reached QUANTIDADE (QUANTIDADE - SEPARADO <= 0),
     * over-picked ones included. Together with quantosProdutosSemSeparar it splits the header's
     * items in two: remainders of 0, -1 and 4 give 2 here and 1 there. Returns -1 on an exception.
     */
    public int quantosProdutosSeparados(int nAlmoxSeparaCab_id) {

        int nRet = 0;
        String cSql;
        Cursor cursorProd;

        try {
            if (isProcessoOk()) {
                this.abrirBanco();
                if (isProcessoOk() && nAlmoxSeparaCab_id <= 0) {
                    this.addErro("Nenhum pedido selecionado");
                }
                if (isProcessoOk()) {
                    // The inner query gives one row per item with summed movements, the middle one
                    // adds the rounded SEPARADO, and the outer one counts the items that meet the
                    // final condition.
                    cSql = "SELECT COUNT(_id) AS CONTA FROM ( "
                            + "   SELECT *,"
                            + "          (ROUND(COALESCE(QTDENTRADA,0.00),4) - ROUND(COALESCE(QTDSAIDA,0.00),4)) AS SEPARADO"
                            + "   FROM "
                            + "   ( "
                            + "      SELECT AI._id,"
                            + "             AI.PROD_ID,"
                            + "             AI.CODIGOFABRICANTE,"
                            + "             AI.QUANTIDADE,"
                            + "             SUM(COALESCE(ES.QTDENTRADA,0.00)) AS QTDENTRADA,"
                            + "             SUM(COALESCE(ES.QTDSAIDA,0.00)) AS QTDSAIDA"
                            + "       FROM ALMOXSEPARAITE AI"
                            + "      LEFT JOIN ALMOXSEPARAITE_ES ES"
                            + "      ON (AI._id = ES.ALMOXSEPARAITE_ID)"
                            + "      WHERE (AI.ALMOXSEPARACAB_ID = " + nAlmoxSeparaCab_id + ")"
                            + "       GROUP BY 1,2,3,4"
                            + "   ) ) "
                            + "WHERE ((QUANTIDADE - SEPARADO) <= 0) ";

                    cursorProd = BD_CF.rawQuery(cSql, null);
                    if (cursorProd.getCount() > 0) {
                        cursorProd.moveToNext();

                        nRet = cursorProd.getInt(cursorProd.getColumnIndex("CONTA"));
                    }
                }
            }
        } catch (Exception e) {
            nRet = -1;
            this.addErro("Erro ao quantosProdutosSeparados \n " + e.getMessage());
        }

        return nRet;
    }

    /**
     * Counts items with QUANTIDADE - SEPARADO > 0, the complement of quantosProdutosSeparados for
     * the same header; -1 on an exception.
     */
    public int quantosProdutosSemSeparar(int nAlmoxSeparaCab_id) {

        int nRet = 0;
        String cSql;
        Cursor cursorProd;

        try {
            if (isProcessoOk()) {
                this.abrirBanco();
                if (isProcessoOk() && nAlmoxSeparaCab_id <= 0) {
                    this.addErro("Nenhum pedido selecionado");
                }
                if (isProcessoOk()) {
                    cSql = "SELECT COUNT(_id) AS CONTA FROM ( "
                            + "    SELECT *,"
                            + "          (ROUND(COALESCE(QTDENTRADA,0.00),4) - ROUND(COALESCE(QTDSAIDA,0.00),4)) AS SEPARADO "
                            + "    FROM "
                            + "    ( "
                            + "       SELECT AI._id,"
                            + "              AI.PROD_ID,"
                            + "             AI.CODIGOFABRICANTE,"
                            + "             AI.QUANTIDADE,"
                            + "             SUM(COALESCE(ES.QTDENTRADA,0.00)) AS QTDENTRADA,"
                            + "              SUM(COALESCE(ES.QTDSAIDA,0.00)) AS QTDSAIDA"
                            + "        FROM ALMOXSEPARAITE AI"
                            + "       LEFT JOIN ALMOXSEPARAITE_ES ES"
                            + "       ON (AI._id = ES.ALMOXSEPARAITE_ID)"
                            + "       WHERE (AI.ALMOXSEPARACAB_ID = " + nAlmoxSeparaCab_id + ")"
                            + "        GROUP BY 1,2,3,4"
                            + "    ) ) "
                            + "WHERE ((QUANTIDADE - SEPARADO) > 0) ";

                    cursorProd = BD_CF.rawQuery(cSql, null);
                    if (cursorProd.getCount() > 0) {
                        cursorProd.moveToNext();

                        nRet = cursorProd.getInt(cursorProd.getColumnIndex("CONTA"));
                    }
                }
            }

        } catch (Exception e) {
            nRet = -1;
            this.addErro("Erro ao quantosProdutosSemSeparar \n " + e.getMessage());
        }

        return nRet;
    }

    /**
     * Counts only over-picked items, QUANTIDADE - SEPARADO < 0, such as QUANTIDADE 3 with SEPARADO
     * 4. These items are also counted by quantosProdutosSeparados.
     */
    public int quantosProdutosQtdAmais(int nAlmoxSeparaCab_id) {

        int nRet = 0;
        String cSql;
        Cursor cursorProd;

        try {
            if (isProcessoOk()) {
                this.abrirBanco();
                if (isProcessoOk() && nAlmoxSeparaCab_id <= 0) {
                    this.addErro("Nenhum pedido selecionado");
                }
                if (isProcessoOk()) {
                    cSql = "SELECT COUNT(_id) AS CONTA FROM ( "
                            + "    SELECT *,"
                            + "          (ROUND(COALESCE(QTDENTRADA,0.00),4) - ROUND(COALESCE(QTDSAIDA,0.00),4)) AS SEPARADO "
                            + "    FROM "
                            + "    ( "
                            + "       SELECT AI._id,"
                            + "              AI.PROD_ID,"
                            + "             AI.CODIGOFABRICANTE,"
                            + "             AI.QUANTIDADE,"
                            + "             SUM(COALESCE(ES.QTDENTRADA,0.00)) AS QTDENTRADA,"
                            + "              SUM(COALESCE(ES.QTDSAIDA,0.00)) AS QTDSAIDA"
                            + "        FROM ALMOXSEPARAITE AI"
                            + "       LEFT JOIN ALMOXSEPARAITE_ES ES"
                            + "       ON (AI._id = ES.ALMOXSEPARAITE_ID)"
                            + "       WHERE (AI.ALMOXSEPARACAB_ID = " + nAlmoxSeparaCab_id + ")"
                            + "        GROUP BY 1,2,3,4"
                            + "    ) ) "
                            + "WHERE ((QUANTIDADE - SEPARADO) < 0) ";

                    cursorProd = BD_CF.rawQuery(cSql, null);
                    if (cursorProd.getCount() > 0) {
                        cursorProd.moveToNext();

                        nRet = cursorProd.getInt(cursorProd.getColumnIndex("CONTA"));
                    }
                }
            }

        } catch (Exception e) {
            nRet = -1;
            this.addErro("Erro ao quantosProdutosQtdAmais \n " + e.getMessage());
        }

        return nRet;
    }

    /**
     * Cursor over all movements of the header's items, in _id order; the caller closes it.
     * excluiAlmoxTodos uses it to delete them one by one.
     */
    public Cursor listarAlmoxSeparaIte_ES(int nAlmoxSeparaCab_id) {

        Cursor cursorProd;
        String cSql;

        cursorProd = null;

        try {
            if (isProcessoOk()) {
                this.abrirBanco();
                if (isProcessoOk() && nAlmoxSeparaCab_id <= 0) {
                    this.addErro("Nenhum pedido selecionado");
                }
                if (isProcessoOk()) {
                    cSql = "SELECT DISTINCT ES.* "
                            + "FROM ALMOXSEPARAITE AI "
                            + "INNER JOIN ALMOXSEPARAITE_ES ES "
                            + "ON  (AI._id = ES.ALMOXSEPARAITE_ID) "
                            + "WHERE (AI.ALMOXSEPARACAB_ID = " + nAlmoxSeparaCab_id + ") "
                            + "ORDER BY ES._id";

                    cursorProd = BD_CF.rawQuery(cSql, null);
                }
            }
        } catch (Exception e) {
            cursorProd = null;
            this.addErro("Erro ao listarAlmoxSeparaIte_ES() \n " + e.getMessage());
        }

        return cursorProd;
    }

    /**
     * Cursor of the header's items that have any OBSITE value. Only SQL NULL is excluded, so blank
     * text and the text null still appear and the caller filters them, as
     * temAlgumaObsCriticaInformada does for blanks.
     */
    public Cursor listarAlmoxSeparaIteObs(int nAlmoxSeparaCab_id) {

        Cursor cursorProd;
        String cSql;

        cursorProd = null;

        try {
            if (isProcessoOk()) {
                this.abrirBanco();
                if (isProcessoOk() && nAlmoxSeparaCab_id <= 0) {
                    this.addErro("Nenhum pedido selecionado");
                }
                if (isProcessoOk()) {
                    cSql = "SELECT DISTINCT AI._id, AI.OBSITE "
                            + "FROM ALMOXSEPARAITE AI "
                            + "WHERE (AI.ALMOXSEPARACAB_ID = " + nAlmoxSeparaCab_id + ") "
                            + " AND  (NOT (AI.OBSITE IS NULL))";

                    cursorProd = BD_CF.rawQuery(cSql, null);
                }
            }
        } catch (Exception e) {
            cursorProd = null;
            this.addErro("Erro ao listarAlmoxSeparaIteObs() \n " + e.getMessage());
        }

        return cursorProd;
    }

    /**
     * True when the product has at least one non-blank barcode for this header, either in its item
     * rows or in PRODCODIGOBARRA. A product id of zero or less returns false without opening the
     * database or touching the error state.
     */
    public boolean produtoTemCodigoBarras(int nProduto, int nAlmoxSeparaCab_id) {
        boolean lRet = false;
        String cSql;
        Cursor cursorProd;

        if (nProduto > 0) {
            try {
                this.abrirBanco();
                if (isProcessoOk() && nAlmoxSeparaCab_id <= 0) {
                    this.addErro("Nenhum pedido selecionado");
                }
                if (isProcessoOk()) {
                    // UNION ALL merges both sources of codes. NULL codes are dropped in SQL and
                    // blank ones by the loop below.
                    cSql = "SELECT CODIGOBARRA FROM ( "
                            + "      SELECT AI.CODIGOBARRA "
                            + "      FROM ALMOXSEPARAITE AI "
                            + "      WHERE (AI.PROD_ID = " + nProduto + ") "
                            + "       AND  (NOT (AI.CODIGOBARRA IS NULL)) "
                            + "       AND  (AI.ALMOXSEPARACAB_ID = " + nAlmoxSeparaCab_id + ") "
                            + "       UNION ALL "
                            + "       SELECT B.CODIGOBARRA "
                            + "      FROM PRODCODIGOBARRA B "
                            + "      WHERE (B.PROD_ID = " + nProduto + ") "
                            + "       AND  (NOT (B.CODIGOBARRA IS NULL)) "
                            + "       AND  (B.ALMOXSEPARACAB_ID = " + nAlmoxSeparaCab_id + ") "
                            + ") ";

                    cursorProd = BD_CF.rawQuery(cSql, null);
                    if (cursorProd.getCount() > 0) {
                        cursorProd.moveToFirst();
                        while (!cursorProd.isAfterLast() && isProcessoOk()) {
                            // The loop does not stop at a hit; lRet only ever turns from false to
                            // true.
                            if (cursorProd.getString(cursorProd.getColumnIndex("CODIGOBARRA")).trim().length() > 0) {
                                lRet = true;
                            }
                            cursorProd.moveToNext();
                        }
                    }
                }
            } catch (Exception e) {
                this.addErro("Erro produtoTemCodigoBarras.\n " + e.getMessage());
                lRet = false;
            }
        }

        return lRet;
    }

    /**
     * Loads one item by id. It returns null when the row is not found, when the id is not positive
     * (with an error), or on an exception.
     */
    public AlmoxSeparaIte retornaAlmoxSeparaIte(int almoxSeparaIte_id) {
        AlmoxSeparaIte almoxSeparaIte = null;
        String cSql;
        Cursor cursor;

        try {
            if (isProcessoOk() && almoxSeparaIte_id <= 0) {
                this.addErro("Codigo Zero");
            }
            if (isProcessoOk()) {
                this.abrirBanco();
                if (isProcessoOk()) {
                    cSql = "SELECT AI.* FROM ALMOXSEPARAITE AI WHERE (AI._id = " + almoxSeparaIte_id + ")";
                    cursor = BD_CF.rawQuery(cSql, null);
                    if (cursor.getCount() > 0) {
                        cursor.moveToNext();
                        if (isProcessoOk()) {
                            almoxSeparaIte = new AlmoxSeparaIte();
                            almoxSeparaIte.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
                            almoxSeparaIte.setAlmoxSeparaCab_id(cursor.getInt(cursor.getColumnIndex("ALMOXSEPARACAB_ID")));
                            almoxSeparaIte.setPedVendaItem_id(cursor.getInt(cursor.getColumnIndex("PEDVENDAITEM_ID")));
                            almoxSeparaIte.setProd_id(cursor.getInt(cursor.getColumnIndex("PROD_ID")));
                            almoxSeparaIte.setCodigoFabricante(cursor.getString(cursor.getColumnIndex("CODIGOFABRICANTE")));
                            almoxSeparaIte.setNome(cursor.getString(cursor.getColumnIndex("NOMEPROD")));
                            almoxSeparaIte.setUnidade(cursor.getString(cursor.getColumnIndex("UNIDADE")));
                            almoxSeparaIte.setLocal(cursor.getString(cursor.getColumnIndex("LOCAL")));
                            almoxSeparaIte.setCodigoBarra(cursor.getString(cursor.getColumnIndex("CODIGOBARRA")));
                            almoxSeparaIte.setCodBarraInfManual(cursor.getString(cursor.getColumnIndex("CODBARRAINFMANUAL")));
                            almoxSeparaIte.setProdGrupo_id(cursor.getInt(cursor.getColumnIndex("PRODGRUPO_ID")));
                            almoxSeparaIte.setProdGrupoNome(cursor.getString(cursor.getColumnIndex("NOMEGRUPO")));
                            almoxSeparaIte.setProdSubGrupo_id(cursor.getInt(cursor.getColumnIndex("PRODSUBGRUPO_ID")));
                            almoxSeparaIte.setProdSubGrupoNome(cursor.getString(cursor.getColumnIndex("NOMESUBGRUPO")));
                            almoxSeparaIte.setMultiplo(BibGeral.cursorDouble(cursor, "MULTIPLO"));
                            almoxSeparaIte.setQuantidade(BibGeral.cursorDouble(cursor, "QUANTIDADE"));
                            // QTDSEPARADA is the cached column, so it is current only after
                            // alteraAlmoxSeparaIte_QtdSeparada has run for the latest movement.
                            almoxSeparaIte.setQuantidadeSeparada(BibGeral.cursorDouble(cursor, "QTDSEPARADA"));
                            almoxSeparaIte.setObsIte(cursor.getString(cursor.getColumnIndex("OBSITE")));
                            almoxSeparaIte.setAlmoxCodbarraSeparacao(cursor.getInt(cursor.getColumnIndex("ALMOXCODBARRASEPARACAO")));
                            almoxSeparaIte.setAlmoxCodbarraConferencia(cursor.getInt(cursor.getColumnIndex("ALMOXCODBARRACONFERENCIA")));
                            almoxSeparaIte.setCor(cursor.getString(cursor.getColumnIndex("COR")));
                        }
                    }
                    cursor.close();
                }
            }
        } catch (Exception e) {
            almoxSeparaIte = null;
            this.addErro("Erro ao retornaAlmoxSeparaIte.\n " + e.getMessage());
        }

        return almoxSeparaIte;
    }

    /**
     * Finds the item a scanned code would hit, without recording anything. It first clears any
     * earlier error and then dispatches on the code kind to the _Unico, _Pacote or _Simples
     * lookup, so it can be called right after a failed operation.
     */
    public AlmoxSeparaIte retornaAlmoxSeparaIteBarras(String cCodigoBarras, int nAlmoxSeparaCab_id) {

        String cCodLimpo;
        AlmoxSeparaIte almoxSeparaIte = null;

        try {
            this.limpaErros();

            cCodLimpo = cCodigoBarras.toString().trim();

            if (cCodLimpo.length() > 0) {
                this.abrirBanco();
                if (isProcessoOk() && nAlmoxSeparaCab_id <= 0) {
                    this.addErro("Nenhum pedido selecionado");
                }

                if (isProcessoOk()) {
                    if (BibGeral.isCodigoBarrasUnico(cCodLimpo)) {
                        ////////////////////////////////////////////////////////////////////////// USA CODIGO UNICO
                        almoxSeparaIte = this.retornaAlmoxSeparaIteBarras_Unico(cCodLimpo, nAlmoxSeparaCab_id);
                    } else if (BibGeral.isCodigoBarrasPacote(cCodLimpo)) {
                        ////////////////////////////////////////////////////////////////////////// USA CODIGO PACOTE
                        almoxSeparaIte = this.retornaAlmoxSeparaIteBarras_Pacote(cCodLimpo, nAlmoxSeparaCab_id);
                    } else {
                        ////////////////////////////////////////////////////////////////////////// USA CODIGO SIMPLES
                        almoxSeparaIte = this.retornaAlmoxSeparaIteBarras_Simples(cCodLimpo, nAlmoxSeparaCab_id);
                    }
                }
            } else {
                this.addErro("CODIGO DE BARRAS EM BRANCO");
            }
        } catch (Exception e) {
            almoxSeparaIte = null;
            this.addErro("Erro retornaAlmoxSeparaIteBarras.\n " + e.getMessage());
        }

        return almoxSeparaIte;
    }

    /**
     * Uses the same search as the plain-code branch of incluiSeparacaoCodigoBarras: the item's
     * CODIGOBARRA or PRODCODIGOBARRA, both bound to the code, then the first row in the preferred
     * order with RESTANTE > 0, which is loaded in full with retornaAlmoxSeparaIte. It does not
     * call abrirBanco and uses the handle its caller opened.
     */
    public AlmoxSeparaIte retornaAlmoxSeparaIteBarras_Simples(String cCodigoBarras, int nAlmoxSeparaCab_id) {

        AlmoxSeparaIte almoxSeparaIte = null;

        int nAlmoxSeparaIte_id;
        Cursor cursorProd;
        String cSql, cOrdem;

        try {
            if (cCodigoBarras.toString().trim().length() > 0) {
                if (isProcessoOk() && nAlmoxSeparaCab_id <= 0) {
                    this.addErro("Nenhum pedido selecionado");
                }

                if (isProcessoOk()) {

                    ////////////////////// PRODUTOS SEPARADOS
                    cSql = "SELECT _id, QUANTIDADE, SEPARADO, MULTIPLO, "
                            + "      (QUANTIDADE - SEPARADO) AS RESTANTE "
                            + "FROM "
                            + "( "
                            + "   SELECT *, "
                            + "          (ROUND(COALESCE(QTDENTRADA,0.00),4) - ROUND(COALESCE(QTDSAIDA,0.00),4)) AS SEPARADO "
                            + "   FROM "
                            + "   ( "
                            + "      SELECT AI._id, AI.NOMEPROD, AI.LOCAL, "
                            + "             AI.NOMEGRUPO, AI.NOMESUBGRUPO, AI.COR, "
                            + "             COALESCE(AI.QUANTIDADE,0.00) AS QUANTIDADE, "
                            + "             COALESCE(AI.MULTIPLO,0.00) AS MULTIPLO, "
                            + "             SUM(COALESCE(ES.QTDENTRADA,0.00)) AS QTDENTRADA, "
                            + "             SUM(COALESCE(ES.QTDSAIDA,0.00)) AS QTDSAIDA "
                            + "      FROM ALMOXSEPARAITE AI "
                            + "      LEFT JOIN ALMOXSEPARAITE_ES ES "
                            + "      ON (AI._id = ES.ALMOXSEPARAITE_ID) "
                            + "       WHERE (AI.CODIGOBARRA = ?) "
                            + "       AND  (AI.ALMOXSEPARACAB_ID = " + nAlmoxSeparaCab_id + ") "
                            + "       GROUP BY 1,2,3,4,5,6,7,8 "
                            + "       UNION ALL "
                            + "       SELECT AI._id, AI.NOMEPROD, AI.LOCAL, "
                            + "              AI.NOMEGRUPO, AI.NOMESUBGRUPO, AI.COR, "
                            + "             COALESCE(AI.QUANTIDADE,0.00) AS QUANTIDADE, "
                            + "             COALESCE(B.MULTIPLO,0.00) AS MULTIPLO, "
                            + "             SUM(COALESCE(ES.QTDENTRADA,0.00)) AS QTDENTRADA, "
                            + "             SUM(COALESCE(ES.QTDSAIDA,0.00)) AS QTDSAIDA "
                            + "       FROM ALMOXSEPARAITE AI "
                            + "       INNER JOIN PRODCODIGOBARRA B "
                            + "       ON (AI.PROD_ID = B.PROD_ID) "
                            + "      LEFT JOIN ALMOXSEPARAITE_ES ES "
                            + "       ON (AI._id = ES.ALMOXSEPARAITE_ID) "
                            + "       WHERE (B.CODIGOBARRA = ?) "
                            + "       AND  (AI.ALMOXSEPARACAB_ID = " + nAlmoxSeparaCab_id + ") "
                            + "       AND  (B.ALMOXSEPARACAB_ID = " + nAlmoxSeparaCab_id + ") "
                            + "       GROUP BY 1,2,3,4,5,6,7,8 "
                            + "   ) "
                            + ") ";
                    cOrdem = BibGeral.prefsLer(context, "ORDEM_PRODUTOS", "ORDEM_LOCAL");
                    if (cOrdem.equalsIgnoreCase("ORDEM_NOME")) {
                        cSql += "ORDER BY NOMEPROD, CASE WHEN LOCAL = '' THEN 2 ELSE 1 END, LOCAL";
                    } else if (cOrdem.equalsIgnoreCase("ORDEM_GRUPOSUB")) {
                        cSql += "ORDER BY NOMEGRUPO, NOMESUBGRUPO, NOMEPROD";
                    } else if (cOrdem.equalsIgnoreCase("ORDEM_COR")) {
                        cSql += "ORDER BY CASE WHEN COR = '' THEN 2 ELSE 1 END, COR, NOMEPROD";
                    } else if (cOrdem.equalsIgnoreCase("ORDEM_LOCAL_DESC")) {
                        cSql += "ORDER BY CASE WHEN LOCAL = '' THEN 2 ELSE 1 END, LOCAL DESC, NOMEPROD";
                    } else {
                        cSql += "ORDER BY CASE WHEN LOCAL = '' THEN 2 ELSE 1 END, LOCAL, NOMEPROD";
                    }

                    // Both placeholders get the same code, one for each UNION ALL branch.
                    cursorProd = BD_CF.rawQuery(cSql, new String[]{cCodigoBarras, cCodigoBarras});
                    if (cursorProd.getCount() > 0) {
                        //////////////////////////////////////////////////////////////////// PRODUTO ESTA NA LISTA
                        //////////////////////////////////////////////////// ACHA O PRIMEIRO NAO SEPARADO
                        nAlmoxSeparaIte_id = 0;
                        cursorProd.moveToFirst();
                        while (nAlmoxSeparaIte_id == 0 && !cursorProd.isAfterLast() && isProcessoOk()) {
                            if (BibGeral.cursorDouble(cursorProd, "RESTANTE") > 0) {
                                nAlmoxSeparaIte_id = cursorProd.getInt(cursorProd.getColumnIndex("_id"));
                            }
                            cursorProd.moveToNext();
                        }
                        if (nAlmoxSeparaIte_id > 0) {
                            almoxSeparaIte = this.retornaAlmoxSeparaIte(nAlmoxSeparaIte_id);
                        } else {
                            this.addErro("PRODUTO FINALIZADO. Codigo: " + cCodigoBarras);
                        }
                    } else {
                        this.addErro("NAO ESTA NO PEDIDO. Codigo: " + cCodigoBarras);
                    }
                }
            } else {
                this.addErro("CODIGO DE BARRAS EM BRANCO");
            }
        } catch (Exception e) {
            almoxSeparaIte = null;
            this.addErro("Erro retornaAlmoxSeparaIteBarras_Simples.\n " + e.getMessage());
        }

        return almoxSeparaIte;
    }

    /**
     * Accepts only codes that are 20 characters long after trimming; any other length gives NUMERO
     * DE SERIE INVALIDO. It maps the code to a product through BibGeral, refuses a code already
     * picked on this header, and returns the first item of that product with quantity left.
     */
    public AlmoxSeparaIte retornaAlmoxSeparaIteBarras_Unico(String cCodigoBarras, int nAlmoxSeparaCab_id) {

        AlmoxSeparaIte almoxSeparaIte = null;

        int nAlmoxSeparaIte_id;
        Cursor cursorProd;
        int nCodProduto;
        double nQtdSeparadaBarras;
        String cSql, cOrdem;

        try {
            if (cCodigoBarras.toString().trim().length() == 20) {
                if (isProcessoOk() && nAlmoxSeparaCab_id <= 0) {
                    this.addErro("Nenhum pedido selecionado");
                }
                nCodProduto = 0;
                if (isProcessoOk()) {
                    nCodProduto = BibGeral.retornaProdutoCodigoBarraUnico(cCodigoBarras);
                    if (nCodProduto == 0) {
                        this.addErro("PRODUTO INVALIDO. \n Codigo: " + cCodigoBarras);
                    }
                }

                if (isProcessoOk()) {
                    ///////////////////////////////////////////////////////////////////////////////////////////
                    //////////////////////// VALIDA SE O NUMERO DE SERIE JA FOI USADO
                    ///////////////////////////////////////////////////////////////////////////////
                    nQtdSeparadaBarras = this.retornaQtdSeparadaCodigoBarra(cCodigoBarras, nAlmoxSeparaCab_id);
                    if (nQtdSeparadaBarras > 0) {
                        this.addErro("NUMERO DE SERIE JA SEPARADO\nCODIGO DUPLICADO: " + cCodigoBarras);
                    }
                }

                if (isProcessoOk()) {
                    ////////////////////// PRODUTOS SEPARADOS
                    cSql = "SELECT _id, QUANTIDADE, SEPARADO, MULTIPLO, \n"
                            + "       (QUANTIDADE - SEPARADO) AS RESTANTE  \n"
                            + "FROM   \n"
                            + "(  \n"
                            + "   SELECT *,  \n"
                            + "          (ROUND(COALESCE(QTDENTRADA,0.00),4) - ROUND(COALESCE(QTDSAIDA,0.00),4)) AS SEPARADO  \n"
                            + "   FROM  \n"
                            + "   (  \n"
                            + "      SELECT AI._id, AI.NOMEPROD, AI.LOCAL, \n"
                            + "             AI.NOMEGRUPO, AI.NOMESUBGRUPO, AI.COR, \n"
                            + "             COALESCE(AI.QUANTIDADE,0.00) AS QUANTIDADE,  \n"
                            + "             COALESCE(AI.MULTIPLO,0.00) AS MULTIPLO,  \n"
                            + "             SUM(COALESCE(ES.QTDENTRADA,0.00)) AS QTDENTRADA,  \n"
                            + "             SUM(COALESCE(ES.QTDSAIDA,0.00)) AS QTDSAIDA  \n"
                            + "  \n"
                            + "      FROM ALMOXSEPARAITE AI  \n"
                            + "      LEFT JOIN ALMOXSEPARAITE_ES ES  \n"
                            + "      ON (AI._id = ES.ALMOXSEPARAITE_ID)  \n"
                            + "  \n"
                            + "      WHERE (AI.PROD_ID = " + nCodProduto + " )  \n"
                            + "       AND  (AI.ALMOXSEPARACAB_ID = " + nAlmoxSeparaCab_id + " )  \n"
                            + "  \n"
                            + "      GROUP BY 1,2,3,4,5,6,7,8  \n"
                            + "   ) \n"
                            + ")  \n";
                    cOrdem = BibGeral.prefsLer(context, "ORDEM_PRODUTOS", "ORDEM_LOCAL");
                    if (cOrdem.equalsIgnoreCase("ORDEM_NOME")) {
                        cSql += "ORDER BY NOMEPROD, CASE WHEN LOCAL = '' THEN 2 ELSE 1 END, LOCAL";
                    } else if (cOrdem.equalsIgnoreCase("ORDEM_GRUPOSUB")) {
                        cSql += "ORDER BY NOMEGRUPO, NOMESUBGRUPO, NOMEPROD";
                    } else if (cOrdem.equalsIgnoreCase("ORDEM_COR")) {
                        cSql += "ORDER BY CASE WHEN COR = '' THEN 2 ELSE 1 END, COR, NOMEPROD";
                    } else if (cOrdem.equalsIgnoreCase("ORDEM_LOCAL_DESC")) {
                        cSql += "ORDER BY CASE WHEN LOCAL = '' THEN 2 ELSE 1 END, LOCAL DESC, NOMEPROD";
                    } else {
                        cSql += "ORDER BY CASE WHEN LOCAL = '' THEN 2 ELSE 1 END, LOCAL, NOMEPROD";
                    }

                    cursorProd = BD_CF.rawQuery(cSql, null);
                    if (cursorProd.getCount() > 0) {
                        //////////////////////////////////////////////////////////////////// PRODUTO ESTA NA LISTA
                        //////////////////////////////////////////////////// ACHA O PRIMEIRO NAO SEPARADO
                        nAlmoxSeparaIte_id = 0;
                        cursorProd.moveToFirst();
                        while (nAlmoxSeparaIte_id == 0 && !cursorProd.isAfterLast() && isProcessoOk()) {
                            if (BibGeral.cursorDouble(cursorProd, "RESTANTE") > 0) {
                                nAlmoxSeparaIte_id = cursorProd.getInt(cursorProd.getColumnIndex("_id"));
                            }
                            cursorProd.moveToNext();
                        }
                        if (nAlmoxSeparaIte_id > 0) {
                            almoxSeparaIte = this.retornaAlmoxSeparaIte(nAlmoxSeparaIte_id);
                        } else {
                            this.addErro("PRODUTO FINALIZADO. Codigo: " + cCodigoBarras);
                        }
                    } else {
                        this.addErro("NAO ESTA NO PEDIDO. Codigo: " + cCodigoBarras);
                    }
                }
            } else {
                this.addErro("NUMERO DE SERIE INVALIDO");
            }
        } catch (Exception e) {
            almoxSeparaIte = null;
            this.addErro("Erro retornaAlmoxSeparaIteBarras_Unico.\n " + e.getMessage());
        }

        return almoxSeparaIte;
    }

    /**
     * Net quantity recorded for one code across every item of the header, over all operations;
     * above 0 means the code is currently picked. Codes that are not 20 characters long are
     * refused with an error and 0.
     */
    public double retornaQtdSeparadaCodigoBarra(String cCodigoBarras, int nAlmoxSeparaCab_id) {

        double nRet = 0;
        String cSql;
        Cursor cursorProd;

        try {

            if (cCodigoBarras.toString().trim().length() == 20) {

                if (isProcessoOk() && nAlmoxSeparaCab_id <= 0) {
                    this.addErro("Nenhum pedido selecionado");
                }
                if (isProcessoOk()) {

                    // Filtering on ES.CODIGOBARRA keeps only movements that carry this code,
                    // summed over all items of the header, so a code recorded on another item of
                    // the same header is also found.
                    cSql = "SELECT (ROUND(COALESCE(QTDENTRADA,0.00),4) - ROUND(COALESCE(QTDSAIDA,0.00),4)) AS QTDSEPARADA "
                            + "FROM ("
                            + "    SELECT SUM(COALESCE(ES.QTDENTRADA,0.00)) AS QTDENTRADA,"
                            + "           SUM(COALESCE(ES.QTDSAIDA,0.00)) AS QTDSAIDA "
                            + "    FROM ALMOXSEPARAITE AI"
                            + "    LEFT JOIN ALMOXSEPARAITE_ES ES"
                            + "    ON (AI._id = ES.ALMOXSEPARAITE_ID) "
                            + "    WHERE (ES.CODIGOBARRA = ?) "
                            + "    AND  (AI.ALMOXSEPARACAB_ID = " + nAlmoxSeparaCab_id + ")"
                            + " ) ";

                    cursorProd = BD_CF.rawQuery(cSql, new String[]{cCodigoBarras});
                    if (cursorProd.getCount() > 0) {
                        cursorProd.moveToFirst();

                        nRet = BibGeral.cursorDouble(cursorProd, "QTDSEPARADA");
                    }
                }
            } else {
                this.addErro("NUMERO DE SERIE INVALIDO");
            }

        } catch (Exception e) {
            nRet = 0;
            this.addErro("Erro retornaQtdSeparadaCodigoBarra.\n " + e.getMessage());
        }

        return nRet;
    }

    /**
     * Works like the _Unico lookup but has no duplicate check, so the same pack code keeps finding
     * its item while quantity remains. The product comes from the same BibGeral function. The pack
     * multiple is checked only when incluiSeparacaoCodigoBarras records the scan.
     */
    public AlmoxSeparaIte retornaAlmoxSeparaIteBarras_Pacote(String cCodigoBarras, int nAlmoxSeparaCab_id) {

        AlmoxSeparaIte almoxSeparaIte = null;

        int nAlmoxSeparaIte_id;
        Cursor cursorProd;
        int nCodProduto;
        String cSql, cOrdem;

        try {
            if (cCodigoBarras.toString().trim().length() == 20) {
                if (isProcessoOk() && nAlmoxSeparaCab_id <= 0) {
                    this.addErro("Nenhum pedido selecionado");
                }
                nCodProduto = 0;
                if (isProcessoOk()) {
                    nCodProduto = BibGeral.retornaProdutoCodigoBarraUnico(cCodigoBarras);
                    if (nCodProduto == 0) {
                        this.addErro("PRODUTO INVALIDO. \n Codigo: " + cCodigoBarras);
                    }
                }

                if (isProcessoOk()) {
                    ////////////////////// PRODUTOS SEPARADOS
                    cSql = "SELECT _id, QUANTIDADE, SEPARADO, MULTIPLO, \n"
                            + "       (QUANTIDADE - SEPARADO) AS RESTANTE  \n"
                            + "FROM   \n"
                            + "(  \n"
                            + "   SELECT *,  \n"
                            + "          (ROUND(COALESCE(QTDENTRADA,0.00),4) - ROUND(COALESCE(QTDSAIDA,0.00),4)) AS SEPARADO  \n"
                            + "   FROM  \n"
                            + "   (  \n"
                            + "      SELECT AI._id, AI.NOMEPROD, AI.LOCAL, \n"
                            + "             AI.NOMEGRUPO, AI.NOMESUBGRUPO, AI.COR, \n"
                            + "             COALESCE(AI.QUANTIDADE,0.00) AS QUANTIDADE,  \n"
                            + "             COALESCE(AI.MULTIPLO,0.00) AS MULTIPLO,  \n"
                            + "             SUM(COALESCE(ES.QTDENTRADA,0.00)) AS QTDENTRADA,  \n"
                            + "             SUM(COALESCE(ES.QTDSAIDA,0.00)) AS QTDSAIDA  \n"
                            + "  \n"
                            + "      FROM ALMOXSEPARAITE AI  \n"
                            + "      LEFT JOIN ALMOXSEPARAITE_ES ES  \n"
                            + "      ON (AI._id = ES.ALMOXSEPARAITE_ID)  \n"
                            + "  \n"
                            + "      WHERE (AI.PROD_ID = " + nCodProduto + " )  \n"
                            + "       AND  (AI.ALMOXSEPARACAB_ID = " + nAlmoxSeparaCab_id + " )  \n"
                            + "  \n"
                            + "      GROUP BY 1,2,3,4,5,6,7,8  \n"
                            + "   ) \n"
                            + ")  \n";
                    cOrdem = BibGeral.prefsLer(context, "ORDEM_PRODUTOS", "ORDEM_LOCAL");
                    if (cOrdem.equalsIgnoreCase("ORDEM_NOME")) {
                        cSql += "ORDER BY NOMEPROD, CASE WHEN LOCAL = '' THEN 2 ELSE 1 END, LOCAL";
                    } else if (cOrdem.equalsIgnoreCase("ORDEM_GRUPOSUB")) {
                        cSql += "ORDER BY NOMEGRUPO, NOMESUBGRUPO, NOMEPROD";
                    } else if (cOrdem.equalsIgnoreCase("ORDEM_COR")) {
                        cSql += "ORDER BY CASE WHEN COR = '' THEN 2 ELSE 1 END, COR, NOMEPROD";
                    } else if (cOrdem.equalsIgnoreCase("ORDEM_LOCAL_DESC")) {
                        cSql += "ORDER BY CASE WHEN LOCAL = '' THEN 2 ELSE 1 END, LOCAL DESC, NOMEPROD";
                    } else {
                        cSql += "ORDER BY CASE WHEN LOCAL = '' THEN 2 ELSE 1 END, LOCAL, NOMEPROD";
                    }

                    cursorProd = BD_CF.rawQuery(cSql, null);
                    if (cursorProd.getCount() > 0) {
                        //////////////////////////////////////////////////////////////////// PRODUTO ESTA NA LISTA
                        //////////////////////////////////////////////////// ACHA O PRIMEIRO NAO SEPARADO
                        nAlmoxSeparaIte_id = 0;
                        cursorProd.moveToFirst();
                        while (nAlmoxSeparaIte_id == 0 && !cursorProd.isAfterLast() && isProcessoOk()) {
                            if (BibGeral.cursorDouble(cursorProd, "RESTANTE") > 0) {
                                nAlmoxSeparaIte_id = cursorProd.getInt(cursorProd.getColumnIndex("_id"));
                            }
                            cursorProd.moveToNext();
                        }
                        if (nAlmoxSeparaIte_id > 0) {
                            almoxSeparaIte = this.retornaAlmoxSeparaIte(nAlmoxSeparaIte_id);
                        } else {
                            this.addErro("PRODUTO FINALIZADO. Codigo: " + cCodigoBarras);
                        }
                    } else {
                        this.addErro("NAO ESTA NO PEDIDO. Codigo: " + cCodigoBarras);
                    }
                }
            } else {
                this.addErro("CODIGO DE PACOTE INVALIDO");
            }
        } catch (Exception e) {
            almoxSeparaIte = null;
            this.addErro("Erro retornaAlmoxSeparaIteBarras_Pacote.\n " + e.getMessage());
        }

        return almoxSeparaIte;
    }

    /**
     * Picks the header with the lowest PRIORIDADE, taking the highest _id on ties, and saves it in
     * the ALMOXSELECIONADO_ID preference. Example: headers (id 3, prio 0), (id 7, prio 1) and (id
     * 5, prio 1) give 3. With no headers it returns 0 and saves nothing.
     */
    public int buscaAlmoxSelecionadoPrioridade() {

        int nRet = 0;
        Cursor cursorProd;
        String cSql;

        try {
            if (isProcessoOk()) {
                this.abrirBanco();
                if (isProcessoOk()) {

                    cSql = "SELECT A._id \n"
                            + "FROM ALMOXSEPARACAB A \n"
                            + "ORDER BY A.PRIORIDADE, A._id DESC";

                    cursorProd = BD_CF.rawQuery(cSql, null);
                    if (cursorProd.getCount() > 0) {
                        cursorProd.moveToNext();
                        nRet = cursorProd.getInt(cursorProd.getColumnIndex("_id"));
                    }
                }
            }
        } catch (Exception e) {
            nRet = 0;
            addErro("Erro ao buscaAlmoxSelecionadoPrioridade \n " + e.getMessage());
        } finally {
            // Saves only on success with a found id, so an empty table leaves the previous
            // preference in place.
            if (this.processoOk && nRet > 0) {
                BibGeral.prefsSalvar(this.context, "ALMOXSELECIONADO_ID", nRet);
            }
        }

        return nRet;
    }

    /**
     * Walks the same order as buscaAlmoxSelecionadoPrioridade and takes the first header that is
     * not the one held in ALMOXSELECIONADO_ID. With the order 3, 7, 5: current 3 gives 7, and
     * current 7 or 5 gives 3, so repeated calls switch between the top two headers. A single
     * header that is already current gives 0 with no error; no headers at all gives an error.
     */
    public int alternarAlmoxSelecionado() {

        int nRet = 0;
        int nAlmoxAtual = 0;
        String cSql;
        Cursor cursorProd;

        try {
            // A failure reading the preference is ignored and leaves 0 as the current id.
            nAlmoxAtual = BibGeral.prefsLer(this.context, "ALMOXSELECIONADO_ID", 0);
        } catch (Exception e) {
        }

        try {
            if (isProcessoOk()) {
                this.abrirBanco();
                if (isProcessoOk()) {

                    cSql = "SELECT A._id \n"
                            + "FROM ALMOXSEPARACAB A \n"
                            + "ORDER BY A.PRIORIDADE, A._id DESC";

                    cursorProd = BD_CF.rawQuery(cSql, null);
                    if (cursorProd.getCount() > 0) {
                        // moveToNext runs before the nRet test, so the loop takes one more step
                        // after the choice; the chosen id is already held in nRet.
                        while (cursorProd.moveToNext() && nRet == 0) {
                            if (cursorProd.getInt(cursorProd.getColumnIndex("_id")) != nAlmoxAtual) {
                                nRet = cursorProd.getInt(cursorProd.getColumnIndex("_id"));
                            }
                        }
                    } else {
                        this.addErro("Nenhum pedido \n ");
                    }
                }
            }
        } catch (Exception e) {
            nRet = 0;
            addErro("Erro ao alternarAlmoxSelecionado \n " + e.getMessage());
        } finally {
            if (this.processoOk && nRet > 0) {
                BibGeral.prefsSalvar(this.context, "ALMOXSELECIONADO_ID", nRet);
            }
        }

        return nRet;
    }

    /**
     * Counter of the header that owns the given item; 0 when no row matches or on an exception.
     */
    public int retornaReconferenciaCab(int nAlmoxSeparaIte_id) {

        int nRet = 0;
        Cursor cursorProd;
        String cSql;

        try {
            if (isProcessoOk()) {
                this.abrirBanco();
                if (isProcessoOk()) {

                    cSql = "SELECT A.RECONFERENCIA \n"
                            + "FROM ALMOXSEPARACAB A \n"
                            + "INNER JOIN ALMOXSEPARAITE AI \n"
                            + "ON  (A._id = AI.ALMOXSEPARACAB_ID) \n"
                            + "WHERE (AI._id = " + nAlmoxSeparaIte_id + ") \n";

                    cursorProd = BD_CF.rawQuery(cSql, null);
                    if (cursorProd.getCount() > 0) {
                        if (cursorProd.moveToNext()) {
                            nRet = cursorProd.getInt(cursorProd.getColumnIndex("RECONFERENCIA"));
                        }
                    }
                }
            }
        } catch (Exception e) {
            nRet = 0;
            addErro("Erro ao retornaReconferenciaCab \n " + e.getMessage());
        }

        return nRet;
    }

    /**
     * Cursor of headers in the same priority order used to select one (PRIORIDADE, then newest
     * _id); the caller closes it.
     */
    public Cursor listarPedidosArmazenados() {

        Cursor cursorPedido;
        String cSql;

        cursorPedido = null;

        try {
            if (isProcessoOk()) {
                abrirBanco();
                if (isProcessoOk()) {
                    cSql = "SELECT AC._id, AC.PEDVENDA_ID, AC.DATA, \n"
                            + "       AC.NOMECLI, AC.ROTANOME, \n"
                            + "       AC.ROTACOR, \n"
                            + "       AC.VALORTOTALPEDIDO, \n"
                            + "       AC.OBSERVACAO \n"
                            + "FROM ALMOXSEPARACAB AC \n"
                            + "ORDER BY AC.PRIORIDADE, AC._id DESC";
                    cursorPedido = BD_CF.rawQuery(cSql, null);
                }
            }
        } catch (Exception e) {
            cursorPedido = null;
            addErro("Erro ao listarPedidosArmazenados.\n " + e.getMessage());
        }

        return cursorPedido;
    }

    // ===================================================================================================
    // LOG DE EXCLUSAO
    // ===================================================================================================
    public boolean insereLogExclusao(AlmoxSeparaCab almoxSeparaCab) {

        // Queues a record that a header was deleted on this device, with ENVIADO NULL, so that
        // listarLogExclusaoEnviar returns it until alteraLogExclusao_Enviado marks it SIM. CAMPO
        // is EXCLUIDOTABLET- plus the header TIPO and VALOR is CAB: plus its id; TIPO 2 and id 15
        // give EXCLUIDOTABLET-2 and CAB: 15. The header and its picker must be set.
        String cSql = "";

        try {
            if (isProcessoOk() && (almoxSeparaCab == null || almoxSeparaCab.get_id() == 0)) {
                this.addErro("Erro insereLogExclusao - cabecalho vazio");
            }
            if (isProcessoOk()) {
                abrirBanco();
                if (isProcessoOk()) {
                    // Date and time come from BibGeral and are pasted in as quoted text. ENVIADO
                    // is written as SQL NULL, which is the value the pending-log query selects.
                    cSql = "INSERT INTO PEDVENDASALMOXLOG (ALMOXSEPARADOR_ID, PEDVENDA_ID, ALMOXPEDVENDA_ID, DATA, HORA, CAMPO, VALOR, ENVIADO ) "
                            + "VALUES ("
                            + almoxSeparaCab.getAlmoxSeparador().get_id() + ", "
                            + almoxSeparaCab.getPedvenda_id() + ", "
                            + almoxSeparaCab.getAlmoxPedvenda_id() + ", "
                            + "'" + BibGeral.dataParaString(new Date()) + "', "
                            + "'" + BibGeral.horaAtual() + "', "
                            + "'EXCLUIDOTABLET-" + almoxSeparaCab.getTipo() + "', "
                            + "'CAB: " + almoxSeparaCab.get_id() + "', "
                            + "NULL "
                            + ")";
                    BD_CF.execSQL(cSql);
                }
            }
        } catch (Exception e) {
            addErro("Erro insereLogExclusao.\n " + e.getMessage() + "\n" + cSql);
        }
        return isProcessoOk();
    }

    /**
     * Cursor of log rows not yet marked as sent; the caller closes it.
     */
    public Cursor listarLogExclusaoEnviar() {

        Cursor cursorLog;
        String cSql;

        cursorLog = null;

        try {
            if (isProcessoOk()) {
                abrirBanco();
                if (isProcessoOk()) {
                    cSql = "SELECT * FROM PEDVENDASALMOXLOG P WHERE (P.ENVIADO IS NULL)";
                    cursorLog = BD_CF.rawQuery(cSql, null);
                }
            }
        } catch (Exception e) {
            cursorLog = null;
            addErro("Erro ao listarLogExclusaoEnviar() \n " + e.getMessage());
        }

        return cursorLog;
    }

    /**
     * Marks one log row as sent by setting ENVIADO to SIM. It does not call abrirBanco, so the
     * handle must already be open, for example from listarLogExclusaoEnviar on the same instance.
     */
    public boolean alteraLogExclusao_Enviado(int nPedvendasAlmoxLog_id) {

        String cSql;

        try {
            if (isProcessoOk() && nPedvendasAlmoxLog_id > 0) {
                cSql = "UPDATE PEDVENDASALMOXLOG "
                        + "  SET ENVIADO = 'SIM' "
                        + "WHERE (_id = " + nPedvendasAlmoxLog_id + ") ";

                BD_CF.execSQL(cSql);
            } else {
                this.addErro("ID ZERADA  alteraLogExclusao_Enviado");
            }
        } catch (Exception e) {
            this.addErro("Erro alteraLogExclusao_Enviado. \n " + e.getMessage());
        }
        return isProcessoOk();
    }

    /**
     * Inserts one area with its given _id, binding PDABLOQUEARENTREGA and DESCRICAO; a null text
     * value is stored as the text null. A null argument is skipped.
     */
    public boolean insereAlmoxArea(AlmoxArea almoxArea) {

        String cSql = "";

        try {
            if (isProcessoOk()) {
                this.abrirBanco();
                if (isProcessoOk() && almoxArea != null) {
                    cSql = "INSERT INTO ALMOXAREA (_id, PDABLOQUEARENTREGA, DESCRICAO ) "
                            + "VALUES ("
                            + almoxArea.get_id() + ", "
                            + "?, "
                            + "? "
                            + ")";

                    BD_CF.execSQL(cSql, new Object[]{
                            String.valueOf(almoxArea.getBloqueiaEntrega()),
                            String.valueOf(almoxArea.getDescricao())});
                }
            }
        } catch (Exception e) {
            this.addErro("Erro ao inserir AlmoxArea.\n " + e.getMessage() + "\n" + cSql);
        }

        return isProcessoOk();
    }

    /**
     * Deletes every row of ALMOXAREA in one statement.
     */
    public boolean excluiAlmoxArea() {

        try {
            if (isProcessoOk()) {
                this.abrirBanco();
                if (isProcessoOk()) {
                    BD_CF.execSQL("delete from ALMOXAREA");
                }
            }
        } catch (Exception e) {
            this.addErro("Erro ao excluir todos os dados ALMOXAREA.\n " + e.getMessage());
        }
        return isProcessoOk();
    }

    /**
     * Lists "(id) DESCRICAO" strings for every area except the one whose _id equals the picker's
     * TIPO. If the picker id matches no row, the subquery yields NULL; A._ID <> NULL is never true
     * in SQL, so the list comes back empty.
     */
    public ArrayList<String> listarAreasCombo(int almoxSeparador_id) {

        String cSql;
        Cursor cursorArea;

        ArrayList<String> areas = null;

        try {
            if (isProcessoOk()) {
                this.abrirBanco();
                if (isProcessoOk()) {
                    areas = new ArrayList<>();

                    cSql = "SELECT a._id, a.DESCRICAO \n"
                            + "FROM ALMOXAREA A \n"
                            + "WHERE A._ID <> (SELECT S.TIPO FROM ALMOXSEPARADOR S WHERE S._ID = " + almoxSeparador_id + " ) \n"
                            + "ORDER BY a.DESCRICAO";

                    cursorArea = BD_CF.rawQuery(cSql, null);
                    while (cursorArea.moveToNext()) {
                        areas.add("(" + cursorArea.getString(cursorArea.getColumnIndex("_id")) + ") " + cursorArea.getString(cursorArea.getColumnIndex("DESCRICAO")));
                    }

                    cursorArea.close();
                }
            }
        } catch (Exception e) {
            areas = null;
            this.addErro("Erro ao listarAreasCombo.\n " + e.getMessage());
        }

        return areas;
    }

    /**
     * Inserts one supervisor with its given _id. The five permission flags are inline, while NOME
     * and SENHA are bound.
     */
    public boolean insereAlmoxSupervisor(AlmoxSupervisor almoxSupervisor) {

        String cSql = "";

        try {
            if (isProcessoOk()) {
                abrirBanco();
                if (isProcessoOk() && almoxSupervisor != null) {
                    cSql = "INSERT INTO ALMOXSUPERVISOR (_id, NOME, SENHA, LIBERARPESO, DEVOLVERTABLET, EXCLUIRDAFILA, DEVOLVERPARATV, LIBERARCRITICA) "
                            + "VALUES ("
                            + almoxSupervisor.get_id() + ", "
                            + "?, "
                            + "? , "
                            + almoxSupervisor.getLiberarPeso() + " , "
                            + almoxSupervisor.getDevolverTablet() + " , "
                            + almoxSupervisor.getExcluirDaFila() + " , "
                            + almoxSupervisor.getDevolverParaTV() + " , "
                            + almoxSupervisor.getLiberarCritica() + " "
                            + ")";

                    BD_CF.execSQL(cSql, new Object[]{
                            String.valueOf(almoxSupervisor.getNome()),
                            String.valueOf(almoxSupervisor.getSenha())});
                }
            }
        } catch (Exception e) {
            addErro("Erro ao inserir AlmoxSupervisor.\n " + e.getMessage() + "\n" + cSql);
        }
        return isProcessoOk();
    }

    /**
     * Deletes every row of ALMOXSUPERVISOR in one statement.
     */
    public boolean excluiAlmoxSupervisor() {

        try {
            if (isProcessoOk()) {
                this.abrirBanco();
                if (isProcessoOk()) {
                    BD_CF.execSQL("delete from ALMOXSUPERVISOR");
                }
            }
        } catch (Exception e) {
            this.addErro("Erro ao excluir todos os dados ALMOXSUPERVISOR.\n " + e.getMessage());
        }
        return isProcessoOk();
    }

    /**
     * Looks up a supervisor by the trimmed SENHA and takes the first match only. It never returns
     * null: when no row matches, when an error occurs, or when one is already pending, it returns
     * an empty AlmoxSupervisor, so callers check isProcessoOk rather than null.
     */
    public AlmoxSupervisor retornaSupervisor(String senha) {

        AlmoxSupervisor supervisor = new AlmoxSupervisor();
        String cSql;
        Cursor cursorSupervisor;

        try {
            if (isProcessoOk()) {
                this.abrirBanco();
                if (isProcessoOk()) {
                    cSql = "SELECT * FROM ALMOXSUPERVISOR S WHERE (S.SENHA = ?) LIMIT 1";

                    cursorSupervisor = BD_CF.rawQuery(cSql, new String[]{senha.trim()});
                    if (cursorSupervisor.getCount() > 0) {
                        if (cursorSupervisor.moveToNext()) {
                            supervisor.set_id(cursorSupervisor.getInt(cursorSupervisor.getColumnIndex("_id")));
                            supervisor.setNome(cursorSupervisor.getString(cursorSupervisor.getColumnIndex("NOME")));
                            supervisor.setSenha(cursorSupervisor.getString(cursorSupervisor.getColumnIndex("SENHA")));
                            supervisor.setLiberarPeso(cursorSupervisor.getInt(cursorSupervisor.getColumnIndex("LIBERARPESO")));
                            supervisor.setDevolverTablet(cursorSupervisor.getInt(cursorSupervisor.getColumnIndex("DEVOLVERTABLET")));
                            supervisor.setExcluirDaFila(cursorSupervisor.getInt(cursorSupervisor.getColumnIndex("EXCLUIRDAFILA")));
                            supervisor.setDevolverParaTV(cursorSupervisor.getInt(cursorSupervisor.getColumnIndex("DEVOLVERPARATV")));
                            supervisor.setLiberarCritica(cursorSupervisor.getInt(cursorSupervisor.getColumnIndex("LIBERARCRITICA")));
                        }
                    } else {
                        this.addErro("Supervisor nao encontrado. \n");
                    }
                }
            }
        } catch (Exception e) {
            this.addErro("Erro ao retornar o Supervisor. \n" + e.getMessage());
        }

        return supervisor;
    }

    /**
     * Changes only EXIGESENHADEVOLUCAO of the row with the object's _id. It does not update the
     * preference copy.
     */
    public boolean alteraConfiguracaoExigeSenhaDevolucao(Configuracao configuracoes) {

        String cSql;

        try {
            if (isProcessoOk()) {
                this.abrirBanco();
                if (isProcessoOk()) {
                    cSql = "UPDATE CONFIG SET  "
                            + "EXIGESENHADEVOLUCAO = ?  "
                            + "WHERE ( _id = " + configuracoes.get_id() + " ) ";

                    BD_CF.execSQL(cSql, new Object[]{String.valueOf(configuracoes.getExigeSenhaDevolucao())});
                }
            }
        } catch (Exception e) {
            this.addErro("Erro alteraConfiguracaoExigeSenhaDevolucao. \n " + e.getMessage());
        }
        return isProcessoOk();
    }

    /**
     * Distinct non-blank COR values of the header's items, sorted, after a fixed first entry TODAS
     * AS CORES, which listarProdutosSeparacao treats as no filter. A header with no colored items
     * gives a list with that one entry.
     */
    public ArrayList<String> listarCoresPedido(int nAlmoxSeparaCab_id) {

        ArrayList<String> listaCores = null;
        Cursor cursor;
        String cSql;

        try {
            if (isProcessoOk()) {
                this.abrirBanco();
                if (isProcessoOk()) {
                    listaCores = new ArrayList<>();

                    cSql = "SELECT DISTINCT I.COR \n"
                            + "FROM ALMOXSEPARAITE I \n"
                            + "WHERE (I.ALMOXSEPARACAB_ID = " + nAlmoxSeparaCab_id + " ) \n"
                            + " AND  (TRIM(COALESCE(I.COR,'')) <> '') \n"
                            + "ORDER BY I.COR";

                    cursor = BD_CF.rawQuery(cSql, null);

                    // Added before the rows, so it is always the first entry even if no item has a
                    // color.
                    listaCores.add("TODAS AS CORES");
                    while (cursor.moveToNext()) {
                        listaCores.add(cursor.getString(cursor.getColumnIndex("COR")));
                    }

                    cursor.close();
                }
            }
        } catch (Exception e) {
            listaCores = null;
            this.addErro("Erro ao listarCoresPedido.\n " + e.getMessage());
        }

        return listaCores;
    }

    /**
     * True when the header's OBSCAB, or any item's OBSITE, still holds text after trimming and
     * removing semicolons. The header is checked first, and the items only when it has none.
     * Example: OBSCAB of one space and a single item note of ";" give false.
     */
    public boolean temAlgumaObsCriticaInformada(int nAlmoxSeparaCab_id) {
        boolean lTemObs = false;
        AlmoxSeparaCab almoxSeparaCab;
        Cursor cursorIteObs;
        String cValor;

        try {
            if (isProcessoOk()) {
                this.abrirBanco();
                if (isProcessoOk()) {
                    if (!lTemObs) {
                        almoxSeparaCab = this.retornaAlmoxSeparaCab(nAlmoxSeparaCab_id);
                        if (isProcessoOk()) {
                            // A header whose _id differs from the one asked for is treated as not
                            // found.
                            if (almoxSeparaCab.get_id() != nAlmoxSeparaCab_id) {
                                this.addErro("Pedido n\u00c3\u00a3o foi encontrado");
                            } else {
                                // getObsCab must not return null: trim on null throws, and the
                                // catch records an error.
                                lTemObs = almoxSeparaCab.getObsCab().trim().length() > 0;
                            }
                        }
                    }

                    if (!lTemObs) {
                        cursorIteObs = this.listarAlmoxSeparaIteObs(nAlmoxSeparaCab_id);

                        if (isProcessoOk()) {
                            cursorIteObs.moveToFirst();
                            while (!cursorIteObs.isAfterLast() && !lTemObs && isProcessoOk()) {
                                cValor = cursorIteObs.getString(cursorIteObs.getColumnIndex("OBSITE"));
                                // A null or empty note becomes a space, so the trim and replace
                                // below never see null, and the final test counts only characters
                                // other than spaces and semicolons.
                                if (cValor == null || cValor.length() <= 0) {
                                    cValor = " ";
                                }
                                cValor = cValor.trim().replace(";", "");
                                if (cValor == null || cValor.length() <= 0) {
                                    cValor = " ";
                                }
                                lTemObs = cValor.trim().replaceAll(";", "").length() > 0;
                                cursorIteObs.moveToNext();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            this.addErro("Erro temAlgumaObsCriticaInformada. \n " + e.getMessage());
        }

        return lTemObs;
    }
}
