/*
 * Paints a white screen with a title bar and the two command labels as lines of text. Select and
 * the details command both show next. Back first clears previous from the midlet's return-screen
 * slot and then shows it.
 */
package unnamed;

import com.asiainfo.main.PEMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * Under its title, the choice between going on to next (the details command or select) and going
 * back to previous (Back).
 */
public final class ChoiceScreen extends Canvas implements CommandListener {
    private final String title;
    private final Displayable next;
    private final Displayable previous;

    public ChoiceScreen(String title, Displayable next, Displayable previous) {
        this.title = title;
        this.next = next;
        this.previous = previous;
        addCommand(UiConstants.detailsCommand);
        addCommand(UiConstants.backCommand);
        setCommandListener(this);
    }

    protected void paint(Graphics graphics) {
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, UiConstants.screenWidth, UiConstants.screenHeight);
        graphics.setFont(UiConstants.defaultFont);
        // The title height is recomputed for the font set just above before it is read, so the bar
        // fits that font.
        ScrollListCanvas.updateTitleHeight(graphics.getFont());
        int titleHeight = ScrollListCanvas.getTitleHeight();
        ScrollListCanvas.drawFocusBar(graphics, 0, 0, UiConstants.screenWidth, titleHeight, 0);
        DrawUtil.drawString(this.title, 5, (titleHeight - graphics.getFont().getHeight()) / 2, graphics, 0, 16777215);
        graphics.setColor(0);
        graphics.drawString(UiConstants.detailsCommand.getLabel(), 5, titleHeight + 5, Graphics.TOP | Graphics.LEFT);
        // The second label sits one font height plus 5 pixels below the first; with titleHeight 30
        // and a font 20 high, the labels start at 35 and 60.
        graphics.drawString(UiConstants.backCommand.getLabel(), 5, titleHeight + 5 + graphics.getFont().getHeight() + 5, Graphics.TOP | Graphics.LEFT);
    }

    protected void keyPressed(int keyCode) {
        if(keyCode == UiConstants.keySelect) {
            // Select goes through commandAction, so it acts just like the details command.
            commandAction(UiConstants.detailsCommand, this);
        }
    }

    public void commandAction(Command command, Displayable displayable) {
        // Any command other than details, here only back, takes the else branch.
        if(command == UiConstants.detailsCommand) {
            PEMidlet.screens.show(this.next);
        } else {
            // Going back ends the choice, so the screen it would return to is no longer kept.
            PEMidlet.screens.dismiss(this.previous);
            PEMidlet.screens.show(this.previous);
        }
    }
}
