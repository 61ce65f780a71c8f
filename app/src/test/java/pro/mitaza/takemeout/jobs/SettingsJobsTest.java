/*
 * Exercises the settings a signed-in user reaches from the main screen's drawer and checks each
 * change on screen, in UserProfileManager and in what the Backend recorded. Most tests start with
 * signIn(), which builds a fresh process with the device in central London, signs in and closes
 * the What's New dialog; openSearchSettings() and openAppSettings() build on it, so calling either
 * one starts a new process. Input goes through AppDriver clicks, synthetic touch drags on range
 * bars and direct calls on screen fields and handlers. The helpers have to be called in order: the
 * search screen is scrolled and drawn before its controls are used, the places panel is opened
 * before a chooser, and city typing is pumped long enough for the delayed lookup.
 */
package pro.mitaza.takemeout.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Address;
import android.location.Geocoder;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.edmodo.rangebar.RangeBar;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import pro.mitaza.takemeout.AppDriver;
import pro.mitaza.takemeout.R;
import pro.mitaza.takemeout.common.gcm.NotificationService;
import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;
import pro.mitaza.takemeout.common.utils.enumerations.CanForceChat;
import pro.mitaza.takemeout.common.utils.enumerations.CurrentLocation;
import pro.mitaza.takemeout.common.utils.enumerations.Sex;
import pro.mitaza.takemeout.common.utils.enumerations.UserType;
import pro.mitaza.takemeout.standin.Backend;
import pro.mitaza.takemeout.ui.BaseActivity;
import pro.mitaza.takemeout.ui.popups.AreYouSureDialog;
import pro.mitaza.takemeout.ui.popups.ChangeCityDialog;
import pro.mitaza.takemeout.ui.popups.ChangeUserTypeDialog;
import pro.mitaza.takemeout.ui.popups.FeedbackDeleteDialog;
import pro.mitaza.takemeout.ui.popups.NeedToBeVIPDialog;
import pro.mitaza.takemeout.ui.popups.OutOfCreditsDialog;
import pro.mitaza.takemeout.ui.popups.RegisterInterestDialog;
import pro.mitaza.takemeout.ui.popups.SetupYourActivitiesDialog;
import pro.mitaza.takemeout.ui.popups.WhatsNewDialog;
import pro.mitaza.takemeout.ui.popups.place_information_dialog.PlaceInformationDialog;
import pro.mitaza.takemeout.ui.user.appSettings.AppSettingsActivity;
import pro.mitaza.takemeout.ui.user.appSettings.ChangeLocationActivity;
import pro.mitaza.takemeout.ui.user.login.LoginActivity;
import pro.mitaza.takemeout.ui.user.login.SplashActivity;
import pro.mitaza.takemeout.ui.user.settingsMenu.SettingsChangeUserSettings;
import pro.mitaza.takemeout.ui.user.settingsMenu.SettingsUserAgreementsDialogFragment;
import pro.mitaza.takemeout.ui.user.settingsMenu.placesChooseLocation.PlacesChooseLocation;

