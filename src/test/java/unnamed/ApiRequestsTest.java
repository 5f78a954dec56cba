package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.GsonBuilder;

import java.util.HashMap;

import lib.shufoo.net.api.listener.RetrofitBasicListener;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.server.StandInServer;

import dravivik.model.shop.ShopDetailData;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ApiRequestsTest {

    static class Result<T> implements RetrofitBasicListener<T> {
        T body;
        String raw;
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

        Result<T> await() throws InterruptedException {
            for (int i = 0; i < 200 && !done; i++) {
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

    @Test
    public void shopDetailReachesListenerAsModel() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("shopId", "1002,1001");
        params.put("site", "1");
        Result<ShopDetailData> result = new Result<>();
        HttpFactory.builder()
                .baseUrl("https://asp.flyer-service.example/api/smartphone/")
                .apiKind("shopDetailXML.php")
                .classType(ShopDetailData.class)
                .gson(new GsonBuilder().registerTypeAdapterFactory(new GsonTypeAdapterFactory()).create())
                .params(params)
                .build()
                .enqueue(result);
        result.await();
        assertNull(result.error);
        assertEquals("1002", result.body.getData().getShop().get(0).getId());
        assertEquals("新店オープン", result.body.getData().getShop().get(0).getChirashis().getChirashi().get(0).getTitle());
        assertEquals(2, result.body.getData().getShop().get(1).getChirashis().getChirashi().size());
    }

    @Test
    public void httpErrorReachesOnFailureWithRawBodyAndStatus() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("action_web2_usermanagement_logoutAPI", "true");
        Result<Object> result = new Result<>();
        HttpFactory.builder()
                .baseUrl("https://asp.flyer-service.example/t/aspapp/v3/examplestore/logic/wv2/")
                .apiKind("endPoint.php")
                .classType(Object.class)
                .params(params)
                .build()
                .enqueue(result);
        result.await();
        assertEquals(401, result.status);
        assertEquals("{\"result\":1}", result.raw);
    }
}
