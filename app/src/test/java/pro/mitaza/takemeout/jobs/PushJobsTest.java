/*
 * Drives the signed-in app with push messages and location fixes and checks what the user sees and
 * what the app stores. Each test builds a fresh process through AppDriver, either by signIn() for
 * SOPHIE or by preview() without an account, and usually sends the app to the background with
 * home() or killProcess() before pushing. push() hands each message over twice, first to
 * PushGcmListenerService and then as the package-scoped c2dm broadcast, pumping the looper after
 * each. Results are read from the notification manager's shadow, the latest wake lock,
 * UserProfileManager and the backend held by app.server. The helpers match(), notification() and
 * position() return null or plain values instead of asserting, so they can sit inside runUntil
 * conditions.
 */
package pro.mitaza.takemeout.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.iid.InstanceID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPowerManager;

import pro.mitaza.takemeout.AppDriver;
import pro.mitaza.takemeout.R;
import pro.mitaza.takemeout.common.gcm.NotificationService;
import pro.mitaza.takemeout.common.gcm.PushGcmListenerService;
import pro.mitaza.takemeout.common.gcm.PushInstanceIDListenerService;
import pro.mitaza.takemeout.common.networking.model.response.MatchedUserModel;
import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;
import pro.mitaza.takemeout.common.utils.enumerations.RegisteredInterest;
import pro.mitaza.takemeout.common.utils.helper.MyLifecycleHandler;
import pro.mitaza.takemeout.ui.BaseActivity;
import pro.mitaza.takemeout.ui.popups.ConfirmDateDialog;
import pro.mitaza.takemeout.ui.user.appSettings.AppSettingsActivity;
import pro.mitaza.takemeout.ui.user.login.LoginActivity;
import pro.mitaza.takemeout.ui.user.login.SplashActivity;
import pro.mitaza.takemeout.ui.user.swipeView.ActivityEmpty;

