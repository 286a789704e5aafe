/*
 * Wraps either an ActionScreen or an ActionItem; isScreen records which constructor built it and
 * so which of the two fields holds the value.
 */
package unnamed;

final class ActionEntry {
    public ActionScreen screen = null;
    public ActionItem item;
    public boolean isScreen = true;

    public ActionEntry(TextCodec codec, ActionScreen screen) {
        this.screen = screen;
        this.isScreen = true;
    }

    public ActionEntry(TextCodec codec, ActionItem item) {
        this.item = item;
        this.isScreen = false;
    }
}
