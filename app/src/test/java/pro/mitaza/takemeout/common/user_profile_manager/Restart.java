package pro.mitaza.takemeout.common.user_profile_manager;

import android.content.Context;

import java.lang.reflect.Field;

/**
 * Simulates a new process for the managers (each keeps the first context it is given, so tests
 * on a fresh Robolectric application need this): drops their singletons (and the profile manager's
 * kept context), then initialises them the way the splash screen does.
 */
public final class Restart {

    public static void managers(Context context) throws Exception {
        clear(UserProfileManager.class, "instance");
        clear(UserProfileManager.class, "appContext");
        clear(DatabaseConstantVariable.class, "instance");
        clear(InternalStorageOperations.class, "instance");
        clear(TMOBalanceManager.class, "instance");
        UserProfileManager.getInstance().initManagers(context);
    }

    private static void clear(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
