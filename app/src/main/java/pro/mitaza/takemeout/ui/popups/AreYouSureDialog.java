package pro.mitaza.takemeout.ui.popups;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pro.mitaza.takemeout.R;
import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;

/**
 * Asks to confirm a step that can't be undone. Confirming sends the given action as a local
 * broadcast, for the receiver the caller registered under it, and closes the dialog; a tap outside
 * closes it without a broadcast.
 */
public class AreYouSureDialog extends ThreeButtonDialog {

    protected static AreYouSureDialog instance;

    String message;
    String action;

    /**
     * Replaces the static instance.
     */
    public static AreYouSureDialog newInstance(String message, String action) {
        instance = new AreYouSureDialog();
        instance.message = message;
        instance.action = action;
        Bundle args = new Bundle();
        args.putString("message", message);
        args.putString("action", action);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutType = 2;

        Bundle args = getArguments();
        if (args != null) {
            message = args.getString("message");
            action = args.getString("action");
        }

        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        applyTheme(UserProfileManager.getInstance().getUserType());

        setTitleText(getString(R.string.are_you_sure_title));
        setSubtitleText(message);
        setCaptionText(getString(R.string.are_you_sure_confirm));
        setSubtitleVisible(true);
        setBalanceVisible(false);
        setActionVisible(false);
        setBottomVisible(false);

        applyFonts();
        applyColors();

        getSubtitleText().setAllCaps(false);

        return rootView;
    }

    @Override
    protected void onPrimaryAction() {
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent(action));
        dismiss();
    }
}
