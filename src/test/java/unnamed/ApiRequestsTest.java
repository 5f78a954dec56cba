/*
 * Calls the static ApiRequests methods against StandInServer and records each callback in a
 * Result, then polls until a callback has arrived. Result implements both listener interfaces, so
 * one object can be passed to either form of a call. The casts at the call sites choose the form.
 * The tests cover JSON mapped to models, list order, a coupon that can be used only once, an HTTP
 * error status and a response body that is not JSON.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.util.List;

import lib.shufoo.net.api.listener.RetrofitBasicListener;
import lib.shufoo.net.api.listener.RetrofitFullResponseListener;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import retrofit2.Call;
import retrofit2.Response;
import standin.server.StandInServer;

import dravivik.model.minichira.Minichira;
import dravivik.model.minichira.MinichiraData;
import dravivik.model.oshirase.OshiraseData;
import dravivik.model.shop.ShopDetailData;

/** The JSON APIs through ApiRequests, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestsTest {

    /**
     * Result stores whichever callback arrives. The full-response callbacks forward to the basic
     * ones, so the same fields are filled whichever listener form the request used.
     */
    static class Result<T> implements RetrofitBasicListener<T>, RetrofitFullResponseListener<T> {
        T body;
        String raw;
        /**
         * -1 means no failure callback has run; onSuccess leaves status unchanged.
         */
        int status = -1;
        Throwable error;
        boolean done;

        @Override
        public void onSuccess(T t) {
            body = t;
            done = true;
        }

        @Override
        public void onFailure(String s, int i, Throwable throwable) {
            raw = s;
            status = i;
            error = throwable;
            done = true;
        }

        /**
         * Only response.body() is passed on, so on success the HTTP status and headers are not
         * recorded.
         */
        @Override
        public void onSuccess(Call<T> call, Response<T> response) {
            onSuccess(response.body());
        }

        @Override
        public void onFailure(String s, int i, Call<T> call, Throwable throwable) {
            onFailure(s, i, throwable);
        }

        /**
         * Up to 400 rounds of 25 ms, about 10 seconds, idling the main looper each round so
         * callbacks posted there can run. A timeout still returns this, so it shows up as a null
         * body or a failed assertion, not as an exception here.
         */
        Result<T> await() throws InterruptedException {
            for (int i = 0; i < 400 && !done; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            return this;
        }
    }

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

    @Test
    public void shopDetailArrivesAsModel() throws Exception {
        Result<ShopDetailData> result = new Result<>();
        // The cast selects the RetrofitBasicListener form of the call, because Result is both
        // listener types.
        ApiRequests.getShopDetailDefault("1002,1001", (RetrofitBasicListener<ShopDetailData>) result);
        result.await();
        assertNull(result.error);
        // Shops come back in the order of the id list, so "1002,1001" puts shop 1002 at index 0.
        assertEquals("1002", result.body.getData().getShop().get(0).getId());
        assertEquals("新店オープン", result.body.getData().getShop().get(0).getChirashis().getChirashi().get(0).getTitle());
        // the ended flyer of shop 1001 is not served
        assertEquals(2, result.body.getData().getShop().get(1).getChirashis().getChirashi().size());
    }

    @Test
    public void minichirasNewestFirstAndNoticeImagesUnderBaseUrl() throws Exception {
        Result<MinichiraData> minichira = new Result<>();
        ApiRequests.getMinichira("1001", 1, minichira);
        // await returns the same Result, so the body can be read in one chain.
        List<Minichira> list = minichira.await().body.getData().getMinichiras().getMinichira();
        // The list is expected newest first, so the title at index 0 belongs to the more recent
        // item.
        assertEquals("本日のお魚", list.get(0).getTitle());
        assertEquals("朝どれ野菜", list.get(1).getTitle());

        Result<OshiraseData> oshirase = new Result<>();
        ApiRequests.getShopOshirase("1001", oshirase);
        // The image field is expected to come back as an absolute URL under the image-cache host,
        // not as a bare file name.
        assertEquals("https://image-cache.example/oshirase/o1001.png",
                oshirase.await().body.getData().get(0).getShop().get(0).getOshirases().getOshirase().get(0).getImage());
    }

    @Test
    public void couponIsUsedOnce() throws Exception {
        Result<Object> first = new Result<>();
        ApiRequests.useCoupon("1001", "o1002", first);
        // The first use succeeds and its body has no errorMessage; the body is also the assertion
        // message, so a failure prints it.
        assertTrue(first.await().body.toString(), !first.body.toString().contains("errorMessage"));
        Result<Object> second = new Result<>();
        ApiRequests.useCoupon("1001", "o1002", second);
        // Using the same shop and coupon again is refused inside the response body: errorMessage
        // appears and the callback is still onSuccess.
        assertTrue(second.await().body.toString().contains("errorMessage"));
    }

    @Test
    public void httpErrorReachesOnFailureWithRawBodyAndStatus() throws Exception {
        Result<Object> result = new Result<>();
        ApiRequests.logout("suid", "coid", "", "ref", result);
        result.await();
        // A 401 reaches onFailure with the status and the unparsed body text, {"result":1}.
        assertEquals(401, result.status);
        assertEquals("{\"result\":1}", result.raw);
    }

    @Test
    public void badBodyReachesOnFailureWithRawBody() throws Exception {
        Result<Object> result = new Result<>();
        ApiRequests.sendPushLog(new Intent().putExtra("shopId", "1001").putExtra("type_log", "chirashi"),
                (RetrofitFullResponseListener<Object>) result);
        result.await();
        // Status 200 still ends in onFailure, because the body starts with the GIF89a image header
        // and cannot be parsed; raw keeps that body and error holds the parse failure.
        assertEquals(200, result.status);
        assertTrue(result.raw.startsWith("GIF89a"));
        assertTrue(result.error != null);
    }
}
