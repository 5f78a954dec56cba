package unnamed;

/**
 * A task handed to a TaskCallback.
 */
public class Engagement {
}
