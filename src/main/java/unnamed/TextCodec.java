package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * Turns the files' UTF-8 bytes into text.
 */
public final class TextCodec {
    private static final String ENCODING = "UTF-8";

    public static String decode(byte[] data, int offset, int length) throws UnsupportedEncodingException {
        return new String(data, offset, length, ENCODING);
    }

    /**
     * The text of at most max bytes of utf8. A character that the cut would split is left out
     * whole.
     */
    public static String truncate(byte[] utf8, int max) {
        int length = utf8.length;
        if(length > max) {
            length = max;
            // Continuation bytes look like 10xxxxxx; the cut moves back to a character's first
            // byte.
            while(length > 0 && (utf8[length] & 0xC0) == 0x80) {
                --length;
            }
        }

        try {
            return decode(utf8, 0, length);
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
