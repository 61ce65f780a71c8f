/*
 * Confirms ending a match with another user, or explains why it can't be ended yet. onCreateView
 * picks one of three views. The first is a countdown while a forced SILVER chat owned by this user
 * is under 24 hours old. The second is a wait message while a date both sides asked for was
 * confirmed less than 10 days ago and is not yet reviewed by both. Otherwise it shows the confirm
 * view, with a refund line for SILVER dates. The primary action posts the unmatch to the backend
 * with a refund flag. TMOBalanceAfterUnmatchDialog is a separate tap-to-close notice showing a
 * name and a balance.
 */
package pro.mitaza.takemeout.ui.popups;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Date;

import pro.mitaza.takemeout.R;
import pro.mitaza.takemeout.common.Constant;
import pro.mitaza.takemeout.common.networking.model.BackendCalls;
import pro.mitaza.takemeout.common.networking.model.response.MatchedUserModel;
import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;
import pro.mitaza.takemeout.common.utils.enumerations.UserType;
import pro.mitaza.takemeout.common.utils.helper.UtilityClass;

public class UnmatchUserDialog extends ThreeButtonDialog {
    protected static UnmatchUserDialog instance;

    MatchedUserModel matchedUser;
    boolean unmatchAllowed;

    public static UnmatchUserDialog newInstance(MatchedUserModel matchedUser, boolean unmatchAllowed) {
        instance = new UnmatchUserDialog();

        instance.matchedUser = matchedUser;
        instance.unmatchAllowed = unmatchAllowed;

        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        layoutType = 2;

        if (matchedUser == null) {
            // Recreated by the system without newInstance: there is no match to end, so close.
            dismiss();
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        Date date = new Date();
        Date matchDate = matchedUser.getMatchDate();

        // Whole seconds since the match.
        long differenceInSeconds = (date.getTime() - matchDate.getTime()) / 1000;

        // The countdown applies only to a forced chat with a SILVER date, owned by the current
        // user and made less than 86400 seconds (24 hours) ago.
        if (matchedUser.isForcedChat() && matchedUser.getDateUserType() == UserType.SILVER &&
                matchedUser.getChatOwnerId() == UserProfileManager.getInstance().getUserId() && differenceInSeconds < 86400) {
            // Whole hours left, rounded down. For example, 5 hours and 100 seconds after the match
            // gives (86400 - 18100) / 3600 = 18.
            long hoursLeft = (86400 - differenceInSeconds) / (3600);
            return onCreateCountdownView(inflater, container, savedInstanceState, (int) Math.floor(hoursLeft));
        }
        // When both sides asked for a date, unmatching waits until both reviews are in or 10 days
        // have passed since the date was confirmed.
        if (matchedUser.isAskedForDateMine() && matchedUser.isAskedForDatePartner()) {
            if (!matchedUser.isReviewedByMe() || !matchedUser.isReviewedByPartner()) {
                // Whole days since confirmation are subtracted from 10; confirmed 3.5 days ago
                // gives 10 - 3 = 7. At 10 or more days the result is 0 or less, and the normal
                // view is shown.
                long daysLeft = 10 - (int) ((new
                        Date().getTime() - matchedUser.getDateConfirmedDay().getTime()) / 86400000);
                if (daysLeft > 0) {
                    return onCreateMessageView(inflater, container, savedInstanceState, String.format(getString(R
                                    .string.unmatch_user_lock_review),
                            matchedUser.getFirstName(), daysLeft));
                }
            }
        }

        View parentView = super.onCreateView(inflater, container, savedInstanceState);

        String titleStr = String.format(getResources().getString(R.string.unmatch_user_title_format), matchedUser.getFirstName());
        String captionStr = String.format(getResources().getString(R.string.unmatch_user_caption_format), matchedUser.getFirstName());


        // SILVER dates show a refund line: the TMO paid if the partner never sent a chat,
        // otherwise 0.
        if (matchedUser.getDateUserType() == UserType.SILVER) {
            int refund = !matchedUser.hasSentChatByPartner() ? matchedUser.getTmoPaid() : 0;
            setSubtitleText(String.format(getString(R.string.unmatch_user_subtitle_format_tmo), refund));
            setSubtitleVisible(true);
            getSubtitleText().setAllCaps(false);
        } else {
            setSubtitleVisible(false);
        }

        applyTheme(matchedUser.getInvitedUserType());
        setTitleText(titleStr);
        setBalanceVisible(false);
        setCaptionText(captionStr);
        setDialogMessage(getResources().getString(R.string.unmatch_user_message));
        applyFonts();
        applyColors();

        // The title is fitted to size 18, then widened to 2% above its measured width.
        fitTitleText(18);
        fitTitleWidth();
        getTitleText().getLayoutParams().width = (int) (measureTitleWidth() * 1.02);

        fitActionButton();

        BackendCalls call = new BackendCalls();

        call.trackScreen(getContext(), parentView, Constant.popupUnmatchUser, 100);

        return parentView;
    }

    @Override
    protected void onPrimaryAction() {
        // A refund is flagged only for a SILVER date where the partner sent no chat and the amount
        // paid is above 0. This matches the subtitle's amount, except that a payment of 0 is not
        // flagged.
        boolean isRefunded = matchedUser.getDateUserType() == UserType.SILVER && !matchedUser.hasSentChatByPartner() && matchedUser.getTmoPaid() > 0;
        BackendCalls call = new BackendCalls();
        call.unmatchUser(getActivity(), matchedUser.getUserId(), this, isRefunded);
    }

    /**
     * Cut-down, tap-to-dismiss layout with no action buttons and a single message row giving the
     * hours left.
     */
    public View onCreateCountdownView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, int countdown) {
        View parentView = super.onCreateView(inflater, container, savedInstanceState);

        setTitleText(getResources().getString(R.string.please_wait));
        setSubtitleVisible(false);
        setBalanceVisible(false);
        setActionVisible(false);
        setLeftVisible(false);
        setBottomVisible(false);
        enableDismissOnTouch();
        setTableVisible(true);

        applyFonts();

        addMessageRow(String.format(getResources().getString(R.string.unmatch_user_lock_countdown), countdown));

        return parentView;
    }

