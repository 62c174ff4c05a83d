package cf.bib;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Refuses an edit that would leave more than antes digits before, or more than depois digits
 * after, the decimal separator (the last "," or ".").
 */
public class DecimalDigitsInputFilter implements InputFilter {

    private final int antes;
    private final int depois;

    public DecimalDigitsInputFilter(int antes, int depois) {
        this.antes = antes;
        this.depois = depois;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String resultado = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
        int nSeparador = Math.max(resultado.lastIndexOf(','), resultado.lastIndexOf('.'));
        String cAntes = (nSeparador >= 0) ? resultado.substring(0, nSeparador) : resultado;
        String cDepois = (nSeparador >= 0) ? resultado.substring(nSeparador + 1) : "";
        boolean lOk = cAntes.replaceAll("[^0-9]", "").length() <= antes && cDepois.replaceAll("[^0-9]", "").length() <= depois;
        return lOk ? null : "";
    }
}
