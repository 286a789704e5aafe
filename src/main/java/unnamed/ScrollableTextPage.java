/*
 * Shows a text file one page at a time on a canvas with a vertical page bar and a horizontal
 * scroll bar. For a .txt file the constructor starts a PageLoader thread and a second thread
 * running run(), which polls until the loader is ready, sizes the vertical thumb from the number
 * of held pages and asks for a repaint. paint pulls the current page's lines through loadLines,
 * draws visibleRows of them shifted left by hScroll, and draws both bars from the thumb fields;
 * for a non-zero mode it shows an error alert and releases the page instead. Up and down input
 * goes through onKeyAction, which calls updateState to pick the loader's next index and pageState
 * and then loadLines to read the matching slot, while left and right input changes hScroll and
 * thumbX together. Back and Options leave through commandAction, using the profile and items given
 * by setSource and setItems.
 */
package unnamed;

import com.asiainfo.main.PEMidlet;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Text page viewer. Only files whose name ends in ".txt" are paged in by a PageLoader on its own
 * thread; any other file makes paint show an alert and leave. pageState is static, so it is
 * shared by every instance: 0 is the first page, 1 a middle one, 2 the last.
 */
public final class ScrollableTextPage extends BaseCanvas implements Runnable, CommandListener {

	/**
	 * Profile and index handed in by setSource; a non-null profile makes Back open a
	 * ChapterCanvas, and Options hands it to an ItemScreen.
	 */
	private PushMailProfile source = null;
	private int sourceIndex = -1;
	private ItemEntry[] items = null;
	private Command backCommand = UiConstants.backCommand;
	/**
	 * Counts up and down moves; paint resets it to 0 on the first page and onKeyAction keeps it at
	 * 1 or more elsewhere, and 0 is what selects the first-page thumb height in paint.
	 */
	private int selectedIndex = 0;
	private boolean pending = false;
	/**
	 * pageSize, pagePosition and pageValue are copied by loadLines from the PageItem it reads: its
	 * offset, its value and its value again. paint sizes and places the thumb from pageSize and
	 * pagePosition against the loader's total.
	 */
	private int pageSize = 0;
	private int pagePosition = 0;
	private int pageValue = 0;
	/**
	 * 0 draws the text; paint turns any other value into an alert, with 1 to 7 picking the
	 * message, and releases the page.
	 */
	private byte mode = 0;
	private long lastKeyTime;
	/**
	 * Set by updateState: false when the move reached either end, true otherwise. onKeyAction
	 * locks input only while it is true and at least three pages are held.
	 */
	private boolean canSwitch = true;
	private int rowCount = 3;
	private static int pageState = 0;
	/**
	 * Set by run(): 1 for fewer than two pages, 2 for exactly two, 6 for more. The track height is
	 * divided by it to get the thumb height, and paint uses the page-total formula only when it is
	 * above 2.
	 */
	private int layoutMode = 0;
	private int selectionIndex = -1;
	private int canvasWidth = UiConstants.screenWidth;
	private int canvasHeight = UiConstants.screenHeight;
	private int percent = 100;
	private byte alignment = 0;
	private byte fontIndex = 1;
	private Displayable returnScreen = null;
	/**
	 * Widest measured line that overflows viewWidth; paint only ever raises it, so it keeps the
	 * widest line of every page drawn so far.
	 */
	private int maxTextWidth = 0;
	private boolean busy = false;
	/**
	 * -1 when idle, otherwise one of the four mode values below as set by pointerPressed. Only
	 * horizontalThumbMode lets pointerDragged move anything; verticalThumbMode is acted on at
	 * release.
	 */
	private int pointerState = -1;
	private int verticalThumbMode = 0;
	private int horizontalThumbMode = 1;
	private int contentDragMode = 2;
	private int pendingDragMode = 3;
	private int viewWidth = 0;
	private int visibleRows = 8;
	private int rowHeight = 25;
	private int padding = 15;
	private int listLeft = 0;
	private int listTop = 30;
	private int scrollBarWidth = 16;
	private int rightEdge = UiConstants.screenWidth;
	/**
	 * Middle y of the vertical thumb, with thumbHeight its length; paint rebuilds both from page
	 * numbers rather than from topIndex.
	 */
	private int thumbCenter = 0;
	private int thumbHeight = 0;
	/**
	 * First line of the page drawn at listTop; paging and taps on the vertical track reset it to
	 * 0.
	 */
	private int topIndex = 0;
	private int barHeight = 16;
	private int barLeft = 0;
	private int barTop = UiConstants.screenHeight - barHeight;
	/**
	 * Horizontal thumb width, set by paint as the track width times viewWidth over maxTextWidth.
	 */
	private int thumbWidth = 0;
	private int trackRight = UiConstants.screenWidth - scrollBarWidth;
	private int bottomEdge = UiConstants.screenHeight;
	/**
	 * Middle x of the horizontal thumb, kept in step with hScroll by the same proportion in both
	 * directions.
	 */
	private int thumbX = padding;
	private int footerTop = UiConstants.screenHeight - barHeight;
	private int padx = 0;
	private int pady = 0;
	/**
	 * Pixels the text is shifted left; clampPositions keeps it between 0 and maxTextWidth minus
	 * the track width. Keys move it by hScrollStep, taps on the horizontal track by viewWidth.
	 */
	private int hScroll = 0;
	private int hScrollStep = 100;
	private String filePath;
	private String title;
	private PageLoader loader = null;
	private Thread uiThread = null;
	private Thread loadThread = null;
	private int rowPixels;
	/**
	 * Lines of the page being shown; paint writes each drawn line back in normalized form.
	 */
	private String[] lines = null;
	/**
	 * Read by run()'s polling loop on another thread, hence volatile. loadLines sets it from
	 * pageState and release clears it; once run() has returned, setting it true does not restart
	 * the loop.
	 */
	private volatile boolean running = true;
	private int spareFlag = 0;
	private Navigator navigator = null;
	private int openMode = 0;
	private Image scrollTopImage = null;
	private Image scrollBottomImage = null;
	private Image carImage = null;
	private Image backImage = null;
	private Image carTopImage = null;
	private Image carBottomImage = null;

