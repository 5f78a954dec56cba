// Stand-in for the push SDK's missing part: a job MceJobService repeats.
package co.ralbevio.mobile.push.sdk.job;

import android.app.job.JobParameters;
import android.content.Context;

public interface MceSdkRepeatingJob<T> {

    long getRepeatingInterval(Context context);

    boolean isThreaded();

    boolean startJob(Context context, MceJobService jobService, T config, JobParameters jobParameters, String taskId);

    void endJob(MceJobService jobService, T config);
}
