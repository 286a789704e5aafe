package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Waits until the viewer has loaded its file, then repaints the screen once.
 */
final class BackgroundLoader implements Runnable {
    private final DocumentViewCanvas viewer;
    private final Canvas screen;

    public BackgroundLoader(DocumentViewCanvas viewer, Canvas screen) {
        this.viewer = viewer;
        this.screen = screen;
    }

    public void run() {
        while(!this.viewer.loaded) {
            DrawUtil.sleep(50L);
        }

        this.screen.repaint();
    }
}
