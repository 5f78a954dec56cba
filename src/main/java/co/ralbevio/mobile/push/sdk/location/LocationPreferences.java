/*
 * Stores the location feature's settings and working state through the Preferences helpers,
 * keeping scalar settings as plain values and geofence states, pending location events, the
 * current reference area and the tracking state as JSON strings. LocationEventsManager keeps one
 * in-memory copy of the pending events for the whole process, indexed by their locationId
 * attribute, and trims redundant enter/exit runs per location before handing the list out.
 * LocationsState records which geofence ids are active, queued for adding or removing, or part of
 * the running task. Its geofencesAdded and geofencesRemoved act on the set that addTaskStarted or
 * removeTaskStarted last copied, so one of those must run first. LocationsUrl builds the server
 * address used to fetch nearby locations.
 */
package co.ralbevio.mobile.push.sdk.location;

import android.content.Context;
import android.location.Location;

import co.ralbevio.mobile.push.sdk.MceServerUrl;
import co.ralbevio.mobile.push.sdk.Preferences;
import co.ralbevio.mobile.push.sdk.SdkTags;
import co.ralbevio.mobile.push.sdk.api.MceSdk;
import co.ralbevio.mobile.push.sdk.api.attribute.Attribute;
import co.ralbevio.mobile.push.sdk.api.event.Event;
import co.ralbevio.mobile.push.sdk.api.registration.RegistrationDetails;
import co.ralbevio.mobile.push.sdk.beacons.IBeaconsPreferences;
import co.ralbevio.mobile.push.sdk.events.EventJson;
import co.ralbevio.mobile.push.sdk.location.cognitive.CustomLocation;
import co.ralbevio.mobile.push.sdk.util.Iso8601;
import co.ralbevio.mobile.push.sdk.util.Logger;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Preferences for locations
 */
public class LocationPreferences extends Preferences implements SdkTags {

    /**
     * Private preference keys. The first two hold JSON strings written by setCurrentLocationsState
     * and setCurrentRefArea; the rest hold scalar settings that the getters below read, falling
     * back to the matching DEFAULT_ constant.
     */
    private static final String CURRENT_LOCATIONS_STATE = "CURRENT_LOCATIONS_STATE";
    private static final String CURRENT_REF_AREA = "CURRENT_REF_AREA";
    private static final String DEFAULT_DWELL_TIME = "defaultDwellTime";
    private static final String ENABLE_LOCATIONS = "ENABLE_LOCATIONS";
    private static final String LOCATION_REQUESTED = "LOCATION_REQUESTED";
    private static final String LOCATIONS_SEARCH_RADIUS = "LOCATIONS_SEARCH_RADIUS";
    private static final String LOCATION_RESPONSIVENESS = "LOCATION_RESPONSIVENESS";
    private static final String MAX_LOCATIONS_PER_SEARCH = "MAX_LOCATIONS_PER_SEARCH";
    private static final String MIN_LOCATIONS_PER_SEARCH = "MIN_LOCATIONS_PER_SEARCH";
    private static final String REF_AREA_RADIUS = "REF_AREA_RADIUS";
    private static final String SYNC_INTERVAL = "SYNC_INTERVAL";

    private static final String TAG = "LocationPreferences";

    /**
     * Key for saving active geofence states in shared preferences
     */
    public static final String GEOFENCE_STATES = "geofence_states";

    /**
     * key for saving pending location events
     */
    public static final String LOCATION_EVENTS = "location_events";

    /**
     * Number of minutes to use as the default dwell time.
     */
    public static final int DEFAULT_DEFAULT_DWELL_TIME = 60;

    /**
     * Interval of time in seconds to use as the default responsiveness,
     * i.e. interval of time to wait to initiate searching for nearby locations
     * to monitor. Default is 5 minutes.
     */
    public static final int DEFAULT_LOCATION_RESPONSIVENESS = 300;

    /**
     * Radius in meters to search for locations within when synching with the
     * server. Default is 2km.
     */
    public static final int DEFAULT_LOCATIONS_SEARCH_RADIUS = 2000;

    /**
     * Maximum number of locations to return per location search. Default is 10
     */
    public static final int DEFAULT_MAX_LOCATIONS_PER_SEARCH = 10;

    /**
     * Minimum number of locations to return per location search. Default is 1
     */
    public static final int DEFAULT_MIN_LOCATIONS_PER_SEARCH = 1;

    /**
     * Default reference area radius. Default is 100km.
     */
    public static final int DEFAULT_REF_AREA_RADIUS = 100000;

    /**
     * Interval of time in seconds between server synchs. Current default is 15
     * minutes.
     */
    public static final int DEFAULT_SYNC_INTERVAL = 900;

    /**
     * Minimum sync interval in sec. You cannot set the sync interval shorter
     * than this value.
     */
    public static final int MIN_SYNC_INTERVAL = 300;

    /**
     * Minimum location responsiveness.
     */
    public static final int MIN_LOCATION_RESPONSIVENESS = 1;

