package co.ralbevio.mobile.push.sdk.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import co.ralbevio.mobile.push.sdk.api.MceApplication;
import co.ralbevio.mobile.push.sdk.api.MceSdk;
import co.ralbevio.mobile.push.sdk.api.MceSdkConfiguration;
import co.ralbevio.mobile.push.sdk.api.SdkInitLifecycleCallbacks;
import co.ralbevio.mobile.push.sdk.api.SdkState;
import co.ralbevio.mobile.push.sdk.messaging.MessagingPreferences;
import co.ralbevio.mobile.push.sdk.util.HttpHelper;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RegistrationManagerTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 2400 && !condition.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    /** What the stand-in SDK server holds for this install. */
    public static JSONObject serverInstall(Application app) throws Exception {
        HttpHelper.Response response = HttpHelper.get("https://mobile-sdk-lib-ap-2.brilliantcollector.com/_standin/push");
        return new JSONObject(response.getResponseMessage()).getJSONObject(RegistrationPreferences.getChannelId(app));
    }

    /** Starts the SDK as LoginLogic.initSdk configures it and waits for the token registration. */
    public static void startSdk(final Application app) throws Exception {
        MceSdkConfiguration configuration = new MceSdkConfiguration("appKeyTest");
        configuration.setMessagingService(MceSdkConfiguration.MessagingService.fcm);
        configuration.setBaseUrl("https://mobile-sdk-lib-ap-2.brilliantcollector.com/3.0");
        final boolean[] started = {false};
        MceApplication.init(app, configuration, new SdkInitLifecycleCallbacks() {
            public void onStart(MceSdkConfiguration c) {
                started[0] = Looper.myLooper() == Looper.getMainLooper();
            }
            public void onSdkReinitializeNeeded(android.content.Context c) {
            }
            public void handleMetadata(android.os.Bundle b) {
            }
            public void onPluginActionLoad(JSONObject o) {
            }
            public void onPluginMessageProcessorLoad(JSONObject o) {
            }
            public void onPluginNotificationTypeLoad(JSONObject o) {
            }
        });
        await(() -> started[0] && MessagingPreferences.isServerMessagingServiceRegistered(app));
    }

    /** The SDK start registers with the server, then sends the messaging token; onStart runs on the main thread. */
    @Test
    public void sdkStartRegistersAndSendsToken() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        startSdk(app);

        assertEquals(SdkState.REGISTERED, MceSdk.getRegistrationClient().getSdkState(app));
        JSONObject install = serverInstall(app);
        assertEquals(install.getString("channelId"), MceSdk.getRegistrationClient().getRegistrationDetails(app).getChannelId());
        assertEquals(install.getString("userId"), MceSdk.getRegistrationClient().getRegistrationDetails(app).getUserId());
        assertEquals("appKeyTest", install.getString("appKey"));
        assertEquals(MessagingPreferences.getRegistrationId(app), install.getString("registrationId"));
        assertTrue(install.getBoolean("isPushEnabled"));
    }
}
