/*
 * Unit checks of static helpers in BibGeral and of Configuracao. They cover how a scanned code is
 * classified and split into product and multiple, how the server setting is split into host and
 * port, how combo labels are parsed and numbers formatted, and how the server version is judged.
 * Each test builds its input inline, and none opens a screen or a database.
 */
package cf.bib;

import android.database.MatrixCursor;

import cf.bean.Configuracao;

import org.junit.Test;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules that scanning, the server address and the version check rest on. */
public class BibGeralTest {

    @Test
    public void tiposDeCodigoDeBarras() {
        // Both 20-digit codes starting 94 and 97 are type 1, and the spaces around the second show
        // that the input is trimmed first. A code starting 91 is type 2, one starting 93 is
        // unknown (0), and a 97 code one digit short (19 digits) is also 0.
        assertEquals(1, BibGeral.tipoCodigoBarras("94000000000050300001"));
        assertEquals(1, BibGeral.tipoCodigoBarras(" 97000000000050300001 "));
        assertEquals(2, BibGeral.tipoCodigoBarras("91000000000050100003"));
        assertEquals(0, BibGeral.tipoCodigoBarras("93000000000050100003"));
        assertEquals(0, BibGeral.tipoCodigoBarras("9700000000005030001"));
        // The middle digits of a type-1 code give product 503, and the trailing digits of a type-2
        // code give multiple 3. The 19-digit copy of that code gives 0.0 rather than a misread
        // value.
        assertEquals(503, BibGeral.retornaProdutoCodigoBarraUnico("97000000000050300001"));
        assertEquals(3.0, BibGeral.retornaMultiploCodigoBarraPacote("91000000000050100003"), 0);
        assertEquals(0.0, BibGeral.retornaMultiploCodigoBarraPacote("9100000000005010003"), 0);
    }

    @Test
    public void enderecoDoServidor() {
        // An ip:port setting is split at the colon. Without a colon the whole text is the host and
        // portaConexaoPadrao is used. A port with a space after the colon also falls back to that
        // default instead of failing.
        Configuracao configuracao = new Configuracao();
        configuracao.setIp("127.0.0.1:16000");
        assertEquals("127.0.0.1", BibGeral.ipConexaoConfiguracao(configuracao));
        assertEquals(16000, BibGeral.portaConexaoConfiguracao(configuracao));
        configuracao.setIp("wms.local");
        assertEquals("wms.local", BibGeral.ipConexaoConfiguracao(configuracao));
        assertEquals(BibGeral.portaConexaoPadrao, BibGeral.portaConexaoConfiguracao(configuracao));
        configuracao.setIp("wms.local: 16000");
        assertEquals(BibGeral.portaConexaoPadrao, BibGeral.portaConexaoConfiguracao(configuracao));
    }

    @Test
    public void codigoDoComboEValoresEnviados() {
        // The code is the number inside a leading pair of parentheses, and text without them, or
        // with them reversed, yields 0. converteDoubleStringPtBr writes four decimals with a comma
        // and no thousands grouping.
        assertEquals(12, BibGeral.retornaCodigoStringCombo("(12) EXPEDICAO"));
        assertEquals(0, BibGeral.retornaCodigoStringCombo("EXPEDICAO"));
        assertEquals(0, BibGeral.retornaCodigoStringCombo(")1( X"));
        assertEquals("1234,5000", BibGeral.converteDoubleStringPtBr(1234.5));
    }

    @Test
    public void valoresNumLocalComVirgulaDecimalForaDoPortugues() {
        // The default locale is saved here and restored in finally so that later tests don't run
        // under German or French, where the decimal separator is a comma. Under both locales the
        // three results must match those under the normal locale.
        Locale padrao = Locale.getDefault();
        try {
            for (Locale local : new Locale[]{Locale.GERMANY, Locale.FRANCE}) {
                Locale.setDefault(local);
                MatrixCursor cursor = new MatrixCursor(new String[]{"QUANTIDADE"});
                cursor.addRow(new Object[]{1234.5});
                cursor.moveToFirst();
                assertEquals(1234.5, BibGeral.cursorDouble(cursor, "QUANTIDADE"), 0);
                assertEquals(1234.57, BibGeral.arredondar(1234.5678, 2), 0);
                assertEquals("1234,5000", BibGeral.converteDoubleStringPtBr(1234.5));
            }
        } finally {
            Locale.setDefault(padrao);
        }
    }

    @Test
    public void versaoDoServidor() {
        Configuracao configuracao = new Configuracao();
        // An empty version and 116 are accepted, 117 is not, and 117 is shown as 1.17.
        configuracao.setVersao("");
        assertTrue(configuracao.isVersaoOk());
        configuracao.setVersao("116");
        assertTrue(configuracao.isVersaoOk());
        configuracao.setVersao("117");
        assertFalse(configuracao.isVersaoOk());
        assertEquals("1.17", configuracao.getVersaoFmt());
    }
}
