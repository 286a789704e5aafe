package unnamed;

/**
 * An item that an ActionEntry wraps.
 */
final class ActionItem {
}