    /**
     * Minimum location search radius in meters. You cannot set the search radius to
     * smaller than this value.
     */
    public static final int MIN_LOCATIONS_SEARCH_RADIUS = 1;

    /**
     * Minimum location search result number. You cannot set the max locations per search to
     * smaller than this value.
     */
    public static final int MIN_MAX_LOCATIONS_PER_SEARCH = 1;

    /**
     * Minimum location search result number. You cannot set the min locations per search to
     * smaller than this value.
     */
    public static final int MIN_MIN_LOCATIONS_PER_SEARCH = 1;

    /**
     * Minimum sync radius in meters. You cannot set the sync radius to
     * smaller than this value.
     */
    public static final int MIN_SYNC_RADIUS = 100;

    /**
     * Absolute maximum locations per search.
     */
    public static final int ABSOLUTE_MAX_LOCATIONS_PER_SEARCH = 100;

    /**
     * The static initializer below fills this once with the provider names "gps" and "network", in
     * that order.
     */
    public static final JSONArray DEFAULT_PROVIDER_PREFERENCES = new JSONArray();

    /**
     * Default value for whether locations are enabled
     */
    public static final boolean DEFAULT_ENABLE_LOCATIONS = false;

    static {
        DEFAULT_PROVIDER_PREFERENCES.put("gps");
        DEFAULT_PROVIDER_PREFERENCES.put("network");
    }

    /**
     * Created lazily by getLocationEventsManager and then kept for the rest of the process, so the
     * stored event JSON is parsed only on first use.
     */
    private static LocationEventsManager locationEventsManager = null;

    /**
     * Shared instance used to build the locations endpoint address.
     */
    public static final LocationsUrl URL = new LocationsUrl();

    /**
     * Holds two views of the same pending events: the flat list that gets persisted and an index
     * by locationId. addEvent writes to both and clear empties both, so they stay in step.
     */
    public static class LocationEventsManager {

        /**
         * Maps each locationId attribute value to its events in arrival order; events with no
         * locationId never enter this map.
         */
        private final Map<String, List<Event>> locationIdToEvents;
        /**
         * Flat list in arrival order that setLocationEvents writes out. Pruning in
         * processLocationIdEvents removes events from here as well as from the per-location lists.
         */
        private final List<Event> locationEvents;

        /**
         * Keeps the list passed in by reference and builds the index from it. Events without a
         * locationId stay in the flat list but are never pruned, because pruning only walks the
         * index.
         */
        public LocationEventsManager(List<Event> locationEvents) {
            super();
            this.locationEvents = locationEvents;
            this.locationIdToEvents = new HashMap<String, List<Event>>();

            for (Event locationEvent : locationEvents) {
                String locationId = getLocationId(locationEvent);
                if (locationId != null) {
                    getEvents(locationId).add(locationEvent);
                }
            }
        }

        private boolean isEnter(Event event) {
            return "enter".equals(event.getName());
        }

        private boolean isExit(Event event) {
            return "exit".equals(event.getName());
        }

        /**
         * Trims one location's event list in place and mirrors each removal in the flat list. The
         * positions it records count every event, including ones that are neither enter nor exit,
         * so such events can be dropped along with a removed range. The pruned lists are not saved
         * here; they reach preferences only the next time addEvent or clear saves the flat list.
         */
        private void processLocationIdEvents(List<Event> events) {
            // Record the positions of enter and exit events; other event names are skipped but
            // still take up positions.
            List<Integer> entries = new LinkedList<Integer>();
            List<Integer> exits = new LinkedList<Integer>();

            for (int i = 0; i < events.size(); i++) {
                Event event = events.get(i);
                if (isEnter(event)) {
                    entries.add(i);
                } else if (isExit(event)) {
                    exits.add(i);
                }
            }

            Logger.d(TAG, "Events entries / exits indices: " + entries + ", " + exits, "Loc", "Evt");

            // Runs only when both kinds are present and at least one kind occurs more than once. A
            // single enter with a single exit, or only one kind of event, is left as it is.
            if (!exits.isEmpty() && !entries.isEmpty() &&
                    (entries.size() > 1 || (exits.size() > 1))) {
                Logger.d(TAG, "Detected multiple entries / exits", "Loc", "Evt");

                // Positions refer to the list as it is before any removal; the loops below remove
                // at a fixed index and use these values only to count how many events to drop.
                int lastExitIndex = exits.get(exits.size()-1);
                int lastEntryIndex = entries.get(entries.size()-1);
                int firstExitIndex = exits.get(0);

                // we've got either entries / exits.
                if (lastEntryIndex > lastExitIndex) {
                    // Example: [enter, exit, enter] gives entries [0,2] and exits [1]; the last
                    // enter is at 2, after the last exit at 1, and there are more entries, so the
                    // 2 events before position 2 are removed, leaving [enter].
                    if (entries.size() > exits.size()) {
                        // remove all entries before last one
                        for (int i = 0; i < lastEntryIndex; i++) {
                            // Removing index 0 each time shifts the list left, so after
                            // lastEntryIndex removals the last enter is at the head.
                            Event event = events.remove(0);
                            Logger.d(TAG, "Discarding event before last enter: " + event, "Loc", "Evt");
                            locationEvents.remove(event);
                        }
                    } else {
                        // Removes the lastEntryIndex - firstExitIndex - 1 events between the first
                        // exit and the last enter. Example: [exit, enter, exit, enter] gives
                        // entries [1,3], exits [0,2] and start 1, so two removals at index 1 leave
                        // [exit, enter].
                        int start = firstExitIndex+1;
                        for (int i = start; i < lastEntryIndex; i++) {
                            // Always removes at the fixed position start, because each removal
                            // shifts the next event into that slot.
                            Event event = events.remove(start);
                            Logger.d(TAG, "Discarding event after first exit and before last enter: " + event, "Loc", "Evt");
                            locationEvents.remove(event);
                        }
                    }
                } else { // last exit index > last entry index
                    // Example: [exit, enter, exit] gives entries [1] and exits [0,2]; there are
                    // more exits, so lastExitIndex - firstExitIndex = 2 events are removed from
                    // the head, leaving [exit].
                    if (exits.size() > entries.size()) {
                        // remove all exits before last one + 1
                        for (int i = firstExitIndex+1; i < lastExitIndex+1; i++) {
                            // Removes from the head each time; the loop bounds only set the count,
                            // lastExitIndex - firstExitIndex.
                            Event event = events.remove(0);
                            Logger.d(TAG, "Discarding event before last exit: " + event, "Loc", "Evt");
                            locationEvents.remove(event);
                        }
                    } else {
                        // Equal counts ending with an exit, e.g. [enter, exit, enter, exit], drop
                        // every event for this location from both the flat list and this list.
                        locationEvents.removeAll(events);
                        Logger.d(TAG, "Discarding all events: " + events, "Loc", "Evt");
                        events.clear();
                    }
                }
            }

        }

