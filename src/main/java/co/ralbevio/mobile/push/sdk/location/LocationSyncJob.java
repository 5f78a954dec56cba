/*
 * Runs location sync as a repeating job at the same sync interval as the alarm listener. Each run
 * calls runLocationSync only when the SDK is registered, and then reports itself finished.
 */
package co.ralbevio.mobile.push.sdk.location;

import android.app.job.JobParameters;
import android.content.Context;

import co.ralbevio.mobile.push.sdk.api.MceSdk;
import co.ralbevio.mobile.push.sdk.api.SdkState;
import co.ralbevio.mobile.push.sdk.job.MceJobService;
import co.ralbevio.mobile.push.sdk.job.MceSdkRepeatingJob;

public class LocationSyncJob implements MceSdkRepeatingJob<Object> {

    @Override
    public long getRepeatingInterval(Context context) {
        return LocationPreferences.getSyncInterval(context);
    }

    @Override
    public boolean isThreaded() {
        return true;
    }

    @Override
    public boolean startJob(Context context, MceJobService jobService, Object config, JobParameters jobParameters, String taskId) {

        SdkState state = MceSdk.getRegistrationClient().getSdkState(context);
        if(SdkState.REGISTERED.equals(state)) {
            LocationSyncAlarmListener.runLocationSync(context);

        }

        // Completion is reported on every run, registered or not, so a run on an unregistered SDK
        // still closes the job.
        jobService.reportJobFinished(jobParameters, config, this, taskId, -1L, true);
        return true;
    }

    @Override
    public void endJob(MceJobService jobService, Object config) {
    }
}