	public ScrollableTextPage(Navigator navigator, String title,
			Displayable returnScreen, int openMode, String filePath) {
		try {
			// If one image fails to load, those after it are not tried and stay null, and
			// construction goes on.
			this.scrollTopImage = Image.createImage("/scl_top.png");
			this.scrollBottomImage = Image.createImage("/scl_bot.png");
			this.carImage = Image.createImage("/scl_car.png");
			this.carTopImage = Image.createImage("/scl_cartop.png");
			this.carBottomImage = Image.createImage("/scl_carbot.png");
			this.backImage = Image.createImage("/scl_back.png");
		} catch (final IOException e) {
			e.printStackTrace();
		}
		this.title = title;
		this.returnScreen = returnScreen;
		this.navigator = navigator;
		this.openMode = openMode;
		// Computed once from the default eight rows; a later setVisibleRows does not change it.
		rowPixels = BaseCanvas.lineHeight * visibleRows;
		// Paging starts forward; loadLines reads this flag when choosing a slot.
		PageLoader.forward = true;
		// A page left without release() (through Options) keeps the shared state; this page starts
		// on its first page.
		pageState = 0;
		this.filePath = filePath;
		// The extension is the text after the last dot that is not the final character: "a.b.txt"
		// gives "txt", "notes." gives an empty extension, and "a.txt." gives "txt.", which is not
		// treated as text.
		String ext = "";

		if (this.filePath != null && !this.filePath.equals("")
				&& this.filePath.indexOf(".") >= 0) {
			final char[] filePathChars = this.filePath.toCharArray();
			for (int i = filePathChars.length - 1; i >= 0; --i) {
				if (filePathChars[i] == '.' && i != filePathChars.length - 1) {
					ext = this.filePath.substring(i + 1, this.filePath.length());
					break;
				}
			}
		}
		// Case and surrounding spaces are ignored, so "README.TXT" is paged as well.
		if (ext.trim().toLowerCase().equals("txt")) {
			loader = new PageLoader(filePath, this, (byte) 0,
					null, null);
			// Font index 1 is fixed here; the switch gives the loader the matching font, and paint
			// uses the same index for the canvas so measured widths agree.
			fontIndex = 1;
			switch (fontIndex) {
			case 0:
				loader.setFont(UiConstants.smallFont);
				break;

			case 1:
				loader.setFont(UiConstants.mediumFont);
				break;

			case 2:
				loader.setFont(UiConstants.largeFont);
				break;
			}
			// Modes 2 and 3 leave the loader at its own start index; other modes resume at the
			// navigator's position.
			if (this.openMode != 2 && this.openMode != 3) {
				loader.setPageIndex(navigator.getPosition());
			}
			loadThread = new Thread(loader);
			loadThread.start();
			// uiThread is null in a new instance, so a thread is always created here.
			if (uiThread == null) {
				uiThread = new Thread(this);
			}
			uiThread.start();
		} else {
			// Mode 1 makes the first paint show notTextFileText and release this page.
			mode = 1;
		}
		addCommand(backCommand);
		// Text may use the whole width except the vertical bar column.
		viewWidth = canvasWidth - scrollBarWidth;

		// Mode 3 pages get no Options command.
		if (this.openMode != 3) {
			addCommand(UiConstants.optionsCommand);
		}
		setCommandListener(this);
	}