        /**
         * An event without a locationId attribute is neither stored nor saved. Otherwise the whole
         * flat list is written to preferences on every call.
         */
        public void addEvent(Context context, Event event) {
            String locationId = getLocationId(event);
            if (locationId != null) {
                getEvents(locationId).add(event);
                locationEvents.add(event);
                setLocationEvents(context, locationEvents);
            }
        }

        /**
         * Empties both views and saves the empty list, so the stored value becomes an empty JSON
         * array.
         */
        public void clear(Context context) {
            locationEvents.clear();
            locationIdToEvents.clear();
            setLocationEvents(context, locationEvents);
        }

        /**
         * Returns the value of the first attribute keyed "locationId", or null when there is no
         * such attribute or the attribute list is null. The cast means a value that is not a
         * String throws ClassCastException.
         */
        private String getLocationId(Event locationEvent) {
            String ret = null;
            if (locationEvent.getAttributes() != null) {
                for (Attribute attribute : locationEvent.getAttributes()) {
                    if ("locationId".equals(attribute.getKey())) {
                        ret = (String) attribute.getValue();
                        break;
                    }
                }
            }
            return ret;
        }

        /**
         * Creates and registers an empty list on first use of an id, so callers can append without
         * checking for null.
         */
        private List<Event> getEvents(String locationId) {
            List<Event> locEvents = locationIdToEvents.get(locationId);
            if (locEvents == null) {
                locEvents = new LinkedList<Event>();
                locationIdToEvents.put(locationId, locEvents);
            }
            return locEvents;
        }

        /**
         * Prunes every location's list and returns the flat list itself, not a copy. Pruning can
         * go further on a later call: [enter, exit, exit, enter] becomes [enter, exit, enter] on
         * the first call and [enter] on the next.
         */
        public List<Event> getLocationEvents() {
            for (String locationId : locationIdToEvents.keySet()) {
                List<Event> pendingEvents = locationIdToEvents.get(locationId);
                Logger.d(TAG, "Pending events for id " + locationId + " are " + pendingEvents, "Loc", "Evt");
                if (pendingEvents != null) {
                    processLocationIdEvents(pendingEvents);
                }
            }
            return locationEvents;
        }

    }

    /**
     * Keys other than onDevice and enterTime are required, and a missing one throws JSONException.
     * When onDevice is absent it takes the value of active, and when enterTime is absent it is -1.
     * Coordinates are narrowed to float.
     */
    public static GeofenceState geofenceStateFromJSON(JSONObject object) throws JSONException {
        String id = object.getString("id");
        float latitude = (float) object.getDouble("lat");
        float longitude = (float) object.getDouble("lng");
        int radius = object.getInt("radius");
        int dwellTime = object.getInt("dwellTime");
        boolean isEntered = object.getBoolean("entered");
        boolean isDwelled = object.getBoolean("dwelled");
        boolean isActive = object.getBoolean("active");
        GeofenceState result = new GeofenceState(id, latitude, longitude, radius, dwellTime, isEntered,
                isDwelled, isActive);
        result.setSetOnDevice(object.optBoolean("onDevice", isActive));
        result.setEnterTime(object.optLong("enterTime", -1));
        return result;
    }

