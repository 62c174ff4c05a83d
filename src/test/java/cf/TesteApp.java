package cf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import cf.bd.Banco;
import cf.bib.BibGeral;
import cf.princ.Principal;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Common steps of the app's tests: a fresh database, the launcher screen, dialogs and background tasks. */
@RunWith(RobolectricTestRunner.class)
public abstract class TesteApp {

    @Before
    public void bancoNovo() {
        new File(BibGeral.pathPadrao(BibGeral.pathBanco) + BibGeral.Banco_Nome).delete();
        new File(BibGeral.pathPadrao(BibGeral.pathBanco) + BibGeral.Banco_Nome + "-journal").delete();
    }

    /** Starts the app as the launcher does. */
    protected static Principal abrirPrincipal() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), Principal.class.getName());
        return Robolectric.buildActivity(Principal.class, intent).setup().get();
    }

    protected static Banco banco() {
        return new Banco(RuntimeEnvironment.getApplication());
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits, running the main looper, until the condition holds (background tasks run on a real pool thread). */
    protected static void esperar(Callable<Boolean> condicao) throws Exception {
        long fim = System.currentTimeMillis() + 20000;
        while (!condicao.call()) {
            assertTrue("tempo esgotado", System.currentTimeMillis() < fim);
            Thread.sleep(10);
            idle();
        }
    }

    /** Message of the newest alert dialog, or "" when none was shown. */
    protected static String mensagem() {
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        return dialogo == null ? "" : String.valueOf(shadowOf(dialogo).getMessage());
    }
}
