/*
 * Plain data holder for one supervisor: a name, a password and five int permission fields. Getters
 * and setters store values unchecked, so deciding what counts as granted is left to the code that
 * reads them.
 */
package cf.bean;

/**
 * Supervisor whose password releases what a separator may not do alone; each permission is above
 * 0 when granted.
 */
public class AlmoxSupervisor {

	private int _id;
	private String nome;
	/**
	 * Unlike AlmoxSeparador, senha has no starting value, so getSenha returns null until setSenha
	 * runs.
	 */
	private String senha;
	/**
	 * An unset permission field stays at its default 0, which the rule in the class comment reads
	 * as not granted.
	 */
	private int liberarPeso;
	private int devolverTablet;
	private int excluirDaFila;
	private int devolverParaTV;
	private int liberarCritica;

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

	public String getSenha() {
		return senha;
	}

	public void setSenha(String senha) {
		this.senha = senha;
	}

	public int getLiberarPeso() {
		return liberarPeso;
	}

	public void setLiberarPeso(int liberarPeso) {
		this.liberarPeso = liberarPeso;
	}

	public int getDevolverTablet() {
		return devolverTablet;
	}

	public void setDevolverTablet(int devolverTablet) {
		this.devolverTablet = devolverTablet;
	}

	public int getExcluirDaFila() {
		return excluirDaFila;
	}

	public void setExcluirDaFila(int excluirDaFila) {
		this.excluirDaFila = excluirDaFila;
	}

	public int getDevolverParaTV() {
		return devolverParaTV;
	}

	public void setDevolverParaTV(int devolverParaTV) {
		this.devolverParaTV = devolverParaTV;
	}

	public int getLiberarCritica() {
		return liberarCritica;
	}

	public void setLiberarCritica(int liberarCritica) {
		this.liberarCritica = liberarCritica;
	}

}