	protected final void paint(final Graphics g) {
		switch (fontIndex) {
		case 0:
			g.setFont(UiConstants.smallFont);
			break;

		case 1:
			g.setFont(UiConstants.mediumFont);
			break;

		case 2:
			g.setFont(UiConstants.largeFont);
			break;
		}
		g.setColor(0xffffff);
		g.fillRect(0, 0, canvasWidth, canvasHeight);
		g.setColor(0x000000);
		switch (mode) {
		case 0:
			// Until the first page is held, each paint shows a loading note and asks loadLines(0)
			// for the current page.
			if (lines == null) {
				g.drawString(UiConstants.loadingText, 6, 6,
						Graphics.TOP | Graphics.LEFT);
				lines = loadLines(0);
			}
			// Until the loader has read the first page there is nothing more to draw.
			if (lines == null) {
				break;
			}
			// Each width counts the line's leading and trailing whitespace once more at space
			// width: 200 pixels of text with 4 edge spaces of 5 pixels counts as 220.
			for (int i = 0; i < lines.length; i++) {
				final int spaceWidth = g.getFont().stringWidth(" ");
				int spaceCount = lines[i].length()
						- lines[i].trim().length();
				spaceCount *= spaceWidth;
				int textWidth = g.getFont().stringWidth(lines[i])
						+ spaceCount;
				if (textWidth > viewWidth) {
					if (textWidth > maxTextWidth) {
						maxTextWidth = textWidth;
					}
				}
			}
			// The thumb is the share of the track that the view covers: on a 240-pixel screen the
			// track is 224 - 30 = 194, so a view of 224 and a widest line of 448 give 194 * 224 /
			// 448 = 97.
			if (maxTextWidth > viewWidth) {
				thumbWidth = (trackRight - padding * 2) * viewWidth
						/ maxTextWidth;
			}
			// While no line has overflowed, any leftover hScroll is dropped.
			if (maxTextWidth < viewWidth) {
				if (hScroll > 0) {
					hScroll = 0;
				}
			}
			g.setColor(0xffffff);
			g.fillRect(0, listTop, rightEdge, footerTop - listTop);
			if (hScroll < 0) {
				hScroll = 0;
			}
			if (topIndex < 0) {
				topIndex = 0;
			}
			// Row i draws line topIndex + i at listTop + i * rowHeight, 10 - hScroll pixels from
			// the left; rows past the page end stay blank.
			for (int i = 0; i < visibleRows; i++) {
				if (topIndex + i < lines.length) {
					final int idx = topIndex + i;

					// The normalized text replaces the stored line, so the width pass of the next
					// paint measures the normalized form.
					lines[idx] = TextFormatter.normalize(lines[idx]);
					g.setColor(0x000000);
					g.drawString(lines[idx], -hScroll + 10, listTop
							+ ((idx - topIndex) * rowHeight),
							Graphics.TOP | Graphics.LEFT);
				}
			}
			g.setColor(0xffffff);
			// This strip blanks the left margin where text scrolled left would otherwise show.
			g.fillRect(0, 0, 6, UiConstants.screenHeight);
			loader.setLoaderEnabled(false);
			// The vertical bar is drawn when the loader has no page list or holds two or more
			// pages, so a single held page gets no bar.
			if (loader.getPages() == null
					|| loader.getPages().size() >= 2) {
				backImage = DrawUtil.scaleImage(this.backImage,
						scrollBarWidth, footerTop - listTop - 2 * padding);
				g.drawImage(this.backImage, UiConstants.screenWidth
						- scrollBarWidth, listTop + padding,
						Graphics.TOP | Graphics.LEFT);

				this.scrollTopImage = DrawUtil.scaleImage(this.scrollTopImage,
						scrollBarWidth, padding);
				this.scrollBottomImage = DrawUtil.scaleImage(this.scrollBottomImage,
						scrollBarWidth, padding);
				g.drawImage(this.scrollTopImage,
						UiConstants.screenWidth - scrollBarWidth, listTop,
						Graphics.TOP | Graphics.LEFT);
				g.drawImage(this.scrollBottomImage, UiConstants.screenWidth
						- scrollBarWidth, footerTop - padding, Graphics.TOP
						| Graphics.LEFT);
				g.setColor(0xc0c0c0);
				if (thumbCenter < listTop + (thumbHeight / 2) + padding) {
					thumbCenter = listTop + (thumbHeight / 2) + padding;
				}
				if (thumbCenter > footerTop - (thumbHeight / 2) - padding) {
					thumbCenter = footerTop - (thumbHeight / 2) - padding - 1;
				}
				// On the first page the counter resets so that the first-page height formula below
				// applies.
				if (pageState == 0) {
					selectedIndex = 0;
				}
				int thumbTop = 0;
				// With more than two pages the thumb follows the loader's total. On the first page
				// its height is half the page's offset share, e.g. track 244, pageSize 3, total 10
				// give 244 * 3 / 10 / 2 = 36; on the last page it sits at the bottom; otherwise
				// its top is pagePosition / total down the track, keeping the height last set.
				if (layoutMode > 2) {
					final int totalPages = Integer
							.parseInt(loader.getTotalPages());
					if (selectedIndex == 0) {
						thumbHeight = (footerTop - (padding << 1) - listTop)
								* pageSize / totalPages / 2;
						thumbTop = listTop + padding
								+ (selectedIndex * thumbHeight);
					} else {
						if (pageState == 2) {
							thumbTop = footerTop - padding - thumbHeight;
						} else {
							thumbTop = listTop + padding
									+ (((footerTop - (padding << 1) - listTop) * pagePosition) / totalPages);
						}
					}
				} else {
					// With one or two pages the thumb is track / layoutMode high and moves down
					// one thumb per pageState step, so with two pages pageState 1 puts a
					// half-track thumb in the lower half.
					thumbTop = listTop + padding + (pageState * thumbHeight);
				}
				thumbCenter = thumbTop + (thumbHeight / 2);
				// This guard runs after thumbCenter is set, so a zero height still centres the
				// thumb on its top.
				if (thumbHeight == 0) {
					thumbHeight = 1;
				}
				// With a 16-pixel bar, a thumb taller than 17 pixels gets a stretched body between
				// two 8-pixel caps; a shorter one is drawn as the two caps alone, meeting at
				// thumbCenter.
				if (thumbHeight - 1 - scrollBarWidth > 0) {
					this.carImage = DrawUtil.scaleImage(this.carImage,
							scrollBarWidth, (thumbHeight - 1 - scrollBarWidth));
					g.drawImage(
							this.carImage,
							UiConstants.screenWidth - scrollBarWidth,
							(thumbCenter - (thumbHeight / 2))
									+ (scrollBarWidth / 2), Graphics.TOP
									| Graphics.LEFT);
					this.carTopImage = DrawUtil.scaleImage(this.carTopImage,
							scrollBarWidth, scrollBarWidth / 2);
					g.drawImage(this.carTopImage, UiConstants.screenWidth
							- scrollBarWidth, thumbCenter - (thumbHeight / 2),
							Graphics.TOP | Graphics.LEFT);
					this.carBottomImage = DrawUtil.scaleImage(this.carBottomImage,
							scrollBarWidth, scrollBarWidth / 2);
					g.drawImage(this.carBottomImage, UiConstants.screenWidth
							- scrollBarWidth, (thumbCenter - (thumbHeight / 2))
							+ ((thumbHeight - 1) - (scrollBarWidth / 2)),
							Graphics.TOP | Graphics.LEFT);
				} else {
					this.carTopImage = DrawUtil.scaleImage(this.carTopImage,
							scrollBarWidth, scrollBarWidth / 2);
					g.drawImage(this.carTopImage, UiConstants.screenWidth
							- scrollBarWidth, thumbCenter - (scrollBarWidth / 2),
							Graphics.TOP | Graphics.LEFT);
					this.carBottomImage = DrawUtil.scaleImage(this.carBottomImage,
							scrollBarWidth, scrollBarWidth / 2);
					g.drawImage(this.carBottomImage, UiConstants.screenWidth
							- scrollBarWidth, thumbCenter, Graphics.TOP
							| Graphics.LEFT);
				}
			}
			// The horizontal bar appears only while scrolling is not locked and some line has
			// overflowed the view.
			if (!UiConstants.scrollLocked) {
				if (maxTextWidth > viewWidth) {
					g.setColor(0xf0f0f0);
					g.fillRect(0, barTop, UiConstants.screenWidth
							- scrollBarWidth, barHeight);
					g.setColor(0x000000);
					// The two end boxes, each padding wide, are the zones pointerPressed maps to
					// the left and right keys; the short line pairs inside them draw the arrow
					// heads.
					g.drawRect(0, UiConstants.screenHeight - barHeight, padding - 1,
							barHeight - 1);
					g.drawRect(UiConstants.screenWidth - scrollBarWidth - padding,
							UiConstants.screenHeight - barHeight, padding - 1,
							barHeight - 1);
					g.drawLine(0 + padding, UiConstants.screenHeight
							- barHeight, trackRight - padding,
							UiConstants.screenHeight - barHeight);
					g.drawLine(0 + padding, UiConstants.screenHeight
							- (barHeight / 2), trackRight - padding,
							UiConstants.screenHeight - (barHeight / 2));
					g.drawLine(0 + padding, UiConstants.screenHeight - 1,
							trackRight - padding, UiConstants.screenHeight - 1);
					g.drawLine(0 + padding / 3, barTop + (barHeight / 2), 0
							+ ((padding << 1) / 3),
							barTop + ((barHeight << 1) / 3));
					g.drawLine(0 + padding / 3, barTop + (barHeight / 2), 0
							+ ((padding << 1) / 3),
							barTop + (barHeight / 3));
					g.drawLine(trackRight - padding / 3, bottomEdge
							- (barHeight / 2), trackRight
							- ((padding << 1) / 3),
							bottomEdge - ((barHeight << 1) / 3));
					g.drawLine(trackRight - padding / 3, bottomEdge
							- (barHeight / 2), trackRight
							- ((padding << 1) / 3),
							bottomEdge - (barHeight / 3));
					g.setColor(0xc0c0c0);
					// The thumb centre is held half a thumb plus padding inside both track ends.
					if (thumbX < 0 + (thumbWidth / 2) + padding) {
						thumbX = 0 + (thumbWidth / 2) + padding;
					}
					if (thumbX > trackRight - (thumbWidth / 2) - padding) {
						thumbX = trackRight - (thumbWidth / 2) - padding - 1;
					}
					// the thumb is narrowed only for drawing, then restored
					int fullThumbWidth = thumbWidth;
					// Near the right end the drawn thumb is cut short so it stops at the right
					// arrow box.
					if ((UiConstants.screenWidth - scrollBarWidth - padding - (thumbX - thumbWidth / 2)) < thumbWidth) {
						thumbWidth = UiConstants.screenWidth - scrollBarWidth - padding
								- (thumbX - thumbWidth / 2);
					}

					g.fillRect(thumbX - (thumbWidth / 2), UiConstants.screenHeight
							- barHeight + 1, thumbWidth, barHeight - 2);
					thumbWidth = fullThumbWidth;

				}
			}
			ScrollListCanvas.drawFocusBar(g, 0, 0, UiConstants.screenWidth, listTop, 0);

			g.setFont(UiConstants.smallFont);
			// A percentage is appended only when percent is not 100.
			String showTitle = title;
			if (percent != 100) {
				showTitle += " (" + percent + "%)";
			}
			final int availableWidth = UiConstants.screenWidth - 5;
			// A long title is cut to the longest prefix that still fits with "..." appended,
			// trying from the full length down; if even a one-character prefix plus "..." is too
			// wide, the title stays whole.
			if (UiConstants.smallFont.stringWidth(showTitle) > availableWidth) {
				for (int j = showTitle.length() - 1; j > 0; j--) {
					if (UiConstants.smallFont.stringWidth(showTitle.substring(0, j)
							+ "...") <= availableWidth) {
						showTitle = showTitle.substring(0, j) + "...";
						break;
					}
				}
			}
			DrawUtil.drawString(showTitle, 5, 5, g, 0x000000, 0xffffff);
			// This blanks the corner where the two bars meet.
			g.setColor(0xffffff);
			g.fillRect(trackRight, footerTop, UiConstants.screenWidth - trackRight,
					UiConstants.screenHeight - footerTop);
			System.gc();
			busy = false;
			break;
		default:
			// Modes outside 1 to 7 leave the message empty.
			String msg = "";
			switch (mode) {
			case 1:
				msg = UiConstants.notTextFileText;
				break;
			case 2:
				msg = UiConstants.openFailedText;
				break;
			case 3:
				msg = UiConstants.emptyFileText;
				break;
			case 4:
				msg = UiConstants.readFailedText;
				break;
			case 5:
				msg = UiConstants.textDecodeFailedText;
				break;
			case 6:
				msg = UiConstants.outOfMemoryText;
				break;
			case 7:
				msg = UiConstants.noPagesText;
				break;
			}
			// The alert leads to the same screen Back would, and the page is released right after
			// showing it.
			final Displayable next = createReturnScreen();
			final AlertScreen alert = new AlertScreen(msg, next,
					UiConstants.backCommand, null, null,
					(byte) 0);
			PEMidlet.screens.show(alert);
			release();
			break;
		}
	}