    /**
     * Writes the same ten keys that geofenceStateFromJSON reads, so a saved state reads back with
     * the same values.
     */
    public static JSONObject geofenceStateToJSON(GeofenceState state) throws JSONException {
        JSONObject result = new JSONObject();
        result.put("id", state.getId());
        result.put("lat", state.getLatitude());
        result.put("lng", state.getLongitude());
        result.put("radius", state.getRadius());
        result.put("dwellTime", state.getDwellTime());
        result.put("entered", state.isEntered());
        result.put("dwelled", state.isDwelled());
        result.put("active", state.isActive());
        result.put("onDevice", state.isSetOnDevice());
        result.put("enterTime", state.getEnterTime());
        return result;
    }

    /**
     * One malformed element makes the whole call throw; no partial list is returned.
     */
    public static List<GeofenceState> geofenceStatesFromJSONArray(JSONArray array) throws JSONException {
        List<GeofenceState> result = new LinkedList<GeofenceState>();

        for (int i = 0; i < array.length(); i++) {
            result.add(geofenceStateFromJSON(array.getJSONObject(i)));
        }

        return result;
    }

    /**
     * A null list is saved as an empty JSON array rather than failing.
     */
    public static JSONArray geofenceStatesToJSONArray(List<GeofenceState> geofenceStates) throws JSONException {
        JSONArray result = new JSONArray();

        if (geofenceStates != null) {
            for (GeofenceState geofenceState : geofenceStates) {
                result.put(geofenceStateToJSON(geofenceState));
            }
        }

        return result;
    }

    /**
     * With no stored value this returns a fresh empty state. If parsing fails part way, fromJSON
     * has already filled the fields it read, and those are kept in the returned state.
     */
    public static LocationsState getCurrentLocationsState(Context context) {
        LocationsState result = new LocationsState(context);

        String stateStr = Preferences.getString(context, CURRENT_LOCATIONS_STATE, null);
        if (stateStr != null) {
            try {
                JSONObject stateObj = new JSONObject(stateStr);
                result.fromJSON(stateObj);
            } catch (JSONException e) {
            }
        }

        return result;
    }

    /**
     * Returns null both when nothing is stored and when the stored JSON cannot be parsed, so
     * callers cannot tell the two apart.
     */
    public static ReferenceArea getCurrentRefArea(Context context) {
        String refAreaStr = Preferences.getString(context, CURRENT_REF_AREA, null);
        if (refAreaStr == null) {
            return null;
        }

        ReferenceArea result = null;
        try {
            JSONObject refAreaObj = new JSONObject(refAreaStr);
            result = LocationUtil.refAreaFromJSON(refAreaObj);
        } catch (JSONException e) {
        }
        return result;
    }

    /**
     * Reading with a default of "[]" gives an empty list when nothing is stored, and a parse
     * failure also yields an empty list.
     */
    public static List<GeofenceState> getGeofenceStates(Context context) {
        List<GeofenceState> result = null;

        String geofenceStatesStr = Preferences.getString(context, GEOFENCE_STATES, "[]");
        try {
            JSONArray geofenceStatesJson = new JSONArray(geofenceStatesStr);
            result = geofenceStatesFromJSONArray(geofenceStatesJson);
        } catch (JSONException e) {
            result = new LinkedList<GeofenceState>();
        }

        return result;
    }

    /**
     * The default "{}" is not a JSON array, so when nothing is stored the JSONArray constructor
     * throws and the catch returns an empty list. Any exception during parsing ends the same way.
     */
    public static List<Event> getLocationEvents(Context context) {
        List<Event> events = null;

        try {
            String eventsStr = Preferences.getString(context, LOCATION_EVENTS, "{}");
            JSONArray eventsJSON = new JSONArray(eventsStr);
            events = EventJson.fromJSONArray(eventsJSON);
        } catch (Exception e) {
            events = new LinkedList<Event>();
        }

        return events;
    }

    /**
     * The context is used only on the first call. Later calls return the same instance and do not
     * re-read events that other code may have saved to preferences.
     */
    public static LocationEventsManager getLocationEventsManager(Context context) {
        if (locationEventsManager == null) {
            locationEventsManager = new LocationEventsManager(getLocationEvents(context));
        }
        return locationEventsManager;
    }

    /**
     * Passing null saves a fresh empty state. A serialisation failure keeps the previously stored
     * string.
     */
    public static void setCurrentLocationsState(Context context, LocationsState currentLocationsState) {
        if (currentLocationsState == null) {
            currentLocationsState = new LocationsState(context);
        }
        try {
            Preferences.setString(context, CURRENT_LOCATIONS_STATE, currentLocationsState.toJson().toString());
        } catch (JSONException e) {
            // leave old value
        }
    }

    /**
     * Passing null saves a null string under the key, after which getCurrentRefArea returns null.
     */
    public static void setCurrentRefArea(Context context,
            ReferenceArea refArea) {
        Logger.d(TAG, "Setting current reference area to " + refArea);
        if (refArea == null) {
            Preferences.setString(context, CURRENT_REF_AREA, null);
        } else {
            try {
                Preferences.setString(context, CURRENT_REF_AREA, LocationUtil
                        .refAreaToJSON(refArea).toString());
            } catch (JSONException e) {
                // leave old value
            }
        }
    }

