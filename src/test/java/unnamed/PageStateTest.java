/*
 * Calls PageState.load with a listener twice on the same activity: the first call reports that the
 * dialog should show and the second does not. The one-argument load then returns the response kept
 * from those calls. PageState.sLastResponse is static and is reset after each test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.ArrayList;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import standin.server.StandInServer;

/** The notice page: shown once per version of the page on the server. */
@RunWith(RobolectricTestRunner.class)
public class PageStateTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @After
    public void forget() {
        // The static field would otherwise carry the kept response into the next test.
        PageState.sLastResponse = null;
    }

    /**
     * Returns {error, showDialog, response} from the first callback. If none arrives within about
     * 10 seconds, results.get(0) throws IndexOutOfBoundsException.
     */
    static Object[] check(Activity activity) throws InterruptedException {
        final ArrayList<Object[]> results = new ArrayList<>();
        new PageState().load(activity, new PageState.PageListener() {
            @Override
            public void onLoadFinished(Exception error, boolean showDialog, ApiResponse response) {
                results.add(new Object[] {error, showDialog, response});
            }
        });
        for (int i = 0; i < 400 && results.isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return results.get(0);
    }

    @Test
    public void newNoticeIsShownOnceAndKeptForTheDialog() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Object[] first = check(activity);
        assertNull(first[0]);
        assertTrue((Boolean) first[1]);
        assertEquals(PageState.NOTICE_URL, ((ApiResponse) first[2]).getUrl());
        // The same page on the same activity a second time reports showDialog false.
        assertFalse((Boolean) check(activity)[1]);
        // The one-argument form returns a response directly, with no listener; after the loads
        // above it has NOTICE_URL.
        assertEquals(PageState.NOTICE_URL, new PageState().load(activity).getUrl());
    }
}
