/*
 * Drives the app's match features end to end under Robolectric and checks both the screen and the
 * server-side record after each action. Every test begins by calling openMatchTab, directly or
 * through openProfile, openChat or search. That call builds a fresh AppDriver, signs in one of two
 * seeded accounts and waits for the match list to hold three chats. The fields app, main and list
 * are set there and read by every helper after it. Actions go through app.click, app.tap, dialog
 * captions and simulated pushes, and each asynchronous result is awaited with app.runUntil before
 * assertions read backend(), UserProfileManager or InternalStorageOperations.
 */
package pro.mitaza.takemeout.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import pro.mitaza.takemeout.AppDriver;
import pro.mitaza.takemeout.R;
import pro.mitaza.takemeout.common.gcm.PushGcmListenerService;
import pro.mitaza.takemeout.common.networking.model.response.MessageModel;
import pro.mitaza.takemeout.common.user_profile_manager.InternalStorageOperations;
import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;
import pro.mitaza.takemeout.standin.Backend;
import pro.mitaza.takemeout.ui.BaseActivity;
import pro.mitaza.takemeout.ui.popups.AdjustBudgetDialog;
import pro.mitaza.takemeout.ui.popups.ChatNotUnlockedYetDialog;
import pro.mitaza.takemeout.ui.popups.ConfirmDateDialog;
import pro.mitaza.takemeout.ui.popups.DateOptionsDialog;
import pro.mitaza.takemeout.ui.popups.ForceChatDialog;
import pro.mitaza.takemeout.ui.popups.OutOfCreditsDialog;
import pro.mitaza.takemeout.ui.popups.ReportUserDialog;
import pro.mitaza.takemeout.ui.popups.ReviewUserDialog;
import pro.mitaza.takemeout.ui.popups.SearchByTMOIDDialog;
import pro.mitaza.takemeout.ui.popups.SendInviteDialog;
import pro.mitaza.takemeout.ui.popups.UnlockChatDialog;
import pro.mitaza.takemeout.ui.popups.UnmatchUserDialog;
import pro.mitaza.takemeout.ui.user.chat.activity.MatchListFragment;
import pro.mitaza.takemeout.ui.user.chat.activity.UserChatActivity;
import pro.mitaza.takemeout.ui.user.detailedProfileView.DetailedProfileActivity;
import pro.mitaza.takemeout.ui.user.swipeView.ActivityEmpty;