    /**
     * The debug log reads the states back from preferences and parses them again.
     */
    public static void setGeofenceStates(Context context, List<GeofenceState> geofenceStates) {
        try {
            Preferences.setString(context, GEOFENCE_STATES, geofenceStatesToJSONArray(geofenceStates).toString());
        } catch (JSONException e) {
            // leave old value
        }
        Logger.d(TAG, "After geofence state save state is: "+getGeofenceStates(context), "Loc", "Geo");
    }

    /**
     * As with geofence states, the log re-reads and re-parses the stored events after writing
     * them.
     */
    public static void setLocationEvents(Context context, List<Event> events) {
        try {
            Preferences.setString(context, LOCATION_EVENTS, EventJson.toJSONArray(events).toString());
        } catch (JSONException e) {
            // leave old value
        }
        Logger.d(TAG, "After save location events are : "+getLocationEvents(context), "Loc", "Evt");
    }

    public static int getDefaultDwellTime(Context context) {
        return Preferences.getInt(context, DEFAULT_DWELL_TIME, DEFAULT_DEFAULT_DWELL_TIME);
    }

    public static long getLocationResponsiveness(Context context) {
        // The constant is in seconds, but the stored value and the result are in milliseconds; the
        // default works out to 300 * 1000 = 300000.
        return Preferences.getLong(context, LOCATION_RESPONSIVENESS, DEFAULT_LOCATION_RESPONSIVENESS * 1000);
    }

    public static int getLocationsSearchRadius(Context context) {
        return Preferences.getInt(context, LOCATIONS_SEARCH_RADIUS, DEFAULT_LOCATIONS_SEARCH_RADIUS);
    }

    public static int getMaxLocationsPerSearch(Context context) {
        // A stored value above ABSOLUTE_MAX_LOCATIONS_PER_SEARCH is capped; for example, a stored
        // 250 returns 100.
        int fromPref = Preferences.getInt(context, MAX_LOCATIONS_PER_SEARCH, DEFAULT_MAX_LOCATIONS_PER_SEARCH);
        return Math.min(fromPref, ABSOLUTE_MAX_LOCATIONS_PER_SEARCH);
    }

    public static int getMinLocationsPerSearch(Context context) {
        return Preferences.getInt(context, MIN_LOCATIONS_PER_SEARCH, DEFAULT_MIN_LOCATIONS_PER_SEARCH);
    }

    public static int getRefAreaRadius(Context context) {
        return Preferences.getInt(context, REF_AREA_RADIUS, DEFAULT_REF_AREA_RADIUS);
    }

    public static long getSyncInterval(Context context) {
        // Milliseconds, like responsiveness: the default is 900 * 1000 = 900000.
        return Preferences.getLong(context, SYNC_INTERVAL, DEFAULT_SYNC_INTERVAL * 1000);
    }

    public static boolean isEnableLocations(Context context) {
        return Preferences.getBoolean(context, ENABLE_LOCATIONS, DEFAULT_ENABLE_LOCATIONS);
    }

    public static boolean isLocationRequested(Context context) {
        return Preferences.getBoolean(context, LOCATION_REQUESTED, false);
    }

    /**
     * Stored as given; this setter applies no lower bound.
     */
    public static void setDefaultDwellTime(Context context, int defaultDwellTime) {
        Preferences.setInt(context, DEFAULT_DWELL_TIME, defaultDwellTime);
    }

    public static void setEnableLocations(Context context, boolean enableLocations) {
        Preferences.setBoolean(context, ENABLE_LOCATIONS, enableLocations);
    }

    public static void setLocationRequested(Context context, boolean locationRequested) {
        Preferences.setBoolean(context, LOCATION_REQUESTED, locationRequested);
    }

    /**
     * Expects milliseconds, matching getLocationResponsiveness; no lower bound is applied here.
     */
    public static void setLocationResponsiveness(Context context,
            long locationResponsiveness) {
        Preferences.setLong(context, LOCATION_RESPONSIVENESS,
                locationResponsiveness);
    }

    /**
     * Stored as given; MIN_LOCATIONS_SEARCH_RADIUS is not applied by this setter.
     */
    public static void setLocationsSearchRadius(Context context,
            int locationsSearchRadius) {
        Preferences.setInt(context, LOCATIONS_SEARCH_RADIUS,
                locationsSearchRadius);
    }

    /**
     * Stored as given; the cap at ABSOLUTE_MAX_LOCATIONS_PER_SEARCH is applied only when reading.
     */
    public static void setMaxLocationsPerSearch(Context context,
            int maxLocationsPerSearch) {
        Preferences.setInt(context, MAX_LOCATIONS_PER_SEARCH,
                maxLocationsPerSearch);
    }

    public static void setMinLocationsPerSearch(Context context,
            int minLocationsPerSearch) {
        Preferences.setInt(context, MIN_LOCATIONS_PER_SEARCH,
                minLocationsPerSearch);
    }

