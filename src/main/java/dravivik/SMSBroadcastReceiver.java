/*
 * Receives the SMS retrieval broadcast from the Google Play services SmsRetriever API and hands
 * the result to one activity. registerSmsReceiver registers a receiver with the sender permission,
 * and setup gives it the activity and callback that onReceive uses. On success the consent screen
 * is started from that activity and the callback runs; on timeout only the callback runs.
 */
package dravivik;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

public class SMSBroadcastReceiver extends BroadcastReceiver {
    public SmsCallback callback;
    public Activity activity;

    // ブロードキャストレシーバーの登録
    public static void registerSmsReceiver(Activity activity, SMSBroadcastReceiver receiver, IntentFilter intentFilter) {
        // From Android 13, a receiver must state whether it is exported. EXPORTED combined
        // with SEND_PERMISSION limits which senders can reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13以上
            activity.registerReceiver(
                    receiver,
                    intentFilter,
                    SmsRetriever.SEND_PERMISSION,
                    null,
                    Context.RECEIVER_EXPORTED);
        } else {
            // Android 12以下
            activity.registerReceiver(
                    receiver,
                    intentFilter,
                    SmsRetriever.SEND_PERMISSION,
                    null);
        }
    }

    /**
     * Called once for each handled broadcast, after success or timeout.
     */
    public interface SmsCallback{
        void onDone();
    }

    /**
     * Should run before a broadcast can arrive, since onReceive uses both stored references.
     */
    public void setup(Activity activity, SmsCallback callback){
        this.activity=activity;
        this.callback=callback;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);

            // Status codes other than SUCCESS and TIMEOUT match no case, so the callback is not
            // called for them.
            switch (status.getStatusCode()) {
                case CommonStatusCodes.SUCCESS:
                    // 同意画面のインテントを取得
                    Intent messageIntent = extras.getParcelable(SmsRetriever.EXTRA_CONSENT_INTENT);

                    // Request code 18 is what the activity receives in onActivityResult for the
                    // consent result; onDone runs right after starting it, before the user
                    // answers.
                    activity.startActivityForResult(messageIntent, 18);
                    // インタラクションの状況を開示
                    callback.onDone();
                    break;

                case CommonStatusCodes.TIMEOUT:
                    // インタラクションの状況を開示
                    callback.onDone();
                    break;
            }
        }
    }
}
