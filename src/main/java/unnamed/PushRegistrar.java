/*
 * Fetches the current Firebase messaging token asynchronously and, on success, sends it to the
 * push server on a new thread.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * プッシュ通知の登録
 */
public class PushRegistrar {

    /**
     * FCMのトークンを取得し、プッシュ通知サーバに登録する。登録は通信を待つため別スレッドで行う。
     */
    public static void register(final Context context) {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(final Task<String> task) {
                // On failure, the error is logged and nothing is registered. No retry is made
                // here.
                if (!task.isSuccessful()) {
                    DebugLog2.logThrowable(task.getException());
                    return;
                }
                // Task listeners added without an executor run on the main thread, so the network
                // call is moved off it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        PermissionUtils.sendPushRegistration(context, task.getResult());
                    }
                }).start();
            }
        });
    }
}
