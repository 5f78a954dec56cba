// Stand-in for the push SDK's missing part: an app-defined location.
package co.ralbevio.mobile.push.sdk.location.cognitive;

import co.ralbevio.mobile.push.sdk.location.LocationApi;

public class CustomLocation implements LocationApi {

    private final String id;

    public CustomLocation(String id) {
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }
}
