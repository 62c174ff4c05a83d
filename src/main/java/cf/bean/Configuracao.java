/*
 * Mutable settings bean with text fields such as ip and versao, int fields tipo and
 * almoxSeparador_id, and flag strings compared with "SIM". The _Str accessors turn the int fields
 * into text and back, which is how BibGeral writes six fields to SharedPreferences and reads them
 * again. Boolean helpers turn the flag strings into booleans. The versao text is parsed and
 * checked against the fixed versaoAtual. Some setters replace null with "" or ignore it, so those
 * fields start non-null and stay that way.
 */
package cf.bean;

public class Configuracao {

    private int    _id;
    private String ip;
    private String versao;
    private int    tipo;
    private int    almoxSeparador_id;
    private String somErro;
    /**
     * impressoraNome, impressoraChave and modeloCodBarras start as "" and their setters never
     * store null, so callers can call methods on them without a null check.
     */
    private String impressoraNome     = "";
    private String impressoraChave    = "";
    private String modeloCodBarras    = "";
    private String senhaExclusao      = "";
    private String terminalImpressao  = "";
    private int    tipoImpressaoRomaneio = 1;
    private String exigeSenhaDevolucao   = "NAO";
    private String exigeSenhaCritica   = "NAO";
    /**
     * Fixed at 116 with no setter; isVersaoOk compares the parsed versao against it.
     */
    private int    versaoAtual           = 116;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }


    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getVersao() {
        return versao;
    }

    public void setVersao(String versao) {
        this.versao = versao;
    }

    public int getTipo() {
        return tipo;
    }
    public String getTipo_Str() {
        return String.valueOf(tipo);
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }
    /**
     * Integer.parseInt throws NumberFormatException on empty or non-numeric text and leaves tipo
     * unchanged; prefsLerConfiguracao catches that and returns false.
     */
    public void setTipo_Str(String tipo) {
        this.tipo = Integer.parseInt(tipo);
    }


    public int getAlmoxSeparador_id() {
        return almoxSeparador_id;
    }
    public String getAlmoxSeparador_id_Str() {
        return String.valueOf(almoxSeparador_id);
    }

    public void setAlmoxSeparador_id(int almoxSeparador_id) {
        this.almoxSeparador_id = almoxSeparador_id;
    }
    /**
     * Same parsing rule as setTipo_Str: non-numeric text throws and the old value stays.
     */
    public void setAlmoxSeparador_id_Str(String almoxSeparador_id) {
        this.almoxSeparador_id = Integer.parseInt(almoxSeparador_id);
    }

    public String getSomErro() {
        return somErro;
    }

    public void setSomErro(String somErro) {
        this.somErro = somErro;
    }

    /**
     * Case-insensitive match, so "sim" or "Sim" give true and any other text gives false.
     */
    public boolean somErro() {
        return  getSomErro().toUpperCase().equalsIgnoreCase("SIM");
    }

    public String getImpressoraNome() {
        return impressoraNome;
    }

    public void setImpressoraNome(String impressoraNome) {
        if (impressoraNome == null) {
            this.impressoraNome = "";
        } else {
            this.impressoraNome = impressoraNome;
        }
    }

    public String getImpressoraChave() {
        return impressoraChave;
    }

    public void setImpressoraChave(String impressoraChave) {
        if (impressoraChave == null) {
            this.impressoraChave = "";
        } else {
            this.impressoraChave = impressoraChave;
        }
    }

    public String getModeloCodBarras() {
        return modeloCodBarras;
    }

    /**
     * Unlike setImpressoraNome and setImpressoraChave, a null here is ignored and the previous
     * value is kept rather than reset to "".
     */
    public void setModeloCodBarras(String modeloCodBarras) {
        if (modeloCodBarras != null) {
            this.modeloCodBarras = modeloCodBarras;
        }
    }

    public String getSenhaExclusao() {
        return senhaExclusao;
    }

    public void setSenhaExclusao(String senhaExclusao) {
        this.senhaExclusao = senhaExclusao;
    }

    public String getTerminalImpressao() {
        return terminalImpressao;
    }

    public void setTerminalImpressao(String terminalImpressao) {
        this.terminalImpressao = terminalImpressao;
    }

    public int getTipoImpressaoRomaneio() {
        return tipoImpressaoRomaneio;
    }

    public void setTipoImpressaoRomaneio(int tipoImpressaoRomaneio) {
        this.tipoImpressaoRomaneio = tipoImpressaoRomaneio;
    }

    public String getExigeSenhaDevolucao() {
        return exigeSenhaDevolucao;
    }

    public void setExigeSenhaDevolucao(String exigeSenhaDevolucao) {
        this.exigeSenhaDevolucao = exigeSenhaDevolucao;
    }

    public String getExigeSenhaCritica() {
        return exigeSenhaCritica;
    }

    public void setExigeSenhaCritica(String exigeSenhaCritica) {
        this.exigeSenhaCritica = exigeSenhaCritica;
    }

    public int getVersaoAtual() {
        return versaoAtual;
    }

    /**
     * Parses the trimmed versao, so " 116 " gives 116. "0", blank, non-numeric text or a null
     * versao (the exception is caught) all give 0, so 0 means no usable version.
     */
    public int getVersaoInt() {
        int nVersao = 0;
        try {
            if (getVersao().trim().length() > 0 && !getVersao().trim().equals("0")) {
                nVersao = Integer.parseInt(getVersao().trim());
            }
        } catch (Exception e) {
            nVersao = 0;
        }
        return nVersao;
    }

    /**
     * Puts a dot before the last two characters of the trimmed text: "116" gives "1.16" and "1203"
     * gives "12.03". Texts of one or two characters come back as stored, untrimmed. "0", blank or
     * null give "".
     */
    public String getVersaoFmt() {
        String versaoFMT = "";
        try {
            if (getVersao().trim().length() > 0 && !getVersao().trim().equals("0")) {
                int tamanho = getVersao().trim().length();
                if (tamanho >= 3) {
                    versaoFMT = getVersao().trim().substring(0, tamanho - 2) + "." + getVersao().trim().substring(tamanho - 2, tamanho);
                } else {
                    versaoFMT = getVersao();
                }
            }
        } catch (Exception e) {
            versaoFMT = "";
        }
        return versaoFMT;
    }

    /**
     * Only a positive parsed version is compared, so a missing or invalid versao counts as OK.
     * With versaoAtual 116, both "116" and "" give true, and "115" gives false.
     */
    public boolean isVersaoOk() {
        boolean lRet = true;
        try {
            if (getVersaoInt() > 0) {
                lRet = (getVersaoInt() != getVersaoAtual()) ? false : true;
            }
        } catch (Exception e) {
            lRet = true;
         }
        return lRet;
    }

    /**
     * Exact, case-sensitive match: "sim" gives false, and a null value throws inside the try and
     * also gives false.
     */
    public boolean isExigeSenhaCritica() {
        boolean lRet = false;
        try {
            lRet = getExigeSenhaCritica().equals("SIM");
        } catch (Exception e) {
            lRet = false;
        }
        return lRet;
    }
}
