package unnamed;

import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Font;

/**
 * Reads a text file for a ScrollableTextPage on its own thread and cuts it into pages of the
 * page's visible rows. It keeps three slots around the page being shown: the previous, the
 * current and the next page, with a String where there is no page. A file of one or two pages
 * has only those. Positions are counted in pages.
 *
 * The page index is the position of the last slot's page, or -1 while the window starts at the
 * file's start (no previous page). Before the first read it is the position to start from. After
 * a page switch the page sets inputLocked; the loader then moves its window one page in the
 * direction of forward, clears inputLocked and repaints the page.
 */
public final class PageLoader implements Runnable {
    // The direction of the last page switch, set by the page.
    public static boolean forward = true;

    private static final String NO_PAGE = "";

    private final String path;
    private final ScrollableTextPage page;
    private Font font;
    private volatile int pageIndex = 0;
    private volatile Vector pages = null;
    private String[][] allPages;
    // The position of the first slot's page; -1 while that slot is the String before the start.
    private int first;
    private volatile boolean ready = false;
    private volatile boolean complete = false;
    private volatile boolean released = false;
    // True while the page owes a paint of newly read slots; the page clears it when it paints.
    private volatile boolean loaderEnabled = false;

    public PageLoader(String path, ScrollableTextPage page, byte kind, Object owner, Object listener) {
        this.path = path;
        this.page = page;
    }

    public final void setFont(Font font) {
        this.font = font;
    }

    public final void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public final int getPageIndex() {
        return this.pageIndex;
    }

    public final boolean isReady() {
        return this.ready;
    }

    // True once run() has ended: after release() or a failure.
    public final boolean isComplete() {
        return this.complete;
    }

    public final Vector getPages() {
        return this.pages;
    }

    public final String getTotalPages() {
        return String.valueOf(this.allPages.length);
    }

    // A page switch moves the window by one page.
    public final int getWindowSize() {
        return 1;
    }

    public final void setLoaderEnabled(boolean enabled) {
        this.loaderEnabled = enabled;
    }

    public final void release() {
        this.released = true;
        this.pages = null;
    }

    public void run() {
        byte failure = read();
        if(failure != 0) {
            this.page.setRunning(false);
            this.page.setMode(failure);
            this.page.repaint();
            this.complete = true;
            return;
        }

        // The page at the start position goes in the middle slot.
        this.first = this.pageIndex - 1;
        fill();
        this.ready = true;
        while(!this.released) {
            if(this.page.inputLocked) {
                this.first += forward ? 1 : -1;
                fill();
                this.page.inputLocked = false;
            }

            if(this.loaderEnabled) {
                this.page.repaint();
            }

            DrawUtil.sleep(50L);
        }

        this.complete = true;
    }

    /**
     * Reads and cuts the file. Returns 0, or the page's mode for what failed: 2 the file can't be
     * opened, 3 it is empty, 4 it can't be read, 5 it can't be decoded, 6 memory ran out, 7 it
     * gave no pages.
     */
    private byte read() {
        ResourceReader reader = new ResourceReader();
        try {
            if(!reader.open(this.path, Connector.READ)) {
                return 2;
            }

            if(reader.getLength() <= 0L) {
                return 3;
            }

            byte[] data = reader.readAll();
            if(data == null) {
                return 4;
            }

            String[] lines;
            try {
                lines = DrawUtil.splitLines(TextCodec.decode(data, 0, data.length));
            } catch (Exception e) {
                return 5;
            }

            int rows = this.page.getVisibleRows();
            int count = (lines.length + rows - 1) / rows;
            if(count == 0) {
                return 7;
            }

            this.allPages = new String[count][];
            for(int i = 0; i < count; ++i) {
                int size = Math.min(rows, lines.length - i * rows);
                this.allPages[i] = new String[size];
                System.arraycopy(lines, i * rows, this.allPages[i], 0, size);
            }

            return 0;
        } catch (OutOfMemoryError e) {
            return 6;
        } finally {
            reader.close();
        }
    }

    /**
     * Builds the slots from first, kept between -1 and the last window, and sets the page index.
     */
    private void fill() {
        int total = this.allPages.length;
        Vector slots = new Vector(3);
        if(total <= 2) {
            this.first = 0;
            for(int i = 0; i < total; ++i) {
                slots.addElement(new PageItem(i, 1, this.allPages[i]));
            }

            this.pageIndex = total - 1;
        } else {
            this.first = Math.max(-1, Math.min(this.first, total - 3));
            for(int i = this.first; i < this.first + 3; ++i) {
                slots.addElement(i < 0 ? NO_PAGE : new PageItem(i, 1, this.allPages[i]));
            }

            this.pageIndex = this.first < 0 ? -1 : this.first + 2;
        }

        this.pages = slots;
        this.loaderEnabled = true;
    }
}