/**
 * The jobs whose callers are Android and the push service: a push message (data keys notitype,
 * message, fromUserid) delivered as the push service delivers it, the device's push registration,
 * the device's position. Sophie (backend user 101) is signed in through the Facebook stand-in; her
 * matches (Liam 501 among them) are in the stand-in's seed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushJobsTest {

    /**
     * The login id handed to app.signIn; the same account is backend user 101 in the actAs
     * payloads, pushToken(101) and position(101).
     */
    private static final String SOPHIE = "1000101";
    /**
     * Sent as the push's fromUserid and as the sender in actAs, so it has to be one of the
     * signed-in user's matches for match(LIAM) to find it.
     */
    private static final long LIAM = 501;
    /**
     * The notification text must equal this whole string, while the chat line stored for the match
     * keeps only the part after "Liam: ".
     */
    private static final String LIAMS_MESSAGE = "Liam: Are you free on Thursday?";

    /**
     * The single Robolectric application, used here for system services, string resources and
     * preferences.
     */
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Replaced by each test through signIn() or AppDriver.freshProcess(), so no test sees
     * another's process state.
     */
    private AppDriver app;
    /**
     * The main screen returned by sign-in or preview; later checks look up the match list and tabs
     * in it.
     */
    private BaseActivity main;

    // ------------------------------------------------------------------ receive a push

    @Test
    public void aMessageWhileTheAppIsAwayIsNotifiedAndOpensTheMatches() {
        signIn();
        // The app is sent to the background first, because a message that arrives while the app is
        // away is notified instead of shown as a popup.
        app.home();
        // The backend gets the chat before the push, so the match list the push refreshes already
        // holds the new last line.
        liamWrites();

        push(2, LIAMS_MESSAGE, LIAM);

        app.runUntil("the notification", () -> notification() != null);
        assertEquals(context.getString(R.string.notification_title), notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(LIAMS_MESSAGE, notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Are you free on Thursday?", match(LIAM).getLastChatText());
        // Away from the screen, the message shows only as a notification and not also as an in-app
        // popup.
        assertFalse(AppDriver.popupMessages(true).contains(LIAMS_MESSAGE));
        // The process was alive, so the push was handled without NotificationService and no wake
        // lock was taken.
        assertFalse(notificationServiceStarted());

        // Coming back through the notified message leads to the match list with the chats tab
        // showing.
        app.reopen();
        app.runUntil("the match list", () -> main.matchListFragment.isVisible());
        assertTrue(main.findViewById(R.id.tabChats).isShown());
    }

    @Test
    public void inFrontAMessageShowsInTheAppAndADateRequestOpensTheDateScreen() {
        signIn();
        // The app is left in front here, so the message is shown inside the app instead of as a
        // notification.
        liamWrites();

        push(2, LIAMS_MESSAGE, LIAM);

        app.runUntil("the message in the app", () -> AppDriver.popupMessages(true).contains(LIAMS_MESSAGE));
        assertNull(notification());
        assertFalse(notificationServiceStarted());
        assertFalse(MyLifecycleHandler.getSuspended());

        // The backend records the date request before the type 5 push, so the date screen has a
        // request to load.
        app.server.getBackend().actAs(LIAM, "ask_ForDate", "{\"userid\":101}");
        push(5, "Liam asks you for a date", LIAM);

        app.runUntil("the date screen", () -> app.top() instanceof ActivityEmpty);
        app.runUntil("the date confirmation", () -> app.dialog(ConfirmDateDialog.class) != null);
        assertNull(notification());
    }

    @Test
    public void aPushToTheClosedAppWakesItBehindTheScreenAndNotifies() {
        signIn();
        app.home();
        // Twenty pumps let the move to the background settle before the process is killed.
        idle(20);
        app.killProcess();
        liamWrites();

        push(2, LIAMS_MESSAGE, LIAM);

        // With no process alive, the push starts NotificationService, and the wake lock it takes
        // shows that it ran.
        assertTrue(notificationServiceStarted());
        app.runUntil("the app woken", () -> app.top() instanceof BaseActivity);
        // The screen reached just before the main one is the splash, so the woken app came in
        // through the normal start path.
        assertEquals(SplashActivity.class, app.reached.get(app.reached.size() - 2));
        assertTrue(app.top().getIntent().getBooleanExtra(NotificationService.WAKE_UP_EXTRA, false));
        // The woken app has to leave the screen again; only after that does the notification check
        // make sense.
        app.runUntil("the app behind the screen", () -> !MyLifecycleHandler.isVisible());
        // the service hands the push on to the woken app after 20 s
        app.runUntil("the notification", () -> notification() != null);
        assertEquals(LIAMS_MESSAGE, notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void aForcedLogoutPushSignsOutWhenTheAppComesBackAndTheNextSignInKeepsTheToken() throws Exception {
        signIn();
        app.home();

        // A type 7 push carries no text and no sender.
        push(7, "", 0);
        // While the app stays in the background the forced logout only waits: ten pumps later the
        // user is still signed in.
        idle(10);
        assertTrue(UserProfileManager.getInstance().isLoggedIn());

        app.reopen();
        app.runUntil("the login screen", () -> app.top() instanceof LoginActivity);
        app.runUntil("signed out", () -> !UserProfileManager.getInstance().isLoggedIn());

        // signed in again at once, the sign-in still sends the device's push token
        app.click(app.top(), R.id.login_facebook_button);
        app.runUntil("the main screen", () -> app.top() instanceof BaseActivity);
        // The backend's stored token for user 101 must equal what InstanceID returns for the
        // sender id, so the new sign-in sent the token again.
        assertEquals(InstanceID.getInstance(context).getToken("YOUR_GCM_SENDER_ID", "GCM", null), app.server.getBackend().pushToken(101));
    }

    @Test
    public void anInvitationPushIsNotifiedAndOpensTheInvitationsTab() {
        signIn();
        app.home();
        // User 201 sends user 101 an invitation before the type 8 push, so the invitations tab has
        // an entry to show.
        app.server.getBackend().actAs(201, "send_invite", "{\"userid\":101,\"comment\":\"Drinks?\",\"place\":\"soho-cocktail-club-london\"}");

        push(8, "Tom invited you", 201);

        app.runUntil("the notification", () -> notification() != null);
        // The notification text is built from the received_invite string and the sender's name,
        // not from the push's message.
        assertEquals(String.format(context.getString(R.string.received_invite), "Tom"),
                notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        app.reopen();
        app.runUntil("the invitations tab", () -> main.findViewById(R.id.tabReceivedInvitations).isShown());
    }

    @Test
    public void theSettingsSwitchesSilenceMessageAndCreditPushes() {
        signIn();
        app.click(main, R.id.menuDrawerIcon);
        AppSettingsActivity settings = app.top(AppSettingsActivity.class);
        // Both switches are turned off, chat messages and promotions, before the app goes to the
        // background.
        app.click(settings, R.id.switch_chat);
        app.click(settings, R.id.switch_promotions);
        settings.onBackPressed();
        app.runUntil("back on the main screen", () -> app.top() == main);
        app.home();
        liamWrites();

        push(2, LIAMS_MESSAGE, LIAM);
        // Even with the switch off, the message push still refreshes the match list.
        app.runUntil("the match list refreshed", () -> match(LIAM) != null && "Are you free on Thursday?".equals(match(LIAM).getLastChatText()));
        push(3, "Chloe joined with your code#55", 508);
        // The type 3 push still applies its balance field (55) while its notification is silenced.
        app.runUntil("the credits", () -> UserProfileManager.getInstance().getTmoMoney() == 55);
        idle(10);
        // After ten more pumps neither push has posted a notification.
        assertNull(notification());

        // the credit's text waits for the user's return
        app.reopen();
        app.runUntil("the deferred message", () -> AppDriver.popupMessages(true).contains("Chloe joined with your code"));
    }

    @Test
    public void creditAndRegionPushesUpdateTheAccount() {
        signIn();
        // The count before the pushes, so the type 3 push can be checked as adding exactly one.
        int friends = UserProfileManager.getInstance().getFriendInvited();

        // the credits of a type 4 push count only when more than the balance (40)
        push(4, "70#You received credits", 0);
        app.runUntil("the new balance", () -> UserProfileManager.getInstance().getTmoMoney() == 70);
        // The balance is 70 by now, so a type 4 push for 10 is ignored.
        push(4, "10#You received credits", 0);
        // a push whose type is not a number is dropped
        push("x", "?", 0);
        idle(10);
        assertEquals(70, UserProfileManager.getInstance().getTmoMoney());
        // a friend who joined with Sophie's code: field 1 is the new balance, field 0 the text
        push(3, "Chloe joined with your code#55", 508);

        app.runUntil("the friend's message", () -> AppDriver.popupMessages(true).contains("Chloe joined with your code"));
        assertEquals(55, UserProfileManager.getInstance().getTmoMoney());
        // A friend joining with the user's code also raises the invited-friends count by one.
        assertEquals(friends + 1, UserProfileManager.getInstance().getFriendInvited());

        push(6, "People near you are on Take Me Out", 0);
        // A type 6 push marks the user as having registered interest and posts no notification.
        app.runUntil("the interest registered", () -> UserProfileManager.getInstance().getRegisteredInterest() == RegisteredInterest.REGISTERED_INTEREST);
        assertNull(notification());
    }

    @Test
    public void aSignedOutUserGetsPlainNotifications() {
        // No sign-in: the process starts fresh and the user goes through the preview.
        app = AppDriver.freshProcess();
        preview();
        app.home();

        // For a user who is not signed in, a type 1 push's message is notified word for word.
        push(1, "Someone new likes you", 0);

        app.runUntil("the notification", () -> notification() != null);
        assertEquals("Someone new likes you", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    // ------------------------------------------------------------------ register for push

    @Test
    public void theDeviceTokenReachesTheServerWithTheSignIn() throws Exception {
        signIn();

        String token = InstanceID.getInstance(context).getToken("YOUR_GCM_SENDER_ID", "GCM", null);
        assertEquals(token, UserProfileManager.getInstance().getPushToken());
        assertEquals(token, app.server.getBackend().pushToken(101));
        // The app also records in its default preferences that the token reached the server.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("sentTokenToServer", false));

        // Play services renews the app's token
        context.getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE).edit().clear().commit();
        context.startService(new Intent(context, PushInstanceIDListenerService.class));
        // The refresh runs through PushInstanceIDListenerService; the test waits until the stored
        // token changes.
        app.runUntil("the new token stored", () -> !token.equals(UserProfileManager.getInstance().getPushToken()));
        assertEquals(InstanceID.getInstance(context).getToken("YOUR_GCM_SENDER_ID", "GCM", null), UserProfileManager.getInstance().getPushToken());
    }

    // ------------------------------------------------------------------ track the location

    @Test
    public void theProfileSearchLooksWhereTheDeviceIs() {
        app = AppDriver.freshProcess();
        // The device is placed before sign-in, so the first profile search already uses that
        // position.
        app.deviceAt(53.4794, -2.2453);
        main = (BaseActivity) app.signIn(SOPHIE);

        // position() is [latitude, longitude] as the backend last received it; the tolerance is
        // 1e-4 degrees.
        app.runUntil("the search from Manchester", () -> Math.abs(position()[0] - 53.4794) < 1e-4);
        assertEquals(-2.2453, position()[1], 1e-4);
        // The app keeps the latitude as a float in its "userInformation" preferences; 0 is
        // returned when the key is missing.
        assertEquals(53.4794f, context.getSharedPreferences("userInformation", Context.MODE_PRIVATE).getFloat("latitude", 0), 1e-4);
        // A profile from that area only shows in the deck once the search used the new position.
        app.runUntil("Harry (Manchester) in the deck", () -> shows(main.getWindow().getDecorView(), "HARRY"));
    }

    @Test
    public void onceTheUserAllowsItTheFirstFixIsTaken() {
        app = AppDriver.freshProcess();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // GPS is on but the permission is not granted yet, so opening the preview has to ask for
        // it.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        preview();
        // Request code 21 is the one the app uses for its location permission request.
        assertEquals(21, shadowOf(main).getLastRequestedPermission().requestCode);

        // the user allows it in the system's prompt
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        // The permissions are granted at the system level before the callback, so the app's own
        // permission checks pass when it starts listening.
        shadowOf(context).grantPermissions(asked);
        // The result array holds two grants, one for each of the two permissions asked for.
        main.onRequestPermissionsResult(21, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(manager).simulateLocation(fix(53.4794, -2.2453));
        app.pump();
        // the first fix ends the listening
        shadowOf(manager).simulateLocation(fix(51.4545, -2.5879));
        app.pump();

        assertEquals(53.4794, UserProfileManager.getInstance().getDisplayLatitude(), 1e-4);
        assertEquals(-2.2453, UserProfileManager.getInstance().getDisplayLongitude(), 1e-4);
    }

    @Test
    public void withNoLocationProviderTheUserIsTold() {
        app = AppDriver.freshProcess();
        // Permissions are granted up front, so only the disabled providers stand in the way.
        shadowOf(context).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        preview();

        app.runUntil("the location message", () -> AppDriver.popupMessages(true).contains(context.getString(R.string.err_msg_location)));
    }

    // ------------------------------------------------------------------ helpers

    /** The app opened without an account, its main screen in preview. */
    private void preview() {
        // start() opens the login screen, and the preview button enters the main screen without an
        // account.
        app.click(app.start(), R.id.login_preview_button);
        app.runUntil("the preview", () -> app.top() instanceof BaseActivity);
        main = (BaseActivity) app.top();
    }

    /**
     * Builds a GPS fix at the given coordinates, stamped with the current wall-clock time.
     */
    private static Location fix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    private void signIn() {
        // Each call starts from a fresh process, so every test begins signed in with clean state.
        app = AppDriver.freshProcess();
        main = (BaseActivity) app.signIn(SOPHIE);
    }

    /**
     * Runs the app's looper the given number of times without waiting for any condition.
     */
    private void idle(int pumps) {
        for (int i = 0; i < pumps; i++) {
            app.pump();
        }
    }

    private void liamWrites() {
        // The backend records a chat from LIAM to user 101 in chat 77; the push that announces it
        // is sent separately.
        app.server.getBackend().actAs(LIAM, "send_chat", "{\"userid\":101,\"message\":\"Are you free on Thursday?\",\"chatidentifiant\":77}");
    }

    /**
     * A push as the push service delivers it: to the app's listener service first, then as the
     * broadcast the app's receiver gets.
     */
    private void push(int type, String message, long fromUser) {
        // Converts the numeric type to the string form the push payload carries.
        push(String.valueOf(type), message, fromUser);
    }

    private void push(String type, String message, long fromUser) {
        // The same intent backs both deliveries: the push service's receive action with the app's
        // package as category, the sender id, and the three data keys as strings.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(context.getPackageName())
                .putExtra("from", "YOUR_GCM_SENDER_ID").putExtra("notitype", type).putExtra("message", message)
                .putExtra("fromUserid", String.valueOf(fromUser));
        // A copy addressed to the listener service is started first; the pump lets it handle the
        // message before the broadcast.
        context.startService(new Intent(push).setClass(context, PushGcmListenerService.class));
        app.pump();
        // The broadcast is limited to the app's own package.
        context.sendBroadcast(new Intent(push).setPackage(context.getPackageName()));
        app.pump();
    }

    private Notification notification() {
        // The app posts its notifications with id 0; null means nothing has been posted yet.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    /** NotificationService keeps the phone awake while it works on a push. */
    private static boolean notificationServiceStarted() {
        // Any wake lock taken in the process counts, so the test relies on NotificationService
        // being the code that takes one.
        return ShadowPowerManager.getLatestWakeLock() != null;
    }

    /** Whether the app's timed popup shows that text. */

    private static MatchedUserModel match(long userId) {
        // Null before the match list has loaded, so this can be polled inside runUntil.
        if (UserProfileManager.getInstance().getMatchedUsers() == null) {
            return null;
        }
        for (MatchedUserModel match : UserProfileManager.getInstance().getMatchedUsers().getMatchedUserList()) {
            if (match.getUserId() == userId) {
                return match;
            }
        }
        return null;
    }

    private double[] position() {
        // Returns the position the backend holds for user 101.
        return app.server.getBackend().position(101);
    }

    private static boolean shows(View view, String prefix) {
        // Matches on prefix and only on visible TextViews, so deck entries such as "HARRY - 30"
        // count once they are shown.
        return AppDriver.find(view, TextView.class, text -> text.isShown() && text.getText().toString().startsWith(prefix)) != null;
    }
}
