package cf.bib;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Adapter of the combos: each item is the text itself, e.g. "(12) NOME".
 */
public class SpinnerAdapterBasico extends ArrayAdapter<String> {

    public SpinnerAdapterBasico(Context context, ArrayList<String> itens) {
        super(context, android.R.layout.simple_spinner_item, itens);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
