/*
 * Warns the user about what happens once they skip an individual venue. onCreateView builds a
 * locked dialog themed for the signed-in user, with a title, an explanatory subtitle and a single
 * OK caption, then records the screen view. The OK button only dismisses the dialog.
 */
package pro.mitaza.takemeout.ui.popups;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pro.mitaza.takemeout.R;
import pro.mitaza.takemeout.common.Constant;
import pro.mitaza.takemeout.common.networking.model.BackendCalls;
import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;

public class DoNotSkipPlacesDialog extends ThreeButtonDialog {


    protected static DoNotSkipPlacesDialog instance = null;

    /**
     * Only creates the dialog and replaces the shared instance.
     */
    public static DoNotSkipPlacesDialog newInstance() {
        instance = new DoNotSkipPlacesDialog();

        return instance;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Chosen before super.onCreateView runs, so it must stay above that call.
        layoutType = 2;

        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        applyTheme(UserProfileManager.getInstance().getUserType());

        setTitleText(getString(R.string.dialog_do_not_skip));
        setCaptionText(getString(R.string.ok));
        setBalanceVisible(false);
        setActionVisible(false);
        setBottomVisible(false);
        setSubtitleVisible(true);

        lockDialog();

        setSubtitleText(getString(R.string.dialog_once_you_skip_individual_venue));

        applyFonts();

        applyColors();

        // Caps are turned off for the subtitle after applyFonts, and the title is fitted at size
        // 20 after the fonts are set.
        getSubtitleText().setAllCaps(false);

        fitTitleText(20);

        new BackendCalls().trackScreen(getContext(), rootView, Constant.DO_NOT_SKIP_PLACES_DIALOG, 100);

        return rootView;
    }


    @Override
    protected void onPrimaryAction() {
        dismiss();
    }
}
