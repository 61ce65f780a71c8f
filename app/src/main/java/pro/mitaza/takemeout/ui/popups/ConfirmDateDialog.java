/*
 * Presents a pending date match taken from UserProfileManager. It either reports that the date is
 * already confirmed or asks the user to confirm it, and it may add a tappable round profile
 * picture. A tap opens the detailed profile at once if a full profile is cached. It also registers
 * a one-shot local receiver for "/get_profile" and requests the profile from the backend. When
 * that broadcast arrives, bindClickListeners opens the profile if the cache missed, and saves it
 * in both cases. dismiss unregisters the receiver, clears the match and, when requested, finishes
 * the host activity.
 */
package pro.mitaza.takemeout.ui.popups;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.makeramen.roundedimageview.RoundedImageView;

import fr.tvbarthel.lib.blurdialogfragment.BlurDialogEngine;

import pro.mitaza.takemeout.R;
import pro.mitaza.takemeout.common.Constant;
import pro.mitaza.takemeout.common.networking.model.BackendCalls;
import pro.mitaza.takemeout.common.networking.model.response.MatchedUserModel;
import pro.mitaza.takemeout.common.networking.model.response.User;
import pro.mitaza.takemeout.common.user_profile_manager.InternalStorageOperations;
import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;
import pro.mitaza.takemeout.common.utils.enumerations.ChatOpen;
import pro.mitaza.takemeout.common.utils.enumerations.DetailedProfileWorkflow;
import pro.mitaza.takemeout.common.utils.enumerations.UserType;
import pro.mitaza.takemeout.common.utils.helper.UtilityClass;
import pro.mitaza.takemeout.ui.user.detailedProfileView.DetailedProfileActivity;

public class ConfirmDateDialog extends ThreeButtonDialog {

    protected static ConfirmDateDialog instance = null;

    /**
     * When null, onCreateView skips all setup and returns the bare base view.
     */
    protected MatchedUserModel matchedUser;

    protected boolean isAlreadyConfirmed;

    /**
     * True when a cached profile was opened on the last tap; this stops bindClickListeners from
     * opening it a second time.
     */
    protected boolean profileFetched;

    /**
     * When true, each close path finishes the host activity.
     */
    protected boolean finishActivityOnClose;

    protected Bitmap profileBitmap;

    /**
     * Image side as a share of the title width, e.g. a 400 px title gives a 280 px image.
     */
    protected double imageSizeRatio = 0.7;

    /**
     * Vertical margin as a share of the title width, e.g. 32 px for a 400 px title.
     */
    protected double marginRatio = 0.08;

    private BroadcastReceiver dateReceiver;

    /**
     * Set once the profile image has been tapped.
     */
    public boolean profileOpened = false;

