package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import co.ralbevio.mobile.push.sdk.plugin.displayweb.DisplayWebViewActivity;
import co.ralbevio.mobile.push.sdk.plugin.inbox.InboxMessageDisplayActivity;
import co.ralbevio.mobile.push.sdk.plugin.inbox.RichInboxActivity;

import java.lang.reflect.Field;

import jp.co.izumi.app.chirashi.android.R;

import dravivik.ShufooAspApp;
import dravivik.ShufooBaseActivity;

/**
 * Stores the class name of every paused activity in the default shared preferences. Pause and
 * resume get extra handling only for the SDK's inbox and web display activities.
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    public static final String TAG = ActivityLifecycleTracker.class.getSimpleName();
    private static final String PREV_ACTIVITY_KEY = "previous_activity_class_path";

    /**
     * Returns the class name of the last paused Activity.
     *
     * @return the stored class name, or null
     */
    public static String getLastActivityClassPath() {
        // Returns null when the application context is unavailable, and also when nothing has been
        // saved yet.
        Context appContext = ShufooAspApp.getInstance().getApplicationContext();
        if (appContext == null) {
            return null;
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        return preferences.getString(PREV_ACTIVITY_KEY, null);
    }

    /**
     * Stores the class name of the last Activity viewed by the user.
     *
     * @param classPath Name of the Activity class
     */
    public static void saveLastActivityClassPath(final String classPath) {
        Context appContext = ShufooAspApp.getInstance().getApplicationContext();
        if (appContext == null) {
            return;
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        // apply() updates the in-memory value at once and writes to disk later, so an immediate
        // read sees the new name.
        preferences.edit().putString(PREV_ACTIVITY_KEY, classPath).apply();
    }

    /**
     * Returns true unless the activity is one of the SDK's inbox or web display activities.
     * <p/>
     * If the passed activity is {@code null}, true will be returned
     *
     * @param activity the activity to test
     * @return false for the SDK's inbox and web display activities
     */
    public final boolean shouldTrack(final Activity activity) {
        // Matching is by exact class name, so subclasses of these SDK activities count as tracked.
        // A true result means the extra handling is skipped.
        return activity == null ||
                (!RichInboxActivity.class.getName().equals(activity.getClass().getName()) &&
                !InboxMessageDisplayActivity.class.getName().equals(activity.getClass().getName()) &&
                !DisplayWebViewActivity.class.getName().equals(activity.getClass().getName()));
    }

    /**
     * Handle the activity when it is paused
     *
     * @param activity the paused activity
     */
    public final void handlePaused(final Activity activity) {
        // The name is saved for every non-null activity, including the SDK ones, before the filter
        // below.
        if (activity != null) {
            saveLastActivityClassPath(activity.getClass().getName());
        }

        /* Only the SDK's inbox and web display activities are handled below. */
        if (shouldTrack(activity)) {
            return;
        }

        // The badge flag is turned off before the session is cleared.
        InboxBadgeUtils.setNeedsBadgeDisplay(false);

        SessionManager.clearSession();
    }

    /**
     * Handle the activity when it is resumed
     *
     * @param activity the resumed activity
     */
    public final void handleResumed(final Activity activity) {
        /* Only the SDK's inbox and web display activities are handled below. */
        if (shouldTrack(activity)) {
            return;
        }
        // activity is non-null here, since shouldTrack(null) returns true.
        ShufooBaseActivity.refreshActivity2(activity);
        // The height fix applies only to the message display activity and only while it is not
        // finishing.
        if(!activity.isFinishing() && activity instanceof InboxMessageDisplayActivity)
        {
            fixActionBarHeight(activity);
        }
    }
    /**
     * Sets mContentHeight, declared in the action bar view's direct superclass, to
     * header_bar_height in pixels. Any reflection failure leaves the bar unchanged.
     */
    public final void fixActionBarHeight(Activity activity)
    {
        if(activity.getActionBar() != null)
        {
            activity.getActionBar().setBackgroundDrawable(null);
        }
        // The bar is looked up by the framework id name "action_bar". Without such a view the
        // method returns before any reflection.
        ViewGroup actionbar = (ViewGroup) activity.findViewById(activity.getResources().getIdentifier("action_bar", "id", "android"));
        if ( actionbar == null ) {
            return;
        }
        
        try{
            Field contentHeight = actionbar.getClass().getSuperclass().getDeclaredField("mContentHeight");
            if ( contentHeight != null ) {
                contentHeight.setAccessible(true);
                contentHeight.set(actionbar, activity.getResources().getDimensionPixelSize(R.dimen.header_bar_height));
            }
        } catch(NoSuchFieldException e) {
            return;
        } catch(IllegalAccessException e) {
            return;
        }

    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Every lifecycle callback is logged through DebugLog2; only pause and resume do more.
        DebugLog2.logMessage(TAG + " _life_cycle_ onActivityPaused() " + activity.getClass().getSimpleName());
        handlePaused(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        DebugLog2.logMessage(TAG + " _life_cycle_ onActivityResumed() " + activity.getClass().getSimpleName());
        handleResumed(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        DebugLog2.logMessage(TAG + " _life_cycle_ onActivityCreated() " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        DebugLog2.logMessage(TAG + " _life_cycle_ onActivityDestroyed() " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        DebugLog2.logMessage(TAG + " _life_cycle_ onActivitySaveInstanceState() " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        DebugLog2.logMessage(TAG + " _life_cycle_ onActivityStarted() " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityStopped(Activity activity) {
        DebugLog2.logMessage(TAG + " _life_cycle_ onActivityStopped() " + activity.getClass().getSimpleName());
    }
}