    /**
     * Same cut-down layout as the countdown view, but showing a ready-made message.
     */
    public View onCreateMessageView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, String message) {
        View parentView = super.onCreateView(inflater, container, savedInstanceState);

        setTitleText(getResources().getString(R.string.please_wait));
        setSubtitleVisible(false);
        setBalanceVisible(false);
        setActionVisible(false);
        setLeftVisible(false);
        setBottomVisible(false);
        enableDismissOnTouch();
        setTableVisible(true);

        applyFonts();

        addMessageRow(message);

        return parentView;
    }

    /**
     * Adds one centred row of body text to the table. Both cut-down views call this after making
     * the table visible.
     */
    protected void addMessageRow(String message) {
        TableRow tableRow = new TableRow(getActivity());
        LinearLayout linearLayout = new LinearLayout(getActivity());

        Typeface onTimeFont = Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(R.string.font_roboto_regular));

        TextView bodyText = new TextView(getActivity());
        bodyText.setText(message);
        bodyText.setTypeface(onTimeFont);
        bodyText.setTextColor(ContextCompat.getColor(getContext().getApplicationContext(), R.color.bodyText));
        LinearLayout.LayoutParams olp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        olp.gravity = Gravity.CENTER;
        linearLayout.addView(bodyText, olp);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        tableRow.addView(linearLayout);
        tableLayout.addView(tableRow, new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Tap-to-close notice of a name and balance shown after an unmatch; it has no primary action.
     */
    public static class TMOBalanceAfterUnmatchDialog extends ThreeButtonDialog {
        long balance;
        String username;

        private static TMOBalanceAfterUnmatchDialog instance;

        public static TMOBalanceAfterUnmatchDialog newInstance(String username, long balance) {
            instance = new TMOBalanceAfterUnmatchDialog();
            instance.balance = balance;
            instance.username = username;
            return instance;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            layoutType = 2;
            View parentView = super.onCreateView(inflater, container, savedInstanceState);
            // Shows the username in upper case beside the balance.
            setTitleText(String.format(getResources().getString(R.string.unmatch_user_refund_explanation_format), username.toUpperCase(), balance));
            setBalanceVisible(true);
            setActionVisible(false);
            setLeftVisible(false);
            setBottomVisible(false);
            setSubtitleVisible(false);
            setBalanceVisible(true);
            enableDismissOnTouch();
            UtilityClass.setMargins(getHeaderLayout(), 0, 0, 0, 0);
            applyFonts();
            applyColors();
            fitTitleText(18);
            return parentView;
        }

        @Override
        protected void onPrimaryAction() {

        }
    }

}
