/*
 * Builds an alert titled with the shared message title and a caller-chosen image and type. It
 * carries one command and listens to it itself, so the listener alone decides which screen
 * follows.
 */
package unnamed;

import com.asiainfo.main.PEMidlet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * Shows a message until its command is chosen, which shows the next screen.
 */
public final class AlertScreen extends Alert implements CommandListener {
    private final Displayable next;

    public AlertScreen(String message, Displayable next, Command command, Image image, AlertType type, byte kind) {
        super(UiConstants.messageTitle, message, image, type);
        this.next = next;
        // FOREVER keeps the alert up until the command is chosen; the alert never leaves on its
        // own.
        setTimeout(Alert.FOREVER);
        addCommand(command);
        setCommandListener(this);
    }

    public void commandAction(Command command, Displayable displayable) {
        // Every command on this alert leads to next; neither the command nor the displayable is
        // checked.
        PEMidlet.screens.show(this.next);
    }
}
