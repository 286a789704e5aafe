package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;

/**
 * Values that every screen reads: the screen size (set by PEMidlet.startApp before any screen is
 * built), fonts, commands, key codes, texts, size limits and flags.
 */
public final class UiConstants {
    // The size of a canvas as shown on the device, with its commands on the soft keys.
    public static int screenWidth = 240;
    public static int screenHeight = 266;

    public static final Font defaultFont = Font.getDefaultFont();
    public static final Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final Font mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static final Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);

    public static final Command backCommand = new Command("Back", Command.BACK, 1);
    // Opens a ChoiceScreen over an ItemScreen.
    public static final Command optionsCommand = new Command("Options", Command.SCREEN, 2);
    // On a ChoiceScreen, goes on to the screen it leads to.
    public static final Command detailsCommand = new Command("Details", Command.OK, 1);

    // The key codes that MicroEmulator sends.
    public static final int keyUp = -1;
    public static final int keyDown = -2;
    public static final int keyLeft = -3;
    public static final int keyRight = -4;
    public static final int keySelect = -5;

    public static final String loadingText = "Loading...";
    public static final String messageTitle = "Message";
    public static final String choiceTitle = "Options";
    public static final String fileTooLargeText = "The file is too large: ";
    public static final String imageDecodeFailedText = "The image could not be decoded.";
    public static final String imageLoadFailedText = "The image could not be loaded.";
    public static final String openFailedText = "The file could not be opened.";
    public static final String zoomInLabel = "Zoom in";
    public static final String zoomOutLabel = "Zoom out";
    public static final String notTextFileText = "Only .txt files can be read as pages.";
    public static final String emptyFileText = "The file is empty.";
    public static final String readFailedText = "The file could not be read.";
    public static final String textDecodeFailedText = "The text could not be decoded.";
    public static final String outOfMemoryText = "There is not enough memory to read the file.";
    public static final String noPagesText = "The file could not be split into pages.";

    // Byte counts: a file larger than these is not opened.
    public static final long maxImageSize = 204800L;
    public static final long maxTextSize = 102400L;

    // True while the horizontal scrollbar of the text page is off.
    public static boolean scrollLocked = false;
    // Cleared when a viewer goes back to the list.
    public static boolean viewerActive = false;

    private UiConstants() {
    }
}
