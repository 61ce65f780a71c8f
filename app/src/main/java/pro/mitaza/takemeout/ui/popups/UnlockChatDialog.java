/*
 * Asks the user to spend TMO Money to unlock a chat with another user, showing the cost and how
 * many days remain. newInstance or newInstanceForMatch stores the user, date, bitmap and workflow
 * before the dialog is shown, and onCreateView derives the cost and the day count from them. The
 * primary action asks the backend to unlock the chat when the balance covers the cost; otherwise
 * it opens OutOfCreditsDialog. When the dialog was opened from UserMatchedDialog, closing it
 * clears that dialog's actionPending flag.
 */
package pro.mitaza.takemeout.ui.popups;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Date;

import pro.mitaza.takemeout.R;
import pro.mitaza.takemeout.common.Constant;
import pro.mitaza.takemeout.common.networking.model.BackendCalls;
import pro.mitaza.takemeout.common.networking.model.response.User;
import pro.mitaza.takemeout.common.user_profile_manager.DatabaseConstantVariable;
import pro.mitaza.takemeout.common.user_profile_manager.TMOBalanceManager;
import pro.mitaza.takemeout.common.utils.enumerations.DetailedProfileWorkflow;
import pro.mitaza.takemeout.common.utils.enumerations.UserType;
import pro.mitaza.takemeout.common.utils.helper.UtilityClass;

public class UnlockChatDialog extends ThreeButtonDialog {
    /**
     * Last dialog created; each factory call replaces it.
     */
    protected static UnlockChatDialog instance;

    protected User user;
    protected Date date;
    protected Bitmap bitmap;
    protected DetailedProfileWorkflow workflow;
    UserType userType;
    BudgetIconsHelpDialog budgetHelpDialog;
    OutOfCreditsDialog outOfCreditsDialog;
    protected int cost;

    UserMatchedDialog matchedDialog;

    /**
     * Same as newInstance, plus a link to the match dialog whose actionPending flag is reset on
     * close.
     */
    public static UnlockChatDialog newInstanceForMatch(User user, Date date, Bitmap bitmap, DetailedProfileWorkflow workflow,
                                                       UserMatchedDialog matchedDialog, UserType userType) {
        instance = newInstance(user, date, bitmap, workflow, userType);
        instance.matchedDialog = matchedDialog;

        return instance;
    }

    public static UnlockChatDialog newInstance(User user, Date date, Bitmap bitmap, DetailedProfileWorkflow workflow, UserType userType) {
        instance = new UnlockChatDialog();

        instance.user = user;
        instance.date = date;
        instance.bitmap = bitmap;
        instance.workflow = workflow;
        instance.userType = userType;

        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //----------------------------------------------
        // Common parts of layout inflation
        //----------------------------------------------

        layoutType = 2;

        View parentView = super.onCreateView(inflater, container, savedInstanceState);
        // Recreated by the system without newInstance: there is no user to unlock, so close.
        if (user == null) {
            dismiss();
            return parentView;
        }

        // Price in TMO Money, derived from the user's points.
        this.cost = UtilityClass.getStarDimension(user.getPoints());

        // Days left: the configured lock period plus the whole-day difference between date and
        // now, never below 1. For example, a period of 7 and a date 2.5 days ago give 7 + (-2) =
        // 5, because the integer division truncates toward zero.
        long diffDays = (int) Math.max(1.0, DatabaseConstantVariable.getInstance().getTimeLockedChatExpire()
                + (date.getTime() - new Date().getTime()) / 86400000L);

        //----------------------------------------------
        // Format Strings
        //----------------------------------------------

        String titleStr = String.format(getResources().getString(R.string.unlock_chat_title_format), user.getFirstName());
        String captionStr = String.format(getResources().getString(R.string.unlock_profile_caption_format), cost);
        String subtitleStr = String.format(getString(R.string.unlock_chat_subtitle_day_format), diffDays);
        // Uses the singular wording when exactly one day remains.
        if (diffDays == 1) {
            subtitleStr = String.format(getString(R.string.unlock_chat_subtitle_day_format_single), diffDays);
        }

        applyTheme(user.getUserType());
        setSubtitleVisible(true);
        setTitleText(titleStr.toUpperCase());
        setSubtitleText(subtitleStr);
        setBalanceVisible(true);
        setCaptionText(captionStr.toUpperCase());
        setActionVisible(true);
        applyFonts();
        fitSubtitleText(20);
        applyColors();

        getSubtitleText().setAllCaps(false);

        getTitleText().setSingleLine(false);

        getTitleText().measure(0, 0);
        getTitleText().getLayoutParams().width = (int) (getTitleText().getMeasuredWidth() * (1.02));

        fitCaptionWidth();

        getActionButton().measure(0, 0);
        // Sets the width to the measured height so the action button is square.
        getActionButton().getLayoutParams().width = (int) (getActionButton().getMeasuredHeight());

        // The profile section is filled only when the user has a profile available.
        if (user.isProfileAvailable()) {
            setupUserProfile(user, bitmap, workflow, userType);
        }

        BackendCalls call = new BackendCalls();

        call.trackScreen(getContext(), parentView, Constant.popupUnlockChat, 100);

        return parentView;
    }

    @Override
    protected void dismissWithAnimation() {
        if (matchedDialog != null) {
            matchedDialog.actionPending = false;
        }
        super.dismissWithAnimation();
    }

    @Override
    protected void onPrimaryAction() {
        // The unlock request goes to the backend only when the balance covers the cost; the dialog
        // is passed along for the response.
        if (TMOBalanceManager.getInstance().hasBalanceAtLeast(cost)) {
            BackendCalls call = new BackendCalls();
            call.unlockChat(getActivity(), user.getUserId(), this);
        } else {
            // A new out-of-credits dialog opens only when none is visible, so repeated taps don't
            // stack copies.
            if (outOfCreditsDialog == null || !outOfCreditsDialog.isShown || outOfCreditsDialog.getDialog() == null || !outOfCreditsDialog.getDialog().isShowing()) {
                outOfCreditsDialog = OutOfCreditsDialog.newInstance(cost, getBalanceText());
                outOfCreditsDialog.show(getFragmentManager(), OutOfCreditsDialog.class.getName());
            }
        }
    }

    @Override
    public void copyDialogMessage() {
        // Same guard for the budget help dialog, which is always opened for the SILVER type.
        if (budgetHelpDialog == null || !budgetHelpDialog.isShown || budgetHelpDialog.getDialog() == null || !budgetHelpDialog.getDialog().isShowing()) {
            budgetHelpDialog = BudgetIconsHelpDialog.newInstance(UserType.SILVER);
            budgetHelpDialog.show(getFragmentManager(), BudgetIconsHelpDialog.class.getName());
        }
    }

    @Override
    public void dismiss() {
        // Clears the match dialog's pending flag before the reference to it is dropped.
        if (matchedDialog != null) matchedDialog.actionPending = false;
        matchedDialog = null;
        super.dismiss();
    }
}
