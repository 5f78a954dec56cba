package dravivik.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import dravivik.ShufooAspApp;

import unnamed.AppLifecycle;

public class HomeBroadcastReceiver extends BroadcastReceiver {
    public Activity activity;

    public static void register(Context context, HomeBroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Drops any local registration; the context registration is undone by the activity's
        // onDestroy. activity must be assigned before registering. The app is marked inactive only when that activity is not
        // already finishing.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
        if (!activity.isFinishing()) {
            AppLifecycle.setActive(ShufooAspApp.getInstance(), false);
        }
    }
}
