/*
 * Shows a dialog for writing, viewing or answering an invitation to a place for another user, with
 * the place picture, name, a comment box and up to three buttons. newInstance puts every input
 * into plain fields, and onCreateView inflates and binds the layout, sizes the views in
 * applyLayout and then fills them in populateViews according to the workflow. In the send workflow
 * the main button calls BackendCalls.sendInvite and registers inviteReceiver for "/send_invite".
 * The dialog stays open until that broadcast arrives, then closes, notifies the listener once and
 * flags the user. In the see-sent and reply workflows the buttons just close the dialog and call
 * the listener, and dismiss always tries to unregister the receiver.
 */
package pro.mitaza.takemeout.ui.popups;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import pro.mitaza.takemeout.common.Constant;
import pro.mitaza.takemeout.common.networking.model.BackendCalls;
import pro.mitaza.takemeout.common.networking.model.response.User;
import pro.mitaza.takemeout.common.networking.model.yelp_response.YELPBusiness;
import pro.mitaza.takemeout.common.user_profile_manager.DatabaseConstantVariable;
import pro.mitaza.takemeout.common.user_profile_manager.InternalStorageOperations;
import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;
import pro.mitaza.takemeout.common.utils.enumerations.InviteWorkflow;
import pro.mitaza.takemeout.common.utils.enumerations.PlacesWorkflow;
import pro.mitaza.takemeout.common.utils.enumerations.UserType;
import pro.mitaza.takemeout.common.utils.helper.UtilityClass;
import pro.mitaza.takemeout.ui.popups.place_information_dialog.PlaceInformationDialog;

public class SendInviteDialog extends BaseDialogFragment {
    /**
     * These fields are filled by newInstance and are not put in the arguments Bundle, so
     * onCreateView treats a null user as an instance that has nothing to show.
     */
    YELPBusiness business;
    User user;
    PlaceInformationDialog.SendInviteListener sendInviteListener;
    PlaceInformationDialog placeInfoDialog;
    /**
     * True from onCreateView until dismiss, so other code can tell whether this dialog is on
     * screen.
     */
    public boolean dialogActive = false;
    InviteWorkflow workflow;
    String presetComment;
    UserType userType;

    /**
     * Bound by ButterKnife.bind in onCreateView and null before it runs, so applyLayout and
     * populateViews must not be called earlier.
     */
    @Bind(2131231580) public ImageView ivPlacePicture;
    @Bind(2131231581) public TextView tvPlaceName;
    @Bind(2131231578) public TextView tvInvitationLeft;
    @Bind(2131231576) public EditText etCommentArea;
    @Bind(2131231582) public Button btSendInvite;
    @Bind(2131231577) public Button btDeclineInvite;
    @Bind(2131231575) public Button btCancel;
    @Bind(2131231579) public LinearLayout llMainContainer;

    // Fine tuning measures for the dialog.
    public static double dialogWidthRatio = 0.87;
    /**
     * In applyLayout the picture side is the smaller of 0.14 of the content height and 0.22 of the
     * dialog width, for example min(0.14 × 1800 = 252, 0.22 × 939 = 206.58) gives 206 px.
     */
    public final double pictureHeightRatio = 0.14;
    public final double pictureWidthRatio = 0.22;
    /**
     * The comment box height is the smaller of 0.25 of the content height and 1.2 times the box
     * width.
     */
    public final double commentHeightRatio = 0.25;

    /**
     * The workflow decides which buttons and labels appear, and a non-null presetComment is shown
     * read-only in place of a hint.
     */
    public static SendInviteDialog newInstance(YELPBusiness business, User user, PlaceInformationDialog.SendInviteListener listener, InviteWorkflow workflow, String presetComment, UserType type) {
        SendInviteDialog sendInviteFragment = new SendInviteDialog();
        sendInviteFragment.business = business;
        sendInviteFragment.user = user;
        sendInviteFragment.sendInviteListener = listener;
        sendInviteFragment.workflow = workflow;
        sendInviteFragment.presetComment = presetComment;
        sendInviteFragment.userType = type;
        return sendInviteFragment;
    }

