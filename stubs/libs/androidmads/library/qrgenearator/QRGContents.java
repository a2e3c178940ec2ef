package androidmads.library.qrgenearator;

/** Stand-in for the QR generator library's content types (not served): the one type the app uses. */
public class QRGContents {

    public static class Type {
        public static final String TEXT = "TEXT";
    }
}