	public final void run() {
		// Polls without pausing until the loader reports ready, then acts once and ends the loop
		// by clearing running.
		while (running) {
			if (loader.isReady()) {
				if (loader.getPages().size() < 2) {
					layoutMode = 1;
				} else {
					if (loader.getPages().size() == 2) {
						layoutMode = 2;
					} else {
						layoutMode = 3;
					}
					if (layoutMode == 3) {
						layoutMode = 6;
					}
				}
				// On a 320-pixel screen the track is 304 - 30 - 30 = 244 pixels, so two pages give
				// a 122-pixel thumb and three or more give 244 / 6 = 40.
				final int scrollHeight = footerTop - (padding << 1) - listTop;
				thumbHeight = scrollHeight / layoutMode;
				// Becoming ready restarts the shared state at the first page before the repaint.
				pageState = 0;
				repaint();
				running = false;
			}
		}
	}

	protected final void keyPressed(final int keyCode) {
		// Keys are ignored until a page of text is held.
		if (lines != null && lines.length > 0) {
			lastKeyTime = System.currentTimeMillis();
			// Up and down page only while input is unlocked; when locked they fall through, change
			// nothing, and still clamp and repaint.
			if (!inputLocked && (keyCode == UiConstants.keyUp || keyCode == UiConstants.keyDown)) {
				onKeyAction(keyCode);
				return;
			} else if (keyCode == UiConstants.keyLeft) {
				if (UiConstants.scrollLocked) {
					return;
				}
				// Left stops once the thumb's left edge has reached the track start.
				if (thumbX - (thumbWidth / 2) - padding <= 0) {
					return;
				}
				// thumbX follows hScroll by the same share of the free track: with thumb 97,
				// hScroll 100 and overflow 448 - 224, it is 15 + 97 * 100 / 224 + 48 = 106.
				hScroll -= hScrollStep;
				thumbX = 0 + padding
						+ (((trackRight - (2 * padding) - thumbWidth) * hScroll) / (maxTextWidth - viewWidth))
						+ (thumbWidth / 2);
			} else if (keyCode == UiConstants.keyRight) {
				if (UiConstants.scrollLocked) {
					return;
				}
				// Right has no edge test here; the clamps below and clampPositions pull thumbX and
				// hScroll back inside.
				hScroll += hScrollStep;
				thumbX = 0 + padding
						+ (((trackRight - (2 * padding) - thumbWidth) * hScroll) / (maxTextWidth - viewWidth))
						+ (thumbWidth / 2);
			}
			// Both thumbs are held half a thumb plus padding inside their tracks before the scroll
			// values are clamped.
			if (thumbCenter - (thumbHeight / 2) - padding < listTop) {
				thumbCenter = listTop + (thumbHeight / 2) + padding;
			}
			if (thumbCenter + (thumbHeight / 2) + padding > footerTop) {
				thumbCenter = footerTop - (thumbHeight / 2) - padding;
			}
			if (thumbX - (thumbWidth / 2) - padding < 0) {
				thumbX = 0 + (thumbWidth / 2) + padding;
			}
			if (thumbX + (thumbWidth / 2) + padding > trackRight) {
				thumbX = trackRight - (thumbWidth / 2) - padding;
			}
			clampPositions();
			repaint();
		}
	}

