// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (host service not here): the
// device's messaging token, made once and kept in this app's preferences.
package com.google.firebase.messaging;

import android.app.Application;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /**
     * The token is made on the device and returned in an already finished task, whereas the real
     * getToken gets it from FCM asynchronously.
     */
    public Task<String> getToken() {
        try {
            Application application = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            SharedPreferences preferences = application.getSharedPreferences("com.google.firebase.messaging", 0);
            String token = preferences.getString("token", null);
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "") + ":" + application.getPackageName();
                preferences.edit().putString("token", token).commit();
            }
            return Tasks.forResult(token);
        } catch (ReflectiveOperationException e) {
            return Tasks.forException(e);
        }
    }
}
