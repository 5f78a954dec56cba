/*
 * Receives Firebase data messages, checks them against favourites from FavoriteStore and posts a
 * notification that opens PushBaseActivity. handleRemoteMessage copies the payload into static and
 * instance fields, chooses favourites by type, joins their shop IDs and builds shop details, then
 * calls showNotification, which builds the intent and notification from those fields. When the
 * push posting mode is "1", a PostingDialogActivity is also started and the app singleton records
 * this class. New tokens are handed on for push registration.
 */
package dravivik.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.izumi.app.chirashi.android.R;

import dravivik.PostingDialogActivity;
import dravivik.PushBaseActivity;
import dravivik.ShufooAspApp;

import unnamed.DatabaseManager;
import unnamed.FavoriteStore;
import unnamed.FavoriteTask;
import unnamed.ListUtils;
import unnamed.PermissionUtils;
import unnamed.CursorParser;
import unnamed.DebugLog2;
import unnamed.ShopDetail;
import unnamed.StringUtils;
import unnamed.FavoriteShop;

/**
 * showNotification and handleRemoteMessage are final, so a subclass can change routing in
 * onMessageReceived but not how messages are filtered or shown.
 */
public class FcmMessagingService extends FirebaseMessagingService {

    /**
     * Static, so these outlive a single call and are shared by all instances; each handled message
     * overwrites them, and showNotification reads them instead of parameters, so it must run after
     * handleRemoteMessage fills them for the same message.
     */
    public static String updates, shopId, minicat, contentId;
    public static ArrayList<ShopDetail> shopDetailsInfo;
    public String message, type;

    @Override
    public void onNewToken(String token) {
        //新しいトークンを登録する
        PermissionUtils.sendPushRegistration(FcmMessagingService.this, token);
    }

