package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Base of the list and both viewers. message is the text that a viewer shows in place of its
 * content. inputLocked is set by the paged text reader after a page switch and cleared by its
 * PageLoader once the pages around the new one are read.
 */
public abstract class BaseCanvas extends Canvas {
    // The pixel height of one text row.
    public static int lineHeight = 25;
    public static int keyMask = 0;
    protected String message = "";
    public volatile boolean inputLocked = false;
}
