// Stand-in for the push SDK's missing part: location event kinds of the feedback broadcast.
package co.ralbevio.mobile.push.sdk.api.broadcast;

public interface EventBroadcastHandler {

    enum LocationType {
        GEOFENCE, IBEACON
    }

    enum LocationEventType {
        ENTER, EXIT, DWELL
    }
}
