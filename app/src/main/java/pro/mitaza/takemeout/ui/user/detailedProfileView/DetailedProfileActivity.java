/*
 * Renders one user's profile screen (photo pager, name and age headline, job line, VIP tile and a
 * bottom bar of actions) in a layout chosen by the DetailedProfileWorkflow passed in the intent.
 * onCreate reads the extras and the current user from UserProfileManager, then builds views,
 * sizes, listeners and pager in that order, since each later step reads what the earlier one set.
 * Clicks go through onClick to per-workflow handlers. Those handlers open dialogs or finish with
 * numeric result codes for the caller. Dialog outcomes come back through local broadcast
 * receivers, registered just before each dialog is shown and unregistered on finish.
 */
package pro.mitaza.takemeout.ui.user.detailedProfileView;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import pl.droidsonroids.gif.GifDrawable;

import pro.mitaza.takemeout.R;
import pro.mitaza.takemeout.common.Constant;
import pro.mitaza.takemeout.common.networking.model.BackendCalls;
import pro.mitaza.takemeout.common.networking.model.response.MatchedUserModel;
import pro.mitaza.takemeout.common.networking.model.response.User;
import pro.mitaza.takemeout.common.networking.model.response.UserPhoto;
import pro.mitaza.takemeout.common.user_profile_manager.InternalStorageOperations;
import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;
import pro.mitaza.takemeout.common.utils.enumerations.CanForceChat;
import pro.mitaza.takemeout.common.utils.enumerations.ChatOpen;
import pro.mitaza.takemeout.common.utils.enumerations.DetailedProfileWorkflow;
import pro.mitaza.takemeout.common.utils.enumerations.UIType;
import pro.mitaza.takemeout.common.utils.enumerations.UserRestricted;
import pro.mitaza.takemeout.common.utils.enumerations.UserType;
import pro.mitaza.takemeout.common.utils.enumerations.VIPStatus;
import pro.mitaza.takemeout.common.utils.helper.MyLifecycleHandler;
import pro.mitaza.takemeout.common.utils.helper.UtilityClass;
import pro.mitaza.takemeout.common.utils.helper.XpEdgeEffect;
import pro.mitaza.takemeout.ui.popups.AdjustBudgetDialog;
import pro.mitaza.takemeout.ui.popups.DateOptionsDialog;
import pro.mitaza.takemeout.ui.popups.ForceChatDialog;
import pro.mitaza.takemeout.ui.popups.ReportUserDialog;
import pro.mitaza.takemeout.ui.popups.UnlockChatDialog;
import pro.mitaza.takemeout.ui.popups.UnmatchUserDialog;
import pro.mitaza.takemeout.ui.popups.place_information_dialog.PlaceInformationDialog;
import pro.mitaza.takemeout.ui.popups.swipe_buget_information_dialog.SwipeBudgetInformationDialog;
import pro.mitaza.takemeout.ui.user.chat.activity.UserChatActivity;
import pro.mitaza.takemeout.ui.user.editProfileMenu.UserEditProfileActivity;
import pro.mitaza.takemeout.ui.user.settingsMenu.placesChooseLocation.PlacesChooseLocation;
import pro.mitaza.takemeout.ui.views.floatingbutton.FloatingActionButton;

/** This class is the detailed profile activity.
 * It shows the picture of the user and the all the information, such as:
 * name, age, job, headline and bio. */
