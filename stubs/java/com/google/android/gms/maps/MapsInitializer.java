// Stand-in for the Google Maps SDK of Play services (not available on this host): nothing to load here.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    public static int initialize(Context context) {
        return 0;
    }
}