    public static void setRefAreaRadius(Context context, int refAreaRadius) {
        Preferences.setInt(context, REF_AREA_RADIUS, refAreaRadius);
    }

    /**
     * Milliseconds with a floor of MIN_SYNC_INTERVAL * 1000; for example, 60000 is stored as
     * 300000 and 1200000 is kept as it is.
     */
    public static void setSyncInterval(Context context, long syncInterval) {
        Preferences.setLong(context, SYNC_INTERVAL,
                Math.max(MIN_SYNC_INTERVAL * 1000, syncInterval));
    }

    /**
     * Builds the address for the locations request from the SDK's registration data.
     */
    public static class LocationsUrl extends MceServerUrl {
        public static final String LOCATIONS_PART = "locations";

        public final String getLocationsUrl(final Context cntx) {
            return getLocationsUrl(MceServerUrl.getBaseUrl(), cntx);
        }

        /**
         * Passes buildURL the segments dla, 1.0, apps, the app key, users, the user id, channels,
         * the channel id and locations, then a query string as the last argument, which is
         * "?uuid=" plus the beacons UUID or empty when no UUID is stored.
         */
        public final String getLocationsUrl(final String baseUrl, final Context cntx) {
            RegistrationDetails regDetails = MceSdk.getRegistrationClient().getRegistrationDetails(cntx);
            String uuid = IBeaconsPreferences.getBeaconsUUID(cntx);
            String parms = (uuid != null) ? "?uuid=" + uuid : "";
            String urlAsString = buildURL(baseUrl, "dla", "1.0", "apps", MceSdk.getRegistrationClient().getAppKey(cntx),
                    "users", regDetails.getUserId(), "channels",
                    regDetails.getChannelId(), LOCATIONS_PART, parms);
            return urlAsString;
        }
    }

    /**
     * Holds two Location values, a radius and a last sync time. Only lastSynched can change after
     * construction.
     */
    public static class ReferenceArea {

        private final Location location;
        private final Location realLocation;
        private final int radius;
        private Date lastSynched;

        public ReferenceArea(Location location, Location realLocation,
                int radius, Date lastSynched) {
            super();
            this.location = location;
            this.realLocation = realLocation;
            this.radius = radius;
            this.lastSynched = lastSynched;
        }

        @Override
        public String toString() {
            return "ReferenceArea{" +
                    "location=" + location +
                    ", realLocation=" + realLocation +
                    ", radius=" + radius +
                    ", lastSynched=" + Iso8601.toPrintableString(lastSynched) +
                    '}';
        }

        public Date getLastSynched() {
            return lastSynched;
        }

        public Location getLocation() {
            return location;
        }

        public int getRadius() {
            return radius;
        }

        public Location getRealLocation() {
            return realLocation;
        }

        public void setLastSynched(Date lastSynched) {
            this.lastSynched = lastSynched;
        }

    }

    /**
     * Class to keep track of current set of locations monitored.
     */
    public static class LocationsState {

        private static final String TAG = "LocationsState";

        /**
         * Ids of geofences treated as registered. Custom locations appear here with a "custom_"
         * prefix.
         */
        private final Set<String> activeGeofenceIds;
        /**
         * Ids waiting to be registered. Nothing here clears this set except geofencesAdded, one id
         * at a time.
         */
        private final Set<String> geofencesToAdd;
        /**
         * Ids waiting to be unregistered. Only geofencesRemoved takes ids out, and only those in
         * the current task.
         */
        private final Set<String> geofencesToRemove;
        /**
         * Ids of non-geofence locations from the last search; updateSearch clears this set and
         * fills it again on each call.
         */
        private final Set<String> trackedIBeaconIds;
        /**
         * Taken from the context passed to the constructor; the update methods fetch the manager
         * again with their own context.
         */
        private final GeofenceStateManager geofenceStateManager;

        /**
         * A copy of the add or remove queue made when a task starts. geofencesAdded,
         * geofencesRemoved and taskCompleted clear it.
         */
        private Set<String> currentGeofencesInTask;

        /**
         * toJson writes this flag but fromJSON does not read it, so a reloaded state always starts
         * with false.
         */
        private boolean isTaskActive;

        private Location lastSearchLocation = null;

        /**
         * -1 until a search has been recorded.
         */
        private int lastSearchRadius = -1;

        public LocationsState(Context context) {
            super();

            this.isTaskActive = false;
            this.activeGeofenceIds = new HashSet<>();
            this.geofencesToAdd = new HashSet<>();
            this.geofencesToRemove = new HashSet<>();
            this.currentGeofencesInTask = new HashSet<>();
            this.trackedIBeaconIds = new HashSet<>();

            this.geofenceStateManager = GeofenceStateManager.getInstance(context);
        }

