/*
 * Shows a locked prompt either to set up the profile or, in review mode, to report the profile's
 * review state, adding the user's photo as a rounded, bordered square in the buttons row.
 * createForSetup and newInstance each store their mode flag both in a field and in the arguments
 * Bundle. onCreateView reads the Bundle back before building the view, so a recreated dialog keeps
 * its mode. Tapping the photo or the primary action logs an event, opens UserEditProfileActivity
 * and dismisses.
 */
package pro.mitaza.takemeout.ui.popups;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mitaza.flipclock.CacheMemory;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import pro.mitaza.takemeout.common.Constant;
import pro.mitaza.takemeout.common.networking.model.BackendCalls;
import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;
import pro.mitaza.takemeout.common.utils.helper.UtilityClass;
import pro.mitaza.takemeout.ui.user.editProfileMenu.UserEditProfileActivity;

/**
 This dialog asks you to set up or review your profile.
 */
public class SetupYourProfileDialog extends ThreeButtonDialog{

    /**
     * Used only in setup mode: when false the bottom area is hidden and the dialog has no close
     * button.
     */
    protected boolean skippable;
    /**
     * Selects review texts from the profile's review state instead of the setup prompt.
     */
    protected boolean reviewMode;
    // Picture size and margin relative to the measured title width.
    protected double sizeRatio = 0.45;
    /**
     * Example: a 400 px title gives a 180 px picture with a 60 px corner radius and 20 px top and
     * bottom margins.
     */
    protected double marginRatio = 0.05;

    // Last created instance.
    protected static SetupYourProfileDialog instance = null;

    /**
     * Both flags start false, so a dialog built without a factory and without arguments shows the
     * non-skippable setup prompt.
     */
    public SetupYourProfileDialog() {
        reviewMode = false;
    }


    /**
     * The Bundle gets only "skippable", so when the arguments are read back reviewMode keeps its
     * field value, false.
     */
    public static SetupYourProfileDialog createForSetup(boolean skippable) {
        instance = new SetupYourProfileDialog();
        instance.skippable = skippable;
        Bundle args = new Bundle();
        args.putBoolean("skippable", skippable);
        instance.setArguments(args);
        return instance;
    }

    /**
     * skippable is never set here, but review mode always shows the bottom area, so the dialog can
     * still be closed.
     */
    public static SetupYourProfileDialog newInstance() {
        instance = new SetupYourProfileDialog();
        instance.reviewMode = true;
        Bundle args = new Bundle();
        args.putBoolean("reviewMode", true);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        layoutType = 2;
        // Restore the mode flags, which survive recreation through the arguments.
        Bundle args = getArguments();
        // Each field's current value is passed as the default, so a key missing from the Bundle
        // leaves that field unchanged.
        if(args != null) {
            skippable = args.getBoolean("skippable", skippable);
            reviewMode = args.getBoolean("reviewMode", reviewMode);
        }
        View rootView = super.onCreateView(inflater, container,
                savedInstanceState);

        // Input log event.
        UtilityClass.trackUserAction(getContext(), Constant.manAskSetupProfile);

        if(reviewMode) {
            // Show different messages depending on the review state of the profile.
            switch(UserProfileManager.getInstance().getProfileToReview()) {
                case ALLGOOD:
                    setTitleText(getString(2131559092));
                    setSubtitleText(getString(2131559096));
                    break;
                case TOREVIEW:
                    setTitleText(getString(2131559104));
                    setSubtitleText(getString(2131559103));
                    break;
                case RESTRICTED:
                    setTitleText(getString(2131559104));
                    setSubtitleText(getString(2131559103));
                    break;
                case BADPICTURES:
                    setTitleText(getString(2131559099));
                    setSubtitleText(getString(2131559098));
                    break;
                case NOTENOUGHPICS:
                    setTitleText(getString(2131559099));
                    setSubtitleText(getString(2131559102));
                    break;
                case UNSUITABLE:
                    setTitleText(getString(2131559099));
                    setSubtitleText(getString(2131559105));
                    break;
                case NOTDIFFERENTIABLE:
                    setTitleText(getString(2131559099));
                    setSubtitleText(getString(2131559097));
                    break;
                case NOTACCEPTED:
                    setTitleText(getString(2131559099));
                    setSubtitleText(getString(2131559100));
                    break;
                case AESTHETIC:
                    setTitleText(getString(2131559099));
                    setSubtitleText(getString(2131559095));
                    break;
                case NOTCLEAR:
                    setTitleText(getString(2131559099));
                    setSubtitleText(getString(2131559101));
                    break;
            }

            lockDialog();

            setSubtitleVisible(true);

            setCaptionText(getString(2131559093));
            // Review mode always shows the bottom area with its own primary label.
            setBottomVisible(true);
            setPrimaryText(getString(2131559094));
        } else {
            // Setup mode shows the balance line with its own text, and skippable decides whether a
            // close option appears.
            setBalanceVisible(true);

            // Fill the rest of attributes for the popup view.
            setTitleText(getString(2131559174));
            setSubtitleText(getString(2131559173));

            getBalanceText().setText(getString(2131559172));
            lockDialog();

            setSubtitleVisible(true);

            setCaptionText(getString(2131559170));
            // In case there is no skippability, cannot close.
            if(!skippable) setBottomVisible(false);
                // otherwise, can close.
            else {
                setBottomVisible(true);
                setPrimaryText(getString(2131559171));
            }
        }

        setActionVisible(false);

        applyTheme(UserProfileManager.getInstance().getUserType());

        // Runs after the visibility and theme settings and before fonts and colours, and it
        // measures the title width.
        setupProfilePicture();
        applyFonts();
        applyColors();
        getSubtitleText().setAllCaps(false);

        setCaptionSize(16);
        fitTitleText(18);
        fitTitleWidth();
        fitSubtitleWidth();
        // Make the title a bit wider than measured.
        if(reviewMode)
            getTitleText().getLayoutParams().width = (int) (getTitleText().getMeasuredWidth() * 1.1);

        BackendCalls blackboxFactory = new BackendCalls();
        blackboxFactory.trackScreen(getContext(), rootView, Constant.popupSetupYourProfile, 300);

        return rootView;
    }

