/*
 * Keeps the book's entries in items and mirrors their count into the inherited itemCount,
 * focusIndex and topIndex that ScrollListCanvas works with. Keys and taps move the focus or open
 * an entry. Opening picks the viewer from the lowercased path's extension and hands it the whole
 * array with the chosen index.
 */
package unnamed;

import com.asiainfo.main.PEMidlet;

import javax.microedition.lcdui.Graphics;

/**
 * The list of one book's entries, one row per entry. Select or a tap on a row opens the entry: a
 * .txt file in a ScrollableTextPage, an image in a DocumentViewCanvas as an image and any other
 * file in a DocumentViewCanvas as text.
 */
public final class ChapterCanvas extends ScrollListCanvas implements Navigator {
    private final PushMailProfile book;
    private ItemEntry[] items = new ItemEntry[0];

    public ChapterCanvas(PushMailProfile book) {
        this.book = book;
    }

    public final void setItems(ItemEntry[] items, int index) {
        // A null array is stored as an empty one, so itemCount and paintRow never read through
        // null.
        this.items = items == null ? new ItemEntry[0] : items;
        // A negative index becomes 0; an index past the end is reset by onDataChanged.
        this.focusIndex = index < 0 ? 0 : index;
        this.onDataChanged();
    }

    public final void onDataChanged() {
        this.itemCount = this.items.length;
        // An index past the last entry, such as 5 with 3 entries, goes back to row 0. With
        // pageSize 8 and focus 10, topIndex becomes 3, so rows 3 to 10 are shown.
        if(this.focusIndex >= this.itemCount) {
            this.focusIndex = 0;
        }

        // The window ends at the focused row when that row is below the first page.
        this.topIndex = this.focusIndex < pageSize ? 0 : this.focusIndex - pageSize + 1;
        this.repaint();
    }

    // Files are read from their start.
    public final int getPosition() {
        return 0;
    }

    public void paintContent(Graphics graphics) {
        drawFocusBar(graphics, 0, 0, UiConstants.screenWidth, titleHeight, 0);
        // The subject is drawn in black with a white outline and centred vertically in the bar.
        DrawUtil.drawString(this.book.getSubject(), 5, (titleHeight - graphics.getFont().getHeight()) / 2, graphics, 0, 16777215);
    }

    public void paintRow(int index, Graphics graphics) {
        // Rows past the last entry are not painted at all, not even by the superclass.
        if(index < this.itemCount) {
            super.paintRow(index, graphics);
            graphics.setColor(0);
            // With listTop 30, rowHeight 25, a font 20 high, index 4 and topIndex 2, the text top
            // is 30 + 50 + 2 = 82.
            graphics.drawString(this.items[index].getSubject(), 5, this.listTop + (index - this.topIndex) * this.rowHeight + (this.rowHeight - graphics.getFont().getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
        }
    }

    protected void keyPressed(int keyCode) {
        if(keyCode == UiConstants.keyUp || keyCode == UiConstants.keyDown) {
            int delta = keyCode == UiConstants.keyUp ? -1 : 1;
            this.moveFocus(delta);
            this.scrollBy(delta);
            this.repaint();
        } else if(keyCode == UiConstants.keySelect && this.itemCount > 0) {
            this.open(this.focusIndex);
        }
    }

    public void pointerPressed(int x, int y) {
        super.pointerPressed(x, y);
        int row = this.rowAt(x, y);
        // rowAt counts from the first visible row, so the row is added to topIndex. A negative
        // row, or one past the last entry, opens nothing.
        if(row >= 0 && this.topIndex + row < this.itemCount) {
            this.focusIndex = this.topIndex + row;
            this.open(this.focusIndex);
        }
    }

    private void open(int index) {
        ItemEntry entry = this.items[index];
        String path = entry.getPath();
        // The lowercased copy is used only to test the extension; the viewer gets the path as
        // stored.
        String name = path.toLowerCase();
        if(name.endsWith(".txt")) {
            ScrollableTextPage page = new ScrollableTextPage(this, entry.getSubject(), this, 0, path);
            page.setSource(this.book, this.getPosition());
            page.setItems(this.items, index);
            PEMidlet.instance.show(page);
        } else {
            // Any ending other than .txt and these four image types is opened as text, with kind
            // 0.
            boolean image = name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".gif");
            DocumentViewCanvas viewer = new DocumentViewCanvas(this, (byte)(image ? 1 : 0), entry.getSubject(), this, this.getPosition(), path);
            viewer.setBook(this.book, this.getPosition());
            viewer.setItems(this.items, index);
            PEMidlet.instance.show(viewer);
        }
    }
}