    /**
     * Picks the launch intent, notification ID and channel by exact type, posts the notification,
     * then optionally starts the posting dialog with the same extras.
     */
    public final void showNotification(Context context, String message, String type) {
        final String DIALOG_SETTING_ON = "1";

        NotificationManager mNotificationManager;
        PendingIntent pending = null;
        int notificationId = 0, channelId = 0;
        Intent alertIntent = null;

        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (type.equals("chirashi")) {

            alertIntent = new Intent(context, PushBaseActivity.class);
            alertIntent.putExtra("shopDetailsInfo", shopDetailsInfo);
            alertIntent.putExtra("shopId", shopId);
            alertIntent.putExtra("updates", updates);
            alertIntent.putExtra("message", message);
            alertIntent.putExtra("key_push_decision", true);
            alertIntent.putExtra("type", type);
            alertIntent.putExtra("type_log", "chirashi");
            alertIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Each type has a fixed notification ID that doubles as the PendingIntent request
            // code, so a new message of the same type replaces the earlier tray entry and
            // FLAG_CANCEL_CURRENT drops the old intent, leaving the newest extras.
            notificationId = 300020;
            pending = PendingIntent.getActivity(context, notificationId, alertIntent, (PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            channelId = R.string.channel_id_chirashi;

        } else if (type.equals("minifav")) {

            alertIntent = new Intent(context, PushBaseActivity.class);
            alertIntent.putExtra("shopDetailsInfo", shopDetailsInfo);
            alertIntent.putExtra("shopId", shopId);
            alertIntent.putExtra("minicat", minicat);
            alertIntent.putExtra("message", message);
            alertIntent.putExtra("key_push_decision", false);
            alertIntent.putExtra("type", type);
            alertIntent.putExtra("type_log", "minifav");
            alertIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            notificationId = 300021;
            pending = PendingIntent.getActivity(context, notificationId, alertIntent, (PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            channelId = R.string.channel_id_minichira;

        } else if (type.equals("oshirase")) {

            alertIntent = new Intent(context, PushBaseActivity.class);
            alertIntent.putExtra("shopDetailsInfo", shopDetailsInfo);
            alertIntent.putExtra("shopId", shopId);
            // The oshirase intent sends the fixed minicat "4", not the minicat from the payload.
            alertIntent.putExtra("minicat", "4");
            alertIntent.putExtra("contentid", contentId);
            alertIntent.putExtra("message", message);
            alertIntent.putExtra("key_push_decision", false);
            alertIntent.putExtra("type", type);
            alertIntent.putExtra("type_log", "shoposhirase");
            alertIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            notificationId = 400020;
            pending = PendingIntent.getActivity(context, notificationId, alertIntent, (PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            channelId = R.string.channel_id_shop_oshirase;

        } else if (type.equals("idoshirase")) {

            // The two content types carry no shop data, only contentid and the message, and share
            // one channel while keeping distinct IDs 400021 and 400022.
            alertIntent = new Intent(context, PushBaseActivity.class);
            alertIntent.putExtra("contentid", contentId);
            alertIntent.putExtra("message", message);
            alertIntent.putExtra("key_push_decision", false);
            alertIntent.putExtra("type", type);
            alertIntent.putExtra("type_log", "idoshirase");
            alertIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            notificationId = 400021;
            pending = PendingIntent.getActivity(context, notificationId, alertIntent, (PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            channelId = R.string.channel_id_all_oshirase;

        } else if (type.equals("alloshirase")) {

            alertIntent = new Intent(context, PushBaseActivity.class);
            alertIntent.putExtra("contentid", contentId);
            alertIntent.putExtra("message", message);
            alertIntent.putExtra("key_push_decision", false);
            alertIntent.putExtra("type", type);
            alertIntent.putExtra("type_log", "alloshirase");
            alertIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            notificationId = 400022;
            pending = PendingIntent.getActivity(context, notificationId, alertIntent, (PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            channelId = R.string.channel_id_all_oshirase;

        }

        // The title uses app_name from the push SDK's resource class rather than the app's own R.
        String appName = context.getResources().getString(co.ralbevio.mobile.push.sdk.R.string.app_name);

        Notification notification = null;

        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
        bigStyle.bigText(message);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, getString(channelId));
        // The vibration pattern alternates off and on in milliseconds: no delay, then 200 on, 100
        // off, 200 on, 100 off, 200 on; auto-cancel is off, so tapping does not remove the
        // notification.
        builder.setSmallIcon(R.drawable.push_icon)
                .setColor(ContextCompat.getColor(context, R.color.push_icon_color))
                .setContentTitle(appName)
                .setStyle(bigStyle)
                .setWhen(System.currentTimeMillis())
                .setContentText(message)
                .setAutoCancel(false)
                .setVibrate(new long[]{0, 200, 100, 200, 100, 200})
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI);

        builder.setContentIntent(pending);

        notification = builder.build();


        mNotificationManager.notify(notificationId, notification);

        String favPush = FavoriteTask.getPushPostingMode(context);

        if (DIALOG_SETTING_ON.equals(favPush)) {

            Intent alertDialogIntent = new Intent(context, PostingDialogActivity.class);
            // Copies every extra from the notification intent, so the dialog gets the same shop,
            // message and type data.
            alertDialogIntent.putExtras(alertIntent);
            // NEW_TASK is required because this starts an activity from a non-activity context.
            alertDialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(alertDialogIntent);

        }

    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        handleRemoteMessage(message);
    }

    /**
     * Returns early, with nothing posted, when type is empty, when minifav or oshirase lack
     * shopid, when no favourites are found, or when the content types lack contentid.
     */
    public final void handleRemoteMessage(RemoteMessage remoteMessage){
        DebugLog2.logMessage("call FcmMessagingService#onMessage()");

        Map<String,String> pushData = remoteMessage.getData();
        message = pushData.get("message");
        type = pushData.get("type");
        updates = pushData.get("updates");
        shopId = pushData.get("shopid");
        minicat = pushData.get("minicat");
        contentId = pushData.get("contentid");

        if (TextUtils.isEmpty(type)) {
            return;
        }

        List<FavoriteShop> favoriteList = null;
        boolean isIDoshirase = false;
        // Runs before the FavoriteStore lookups below on every typed message, including the
        // content types that skip them.
        DatabaseManager.init(this);

        // chirashi takes all favourites; minifav and oshirase only those for the payload's shop
        // ID.
        if ("chirashi".equals(type)) {

            favoriteList = FavoriteStore.getFavorites();

        } else if ("minifav".equals(type)) {

            if (StringUtils.isEmpty(shopId)) {
                return;
            }

            favoriteList = FavoriteStore.getFavoritesByShopId(shopId);

        } else if ("oshirase".equals(type)) {

            if (StringUtils.isEmpty(shopId)) {
                return;
            }

            favoriteList = FavoriteStore.getFavoritesByShopId(shopId);

        } else if ("idoshirase".equals(type) || "alloshirase".equals(type)) {

            // These two types bypass the favourite check and instead need a content ID.
            isIDoshirase = true;

        }

        if (!isIDoshirase) {

            if (ListUtils.isEmpty(favoriteList)) {
                return;
            }

            StringBuilder shopBuilder = new StringBuilder();

            for (FavoriteShop favoriteData : favoriteList) {

                shopBuilder.append(favoriteData.getShopId());

                // Adds a comma unless the element sits at the last index, so IDs 12, 34 and 56
                // join as "12,34,56".
                if (favoriteList.indexOf(favoriteData) != (favoriteList.size() - 1)) {
                    shopBuilder.append(",");
                }

            }

            // The joined IDs replace the single shopid from the payload, and showNotification
            // later puts this value into the intent.
            shopId = shopBuilder.toString();
            shopDetailsInfo = new ArrayList<>();
            // Shop details are built from the same favourite list and passed on as the
            // shopDetailsInfo extra.
            shopDetailsInfo = CursorParser.toShopDetails(this, favoriteList);

        } else {

            if (TextUtils.isEmpty(contentId)) {
                return;
            }

        }

        // Posted only after every check above has passed.
        showNotification(this, message, type);

        //プッシュ通知のダイアログ表示設定が「ON」の場合
        String favPush = FavoriteTask.getPushPostingMode(ShufooAspApp.getInstance().getApplicationContext());
        // Read again from the application context after the notification, with the same "1" test
        // as the dialog check in showNotification.
        if("1".equals(favPush) == true){
            // Records this service class on the app singleton only when dialog mode is on.
            ShufooAspApp.getInstance().activityClass = FcmMessagingService.class;
        }

        return;
    }
}
