// Stand-in for the push SDK's missing part: the JobService that runs repeating SDK jobs.
package co.ralbevio.mobile.push.sdk.job;

import android.app.job.JobParameters;
import android.app.job.JobService;

import co.ralbevio.mobile.push.sdk.util.Logger;

public class MceJobService extends JobService {

    private static final String TAG = "MceJobService";
    public static final String JOB_CLASS = "jobClass";

    @Override
    public boolean onStartJob(final JobParameters params) {
        try {
            final MceSdkRepeatingJob job = (MceSdkRepeatingJob) Class.forName(params.getExtras().getString(JOB_CLASS)).newInstance();
            final String taskId = String.valueOf(params.getJobId());
            if (job.isThreaded()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        job.startJob(MceJobService.this, MceJobService.this, null, params, taskId);
                    }
                }).start();
                return true;
            }
            return job.startJob(this, this, null, params, taskId);
        } catch (Exception e) {
            Logger.e(TAG, "Failed to start job", e);
            return false;
        }
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }

    public void reportJobFinished(JobParameters params, Object config, MceSdkRepeatingJob job, String taskId, long nextRun, boolean reschedule) {
        job.endJob(this, config);
        jobFinished(params, false);
    }
}
