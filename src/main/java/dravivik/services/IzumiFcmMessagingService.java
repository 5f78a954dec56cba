/*
 * Routes each incoming message: those the push SDK's FcmApi recognises go to its handler with the
 * application context, and all others fall through to the favourite filtering of
 * FcmMessagingService.
 */
package dravivik.services;

import android.content.Context;

import co.ralbevio.mobile.push.sdk.api.fcm.FcmApi;

import com.google.firebase.messaging.RemoteMessage;

/**
 * <h1>FCMメッセージを受け取るためのサービスクラス</h1>
 *
 */
public class IzumiFcmMessagingService extends FcmMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (FcmApi.isFcmMessage(remoteMessage)) {
            Context context = getApplicationContext();
            FcmApi.handleMceFcmMessage(context, remoteMessage);
        } else {
            super.onMessageReceived(remoteMessage);
        }
    }
}
