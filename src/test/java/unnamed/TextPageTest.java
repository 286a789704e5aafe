/*
 * Tests the text page against text files built by lines(). After each key, a helper waits for the
 * page's input lock to clear and reads the first drawn line. It follows paging down and up through
 * a long file, checking that the vertical thumb moves each time. It also tests paging by taps,
 * sideways scrolling and the cut title, a short file, a loading message before the first read, and
 * alerts for files the page cannot show.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.asiainfo.main.PEMidlet;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;

public class TextPageTest {
    private static String lines(int count, String wide) {
        StringBuilder text = new StringBuilder();
        for (int i = 1; i <= count; i++) {
            text.append(String.format("line %03d", i)).append(i % 7 == 0 ? wide : "").append('\n');
        }
        return text.toString();
    }

    /**
     * Taps the row, then waits until the first line is painted and the page's thread has ended, so
     * the keys that follow are not undone.
     */
    private static ScrollableTextPage open(String name, String first) throws Exception {
        Phone.open(name);
        ScrollableTextPage page = (ScrollableTextPage) Phone.current();
        Phone.waitForText(first);
        ready(page);
        return page;
    }

    /**
     * Waits for the page's own thread, which sets up the page switches, shared by all pages, once
     * the loader is ready: a key before it ends would be undone by it.
     */
    private static void ready(ScrollableTextPage page) throws Exception {
        // uiThread is private, so it is read by reflection. The join gives up after 10 seconds,
        // even if the thread is still running.
        Field thread = ScrollableTextPage.class.getDeclaredField("uiThread");
        thread.setAccessible(true);
        ((Thread) thread.get(page)).join(10000);
    }

    /** The first line that the page shows, after the key, once the loader has read around it. */
    private static String after(ScrollableTextPage page, int key) throws Exception {
        Phone.key(key);
        // inputLocked stays set while the loader reads around the new position, so texts() waits
        // until it clears.
        Phone.waitFor(() -> !page.inputLocked);
        return Phone.texts().get(0);
    }

    /** The top of the vertical thumb, in the painting of the last texts(). */
    private static int thumb() {
        // Scans the scrollbar column at x 232, from y 30 down to y 249, for the thumb colour. It
        // returns the first match, or -1.
        for (int y = 30; y < 250; y++) {
            if (Phone.pixel(232, y) == 0x505050) {
                return y;
            }
        }
        return -1;
    }

    @Test
    public void downShowsEveryPageInOrderToTheEndAndUpShowsThemBack() throws Exception {
        Phone.start("book.txt", lines(300, "").getBytes("UTF-8"));
        ScrollableTextPage page = open("book.txt", "line 001");
        // A page shows eight lines, so each DOWN moves the top line by 8: 1, 9, 17 and on to 297 =
        // 1 + 8 × 37.
        assertEquals("line 008", Phone.texts().get(7));
        int thumb = thumb();
        for (int first = 9; first <= 297; first += 8) {
            assertEquals(String.format("line %03d", first), after(page, Phone.DOWN));
            assertTrue("page " + first + ": " + thumb() + " after " + thumb, thumb() > thumb);
            thumb = thumb();
        }
        List<String> last = Phone.texts();
        assertEquals("line 300", last.get(3));
        assertEquals("line 297", after(page, Phone.DOWN));

        // Going up reverses the steps from 289 to 1, and the thumb must rise each time. An UP on
        // the first page stays there.
        for (int first = 289; first >= 1; first -= 8) {
            assertEquals(String.format("line %03d", first), after(page, Phone.UP));
            assertTrue("page " + first + ": " + thumb() + " after " + thumb, thumb() < thumb);
            thumb = thumb();
        }
        assertEquals("line 001", after(page, Phone.UP));
    }

    @Test
    public void tapsOnTheTrackAndArrowsTurnThePages() throws Exception {
        Phone.start("book.txt", lines(100, "").getBytes("UTF-8"));
        ScrollableTextPage page = open("book.txt", "line 001");
        Phone.tap(232, 200);
        Phone.waitFor(() -> !page.inputLocked);
        assertEquals("line 009", Phone.texts().get(0));
        Phone.tap(232, 240);
        Phone.waitFor(() -> !page.inputLocked);
        assertEquals("line 017", Phone.texts().get(0));
        Phone.tap(232, 40);
        Phone.waitFor(() -> !page.inputLocked);
        assertEquals("line 009", Phone.texts().get(0));
    }

    @Test
    public void wideLinesScrollSidewaysAndTheTitleIsCut() throws Exception {
        String wide = " is a line much wider than the screen of the phone";
        String name = "a very long name for a file that cannot fit in the title bar.txt";
        Phone.start(name, lines(20, wide).getBytes("UTF-8"));
        open(name, "line 001");
        // Index 8 is the title, drawn after the eight lines. It must end in "..." and fit in 235
        // pixels of the small font.
        String title = Phone.texts().get(8);
        assertTrue(title, title.endsWith("...") && UiConstants.smallFont.stringWidth(title) <= 235);
        int left = Phone.left("line 007" + wide);
        Phone.key(Phone.RIGHT);
        Phone.texts();
        assertTrue(Phone.left("line 007" + wide) < left);
        Phone.key(Phone.LEFT);
        Phone.texts();
        assertEquals(left, Phone.left("line 007" + wide));
    }

    @Test
    public void aShortFileFitsOnOnePage() throws Exception {
        Phone.start("short.txt", lines(5, "").getBytes("UTF-8"));
        ScrollableTextPage page = open("short.txt", "line 001");
        assertEquals("line 005", Phone.texts().get(4));
        assertEquals("line 001", after(page, Phone.DOWN));
        assertEquals("line 005", Phone.texts().get(4));
    }

    @Test
    public void theFirstPaintWhileTheLoaderReadsShowsLoadingAfterAPageLeftThroughOptions() throws Exception {
        StringBuilder wide = new StringBuilder();
        // The loop appends ten-character pieces until they reach 20000 characters. Each seventh
        // line of big.txt carries that string.
        while (wide.length() < 20000) {
            wide.append(" and so on");
        }
        // 200 lines, a megabyte: the loader is still reading when the page first paints.
        Phone.start("a.txt", lines(100, "").getBytes("UTF-8"), "big.txt", lines(200, wide.toString()).getBytes("UTF-8"));
        // First pages down in another file and leaves it through Options, Details and Back.
        ScrollableTextPage left = open("a.txt", "line 001");
        after(left, Phone.DOWN);
        Phone.command("Options");
        Phone.command("Details");
        Phone.command("Back");

        ChapterCanvas list = (ChapterCanvas) Phone.current();
        // The page is built directly and painted before it is shown, so the loader has not
        // finished and the first string drawn is the loading text.
        ScrollableTextPage page = new ScrollableTextPage(list, "big.txt", list, 0, "file:///phone/PushMail/big.txt");
        List<String> drawn = new java.util.ArrayList<>();
        page.paint(Phone.recorder(drawn));
        assertEquals(UiConstants.loadingText, drawn.get(0));

        PEMidlet.instance.show(page);
        Phone.waitForText("line 001");
        ready(page);
        // Once shown and ready, the page must still turn by eight lines, with the thumb moving
        // down.
        assertEquals("line 009", after(page, Phone.DOWN));
        int thumb = thumb();
        assertEquals("line 017", after(page, Phone.DOWN));
        assertTrue(thumb() > thumb);
    }

    @Test
    public void filesThatCannotBeReadShowAnAlertWhoseBackReturnsToTheList() throws Exception {
        // An empty file gives the empty-file alert, whose Back returns to the list.
        Phone.start("empty.txt", new byte[0]);
        Phone.open("empty.txt");
        Phone.waitForText(UiConstants.emptyFileText);
        Phone.command("Back");
        assertTrue(Phone.current() instanceof ChapterCanvas);

        // Opened without a book, a page over a file that is not .txt returns to the screen it was
        // given.
        ChapterCanvas list = (ChapterCanvas) Phone.current();
        // A page built over a non-.txt name must show the not-text alert, and its Back must return
        // the exact list passed in.
        PEMidlet.instance.show(new ScrollableTextPage(list, "a.csv", list, 0, "file:///phone/PushMail/a.csv"));
        Phone.waitForText(UiConstants.notTextFileText);
        Phone.command("Back");
        assertTrue(Phone.current() == list);
    }
}
