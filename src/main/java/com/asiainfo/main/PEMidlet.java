package com.asiainfo.main;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import unnamed.ChapterCanvas;
import unnamed.ItemEntry;
import unnamed.PushMailProfile;
import unnamed.UiConstants;

/**
 * The push-mail reader. It starts on the list of the files in the phone's PushMail folder. The
 * screens reach the running MIDlet as instance or as screens.
 */
public class PEMidlet extends MIDlet {
    public static PEMidlet instance;
    public static PEMidlet screens;

    // The screen that the next screen returns to, or null.
    private Displayable returnScreen = null;

    protected void startApp() {
        if(instance == this) {
            return;
        }

        instance = this;
        screens = this;
        Canvas canvas = new Canvas() {
            protected void paint(Graphics graphics) {
            }
        };
        UiConstants.screenWidth = canvas.getWidth();
        UiConstants.screenHeight = canvas.getHeight();

        PushMailProfile book = new PushMailProfile();
        String folder = book.getPath();
        book.setSubject(folder.substring(folder.lastIndexOf('/', folder.length() - 2) + 1, folder.length() - 1));
        ChapterCanvas list = new ChapterCanvas(book);
        list.setItems(listFiles("file://" + folder), 0);
        show(list);
    }

    /**
     * One entry for each file in the folder, with the file's name as subject and its URL as path.
     * A folder that can't be read gives none.
     */
    private static ItemEntry[] listFiles(String folderUrl) {
        Vector entries = new Vector();
        FileConnection connection = null;
        try {
            connection = (FileConnection) Connector.open(folderUrl, Connector.READ);
            for(Enumeration names = connection.list(); names.hasMoreElements();) {
                String name = (String) names.nextElement();
                if(!name.endsWith("/")) {
                    PushMailProfile file = new PushMailProfile();
                    file.setSubject(name);
                    file.setPath(folderUrl + name);
                    entries.addElement(file.toBundle());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(connection != null) {
                try {
                    connection.close();
                } catch (Exception e) {
                }
            }
        }

        ItemEntry[] result = new ItemEntry[entries.size()];
        entries.copyInto(result);
        return result;
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public void show(Displayable screen) {
        Display.getDisplay(this).setCurrent(screen);
    }

    public void setReturnScreen(Displayable screen) {
        this.returnScreen = screen;
    }

    public Displayable getReturnScreen() {
        return this.returnScreen;
    }

    // Takes screen out of the role of return screen.
    public void dismiss(Displayable screen) {
        if(this.returnScreen == screen) {
            this.returnScreen = null;
        }
    }
}