	/**
	 * Synchronized so a key press and a pointer event cannot page at the same time. Each move
	 * first lets updateState choose the loader index and pageState, then loadLines reads the slot
	 * in that direction.
	 */
	private synchronized void onKeyAction(final int keyCode) {
		if (keyCode == UiConstants.keyUp) {
			// On the first page up does nothing, and on the last page down does nothing.
			if (pageState == 0) {
				return;
			}
			updateState(-1);
			loadLines(-1);
			selectedIndex--;
			// Away from the first page the counter stays at 1 or more, so paint places the thumb
			// by position instead of using the first-page size.
			if (pageState > 0 && selectedIndex == 0) {
				selectedIndex = 1;
			}
			repaint();
			// With three or more pages held and a switch still possible, further up and down input
			// is locked until inputLocked is cleared again.
			if (loader.getPages() != null
					&& loader.getPages().size() >= 3
					&& canSwitch) {
				inputLocked = true;
			}
		} else if (keyCode == UiConstants.keyDown) {
			if (pageState == 2) {
				return;
			}
			updateState(1);
			loadLines(1);
			selectedIndex++;
			repaint();
			if (loader.getPages() != null
					&& loader.getPages().size() >= 3
					&& canSwitch) {
				inputLocked = true;
			}
		}
	}

	protected final void keyRepeated(final int keyCode) {
		// Held left and right keys act at most every 100 ms, timed against the last press or
		// repeat; other keys return before any clamping.
		final long currentTime = System.currentTimeMillis();
		if (keyCode == UiConstants.keyLeft) {
			if (UiConstants.scrollLocked) {
				return;
			}
			if (currentTime - lastKeyTime >= 100) {
				lastKeyTime = currentTime;
				// Left stops once the thumb's edge has passed the track start; right stops once it
				// touches the track end.
				if (thumbX - (thumbWidth / 2) - padding < 0) {
					return;
				}
				hScroll -= hScrollStep;
				thumbX = 0 + padding
						+ (((trackRight - (2 * padding) - thumbWidth) * hScroll) / (maxTextWidth - viewWidth))
						+ (thumbWidth / 2);
			}
		} else if (keyCode == UiConstants.keyRight) {
			if (UiConstants.scrollLocked) {
				return;
			}
			if (currentTime - lastKeyTime >= 100) {
				lastKeyTime = currentTime;
				if (thumbX + (thumbWidth / 2) + padding >= trackRight) {
					return;
				}
				hScroll += hScrollStep;
				thumbX = 0 + padding
						+ (((trackRight - (2 * padding) - thumbWidth) * hScroll) / (maxTextWidth - viewWidth))
						+ (thumbWidth / 2);
			}
		}

		if (keyCode != UiConstants.keyRight && keyCode != UiConstants.keyLeft) {
			return;
		}

		if (thumbCenter - (thumbHeight / 2) - padding < listTop) {
			thumbCenter = listTop + (thumbHeight / 2) + padding;
		}
		if (thumbCenter + (thumbHeight / 2) + padding > footerTop) {
			thumbCenter = footerTop - (thumbHeight / 2) - padding;
		}
		if (thumbX - (thumbWidth / 2) - padding < 0) {
			thumbX = 0 + (thumbWidth / 2) + padding;
		}
		if (thumbX + (thumbWidth / 2) + padding > trackRight) {
			thumbX = trackRight - (thumbWidth / 2) - padding;
		}
		clampPositions();
		repaint();

	}

	/**
	 * Chooses the loader's next page index and sets pageState (0 first, 1 middle, 2 last) and
	 * canSwitch before loadLines reads a slot. A positive flag pages forward and anything else
	 * backward; the direction is stored in PageLoader.forward for loadLines.
	 */
	private void updateState(final int flag) {
		final int cur = loader.getPageIndex();

		if (flag > 0) {
			PageLoader.forward = true;
		} else {
			PageLoader.forward = false;
		}
		// An end is reached going back from a negative index other than -1, when the window
		// reaches the total going forward or while on the last page, or going forward from index
		// 1. Example: total 10, window 3, index 7 and flag 1 give 7 + 3 >= 10, so pageState
		// becomes 2.
		if ((cur < 0 && cur != -1 && flag < 0)
				|| (cur + loader.getWindowSize() >= Integer.parseInt(loader.getTotalPages()) && flag > 0)
				|| (cur + loader.getWindowSize() >= Integer.parseInt(loader.getTotalPages()) && pageState == 2)
				|| (cur == 1 && flag > 0)) {
			canSwitch = false;
			if (PageLoader.forward) {
				pageState = 2;
			} else {
				pageState = 0;
			}
			// Forward from index 1 jumps to the last window, total minus window, e.g. 10 - 3 = 7.
			if (cur == 1 && flag > 0) {
				loader.setPageIndex(Integer.parseInt(loader.getTotalPages()) - loader.getWindowSize());
			}
			// Going back from the last window returns the loader to index 0 and marks a middle
			// page.
			if (!PageLoader.forward
					&& cur + loader.getWindowSize() == Integer.parseInt(loader.getTotalPages())) {
				loader.setPageIndex(0);
				pageState = 1;
			}
		} else if (flag < 0 && (cur == -2 || cur == -1)) {
			canSwitch = false;
			pageState = 0;
			if (cur == -1) {
				loader.setPageIndex(-2);
			}
		} else if (flag > 0 && (cur == -1 || cur == -2)) {
			canSwitch = true;
			pageState = 1;
			loader.setPageIndex(((PageItem) loader.getPages().elementAt(2))
					.getValue()
					+ ((PageItem) loader.getPages().elementAt(2)).getOffset());
		} else {
			// The two calls in onKeyAction pass 1 and -1, so this branch meets -1 or -2 only with
			// a zero flag.
			canSwitch = true;
			pageState = 1;
			if (cur == -1 || cur == -2) {
				loader.setPageIndex(0);
			}
		}

	}

