package pro.mitaza.takemeout;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import pro.mitaza.takemeout.common.networking.RetrofitSingleton;
import pro.mitaza.takemeout.common.networking.RetrofitSingletonLongTimeout;
import pro.mitaza.takemeout.common.networking.YELPRetrofitSingleton;
import pro.mitaza.takemeout.common.user_profile_manager.DatabaseConstantVariable;
import pro.mitaza.takemeout.common.user_profile_manager.InternalStorageOperations;
import pro.mitaza.takemeout.common.user_profile_manager.LocationService;
import pro.mitaza.takemeout.common.user_profile_manager.TMOBalanceManager;
import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;
import pro.mitaza.takemeout.common.user_profile_manager.YelpAPIManager;
import pro.mitaza.takemeout.common.utils.billing.BillingHelper;
import pro.mitaza.takemeout.common.utils.helper.MyLifecycleHandler;
import pro.mitaza.takemeout.standin.StandInServer;
import pro.mitaza.takemeout.ui.user.swipeView.CardView;
import pro.mitaza.takemeout.ui.user.swipeView.SwipeViewFragment;
import pro.mitaza.takemeout.ui.user.login.SplashActivity;

import com.facebook.FacebookActivity;
import com.facebook.login.LoginManager;
import com.squareup.picasso.Picasso;

/**
 * Runs the app as Android would, from its launcher activity, against the stand-in servers: keeps
 * the stack of started activities, starts what they start (and the services), hands results back
 * to the activity that asked, and runs the main looper and the clock while the replies come in.
 */
public final class AppDriver {

    public final StandInServer server;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private final List<Intent> startIntents = new ArrayList<>();
    /** Every activity class that came to the top, in order. */
    public final List<Class<?>> reached = new ArrayList<>();
    /** Intents for other apps' screens (browser, share sheet...), in order. */
    public final List<Intent> outside = new ArrayList<>();
    /** Services started by the app are run when true. */
    public boolean runServices = true;
    /** The last screen that finished (its shadow reads the starts queued by every screen). */
    private Activity lastFinished;
    /** The app's screens are behind another app's (Home, or the app moved its task back). */
    private boolean inBackground;
    private final List<Activity> movedBack = new ArrayList<>();
    /** The screens paused and stopped (covered, or the app in the background). */
    private final List<Activity> stopped = new ArrayList<>();

    private AppDriver(StandInServer server) {
        this.server = server;
    }

