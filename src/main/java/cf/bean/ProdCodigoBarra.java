/*
 * Plain data holder for one barcode row: the barcode text, a product id, a header id and a double
 * multiple. It has getters and setters with no checks, so ints default to 0, multiplo to 0.0 and
 * codigoBarra to null until set.
 */
package cf.bean;

public class ProdCodigoBarra {

    private int    _id;
    private int almoxSeparaCab_id;
    private int prod_id;
    private String codigoBarra;
    /**
     * A double, so fractional multiples are kept as given.
     */
    private double multiplo;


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

    public int getProd_id() {
        return prod_id;
    }

    public void setProd_id(int prod_id) {
        this.prod_id = prod_id;
    }


     public String getCodigoBarra() {
        return codigoBarra;
    }

    public void setCodigoBarra(String codigoBarra) {
        this.codigoBarra = codigoBarra;
    }


    public double getMultiplo() {
        return multiplo;
    }

    public void setMultiplo(double multiplo) {
        this.multiplo = multiplo;
    }

}
