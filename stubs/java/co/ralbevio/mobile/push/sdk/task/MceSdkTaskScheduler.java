// Stand-in for the push SDK's missing part: runs the SDK's work off the main thread.
package co.ralbevio.mobile.push.sdk.task;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import co.ralbevio.mobile.push.sdk.Preferences;
import co.ralbevio.mobile.push.sdk.job.MceJobService;
import co.ralbevio.mobile.push.sdk.job.MceSdkRepeatingJob;
import co.ralbevio.mobile.push.sdk.util.Logger;
import co.ralbevio.mobile.push.sdk.wi.QueueAlarmListener;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * One worker thread runs every SDK task in order. Repeating tasks run once per class. A retried
 * queued task waits a backoff that doubles on each failure (1 minute up to 1 hour).
 */
public class MceSdkTaskScheduler {

    private static final String TAG = "MceSdkTaskScheduler";
    private static final long RETRY_BASE = 60 * 1000L;
    private static final long RETRY_MAX = 60 * 60 * 1000L;

    private static final ScheduledExecutorService EXECUTOR = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "MceSdkTasks");
            thread.setDaemon(true);
            return thread;
        }
    });
    private static final Map<String, ScheduledFuture<?>> REPEATING = new HashMap<>();

    private static Runnable guarded(final Runnable runnable) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (Throwable t) {
                    Logger.e(TAG, "SDK task failed", t);
                }
            }
        };
    }

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(guarded(runnable));
    }

    public static void executeLater(Runnable runnable, long delay) {
        EXECUTOR.schedule(guarded(runnable), delay, TimeUnit.MILLISECONDS);
    }

    public static synchronized void startRepeatingTask(Context context, final MceSdkRepeatingTask task, Object config, boolean runNow) {
        final Context appContext = context.getApplicationContext();
        String name = task.getClass().getName();
        if (REPEATING.containsKey(name)) {
            return;
        }
        Runnable runnable = guarded(new Runnable() {
            @Override
            public void run() {
                task.run(appContext);
            }
        });
        long interval = task.getInterval(appContext);
        if (interval <= 0) {
            EXECUTOR.execute(runnable);
            return;
        }
        REPEATING.put(name, EXECUTOR.scheduleWithFixedDelay(runnable, runNow ? 0 : interval, interval, TimeUnit.MILLISECONDS));
    }

    /**
     * A repeating job runs in MceJobService through the system job scheduler.
     */
    public static void startRepeatingTask(Context context, MceSdkRepeatingJob job, Object config, boolean runNow) {
        PersistableBundle extras = new PersistableBundle();
        extras.putString(MceJobService.JOB_CLASS, job.getClass().getName());
        JobInfo jobInfo = new JobInfo.Builder(job.getClass().getName().hashCode(), new ComponentName(context, MceJobService.class))
                .setPeriodic(Math.max(job.getRepeatingInterval(context), JobInfo.getMinPeriodMillis()))
                .setExtras(extras)
                .build();
        ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).schedule(jobInfo);
    }

    public static void startOneTimeTask(Context context, final MceSdkOneTimeTask task, Object config, boolean runNow) {
        final Context appContext = context.getApplicationContext();
        execute(new Runnable() {
            @Override
            public void run() {
                task.run(appContext, new HashMap<String, String>());
            }
        });
    }

    public static void startQueuedTask(Context context, final MceSdkOneTimeTask task, final Map<String, String> extra, boolean isRetry) {
        final Context appContext = context.getApplicationContext();
        Runnable runnable = guarded(new Runnable() {
            @Override
            public void run() {
                task.run(appContext, extra == null ? new HashMap<String, String>() : extra);
            }
        });
        if (!isRetry) {
            EXECUTOR.execute(runnable);
            return;
        }
        String key = QueueAlarmListener.BACKOFF_PREFIX + task.getListener().getClass().getName();
        int failures = Preferences.getInt(appContext, key, 0);
        Preferences.setInt(appContext, key, failures + 1);
        long delay = Math.min(RETRY_BASE << Math.min(failures, 6), RETRY_MAX);
        Logger.d(TAG, "Retrying " + key + " in " + delay + " ms");
        EXECUTOR.schedule(runnable, delay, TimeUnit.MILLISECONDS);
    }

    public static synchronized void cancelAll() {
        for (ScheduledFuture<?> future : REPEATING.values()) {
            future.cancel(false);
        }
        REPEATING.clear();
    }
}