    /**
     * Builds the photo view in code inside the buttons row and sizes it from measureTitleWidth,
     * which is called again for each size.
     */
    private void setupProfilePicture() {
        LinearLayout layoutButtons = getButtonsLayout();
        // Center the content.
        layoutButtons.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);

        // Square picture sized relative to the title width.
        RoundedImageView imageviewProfile = new RoundedImageView(getContext());
        // A view gets its LayoutParams from its parent, so it has to be added to the layout before
        // its width and height can be set.
        layoutButtons.addView(imageviewProfile);
        imageviewProfile.getLayoutParams().width = (int) (measureTitleWidth() * sizeRatio);
        imageviewProfile.getLayoutParams().height = (int) (measureTitleWidth() * sizeRatio);

        imageviewProfile.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageviewProfile.setBorderColor( UtilityClass.getUserTypeDefaultColor(UserProfileManager.getInstance().getUserType()) );
        // Three density-independent pixels in pixels, for example 3 × 2.0 + 0.5 = 6.5 at density
        // 2.
        imageviewProfile.setBorderWidth(3.0f * getResources().getDisplayMetrics().density + 0.5f);
        imageviewProfile.setCornerRadius((int) (measureTitleWidth() * sizeRatio /3));

        // Vertical margins around the picture.
        int layoutMargin = (int) (marginRatio * measureTitleWidth());
        UtilityClass.setLinearMargins(imageviewProfile, 0, layoutMargin, 0, layoutMargin);

        layoutButtons.setVisibility(View.VISIBLE);

        // The cache is keyed by the profile photo URL, and a hit is shown at once without loading.
        Bitmap scaledUserProfilePicture = CacheMemory.getInstance().getBitmap(UserProfileManager.getInstance().getPhotoUrl());
        // Without a cached picture, load it with a placeholder.
        if(scaledUserProfilePicture == null) {
            int desiredSize = (int) (measureTitleWidth() *sizeRatio);
            Drawable placeholder = UtilityClass.createPlaceholderDrawable(getActivity(), UserProfileManager.getInstance().getUserType(), UserProfileManager.getInstance().getSex(), desiredSize, desiredSize);
            // Picasso shows a type- and sex-specific placeholder of the picture's size until the
            // photo loads.
            Picasso.with(getActivity()).load(UserProfileManager.getInstance().getPhotoUrl()).placeholder(placeholder).into(imageviewProfile);
        } else
            imageviewProfile.setImageBitmap(scaledUserProfilePicture);


        // applies listener only to images, not to text.
        imageviewProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearViews();
            }
        });
    }

    @Override
    public void onPrimaryAction() {
        clearViews();
    }

    /**
     * Logs the action, opens the profile editor with "launchfromleftmenu" set to true, and closes
     * this dialog.
     */
    public void clearViews() {

        // Input log event.
        UtilityClass.trackUserAction(getContext(), Constant.manGoSetupProfile);
        Intent intent = new Intent(getActivity(), UserEditProfileActivity.class);
        intent.putExtra("launchfromleftmenu", true);
        startActivity(intent);
        // The transition override must directly follow startActivity to apply to that launch.
        getActivity().overridePendingTransition(2130772004, 2130772005);
        dismiss();
    }
}
