/*
 * Calls OshiraseFetcher.fetch against StandInServer and copies the listener's list and error into
 * final locals, which the callback can write. It then polls the main looper for up to 400 rounds
 * of 25 ms.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.server.StandInServer;

/** The all-notice list: notices on show for everyone and for the user's area. */
@RunWith(RobolectricTestRunner.class)
public class OshiraseFetcherTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @Test
    public void listHoldsNoticesForTheAreaStillOnShow() throws Exception {
        final ArrayList<ContentsBean> got = new ArrayList<>();
        final Exception[] error = new Exception[1];
        final boolean[] done = new boolean[1];
        new OshiraseFetcher().fetch(RuntimeEnvironment.getApplication(), new OshiraseFetcher.OshiraseFetchListener() {
            @Override
            public void onFetchResult(ArrayList<ContentsBean> list, Exception e) {
                got.addAll(list);
                error[0] = e;
                done[0] = true;
            }
        }, "34", "", 480, false);
        // The loop stops when the callback sets done or after about 10 seconds. A timeout leaves
        // got empty, and the size assertion then reports 0.
        for (int i = 0; i < 400 && !done[0]; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(error[0]);
        // Three notices are expected. Index 1 has content id n2002, and the thumbnail at index 0
        // is an absolute URL under the image-cache host.
        assertEquals(3, got.size());
        assertEquals("n2002", got.get(1).getContentId());
        assertEquals("https://image-cache.example/oshirase/n2001.png", got.get(0).getThumbnailUrl());
    }
}
