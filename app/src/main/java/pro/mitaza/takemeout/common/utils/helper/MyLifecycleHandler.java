/*
 * Counts activity lifecycle callbacks in static fields so that any code can ask whether the app is
 * visible or in the foreground. The counters only ever increase, and state comes from comparing
 * pairs of them: started against stopped and resumed against paused. They change only after an
 * instance is registered as the application's activity lifecycle callbacks. Because they are
 * static, registering two instances would count each event twice.
 */
package pro.mitaza.takemeout.common.utils.helper;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

/**
 * Lifecycle Handler that keeps track of the number of open and visible {@link Activity}s in the app.
 */
public class MyLifecycleHandler implements Application.ActivityLifecycleCallbacks {
    // Attributes -----------------------------------------------------------------------------------------------------
    // Count number of Activities
    private static boolean allActivitiesGone = true;
    /**
     * The counters are cumulative for the life of the process; nothing in this class resets or
     * decrements them.
     */
    private static int resumedCount = 0;
    private static int pausedCount = 0;
    private static int stoppedCount = 0;
    private static int startedCount = 0;
    public static boolean inForeground = false;
    /**
     * A flag held for other code; no lifecycle callback here reads or writes it.
     */
    private static boolean suspended;

    public static boolean getSuspended() {
        return suspended;
    }

    public static void setSuspended(boolean suspended) {
        MyLifecycleHandler.suspended = suspended;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        ++pausedCount;
        Log.w("test", "application is in foreground: " + (resumedCount > pausedCount));
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ++resumedCount;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        ++stoppedCount;
        Log.w("test", "application is visible: " + (startedCount > stoppedCount));
    }

    @Override
    public void onActivityStarted(Activity activity) {
        ++startedCount;
        allActivitiesGone = false;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        allActivitiesGone = false;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Set on any single destroy, even while other activities are still alive.
        allActivitiesGone = true;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    // Public methods -------------------------------------------------------------------------------------------------
    public static boolean isVisible() {
        // E.g. activity A started (1), then B started (2) before A stopped (1): 2 > 1, so the app
        // stays visible during the switch.
        return startedCount > stoppedCount;
    }

    /**
     * True when no activity is resumed, the inverse of the foreground test logged in
     * onActivityPaused.
     */
    public static boolean isApplicationInBackground() {
        // E.g. A resumed (1), then A paused (1) before B resumed: 1 <= 1, so this reports
        // background briefly between those two callbacks.
        return resumedCount <= pausedCount;
    }
}
