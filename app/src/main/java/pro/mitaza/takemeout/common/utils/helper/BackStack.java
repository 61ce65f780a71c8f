package pro.mitaza.takemeout.common.utils.helper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * Class to extract the current Activity from a Context.
 */
public class BackStack {
    // Attributes -----------------------------------------------------------------------------------------------------
    private Context context;

    // Constructors ---------------------------------------------------------------------------------------------------
    public BackStack(Context context) {
        this.context = context;
    }

    // Public methods -------------------------------------------------------------------------------------------------
    public Activity currentActivity() {

        // Only a null context is rejected here; a context that is not an Application fails the
        // field read below and ends as null.
        if (context == null) {
            throw new IllegalStateException("Application is null");
        }

        Object loadedApk = null;
        Object activityThread = null;
        Object activityRecord = null;
        Object currentActivity = null;

        // Walks private framework fields by name; a missing or inaccessible field is caught and
        // yields null rather than an exception.
        try {
            // Extract the loaded APK of the application
            Field loadedApkField = Application.class.getDeclaredField("mLoadedApk");
            loadedApkField.setAccessible(true);
            loadedApk = loadedApkField.get(context);

            //Extract member pointing to our activity Thread
            Field activityThreadField = loadedApk.getClass().getDeclaredField("mActivityThread");
            activityThreadField.setAccessible(true);
            activityThread = activityThreadField.get(loadedApk);

            // Extract member which contains the current activity record
            Field activityRecordsField = activityThread.getClass().getDeclaredField("mActivities");
            activityRecordsField.setAccessible(true);

            // Extract the activity record from the list of activity records
            HashMap activityRecordsList = (HashMap) activityRecordsField.get(activityThread);
            // No tracked activities: return null, which the finally block would also yield.
            if (activityRecordsList.values().size() == 0) {
                return null;
            }
            // HashMap order is unspecified, so with several records this takes whichever the map
            // yields first, not one picked by any recency order.
            activityRecord = activityRecordsList.values().toArray()[0];

            // Extract the field from activity record pointing to our current activity from activity records
            Field currentActivityField = activityRecord.getClass().getDeclaredField("activity");
            currentActivityField.setAccessible(true);
            currentActivity = currentActivityField.get(activityRecord);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } finally {
            // Returning from finally discards any exception still in flight, unchecked ones
            // included, so every failure ends as null.
            if (currentActivity instanceof Activity) {
                return (Activity) currentActivity;
            }

            return null;
        }
    }
}
