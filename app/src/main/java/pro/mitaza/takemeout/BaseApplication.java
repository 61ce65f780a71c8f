package pro.mitaza.takemeout;

import android.app.Application;

import com.facebook.FacebookSdk;

import pro.mitaza.takemeout.common.utils.helper.MyLifecycleHandler;

/**
 * The application: keeps its single instance for the screens, initialises the Facebook SDK that the
 * login and the app events logger use, and registers the lifecycle handler whose foreground state
 * the push code reads.
 */
public class BaseApplication extends Application {
    // Attributes -----------------------------------------------------------------------------------------------------
    private static BaseApplication instance;
    // Set once the analytics SDKs have been started for this process
    public boolean analyticsInitialized = false;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        FacebookSdk.sdkInitialize(getApplicationContext());
        registerActivityLifecycleCallbacks(new MyLifecycleHandler());
    }
}
