// Stand-in for the push SDK's missing part: stops the SDK's scheduled work.
package co.ralbevio.mobile.push.sdk.alarm;

import android.content.Context;

import co.ralbevio.mobile.push.sdk.task.MceSdkTaskScheduler;
import co.ralbevio.mobile.push.sdk.util.Logger;

public class AlarmHelper {

    private static final String TAG = "AlarmHelper";

    public static void disableSdkAlarms(Context context) {
        Logger.w(TAG, "Disabling SDK alarms");
        MceSdkTaskScheduler.cancelAll();
    }
}
