package cf.manut.utilitarios;

/**
 * ESC/POS commands of the Bluetooth ticket printer.
 */
public class PrinterCommand {

    /**
     * Prints dados as a barcode: GS w (module width), GS h (height in dots), GS f (font of the
     * human readable text), GS H (its position), then GS k with m = tipo (65 UPC-A, 67 EAN13,
     * 70 ITF, 71 CODABAR), n = length of dados and the data itself.
     */
    public static byte[] getCodeBarCommand(String dados, int tipo, int largura, int altura, int fonteHri, int posicaoHri) {
        byte[] bDados = dados.getBytes();
        byte[] cabecalho = { 0x1D, 0x77, (byte) largura, 0x1D, 0x68, (byte) altura, 0x1D, 0x66, (byte) fonteHri,
                0x1D, 0x48, (byte) posicaoHri, 0x1D, 0x6B, (byte) tipo, (byte) bDados.length };
        byte[] comando = new byte[cabecalho.length + bDados.length];
        System.arraycopy(cabecalho, 0, comando, 0, cabecalho.length);
        System.arraycopy(bDados, 0, comando, cabecalho.length, bDados.length);
        return comando;
    }

}
