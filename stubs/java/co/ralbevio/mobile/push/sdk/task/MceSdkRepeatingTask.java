// Stand-in for the push SDK's missing part: work the scheduler repeats at an interval.
package co.ralbevio.mobile.push.sdk.task;

import android.content.Context;

public abstract class MceSdkRepeatingTask {

    /**
     * Milliseconds between runs; 0 or less runs the task once.
     */
    public abstract long getInterval(Context context);

    public abstract void run(Context context);
}
