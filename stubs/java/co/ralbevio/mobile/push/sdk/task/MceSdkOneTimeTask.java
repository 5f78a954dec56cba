// Stand-in for the push SDK's missing part: a one-time job paired with its queue listener.
package co.ralbevio.mobile.push.sdk.task;

import android.content.Context;

import co.ralbevio.mobile.push.sdk.job.MceSdkOneTimeJob;
import co.ralbevio.mobile.push.sdk.wi.QueueAlarmListener;

import java.util.Map;

public class MceSdkOneTimeTask {

    private final QueueAlarmListener listener;
    private final MceSdkOneTimeJob job;

    public MceSdkOneTimeTask(QueueAlarmListener listener, MceSdkOneTimeJob job) {
        this.listener = listener;
        this.job = job;
    }

    public QueueAlarmListener getListener() {
        return listener;
    }

    public void run(Context context, Map<String, String> extra) {
        job.runJob(context, extra);
    }
}
