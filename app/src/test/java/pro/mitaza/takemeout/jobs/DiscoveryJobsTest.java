/*
 * Drives the app end to end under Robolectric against an in-process backend and checks both the
 * screens and what the backend recorded. Each test gets a fresh process, sets any server constant
 * before signing in, then acts through real touch events and clicks. The private helpers share two
 * pieces of state: the driver in app and the main screen captured at sign-in. Because deck(),
 * cards() and topCard() all read from main, a sign-in must run before any of them. await() is the
 * single waiting point, and on failure it adds a listing of the card stack to the message.
 */
package pro.mitaza.takemeout.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import pro.mitaza.takemeout.AppDriver;
import pro.mitaza.takemeout.R;
import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;
import pro.mitaza.takemeout.common.utils.enumerations.RegisteredInterest;
import pro.mitaza.takemeout.standin.Backend;
import pro.mitaza.takemeout.ui.BaseActivity;
import pro.mitaza.takemeout.ui.popups.AskFeedbackForVIP;
import pro.mitaza.takemeout.ui.popups.ForceChatDialog;
import pro.mitaza.takemeout.ui.popups.OutOfLikesDialog;
import pro.mitaza.takemeout.ui.popups.SendInviteDialog;
import pro.mitaza.takemeout.ui.popups.SwipeAwardDialog;
import pro.mitaza.takemeout.ui.popups.TMOAdvertDialog;
import pro.mitaza.takemeout.ui.popups.UserMatchedDialog;
import pro.mitaza.takemeout.ui.popups.place_information_dialog.FullMapFragment;
import pro.mitaza.takemeout.ui.popups.place_information_dialog.PlaceInformationDialog;
import pro.mitaza.takemeout.ui.popups.swipe_buget_information_dialog.SwipeBudgetInformationDialog;
import pro.mitaza.takemeout.ui.user.chat.activity.UserChatActivity;
import pro.mitaza.takemeout.ui.user.detailedProfileView.DetailedProfileActivity;
import pro.mitaza.takemeout.ui.user.login.SplashActivity;
import pro.mitaza.takemeout.ui.user.settingsMenu.SettingsChangeUserSettings;
import pro.mitaza.takemeout.ui.user.swipeView.CardView;
import pro.mitaza.takemeout.ui.user.swipeView.SwipeViewFragment;

