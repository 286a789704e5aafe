package unnamed;

/**
 * One page of a text file: its lines, its position in the file and its size, both counted in
 * pages, the units of PageLoader.getTotalPages.
 */
public final class PageItem {
    private final int value;
    private final int offset;
    private final String[] lines;

    public PageItem(int value, int offset, String[] lines) {
        this.value = value;
        this.offset = offset;
        this.lines = lines;
    }

    public final int getValue() {
        return this.value;
    }

    public final int getOffset() {
        return this.offset;
    }

    public final String[] getLines() {
        return this.lines;
    }
}
