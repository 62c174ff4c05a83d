/*
 * Mutable data holder for one header record: order, seller, route, customer address, city and
 * carrier ids and names, date and time fields, status, notes, a total value and a reference to an
 * AlmoxSeparador. The constructor stamps the start date and clock time and zeroes reconferencia,
 * while every other field is filled only through its setter, which stores the value with no
 * checks. Only getObsCab reshapes its value on read; all other getters return the field as stored.
 */
package cf.bean;

import cf.bib.BibGeral;

import java.util.Date;

public class AlmoxSeparaCab {

	private int _id;
	/**
	 * Kept by reference: the setter stores the passed object itself, so later changes made through
	 * another reference to it show here, and null is accepted.
	 */
	private AlmoxSeparador almoxSeparador;
	private int tipo;
	private int prioridade;
	private int pedvenda_id;
	private int vendedor_id;
	private String vendedorNome;
	private int rota_id;
	private String rotaNome;
	private String rotaCor;
	private int cliFor_id;
	private String cliNome;
	private String cliRua;
	private String cliNumeroRua;
	private String cliBairro;
	private int cidade_id;
	private String cidadeNome;
	private int transportador_id;
	private String transportadorNome;
	/**
	 * java.util.Date is mutable and is stored and returned by reference, so a caller that changes
	 * the returned Date changes this record too.
	 */
	private Date data;
	private String hora;
	private String situacao;
	private String prevCodFab;
	/**
	 * Starts as a single space rather than null; setObservacao(null) still stores null, and unlike
	 * getObsCab the getter returns it unchanged.
	 */
	private String observacao = " ";
	/**
	 * Plain double; no rounding is applied here.
	 */
	private double valorTotalPedido;
	private int    almoxPedvenda_id;
	/**
	 * Starts as a single space; getObsCab also restores this value if null was set.
	 */
	private String obsCab = " ";
	private String pdaHoraInicio;
	private int    reconferencia;
	private Date   pdaDataInicio;

	
	/**
	 * Each new instance records its own creation moment: pdaDataInicio gets the current Date and
	 * pdaHoraInicio the string from BibGeral.horaAtual, so copying an existing record into a new
	 * instance needs both setters called afterwards, or the new creation time replaces the old
	 * one.
	 */
	public AlmoxSeparaCab() {
		setPdaDataInicio( new Date() );
		setPdaHoraInicio( BibGeral.horaAtual() );
		setReconferencia( 0 );
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public AlmoxSeparador getAlmoxSeparador() {
		return almoxSeparador;
	}

	public void setAlmoxSeparador(AlmoxSeparador almoxSeparador) {
		this.almoxSeparador = almoxSeparador;
	}

	public int getTipo() {
		return tipo;
	}

	public void setTipo(int tipo) {
		this.tipo = tipo;
	}

	public int getPrioridade() {
		return prioridade;
	}

	public void setPrioridade(int prioridade) {
		this.prioridade = prioridade;
	}

	public int getPedvenda_id() {
		return pedvenda_id;
	}

	public void setPedvenda_id(int pedvenda_id) {
		this.pedvenda_id = pedvenda_id;
	}

	public int getVendedor_id() {
		return vendedor_id;
	}

	public void setVendedor_id(int vendedor_id) {
		this.vendedor_id = vendedor_id;
	}

	public String getVendedorNome() {
		return vendedorNome;
	}

	public void setVendedorNome(String vendedorNome) {
		this.vendedorNome = vendedorNome;
	}

	public int getRota_id() {
		return rota_id;
	}

	public void setRota_id(int rota_id) {
		this.rota_id = rota_id;
	}

	public String getRotaNome() {
		return rotaNome;
	}

	public void setRotaNome(String rotaNome) {
		this.rotaNome = rotaNome;
	}

	public String getRotaCor() {
		return rotaCor;
	}

	public void setRotaCor(String rotaCor) {
		this.rotaCor = rotaCor;
	}

	public int getCliFor_id() {
		return cliFor_id;
	}

	public void setCliFor_id(int cliFor_id) {
		this.cliFor_id = cliFor_id;
	}

	public String getCliNome() {
		return cliNome;
	}

	public void setCliNome(String cliNome) {
		this.cliNome = cliNome;
	}

	public String getCliRua() {
		return cliRua;
	}

	public void setCliRua(String cliRua) {
		this.cliRua = cliRua;
	}

	public String getCliNumeroRua() {
		return cliNumeroRua;
	}

	public void setCliNumeroRua(String cliNumeroRua) {
		this.cliNumeroRua = cliNumeroRua;
	}

	public String getCliBairro() {
		return cliBairro;
	}

	public void setCliBairro(String cliBairro) {
		this.cliBairro = cliBairro;
	}

	public int getCidade_id() {
		return cidade_id;
	}

	public void setCidade_id(int cidade_id) {
		this.cidade_id = cidade_id;
	}

	public String getCidadeNome() {
		return cidadeNome;
	}

	public void setCidadeNome(String cidadeNome) {
		this.cidadeNome = cidadeNome;
	}

	public int getTransportador_id() {
		return transportador_id;
	}

	public void setTransportador_id(int transportador_id) {
		this.transportador_id = transportador_id;
	}

	public String getTransportadorNome() {
		return transportadorNome;
	}

	public void setTransportadorNome(String transportadorNome) {
		this.transportadorNome = transportadorNome;
	}

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	public String getHora() {
		return hora;
	}

	public void setHora(String hora) {
		this.hora = hora;
	}

	public String getSituacao() {
		return situacao;
	}

	public void setSituacao(String situacao) {
		this.situacao = situacao;
	}

	public String getPrevCodFab() {
		return prevCodFab;
	}

	public void setPrevCodFab(String prevCodFab) {
		this.prevCodFab = prevCodFab;
	}

	public String getObservacao() {
		return observacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}

	public double getValorTotalPedido() {
		return valorTotalPedido;
	}

	public void setValorTotalPedido(double valorTotalPedido) {
		this.valorTotalPedido = valorTotalPedido;
	}

	public int getAlmoxPedvenda_id() {
		return almoxPedvenda_id;
	}

	public void setAlmoxPedvenda_id(int almoxPedvenda_id) {
		this.almoxPedvenda_id = almoxPedvenda_id;
	}

	/**
	 * Reading has a side effect: a null field is replaced by a single space before use, then the
	 * value is trimmed and every semicolon is removed. Example: " lado A; fragil " becomes "lado A
	 * fragil", and null becomes " " in the field and "" as the result.
	 */
	public String getObsCab() {
		
		if (obsCab == null){
			obsCab = " ";
		}

		return obsCab.trim().replaceAll(";", "");
	}

	/**
	 * Stores the raw text, semicolons and null included; cleaning happens only in getObsCab.
	 */
	public void setObsCab(String obsCab) {
		this.obsCab = obsCab;
	}

	public String getPdaHoraInicio() {
		return pdaHoraInicio;
	}

	public void setPdaHoraInicio(String pdaHoraInicio) {
		this.pdaHoraInicio = pdaHoraInicio;
	}

	public int getReconferencia() {
		return reconferencia;
	}

	public void setReconferencia(int reconferencia) {
		this.reconferencia = reconferencia;
	}

	public Date getPdaDataInicio() {
		return pdaDataInicio;
	}

	public void setPdaDataInicio(Date pdaDataInicio) {
		this.pdaDataInicio = pdaDataInicio;
	}


}