    /**
     * A fresh process: the stand-in servers reset to their seed data, the app's singletons (which
     * outlive a Robolectric application) dropped so the app builds them again on this one.
     */
    public static AppDriver freshProcess() {
        try {
            settleLastProcess();
            StandInServer server = StandInServer.shared();
            server.reset();
            // frames are drawn as the app's clock runs (pump), so an endless animation (the swipe
            // deck's budget badge) doesn't keep the looper busy for ever
            org.robolectric.shadows.ShadowChoreographer.setPaused(true);
            dropMemory();
            clear(UserProfileManager.class, "appContext");
            // a new process starts with ButterKnife's click debounce open again
            Field debounce = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
            debounce.setAccessible(true);
            debounce.set(null, true);
            LoginManager.getInstance().logOut();
            return new AppDriver(server);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The last process's requests still on their way are stopped, and their replies land in that
     * process, before the next one starts: none reaches the next process or the reset servers.
     */
    private static void settleLastProcess() throws Exception {
        List<okhttp3.Dispatcher> dispatchers = new ArrayList<>();
        for (Class<?> owner : new Class<?>[]{RetrofitSingleton.class, RetrofitSingletonLongTimeout.class, YELPRetrofitSingleton.class}) {
            Field field = owner.getDeclaredField("instance");
            field.setAccessible(true);
            Object singleton = field.get(null);
            if (singleton != null) {
                retrofit2.Retrofit retrofit = (retrofit2.Retrofit) owner.getMethod("getRetrofit").invoke(singleton);
                okhttp3.Dispatcher dispatcher = ((okhttp3.OkHttpClient) retrofit.callFactory()).dispatcher();
                dispatcher.cancelAll();
                dispatchers.add(dispatcher);
            }
        }
        long end = System.currentTimeMillis() + 5000;
        while (dispatchers.stream().anyMatch(dispatcher -> dispatcher.runningCallsCount() > 0) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        for (int i = 0; i < 100; i++) {
            try {
                shadowOf(Looper.getMainLooper()).idle();
                return;
            } catch (RuntimeException lastProcessFailure) {
                // a reply for a screen of the last process, which has gone
            }
        }
    }

    /** What a process holds in memory only: the singletons, the local receivers, the lifecycle counts. */
    private static void dropMemory() throws Exception {
        // the location fallback timer runs on a thread of its own: it goes with its process
        Field location = LocationService.class.getDeclaredField("instance");
        location.setAccessible(true);
        LocationService oldLocation = (LocationService) location.get(null);
        if (oldLocation != null && oldLocation.timer != null) {
            oldLocation.timer.cancel();
        }
        for (Class<?> owner : new Class<?>[]{UserProfileManager.class, DatabaseConstantVariable.class,
                InternalStorageOperations.class, TMOBalanceManager.class, LocationService.class,
                YelpAPIManager.class, RetrofitSingleton.class, RetrofitSingletonLongTimeout.class,
                YELPRetrofitSingleton.class, BillingHelper.class}) {
            clear(owner, "instance");
        }
        clear(LocalBroadcastManager.class, "mInstance");
        // Picasso's dispatcher thread, with the downloads it has in flight, goes with the process too
        clear(Picasso.class, "singleton");
        for (String count : new String[]{"resumedCount", "pausedCount", "stoppedCount", "startedCount"}) {
            set(MyLifecycleHandler.class, count, 0);
        }
        set(MyLifecycleHandler.class, "inForeground", false);
        set(MyLifecycleHandler.class, "suspended", false);
    }

    private static void clear(Class<?> owner, String name) throws Exception {
        set(owner, name, null);
    }

    private static void set(Class<?> owner, String name, Object value) throws Exception {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (NoSuchFieldException ignored) {
            // not every singleton keeps this field
        }
    }

    /** Starts the app from its launcher, as the home screen does. */
    public AppDriver launch() {
        // an installed app is signed; Robolectric's package has no signature of its own
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .signatures = new Signature[]{new Signature(new byte[]{1, 2, 3, 4})};
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(RuntimeEnvironment.getApplication(), SplashActivity.class));
        push(intent, -1);
        return this;
    }

    /** Launches, then waits for the first screen after the splash. */
    public Activity start() {
        launch();
        return runUntilScreenIsNot(SplashActivity.class);
    }

    /**
     * Launches and signs in through the Facebook stand-in from the login screen; returns the
     * screen the app opens then (the main screen, or the first-time setup for a new account).
     */
    public Activity signIn() {
        return signIn(null);
    }

    /**
     * The same, as the Facebook stand-in's account with that Facebook id (account.json): "1000101"
     * is Sophie, who has an account on the backend stand-in, so she lands on the main screen.
     */
    public Activity signIn(String facebookId) {
        FacebookActivity.setAccount(facebookId);
        FacebookActivity.setOutcome(FacebookActivity.Outcome.LOGIN);
        Activity login = start();
        click(login, R.id.login_facebook_button);
        return runUntilScreenIsNot(login.getClass(), pro.mitaza.takemeout.ui.user.login.FacebookLoginHelperActivity.class,
                FacebookActivity.class);
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T top(Class<T> type) {
        Activity top = top();
        if (!type.isInstance(top)) {
            throw new AssertionError("on " + (top == null ? "no screen" : top.getClass().getSimpleName())
                    + ", expected " + type.getSimpleName());
        }
        return (T) top;
    }

    /** Clicks the view with that id on a screen, then lets the app react. */
    public void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (view == null) {
            throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id));
        }
        click(view);
    }

    public void click(View view) {
        view.performClick();
        pump();
    }

