/*
 * Shows a locked prompt asking the user to set up activities, with title, subtitle and caption
 * text and with the balance, bottom and action areas hidden. Theme, fonts and colours follow the
 * current user's type, the text is fitted to width, and the primary action only dismisses.
 * newInstance records each new dialog in a static field.
 */
package pro.mitaza.takemeout.ui.popups;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pro.mitaza.takemeout.common.Constant;
import pro.mitaza.takemeout.common.networking.model.BackendCalls;
import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;

/**
 This dialog asks you to set up your activities.
 */
public class SetupYourActivitiesDialog extends ThreeButtonDialog {

    // Last created instance.
    protected static SetupYourActivitiesDialog instance = null;

    public static SetupYourActivitiesDialog newInstance() {
        instance = new SetupYourActivitiesDialog();
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Assigned before super.onCreateView, so the superclass sees this value when it builds the
        // view.
        layoutType = 2;
        View rootView = super.onCreateView(inflater, container,
                savedInstanceState);

        setBalanceVisible(false);

        // Fill the rest of attributes for the popup view.
        setTitleText(getString(2131558835));
        setSubtitleText(getString(2131558834));
        // Locks the dialog before the remaining parts are set, in the same order as the profile
        // dialog.
        lockDialog();

        setSubtitleVisible(true);

        setCaptionText(getString(2131558416));
        setBottomVisible(false);
        setActionVisible(false);

        applyTheme(UserProfileManager.getInstance().getUserType());
        applyFonts();
        applyColors();
        getSubtitleText().setAllCaps(false);

        setCaptionSize(16);
        fitTitleText(18);
        fitTitleWidth();
        fitSubtitleWidth();
        // Make the subtitle a bit wider than measured.
        getSubtitleText().getLayoutParams().width = (int) (getSubtitleText().getMeasuredWidth() * 1.1);

        BackendCalls blackboxFactory = new BackendCalls();
        blackboxFactory.trackScreen(getContext(), rootView, Constant.popupUpdateYourProfile, 300);

        return rootView;
    }

    @Override
    public void onPrimaryAction() {
        // With the bottom area hidden, this action only closes the dialog.
        dismiss();
    }
}
