/*
 * Draws a paged, scrollable list below a title band on a canvas, and hands row content and item
 * loading to paintRow, paintContent and loadItems. Each paint recomputes the title height, page
 * size, list bounds and thumb size, then paints the visible rows. When the items outnumber a page,
 * it also paints a scrollbar built from scaled images. moveFocus, scrollBy and the pointer
 * handlers change topIndex, focusIndex or thumbY, and the next paint clamps focusIndex and thumbY
 * before drawing. pageSize, titleHeight and the focus and title images are static, so every
 * instance shares them.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class ScrollListCanvas extends BaseCanvas implements Runnable {
    protected int itemCount = 0;
    /**
     * Height of each scroll arrow at the ends of the scrollbar; the track between them is
     * listBottom - listTop - 2 * padding tall.
     */
    private int padding = 15;
    /**
     * pointerPressed sets this to 0 when the thumb is pressed, and pointerReleased resets it to
     * -1. pointerDragged acts only while it is not -1.
     */
    public int selectedIndex = -1;
    /**
     * Index of the highlighted item; paint pulls it back into topIndex .. topIndex + pageSize - 1.
     */
    protected int focusIndex = 0;
    /**
     * Rows that fit below the title, recomputed by every paint and shared by all instances.
     */
    public static int pageSize = 8;
    /**
     * Index of the item shown in the first visible row.
     */
    protected int topIndex = 0;
    public int rowHeight = 24;
    public static int titleHeight = 0;
    protected int unusedOffset = 0;
    public int listTop;
    protected int scrollbarWidth;
    protected int scrollbarX;
    protected int listBottom;
    /**
     * Vertical centre of the thumb in screen coordinates. updateScrollThumb and moveFocus set it
     * to 0 at the top of the list, and paint then lifts it to the topmost position.
     */
    protected int thumbY;
    /**
     * Thumb length, the pageSize / itemCount share of the track.
     */
    protected int thumbHeight;
    /**
     * Set while paint runs, so a nested paint call returns at once.
     */
    protected boolean painting;
    private int backgroundColor;
    private boolean initialized;
    private Image background;
    private Image bgImage;
    private static Image focusBgImage = null;
    /**
     * Size that focusBgImage was last scaled to; drawFocusBar rescales only when asked for a
     * different size.
     */
    private static int focusBgWidth = 0;
    private static int focusBgHeight = 0;
    private static Image titleLineImage = null;
    private static int titleLineWidth = 0;
    private static int titleLineHeight = 0;
    private Image scrollTopImage;
    private Image scrollBottomImage;
    private Image scrollCarImage;
    private Image scrollBackImage;
    private Image scrollCarTopImage;
    private Image scrollCarBottomImage;

    /**
     * The images load in order inside one try, so if one fails, the ones after it stay null. The
     * static sizes are reset to 0 so the next drawFocusBar call rescales the newly loaded shared
     * images.
     */
    public ScrollListCanvas() {
        this.listTop = titleHeight;
        this.scrollbarWidth = 16;
        this.scrollbarX = UiConstants.screenWidth - this.scrollbarWidth;
        this.listBottom = 0;
        this.thumbY = 0;
        this.thumbHeight = 0;
        this.painting = false;
        this.backgroundColor = 16777215;
        this.initialized = false;
        this.background = null;
        this.bgImage = null;
        this.scrollTopImage = null;
        this.scrollBottomImage = null;
        this.scrollCarImage = null;
        this.scrollBackImage = null;
        this.scrollCarTopImage = null;
        this.scrollCarBottomImage = null;

        try {
            this.bgImage = Image.createImage("/bg.png");
            focusBgImage = null;
            focusBgImage = Image.createImage("/list_focus_bg.PNG");
            focusBgWidth = 0;
            focusBgHeight = 0;
            titleLineImage = null;
            titleLineImage = Image.createImage("/title_line.PNG");
            titleLineWidth = 0;
            titleLineHeight = 0;
            this.scrollTopImage = Image.createImage("/scl_top.png");
            this.scrollBottomImage = Image.createImage("/scl_bot.png");
            this.scrollCarImage = Image.createImage("/scl_car.png");
            this.scrollCarTopImage = Image.createImage("/scl_cartop.png");
            this.scrollCarBottomImage = Image.createImage("/scl_carbot.png");
            this.scrollBackImage = Image.createImage("/scl_back.png");
        } catch (IOException e) {
            e.printStackTrace();
        }

        this.background = this.bgImage;
    }

    /**
     * The title band is one and a half font heights, with the half rounded down: a 15-pixel font
     * gives 15 + 7 = 22.
     */
    public static void updateTitleHeight(Font font) {
        titleHeight = font.getHeight() + font.getHeight() / 2;
    }

    public static int getTitleHeight() {
        return titleHeight;
    }

    public final int getFocusIndex() {
        return this.focusIndex;
    }

    public final int getRowHeight() {
        return this.rowHeight;
    }

    public final void setFocusIndex(int focusIndex) {
        this.focusIndex = focusIndex;
    }

    public final void setListTop(int listTop) {
        this.listTop = listTop;
    }

    public final int getListTop() {
        return this.listTop;
    }

    public final int getItemCount() {
        return this.itemCount;
    }

    /**
     * Wraps around both ends: with 5 items, focus 0 and delta -1 gives (0 + 5 - 1) % 5 = 4. Adding
     * itemCount first keeps the sum non-negative for deltas down to -itemCount. An empty list is
     * skipped, which avoids a modulo by zero.
     */
    public final void scrollBy(int delta) {
        if(this.itemCount != 0) {
            this.focusIndex = (this.focusIndex + this.itemCount + delta) % this.itemCount;
        }
    }

    public abstract void onDataChanged();

    /**
     * Releasing the stylus lets go of the thumb and ends any drag.
     */
    public void pointerReleased(int x, int y) {
        this.selectedIndex = -1;
    }

    public void paint(Graphics graphics) {
        if(!this.painting) {
            this.painting = true;
            graphics.setColor(this.backgroundColor);
            graphics.fillRect(0, 0, UiConstants.screenWidth, UiConstants.screenHeight);
            graphics.setFont(UiConstants.defaultFont);
            // The title height follows the current font, and listTop follows the title, before
            // anything below the title is drawn.
            updateTitleHeight(graphics.getFont());
            this.listTop = titleHeight;

            try {
                graphics.setColor(15724527);
                graphics.fillRect(0, titleHeight, UiConstants.screenWidth, UiConstants.screenHeight - titleHeight);
                // The background is centred in the area below the title.
                graphics.drawImage(this.background, UiConstants.screenWidth / 2, (UiConstants.screenHeight - titleHeight) / 2 + titleHeight, Graphics.HCENTER | Graphics.VCENTER);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // paintContent runs before pageSize and listBottom are recomputed, so it sees the
            // values from the previous paint.
            this.paintContent(graphics);
            // Example: screen height 320, title 24 and rows 24 give pageSize (320 - 24) / 24 = 12
            // and listBottom 24 + 12 * 24 = 312. With 40 items the thumb is (312 - 24 - 30) * 12 /
            // 40 = 77 pixels.
            pageSize = (UiConstants.screenHeight - titleHeight) / this.rowHeight;
            this.listBottom = this.listTop + pageSize * this.rowHeight;
            if(this.itemCount != 0) {
                this.thumbHeight = (this.listBottom - this.listTop - 2 * this.padding) * pageSize / this.itemCount;
            }

            graphics.setColor(0);
            // Keeps the focus inside the visible window, so moving the window with the scrollbar
            // drags the focus along.
            if(this.focusIndex < this.topIndex) {
                this.focusIndex = this.topIndex;
            }

            if(this.focusIndex > this.topIndex + pageSize - 1) {
                this.focusIndex = this.topIndex + pageSize - 1;
            }

            int row = 0;

            // Paints pageSize rows starting at topIndex whether or not that many items exist, so
            // paintRow can receive indices at or past itemCount. An exception from one row is
            // printed, and the next row is still painted.
            while(true) {
                if(row >= pageSize) {
                    // The scrollbar is only drawn when the list doesn't fit on one page.
                    if(this.itemCount > pageSize) {
                        // The white fill is one pixel taller than the grey one, which leaves a
                        // white line under the bar.
                        graphics.setColor(16777215);
                        graphics.fillRect(UiConstants.screenWidth - this.scrollbarWidth, this.listTop, this.scrollbarWidth, this.listBottom - this.listTop + 1);
                        graphics.setColor(15790320);
                        graphics.fillRect(UiConstants.screenWidth - this.scrollbarWidth, this.listTop, this.scrollbarWidth, this.listBottom - this.listTop);
                        // On every paint the track image is stretched to fill the space between
                        // the two arrows, and the arrows are scaled to padding height.
                        this.scrollBackImage = DrawUtil.scaleImage(this.scrollBackImage, this.scrollbarWidth, this.listBottom - this.listTop - 2 * this.padding);
                        graphics.drawImage(this.scrollBackImage, UiConstants.screenWidth - this.scrollbarWidth + 1, this.listTop + this.padding, Graphics.TOP | Graphics.LEFT);
                        this.scrollTopImage = DrawUtil.scaleImage(this.scrollTopImage, this.scrollbarWidth, this.padding);
                        this.scrollBottomImage = DrawUtil.scaleImage(this.scrollBottomImage, this.scrollbarWidth, this.padding);
                        graphics.drawImage(this.scrollTopImage, UiConstants.screenWidth - this.scrollbarWidth, this.listTop, Graphics.TOP | Graphics.LEFT);
                        graphics.drawImage(this.scrollBottomImage, UiConstants.screenWidth - this.scrollbarWidth, this.listBottom - this.padding, Graphics.TOP | Graphics.LEFT);
                        // Clamps the thumb centre so the whole thumb stays between the arrows.
                        // This also turns a thumbY of 0 into the topmost position.
                        if(this.thumbY < this.listTop + this.thumbHeight / 2 + this.padding) {
                            this.thumbY = this.listTop + this.thumbHeight / 2 + this.padding;
                        }

                        if(this.thumbY > this.listBottom - this.thumbHeight / 2 - this.padding) {
                            this.thumbY = this.listBottom - this.thumbHeight / 2 - this.padding;
                        }

                        // The thumb body is thumbHeight - 1 - scrollbarWidth tall, with half-width
                        // caps above and below. With thumbHeight 77 and width 16 the body is 60
                        // pixels, the top cap starts at thumbY - 38 and the bottom cap at thumbY +
                        // 30. A thumb too short for a body is drawn as the two caps meeting at
                        // thumbY.
                        if(this.thumbHeight - 1 - this.scrollbarWidth > 0) {
                            this.scrollCarImage = DrawUtil.scaleImage(this.scrollCarImage, this.scrollbarWidth, this.thumbHeight - 1 - this.scrollbarWidth);
                            graphics.drawImage(this.scrollCarImage, UiConstants.screenWidth - this.scrollbarWidth, this.thumbY - this.thumbHeight / 2 + this.scrollbarWidth / 2, Graphics.TOP | Graphics.LEFT);
                            this.scrollCarTopImage = DrawUtil.scaleImage(this.scrollCarTopImage, this.scrollbarWidth, this.scrollbarWidth / 2);
                            graphics.drawImage(this.scrollCarTopImage, UiConstants.screenWidth - this.scrollbarWidth, this.thumbY - this.thumbHeight / 2, Graphics.TOP | Graphics.LEFT);
                            this.scrollCarBottomImage = DrawUtil.scaleImage(this.scrollCarBottomImage, this.scrollbarWidth, this.scrollbarWidth / 2);
                            graphics.drawImage(this.scrollCarBottomImage, UiConstants.screenWidth - this.scrollbarWidth, this.thumbY - this.thumbHeight / 2 + (this.thumbHeight - 1 - this.scrollbarWidth / 2), Graphics.TOP | Graphics.LEFT);
                        } else {
                            this.scrollCarTopImage = DrawUtil.scaleImage(this.scrollCarTopImage, this.scrollbarWidth, this.scrollbarWidth / 2);
                            graphics.drawImage(this.scrollCarTopImage, UiConstants.screenWidth - this.scrollbarWidth, this.thumbY - this.scrollbarWidth / 2, Graphics.TOP | Graphics.LEFT);
                            this.scrollCarBottomImage = DrawUtil.scaleImage(this.scrollCarBottomImage, this.scrollbarWidth, this.scrollbarWidth / 2);
                            graphics.drawImage(this.scrollCarBottomImage, UiConstants.screenWidth - this.scrollbarWidth, this.thumbY, Graphics.TOP | Graphics.LEFT);
                        }
                    }

                    this.painting = false;
                    return;
                }

                try {
                    this.paintRow(this.topIndex + row, graphics);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ++row;
            }
        }
    }

    public void paintContent(Graphics graphics) {
    }

    /**
     * Returns the on-screen row under the point, counted from the title without adding topIndex.
     * It returns -1 when the point is right of the scrollbar's left edge, above or below the list,
     * or on a row number at or past itemCount. With a 24-pixel title and rows, y = 80 gives row 2.
     */
    public final int rowAt(int x, int y) {
        if(x > this.scrollbarX) {
            return -1;
        } else if(y < this.listTop) {
            return -1;
        } else if(y > this.listBottom) {
            return -1;
        } else {
            int row = (y - titleHeight) / this.rowHeight;
            return row >= this.itemCount?-1:row;
        }
    }

    /**
     * While the thumb is held, the point is clamped into the track between the arrows and into the
     * scrollbar column, so a drag that drifts off the bar keeps scrolling.
     */
    public void pointerDragged(int x, int y) {
        if(this.selectedIndex != -1) {
            int clampedX = x;
            int clampedY = y;
            if(this.selectedIndex == 0) {
                if(y < this.listTop + this.padding) {
                    clampedY = this.listTop + this.padding + 2;
                }

                if(clampedY > this.listBottom - this.padding) {
                    clampedY = this.listBottom - this.padding - 2;
                }

                if(x > UiConstants.screenWidth - this.scrollbarWidth || x < this.scrollbarX) {
                    clampedX = UiConstants.screenWidth - this.scrollbarWidth + 2;
                }
            }

            int targetY = clampedY;
            int targetX = clampedX;
            // A point on the top arrow sets the target one item's share of the track above the
            // thumb; the next check does the same below the thumb for the bottom arrow.
            if(clampedX > UiConstants.screenWidth - this.scrollbarWidth && clampedY > this.listTop && clampedX < UiConstants.screenWidth - 1 && clampedY < this.listTop + this.padding - 1) {
                targetY = this.thumbY - (this.listBottom - this.listTop - 2 * this.padding) / this.itemCount - 1;
            }

            if(targetX > UiConstants.screenWidth - this.scrollbarWidth && targetY > this.listBottom - this.padding && targetX < UiConstants.screenWidth - 1 && targetY < this.listBottom - 1) {
                targetY = this.thumbY + (this.listBottom - this.listTop - 2 * this.padding) / this.itemCount + 1;
            }

            // The thumb follows the point, and topIndex is derived from it: 0 at the top stop,
            // itemCount - pageSize at the bottom stop, and in between in proportion to the thumb's
            // offset in the track. With listTop 24, padding 15, a 258-pixel track, thumbHeight 77
            // and 40 items, thumbY 200 gives (200 - 38 - 15 - 24) * 40 / 258 = 19.
            if(this.itemCount >= pageSize && targetX >= this.scrollbarX && targetX <= this.scrollbarX + this.scrollbarWidth) {
                if(targetY >= this.listTop && targetY <= this.listBottom) {
                    this.thumbY = targetY;
                    if(this.thumbY < this.listTop + this.thumbHeight / 2 + this.padding) {
                        this.thumbY = this.listTop + this.thumbHeight / 2 + this.padding;
                        this.topIndex = 0;
                        this.repaint();
                    } else if(this.thumbY > this.listBottom - this.thumbHeight / 2 - this.padding) {
                        this.thumbY = this.listBottom - this.thumbHeight / 2 - this.padding;
                        this.topIndex = this.itemCount - pageSize;
                        this.repaint();
                    } else {
                        this.topIndex = (this.thumbY - this.thumbHeight / 2 - this.padding - this.listTop) * this.itemCount / (this.listBottom - this.listTop - 2 * this.padding);
                        this.repaint();
                    }
                }
            }
        }

    }

    /**
     * Clamps topIndex into 0 .. itemCount - pageSize, upper bound first, so a list shorter than a
     * page ends at 0, then places the thumb in proportion. At the first and last positions thumbY
     * is set to 0 or to listBottom - scrollbarWidth / 2 instead, and paint clamps those to the
     * exact end stops.
     */
    private void updateScrollThumb() {
        if(this.topIndex > this.itemCount - pageSize) {
            this.topIndex = this.itemCount - pageSize;
        }

        if(this.topIndex < 0) {
            this.topIndex = 0;
        }

        if(this.itemCount > pageSize) {
            this.thumbY = this.topIndex * (this.listBottom - this.listTop - 2 * this.padding) / this.itemCount + this.thumbHeight / 2 + this.padding + this.listTop;
        }

        if(this.topIndex == 0) {
            this.thumbY = 0;
        }

        if(this.topIndex == this.itemCount - pageSize) {
            this.thumbY = this.listBottom - this.scrollbarWidth / 2;
        }

    }

    /**
     * Three areas of the scrollbar column react: the track between the arrows, the top arrow and
     * the bottom arrow. A press on the thumb grabs it for pointerDragged. A press elsewhere on the
     * track pages by pageSize toward the press, and the arrows step by one item. updateScrollThumb
     * then clamps topIndex, so a press never leaves it out of range.
     */
    public void pointerPressed(int x, int y) {
        if(x > UiConstants.screenWidth - this.scrollbarWidth && y > this.listTop + this.padding && x < UiConstants.screenWidth && y < this.listBottom - this.padding) {
            if(y >= this.thumbY - this.thumbHeight / 2 && y <= this.thumbY + this.thumbHeight / 2) {
                this.selectedIndex = 0;
            } else {
                if(y >= this.thumbY) {
                    this.topIndex += pageSize;
                } else {
                    this.topIndex -= pageSize;
                }

                this.updateScrollThumb();
                this.repaint();
            }
        }

        if(x > UiConstants.screenWidth - this.scrollbarWidth && y > this.listTop && x < UiConstants.screenWidth - 1 && y < this.listTop + this.padding - 1) {
            --this.topIndex;
            this.updateScrollThumb();
            this.repaint();
        }

        if(x > UiConstants.screenWidth - this.scrollbarWidth && y > this.listBottom - this.padding && x < UiConstants.screenWidth - 1 && y < this.listBottom - 1) {
            ++this.topIndex;
            this.updateScrollThumb();
            this.repaint();
        }

    }

    /**
     * Hit test for the strip at x 0 to 30 of on-screen row number row, with two pixels trimmed
     * from the top. With listTop 24 and rowHeight 24, row 1 covers y 50 to 72.
     */
    public final boolean isInRow(int x, int y, int row) {
        if(x > 30) {
            return false;
        } else {
            int rowTop = this.listTop + row * this.rowHeight + 2;
            return y >= rowTop && y <= rowTop + this.rowHeight - 2;
        }
    }

    /**
     * Picks a colour by index parity. For the focused item it fills the on-screen slot index -
     * topIndex and overlays the focus image through drawFocusBar style 1.
     */
    public void paintRow(int index, Graphics graphics) {
        if(index % 2 == 0) {
            graphics.setColor(15790320);
        } else {
            graphics.setColor(16777215);
        }

        if(index == this.focusIndex) {
            graphics.setColor(13365228);
            graphics.fillRect(0, this.listTop + (index - this.topIndex) * this.rowHeight, UiConstants.screenWidth, this.rowHeight);
            drawFocusBar(graphics, 0, this.listTop + (index - this.topIndex) * this.rowHeight, UiConstants.screenWidth, this.rowHeight, 1);
        }

    }

    // Scrolls the visible window toward the new position; focusIndex itself is not changed here.
    protected final void moveFocus(int delta) {
        if(this.itemCount == 0) {
            return;
        }

        // The same wrapped target that scrollBy stores into focusIndex.
        int target = (this.focusIndex + this.itemCount + delta) % this.itemCount;
        // The window moves only for a target outside it. Wrapping up from the first item shows the
        // last page, wrapping down from the last item shows the first page, and any other move
        // shifts topIndex by delta. With 40 items, pageSize 12, topIndex 0 and focus 11, delta 1
        // targets 12 and topIndex becomes 1.
        if(target > this.topIndex + pageSize - 1 || target < this.topIndex) {
            if(delta < 0 && this.focusIndex == 0) {
                this.topIndex = this.itemCount - pageSize;
            } else if(delta > 0) {
                if(this.focusIndex == this.itemCount - 1) {
                    this.topIndex = 0;
                } else {
                    this.topIndex += delta;
                }
            } else {
                this.topIndex += delta;
            }
        }

        // Places the thumb as updateScrollThumb does, but topIndex is not clamped here.
        if(this.itemCount > pageSize) {
            this.thumbY = this.topIndex * (this.listBottom - this.listTop - 2 * this.padding) / this.itemCount + this.thumbHeight / 2 + this.padding + this.listTop;
        }

        if(this.topIndex == 0) {
            this.thumbY = 0;
        }

        if(this.topIndex == this.itemCount - pageSize) {
            this.thumbY = this.listBottom - this.scrollbarWidth / 2;
        }

    }

    protected void loadItems() {
    }

    /**
     * Runs the loadItems hook on whichever thread runs this Runnable.
     */
    public void run() {
        this.loadItems();
    }

    /**
     * Style 0 draws the title line image and any other style draws the focus image. Each image is
     * scaled to width by height only when that size differs from the size cached for it. Both
     * images are static, so calls that alternate sizes rescale every time.
     */
    public static void drawFocusBar(Graphics graphics, int x, int y, int width, int height, int style) {
        Image image;
        if(style == 0) {
            if(titleLineWidth != width || titleLineHeight != height) {
                titleLineImage = DrawUtil.scaleImage(titleLineImage, width, height);
                titleLineWidth = width;
                titleLineHeight = height;
            }

            image = titleLineImage;
        } else {
            if(focusBgWidth != width || focusBgHeight != height) {
                focusBgImage = DrawUtil.scaleImage(focusBgImage, width, height);
                focusBgWidth = width;
                focusBgHeight = height;
            }

            image = focusBgImage;
        }

        graphics.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
