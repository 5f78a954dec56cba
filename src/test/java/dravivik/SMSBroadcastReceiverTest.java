/*
 * Checks how SMSBroadcastReceiver reacts to SMS Retriever results. register() sets the receiver up
 * with a plain activity and a callback that counts into done, and registers it for
 * SMS_RETRIEVED_ACTION. broadcast sends a result with a chosen status and consent intent. The
 * tests run with the plain Application instead of the manifest's, so the app's start-up stays out
 * of them.
 */
package dravivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SMSBroadcastReceiverTest {
    Activity activity;
    /**
     * Counts the times the receiver's callback ran; JUnit makes a new instance per test, so it
     * starts at 0.
     */
    int done;

    @Before
    public void register() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SMSBroadcastReceiver receiver = new SMSBroadcastReceiver();
        // The callback only counts, so a test can tell called from not called and from called
        // twice.
        receiver.setup(activity, () -> done++);
        SMSBroadcastReceiver.registerSmsReceiver(activity, receiver, new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION));
    }

    void broadcast(int statusCode, Intent consent) {
        Intent intent = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(statusCode))
                .putExtra(SmsRetriever.EXTRA_CONSENT_INTENT, consent);
        // Sent with SmsRetriever.SEND_PERMISSION; the main looper is then idled so onReceive runs
        // before any assertion.
        activity.sendBroadcast(intent, SmsRetriever.SEND_PERMISSION);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void successStartsConsentForRequest18() {
        Intent consent = new Intent("consent");
        broadcast(CommonStatusCodes.SUCCESS, consent);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // SUCCESS starts the consent screen for a result with request code 18, passing the very
        // intent object from the broadcast, and then calls back.
        assertEquals(18, started.requestCode);
        assertSame(consent, started.intent);
        assertEquals(1, done);
    }

    @Test
    public void timeoutOnlyCallsBack() {
        // TIMEOUT carries no consent intent; the receiver calls back without starting anything.
        broadcast(CommonStatusCodes.TIMEOUT, null);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(1, done);
    }

    @Test
    public void otherCodesDoNothing() {
        // A status that is neither SUCCESS nor TIMEOUT is ignored even with a consent intent
        // present, and the callback does not run.
        broadcast(8, new Intent("consent"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(0, done);
    }
}
