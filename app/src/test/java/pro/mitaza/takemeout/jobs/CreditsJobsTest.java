/*
 * Drives the app end to end through AppDriver and the backend reached through app.server, for the
 * flows around credits: top-ups, VIP paid in credits or in the store, VIP-only places, the
 * out-of-likes and out-of-invites popups, promo codes, the startup and help prompts and the rating
 * prompt. Each test begins with a fresh process and cleared purchases, and sets backend state
 * before signing in where it needs some. Results are checked both on screen and in the backend's
 * records. runUntil waits for asynchronous steps, and settle lets a fixed stretch of app time
 * pass.
 */
package pro.mitaza.takemeout.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pro.mitaza.takemeout.AppDriver;
import pro.mitaza.takemeout.R;
import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;
import pro.mitaza.takemeout.common.utils.enumerations.Priority;
import pro.mitaza.takemeout.standin.Backend;
import pro.mitaza.takemeout.ui.BaseActivity;
import pro.mitaza.takemeout.ui.popups.BecomeTMOVIPDialog;
import pro.mitaza.takemeout.ui.popups.GiveAppStoreReview;
import pro.mitaza.takemeout.ui.popups.InviteFriendsDialog;
import pro.mitaza.takemeout.ui.popups.NeedToBeVIPDialog;
import pro.mitaza.takemeout.ui.popups.OutOfCreditsDialog;
import pro.mitaza.takemeout.ui.popups.OutOfLikesDialog;
import pro.mitaza.takemeout.ui.popups.PromotionsDialog;
import pro.mitaza.takemeout.ui.popups.SendInviteDialog;
import pro.mitaza.takemeout.ui.popups.SetupYourActivitiesDialog;
import pro.mitaza.takemeout.ui.popups.SwipeHelpDialog;
import pro.mitaza.takemeout.ui.popups.TMOAdvertDialog;
import pro.mitaza.takemeout.ui.popups.TopUpTMOMoneyDialog;
import pro.mitaza.takemeout.ui.popups.UpdateYourProfileDialog;
import pro.mitaza.takemeout.ui.popups.WhatsNewDialog;
import pro.mitaza.takemeout.ui.popups.place_information_dialog.PlaceInformationDialog;
import pro.mitaza.takemeout.ui.popups.swipe_buget_information_dialog.SwipeBudgetInformationDialog;
import pro.mitaza.takemeout.ui.user.chat.activity.UserChatActivity;
import pro.mitaza.takemeout.ui.user.editProfileMenu.UserEditProfileActivity;
import pro.mitaza.takemeout.ui.user.login.SplashActivity;
import pro.mitaza.takemeout.ui.user.settingsMenu.placesChooseLocation.PlacesChooseLocation;
import pro.mitaza.takemeout.ui.user.swipeView.CardView;
import pro.mitaza.takemeout.ui.user.swipeView.SwipeViewFragment;

