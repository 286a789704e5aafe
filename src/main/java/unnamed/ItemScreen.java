package unnamed;

import com.asiainfo.main.PEMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * The current item of a book on the phone's own screen: its subject, sender and path under the
 * book's subject. Back returns to the screen registered with PEMidlet.setReturnScreen, or, when
 * none is, to the book's list with the item focused.
 */
public final class ItemScreen extends Form implements CommandListener {
    private final PushMailProfile book;
    private ItemEntry[] items = null;
    private int index = -1;
    private int startPage = -1;

    public ItemScreen(PushMailProfile book) {
        super(book.getSubject());
        this.book = book;
        addCommand(UiConstants.backCommand);
        setCommandListener(this);
    }

    public final void setItems(ItemEntry[] items, int index) {
        this.items = items;
        this.index = index;
        deleteAll();
        if(items != null && index >= 0 && index < items.length) {
            PushMailProfile item = new PushMailProfile(items[index]);
            append(item.getSubject());
            append(item.getSender());
            append(item.getPath());
        }
    }

    public final void setStartPage(int startPage) {
        this.startPage = startPage;
    }

    public void commandAction(Command command, Displayable displayable) {
        Displayable previous = PEMidlet.instance.getReturnScreen();
        if(previous != null) {
            PEMidlet.screens.dismiss(previous);
            PEMidlet.instance.show(previous);
        } else {
            ChapterCanvas list = new ChapterCanvas(this.book);
            list.setItems(this.items, this.index);
            PEMidlet.instance.show(list);
        }
    }
}
