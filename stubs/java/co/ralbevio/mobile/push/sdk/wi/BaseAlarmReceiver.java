// Stand-in for the push SDK's missing part: the receiver of SDK alarms.
package co.ralbevio.mobile.push.sdk.wi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import co.ralbevio.mobile.push.sdk.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * The alarm intent's action is the listener's class name.
 */
public class BaseAlarmReceiver extends BroadcastReceiver {

    private static final String TAG = "BaseAlarmReceiver";

    public static AlarmListener getListener(String className) throws Exception {
        return (AlarmListener) Class.forName(className).newInstance();
    }

    public static Intent createIntent(Context context, AlarmListener listener) {
        return new Intent(context, BaseAlarmReceiver.class).setAction(listener.getClass().getName());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            AlarmListener listener = getListener(intent.getAction());
            if (listener instanceof WakefulAlarmListener) {
                Map<String, String> property = new HashMap<>();
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    for (String key : extras.keySet()) {
                        property.put(key, String.valueOf(extras.get(key)));
                    }
                }
                ((WakefulAlarmListener) listener).onWakefulTrigger(context, property);
            }
        } catch (Exception e) {
            Logger.e(TAG, "Failed to run alarm " + intent.getAction(), e);
        }
    }
}
