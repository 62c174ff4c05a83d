package cf.bean;

/**
 * Area of the warehouse; an order is fetched for one area.
 */
public class AlmoxArea {

	private int _id;
	private String descricao;
	private String bloqueiaEntrega;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String getBloqueiaEntrega() {
		return bloqueiaEntrega;
	}

	public void setBloqueiaEntrega(String bloqueiaEntrega) {
		this.bloqueiaEntrega = bloqueiaEntrega;
	}

}
