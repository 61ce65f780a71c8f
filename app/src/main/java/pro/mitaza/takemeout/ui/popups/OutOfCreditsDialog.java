/*
 * Shows a three-button popup saying the user has run out of credits, with the balance visible. The
 * primary button shares an invite text carrying the user's promo code through the system share
 * chooser. A waiting image dialog stays open until onActivityResult reports that the chooser has
 * returned. The other exit opens the top-up popup, passing along the TextView given to
 * newInstance, and dismisses this popup after the animation delay.
 */
package pro.mitaza.takemeout.ui.popups;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import pro.mitaza.takemeout.R;
import pro.mitaza.takemeout.common.Constant;
import pro.mitaza.takemeout.common.networking.model.BackendCalls;
import pro.mitaza.takemeout.common.user_profile_manager.DatabaseConstantVariable;
import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;
import pro.mitaza.takemeout.common.utils.helper.UtilityClass;

/**
 * OutOfCreditsDialog presents a popup about running out of available credits.
 */
public class OutOfCreditsDialog extends ThreeButtonDialog {

    /**
     * Holds the dialog from the latest newInstance call; each call replaces it.
     */
    protected static OutOfCreditsDialog instance;

    /**
     * Credit count formatted into the title text.
     */
    int credits;

    /**
     * Held weakly, so this dialog does not keep the caller's view alive; get() returns null once
     * the view has been collected, and that null is then what the top-up popup receives.
     */
    WeakReference<TextView> textViewRef;

    TopUpTMOMoneyDialog topUpDialog;

    String shareChooserTitle = "Share via";
    /**
     * Waiting image shown while the share chooser is open; it stays null until the first share.
     */
    private Dialog shareChooserDialog;

    public static OutOfCreditsDialog newInstance(int credits, TextView textView) {
        instance = new OutOfCreditsDialog();
        instance.credits = credits;
        instance.textViewRef = new WeakReference<>(textView);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Assigned before super.onCreateView runs, so the value is already in place while the base
        // class builds its views.
        layoutType = 1;

        View parent = super.onCreateView(inflater, container, savedInstanceState);

        setTitleText(String.format(getResources().getString(R.string.popup_OutOfCredits_TitleText),credits));

        setActionVisible(false);
        setSubtitleVisible(false);
        setBalanceVisible(true);

        setFooterVisible(true,true);

        setCaptionText(getResources().getString(R.string.popup_OutOfCredits_CaptionText));

        // The friend-referral reward from the server constants is truncated to int before it is
        // placed into the invite-friend info line.
        setInfoText(String.format(getString(R.string.popup_OutOfCredits_InviteFriend),((int)DatabaseConstantVariable.getInstance().getFriendsReferralsTmo())));

        setPrimaryText(getResources().getString(R.string.popup_OutOfCredits_goToTopUp));

        applyTheme(UserProfileManager.getInstance().getUserType());

        applyFonts();

        applyColors();

        // Bottom section.
        int drawable = UtilityClass.getUserTypeMarkerDrawable(UserProfileManager.getInstance().getUserType());

        getBottomLayout().setBackgroundResource(drawable);

        getPrimaryText().setTextColor(Color.WHITE);

        getTitleText().setAllCaps(false);

        fitTitleText(20);

        setCaptionSize(18);
        setInfoSize(13);

        getInfoText().setInputType(1);

        // Reports this popup to the backend as a screen view under its own screen constant.
        new BackendCalls().trackScreen(getContext(), parent, Constant.popupOutOfCredits, 100);

        return parent;
    }

    @Override
    protected void onPrimaryAction() {
        // The invite text is built from the promo code and the app's home address; users with an
        // expired subscription get a different template filled with the same two arguments.
        String shareText = String.format(getString(R.string.friend_invite_msg), UserProfileManager.getInstance().getPromoCode(), "http://www.app-home.example/");

        if (UserProfileManager.getInstance().isSubscriptionExpired())
            shareText = String.format(getString(R.string.friend_invite_msg_for_expired_users), UserProfileManager.getInstance().getPromoCode(), "http://www.app-home.example/");

        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");

        String shareSub = getString(R.string.friend_invite_subject);
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSub);
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
        // Request code 0 is used; whatever the chooser returns, onActivityResult only closes the
        // waiting image dialog.
        startActivityForResult(Intent.createChooser(sharingIntent, shareChooserTitle), 0);

        // Show an image dialog while the share chooser is open; onActivityResult() dismisses it.
        shareChooserDialog = UtilityClass.createImageDialog(getContext(), 0);
    }

    @Override
    protected void dismissWithAnimation() {
        // The top-up popup opens only when none exists, it is flagged as not shown, or its Dialog
        // is missing or not showing; if one is already up, this dialog stays open.
        if(topUpDialog == null || !topUpDialog.isShown || topUpDialog.getDialog() == null || !topUpDialog.getDialog().isShowing()) {
            topUpDialog = TopUpTMOMoneyDialog.newInstance(textViewRef.get());
            topUpDialog.show(getFragmentManager(), TopUpTMOMoneyDialog.class.getName());

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            };
            // Dismissal waits for the animation duration from resources, so the top-up popup is
            // shown before this one goes away.
            new Handler().postDelayed(runnable, getResources().getInteger(R.integer.animation_duration));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dismiss the image dialog once the share chooser returns, whatever its result.
        if (shareChooserDialog != null) {
            shareChooserDialog.dismiss();
        }
    }
}
