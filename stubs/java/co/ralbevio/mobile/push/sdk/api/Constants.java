// Stand-in for the push SDK's missing part: the kinds of SDK feedback broadcast.
package co.ralbevio.mobile.push.sdk.api;

public class Constants {

    public static class Feedback {

        /**
         * The intent action of every feedback broadcast; MceBroadcastReceiver subclasses declare it.
         */
        public static final String ACTION = "co.ralbevio.mobile.push.sdk.NOTIFIER";
        public static final String EXTRA_BROADCAST_ACTION = "co.ralbevio.mobile.push.sdk.BROADCAST_ACTION";

        public enum BroadcastAction {
            SDK_REGISTERED, SDK_REGISTRATION_CHANGED, SDK_REGISTRATION_UPDATED, ACTION_NOT_YET_REGISTERED,
            MESSAGING_SERVICE_REGISTERED, EVENTS_SEND, ATTRIBUTES_OPERATION, MESSAGE, NOTIFICATION_ACTION,
            INBOX_COUNT_UPDATE, SESSION_START, SESSION_END
        }
    }
}
