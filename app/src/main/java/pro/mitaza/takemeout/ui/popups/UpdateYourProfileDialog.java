/*
 * Prompts the user to complete their profile and, on the primary action, sends them to the
 * edit-profile screen. onCreateView sets the texts and theme from the stored profile, hides the
 * balance, bottom and action areas, and calls lockDialog. clearViews, run from onPrimaryAction,
 * lowers the stored priority, clears unusedFlag, logs the action, opens UserEditProfileActivity
 * and then closes the dialog.
 */
package pro.mitaza.takemeout.ui.popups;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pro.mitaza.takemeout.R;
import pro.mitaza.takemeout.common.Constant;
import pro.mitaza.takemeout.common.networking.model.BackendCalls;
import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;
import pro.mitaza.takemeout.common.utils.enumerations.Priority;
import pro.mitaza.takemeout.common.utils.helper.UtilityClass;
import pro.mitaza.takemeout.ui.user.editProfileMenu.UserEditProfileActivity;

public class UpdateYourProfileDialog extends ThreeButtonDialog {
    protected static UpdateYourProfileDialog instance;

    public static UpdateYourProfileDialog newInstance() {
        instance = new UpdateYourProfileDialog();

        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //----------------------------------------------
        // Common parts of layout inflation
        //----------------------------------------------

        layoutType = 2;

        View parentView = super.onCreateView(inflater, container, savedInstanceState);

        setBalanceVisible(false);
        setTitleText(getString(R.string.edit_profile));
        setSubtitleText(String.format(getString(R.string.edit_profile_body_format), UserProfileManager.getInstance
                ().getFirstName()));
        lockDialog();
        setSubtitleVisible(true);

        setCaptionText(getString(R.string.edit_profile_heading));
        setBottomVisible(false);
        setActionVisible(false);

        applyTheme(UserProfileManager.getInstance().getUserType());
        applyFonts();
        applyColors();

        getSubtitleText().setAllCaps(false);

        fitSubtitleText(16);
        fitTitleText(18);
        fitTitleWidth();
        fitSubtitleWidth();

        BackendCalls call = new BackendCalls();

        call.trackScreen(getContext(), parentView, Constant.popupUpdateYourProfile, 300);

        return parentView;
    }

    @Override
    public void onPrimaryAction() {
        clearViews();
    }

    public void clearViews() {
        // The stored profile is updated before the editor opens: priority is set to the BAD level
        // and unusedFlag is cleared.
        UserProfileManager.getInstance().setPriority(Priority.BAD.getPriorityInt());
        UserProfileManager.getInstance().unusedFlag = false;
        UtilityClass.trackUserAction(getContext(), Constant.manGoSetupProfile);
        Intent intent = new Intent(getActivity(), UserEditProfileActivity.class);
        intent.putExtra("launchfromleftmenu", true);
        startActivity(intent);
        // Applies custom enter and exit animations for the editor, then closes this dialog.
        getActivity().overridePendingTransition(R.anim.go_in, R.anim.share_in_reverse);
        dismiss();
    }
}