	/**
	 * The direction -1, 0 or 1 maps to page slots 0, 1 or 2. A call
	 * with 0 reloads only when no lines are held yet. Paging backward at index 0 moves the index
	 * to 1 and reads slot 1.
	 */
	private String[] loadLines(final int direction) {
		// A direction of 0 while lines are already held skips to the running update at the end.
		if (direction == 0 && lines == null || direction != 0) {
			int idx = direction + 1;
			// Paging back from index 0 or -2 reads the middle slot instead of the first.
			if (!PageLoader.forward && loader.getPageIndex() == 0) {
				loader.setPageIndex(1);
				idx = 1;
			} else if (!PageLoader.forward && loader.getPageIndex() == -2) {
				idx = 1;
			}

			// Only a direction outside -1 to 1 lands here, keeping the current lines.
			if (idx > 2 || idx < 0) {
				return lines;
			}
			if (loader != null && loader.getPages() != null
					&& loader.getPages().size() != 0) {
				// A single held page is shown whatever the direction.
				if (loader.getPages().size() == 1) {
					if (loader.getPages().elementAt(0) instanceof PageItem) {
						pageValue = ((PageItem) loader.getPages().elementAt(0))
								.getValue();
						lines = ((PageItem) loader.getPages().elementAt(0)).getLines();
						pagePosition = ((PageItem) loader.getPages().elementAt(0))
								.getValue();
						pageSize = ((PageItem) loader.getPages().elementAt(0))
								.getOffset();
					} else {
						// A single entry that is not a PageItem gives null, which paint treats as
						// still loading.
						return null;
					}
				} else if (loader.getPages().size() == 2) {
					// With two pages, back or stay reads slot 0 as the first page and forward
					// reads slot 1 as the second; this path returns before running is updated.
					if (idx == 0 || idx == 1) {
						idx = 0;
						pageState = 0;
					} else if (idx == 2) {
						idx = 1;
						pageState = 1;
					}
					if (loader.getPages().elementAt(idx) instanceof PageItem) {
						pageValue = ((PageItem) loader.getPages().elementAt(idx))
								.getValue();
						lines = ((PageItem) loader.getPages().elementAt(idx)).getLines();
						pagePosition = ((PageItem) loader.getPages().elementAt(idx))
								.getValue();
						pageSize = ((PageItem) loader.getPages().elementAt(idx))
								.getOffset();
						return lines;
					} else {
						return null;
					}
				} else {
					// With three or more, a String entry in the wanted slot or a finished loader
					// blocks the read: going back after the loader has finished falls back to slot
					// 1 as a middle page, and otherwise lines stay as they were and pageState
					// becomes 0.
					if (loader.getPages().elementAt(idx) instanceof String
							|| loader.isComplete()) {
						if (loader.getPages().elementAt(idx) instanceof String
								&& loader.isComplete()
								&& direction < 0) {
							idx = 1;
							pageValue = ((PageItem) loader.getPages().elementAt(1))
									.getValue();
							lines = ((PageItem) loader.getPages().elementAt(1)).getLines();
							pagePosition = ((PageItem) loader.getPages().elementAt(1))
									.getValue();
							pageSize = ((PageItem) loader.getPages().elementAt(1))
									.getOffset();
							pageState = 1;
						} else {
							pageState = 0;
						}
					} else {
						pageValue = ((PageItem) loader.getPages().elementAt(idx)).getValue();
						lines = ((PageItem) loader.getPages().elementAt(idx)).getLines();
						pagePosition = ((PageItem) loader.getPages().elementAt(idx)).getValue();
						pageSize = ((PageItem) loader.getPages().elementAt(idx))
								.getOffset();
					}
					// A String in slot 0 while still loading means the middle slot is the first
					// page.
					if (loader.getPages().elementAt(0) instanceof String && idx == 1) {
						if (!loader.isComplete()) {
							pageState = 0;
						}
					}
					// Going back to slot 0 when that page starts at value 0 also marks the first
					// page.
					if (loader.getPages().elementAt(0) instanceof PageItem) {
						if (!PageLoader.forward
								&& ((PageItem) loader.getPages().elementAt(0)).getValue() == 0) {
							if (idx == 0) {
								pageState = 0;
							}
						}
					}
				}
			}
		}
		if (pageState == 0) {
			running = true;
		} else {
			running = false;
		}
		return lines;
	}

	public final void commandAction(final Command c, final Displayable d) {
		// Back shows the return screen first and then releases the page.
		if (c == backCommand) {
			final Displayable next = createReturnScreen();
			PEMidlet.screens.show(next);
			release();
		} else if (c == UiConstants.optionsCommand) {
			// Options removes this page and shows a ChoiceScreen over an ItemScreen built from the
			// profile, items and indices set through setSource and setItems.
			PEMidlet.screens.dismiss(this);
			final ItemScreen nextScreen = new ItemScreen(source);
			nextScreen.setItems(items, selectionIndex);
			nextScreen.setStartPage(sourceIndex);
			final ChoiceScreen choiceScreen = new ChoiceScreen(
					UiConstants.choiceTitle, nextScreen, this);
			PEMidlet.screens.show(choiceScreen);
		}
	}

