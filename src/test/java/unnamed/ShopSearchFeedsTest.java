/*
 * Opens ShopInfoListActivity with pattern 4, then starts ShopKeywordLoader and ShopListRequest by
 * hand. It polls the main looper until the loader's loading flag drops or the activity's citys
 * field is filled, then checks what reached the loader and the activity.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.net.URLEncoder;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.server.StandInServer;

import dravivik.ShopInfoListActivity;

/** The keyword shop search and the place search deliver to the shop search screen. */
@RunWith(RobolectricTestRunner.class)
public class ShopSearchFeedsTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @Before
    public void device() {
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "standin-device");
    }

    /**
     * Each round sleeps 25 ms and then runs the queued main-looper tasks, so idle(10) waits about
     * 250 ms.
     */
    static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    ShopInfoListActivity screen() throws InterruptedException {
        ShopInfoListActivity activity = Robolectric.buildActivity(ShopInfoListActivity.class,
                new Intent().putExtra("pattern", 4)).setup().get();
        // Gives the loading started during setup time to finish before noResults is reset to
        // false.
        idle(10);
        activity.noResults = false;
        return activity;
    }

    ShopKeywordLoader search(ShopInfoListActivity activity, String keyword) throws Exception {
        ShopKeywordLoader loader = new ShopKeywordLoader(activity, 1);
        activity.shopKeywordLoader = loader;
        // The keyword is percent-encoded from its Shift_JIS bytes, while the place search below
        // uses UTF-8.
        loader.load(URLEncoder.encode(keyword, "Shift_JIS"), 1);
        // Stops when loading turns false or after 400 rounds, about 10 seconds.
        for (int i = 0; i < 400 && loader.loading; i++) {
            idle(1);
        }
        return loader;
    }

    @Test
    public void keywordSearchDeliversShopsAndCount() throws Exception {
        ShopInfoListActivity activity = screen();
        ShopKeywordLoader loader = search(activity, "駅前");
        // An empty error code means the search succeeded.
        assertEquals("", loader.getErrorCode());
        assertEquals(1, loader.getTotalCount());
        assertEquals("1001", activity.favoriteList.get(0).getShopId());
    }

    @Test
    public void tooLongKeywordGivesItsErrorCode() throws Exception {
        // 31 hiragana characters, which are 62 bytes in Shift_JIS and 186 characters after
        // percent-encoding; this search is expected to return E003.
        assertEquals("E003", search(screen(), "あいうえおかきくけこさしすせそたちつてとなにぬねのはひふへほま").getErrorCode());
    }

    @Test
    public void placeSearchOffersTheCities() throws Exception {
        ShopInfoListActivity activity = screen();
        new ShopListRequest(activity).search(URLEncoder.encode("南区", "UTF-8"));
        // Polls until the request fills citys; it stays null until the result arrives.
        for (int i = 0; i < 400 && activity.citys == null; i++) {
            idle(1);
        }
        assertTrue(activity.citys.contains("広島市南区"));
    }
}
