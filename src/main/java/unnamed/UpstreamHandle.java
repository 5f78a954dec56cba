package unnamed;

/**
 * Handle to cancel a subscription.
 */
public interface UpstreamHandle {
    void dispose();

    boolean isDisposed();
}
