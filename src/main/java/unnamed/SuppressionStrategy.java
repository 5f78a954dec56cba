package unnamed;

/**
 * Attaches a suppressed exception to the original one.
 */
public abstract class SuppressionStrategy {
    public abstract void suppress(Throwable originalException, Throwable suppressedException);
}
