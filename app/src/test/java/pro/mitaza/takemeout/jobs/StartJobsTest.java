package pro.mitaza.takemeout.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.facebook.FacebookActivity;

import pro.mitaza.takemeout.AppDriver;
import pro.mitaza.takemeout.R;
import pro.mitaza.takemeout.common.user_profile_manager.DatabaseConstantVariable;
import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;
import pro.mitaza.takemeout.common.utils.enumerations.UserType;
import pro.mitaza.takemeout.ui.BaseActivity;
import pro.mitaza.takemeout.ui.popups.SetupYourActivitiesDialog;
import pro.mitaza.takemeout.ui.popups.SubscriptionCloseDialog;
import pro.mitaza.takemeout.ui.popups.place_information_dialog.PlaceInformationDialog;
import pro.mitaza.takemeout.ui.user.login.FacebookLoginHelperActivity;
import pro.mitaza.takemeout.ui.user.login.LoginActivity;
import pro.mitaza.takemeout.ui.user.login.SplashActivity;
import pro.mitaza.takemeout.ui.user.settingsMenu.SettingsChangeUserSettings;
import pro.mitaza.takemeout.ui.user.settingsMenu.placesChooseLocation.PlacesChooseLocation;
import pro.mitaza.takemeout.ui.user.swipeView.CardView;

