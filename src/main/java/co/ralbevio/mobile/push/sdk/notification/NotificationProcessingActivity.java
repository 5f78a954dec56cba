/*
 * Relays a notification tap. Each intent it receives, on creation or when re-delivered through
 * onNewIntent, has its extras copied into a broadcast to NotifActionReceiver, and then the
 * activity finishes without showing any content of its own.
 */
package co.ralbevio.mobile.push.sdk.notification;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class NotificationProcessingActivity extends AppCompatActivity {

    private void processNotification(Intent intent) {
        Intent processIntent = new Intent(this, NotifActionReceiver.class);
        processIntent.putExtras(intent);
        sendBroadcast(processIntent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        processNotification(intent);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        processNotification(intent);
    }
}
