/*
 * Tests the file list. Phone.start puts files in the phone's folder and the list shows them under
 * a "PushMail" title. Keys move the focus and wrap around, SELECT opens a viewer chosen by file
 * type, and Back returns to the list with the same row focused. A longer list shows a scrollbar,
 * and a tap on the track below the thumb pages down. Focus is read from the colour of the painted
 * rows.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class ListTest {
    private static final int FOCUS = 0x99C2EB;

    /**
     * Checks the centre of each of the first ten 24-pixel rows below the title at x 200 and
     * returns the first row painted in FOCUS, or -1. It reads the image from the last
     * Phone.texts(), so callers paint first.
     */
    private static int focusedRow() {
        for (int row = 0; row < 10; row++) {
            if (Phone.pixel(200, ScrollListCanvas.getTitleHeight() + row * 24 + 12) == FOCUS) {
                return row;
            }
        }
        return -1;
    }

    @Test
    public void startListsTheFolderAndOpensEachFileInItsViewer() throws Exception {
        Phone.start("a.txt", "text\n".getBytes(), "b.png", ViewerTest.png(20, 20), "c.csv", "1,2\n".getBytes());
        List<String> shown = Phone.texts();
        assertEquals("PushMail", shown.get(0));
        assertEquals(4, shown.size());
        assertTrue(shown.containsAll(java.util.Arrays.asList("a.txt", "b.png", "c.csv")));
        assertEquals(0, focusedRow());

        // UP from row 0 wraps to the last of the three files, row 2; two DOWNs then wrap to row 0
        // and move on to row 1.
        Phone.key(Phone.UP);
        Phone.texts();
        assertEquals(2, focusedRow());
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        Phone.texts();
        assertEquals(1, focusedRow());

        // The focus starts on row 1, so the first UP reaches row 0 and each later DOWN reaches the
        // next row. Index row + 1 skips the title at index 0.
        for (int row = 0; row < 3; row++) {
            String name = shown.get(row + 1);
            Phone.key(row == 0 ? Phone.UP : Phone.DOWN);
            Phone.key(Phone.SELECT);
            Object viewer = Phone.current();
            if (name.equals("a.txt")) {
                assertTrue(viewer instanceof ScrollableTextPage);
                Phone.waitForText("text");
            } else {
                Phone.waitFor(() -> ((DocumentViewCanvas) viewer).loaded);
                // An image shows no text lines; a .csv shows its line.
                assertEquals(name.equals("c.csv"), Phone.texts().contains("1,2"));
            }
            // Back must return to the list with the opened row still focused.
            Phone.command("Back");
            assertTrue(Phone.current() instanceof ChapterCanvas);
            Phone.texts();
            assertEquals(row, focusedRow());
        }
    }

    @Test
    public void manyFilesShowTheScrollbarAndATapBelowTheThumbPagesDown() throws Exception {
        Object[] files = new Object[40];
        for (int i = 0; i < 20; i++) {
            files[2 * i] = "f" + i + ".csv";
            files[2 * i + 1] = "x".getBytes();
        }
        Phone.start(files);
        List<String> firstPage = Phone.texts();
        // 11 strings: the title plus the ten rows that fit on the first page.
        assertEquals(11, firstPage.size());
        assertEquals(0x505050, Phone.pixel(232, ScrollListCanvas.getTitleHeight() + 20));

        // y 200 on the scrollbar column lies below the thumb, which starts just under the title.
        Phone.tap(232, 200);
        List<String> secondPage = Phone.texts();
        assertEquals(11, secondPage.size());
        // Index 0 is the shared title, so only the rows are checked for repeats.
        for (int i = 1; i < 11; i++) {
            assertTrue(!firstPage.contains(secondPage.get(i)));
        }
    }
}
