package unnamed;

/**
 * A screen that an ActionEntry wraps.
 */
final class ActionScreen {
}
