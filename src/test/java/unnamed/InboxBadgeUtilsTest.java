package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;

import co.ralbevio.mobile.push.sdk.plugin.inbox.RichInboxActivity;
import co.ralbevio.mobile.push.sdk.registration.RegistrationManagerTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class InboxBadgeUtilsTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    /** The inbox sync stores the server's current messages and raises the badge; the inbox screen lists them. */
    @Test
    public void inboxSyncRaisesBadgeAndInboxShowsMessages() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        RegistrationManagerTest.awaitRegistration(app);
        final boolean[] done = {false};

        InboxBadgeUtils.refreshBadge(app, () -> done[0] = true);
        RegistrationManagerTest.await(() -> done[0]);

        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("needs_inbox_badge_display", false));
        assertTrue(InboxBadgeUtils.showInboxIfRegistered());
        Intent inbox = shadowOf(app).getNextStartedActivity();
        RichInboxActivity activity = Robolectric.buildActivity(RichInboxActivity.class, inbox).setup().get();
        ListView messages = (ListView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(1, messages.getAdapter().getCount());
        assertEquals("今週のおすすめ", messages.getAdapter().getItem(0).toString());
    }
}