	/**
	 * Needs lines to be non-null. With 20 lines and 8 rows topIndex is at most 13, and hScroll at
	 * most maxTextWidth minus the track width, e.g. 448 - 194 = 254; the floor checks come last,
	 * so a short page or narrow text pulls both to 0.
	 */
	private void clampPositions() {
		if (topIndex > lines.length - visibleRows + 1) {
			topIndex = lines.length - visibleRows + 1;
		}
		if (hScroll + trackRight - (2 * padding) > maxTextWidth) {
			hScroll = maxTextWidth - (trackRight - (2 * padding));
		}
		if (hScroll < 0) {
			hScroll = 0;
		}
		if (topIndex < 0) {
			topIndex = 0;
		}
	}

	public final int getVisibleRows() {
		return visibleRows;
	}

	/**
	 * Changes how many rows paint draws and the limits in clampPositions and pointerPressed;
	 * rowPixels keeps its constructor value.
	 */
	public final void setVisibleRows(final int value) {
		visibleRows = value;
	}

	/**
	 * Completes a press that landed on the vertical thumb: letting go above it pages up, below it
	 * pages down, and on it does nothing, while paging restarts the view at the top line.
	 */
	public final void pointerReleased(final int x, final int y) {
		if (pointerState == verticalThumbMode) {
			pointerState = -1;
			if (!inputLocked) {
				final int thumbTop = thumbCenter - (thumbHeight / 2);
				final int thumbBottom = thumbCenter + (thumbHeight / 2);
				final int keyAction;
				if (y <= thumbBottom) {
					if (y < thumbTop) {
						keyAction = UiConstants.keyUp;
						topIndex = 0;
					} else {
						return;
					}
				} else {
					keyAction = UiConstants.keyDown;
					topIndex = 0;
				}
				onKeyAction(keyAction);
			}
		}
	}

	/**
	 * Zones are tested in order: the horizontal bar's left and right arrow boxes, the vertical
	 * bar's up and down arrows, the vertical track, then the horizontal track. Arrow zones are
	 * forwarded to keyPressed and so follow its lock and edge rules.
	 */
	public final void pointerPressed(final int x, final int y) {
		// Taps do nothing until text lines exist.
		if (lines == null) {
			return;
		}
		if (x > 0 && y > UiConstants.screenHeight - barHeight
				&& x < padding - 1 && y < UiConstants.screenHeight - 1) {
			keyPressed(UiConstants.keyLeft);
			return;
		} else if (x > UiConstants.screenWidth - scrollBarWidth - padding
				&& y > UiConstants.screenHeight - barHeight
				&& x < UiConstants.screenWidth - scrollBarWidth - 1
				&& y < UiConstants.screenHeight - 1) {
			keyPressed(UiConstants.keyRight);
			return;
		} else if (x > UiConstants.screenWidth - scrollBarWidth
				&& y > listTop && x < UiConstants.screenWidth - 1
				&& y < listTop + padding - 1) {
			keyPressed(UiConstants.keyUp);
			return;
		} else if (x > UiConstants.screenWidth - scrollBarWidth
				&& y > footerTop - padding && x < UiConstants.screenWidth - 1
				&& y < footerTop - 1) {
			keyPressed(UiConstants.keyDown);
			return;
		} else if (x > UiConstants.screenWidth - scrollBarWidth
				&& y > listTop + padding && x < rightEdge
				&& y < footerTop - padding) {
			final int thumbTop = thumbCenter - (thumbHeight / 2);
			final int thumbBottom = thumbCenter + (thumbHeight / 2);
			// A press on the vertical thumb only arms verticalThumbMode; the page moves when
			// pointerReleased sees where the pointer was let go.
			if (y >= thumbTop && y <= thumbBottom) {
				pointerState = verticalThumbMode;
				return;
			}
			if (!inputLocked) {
				final int keyAction;
				if (y <= thumbBottom) {
					if (y < thumbTop) {
						keyAction = UiConstants.keyUp;
						topIndex = 0;
					} else {
						return;
					}
				} else {
					keyAction = UiConstants.keyDown;
					topIndex = 0;
				}
				onKeyAction(keyAction);
			}
			return;
		} else if (x > 0 + padding && y > barTop && x < trackRight - padding
				&& y < bottomEdge) {
			final int thumbLeft = thumbX - (thumbWidth / 2);
			final int thumbRight = thumbX + (thumbWidth / 2);
			// A tap beside the horizontal thumb scrolls one view width toward the tap. A tap on
			// the thumb arms dragging through horizontalThumbMode.
			if (x < thumbLeft || x > thumbRight) {
				if (x > thumbX) {
					hScroll += viewWidth;
				} else {
					hScroll -= viewWidth;
				}
				clampPositions();
				// Example: hScroll 0 plus a 224-pixel view is 224, within the 254 limit, so thumbX
				// becomes 15 + 97 * 224 / 224 + 48 = 160; thumbCenter is rebuilt from topIndex as
				// a share of lines.length, though paint places it again from the page fields.
				thumbCenter = listTop
						+ padding
						+ (thumbHeight / 2)
						+ (((footerTop - listTop - (2 * padding)) * topIndex) / lines.length);

				thumbX = 0
						+ padding
						+ (((trackRight - (2 * padding) - thumbWidth) * hScroll) / (maxTextWidth - viewWidth))
						+ (thumbWidth / 2);
				if (thumbCenter - (thumbHeight / 2) - padding < listTop) {
					thumbCenter = listTop + (thumbHeight / 2) + padding;
				}
				if (thumbCenter + (thumbHeight / 2) + padding > footerTop) {
					thumbCenter = footerTop - (thumbHeight / 2) - padding;
				}
				if (thumbX - (thumbWidth / 2) - padding < 0) {
					thumbX = 0 + (thumbWidth / 2) + padding;
				}
				if (thumbX + (thumbWidth / 2) + padding > trackRight) {
					thumbX = trackRight - (thumbWidth / 2) - padding;
				}
				repaint();
			} else {
				pointerState = horizontalThumbMode;
			}
			return;
		} else if ((0 > UiConstants.screenHeight - listTop - barHeight
				|| 0 > UiConstants.screenWidth - scrollBarWidth)
				&& x < 0 && y < 0 && x > 0 && x < trackRight
				&& y > listTop && y < footerTop) {

			pointerState = contentDragMode;
		}

		// Presses outside every zone end here. pointerDragged does not handle pendingDragMode, so
		// dragging after such a press does nothing.
		if (lines.length > visibleRows || maxTextWidth > viewWidth) {
			pointerState = pendingDragMode;
		}

	}

