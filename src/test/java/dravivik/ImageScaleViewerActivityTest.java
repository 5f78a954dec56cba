/*
 * Robolectric tests of ImageScaleViewerActivity, reached the way a shop page reaches it, through
 * MinichiraScaleViewerActivity.showScaleViewer. Images come from the server that StandInServer
 * starts once for the class. open builds a plain Activity as the caller, takes the intent it
 * started and builds the viewer from that intent. waitFor polls while draining the main looper, so
 * a load that finishes later can post its result. One test expects a drawable and a hidden
 * progress bar, the other the network error dialog.
 */
package dravivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import jp.co.izumi.app.chirashi.android.R;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ImageScaleViewerActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    static ImageScaleViewerActivity open(String url) {
        // The caller is a bare Activity, so the viewer gets only the extras that showScaleViewer
        // puts on its intent.
        Activity shopPage = Robolectric.buildActivity(Activity.class).setup().get();
        MinichiraScaleViewerActivity.showScaleViewer(shopPage, url);
        Intent intent = shadowOf(shopPage).getNextStartedActivity();
        return Robolectric.buildActivity(ImageScaleViewerActivity.class, intent).setup().get();
    }

    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // It polls at most 400 rounds of 25 ms, about 10 seconds. A timeout returns silently and
        // leaves the failure to the assertions that follow.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void miniFlyerImageIsShownZoomable() throws Exception {
        final ImageScaleViewerActivity viewer = open("https://image-cache.example/mini/m1001_l.png");
        final ImageView image = (ImageView) viewer.findViewById(R.id.scale_image);
        // Success is judged by the drawable being set. The progress bar must be GONE by then.
        waitFor(() -> image.getDrawable() != null);
        assertNotNull(image.getDrawable());
        assertEquals(View.GONE, viewer.findViewById(R.id.progress_bar_default).getVisibility());
    }

    @Test
    public void loadErrorShowsTheNetworkMessage() throws Exception {
        // This URL is one the viewer cannot show as an image; the test expects the error path.
        final ImageScaleViewerActivity viewer = open("https://image-cache.example/mini/none.html");
        // The activity's errorDialog field is polled directly. The dialog must be showing with the
        // network message.
        waitFor(() -> viewer.errorDialog != null);
        AlertDialog dialog = viewer.errorDialog;
        assertTrue(dialog.isShowing());
        assertEquals(viewer.getString(R.string.message_network_non), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
