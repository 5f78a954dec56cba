/*
 * Runs three parsers with no activity against StandInServer: ShopDetailParser with a callback,
 * ShopListParser with a loading flag, and SetNiceResponseHandler with an inProgress flag. Each
 * test waits with await, which polls the main looper until its condition holds, and then reads the
 * results from fields.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.server.StandInServer;

import dravivik.LaunchActivity;

/** The XML feeds through the app's parsers, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class XmlFeedsTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @Before
    public void device() {
        // a device has an ANDROID_ID; the suid is made from it
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "standin-device");
    }

    /**
     * Up to 400 rounds of 25 ms. A timeout is not reported here, so the assertions that follow are
     * what fail.
     */
    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400 && !done.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void shopDetailParserDeliversShopsAndFlyers() throws Exception {
        final ArrayList<Object[]> results = new ArrayList<>();
        // The cast fixes which constructor receives the null.
        ShopDetailParser parser = new ShopDetailParser((LaunchActivity) null, 1);
        // The callback is set before setShopId, because the test starts waiting for results right
        // after that call.
        parser.callback = new ShopDetailParser.Callback() {
            @Override
            public void onResult(ArrayList<Chirashi2> chirashis, ArrayList<FavoriteEntry> shops, Exception error) {
                results.add(new Object[] {chirashis, shops, error});
            }
        };
        parser.setShopId("1001,1003");
        await(() -> !results.isEmpty());
        assertNull(results.get(0)[2]);
        ArrayList<FavoriteEntry> shops = (ArrayList<FavoriteEntry>) results.get(0)[1];
        ArrayList<Chirashi2> chirashis = (ArrayList<Chirashi2>) results.get(0)[0];
        assertEquals(2, shops.size());
        assertEquals("1003", shops.get(1).getShopId());
        // Shops 1001 and 1003 give two shops and two flyers in total; the first flyer has content
        // id 9500101.
        assertEquals(2, chirashis.size());
        assertEquals("9500101", chirashis.get(0).getContentId());
    }

    @Test
    public void shopListParserPagesShopsNearestFirst() throws Exception {
        final ShopListParser parser = new ShopListParser((LaunchActivity) null, 0);
        parser.loadNearby(34.3541, 132.4669, 1);
        await(() -> !parser.loading);
        // The available count is 34, more than the page, while shops holds the page in
        // nearest-first order, with 1003 at index 0 and 1004 at index 3.
        assertEquals(34, parser.getAvailableCount());
        assertEquals("1003", parser.shops.get(0).getShopId());
        assertEquals("1004", parser.shops.get(3).getShopId());
    }

    @Test
    public void likeCountsOncePerUser() throws Exception {
        final SetNiceResponseHandler handler = new SetNiceResponseHandler(null);
        handler.requestNice("m3001", "1003", null);
        handler.requestNice("m3002", "1004", null);
        await(() -> !handler.inProgress);
        // After two back-to-back requests, miniId is still m3001, so the second request made while
        // the first was in progress did not replace it.
        assertEquals("m3001", handler.miniId);
        assertEquals("1", handler.status);
        assertEquals("1", handler.niceNumber);
        handler.requestNice("m3001", "1003", null);
        await(() -> !handler.inProgress);
        // Liking m3001 again gives status "2", where the first like gave "1" and a count of 1.
        assertEquals("2", handler.status);
    }
}
