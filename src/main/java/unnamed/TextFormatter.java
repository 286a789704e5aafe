package unnamed;

/**
 * Makes one line of a file drawable.
 */
public final class TextFormatter {
    private static final String TAB = "    ";

    private TextFormatter() {
    }

    /**
     * A tab becomes four spaces; CR and the other control characters are dropped.
     */
    public static String normalize(String line) {
        StringBuffer buffer = null;
        for(int i = 0; i < line.length(); ++i) {
            char c = line.charAt(i);
            if(c < ' ' || c == 127) {
                if(buffer == null) {
                    buffer = new StringBuffer(line.substring(0, i));
                }

                if(c == '\t') {
                    buffer.append(TAB);
                }
            } else if(buffer != null) {
                buffer.append(c);
            }
        }

        return buffer == null ? line : buffer.toString();
    }
}
