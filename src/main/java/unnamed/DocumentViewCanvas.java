/*
 * Loads one resource, text or an image, on a background thread and shows it under a title header
 * with drawn scrollbars, key and pointer scrolling, and image zoom. run fills lines or
 * originalImage and then clears loading; until then paint draws a loading screen and input is
 * ignored, and showMessage swaps the content for a wrapped message. scrollX and scrollY hold the
 * offset; updateThumbs and keyPressed derive thumb centres from them, and dragThumbTo maps a thumb
 * position back to an offset. paint sets textWidth, maxColumns, charWidth and the thumb sizes that
 * this arithmetic divides by, so a paint must follow loading before input.
 */
package unnamed;

import com.asiainfo.main.PEMidlet;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;


public final class DocumentViewCanvas extends BaseCanvas implements Runnable, CommandListener
{

    /**
     * Whole decoded text as read by run; lines is split from it and is what gets drawn.
     */
    private String text;

    /**
     * One entry per text line from DrawUtil.splitLines; paint overwrites each visible entry with
     * its normalized form, so entries change once they have been shown.
     */
    private String[] lines;

    /**
     * True from the constructor until run finishes or showMessage is called; while set, paint
     * draws only the loading screen and presses and keys are ignored.
     */
    private boolean loading = false;
    private Thread loadThread = null;
    /**
     * Set only as the last step of run, after the pending repaints have been serviced.
     */
    public boolean loaded = false;
    private String resourcePath = "";

    /**
     * Length in pixels of each arrow button along its bar; both tracks start and end this far
     * inside their bar, and the arrow images are scaled to it.
     */
    private int margin = 15;
    /**
     * Height of the title header; the content, the vertical bar and the loading screen start at
     * this y.
     */
    private int topMargin = 30;
    private int scrollbarWidth = 16;
    private int scrollbarHeight = 16;


    /**
     * Screen y of the vertical thumb's centre, then its length; paint and updateThumbs keep the
     * centre at least half the length plus margin inside the track.
     */
    private int verticalThumbY = 0;
    private int verticalThumbSize = 0;
    /**
     * Screen x of the horizontal thumb's centre; horizontalThumbSize is its length in pixels, left
     * at 0 until paint finds text or an image wider than the view.
     */
    private int horizontalThumbCenter = this.margin;
    private int horizontalThumbSize = 0;

    private boolean painting = false;
    /**
     * -1 means no drag. The modes are the fields below, so all values must stay distinct.
     */
    private int dragMode = -1;
    private int verticalThumbMode = 0;
    private int horizontalThumbMode = 1;
    private int contentDragMode = 2;
    /**
     * pointerDragged handles this mode in its final else branch, so it is the text drag, which
     * moves offsets opposite to the finger.
     */
    private int pendingDragMode = 3;
    /**
     * Last pointer position seen during a content drag; each drag step uses the difference from it
     * and then stores the new point. Reset to 0 on release.
     */
    private int dragX;
    private int dragY;
    /**
     * Width in pixels of the text area, set by run to screenWidth minus scrollbarWidth for text;
     * stays 0 for images.
     */
    private int viewWidth = 0;
    /**
     * Widest measured text line in pixels, recorded only when wider than viewWidth and never
     * lowered; 0 means every line fits.
     */
    private int textWidth = 0;
    /**
     * Both set by paint from the width of "1": maxColumns is textWidth in those widths plus one,
     * and charWidth is that width; clampOffsets and updateThumbs divide by them.
     */
    private int maxColumns = 0;
    private int charWidth = 0;
    /**
     * Eight lines of 25 pixels give a 200-pixel text page; paging and the vertical thumb size use
     * visibleLines.
     */
    private int visibleLines = 8;
    private int lineHeight = 25;
    /**
     * Edges of the content area and the tracks, fixed from the screen size at construction:
     * contentRight and verticalTrackBottom sit a bar's width inside the right and bottom edges,
     * and the horizontal bar fills the bottom strip from horizontalTrackY.
     */
    private int contentRight = UiConstants.screenWidth - this.scrollbarWidth;
    private int contentBottom = UiConstants.screenHeight;
    private int verticalTrackBottom = UiConstants.screenHeight - this.scrollbarHeight;
    private int horizontalTrackY = UiConstants.screenHeight - this.scrollbarHeight;
    private int horizontalGap = 0;
    /**
     * For text, scrollY is the index of the first drawn line and scrollX a column count drawn 10
     * pixels per column; for images both are the pixel position of the image's top-left relative
     * to the content origin, kept at 0 or below by clampOffsets.
     */
    private int scrollX = 0;
    private int scrollY = 0;

    private int extraOffset = 0;
    /**
     * Per-key steps: one line or six columns for text, ten pixels each way for images.
     */
    private int textScrollStep = 1;
    private int textScrollStepX = 6;
    private int imageScrollStep = 10;
    private int imageScrollStepX = 10;
    /**
     * Screen shown by Back when no book has been set.
     */
    private Displayable previousScreen;
    private String title;
    private Command zoomInCommand;
    private Command zoomOutCommand;

    private boolean showingMessage = false;
    private Navigator host;

    private int verticalTrackRight = UiConstants.screenWidth;



    /**
     * Image zoom from 50 to 200 in steps of 25; any value but 100 is shown in the header.
     */
    private int zoomPercent = 100;

    /**
     * When setBook gives a non-null book, Back opens a ChapterCanvas for it instead of
     * previousScreen; startPage is passed on to ItemScreen by Options.
     */
    private PushMailProfile book = null;
    private int startPage = -1;

    /**
     * Forwarded unchanged to ChapterCanvas and ItemScreen by commandAction.
     */
    private ItemEntry[] items = null;
    private int itemIndex = -1;


    /**
     * originalImage is the decoded image kept as the source for each zoom; scaledImage is what
     * paint draws, and imageWidth and imageHeight are its size, 0 for text.
     */
    private Image originalImage;
    private Image scaledImage;
    private int imageWidth = 0;
    private int imageHeight = 0;

    /**
     * 0 selects the text paths and 1 the image paths throughout; run sets it again once the
     * content is decoded.
     */
    private byte contentType;

    /**
     * Scrollbar pieces loaded by the constructor; each paint replaces them with copies scaled to
     * the current sizes, so later paints scale from the previous result.
     */
    private Image topArrow = null;
    private Image bottomArrow = null;
    private Image verticalThumbBody = null;
    private Image verticalTrack = null;
    private Image verticalThumbTop = null;
    private Image verticalThumbBottom = null;
    private Image leftArrow = null;
    private Image rightArrow = null;
    private Image horizontalThumbBody = null;
    private Image horizontalTrack = null;
    private Image horizontalThumbLeft = null;
    private Image horizontalThumbRight = null;


    /**
     * Builds an empty canvas: no commands, no load thread, and loading stays false.
     */
    public DocumentViewCanvas() {
    }

