package co.ralbevio.mobile.push.sdk.queue;

import android.content.Context;

import co.ralbevio.mobile.push.sdk.Preferences;
import co.ralbevio.mobile.push.sdk.alarm.AlarmHelper;
import co.ralbevio.mobile.push.sdk.job.MceSdkOneTimeJob;
import co.ralbevio.mobile.push.sdk.task.MceSdkOneTimeTask;
import co.ralbevio.mobile.push.sdk.task.MceSdkTaskScheduler;
import co.ralbevio.mobile.push.sdk.util.Iso8601;
import co.ralbevio.mobile.push.sdk.util.Logger;
import co.ralbevio.mobile.push.sdk.wi.AlarmScheduler;
import co.ralbevio.mobile.push.sdk.wi.BaseAlarmReceiver;
import co.ralbevio.mobile.push.sdk.wi.QueueAlarmListener;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class holding a queue of tasks to be performed. Several tasks can be in the queue
 * but only one is executed at a time (in a FIFO manner)
 * 1. To push a task into the queue call add(QueueAlarmListener task,Map<String, String> extra). Extra
 *    contains all parameters that need to be passed to the task when it's ready to be executed.
 * 2. On completion the caller should call either success() or failed()
 * 3. A task is expired when its task time is earlier than the last queue clear time
 */
abstract public class QueueManger {
    private static final String TAG = "QueueManger";

    /**
     * Static, so every QueueManger instance and subclass shares one lock, even though each has its
     * own TasksQueue.
     */
    private static final Object lock = new Object();

    private static final String LAST_CLEAR_TIME_KEY = "QUEUE_LAST_CLEAR_TIME";

    // Extra key for task time - the time stamp for this task
    public static final String TIME_KEY = "QUEUE_TIME_KEY";

    // Extra key for task id - a uuid for the request used for tracking
    public static final String ID_KEY = "QUEUE_TASK_ID";

    private final Context context;


    private final TasksQueue tasksQueue;

    public QueueManger(final Context context, TasksQueue tasksQueue) {
         this.context = context;
         this.tasksQueue = tasksQueue;
    }

    /**
     * Add a task to the queue. The task is wrapped in extra so it can be persisted and later identified
     * @param extra task parameters
     */
    private void addToQueue(String enrichedTitle, JSONObject extra) {
        String extraString = null;
        if (null != extra) {
            extraString = extra.toString();
        }
        // The title is the listener's class name. getListener later uses it to rebuild the
        // listener for this entry.
        tasksQueue.offer(enrichedTitle, extraString);
    }

    /**
     * Get listener corresponding to the class name
     */
    private static QueueAlarmListener getListener(String className) {
        try {
            // Returns null on any exception, so callers must null-check before using the listener.
            return (QueueAlarmListener)BaseAlarmReceiver.getListener(className);
        } catch (Exception e) {
            Logger.e(TAG, "Failed to create queue listener: "+className);
            return null;
        }
    }

    public static QueuedTask getTask(final Context context, final QueueAlarmListener listener) throws IllegalAccessException, InstantiationException {
        // Requires the job class to have an accessible no-argument constructor; otherwise this
        // throws.
        MceSdkOneTimeJob mceSdkOneTimeJob = (MceSdkOneTimeJob) listener.getJobClass(context).newInstance();
        return new QueuedTask(listener, mceSdkOneTimeJob);
    }