/**
 * The start as the user runs it from SplashActivity: launch, the sign-in intro pages, signing in
 * with Facebook, the first-time setup and browsing without an account.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    /** Sophie: backend user 101, signing in with the Facebook stand-in's account 1000101. */
    private static final long SOPHIE = 101;
    private static final String SOPHIE_ON_FACEBOOK = "1000101";
    /** The id the backend stand-in gives the next new account. */
    private static final long NEW_MEMBER = 1001;

    /** A first start asks the server for its constants and lands on the login screen. */
    @Test
    public void firstLaunchLoadsTheServerConstantsAndOpensTheLoginScreen() {
        AppDriver app = AppDriver.freshProcess();
        Activity first = app.start();
        assertEquals(LoginActivity.class, first.getClass());
        assertEquals("standin-yelp-token", DatabaseConstantVariable.getInstance().getYelpToken());
        assertTrue(first.getSharedPreferences("MODELKEEPER", Context.MODE_PRIVATE).getAll().toString().contains("standin-yelp-token"));
    }

    /** A signed-in user's next launch refreshes her own profile and opens the main screen. */
    @Test
    public void launchWhenSignedInRefreshesTheOwnProfileAndOpensTheMainScreen() {
        AppDriver app = AppDriver.freshProcess();
        app.signIn(SOPHIE_ON_FACEBOOK);
        app.server.getBackend().actAs(SOPHIE, "edit_about", "{\"about\":\"Back from Lisbon\"}");
        app.killProcess();
        app.launch();
        Activity screen = app.runUntilScreenIsNot(SplashActivity.class);
        assertEquals(BaseActivity.class, screen.getClass());
        app.runUntil("the own profile refreshed", () -> "Back from Lisbon".equals(UserProfileManager.getInstance().getAbout()));
    }

    /**
     * A stored type date left at a default ("0000-00-00 00:00:00") or a picture to redo logs the
     * user out silently at the next launch.
     */
    @Test
    public void launchLogsOutSilentlyOnADefaultTypeDateOrAPictureToRedo() {
        String[][] states = {{"0000-00-00 00:00:00", "0"}, {"2024-03-01 10:00:00", "3"}};
        for (String[] state : states) {
            AppDriver app = AppDriver.freshProcess();
            app.server.getBackend().setAccountState(SOPHIE, state[0], Integer.parseInt(state[1]));
            assertEquals(BaseActivity.class, app.signIn(SOPHIE_ON_FACEBOOK).getClass());
            app.killProcess();
            app.launch();
            Activity screen = app.runUntilScreenIsNot(SplashActivity.class);
            for (int i = 0; i < 20; i++) {
                // no late profile reply signs her back in
                app.pump();
            }
            assertEquals(state[0], LoginActivity.class, screen.getClass());
            assertFalse(state[0], UserProfileManager.getInstance().isLoggedIn());
            assertEquals(state[0], 0, screen.getSharedPreferences("userInformation", Context.MODE_PRIVATE).getLong("userid", 0));
        }
    }

    /** The login screen's intro pages, why TMO and, from the link, why Facebook. */
    @Test
    public void introPagesShowWhyTmoAndWhyFacebook() {
        AppDriver app = AppDriver.freshProcess();
        LoginActivity login = (LoginActivity) app.start();
        ViewPager pager = (ViewPager) login.findViewById(R.id.login_pager);
        assertEquals(3, pager.getAdapter().getCount());
        swipePage(app, pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(login.getString(R.string.login_why_tmo_title_2), shownTitle(pager, R.id.fragment_why_picture_second_title));

        app.click(login, R.id.login_why_facebook);
        assertEquals(login.getString(R.string.login_why_facebook_title_1), shownTitle(pager, R.id.fragment_why_picture_title));
        assertEquals(login.getString(R.string.login_back_to_intro), ((TextView) login.findViewById(R.id.login_why_facebook)).getText().toString());

        login.onBackPressed();
        app.pump();
        assertFalse(login.isFinishing());
        assertEquals(login.getString(R.string.login_why_facebook), ((TextView) login.findViewById(R.id.login_why_facebook)).getText().toString());
    }

    /** A returning user signs in with Facebook and lands on the main screen. */
    @Test
    public void returningUserSignsInWithFacebookToTheMainScreen() {
        AppDriver app = AppDriver.freshProcess();
        Activity main = app.signIn(SOPHIE_ON_FACEBOOK);
        assertEquals(BaseActivity.class, main.getClass());
        assertEquals(SOPHIE, UserProfileManager.getInstance().getUserId());
        assertEquals("Sophie", UserProfileManager.getInstance().getFirstName());
        // the device's push token (registered at launch) went with the sign-in
        assertNotEquals("0", UserProfileManager.getInstance().getPushToken());
        assertEquals(UserProfileManager.getInstance().getPushToken(), app.server.getBackend().pushToken(SOPHIE));
    }

    /** The harmless mistake: a cancelled Facebook login leaves the visitor on the login screen, free to try again. */
    @Test
    public void cancelledSignInLeavesTheLoginScreenForAnotherTry() {
        AppDriver app = AppDriver.freshProcess();
        LoginActivity login = (LoginActivity) app.start();
        FacebookActivity.setAccount(null);
        FacebookActivity.setOutcome(FacebookActivity.Outcome.CANCEL);
        tapFacebookLogin(app, login, R.string.login_error_cancelled);
        assertFalse(UserProfileManager.getInstance().isLoggedIn());
        assertFalse(app.server.getBackend().hasUser(NEW_MEMBER));

        FacebookActivity.setOutcome(FacebookActivity.Outcome.LOGIN);
        app.click(login, R.id.login_facebook_button);
        app.runUntilScreenIsNot(LoginActivity.class, FacebookLoginHelperActivity.class, FacebookActivity.class);
        assertTrue(app.server.getBackend().hasUser(NEW_MEMBER));
    }

    /** A failed login, no network, and a refused birthday each keep the login screen and say why. */
    @Test
    public void failedSignInsStayOnTheLoginScreenAndSayWhy() {
        AppDriver app = AppDriver.freshProcess();
        LoginActivity login = (LoginActivity) app.start();
        FacebookActivity.setAccount(null);
        FacebookActivity.setOutcome(FacebookActivity.Outcome.ERROR);
        tapFacebookLogin(app, login, R.string.login_error_failed);

        FacebookActivity.setOutcome(FacebookActivity.Outcome.LOGIN);
        FacebookActivity.setAccount("1000701");
        tapFacebookLogin(app, login, R.string.login_error_birthday_permission);

        ConnectivityManager network = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        tapFacebookLogin(app, login, R.string.newUserLogged);
        assertFalse(UserProfileManager.getInstance().isLoggedIn());
        assertFalse(app.server.getBackend().hasUser(NEW_MEMBER));
    }

    /** A Facebook birthday shown without its year still signs a new member in, at 30. */
    @Test
    public void aBirthdayWithoutItsYearStillSignsIn() {
        AppDriver app = AppDriver.freshProcess();
        assertEquals(SettingsChangeUserSettings.class, app.signIn("1000801").getClass());
        assertEquals(30, UserProfileManager.getInstance().getAge());
    }

    /** While registration is closed, a new member's login ends in the dialog saying when it opens. */
    @Test
    public void closedRegistrationEndsTheFirstLoginInTheSubscriptionDialog() {
        AppDriver app = AppDriver.freshProcess();
        String inTenDays = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() + 10 * 86400000L));
        app.server.getBackend().setSetting("registration_closed_until", inTenDays);
        LoginActivity login = (LoginActivity) app.start();
        FacebookActivity.setAccount(null);
        FacebookActivity.setOutcome(FacebookActivity.Outcome.LOGIN);
        app.click(login, R.id.login_facebook_button);
        app.runUntil("the subscription dialog", () -> app.dialog(SubscriptionCloseDialog.class) != null);
        TextView text = (TextView) app.dialog(SubscriptionCloseDialog.class).getView().findViewById(R.id.header_child_text);
        assertEquals(login.getString(R.string.subscription_close_subtitle_format, "1,001", 9), text.getText().toString());
        assertEquals(LoginActivity.class, app.top().getClass());
        assertFalse(UserProfileManager.getInstance().isLoggedIn());
    }

    /** The account type goes nowhere until the terms are accepted. */
    @Test
    public void setupAsksToAcceptTheTermsBeforeSendingTheType() {
        AppDriver app = AppDriver.freshProcess();
        Activity setup = app.signIn();
        long emma = UserProfileManager.getInstance().getUserId();
        int registered = app.server.getBackend().setting(emma, "type");
        assertNotEquals(UserType.BRONZE.getUserTypeInt(), registered);
        app.click(setup, R.id.settings_intro_bronze_option);
        app.click(setup, R.id.settings_intro_submit_button);
        assertEquals(setup.getString(R.string.settings_intro_accept_terms), ShadowToast.getTextOfLatestToast());
        assertEquals(setup, app.top());
        assertEquals(registered, app.server.getBackend().setting(emma, "type"));
    }

    /**
     * A first login brings the Facebook photos over, then the setup sends the account type,
     * the places and the budget, and ends on the swipe deck.
     */
    @Test
    public void firstTimeSetupSavesTheChoicesAndEndsOnTheDeck() {
        AppDriver app = AppDriver.freshProcess().deviceAt(51.5133, -0.1312);
        Activity setup = app.signIn();
        assertEquals(SettingsChangeUserSettings.class, setup.getClass());
        long emma = UserProfileManager.getInstance().getUserId();
        assertTrue(app.server.getBackend().photos(emma).get(1).matches("1:1:.*/emma/300003.jpg"));

        app.click(setup, R.id.settings_intro_silver_option);
        app.click(setup, R.id.settings_intro_terms_check_box);
        app.click(setup, R.id.settings_intro_submit_button);
        app.runUntil("the place chooser", () -> app.top() instanceof PlacesChooseLocation);
        assertEquals(UserType.SILVER.getUserTypeInt(), app.server.getBackend().setting(emma, "type"));

        PlacesChooseLocation chooser = (PlacesChooseLocation) app.top();
        app.runUntil("the places note", () -> app.dialog(SetupYourActivitiesDialog.class) != null);
        app.click(app.dialog(SetupYourActivitiesDialog.class).getView().findViewById(R.id.caption_text));
        chooser.searchBox.setQuery("cocktail", true);
        app.runUntil("a place found", () -> chooser.suggestionList.getChildCount() > 0);
        app.click(chooser.suggestionList.getChildAt(0));
        app.click(app.dialog(PlaceInformationDialog.class).getView().findViewById(R.id.primaryButton));
        TextView firstSlot = (TextView) setup.findViewById(R.id.settings_account_place_name1);
        app.runUntil("the place in the first slot", () -> app.top() == setup && firstSlot.getText().toString().endsWith("Cocktail Bars"));

        app.click(setup, R.id.settings_account_accounts_footer);
        BaseActivity main = (BaseActivity) app.runUntilScreenIsNot(SettingsChangeUserSettings.class);
        app.runUntil("cards on the deck", () -> topCard(main.getWindow().getDecorView()) != null);
        assertTrue(app.server.getBackend().places(emma).startsWith("soho-cocktail-club-london"));
        // a "$$" place: a budget from the drinks level up to the restaurant level
        SharedPreferences stored = main.getSharedPreferences("userInformation", Context.MODE_PRIVATE);
        assertEquals(40, stored.getInt("minpoint", 0));
        assertEquals(70, stored.getInt("maxpoint", 0));
        // the budget goes with the search: the server holds the phone's
        JsonObject onServer = app.server.getBackend().actAs(emma, "get_profile", "{\"userid\":" + emma + "}").getAsJsonObject("userinfo");
        assertEquals(stored.getInt("point", 0), onServer.get("point").getAsInt());
        assertEquals(40, onServer.get("minpoint").getAsInt());
        assertEquals(70, onServer.get("maxpoint").getAsInt());
    }

    /** Without an account the deck can be looked at; a like asks to log in. */
    @Test
    public void visitorBrowsesTheDeckAndALikeAsksToLogIn() {
        AppDriver app = AppDriver.freshProcess().deviceAt(51.5133, -0.1312);
        Activity login = app.start();
        app.click(login, R.id.login_preview_button);
        BaseActivity main = app.top(BaseActivity.class);
        app.runUntil("cards on the deck", () -> topCard(main.getWindow().getDecorView()) != null);
        assertNotNull(app.server.getBackend().lastFilter(0));
        View overlay = main.findViewById(R.id.llPleaseLoginMainContainer);
        assertEquals(View.INVISIBLE, overlay.getVisibility());

        swipeCard(app, topCard(main.getWindow().getDecorView()), 250);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(main.getString(R.string.pleaselogin_errormsg), ((TextView) main.findViewById(R.id.tvPleaseLoginCannotLike)).getText().toString());

        FacebookActivity.setAccount(SOPHIE_ON_FACEBOOK);
        FacebookActivity.setOutcome(FacebookActivity.Outcome.LOGIN);
        app.click(main, R.id.ibPleaseLoginBtnFacebookIcon);
        app.runUntil("signed in on a new main screen", () -> app.top() instanceof BaseActivity && app.top() != main);
        assertEquals(SOPHIE, UserProfileManager.getInstance().getUserId());
    }

    // ------------------------------------------------------------------ helpers

    /** Taps "log in with Facebook" and waits for the login screen to say the message. */
    private static void tapFacebookLogin(AppDriver app, LoginActivity login, int message) {
        app.click(login, R.id.login_facebook_button);
        String expected = login.getString(message);
        app.runUntil("the message " + expected, () -> app.top() == login && expected.equals(shownMessage()));
    }

    /** The user drags the pager one page to the left. */
    private static void swipePage(AppDriver app, ViewPager pager) {
        app.runUntil("the pages laid out", () -> pager.getWidth() > 0);
        long t = SystemClock.uptimeMillis();
        int y = pager.getHeight() / 2 + 1;
        int x = pager.getWidth() * 3 / 4;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x - i * pager.getWidth() / 8f, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - 5 * pager.getWidth() / 8f, y, 0));
        for (int i = 0; i < 10; i++) {
            app.pump();
        }
    }

    /** The title on the intro page shown. */
    private static String shownTitle(ViewPager pager, int titleId) {
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        return ((TextView) page.getView().findViewById(titleId)).getText().toString();
    }

    /** The card on top of the deck (the one that takes touches). */
    private static CardView topCard(View view) {
        CardView found = null;
        if (view instanceof CardView && view.getVisibility() == View.VISIBLE && view.isEnabled()) {
            found = (CardView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CardView inner = topCard(((ViewGroup) view).getChildAt(i));
                if (inner != null) {
                    found = inner;
                }
            }
        }
        return found;
    }

    /** The user drags the card's picture dx pixels sideways and lets go (right: like). */
    private static void swipeCard(AppDriver app, CardView card, float dx) {
        View picture = card.findViewById(R.id.flPictureContainer);
        long t = SystemClock.uptimeMillis();
        picture.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        picture.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100 + dx / 2, 300, 0));
        app.pump();
        picture.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_MOVE, 100 + dx, 300, 0));
        picture.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100 + dx, 300, 0));
        for (int i = 0; i < 20; i++) {
            app.pump();
        }
    }

    /** The text of the app's message popup shown last. */
    private static String shownMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(R.id.popup_dialog_message);
        return message == null ? null : message.getText().toString();
    }
}
