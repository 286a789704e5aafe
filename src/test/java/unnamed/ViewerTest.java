/*
 * Tests the viewer for images and other files. png() builds images with coloured corner blocks, so
 * pixels read after painting show which part of the image is in view. Keys, drags on the image and
 * drags on both scrollbar thumbs must all reach the image's edges, and zoom shows its percentage
 * in the title. A .csv file scrolls to its last line and to the end of its widest line. Files that
 * are too large, not images, deleted or long-named get their message or a cut title.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;

public class ViewerTest {
    private static final int GREEN = 0x00FF00, RED = 0xFF0000, BLUE = 0x0000FF;

    /** A white PNG with a green block at its top left, blue at its bottom left, red at its bottom right. */
    static byte[] png(int width, int height) throws Exception {
        // TYPE_INT_RGB has no alpha, so the colours read back exactly from the painted screen.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, width, height);
        graphics.setColor(Color.GREEN);
        graphics.fillRect(0, 0, 30, 30);
        graphics.setColor(Color.BLUE);
        graphics.fillRect(0, height - 30, 30, 30);
        graphics.setColor(Color.RED);
        graphics.fillRect(width - 30, height - 30, 30, 30);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /**
     * Waits until the viewer reports loaded, then paints so that pixel() reads this viewer's
     * screen.
     */
    static DocumentViewCanvas open(String name) throws Exception {
        Phone.open(name);
        DocumentViewCanvas viewer = (DocumentViewCanvas) Phone.current();
        Phone.waitFor(() -> viewer.loaded);
        Phone.texts();
        return viewer;
    }

    private static void press(int key, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            Phone.key(key);
        }
        // Paints once after all the keys, so later pixel() calls see the final position.
        Phone.texts();
    }

    @Test
    public void anImageScrollsToItsEdgesByKeysAndDragsAndZooms() throws Exception {
        Phone.start("pic.png", png(600, 900));
        open("pic.png");
        // The image's top left starts below the title, so the green block appears at y 35.
        assertEquals(GREEN, Phone.pixel(5, 35));

        // 80 DOWNs and 50 RIGHTs are enough to reach the bottom right of a 600 × 900 image.
        press(Phone.DOWN, 80);
        press(Phone.RIGHT, 50);
        // The image's bottom right corner stands at the view's bottom right corner.
        assertEquals(RED, Phone.pixel(222, 248));
        // White 30 pixels above the red pixel shows that the red block's top edge is in view, so
        // the corner sits at the view's corner.
        assertEquals(0xFFFFFF, Phone.pixel(222, 248 - 30));
        press(Phone.UP, 80);
        press(Phone.LEFT, 50);
        assertEquals(GREEN, Phone.pixel(0, 30));

        for (int i = 0; i < 5; i++) {
            // Each drag moves the content by 190 × 200 pixels. Five of them reach the far corner
            // whatever the step size.
            Phone.drag(200, 240, 10, 40);
        }
        Phone.texts();
        assertEquals(RED, Phone.pixel(222, 248));
        for (int i = 0; i < 5; i++) {
            Phone.drag(10, 40, 200, 240);
        }
        Phone.texts();
        assertEquals(GREEN, Phone.pixel(0, 30));

        // The thumbs start at the top and the left.
        Phone.drag(232, 60, 232, 249);
        Phone.texts();
        assertEquals(BLUE, Phone.pixel(0, 248));
        Phone.drag(40, 258, 224, 258);
        Phone.texts();
        assertEquals(RED, Phone.pixel(222, 248));

        Phone.command("Zoom in");
        // Zooming in adds the scale to the title, and zooming out removes it again.
        assertEquals("pic.png (125%)", Phone.texts().get(0));
        Phone.command("Zoom out");
        assertEquals("pic.png", Phone.texts().get(0));
        Phone.command("Back");
        assertTrue(Phone.current() instanceof ChapterCanvas);
    }

    @Test
    public void aTextFileScrollsToItsLastLineAndTheEndOfItsWidestLine() throws Exception {
        StringBuilder text = new StringBuilder();
        String wide = "a cell that is much wider than the screen of the phone, END";
        for (int i = 1; i <= 60; i++) {
            // Every tenth row has a tab and a wide cell, and lines end in CRLF.
            text.append("row").append(i).append(i % 10 == 0 ? "\t" + wide : "").append("\r\n");
        }
        Phone.start("data.csv", text.toString().getBytes("UTF-8"));
        open("data.csv");
        List<String> shown = Phone.texts();
        assertEquals("row1", shown.get(0));
        assertEquals("row8", shown.get(7));

        press(Phone.DOWN, 60);
        shown = Phone.texts();
        // The tab is drawn as four spaces. The last row is the second-to-last string drawn.
        assertEquals("row60    " + wide, shown.get(shown.size() - 2));
        press(Phone.RIGHT, 60);
        // The row's left x plus its width gives its right end, which must lie within the 224-pixel
        // view once scrolled fully right.
        int end = Phone.left("row60    " + wide) + UiConstants.defaultFont.stringWidth("row60    " + wide);
        assertTrue("the widest line ends at " + end, end > 0 && end <= 224);
    }

    @Test
    public void filesThatCannotBeShownGiveTheirMessage() throws Exception {
        Phone.start("big.png", new byte[300000], "bad.png", "not an image".getBytes(), "gone.csv", "x".getBytes(),
                "\u0436\u0436\u0436\u0436\u0436\u0436\u0436\u0436\u0436\u0436\u0436\u0436\u0436\u0436\u0436\u0436"
                        + "\u0436\u0436\u0436\u0436\u0436\u0436.png", png(10, 10));
        open("big.png");
        // 300000 bytes are reported as 300K.
        assertEquals("The file is too large: 300K", Phone.texts().get(1));
        Phone.command("Back");

        open("bad.png");
        assertEquals("The image could not be loaded.", Phone.texts().get(1));
        // Keys and taps on the message leave the phone working.
        Phone.key(Phone.DOWN);
        Phone.tap(232, 100);
        Phone.command("Back");
        assertTrue(Phone.current() instanceof ChapterCanvas);

        // The file is deleted after the list was built, so it is still listed but cannot be
        // opened.
        new File(System.getProperty("user.home"), ".microemulator/filesystem/phone/PushMail/gone.csv").delete();
        open("gone.csv");
        assertEquals("The file could not be opened.", Phone.texts().get(1));
        Phone.command("Back");

        // A title over 40 UTF-8 bytes is cut to 40, never inside a character.
        Phone.open(Phone.texts().get(4));
        Phone.waitForText("\u0436\u0436\u0436\u0436\u0436\u0436\u0436\u0436\u0436\u0436"
                + "\u0436\u0436\u0436\u0436\u0436\u0436\u0436\u0436\u0436\u0436");
    }
}
