/*
 * Shows a popup with fixed title, subtitle and caption texts and a round, bordered image placed in
 * the buttons area; the primary action only closes it. newInstance keeps the new dialog in a
 * static field before returning it. onCreateView assigns layoutType before the parent builds the
 * view, then sets texts and visibility through inherited setters. It then adds the image through
 * clearViews and reports the screen to BackendCalls under Constant.popupDrinksAward.
 */
package pro.mitaza.takemeout.ui.popups;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import pro.mitaza.takemeout.common.Constant;
import pro.mitaza.takemeout.common.networking.model.BackendCalls;
import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;
import pro.mitaza.takemeout.common.utils.helper.UtilityClass;

public class DrinksAwardDialog extends ThreeButtonDialog
{
    /**
     * Holds the dialog most recently made by newInstance; each call replaces it.
     */
    protected static DrinksAwardDialog instance;

    public static DrinksAwardDialog newInstance()
    {
        instance = new DrinksAwardDialog();

        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Assigned before super.onCreateView runs, so the parent's view creation already sees the
        // value 2.
        layoutType = 2;

        View v = super.onCreateView(inflater, container, savedInstanceState);

        this.applyTheme(UserProfileManager.getInstance().getUserType());

        setTitleText(getResources().getString(2131558979));
        setSubtitleText(getResources().getString(2131558978));
        setSubtitleVisible(true);
        setBalanceVisible(false);
        setActionVisible(false);
        setLeftVisible(true);
        setCaptionText(getResources().getString(2131558427));
        setBottomVisible(false);
        lockDialog();
        applyFonts();
        // Must come after the title text is set and the fonts are applied, because clearViews
        // measures the title to size the image.
        clearViews();
        getSubtitleText().setAllCaps(false);
        applyColors();

        BackendCalls backendCalls = new BackendCalls();
        backendCalls.trackScreen(getContext(), v, Constant.popupDrinksAward, 100);

        return v;
    }

    // Adds the drinks image, sized relative to the title width.
    public void clearViews()
    {
        // measure(0, 0) uses unspecified specs, so this is the title's natural width even before
        // layout; a 400 px title gives a 280 px image with 20 px top and bottom margins.
        getTitleText().measure(0, 0);
        int containerWidth = getTitleText().getMeasuredWidth();
        LinearLayout container = getButtonsLayout();
        CircleImageView profilePic = new CircleImageView(getActivity());
        int borderColor = UtilityClass.getUserTypeDefaultColor(UserProfileManager.getInstance().getUserType());
        profilePic.setBorderColor(borderColor);
        // Converts 4 dp to pixels rounded to nearest; at density 2.0 this is (int) 8.5 = 8 px.
        profilePic.setBorderWidth((int) (4 * (getResources().getDisplayMetrics().density) + 0.5f));
        profilePic.setImageResource(2131165403);
        profilePic.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Added before its layout params are read, since addView is what supplies them.
        container.addView(profilePic);
        int imageDimensions = (int) (containerWidth * 0.7);
        profilePic.getLayoutParams().width = imageDimensions;
        profilePic.getLayoutParams().height = imageDimensions;
        int margin = (int) (containerWidth * 0.05);
        UtilityClass.setLinearMargins(profilePic, 0, margin, 0, margin);
        container.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPrimaryAction()
    {
        // No other work is done here: the primary action just closes the popup.
        dismiss();
    }
}
