package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Base of the list and the document viewer. message is the text that a viewer shows in place of
 * its content.
 */
public abstract class BaseCanvas extends Canvas {
    protected String message = "";
}
