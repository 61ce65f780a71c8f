/*
 * Tells the user that chat with a matched user is not unlocked yet. The matched user passed to
 * newInstance fills a formatted subtitle, whose wording depends on that user's sex. The dialog is
 * themed for the signed-in user and locked, and its single OK button dismisses it.
 */
package pro.mitaza.takemeout.ui.popups;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pro.mitaza.takemeout.R;
import pro.mitaza.takemeout.common.Constant;
import pro.mitaza.takemeout.common.networking.model.BackendCalls;
import pro.mitaza.takemeout.common.networking.model.response.MatchedUserModel;
import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;
import pro.mitaza.takemeout.common.utils.enumerations.Sex;

public class ChatNotUnlockedYetDialog extends ThreeButtonDialog {

    protected static ChatNotUnlockedYetDialog instance = null;

    /**
     * Must be non-null before onCreateView, which reads its name and sex.
     */
    MatchedUserModel matchedUser;

    public static ChatNotUnlockedYetDialog newInstance(MatchedUserModel matchedUser) {
        instance = new ChatNotUnlockedYetDialog();
        instance.matchedUser = matchedUser;
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        layoutType = 2;

        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        applyTheme(UserProfileManager.getInstance().getUserType());

        setCaptionText(getString(R.string.ok));
        setBalanceVisible(false);
        setActionVisible(false);
        setBottomVisible(false);
        setSubtitleVisible(true);

        lockDialog();

        setTitleText(getString(R.string.popup_sorry));
        // A FEMALE match supplies guy, so_hot and you; any other sex, including null, supplies
        // female, slim and me.
        setSubtitleText(String.format(getString(R.string.popup_chat_window_description), matchedUser.getFirstName(),
                getString(matchedUser.getSex() == Sex.FEMALE ? R.string.guy : R.string.female), getString(matchedUser.getSex() == Sex.FEMALE ? R.string.so_hot : R.string.slim), getString(matchedUser.getSex() == Sex.FEMALE ? R.string.you : R.string.me)));

        applyFonts();

        applyColors();

        getSubtitleText().setAllCaps(false);

        // The subtitle is fitted at size 16 first, then set to multi-line so longer text wraps.
        fitSubtitleText(16);

        getSubtitleText().setSingleLine(false);

        fitTitleWidth();

        new BackendCalls().trackScreen(getContext(), rootView, Constant.CHAT_NOT_UNLOCKED_DIALOG, 100);

        return rootView;
    }

    @Override
    protected void onPrimaryAction() {
        dismiss();
    }

}
