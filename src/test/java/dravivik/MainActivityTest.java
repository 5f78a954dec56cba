/*
 * Checks start-up from the launcher. The manifest's Application, ShufooAspApp, must have finished
 * its set-up before the test reads it, and MainActivity must only pass a view intent on to
 * LaunchActivity and finish. The test inspects the application singleton, the notification
 * channels registered with NotificationManager, and the intent MainActivity started.
 */
package dravivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.izumi.app.chirashi.android.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherStartsTheAppAndHandsOverToTheTopScreen() {
        Context app = RuntimeEnvironment.getApplication();
        // the Application from the manifest ran its start-up
        assertSame(app, ShufooAspApp.getInstance());
        // The analytics field is filled during application start-up, before any activity exists.
        assertNotNull(ShufooAspApp.getInstance().analytics);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each of the four channel ids, read from string resources, must name a channel that
        // start-up created.
        for (int id : new int[] {R.string.channel_id_chirashi, R.string.channel_id_all_oshirase,
                R.string.channel_id_shop_oshirase, R.string.channel_id_minichira}) {
            assertNotNull(manager.getNotificationChannel(app.getString(id)));
        }

        // The package's real launcher intent, turned into a view intent carrying a deep-link URI.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        launcher.setAction(Intent.ACTION_VIEW).setData(Uri.parse("izumichirashiinfo://1001/2001"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("izumichirashiinfo://1001/2001", next.getDataString());
        // The default false means a missing IS_APP_LAUNCH extra fails the check instead of
        // passing.
        assertTrue(next.getBooleanExtra("IS_APP_LAUNCH", false));
        assertTrue(main.isFinishing());
    }
}
