// Stand-in for the push SDK's missing part: token access and the SDK feedback broadcast.
package co.ralbevio.mobile.push.sdk.messaging;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import co.ralbevio.mobile.push.sdk.api.Constants;
import co.ralbevio.mobile.push.sdk.util.Logger;

public class MessagingManager {

    private static final String TAG = "MessagingManager";

    public static final Object MESSAGING_SYNC = new Object();

    public static boolean hasRegistrationToken(Context context) {
        return !MessagingPreferences.getRegistrationId(context).isEmpty();
    }

    public static String getRegistrationId(Context context) {
        return MessagingPreferences.getRegistrationId(context);
    }

    /**
     * Sends the feedback kind and extras to this app's MceBroadcastReceiver subclasses.
     */
    public static void broadcastFeedback(Context context, Constants.Feedback.BroadcastAction action, Bundle extras, String permission) {
        Logger.d(TAG, "Broadcasting feedback " + action);
        Intent intent = new Intent(Constants.Feedback.ACTION);
        intent.setPackage(context.getPackageName());
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra(Constants.Feedback.EXTRA_BROADCAST_ACTION, action.name());
        context.sendBroadcast(intent, permission);
    }
}
