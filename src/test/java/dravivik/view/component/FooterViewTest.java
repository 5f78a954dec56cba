/*
 * Builds SettingActivity under Robolectric, clicks footer buttons by view id and reads the Intent
 * the activity started, checking the target class, the IZUMI_SCREEN_TYPE extra and whether the
 * settings screen finishes. Every tap after the first goes to a new activity from openSettings, so
 * each checked Intent comes from a screen that has had just that one click.
 */
package dravivik.view.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import jp.co.izumi.app.chirashi.android.R;

import dravivik.IzumiOshiraseListActivity;
import dravivik.LaunchActivity;
import dravivik.SettingActivity;

/** The footer of the settings screen: each tab starts its screen. */
@RunWith(RobolectricTestRunner.class)
public class FooterViewTest {

    private SettingActivity openSettings() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Runs the tasks waiting on the main looper, so any work posted during setup has run
        // before the test looks up the footer views.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private Intent tap(SettingActivity activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        // getNextStartedActivity removes and returns the oldest started Intent, or null if there
        // is none, so a tab that starts nothing fails here with a NullPointerException on
        // getComponent.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void tabsStartTheirScreens() {
        // footer_buttons: top, favorite, custom1 (payment), custom2 (coupon), oshirase, setting
        SettingActivity activity = openSettings();
        FooterView footer = activity.findViewById(R.id.menubarLinearLayout);
        // The setting tab is the sixth footer button, footer_button_6.
        assertEquals(footer.getSettingButton(), activity.findViewById(R.id.footer_button_6));
        // the tab of the current screen is shown active and does nothing
        assertFalse(footer.getSettingButton().isClickable());

        Intent oshirase = tap(activity, R.id.footer_button_5);
        assertEquals(IzumiOshiraseListActivity.class.getName(), oshirase.getComponent().getClassName());

        Intent coupon = tap(openSettings(), R.id.footer_button_4);
        assertEquals(LaunchActivity.class.getName(), coupon.getComponent().getClassName());
        // The coupon tab starts the same LaunchActivity as the top tab, and the IZUMI_SCREEN_TYPE
        // extra selects the coupon screen.
        assertEquals("IZUMI_COUPON", coupon.getStringExtra("IZUMI_SCREEN_TYPE"));

        SettingActivity settings = openSettings();
        Intent top = tap(settings, R.id.footer_button_1);
        assertEquals(LaunchActivity.class.getName(), top.getComponent().getClassName());
        // Besides starting LaunchActivity, the top tab finishes the settings screen, so
        // isFinishing reads true right after the click.
        assertTrue(settings.isFinishing());
    }
}
