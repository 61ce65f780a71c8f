/*
 * Asks the user to change their city. onCreateView builds a locked, themed dialog with a title,
 * subtitle and one primary caption, then records the screen view. The primary action closes the
 * dialog and opens ChangeLocationActivity with a slide-in transition.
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
import pro.mitaza.takemeout.ui.user.appSettings.ChangeLocationActivity;

public class ChangeCityDialog extends ThreeButtonDialog {

    protected static ChangeCityDialog instance = null;


    /**
     * Only creates the dialog and replaces the shared instance.
     */
    public static ChangeCityDialog newInstance() {
        instance = new ChangeCityDialog();
        return instance;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Chosen before super.onCreateView runs, so it must stay above that call.
        layoutType = 2;

        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        setTitleText(getString(R.string.change_location_popup_title));
        setSubtitleText(getString(R.string.change_location_popup_subtitle));
        setCaptionText(getString(R.string.change_location_popup_primary));

        setBalanceVisible(false);
        setActionVisible(false);
        setSubtitleVisible(true);

        lockDialog();

        // The theme follows the signed-in user's type from UserProfileManager.
        applyTheme(UserProfileManager.getInstance().getUserType());

        applyFonts();

        applyColors();

        getSubtitleText().setAllCaps(false);

        fitTitleWidth();

        new BackendCalls().trackScreen(getContext(), rootView, Constant.CHANGE_CITY_DIALOG, 100);

        return rootView;
    }

    @Override
    protected void onPrimaryAction() {
        // The dialog is dismissed first. overridePendingTransition is called right after
        // startActivity, as Android requires, so the slide animation applies to that launch.
        dismiss();
        startActivity(new Intent(getActivity(), ChangeLocationActivity.class));
        getActivity().overridePendingTransition(R.anim.slide_in, R.anim.stay);
    }

}
