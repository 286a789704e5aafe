package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Base of the paged text reader. inputLocked is set by the page after a page switch and cleared by
 * its PageLoader once the pages around the new one are read.
 */
public abstract class BaseCanvas2 extends Canvas {
    // The pixel height of one text row.
    public static int lineHeight = 25;
    public static int keyMask = 0;
    public volatile boolean inputLocked = false;
}