/**
 * The settings jobs of a signed-in user (Sophie, backend user 101), from the side drawer: search
 * preferences and account type, date places, privacy, app settings, location, log out, account
 * deletion, the user agreement and privacy policy.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsJobsTest {

    /**
     * The backend's id for the signed-in user, used in every Backend query; sign-in itself uses
     * the login id "1000101".
     */
    private static final long SOPHIE = 101;

    private AppDriver app;

    /**
     * Reads the backend of the current process, so it is only valid after a helper has set app.
     */
    private Backend backend() {
        return app.server.getBackend();
    }

    /**
     * Sophie signs in on a phone in central London that lets the app read its location, and
     * closes the What's New pages the main screen opens with.
     */
    private BaseActivity signIn() {
        // The position is set before sign-in, so the deck and the geocoder see central London from
        // the start.
        app = AppDriver.freshProcess().deviceAt(51.5155, -0.1419);
        return signedIn();
    }

    private BaseActivity signedIn() {
        BaseActivity main = (BaseActivity) app.signIn("1000101");
        // The main screen opens What's New on sign-in, and it has to be closed before the screen
        // under it takes clicks.
        app.runUntil("What's New shown", () -> app.dialog(WhatsNewDialog.class) != null);
        app.click(app.dialog(WhatsNewDialog.class).getView().findViewById(R.id.btn_done));
        return main;
    }

    /** The drawer's settings icon. */
    private AppSettingsActivity openAppSettings() {
        BaseActivity main = signIn();
        app.click(main, R.id.menuDrawerIcon);
        return app.top(AppSettingsActivity.class);
    }

    /** Taps the dialog's confirming (primary) side. */
    private void confirm(DialogFragment dialog) {
        // Fails with a readable message when the expected dialog never opened, instead of throwing
        // on getView().
        assertNotNull("dialog shown", dialog);
        // In these dialogs right_layout is the confirming side.
        app.click(dialog.getView().findViewById(R.id.right_layout));
    }

    // ------------------------------------------------------------------ search preferences

    /** The drawer's settings entry (the sex choice joins its buttons once drawn on screen). */
    private SettingsChangeUserSettings openSearchSettings() {
        BaseActivity main = signIn();
        app.click(main, R.id.settingsMenu);
        SettingsChangeUserSettings settings = app.top(SettingsChangeUserSettings.class);
        // The window must have a real size first: scrolling needs the child's bounds, and a bitmap
        // of zero width cannot be created for draw().
        app.runUntil("laid out", () -> settings.getWindow().getDecorView().getWidth() > 0);
        // the user scrolls to the sex choice, which is drawn then
        View sexChoice = settings.findViewById(R.id.settings_budget_sex_choice_bar);
        // Scrolls the sex choice into view as a user would, with immediate=true so no scroll
        // animation has to run.
        sexChoice.requestRectangleOnScreen(new Rect(0, 0, sexChoice.getWidth(), sexChoice.getHeight()), true);
        app.pump();
        draw(settings);
        return settings;
    }

    private static void draw(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Draws the whole window into a throwaway bitmap so the views' draw code runs as it does
        // on a device.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Drags a range bar's thumb from one x to another, as a finger does. */
    private void drag(View bar, float fromX, float toX) {
        // All four events share the down time t and step 20 ms apart, as one continuous gesture.
        long t = SystemClock.uptimeMillis();
        // The touch runs along the bar's middle row, where the thumbs sit.
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        // One move halfway and one at the target, e.g. on a 400 px bar dragged from 399 to 100 the
        // moves land at 249.5 and 100.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, toX, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, y, 0));
        app.pump();
    }

    @Test
    public void searchPreferencesAreSavedAndTheDeckReloadsWithThem() {
        SettingsChangeUserSettings settings = openSearchSettings();
        // Searching for both sexes is one of the settings the saved filter has to carry.
        app.click(settings, R.id.settingsBothChoiceButton);
        RangeBar age = (RangeBar) settings.findViewById(R.id.settings_budget_age_range_bar);
        // the upper age thumb from the right end down to the second tick (30)
        drag(age, age.getWidth() - 1, age.getWidth() / 4f);
        int maxAge = age.getMaxValueSelectedByUser();
        assertTrue("max age " + maxAge, maxAge >= 29 && maxAge <= 31);
        // a Gold member's budget: pushed to the right end, it stops at the highest non-VIP level
        // and VIP is offered
        RangeBar budget = (RangeBar) settings.findViewById(R.id.settings_budget_range_bar);
        drag(budget, budget.getWidth() / 2f, budget.getWidth() - 1);
        // The budget is dragged from the middle to the right end but stops at 100, the highest
        // level a Gold member gets without VIP.
        assertEquals(100, budget.getMaxValueSelectedByUser());
        NeedToBeVIPDialog vip = app.dialog(NeedToBeVIPDialog.class);
        assertNotNull(vip);
        // The VIP offer is closed and pumped away so the header click reaches the screen.
        vip.dismiss();
        app.pump();

        // The header saves the settings and leaves the screen.
        app.click(settings, R.id.settings_header_layout);
        app.runUntilScreenIsNot(SettingsChangeUserSettings.class);
        BaseActivity deck = app.top(BaseActivity.class);
        // The filter may be null before the deck's first reload; the wait ends once the saved
        // maximum age has reached the server.
        app.runUntil("the deck reloaded", () -> backend().lastFilter(SOPHIE) != null
                && backend().lastFilter(SOPHIE).get("maxage").getAsInt() == maxAge);
        JsonObject filter = backend().lastFilter(SOPHIE);
        assertEquals(Sex.BOTH.getIntSex(), filter.get("sexsearch").getAsInt());
        assertEquals(Sex.BOTH, UserProfileManager.getInstance().getSearchSex());
        assertEquals(maxAge, UserProfileManager.getInstance().getMaxAges());
        assertEquals(100, UserProfileManager.getInstance().getPoints());
        // The deck shows "TOM - 29", within the new ages, while "JACK - 34", above the maximum, is
        // absent.
        app.runUntil("Tom on the deck", () -> AppDriver.shownTexts(deck.getWindow().getDecorView()).contains("TOM - 29"));
        assertFalse(AppDriver.shownTexts(deck.getWindow().getDecorView()).contains("JACK - 34"));
    }

    /** Picks another type's tab and confirms the change in the dialog the header opens. */
    private void changeTypeTo(SettingsChangeUserSettings settings, int tab) {
        // Picking a tab alone sends nothing: the header opens ChangeUserTypeDialog, and the change
        // goes out only when it is confirmed.
        app.click(settings, tab);
        app.click(settings, R.id.settings_header_layout);
        confirm(app.dialog(ChangeUserTypeDialog.class));
    }

    @Test
    public void accountTypeChangeAfterTheWaitingPeriodIsFree() {
        SettingsChangeUserSettings settings = openSearchSettings();
        // The account starts as Gold.
        assertEquals(UserType.GOLD, UserProfileManager.getInstance().getUserType());
        changeTypeTo(settings, R.id.settings_silver_tab);
        String silver = settings.getString(R.string.settings_type_changed_silver);
        app.runUntil("the change told", () -> silver.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(UserType.SILVER, UserProfileManager.getInstance().getUserType());
        assertEquals(UserType.SILVER.getUserTypeInt(), backend().setting(SOPHIE, "type"));
        // The credits stay at 40, so a change after the waiting period is free.
        assertEquals(40, backend().credits(SOPHIE));
        // the budget panel is back, as a range for the new type
        assertEquals(View.VISIBLE, settings.findViewById(R.id.settings_budget_range_bar).getVisibility());
    }

    /** The server's answer to a change that costs: the confirmation with its cost. */
    private ChangeUserTypeDialog.ChangeUserTypeConfirmation costAsked() {
        // Waits for the confirmation dialog the server's answer opens; the dialog returned is the
        // one now showing.
        app.runUntil("the cost asked", () -> app.dialog(ChangeUserTypeDialog.ChangeUserTypeConfirmation.class) != null);
        return app.dialog(ChangeUserTypeDialog.ChangeUserTypeConfirmation.class);
    }

    @Test
    public void insideTheWaitingPeriodAChangeCostsCreditsAndWithoutThemIsRefused() {
        SettingsChangeUserSettings settings = openSearchSettings();
        changeTypeTo(settings, R.id.settings_silver_tab);
        String silver = settings.getString(R.string.settings_type_changed_silver);
        app.runUntil("first change", () -> silver.equals(ShadowToast.getTextOfLatestToast()));

        // a second change right away: its cost (30 credits) is asked first
        changeTypeTo(settings, R.id.settings_bronze_tab);
        confirm(costAsked());
        String bronze = settings.getString(R.string.settings_type_changed_bronze);
        app.runUntil("second change", () -> bronze.equals(ShadowToast.getTextOfLatestToast()));
        // A change costs 30 credits: 40 - 30 = 10 remain.
        assertEquals(10, backend().credits(SOPHIE));
        assertEquals(UserType.BRONZE.getUserTypeInt(), backend().setting(SOPHIE, "type"));

        // a third: 10 credits left, the change is not sent and the top-up is offered
        changeTypeTo(settings, R.id.settings_gold_tab);
        // With 10 credits and a cost of 30, confirming the cost opens the top-up offer instead of
        // sending the change.
        confirm(costAsked());
        assertNotNull(app.dialog(OutOfCreditsDialog.class));
        assertEquals(UserType.BRONZE.getUserTypeInt(), backend().setting(SOPHIE, "type"));
        assertEquals(10, backend().credits(SOPHIE));
    }

    // ------------------------------------------------------------------ date places

    /**
     * The places panel (opened from the budget panel's places card the first time), then the
     * chooser for an empty slot; the chooser's first-time note is closed.
     */
    private PlacesChooseLocation openPlaceChooser(SettingsChangeUserSettings settings, int slot, boolean firstTime) {
        // Only the first visit has to open the places panel from the budget card; later calls
        // expect it to be open already.
        if (firstTime) {
            app.click(settings, R.id.settings_budget_account_card);
        }
        TextView label = (TextView) settings.findViewById(PLACE_LABELS[slot]);
        // Sophie's stored places are not Yelp places: their slots come back empty
        app.runUntil("slot ready", () -> label.getText().toString().equals(settings.getString(R.string.settings_place_empty)));
        app.click(settings, PLACE_SLOTS[slot]);
        PlacesChooseLocation chooser = app.top(PlacesChooseLocation.class);
        if (firstTime) {
            // The first-time note opens after a delay and is dismissed so it does not cover the
            // chooser.
            app.runUntil("the first-time note", () -> app.dialog(SetupYourActivitiesDialog.class) != null);
            app.dialog(SetupYourActivitiesDialog.class).dismiss();
        }
        return chooser;
    }

    /**
     * Parallel to PLACE_LABELS: index 0 or 1 picks a slot and its name label.
     */
    private static final int[] PLACE_SLOTS = {R.id.settings_account_child_layout1, R.id.settings_account_child_layout2};
    private static final int[] PLACE_LABELS = {R.id.settings_account_place_name1, R.id.settings_account_place_name2};

    /** Types in the search box, picks the suggestion, then taps the result with that name. */
    private PlaceInformationDialog findPlace(PlacesChooseLocation chooser, String typed, String suggestion, String place) {
        // The query is set without being submitted; the suggestions come from the typed text
        // alone.
        chooser.searchBox.setQuery(typed, false);
        ListView suggestions = chooser.searchBoxSuggestions;
        app.runUntil("suggestions", () -> suggestions.getAdapter().getCount() > 0);
        int index = -1;
        // When several suggestions match, the last matching index is used.
        for (int i = 0; i < suggestions.getAdapter().getCount(); i++) {
            if (suggestions.getAdapter().getItem(i).equals(suggestion)) index = i;
        }
        assertTrue("suggested: " + suggestion, index >= 0);
        // A null view is enough here, because the list's click listener is keyed on the position.
        suggestions.performItemClick(null, index, index);
        RecyclerView results = chooser.suggestionList;
        app.runUntil("results", () -> rowWith(results, place) != null);
        app.click(rowWith(results, place));
        // Null when tapping the result opened no place dialog.
        return app.dialog(PlaceInformationDialog.class);
    }

    /**
     * Searches only the rows the RecyclerView has attached, so a row has to be laid out before it
     * is found.
     */
    private static View rowWith(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppDriver.shownTexts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        return null;
    }

    @Test
    public void aPlaceFoundOnYelpFillsTheSlotAndIsSaved() {
        SettingsChangeUserSettings settings = openSearchSettings();
        PlacesChooseLocation chooser = openPlaceChooser(settings, 0, true);
        PlaceInformationDialog place = findPlace(chooser, "cock", "Cocktail Bars", "Soho Cocktail Club");
        // The place dialog's primary button puts the place in the slot and closes the chooser.
        app.click(place.getView().findViewById(R.id.primaryButton));
        app.runUntilScreenIsNot(PlacesChooseLocation.class);

        TextView label = (TextView) settings.findViewById(R.id.settings_account_place_name1);
        // the slot is titled with the place's Yelp id and categories
        app.runUntil("the slot shows the place", () -> label.getText().toString().equals("soho-cocktail-club-london\nCocktail Bars"));
        // The footer sends the places to the server; the backend stores them '#'-separated with
        // the first slot first.
        app.click(settings, R.id.settings_account_accounts_footer);
        app.runUntil("places saved", () -> backend().places(SOPHIE).startsWith("soho-cocktail-club-london#"));
        assertEquals("soho-cocktail-club-london", UserProfileManager.getInstance().getPlaces()[0]);
    }

    @Test
    public void aSecondVeryExpensivePlaceNeedsVip() {
        SettingsChangeUserSettings settings = openSearchSettings();
        PlacesChooseLocation chooser = openPlaceChooser(settings, 0, true);
        // A first very expensive place is accepted without VIP.
        app.click(findPlace(chooser, "gilded", "The Gilded Table", "The Gilded Table").getView().findViewById(R.id.primaryButton));
        app.runUntilScreenIsNot(PlacesChooseLocation.class);
        TextView first = (TextView) settings.findViewById(R.id.settings_account_place_name1);
        app.runUntil("the first slot filled", () -> first.getText().toString().startsWith("the-gilded-table-london"));

        chooser = openPlaceChooser(settings, 1, false);
        // The same place again in the second slot is refused with the VIP offer, and the chooser
        // stays on top.
        app.click(findPlace(chooser, "gilded", "The Gilded Table", "The Gilded Table").getView().findViewById(R.id.primaryButton));
        assertNotNull(app.dialog(NeedToBeVIPDialog.class));
        assertEquals(chooser, app.top());
    }

    @Test
    public void theChoosersFirstTimeNoteWaitsForTheUserToComeBack() {
        SettingsChangeUserSettings settings = openSearchSettings();
        // The places panel is opened by hand, so the helper below is called as on a later visit
        // and does not wait for or dismiss the note.
        app.click(settings, R.id.settings_budget_account_card);
        // opened as on later visits, so its first-time note is not waited for
        openPlaceChooser(settings, 0, false);
        // Home before the note shows: its delay ends while the chooser is stopped
        app.home();
        // Forty pumps let the note's delay run out while the chooser is stopped; the note must not
        // open then.
        for (int i = 0; i < 40; i++) {
            app.pump();
        }
        app.reopen();
        // The note opens only once the user is back on the chooser.
        app.runUntil("the first-time note", () -> app.dialog(SetupYourActivitiesDialog.class) != null);
    }

    // ------------------------------------------------------------------ privacy

    @Test
    public void privacySettingsAreSavedOnTheServerAndKept() {
        SettingsChangeUserSettings settings = openSearchSettings();
        // The first commit hides the panel's button and gives it no listener (a user can't open
        // the panel): it is opened here through the screen's handler for that button.
        View button = settings.findViewById(R.id.settings_budget_personal_settings_button);
        assertNotEquals(View.VISIBLE, button.getVisibility());
        // Calls the screen's click handler with the hidden button, which opens the privacy panel.
        settings.onClick(button);
        app.pump();
        View toggle = settings.findViewById(R.id.personal_settings_force_chat_toggle);
        assertNotNull("privacy panel shown", toggle);
        app.click(toggle);
        // One tap switches force-chat off, which shows as the toggle_off background.
        assertEquals(R.drawable.toggle_off, shadowOf(toggle.getBackground()).getCreatedFromResId());
        app.click(settings, R.id.personal_settings_save_button);
        // The save button closes the panel, and the toggle's view disappears with it.
        app.runUntil("panel closed", () -> settings.findViewById(R.id.personal_settings_force_chat_toggle) == null);
        assertEquals(0, backend().setting(SOPHIE, "canforcechat"));
        // The other privacy value, seemypoints, is saved as 1 alongside.
        assertEquals(1, backend().setting(SOPHIE, "seemypoints"));
        assertEquals(CanForceChat.CAN_FORCE_CHAT_NO, UserProfileManager.getInstance().getCanForceChat());
    }

    // ------------------------------------------------------------------ app settings

    @Test
    public void appSettingsSwitchesAreKeptAndSilenceTheirPushNotifications() throws InterruptedException {
        AppSettingsActivity settings = openAppSettings();
        CompoundButton chat = (CompoundButton) settings.findViewById(R.id.switch_chat);
        CompoundButton promotions = (CompoundButton) settings.findViewById(R.id.switch_promotions);
        // Chat notifications start switched on.
        assertTrue(chat.isChecked());
        app.click(chat);
        app.click(promotions);

        // saved: a new settings screen shows them off
        settings.onBackPressed();
        app.pump();
        app.click(app.top(), R.id.menuDrawerIcon);
        settings = app.top(AppSettingsActivity.class);
        assertFalse(((CompoundButton) settings.findViewById(R.id.switch_chat)).isChecked());
        assertFalse(((CompoundButton) settings.findViewById(R.id.switch_promotions)).isChecked());
        // The location switch was not touched and stays on.
        assertTrue(((CompoundButton) settings.findViewById(R.id.switch_location)).isChecked());

        // read by the push code: pushes arrive (GCM hands them to NotificationService); a
        // message (2) or credit (3) push no longer opens the app, a new match (1) still does
        for (String type : new String[]{"2", "3", "1"}) {
            // Each push goes straight to NotificationService as its start intent, with only the
            // type and a message.
            Intent push = new Intent(RuntimeEnvironment.getApplication(), NotificationService.class);
            push.putExtra("notitype", type);
            push.putExtra("message", "push " + type);
            // Each service is created and started on its own with flags 0 and start id 1.
            Robolectric.buildService(NotificationService.class, push).create().startCommand(0, 1);
        }
        // the three pushes are handled in turn on a worker thread (waited for in real time): the
        // app opens once, for the match
        Intent opened = null;
        // Polls for up to 1000 × 10 ms = 10 s of real time for the first activity the service
        // starts.
        for (int i = 0; i < 1000 && opened == null; i++) {
            Thread.sleep(10);
            opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
        // After another 100 ms no second activity has been started, so the silenced message and
        // credit pushes opened nothing.
        Thread.sleep(100);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    // ------------------------------------------------------------------ change location

    private ChangeLocationActivity openChangeLocation(AppSettingsActivity settings) {
        app.click(settings, R.id.fl_ChangeLocation);
        return app.top(ChangeLocationActivity.class);
    }

    /** Types in the city field and lets the city suggestions come (the lookup waits 500 ms). */
    private AutoCompleteTextView typeCity(ChangeLocationActivity screen, String text) {
        // Tapping the other-location container selects the typed-city option before the city field
        // is used.
        app.click(screen, R.id.flOtherLocContainer);
        AutoCompleteTextView city = (AutoCompleteTextView) screen.findViewById(R.id.autocomplete_places);
        app.click(city);
        city.setText(text);
        // Thirty pumps let the delayed lookup fill the suggestions.
        for (int i = 0; i < 30; i++) {
            app.pump();
        }
        return city;
    }

    @Test
    public void anotherCityFromTheSuggestionsMovesTheDeckThere() {
        AppSettingsActivity settings = openAppSettings();
        ChangeLocationActivity screen = openChangeLocation(settings);
        AutoCompleteTextView city = typeCity(screen, "Manch");
        // The first suggestion for "Manch" has to be the full city name.
        assertEquals("Manchester, United Kingdom", city.getAdapter().getItem(0));
        // the user taps the first suggestion
        city.showDropDown();
        city.onCommitCompletion(new CompletionInfo(0, 0, "Manchester, United Kingdom"));
        assertEquals("Manchester, United Kingdom", city.getText().toString());
        app.click(screen, R.id.btChangeLocation);

        app.runUntilScreenIsNot(ChangeLocationActivity.class);
        // The settings screen's title shows only the city, without the country.
        assertEquals("Manchester", ((TextView) settings.findViewById(R.id.tv_title_CurrentLoc)).getText().toString());
        settings.onBackPressed();
        // the main screen starts again for the new place
        app.runUntil("main screen restarted", () -> app.reached.lastIndexOf(BaseActivity.class) > app.reached.indexOf(AppSettingsActivity.class));
        BaseActivity deck = app.top(BaseActivity.class);
        // The latitude in the deck's filter rises above 53, well north of the phone's 51.5155.
        app.runUntil("deck near Manchester", () -> backend().lastFilter(SOPHIE).get("latitude").getAsDouble() > 53);
        assertEquals(CurrentLocation.OTHER, UserProfileManager.getInstance().getCurrentLocation());
        app.runUntil("Harry on the deck", () -> AppDriver.shownTexts(deck.getWindow().getDecorView()).contains("HARRY - 30"));
    }

    /** The phone's geocoding service: the phone (in central London) is in London. */
    @Implements(Geocoder.class)
    public static class LondonGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address here = new Address(Locale.UK);
            here.setLocality("London");
            return Collections.singletonList(here);
        }
    }

    @Test
    @Config(shadows = LondonGeocoder.class)
    public void nearMeNamesThePhonesCityAndACityNotSuggestedIsRefused() {
        AppSettingsActivity settings = openAppSettings();
        ChangeLocationActivity screen = openChangeLocation(settings);

        // "Atlantis" gets no suggestion, so saving it is refused with msg_error_location and the
        // screen stays open.
        typeCity(screen, "Atlantis");
        app.click(screen, R.id.btChangeLocation);
        // The refusal is the most recent of the popup messages shown.
        List<String> messages = AppDriver.popupMessages(false);
        assertEquals(screen.getString(R.string.msg_error_location), messages.get(messages.size() - 1));
        assertEquals(screen, app.top());

        app.click(screen, R.id.flCurrentLocContainer);
        // The near-me option names the city the geocoder returned for the phone's position.
        assertEquals("Near me: London", ((TextView) screen.findViewById(R.id.tvCurrentLocation)).getText().toString());
        app.click(screen, R.id.btChangeLocation);
        app.runUntilScreenIsNot(ChangeLocationActivity.class);
        assertEquals("Near London", ((TextView) settings.findViewById(R.id.tv_title_CurrentLoc)).getText().toString());
        assertEquals(CurrentLocation.NEARME, UserProfileManager.getInstance().getCurrentLocation());
    }

    @Test
    public void withoutALocationTheAppAsksForACityAndTheDeckMovesToLondon() {
        // the app may read the location, but the phone has no fix: after 15 s on the deck the
        // app asks for a city
        app = AppDriver.freshProcess();
        // Location may be read, but no position is set on the device, so no fix ever comes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        signedIn();
        // The app's wait runs on real time, so the loop pumps and sleeps for up to 25 s until the
        // city dialog opens.
        long end = System.currentTimeMillis() + 25000;
        while (app.dialog(ChangeCityDialog.class) == null && System.currentTimeMillis() < end) {
            app.pump();
            SystemClock.sleep(100);
        }
        // Confirming the city dialog opens the location screen, where the London option is picked
        // and saved.
        confirm(app.dialog(ChangeCityDialog.class));
        ChangeLocationActivity screen = app.top(ChangeLocationActivity.class);
        app.click(screen, R.id.flLondonContainer);
        app.click(screen, R.id.btChangeLocation);

        app.runUntil("main screen restarted", () -> app.reached.lastIndexOf(BaseActivity.class) > app.reached.indexOf(ChangeLocationActivity.class));
        app.runUntil("deck in London", () -> backend().lastFilter(SOPHIE) != null
                && backend().lastFilter(SOPHIE).get("latitude").getAsDouble() == 51.507301330566406);
        assertEquals(CurrentLocation.LONDON, UserProfileManager.getInstance().getCurrentLocation());
        BaseActivity deck = app.top(BaseActivity.class);
        // Once the deck is in London, "TOM - 29" appears on it.
        app.runUntil("Tom on the deck", () -> AppDriver.shownTexts(deck.getWindow().getDecorView()).contains("TOM - 29"));
    }

    // ------------------------------------------------------------------ log out

    @Test
    public void logOutAfterConfirmingOpensTheLoginScreenWithTheUserDataCleared() {
        AppSettingsActivity settings = openAppSettings();
        app.click(settings, R.id.button_logout);
        // Logging out only happens after the AreYouSureDialog is confirmed.
        confirm(app.dialog(AreYouSureDialog.class));
        app.runUntilScreenIsNot(AppSettingsActivity.class);
        app.top(LoginActivity.class);
        // Log-out clears the local profile, but the backend still has the user.
        app.runUntil("user data cleared", () -> UserProfileManager.getInstance().getFirstName().isEmpty());
        assertFalse(UserProfileManager.getInstance().isLoggedIn());
        assertTrue(backend().hasUser(SOPHIE));
    }

    // ------------------------------------------------------------------ delete the account

    @Test
    public void deleteWithFeedbackSendsItThenTheServerForgetsTheUser() {
        AppSettingsActivity settings = openAppSettings();
        app.click(settings, R.id.button_delete_account);
        confirm(app.dialog(AreYouSureDialog.class));
        // "No, thanks" to being kept posted leads to the feedback
        app.click(app.dialog(RegisterInterestDialog.class).getView().findViewById(R.id.primary_text));
        FeedbackDeleteDialog feedback = app.dialog(FeedbackDeleteDialog.class);
        app.click(feedback.getView().findViewById(R.id.bt_step1_button1));
        // The second step's second choice is kept so its text can be matched with the rating the
        // server receives.
        TextView choice = (TextView) feedback.getView().findViewById(R.id.bt_step2_button2);
        app.click(choice);
        app.click(feedback.getView().findViewById(R.id.bt_step2_sendFeedback));

        app.runUntilScreenIsNot(AppSettingsActivity.class);
        app.top(LoginActivity.class);
        // The login screen tells the user that the account was deleted.
        assertTrue(AppDriver.popupMessages(false).contains(app.top().getString(R.string.login_alertMessage_account_deleted_notice)));
        assertFalse(backend().hasUser(SOPHIE));
        // The feedback may reach the server after the screen has changed, so its arrival is
        // awaited.
        app.runUntil("feedback received", () -> !backend().appRatings().isEmpty());
        assertEquals(choice.getText().toString(), backend().appRatings().get(0).get("text").getAsString());
        assertFalse(UserProfileManager.getInstance().isLoggedIn());
    }

    @Test
    public void deleteConfirmedAtOnceNeedsNoFeedback() {
        AppSettingsActivity settings = openAppSettings();
        app.click(settings, R.id.button_delete_account);
        confirm(app.dialog(AreYouSureDialog.class));
        // Confirming the register-interest dialog deletes the account without the feedback steps.
        confirm(app.dialog(RegisterInterestDialog.class));
        app.runUntilScreenIsNot(AppSettingsActivity.class);
        app.top(LoginActivity.class);
        assertFalse(backend().hasUser(SOPHIE));
        // No feedback was given, so no rating was stored.
        assertTrue(backend().appRatings().isEmpty());
    }

    // ------------------------------------------------------------------ agreements

    @Test
    public void privacyPolicyAndUserAgreementOpenTheirPages() {
        AppSettingsActivity settings = openAppSettings();
        app.click(settings, R.id.button_user_agreements);
        assertTrue(shownPage().contains("Privacy policy"));
        // The first page is dismissed and pumped away, so the next lookup finds the second dialog
        // instead of the old one.
        app.dialog(SettingsUserAgreementsDialogFragment.class).dismiss();
        app.pump();
        app.click(settings, R.id.button_user_agreements_view);
        assertTrue(shownPage().contains("User agreement"));
    }

    private String shownPage() {
        SettingsUserAgreementsDialogFragment page = app.dialog(SettingsUserAgreementsDialogFragment.class);
        assertNotNull("page shown", page);
        WebView web = (WebView) page.getView().findViewById(R.id.settingsWebView);
        // The page is loaded into the WebView as data, so its text is read from the last loadData
        // call.
        return shadowOf(web).getLastLoadData().data;
    }
}
