// Stand-in for the push SDK's missing part: a geofence sent by the server.
package co.ralbevio.mobile.push.sdk.location;

public class MceGeofence implements LocationApi {

    private final String id;

    public MceGeofence(String id) {
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }
}