/**
 * Credits, VIP, promotions, the out-of-likes choices and the app's prompts, run as Sophie (backend
 * user 101: 40 credits, not VIP, three matches) from the app's start.
 * The store (billing stand-in) answers unpaid unless a test marks a purchase made.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreditsJobsTest {

    /**
     * Backend id of the test account, which also ends its sign-in number 1000101 and its promo
     * code.
     */
    private static final long SOPHIE = 101;

    private AppDriver app;
    /**
     * The main screen, set by signIn and set again after a relaunch.
     */
    private BaseActivity main;

    @Before
    public void freshProcess() {
        // Purchases are cleared before the new process starts, so no purchase marked in an earlier
        // test is answered as paid.
        BillingProcessor.clearPurchases();
        app = AppDriver.freshProcess();
    }

    // ---------------------------------------------------------------- buy credits

    @Test
    public void creditsAreToppedUpOnlyForAPaidPurchase() {
        signIn();
        TextView credits = main.findViewById(R.id.credits);
        // The starting balance of 40 is shown with the Crd. suffix.
        assertEquals("40 Crd.", credits.getText().toString());
        app.click(main, R.id.topUpMenu);
        TopUpTMOMoneyDialog topUp = app.dialog(TopUpTMOMoneyDialog.class);
        chooseAmount(topUp, "120 TMO for £9.99");

        // the store answers unpaid: nothing is credited, the popup stays for another try
        app.click(topUp.getView().findViewById(R.id.caption_text));
        // settle gives the unpaid store answer time to arrive before the checks that nothing
        // changed.
        settle();
        assertEquals(40, backend().credits(SOPHIE));
        assertEquals("40 Crd.", credits.getText().toString());
        assertSame(topUp, app.dialog(TopUpTMOMoneyDialog.class));

        // From here the store reports the 120 top-up as paid, with a new order id each time.
        BillingProcessor.markPurchased("120_top_up", "GPA.1001");
        app.click(topUp.getView().findViewById(R.id.caption_text));
        // 40 + 120 = 160 must show on screen and on the server.
        app.runUntil("the balance raised", () -> credits.getText().toString().equals("160 Crd."));
        assertEquals(160, backend().credits(SOPHIE));
        // consumed, so it can be bought again
        assertNull(BillingProcessor.orderOf("120_top_up"));

        // bought again, and the popup closed before the server answers: credited and consumed all the same
        BillingProcessor.markPurchased("120_top_up", "GPA.1003");
        // Both clicks run while this thread holds the lock on app.server, so the popup is closed
        // before the answer can be handled.
        synchronized (app.server) {
            app.click(topUp.getView().findViewById(R.id.caption_text));
            // secondary_text closes the popup.
            app.click(topUp.getView().findViewById(R.id.secondary_text));
            assertNull(app.dialog(TopUpTMOMoneyDialog.class));
        }
        // Once the lock is released, the credit still arrives: 160 + 120 = 280.
        app.runUntil("the balance raised again", () -> credits.getText().toString().equals("280 Crd."));
        assertNull(BillingProcessor.orderOf("120_top_up"));
    }

    // ---------------------------------------------------------------- become VIP

    @Test
    public void withTooFewCreditsVipLeadsToATopUpThenIsPaidInCredits() {
        signIn();
        BecomeTMOVIPDialog vip = openVip();
        // With 40 credits against a price of 100, the credit option is still offered. The
        // shortfall only shows after confirming.
        assertEquals("Pay 100 TMO instead", text(vip, R.id.primary_text));
        app.click(vip.getView().findViewById(R.id.primary_text));
        app.runUntil("the confirmation", () -> app.dialog(BecomeTMOVIPDialog.BecomeVIPWithTMOConfirmation.class) != null);
        app.click(app.dialog(BecomeTMOVIPDialog.BecomeVIPWithTMOConfirmation.class).getView().findViewById(R.id.caption_text));

        // 40 credits are not enough: the popup offers a top-up, bought in the store
        app.runUntil("the out-of-credits popup", () -> app.dialog(OutOfCreditsDialog.class) != null);
        app.click(app.dialog(OutOfCreditsDialog.class).getView().findViewById(R.id.primary_text));
        app.runUntil("the top-up", () -> app.dialog(TopUpTMOMoneyDialog.class) != null);
        TopUpTMOMoneyDialog topUp = app.dialog(TopUpTMOMoneyDialog.class);
        chooseAmount(topUp, "120 TMO for £9.99");
        BillingProcessor.markPurchased("120_top_up", "GPA.1002");
        app.click(topUp.getView().findViewById(R.id.caption_text));
        // Only credits were bought, so the level stays at 1 while the balance becomes 160.
        app.runUntil("the top-up credited", () -> backend().credits(SOPHIE) == 160);
        assertEquals(1, backend().userLevel(SOPHIE));

        vip = openVip();
        app.click(vip.getView().findViewById(R.id.primary_text));
        app.runUntil("the confirmation", () -> app.dialog(BecomeTMOVIPDialog.BecomeVIPWithTMOConfirmation.class) != null);
        app.click(app.dialog(BecomeTMOVIPDialog.BecomeVIPWithTMOConfirmation.class).getView().findViewById(R.id.caption_text));
        // Paying 100 of the 160 credits leaves 60 and raises the user level from 1 to 2.
        app.runUntil("VIP", () -> backend().userLevel(SOPHIE) == 2);
        app.runUntil("the VIP menu locked", () -> !main.findViewById(R.id.vipMenu).isEnabled());
        assertEquals(60, backend().credits(SOPHIE));
        assertEquals("60 Crd.", ((TextView) main.findViewById(R.id.credits)).getText().toString());
        // Once VIP, the menu is disabled and the lock overlay shows.
        assertEquals(View.VISIBLE, main.findViewById(R.id.lockOverlay).getVisibility());
    }

    @Test
    public void vipIsBoughtInTheStoreOnlyWhenPaid() {
        signIn();
        BecomeTMOVIPDialog vip = openVip();
        // caption_text buys VIP in the store, while primary_text pays in credits.
        assertEquals("BECOME VIP FOR £4.99", text(vip, R.id.caption_text));
        app.click(vip.getView().findViewById(R.id.caption_text));
        // On an unpaid answer, the level, the menu and the popup all stay as they were.
        settle();
        assertEquals(1, backend().userLevel(SOPHIE));
        assertTrue(main.findViewById(R.id.vipMenu).isEnabled());
        assertSame(vip, app.dialog(BecomeTMOVIPDialog.class));

        BillingProcessor.markPurchased("normalvip1month", "GPA.1003");
        app.click(vip.getView().findViewById(R.id.caption_text));
        app.runUntil("VIP", () -> backend().userLevel(SOPHIE) == 2);
        app.runUntil("the VIP menu locked", () -> !main.findViewById(R.id.vipMenu).isEnabled());
        app.runUntil("the popup closed", () -> app.dialog(BecomeTMOVIPDialog.class) == null);
        assertTrue(UserProfileManager.getInstance().isVip());
        assertEquals("credits untouched", 40, backend().credits(SOPHIE));
        assertNull("consumed", BillingProcessor.orderOf("normalvip1month"));
    }

    // ---------------------------------------------------------------- VIP-only places

    @Test
    public void aSecondVeryExpensivePlaceNeedsVip() {
        signIn();
        app.click(main, R.id.settingsMenu);
        Activity settings = app.top();
        app.click(settings.findViewById(R.id.settings_budget_place_slot1));

        // one "$$$$" place is open to all: it fills the slot
        addPlace(settings, R.id.settings_account_child_layout1, R.id.settings_account_place_name1, true, "Gilded", "The Gilded Table");
        // The chooser closes back onto the same settings activity instance.
        app.runUntil("back on the settings", () -> app.top() == settings);
        // Slot labels are compared by prefix against the place's identifier.
        app.runUntil("the slot filled", () -> text(settings, R.id.settings_account_place_name1).startsWith("the-gilded-table-london"));

        // a second one is for VIP members
        addPlace(settings, R.id.settings_account_child_layout2, R.id.settings_account_place_name2, false, "Gilded", "The Gilded Table");
        app.runUntil("the VIP popup", () -> app.dialog(NeedToBeVIPDialog.class) != null);
        NeedToBeVIPDialog needVip = app.dialog(NeedToBeVIPDialog.class);
        assertEquals(main.getString(R.string.popup_NeedToBeVIP_Alert_Title_4stars), text(needVip, R.id.header_text));
        // The VIP popup opens over the chooser, which stays on top.
        assertTrue(app.top() instanceof PlacesChooseLocation);

        app.click(needVip.getView().findViewById(R.id.caption_text));
        app.runUntil("the VIP offer", () -> app.dialog(BecomeTMOVIPDialog.class) != null);

        // bought in the store from here: VIP, and the place can be added
        BillingProcessor.markPurchased("normalvip1month", "GPA.1005");
        app.click(app.dialog(BecomeTMOVIPDialog.class).getView().findViewById(R.id.caption_text));
        // The place information popup is expected to still be open, so its add button is tapped
        // again.
        app.runUntil("VIP", () -> backend().userLevel(SOPHIE) == 2 && app.dialog(NeedToBeVIPDialog.class) == null);
        app.click(app.dialog(PlaceInformationDialog.class).getView().findViewById(R.id.primaryButton));
        app.runUntil("back on the settings", () -> app.top() == settings);
        app.runUntil("the second slot filled", () -> text(settings, R.id.settings_account_place_name2).startsWith("the-gilded-table-london"));
    }

    // ---------------------------------------------------------------- out of likes or invites

    @Test
    public void outOfLikesShowsTheTimeLeftAndOffersUnlimitedSwipesAndInvitingFriends() {
        OutOfLikesDialog out = outOfLikes();
        // No like reaches the server once the limit stops the swipe.
        assertTrue(backend().likes(SOPHIE).isEmpty());
        // Finds any text view with an hh:mm:ss time somewhere in its text.
        TextView countdown = textMatching(out.getView(), "\\D*\\d\\d:\\d\\d:\\d\\d\\D*");
        assertNotNull("the time until the likes come back", countdown);
        String shown = countdown.getText().toString();
        // The shown time must change, which proves the countdown is live rather than drawn once.
        app.runUntil("the countdown ticking", () -> !countdown.getText().toString().equals(shown));

        // unlimited swipes: the store answers unpaid, nothing changes
        assertEquals("Unlimited likes", text(out, R.id.primary_text));
        app.click(out.getView().findViewById(R.id.primary_text));
        settle();
        assertFalse(UserProfileManager.getInstance().hasUnlimitedSwipe());
        // An unpaid answer leaves no store order on the backend.
        assertTrue(backend().storeOrders().isEmpty());

        // invite friends: the invite popup, then the share sheet with her code
        app.click(out.getView().findViewById(R.id.caption_text));
        app.runUntil("the invite popup", () -> app.dialog(InviteFriendsDialog.class) != null);
        app.click(app.dialog(InviteFriendsDialog.class).getView().findViewById(R.id.caption_text));
        // The last intent sent outside the app is a chooser, and its inner intent carries the text
        // with the code.
        Intent share = lastOutside();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT).contains("SOPHIE101"));
    }

    @Test
    public void unlimitedSwipesBoughtInTheStoreAreRecorded() {
        OutOfLikesDialog out = outOfLikes();
        // Marked paid before the tap, so the first store answer is already a purchase.
        BillingProcessor.markPurchased("unlimited_swipes", "GPA.1004");
        app.click(out.getView().findViewById(R.id.primary_text));
        // The backend records the order as product/order id.
        app.runUntil("the purchase recorded", () -> backend().storeOrders().contains("unlimited_swipes/GPA.1004"));
        app.runUntil("unlimited swipes on the phone", () -> UserProfileManager.getInstance().hasUnlimitedSwipe());
        assertNull(app.dialog(OutOfLikesDialog.class));

        // the limit no longer stops a like
        long liked = topCard().user.getUserId();
        app.click(topCard().ivLike);
        app.runUntil("the like sent", () -> backend().likes(SOPHIE).contains(liked));

        // the popup's billing let the store go: the drawer's top-up still buys
        BillingProcessor.markPurchased("4_top_up", "GPA.1006");
        app.click(main, R.id.topUpMenu);
        app.click(app.dialog(TopUpTMOMoneyDialog.class).getView().findViewById(R.id.caption_text));
        app.runUntil("the top-up credited", () -> backend().credits(SOPHIE) == 44);
    }

    @Test
    public void outOfInvitesAWatchedVideoGivesOneBack() {
        // three invitations sent earlier today: the daily number for a non-VIP
        for (long invitee : new long[]{901, 902, 903}) {
            // actAs sends each request to the backend as that user, so the invites are already
            // sent today before the app starts.
            backend().actAs(SOPHIE, "send_invite", "{\"userid\":" + invitee + ",\"comment\":\"Hi\",\"place\":\"soho-cocktail-club-london\"}");
        }
        signIn();
        app.runUntil("a card on the deck", () -> topCard() != null);
        // The budget badge opens the quick profile. Its first place is tapped on each pass until
        // the popup appears, since the quick profile may not be ready at first.
        app.click(deck().flBudgetContainer);
        app.runUntil("the out-of-invites popup", () -> {
            View place = quickProfilePlace();
            if (place != null && app.dialog(OutOfLikesDialog.class) == null) {
                app.click(place);
            }
            return app.dialog(OutOfLikesDialog.class) != null;
        });
        OutOfLikesDialog out = app.dialog(OutOfLikesDialog.class);
        // The three invites sent before sign-in are what the app counts for today.
        assertEquals(3, UserProfileManager.getInstance().getInvitesSentToday());
        assertEquals("WATCH A VIDEO", text(out, R.id.caption_text));

        app.click(out.getView().findViewById(R.id.caption_text));
        app.runUntil("the video watched", () -> app.dialog(OutOfLikesDialog.class) == null);
        // One watched video gives one invite back, so 3 counted becomes 2, and the ad count goes
        // to 1.
        assertEquals(2, UserProfileManager.getInstance().getInvitesSentToday());
        assertEquals(1, UserProfileManager.getInstance().getAddSeenToday());
        app.click(quickProfilePlace());
        app.runUntil("the invitation popup", () -> app.dialog(SendInviteDialog.class) != null);
        long invitee = topCard().user.getUserId();
        app.click(app.dialog(SendInviteDialog.class).getView().findViewById(R.id.btSendInvite));
        // Entries on the server are matched by the invitee id followed by a colon.
        app.runUntil("the invitation on the server", () -> backend().invitesSent(SOPHIE).size() == 5);
        assertTrue(backend().invitesSent(SOPHIE).toString().contains(invitee + ":"));
    }

    // ---------------------------------------------------------------- promo code and referrals

    @Test
    public void aPromoCodeIsRedeemedOnceAndAWrongOneIsTold() {
        signIn();
        app.click(main, R.id.promotionsMenu);
        PromotionsDialog promotions = app.dialog(PromotionsDialog.class);
        assertNotNull(promotions);
        // find picks the code box and the submit button by their type.
        EditText code = find(promotions.getView(), EditText.class);
        Button submit = find(promotions.getView(), Button.class);

        code.setText("NOSUCHCODE");
        app.click(submit);
        // String.valueOf turns a missing toast into "null", so the comparison can run before any
        // toast exists.
        app.runUntil("the server's answer", () -> "This code does not exist".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(40, backend().credits(SOPHIE));

        // The lower-case code redeems, and the upper-case WELCOME10 is then refused as already
        // used, so codes match regardless of case.
        code.setText("welcome10");
        app.click(submit);
        app.runUntil("the credits", () -> "50 Crd.".equals(((TextView) main.findViewById(R.id.credits)).getText().toString()));
        assertEquals(50, backend().credits(SOPHIE));
        assertEquals("You received 10 credits", ShadowToast.getTextOfLatestToast());
        // A redeemed code clears the box.
        assertEquals("", code.getText().toString());

        code.setText("WELCOME10");
        app.click(submit);
        app.runUntil("the refusal", () -> "You have already used this code".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(50, backend().credits(SOPHIE));
    }

    @Test
    public void theOwnCodeIsFetchedCopiedAndSharedWithFriends() {
        // an account from before promo codes: the app has none until it asks the server
        backend().setPromoCode(SOPHIE, "");
        signIn();
        app.click(main, R.id.promotionsMenu);
        app.runUntil("the promotions popup", () -> app.dialog(PromotionsDialog.class) != null);
        PromotionsDialog promotions = app.dialog(PromotionsDialog.class);
        // By now the server holds a code for the account that was created on the app's request.
        assertEquals("SOPHIE101", backend().promoCode(SOPHIE));
        // Tapping the header copies the code, as the toast reports.
        app.click(promotions.getView().findViewById(R.id.header_layout));
        assertEquals("Promo code SOPHIE101 added.", ShadowToast.getTextOfLatestToast());

        app.click(promotions.getView().findViewById(R.id.caption_text));
        app.runUntil("the invite popup", () -> app.dialog(InviteFriendsDialog.class) != null);
        InviteFriendsDialog invite = app.dialog(InviteFriendsDialog.class);
        assertEquals("SOPHIE101", text(invite, R.id.info_text));
        app.click(invite.getView().findViewById(R.id.caption_text));
        Intent send = lastOutside().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("SOPHIE101"));
    }

    // ---------------------------------------------------------------- startup and help prompts

    @Test
    public void oneStartupPopupThenTheHelpTheFaqAndTheExitQuestion() {
        signIn();
        // her app version on the server is below 81: what's new, and only that
        app.runUntil("the startup popup", () -> app.dialog(WhatsNewDialog.class) != null);
        // settle lets any other delayed popup appear before the checks that there is none.
        settle();
        assertNull(app.dialog(UpdateYourProfileDialog.class));
        assertNull(app.dialog(SwipeHelpDialog.class));
        assertNull(app.dialog(TMOAdvertDialog.class));
        WhatsNewDialog news = app.dialog(WhatsNewDialog.class);
        View done = news.getView().findViewById(R.id.btn_done);
        View next = news.getView().findViewById(R.id.right_button);
        // Taps next only while done is hidden and next is enabled, so each pass waits for the page
        // to be ready.
        app.runUntil("the last page", () -> {
            if (done.getVisibility() != View.VISIBLE && next.isEnabled()) {
                app.click(next);
            }
            return done.getVisibility() == View.VISIBLE;
        });
        app.click(done);
        // Done stores 81 as the version shown.
        assertEquals(81, UserProfileManager.getInstance().getAppVersion());
        assertNull(app.dialog(WhatsNewDialog.class));

        app.click(deck().ibShowHelpSwipeView);
        app.runUntil("the swipe help", () -> app.dialog(SwipeHelpDialog.class) != null);

        app.click(main, R.id.faqIcon);
        // The FAQ opens in a browser outside the app.
        assertEquals("http://www.dating-app.example/faq", lastOutside().getDataString());

        main.onBackPressed();
        app.pump();
        // The back press asks through a plain dialog, so ShadowDialog finds it.
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.areYouSureExit), ((TextView) exit.findViewById(R.id.popup_dialog_message)).getText().toString());
        // Cancelling the question still sends the app to the home screen, as the CATEGORY_HOME
        // intent shows.
        exit.cancel();
        app.pump();
        assertTrue(lastOutside().hasCategory(Intent.CATEGORY_HOME));

        // shown once: the next start's profile refresh keeps the version the phone has shown
        app.killProcess();
        app.launch();
        // The relaunch starts at the splash screen, and the main screen is taken once the splash
        // screen is gone.
        main = (BaseActivity) app.runUntilScreenIsNot(SplashActivity.class);
        settle();
        assertNull(app.dialog(WhatsNewDialog.class));
    }

    @Test
    public void aVeryBadProfileIsAskedToBeUpdatedInsteadOfWhatsNew() {
        // Priority -2 on the server is read by the app as Priority.BAD, which asks for a profile
        // update instead of showing what's new.
        backend().setPriority(SOPHIE, -2);
        signIn();
        app.runUntil("the startup popup", () -> app.dialog(UpdateYourProfileDialog.class) != null);
        settle();
        assertNull(app.dialog(WhatsNewDialog.class));
        app.click(app.dialog(UpdateYourProfileDialog.class).getView().findViewById(R.id.caption_text));
        app.runUntil("the profile editor", () -> app.top() instanceof UserEditProfileActivity);
        assertEquals(Priority.BAD, UserProfileManager.getInstance().getPriority());
    }

    // ---------------------------------------------------------------- rate the app

    @Test
    public void fiveStarsLeadToTheStoreAndTheRatingIsSent() {
        GiveAppStoreReview review = reviewAfterAChat();
        app.click(review.ivStar5);
        // After five stars, tvButton2 moves on and tvButton1 then opens the store page.
        app.click(review.tvButton2);
        settle();
        app.click(review.tvButton1);
        assertEquals("market://details?id=pro.mitaza.takemeout", lastOutside().getDataString());
        app.runUntil("the rating sent", () -> !backend().appRatings().isEmpty());
        // The sent rating records 5 stars and that the store was opened.
        assertEquals(5, backend().appRatings().get(0).get("rating").getAsInt());
        assertTrue(backend().appRatings().get(0).get("store").getAsBoolean());
    }

    @Test
    public void fewerStarsAskForFeedbackBeforeSending() {
        GiveAppStoreReview review = reviewAfterAChat();
        app.click(review.tvButton2);
        // Without a star the second button does nothing and the popup stays.
        assertTrue("a star first", review.isAdded());
        app.click(review.ivStar3);
        app.click(review.tvButton2);
        settle();
        app.click(review.tvButton2);
        // With 3 stars, an empty feedback box keeps the popup open.
        assertTrue("feedback is needed", review.isAdded());
        review.etFeedbackContainer.setText("More people near me");
        app.click(review.tvButton2);
        app.runUntil("the rating sent", () -> !backend().appRatings().isEmpty());
        assertEquals(3, backend().appRatings().get(0).get("rating").getAsInt());
        assertEquals("More people near me", backend().appRatings().get(0).get("text").getAsString());
        assertNull(app.dialog(GiveAppStoreReview.class));

        // answered today: not asked again at the next return from a chat
        openChatAndComeBack();
        settle();
        assertNull(app.dialog(GiveAppStoreReview.class));
    }

    @Test
    public void whoWasAskedLatelyIsNotAskedAgain() {
        // she answered the prompt today on another device
        backend().actAs(SOPHIE, "rate_the_app", "{\"text\":\"\",\"rating\":0,\"later\":true,\"store\":false}");
        signIn();
        app.click(main, R.id.matchTab);
        openChatAndComeBack();
        settle();
        // An answer already stored on the server, even a later answer with no rating, is enough to
        // skip the prompt.
        assertNull(app.dialog(GiveAppStoreReview.class));
    }

    // ---------------------------------------------------------------- helpers

    private Backend backend() {
        return app.server.getBackend();
    }

    /** Signs in as Sophie, her phone in London (location allowed). */
    private void signIn() {
        app.deviceAt(51.5155, -0.1419);
        main = (BaseActivity) app.signIn("1000101");
    }

    /** Lets the app run a second and a half (past the delay of its popups). */
    private void settle() {
        // Thirty pumps make up that second and a half, so each pump stands for about 50 ms of app
        // time.
        for (int i = 0; i < 30; i++) {
            app.pump();
        }
    }

    private BecomeTMOVIPDialog openVip() {
        app.click(main, R.id.vipMenu);
        app.runUntil("the VIP popup", () -> app.dialog(BecomeTMOVIPDialog.class) != null);
        return app.dialog(BecomeTMOVIPDialog.class);
    }

    private void chooseAmount(TopUpTMOMoneyDialog topUp, String amount) {
        Spinner amounts = find(topUp.getView(), Spinner.class);
        for (int i = 0; i < amounts.getCount(); i++) {
            // Matches the spinner item by its label, and the pump lets the selection reach the
            // popup.
            if (amount.equals(amounts.getItemAtPosition(i))) {
                amounts.setSelection(i);
                app.pump();
                return;
            }
        }
        // An amount missing from the spinner fails the test here instead of buying some other
        // amount.
        throw new AssertionError("no amount " + amount);
    }

    /** Opens Liam's chat from the match list and goes back to the list; the rating popup follows. */
    private GiveAppStoreReview reviewAfterAChat() {
        signIn();
        app.click(main, R.id.matchTab);
        openChatAndComeBack();
        app.runUntil("the rating popup", () -> app.dialog(GiveAppStoreReview.class) != null);
        return app.dialog(GiveAppStoreReview.class);
    }

    /** Signs in with no likes left today and likes the top card: the out-of-likes popup. */
    private OutOfLikesDialog outOfLikes() {
        // Sophie is GOLD: her daily like limit is this constant
        backend().setConstant("SERVER_DEFAULT_MAXLIKESBYDAY_INVITED", 0);
        signIn();
        app.runUntil("a card on the deck", () -> topCard() != null);
        // With the limit set to 0, the first like already hits it.
        app.click(topCard().ivLike);
        app.runUntil("the out-of-likes popup", () -> app.dialog(OutOfLikesDialog.class) != null);
        return app.dialog(OutOfLikesDialog.class);
    }

    private void openChatAndComeBack() {
        // Waits for both the adapter and the row with the match's name, as the list fills
        // asynchronously.
        app.runUntil("the match list", () -> main.matchListFragment.chatsAdapter != null
                && AppDriver.row(main.matchListFragment.chatsRecycler, R.id.name, "Liam") != null);
        app.tap(AppDriver.row(main.matchListFragment.chatsRecycler, R.id.name, "Liam").findViewById(R.id.item));
        app.runUntil("the chat", () -> app.top() instanceof UserChatActivity);
        // Goes back through the chat's own top menu instead of the back key.
        app.click(app.top(UserChatActivity.class).mtopMenuShowChats);
        app.runUntil("the match list again", () -> app.top() == main);
    }

    private SwipeViewFragment deck() {
        return AppDriver.deck(main);
    }

    private CardView topCard() {
        return AppDriver.topCard(main);
    }

    /**
     * Taps a settings place slot once it shows as empty, searches the chooser and taps the result
     * to add it. The first time the chooser shows a note, which the user closes.
     */
    private void addPlace(Activity settings, int slot, int label, boolean first, String query, String name) {
        // A slot label equal to the empty-place text marks the slot as free.
        app.runUntil("an empty slot", () -> text(settings, label).equals(settings.getString(R.string.settings_place_empty)));
        app.click(settings.findViewById(slot));
        app.runUntil("the place chooser", () -> app.top() instanceof PlacesChooseLocation);
        PlacesChooseLocation chooser = app.top(PlacesChooseLocation.class);
        if (first) {
            app.runUntil("the places note", () -> app.dialog(SetupYourActivitiesDialog.class) != null);
            app.click(app.dialog(SetupYourActivitiesDialog.class).getView().findViewById(R.id.caption_text));
        }
        // The true argument submits the query, as if the search key were pressed.
        chooser.searchBox.setQuery(query, true);
        app.runUntil(name + " found", () -> placeCard(chooser, name) != null);
        app.click(placeCard(chooser, name));
        app.runUntil("the place", () -> app.dialog(PlaceInformationDialog.class) != null);
        app.click(app.dialog(PlaceInformationDialog.class).getView().findViewById(R.id.primaryButton));
    }

    private static View placeCard(PlacesChooseLocation chooser, String name) {
        // The name is quoted so it is matched as literal text, not as a regex.
        View view = textMatching(chooser.findViewById(R.id.autocompleteSuggestionListView), java.util.regex.Pattern.quote(name));
        // Climbs from the matching text view to its place card root, and yields null when the text
        // is not inside one.
        while (view != null && view.getId() != R.id.place_rootContainer) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view;
    }

    /** The first place of the quick profile (the swipe card's budget badge opens it). */
    private View quickProfilePlace() {
        SwipeBudgetInformationDialog quick = app.dialog(SwipeBudgetInformationDialog.class);
        // Returns null while the quick profile is not open or has no view yet, so callers can keep
        // polling.
        return quick == null || quick.getView() == null ? null : quick.getView().findViewById(R.id.place_button_container_1);
    }

    private Intent lastOutside() {
        // app.outside lists the intents that left the app, with the newest last.
        assertFalse("nothing opened outside the app", app.outside.isEmpty());
        return app.outside.get(app.outside.size() - 1);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(DialogFragment dialog, int id) {
        return ((TextView) dialog.getView().findViewById(id)).getText().toString();
    }

    private static TextView textMatching(View view, String regex) {
        // The whole text must match the regex, as String.matches requires.
        return AppDriver.find(view, TextView.class, text -> text.getText().toString().matches(regex));
    }

    private static <T extends View> T find(View view, Class<T> type) {
        return AppDriver.find(view, type, any -> true);
    }
}
