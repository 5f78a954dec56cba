/*
 * Exposes the running Application through a static field set during construction.
 */
package viewer.chirashi.chirashiviewer.app;

import android.app.Application;

public class ShufooAspApp extends Application {
    /**
     * Null until the platform constructs this Application.
     */
    public static ShufooAspApp instance;

    public ShufooAspApp() {
        instance = this;
    }
}
