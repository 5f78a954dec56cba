/*
 * Lets the app close an Activity by broadcast: sendFinishBroadcast sends an intent with action
 * APP_FINISH, register attaches a receiver with a caller-supplied filter, and onReceive finishes
 * the Activity held in the public activity field. The filter must match APP_FINISH for that
 * broadcast to arrive.
 */
package dravivik.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;


public class AppFinishBroadcastReceiver extends BroadcastReceiver {
    public Activity activity;

    public static void sendFinishBroadcast(Context context) {
        Intent intent = new Intent();
        // No component is named, so delivery depends on receivers whose filter matches this
        // action.
        intent.setAction("APP_FINISH");
        context.sendBroadcast(intent);
    }

    public static void register(Context context, AppFinishBroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            //アプリ外からのbroadcastを受け取らないようRECEIVER_NOT_EXPORTED(=4)を指定
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Versions before that level take no export flag, so the two-argument form is used.
            context.registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Drops any local registration before acting; the context registration is undone by the
        // activity's onDestroy. With no activity set, nothing else happens.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
        if (activity != null) {
            activity.finish();
        }
    }
}