/**
 * Invitations, the match list, chat and what can be done with a match, as Sophie (backend user 101)
 * and Noah (502, SILVER, an admin) run them from the main screen's match tab.
 * Their matches, messages and invitations are in the stand-in's seed (standin/backend.json).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MatchJobsTest {

    /**
     * Facebook account ids handed to app.signIn; the class comment gives the backend users they
     * belong to.
     */
    private static final String SOPHIE = "1000101";
    private static final String NOAH = "1000502";

    /**
     * All three are reassigned by openMatchTab, so any helper that reads them must run after it in
     * the same test.
     */
    private AppDriver app;
    private BaseActivity main;
    private MatchListFragment list;

    /**
     * The server-side state that assertions compare with what the phone shows.
     */
    private Backend backend() {
        return app.server.getBackend();
    }

    // ------------------------------------------------------------------ invitations

    @Test
    public void acceptingAReceivedInvitationMakesTheMatchAndOpensIt() {
        // Sophie starts with three chats, the count openMatchTab waits for before the test goes
        // on.
        openMatchTab(SOPHIE, 3);
        app.click(list.ll_TabInvitationTitleTvContainer);
        SendInviteDialog reply = openInvitation(list.receivedRecycler, "OSCAR");

        // Accepting is done with the dialog's send button.
        app.click(reply.btSendInvite);

        // Three chats plus the one made from Oscar's invitation gives four.
        app.runUntil("the match with Oscar", () -> list.chatsAdapter.getItemCount() == 4);
        assertEquals(View.VISIBLE, list.tabChats.getVisibility());
        assertNotNull(row(list.chatsRecycler, R.id.name, "Oscar"));
        // Invitation 601 is Oscar's (user 504) to Sophie; after acceptance the pair's chat flag is
        // 0, whereas the decline test below expects -1 and an unlock expects 1.
        assertEquals("accepted", backend().invitation(601));
        assertEquals(0, backend().chatFlag(101, 504));
        // the match is hers, who accepted, on the server as on her phone
        assertEquals(101, UserProfileManager.getInstance().getMatchedUser(504).getChatOwnerId());
        // Checks the raw server answer as Sophie for the JSON fragment pairing chatowner 101 with
        // userid 504.
        assertTrue(backend().actAs(101, "get_match_userlist", "{}").toString().contains("{\"chatowner\":101,\"userid\":504,"));
        // Received invitations drop from two to one, so one other invitation remains.
        app.runUntil("the invitation gone", () -> list.receivedAdapter.getItemCount() == 1);
    }

    @Test
    public void decliningAReceivedInvitationAndCancellingASentOne() {
        openMatchTab(SOPHIE, 3);
        app.click(list.ll_TabInvitationTitleTvContainer);
        // Declines Oscar's invitation straight from its dialog.
        app.click(openInvitation(list.receivedRecycler, "OSCAR").btDeclineInvite);
        app.runUntil("Oscar's invitation gone", () -> list.receivedAdapter.getItemCount() == 1);
        assertEquals("rejected", backend().invitation(601));
        // A decline leaves the pair's chat flag at -1, unlike the 0 an acceptance gives.
        assertEquals(-1, backend().chatFlag(101, 504));

        app.click(list.ll_TabYourInvitesTitleTvContainer);
        // Tapping the avatar of the sent invitation opens Lucas's profile, where the left main
        // button cancels the invitation.
        app.click(row(list.sentRecycler, R.id.txt_nameage, "LUCAS").findViewById(R.id.img_invitationavatar));
        app.runUntil("Lucas's profile", () -> app.top() instanceof DetailedProfileActivity);
        app.click(app.top(), R.id.act_detailedprofile_main_button_left);
        // Waits for both the return to the main screen and the empty sent list, because the list
        // only updates once the profile has closed.
        app.runUntil("the sent invitation gone", () -> app.top() == main && list.sentAdapter.getItemCount() == 0);
        assertEquals("cancelled", backend().invitation(603));
        // With no sent invitation left, the tab shows its empty-state frame.
        assertEquals(View.VISIBLE, list.flNoSendInvitation.getVisibility());
    }

    @Test
    public void openingANewInvitationMarksItSeen() {
        openMatchTab(SOPHIE, 3);
        // One unseen received invitation gives the counter "1".
        assertEquals("1", list.tvActivityCounter_TabInvitations.getText().toString());
        app.click(list.ll_TabInvitationTitleTvContainer);
        View card = row(list.receivedRecycler, R.id.txt_nameage, "OSCAR");
        assertEquals(View.VISIBLE, card.findViewById(R.id.layout_newbadge).getVisibility());

        SendInviteDialog reply = openInvitation(list.receivedRecycler, "OSCAR");
        // Cancelling the dialog still counts as having opened the invitation.
        app.click(reply.btCancel);

        // The server status of 601 moves to "seen" without the invitation being accepted or
        // declined.
        app.runUntil("the server told", () -> "seen".equals(backend().invitation(601)));
        app.runUntil("the badge gone", () -> card.findViewById(R.id.layout_newbadge).getVisibility() == View.GONE);
        // Switching back to the match tab, where the invitation counter should now be hidden.
        app.click(list.ll_TabMatchTitleTvContainer);
        assertEquals(View.GONE, list.tvActivityCounter_TabInvitations.getVisibility());
    }

    // ------------------------------------------------------------------ match list

    @Test
    public void theMatchListShowsUnreadCountsAndRefreshesOnAPush() {
        openMatchTab(SOPHIE, 3);
        // Liam's row shows his last message and one unread message.
        View liam = row(list.chatsRecycler, R.id.name, "Liam");
        assertEquals("Great, how about Thursday?", text(liam, R.id.lastmessage));
        assertEquals("1", text(liam, R.id.lastchatreadcounte));
        // Noah's chat with Sophie is locked, so its row shows the lock view.
        assertEquals(View.VISIBLE, row(list.chatsRecycler, R.id.name, "Noah").findViewById(R.id.lock_view).getVisibility());
        // The chats counter reads 1 here, equal to Liam's single unread message.
        assertEquals("1", list.tvActivityCounter_TabChats.getText().toString());
        assertEquals(View.GONE, list.tvActivityCounter_TabYourInvites.getVisibility());
        // The three matches are also stored on the phone, not only shown.
        assertEquals(3, InternalStorageOperations.getInstance().loadMatchedUserList().getMatchedUserList().size());

        // Liam (501) sends to Sophie on chat 9 as far as the server knows; the app learns of it
        // only from the push that follows.
        backend().actAs(501, "send_chat", "{\"userid\":101,\"message\":\"Still on?\",\"chatidentifiant\":9}");
        // Push type "2" with Liam's name and text, the form the app receives for a chat message.
        push("2", 501, "Liam: Still on?");

        app.runUntil("the new message in the list", () -> "Still on?".equals(text(row(list.chatsRecycler, R.id.name, "Liam"), R.id.lastmessage)));
        // Liam's unread count goes from 1 to 2, and the chats counter follows it.
        assertEquals("2", text(row(list.chatsRecycler, R.id.name, "Liam"), R.id.lastchatreadcounte));
        assertEquals("2", list.tvActivityCounter_TabChats.getText().toString());
    }

    @Test
    public void withoutInvitationsTheTabsShowTheirEmptyState() {
        // Noah has no received invitations in the seed, so the empty state and no counter are
        // expected.
        openMatchTab(NOAH, 3);
        app.click(list.ll_TabInvitationTitleTvContainer);
        assertEquals(View.VISIBLE, list.flNoReceivedInvitation.getVisibility());
        assertEquals(main.getString(R.string.no_user_invited_me), list.tvNoReceivedInvitation.getText().toString());
        assertEquals(View.GONE, list.tvActivityCounter_TabInvitations.getVisibility());
    }

    // ------------------------------------------------------------------ chat

    @Test
    public void chatHistoryLoadsAndATypedMessageIsSent() {
        UserChatActivity chat = openChat("Liam");
        // Waits for the newest message of the history, then checks the first one is shown too.
        app.runUntil("the history", () -> AppDriver.shownTexts(chat.mRvChatContainer).contains("Great, how about Thursday?"));
        assertTrue(AppDriver.shownTexts(chat.mRvChatContainer).contains("Hi Sophie! Fancy a coffee this week?"));
        // Opening the chat resets Liam's unread count from 1 to 0 on the phone.
        assertEquals(0, UserProfileManager.getInstance().getMatchedUser(501).getUnreadChats());

        chat.mEtInputBox.setText("See you at 7");
        app.click(chat.mIbSendInputServer);

        app.runUntil("the message on the server", () -> backend().messages(101, 501).contains("101: See you at 7"));
        // The message appears at once; its alpha reaching 1 is what marks it as sent, the same
        // signal the failed-send test below relies on.
        app.runUntil("the message shown as sent", () -> textView(chat.mRvChatContainer, "See you at 7") != null
                && textView(chat.mRvChatContainer, "See you at 7").getAlpha() == 1f);
        // Sending clears the input box.
        assertEquals("", chat.mEtInputBox.getText().toString());
        // The history saved on the phone includes the sent message.
        app.runUntil("the history stored", () -> storedMessages(501).contains("See you at 7"));
        // each message once, though the server's answers repeat those already in the history
        assertEquals(storedMessages(501).toString(), new HashSet<>(storedMessages(501)).size(), storedMessages(501).size());
    }

    @Test
    public void aMessageThatFailedIsResentWhenTapped() {
        UserChatActivity chat = openChat("Liam");
        app.runUntil("the history", () -> AppDriver.shownTexts(chat.mRvChatContainer).contains("Great, how about Thursday?"));
        // The next send_chat request fails, so the message typed below stays unsent.
        backend().failNext("send_chat");

        chat.mEtInputBox.setText("Are you there?");
        app.click(chat.mIbSendInputServer);

        // An unsent message is drawn with alpha below 1.
        app.runUntil("the message marked unsent", () -> textView(chat.mRvChatContainer, "Are you there?") != null
                && textView(chat.mRvChatContainer, "Are you there?").getAlpha() < 1f);
        assertFalse(backend().messages(101, 501).contains("101: Are you there?"));

        // Tapping the unsent bubble sends it again; this second request goes through because only
        // the next call was made to fail.
        app.tap(textView(chat.mRvChatContainer, "Are you there?"));

        app.runUntil("the message resent", () -> backend().messages(101, 501).contains("101: Are you there?"));
        app.runUntil("the message shown as sent", () -> textView(chat.mRvChatContainer, "Are you there?").getAlpha() == 1f);
    }

    @Test
    public void newerMessagesArriveOnPullToRefreshAndAnEmptyMessageIsNotSent() {
        UserChatActivity chat = openChat("Liam");
        app.runUntil("the history", () -> AppDriver.shownTexts(chat.mRvChatContainer).contains("Great, how about Thursday?"));
        // Server message count taken first, to show that the empty send below adds nothing.
        int before = backend().messages(101, 501).size();

        // The input box is still empty at this point.
        app.click(chat.mIbSendInputServer);
        assertEquals(before, backend().messages(101, 501).size());

        // Liam sends one message that the open chat does not yet show.
        backend().actAs(501, "send_chat", "{\"userid\":101,\"message\":\"Shall I book a table?\",\"chatidentifiant\":9}");
        pull(chat);

        app.runUntil("the new message", () -> AppDriver.shownTexts(chat.mRvChatContainer).contains("Shall I book a table?"));
        // The count grows by exactly one, Liam's message, so the empty send added none.
        assertEquals(before + 1, backend().messages(101, 501).size());
    }

    @Test
    public void aLockedChatOpensWithTheNotYetUnlockedNotice() {
        // Noah's chat with Sophie is locked, as the lock view in the match list test shows.
        UserChatActivity chat = openChat("Noah");
        waitFor(ChatNotUnlockedYetDialog.class);
        // The pre-chat scroll view stays visible behind the notice.
        assertEquals(View.VISIBLE, chat.svPreChatScroll.getVisibility());
    }

    // ------------------------------------------------------------------ unlock a locked chat

    @Test
    public void aLockedChatIsUnlockedWithCredits() {
        openMatchTab(NOAH, 3);
        // The chat with Sophie is locked on Noah's side, so the tap offers an unlock instead of
        // opening the chat.
        app.tap(row(list.chatsRecycler, R.id.name, "Sophie").findViewById(R.id.item));
        UnlockChatDialog unlock = waitFor(UnlockChatDialog.class);
        // The caption carries the price, 5 credits, upper-cased as the dialog shows it.
        assertTrue(AppDriver.shownTexts(unlock.getView()).toString(), AppDriver.shownTexts(unlock.getView()).contains(
                String.format(main.getString(R.string.unlock_profile_caption_format), 5).toUpperCase()));

        primary(unlock);

        app.runUntil("the chat", () -> app.top() instanceof UserChatActivity);
        // Noah had 8 credits; 8 - 5 = 3 both on the server and in the phone's balance, and the
        // chat flag becomes 1.
        assertEquals(3, backend().credits(502));
        assertEquals(1, backend().chatFlag(502, 101));
        assertEquals(3, UserProfileManager.getInstance().getTmoMoney());
    }

    @Test
    public void unlockingForMoreCreditsThanTheUserHasEndsOutOfCredits() {
        openMatchTab(NOAH, 3);
        // Grace's unlock costs more than Noah's 8 credits.
        app.tap(row(list.chatsRecycler, R.id.name, "Grace").findViewById(R.id.item));
        primary(waitFor(UnlockChatDialog.class));

        waitFor(OutOfCreditsDialog.class);
        // Nothing is charged and the chat flag stays 0.
        assertEquals(8, backend().credits(502));
        assertEquals(0, backend().chatFlag(502, 503));
    }

    // ------------------------------------------------------------------ force a chat, find by TMO ID

    @Test
    public void aUserFoundByTmoIdIsForcedIntoAChat() {
        DetailedProfileActivity profile = search(SOPHIE, "grace");
        // The profile found shows Grace's name, compared upper-cased since the screen may use
        // capitals.
        assertTrue(AppDriver.shownTexts(profile.getWindow().getDecorView()).toString().toUpperCase().contains("GRACE"));

        // On a profile reached by search, the left main button starts a forced chat.
        app.click(profile, R.id.act_detailedprofile_main_button_left);
        primary(waitFor(ForceChatDialog.class));

        app.runUntil("the chat with Grace", () -> app.top() instanceof UserChatActivity);
        // Sophie ends with 25 credits, the chat flag with Grace (503) is 1, and Grace is now a
        // match on the phone.
        assertEquals(25, backend().credits(101));
        assertEquals(1, backend().chatFlag(101, 503));
        assertNotNull(UserProfileManager.getInstance().getMatchedUser(503));
    }

    @Test
    public void forcingAChatWithoutEnoughCreditsEndsOutOfCredits() {
        // Noah forcing a chat with Emma (102) costs more than his 8 credits.
        DetailedProfileActivity profile = search(NOAH, "emma");
        app.click(profile, R.id.act_detailedprofile_main_button_left);
        primary(waitFor(ForceChatDialog.class));

        waitFor(OutOfCreditsDialog.class);
        assertEquals(8, backend().credits(502));
        // The balance stays 8 and the flag stays -1, as no chat was made.
        assertEquals(-1, backend().chatFlag(502, 102));
    }

    @Test
    public void searchingAnUnknownIdOrAUserAboveTheDateCapShowsAMessage() {
        openMatchTab(NOAH, 3);
        // An unknown id shows the server's message in a timed popup, and no profile opens.
        searchFor("nobody");
        app.runUntil("the message", () -> popupTexts().contains("Nobody has this id"));
        assertTrue(app.top() instanceof BaseActivity);

        // Grace is found but is above the date cap, so a popup with the date error title appears
        // instead of her profile.
        searchFor("grace");
        app.runUntil("the message", () -> popupTexts().contains(main.getString(R.string.dialog_tmoid_edg_error_title_date)));
        assertTrue(app.top() instanceof BaseActivity);

        // closed while the search is on its way (the server answers after): the search just ends
        synchronized (app.server) {
            searchFor("oscar");
            // secondary_text closes the search dialog.
            app.click(app.dialog(SearchByTMOIDDialog.class).getView().findViewById(R.id.secondary_text));
        }
        // A fixed number of pumps lets the late answer arrive; the search must then open nothing
        // and leave no dialog.
        for (int i = 0; i < 20; i++) {
            app.pump();
        }
        assertTrue(app.top() instanceof BaseActivity);
        assertNull(app.dialog(SearchByTMOIDDialog.class));
    }

    // ------------------------------------------------------------------ unmatch

    @Test
    public void unmatchingFromTheListRemovesTheMatch() {
        openMatchTab(SOPHIE, 3);
        // The row's menu icon opens the unmatch question directly.
        app.click(row(list.chatsRecycler, R.id.name, "Noah").findViewById(R.id.menuIcon));
        primary(waitFor(UnmatchUserDialog.class));

        // Three matches less Noah leaves two, and no row whose name matches Noah.
        app.runUntil("Noah's row gone", () -> list.chatsAdapter.getItemCount() == 2 && AppDriver.row(list.chatsRecycler, R.id.name, "Noah") == null);
        assertEquals(-1, backend().chatFlag(101, 502));
        // Sophie's balance reads 40 after the unmatch.
        assertEquals(40, backend().credits(101));
        assertNull(UserProfileManager.getInstance().getMatchedUser(502));
    }

    @Test
    public void unmatchingAPaidChatThePartnerNeverAnsweredRefundsTheCredits() {
        openMatchTab(NOAH, 3);
        // Chloe (508) never answered Noah's paid chat.
        app.click(row(list.chatsRecycler, R.id.name, "Chloe").findViewById(R.id.menuIcon));
        UnmatchUserDialog unmatch = waitFor(UnmatchUserDialog.class);
        // The subtitle states the 5 credits to be refunded.
        assertTrue(AppDriver.shownTexts(unmatch.getView()).contains(String.format(main.getString(R.string.unmatch_user_subtitle_format_tmo), 5)));
        // the popup's bold texts (here the button) have the bold font
        assertEquals(700, ((TextView) unmatch.getView().findViewById(R.id.caption_text)).getTypeface().getWeight());
        primary(unmatch);

        // A second dialog reports the balance after the refund.
        waitFor(UnmatchUserDialog.TMOBalanceAfterUnmatchDialog.class);
        // Noah's 8 credits plus the refund of 5 gives 13, on the server and on the phone.
        assertEquals(13, backend().credits(502));
        assertEquals(-1, backend().chatFlag(502, 508));
        assertEquals(13, UserProfileManager.getInstance().getTmoMoney());
        app.runUntil("Chloe's row gone", () -> list.chatsAdapter.getItemCount() == 2);
    }

    @Test
    public void unmatchingFromTheProfileRemovesThatRowAndAConfirmedDateWaitsForReviews() {
        // Mason has a confirmed date with Sophie.
        DetailedProfileActivity profile = openProfile("Mason");
        app.click(profile, R.id.act_detailedprofile_button_forcechat_left);
        app.click(waitFor(DateOptionsDialog.class).tvUnmatch);
        // With the date confirmed, the unmatch dialog only shows the please-wait text and offers
        // no unmatch.
        UnmatchUserDialog locked = waitFor(UnmatchUserDialog.class);
        assertTrue(AppDriver.shownTexts(locked.getView()).contains(main.getString(R.string.please_wait)));
        // Tapping the header closes it; then the options dialog is cancelled and the profile title
        // leads back to the list.
        app.click(locked.getView().findViewById(R.id.header_layout));
        app.click(app.dialog(DateOptionsDialog.class).btnCancel);
        app.click(profile, R.id.act_detailedprofile_textview_title);

        // Reuses the list of the same session rather than signing in again.
        profile = openProfileFromList("Noah");
        app.click(profile, R.id.act_detailedprofile_button_forcechat_left);
        app.click(waitFor(DateOptionsDialog.class).tvUnmatch);
        primary(waitFor(UnmatchUserDialog.class));

        app.runUntil("back on the list", () -> app.top() == main);
        // Only Noah's row goes; Liam and Mason stay.
        app.runUntil("Noah's row gone", () -> list.chatsAdapter.getItemCount() == 2);
        assertNotNull(row(list.chatsRecycler, R.id.name, "Liam"));
        assertNotNull(row(list.chatsRecycler, R.id.name, "Mason"));
        assertEquals(-1, backend().chatFlag(101, 502));
        // Mason's chat flag stays 1, so the refused unmatch changed nothing.
        assertEquals(1, backend().chatFlag(101, 507));
    }

    @Test
    public void turningTheDeviceClosesTheUnmatchQuestion() {
        DetailedProfileActivity profile = openProfile("Noah");
        app.click(profile, R.id.act_detailedprofile_button_forcechat_left);
        app.click(waitFor(DateOptionsDialog.class).tvUnmatch);
        waitFor(UnmatchUserDialog.class);
        // After the rotation the unmatch dialog must be gone while the profile stays on top.
        app.rotate();
        app.runUntil("the question closed", () -> app.dialog(UnmatchUserDialog.class) == null);
        assertTrue(app.top() instanceof DetailedProfileActivity);
    }

    // ------------------------------------------------------------------ ask for / confirm a date, review

    @Test
    public void askingForADate() {
        DetailedProfileActivity profile = openProfile("Liam");
        app.click(profile, R.id.act_detailedprofile_button_forcechat_left);
        DateOptionsDialog options = waitFor(DateOptionsDialog.class);
        // Full alpha shows the ask option is enabled for Liam.
        assertEquals(1f, options.btnAskForDate.getAlpha(), 0f);
        app.click(options.tvAskForDate);
        primary(waitFor(ConfirmDateDialog.class));

        app.runUntil("the date asked", () -> backend().askedForDate(101, 501));
        app.runUntil("the dialog closed", () -> app.dialog(ConfirmDateDialog.class) == null);
        // The phone records the request as Sophie's own.
        assertTrue(UserProfileManager.getInstance().getMatchedUser(501).isAskedForDateMine());
        // The option's label changes to the waiting text naming Liam.
        assertEquals(String.format(main.getString(R.string.date_options_ask_label_waiting), "Liam"), options.tvAskForDate.getText().toString());
    }

    @Test
    public void aDatePushOpensTheConfirmationAndConfirmingMakesTheDate() {
        openMatchTab(SOPHIE, 3);
        // Liam asks Sophie for a date on the server, then push type "5" tells the phone.
        backend().actAs(501, "ask_ForDate", "{\"userid\":101}");
        push("5", 501, "Liam asks you for a date");

        // The push brings ActivityEmpty to the top, and the confirmation dialog is awaited there.
        app.runUntil("the confirmation", () -> app.top() instanceof ActivityEmpty);
        primary(waitFor(ConfirmDateDialog.class));

        app.runUntil("the date confirmed", () -> backend().askedForDate(101, 501));
        // Confirming closes that screen and returns to the main screen.
        app.runUntil("back on the main screen", () -> app.top() == main);
        app.runUntil("the date kept on the phone", () -> UserProfileManager.getInstance().getMatchedUser(501).isAskedForDateMine());
        // Both sides are now marked as having asked.
        assertTrue(UserProfileManager.getInstance().getMatchedUser(501).isAskedForDatePartner());
    }

    @Test
    public void reviewingADate() {
        DetailedProfileActivity profile = openProfile("Mason");
        app.click(profile, R.id.act_detailedprofile_button_forcechat_left);
        app.click(waitFor(DateOptionsDialog.class).tvReviewDate);
        ReviewUserDialog review = waitFor(ReviewUserDialog.class);
        // Answers the three yes/no questions and gives four stars before sending.
        for (int id : new int[]{R.id.btnQuestion1_YES, R.id.btnQuestion2_YES, R.id.btnQuestion3_NO, R.id.btnQuestion4_Star4}) {
            app.click(review.getView().findViewById(id));
        }
        primary(review);

        app.runUntil("the review sent", () -> backend().reviewedDate(101, 507));
        app.runUntil("the dialog closed", () -> app.dialog(ReviewUserDialog.class) == null);
        assertTrue(UserProfileManager.getInstance().getMatchedUser(507).isReviewedByMe());
    }

    @Test
    public void aReviewNeedsADateConfirmedADayAgo() {
        // Liam's date has not been confirmed, so asking to review him is refused.
        DetailedProfileActivity profile = openProfile("Liam");
        app.click(profile, R.id.act_detailedprofile_button_forcechat_left);
        app.click(waitFor(DateOptionsDialog.class).tvReviewDate);

        // The refusal is a popup naming Liam, and no review dialog opens.
        app.runUntil("the message", () -> popupTexts().contains(String.format(main.getString(R.string.date_restrict_gold_review_not_asked), "Liam")));
        assertNull(app.dialog(ReviewUserDialog.class));
    }

    // ------------------------------------------------------------------ report, budget

    @Test
    public void reportingAUser() {
        DetailedProfileActivity profile = openProfile("Liam");
        app.click(profile, R.id.act_detailedprofile_pager_button_report);
        ReportUserDialog report = waitFor(ReportUserDialog.class);
        // The reasons are rows of a table; the second row is picked.
        TableLayout reasons = (TableLayout) report.getView().findViewById(R.id.pick_up_dialog_table_layout);
        app.click(reasons.getChildAt(1));
        primary(report);

        app.runUntil("the report on the server", () -> backend().reportsAbout(501).size() == 1);
        // After reporting, the button becomes INVISIBLE rather than GONE.
        app.runUntil("the report button hidden", () -> profile.findViewById(R.id.act_detailedprofile_pager_button_report).getVisibility() == View.INVISIBLE);
        assertTrue(UserProfileManager.getInstance().getMatchedUser(501).isReported());
        // The report flag is set both on the match and in the full profile stored for 501.
        assertTrue(InternalStorageOperations.getInstance().loadFullProfile(501).isReported());
    }

    @Test
    public void changingTheBudgetOfferedToAMatch() {
        DetailedProfileActivity profile = openProfile("Liam");
        app.click(profile, R.id.act_detailedprofile_button_forcechat_left);
        app.click(waitFor(DateOptionsDialog.class).tvChangeBudget);
        AdjustBudgetDialog budget = waitFor(AdjustBudgetDialog.class);
        // One tap on the plus text brings Liam's budget to 70.
        app.click(textView(budget.getView(), main.getString(R.string.adjust_budget_plus)));
        assertNotNull(textView(budget.getView(), String.format(main.getString(R.string.adjust_budget_value), 70)));
        primary(budget);
        // Closes the options and goes back to the list, where the new budget is read from the
        // match.
        app.click(app.dialog(DateOptionsDialog.class).btnCancel);
        app.click(profile, R.id.act_detailedprofile_textview_title);

        app.runUntil("back on the list", () -> app.top() == main);
        app.runUntil("the match's budget", () -> UserProfileManager.getInstance().getMatchedUser(501).getBudget() == 70);
        // Changing the budget leaves all three matches in place.
        assertEquals(3, list.chatsAdapter.getItemCount());
    }

    // ------------------------------------------------------------------ admin view

    @Test
    public void anAdminSeesTheChatOwnerAndOpensTheirProfile() {
        // Noah is an admin, so rows show the chat owner's photo.
        openMatchTab(NOAH, 3);
        View chloe = row(list.chatsRecycler, R.id.name, "Chloe");
        assertEquals(View.VISIBLE, chloe.findViewById(R.id.mon_photo).getVisibility());

        // Tapping it opens the owner's profile, Chloe (508), whom the profile manager then holds
        // as current user.
        app.click(chloe.findViewById(R.id.mon_photo));

        app.runUntil("the chat owner's profile", () -> app.top() instanceof DetailedProfileActivity);
        assertEquals(508, UserProfileManager.getInstance().getCurrentUser().getUserId());
        assertTrue(AppDriver.shownTexts(app.top().getWindow().getDecorView()).toString().toUpperCase().contains("CHLOE"));
    }

    @Test
    public void aUserWhoIsNoAdminSeesOnlyTheMatch() {
        openMatchTab(SOPHIE, 3);
        // Sophie is not an admin, so the owner photo stays hidden.
        assertEquals(View.GONE, row(list.chatsRecycler, R.id.name, "Liam").findViewById(R.id.mon_photo).getVisibility());
    }

    // ------------------------------------------------------------------ helpers

    /** Sophie's match tab, then a tap on the match's photo. */
    private DetailedProfileActivity openProfile(String name) {
        openMatchTab(SOPHIE, 3);
        return openProfileFromList(name);
    }

    /**
     * Relies on list having been set by openMatchTab, as the second step of the
     * unmatch-from-profile test does.
     */
    private DetailedProfileActivity openProfileFromList(String name) {
        app.click(row(list.chatsRecycler, R.id.name, name).findViewById(R.id.photo));
        app.runUntil(name + "'s profile", () -> app.top() instanceof DetailedProfileActivity);
        return app.top(DetailedProfileActivity.class);
    }

    /** Signs in, searches that TMO ID from the side drawer and returns the profile found. */
    private DetailedProfileActivity search(String facebookId, String tmoId) {
        // Needs the main screen of a signed-in session, since the search is reached from its side
        // drawer.
        openMatchTab(facebookId, 3);
        searchFor(tmoId);
        app.runUntil("the profile found", () -> app.top() instanceof DetailedProfileActivity);
        return app.top(DetailedProfileActivity.class);
    }

    /**
     * Leaves the outcome to the caller: a found profile opens, otherwise a popup appears, which is
     * why search waits for the profile separately.
     */
    private void searchFor(String tmoId) {
        app.click(main, R.id.menuToggle);
        app.click(main, R.id.searchMenu);
        SearchByTMOIDDialog search = waitFor(SearchByTMOIDDialog.class);
        editText(search.getView()).setText(tmoId);
        primary(search);
    }

    /**
     * Returns only when the dialog's view is attached to a window, so clicks on its views reach
     * them; a dialog that exists but is not yet shown would not do.
     */
    private <T extends DialogFragment> T waitFor(Class<T> type) {
        app.runUntil(type.getSimpleName(), () -> app.dialog(type) != null && app.dialog(type).getView() != null
                && app.dialog(type).getView().isAttachedToWindow());
        return app.dialog(type);
    }

    /** The dialog's main action (its caption). */
    private void primary(DialogFragment dialog) {
        // Clicks whatever view carries caption_text in that dialog, so getView() must already be
        // non-null, as waitFor ensures.
        app.click(dialog.getView().findViewById(R.id.caption_text));
    }

    /** The texts of the messages on screen (the app's timed popups). */
    private static List<String> popupTexts() {
        // Reads every dialog Robolectric has shown, skipping those no longer showing, so popups
        // that already closed are not counted.
        List<String> texts = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                texts.addAll(AppDriver.shownTexts(dialog.getWindow().getDecorView()));
            }
        }
        return texts;
    }

    private static EditText editText(View root) {
        // Returns the first EditText under root that AppDriver finds, with a condition that
        // accepts any.
        return AppDriver.find(root, EditText.class, any -> true);
    }

    /** Signs in with that Facebook account and opens the match tab once its chats are loaded. */
    private void openMatchTab(String facebookId, int chats) {
        // Every call starts a new process and drops the previous session, so each test signs in
        // afresh.
        app = AppDriver.freshProcess();
        main = (BaseActivity) app.signIn(facebookId);
        app.click(main, R.id.matchTab);
        list = main.matchListFragment;
        // chatsAdapter is null until the list first loads, hence the null check before the count.
        app.runUntil("the match list", () -> list.chatsAdapter != null && list.chatsAdapter.getItemCount() == chats);
    }

    /** Sophie's match tab, then a tap on the match's row. */
    private UserChatActivity openChat(String name) {
        openMatchTab(SOPHIE, 3);
        // Tapping the row's item opens the chat, or for a locked chat its notice.
        app.tap(row(list.chatsRecycler, R.id.name, name).findViewById(R.id.item));
        app.runUntil("the chat", () -> app.top() instanceof UserChatActivity);
        return app.top(UserChatActivity.class);
    }

    /** Taps the card of that invitation and returns the dialog it opens (once its place is loaded). */
    private SendInviteDialog openInvitation(RecyclerView recycler, String name) {
        View card = row(recycler, R.id.txt_nameage, name);
        // The card's click is repeated until the dialog exists, because a click may not open it
        // yet; clicking only while none exists keeps a second dialog from opening.
        app.runUntil("the invitation's dialog", () -> {
            if (app.dialog(SendInviteDialog.class) == null) {
                app.click(card.findViewById(R.id.layout_invitationitem));
            }
            return app.dialog(SendInviteDialog.class) != null;
        });
        return waitFor(SendInviteDialog.class);
    }

    private View row(RecyclerView recycler, int textId, String prefix) {
        // Waits for the row before returning it, so callers never receive null.
        app.runUntil(prefix + "'s row", () -> AppDriver.row(recycler, textId, prefix) != null);
        return AppDriver.row(recycler, textId, prefix);
    }

    /** Drags the chat up past its refresh threshold and lets go. */
    private void pull(UserChatActivity chat) {
        View recycler = chat.mRvChatContainer;
        // The drag distance equals the height of mPulledView, the view shown while pulling.
        float distance = chat.mPulledView.getHeight();
        long now = SystemClock.uptimeMillis();
        // Down, move and up share one down time, 200 ms apart, at x 10, moving from y 900 up by
        // that distance.
        recycler.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 900, 0));
        recycler.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_MOVE, 10, 900 - distance, 0));
        recycler.dispatchTouchEvent(MotionEvent.obtain(now, now + 400, MotionEvent.ACTION_UP, 10, 900 - distance, 0));
        app.pump();
    }

    /** A push message as GCM delivers it. */
    private void push(String type, long fromUser, String message) {
        // The extras mirror what the service reads from a GCM message: the sender id as a string,
        // the type and the text.
        Intent intent = new Intent().putExtra("from", "gcm").putExtra("notitype", type)
                .putExtra("fromUserid", String.valueOf(fromUser)).putExtra("message", message);
        // Builds the service and delivers the intent once with start id 1, then pumps so its work
        // reaches the screen.
        Robolectric.buildService(PushGcmListenerService.class, intent).create().startCommand(0, 1);
        app.pump();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static TextView textView(View root, String text) {
        return AppDriver.find(root, TextView.class, shown -> shown.getText().toString().equals(text));
    }

    /**
     * Returns an empty list when no history is stored for that user.
     */
    private static List<String> storedMessages(long userId) {
        List<String> messages = new ArrayList<>();
        if (InternalStorageOperations.getInstance().loadChatHistory(userId) != null) {
            for (MessageModel m : InternalStorageOperations.getInstance().loadChatHistory(userId).getMessages()) {
                messages.add(m.getMessageText());
            }
        }
        return messages;
    }
}
