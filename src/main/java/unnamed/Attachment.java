package unnamed;

/**
 * One attachment of a push-mail item.
 */
public final class Attachment {
}