/**
 * The swipe deck and what opens from it, run as Sophie (backend user 101, at home in London) from
 * the app's start: the deck shows the men near her, Tom (201, who liked her) and Jack (202).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiscoveryJobsTest {

    /**
     * Backend user ids used as keys for the backend queries. SOPHIE is the signed-in account in
     * every test except the force-chat one, which signs in as TOM.
     */
    private static final long SOPHIE = 101, EMMA = 102, TOM = 201, JACK = 202;

    /**
     * Replaced before every test, so no app or backend state carries over from one test to the
     * next.
     */
    private AppDriver app;
    /**
     * The screen returned by sign-in. It is compared by identity to app.top() to tell that the
     * deck is back in front.
     */
    private BaseActivity main;

    @Before
    public void freshProcess() {
        // A new process per test means each test signs in from scratch and sees the backend's
        // starting data.
        app = AppDriver.freshProcess();
    }

    @Test
    public void swipingLikesAndPassesAndALikeBackIsAMatch() {
        signInAt(51.5155, -0.1419);
        // Compared as sets, so the order of the cards in the stack does not matter. Each label
        // reads as name, dash, age.
        assertEquals(new HashSet<>(Arrays.asList("TOM - 29", "JACK - 34")), new HashSet<>(cardNames()));

        CardView first = topCard();
        long firstId = first.user.getUserId();
        // A right drag (+1) counts as a like. The test then waits on the backend rather than the
        // screen, because the like reaches the server later.
        swipe(first, +1);
        await("the like reaches the server", () -> backend().likes(SOPHIE).contains(firstId));

        CardView second = topCard();
        long secondId = second.user.getUserId();
        // The like button is a second way to like, besides the drag.
        app.click(second.ivLike);
        await("the second like reaches the server", () -> backend().likes(SOPHIE).contains(secondId));

        // Tom had liked Sophie: her like is a match, shown once the card has gone
        await("the match popup", () -> app.dialog(UserMatchedDialog.class) != null);
        assertEquals("You and Tom like each other", text(app.dialog(UserMatchedDialog.class).getView(), R.id.tvSubtitle));
        // The test reads a chat flag of -1 as no chat between the two users and any non-negative
        // value as an existing chat, so only the matched pair gets one.
        assertTrue(backend().chatFlag(SOPHIE, TOM) >= 0);
        assertEquals(-1, backend().chatFlag(SOPHIE, JACK));
        // its photo opens the matched profile
        app.click(app.dialog(UserMatchedDialog.class).getView().findViewById(R.id.ivUserImage));
        // runUntilScreenIsNot runs the app until the deck activity is no longer on top, then
        // returns the new top screen.
        DetailedProfileActivity matched = (DetailedProfileActivity) app.runUntilScreenIsNot(BaseActivity.class);
        assertEquals("TOM, 29", text(matched, R.id.act_detailedprofile_textview_headline));
        matched.onBackPressed();
        // Identity with main shows that the same deck activity comes back, not a recreated one.
        await("the deck", () -> app.top() == main);

        // the empty deck says so, and leads to the search settings
        assertEquals(View.VISIBLE, deck().llNoMoreProfileContainer.getVisibility());
        app.click(deck().llNoMoreProfileContainer);
        assertTrue(app.runUntilScreenIsNot(BaseActivity.class) instanceof SettingsChangeUserSettings);
    }

    @Test
    public void aPassIsSentAndGoBackBringsThePassedCardBack() {
        signInAt(51.5155, -0.1419);
        CardView first = topCard();
        long passed = first.user.getUserId();
        // A left drag (-1) counts as a pass.
        swipe(first, -1);
        await("the pass reaches the server", () -> backend().passes(SOPHIE).contains(passed));
        // Waits for a card whose id differs from the passed one, not just for any card on top.
        await("the next card", () -> topCard() != null && topCard().user.getUserId() != passed);

        // Going back one profile puts the passed user back on top.
        app.click(deck().ibGoBackOneProfile);
        await("the passed card on top again", () -> topCard() != null && topCard().user.getUserId() == passed);
        swipe(topCard(), +1);
        await("the second thought reaches the server", () -> backend().likes(SOPHIE).contains(passed));
        // A like after going back replaces the earlier pass on the server, so that user is no
        // longer recorded as passed.
        assertFalse(backend().passes(SOPHIE).contains(passed));
    }

    @Test
    public void pastTheDailyLikeLimitALikeIsStoppedAndMoreLikesOffered() {
        // Sophie is GOLD: her daily limit is this constant
        backend().setConstant("SERVER_DEFAULT_MAXLIKESBYDAY_INVITED", 1);
        signInAt(51.5155, -0.1419);
        long first = topCard().user.getUserId();
        // With the limit set to 1, this first like is still allowed.
        app.click(topCard().ivLike);
        await("the first like reaches the server", () -> backend().likes(SOPHIE).contains(first));

        await("the next card", () -> topCard() != null && topCard().user.getUserId() != first);
        CardView second = topCard();
        app.click(second.ivLike);
        await("the out-of-likes popup", () -> app.dialog(OutOfLikesDialog.class) != null);
        // Compared by identity: the rejected card is the same view put back, not a new card.
        await("the card back in place", () -> topCard() == second);
        // The server holds only the first like, so the second one was never sent.
        assertEquals(1, backend().likes(SOPHIE).size());
    }

    @Test
    public void aTappedCardOpensTheProfileAndItsLikeOrPassComesBackToTheDeck() {
        signInAt(51.5155, -0.1419);
        CardView card = topCard();
        long liked = card.user.getUserId();
        int photos = card.user.getPhotos().size();
        // Built the same way the profile shows it: the upper-cased first name, a comma and the
        // age. For example, a first name Tom and age 29 give "TOM, 29".
        String headline = card.user.getFirstName().toUpperCase() + ", " + card.user.getAge();
        DetailedProfileActivity profile = open(card);
        assertEquals(headline, text(profile, R.id.act_detailedprofile_textview_headline));
        // the photos, then the page that invites to a place
        assertEquals(photos + 1, ((ViewPager) profile.findViewById(R.id.act_detailedprofile_pager)).getAdapter().getCount());
        assertEquals("1/" + (photos + 1), text(profile, R.id.act_detailedprofile_pager_page_counter));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.act_detailedprofile_imagebutton_fab).getVisibility());

        // back: nothing is sent, the card is still there
        profile.onBackPressed();
        await("the deck", () -> app.top() == main);
        // Leaving the profile with back neither sends anything nor rebuilds the card.
        assertSame(card, topCard());
        assertTrue(backend().likes(SOPHIE).isEmpty());

        // The test expects this profile button to send a like and the profile to close, which is
        // why the next wait also requires main to be on top.
        app.click(open(card), R.id.act_detailedprofile_button_forcechat_left);
        await("the like from the profile reaches the server", () -> app.top() == main && backend().likes(SOPHIE).contains(liked));

        await("the next card", () -> topCard() != null && topCard().user.getUserId() != liked);
        long passed = topCard().user.getUserId();
        // The test expects this profile button to send a pass for the current top card.
        app.click(open(topCard()), R.id.act_detailedprofile_main_button_left);
        await("the pass from the profile reaches the server", () -> backend().passes(SOPHIE).contains(passed));
    }

    @Test
    public void aChatForcedFromAProfileComesBackToTheDeckAndOpensTheChat() {
        // Tom (60 credits) sees Emma (102), GOLD, who lets members write to her first
        app.deviceAt(51.5100, -0.1340);
        // Signs in directly instead of through signIn(), because that helper always uses the
        // SOPHIE account.
        main = (BaseActivity) app.signIn("1000201");
        await("a card on the deck", () -> topCard() != null);
        assertEquals("EMMA - 31", topCard().tvFirstname.getText().toString());
        // For this profile the test expects the same left button to lead to the force-chat popup
        // instead of a pass.
        app.click(open(topCard()), R.id.act_detailedprofile_main_button_left);
        await("the force-chat popup", () -> app.dialog(ForceChatDialog.class) != null && app.dialog(ForceChatDialog.class).getView() != null);
        app.click(app.dialog(ForceChatDialog.class).getView().findViewById(R.id.caption_text));

        await("the chat with Emma", () -> app.top() instanceof UserChatActivity);
        // The chat screen gets the other user's id through the "received_user_id" intent extra.
        assertEquals(EMMA, app.top().getIntent().getLongExtra("received_user_id", 0));
        // Opening the chat costs 15 credits: 60 - 15 leaves 45, and the pair's chat flag becomes
        // 1.
        assertEquals(60 - 15, backend().credits(TOM));
        assertEquals(1, backend().chatFlag(TOM, EMMA));
    }

    @Test
    public void theQuickProfileShowsThePersonsPlacesAndAPlaceItsYelpDetailsAndMap() {
        signInAt(51.5155, -0.1419);
        app.click(deck().flBudgetContainer);
        // Checked right after the click, without waiting, so the test expects the dialog to be
        // added at once.
        SwipeBudgetInformationDialog quick = app.dialog(SwipeBudgetInformationDialog.class);
        assertNotNull(quick);
        // the person's first place, fetched from Yelp (both men go to the Soho Cocktail Club first)
        await("the places from Yelp", () -> text(quick.getView(), R.id.places_button_places_tv_1).startsWith("Soho Cocktail Club"));
        // Closed so that it does not cover the next screen.
        quick.dismiss();

        PlaceInformationDialog place = openPlace(open(topCard()));
        View info = place.getView();
        await("the place's details", () -> "Soho Cocktail Club".equals(text(info, R.id.frag_placesinfo_name)));
        assertEquals("532 reviews · $$", text(info, R.id.frag_placesinfo_reviews));
        assertEquals("No deals for this place at the moment.", text(info, R.id.tv_CannotSeeTv));
        // a tap on the map page opens the map full screen
        ViewGroup map = (ViewGroup) info.findViewById(R.id.places_map_container);
        // The map's view is added to the container later, so the test waits until the container
        // has a child.
        await("the map", () -> map.getChildCount() > 0);
        // Lets pending work run before the tap is sent.
        app.pump();
        long now = SystemClock.uptimeMillis();
        // A lone ACTION_UP on the map's first child is what the test uses as the tap.
        map.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        await("the full map", () -> app.dialog(FullMapFragment.class) != null);
    }

    @Test
    public void theCardsBudgetSignOpensTheQuickProfileToInviteFromToo() {
        signInAt(51.5155, -0.1419);
        long invitee = topCard().user.getUserId();
        // The warning sign on the card opens the same quick profile as the deck's budget badge.
        app.click(topCard().ivWarningSign);
        View places = app.dialog(SwipeBudgetInformationDialog.class).getView();
        await("the places from Yelp", () -> text(places, R.id.places_button_places_tv_1).startsWith("Soho Cocktail Club"));
        app.click(places.findViewById(R.id.place_button_container_1));
        app.click(app.dialog(SendInviteDialog.class).getView().findViewById(R.id.btSendInvite));
        // The backend lists invitations as "<invitee id>: <place slug>" strings.
        await("the invitation on the server", () -> backend().invitesSent(SOPHIE).contains(invitee + ": soho-cocktail-club-london"));
        await("the invite dialog closed", () -> app.dialog(SendInviteDialog.class) == null);
    }

    @Test
    public void anInvitationToAPlaceIsSentAndItsButtonThenShowsItPending() {
        signInAt(51.5155, -0.1419);
        long invitee = topCard().user.getUserId();
        DetailedProfileActivity profile = open(topCard());
        PlaceInformationDialog place = openPlace(profile);
        app.click(place.getView().findViewById(R.id.primaryButton));
        SendInviteDialog invite = app.dialog(SendInviteDialog.class);
        // The remaining quota is shown before anything is sent.
        assertEquals("3 invitations left today", text(invite.getView(), R.id.tvInvitationLeft));
        ((TextView) invite.getView().findViewById(R.id.etCommentArea)).setText("Cocktails on Saturday?");
        app.click(invite.getView().findViewById(R.id.btSendInvite));
        await("the invitation on the server", () -> backend().invitesSent(SOPHIE).contains(invitee + ": soho-cocktail-club-london"));
        // Sending closes both the place dialog and the invite dialog.
        await("the dialogs closed", () -> app.dialog(PlaceInformationDialog.class) == null && app.dialog(SendInviteDialog.class) == null);

        // Reopening the same person's place shows the invitation as pending, and the button no
        // longer takes taps.
        Button button = (Button) openPlace(profile).getView().findViewById(R.id.primaryButton);
        assertEquals("PENDING APPROVAL", button.getText().toString());
        assertFalse(button.isClickable());
    }

    @Test
    public void turningTheDeviceClosesThePlaceAndItsInvitation() {
        signInAt(51.5155, -0.1419);
        DetailedProfileActivity profile = open(topCard());
        app.click(openPlace(profile).getView().findViewById(R.id.primaryButton));
        assertNotNull(app.dialog(SendInviteDialog.class));
        // After the rotation the test expects neither dialog to come back, while the profile stays
        // on top.
        app.rotate();
        await("the dialogs closed", () -> app.dialog(PlaceInformationDialog.class) == null && app.dialog(SendInviteDialog.class) == null);
        assertTrue(app.top() instanceof DetailedProfileActivity);
    }

    @Test
    public void pastTheDailyInviteCapTheInviteIsNotOfferedAndMoreInvitesAre() {
        // Caps invitations at one per day for non-VIP users before sign-in, so the app reads the
        // cap from the start.
        backend().setConstant("INVITEOTHERUSER_LIMITBYDAY_NONVIP", 1);
        signInAt(51.5155, -0.1419);
        long first = topCard().user.getUserId();
        String name = topCard().user.getFirstName();
        inviteFromTheQuickProfile();
        app.click(app.dialog(SendInviteDialog.class).getView().findViewById(R.id.btSendInvite));
        await("the first invitation on the server", () -> backend().invitesSent(SOPHIE).contains(first + ": soho-cocktail-club-london"));
        await("the quick profile closed", () -> app.dialog(SwipeBudgetInformationDialog.class) == null);
        // The confirmation is found in the popup messages the driver collected, using the person's
        // first name.
        assertTrue(AppDriver.popupMessages(true).contains(name + " is invited to Soho Cocktail Club."));

        // A pass moves the deck on, so the second invite attempt goes to the other person.
        app.click(topCard().ivDontLike);
        await("the next card", () -> topCard() != null && topCard().user.getUserId() != first);
        inviteFromTheQuickProfile();
        // Over the cap, the invite dialog does not open and the out-of-likes dialog is offered in
        // its place.
        assertNull(app.dialog(SendInviteDialog.class));
        assertNotNull(app.dialog(OutOfLikesDialog.class));
        // the invitation Sophie had sent before (to Lucas, 506), and today's one
        assertEquals(2, backend().invitesSent(SOPHIE).size());
    }

    @Test
    public void aPersonWithTooOldAnAppCannotBeInvited() {
        // Sets the minimum app version an invitee must have to 2, and with this value the invite
        // is refused.
        backend().setConstant("INVITEOTHERUSER_MINVERSION_ANDROID", 2);
        signInAt(51.5155, -0.1419);
        inviteFromTheQuickProfile();
        assertNull(app.dialog(SendInviteDialog.class));
        assertTrue(AppDriver.popupMessages(true).contains("This member needs to update the app before you can invite them."));
    }

    @Test
    public void theFirstRewardedSwipeOfADayEarnsCreditsAndShowsTheAward() {
        // One swipe is enough to reach the reward.
        backend().setConstant("SERVER_DEFAULT_SWIPENUMBERFORREWARD", 1);
        signInAt(51.5155, -0.1419);
        int before = backend().credits(SOPHIE);
        long passed = topCard().user.getUserId();
        app.click(topCard().ivDontLike);
        await("the award popup", () -> app.dialog(SwipeAwardDialog.class) != null);
        // the first day in a row earns the small reward (1 credit), bookkept by the server
        assertEquals(before + 1, backend().credits(SOPHIE));
        // The credits label shows the balance followed by " Crd.". For example, a balance of 10
        // before the swipe gives "11 Crd.".
        assertEquals((before + 1) + " Crd.", text(main, R.id.credits));
        assertEquals("Good day, Sophie!", text(app.dialog(SwipeAwardDialog.class).getView(), R.id.dialog_title));
        app.click(app.dialog(SwipeAwardDialog.class).getView().findViewById(R.id.btn_close));

        // the next swipe that day earns nothing more
        await("the next card", () -> topCard() != null && topCard().user.getUserId() != passed);
        long next = topCard().user.getUserId();
        app.click(topCard().ivDontLike);
        await("the second pass reaches the server", () -> backend().passes(SOPHIE).contains(next));
        // Runs pending work first, so an award popup that was still on its way would be showing
        // before its absence is checked.
        app.pump();
        assertNull(app.dialog(SwipeAwardDialog.class));
        assertEquals(before + 1, backend().credits(SOPHIE));
    }

    @Test
    public void whereTooFewPeopleUseTheAppTheUserCanRegisterInterest() {
        // Norwich: nobody on the app there
        signIn(52.6309, 1.2974);
        // The test waits for the not-enough-people panel, and the empty-deck container is shown
        // along with it.
        await("the not-enough-people panel", () -> deck().m_ll_NotEnoughUser.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, deck().llNoMoreProfileContainer.getVisibility());
        app.click(deck().m_bt_NotEnoughUser_Register);
        await("the invite-friends panel", () -> deck().m_ll_InviteFriends.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, deck().m_ll_NotEnoughUser.getVisibility());
        // The server stores the enum's int value as the user's registered interest.
        assertEquals(RegisteredInterest.REGISTERED_INTEREST_NOT_ENOUGH_USER.getRegisteredInterestInt(), backend().setting(SOPHIE, "registered_interest"));
    }

    @Test
    public void beforeGoLiveTheDeckCountsDownAndKeepsLikesAfterItLikesAreSent() {
        // Sets the go-live date thirty days ahead, in the server's yyyy-MM-dd form.
        backend().setConstant("SERVER_DEFAULT_TMO_STARTINGDATE", day(30));
        signInAt(51.5155, -0.1419);
        View countdown = main.findViewById(R.id.fl_FlipClockContainer);
        assertEquals(View.VISIBLE, countdown.getVisibility());
        // the countdown tells what is coming
        app.click(countdown);
        app.click(app.dialog(TMOAdvertDialog.class).getView().findViewById(R.id.caption_text));
        await("the advert closed", () -> app.dialog(TMOAdvertDialog.class) == null);
        long liked = topCard().user.getUserId();
        app.click(topCard().ivLike);
        await("the next card", () -> topCard() != null && topCard().user.getUserId() != liked);
        // Before go-live a like moves the card on, but nothing reaches the server.
        assertTrue(backend().likes(SOPHIE).isEmpty());

        // the server's go-live date has passed when Sophie opens the app again
        backend().setConstant("SERVER_DEFAULT_TMO_STARTINGDATE", day(-1));
        // Ends the process. The old main belongs to that process, so it is replaced with the
        // screen shown after the splash, and the test expects no new sign-in.
        app.killProcess();
        main = (BaseActivity) app.launch().runUntilScreenIsNot(SplashActivity.class);
        await("a card on the deck", () -> topCard() != null);
        // Once go-live has passed, the countdown is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.fl_FlipClockContainer).getVisibility());
        long likedLive = topCard().user.getUserId();
        app.click(topCard().ivLike);
        await("the like reaches the server", () -> backend().likes(SOPHIE).contains(likedLive));
    }

    @Test
    public void afterTheSixteenthSwipeFeedbackIsAskedAndMakesTheUserVip() {
        // Aberdeen: sixteen men on the app
        signInAt(57.1497, -2.0943);
        // Before each like the loop checks that the feedback popup has not appeared, so it can
        // only show after the sixteenth like.
        for (int swipe = 1; swipe <= 16; swipe++) {
            assertNull("asked at swipe " + swipe, app.dialog(AskFeedbackForVIP.class));
            CardView card = topCard();
            long id = card.user.getUserId();
            app.click(card.ivLike);
            await("like " + swipe + " on the server", () -> backend().likes(SOPHIE).contains(id));
            // After the last like there may be no card left, so the loop waits for a next card
            // only before like sixteen.
            if (swipe < 16) {
                await("the card after " + swipe, () -> topCard() != null && topCard().user.getUserId() != id);
            }
        }
        AskFeedbackForVIP ask = app.dialog(AskFeedbackForVIP.class);
        assertNotNull(ask);
        View popup = ask.getView();
        // The first tap on this button enables the feedback field. The second tap, after the text
        // is set, sends it.
        app.click(popup.findViewById(R.id.tvButton2));
        await("the feedback field", () -> popup.findViewById(R.id.etFeedbackContainer).isEnabled());
        ((TextView) popup.findViewById(R.id.etFeedbackContainer)).setText("More people near Aberdeen, please");
        app.click(popup.findViewById(R.id.tvButton2));
        // The test takes user level 2 on the server as VIP, and the local profile manager agrees.
        await("VIP on the server", () -> backend().userLevel(SOPHIE) == 2);
        assertTrue(UserProfileManager.getInstance().isVip());
        assertNull(app.dialog(AskFeedbackForVIP.class));
    }

    @Test
    public void aRecommendedVersionAboveTheAppsShowsTheUpdatePanel() {
        backend().setConstant("SERVER_DEFAULT_ANDROID_RECOVERSION", 2);
        signIn(51.5155, -0.1419);
        await("the update panel", () -> deck().m_ll_updateTMO.getVisibility() == View.VISIBLE);
        // The update panel takes the place of the card container.
        assertEquals(View.GONE, deck().flContainer.getVisibility());
        app.click(deck().m_bt_updateTMO_now);
        // The last intent that left the app is a store link for the app's own package.
        assertEquals("market://details?id=pro.mitaza.takemeout", app.outside.get(app.outside.size() - 1).getDataString());
        // Choosing later hides the panel and shows the deck again.
        app.click(deck().m_bt_updateTMO_later);
        assertEquals(View.GONE, deck().m_ll_updateTMO.getVisibility());
        assertEquals(View.VISIBLE, deck().flContainer.getVisibility());
    }

    // ---------------------------------------------------------------- helpers

    /** Runs the app until the condition holds; a failure tells what the deck shows. */
    private void await(String what, BooleanSupplier condition) {
        try {
            // Runs the app until the condition holds. The driver reports a timeout as an
            // AssertionError carrying the message given in what.
            app.runUntil(what, condition);
        } catch (AssertionError e) {
            // Rethrows with the stack listed: each card as its first name (or "-" when it has no
            // user) plus enabled, visible and animating flags, then the last filter the server saw
            // for SOPHIE. That last part always refers to SOPHIE, even in the test signed in as
            // TOM.
            StringBuilder deck = new StringBuilder(e.getMessage()).append("; cards:");
            for (CardView card : cards()) {
                deck.append(' ').append(card.user == null ? "-" : card.user.getFirstName()).append(card.isEnabled() ? "/enabled" : "")
                        .append(card.getVisibility() == View.VISIBLE ? "/visible" : "").append(card.isAnimating ? "/animating" : "");
            }
            deck.append("; server saw ").append(backend().lastFilter(SOPHIE));
            throw new AssertionError(deck.toString(), e);
        }
    }

    private Backend backend() {
        return app.server.getBackend();
    }

    /** Signs in as Sophie with her phone there, and waits for the deck's first card. */
    private void signInAt(double latitude, double longitude) {
        // Sets the device location before signing in, so the deck is filled for that place.
        signIn(latitude, longitude);
        await("a card on the deck", () -> topCard() != null);
    }

    /**
     * Unlike signInAt(), this does not wait for a card, so it also works where the deck shows a
     * panel instead of cards.
     */
    private void signIn(double latitude, double longitude) {
        app.deviceAt(latitude, longitude);
        // Always the SOPHIE account, and the screen it returns becomes main.
        main = (BaseActivity) app.signIn("1000101");
    }

    /** The date that many days from today, as the server writes dates. */
    private static String day(int days) {
        // Multiplies by a long: in int, 30 * 86400000 = 2,592,000,000 would overflow past
        // 2,147,483,647. Negative days give a past date. The locale keeps the digits ASCII, and
        // the date is formatted in the default time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() + days * 86400000L));
    }

    private SwipeViewFragment deck() {
        return AppDriver.deck(main);
    }

    private List<CardView> cards() {
        List<CardView> cards = new ArrayList<>();
        // Reads the children of the deck's card container in child order.
        ViewGroup stack = deck().flContainer;
        // A missing container yields an empty list instead of an exception.
        for (int i = 0; stack != null && i < stack.getChildCount(); i++) {
            // Skips any non-card children of the container.
            if (stack.getChildAt(i) instanceof CardView) {
                cards.add((CardView) stack.getChildAt(i));
            }
        }
        return cards;
    }

    private List<String> cardNames() {
        List<String> names = new ArrayList<>();
        for (CardView card : cards()) {
            // The label text, which the first test compares as a set.
            names.add(card.tvFirstname.getText().toString());
        }
        return names;
    }

    private CardView topCard() {
        return AppDriver.topCard(main);
    }

    /** Taps the card's picture and waits for the profile it opens. */
    private DetailedProfileActivity open(CardView card) {
        // A down and an up at the same point, 40 ms apart, count as a tap on the picture.
        View picture = card.flPictureContainer;
        long down = SystemClock.uptimeMillis();
        picture.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 200, 0));
        picture.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, 100, 200, 0));
        // Waits until the deck is no longer on top, then returns the top screen typed as the
        // profile.
        app.runUntilScreenIsNot(BaseActivity.class);
        return app.top(DetailedProfileActivity.class);
    }

    /** From the profile: the budget button, then the first of the person's places. */
    private PlaceInformationDialog openPlace(DetailedProfileActivity profile) {
        // The profile's budget button opens the quick profile. The helper then waits for the
        // places and taps the first one.
        app.click(profile, R.id.act_detailedprofile_imagebutton_fab);
        View places = app.dialog(SwipeBudgetInformationDialog.class).getView();
        await("the places from Yelp", () -> text(places, R.id.places_button_places_tv_1).startsWith("Soho Cocktail Club"));
        app.click(places.findViewById(R.id.place_button_container_1));
        return app.dialog(PlaceInformationDialog.class);
    }

    /** From the deck: the budget badge, then a tap on the person's first place. */
    private void inviteFromTheQuickProfile() {
        // Taps the deck's budget badge. It returns nothing, so callers check which dialog opened:
        // the invite dialog, the out-of-likes dialog or none.
        app.click(deck().flBudgetContainer);
        View places = app.dialog(SwipeBudgetInformationDialog.class).getView();
        await("the places from Yelp", () -> text(places, R.id.places_button_places_tv_1).startsWith("Soho Cocktail Club"));
        app.click(places.findViewById(R.id.place_button_container_1));
    }

    /** A message popup (UtilityClass.showPopupDialog) with that text is showing. */

    /** The text of that view under root, "" while there is none. */
    private static String text(View root, int id) {
        // The "" for a missing root or view lets await conditions call startsWith before the view
        // exists.
        TextView view = root == null ? null : (TextView) root.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    private static String text(Activity screen, int id) {
        // The activity overload searches the whole window through its decor view.
        return text(screen.getWindow().getDecorView(), id);
    }

    /** Drags the card's picture half a screen right (+1) or left (-1) and lets it go. */
    private void swipe(CardView card, int direction) {
        View picture = card.flPictureContainer;
        // The drag is half the screen width in the given direction. For example, on a
        // 480-pixel-wide screen with -1, dx is -240.
        float x = 100, y = 200, dx = direction * card.getResources().getDisplayMetrics().widthPixels / 2f;
        long down = SystemClock.uptimeMillis();
        picture.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moves halfway, then all the way, 30 ms apart, and releases at the far point after 90 ms
        // in total.
        picture.dispatchTouchEvent(MotionEvent.obtain(down, down + 30, MotionEvent.ACTION_MOVE, x + dx / 2, y, 0));
        picture.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        picture.dispatchTouchEvent(MotionEvent.obtain(down, down + 90, MotionEvent.ACTION_UP, x + dx, y, 0));
        // Lets the release animation and whatever follows it run before the caller continues.
        app.pump();
    }
}
