/*
 * Shows the branded launch screen while app state is prepared, then moves on to the main screen or
 * the login screen. onCreate drops extra launches, sizes the logo and starts push registration
 * when Google Play services are available. It also initializes the analytics libraries once per
 * application instance, guarded by a flag on BaseApplication. InitTask then resets and checks the
 * stored account off the UI thread, possibly logging the user out or refreshing the profile. Its
 * onPostExecute schedules navigation so the splash stays up for about two seconds in total, and
 * the next screen receives the wake-up extra from NotificationService.
 */
package pro.mitaza.takemeout.ui.user.login;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.amplitude.api.Amplitude;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.splunk.mint.Mint;
import com.tapjoy.Tapjoy;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Hashtable;

import pro.mitaza.takemeout.BaseApplication;
import pro.mitaza.takemeout.R;
import pro.mitaza.takemeout.common.Constant;
import pro.mitaza.takemeout.common.gcm.NotificationService;
import pro.mitaza.takemeout.common.gcm.RegistrationIntentService;
import pro.mitaza.takemeout.common.networking.model.BackendCalls;
import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;
import pro.mitaza.takemeout.common.utils.enumerations.UserRestricted;
import pro.mitaza.takemeout.common.utils.helper.UtilityClass;
import pro.mitaza.takemeout.ui.BaseActivity;

/**
 * Class displaying branded logo on the background, and hiding app turn on period
 */
@SuppressWarnings("deprecation")
public class SplashActivity extends Activity {



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When this activity is not the root of its task, it finishes at once, so the existing
        // stack stays in front instead of initialization running again.
        if (!isTaskRoot()) {
            finish();
            return;
        }

        setContentView(R.layout.activity_splash);

        // A wake-up launch sends the task to the background and hides the splash layout, but all
        // the initialization below still runs.
        if (getIntent().getBooleanExtra(NotificationService.WAKE_UP_EXTRA, false)) {

            // Move Task to Back
            moveTaskToBack(true);

            // Don't show the Activity --- Just a blank Screen
            FrameLayout frameAnimationHolder = (FrameLayout) findViewById(R.id.activity_login_splash_layout);
            frameAnimationHolder.setBackgroundColor(Color.TRANSPARENT);
            frameAnimationHolder.setVisibility(View.GONE);
        }


        // The padding is 10% of the screen width on every side; on a 1080-pixel-wide screen that
        // is 108 pixels.
        int padding = (int)(UtilityClass.getScreenWidth(getApplicationContext()) * 0.1);

        ImageView imageView = (ImageView) findViewById(R.id.activity_login_splash_image);
        imageView.setPadding(padding, padding, padding, padding);

        // UserProfileManager is set up here, before InitTask reads and changes its state on the
        // background thread.
        UserProfileManager.getInstance().initManagers(getApplicationContext());

        startRegistrationService();

        Amplitude.getInstance().initialize(getApplicationContext(), Constant.opaqueTokenThree).enableForegroundTracking(getApplication());
        UtilityClass.trackUserAction(getApplicationContext(), Constant.splashNewSession);

        BaseApplication baseApplication = BaseApplication.getInstance();

