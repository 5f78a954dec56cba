// Stand-in for the push SDK's missing part: a server location (geofence or beacon).
package co.ralbevio.mobile.push.sdk.location;

public interface MceLocation {
}