        /**
         * Adds to the existing sets without clearing them, so calling this on a non-empty state
         * merges the two. Coordinates were saved as strings and are parsed as Float, which drops
         * precision beyond float. If latitude is present, longitude and every array key must be
         * present too, or JSONException is thrown.
         */
        public void fromJSON(JSONObject json) throws JSONException {
            if (json.has("latitude")) {
                lastSearchLocation = new Location("");
                Float lat = Float.parseFloat(json.getString("latitude"));
                Float lng = Float.parseFloat(json.getString("longitude"));
                lastSearchLocation.setLatitude(lat);
                lastSearchLocation.setLongitude(lng);
            }
            lastSearchRadius = json.getInt("radius");
            JSONArray arr = json.getJSONArray("activeIds");
            for (int i = 0; i < arr.length(); i++) {
                activeGeofenceIds.add(arr.getString(i));
            }
            arr = json.getJSONArray("toAddIds");
            for (int i = 0; i < arr.length(); i++) {
                geofencesToAdd.add(arr.getString(i));
            }
            arr = json.getJSONArray("toRemoveIds");
            for (int i = 0; i < arr.length(); i++) {
                geofencesToRemove.add(arr.getString(i));
            }
            arr = json.getJSONArray("currentTaskIds");
            for (int i = 0; i < arr.length(); i++) {
                currentGeofencesInTask.add(arr.getString(i));
            }
            arr = json.getJSONArray("trackedIBeacons");
            for (int i = 0; i < arr.length(); i++) {
                trackedIBeaconIds.add(arr.getString(i));
            }
        }

        /**
         * Callback to use when geofences are added. Moves them from toAdd to
         * active.
         *
         * @param geofences
         * @param isSetOnDevice
         */
        public void geofencesAdded(String[] geofences, boolean isSetOnDevice) {
            // Moves each given id from the add queue to the active set and marks it active in the
            // state manager with the given on-device flag. The task set is cleared even when
            // geofences is null or lists only some of its ids.
            if (geofences != null) {
                for (int i = 0; i < geofences.length; i++) {
                    this.activeGeofenceIds.add(geofences[i]);
                    this.geofencesToAdd.remove(geofences[i]);
                    this.geofenceStateManager.setGeofenceActive(geofences[i], true, isSetOnDevice);
                }
            }
            this.currentGeofencesInTask.clear();
            try {
                Logger.d(TAG, "After geofences add state is: " + this.toJson());
            } catch (JSONException e) {
            }
        }

        /**
         * Callback to use when geofences are removed. Removes them from toRemove
         * and active.
         */
        public void geofencesRemoved() {
            // Acts on the task set rather than on a parameter, so removeTaskStarted must fill it
            // first. After addTaskStarted instead, this would deactivate the ids being added.
            for (String geofence : this.currentGeofencesInTask) {
                this.activeGeofenceIds.remove(geofence);
                this.geofencesToRemove.remove(geofence);
                this.geofenceStateManager.setGeofenceActive(geofence, false, false);

            }
            this.currentGeofencesInTask.clear();
            try {
                Logger.d(TAG, "After geofences remove state is: " + this.toJson());
            } catch (JSONException e) {
            }
        }

        /**
         * Checks the updated locations and reactivates the geofence in case it's update on device
         *
         * @param locations
         */
        public void setUpdatedLocations(Context context, List<LocationApi> locations) {
            // Only ids already in the active set are touched; other locations are ignored, and the
            // last search location and radius stay unchanged.
            for (LocationApi newLocation : locations) {
                String locationApiId = newLocation.getId();
                if (newLocation instanceof CustomLocation) {
                    // custom locations get a prefix to keep their ids apart from MceGeofence ids
                    locationApiId = "custom_" + locationApiId;
                }
                if (activeGeofenceIds.contains(locationApiId)) {
                    // Geofence is in the active set: keep it active with its on-device flag
                    // and queue it for adding again.
                    GeofenceStateManager gsm = GeofenceStateManager.getInstance(context);
                    GeofenceState gs = gsm.getGeofenceState(locationApiId);
                    // Keeps the stored on-device flag; an id with no stored state is marked as not
                    // on device.
                    gsm.setGeofenceActive(locationApiId, true,gs != null && gs.isSetOnDevice());

                    geofencesToAdd.add(locationApiId);
                }
            }
        }

        /**
         * Serialises the state
         */
        public JSONObject toJson() throws JSONException {
            // Coordinates are written as strings, which fromJSON parses back.
            JSONObject ret = new JSONObject();
            if (lastSearchLocation != null) {
                ret.put("latitude", String.valueOf(lastSearchLocation.getLatitude()));
                ret.put("longitude", String.valueOf(lastSearchLocation.getLongitude()));
            }

            ret.put("radius", lastSearchRadius);

            ret.put("active", this.isTaskActive);

            JSONArray arr = new JSONArray(this.activeGeofenceIds);
            ret.put("activeIds", arr);

            arr = new JSONArray(this.geofencesToAdd);
            ret.put("toAddIds", arr);

            arr = new JSONArray(this.geofencesToRemove);
            ret.put("toRemoveIds", arr);

            arr = new JSONArray(this.currentGeofencesInTask);
            ret.put("currentTaskIds", arr);

            arr = new JSONArray(this.trackedIBeaconIds);
            ret.put("trackedIBeacons", arr);
            return ret;
        }

