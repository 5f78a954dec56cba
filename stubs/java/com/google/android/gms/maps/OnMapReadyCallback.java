// Stand-in for the Google Maps SDK of Play services (not available on this host): receives the map.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