public class DetailedProfileActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Each dialog field keeps the last instance shown, so the matching open method can skip
     * creating a second one while that instance is still on screen.
     */
    AdjustBudgetDialog adjustBudgetDialog;
    ReportUserDialog reportUserDialog;
    UnmatchUserDialog unmatchUserDialog;
    UnlockChatDialog unlockChatDialog;
    SwipeBudgetInformationDialog swipeBudgetInfoDialog;
    ForceChatDialog forceChatDialog;
    DateOptionsDialog dateOptionsDialog;
    /**
     * Index of this profile's entry in the manager's matched-user list, or -1 when the workflow
     * has no match entry or none was found; finishUnmatched sends it back to the caller.
     */
    protected int matchPosition;
    /**
     * Built in initPhotoPager; releaseResources calls its release() and then drops it.
     */
    public PhotosAdapter photosAdapter;

    //ratios
    public final double topBarRatio = 0.12, gapRatio = 0.02, iconRatio = 0.16, fullWidthRatio = 0.80, thumbWidthRatio = 0.6,
            thirdRatio = 0.3333333333333333,shadowSize = 4, buttonRatio = 0.8,sixthRatio = 0.1666666666666666667, zoomFactor = 1.1,
            dividerRatio = 0.3333333333333333, ninthRatio = 0.1111111111111111;
    //font sizes
    public final int maxNameChars = 40, titleTextSp = 22;
    public final int maxCaptionSize = 110, maxTitleSize = 120, textSpLarge = 18;
    public final int textSpMedium = 16, textSpSmall = 14, textSpBig=18;
    /**
     * Upper bound on characters of the job line shown under the name.
     */
    public final int maxBioChars = 40;
    public final double overlayRatio = 0.2;

    /**
     * Raw resource ids of string entries holding font asset paths; each is resolved with getString
     * and passed to Typeface.createFromAsset. Several fields share one id.
     */
    public final int primaryFontRes = 2131558404;
    public final int secondaryFontRes = 2131558404;
    public final int tertiaryFontRes = 2131558404;
    public final int thinFontRes = 2131558403;
    public final int accentFontRes = 2131558410;
    public final int boldFontRes = 2131558404;

    private TextView titleView;
    private ImageButton reportButton;
    private TextView pageCounter;
    private LinearLayout pageCounterLayout,bottomLayout;
    private TextView headlineText,bioText,nameText,subtitleText;
    private ScrollView scrollView;
    private LinearLayout contentLayout;
    private ViewPager photoPager;
    private LinearLayout vipLayout;
    private TextView vipText;

    private ImageView leftActionIcon;
    private RelativeLayout fabLayout;
    private FloatingActionButton actionButton;

    private ImageView leftButtonImage,rightButtonImage;
    private TextView leftActionText, bottomActionText;
    private RelativeLayout buttonsLayout,actionLayout,leftActionLayout, forceChatLayout;
    private LinearLayout bottomBarLayout;
    private Button photoActionButton;

    /**
     * Set in onCreate and read by almost every sizing and click method to choose labels, icons and
     * actions.
     */
    private DetailedProfileWorkflow workflow;
    private User user;
    /**
     * Entry from the manager's matched list in the three match workflows; showUnmatchDialog builds
     * one from user if it is still null.
     */
    private MatchedUserModel matchedUser;

    /**
     * Slot in the manager's places array that onPositionChanged blanks; onActivityResult writes
     * the chosen city back into the same slot.
     */
    private int selectedPlaceIndex;
    /**
     * Starts as a 1x1 bitmap from initPhotoPager and is replaced by the first photo's bitmap once
     * it loads; dialogs receive it, and the force-chat receivers cache it under the user's image
     * key.
     */
    private Bitmap currentBitmap;

    /**
     * budgetChanged makes onBackPressed return the points; searchByTmoId switches the profile
     * actions to direct backend calls; comingFromChat makes opening the chat just close this
     * screen.
     */
    private boolean budgetChanged=false, searchByTmoId=false,comingFromChat=false;
    /**
     * Filled by CustomGIFTarget with each downloaded photo keyed by its URL, and handed to
     * FullPictureFragment so the full-screen view can reuse those bitmaps.
     */
    public HashMap<String,Bitmap> photoBitmapCache = new HashMap<>();

    @Override
    public void onCreate(Bundle levaesInstance) {
        super.onCreate(levaesInstance);

        //preload the profile manager
        UserProfileManager.getInstance().initManagers(getApplicationContext());
        MyLifecycleHandler.inForeground=false;
        //set content
        setContentView(R.layout.activity_detailed_profile);

        // All three extras have defaults, so a bare intent opens the SHOWPROFILES workflow with no
        // search messages.
        comingFromChat = getIntent().getBooleanExtra("comingFromChatView", false);
        searchByTmoId = getIntent().getBooleanExtra("searchByTMOID", false);
        int ordinal = getIntent().getIntExtra("workflowStep", DetailedProfileWorkflow.WORKFLOW_SHOWPROFILES.getDetailedProfileWorkflowInt());
        user = UserProfileManager.getInstance().getCurrentUser();
        // Without a current user the screen closes at once, and none of the views, workflow or
        // pager are set up.
        if (user==null) {
            finishAndUnregister();
        } else {
            //add custom content, set workflow etc.
            addPlaceholderPhoto();
            //init elements
            initViews();
            // addPlaceholderPhoto has already run at this point, so user.getPhotos() is non-null
            // and non-empty for the page counter and the pager.
            if (!searchByTmoId) {
                // Turns the int extra back into the enum; the page counter, bottom bar and adapter
                // all depend on this value.
                workflow = DetailedProfileWorkflow.valueOf(ordinal);
                // Only the three match workflows look up a match entry. A -1 from indexOfUser,
                // also the extra's default id, leaves matchedUser null.
                if (workflow == DetailedProfileWorkflow.WORKFLOW_MATCH_DATE || workflow == DetailedProfileWorkflow.WORKFLOW_MATCH_AND_LOCK || workflow == DetailedProfileWorkflow.WORKFLOW_MATCH_INVITED) {
                    matchPosition = UserProfileManager.getInstance().getMatchedUsers().indexOfUser(getIntent().getLongExtra("matchlist_userID", -1));
                    if(matchPosition!=-1) matchedUser = (MatchedUserModel) UserProfileManager.getInstance().getMatchedUsers().getMatchedUserList().get(matchPosition);
                } else {
                    // Every other workflow marks the absence of a match entry with -1, which
                    // unmatchReceiver passes on unchanged.
                    matchPosition = -1;
                }
            } else {
                // A profile reached by id search is always treated as a normal browse profile. Of
                // the two messages, only the first one that differs from the global_no_content
                // string is shown.
                workflow = DetailedProfileWorkflow.WORKFLOW_SHOWPROFILES;
                String searchByTmoIDMessage1 = getIntent().getStringExtra("searchByTMOID_MESSAGE1");
                String searchByTmoIDMessage2 = getIntent().getStringExtra("searchByTMOID_MESSAGE2");
                if (!searchByTmoIDMessage1.equals(getResources().getString(R.string.global_no_content))) {
                    UtilityClass.showMessageAndGetDuration(this, searchByTmoIDMessage1);
                } else if (!searchByTmoIDMessage2.equals(getResources().getString(R.string.global_no_content))) {
                    UtilityClass.showMessageAndGetDuration(this, searchByTmoIDMessage2);
                }
            }
            //add custom elements, sizing
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            // resizeElements must follow the workflow choice because setupTopBar and
            // setupBottomBar branch on it. The listeners that follow need the bottom-bar views
            // that setupBottomBar creates.
            resizeElements();
            //listeners
            setListeners();
            //pager adapter
            initPhotoPager();
        }
    }

    /** This method initializes all the elements of the detailed profile. */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.act_detailedprofile_textview_title);
        pageCounterLayout = (LinearLayout) findViewById(R.id.act_detailedprofile_pager_page_layout);
        reportButton = (ImageButton) findViewById(R.id.act_detailedprofile_pager_button_report);
        pageCounter = (TextView) findViewById(R.id.act_detailedprofile_pager_page_counter);
        bottomLayout = (LinearLayout) findViewById(R.id.act_detailedprofile_layout_bottom);

        headlineText = (TextView) findViewById(R.id.act_detailedprofile_textview_headline);
        bioText = (TextView) findViewById(R.id.act_detailedprofile_textview_bio);
        nameText = (TextView) findViewById(R.id.act_detailedprofile_textview_name);
        subtitleText = (TextView) findViewById(R.id.act_detailedprofile_textview_subtitle);


        scrollView = (ScrollView) findViewById(R.id.act_detailed_profile_scrollview);
        contentLayout = (LinearLayout) findViewById(R.id.act_detailedprofile_pager_content);
        photoPager = (ViewPager) findViewById(R.id.act_detailedprofile_pager);



        // The pager's over-scroll glow is tinted with the secondary color of the viewed user's
        // type.
        XpEdgeEffect.setEdgeGlowColor(photoPager, UtilityClass.getUserTypeSecondaryColor(user.getUserType(), getApplicationContext()));

        vipLayout = (LinearLayout) findViewById(R.id.act_detailedprofile_vip_layout);
        vipText = (TextView) findViewById(R.id.act_detailedprofile_vip_textview);

        buttonsLayout = (RelativeLayout) findViewById(R.id.act_detailedprofile_layout_buttons);
        bottomBarLayout = (LinearLayout) findViewById(R.id.act_detailedprofile_layout_bottom_bar);

    }

    /** This method properly resizes and positions all the elements. */
    private void resizeElements() {
        // Both sizes come from UtilityClass as doubles and are cut to int for layout params.
        double width = UtilityClass.getScreenWidth(this);
        double height = UtilityClass.getContentHeight(this);



        contentLayout.getLayoutParams().width = (int) width;
        contentLayout.getLayoutParams().height = (int) height;

        photoPager.getLayoutParams().width = (int)width;
        // Width divided by 0.75 gives a 3:4 portrait frame; a 1080 px wide screen gets a 1440 px
        // tall pager. PhotosAdapter uses the same ratio for each page.
        photoPager.getLayoutParams().height = (int)(width/0.75);

        setupTopBar();
        setupTextViews(width);
        setupBottomBar(width, height);
    }

    /** This method sets the sizes of the topbar: page counter, report button and page indicator. */
    private void setupTopBar() {
        // The counter strip loses one padding at top and bottom, and the icon loses another; with
        // a 60 px top bar and 8 px padding the strip is 44 px and the icon 28 px.
        int padding = (int) getResources().getDimension(R.dimen.global_padding)/2;
        int topBarHeight = (int) getResources().getDimension(R.dimen.detailed_profile_topbar_height);
        int topBarCounterHeight = topBarHeight-2*padding;
        int iconSize = topBarCounterHeight-2*padding;

        //set the page count
        String content = workflow==DetailedProfileWorkflow.WORKFLOW_SHOWPROFILES || workflow == DetailedProfileWorkflow.WORKFLOW_QUICK_PROFILE ? "1/"+(user.getPhotos().size()+1) :  "1/"+user.getPhotos().size();

        Typeface tf = Typeface.createFromAsset(getAssets(), getResources().getString(primaryFontRes));
        // Converts titleTextSp to pixels with the same density rounding used throughout.
        int finalFontSize = (int) (titleTextSp * getResources().getDisplayMetrics().density + 0.5f);

        //setup the page counter
        UtilityClass.applyFontToTextView(pageCounter,tf,finalFontSize);
        // In SHOWPROFILES and QUICK_PROFILE the adapter appends one extra full-picture page, so
        // the total is one more than the photo count; three photos show "1/4".
        pageCounter.setText(content);
        pageCounterLayout.getLayoutParams().height = topBarCounterHeight;

        pageCounterLayout.setBackgroundResource(UtilityClass.getUserTypeBadgeDrawable(user.getUserType()));
        // Alpha 51 out of 255 leaves the badge at about a fifth of full opacity behind the
        // counter.
        pageCounterLayout.getBackground().setAlpha(51);

        //setup the report button/title (if edit profile)
        tf = Typeface.createFromAsset(getAssets(), getResources().getString(2131558402));

        // The title gets its size from fitTextSizeWithPaint, called with its text, iconSize and
        // 200. It is then made iconSize wide and as tall as the counter strip.
        finalFontSize = UtilityClass.fitTextSizeWithPaint(titleView.getText().toString(), iconSize, 200, tf);
        UtilityClass.applyFontToTextView(titleView,tf,finalFontSize);
        UtilityClass.setLayoutSize(titleView, iconSize, topBarCounterHeight);
        UtilityClass.setMargins(titleView, padding, padding, 0, 0);
        UtilityClass.setLayoutSize(reportButton, iconSize, iconSize);
        UtilityClass.setMargins(reportButton, 0, padding, padding, 0);

        //hide the report button in edit profile or if the user is already reported
        if(workflow==DetailedProfileWorkflow.WORKFLOW_EDIT_PROFILE || user.isReported()) {
            reportButton.setVisibility(View.INVISIBLE);
        }
    }

    /** This method sets all textviews' sizes. */
    private void setupTextViews(double width) {
        Typeface nameTypeface = Typeface.createFromAsset(getAssets(), getResources().getString(primaryFontRes));
        Typeface bioTypeface = Typeface.createFromAsset(getAssets(), getResources().getString(secondaryFontRes));
        Typeface headlineTypeface = Typeface.createFromAsset(getAssets(), getResources().getString(tertiaryFontRes));
        Typeface subtitleTypeface = Typeface.createFromAsset(getAssets(), getResources().getString(thinFontRes));

        int padding = (int) getResources().getDimension(R.dimen.global_padding);
        int textPadding = padding/2;

        // Five paddings are removed from the screen width to give the job line's text width.
        int maxTextWidth = (int)(width-5*padding);

        //scrollview
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        contentLayout.setVerticalScrollBarEnabled(true);

        //set the descriptive texts
        nameText.getLayoutParams().width = (int)(width-2*padding);
        subtitleText.getLayoutParams().width = (int)(width-2*padding);
        // Caption and name sizes are fixed sp values turned into pixels, not fitted to the text.
        int finalCaptionSize = (int) (textSpSmall * getResources().getDisplayMetrics().density + 0.5f);
        int finalNameSize = (int) (textSpMedium * getResources().getDisplayMetrics().density + 0.5f);
        UtilityClass.applyFontToTextView(nameText,nameTypeface,finalNameSize);
        UtilityClass.applyFontToTextView(subtitleText,subtitleTypeface,finalCaptionSize);
        UtilityClass.setMargins(nameText,padding,0,0,0);
        UtilityClass.setMargins(subtitleText,padding,0,0,0);
        nameText.setText(UtilityClass.getUserTypeLabel(user.getUserType(), this));
        subtitleText.setText(user.getAbout());
        // measure(0, 0) uses UNSPECIFIED specs, so each view reports its natural size from the
        // text just set.
        nameText.measure(0, 0);
        subtitleText.measure(0, 0);

        //job/bio
        if(user.getRawJob().length() > 0) {
            int minValue = Math.min(maxBioChars, user.getJob().length());
            String content = user.getJob().substring(0, minValue);
            bioText.setText(content);
            finalCaptionSize = UtilityClass.fitTextSizeWithPaint(content, maxTextWidth, (int) (textSpLarge * getResources().getDisplayMetrics().density + 0.5f), bioTypeface);
            UtilityClass.applyFontToTextView(bioText, bioTypeface, finalCaptionSize);
            UtilityClass.setMargins(bioText, padding, 0, 0, textPadding);
            bioText.measure(0, 0);
        } else {
            bioText.setVisibility(View.GONE);
        }

        //headline
        String text = user.getFirstName().toUpperCase()+", "+user.getAge();
        // The headline is "FIRSTNAME, age"; a " >" suffix marks it as tappable, and toggleHeadline
        // relies on this exact format to switch back.
        if(UserProfileManager.getInstance().isVip() || workflow == DetailedProfileWorkflow.WORKFLOW_EDIT_PROFILE) text+=" >";
        headlineText.getLayoutParams().width = (int)(width-2*padding);
        // The headline size starts from textSpBig in pixels and is fitted to the headline's width
        // less two paddings.
        finalCaptionSize = UtilityClass.fitTextSizeWithPaint(text, headlineText.getLayoutParams().width, (int) (textSpBig * getResources().getDisplayMetrics().density + 0.5f), headlineTypeface);
        UtilityClass.applyFontToTextView(headlineText,headlineTypeface,finalCaptionSize);
        UtilityClass.setMargins(headlineText,padding,2*textPadding,0,textPadding);
        headlineText.setText(text);
        headlineText.measure(0, 0);

        //if the user is a vip, show the tile
        if(user.getVipStatus()== VIPStatus.VIP_YES) {
            int vipTextSize;
            // The VIP tile takes a third of the screen width and fits its text into half of that;
            // the headline's bottom margin is halved so it sits closer to the tile.
            int vipLayoutWidth = (int)(width/3f);
            vipLayout.setVisibility(View.VISIBLE);
            vipTextSize = UtilityClass.fitTextSizeWithPaint(vipText.getText().toString(), vipLayoutWidth/2, 150, headlineTypeface);
            UtilityClass.applyFontToTextView(vipText,headlineTypeface,vipTextSize);
            vipLayout.getLayoutParams().width= vipLayoutWidth;
            UtilityClass.setMargins(vipLayout,padding,0,0,textPadding/2);
            UtilityClass.setMargins(headlineText,padding,2*textPadding,0,textPadding/2);
        } else {
            vipLayout.setVisibility(View.GONE);
        }

        if(user.getRawAbout().length() > 0) {
            int sHeight = nameText.getMeasuredHeight()+subtitleText.getMeasuredHeight();
        }
    }

    /** This method sets the sizes of the bottom bar elements. */
    private void setupBottomBar(double width, double height) {
        // Bar sizes scale with content height; at 1600 px the button is 192 px and the gap 32 px,
        // so the bar and the bottom padding of the content are both 256 px.
        int buttonHeight = (int) (topBarRatio* height);
        int siblingMargin  = (int) ((gapRatio* height));

        //keep the content above the bottom bar
        UtilityClass.setPadding(bottomLayout,0,0,0,siblingMargin*2+buttonHeight);

        // The bar height equals the content's bottom padding set just above, so the last text row
        // stays visible above the buttons.
        bottomBarLayout.getLayoutParams().height = siblingMargin*2+buttonHeight;

        UIType rType = UIType.LAYOUT; //relativeLayout

        //main button layout parameters
        int circleShadowSize = buttonHeight;

        //main button text padding
        int textPadding = (int)(iconRatio*circleShadowSize);

        // At a 192 px button height the side icons are 142 px (192 / 1.35, cut to int).
        int iconSizeSmall = (int) (buttonHeight / 1.35);
        // A sixth of the width left beside the central button; on a 1080 px screen with a 192 px
        // button this is 148 px.
        int siblingPadding = (int)((width-circleShadowSize)*sixthRatio);

        // The centered layout carries the fab id that onClick maps to openInviteDialog; the button
        // inside is not clickable, so taps land on this layout.
        fabLayout = (RelativeLayout) UtilityClass.addLayoutElement(this, buttonsLayout, fabLayout, buttonHeight, RelativeLayout.CENTER_HORIZONTAL,0,0,rType,R.id.act_detailedprofile_imagebutton_fab);
        int iconSize = (int) (buttonHeight);
        actionButton = new FloatingActionButton(this);

        actionButton.setBackgroundRessource(UtilityClass.getUserTypeBackgroundDrawable(user.getUserType()));
        fabLayout.addView(actionButton);
        UtilityClass.setLayoutSize(actionButton,iconSize,iconSize);

        actionButton.setCircleSize(iconSize);
        actionButton.setClickable(false);

        // In edit profile the star reflects the user's maximum points with the edit workflow;
        // elsewhere it shows current points as in the browse workflow.
        if(workflow == DetailedProfileWorkflow.WORKFLOW_EDIT_PROFILE) {
            actionButton.setIcon(UtilityClass.getStarIconForWorkflow(user.getMaxPoint(), workflow));
        } else {
            actionButton.setIcon(UtilityClass.getStarIconForWorkflow(user.getPoints(), DetailedProfileWorkflow.WORKFLOW_SHOWPROFILES));
        }


        // rightLabel and iconRightId drive the action placed at the bar's left edge, whose icon
        // sends clicks to onMainButtonClicked. EDIT_PROFILE and QUICK_PROFILE leave the label
        // empty, so that action is not created.
        int iconRightId = 0;
        String rightLabel = "";
        if (user.getUserType() == UserType.GOLD && user.getCanForceChat() == CanForceChat.CAN_FORCE_CHAT_YES && workflow == DetailedProfileWorkflow.WORKFLOW_SHOWPROFILES) {
            rightLabel = getResources().getString(R.string.user_detailed_profile_message_forcechat_button_send);
            iconRightId = R.drawable.checkeredflag;
            UtilityClass.trackUserAction(getApplicationContext(), Constant.EVENT_PROFILE_ACTIONS_SHOWN);
        } else if (workflow == DetailedProfileWorkflow.WORKFLOW_SHOWPROFILES) {
            rightLabel = getResources().getString(R.string.global_ignore);
            iconRightId = R.drawable.match_list_deletebutton;
            UtilityClass.trackUserAction(getApplicationContext(), Constant.EVENT_PROFILE_ACTIONS_SHOWN);
        } else if (workflow == DetailedProfileWorkflow.WORKFLOW_MATCH_AND_LOCK) {
            rightLabel = getResources().getString(R.string.global_unmatch);
            iconRightId = R.drawable.match_list_unmatchbutton;
        } else if (workflow == DetailedProfileWorkflow.WORKFLOW_MATCH_DATE || workflow == DetailedProfileWorkflow.WORKFLOW_MATCH_INVITED) {
            rightLabel = getResources().getString(R.string.user_detailed_profile_message_date_button_message);
            iconRightId = R.drawable.match_list_messagebutton;
        } else if (workflow == DetailedProfileWorkflow.WORKFLOW_INVITATION_SENT) {
            rightLabel = getResources().getString(R.string.global_cancel);
            iconRightId = R.drawable.match_list_deletebutton;
        } else if (workflow == DetailedProfileWorkflow.WORKFLOW_INVITATION_RECEIVED) {
            rightLabel = getResources().getString(R.string.user_detailed_profile_message_date_button_decline);
            iconRightId = R.drawable.match_list_deletebutton;
        }

        // The right-aligned layout holds either the two force-chat buttons or the single labelled
        // action chosen below.
        actionLayout = (RelativeLayout) UtilityClass.addLayoutElement(this, buttonsLayout, actionLayout, buttonHeight, RelativeLayout.ALIGN_PARENT_RIGHT,0,0,UIType.LAYOUT,R.id.act_detailedprofile_layout_actionbutton_left);

        int iconId = 0;
        String leftLabel = "";

        // Gold users who can force a chat while browsing get two round buttons in place of a
        // labelled action. The left one goes to onSecondButtonClicked (primary action) and the
        // right one to onThirdButtonClicked (secondary action).
        if(user.getUserType() == UserType.GOLD && user.getCanForceChat() == CanForceChat.CAN_FORCE_CHAT_YES && workflow == DetailedProfileWorkflow.WORKFLOW_SHOWPROFILES) {
            // Twice the gap between a circle of radius siblingPadding and its inscribed square's
            // half-side; for 148 px this is 2 * (148 - 104.65), about 86.7 px.
            double smallerInner = ((siblingPadding)-(siblingPadding/Math.sqrt(2)))*2;
            forceChatLayout = (RelativeLayout) UtilityClass.addLayoutElement(this,actionLayout,forceChatLayout,buttonHeight,RelativeLayout.ALIGN_PARENT_RIGHT,0,0,UIType.LAYOUT,R.id.act_detailedprofile_layout_forcechat);

            // Width is a sixth of the button plus 1.75 sibling paddings; 192 / 6 + 1.75 * 148
            // gives 291 px.
            forceChatLayout.getLayoutParams().width= (int) (circleShadowSize/6.0+1.75*siblingPadding);

            // circleShadowSize / siblingPadding and siblingPadding / 6 are int divisions; for 192
            // and 148 that is 1 * 24, plus 86.7, giving a 110 px background.
            int circleBgSize = (int) ((circleShadowSize/siblingPadding* (siblingPadding/6))+(smallerInner));
            forceChatLayout.getLayoutParams().height = buttonHeight;

            RelativeLayout forceChatBackgroundLayout = new RelativeLayout(this);
            rType = UIType.LAYOUT;
            forceChatBackgroundLayout = (RelativeLayout) UtilityClass.addLayoutElement(this, forceChatLayout, forceChatBackgroundLayout, buttonHeight, RelativeLayout.CENTER_HORIZONTAL,0,0,rType,R.id.act_detailedprofile_layout_forcechat_background);

            forceChatBackgroundLayout.getLayoutParams().width=circleBgSize;
            forceChatBackgroundLayout.getLayoutParams().height=buttonHeight;

            UIType buttonType = UIType.BUTTON;

            leftButtonImage = (ImageView) UtilityClass.addLayoutElement(this, forceChatLayout, leftButtonImage, siblingPadding, RelativeLayout.ALIGN_PARENT_LEFT,0,0,buttonType,R.id.act_detailedprofile_button_forcechat_left);
            rightButtonImage = (ImageView) UtilityClass.addLayoutElement(this, forceChatLayout, rightButtonImage, siblingPadding, RelativeLayout.ALIGN_PARENT_RIGHT,0,RelativeLayout.ALIGN_PARENT_BOTTOM,buttonType,R.id.act_detailedprofile_button_forcechat_right);

            UtilityClass.applyTypeResourceBackground(forceChatBackgroundLayout, getApplicationContext(), R.drawable.match_listitem_action_layout, user.getUserType());

            UtilityClass.applyTypeResourceBackground(leftButtonImage,getApplicationContext(), R.drawable.match_list_deletebutton, user.getUserType());
            UtilityClass.applyTypeResourceBackground(rightButtonImage,getApplicationContext(), 2131165365, user.getUserType());

            leftButtonImage.setScaleType(ImageView.ScaleType.FIT_XY);
            rightButtonImage.setScaleType(ImageView.ScaleType.FIT_XY);

            // Right padding of a third of the space between the central button and this layout:
            // (540 - 96 - 291) / 3 is 51 px on a 1080 px screen.
            UtilityClass.setPadding(actionLayout,0,0,(int)((width/2.0-circleShadowSize/2.0-forceChatLayout.getLayoutParams().width)/3.0),0);
        } else if(workflow == DetailedProfileWorkflow.WORKFLOW_SHOWPROFILES) {
            leftLabel = getResources().getString(R.string.user_detailed_profile_message_button_message);
            iconId = 2131165365;
        } else if (workflow == DetailedProfileWorkflow.WORKFLOW_EDIT_PROFILE) {
            iconId = R.drawable.detailedprofileview_editprofile;
            leftLabel = getResources().getString(R.string.user_detailed_profile_edit_profile_short);
        } else if (workflow==DetailedProfileWorkflow.WORKFLOW_INVITATION_SENT && user.getCanForceChat()==CanForceChat.CAN_FORCE_CHAT_YES) {
            iconId = R.drawable.checkeredflag;
            leftLabel = getResources().getString(R.string.user_detailed_profile_message_forcechat_button_send);
        } else if (workflow == DetailedProfileWorkflow.WORKFLOW_INVITATION_RECEIVED) {
            iconId = R.drawable.match_list_messagebutton;
            leftLabel = getResources().getString(R.string.user_detailed_profile_message_date_button_message);
        } else if (workflow == DetailedProfileWorkflow.WORKFLOW_INVITATION_SENT) {
            iconId = 0;
            leftLabel = "";
        } else {
            leftLabel = getResources().getString(R.string.user_detailed_profile_message_date_button_send);
            iconId = 2131165360;
        }

        int sizeButtons;

        // The label size is found in two passes. A fixed sample text is fitted into textPadding
        // from size 40. The decline label is then fitted into two button heights, starting from
        // that result. tWidth is later applied to both action labels so they match.
        String placeholderText = "RANDOM TEXT";
        int maxWidth = textPadding;
        int fontTextSize = 40;

        //measure the font size of the button labels
        Typeface tp = Typeface.createFromAsset(getAssets(), getResources().getString(2131558408));
        long iWidth = UtilityClass.fitTextSizeWithPaint(placeholderText, maxWidth, fontTextSize, tp);
        long tWidth = UtilityClass.fitTextSizeWithPaint(getResources().getString(R.string.user_detailed_profile_message_date_button_decline), 2* buttonHeight, (int) iWidth, tp);

        // The single action is built only when no force-chat buttons exist and a label was chosen.
        // Its icon reuses the force-chat-left id, so clicks route to onSecondButtonClicked.
        if(forceChatLayout==null && leftLabel.length()>1) {
            sizeButtons = iconSizeSmall;
            leftButtonImage = (ImageView) UtilityClass.addLayoutElement(this, actionLayout, leftButtonImage, iconSizeSmall, RelativeLayout.CENTER_HORIZONTAL,0,0,UIType.BUTTON,R.id.act_detailedprofile_button_forcechat_left);
            UIType buttonType = UIType.TEXTVIEW;
            int textHeight = 2* sizeButtons;
            bottomActionText = (TextView) UtilityClass.addLayoutElement(this, actionLayout, bottomActionText, textHeight, RelativeLayout.BELOW,R.id.act_detailedprofile_button_forcechat_left,RelativeLayout.CENTER_HORIZONTAL,buttonType,R.id.act_detailedprofile_textview_action_detail);
            UtilityClass.applyTypeResourceBackground(leftButtonImage, getApplicationContext(), iconId, user.getUserType());

            bottomActionText.setText(leftLabel);

            bottomActionText.setTextColor(UtilityClass.getUserTypeDefaultColor(user.getUserType()));

            bottomActionText.setSingleLine(true);

            // Horizontal gap for the single action: (540 - 288) / 3 is 84 px on a 1080 px screen
            // with a 192 px button; the top padding centers the smaller icon within the bar.
            int gap = (int) ((width/2f-buttonHeight*1.5f)/3);
            UtilityClass.setPadding(actionLayout,0, (buttonHeight-iconSizeSmall)/2,gap,0);
            // textPadding is 16% of the button height, so a 192 px button with a 32 px gap leaves
            // 32 - 30 = 2 px below the label.
            bottomActionText.setPadding(0,0,0,siblingMargin-textPadding);
        }

        if(rightLabel.length()>1) {

            // Its icon carries the main-button-left id, which onClick maps to onMainButtonClicked.
            leftActionLayout = (RelativeLayout) UtilityClass.addLayoutElement(this, buttonsLayout, leftActionLayout, buttonHeight, RelativeLayout.ALIGN_PARENT_LEFT,0,0,UIType.LAYOUT,R.id.act_detailedprofile_main_layout_left);

            leftActionIcon = (ImageView) UtilityClass.addLayoutElement(this, leftActionLayout, leftActionIcon, iconSizeSmall, RelativeLayout.CENTER_HORIZONTAL,0,0,UIType.BUTTON,R.id.act_detailedprofile_main_button_left);

            leftActionText = (TextView) UtilityClass.addLayoutElement(this, leftActionLayout, leftActionText, 2* iconSizeSmall, RelativeLayout.BELOW,R.id.act_detailedprofile_main_button_left,RelativeLayout.CENTER_HORIZONTAL,UIType.TEXTVIEW,R.id.act_detailedprofile_main_button_left_text);

            UtilityClass.applyTypeResourceBackground(leftActionIcon,getApplicationContext(), iconRightId, user.getUserType());

            leftActionText.setText(rightLabel);
            leftActionText.setTextColor(UtilityClass.getUserTypeDefaultColor(user.getUserType()));

            UtilityClass.setPadding(leftActionLayout,0,(buttonHeight-iconSizeSmall)/2,0,0);
            leftActionText.setPadding(0,0,0,siblingMargin-textPadding);
        } else if(leftActionText!=null) {
            UtilityClass.applyFontToTextView(leftActionText,tp,tWidth);
            leftActionText.measure(0,0);
            // The label is widened by 2% of its measured width after the font is applied.
            leftActionText.getLayoutParams().width = (int) (leftActionText.getMeasuredWidth()*1.02);
        }

        if(bottomActionText!=null) {
            UtilityClass.applyFontToTextView(bottomActionText,tp,tWidth);
            bottomActionText.measure(0,0);
            bottomActionText.getLayoutParams().width = (int) (bottomActionText.getMeasuredWidth()*1.02);
        }

        if(leftActionText!=null) {
            UtilityClass.applyFontToTextView(leftActionText,tp,tWidth);
        }



    }

    /** This method adds a placeholder photo to the user's photo list if the list is empty. */
    private void addPlaceholderPhoto() {

        //check if we have to add a fake image (used for convenience of displaying default image/placeholder)
        if(user!=null) {
            //check if the user.photos is null (edit profile)
            if(user.getPhotos()==null) {
                // A null list is replaced with an empty one so the later size checks and the
                // adapter can read it.
                ArrayList<UserPhoto> temporaryPhotos = new ArrayList<>();
                user.setPhotos(temporaryPhotos);
            }

            //check if the default image has to be added
            if(user.getPhotos()!=null) {
                // An empty list gets one entry with privacy 1 and the URL "placeholder", so the
                // pager never has zero pages and the counter never shows "1/0".
                if(user.getPhotos().size()==0) {
                    UserPhoto tmPhoto = new UserPhoto();
                    tmPhoto.setPrivacy(1);
                    tmPhoto.setPhotoUrl("placeholder");
                    user.getPhotos().add(0,tmPhoto);
                }
            }
        }
    }

    /** This method initializes the photo pager. */
    private void initPhotoPager() {
        //init bitmap
        currentBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        //the picture pager
        photosAdapter = new PhotosAdapter(user.getPhotos(),user.getUserType());
        photoPager.setAdapter(photosAdapter);
        // With n photos the pager has at most n + 1 pages, so a limit of n keeps every page
        // instantiated once created.
        photoPager.setOffscreenPageLimit(user.getPhotos().size());
        photoPager.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        OverScrollDecoratorHelper.setUpOverScroll(photoPager);
    }

    /** This method sets all the available listeners. */
    private void setListeners() {
        titleView.setOnClickListener(this);
        reportButton.setOnClickListener(this);
        headlineText.setOnClickListener(this);
        // These views exist only in some workflows, depending on which branch of setupBottomBar
        // built them.
        if(leftActionIcon!=null) leftActionIcon.setOnClickListener(this);
        if(fabLayout!=null) fabLayout.setOnClickListener(this);
        if(leftButtonImage!=null) leftButtonImage.setOnClickListener(this);
        if(rightButtonImage!=null) rightButtonImage.setOnClickListener(this);

        //update the page counter when the page changes
        photoPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                // Same rule as the initial counter: the extra full-picture page adds one, so page
                // index 2 with three photos reads "3/4".
                if(workflow==DetailedProfileWorkflow.WORKFLOW_SHOWPROFILES || workflow == DetailedProfileWorkflow.WORKFLOW_QUICK_PROFILE) {
                    pageCounter.setText(String.format("%s/%s", (position + 1),(user.getPhotos().size()+1)));
                } else {
                    pageCounter.setText(String.format("%s/%s", (position + 1),user.getPhotos().size()));
                }
            }
            @Override
            public void onPageScrolled(int state, float perc, int perc2) {}
            @Override
            public void onPageScrollStateChanged(int state) {}
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            // On ACTION_DOWN the title and then, only if the title was not hit, the report button
            // are passed to hitTestAndClick with twice their width as the extra amount. The event
            // is then dispatched normally either way.
            int action = ev.getAction();
            if (action == MotionEvent.ACTION_DOWN) {

                float x = ev.getX();
                float y = ev.getY();
                int scrollAmount = 2;

                int amountX = titleView.getWidth() * scrollAmount;
                boolean titleTouched = UtilityClass.hitTestAndClick(titleView, amountX, x, y);

                //the position of the report button
                if(!titleTouched) {
                    int amountY = reportButton.getWidth() * scrollAmount;
                    boolean reportButtonTouched = UtilityClass.hitTestAndClick(reportButton, amountY, x, y);
                }

            }
            // Any exception during dispatch is printed and the event is reported as consumed.
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        int clickedId = v.getId();
        // One fade animation is created per click and started on whichever view was tapped.
        AlphaAnimation buttonClick = UtilityClass.createFadeInAnimation();


        switch (clickedId){
            case R.id.act_detailedprofile_textview_title:
                if(titleView!=null) {
                    titleView.startAnimation(buttonClick);
                    // The title acts as a back button, with the same budget-result and transition
                    // logic as the system back key.
                    onBackPressed();
                }
                break;

            case R.id.act_detailedprofile_pager_button_report:
                // Edit profile never reports; the button is hidden there, and this check covers a
                // click that still arrives.
                if(workflow!=DetailedProfileWorkflow.WORKFLOW_EDIT_PROFILE) {
                    if(reportButton!=null) reportButton.startAnimation(buttonClick);
                    openReportDialog();
                }
                break;

            case R.id.act_detailedprofile_main_button_left:
                if(leftActionIcon!=null) leftActionIcon.startAnimation(buttonClick);
                onMainButtonClicked();
                break;

            case R.id.act_detailedprofile_button_forcechat_left:
                if(leftButtonImage!=null) leftButtonImage.startAnimation(buttonClick);
                onSecondButtonClicked();
                break;

            case R.id.act_detailedprofile_button_forcechat_right:
                if(rightButtonImage!=null) rightButtonImage.startAnimation(buttonClick);
                onThirdButtonClicked();
                break;

            // Both ids open the invite dialog and count as an opened invite.
            case R.id.act_detailedprofile_button_inviteagain:
            case R.id.act_detailedprofile_imagebutton_fab:
                if(fabLayout!=null) fabLayout.startAnimation(buttonClick);
                openInviteDialog();

                UtilityClass.trackUserAction(getApplicationContext(), Constant.EVENT_INVITE_DIALOG_OPENED);
                break;

            case R.id.act_detailedprofile_textview_headline:
                v.startAnimation(buttonClick);
                toggleHeadline();
                break;

            // The button on the pager's last full-picture page also opens the invite dialog, but
            // it is not tracked.
            case R.id.act_detailedprofile_fullimage_button:
                if(photoActionButton!=null) photoActionButton.startAnimation(buttonClick);
                openInviteDialog();
                break;

            default:
                break;
        }
    }

    /** This method handles normal button clicks if only one button is presented. */
    public void onMainButtonClicked() {
        // Called for the left-edge action. In a match date or invited workflow it opens the chat,
        // but only when a match entry was found.
        if(user.getUserType()== UserType.GOLD && user.getCanForceChat()== CanForceChat.CAN_FORCE_CHAT_YES && workflow == DetailedProfileWorkflow.WORKFLOW_SHOWPROFILES) {
            openForceChatDialog(false);
        } else if (workflow== DetailedProfileWorkflow.WORKFLOW_SHOWPROFILES) {
            handlePrimaryProfileAction();
        } else if (workflow== DetailedProfileWorkflow.WORKFLOW_MATCH_AND_LOCK) {
            openUnlockChatDialog();
        } else if(workflow==DetailedProfileWorkflow.WORKFLOW_MATCH_DATE||workflow==DetailedProfileWorkflow.WORKFLOW_MATCH_INVITED) {
            handleChatResult(true,matchedUser);
        } else if (workflow == DetailedProfileWorkflow.WORKFLOW_INVITATION_RECEIVED) {
            declineInvite();
        } else if(workflow==DetailedProfileWorkflow.WORKFLOW_INVITATION_SENT) {
            cancelInvite();
        }
    }

    /** This method handles the second button click event. */
    private void onSecondButtonClicked() {
        // The else branch covers match workflows and QUICK_PROFILE; openDateOptionsDialog then
        // does nothing without a match entry.
        if(user.getUserType()== UserType.GOLD && user.getCanForceChat()== CanForceChat.CAN_FORCE_CHAT_YES && workflow == DetailedProfileWorkflow.WORKFLOW_SHOWPROFILES) {
            handlePrimaryProfileAction();
        } else if (workflow== DetailedProfileWorkflow.WORKFLOW_SHOWPROFILES) {
            handleSecondaryProfileAction();
        } else if (workflow==DetailedProfileWorkflow.WORKFLOW_EDIT_PROFILE) {
            openEditProfile();
        } else if (workflow == DetailedProfileWorkflow.WORKFLOW_INVITATION_RECEIVED) {
            messageInvite();
        } else if (workflow == DetailedProfileWorkflow.WORKFLOW_INVITATION_SENT) {
            openForceChatDialog(true);
        } else {
            openDateOptionsDialog();
        }
    }

    /** This method deals with the third button click. */
    private void onThirdButtonClicked() {
        // Only the right-hand force-chat button leads here, which exists only under the same three
        // conditions.
        if(user.getUserType()== UserType.GOLD && user.getCanForceChat()== CanForceChat.CAN_FORCE_CHAT_YES && workflow == DetailedProfileWorkflow.WORKFLOW_SHOWPROFILES) {
            handleSecondaryProfileAction();
        }
    }

    /** This method opens the invite dialog. */
    public void openInviteDialog() {

        // A new dialog is made only when none exists or the previous one is no longer showing.
        if(swipeBudgetInfoDialog == null || swipeBudgetInfoDialog.getDialog()==null || !swipeBudgetInfoDialog.getDialog().isShowing()) {
            PlaceInformationDialog.ChangePlacesListener listener = new PlaceInformationDialog.ChangePlacesListener() {
                @Override
                public void onPositionChanged(int fromWhere) {
                    //set index
                    UserProfileManager.getInstance().setSelectedPlaceIndex(fromWhere);
                    selectedPlaceIndex = fromWhere;
                    //remove cities to create new set
                    String[] places = UserProfileManager.getInstance().getPlaces();
                    places[fromWhere] = "";
                    UserProfileManager.getInstance().savePlaces(places);

                    Intent extendedIntent = new Intent(DetailedProfileActivity.this, PlacesChooseLocation.class);

                    startActivityForResult(extendedIntent,4236);
                    overridePendingTransition(
                            R.anim.slide_in_left,
                            R.anim.slide_out_right);
                }

                @Override
                public void onPlaceUpdated(String zipCode, String city) {

                }
            };

            // User type of the match entry's date when there is one, otherwise the app user's.
            swipeBudgetInfoDialog = SwipeBudgetInformationDialog.newInstance(user, 1, currentBitmap, workflow, ((matchedUser!=null) ? matchedUser.getDateUserType() : UserProfileManager.getInstance().getUserType()), listener);
            swipeBudgetInfoDialog.show(getSupportFragmentManager(), SwipeBudgetInformationDialog.class.getName());
        }
    }

    /** This method toggles between name and prefix. */
    private void toggleHeadline() {
        //toggle pressed headline
        if(UserProfileManager.getInstance().isVip() || workflow == DetailedProfileWorkflow.WORKFLOW_EDIT_PROFILE) {
            String postfix = " >";
            String newHL = user.getUsername()+postfix;
            if(user.getUsername().length()<1) newHL = getResources().getString(R.string.user_detailededitprofile_prefix)+postfix;
            if(headlineText.getText().toString().equals(newHL)) {
                newHL = user.getFirstName().toUpperCase()+", "+user.getAge()+postfix;
                headlineText.setText(newHL);
            } else {
                headlineText.setText(newHL);
            }
        }
    }




    /** This method starts the force chat dialog. */
    private void openForceChatDialog(boolean isPro) {
        // Three checks in order (review state, today's invite allowance, restriction), each with
        // its own message naming the viewed user.
        if(UserProfileManager.getInstance().needsReview()) {
            if(UserProfileManager.getInstance().canSendInvitesToday()) {
                if(UserProfileManager.getInstance().getRestricted() == UserRestricted.NOTRESTRICTED) {
                    if(forceChatDialog == null || !forceChatDialog.isShown || forceChatDialog.getDialog()==null || !forceChatDialog.getDialog().isShowing()) {
                        // Both receivers listen for "/force_chat" and are registered before the
                        // dialog is shown. The paid one finishes with code 60; the other opens the
                        // chat or returns 53.
                        if(isPro) {
                            UtilityClass.registerLocalReceiver(this, forceChatPaidReceiver,
                                    "/force_chat");
                        } else {
                            UtilityClass.registerLocalReceiver(this, forceChatReceiver,
                                    "/force_chat");
                        }


                        forceChatDialog = ForceChatDialog.newInstance(user, currentBitmap);
                        forceChatDialog.show(getSupportFragmentManager(), ForceChatDialog.class.getName());

                        UtilityClass.trackUserAction(getApplicationContext(), Constant.EVENT_FORCE_CHAT_DIALOG_OPENED);
                    }
                } else {
                    UtilityClass.showMessageAndGetDuration(this, String.format(getResources().getString(R.string.global_invite_limited_text),user.getFirstName()));
                }
            } else {
                UtilityClass.showMessageAndGetDuration(this, String.format(getResources().getString(R.string.global_invitelimited_text),user.getFirstName()));
            }
        } else {
            UtilityClass.showMessageAndGetDuration(this, String.format(getResources().getString(R.string.global_invitebanned_text),user.getFirstName()));
        }
    }

    /** This method handles the user dismissing an invite. */
    private void cancelInvite() {
        // Result codes 57, 58 and 59 tell the calling screen whether the invite was cancelled,
        // declined or answered with a message.
        finishWithResult(57);
    }

    /** This method handles the user declining invite. */
    private void declineInvite() {
        finishWithResult(58);
    }

    /** This method handles the user messaging via the invite. */
    private void messageInvite() {
        finishWithResult(59);
    }

    private void finishAfterPaidForceChat() {
        finishWithResult(60);
    }

    /** This method handles the user pushing buttons on the detailed profile view while looking at others' profiles. */
    private void handlePrimaryProfileAction() {
        // For a profile found by id search this screen calls the backend itself: with invites left
        // it removes the like and returns 55; otherwise it simply goes back. Other profiles return
        // 52 for the caller to handle.
        if(searchByTmoId) {
            if(UserProfileManager.getInstance().canSendInvitesToday()) {
                BackendCalls backendCalls = new BackendCalls();
                backendCalls.removeLike(this, user, false, 0);
                finishWithResult(55);
            } else {
                onBackPressed();
            }
        } else {
            finishWithResult(52);
        }
    }

    /** This method handles the user pushing the second button on the detailed profile view while looking at others' profiles. */
    private void handleSecondaryProfileAction() {
        // Same pattern as the primary action: a search-by-id profile adds a like and returns 54
        // when invites remain, and other profiles return 51.
        if(searchByTmoId) {
            if(UserProfileManager.getInstance().canSendInvitesToday()) {
                BackendCalls backendCalls = new BackendCalls();
                backendCalls.addLike(this, user, false, 0, false);
                finishWithResult(54);
            } else {
                onBackPressed();
            }
        } else {
            finishWithResult(51);
        }
    }

    /** This method handles the user pushing the second button on the detailed profile view while looking at matched users. */
    private void openDateOptionsDialog() {
        // Date options need a match entry, so nothing opens without one.
        if(matchedUser!=null) {
            if(dateOptionsDialog == null || !dateOptionsDialog.isReady || dateOptionsDialog.getDialog()==null || !dateOptionsDialog.getDialog().isShowing()) {
                dateOptionsDialog = DateOptionsDialog.newInstance(matchedUser, this, currentBitmap);
                if(matchedUser!=null) dateOptionsDialog.show(getSupportFragmentManager(), DateOptionsDialog.class.getName());
            }
        }
    }

    /** This method opens the adjust budget dialog. */
    public void showChangeBudgetDialog(ImageButton imageButton) {
        // budgetChanged is set when the dialog opens, so a later back press returns
        // user.getPoints() with RESULT_OK.
        if(adjustBudgetDialog == null || !adjustBudgetDialog.isShown || adjustBudgetDialog.getDialog()==null || !adjustBudgetDialog.getDialog().isShowing()) {
            adjustBudgetDialog = AdjustBudgetDialog.newInstance(user, actionButton, imageButton);
            adjustBudgetDialog.show(getSupportFragmentManager(), AdjustBudgetDialog.class.getName());
            budgetChanged = true;
        }
    }

    private void finishWithResult(int resultCode) {
        // The result is set before finishing so the caller receives it.
        setResult(resultCode);
        finishAndUnregister();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /** This method opens the report dialog in case that a user wants to report a picture. */
    public void openReportDialog() {
        //show the report popup
        if(UserProfileManager.getInstance().needsReview()) {
            // reportReceiver is registered for both "/send_report" and "/send_reportfailed" before
            // the dialog is shown.
            if(reportUserDialog == null || !reportUserDialog.isShown || reportUserDialog.getDialog()==null || !reportUserDialog.getDialog().isShowing()) {
                UtilityClass.registerLocalReceiver(this, reportReceiver,
                        "/send_report");
                LocalBroadcastManager.getInstance(this).registerReceiver(reportReceiver,
                        new IntentFilter("/send_reportfailed"));

                reportUserDialog = ReportUserDialog.newInstance(user, workflow);
                reportUserDialog.show(getSupportFragmentManager(), ReportUserDialog.class.getName());
            }
        } else {
            // Users not passing the review check get a message naming the viewed user.
            UtilityClass.showMessageAndGetDuration(this,String.format(getResources().getString(R.string.global_reportbanned_text), user.getFirstName()));
        }
    }

    /** This method opens the unmatch dialog. */
    public void showUnmatchDialog() {
        // The receiver is registered before the open check, so it is registered again even when a
        // dialog is already showing.
        UtilityClass.registerLocalReceiver(this, unmatchReceiver, "/set_unmatch");
        //unmatch
        if(matchedUser==null) {
            matchedUser = MatchedUserModel.fromUser(user);
        }

        if(unmatchUserDialog == null || !unmatchUserDialog.isShown || unmatchUserDialog.getDialog()==null || !unmatchUserDialog.getDialog().isShowing()) {
            unmatchUserDialog = UnmatchUserDialog.newInstance(matchedUser, true);
            unmatchUserDialog.show(getSupportFragmentManager(), UnmatchUserDialog.class.getName());
        }
    }

    /** This method opens the unlock chat dialog. */
    private void openUnlockChatDialog() {
        //unlock chat
        UtilityClass.registerLocalReceiver(this, unlockChatReceiver, "/unlock_chat");

        if(unlockChatDialog == null || !unlockChatDialog.isShown || unlockChatDialog.getDialog()==null || !unlockChatDialog.getDialog().isShowing()) {
            UtilityClass.trackUserAction(getApplicationContext(), Constant.EVENT_UNLOCK_CHAT_DIALOG_OPENED);
            // Without a match entry the dialog gets the current time as match date, and the app
            // user's own user type.
            Date matchDate = (matchedUser==null) ? new Date() : matchedUser.getMatchDate();
            unlockChatDialog = UnlockChatDialog.newInstance(user,matchDate, currentBitmap, DetailedProfileWorkflow.WORKFLOW_MATCH_AND_LOCK, ((matchedUser!=null) ? matchedUser.getDateUserType() : UserProfileManager.getInstance().getUserType()));
            unlockChatDialog.show(getSupportFragmentManager(), UnlockChatDialog.class.getName());
        }
    }

    /** This method returns the changed budget back to the calling activity. */
    private void setBudgetResult() {
        //set the newly set info points into the intent
        Intent data = new Intent();
        // Returns the points, which AdjustBudgetDialog may have changed, under
        // "userChangedBudget".
        data.putExtra("userChangedBudget", user.getPoints());
        setResult(Activity.RESULT_OK, data);
    }

    private void finishUnmatched(int position) {
        Intent data = new Intent();
        // Code 56 with the list position and user id lets the caller drop the entry.
        data.putExtra("unmatchedUser", position);
        data.putExtra("unmatchedUserID", user.getUserId());
        setResult(56,data);


        finishAndUnregister();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /** This method checks whether the chat received from chat - if yes, switch to chat view. */
    private void openChat(MatchedUserModel _user) {
        UtilityClass.trackUserAction(getApplicationContext(), Constant.EVENT_CHAT_OPENED);
        // When opened from the chat, closing this screen returns to that chat; otherwise the chat
        // opens for this user's id with request code 0.
        if(comingFromChat) {
            finishAndUnregister();
            overridePendingTransition(R.anim.push_left_in_right, R.anim.push_left_out_right);
        } else {
            Intent intent = new Intent(this, UserChatActivity.class);
            intent.putExtra("received_user_id", _user.getUserId());
            startActivityForResult(intent, 0);
            overridePendingTransition(R.anim.push_left_in_right, R.anim.push_left_out_right);
        }
    }

    private void handleChatResult(boolean _toChat, MatchedUserModel _user) {
        // True opens the chat when an entry is given; false finishes with code 53 so the caller
        // handles the force chat.
        if(_toChat) {
            if(_user!=null) {
                openChat(_user);
            }
        } else {
            setResult(53);
            finishAndUnregister();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    private void openEditProfile() {
        UtilityClass.trackUserAction(getApplicationContext(), Constant.EVENT_EDIT_PROFILE_OPENED);
        Intent myIntent = new Intent(this, UserEditProfileActivity.class);
        // The edit screen is started before this one finishes, so it takes its place on the stack.
        startActivity(myIntent);
        finishAndUnregister();
        overridePendingTransition(2130772004, 2130772005);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Codes 1569 and 1568, and 56 with its data, from a child screen are passed up unchanged
        // and this screen closes. Result codes are checked before the request code.
        if(resultCode == 1569 || resultCode == 1568) {
            setResult(resultCode);
            finishAndUnregister();
            overridePendingTransition(R.anim.push_left_in_right, R.anim.push_left_out_right);
        } else if(resultCode==56) {
            setResult(resultCode,data);
            finishAndUnregister();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else if (requestCode == 4236) {
            if (data!=null) {
                String newCity = data.getStringExtra(PlacesChooseLocation.resultExtraKey);
                if(newCity!=null) {
                    String[] places = UserProfileManager.getInstance().getPlaces();
                    // The city goes back into the slot blanked in onPositionChanged; an empty
                    // result leaves it blank, and the dialog is refreshed either way.
                    places[selectedPlaceIndex] = newCity;
                    UserProfileManager.getInstance().savePlaces(places);
                }

            }

            if(swipeBudgetInfoDialog!=null) {
                swipeBudgetInfoDialog.refreshPlaces();
            }
        }

    }

    /** This method gets called on back pressed. */
    @Override
    public void onBackPressed() {
        //check if there are any fragments on the stack
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            if(budgetChanged) {
                setBudgetResult();
            }
            finishAndUnregister();
            if(comingFromChat) {
                overridePendingTransition(R.anim.push_left_in_right, R.anim.push_left_out_right);
            } else {
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        } else {
            //fragments on the stack --> remove only them
            getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * This method adjusts the scale of the picture according to the layout and image height.
     **/
    private void adjustImageScale(Bitmap bitmap,ImageView photoView, ImageView overlayView, int viewWidth, int viewHeight, int edge) {
        //adjust the scale depending on the individual rawHeight and scale of the picture
        double scale = 1.0*bitmap.getHeight()/(double)bitmap.getWidth();

        int scaledWidth = (int) Math.min(viewWidth*scale,viewHeight);
        int scaledHeight = (int) Math.min(viewHeight/scale,viewWidth);

        int pY = viewHeight - scaledWidth;

        int pX = viewWidth-scaledHeight;

        // For a 2000x1000 bitmap in a 1080x1440 view the picture is 540 px tall, leaving pY 900.
        // With an edge of 150 (threshold 600) the overlay gets 450 px and FIT_CENTER is kept.
        if(pY>edge*4) {
            overlayView.getLayoutParams().height = (int) (pY/2f);
        }

        // A small gap is cropped away. A 1000x1000 bitmap in the same view leaves pY 360, between
        // 0 and 600, so CENTER_CROP is used and the overlay stays at 0.
        if((pY<edge*4 && pY>0)||(pX<edge*4 && pX>0)) {
            photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }

    /**
     * Class for holding photo data.
     */
    class PhotosAdapter extends PagerAdapter {
        /**
         * Built once on first need and shared by every page that waits for a download.
         */
        Drawable placeholderDrawable;
        /**
         * Keyed by page position as text and kept until destroyItem. Picasso holds its targets
         * weakly, so this table keeps them alive while loading.
         */
        Hashtable<String, CustomGIFTarget> targetsByPosition = new Hashtable<>();
        List<UserPhoto> photos = new ArrayList<>();
        /**
         * Photo pages use the same 3:4 size as the pager itself.
         */
        int photoWidth = UtilityClass.getScreenWidth(DetailedProfileActivity.this), pagerHeight = UtilityClass.getContentHeight(DetailedProfileActivity.this), photoHeight = (int) (photoWidth/0.75);
        UserType userType;
        int edgePadding;

        public PhotosAdapter(List<UserPhoto> photoList,UserType type) {
            this.userType = type;
            this.photos.addAll(photoList);
            // The extra page is appended after the real photos, so page indices of real photos
            // still match user.getPhotos() for FullPictureFragment.
            if(workflow == DetailedProfileWorkflow.WORKFLOW_QUICK_PROFILE || workflow==DetailedProfileWorkflow.WORKFLOW_SHOWPROFILES) {
                UserPhoto finalPhoto = new UserPhoto();
                finalPhoto.markAsFullPicture();
                photos.add(finalPhoto);
            }

            // The top-bar height is the edge passed to adjustImageScale, so its thresholds are
            // four times this value.
            edgePadding = (int) getResources().getDimension(R.dimen.detailed_profile_topbar_height);
        }

        @Override
        public int getCount() {
            return photos != null ? photos.size() : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = getLayoutInflater().inflate(R.layout.act_detailedprofile_picture_layout, null);

            ImageView photoView =  (ImageView) view.findViewById(R.id.act_detailedprofile_pager_photo_imageview);

            photoView.getLayoutParams().height= photoHeight;
            photoView.getLayoutParams().width = photoWidth;

            photoView.setAdjustViewBounds(true);


            // The full-picture page shows a title, caption and button over a type-colored
            // background instead of a photo; its button sends clicks to openInviteDialog.
            if(photos.get(position).isFullPicture() && (workflow== DetailedProfileWorkflow.WORKFLOW_QUICK_PROFILE || workflow == DetailedProfileWorkflow.WORKFLOW_SHOWPROFILES)) {
                //add overlay and hide imageview
                LinearLayout pictureOverlayLayout = (LinearLayout) view.findViewById(R.id.act_detailedprofile_pager_fullimage_overlay);
                pictureOverlayLayout.setVisibility(View.VISIBLE);

                pictureOverlayLayout.getLayoutParams().height = photoHeight;
                pictureOverlayLayout.getLayoutParams().width = photoWidth;

                LinearLayout buttonLayout = (LinearLayout) view.findViewById(R.id.act_detailedprofile_fullimage_layout);
                ImageView messagePicture = (ImageView) view.findViewById(R.id.act_detailedprofile_fullimage_icon);
                photoActionButton = (Button) view.findViewById(R.id.act_detailedprofile_fullimage_button);
                TextView actionTitle = (TextView) view.findViewById(R.id.act_detailedprofile_fullimage_title);
                TextView actionText = (TextView) view.findViewById(R.id.act_detailedprofile_fullimage_caption);

                actionTitle.setText(getResources().getString(R.string.user_detailed_profile_fullpicture_action_title));
                actionText.setText(getResources().getString(R.string.user_detailed_profile_fullpicture_action_caption));
                buttonLayout.setVisibility(View.VISIBLE);

                Typeface tf = Typeface.createFromAsset(getAssets(), getResources().getString(primaryFontRes));
                // The title is fitted to 60% of the photo width; the caption uses 90% and the
                // button 80% of that size.
                int finalFontsize = UtilityClass.fitTextSizeWithPaint(actionTitle.getText().toString(), (int)(photoWidth*thumbWidthRatio), maxCaptionSize, tf);

                UtilityClass.applyFontToTextView(actionTitle,tf,finalFontsize);
                UtilityClass.applyFontToTextView(actionText,tf,(int)((0.9)*finalFontsize));
                UtilityClass.applyFontToTextView(photoActionButton,tf,(int)((0.8)*finalFontsize));

                buttonLayout.bringToFront();
                buttonLayout.getLayoutParams().width = photoWidth;
                messagePicture.getLayoutParams().width= (int) (photoWidth/3.5);
                messagePicture.getLayoutParams().height= (int) (photoWidth/3.5);
                photoActionButton.setOnClickListener(DetailedProfileActivity.this);

                pictureOverlayLayout.setBackgroundResource(UtilityClass.getUserTypeMarkerDrawable(userType));
            } else if(photos.get(position).isPrivate() && workflow == DetailedProfileWorkflow.WORKFLOW_SHOWPROFILES) {
                //private picture
                LinearLayout pictureOverlayLayout = (LinearLayout) view.findViewById(R.id.act_detailedprofile_pager_fullimage_overlay);
                pictureOverlayLayout.setVisibility(View.VISIBLE);

                pictureOverlayLayout.getLayoutParams().height = photoHeight;
                pictureOverlayLayout.getLayoutParams().width = photoWidth;

                TextView actionText = (TextView) view.findViewById(R.id.act_detailedprofile_fullimage_caption_private);
                actionText.setText(getResources().getString(R.string.user_detailed_profile_layout_private_picture_label));
                Typeface tf = Typeface.createFromAsset(getAssets(), getResources().getString(primaryFontRes));
                int maxCaptionLength = (int) (photoWidth*0.8);
                int finalFontsize = UtilityClass.fitTextSizeWithPaint(actionText.getText().toString(), maxCaptionLength, maxCaptionSize, tf);
                UtilityClass.applyFontToTextView(actionText,tf,finalFontsize);
                actionText.getLayoutParams().height= photoHeight;
                actionText.bringToFront();

                photoView.setImageResource(R.drawable.detailedprofileview_private);
                photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            } else {

                final ImageView loadingGif = (ImageView) view.findViewById(R.id.act_detailedprofile_pager_photo_progressbar);
                final ImageView overlayView = (ImageView) view.findViewById(R.id.act_detailedprofile_pager_photo_overlay);

                photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                final int cP = position;

                // The listener consumes every touch on the photo and only reacts to a double tap.
                photoView.setOnTouchListener(new View.OnTouchListener() {
                    private GestureDetector gestureDetector = new GestureDetector(DetailedProfileActivity.this,
                        new GestureDetector.SimpleOnGestureListener() {
                            @Override
                            public boolean onDoubleTap(MotionEvent e) {
                                //start fullscreen mode
                                if(DetailedProfileActivity.this!=null) {
                                    FragmentTransaction t = DetailedProfileActivity.this.getSupportFragmentManager()
                                            .beginTransaction();
                                    // The full-screen fragment gets the whole photo list, this
                                    // page's index and the shared cache; its last flag is true in
                                    // every workflow except SHOWPROFILES.
                                    FullPictureFragment fullscreenPicture = FullPictureFragment.newInstance(user.getPhotos(),
                                            cP, photoBitmapCache, user.getUserType(), workflow != DetailedProfileWorkflow.WORKFLOW_SHOWPROFILES);
                                    // commitAllowingStateLoss lets the transaction commit even
                                    // after state has been saved, at the cost of not restoring it.
                                    t.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).setCustomAnimations(2130771998, 2130771999).add(R.id.detailedprofile_picturefragment_container, fullscreenPicture).addToBackStack(FullPictureFragment.class.getSimpleName()).commitAllowingStateLoss();
                                }

                                return super.onDoubleTap(e);
                            }
                        });

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        gestureDetector.onTouchEvent(event);
                        return true;
                    }
                });

                //set the overlay
                overlayView.setImageResource(UtilityClass.getUserTypeRibbonRes(userType));
                // The ribbon overlay stays collapsed until adjustImageScale finds a large enough
                // vertical gap.
                overlayView.getLayoutParams().height = 0;
                //set the height of the progress loading gif
                loadingGif.getLayoutParams().height = (int) ((thirdRatio)*photoHeight);
                Bitmap countNewBitmap;
                // Both branches first look for the picture in internal storage; in edit profile a
                // stored picture is also put in the bitmap cache.
                if (workflow == DetailedProfileWorkflow.WORKFLOW_EDIT_PROFILE) {
                    countNewBitmap = InternalStorageOperations.getInstance().loadUserPicture(photos.get(position).getPhotoUrl());
                    if(countNewBitmap!=null) {
                        InternalStorageOperations.getInstance().cacheBitmap(photos.get(position).getPhotoUrl(), countNewBitmap);
                    }
                } else {
                    countNewBitmap = InternalStorageOperations.getInstance().loadUserPicture(photos.get(position).getPhotoUrl());
                }

                // Nothing stored: the page shows the shared placeholder with a loading gif, then
                // downloads the photo. A failing gif load is printed and only leaves the gif view
                // empty.
                if(countNewBitmap==null) {
                    //no internal storage
                    if(placeholderDrawable==null) {
                        placeholderDrawable = UtilityClass.createPlaceholderDrawable(DetailedProfileActivity.this, user.getUserType(), user.getSex(), photoWidth, photoHeight);
                    }


                    photoView.setImageDrawable(placeholderDrawable);

                    GifDrawable gifFromResource = null;
                    try {
                        gifFromResource = new GifDrawable(getResources(), R.drawable.loading_gif_ta_white);
                        loadingGif.setImageDrawable(gifFromResource);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if(photos.get(position).getPhotoUrl()!=null&&photos.get(position).getPhotoUrl().length()>0) {
                        CustomGIFTarget customGIFTarget = new CustomGIFTarget(loadingGif, photoView, overlayView, photoWidth, photoHeight, edgePadding, position,photos.get(position).getPhotoUrl());
                        targetsByPosition.put(""+position,customGIFTarget);

                        // The download fits inside a box twice the page size and is never
                        // enlarged; for a 1080x1440 page a 4000x3000 photo arrives as 2160x1620,
                        // and a 500x500 one stays at that size.
                        Picasso.with(getApplicationContext()).load(photos.get(position).getPhotoUrl()).centerInside().resize(photoWidth*2, photoHeight*2).onlyScaleDown().into(customGIFTarget);
                    } else {
                        // With no URL there is nothing to load, so the gif is cleared and the
                        // placeholder stays.
                        loadingGif.setImageDrawable(null);
                    }

                } else {
                    // A stored first photo becomes the bitmap handed to dialogs.
                    if(position==0) currentBitmap = countNewBitmap;
                    photoView.setImageBitmap(countNewBitmap);

                    adjustImageScale(countNewBitmap, photoView, overlayView, photoWidth, photoHeight, edgePadding);
                }

            }

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // Dropping the target lets the pending download's callback be discarded with the page.
            if(targetsByPosition!=null) targetsByPosition.remove(""+position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (view == object);
        }

        /**
         * Detaches every pending target from its views, then empties and nulls the collections.
         * getCount() and destroyItem guard against the nulls left here.
         */
        public void release() {
            if(targetsByPosition!=null) {
                for(CustomGIFTarget t : targetsByPosition.values()) {
                    t.clearViews();
                }
                targetsByPosition.clear();
            }
            targetsByPosition = null;
            if(photos!=null) photos.clear();
            photos = null;
            userType = null;
            placeholderDrawable = null;
        }
    }

    /**
     * Picasso target bound to one page's photo, gif and overlay views, with the page's size, edge,
     * position and URL.
     */
    public class CustomGIFTarget implements Target {
        private ImageView loadingView, photoView , overlayView;
        private int targetWidth, targetHeight, targetMargin, photoPosition;
        private String photoUrl;


        public CustomGIFTarget(final ImageView loadingViewArg, final ImageView photoViewArg, final ImageView overlayViewArg, final int targetWidth, final int targetHeight, int maxMargin, int currentPosition, String photoURL) {
            loadingView = loadingViewArg;
            photoView = photoViewArg;
            overlayView = overlayViewArg;
            this.targetWidth = targetWidth;
            this.targetHeight = targetHeight;
            this.targetMargin = maxMargin;
            this.photoPosition = currentPosition;
            this.photoUrl = photoURL;
        }

        @Override
        public void onBitmapLoaded(final Bitmap bitmapArg, Picasso.LoadedFrom loadedFromArg) {
            try {
                // A loaded bitmap replaces the placeholder, stops the gif, becomes currentBitmap
                // for page 0, and enters the URL-keyed cache. In edit profile it is also written
                // to internal storage.
                if(bitmapArg!=null) {
                    if(workflow==DetailedProfileWorkflow.WORKFLOW_EDIT_PROFILE) {
                        InternalStorageOperations.getInstance().cacheUserPicture(bitmapArg, photoUrl);
                    }
                    photoView.setImageBitmap(bitmapArg);
                    photoView.setAdjustViewBounds(true);
                    loadingView.setImageDrawable(null);

                    if(photoPosition==0) currentBitmap = bitmapArg;
                    photoBitmapCache.put(photoUrl, bitmapArg);



                }

                // Layout failures raised as IllegalStateException are printed and ignored.
                adjustImageScale(bitmapArg,photoView,overlayView,targetWidth,targetHeight,targetMargin);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

        }
        @Override
        public void onBitmapFailed(final Drawable arg0) {
            // On failure only the gif is cleared; the placeholder drawable remains as the page's
            // image.
            loadingView.setImageDrawable(null);
        }

        @Override
        public void onPrepareLoad(Drawable arg0) {
        }

        /**
         * Called by PhotosAdapter.release so a pending target no longer refers to this page's
         * views.
         */
        public void clearViews() {
            loadingView = null;
            photoView = null;
            overlayView = null;
        }

    }

    /**
     * Unregisters the five receivers, ignoring any that are not registered. It then calls
     * super.finish() directly, so the overriding finish() and releaseResources() do not run on
     * this path.
     */
    public void finishAndUnregister() {
        //unregister receivers
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(forceChatPaidReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(forceChatReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(reportReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        try {

            LocalBroadcastManager.getInstance(this).unregisterReceiver(unmatchReceiver);

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(unlockChatReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        super.finish();
    }

    @Override
    public void finish() {
        // Every finish that goes through this override also releases the adapter, cache and view
        // references.
        super.finish();
        releaseResources();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void onResume(){
        super.onResume();

        // load the profile manager
        UserProfileManager.getInstance().initManagers(getApplicationContext());
        new BackendCalls().trackScreen(this, null, Constant.BACKEND_REFRESH_KEY, 200);
    }

    /* receiver for opening the forcechat dialog */
    private BroadcastReceiver forceChatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context _context, final Intent _intent) {
            // Each receiver unregisters itself first, so a single broadcast is handled once.
            try {
                LocalBroadcastManager.getInstance(DetailedProfileActivity.this).unregisterReceiver(this);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            // The match entry for this user is looked up by id, marked as chat-open and saved; the
            // current bitmap and full profile are then stored for the chat.
            final MatchedUserModel activeProfile = UserProfileManager.getInstance().getMatchedUser(user.getUserId());
            activeProfile.setChatFlag(ChatOpen.CHAT_OPEN_YES.getChatOpenInt());
            activeProfile.save();

            UtilityClass.trackUserAction(getApplicationContext(), Constant.EVENT_FORCE_CHAT_SENT);
            InternalStorageOperations.getInstance().cacheBitmap(user.getImageKey(), currentBitmap);
            InternalStorageOperations.getInstance().saveFullProfile(user);

            // searchByTmoId decides the path: true opens the chat directly, false finishes with
            // code 53.
            handleChatResult(searchByTmoId, activeProfile);
        }
    };

    private BroadcastReceiver forceChatPaidReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context _context, final Intent _intent) {
            try {
                LocalBroadcastManager.getInstance(DetailedProfileActivity.this).unregisterReceiver(this);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            // Same storage steps as forceChatReceiver, but the screen always finishes with code
            // 60.
            final MatchedUserModel activeProfile = UserProfileManager.getInstance().getMatchedUser(user.getUserId());
            activeProfile.setChatFlag(ChatOpen.CHAT_OPEN_YES.getChatOpenInt());
            activeProfile.save();

            UtilityClass.trackUserAction(getApplicationContext(), Constant.EVENT_FORCE_CHAT_SENT);
            InternalStorageOperations.getInstance().cacheBitmap(user.getImageKey(), currentBitmap);
            InternalStorageOperations.getInstance().saveFullProfile(user);

            finishAfterPaidForceChat();
        }
    };



    /** This is the broadcast listener that gets called when the report user popup gets triggered. */
    private BroadcastReceiver reportReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            try {
                LocalBroadcastManager.getInstance(DetailedProfileActivity.this).unregisterReceiver(this);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            // After a report the button stays hidden; the flag is set on the user and on any match
            // entry, and open date options are closed.
            reportButton.setVisibility(View.INVISIBLE);

            user.markReported();
            if (matchedUser!=null) matchedUser.setReported();
            if(dateOptionsDialog!=null) dateOptionsDialog.dismiss();

            //this invite was currently open in detailed profile view as invite
            if(workflow == DetailedProfileWorkflow.WORKFLOW_MATCH_AND_LOCK || workflow == DetailedProfileWorkflow.WORKFLOW_MATCH_DATE||workflow == DetailedProfileWorkflow.WORKFLOW_MATCH_INVITED) {
                //update data
                InternalStorageOperations.getInstance().saveFullProfile(user);
            }
        }
    };

    /** This is the broadcast listener that gets called when the unmatch user popup gets triggered. */
    private BroadcastReceiver unmatchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            try {
                LocalBroadcastManager.getInstance(DetailedProfileActivity.this).unregisterReceiver(this);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            // The broadcast's "unmatchedUser" is the refund; the list position is this screen's.
            int datePosition = matchPosition;
            // Code 56 goes back with this position, which is -1 when no match entry was found.
            finishUnmatched(datePosition);
        }
    };

    /** This is the broadcast listener that gets called when the unlock chat popup gets triggered. */
    private BroadcastReceiver unlockChatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            try {
                LocalBroadcastManager.getInstance(DetailedProfileActivity.this).unregisterReceiver(this);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            // The broadcast is ignored without a match entry. Otherwise the chat is marked open,
            // the amount from "unlockchatTMOcost" (0 if absent) is recorded, and the chat opens.
            if(matchedUser!=null) {
                UtilityClass.trackUserAction(getApplicationContext(), Constant.EVENT_CHAT_UNLOCKED);
                matchedUser.setChatFlag(ChatOpen.CHAT_OPEN_YES.getChatOpenInt());

                matchedUser.setTmoPaid(intent.getIntExtra("unlockchatTMOcost",0));
                handleChatResult(true, matchedUser);
            }
        }
    };

    /**
     * Runs after super.finish from the finish override. It unregisters the receivers again and
     * ignores ones already removed, then frees the adapter's targets, the pager, the cache, report
     * dialog data and the held views and models.
     */
    private void releaseResources() {
        //unregister receivers

        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(forceChatPaidReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(forceChatReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(reportReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        try {

            LocalBroadcastManager.getInstance(this).unregisterReceiver(unmatchReceiver);

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(unlockChatReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        if (photosAdapter != null) {
            photosAdapter.release();
        }

        if (photoPager != null) {
            photoPager.setAdapter(null);
        }
        if(photoBitmapCache!=null) photoBitmapCache.clear();
        if(reportUserDialog!=null) reportUserDialog.clearData();
        reportUserDialog = null;

        titleView = null;
        reportButton =null;
        pageCounter = null;
        pageCounterLayout = null;
        headlineText =null;
        bioText =null;
        nameText =null;
        subtitleText =null;

        scrollView =null;

        photoPager =null;

        leftActionIcon =null;

        fabLayout =null;
        leftButtonImage =null;
        rightButtonImage =null;
        leftActionText =null;
        bottomActionText =null;
        buttonsLayout =null;
        actionLayout =null;
        leftActionLayout =null;
        forceChatLayout =null;
        workflow =null;
        user =null;
        matchedUser=null;
        photosAdapter=null;
        currentBitmap =null;
        // Asks the runtime for a collection once the references above are dropped.
        System.gc();
    }

}
