/*
 * Waits for push SDK registration, then tests the inbox badge against StandInServer in two ways.
 * In the first, refreshBadge syncs and sets the needs_inbox_badge_display preference, and
 * showInboxIfRegistered starts RichInboxActivity, which lists the message. In the second, an inbox
 * link in the WebView of LaunchActivity opens the inbox, and leaving the inbox clears the flag.
 * Bringing the top screen back then loads its page again. Both tests poll with the helpers of
 * RegistrationManagerTest.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.ListView;

import co.ralbevio.mobile.push.sdk.plugin.inbox.RichInboxActivity;
import co.ralbevio.mobile.push.sdk.registration.RegistrationManagerTest;

import dravivik.LaunchActivity;

import jp.co.izumi.app.chirashi.android.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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
        // A one-element array, because the lambda cannot assign a local variable, only change an
        // element.
        final boolean[] done = {false};

        InboxBadgeUtils.refreshBadge(app, () -> done[0] = true);
        RegistrationManagerTest.await(() -> done[0]);

        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("needs_inbox_badge_display", false));
        // A true result goes with a started Intent, which is taken next and used to build the
        // inbox activity.
        assertTrue(InboxBadgeUtils.showInboxIfRegistered());
        Intent inbox = shadowOf(app).getNextStartedActivity();
        RichInboxActivity activity = Robolectric.buildActivity(RichInboxActivity.class, inbox).setup().get();
        // The message list is the first child of the content view, and toString of each adapter
        // item gives the text the test compares.
        ListView messages = (ListView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(1, messages.getAdapter().getCount());
        assertEquals("今週のおすすめ", messages.getAdapter().getItem(0).toString());
    }

    /** The top page's inbox link opens the inbox; leaving it clears the badge and the top screen reloads its page. */
    @Test
    public void leavingTheInboxClearsBadgeAndReloadsTop() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        RegistrationManagerTest.awaitRegistration(app);
        SessionInfo.setTutorialDone(app, true);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e771265a0b1c2d3");
        ActivityController<LaunchActivity> top = Robolectric.buildActivity(LaunchActivity.class, new Intent(app, LaunchActivity.class)).setup();
        final WebView web = top.get().findViewById(R.id.topWebView);
        // Waits until the top screen's WebView has loaded a URL. That URL is kept as topUrl for
        // the reload check at the end.
        RegistrationManagerTest.await(() -> shadowOf(web).getLastLoadedUrl() != null);
        String topUrl = shadowOf(web).getLastLoadedUrl();
        // The flag is set by hand, so clearing it when the inbox is left can be seen.
        InboxBadgeUtils.setNeedsBadgeDisplay(true);

        // Calls the WebViewClient directly with the app's inner-scheme inbox URL, as if the page
        // link had been tapped.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "info.izumi.izumiapp.inner://wcainbox/");
        Intent inbox = shadowOf(app).getNextStartedActivity();
        // Skips other started Intents, including ones with no component, until the one for
        // RichInboxActivity. If it never comes, getNextStartedActivity returns null and the loop
        // throws.
        while (inbox.getComponent() == null || !RichInboxActivity.class.getName().equals(inbox.getComponent().getClassName())) {
            inbox = shadowOf(app).getNextStartedActivity();
        }
        top.pause().stop();
        // Replacing the last loaded URL means the final assertion passes only if returning to the
        // top screen loads topUrl again.
        web.loadUrl("about:blank");
        Robolectric.buildActivity(RichInboxActivity.class, inbox).setup().pause().stop();
        // The default here is true, so the assertion passes only if the key is present and set to
        // false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("needs_inbox_badge_display", true));

        // restart and start run onRestart and onStart, as when the user comes back from the inbox.
        top.restart().start();
        assertEquals(topUrl, shadowOf(web).getLastLoadedUrl());
    }
}
