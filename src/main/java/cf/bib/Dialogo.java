package cf.bib;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Question dialog: callers give their buttons to builder, then call show().
 */
public class Dialogo {

    public AlertDialog.Builder builder;

    public Dialogo(Context context, String mensagem, String titulo) {
        builder = new AlertDialog.Builder(context);
        builder.setTitle(titulo);
        builder.setMessage(mensagem);
    }

    public void show() {
        builder.show();
    }
}
