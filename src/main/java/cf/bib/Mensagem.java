package cf.bib;

import android.content.Context;

/**
 * Shows a text to the user in an alert dialog with an OK button.
 */
public class Mensagem {

    public static void erro(Context context, String mensagem) {
        mostrar(context, mensagem, "Erro");
    }

    public static void aviso(Context context, String mensagem) {
        mostrar(context, mensagem, "Aviso");
    }

    private static void mostrar(Context context, String mensagem, String titulo) {
        Dialogo dialogo = new Dialogo(context, mensagem, titulo);
        dialogo.builder.setPositiveButton("OK", null);
        dialogo.show();
    }
}
