/*
 * Shows a locked, themed notice on the three-button dialog layout that the service is not ready
 * yet, with no subtitle, balance, action or bottom area. Its primary action only dismisses it.
 */
package pro.mitaza.takemeout.ui.popups;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pro.mitaza.takemeout.R;
import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;

public class TMOIsLiveDialog extends ThreeButtonDialog {
    protected static TMOIsLiveDialog instance;


    /**
     * Stores the new dialog in the static field; no arguments are set.
     */
    public static TMOIsLiveDialog newInstance() {
        instance = new TMOIsLiveDialog();
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The theme follows the current profile's user type rather than a passed-in value.
        applyTheme(UserProfileManager.getInstance().getUserType());
        setTitleText(getString(R.string.takemeout_is_not_ready));
        setCaptionText(getString(2131558419));
        setBalanceVisible(false);
        setActionVisible(false);
        lockDialog();
        setBottomVisible(false);
        setSubtitleVisible(false);
        applyFonts();
        return view;
    }

    @Override
    protected void onPrimaryAction() {
        dismiss();
    }
}
