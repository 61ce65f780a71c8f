/*
 * Shows a full-screen, non-cancelable popup over a blurred screen when the current user is matched
 * with another user. newInstance stores the match data in a static instance, and onCreateView and
 * applyLayout size every view from the screen size. The image opens a detailed profile. The
 * ask-for-date controls either open the chat at once or show an UnlockChatDialog, whose result
 * comes back through a local broadcast. The dismiss and destroy paths unregister that receiver and
 * null the views, the model and the static instance.
 */
package pro.mitaza.takemeout.ui.popups;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import fr.tvbarthel.lib.blurdialogfragment.BlurDialogEngine;

import java.util.Date;

import pro.mitaza.takemeout.R;
import pro.mitaza.takemeout.common.Constant;
import pro.mitaza.takemeout.common.networking.model.BackendCalls;
import pro.mitaza.takemeout.common.networking.model.response.MatchedUserModel;
import pro.mitaza.takemeout.common.networking.model.response.User;
import pro.mitaza.takemeout.common.user_profile_manager.DatabaseConstantVariable;
import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;
import pro.mitaza.takemeout.common.utils.enumerations.ChatOpen;
import pro.mitaza.takemeout.common.utils.enumerations.DetailedProfileWorkflow;
import pro.mitaza.takemeout.common.utils.enumerations.UserType;
import pro.mitaza.takemeout.common.utils.helper.UtilityClass;
import pro.mitaza.takemeout.ui.user.chat.activity.UserChatActivity;
import pro.mitaza.takemeout.ui.user.detailedProfileView.DetailedProfileActivity;

