/*
 * Plain data holder for one separator, with getters and setters that store and return values with
 * no checks or conversion.
 */
package cf.bean;

/**
 * Separator (picker) of the warehouse; tipo is the id of the separator's own area.
 */
public class AlmoxSeparador {

	private int _id;
	private String nome;
	private int tipo;
	private String bloqueiaCodBarras;
	/**
	 * senha is the only String field given a starting value. getSenha returns "" until set, while
	 * nome and bloqueiaCodBarras start as null.
	 */
	private String senha = "";
	private int qtdPedidos;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public int getTipo() {
		return tipo;
	}

	public void setTipo(int tipo) {
		this.tipo = tipo;
	}

	public String getBloqueiaCodBarras() {
		return bloqueiaCodBarras;
	}

	public void setBloqueiaCodBarras(String bloqueiaCodBarras) {
		this.bloqueiaCodBarras = bloqueiaCodBarras;
	}

	public String getSenha() {
		return senha;
	}

	public void setSenha(String senha) {
		this.senha = senha;
	}

	public int getQtdPedidos() {
		return qtdPedidos;
	}

	public void setQtdPedidos(int qtdPedidos) {
		this.qtdPedidos = qtdPedidos;
	}

}
