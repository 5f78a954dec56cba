package unnamed;

public final class UpstreamHandles {

    /**
     * Accepts next only while no upstream is set; otherwise next is disposed and false returned.
     */
    public static boolean validate(UpstreamHandle current, UpstreamHandle next) {
        if (current != null) {
            next.dispose();
            return false;
        }
        return true;
    }
}
