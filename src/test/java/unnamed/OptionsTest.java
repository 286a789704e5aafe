/*
 * Tests the Options command. Options shows a choice, and its Details shows a Form that names the
 * file's URL. Back from the Form or the choice goes to the screen Options came from: the same
 * image viewer instance, or, from a text page, the list with the file still focused. No screen is
 * kept for a later visit.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class OptionsTest {
    private static void showsItem(String name) {
        Form item = (Form) Phone.current();
        assertEquals("PushMail", item.getTitle());
        assertEquals("file:///phone/PushMail/" + name, ((StringItem) item.get(2)).getText());
    }

    @Test
    public void optionsInTheImageViewerShowTheItemAndBackReturnsToTheViewer() throws Exception {
        Phone.start("pic.png", ViewerTest.png(40, 40), "b.txt", "b\n".getBytes());
        DocumentViewCanvas viewer = ViewerTest.open("pic.png");
        Phone.command("Options");
        assertTrue(Phone.texts().contains(UiConstants.choiceTitle));
        Phone.command("Details");
        showsItem("pic.png");
        Phone.command("Back");
        // Compares by identity: Back must return the same viewer object, not a new one.
        assertTrue(Phone.current() == viewer);
    }

    @Test
    public void optionsInTheTextPageShowTheItemAndBackReturnsToTheListAtTheFile() throws Exception {
        Phone.start("a.csv", "a\n".getBytes(), "b.txt", "b\n".getBytes(), "c.csv", "c\n".getBytes());
        Phone.open("b.txt");
        Phone.waitForText("b");
        Phone.command("Options");
        Phone.command("Details");
        showsItem("b.txt");
        Phone.command("Back");
        // From a text page, Back leads to the list, not to the page. SELECT then reopens a text
        // page because b.txt stays focused.
        assertTrue(Phone.current() instanceof ChapterCanvas);
        Phone.key(Phone.SELECT);
        assertTrue(Phone.current() instanceof ScrollableTextPage);
    }

    @Test
    public void backOnTheChoiceReturnsToTheViewerAndKeepsNoScreenForLater() throws Exception {
        Phone.start("pic.png", ViewerTest.png(40, 40), "b.txt", "b\n".getBytes());
        DocumentViewCanvas viewer = ViewerTest.open("pic.png");
        Phone.command("Options");
        // Back on the choice itself also returns to the viewer.
        Phone.command("Back");
        assertTrue(Phone.current() == viewer);

        // Options is then used again, from a text page. Its Back must reach the list, not the
        // viewer from the earlier Options.
        Phone.command("Back");
        Phone.open("b.txt");
        Phone.waitForText("b");
        Phone.command("Options");
        Phone.command("Details");
        Phone.command("Back");
        assertTrue(Phone.current() instanceof ChapterCanvas);
    }
}
