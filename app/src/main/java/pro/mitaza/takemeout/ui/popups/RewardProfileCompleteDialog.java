/*
 * Shows a reward dialog for a completed profile, themed by the current user's type, with a
 * circular image added to the buttons area. onCreateView logs a user action, builds the shared
 * frame, sets the texts and calls clearViews to add the image, sized from the title width. The
 * primary action only dismisses, and every dismiss marks the profile as set up in
 * UserProfileManager.
 */
package pro.mitaza.takemeout.ui.popups;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import pro.mitaza.takemeout.R;
import pro.mitaza.takemeout.common.Constant;
import pro.mitaza.takemeout.common.networking.model.BackendCalls;
import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;
import pro.mitaza.takemeout.common.utils.helper.UtilityClass;

public class RewardProfileCompleteDialog extends ThreeButtonDialog {

    protected static RewardProfileCompleteDialog instance = null;


    /**
     * Creates a new dialog and stores it in instance; no listeners are bound here.
     */
    public static RewardProfileCompleteDialog bindClickListeners(){
        instance = new RewardProfileCompleteDialog();
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutType = 2;
        // The action is logged before the frame is built, so the event is recorded each time the
        // view is created.
        UtilityClass.trackUserAction(getContext() , Constant.REWARD_PROFILE_COMPLETE_EVENT);

        View v = super.onCreateView(inflater,container,savedInstanceState);

        applyTheme(UserProfileManager.getInstance().getUserType());

        setTitleText(getResources().getString(R.string.dialog_reward_profilecomplete_title));
        setSubtitleVisible(true);
        setSubtitleText(getResources().getString(R.string.dialog_reward_profilecomplete_subtitle));
        setBalanceVisible(true);
        setActionVisible(false);
        setLeftVisible(true);
        setCaptionText(getResources().getString(R.string.reward_ok));
        setBottomVisible(false);
        lockDialog();
        applyFonts();
        // clearViews adds rather than clears: it puts the circular image into the buttons area and
        // makes that area visible.
        clearViews();
        getSubtitleText().setAllCaps(false);

        applyColors();

        // back-end call
        new BackendCalls().trackScreen(getContext() , v, Constant.REWARD_PROFILE_COMPLETE_SCREEN, 100);

        return v;
    }

    public void clearViews(){

        LinearLayout llButtons = getButtonsLayout();



        CircleImageView circleView = new CircleImageView(getActivity());

        int color = UtilityClass.getUserTypeDefaultColor(UserProfileManager.getInstance().getUserType());

        // 4 dp is converted to pixels with rounding, so density 3.0 gives 12.5, truncated to 12.
        int borderWidth = (int) ( 4 * getResources().getDisplayMetrics().density + 0.5f);

        circleView.setBorderColor(color);
        circleView.setBorderWidth(borderWidth);
        circleView.setImageResource(R.drawable.household_silverware);
        circleView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        llButtons.addView(circleView);

        // Width and height are set after addView, once the view has layout params from its parent.
        // With a title width of 200, the image is 250 by 250 with margins of 10 above and below.
        circleView.getLayoutParams().width = ((int)(measureTitleWidth() *  1.25));
        circleView.getLayoutParams().height =((int)(measureTitleWidth() *  1.25)) ;
        UtilityClass.setMargins(circleView,0,(int)(measureTitleWidth() * 0.05),0,(int)(measureTitleWidth() * 0.05) );
        llButtons.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPrimaryAction() {

        dismiss();
    }

    @Override
    public void dismiss() {
        // Runs on every dismissal, whether from onPrimaryAction or any other path, so closing the
        // dialog in any way marks the profile setup.
        super.dismiss();
        UserProfileManager.getInstance().markProfileSetup();
    }
}