public class UserMatchedDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Fractions of screen width, or of content height for imageHeightRatio, that applyLayout turns
     * into pixel sizes.
     */
    protected final double imageHeightRatio = 0.45;
    protected final double imageWidthRatio = 0.65;
    protected final double containerWidthRatio = 0.72;
    protected final double buttonSizeRatio = 0.22;
    protected final double dateTextWidthRatio = 0.18;
    protected final double titleWidthRatio = 0.55;
    protected final double subtitleWidthRatio = 0.6;

    /**
     * Upper bounds for the text sizes that UtilityClass.fitTextSizeWithPaint fits into the title,
     * subtitle and button-label widths.
     */
    protected final int titleMaxSize = 150;
    protected final int subtitleMaxSize = 80;
    protected final int dateMaxSize = 65;

    /**
     * Ids of string resources that give font asset paths for Typeface.createFromAsset; the primary
     * and tertiary ids are equal, so title and button labels use the same font.
     */
    protected final int primaryFontResId = 2131558404;
    protected final int secondaryFontResId = 2131558403;
    protected final int tertiaryFontResId = 2131558404;

    @Bind(R.id.tvTitle)
    public TextView tvTitle;
    @Bind(R.id.ivUserImage)
    public CircleImageView ivUserImage;
    @Bind(R.id.llUserImageContainer)
    public LinearLayout llUserImageContainer;
    @Bind(R.id.tvSubtitle)
    public TextView tvSubtitle;
    @Bind(R.id.ibAskForDate)
    public ImageButton ibAskForDate;
    @Bind(R.id.tvAskForDate)
    public TextView tvAskForDate;
    @Bind(R.id.ibSaveForLater)
    public ImageButton ibSaveForLater;
    @Bind(R.id.tvSaveForLater)
    public TextView tvSaveForLater;
    @Bind(R.id.llMainContainer)
    public LinearLayout llMainContainer;
    /**
     * Set true by newInstance and false by dismiss and onDismiss, so outside code can check
     * whether the popup is up.
     */
    public boolean active;

    protected BlurDialogEngine blurEngine;
    /**
     * Used in preference to loading the match's photo URL with Picasso.
     */
    protected Bitmap userImageBitmap;

    /**
     * Holds the most recent dialog from newInstance; releaseViews resets it to null.
     */
    protected static UserMatchedDialog instance;
    
    protected MatchedUserModel matchedUserModel;
    protected User user;
    /**
     * Kept so that a second ask-for-date click does not stack another unlock dialog on one that is
     * still showing.
     */
    protected UnlockChatDialog unlockChatDialog;
    /**
     * While true, every click is ignored; set when the unlock dialog or the detailed profile opens,
     * and cleared only by unlockChatReceiver.
     */
    boolean actionPending = false;


    public static UserMatchedDialog newInstance(MatchedUserModel matchedUserModel,
                                                User user, Bitmap userImage) {

        // Data is set straight on the fields of the new object rather than passed through an
        // arguments Bundle.
        instance = new UserMatchedDialog();
        instance.matchedUserModel = matchedUserModel;
        instance.user = user;
        instance.active = true;
        instance.userImageBitmap = userImage;
        return instance;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Adds the fragment with a plain transaction and commit instead of the base show method.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no match data the dialog dismisses itself but still returns an inflated view,
        // because onCreateView must return one.
        if (matchedUserModel != null) {

            UtilityClass.trackUserAction(this.getContext(), Constant.manUserMatch);

            blurEngine = new BlurDialogEngine(getActivity());
            blurEngine.setDownScaleFactor(4.0f);

            blurEngine.debug(false);
            blurEngine.setBlurActionBar(true);
            blurEngine.setBlurRadius(5);

            blurEngine.a = UtilityClass.getScreenWidth(getContext());
            blurEngine.b = UtilityClass.getContentHeight(getContext()) + UtilityClass.getStatusBarHeight(getContext()) +
                    UtilityClass.getActionBarHeight(getContext());

            // A transparent window background and no title leave only the layout drawn over the
            // blurred screen.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // The fragment, the dialog and outside touches are all made non-cancelable, so the
            // back key and a tap outside do not close the popup; only the buttons or code close
            // it.
            this.setCancelable(false);
            this.getDialog().setCancelable(false);
            this.getDialog().setCanceledOnTouchOutside(false);

            View view = inflater.inflate(2131361871, container, false);
            ButterKnife.bind(this, view);

            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // The minimum size equals the display size in pixels, so the layout fills the whole
            // screen.
            view.setMinimumWidth(size.x);
            view.setMinimumHeight(size.y);

            //ppply all views zize and postion
            this.applyLayout();
            //set click listeners
            registerClickListeners();

            new BackendCalls().trackScreen(getContext(), view, Constant.popupUserMatched, 100);

            return view;
        }
        else this.dismiss();
        return inflater.inflate(2131361871, container, false);
    }
    
    /**
     * Apply user interface values
     **/
    private void applyLayout() {

        int screenWidth = UtilityClass.getScreenWidth(getContext());
        int contentHeight = UtilityClass.getContentHeight(getContext());

        // The image is a square limited by both width and height; with width 1080 and content
        // height 1700 it is min(702, 765) = 702 px.
        int imageSize = (int) Math.min(screenWidth * imageWidthRatio, contentHeight * imageHeightRatio);
        int containerSize = (int) (screenWidth * containerWidthRatio);
        int buttonSize = (int) (screenWidth * buttonSizeRatio);
        int dateTextWidth = (int) (screenWidth * dateTextWidthRatio);
        int titleWidth = (int) (screenWidth * titleWidthRatio);
        int subtitleWidth = (int) (screenWidth * subtitleWidthRatio);

        UtilityClass.setLayoutSize(ivUserImage, imageSize, imageSize);
        UtilityClass.setLayoutSize(llUserImageContainer, containerSize, containerSize);
        UtilityClass.setLayoutSize(ibAskForDate, buttonSize, buttonSize);
        UtilityClass.setLayoutSize(ibSaveForLater, buttonSize, buttonSize);
        ivUserImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A bitmap passed to newInstance is shown right away; otherwise the photo URL loads
        // asynchronously into the view.
        if (userImageBitmap != null) {
            ivUserImage.setImageBitmap(userImageBitmap);
        } else if(matchedUserModel != null && matchedUserModel.getPhoto() != null) {
            Picasso.with(getContext()).load(matchedUserModel.getPhoto()).into(ivUserImage);
        }

        llMainContainer.setBackgroundResource(UtilityClass.getUserTypeBadgeDrawable(matchedUserModel.getInvitedUserType()));

        // The first letter of the first name is upper-cased; substring(0,1) needs a name of at
        // least one character.
        tvSubtitle.setText(String.format(getString(2131559036),
                matchedUserModel.getFirstName().substring(0,1).toUpperCase() + matchedUserModel.getFirstName().substring(1)));
        Typeface boldTypeface = Typeface.createFromAsset(getActivity().getAssets(),
                this.getResources().getString(primaryFontResId));
        Typeface subtitleTypeface = Typeface.createFromAsset(getActivity().getAssets(),
                this.getResources().getString(secondaryFontResId));
        Typeface buttonTypeface = Typeface.createFromAsset(getActivity().getAssets(),
                this.getResources().getString(tertiaryFontResId));

        // Each text gets the largest size up to its cap that fits its share of the screen width in
        // its font; both button labels share the ask-for-date size.
        int titleSize = UtilityClass.fitTextSizeWithPaint(tvTitle.getText().toString(), titleWidth,
                titleMaxSize, boldTypeface);
        int subtitleSize = UtilityClass.fitTextSizeWithPaint(tvSubtitle.getText().toString(), subtitleWidth,
                subtitleMaxSize, subtitleTypeface);
        int dateSize = UtilityClass.fitTextSizeWithPaint(tvAskForDate.getText().toString(), dateTextWidth,
                dateMaxSize, buttonTypeface);
        UtilityClass.applyFontToTextView(tvTitle, boldTypeface, titleSize);
        UtilityClass.applyFontToTextView(tvSubtitle, subtitleTypeface, subtitleSize);
        UtilityClass.applyFontToTextView(tvAskForDate, buttonTypeface, dateSize);
        UtilityClass.applyFontToTextView(tvSaveForLater, buttonTypeface, dateSize);

        //dynamic margins//
        tvTitle.measure(0, 0);
        // measure(0, 0) uses UNSPECIFIED specs, so the measured heights are the natural heights at
        // the new text sizes, read in the next step.
        tvSubtitle.measure(0, 0);
        tvAskForDate.measure(0, 0);

        // Leftover height is split into twelfths; e.g. 1700 - 777 - 237 - 240 = 446, and 446 / 12
        // = 37 px per unit, with integer division dropping the remainder.
        int contentMargins = UtilityClass.getContentHeight(getContext()) - containerSize -
                buttonSize - tvAskForDate.getMeasuredHeight() - tvTitle.getMeasuredHeight() - tvSubtitle.getMeasuredHeight();
        contentMargins /= 12;

        // The image container takes 2 units above and 3 below, the title 2.5 above, and each other
        // text 1 above.
        UtilityClass.setLinearMargins(llUserImageContainer, 0, 2 * contentMargins, 0, 3 * contentMargins);
        UtilityClass.setLinearMargins(tvAskForDate, 0, contentMargins, 0, 0);
        UtilityClass.setLinearMargins(tvSaveForLater, 0, contentMargins, 0, 0);
        UtilityClass.setLinearMargins(tvTitle, 0, (int) (2.5 * contentMargins), 0, 0);
        UtilityClass.setLinearMargins(tvSubtitle, 0, contentMargins, 0, 0);
    }

    /**
     * Both the icon and the label of each button share one handler, and so does the user image.
     */
    private void registerClickListeners() {
        ibAskForDate.setOnClickListener(this);
        tvAskForDate.setOnClickListener(this);
        ibSaveForLater.setOnClickListener(this);
        tvSaveForLater.setOnClickListener(this);
        ivUserImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The fade animation plays even when actionPending makes the click do nothing.
        v.startAnimation(UtilityClass.createFadeInAnimation());

        if(!actionPending) {
            switch (viewId) {

                case R.id.ibAskForDate:
                case R.id.tvAskForDate:

                    // If the chat is already open the chat starts at once; otherwise an unlock
                    // dialog is shown, unless one is already visible.
                    if (this.matchedUserModel.getChatOpen() == ChatOpen.CHAT_OPEN_YES) {
                        this.openChat();
                    }
                    else if (unlockChatDialog == null || !unlockChatDialog.isShown || unlockChatDialog.getDialog() == null
                            || !unlockChatDialog.getDialog().isShowing()) {

                        actionPending = true;
                        // The receiver is registered before the unlock dialog appears, so a reply
                        // sent while it is showing is not missed.
                        UtilityClass.registerLocalReceiver(this.getActivity(), unlockChatReceiver, "/unlock_chat");

                        // A photo still loading gives no bitmap yet.
                        unlockChatDialog = UnlockChatDialog.newInstanceForMatch(user, new Date(),
                                ivUserImage.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) ivUserImage.getDrawable()).getBitmap() : null,
                                DetailedProfileWorkflow.WORKFLOW_MATCH_AND_LOCK, this,
                                UserProfileManager.getInstance().getUserType());

                        unlockChatDialog.show(getFragmentManager(), UnlockChatDialog.class.getName());
                    }
                    break;

                case R.id.ibSaveForLater:
                case R.id.tvSaveForLater:

                    // Saving for later only closes the popup; no state changes here.
                    this.dismiss();
                    break;

                case R.id.ivUserImage:

                    // Default workflow; SILVER users get MATCH_DATE when the budget is below the
                    // max-drinks setting (budget 3 with max 5) and MATCH_AND_LOCK otherwise (5
                    // with max 5), and GOLD users get MATCH_INVITED.
                    DetailedProfileWorkflow workflowStep = DetailedProfileWorkflow.WORKFLOW_MATCH_DATE;
                    UserType currentUserType = UserProfileManager.getInstance().getUserType();
                    if (currentUserType == UserType.SILVER) {
                        workflowStep = matchedUserModel.getBudget() < DatabaseConstantVariable.getInstance().getMaxDrinks() ?
                                DetailedProfileWorkflow.WORKFLOW_MATCH_DATE : DetailedProfileWorkflow.WORKFLOW_MATCH_AND_LOCK;
                    } else if (currentUserType == UserType.GOLD) {
                        workflowStep = DetailedProfileWorkflow.WORKFLOW_MATCH_INVITED;
                    }
                    Intent detailedProfileIntent = new Intent(getActivity(), DetailedProfileActivity.class);
                    detailedProfileIntent.putExtra("workflowStep", workflowStep.getDetailedProfileWorkflowInt()); //workflow type
                    detailedProfileIntent.putExtra("matchlist_userID", matchedUserModel.getUserId());
                    // The matched user is put into the profile manager before the profile activity
                    // starts.
                    UserProfileManager.getInstance().setCurrentUser(user);

                    actionPending = true;
                    startActivityForResult(detailedProfileIntent, 0);
                    getActivity().overridePendingTransition(2130771989, 2130771990);
                    // The popup closes on its own after a delay read from an integer resource,
                    // instead of at once.
                    dismissAfterDelay();
            }
        }
    }

    /**
     * Handles the unlock result: it unregisters itself first, so it acts on one broadcast only. It
     * records the open-chat flag and the cost from the "unlockchatTMOcost" extra (0 when absent)
     * before openChat, because openChat's dismiss leads to releaseViews, which nulls
     * matchedUserModel.
     */
    private BroadcastReceiver unlockChatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this);
            }catch (IllegalArgumentException e) { e.printStackTrace(); }

            matchedUserModel.setChatFlag(ChatOpen.CHAT_OPEN_YES.getChatOpenInt());
            matchedUserModel.setTmoPaid(intent.getIntExtra("unlockchatTMOcost", 0));
            openChat();
            actionPending = false;
        }
    };

    /**
     * Open chat activity
     **/
    private void openChat() {

        // Started from the host activity, not this fragment, so the activity gets the result; the
        // popup is dismissed right after.
        Intent intentOpenChat = new Intent(getActivity(), UserChatActivity.class);
        intentOpenChat.putExtra("received_user_id", matchedUserModel.getUserId());
        getActivity().startActivityForResult(intentOpenChat, 0);
        getActivity().overridePendingTransition(2130772002, 2130772003);

        dismiss();
    }

    /** Auto exit after delay */
    public void dismissAfterDelay() {

        // The Handler is bound to the calling thread's Looper, so dismiss runs on that thread
        // after the delay.
        Runnable popupRunnable = new Runnable() {
            @Override
            public void run() {
                UserMatchedDialog.this.dismiss();
            }
        };
        new Handler().postDelayed(popupRunnable, getResources().getInteger(2131296256));
    }

    /**
     * Release all dialog views
     **/
    public void releaseViews() {

        // The receiver may already be gone if onReceive removed it; the catch lets the nulling
        // below go ahead if the unregister throws.
        try {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(unlockChatReceiver);
        }catch (IllegalArgumentException e) { e.printStackTrace(); }
        tvTitle = null;
        ivUserImage = null;
        tvSubtitle = null;
        ibAskForDate = null;
        tvAskForDate = null;
        ibSaveForLater = null;
        tvSaveForLater = null;
        llMainContainer = null;

        // Once this has run, the model and user are null, so later code in this object must not
        // read them.
        matchedUserModel = null;
        user = null;
        instance = null;
    }

    @Override
    public void dismiss() {

        // dismissAllowingStateLoss is tried first so dismissing after saved state does not stop
        // the flow; plain dismiss is only the fallback when it throws, and the views are released
        // after either.
        active = false;
        try {
            super.dismissAllowingStateLoss();
        } catch (Exception e) {
            super.dismiss();
        }
        releaseViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // the blur engine is only created when a matched user was set
        if (blurEngine != null) {
            // The engine gets the retain-instance flag as its resume argument.
            blurEngine.onResume(getRetainInstance());
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        active = false;
        super.onDismiss(dialogInterface);
        // The engine is told about the dismiss after the base class handles it.
        if (blurEngine != null) {
            blurEngine.onDismiss();
        }
    }

    @Override
    public void onDestroy() {
        try {
            // The receiver is unregistered again here in case the fragment is destroyed without
            // going through dismiss.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(unlockChatReceiver);
        }catch (IllegalArgumentException e) { e.printStackTrace(); }
        super.onDestroy();
        if (blurEngine != null) {
            blurEngine.onDestroy();
        }
    }

    @Override
    public void onDestroyView() {
        // Clearing the dismiss message means the dialog being torn down with the view does not
        // send the dismiss callback to this fragment.
        if (getDialog() != null) {
            getDialog().setDismissMessage(null);
        }

        super.onDestroyView();
    }
}