    /**
     * Copies the pending match, confirmed flag and bitmap out of UserProfileManager when created.
     */
    public static ConfirmDateDialog newInstance(boolean finishActivityOnClose) {

        instance = new ConfirmDateDialog();

        instance.matchedUser = UserProfileManager.getInstance().getPendingMatch();
        instance.isAlreadyConfirmed = UserProfileManager.getInstance().getPendingFlag();
        instance.profileBitmap = UserProfileManager.getInstance().getPendingBitmap();
        instance.finishActivityOnClose = finishActivityOnClose;

        return instance;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The managers are initialised before any UserProfileManager or storage access in this
        // dialog.
        UserProfileManager.getInstance().initManagers(getContext());

        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        if (matchedUser != null) {

            if (blurEngine == null) {
                blurEngine = new BlurDialogEngine(getActivity());
            }

            if (blurEngine != null) {
                blurEngine.debug(false);
                blurEngine.setBlurActionBar(false);

                blurEngine.setBlurRadius(0);
                blurEngine.setDownScaleFactor(0.0f);
            }

            // The theme follows the date's user type rather than the signed-in user's.
            applyTheme(matchedUser.getDateUserType());

            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

            lockDialog();

            setBalanceVisible(false);

            setSubtitleVisible(false);

            // A confirmed date shows only the title, a "got it" caption and the profile picture.
            if (isAlreadyConfirmed) {

                setTitleText(String.format(getString(R.string.popup_confirm_date_confirmed), matchedUser.getFirstName()));
                setCaptionText(getString(R.string.got_it));
                setActionVisible(false);
                setBottomVisible(false);
                clearViews();

            } else {

                setActionVisible(true);
                setBottomVisible(true);

                // Message choice: SILVER with a GOLD invitee uses s_g; any other SILVER uses s_s;
                // GOLD uses g; BRONZE that asked for a date partner reuses s_s; all else uses
                // message g with the plain actions caption.
                if (matchedUser.getDateUserType() == UserType.SILVER) {
                    if (matchedUser.getInvitedUserType() == UserType.GOLD) {
                        setDialogMessage(String.format(getString(R.string.popup_confirm_date_message_s_g), matchedUser.getFirstName()));
                        setCaptionText(String.format(getString(R.string.popup_confirm_date_actions_s_g), matchedUser.getFirstName().toUpperCase()));
                    } else {
                        setDialogMessage(String.format(getString(R.string.popup_confirm_date_message_s_s), matchedUser.getFirstName()));
                        setCaptionText(String.format(getString(R.string.popup_confirm_date_actions_s_s), matchedUser.getFirstName().toUpperCase()));
                    }
                } else if (matchedUser.getDateUserType() == UserType.GOLD) {
                    setDialogMessage(String.format(getString(R.string.popup_confirm_date_message_g), matchedUser.getFirstName()));
                    setCaptionText(String.format(getString(R.string.popup_confirm_date_actions_g), matchedUser.getFirstName().toUpperCase()));
                } else if (matchedUser.getDateUserType() == UserType.BRONZE && matchedUser.isAskedForDatePartner()) {
                    setDialogMessage(String.format(getString(R.string.popup_confirm_date_message_s_s), matchedUser.getFirstName()));
                    setCaptionText(String.format(getString(R.string.popup_confirm_date_actions_s_s), matchedUser.getFirstName().toUpperCase()));
                } else {
                    setDialogMessage(String.format(getString(R.string.popup_confirm_date_message_g), matchedUser.getFirstName()));
                    setCaptionText(String.format(getString(R.string.popup_confirm_date_actions), matchedUser.getFirstName().toUpperCase()));
                }

                String str = getString(R.string.congrats);
                // When the host activity will be finished, the title becomes "it's a date" and the
                // profile picture is added as well.
                if (finishActivityOnClose) {
                    str = String.format(getString(R.string.popup_its_a_date), matchedUser.getFirstName());
                    clearViews();
                }
                setTitleText(str);
            }

            applyFonts();

            setupDialogLayout();

            applyColors();

            new BackendCalls().trackScreen(getContext(), rootView, Constant.CONFIRM_DATE_DIALOG, 100);
        }

        return rootView;
    }

