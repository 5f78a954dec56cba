/*
 * Spherical-geometry and JSON helpers for location data. fuzzLocation and getLocationBounds turn a
 * distance in meters into an angle on a sphere of EARTH_RADIUS_IN_METERS. They pass that angle and
 * a bearing through the private destination-point helpers, which convert degrees to radians and
 * back in float precision. The JSON methods convert Location objects and reference areas to and
 * from JSONObject, and they write some numbers as strings that the matching readers parse back.
 */
package co.ralbevio.mobile.push.sdk.location;

import android.location.Location;

import java.security.SecureRandom;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationUtil {

    /**
     * Turns meters into an angular distance: 1000 m gives 1000 / 6372797.6 ≈ 1.569e-4 rad, about
     * 0.00899 degrees.
     */
    public static final double EARTH_RADIUS_IN_METERS = 6372797.6d;

    /**
     * Keys shared by the Location form and the reference-area form; the readers use the presence
     * of the latitude key to decide whether to read coordinates.
     */
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";

    private LocationUtil() {
    }

    /**
     * Returns a point exactly radiusInMeters from the input, at a random SecureRandom bearing in
     * [0, 2π), rather than a point inside the circle. The new Location has provider "fuzz" and
     * only latitude and longitude set. Example: at (0, 0) with 1000 m and bearing 0, the result is
     * about (0.00899, 0).
     */
    public static Location fuzzLocation(Location location, int radiusInMeters) {
        double randomRadiusInRadians = radiusInMeters / EARTH_RADIUS_IN_METERS;
        float randomGeneratedBearingInRadians = (float) (new SecureRandom().nextDouble() * 2d * Math.PI);
        float centerLatitudeInRadians = (float) (location.getLatitude() * (float) (Math.PI / 180));
        float centerLongitudeInRadians = (float) (location.getLongitude() * (float) (Math.PI / 180));

        Location resultLocation = new Location("fuzz");
        resultLocation.setLatitude(getLatitude(centerLatitudeInRadians, randomRadiusInRadians, randomGeneratedBearingInRadians));
        resultLocation.setLongitude(getLongitude(centerLatitudeInRadians, centerLongitudeInRadians, randomRadiusInRadians, randomGeneratedBearingInRadians));

        return resultLocation;
    }

    /**
     * The bounds are in degrees, although the locals are named in radians, because getLatitude and
     * getLongitude convert back. The latitude pair comes from bearings 0 and π and the longitude
     * pair from π/2 and 3π/2, and min and max order each pair. Example: center (60, 0) with 1000 m
     * gives latitudes of about 59.991 to 60.009 and longitudes of about -0.018 to 0.018, because
     * the east-west offset grows as 1/cos(latitude).
     */
    public static LocationBounds getLocationBounds(float centerLatitude, float centerLongitude, int radiusInMeters) {
        double radiusInRadians = radiusInMeters / EARTH_RADIUS_IN_METERS;
        float centerLatitudeInRadians = centerLatitude * (float) (Math.PI / 180);
        float centerLongitudeInRadians = centerLongitude * (float) (Math.PI / 180);
        float north = (float) Math.PI;
        float south = 0;
        float west = 3 * (float) Math.PI / 2;
        float east = (float) Math.PI / 2;
        float northLatitudeInRadians = getLatitude(centerLatitudeInRadians, radiusInRadians, north);
        float southLatitudeInRadians = getLatitude(centerLatitudeInRadians, radiusInRadians, south);
        float westLongitudeInRadians = getLongitude(centerLatitudeInRadians, centerLongitudeInRadians, radiusInRadians, west);
        float eastLongitudeInRadians = getLongitude(centerLatitudeInRadians, centerLongitudeInRadians, radiusInRadians, east);
        return new LocationBounds(
                Math.min(northLatitudeInRadians, southLatitudeInRadians),
                Math.min(westLongitudeInRadians, eastLongitudeInRadians),
                Math.max(northLatitudeInRadians, southLatitudeInRadians),
                Math.max(westLongitudeInRadians, eastLongitudeInRadians));
    }

    /**
     * Latitude and longitude range in degrees, as built by getLocationBounds with each minimum
     * ordered below its maximum.
     */
    public static class LocationBounds {
        private final float minLatitude;
        private final float minLongitude;
        private final float maxLatitude;
        private final float maxLongitude;

        public LocationBounds(float minLatitude, float minLongitude, float maxLatitude, float maxLongitude) {
            this.minLatitude = minLatitude;
            this.minLongitude = minLongitude;
            this.maxLatitude = maxLatitude;
            this.maxLongitude = maxLongitude;
        }

        public float getMaxLatitude() {
            return maxLatitude;
        }

        public float getMaxLongitude() {
            return maxLongitude;
        }

        public float getMinLatitude() {
            return minLatitude;
        }

        public float getMinLongitude() {
            return minLongitude;
        }
    }

    private static float getLatitude(float latitudeInRadians, double radiusInRadians, float bearingInRadians) {
        float latitude = getLatitudeInRadians(latitudeInRadians, radiusInRadians, bearingInRadians);

        return latitude * (float) (180 / Math.PI);
    }

    /**
     * Destination-point latitude on a sphere: asin(sin φ·cos δ + cos φ·sin δ·cos θ) for start
     * latitude φ, angular distance δ and bearing θ, so θ = 0 raises the latitude by δ.
     */
    private static float getLatitudeInRadians(float latitudeInRadians, double radiusInRadians, float bearingInRadians) {
        return (float) Math.asin(Math.sin(latitudeInRadians) * Math.cos(radiusInRadians) +
                Math.cos(latitudeInRadians) * Math.sin(radiusInRadians) * Math.cos(bearingInRadians));
    }

    private static float getLongitude(float latitudeInRadians, float longitudeInRadians, double radiusInRadians, float bearingInRadians) {
        float longitude = getLongitudeInRadians(latitudeInRadians, longitudeInRadians, radiusInRadians, bearingInRadians);

        return longitude * (float) (180 / Math.PI);
    }

    /**
     * The longitude offset depends on the end latitude, so it is recomputed here. At bearing 0 or
     * π the sine term is zero and the longitude is unchanged.
     */
    private static float getLongitudeInRadians(float latitudeInRadians, float longitudeInRadians, double radiusInRadians, float bearingInRadians) {
        float endLatitudeInRadians = getLatitudeInRadians(latitudeInRadians, radiusInRadians, bearingInRadians);

        double tempTerm = Math.sin(bearingInRadians) * Math.sin(radiusInRadians) * Math.cos(latitudeInRadians);

        return (float) (longitudeInRadians + Math.atan2(tempTerm,
                Math.cos(radiusInRadians) - Math.sin(latitudeInRadians) * Math.sin(endLatitudeInRadians)));
    }

    /**
     * Returns null when the latitude key is absent, which is how the empty object from
     * locationToJSON(null) reads back. Otherwise every other key must be present or a
     * JSONException is thrown. Accuracy, bearing and speed are parsed from strings, so a
     * non-numeric value raises NumberFormatException.
     */
    public static Location locationFromJSON(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has(LATITUDE)) {
            final String locationProvider = jsonObject.getString("provider");
            Location location = new Location(locationProvider);
            location.setLatitude(jsonObject.getDouble(LATITUDE));
            location.setLongitude(jsonObject.getDouble(LONGITUDE));
            location.setAccuracy(Float.parseFloat(jsonObject.getString("accuracy")));
            location.setBearing(Float.parseFloat(jsonObject.getString("bearing")));
            location.setSpeed(Float.parseFloat(jsonObject.getString("speed")));
            location.setAltitude(jsonObject.getDouble("altitude"));
            return location;
        }
        return null;
    }

    /**
     * A null location yields an empty object, not null. The time and other Location fields are not
     * written, so they are lost on a round trip.
     */
    public static JSONObject locationToJSON(Location location) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        if (location != null) {
            jsonObject.put(LATITUDE, location.getLatitude());
            jsonObject.put(LONGITUDE, location.getLongitude());
            jsonObject.put("provider", location.getProvider());
            jsonObject.put("accuracy", String.valueOf(location.getAccuracy()));
            jsonObject.put("bearing", String.valueOf(location.getBearing()));
            jsonObject.put("speed", String.valueOf(location.getSpeed()));
            jsonObject.put("altitude", location.getAltitude());
        }
        return jsonObject;
    }

    /**
     * A missing lastSynced becomes Date(0). Coordinates are read only when the latitude key
     * exists, and otherwise both locations stay null. The four coordinates are parsed from strings
     * to float, and radius is always required.
     */
    public static LocationPreferences.ReferenceArea refAreaFromJSON(JSONObject jsonObject) throws JSONException {
        long syncDateTime = jsonObject.optLong("lastSynced", 0);
        Location location = null, realLocation = null;
        if (jsonObject.has(LATITUDE)) {
            float fuzzLatitude = Float.parseFloat(jsonObject.getString(LATITUDE));
            float fuzzLongitude = Float.parseFloat(jsonObject.getString(LONGITUDE));
            float realLatitude = Float.parseFloat(jsonObject.getString("realLatitude"));
            float realLongitude = Float.parseFloat(jsonObject.getString("realLongitude"));
            location = new Location("");
            location.setLatitude(fuzzLatitude);
            location.setLongitude(fuzzLongitude);
            realLocation = new Location("");
            realLocation.setLatitude(realLatitude);
            realLocation.setLongitude(realLongitude);
        }
        int radius = jsonObject.getInt("radius");

        return new LocationPreferences.ReferenceArea(location, realLocation, radius, new Date(syncDateTime));
    }

    /**
     * A null sync date is left out, so reading it back gives Date(0). Coordinates are written only
     * for a non-null location, and in that case the real location must also be non-null.
     */
    public static JSONObject refAreaToJSON(LocationPreferences.ReferenceArea referenceArea) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        if (referenceArea.getLastSynched() != null) {
            jsonObject.put("lastSynced", referenceArea.getLastSynched().getTime());
        }
        if (referenceArea.getLocation() != null) {
            jsonObject.put(LATITUDE, String.valueOf(referenceArea.getLocation().getLatitude()));
            jsonObject.put(LONGITUDE, String.valueOf(referenceArea.getLocation().getLongitude()));
            jsonObject.put("realLatitude", String.valueOf(referenceArea.getRealLocation().getLatitude()));
            jsonObject.put("realLongitude", String.valueOf(referenceArea.getRealLocation().getLongitude()));
        }
        jsonObject.put("radius", referenceArea.getRadius());
        return jsonObject;
    }
}
