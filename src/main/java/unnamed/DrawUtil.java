package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drawing and text helpers shared by the screens.
 */
public final class DrawUtil {
    private DrawUtil() {
    }

    /**
     * Nearest-neighbour scaling to width x height. A null image, or a size under 1, comes back as
     * it is.
     */
    public static Image scaleImage(Image image, int width, int height) {
        if(image == null || width < 1 || height < 1) {
            return image;
        }

        int sourceWidth = image.getWidth();
        int sourceHeight = image.getHeight();
        int[] sourcePixels = new int[sourceWidth * sourceHeight];
        image.getRGB(sourcePixels, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight);
        int[] pixels = new int[width * height];
        for(int row = 0; row < height; ++row) {
            int sourceRow = row * sourceHeight / height * sourceWidth;
            for(int col = 0; col < width; ++col) {
                pixels[row * width + col] = sourcePixels[sourceRow + col * sourceWidth / width];
            }
        }

        return Image.createRGBImage(pixels, width, height, true);
    }

    /**
     * Splits an address list at ';'. Empty parts are dropped.
     */
    public static String[] splitRecipients(String recipients) {
        Vector parts = new Vector();
        int start = 0;
        while(start <= recipients.length()) {
            int end = recipients.indexOf(';', start);
            if(end < 0) {
                end = recipients.length();
            }

            if(end > start) {
                parts.addElement(recipients.substring(start, end));
            }

            start = end + 1;
        }

        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Breaks a message into lines that fit the screen width, less a 6-pixel margin at each side,
     * in the default font. Line breaks in the message are kept; words are broken at spaces where
     * they can be.
     */
    public static Vector wrapText(String message) {
        Vector result = new Vector();
        Font font = UiConstants.defaultFont;
        int width = UiConstants.screenWidth - 12;
        String[] paragraphs = splitLines(message == null ? "" : message);
        for(int i = 0; i < paragraphs.length; ++i) {
            String rest = paragraphs[i];
            while(rest.length() > 1 && font.stringWidth(rest) > width) {
                int end = rest.length() - 1;
                while(end > 1 && font.stringWidth(rest.substring(0, end)) > width) {
                    --end;
                }

                int space = rest.lastIndexOf(' ', end);
                if(space > 0) {
                    end = space;
                }

                result.addElement(rest.substring(0, end));
                rest = rest.substring(end).trim();
            }

            result.addElement(rest);
        }

        return result;
    }

    /**
     * Splits a text at its line breaks, LF or CR LF. A break at the very end starts no further
     * line.
     */
    public static String[] splitLines(String text) {
        Vector lines = new Vector();
        int start = 0;
        while(start < text.length()) {
            int end = text.indexOf('\n', start);
            if(end < 0) {
                end = text.length();
            }

            int lineEnd = end > start && text.charAt(end - 1) == '\r' ? end - 1 : end;
            lines.addElement(text.substring(start, lineEnd));
            start = end + 1;
        }

        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * Draws text with its top left at x, y in textColor, over an outline in outlineColor.
     */
    public static void drawString(String text, int x, int y, Graphics graphics, int textColor, int outlineColor) {
        graphics.setColor(outlineColor);
        for(int dx = -1; dx <= 1; ++dx) {
            for(int dy = -1; dy <= 1; ++dy) {
                if(dx != 0 || dy != 0) {
                    graphics.drawString(text, x + dx, y + dy, Graphics.TOP | Graphics.LEFT);
                }
            }
        }

        graphics.setColor(textColor);
        graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