    private void clearViews() {

        LinearLayout linearLayout = getButtonsLayout();

        linearLayout.setGravity(Gravity.CENTER);

        RoundedImageView profileImage = new RoundedImageView(getContext());

        linearLayout.addView(profileImage);

        // All three sizes come from measureTitleWidth, e.g. 400 px gives a 280x280 image with
        // corner radius 93.
        profileImage.getLayoutParams().width = (int) (measureTitleWidth() * imageSizeRatio);
        profileImage.getLayoutParams().height = (int) (measureTitleWidth() * imageSizeRatio);
        profileImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        profileImage.setBorderColor(UtilityClass.getUserTypeDefaultColor(matchedUser.getInvitedUserType()));
        // 3 dp in pixels plus 0.5, e.g. 6.5 at density 2.0.
        profileImage.setBorderWidth(3 * getResources().getDisplayMetrics().density + 0.5f);
        profileImage.setCornerRadius((int) (measureTitleWidth() * imageSizeRatio / 3));

        profileImage.setImageBitmap(profileBitmap);

        int spacing = (int) (marginRatio * measureTitleWidth());
        UtilityClass.setMargins(profileImage, 0, spacing, 0, spacing);

        linearLayout.setVisibility(View.VISIBLE);

        profileImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A cache hit opens the profile immediately; the backend fetch still runs in
                // either case.
                User user = InternalStorageOperations.getInstance().loadFullProfile(matchedUser.getUserId());
                profileFetched = false;

                if (user != null) {
                    user = User.ofMatchedUser(user, matchedUser);
                    openDetailedProfile(user);
                    profileFetched = true;
                }

                // The receiver object is created once and reused, but it is registered again on
                // each tap.
                registerReceiver();

                UtilityClass.registerLocalReceiver(getActivity(), dateReceiver, "/get_profile");

                // The two boolean arguments are inverses, both derived from whether the cache
                // already held the profile.
                new BackendCalls().getProfile(getActivity(), null, matchedUser.getUserId(), 0, !profileFetched, profileFetched, matchedUser.getInvitedUserType());

                profileOpened = true;
            }
        });

    }

    public void openDetailedProfile(User user) {

        // Workflow: SILVER with chat open gives MATCH_DATE; SILVER with chat closed gives
        // MATCH_AND_LOCK; GOLD gives MATCH_INVITED; every other case gives MATCH_DATE.
        DetailedProfileWorkflow detailedProfileWorkflow = (matchedUser.getChatOpen() == ChatOpen.CHAT_OPEN_YES && matchedUser.getDateUserType() == UserType.SILVER) ? DetailedProfileWorkflow.WORKFLOW_MATCH_DATE : (matchedUser.getChatOpen() == ChatOpen.CHAT_OPEN_NO && matchedUser.getDateUserType() == UserType.SILVER) ? DetailedProfileWorkflow.WORKFLOW_MATCH_AND_LOCK : matchedUser.getDateUserType() == UserType.GOLD ? DetailedProfileWorkflow.WORKFLOW_MATCH_INVITED : DetailedProfileWorkflow.WORKFLOW_MATCH_DATE;

        // The bitmap is cached under the photo key before launch, and the current user is set
        // before startActivity.
        InternalStorageOperations.getInstance().cacheBitmap(matchedUser.getPhoto(), profileBitmap);

        final Intent intent = new Intent(getActivity(), DetailedProfileActivity.class);

        intent.putExtra("workflowStep", detailedProfileWorkflow.getDetailedProfileWorkflowInt());
        intent.putExtra("matchlist_userID", matchedUser.getUserId());

        UserProfileManager.getInstance().setCurrentUser(User.ofMatchedUser(user, matchedUser));

        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.scale_fade_in, R.anim.scale_fade_out);
    }

    /**
     * Runs when the "/get_profile" broadcast arrives. It merges the current user with the match,
     * opens it only if the cache missed, and saves it locally in both cases.
     */
    public void bindClickListeners() {

        if (UserProfileManager.getInstance().getCurrentUser() != null) {

            User fullProfile = User.ofMatchedUser(UserProfileManager.getInstance().getCurrentUser(), matchedUser);

            if (!profileFetched) {
                openDetailedProfile(fullProfile);
            }

            /*
            Save the profile locally as well
             */
            InternalStorageOperations.getInstance().saveFullProfile(fullProfile);
        }
    }

    @Override
    protected void onPrimaryAction() {
        // Once the date is confirmed, the button closes the dialog; otherwise it sends the
        // confirmation to the backend, passing this dialog along.
        if (isAlreadyConfirmed) {
            if (finishActivityOnClose) {
                getActivity().finish();   //finish the activity as well
            } else {
                dismiss();
            }
        } else {
            new BackendCalls().confirmDate(getActivity(), matchedUser, this);
        }
    }

    @Override
    protected void dismissWithAnimation() {
        if (finishActivityOnClose) {
            getActivity().finish();   //finish the activity as well
        } else {
            dismiss();
        }
    }


    @Override
    public void dismiss() {
        // The getActivity null check lets dismiss run after the fragment is detached. The receiver
        // is unregistered, and an IllegalArgumentException is caught so the dismissal still
        // completes.
        if (getActivity() != null && finishActivityOnClose) {
            getActivity().finish();   //finish the activity as well
        }
        try {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(dateReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // The match and bitmap are released before the base dismissal.
        matchedUser = null;
        profileBitmap = null;
        super.dismiss();
    }

    /**
     * Creates the receiver lazily, once; callers register it afterwards.
     */
    private void registerReceiver() {

        if (dateReceiver == null) {

            dateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    try {
                        // The receiver unregisters itself first, so each registration handles
                        // exactly one reply.
                        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }

                    bindClickListeners();


                }
            };
        }

    }

    private void setupDialogLayout() {
    }


}
