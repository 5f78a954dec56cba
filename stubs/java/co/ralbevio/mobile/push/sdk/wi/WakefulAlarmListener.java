// Stand-in for the push SDK's missing part: a listener triggered by an SDK alarm.
package co.ralbevio.mobile.push.sdk.wi;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import java.util.Map;

public abstract class WakefulAlarmListener implements AlarmListener {

    private final String name;

    protected WakefulAlarmListener(String name) {
        this.name = name;
    }

    public abstract void onWakefulTrigger(Context context, Map<String, String> property);

    public abstract void scheduleAlarms(Context context, AlarmManager alarmManager, PendingIntent pendingIntent, boolean override);

    public abstract long getMaxAge(Context context);

    public abstract Class getJobClass(Context context);
}
