package cf.manut.utilitarios;

/**
 * Plain bytes sent to the Bluetooth ticket printer.
 */
public class Command {

    // LINE FEED: PRINTS THE LINE AND ADVANCES THE PAPER
    public static final byte[] LF = { 0x0A };

}
