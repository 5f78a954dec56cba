/*
 * Registers AppFinishBroadcastReceiver for a plain activity under the APP_FINISH filter, sends the
 * finish broadcast through the application context and checks that the activity finishes. @Config
 * uses the plain Application class, so the app's own Application is not created for this test.
 */
package dravivik.receivers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppFinishBroadcastReceiverTest {

    /** The app-finish broadcast (sent when a push dialog closes) finishes the screen that registered for it. */
    @Test
    public void finishBroadcastFinishesRegisteredActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppFinishBroadcastReceiver receiver = new AppFinishBroadcastReceiver();
        // The receiver finishes the activity held in this field, so the field must be set before
        // the broadcast is sent.
        receiver.activity = activity;
        AppFinishBroadcastReceiver.register(activity, receiver, new IntentFilter("APP_FINISH"));

        AppFinishBroadcastReceiver.sendFinishBroadcast(activity.getApplicationContext());
        // The broadcast is delivered on the main looper, so the looper must idle before the check.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
    }
}