    /**
     * The window is made transparent, untitled and fixed at 1024 × 1024 px here, while
     * onCreateView later turns cancelling off again.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Do not dim the content behind the dialog.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Sets the background of the dialog window to transparent.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.getWindow().setLayout(1024, 1024);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Back press, outside touches and fragment cancel are all turned off, so the dialog closes
        // only through its buttons or the invite broadcast.
        setCancelable(false);
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        dialogActive = true;

        View view = inflater.inflate(2131361867, container,
                false);
        // Binding has to happen before the null check, because dismiss and the later steps use the
        // bound views.
        ButterKnife.bind(this, view);
        if (user == null) {
            // Recreated by the system without newInstance: there is no invitation to show, so close.
            dismiss();
            return view;
        }

        // Apply layout requirements to the dialog.
        applyLayout();
        // populateViews reads ivPlacePicture's layout height, which applyLayout has just set, so
        // these two calls must keep this order.
        populateViews();

        BackendCalls blackboxFactory = new BackendCalls();
        blackboxFactory.trackScreen(getContext(), view, Constant.popupSendInvite, 100);
        // Outside the send workflow, the place picture opens the place information dialog.
        if(workflow != InviteWorkflow.INVITE_SENDINVITE ) {
            ivPlacePicture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // If the dialog window is already showing, do not open it again.
                    if (placeInfoDialog != null && placeInfoDialog.getDialog() != null && placeInfoDialog.getDialog().isShowing())
                        return;
                    else {
                        // The business id being null is passed as a flag, matching the name
                        // fallback that askConfirmationSendFeedback uses for the invite target.
                        placeInfoDialog = PlaceInformationDialog.newInstance(business,null, 0, PlacesWorkflow.SHOWBUSINESS_INVITEDUSER,userType, business.getId() == null, null);
                        placeInfoDialog.show(getFragmentManager(), PlaceInformationDialog.class.getName());
                    }
                }
            });
        }

        return view;
    }

    /**
     * Handles the main button. In INVITE_SEEINVITESENT it reports onInviteRejected and in
     * INVITE_REPLYTOINVITE onInviteCancelled, each after dismissing, and in any other workflow it
     * sends the invite and waits for the broadcast.
     */
    @OnClick(2131231582) public void askConfirmationSendFeedback() {

        if(workflow == InviteWorkflow.INVITE_SEEINVITESENT) {
            dismiss();
            sendInviteListener.onInviteRejected();
            return;
        } else if(workflow == InviteWorkflow.INVITE_REPLYTOINVITE) {
            dismiss();
            sendInviteListener.onInviteCancelled();
            return;
        }

        // The target is the business id, or its name when the id is null or empty.
        String placeToInvite;
        // Without an id, the business is referred to by its name.
        if(business.getId() == null || business.getId().length() <= 0)
            placeToInvite = business.getName();
        else
            placeToInvite = business.getId();

        // Send the typed comment, or the hint if nothing was typed.
        if(etCommentArea.getText().toString().length() > 0)
            new BackendCalls().sendInvite(getActivity(), user, etCommentArea.getText().toString(), placeToInvite);
        else
            new BackendCalls().sendInvite(getActivity(), user, etCommentArea.getHint().toString(), placeToInvite);

        // The receiver is registered only after the send call, and the dialog stays open until a
        // "/send_invite" broadcast reaches inviteReceiver.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(inviteReceiver, new IntentFilter("/send_invite"));
    }

    /**
     * This button is made visible only in the reply workflow, by populateViews.
     */
    @OnClick(2131231577) public void declineInvite() {
        dismiss();
        sendInviteListener.onInviteRejected();
    }

    /**
     * Closes without calling the listener, and dismiss also drops any pending receiver
     * registration.
     */
    @OnClick(2131231575) public void doNotSendInvite() {
        dismiss();
    }