    private boolean isExpired(Task task) {
        // Stays 0 when extra is null, is not valid JSON, or lacks TIME_KEY.
        long taskTime = 0;
        String extra = task.getExtra();

        if (null != extra) {
            try {

                JSONObject taskExtra = new JSONObject(extra);
                final String taskString = taskExtra.optString(TIME_KEY,"0");

                taskTime = Long.parseLong(taskString);
            } catch (JSONException ignore) {
            }
        }

        Logger.d(TAG, "Task time for task " + task + ": "+taskTime+" ("+ Iso8601.toPrintableString(new Date(taskTime))+")");

        final long clearTime = Preferences.getLong(context, LAST_CLEAR_TIME_KEY, -1);

        Logger.d(TAG, "Task clear time "+clearTime+" ("+ Iso8601.toPrintableString(new Date(clearTime))+")");

        // The comparison is strict, so a task stamped at exactly the clear time is not expired.
        // For example, with clear time 1000, a task time of 999 is expired and 1000 is not. If the
        // clear time was never set it reads as -1, so no task is expired, including one with time
        // 0.
        if (taskTime < clearTime) {
            Logger.d(TAG, "Task " + task + " is expired");
            return true;
        }

        return false;
    }

    /**
     * Remove a task from the queue
     */
    private void removeFromQueue(QueueAlarmListener listener) {

        // The backoff and the scheduled alarm are cancelled before the head entry is dropped.
        if (null != listener) {
            // Cancel backoff
            listener.cancelBackOff(context);

            // Remove alarm from task queue
            AlarmScheduler alarmScheduler = new AlarmScheduler(context);
            alarmScheduler.cancel(context, listener);

            // remove current task from queue
            tasksQueue.remove();
        }
    }

    public static void setLastClearTime(Context context, long lastClearTime) {

        Logger.d(TAG, "Setting last queue clear time to "+lastClearTime);
        // From now on, tasks stamped earlier than this value are treated as expired by success()
        // and failed().
        Preferences.setLong(context,LAST_CLEAR_TIME_KEY,lastClearTime);
    }

    public Map<String,String> convertStringExtratoMapExtra(String extraString) throws JSONException{

        JSONObject taskObject = new JSONObject(extraString);
        Map<String, String> extra = new HashMap<>();

         Iterator<String> iter = taskObject.keys();
         while (iter.hasNext()) {
             String key = iter.next();
             // getString turns non-string JSON values into strings. Values written by add() are
             // already strings.
             extra.put(key,taskObject.getString(key));
         }
        return extra;

    }

    /**
     * Start a task
     * @param listener task to be started
     * @param isStart is this the first time the task is played or is it a back off retry
     * @param extra extra parameters
     */
    private void startAlarm(QueueAlarmListener listener, boolean isStart, Map<String, String> extra, boolean isRetry) {

        Logger.d(TAG, "Start alarm: " + listener +" "+isStart+" "+isRetry);

        try {
            QueuedTask task = getTask(context,listener);
            MceSdkTaskScheduler.startQueuedTask(context, task, extra, isRetry);

        } catch (Exception e) {
            Logger.e(TAG, "Failed to start alarm", e);
        }
    }



    /**
     * Add's a request to the queue and calls startAlarm if the queue is empty
     */
    public void add(final QueueAlarmListener listener, Map<String, String> extra) {

        try {
            synchronized (lock) {

                if (extra == null) {
                    extra = new HashMap<>();
                }

                long currentTime = System.currentTimeMillis();
                Logger.d(TAG, "Setting task time for listener "+listener.getClass().getName()+" to "+currentTime+" ("+Iso8601.toPrintableString(new Date(currentTime))+")");

                // The caller's map is changed in place. Values are stored as strings, so isExpired
                // parses TIME_KEY back with Long.parseLong.
                extra.put(TIME_KEY, "" + currentTime);
                extra.put(ID_KEY, UUID.randomUUID().toString());

                // convert extra to string to be persistable
               JSONObject extraString = new JSONObject(extra);

                // Only a task that becomes the head is started here. A task queued behind others
                // is started by success() once the tasks ahead of it are removed.
                if (isQueueEmpty()) {

                    Logger.d(TAG,"____ (Add) Queue is empty for Listener: " + listener.getClass().getName() + ", Start alarm ____");
                    // The task is queued before its alarm starts, so success() or failed() for it
                    // finds it at the head.
                    addToQueue(listener.getClass().getName(), extraString);

                    startAlarm(listener, true, extra, false);
                } else {
                    Logger.d(TAG,"____ (Add) Queue is not empty, just add task for Listener:" + listener.getClass().getName() + " to the Queue ----");
                    addToQueue(listener.getClass().getName(), extraString);
                }
            }
        }catch (Throwable e){
          // Any Throwable, including errors, turns off the SDK alarms instead of propagating.
          disableSDK();
        }
    }


