// Stand-in for the push SDK's missing part: the SDK start configuration (a value holder).
package co.ralbevio.mobile.push.sdk.api;

import co.ralbevio.mobile.push.sdk.util.Logger;

/**
 * Holds what the app sets before MceApplication.init, which copies it into the SDK preferences.
 */
public class MceSdkConfiguration {

    public enum MessagingService {
        none, fcm
    }

    private final String appKey;
    private MessagingService messagingService = MessagingService.none;
    private String baseUrl;
    private boolean invalidateExistingUser;
    private boolean autoReinitialize = true;
    private boolean sessionsEnabled;
    private int sessionTimeout = 20;
    private boolean groupNotificationsByAttribution;
    private Logger.LogLevel logLevel = Logger.LogLevel.info;
    private final LocationConfiguration locationConfiguration = new LocationConfiguration();

    public MceSdkConfiguration(String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }

    public MessagingService getMessagingService() {
        return messagingService;
    }

    public void setMessagingService(MessagingService messagingService) {
        this.messagingService = messagingService;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public boolean isInvalidateExistingUser() {
        return invalidateExistingUser;
    }

    public void setInvalidateExistingUser(boolean invalidateExistingUser) {
        this.invalidateExistingUser = invalidateExistingUser;
    }

    public boolean isAutoReinitialize() {
        return autoReinitialize;
    }

    public void setAutoReinitialize(boolean autoReinitialize) {
        this.autoReinitialize = autoReinitialize;
    }

    public boolean isSessionsEnabled() {
        return sessionsEnabled;
    }

    public void setSessionsEnabled(boolean sessionsEnabled) {
        this.sessionsEnabled = sessionsEnabled;
    }

    public int getSessionTimeout() {
        return sessionTimeout;
    }

    public void setSessionTimeout(int sessionTimeout) {
        this.sessionTimeout = sessionTimeout;
    }

    /**
     * Metrics are sent with the events task; the interval is not used on its own.
     */
    public void setMetricTimeInterval(int metricTimeInterval) {
    }

    public boolean isGroupNotificationsByAttribution() {
        return groupNotificationsByAttribution;
    }

    public void setGroupNotificationsByAttribution(boolean groupNotificationsByAttribution) {
        this.groupNotificationsByAttribution = groupNotificationsByAttribution;
    }

    public Logger.LogLevel getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(Logger.LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    /**
     * The SDK logs to logcat only; a log file is not kept.
     */
    public void setLogFile(boolean logFile) {
    }

    /**
     * Notification images are not cached by this SDK; the cache settings are accepted and unused.
     */
    public void setUseInMemoryImageCache(boolean use) {
    }

    public void setUseFileImageCache(boolean use) {
    }

    public void setInMemoryImageCacheCapacityInMB(int capacity) {
    }

    public void setFileImageCacheCapacityInMB(int capacity) {
    }

    public LocationConfiguration getLocationConfiguration() {
        return locationConfiguration;
    }

    public static class LocationConfiguration {
        private final RequestConfiguration requestConfiguration = new RequestConfiguration();
        private final SyncConfiguration syncConfiguration = new SyncConfiguration();

        public RequestConfiguration getRequestConfiguration() {
            return requestConfiguration;
        }

        public SyncConfiguration getSyncConfiguration() {
            return syncConfiguration;
        }
    }

    /**
     * Location request settings; intervals in seconds, displacement in meters.
     */
    public static class RequestConfiguration {
        long interval;
        long fastestInterval;
        float smallestDisplacement;
        int priority;

        public void setInterval(long interval) {
            this.interval = interval;
        }

        public void setFastestInterval(long fastestInterval) {
            this.fastestInterval = fastestInterval;
        }

        public void setSmallestDisplacement(float smallestDisplacement) {
            this.smallestDisplacement = smallestDisplacement;
        }

        public void setPriority(int priority) {
            this.priority = priority;
        }
    }

    /**
     * Location sync settings; interval and responsiveness in seconds, radius in meters.
     */
    public static class SyncConfiguration {
        private long syncInterval = -1;
        private int syncRadius = -1;
        private long locationResponsiveness = -1;
        private int minLocationsForSearch = -1;
        private int maxLocationsForSearch = -1;

        public long getSyncInterval() {
            return syncInterval;
        }

        public void setSyncInterval(long syncInterval) {
            this.syncInterval = syncInterval;
        }

        public int getSyncRadius() {
            return syncRadius;
        }

        public void setSyncRadius(int syncRadius) {
            this.syncRadius = syncRadius;
        }

        public long getLocationResponsiveness() {
            return locationResponsiveness;
        }

        public void setLocationResponsiveness(long locationResponsiveness) {
            this.locationResponsiveness = locationResponsiveness;
        }

        public int getMinLocationsForSearch() {
            return minLocationsForSearch;
        }

        public void setMinLocationsForSearch(int minLocationsForSearch) {
            this.minLocationsForSearch = minLocationsForSearch;
        }

        public int getMaxLocationsForSearch() {
            return maxLocationsForSearch;
        }

        public void setMaxLocationsForSearch(int maxLocationsForSearch) {
            this.maxLocationsForSearch = maxLocationsForSearch;
        }
    }
}
