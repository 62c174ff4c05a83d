/*
 * Holds one quantity movement of a separation item. The constructor stamps the date and time of
 * creation and an empty barcode. Every other field starts at its default (0 or null) until its
 * setter runs. data and hora have no setters, so they keep the creation moment for the object's
 * whole life.
 */
package cf.bean;

import cf.bib.BibGeral;

import java.util.Date;

/**
 * One ALMOXSEPARAITE_ES row: a quantity entering (separated) or leaving (returned) an item.
 */
public class AlmoxSeparaIte_ES {

	private int almoxSeparaIte_id;
	private double qtdEntrada;
	private double qtdSaida;
	private String hora;
	private String operacao;
	/**
	 * data and hora are only ever written by the constructor, since the class gives them getters
	 * but no setters.
	 */
	private Date data;
	private double multiplo;
	private int reconferencia;
	private String codigoBarra;

	/**
	 * A new movement carries the moment of creation and no barcode, as AlmoxSeparaCab does for
	 * its start fields.
	 */
	public AlmoxSeparaIte_ES() {
		data = new Date();
		hora = BibGeral.horaAtual();
		// It starts as an empty string rather than null. getCodigoBarra returns a non-null value
		// unless setCodigoBarra is later called with null.
		codigoBarra = "";
	}

	public int getAlmoxSeparaIte_id() {
		return almoxSeparaIte_id;
	}

	public void setAlmoxSeparaIte_id(int almoxSeparaIte_id) {
		this.almoxSeparaIte_id = almoxSeparaIte_id;
	}

	public double getQtdEntrada() {
		return qtdEntrada;
	}

	public void setQtdEntrada(double qtdEntrada) {
		this.qtdEntrada = qtdEntrada;
	}

	public double getQtdSaida() {
		return qtdSaida;
	}

	public void setQtdSaida(double qtdSaida) {
		this.qtdSaida = qtdSaida;
	}

	public String getHora() {
		return hora;
	}

	public String getOperacao() {
		return operacao;
	}

	public void setOperacao(String operacao) {
		this.operacao = operacao;
	}

	public Date getData() {
		return data;
	}

	public double getMultiplo() {
		return multiplo;
	}

	public void setMultiplo(double multiplo) {
		this.multiplo = multiplo;
	}

	public int getReconferencia() {
		return reconferencia;
	}

	public void setReconferencia(int reconferencia) {
		this.reconferencia = reconferencia;
	}

	public String getCodigoBarra() {
		return codigoBarra;
	}

	public void setCodigoBarra(String codigoBarra) {
		this.codigoBarra = codigoBarra;
	}

}