        // A null BaseApplication also enters this block, but then the flag cannot be recorded, so
        // the libraries are set up again on the next launch.
        if (baseApplication == null || !baseApplication.analyticsInitialized) {

            // Any exception during library setup is swallowed before the flag is set, so a later
            // splash tries again.
            try {
                // Intiate the Mint Session
                Mint.initAndStartSession(SplashActivity.this, "YOUR_MINT_API_KEY");
                // Intiate the Facebook
                AppEventsLogger.activateApp(this.getApplication());

                // Tapjoy The Analytics
                Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
                connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "true");
                Tapjoy.connect(this.getApplicationContext(),
                        "YOUR_TAPJOY_SDK_KEY",
                        connectFlags,
                        null);
                if (baseApplication != null) baseApplication.analyticsInitialized = true;
            } catch (Exception ex) {
                // Do Nothing --> Failure
            }

        }
        // Begin Init Process
        new InitTask().execute();
        UserProfileManager.getInstance().initContext(this);

    }

    private void startRegistrationService() {
        if (isPlayServicesAvailable()) {
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }
    }

    /**
     * Returns true only for SUCCESS. A resolvable error also shows the library's error dialog with
     * request code 5000, while any other error returns false without a dialog.
     */
    private boolean isPlayServicesAvailable() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result,
                        5000).show();
                return false;
            }
            return false;
        }
        return true;
    }

    /**
     * To avoid blocking the UI thread, used non-blocking Async Task (Shouldn't be a long time though)
     */
    class InitTask extends AsyncTask<Void, Integer, Boolean> {

        /**
         * This is set on the UI thread in onPreExecute and read in navigateNext to measure how
         * long initialization took.
         */
        long startTimeNanos;

        @Override
        protected void onPreExecute() {
            startTimeNanos = System.nanoTime();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {

                PackageInfo info = getPackageManager().getPackageInfo(
                        "pro.mitaza.takemeout",
                        PackageManager.GET_SIGNATURES);
                for (Signature signature : info.signatures) {
                    MessageDigest md = MessageDigest.getInstance("SHA");
                    md.update(signature.toByteArray());
                }
            } catch (PackageManager.NameNotFoundException e) {

            } catch (NoSuchAlgorithmException e) {

            }

            // These calls run on the AsyncTask's background thread, so whatever they do must not
            // touch views.
            UserProfileManager userProfileManager = UserProfileManager.getInstance();
            userProfileManager.setSawPotentialMatchNote(false);
            userProfileManager.checkBillingPurchase();
            if (userProfileManager.isAppNext()) {

                UtilityClass.trackUserAction(getApplicationContext(), Constant.splashAppnextUserNew);
            }
            userProfileManager.loadSwipeCounters();

            // Get the Constants from Backend
            new BackendCalls().retrieveConstantVariables(SplashActivity.this);


            // Log out users with a default last type update or a picture restriction
            if (UserProfileManager.getInstance().getLastTypeUpdate().equals("2010-01-01") || UserProfileManager.getInstance().getLastTypeUpdate().
                    equals("0000-00-00 00:00:00") || UserProfileManager.getInstance().getLastTypeUpdate().
                    equals("1970-01-01 00:00:00") || UserProfileManager.getInstance().getRestricted() == UserRestricted.REDOPICTURE) {

                // Only the picture restriction is tracked; a logout caused by one of the default
                // last-update dates is not.
                if (UserProfileManager.getInstance().getRestricted() == UserRestricted.REDOPICTURE) {

                    UtilityClass.trackUserAction(getApplicationContext(), Constant.splashLogoutUser);
                }

                // The logout happens before the isLoggedIn check below, so a user logged out here
                // gets no profile fetch and is later routed to LoginActivity.
                UserProfileManager.getInstance().logout(false);

            }

            // If User is logged in, freshly retrieve their profile
            if (UserProfileManager.getInstance().isLoggedIn()) {
                UtilityClass.trackUserAction(getApplicationContext(), Constant.splashUserLoggedIn);

                long userId = UserProfileManager.getInstance().getUserId();

                // The profile fetch is started with the stored id. Navigation does not wait on
                // this call's result; it checks isLoggedIn again later on the UI thread.
                new BackendCalls().getProfile(SplashActivity.this, null, userId, 1, false, false, null);
            }

            return true;

        }

        @Override
        protected void onProgressUpdate(Integer... values) {


        }

        @Override
        protected void onPostExecute(Boolean result) {

            navigateNext(result);

        }

        // After the minimum splash time, take the user to the Main Activity or the Login screen
        protected void navigateNext(Boolean result) {
            // Worked example: if initialization took 500 ms the delay is 1500 ms; if it took 2500
            // ms, the difference is negative and the 100 ms floor applies.
            long timeForSplash = 2000L;
            // Time Elapsed in Milliseconds

            long endTime = System.nanoTime();

            // Dividing the nanoTime difference by 1,000,000 converts nanoseconds to milliseconds.
            long timeDiff = (endTime - startTimeNanos) / 1000000;

            long finalTime = Math.max(timeForSplash - timeDiff, 100L);

            // onPostExecute runs on the UI thread, so this Handler binds to the main looper and
            // the Runnable can start activities.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The login state is read when the delay ends, so a logout during InitTask is
                    // already reflected here.
                    boolean userLogin = UserProfileManager.getInstance().isLoggedIn();
                    Class moveTo = BaseActivity.class;
                    if (!userLogin) {
                        moveTo = LoginActivity.class;
                    }
                    Intent intent = new Intent(SplashActivity.this, moveTo);
                    // The wake-up flag is copied from this activity's own intent, so the next
                    // screen receives the same value the splash was started with.
                    intent.putExtra(NotificationService.WAKE_UP_EXTRA, getIntent().getBooleanExtra(NotificationService.WAKE_UP_EXTRA, false));
                    startActivity(intent);
                    overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
                    // Finishing removes the splash from the back stack, so pressing Back does not
                    // return to it.
                    finish();
                }
            }, finalTime);
        }

           }
}
