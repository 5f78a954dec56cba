/*
 * Drives the location sync start-up under Robolectric: it waits for registration, starts the SDK,
 * waits for an alarm, delivers that alarm's saved intent to BaseAlarmReceiver by hand, then
 * inspects the pending jobs.
 */
package co.ralbevio.mobile.push.sdk.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;

import co.ralbevio.mobile.push.sdk.job.MceJobService;
import co.ralbevio.mobile.push.sdk.registration.RegistrationManagerTest;
import co.ralbevio.mobile.push.sdk.wi.BaseAlarmReceiver;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import standin.server.StandInServer;

import unnamed.LocationFeature;
import unnamed.LoginLogic;

@RunWith(RobolectricTestRunner.class)
public class LocationSyncTest {

    @BeforeClass
    public static void server() throws Exception {
        // Started once for the whole class, before any test runs.
        StandInServer.start();
    }

    /** With locations enabled, the SDK start schedules the sync alarm; its first run hands the repeating sync to the job service. */
    @Test
    public void locationSyncAlarmRevertsToRepeatingJob() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RegistrationManagerTest.awaitRegistration(app);
        // 位置情報の権限が許可された後の次の起動
        LocationFeature.initialize(app);
        // The order matters: the location feature is initialized before initSdk so the SDK start
        // sees locations enabled.
        LoginLogic.initSdk(app);
        final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Robolectric doesn't fire alarms by itself, so the test polls until one is scheduled and
        // then delivers it.
        RegistrationManagerTest.await(() -> alarms.peekNextScheduledAlarm() != null);

        // getNextScheduledAlarm removes the alarm it returns, unlike peekNextScheduledAlarm.
        new BaseAlarmReceiver().onReceive(app, shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent());

        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // get(0) assumes at least one pending job; an empty list fails the test with
        // IndexOutOfBoundsException. The job class is carried in the extras under JOB_CLASS.
        assertEquals(MceJobService.class.getName(), jobs.getAllPendingJobs().get(0).getService().getClassName());
        assertEquals(LocationSyncJob.class.getName(), jobs.getAllPendingJobs().get(0).getExtras().getString(MceJobService.JOB_CLASS));
    }
}
