/*
 * Shows a locked three-button popup telling the user that an action needs VIP, and opens the VIP
 * purchase popup from its primary button. newInstance stores the reason and a user name.
 * onCreateView uses them to pick the title and subtitle, then styles the base layout for the
 * current user type. Both exit paths record that the VIP note was seen.
 */
package pro.mitaza.takemeout.ui.popups;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pro.mitaza.takemeout.R;
import pro.mitaza.takemeout.common.Constant;
import pro.mitaza.takemeout.common.networking.model.BackendCalls;
import pro.mitaza.takemeout.common.user_profile_manager.DatabaseConstantVariable;
import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;
import pro.mitaza.takemeout.common.utils.enumerations.NeedVIPEnum;
import pro.mitaza.takemeout.common.utils.enumerations.UserType;
import pro.mitaza.takemeout.common.utils.helper.UtilityClass;

/**
 * NeedToBeVIPDialog presents a popup that the user should be vip to use some action.
 */
public class NeedToBeVIPDialog extends ThreeButtonDialog {

    /**
     * Holds the dialog from the latest newInstance call; each call replaces it.
     */
    protected static NeedToBeVIPDialog instance;

    /**
     * Only the three reasons checked in onCreateView set a title and subtitle; any other value
     * leaves those texts as the base layout has them.
     */
    protected NeedVIPEnum vipReason;
    protected String userName;

    /**
     * Kept so that a second tap does not open another VIP popup while one is already on screen.
     */
    private BecomeTMOVIPDialog becomeVipDialog;

    public static NeedToBeVIPDialog newInstance(NeedVIPEnum reason, String userName) {
        instance = new NeedToBeVIPDialog();
        // Both values are set straight on the fields rather than passed through a Bundle.
        instance.userName = userName;
        instance.vipReason = reason;
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Assigned before super.onCreateView runs, so the value is already in place while the base
        // class builds its views.
        layoutType = 1;
        View parent = super.onCreateView(inflater, container, savedInstanceState);

        if (vipReason == NeedVIPEnum.NEEDVIP_INCREASEBUDGET) {
            setTitleText(getString(R.string.popup_NeedToBeVIP_Alert_Title_increaseBudget));
        } else if (vipReason == NeedVIPEnum.NEEDVIP_3STARS) {
            setTitleText(getString(R.string.popup_NeedToBeVIP_Alert_Title_3stars));
        } else if (vipReason == NeedVIPEnum.NEEDVIP_4STARS) {
            setTitleText(getString(R.string.popup_NeedToBeVIP_Alert_Title_4stars));
        }

        setCaptionText(getString(R.string.popup_NeedToBeVIP_TakeMeOutVIP));
        setPrimaryText(getString(R.string.popup_NeedToBeVIP_Get));

        setBottomVisible(true);

        setFooterVisible(true,false);

        setBalanceVisible(false);
        setSubtitleVisible(false);
        setActionVisible(true);

        lockDialog();

        applyTheme(UserProfileManager.getInstance().getUserType());

        if (vipReason == NeedVIPEnum.NEEDVIP_INCREASEBUDGET) {

            // Gold users are shown the non-VIP invite cap and every other user type the non-VIP
            // date cap; the value is cast to int before it is formatted into the subtitle.
            int maxDate = (int)(UserProfileManager.getInstance().getUserType() == UserType.GOLD ? DatabaseConstantVariable.getInstance().getNonVipInvitedCap() : DatabaseConstantVariable.getInstance().getNonVipDateCap());

            setSubtitleText(String.format(getString(R.string.popup_NeedToBeVIP_Alert_Subtitle_increaseBudget),maxDate));

        } else if (vipReason == NeedVIPEnum.NEEDVIP_3STARS) {
            // The 3-star case passes a fixed 2 and the 4-star case a fixed 1, each followed by the
            // other user's name, into its format string.
            int maxDate = 2;
            setSubtitleText(String.format(getString(R.string.popup_NeedToBeVIP_Alert_Subtitle_3stars),maxDate,userName));
        } else if (vipReason == NeedVIPEnum.NEEDVIP_4STARS) {
            int maxDate = 1;
            setSubtitleText(String.format(getString(R.string.popup_NeedToBeVIP_Alert_Subtitle_4stars),maxDate,userName));
        }

        applyFonts();
        applyColors();

        // Bottom section.
        int drawable = UtilityClass.getUserTypeMarkerDrawable(UserProfileManager.getInstance().getUserType());

        getBottomLayout().setBackgroundResource(drawable);

        getPrimaryText().setTextColor(Color.WHITE);

        getSubtitleText().setAllCaps(false);

        fitTitleText(17);
        fitSubtitleText(14);

        getTitleText().setSingleLine(true);

        setCaptionSize(14);
        setPrimarySize(14);

        // Gives the bottom bar the same width as the left layout.
        getBottomLayout().getLayoutParams().width = (int) getLeftLayout().getLayoutParams().width;

        getTitleText().setSingleLine(true);

        fitTitleWidth();

        // Reports this popup to the backend as a screen view under its own screen constant.
        new BackendCalls().trackScreen(getContext(), parent, Constant.popupNeedToBeVip, 100);

        return parent;
    }

    @Override
    protected void onPrimaryAction() {
        // The note is marked as seen before the purchase popup opens, so it counts even if that
        // popup is closed at once.
        UserProfileManager.getInstance().setSawVipNote(true);

        // A new VIP popup is created only when none exists, it is flagged as not shown, or its
        // Dialog is missing or not showing; otherwise the tap does nothing.
        if (becomeVipDialog == null || !becomeVipDialog.isShown || becomeVipDialog.getDialog() == null || !becomeVipDialog.getDialog().isShowing()) {
            becomeVipDialog = BecomeTMOVIPDialog.bindClickListeners();
            becomeVipDialog.show(getFragmentManager(), BecomeTMOVIPDialog.class.getName());
        }
    }

    @Override
    protected void dismissWithAnimation() {
        // Sets the same seen flag as the primary button, then closes with a plain dismiss.
        UserProfileManager.getInstance().setSawVipNote(true);
        dismiss();
    }
}
