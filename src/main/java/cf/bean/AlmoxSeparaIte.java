/*
 * Mutable data holder for one line of a separation: product ids, codes, names, unit, location,
 * barcode and group data, plus ordered and separated quantities, a multiple, stock, notes, barcode
 * counters and a colour. It refers to its header only by the int almoxSeparaCab_id. Three members
 * compute on read: getQuantidadeRestantes derives the remaining amount, getObsIte cleans the note
 * text, and isCodBarraInfManual turns the "SIM"/"NAO" text flag into a boolean. There is no
 * constructor, so fields without an initializer start at Java defaults (0, 0.0 or null).
 */
package cf.bean;

import cf.bib.BibGeral;

public class AlmoxSeparaIte {

	private int _id;
	private int almoxSeparaCab_id;
	private int pedVendaItem_id;
	private int prod_id;
	private String codigoFabricante;
	private String nome;
	private String unidade;
	private String local;
	private String codigoBarra;
	private int prodGrupo_id;
	private String prodGrupoNome;
	private int prodSubGrupo_id;
	private String prodSubGrupoNome;
	private double multiplo;
	/**
	 * Together with quantidadeSeparada this feeds getQuantidadeRestantes; neither setter checks
	 * the sign or compares the two.
	 */
	private double quantidade;
	private double quantidadeSeparada;
	/**
	 * Starts as a single space; getObsIte also puts this back into the field when null was set.
	 */
	private String obsIte = " ";
	private double estoque = 0;
	private String obsPedvendaItem;

	/**
	 * Text flag read by isCodBarraInfManual; the "NAO" default makes it false until "SIM", in any
	 * letter case, is set.
	 */
	private String codBarraInfManual = "NAO";
	private int almoxCodbarraSeparacao = 0;
	private int almoxCodbarraConferencia = 0;
	private int separando = 0;
	private String cor;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public int getAlmoxSeparaCab_id() {
		return almoxSeparaCab_id;
	}

	public void setAlmoxSeparaCab_id(int almoxSeparaCab_id) {
		this.almoxSeparaCab_id = almoxSeparaCab_id;
	}

	public int getPedVendaItem_id() {
		return pedVendaItem_id;
	}

	public void setPedVendaItem_id(int pedVendaItem_id) {
		this.pedVendaItem_id = pedVendaItem_id;
	}

	public int getProd_id() {
		return prod_id;
	}

	public void setProd_id(int prod_id) {
		this.prod_id = prod_id;
	}

	public String getCodigoFabricante() {
		return codigoFabricante;
	}

	public void setCodigoFabricante(String codigoFabricante) {
		this.codigoFabricante = codigoFabricante;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getUnidade() {
		return unidade;
	}

	public void setUnidade(String unidade) {
		this.unidade = unidade;
	}

	public String getLocal() {
		return local;
	}

	public void setLocal(String local) {
		this.local = local;
	}

	public String getCodigoBarra() {
		return codigoBarra;
	}

	public void setCodigoBarra(String codigoBarra) {
		this.codigoBarra = codigoBarra;
	}

	public int getProdGrupo_id() {
		return prodGrupo_id;
	}

	public void setProdGrupo_id(int prodGrupo_id) {
		this.prodGrupo_id = prodGrupo_id;
	}

	public String getProdGrupoNome() {
		return prodGrupoNome;
	}

	public void setProdGrupoNome(String prodGrupoNome) {
		this.prodGrupoNome = prodGrupoNome;
	}

	public int getProdSubGrupo_id() {
		return prodSubGrupo_id;
	}

	public void setProdSubGrupo_id(int prodSubGrupo_id) {
		this.prodSubGrupo_id = prodSubGrupo_id;
	}

	public String getProdSubGrupoNome() {
		return prodSubGrupoNome;
	}

	public void setProdSubGrupoNome(String prodSubGrupoNome) {
		this.prodSubGrupoNome = prodSubGrupoNome;
	}

	public double getQuantidade() {
		return quantidade;
	}

	public void setQuantidade(double quantidade) {
		this.quantidade = quantidade;
	}

	public double getQuantidadeSeparada() {
		return quantidadeSeparada;
	}

	public void setQuantidadeSeparada(double quantidadeSeparada) {
		this.quantidadeSeparada = quantidadeSeparada;
	}
	
	/**
	 * Returns quantidade minus quantidadeSeparada passed with 4 to BibGeral.arredondar; the raw
	 * double 1.0 - 0.9 is 0.09999999999999998, so the difference is not returned directly. Nothing
	 * clamps the result: separating 12 of 10 yields -2.
	 */
	public double getQuantidadeRestantes() {
		return BibGeral.arredondar(this.quantidade - this.quantidadeSeparada, 4);
	}

	public void setObsIte(String obsIte) {
		this.obsIte = obsIte;
	}

	/**
	 * A null note is first replaced by a single space in the field, then the text is trimmed and
	 * every semicolon removed: " caixa; topo " gives "caixa topo", and null gives "".
	 */
	public String getObsIte() {
		if (this.obsIte == null) {
			this.obsIte = " ";
		}
		String obsIte2 = this.obsIte.trim();
		obsIte2 = obsIte2.replaceAll(";", "");
		return obsIte2;
	}

	public double getMultiplo() {
		return multiplo;
	}

	public void setMultiplo(double multiplo) {
		this.multiplo = multiplo;
	}

	public String getCodBarraInfManual() {
		return codBarraInfManual;
	}

	public void setCodBarraInfManual(String codBarraInfManual) {
		this.codBarraInfManual = codBarraInfManual;
	}
	
	/**
	 * Case-insensitive, so "sim" and "Sim" also count; any other text, "NAO" included, gives
	 * false, and a null set through the setter makes equalsIgnoreCase throw NullPointerException.
	 */
	public boolean isCodBarraInfManual(){
		return (getCodBarraInfManual().equalsIgnoreCase("SIM")) ? true : false;
	}

	public int getAlmoxCodbarraSeparacao() {
		return almoxCodbarraSeparacao;
	}

	public void setAlmoxCodbarraSeparacao(int almoxCodbarraSeparacao) {
		this.almoxCodbarraSeparacao = almoxCodbarraSeparacao;
	}

	public int getAlmoxCodbarraConferencia() {
		return almoxCodbarraConferencia;
	}

	public void setAlmoxCodbarraConferencia(int almoxCodbarraConferencia) {
		this.almoxCodbarraConferencia = almoxCodbarraConferencia;
	}

	public int getSeparando() {
		return separando;
	}

	public void setSeparando(int separando) {
		this.separando = separando;
	}

	public String getCor() {
		return cor;
	}

	public void setCor(String cor) {
		this.cor = cor;
	}

	public double getEstoque() {
		return estoque;
	}

	public void setEstoque(double estoque) {
		this.estoque = estoque;
	}

	public String getObsPedvendaItem() {
		return obsPedvendaItem;
	}

	public void setObsPedvendaItem(String obsPedvendaItem) {
		this.obsPedvendaItem = obsPedvendaItem;
	}

}
