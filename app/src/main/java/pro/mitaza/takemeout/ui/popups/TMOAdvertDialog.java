/*
 * Shows an advert popup on the shared three-button dialog layout. The user type, advert type and
 * skip-animation flag come from newInstance through the arguments. onCreateView sets the footer
 * and bottom area by advert type, themes the dialog, then fills the title, subtitle and a message
 * table whose text size is fitted to the title width. The OK action dismisses the dialog. The
 * bottom action opens the terms page in a browser.
 */
package pro.mitaza.takemeout.ui.popups;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pro.mitaza.takemeout.R;
import pro.mitaza.takemeout.common.utils.enumerations.AdvertsType;
import pro.mitaza.takemeout.common.utils.enumerations.UserType;
import pro.mitaza.takemeout.common.utils.helper.UtilityClass;

public class TMOAdvertDialog extends ThreeButtonDialog {

    protected String[] messages;
    protected boolean skipAnimation;
    /**
     * Holds the most recently created dialog until it is destroyed. Each newInstance replaces it.
     */
    protected static TMOAdvertDialog instance;
    private static final String ARG_USER_TYPE = "userType";
    private static final String ARG_ADVERT_TYPE = "advertType";
    private static final String ARG_SKIP_ANIMATION = "skipAnimation";
    private UserType userType;
    private AdvertsType advertType;
    protected final double contentWidthRatio = 0.75;
    protected final int maxLength = 60;
    protected final double textScale = 3;
    public TMOAdvertDialog() {
    }

    /**
     * Values are set as fields and also stored as arguments, so an instance recreated by the system restores them.
     */
    public static TMOAdvertDialog newInstance(UserType userType, AdvertsType advertType, boolean skipAnimation) {

        instance = new TMOAdvertDialog();
        instance.userType = userType;
        instance.advertType = advertType;
        instance.skipAnimation = skipAnimation;
        Bundle args = new Bundle();
        args.putSerializable(ARG_USER_TYPE, userType);
        args.putSerializable(ARG_ADVERT_TYPE, advertType);
        args.putBoolean(ARG_SKIP_ANIMATION, skipAnimation);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            // Arguments override the fields, so values survive recreation by the system.
            userType = (UserType) args.getSerializable(ARG_USER_TYPE);
            advertType = (AdvertsType) args.getSerializable(ARG_ADVERT_TYPE);
            skipAnimation = args.getBoolean(ARG_SKIP_ANIMATION);
        }
        View view = super.onCreateView(inflater, container, savedInstanceState);
        isShown = true;
        // Every advert except TMO_NOT_LIVE_YET shows the footer with the terms text and the bottom
        // area.
        if (advertType != AdvertsType.TMO_NOT_LIVE_YET) {
            setFooterVisible(true, false);
            setPrimaryText(getString(R.string.terms_text));
            setBottomVisible(true);
        } else {
            setBottomVisible(false);
        }

        // lockDialog is only called when skipAnimation is false.
        if (!skipAnimation)
            lockDialog();
        applyTheme(userType);
        setTitleText(advertType.getTitleOfAdvert(advertType, getActivity()));
        // A subtitle equal to the no_advert string means there is none, so the subtitle view is
        // hidden.
        if (advertType.getSubtitleOfAdvert(advertType, getActivity()).equals(getResources().getString(R.string.no_advert)))
            setSubtitleVisible(false);
        else
            setSubtitleText(advertType.getSubtitleOfAdvert(advertType, getActivity()));
        setBalanceVisible(false);
        setActionVisible(false);
        setLeftVisible(true);
        setCaptionText(getResources().getString(R.string.Ok));
        messages = advertType.getMessagesForAdvert(advertType, getActivity());
        // Messages get 75% of the measured title width. The widest message, measured at maxLength,
        // is fitted into that width with maxLength as the size limit.
        int width = (int)( measureTitleWidth()*contentWidthRatio);
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(R.string.helvetica_light));
        int messageTextSize=  UtilityClass.fitTextSizeWithPaint(UtilityClass.findWidestLine(messages, maxLength, tf), width, maxLength, tf);
        // One line height at the fitted size, measured on a sample string. Rows are given three
        // times that; for example a line height of 40 gives 120.
        int messageHeight = (int)UtilityClass.measureTextBlockHeight("RANDOM", messageTextSize, tf);
        int[] widths= {0,0,0,0,0};
        buildTable(widths, widths, messages, tf, messageTextSize, (int)(messageHeight*textScale), messageHeight, 0);
        applyFonts();
        return view;
    }
    /**
     * Dismisses the dialog and clears isShown first.
     */
    @Override
    protected void onPrimaryAction() {
        getLeftLayout().startAnimation(UtilityClass.createFadeInAnimation());
        isShown = false;
        dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static only when it still points here, so a newer dialog's reference survives
        // this one's destruction.
        if (instance == this)
            instance = null;
    }

    @Override
    protected void dismissWithAnimation() {
        getBottomLayout().startAnimation(UtilityClass.createFadeInAnimation());
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://company.example/T&C.html"));
        startActivity(browserIntent);
    }
}
