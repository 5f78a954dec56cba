/*
 * Checks that WebControllerActivity chooses its page and title from the integer WEB_ACCESS_KEY
 * extra: key 2 loads the licence page bundled as a raw resource, and an intent without the key
 * closes the screen.
 */
package dravivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jp.co.izumi.app.chirashi.android.R;

import static org.robolectric.Shadows.shadowOf;

/** Licences screen, opened from the settings' licence row with WEB_ACCESS_KEY=2. */
@RunWith(RobolectricTestRunner.class)
public class WebControllerActivityTest {

    @Test
    public void licenceKeyShowsLicencePage() {
        // The key must be an int extra, not a string.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebControllerActivity.class).putExtra("WEB_ACCESS_KEY", 2);
        WebControllerActivity activity = Robolectric.buildActivity(WebControllerActivity.class, intent).setup().get();

        WebView webView = activity.findViewById(R.id.webControllerView);
        // An android_res address means the page is read from the app's own resources rather than
        // the network.
        assertEquals("file:///android_res/raw/web_licenses.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals(activity.getString(R.string.web_controller_title_licence),
                ((TextView) activity.findViewById(R.id.webControllerTitle)).getText().toString());

        // The back button finishes the screen on the spot.
        activity.findViewById(R.id.webControllerBack).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unknownKeyCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebControllerActivity.class);
        // Only create() runs, so the activity finishes during onCreate, before it is started or
        // resumed.
        ActivityController<WebControllerActivity> controller = Robolectric.buildActivity(WebControllerActivity.class, intent).create();
        assertTrue(controller.get().isFinishing());
    }
}
