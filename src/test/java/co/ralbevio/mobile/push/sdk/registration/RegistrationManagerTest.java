package co.ralbevio.mobile.push.sdk.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import co.ralbevio.mobile.push.sdk.api.MceSdk;
import co.ralbevio.mobile.push.sdk.api.SdkState;
import co.ralbevio.mobile.push.sdk.messaging.MessagingPreferences;
import co.ralbevio.mobile.push.sdk.util.HttpHelper;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

import unnamed.DefaultLocation;

@RunWith(RobolectricTestRunner.class)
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

    /** Waits for the SDK start of the application (ShufooAspApp -> LoginLogic.initSdk) to register and send the token. */
    public static void awaitRegistration(final Application app) throws Exception {
        await(() -> MessagingPreferences.isServerMessagingServiceRegistered(app));
    }

    /**
     * The app's start registers the SDK with the server and sends the messaging token; on
     * registration the guest's empty AUTH_KEY attribute is uploaded and removed a second later.
     */
    @Test
    public void appStartRegistersSdkAndSendsToken() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        awaitRegistration(app);

        assertEquals(SdkState.REGISTERED, MceSdk.getRegistrationClient().getSdkState(app));
        JSONObject install = serverInstall(app);
        assertEquals(install.getString("userId"), MceSdk.getRegistrationClient().getRegistrationDetails(app).getUserId());
        assertEquals(DefaultLocation.MCE_APP_KEY, install.getString("appKey"));
        assertEquals(MessagingPreferences.getRegistrationId(app), install.getString("registrationId"));
        assertTrue(install.getBoolean("isPushEnabled"));

        await(() -> serverInstall(app).getJSONObject("attributes").has("AUTH_KEY"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> !serverInstall(app).getJSONObject("attributes").has("AUTH_KEY"));
    }
}