    /**
     * Loads the scrollbar images, stores the arguments, adds Back and Options, and starts the load
     * thread that runs run.
     */
    public DocumentViewCanvas(Navigator host,
                             byte contentType,
                             String title,
                             Displayable previousScreen,
                             int startPage,
                             String resourcePath) {
        // A failed image load is printed and ends this block, leaving that image and every later
        // one in the block null.
        try {
          this.topArrow = Image.createImage("/scl_top.png");
          this.bottomArrow = Image.createImage("/scl_bot.png");
          this.verticalThumbBody = Image.createImage("/scl_car.png");
          this.verticalThumbTop = Image.createImage("/scl_cartop.png");
          this.verticalThumbBottom = Image.createImage("/scl_carbot.png");
          this.verticalTrack = Image.createImage("/scl_back.png");

          this.leftArrow = Image.createImage("/scl_left.png");
          this.rightArrow = Image.createImage("/scl_right.png");
          this.horizontalThumbBody = Image.createImage("/scl_hor.png");
          this.horizontalTrack = Image.createImage("/scl_back_hor.png");
          this.horizontalThumbLeft = Image.createImage("/scl_carleft.png");
          this.horizontalThumbRight = Image.createImage("/scl_carright.png");
        }
        catch (IOException ioException) {
          ioException.printStackTrace();
        }

        setCommandListener(this);

        // contentType and resourcePath must be set before the load thread starts, since run reads
        // both.
        this.contentType = contentType;
        this.title = title;

        this.previousScreen = previousScreen;
        this.host = host;
        this.resourcePath = resourcePath;
        addCommand(UiConstants.backCommand);
        addCommand(UiConstants.optionsCommand);

        // Set before the thread starts so any paint that comes first draws the loading screen
        // instead of reaching for lines or an image not yet loaded.
        this.loading = true;
        if (this.loadThread == null) {
          loadThread = new Thread(this);
        }
        loadThread.start();

        DrawUtil.sleep(200L);

        // BackgroundLoader receives this canvas for both of its parameters and runs on its own
        // thread beside run, started 200 ms after it.
        BackgroundLoader backgroundLoader = new BackgroundLoader(this, this);
        new Thread(backgroundLoader).start();
    }

    /**
     * Replaces the content with message: clears loading, sets showingMessage so paint draws the
     * wrapped text and input is ignored, and stores the text in the inherited message field.
     */
    public final void showMessage(String message)
    {
        this.showingMessage = true;
        this.loading = false;
        super.message = message;
        addCommand(UiConstants.backCommand);
        repaint();
    }


    public final void setBook(PushMailProfile book, int startPage) {
        this.book = book;
        this.startPage = startPage;
    }

    public final void setItems(ItemEntry[] items, int itemIndex)
    {
        this.items = items;
        this.itemIndex = itemIndex;
    }


