// Stand-in for the push SDK's missing part: the device-side state of one geofence.
package co.ralbevio.mobile.push.sdk.location;

public class GeofenceState {

    private final String id;
    private final float latitude;
    private final float longitude;
    private final int radius;
    private final int dwellTime;
    private boolean entered;
    private boolean dwelled;
    private boolean active;
    private boolean setOnDevice;
    private long enterTime;

    public GeofenceState(String id, float latitude, float longitude, int radius, int dwellTime, boolean entered, boolean dwelled, boolean active) {
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.dwellTime = dwellTime;
        this.entered = entered;
        this.dwelled = dwelled;
        this.active = active;
    }

    public String getId() {
        return id;
    }

    public float getLatitude() {
        return latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public int getRadius() {
        return radius;
    }

    public int getDwellTime() {
        return dwellTime;
    }

    public boolean isEntered() {
        return entered;
    }

    public boolean isDwelled() {
        return dwelled;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isSetOnDevice() {
        return setOnDevice;
    }

    public void setSetOnDevice(boolean setOnDevice) {
        this.setOnDevice = setOnDevice;
    }

    public long getEnterTime() {
        return enterTime;
    }

    public void setEnterTime(long enterTime) {
        this.enterTime = enterTime;
    }

    @Override
    public String toString() {
        return "GeofenceState{" + id + ", active=" + active + ", onDevice=" + setOnDevice + "}";
    }
}
