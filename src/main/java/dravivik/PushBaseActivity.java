/*
 * Entry point for push taps: onCreate initializes the app and, when the intent carries a non-empty
 * type, broadcasts a finish signal and calls routeToNotification. routeToNotification picks the
 * target activity for the type, copies all extras into its intent, starts it as the root of a new
 * task, sends a push log through ApiRequests and finishes the caller. Unknown types only finish
 * the caller, while null or empty input returns without finishing.
 */
package dravivik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import lib.shufoo.net.api.listener.RetrofitFullResponseListener;

import dravivik.receivers.AppFinishBroadcastReceiver;
import retrofit2.Call;
import retrofit2.Response;

import unnamed.ApiRequests;
import unnamed.DebugLog2;
import unnamed.AppInitializer;

/**
 * プッシュ通知用
 *
 */
public class PushBaseActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppInitializer.initialize(this);

        Intent intent = getIntent();
        // Without an intent or a type, onCreate returns without routing and without finishing.
        if(intent == null) {
            return;
        }

        String notificationType = intent.getStringExtra("type");
        if(TextUtils.isEmpty(notificationType)){
            return;
        }

        // プッシュを起動した場合
        ShufooAspApp app = ShufooAspApp.getInstance();

        // 汎用プロセス終了のブロードキャスト送信
        AppFinishBroadcastReceiver.sendFinishBroadcast(app);

        // 遷移分岐
        routeToNotification(this, intent);
    }

    /**
     * プッシュ通知のタイプによってどの画面に転送を行う。
     * @param currentActivity
     * @param intent
     */
    public static void routeToNotification(Activity currentActivity, Intent intent){
        if(currentActivity == null){
            return;
        }

        if(intent == null){
            return;
        }

        Bundle extra = intent.getExtras();
        if(extra == null){
            return;
        }

        String type = extra.getString("type");
        if(TextUtils.isEmpty(type)){
            return;
        }

        Intent activityIntent = null;
        // Each known type maps to one activity; idoshirase and alloshirase both open
        // OshiraseAllNotifiCationActivity.
        if("chirashi".equals(type)){
            activityIntent = new Intent(currentActivity, ChirashiNotifiCationActivity.class);
        } else if("minifav".equals(type)) {
            activityIntent = new Intent(currentActivity, MinichiraNotifiCationActivity.class);
        } else if("oshirase".equals(type)) {
            activityIntent = new Intent(currentActivity, OshiraseNotifiCationActivity.class);
        } else if("idoshirase".equals(type)) {
            activityIntent = new Intent(currentActivity, OshiraseAllNotifiCationActivity.class);
        } else if("alloshirase".equals(type)) {
            activityIntent = new Intent(currentActivity, OshiraseAllNotifiCationActivity.class);
        } else {
            // 処理が定義されていない通知の場合は終了させる
            currentActivity.finish();
            return;
        }

        // Intentにエキストラを付ける
        activityIntent.putExtras(intent);
        // NEW_TASK with CLEAR_TASK clears the existing task, so the target becomes its only
        // activity.
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        currentActivity.startActivity(activityIntent);

        // The push log is sent after the target starts; its result is only logged and does not
        // affect navigation.
        ApiRequests.sendPushLog(intent, new RetrofitFullResponseListener<Object>() {
            @Override
            public void onFailure(String message, int code, Call<Object> call, Throwable t) {
                DebugLog2.logThrowable(t);
            }

            @Override
            public void onSuccess(Call<Object> call, Response<Object> response) {
                DebugLog2.logMessage("sendLaunchFromPush response:" + response.body());
            }
        });

        // The caller finishes after the target has been started and the log request has been made.
        currentActivity.finish();
    }



}
