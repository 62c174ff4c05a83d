/*
 * Static helpers and constants shared across the app. Configuracao is saved field by field as text
 * in one private SharedPreferences file (arquivoPrefs), and its ip text is split into host and
 * port, with 15420 when no port is given. Number separators are picked from the default locale's
 * language, so arredondar rounds a value by formatting it and reading it back through
 * converteStringDoubleNull. Barcodes of 20 characters are classified by their first two
 * characters, and fixed character ranges give a product id or a multiple. Most methods catch any
 * Exception and return "", 0, 0.0, null or a default instead of throwing.
 */
package cf.bib;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;

import cf.bean.Configuracao;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class BibGeral {

    public static final String Banco_Nome = "CFSeparadorBD.db";

    /**
     * Name of the single private SharedPreferences file that every prefsSalvar and prefsLer call
     * uses, so all keys share one namespace.
     */
    public static final String arquivoPrefs = "cfseparadorprefs";

    /**
     * Selector for pathPadrao: this value, compared ignoring case, picks the databases
     * subdirectory, and any other string picks arquivos.
     */
    public static final String pathBanco = "PATHBANCO";

    public static final String quebraLinha = "_.._";

    public static final String almoxSelecionadoID = "ALMOXSELECIONADO_ID";

    public static final int codBarraNada = 0;
    public static final int codBarraInfManual = 1;
    public static final int codBarraTodos = 2;

    // INÍCIO Indicativos de funções de activities
    //   INÍCIO Resultados recebidos de outras activities
    public static final int    result_ConfiguracaoTela_Ok = 401;
    public static final int    result_ConfiguracaoTela_Cancel = 402;
    public static final String result_ConfiguracaoTela = "CONFIGURACAOTELA";

    public static final int    result_SeparacaoTelaObs_OK = 301;
    public static final String result_SeparacaoTelaObs_Variavel = "SEPARACAOTELAOBS_RETORNO";

    public static final int    result_SeparacaoItemTelaObs_OK = 501;
    public static final String result_SeparacaoItemTelaObs_Variavel = "SEPARACAOITEMTELAOBS_RETORNO";

    public static final int    result_SeparacaoItemTela_OK = 601;
    public static final String result_SeparacaoItemTela_Variavel = "SEPARACAOITEMTELA_RETORNO";

    public static final int    result_ExcluirPedido = 606;
    public static final String result_ExcluirPedido_Variavel = "EXCLUIRPEDIDO_RETORNO";

    public static final int    result_ExcluirBanco = 666;
    public static final String result_ExcluirBanco_Variavel = "EXCLUIRBANCO_RETORNO";

    public static final int    result_bluetooth_OK = 1010;
    public static final String result_bluetooth_Nome_Variavel = "BLUETOOTHNOME_RETORNO";
    public static final String result_bluetooth_Chave_Variavel = "BLUETOOTHCHAVE_RETORNO";

    public static final int    request_bluetoothPermissao = 10;
    //   FIM Resultados recebidos de outras activities


    // FIM Indicativos de funções de activities

    public static final String codigo_barras_EAN13 = "67";
    public static final String codigo_barras_UPCA  = "65";
    public static final String codigo_barras_CODABAR = "71";
    public static final String codigo_barras_ITF = "70";


    /**
     * Key strings for display options; of these, only tamanhoFonteDesc is read in this class.
     */
    public static final String ordem_var = "ORDEM_PRODUTOS";
    public static final String ordem_cor = "ORDEM_COR";
    public static final String ordem_grupo_sub = "ORDEM_GRUPOSUB";
    public static final String ordem_nome = "ORDEM_NOME";
    public static final String ordem_local = "ORDEM_LOCAL";
    public static final String ordem_local_desc = "ORDEM_LOCAL_DESC";
    public static final String mostrarControlesCor = "MOSTRAR_CONTROLES_COR";
    public static final String mostrarItemEstoque = "MOSTRAR_ITEM_ESTOQUE";
    public static final String mostrarItemObservacao = "MOSTRAR_ITEM_OBSERVACAO";
    public static final String mostrarDetalhesPedido = "MOSTRAR_DETALHES_PEDIDO";
    /**
     * Preference key read by tamanhoFontePx and tamanhoFonteStr, both with "0" as the default.
     */
    public static final String tamanhoFonteDesc = "CF_TAMANHO_FONTE_APLICATIVO";

    /**
     * Port returned by portaConexaoConfiguracao when ip has no ':' or the text after it does not
     * parse.
     */
    public static final int portaConexaoPadrao = 15420;

    public static final String corTodas = "TODAS AS CORES";

    /**
     * Fixed place counts of four and two with grouping. The grouping and decimal characters come
     * from the symbols passed in, or from the default locale in cursorDoubleString.
     */
    public static final String mascaraDecimal4 = "###,###,###,##0.0000";
    public static final String mascaraDecimal2 = "###,###,###,##0.00";

    /**
     * Returns "SIM" or "NAO", the same flag texts that Configuracao compares against.
     */
    public static String SimNao(boolean lValor) {
        String cRet = null;
        try {
            cRet = (lValor) ? "SIM" : "NAO";
        } catch (Exception e) {

        }
        return cRet;
    }

    /**
     * Builds <data dir>/data/cf.separador/ plus databases/ or arquivos/, always ending with a
     * separator, and creates the directories if they are absent. If the data directory is /data,
     * pathBanco gives /data/data/cf.separador/databases/. A null tipoPath throws inside the try
     * and gives "".
     */
    public static String pathPadrao(String tipoPath) {
        String path = "";
        try {
            File diretorio = Environment.getDataDirectory();
            path = diretorio.getAbsolutePath() + File.separator + "data" + File.separator + "cf.separador" + File.separator;
            if (tipoPath.equalsIgnoreCase(BibGeral.pathBanco)) {
                path = path + "databases" + File.separator;
            } else {
                path = path + "arquivos" + File.separator;
            }
            File diretorioCompleto = new File(path);
            if (!diretorioCompleto.exists()) {
                diretorioCompleto.mkdirs();
            }
        } catch (Exception e) {
            path = "";
        }
        return path;
    }


    /**
     * Parses the text between the first '(' and the first ')' as an int, so "Central (12)" gives
     * 12. Null, empty, no brackets, non-numeric content, or ')' before '(' (which makes substring
     * throw) all give 0.
     */
    public static int retornaCodigoStringCombo(String linha) {
        int codigo = 0;
        if (linha != null) {
            try {
                if (linha.length() > 0) {
                    int nInicio = linha.indexOf("(");
                    int nFim = linha.indexOf(")");
                    if (nInicio >= 0 & nFim >= 0) {
                        codigo = Integer.parseInt(linha.substring(nInicio + 1, nFim));
                    }
                }
            } catch (Exception e) {
                codigo = 0;
            }
        }
        return codigo;
    }

    /**
     * Appends textoConv tamanho times, so replicate("ab", 3) gives "ababab". Null or empty texto
     * is replaced by one space, and a tamanho of zero or less gives "".
     */
    public static String replicate(String texto, int tamanho) {
        String retorno = "";
        int cont = 0;
        String textoConv = (texto == null || texto.length() <= 0) ? " " : texto;
        while (cont < tamanho) {
            try {
                retorno = retorno + textoConv;
                cont++;
            } catch (Exception e) {
                retorno = "";
                break;
            }
        }
        return retorno;
    }

    /**
     * Pads on the left with zeros to exactly tamanho characters, or keeps only the first tamanho
     * characters when longer. strZero("42", 5) gives "00042" and strZero("123456", 4) gives
     * "1234". Null gives "", and a negative tamanho makes substring throw, which also gives "".
     */
    public static String strZero(String codigo, int tamanho) {
        String retorno = "";
        if (codigo != null) {
            try {
                if (codigo.length() > tamanho) {
                    retorno = codigo.substring(0, tamanho);
                } else {
                    retorno = replicate("0", tamanho - codigo.length()) + codigo;
                }
            } catch (Exception e) {

            }
        }
        return retorno;
    }

    /**
     * Goes through the text form, so a minus sign is padded like a digit: strZero(-5, 3) gives
     * "0-5".
     */
    public static String strZero(int codigo, int tamanho) {
        return strZero(String.valueOf(codigo), tamanho);
    }

    /**
     * Inclusive at both ends; if valorInicial is greater than valorFinal, no value matches.
     */
    public static boolean entreInt(int valor, int valorInicial, int valorFinal) {
        return valor >= valorInicial && valor <= valorFinal;
    }

    /**
     * decimais is not read here. Null, empty or unparsable text gives 0.0, including a comma in
     * first position such as ",5", because only a comma after index 0 is converted.
     */
    public static double converteStringDoubleNull(String texto, int decimais){
        double retorno = 0.0;
        if (texto != null) {
            try {
                if (texto.length() > 0) {
                    Locale localTelefone = Locale.getDefault();
                    // Brazilian input: when a comma is present, dots are grouping and are removed,
                    // then the comma becomes the decimal point, so "1.234,56" gives 1234.56.
                    // Without a comma the text is parsed as is, so "1.234" gives 1.234.
                    if (localTelefone.getLanguage().equalsIgnoreCase("pt")){
                        if (texto.indexOf(",") > 0) {
                            if (texto.indexOf(".") > 0) {
                                texto = texto.replace(".", "");
                            }
                            texto = texto.replaceAll(",", ".");
                        }
                        retorno = Double.parseDouble(texto);
                    } else {
                        texto = (texto.indexOf(",") > 0) ? texto.replaceAll(",", "") : texto;
                        retorno = Double.parseDouble(texto);
                    }
                }
            } catch (Exception e) {
                retorno = 0.0;
            }
        }
        return retorno;
    }

    /**
     * The separators that converteStringDoubleNull reads back: Brazilian ones in a "pt" locale,
     * US ones in any other.
     */
    public static DecimalFormatSymbols simbolosDecimais() {
        return new DecimalFormatSymbols(Locale.getDefault().getLanguage().equalsIgnoreCase("pt") ? new Locale("pt", "BR") : Locale.US);
    }

    /**
     * DecimalFormat uses the symbols of simbolosDecimais, and the replacements then remove the
     * grouping. The result always has four places and a comma decimal, so 1234.5 gives "1234,5000"
     * under any default locale.
     */
    public static String converteDoubleStringPtBr(double valor) {
        String retorno = "";
        try {
            DecimalFormat dfQuatro = new DecimalFormat(mascaraDecimal4, simbolosDecimais());
            retorno = dfQuatro.format(valor);
            Locale localTelefone = Locale.getDefault();
            if (localTelefone.getLanguage().equalsIgnoreCase("pt")) {
                // Under pt the format already has a ',' decimal, so only the '.' grouping goes:
                // "1.234,5000" becomes "1234,5000".
                if (retorno.indexOf(".") > 0) {
                    retorno = retorno.replace(".", "");
                }
            } else {
                // Under US symbols the text is "1,234.5000": commas are dropped first, then the
                // single '.' becomes ','. Swapping first would mix the decimal with the grouping
                // commas.
                if (retorno.indexOf(",") > 0) {
                    retorno = retorno.replaceAll(",", "");
                }
                if (retorno.indexOf(".") > 0) {
                    retorno = retorno.replace(".", ",");
                }
            }
        } catch (Exception e) {
            retorno = "";
        }
        return retorno;
    }

    /**
     * Unlike converteDoubleStringPtBr, this keeps grouping and uses the default locale's symbols,
     * so 1234.5 with four places gives "1,234.5000" under a US default. Any exception, such as a
     * column that is not found, gives "".
     */
    public static String cursorDoubleString(Cursor cursor, String campo, boolean lQuatroDecimais){
        String retorno = "";
        try {
            DecimalFormat df;
            if (lQuatroDecimais) {
                df = new DecimalFormat(mascaraDecimal4);
            } else {
                df = new DecimalFormat(mascaraDecimal2);
            }
            retorno = df.format(cursor.getDouble(cursor.getColumnIndex(campo)));
        } catch (Exception e) {
            retorno = "";
        }
        return retorno;
    }

    /**
     * Goes through arredondar, so the value comes back rounded to four places. A missing column
     * gives 0.0.
     */
    public static double cursorDouble(Cursor cursor, String campo){
        double retorno = 0.0;
        try {
            retorno = arredondar(cursor.getDouble(cursor.getColumnIndex(campo)), 4);
        } catch (Exception e) {
            retorno = 0.0;
        }
        return retorno;
    }

    /**
     * Rounds by formatting with the four-place mask (nDecimais 4) or the two-place mask (any other
     * value), then parsing the text back. The round trip works because simbolosDecimais uses the
     * separators that converteStringDoubleNull expects: under pt, 1234.567 becomes "1.234,57" and
     * then 1234.57; elsewhere it becomes "1,234.57" and then 1234.57. DecimalFormat rounds
     * HALF_EVEN by default.
     */
    public static double arredondar(double nValor, int nDecimais) {
        double retorno = 0.0;
        try {
            DecimalFormat df;
            if (nDecimais == 4) {
                df = new DecimalFormat(mascaraDecimal4, simbolosDecimais());
            } else {
                df = new DecimalFormat(mascaraDecimal2, simbolosDecimais());
            }
            String cValor = df.format(nValor);
            retorno = converteStringDoubleNull(cValor, nDecimais);
        } catch (Exception e) {
            retorno = 0.0;
        }
        return retorno;
    }

    /**
     * Day/month/four-digit year in the default time zone; a null date throws inside format and
     * gives "".
     */
    public static String dataParaString(Date data) {
        String retorno = "";
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
            retorno = dateFormat.format(data);
        } catch (Exception e){
            retorno = "";
        }
        return retorno;
    }

    /**
     * SimpleDateFormat is lenient by default, so day 31 of a 30-day month rolls into the next
     * month instead of failing. Null, blank or unparsable text gives null.
     */
    public static Date stringParaData(String dataString) {
        Date retorno = null;
        if (dataString != null) {
            try {
                if (dataString.trim().length() > 0) {
                    DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
                    retorno = formatter.parse(dataString);
                }
            } catch (Exception e) {
                retorno = null;
            }
        }
        return retorno;
    }

    /**
     * Device local time on a 24-hour clock, for example "14:05:09".
     */
    public static String horaAtual() {
        String retorno = "";
        try {
            Calendar c = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            retorno = sdf.format(c.getTime());
        } catch (Exception e){
            retorno = "";
        }
        return retorno;
    }

    public static String retiraCaracter(String textoRetirar, String textoCompleto) {
        return retiraCaracter(textoRetirar, textoCompleto, false);
    }

    /**
     * replaceAll treats textoRetirar as a regex; lEspecial adds one backslash so a single
     * metacharacter is matched literally. retiraCaracter(".", "1.2.3", true) gives "123", while
     * without the flag "." matches every character and the result is "". A null argument throws
     * and gives "".
     */
    public static String retiraCaracter(String textoRetirar, String textoCompleto, boolean lEspecial) {
        String retorno = textoCompleto;
        try {
            if (textoCompleto.indexOf(textoRetirar) >= 0){
                retorno = textoCompleto.replaceAll((lEspecial) ? "\\" + textoRetirar : textoRetirar,"");
            }
        } catch (Exception e){
            retorno = "";
        }
        return retorno;
    }

    public static boolean prefsSalvar(Context context, String prefNome, String prefValor) {
        boolean retorno = true;
        try {
            // commit() writes synchronously before returning.
            SharedPreferences settings = context.getSharedPreferences(arquivoPrefs, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(prefNome, prefValor);
            editor.commit();
        } catch (Exception e) {
            retorno = false;
        }
        return retorno;
    }

    /**
     * Ints are stored as text, which is why the int prefsLer parses a string back.
     */
    public static boolean prefsSalvar(Context context, String prefNome, int prefValor) {
        return prefsSalvar(context, prefNome, String.valueOf(prefValor));
    }

    /**
     * Returns valorDefault when the key is absent. It returns "" when reading throws, for example
     * with a ClassCastException when the key holds a value that is not a String.
     */
    public static String prefsLer(Context context, String prefNome, String valorDefault) {
        String retorno = "";
        try {
            SharedPreferences settings = context.getSharedPreferences(arquivoPrefs, Context.MODE_PRIVATE);
            retorno = settings.getString(prefNome, valorDefault);
        } catch (Exception e) {
        }
        return retorno;
    }

    /**
     * Nothing is caught here: stored text that is not an int, or "" from a failed read, makes
     * Integer.parseInt throw NumberFormatException to the caller.
     */
    public static int prefsLer(Context context, String prefNome, int valorDefault) {
        return Integer.parseInt(prefsLer(context, prefNome, String.valueOf(valorDefault)));
    }


    /**
     * Writes six CONF.* keys with one commit each. They are the same keys that
     * prefsLerConfiguracao reads, so the two methods must change together. A null configuracao
     * writes nothing and returns true. A null ip throws before any key is written and gives false.
     */
    public static boolean prefsSalvarConfiguracao(Context context, Configuracao configuracao) {
        boolean retorno = true;
        if (configuracao != null) {
            try {
                prefsSalvar(context, "CONF.IP", configuracao.getIp().toString());
                prefsSalvar(context, "CONF.TIPO", configuracao.getTipo_Str());
                prefsSalvar(context, "CONF.ALMOXSEPARADOR_ID", configuracao.getAlmoxSeparador_id_Str());
                prefsSalvar(context, "CONF.IMPNOME", configuracao.getImpressoraNome());
                prefsSalvar(context, "CONF.IMPCHAVE", configuracao.getImpressoraChave());
                prefsSalvar(context, "CONF.MODELOCODBARRAS", configuracao.getModeloCodBarras());
            } catch (Exception e) {
                retorno = false;
            }
        }
        return retorno;
    }

    /**
     * Each field is read with its current value as the default, so keys that were never saved
     * leave the field unchanged. getIp() must be non-null beforehand because toString() is called
     * on it. Fields are set in order, so a failure part way, such as a non-numeric CONF.TIPO,
     * returns false with the earlier fields already updated.
     */
    public static boolean prefsLerConfiguracao(Context context, Configuracao configuracao) {
        boolean retorno = true;
        try {
            if (configuracao == null) {
                configuracao = new Configuracao();
            }
            configuracao.setIp(prefsLer(context, "CONF.IP", configuracao.getIp().toString()));
            configuracao.setTipo_Str(prefsLer(context, "CONF.TIPO", configuracao.getTipo_Str()));
            configuracao.setAlmoxSeparador_id_Str(prefsLer(context, "CONF.ALMOXSEPARADOR_ID", configuracao.getAlmoxSeparador_id_Str()));
            configuracao.setImpressoraNome(prefsLer(context, "CONF.IMPNOME", configuracao.getImpressoraNome()));
            configuracao.setImpressoraChave(prefsLer(context, "CONF.IMPCHAVE", configuracao.getImpressoraChave()));
            configuracao.setModeloCodBarras(prefsLer(context, "CONF.MODELOCODBARRAS", configuracao.getModeloCodBarras()));
        } catch (Exception e) {
            retorno = false;
        }
        return retorno;
    }

    /**
     * Host part before the first ':', trimmed: "server:15500" gives "server", and text without a
     * colon comes back whole. An empty or null ip gives "".
     */
    public static String ipConexaoConfiguracao(Configuracao configuracao) {
        String retorno = "";
        try {
            if (configuracao.getIp().length() > 0) {
                int nIndex = configuracao.getIp().indexOf(":");
                if (nIndex >= 0) {
                    retorno = configuracao.getIp().substring(0, nIndex);
                } else {
                    retorno = configuracao.getIp();
                }
            }
        } catch (Exception e) {
        }
        return retorno.trim();
    }

    /**
     * Port after the first ':': "server:15500" gives 15500. Without a colon, or with an empty or
     * non-numeric port such as "server:", the default 15420 stays, and a null ip also falls back
     * to it.
     */
    public static int portaConexaoConfiguracao(Configuracao configuracao) {
        int retorno = portaConexaoPadrao;
        try {
            boolean lInformouIpPorta = (configuracao.getIp().length() > 0) & (configuracao.getIp().indexOf(":") >= 0);
            int nIndex = configuracao.getIp().indexOf(":");
            if (lInformouIpPorta) {
                retorno = Integer.valueOf(configuracao.getIp().substring(nIndex + 1, configuracao.getIp().length()));
            }
        } catch (Exception e) {
        }
        return retorno;
    }

    /**
     * The default "0", a stored 0, unparsable text, or "" from a failed prefsLer all give 0, so 0
     * stands for both unset and invalid.
     */
    public static float tamanhoFontePx(Context context) {
        float retorno = 0;
        try {
            String cTamanho = BibGeral.prefsLer(context, BibGeral.tamanhoFonteDesc, "0");
            if (cTamanho.length() > 0) {
                if (Float.valueOf(cTamanho) != 0) {
                    retorno = Float.valueOf(cTamanho);
                }
            }
        } catch (Exception e) {
            retorno = 0;
        }
        return retorno;
    }


    /**
     * Unlike tamanhoFontePx, returns the stored text without checking it, so "" from a failed read
     * inside prefsLer passes through.
     */
    public static String tamanhoFonteStr(Context context) {
        String retorno = "0";
        try {
            retorno = BibGeral.prefsLer(context, BibGeral.tamanhoFonteDesc, "0");
        } catch (Exception e) {
            retorno = "0";
        }
        return retorno;
    }

    // Códigos de 20 dígitos: prefixos 94 a 97 indicam código único (1), 91 indica pacote (2)
    public static int tipoCodigoBarras(String cCodigoBarrasParam) {
        int nTipo = 0;
        try {
            String cCodLimpo = cCodigoBarrasParam.trim();
            if (cCodLimpo.length() == 20) {
                String cPrefixo = cCodLimpo.substring(0, 2);
                if (cPrefixo.equals("97") || cPrefixo.equals("96") || cPrefixo.equals("95") || cPrefixo.equals("94")) {
                    nTipo = 1;
                } else if (cPrefixo.equals("91")) {
                    nTipo = 2;
                } else {
                    nTipo = 0;
                }
            } else {
                nTipo = 0;
            }
        } catch (Exception e) {
            nTipo = 0;
        }
        return nTipo;
    }

    public static boolean isCodigoBarrasUnico(String cCodigoBarras) {
        return tipoCodigoBarras(cCodigoBarras) == 1;
    }

    public static boolean isCodigoBarrasPacote(String cCodigoBarras) {
        return tipoCodigoBarras(cCodigoBarras) == 2;
    }

    /**
     * Reads the six characters at indexes 9 to 14 of a trimmed 20-character code as the product
     * id, without checking the prefix. Wrong length or non-digits there give 0.
     */
    public static int retornaProdutoCodigoBarraUnico(String cCodigoBarrasParam) {
        int nCodProduto = 0;
        try {
            String cCodLimpo = cCodigoBarrasParam.trim();
            if (cCodLimpo.length() == 20) {
                nCodProduto = Integer.parseInt(cCodLimpo.substring(9,  15));
            } else {
                nCodProduto = 0;
            }
        } catch (Exception e) {
            nCodProduto = 0;
        }
        return nCodProduto;
    }

    /**
     * Parses the last five characters (indexes 15 to 19) with no implied decimal point, so a code
     * ending in "00012" gives 12.0. The prefix is not checked, and wrong length or unparsable text
     * gives 0.0.
     */
    public static double retornaMultiploCodigoBarraPacote(String cCodigoBarrasParam) {
        double nMultiplo = 0.0;
        try {
            String cCodLimpo = cCodigoBarrasParam.trim();
            if (cCodLimpo.length() == 20) {
                nMultiplo = Double.parseDouble(cCodLimpo.substring(15,  20));
            } else {
                nMultiplo = 0.0;
            }
        } catch (Exception e) {
            nMultiplo = 0.0;
        }
        return nMultiplo;
    }

}