        /**
         * Updates the state based on new set of locations
         *
         * @param lastSearchLocation
         * @param newLocations
         */
        public void updateSearch(Context context, Location lastSearchLocation, int searchRadius,
                List<LocationApi> newLocations) {
            // Example: active {a,b} with a flagged on device, and new locations [a,c]. Then a is
            // skipped, c is queued to add, and b is queued to remove. Ids queued by earlier calls
            // stay queued, so one id can end up in both queues.
            this.trackedIBeaconIds.clear();
            this.lastSearchLocation = lastSearchLocation;
            lastSearchRadius = searchRadius;
            Set<String> newLocationIds = new HashSet<String>();
            for (LocationApi newLocation : newLocations) {
                // Anything that is neither MceGeofence nor CustomLocation is recorded as a tracked
                // iBeacon id, without a prefix, and never queued as a geofence.
                if (newLocation instanceof MceGeofence || newLocation instanceof CustomLocation) {

                    String locationApiId = newLocation.getId();
                    if (newLocation instanceof CustomLocation) {
                        // custom locations get a prefix to keep their ids apart from MceGeofence ids
                        locationApiId = "custom_" + locationApiId;
                    }

                    newLocationIds.add(locationApiId);

                    GeofenceStateManager gsm = GeofenceStateManager.getInstance(context);
                    GeofenceState gs = gsm.getGeofenceState(locationApiId);
                    // Skipped only when already active and either no stored state exists or the
                    // state is flagged on device. An active id whose state says it is not on
                    // device is queued again.
                    if (this.activeGeofenceIds.contains(locationApiId)
                            && (gs == null || gs.isSetOnDevice())) {
                        Logger.d(TAG, "Geofence add queue: ignoring already active - " + locationApiId);
                    } else {
                        Logger.d(TAG, "Geofence add queue: +" + locationApiId);
                        // verifying that the existing geofence is active on device,
                        // otherwise will queue for set on device.
                        GeofenceStateManager gsm2 = GeofenceStateManager.getInstance(context);
                        GeofenceState gs2 = gsm2.getGeofenceState(locationApiId);
                        // Marks the id active in the manager before it is registered, keeping any
                        // existing on-device flag and using false when there is no stored state.
                        gsm2.setGeofenceActive(locationApiId, true,gs2 != null && gs2.isSetOnDevice());

                        this.geofencesToAdd.add(locationApiId);
                    }
                } else {
                    this.trackedIBeaconIds.add(newLocation.getId());
                }
            }
            // Second pass: active ids missing from the new search go to the remove queue. Ids
            // still present but flagged not on device are queued to add again; an id with no
            // stored state is not re-queued here.
            for (String geofence : this.activeGeofenceIds) {
                if (!newLocationIds.contains(geofence)) {
                    this.geofencesToRemove.add(geofence);
                } else {
                    // case of re-adding geofence which were force deregistered
                    GeofenceStateManager gsm = GeofenceStateManager.getInstance(context);
                    GeofenceState gs = gsm.getGeofenceState(geofence);
                    if (gs != null && !gs.isSetOnDevice()) {
                        this.geofencesToAdd.add(geofence);
                    }
                }
            }

        }

        /**
         * Callback to use when start to add geofences. These are moved from
         * toAdd to currentGeofences.
         */
        public void addTaskStarted() {
            // Copies the add queue so that later changes to geofencesToAdd do not alter the ids of
            // the running task.
            this.currentGeofencesInTask = new HashSet<String>(this.geofencesToAdd);
        }

        /**
         * The getters return the live sets, not copies, so changes a caller makes to them change
         * this state.
         */
        public Set<String> getActiveGeofenceIds() {
            return activeGeofenceIds;
        }

        public Set<String> getCurrentGeofencesInTask() {
            return currentGeofencesInTask;
        }

        public Set<String> getGeofencesToAdd() {
            return geofencesToAdd;
        }

        public Set<String> getGeofencesToRemove() {
            return geofencesToRemove;
        }

        public Location getLastSearchLocation() {
            return lastSearchLocation;
        }

        public int getLastSearchRadius() {
            return lastSearchRadius;
        }

        public Set<String> getTrackedBeaconsIds() {
            return trackedIBeaconIds;
        }

        public boolean isTaskActive() {
            return isTaskActive;
        }

        /**
         * Callback to use when removal of geofences is started. These are moved
         * from toRemove to currentGeofences.
         */
        public void removeTaskStarted() {
            // Copies the remove queue into the task set that geofencesRemoved will act on.
            this.currentGeofencesInTask = new HashSet<String>(this.geofencesToRemove);
        }

        public void setIsTaskActive(boolean isTaskActive) {
            this.isTaskActive = isTaskActive;
        }

        /**
         * Callback to use when addition / removal is completed.
         */
        public void taskCompleted() {
            // Clears only the task set; the queues and the active set are left unchanged.
            this.currentGeofencesInTask.clear();
        }
    }

}