    public void success() {
        try {
            synchronized (lock) {
                Task task = tasksQueue.peek();
                if (null != task) {

                    // If the current task is expired, ignore it
                    if (isExpired(task)) {
                        // An expired head task is neither removed nor followed by the next task;
                        // the call just ends.
                        return;
                    }

                    String className = task.getTask();

                    Logger.d(TAG, "[TASKQUEUE] Completed Successfully " + task);
                    // The head is removed, with its backoff and alarm cancelled, only when its
                    // class name resolves to a listener.
                    removeFromQueue(getListener(className));

                    // If queue is not empty - Start playing next Task
                    if (!isQueueEmpty()) {
                        // The new head is started with its stored extra. If that extra fails to
                        // parse, it is started with null.
                        task = tasksQueue.peek();

                        if (task != null) {

                            className = task.getTask();

                            QueueAlarmListener nextListener = getListener(className);
                            if (null != nextListener) {

                                Map<String, String> extra = null;
                                String extraString = task.getExtra();
                                if (extraString != null) {
                                    try {
                                        extra = convertStringExtratoMapExtra(extraString);
                                    } catch (JSONException e) {
                                        Logger.e(TAG, "Failed to convert string to map extra", e);
                                    }
                                }
                                startAlarm(nextListener, true, extra, false);
                                Logger.d(TAG, "---- (Success) Queue is not start alarm for Listener: " + task.getTask() + " ----");
                            }
                        }
                    } else {
                        Logger.d(TAG, "---- (Success) Queue is empty. ----");
                    }
                }
            }

        }catch (Throwable e){
            disableSDK();
        }

    }

    public void failed() {
        try {
            synchronized (lock) {
                // Logs the current queue count
                isQueueEmpty();

                // The head entry is the one currently running.
                Task task = tasksQueue.peek();
                if (null != task) {

                    // If the current task is expired, ignore it
                    if (isExpired(task)) {
                        // Unlike success(), this leaves the task at the head and reschedules it as
                        // a retry.
                        return;
                    }

                    String className = task.getTask();
                    QueueAlarmListener listener = getListener(className);
                    if (null != listener) {

                        Map<String, String> extra = null;
                        String extraString = task.getExtra();
                        if (null != extraString) {
                            try {
                                extra = convertStringExtratoMapExtra(extraString);
                            } catch (JSONException e) {
                                Logger.e(TAG, "Failed to convert string to map extra", e);
                            }
                        }

                        Logger.d(TAG, "[TASKQUEUE] Failed " + task);

                        // The failed task stays at the head, so the tasks behind it wait until it
                        // succeeds.
                        startAlarm(listener, false, extra, true);
                    }
                }
            }

        }catch (Throwable e){
           disableSDK();
        }
    }


    public boolean isQueueEmpty(){
        int queueCount = tasksQueue.elementCount();
        Logger.i(TAG, "[TASKQUEUE] Queue count for " + getClass().getName() + " is: " + queueCount + " ----");
        // Also logs the count each time it is called, which is why failed() calls it without using
        // the result.
        return queueCount < 1;
    }



    private void disableSDK(){
        AlarmHelper.disableSdkAlarms(context);
    }

    public static class QueuedTask extends MceSdkOneTimeTask {

        public QueuedTask(QueueAlarmListener baseAlarmListener, MceSdkOneTimeJob job) {
            super(baseAlarmListener, job);
        }
    }

    public void clearQueue(){
        tasksQueue.removeAll();
    }

}