    /**
     * Sizes the views from the screen. Example: a 1080 px wide screen gives a dialog width of
     * (int)(1080 × 0.87) = 939, and a text width of 1200 px for the sample hint is clamped to 939.
     */
    private void applyLayout() {

        int screenWidth = (int) (UtilityClass.getScreenWidth(getContext()) * dialogWidthRatio);
        double screenheight = UtilityClass.getContentHeight(getContext());
        // The picture takes the smaller of its height and width proportional sizes.
        int proportionalPictureSize = (int) Math.min(pictureHeightRatio * screenheight, pictureWidthRatio * screenWidth);

        Typeface subtitleTypeface;
        subtitleTypeface = Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(2131558405));
        Typeface bodyTypeface;
        bodyTypeface = Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(2131558404));
        // Calculate the hint's length and make the text box of the same dimension.
        String hint = "Hello, I saw your profile and was interested";
        // getTextSize is in pixels, so the measured hint width is in pixels as well and can be
        // compared with screenWidth.
        int textSize = (int) etCommentArea.getTextSize();
        int textWidth = (int) UtilityClass.measureWidestLineWidth(hint, textSize, bodyTypeface);
        // If the text width is larger than the dialog width, just reduce it to that size.
        textWidth = Math.min(textWidth, screenWidth);

        // With a content height of 1800 and a text width of 939, the height is min(450, 1126.8),
        // which gives 450 px.
        int textHeight = (int) Math.min((int) (commentHeightRatio * screenheight), textWidth * 1.2);

        // Set dynamic attributes, the rest is set on the XML layout file.
        UtilityClass.setLayoutSize(ivPlacePicture, proportionalPictureSize, proportionalPictureSize);

        // The layout params are changed in place before the view is shown, so no separate relayout
        // call is made.
        etCommentArea.getLayoutParams().height = textHeight;
        llMainContainer.getLayoutParams().width = textWidth;
        // Set typefaces.
        tvPlaceName.setTypeface(subtitleTypeface);
        btCancel.setTypeface(bodyTypeface);
        btSendInvite.setTypeface(bodyTypeface);
        btDeclineInvite.setTypeface(bodyTypeface);
        etCommentArea.setTypeface(bodyTypeface);
        etCommentArea.setHorizontallyScrolling(false);
        // A fixed seven lines, with horizontal scrolling off, makes long comments wrap inside the
        // box.
        etCommentArea.setLines(7);
        tvInvitationLeft.setTypeface(bodyTypeface);
        // Apply backgrounds by user type.
        btSendInvite.setBackgroundResource(UtilityClass.getUserTypeAvatarRes(this.userType));
        btDeclineInvite.setBackgroundResource(UtilityClass.getUserTypeAvatarRes(this.userType));
        // Show a done button on the keyboard.
        etCommentArea.setImeOptions(EditorInfo.IME_ACTION_DONE);
        etCommentArea.setHorizontallyScrolling(false);
    }

    /**
     * Chooses the picture and fills the texts and button labels for the current workflow.
     */
    private void populateViews() {
        Bitmap placePicture;
        // Look for a stored picture of the place.
        if(business.getName() != null)
            placePicture = InternalStorageOperations.getInstance().getCachedBitmap(business.getName());
        else
            placePicture = null;

        if(placePicture != null) {
            ivPlacePicture.setImageBitmap(placePicture);
        } else {
            // Get an appropiate icon according to the place type. No further processing.
            int iconResource = UtilityClass.getCategoryIconRes(business.getName(), getActivity().getApplicationContext());
            // This height is the one set by applyLayout, so the icon is decoded at about the
            // displayed size.
            int desiredSize = ivPlacePicture.getLayoutParams().height;
            if(iconResource != 0) {
                placePicture = UtilityClass.decodeSampledResource(getResources(), iconResource, desiredSize, desiredSize);
                ivPlacePicture.setImageBitmap(placePicture);
            } else {
                // With no cached picture and no category icon, a default image is used on a
                // background that follows the invited user's type.
                ivPlacePicture.setImageResource(2131165445);
                UtilityClass.applyTypeResourceBackground(ivPlacePicture, getContext(), 2131165506, user.getUserType());
            }
        }

        // Populate remaining textviews.
        if(presetComment == null) {
            // Populate empty Edit Text.
            if (UserProfileManager.getInstance().getUserType() == UserType.SILVER)
                etCommentArea.setHint(String.format(getString(2131559166), user.getFirstName(), business.getName()));
            else
                etCommentArea.setHint(String.format(getString(2131559165), user.getFirstName(), business.getName()));
        } else {
            // Populate dialog with content sent by other user.
            etCommentArea.setText(presetComment);
            // A preset comment comes from the other user, so it cannot be edited.
            etCommentArea.setEnabled(false);
        }

        tvPlaceName.setText(business.getName());

        if(workflow == InviteWorkflow.INVITE_SENDINVITE) {
            // Set amount of invitations left.
            // First, find out how many invitations do we have left.
            int maxInvitationsByDay;
            if(UserProfileManager.getInstance().isVip())
                maxInvitationsByDay = DatabaseConstantVariable.getInstance().getInviteOtherUserLimitByDayVip();
            else
                maxInvitationsByDay = DatabaseConstantVariable.getInstance().getInviteOtherUserLimitByDayNonVip();


            // The count is not clamped, so 5 allowed minus 3 sent shows 2, and sending more than
            // the limit would show a negative number.
            int invitationsLeft = maxInvitationsByDay - UserProfileManager.getInstance().getInvitesSentToday();

            // Finally update text to reflect this.
            if(invitationsLeft == 1)
                tvInvitationLeft.setText(String.format(getString(2131559162), invitationsLeft));
            else
                tvInvitationLeft.setText(String.format(getString(2131559164), invitationsLeft));


            // A GOLD invitee gets one label, and a SILVER invitee gets a second label only when
            // the current user is GOLD. Every other case shares the third label.
            if(user.getUserType() == UserType.GOLD) {
                btSendInvite.setText(String.format(getString(2131559161), user.getFirstName()));
            } else if (user.getUserType() == UserType.SILVER) {
                if (UserProfileManager.getInstance().getUserType() == UserType.GOLD)
                    btSendInvite.setText(String.format(getString(2131559160), user.getFirstName()));
                else
                    btSendInvite.setText(String.format(getString(2131559159), user.getFirstName()));
            } else
                btSendInvite.setText(String.format(getString(2131559159), user.getFirstName()));
        } else {
            // The counter is shown only when sending. Replying shows the decline button and
            // relabels cancel, and viewing a sent invite relabels the main and cancel buttons.
            tvInvitationLeft.setVisibility(View.GONE);
            if(workflow == InviteWorkflow.INVITE_REPLYTOINVITE) {
                btSendInvite.setText(getString(2131559154));
                btDeclineInvite.setVisibility(View.VISIBLE);
                btCancel.setText(getString(2131559157));
            } else {
                btSendInvite.setText(getString(2131559156));
                btCancel.setText(getString(2131559157));
            }
        }
    }

    /**
     * Handles one invite result. Unregister errors are caught, and the listener is cleared
     * afterwards so a later broadcast cannot notify it again. markFlagged runs even when the
     * listener is already null.
     */
    private BroadcastReceiver inviteReceiver = new BroadcastReceiver() {
        // dismiss tries to unregister this receiver again right after it has unregistered itself,
        // and both attempts catch IllegalArgumentException.
        @Override
        public void onReceive(Context context, Intent intent) {
            // Stop listening once the invite result has arrived.
            try {
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this);
            } catch(IllegalArgumentException e) {
                e.printStackTrace();
            }
            dismiss();
            if(sendInviteListener != null) {
                sendInviteListener.onInviteSent();
            }
            // user is read unchecked here, and it is non-null because the send path is reachable
            // only after onCreateView passed its null check.
            user.markFlagged();
            // prevent re-uses.
            sendInviteListener = null;
        }
    };

    /**
     * Every close path goes through here, so a result broadcast that arrives after cancelling no
     * longer reaches the listener.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        dialogActive = false;

        try {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(inviteReceiver);
        } catch(IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

}
