/*
 * Splits text at each separator into trimmed, non-blank pieces, dropping a carriage return before
 * each separator, so CRLF and LF text give the same lines.
 */
import java.util.Vector;

public final class TextSplitter {

    static String[] splitString(final String text, final String separator) {
        final Vector<String> vector = new Vector<String>();
        boolean done = false;
        int start = 0;
        while (!done) {
            int end;
            // With no further match, the last piece runs to the end of the text; "a\r\n\n b" gives
            // "a" and "b", and the blank middle piece is dropped.
            if ((end = text.indexOf(separator, start)) == -1) {
                end = text.length();
                done = true;
            }
            int lineEnd = end;
            if (end > 0 && text.charAt(end - 1) == '\r') {
                lineEnd = end - 1;
            }
            String piece;
            if (!(piece = text.substring(start, lineEnd).trim()).equals("")) {
                vector.addElement(piece);
            }
            start = end + 1;
        }
        final String[] array = new String[vector.size()];
        vector.copyInto(array);
        return array;
    }

    private static byte[] splitBuffer = new byte[100];

}