    /**
     * The messages of the app's popups (UtilityClass's popup dialog) shown so far, oldest first;
     * showingNow keeps those still on screen.
     */
    public static List<String> popupMessages(boolean showingNow) {
        List<String> messages = new ArrayList<>();
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            TextView message = (TextView) dialog.findViewById(R.id.popup_dialog_message);
            if (message != null && (dialog.isShowing() || !showingNow)) {
                messages.add(message.getText().toString());
            }
        }
        return messages;
    }

    /** The main screen's swipe deck. */
    public static SwipeViewFragment deck(FragmentActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SwipeViewFragment) {
                return (SwipeViewFragment) fragment;
            }
        }
        throw new AssertionError("no swipe deck");
    }

    /** The deck's card the user can act on: shown, enabled and still holding its user; or null. */
    public static CardView topCard(FragmentActivity main) {
        ViewGroup stack = deck(main).flContainer;
        for (int i = 0; stack != null && i < stack.getChildCount(); i++) {
            View child = stack.getChildAt(i);
            if (child instanceof CardView && child.isEnabled() && child.getVisibility() == View.VISIBLE
                    && ((CardView) child).user != null && !((CardView) child).isAnimating) {
                return (CardView) child;
            }
        }
        return null;
    }

    /** The dialog fragment shown under that class, or null. */
    public <T extends DialogFragment> T dialog(Class<T> type) {
        Activity top = top();
        if (!(top instanceof FragmentActivity)) {
            return null;
        }
        return find(((FragmentActivity) top).getSupportFragmentManager().getFragments(), type);
    }

    @SuppressWarnings("unchecked")
    private static <T> T find(List<Fragment> fragments, Class<T> type) {
        for (Fragment fragment : fragments) {
            if (fragment == null) {
                continue;
            }
            if (type.isInstance(fragment) && fragment.isAdded()) {
                return (T) fragment;
            }
            T inner = find(fragment.getChildFragmentManager().getFragments(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /**
     * Runs the app until the condition holds (20 s of the app's time, then up to 10 s more of real
     * time with the clock slowed, for replies still on their way on a slow machine).
     */
    public void runUntil(String what, BooleanSupplier condition) {
        for (int i = 0; i < 400; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            pump();
        }
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            pump(10, 50);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("not reached: " + what + " (screen: "
                    + (top() == null ? "none" : top().getClass().getSimpleName()) + ", reached " + reached + ")");
        }
    }

    public Activity runUntilScreenIsNot(final Class<?>... screens) {
        runUntil("a screen other than " + screens[0].getSimpleName(), () -> {
            Activity top = top();
            if (top == null) {
                return false;
            }
            for (Class<?> screen : screens) {
                if (screen.isInstance(top)) {
                    return false;
                }
            }
            return true;
        });
        return top();
    }

    /** Lets the app run a little: the main looper, 50 ms of its clock, the threads, the screens. */
    public void pump() {
        pump(50, 5);
    }

    private void pump(int clockMillis, int realMillis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(clockMillis));
        try {
            Thread.sleep(realMillis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        startServices();
        followStarts();
        popFinished();
        Activity top = top();
        if (top != null && !inBackground && shadowOf(top).isTaskMovedToBack() && !movedBack.contains(top)) {
            // the app moved its task behind the others: its screen stops as with Home
            movedBack.add(top);
            home();
        }
    }

    /** The user leaves the app with the Home key: the top screen is paused and stopped. */
    public void home() {
        if (top() != null) {
            stop(stack.get(stack.size() - 1));
        }
        inBackground = true;
    }

    /** The user turns the device: the top screen is made again from its saved state, as after a rotation. */
    public void rotate() {
        int top = stack.size() - 1;
        ActivityController<? extends Activity> turned = stack.get(top);
        Bundle state = new Bundle();
        turned.pause().stop().saveInstanceState(state).destroy();
        stack.set(top, Robolectric.buildActivity(turned.get().getClass(), startIntents.get(top)).setup(state));
        pump();
    }

    /** The user brings the app back to the front (its icon, its notification): the top screen restarts. */
    public void reopen() {
        inBackground = false;
        if (top() != null) {
            restart(stack.get(stack.size() - 1));
        }
        pump();
    }

    /**
     * Android ends the app's process while it is in the background: its screens and what it held
     * in memory go; what it stored and the servers stay.
     */
    public void killProcess() {
        stack.clear();
        requestCodes.clear();
        startIntents.clear();
        stopped.clear();
        inBackground = false;
        try {
            // (the application stays the same, and so does the managers' context)
            dropMemory();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private void followStarts() {
        Activity top = top();
        if (top == null) {
            // the last screen started the next one and finished
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null) {
                if (lastFinished != null) {
                    // its twin in the shared for-result queue goes too, else it is started twice
                    shadowOf(lastFinished).getNextStartedActivityForResult();
                }
                push(started, -1);
            }
            return;
        }
        // an activity's start is queued twice (with its request code, and among all starts)
        ShadowActivity.IntentForResult forResult = shadowOf(top).getNextStartedActivityForResult();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (forResult != null) {
            push(forResult.intent, forResult.requestCode);
        } else if (started != null) {
            push(started, -1);
        }
    }

    private void push(Intent intent, int requestCode) {
        if (intent.getComponent() == null) {
            // another app's screen (browser, share sheet, store): recorded, not run
            outside.add(intent);
            return;
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            if (!stack.isEmpty()) {
                // covered, the screen below stops (a finishing one too, before it is destroyed)
                stop(stack.get(stack.size() - 1));
            }
            // a started screen comes to the front
            inBackground = false;
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            stack.add(controller);
            requestCodes.add(requestCode);
            startIntents.add(intent);
            controller.setup();
            reached.add(type);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private void popFinished() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            if (!activity.isFinishing()) {
                continue;
            }
            ActivityController<? extends Activity> controller = stack.remove(i);
            lastFinished = activity;
            int requestCode = requestCodes.remove(i);
            Intent intent = startIntents.remove(i);
            boolean wasTop = i == stack.size();
            if (wasTop) {
                stop(controller);
            }
            controller.destroy();
            if (requestCode >= 0 && i > 0) {
                Activity parent = stack.get(i - 1).get();
                ShadowActivity child = shadowOf(activity);
                shadowOf(parent).receiveResult(intent, child.getResultCode(), child.getResultIntent());
            }
            if (wasTop && !stack.isEmpty() && !top().isFinishing() && !inBackground) {
                restart(stack.get(stack.size() - 1));
            }
        }
    }

    /** Pauses and stops a screen, once. */
    private void stop(ActivityController<? extends Activity> controller) {
        if (!stopped.contains(controller.get())) {
            controller.pause().stop();
            stopped.add(controller.get());
        }
    }

    private void restart(ActivityController<? extends Activity> controller) {
        if (stopped.remove(controller.get())) {
            controller.restart().resume();
        }
    }

    private void startServices() {
        if (!runServices) {
            return;
        }
        Intent service;
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class<? extends Service> type = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(type, service).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A short tap, as a finger gives it. */
    public void tap(View view) {
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 40, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        pump();
    }

    /** The shown row of a list whose text view textId starts with prefix (in any case), or null. */
    public static View row(ViewGroup list, int textId, String prefix) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(textId);
            if (text != null && text.getText().toString().toLowerCase().startsWith(prefix.toLowerCase())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The first view of that type under root (root included) that passes the test, or null. */
    public static <T extends View> T find(View root, Class<T> type, Predicate<T> test) {
        if (type.isInstance(root) && test.test(type.cast(root))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the visible text views under root. */
    public static List<String> shownTexts(View root) {
        List<String> texts = new ArrayList<>();
        if (root.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (root instanceof TextView) {
            texts.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(shownTexts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Writes a PNG of the top screen (needs the native graphics mode) and returns its file. */
    public File screenshot(File dir, String name) {
        try {
            View root = top().getWindow().getDecorView();
            // a screen just started has its first frame still to come: let it lay out and draw
            for (int frame = 0; frame < 10 && root.isLayoutRequested(); frame++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            }
            int width = root.getWidth() > 0 ? root.getWidth() : 480;
            int height = root.getHeight() > 0 ? root.getHeight() : 800;
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            dir.mkdirs();
            File file = new File(dir, name + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return file;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The phone has a GPS fix there and the user has allowed the app to read it (the location
     * permission granted, as when the user accepts the system prompt). Call before launching.
     */
    public AppDriver deviceAt(double latitude, double longitude) {
        android.app.Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        android.location.LocationManager manager = (android.location.LocationManager)
                application.getSystemService(android.content.Context.LOCATION_SERVICE);
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(fix);
        return this;
    }
}