    /**
     * Three exclusive views: loading screen, message, or content. For content it measures the text
     * or bounds the image offset, draws the content, then each bar that is needed, then the header
     * and the bottom-right corner.
     */
    public final void paint(Graphics graphics)
    {
        // Returns when a content paint is already in progress, since painting stays true for the
        // whole content branch.
        if (this.painting)
            return;
        if (this.loading)
        {
            // Clears the area below the header to white and draws the loading text in red, 20
            // pixels under the header.
            graphics.setColor(16777215);
            graphics.fillRect(0, this.topMargin, UiConstants.screenWidth, UiConstants.screenHeight - this.topMargin);
            drawHeader(graphics);
            graphics.setColor(16711680);
            graphics.drawString(UiConstants.loadingText, 5, this.topMargin + 20, Graphics.TOP | Graphics.LEFT);
            return;
        }


        if (this.showingMessage)
        {
            // Wraps the message with DrawUtil.wrapText and copies the pieces into an array; an
            // empty result draws no lines.
            Vector wrappedLines = DrawUtil.wrapText(super.message);
            String[] messageLines = new String[0];
            if (wrappedLines.size() > 0)
            {
                messageLines = new String[wrappedLines.size()];
                for (int i = 0; i < wrappedLines.size(); i++)
                {
                    messageLines[i] = ((String)wrappedLines.elementAt(i));
                }
            }
            graphics.setColor(16777215);
            this.title = UiConstants.messageTitle;
            drawHeader(graphics);
            graphics.fillRect(0, this.topMargin, UiConstants.screenWidth, UiConstants.screenHeight - this.topMargin);
            graphics.setColor(16711680);
            for (int j = 0; j < messageLines.length; j++)
            {
                // Line j sits (j + 1) font heights, plus one pixel each, below the header, so the
                // first line starts one line down.
                graphics.drawString(messageLines[j], 6, this.topMargin + (j + 1) * (1 + graphics.getFont().getHeight()), Graphics.TOP | Graphics.LEFT);
            }
        }
        else {
            // Set for the whole content paint so keyPressed ignores keys and a nested paint
            // returns.
            this.painting = true;
            graphics.setColor(16777215);
            graphics.fillRect(0, this.topMargin, UiConstants.screenWidth, UiConstants.screenHeight - this.topMargin);
            int i;
            if (this.contentType == 0)
            {
                // widest line, counting leading/trailing blanks as spaces
                for (i = 0; i < this.lines.length; i++)
                {
                    int spaceWidth = graphics.getFont().stringWidth(" ");
                    // Blank characters at either end count as spaces: "  ab " has 5 characters and
                    // trims to 2, adding 3 space widths.
                    int extraIndent = (this.lines[i].length() - this.lines[i].trim().length()) * spaceWidth;

                    int lineWidth;
                    // Only lines wider than viewWidth update textWidth, and only upward, so it
                    // stays 0 when all lines fit and keeps its largest value across paints.
                    if ((lineWidth = graphics.getFont().stringWidth(this.lines[i]) + extraIndent) > this.viewWidth)
                    {
                        if (lineWidth > this.textWidth)
                        {
                            this.textWidth = lineWidth;
                        }
                    }
                }
                // With textWidth 610 and a "1" of 6 pixels, maxColumns is 610 / 6 + 1 = 102.
                this.maxColumns = (this.textWidth / graphics.getFont().stringWidth("1") + 1);

                this.charWidth = graphics.getFont().stringWidth("1");
                if (this.lines.length != 0)
                {
                    // Thumb length is the track length scaled by the share of lines on one page.
                    // If the screen were 320 high, the track is 304 - 30 - 30 = 244 pixels, and
                    // 100 lines give 244 * 8 / 100 = 19.
                    this.verticalThumbSize = ((this.verticalTrackBottom - this.topMargin - 2 * this.margin) * this.visibleLines / this.lines.length);
                }

                if (this.textWidth > this.viewWidth)
                {
                    // Same idea across: the track from margin to contentRight minus margin, scaled
                    // by viewWidth over textWidth.
                    this.horizontalThumbSize = ((this.contentRight - 2 * this.margin) * this.viewWidth / this.textWidth);
                }

                // When the text fits, any column offset left over is dropped.
                if ((this.textWidth < this.viewWidth) && (this.scrollX > 0))
                {
                    this.scrollX = 0;
                }

                graphics.setColor(16777215);
                graphics.fillRect(0, this.topMargin, this.verticalTrackRight, this.verticalTrackBottom - this.topMargin);

                if (this.scrollX < 0)
                {
                    this.scrollX = 0;
                }
                if (this.scrollY < 0)
                {
                    this.scrollY = 0;
                }

                // Draws up to visibleLines lines from scrollY; line k goes lineHeight pixels per
                // row below the header and 10 pixels left per column of scrollX, from a 6-pixel
                // indent.
                for (int j = 0; j < this.visibleLines; j++)
                {
                    if (this.scrollY + j < this.lines.length)
                    {
                      int k = this.scrollY + j;
                      // The normalized line is stored back, so each entry stays normalized once it
                      // has been on screen.
                      this.lines[k] = TextFormatter.normalize(this.lines[k]);
                      graphics.setColor(0);
                      graphics.drawString(this.lines[k], -this.scrollX * 10 + 6, this.topMargin + (k - this.scrollY) * this.lineHeight, Graphics.TOP | Graphics.LEFT);
                    }
                }

                graphics.setColor(16777215);
                // Clears the 6-pixel strip at the left edge, hiding any text that scrolled into
                // it.
                graphics.fillRect(0, 0, 6, UiConstants.screenHeight);
            }
            else
            {
                // An offset at or past the image's size is reset: to 0 when the image fits the
                // view, otherwise to the image size minus the view size.
                if (this.scrollX >= this.imageWidth)
                {
                    if (this.imageWidth < UiConstants.screenWidth - this.scrollbarWidth)
                    {
                        this.scrollX = 0;
                    }
                    else
                    {
                        this.scrollX = (this.imageWidth - UiConstants.screenWidth + this.scrollbarWidth);
                    }
                }

                if (this.scrollY >= this.imageHeight)
                {
                    if (this.imageHeight < UiConstants.screenHeight - this.topMargin - this.scrollbarHeight)
                    {
                        this.scrollY = 0;
                    }
                    else
                    {
                        this.scrollY = (this.imageHeight - UiConstants.screenHeight + this.topMargin + this.scrollbarHeight);
                    }
                }

                // The image's top-left is drawn at the offset, so a negative scrollY puts part of
                // it under the header, which drawHeader later paints over.
                graphics.drawImage(this.scaledImage, this.scrollX, this.topMargin + this.scrollY, Graphics.TOP | Graphics.LEFT);
                // Thumb length is the track length scaled by the view over the image. If the
                // screen were 320 high, the view is 274 pixels, the track 244, and a 548-pixel
                // image gives 244 * 274 / 548 = 122.
                this.verticalThumbSize = ((UiConstants.screenHeight - this.topMargin - this.scrollbarHeight - 2 * this.margin) * (UiConstants.screenHeight - this.topMargin - this.scrollbarHeight) / this.imageHeight);

                this.horizontalThumbSize = ((UiConstants.screenWidth - this.scrollbarWidth - 2 * this.margin) * (UiConstants.screenWidth - this.scrollbarWidth) / this.imageWidth);
            }


            // The vertical bar is drawn only when text has more lines than one page or the image
            // is at least as tall as the view.
            if (((this.contentType == 0) && (this.lines.length > this.visibleLines)) || ((this.imageHeight >= UiConstants.screenHeight - this.topMargin - this.scrollbarHeight) && (this.contentType == 1)))
            {
                // Each piece is scaled to its current size and the scaled copy replaces the field.
                this.verticalTrack = DrawUtil.scaleImage(this.verticalTrack, this.scrollbarWidth, this.verticalTrackBottom - this.topMargin - 2 * this.margin);

                graphics.drawImage(this.verticalTrack, UiConstants.screenWidth - this.scrollbarWidth, this.topMargin + this.margin, Graphics.TOP | Graphics.LEFT);
                this.topArrow = DrawUtil.scaleImage(this.topArrow, this.scrollbarWidth, this.margin);
                this.bottomArrow = DrawUtil.scaleImage(this.bottomArrow, this.scrollbarWidth, this.margin);

                graphics.drawImage(this.topArrow, UiConstants.screenWidth - this.scrollbarWidth, this.topMargin, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(this.bottomArrow, UiConstants.screenWidth - this.scrollbarWidth, this.verticalTrackBottom - this.margin, Graphics.TOP | Graphics.LEFT);

                // Keeps the thumb centre half a thumb plus margin inside both ends of the track;
                // the lower clamp leaves one extra pixel.
                if (this.verticalThumbY < this.topMargin + this.verticalThumbSize / 2 + this.margin)
                {
                    this.verticalThumbY = (this.topMargin + this.verticalThumbSize / 2 + this.margin);
                }
                if (this.verticalThumbY > this.verticalTrackBottom - this.verticalThumbSize / 2 - this.margin)
                {
                    this.verticalThumbY = (this.verticalTrackBottom - this.verticalThumbSize / 2 - this.margin - 1);
                }

                // A thumb longer than scrollbarWidth + 1 gets a stretched body between two caps
                // half a bar wide; a shorter one draws only the two caps, meeting at
                // verticalThumbY.
                if (this.verticalThumbSize - 1 - this.scrollbarWidth > 0)
                {
                    this.verticalThumbBody = DrawUtil.scaleImage(this.verticalThumbBody, this.scrollbarWidth, this.verticalThumbSize - 1 - this.scrollbarWidth);

                    graphics.drawImage(this.verticalThumbBody, UiConstants.screenWidth - this.scrollbarWidth, this.verticalThumbY - this.verticalThumbSize / 2 + this.scrollbarWidth / 2, Graphics.TOP | Graphics.LEFT);

                    this.verticalThumbTop = DrawUtil.scaleImage(this.verticalThumbTop, this.scrollbarWidth, this.scrollbarWidth / 2);

                    graphics.drawImage(this.verticalThumbTop, UiConstants.screenWidth - this.scrollbarWidth, this.verticalThumbY - this.verticalThumbSize / 2, Graphics.TOP | Graphics.LEFT);

                    this.verticalThumbBottom = DrawUtil.scaleImage(this.verticalThumbBottom, this.scrollbarWidth, this.scrollbarWidth / 2);

                    graphics.drawImage(this.verticalThumbBottom, UiConstants.screenWidth - this.scrollbarWidth, this.verticalThumbY - this.verticalThumbSize / 2 + (this.verticalThumbSize - 1 - this.scrollbarWidth / 2), Graphics.TOP | Graphics.LEFT);
                }
                else
                {
                    this.verticalThumbTop = DrawUtil.scaleImage(this.verticalThumbTop, this.scrollbarWidth, this.scrollbarWidth / 2);

                    graphics.drawImage(this.verticalThumbTop, UiConstants.screenWidth - this.scrollbarWidth, this.verticalThumbY - this.scrollbarWidth / 2, Graphics.TOP | Graphics.LEFT);

                    this.verticalThumbBottom = DrawUtil.scaleImage(this.verticalThumbBottom, this.scrollbarWidth, this.scrollbarWidth / 2);

                    graphics.drawImage(this.verticalThumbBottom, UiConstants.screenWidth - this.scrollbarWidth, this.verticalThumbY, Graphics.TOP | Graphics.LEFT);
                }
            }

            // The horizontal bar appears when text is wider than viewWidth or the image is wider
            // than the area left of the vertical bar.
            if (this.contentType == 0 ? this.textWidth > this.viewWidth : this.imageWidth > UiConstants.screenWidth - this.scrollbarWidth)
            {
                this.horizontalTrack = DrawUtil.scaleImage(this.horizontalTrack, UiConstants.screenWidth - this.scrollbarWidth, this.scrollbarHeight);

                graphics.drawImage(this.horizontalTrack, 0, this.horizontalTrackY, Graphics.TOP | Graphics.LEFT);

                this.leftArrow = DrawUtil.scaleImage(this.leftArrow, this.margin, this.scrollbarHeight);

                this.rightArrow = DrawUtil.scaleImage(this.rightArrow, this.margin, this.scrollbarHeight);

                graphics.drawImage(this.leftArrow, 0, UiConstants.screenHeight - this.scrollbarHeight, Graphics.TOP | Graphics.LEFT);

                graphics.drawImage(this.rightArrow, UiConstants.screenWidth - this.scrollbarWidth - this.margin, UiConstants.screenHeight - this.scrollbarHeight, Graphics.TOP | Graphics.LEFT);

                if (this.horizontalThumbCenter < 0 + this.horizontalThumbSize / 2 + this.margin)
                {
                    this.horizontalThumbCenter = (0 + this.horizontalThumbSize / 2 + this.margin);
                }

                if (this.horizontalThumbCenter > this.contentRight - this.horizontalThumbSize / 2 - this.margin)
                {
                    this.horizontalThumbCenter = (this.contentRight - this.horizontalThumbSize / 2 - this.margin - 1);
                }

                // Body and end caps follow the vertical pattern with scrollbarHeight in place of
                // scrollbarWidth; there is no short-thumb case here.
                this.horizontalThumbBody = DrawUtil.scaleImage(this.horizontalThumbBody, this.horizontalThumbSize - this.scrollbarHeight, this.scrollbarHeight);

                graphics.drawImage(this.horizontalThumbBody, this.horizontalThumbCenter - this.horizontalThumbSize / 2 + this.scrollbarHeight / 2, UiConstants.screenHeight - this.scrollbarHeight, Graphics.TOP | Graphics.LEFT);

                this.horizontalThumbLeft = DrawUtil.scaleImage(this.horizontalThumbLeft, this.scrollbarHeight / 2, this.scrollbarHeight);

                graphics.drawImage(this.horizontalThumbLeft, this.horizontalThumbCenter - this.horizontalThumbSize / 2, UiConstants.screenHeight - this.scrollbarHeight, Graphics.TOP | Graphics.LEFT);

                this.horizontalThumbRight = DrawUtil.scaleImage(this.horizontalThumbRight, this.scrollbarHeight / 2, this.scrollbarHeight);

                graphics.drawImage(this.horizontalThumbRight, this.horizontalThumbCenter - this.horizontalThumbSize / 2 + (this.horizontalThumbSize - 1 - this.scrollbarHeight / 2), UiConstants.screenHeight - this.scrollbarHeight, Graphics.TOP | Graphics.LEFT);
            }

            // Drawn after the content so it covers image rows shifted up into the header.
            drawHeader(graphics);

            graphics.setColor(16777215);
            // Fills the square where the two bars meet at the bottom right.
            graphics.fillRect(this.contentRight, this.verticalTrackBottom, UiConstants.screenWidth - this.contentRight, UiConstants.screenHeight - this.verticalTrackBottom);

            System.gc();

            this.painting = false;
        }
    }

    /**
     * Ends any drag; the next press picks a new mode.
     */
    public final void pointerReleased(int x, int y)
    {
        this.dragMode = -1;
        this.dragX = 0;
        this.dragY = 0;
    }

    /**
     * Hit-tests the press in order: left arrow, right arrow, up arrow, down arrow, vertical track,
     * horizontal track, then content. Arrows act as the matching key; a track press on the thumb
     * starts a thumb drag, elsewhere it pages toward the press; a content press may start a drag.
     */
    public final void pointerPressed(int x, int y)
    {
        if (this.loading || this.showingMessage)
            return;
        // Left arrow: the first margin pixels of the bottom strip; the edge pixels are excluded by
        // the strict tests.
        if ((x > 0) && (y > UiConstants.screenHeight - this.scrollbarHeight) && (x < this.margin - 1) && (y < UiConstants.screenHeight - 1))
        {
            keyPressed(UiConstants.keyLeft);
            return;
        }if ((x > UiConstants.screenWidth - this.scrollbarWidth - this.margin) && (y > UiConstants.screenHeight - this.scrollbarHeight) && (x < UiConstants.screenWidth - this.scrollbarWidth - 1) && (y < UiConstants.screenHeight - 1))
        {
            keyPressed(UiConstants.keyRight);
            return;
        }if ((x > UiConstants.screenWidth - this.scrollbarWidth) && (y > this.topMargin) && (x < UiConstants.screenWidth - 1) && (y < this.topMargin + this.margin - 1))
        {
            keyPressed(UiConstants.keyUp);
            return;
        }if ((x > UiConstants.screenWidth - this.scrollbarWidth) && (y > this.verticalTrackBottom - this.margin) && (x < UiConstants.screenWidth - 1) && (y < this.verticalTrackBottom - 1))
        {
            keyPressed(UiConstants.keyDown);
            return;
        }if ((x > UiConstants.screenWidth - this.scrollbarWidth) && (y > this.topMargin + this.margin) && (x < this.verticalTrackRight) && (y < this.verticalTrackBottom - this.margin))
        {
            if ((y >= this.verticalThumbY - this.verticalThumbSize / 2) && (y <= this.verticalThumbY + this.verticalThumbSize / 2))
            {
                this.dragMode = this.verticalThumbMode;

                return;
            }

            // Text pages by visibleLines lines.
            if (this.contentType == 0)
            {
                if (y > this.verticalThumbY)
                {
                    this.scrollY += this.visibleLines;
                }
                else
                {
                    this.scrollY -= this.visibleLines;
                }
            }
            else if (y > this.verticalThumbY)
            {
                this.scrollY -= (UiConstants.screenHeight - this.topMargin - this.scrollbarHeight);
            }
            else
            {
                this.scrollY += (UiConstants.screenHeight - this.topMargin - this.scrollbarHeight);
            }

            // Order matters: the offset is bounded first, then the thumbs are placed from it, then
            // the canvas is redrawn.
            clampOffsets();

            updateThumbs();

            repaint();

            return;
        }if ((x > 0 + this.margin) && (y > this.horizontalTrackY) && (x < this.contentRight - this.margin) && (y < this.contentBottom))
        {
            if ((x >= this.horizontalThumbCenter - this.horizontalThumbSize / 2) && (x <= this.horizontalThumbCenter + this.horizontalThumbSize / 2))
            {
                this.dragMode = this.horizontalThumbMode;

                return;
            }

            if (this.contentType == 0)
            {
                if (x > this.horizontalThumbCenter)
                {
                    // Text pages by viewWidth, counted in columns; clampOffsets then caps it at
                    // the last column.
                    this.scrollX += this.viewWidth;
                }
                else
                {
                    this.scrollX -= this.viewWidth;
                }

            }
            else if (x > this.horizontalThumbCenter)
            {
                // Same sign rule as vertical image paging, using the view width.
                this.scrollX -= (UiConstants.screenWidth - this.scrollbarWidth);
            }
            else
            {
                this.scrollX += (UiConstants.screenWidth - this.scrollbarWidth);
            }

            clampOffsets();
            updateThumbs();
            repaint();
        }
        else
        {
            // Image drag starts only when the image exceeds the view and the press lands on the
            // image inside the content area. For text imageWidth is 0, so x < imageWidth and x > 0
            // cannot both hold and this test never matches.
            if (((this.imageHeight > UiConstants.screenHeight - this.topMargin - this.scrollbarHeight) || (this.imageWidth > UiConstants.screenWidth - this.scrollbarWidth)) && (x < this.imageWidth) && (y < this.imageHeight) && (x > 0) && (x < this.contentRight) && (y > this.topMargin) && (y < this.verticalTrackBottom))
            {
                this.dragMode = this.contentDragMode;
                this.dragX = x;
                this.dragY = y;
            }

            // Text drag starts on any content press when the text scrolls in either direction.
            if ((this.contentType == 0) && ((this.lines.length > this.visibleLines) || (this.textWidth > this.viewWidth)))
            {
                this.dragMode = this.pendingDragMode;
                this.dragX = x;
                this.dragY = y;
            }
        }
    }

    /**
     * Does nothing without a drag mode. Thumb drags pin the point onto their bar and hand it to
     * dragThumbTo; content drags move the offsets by the pointer delta.
     */
    public final void pointerDragged(int x, int y)
    {
        if (this.dragMode != -1)
        {
            int targetX = x;
            int targetY = y;
            if (this.dragMode == this.verticalThumbMode)
            {
                // Keeps y 2 pixels inside the track so dragThumbTo sees a point between the
                // arrows.
                if (y < this.topMargin + this.margin)
                {
                    targetY = this.topMargin + this.margin + 2;
                }
                if (targetY > this.verticalTrackBottom - this.margin)
                {
                    targetY = this.verticalTrackBottom - this.margin - 2;
                }
                // Every x is either below verticalTrackRight, which equals screenWidth, or past
                // the bar's left edge, so targetX is always moved into the bar and dragThumbTo
                // takes its vertical path.
                if ((x > UiConstants.screenWidth - this.scrollbarWidth) || (x < this.verticalTrackRight))
                {
                    targetX = UiConstants.screenWidth - this.scrollbarWidth + 2;
                }

                dragThumbTo(targetX, targetY);

                return;
            }if (this.dragMode == this.horizontalThumbMode)
            {
                if (x < 0 + this.margin)
                {
                    targetX = 0 + this.margin + 2;
                }
                if (targetX > this.contentRight - this.margin)
                {
                    targetX = this.contentRight - this.margin - 2;
                }
                // Likewise every y satisfies one side, because contentBottom lies below
                // horizontalTrackY, so targetY is always set inside the horizontal bar.
                if ((y > this.horizontalTrackY) || (y < this.contentBottom))
                {
                    targetY = this.horizontalTrackY + 2;
                }

                dragThumbTo(targetX, targetY);

                return;
            }if (this.dragMode == this.contentDragMode)
            {

                // Image drag: the image follows the finger pixel for pixel, so dragging 10 pixels
                // right adds 10 to scrollX.
                this.scrollX += x - this.dragX;
                this.scrollY += y - this.dragY;
                this.dragX = x;
                this.dragY = y;

                // The offset is then held between 0 and minus the image size plus the view size
                // less one, the same bounds clampOffsets applies.
                if (this.scrollX > 0)
                {
                    this.scrollX = 0;
                }
                if (this.scrollY > 0)
                {
                    this.scrollY = 0;
                }
                if (this.scrollX < -this.imageWidth + (UiConstants.screenWidth - this.scrollbarWidth - 1))
                {
                    this.scrollX = (-this.imageWidth + (UiConstants.screenWidth - this.scrollbarWidth - 1));
                }

                if (this.scrollY < -this.imageHeight + (UiConstants.screenHeight - this.topMargin - this.scrollbarHeight - 1))
                {
                    this.scrollY = (-this.imageHeight + (UiConstants.screenHeight - this.topMargin - this.scrollbarHeight - 1));
                }

                clampOffsets();

                updateThumbs();

                repaint();
            }
            else
            {
                // Text drag: offsets move against the finger, one line or column per pixel, so
                // dragging up 30 pixels advances scrollY by 30 lines before clampOffsets caps it.
                this.scrollX -= x - this.dragX;
                this.scrollY -= y - this.dragY;
                this.dragX = x;
                this.dragY = y;

                if (this.scrollX < 0)
                {
                    this.scrollX = 0;
                }
                if (this.scrollY < 0)
                {
                    this.scrollY = 0;
                }

                clampOffsets();
                updateThumbs();
                repaint();
            }
        }
    }

    protected final void keyPressed(int keyCode)
    {
        // Key presses are ignored while paint is running, and while there is no content to scroll.
        if (this.painting || this.loading || this.showingMessage)
            return;
        // Bounds the offsets before handling a key so the thumb arithmetic starts in range.
        clampOffsets();

        if (keyCode == UiConstants.keyUp)
        {
            // Up is refused once the thumb's top edge, less margin, would reach above the header.
            if (this.verticalThumbY - this.verticalThumbSize / 2 - this.margin < this.topMargin)
                return;

            if (this.contentType == 0)
            {
                this.scrollY -= this.textScrollStep;
                // Thumb centre from the line offset. With the 244-pixel track, a 19-pixel thumb
                // and 100 lines, scrollY 50 gives 30 + 15 + 9 + 244 * 50 / 100 = 176.
                this.verticalThumbY = (this.topMargin + this.margin + this.verticalThumbSize / 2 + (this.verticalTrackBottom - this.topMargin - 2 * this.margin) * this.scrollY / this.lines.length);
            }
            else {
                // Image up moves the offset toward 0, so the image shifts down by 10 pixels.
                this.scrollY += this.imageScrollStep;
                this.verticalThumbY = (this.topMargin + this.margin + this.verticalThumbSize / 2 + (this.verticalTrackBottom - this.topMargin - 2 * this.margin) * -this.scrollY / this.imageHeight);
            }
        }
        else if (keyCode == UiConstants.keyDown)
        {
            // Down is refused once the thumb's bottom plus margin passes the track end.
            if (this.verticalThumbY + this.verticalThumbSize / 2 + this.margin > this.verticalTrackBottom)
                return;

            if (this.contentType == 0)
            {
                this.scrollY += this.textScrollStep;
                this.verticalThumbY = (this.topMargin + this.margin + this.verticalThumbSize / 2 + (this.verticalTrackBottom - this.topMargin - 2 * this.margin) * this.scrollY / this.lines.length);


            }
            else
            {
                // Image down shifts the image up; the thumb formula uses the negated offset.
                this.scrollY -= this.imageScrollStep;

                this.verticalThumbY = (this.topMargin + this.margin + this.verticalThumbSize / 2 + (this.verticalTrackBottom - this.topMargin - 2 * this.margin) * -this.scrollY / this.imageHeight);
            }
        }
        else if (keyCode == UiConstants.keyLeft)
        {
            // Left is refused once the thumb's left edge, less margin, passes x 0.
            if (this.horizontalThumbCenter - this.horizontalThumbSize / 2 - this.margin < 0)
                return;

            if (this.contentType == 0)
            {
                this.scrollX -= this.textScrollStepX;
                // Thumb centre from columns: the track from margin to contentRight minus margin,
                // scaled by scrollX over maxColumns.
                this.horizontalThumbCenter = (0 + this.margin + this.horizontalThumbSize / 2 + (this.contentRight - 2 * this.margin) * this.scrollX / this.maxColumns);
            }
            else
            {
                this.scrollX += this.imageScrollStepX;

                this.horizontalThumbCenter = (0 + this.margin + this.horizontalThumbSize / 2 + (this.contentRight - 2 * this.margin) * -this.scrollX / this.imageWidth);
            }
        }
        else if (keyCode == UiConstants.keyRight)
        {
            // Right is refused when the thumb centre is within half a bar width plus margin of
            // contentRight.
            if (this.horizontalThumbCenter + this.scrollbarWidth / 2 + this.margin > this.contentRight)
                return;

            if (this.contentType == 0)
            {
                this.scrollX += this.textScrollStepX;
                this.horizontalThumbCenter = (0 + this.margin + this.horizontalThumbSize / 2 + (this.contentRight - 2 * this.margin) * this.scrollX / this.maxColumns);
            }
            else
            {
                this.scrollX -= this.imageScrollStepX;


                this.horizontalThumbCenter = (0 + this.margin +
                                             this.horizontalThumbSize / 2 +
                                             (this.contentRight - 2 *
                                              this.margin) * -this.scrollX /
                                             this.imageWidth);
            }
        }

        // Pulls both thumbs back inside their tracks, since the updates above do not bound them.
        if (this.verticalThumbY - this.verticalThumbSize / 2 - this.margin < this.topMargin)
        {
            this.verticalThumbY = (this.verticalThumbSize / 2 + this.margin + this.topMargin);
        }
        if (this.verticalThumbY + this.verticalThumbSize / 2 + this.margin > this.verticalTrackBottom)
        {
            this.verticalThumbY = (this.verticalTrackBottom - this.verticalThumbSize / 2 - this.margin);
        }
        if (this.horizontalThumbCenter - this.horizontalThumbSize / 2 - this.margin < 0)
        {
            this.horizontalThumbCenter = (this.horizontalThumbSize / 2 + this.margin);
        }
        if (this.horizontalThumbCenter + this.horizontalThumbSize / 2 + this.margin > this.contentRight)
        {
            this.horizontalThumbCenter = (this.contentRight - this.horizontalThumbSize / 2 - this.margin);
        }

        // Offsets changed by the key are bounded again before redrawing.
        clampOffsets();

        repaint();
    }

    // Text scrolls with positive offsets (lines/columns), images with negative pixel offsets.
    private void clampOffsets()
    {
        if (this.contentType == 0)
        {
            // Text: scrollY may reach one past the last full page; 20 lines with visibleLines 8
            // cap at 13, leaving 7 lines shown.
            if (this.scrollY > this.lines.length - this.visibleLines + 1)
            {
                this.scrollY = (this.lines.length - this.visibleLines + 1);
            }
        }
        else if (this.scrollY < -this.imageHeight + (this.verticalTrackBottom - this.topMargin) - 1)
        {
            this.scrollY = (-this.imageHeight + (this.verticalTrackBottom - this.topMargin) - 1);
        }

        if (this.contentType == 0)
        {
            // Text: the last column is the overflow in charWidth units plus one; this divides by
            // charWidth, which paint sets.
            if (this.scrollX > (this.textWidth - this.viewWidth) / this.charWidth + 1)
            {
                this.scrollX = ((this.textWidth - this.viewWidth) / this.charWidth + 1);
            }
        }
        else if (this.scrollX < -this.imageWidth + this.contentRight - 1)
        {
            this.scrollX = (-this.imageWidth + this.contentRight - 1);
        }

        // These sign clamps run last, so when content is smaller than the view the bounds above
        // come out on the wrong side of 0 and are then reset to 0.
        if (this.contentType == 1)
        {
            if (this.scrollX > 0)
            {
                this.scrollX = 0;
            }
            if (this.scrollY > 0)
            {
                this.scrollY = 0;
            }
        }
        else
        {
            if (this.scrollX < 0)
            {
                this.scrollX = 0;
            }
            if (this.scrollY < 0)
            {
                this.scrollY = 0;
            }
        }
    }

    /**
     * Moves a thumb to a pointer point and returns the new offset on that axis, 0 after an arrow
     * hit, or -1 when nothing moves; pointerDragged ignores the result. x below contentRight
     * selects the horizontal thumb, points right of it the vertical one.
     */
    private int dragThumbTo(int x, int y)
    {
        int i;
        // A point on an arrow acts as that arrow's key.
        if ((x > UiConstants.screenWidth - this.scrollbarWidth) && (y > this.topMargin) && (x < UiConstants.screenWidth - 1) && (y < this.topMargin + this.margin - 1))
        {
            keyPressed(UiConstants.keyUp);
            i = 0;
        }
        else if ((x > UiConstants.screenWidth - this.scrollbarWidth) && (y > this.verticalTrackBottom - this.margin) && (x < UiConstants.screenWidth - 1) && (y < this.verticalTrackBottom - 1))
        {
            keyPressed(UiConstants.keyDown);
            i = 0;
        }
        else if ((x > 0) && (y > UiConstants.screenHeight - this.scrollbarHeight) && (x < this.margin - 1) && (y < UiConstants.screenHeight - 1))
        {
            keyPressed(UiConstants.keyLeft);
            i = 0;
        }
        else if ((x > UiConstants.screenWidth - this.scrollbarWidth - this.margin) && (y > UiConstants.screenHeight - this.scrollbarHeight) && (x < UiConstants.screenWidth - this.scrollbarWidth - 1) && (y < UiConstants.screenHeight - 1))
        {
            keyPressed(UiConstants.keyRight);
            i = 0;
        }
        else
        {
            // Content that fits the view in both directions has nothing to drag.
            if ((this.contentType == 0) && (this.lines.length <= this.visibleLines) && (this.textWidth <= this.viewWidth))

            {

                i = -1;
            }
            else
            {
                if ((this.contentType == 1) && (this.imageHeight < UiConstants.screenHeight - this.topMargin - this.scrollbarHeight) && (this.imageWidth < UiConstants.screenWidth - this.scrollbarWidth))
                {
                    i = -1;
                }
                else
                {
                    // A point inside the content area, left of the vertical bar and above the
                    // horizontal one, is not on a bar.
                    if ((x < this.verticalTrackRight - this.scrollbarWidth) && (y < this.contentBottom - this.scrollbarHeight)) {
                        i = -1;
                    }
                    else {
                        // Points off the canvas or in the bottom-right corner square are ignored.
                        if ((x > this.verticalTrackRight) || (y > this.contentBottom) || (y < this.topMargin) || (x < 0) || ((y > this.verticalTrackBottom) && (x > this.contentRight))) {
                            return -1;
                        }
                        else if (x < this.contentRight)
                        {
                            // The thumb centre follows x; at either end the offset jumps to its
                            // first or last column instead of being scaled.
                            this.horizontalThumbCenter = x;

                            if (this.contentType == 0)
                            {
                                if (this.horizontalThumbCenter < 0 + this.horizontalThumbSize / 2 + this.margin)
                                {
                                    this.horizontalThumbCenter = (0 + this.horizontalThumbSize / 2 + this.margin);
                                    this.scrollX = 0;
                                    i = this.scrollX;
                                    repaint();
                                    return i;
                                }

                                if (this.horizontalThumbCenter > this.contentRight - this.horizontalThumbSize / 2 - this.margin)
                                {
                                    this.horizontalThumbCenter = (this.contentRight - this.horizontalThumbSize / 2 - this.margin);

                                    // Same last column as clampOffsets allows.
                                    this.scrollX = ((this.textWidth - this.viewWidth) / this.charWidth + 1);


                                    i = this.scrollX;
                                    repaint();
                                    return i;
                                }

                                // Inverse of the updateThumbs mapping. If the screen were 240
                                // wide, the track is 224 - 30 = 194 pixels; with a 50-pixel thumb
                                // centred at 122 and 60 columns, scrollX is (122 - 25 - 15) * 60 /
                                // 194 = 25.
                                this.scrollX = ((this.horizontalThumbCenter - this.horizontalThumbSize / 2 - this.margin) * this.maxColumns / (UiConstants.screenWidth - this.scrollbarWidth - 2 * this.margin));

                            }
                            else
                            {
                                if (this.horizontalThumbCenter < 0 + this.horizontalThumbSize / 2 + this.margin)
                                {
                                    this.horizontalThumbCenter = (0 + this.horizontalThumbSize / 2 + this.margin);
                                    this.scrollX = 0;
                                    i = this.scrollX;
                                    repaint();
                                    return i;
                                }

                                if (this.horizontalThumbCenter > this.contentRight - this.horizontalThumbSize / 2 - this.margin)
                                {
                                    this.horizontalThumbCenter = (this.contentRight - this.horizontalThumbSize / 2 - this.margin);


                                    // Right end of an image: the image's right edge meets the
                                    // vertical bar.
                                    this.scrollX = (-this.imageWidth + UiConstants.screenWidth - this.scrollbarWidth);


                                    i = this.scrollX;
                                    repaint();
                                    return i;
                                }

                                // Image offset is the thumb's distance from the track start scaled
                                // by image width over track length, negated.
                                this.scrollX = (-((this.horizontalThumbCenter - this.horizontalThumbSize / 2 - this.margin) * this.imageWidth / (UiConstants.screenWidth - this.scrollbarWidth - 2 * this.margin)));
                            }

                            i = this.scrollX;
                            repaint();
                            return i;
                        }


                        // Vertical path: the thumb centre follows y, with the ends snapping to the
                        // first line or the last page.
                        this.verticalThumbY = y;

                        if (this.contentType == 0)
                        {
                            if (this.verticalThumbY < this.topMargin + this.verticalThumbSize / 2 + this.margin)
                            {
                                this.verticalThumbY = (this.topMargin + this.verticalThumbSize / 2 + this.margin);
                                this.scrollY = 0;
                                i = this.scrollY;
                                repaint();
                                return i;
                            }
                            if (this.verticalThumbY > this.verticalTrackBottom - this.verticalThumbSize / 2 - this.margin)
                            {
                                this.verticalThumbY = (this.verticalTrackBottom - this.verticalThumbSize / 2 - this.margin);

                                // Bottom end shows the last full page, starting at lines.length -
                                // visibleLines.
                                this.scrollY = (this.lines.length - this.visibleLines);


                                i = this.scrollY;
                                repaint();
                                return i;
                            }

                            // Proportional line offset, capped at the last full page: with the
                            // 244-pixel track, a 19-pixel thumb and 100 lines, a centre at 176
                            // gives (176 - 9 - 15 - 30) * 100 / 244 = 50.
                            if ((this.scrollY = (this.verticalThumbY - this.verticalThumbSize / 2 - this.margin - this.topMargin) * this.lines.length / (UiConstants.screenHeight - this.topMargin - this.scrollbarHeight - 2 * this.margin)) > this.lines.length - this.visibleLines)
                            {
                                this.scrollY = (this.lines.length - this.visibleLines);
                            }


                        }
                        else
                        {
                            if (this.verticalThumbY < this.topMargin + this.verticalThumbSize / 2 + this.margin)
                            {
                                this.verticalThumbY = (this.topMargin + this.verticalThumbSize / 2 + this.margin);
                                this.scrollY = 0;
                                i = this.scrollY;
                                repaint();
                                return i;
                            }

                            if (this.verticalThumbY > this.verticalTrackBottom - this.verticalThumbSize / 2 - this.margin)
                            {
                                this.verticalThumbY = (this.verticalTrackBottom - this.verticalThumbSize / 2 - this.margin);

                                // Bottom end aligns the image's bottom with the track end; an
                                // image shorter than the view yields a positive value, which is
                                // reset to 0.
                                this.scrollY = (-this.imageHeight + UiConstants.screenHeight - this.topMargin - this.scrollbarHeight);
                                repaint();
                                if (this.scrollY > 0)
                                {
                                    this.scrollY = 0;
                                }
                                i = this.scrollY;
                                return i;
                            }

                            // Middle positions scale the thumb's distance from the track start by
                            // image height over track length, negated.
                            this.scrollY = (-((this.verticalThumbY - this.verticalThumbSize / 2 - this.margin - this.topMargin) * this.imageHeight / (UiConstants.screenHeight - this.topMargin - this.scrollbarHeight - 2 * this.margin)));
                        }

                        i = this.scrollY;
                        repaint();
                        return i;
                    }
                }
            }
        }

        return i;
    }

    /**
     * Draws the header bar across the top topMargin pixels, then the title in the title font at
     * 5,5.
     */
    private void drawHeader(Graphics graphics)
    {

        ScrollListCanvas.drawFocusBar(graphics, 0, 0, UiConstants.screenWidth, this.topMargin, 0);

        graphics.setFont(UiConstants.titleFont);
        String header = this.title;

        byte[] headerBytes = null;
        try
        {
            headerBytes = header.getBytes("UTF-8");
        }
        catch (Exception ignored)
        {
        }

        // Titles over 40 UTF-8 bytes are cut by TextCodec.truncate.
        if (headerBytes.length > 40)
        {
            header = TextCodec.truncate(headerBytes, 40);
        }

        // A zoomed image shows its level after the title, as in " (125%)".
        if (this.zoomPercent != 100)
        {
            header = header + " (" + this.zoomPercent + "%)";
        }

        DrawUtil.drawString(header, 5, 5, graphics, 0, 16777215);
    }

    /**
     * Each command test is separate, so only the matching branch acts.
     */
    public final void commandAction(Command command, Displayable displayable)
    {
        ChapterCanvas chapterCanvas;

        if (command == UiConstants.backCommand)
        {
            // Without a book, Back returns to the screen this viewer was opened from; with one it
            // clears viewerActive and opens a ChapterCanvas carrying the same items and index.
            if (this.book == null)
            {
                PEMidlet.instance.show(this.previousScreen);
            }
            else
            {
                UiConstants.viewerActive = false;

                chapterCanvas = new ChapterCanvas(this.book);

                chapterCanvas.setItems(this.items, this.itemIndex);

                PEMidlet.instance.show(chapterCanvas);
            }
        }

        if (command == UiConstants.optionsCommand)
        {
            // Registers this canvas as the return screen, then shows a ChoiceScreen wrapping an
            // ItemScreen built from the book, items and startPage.
            PEMidlet.instance.setReturnScreen(this);

            ItemScreen itemScreen = new ItemScreen(this.book);

            itemScreen.setItems(this.items, this.itemIndex);

            itemScreen.setStartPage(this.startPage);

            ChoiceScreen choiceScreen = new ChoiceScreen(UiConstants.choiceTitle, itemScreen, this);

            PEMidlet.instance.show(choiceScreen);

            choiceScreen.repaint();
        }
        if (command == this.zoomInCommand)
        {
            // Zoom in stops at 200 percent; each step adds 25 and rebuilds scaledImage from
            // originalImage.
            if (this.zoomPercent == 200)
                return;
            try
            {
                this.zoomPercent += 25;

                rescaleImage();

                if (this.scrollY != 0)
                {
                    // Offsets grow by a quarter to follow the larger image: scrollY -200 becomes
                    // -200 + -50 = -250.
                    this.scrollY += this.scrollY * 25 / 100;
                }
                if (this.scrollX != 0)
                {
                    this.scrollX += this.scrollX * 25 / 100;
                }
                updateThumbs();
                repaint();
            }
            catch (Exception ignored)
            {
            }
        }
        if (command == this.zoomOutCommand)
        {
            // Zoom out stops at 50 percent.
            if (this.zoomPercent == 50)
                return;
            try
            {
                this.zoomPercent -= 25;

                rescaleImage();

                if (this.scrollY != 0)
                {
                    // Offsets shrink by a quarter: -200 becomes -200 - (-50) = -150.
                    this.scrollY -= this.scrollY * 25 / 100;
                }
                if (this.scrollX != 0)
                {
                    this.scrollX -= this.scrollX * 25 / 100;
                }

                updateThumbs();

                repaint();
            }
            catch (Exception ignored)
            {
            }
        }
    }

    /**
     * Places both thumbs from the current offsets, then clamps each into its track; the text
     * mappings divide by lines.length and maxColumns, the image ones by the image size.
     */
    private void updateThumbs()
    {
        if (this.contentType == 0)
        {
            this.verticalThumbY = (this.topMargin + this.margin + this.verticalThumbSize / 2 + (this.verticalTrackBottom - this.topMargin - 2 * this.margin) * this.scrollY / this.lines.length);
        }
        else
        {
            this.verticalThumbY = (this.topMargin + this.margin + this.verticalThumbSize / 2 + (this.verticalTrackBottom - this.topMargin - 2 * this.margin) * -this.scrollY / this.imageHeight);
        }

        if (this.contentType == 0)
        {
            this.horizontalThumbCenter = (0 + this.margin + this.horizontalThumbSize / 2 + (this.contentRight - 2 * this.margin) * this.scrollX / this.maxColumns);
        }
        else
        {
            this.horizontalThumbCenter = (0 + this.margin + this.horizontalThumbSize / 2 + (this.contentRight - 2 * this.margin) * -this.scrollX / this.imageWidth);
        }

        // Keeps the thumb plus margin between the header and the track end, and between x 0 and
        // contentRight.
        if (this.verticalThumbY - this.verticalThumbSize / 2 - this.margin < this.topMargin)
        {
            this.verticalThumbY = (this.verticalThumbSize / 2 + this.margin + this.topMargin);
        }

        if (this.verticalThumbY + this.verticalThumbSize / 2 + this.margin > this.verticalTrackBottom)
        {
            this.verticalThumbY = (this.verticalTrackBottom - this.verticalThumbSize / 2 - this.margin);
        }

        if (this.horizontalThumbCenter - this.horizontalThumbSize / 2 - this.margin < 0)
        {
            this.horizontalThumbCenter = (this.horizontalThumbSize / 2 + this.margin);
        }

        if (this.horizontalThumbCenter + this.horizontalThumbSize / 2 + this.margin > this.contentRight)
        {
            this.horizontalThumbCenter = (this.contentRight - this.horizontalThumbSize / 2 - this.margin);
        }
    }

    // Nearest-neighbour resampling of the original image to the current zoom.
    private void rescaleImage() {
        // Scales from originalImage each time, so repeated zoom steps do not compound resampling
        // loss.
        int height = this.originalImage.getHeight();
        int width = this.originalImage.getWidth();

        Image sourceImage = this.originalImage;

        // A 200 by 100 image at 150 percent becomes 300 by 150.
        int scaleWidth = width * this.zoomPercent / 100;
        int scaleHeight = height * this.zoomPercent / 100;

        int sourceWidth = sourceImage.getWidth();
        int sourceHeight = sourceImage.getHeight();
        // Both pixel arrays are held at once, one int per pixel.
        int[] scaledPixels = new int[scaleWidth * scaleHeight];
        int[] sourcePixels = new int[sourceWidth * sourceHeight];
        sourceImage.getRGB(sourcePixels, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight);
        for (int row = 0; row < scaleHeight; row++) {
          for (int col = 0; col < scaleWidth; col++) {
            // Each target pixel copies the source pixel at the same relative position: for a
            // 300-wide target from a 200-wide source, column 299 reads column 299 * 200 / 300 =
            // 199. The row is divided before it is multiplied by sourceWidth, so it lands on a
            // whole source row.
            scaledPixels[col + row * scaleWidth] = sourcePixels[col * sourceWidth / scaleWidth + row * sourceHeight / scaleHeight * sourceWidth];
          }
        }

        // imageWidth and imageHeight are taken from the new image, which paint and the scroll
        // bounds use.
        this.scaledImage = createRgbImage(scaledPixels, scaleWidth, scaleHeight);
        this.imageHeight = this.scaledImage.getHeight();
        this.imageWidth = this.scaledImage.getWidth();
    }

    /**
     * Builds an opaque image from ARGB pixels, returning null if Image.createRGBImage throws.
     */
    private static Image createRgbImage(int[] pixels, int width, int height)
    {
        Image image = null;
        try
        {
          image = Image.createRGBImage(pixels, width, height, false);
        } catch (Exception ignored) {
        }
        return image;
    }

    /**
     * Load thread body: opens resourcePath, rejects files over the size limit for their type,
     * reads and decodes the bytes into lines or an image, and reports any failure with
     * showMessage. Every path ends in the steps after the labelled block.
     */
    public final void run()
    {
        ResourceReader reader = new ResourceReader();
        load:
        {
            if (reader.open(this.resourcePath, Connector.READ))
            {
                long size = reader.getLength();

                // Size is checked before reading so an oversized file is never read; the message
                // gives it in thousands of bytes, so 2500000 bytes reads as 2500K.
                if (((this.contentType == 0) && (size > UiConstants.maxTextSize)) || ((this.contentType == 1) && (size > UiConstants.maxImageSize)))
                {
                    reader.close();

                    showMessage(UiConstants.fileTooLargeText + size / 1000L + "K");
                }
                else
                {
                    byte[] data = reader.readAll();

                    reader.close();

                    if (this.contentType == 0)
                    {
                        try
                        {
                            String tempText;
                            try
                            {
                                // A decode failure shows a message and breaks out of load, which
                                // skips the rest but still reaches the steps that clear loading.
                                tempText = TextCodec.decode(data, 0, data.length);
                            }
                            catch (Exception decodeException)
                            {
                                showMessage(UiConstants.textDecodeFailedText);
                                break load;
                            }

                            this.contentType = 0;

                            this.text = tempText;

                            // Lines are split here once; paint then works only on lines.
                            this.lines = DrawUtil.splitLines(this.text);

                            addCommand(UiConstants.backCommand);

                            // viewWidth is set only for text, to the area left of the vertical
                            // bar.
                            this.viewWidth = (UiConstants.screenWidth - this.scrollbarWidth);
                        }
                        catch (Exception ignored)
                        {
                        }
                    }
                    else
                    {
                        Image image;

                        try
                        {
                            image = Image.createImage(data, 0, data.length);
                        }
                        catch (Exception imageException)
                        {
                            // One exception message selects the decode-failed text; any other
                            // failure, including a null message, gets the generic load-failed
                            // text.
                            if ((imageException.getMessage() != null) && (imageException.getMessage().equals("Image decoding failed!")))
                            {
                                showMessage(UiConstants.imageDecodeFailedText);
                                break load;
                            }
                            showMessage(UiConstants.imageLoadFailedText);
                            break load;
                        }

                        this.contentType = 1;
                        this.originalImage = image;
                        this.scaledImage = image;

                        // Zoom commands are added only for images, so commandAction's zoom
                        // branches act only on image content.
                        this.zoomInCommand = new Command(UiConstants.zoomInLabel, Command.SCREEN, 1);
                        this.zoomOutCommand = new Command(UiConstants.zoomOutLabel, Command.SCREEN, 1);
                        addCommand(this.zoomInCommand);
                        addCommand(this.zoomOutCommand);

                        // Size of the unzoomed image, which is also scaledImage until the first
                        // zoom.
                        this.imageHeight = image.getHeight();
                        this.imageWidth = image.getWidth();
                    }
                }
            }
            else
            {
                reader.close();
                showMessage(UiConstants.openFailedText);
            }
        }
        // Clears loading, then waits through serviceRepaints for any pending repaint before loaded
        // is set.
        this.loading = false;
        repaint();
        serviceRepaints();
        this.loaded = true;
    }


}
