// Stand-in for the push SDK's missing part: the listener of a queued task.
package co.ralbevio.mobile.push.sdk.wi;

import android.content.Context;

public interface QueueAlarmListener extends AlarmListener {

    /**
     * Preference key prefix of a listener's retry count.
     */
    String BACKOFF_PREFIX = "backoff.";

    void cancelBackOff(Context context);

    Class getJobClass(Context context);
}
