package unnamed;

/**
 * What a viewer was opened from; getPosition is the position that the opened file is read from.
 */
public interface Navigator {
    int getPosition();
}
