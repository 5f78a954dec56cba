// Stand-in for the push SDK's missing part: schedules and cancels SDK alarms.
package co.ralbevio.mobile.push.sdk.wi;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

public class AlarmScheduler {

    private final AlarmManager alarmManager;

    public AlarmScheduler(Context context) {
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    public void schedule(Context context, WakefulAlarmListener listener) {
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, BaseAlarmReceiver.createIntent(context, listener),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        listener.scheduleAlarms(context, alarmManager, pendingIntent, true);
    }

    public void cancel(Context context, AlarmListener listener) {
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, BaseAlarmReceiver.createIntent(context, listener),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pendingIntent != null) {
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }
}