	/**
	 * Only a drag that started on the horizontal thumb does anything; every other state returns.
	 */
	public final void pointerDragged(final int x, final int y) {
		if (pointerState == -1) {
			return;
		}
		int posX = x;
		int posY = y;
		if (pointerState == verticalThumbMode) {
			return;
		} else if (pointerState == horizontalThumbMode) {
			// x is held 2 pixels inside the track ends, and since every y is above barTop or below
			// bottomEdge, y is always moved to barTop + 2; with the field defaults the arrow tests
			// below then never match and the drag reaches the thumb branch.
			if (posX < 0 + padding) {
				posX = 0 + padding + 2;
			}
			if (posX > trackRight - padding) {
				posX = trackRight - padding - 2;
			}
			if (posY > barTop || posY < bottomEdge) {
				posY = barTop + 2;
			}
		} else {
			return;
		}
		if (posX > UiConstants.screenWidth - scrollBarWidth
				&& posY > listTop && posX < UiConstants.screenWidth - 1
				&& posY < listTop + padding - 1) {
			keyPressed(UiConstants.keyUp);
		} else if (posX > UiConstants.screenWidth - scrollBarWidth
				&& posY > footerTop - padding && posX < UiConstants.screenWidth - 1
				&& posY < footerTop - 1) {
			keyPressed(UiConstants.keyDown);
		} else if (posX > 0 && posY > UiConstants.screenHeight - barHeight
				&& posX < padding - 1
				&& posY < UiConstants.screenHeight - 1) {
			keyPressed(UiConstants.keyLeft);
		} else if (posX > UiConstants.screenWidth - scrollBarWidth - padding
				&& posY > UiConstants.screenHeight - barHeight
				&& posX < UiConstants.screenWidth - scrollBarWidth - 1
				&& posY < UiConstants.screenHeight - 1) {
			keyPressed(UiConstants.keyRight);
		} else if ((lines.length != 0 || maxTextWidth > viewWidth)
				&& (posX >= rightEdge - scrollBarWidth || posY >= bottomEdge - barHeight)
				&& (posX <= rightEdge && posY <= bottomEdge && posY >= listTop && posX >= 0)
				&& (posY <= footerTop || posX <= trackRight)) {
			// Dragged past an end the thumb snaps there and hScroll goes to 0 or its maximum;
			// otherwise hScroll inverts the key formula: thumbX 106 gives (106 - 15 - 48) * 224 /
			// 97 = 99, one short of the 100 that produced it, from integer division.
			if (posX < trackRight) {
				thumbX = posX;
				if (thumbX < 0 + (thumbWidth / 2) + padding) {
					thumbX = 0 + (thumbWidth / 2) + padding;
					hScroll = 0;
					repaint();
					return;
				}
				if (thumbX > trackRight - (thumbWidth / 2) - padding) {
					thumbX = trackRight - (thumbWidth / 2) - padding;
					hScroll = maxTextWidth - (trackRight - (2 * padding));
					repaint();
					return;
				}
				hScroll = (thumbX - (0 + padding) - (thumbWidth / 2))
						* (maxTextWidth - viewWidth)
						/ (trackRight - (2 * padding) - thumbWidth);
				repaint();
				return;
			}
		}
	}

	/**
	 * Resets the shared page state, font and key mask, and stops run()'s wait and the loader. This
	 * page cannot load again afterwards.
	 */
	private void release() {
		running = false;
		pageState = 0;
		fontIndex = 1;
		// keyMask is a static of BaseCanvas, so this value applies beyond this page.
		BaseCanvas.keyMask = 128;
		if (loader != null) {
			loader.release();
			loader = null;
		}
		// Only the thread references are dropped here.
		loadThread = null;
		uiThread = null;
	}

	public final boolean isRunning() {
		return running;
	}

	/**
	 * Writing false ends run()'s polling; writing true after run() has returned does not restart
	 * it.
	 */
	public final void setRunning(final boolean b) {
		running = b;
	}

	public final int getRowPixels() {
		return rowPixels;
	}

	public final byte getMode() {
		return mode;
	}

	/**
	 * Any value other than 0 makes the next paint show an alert instead of text and release the
	 * page.
	 */
	public final void setMode(final byte mode) {
		this.mode = mode;
	}

	/**
	 * Reports false regardless of inputLocked.
	 */
	public final boolean isLocked() {
		return false;
	}

	/**
	 * Start value of the page last read by loadLines, unless replaced through setPageValue.
	 */
	public final int getPageValue() {
		return pageValue;
	}

	public final void setPageValue(final int value) {
		pageValue = value;
	}

	/**
	 * previousIndex becomes the start page of the ItemScreen that Options builds.
	 */
	public final void setSource(final PushMailProfile profile,
			final int previousIndex) {
		this.source = profile;
		sourceIndex = previousIndex;
	}

	/**
	 * The entries and current index go both to the ItemScreen built for Options and to the
	 * ChapterCanvas built for Back.
	 */
	public final void setItems(final ItemEntry[] entries,
			final int currentIndex) {
		this.items = entries;
		selectionIndex = currentIndex;
	}

	private Displayable createReturnScreen() {
		Displayable next = null;
		// Without a profile, back returns to returnScreen, the screen the page was opened from.
		// With a profile, back opens a new ChapterCanvas on the same items.
		if (source == null) {
			next = returnScreen;
		} else {
			// Leaving toward the profile screens clears the viewer flag.
			UiConstants.viewerActive = false;
			final ChapterCanvas nextScreen = new ChapterCanvas(source);
			nextScreen.setItems(items, selectionIndex);
			next = nextScreen;
		}
		return next;
	}
}
