/*
 * Runs the app settings screen. onCreate binds views through ButterKnife and findViewById, sizes
 * and styles them from ratios of the screen width, loads switch and option states from the
 * UserProfileManager singleton, then attaches listeners. Switches and option buttons write
 * straight back to that singleton. Logout and account deletion go through confirmation dialogs and
 * local broadcasts: each step registers a receiver under an action string, the receiver
 * unregisters itself when it fires, and finish() unregisters all four. Deletion runs confirm, then
 * an interest dialog, then an optional feedback dialog, then a backend call, and on its
 * "/delete_user" broadcast restarts at LoginActivity.
 */
package pro.mitaza.takemeout.ui.user.appSettings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import pro.mitaza.takemeout.R;
import pro.mitaza.takemeout.common.Constant;
import pro.mitaza.takemeout.common.networking.model.BackendCalls;
import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;
import pro.mitaza.takemeout.common.utils.enumerations.CurrentLocation;
import pro.mitaza.takemeout.common.utils.helper.MyLifecycleHandler;
import pro.mitaza.takemeout.common.utils.helper.UtilityClass;
import pro.mitaza.takemeout.ui.popups.AreYouSureDialog;
import pro.mitaza.takemeout.ui.popups.FeedbackDeleteDialog;
import pro.mitaza.takemeout.ui.popups.RegisterInterestDialog;
import pro.mitaza.takemeout.ui.user.login.LoginActivity;
import pro.mitaza.takemeout.ui.user.settingsMenu.SettingsUserAgreementsDialogFragment;
import pro.mitaza.takemeout.ui.user.topMenu.TopMenu;

public class AppSettingsActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * These hold string resource ids, not fonts; applyLayout resolves each to a string and hands
     * it to Typeface.createFromAsset as an asset path.
     */
    public static int locationFontResId = R.string.font_family_thin;
    public static int headingFontResId = R.string.font_family_medium;
    public static int bodyFontResId = R.string.font_family_light;
    /**
     * Upper bound passed to every fitTextSizeWithPaint call in applyLayout, so no fitted text size
     * can exceed it.
     */
    public static int maxTextSize = 100;

    /**
     * The ratio of the content containers' width to the whole screen's width.
     */
    public static double contentWidthRatio = 0.90;

    /**
     * The ratio of the button width to the entire screen.
     */
    public static double buttonWidthRatio = 0.75;

    /**
     * The height of any given button will be equal to the height of the text
     * from within multiplied by this parameter
     */
    public static double buttonHeightMultiplier = 4;

    /**
     * We want the font of the buttons to be as large as possible.
     * So therefore, we limit the button text to this part of the button width.
     */
    public static double smallTextRatio = 0.55;

    /**
     * Width available to heading texts, as a part of the screen width
     */
    public static double headingTextRatio = 0.4;

    /**
     * Width available to label texts, as a part of the screen width
     */
    public static double labelTextRatio = 0.4;

    /**
     * Spacing between sections, as a part of the button height
     */
    public static double sectionPaddingRatio = 0.4;

    /**
     * Spacing beside labels and switches, as a part of the screen width
     */
    public static double spacingRatio = 0.07;

    @Bind(R.id.toolbar_user_cases_left_container) public FrameLayout mtopMenuLeftContainer;
    @Bind(R.id.home_page_collapsed_topmenu_open_leftmenu_button) public ImageView mtopMenuOpenMainMenu;
    @Bind(R.id.home_page_collapsed_topmenu_tmcoins_label) public TextView mtopMenuTMObalance;
    @Bind(R.id.user_cases_back_button) public TextView mtopMenuBackButton;
    @Bind(R.id.toolbar_user_cases_left_container_show_profiles_tab) public ViewGroup mtopMenuShowProfiles;
    @Bind(R.id.toolbar_user_cases_left_container_show_mycases_tab) public ViewGroup mtopMenuShowChats;
    @Bind(R.id.user_cases_toolbar_container) public Toolbar mtopMenuMainContainer;
    @Bind(R.id.home_page_collapsed_topmenu_logo) public ImageView mtopMenuTMOLogo;
    @Bind(R.id.toolbar_user_cases_left_container_show_mycases_number) public TextView mtopMenuShowChatsCounter;
    @Bind(R.id.toolbar_user_cases_left_container_show_profiles_tab_button) public ImageView mtopMenuShowChatsIcon;
    LinearLayout sectionA;
    LinearLayout sectionB;
    LinearLayout sectionC;
    LinearLayout sectionD;
    ImageView arrowIcon;
    ScrollView contentScroll;
    FrameLayout containerTop;
    FrameLayout containerSecond;
    FrameLayout containerThird;
    FrameLayout containerFifth;
    FrameLayout containerFourth;
    LinearLayout containerBottom;
    TextView labelFirst;
    TextView labelSecond;
    TextView labelThird;
    TextView labelFourth;
    TextView headingLocation;
    TextView currentLocationDetail;
    TextView hintText;
    Button optionOnButton;
    Button optionOffButton;
    TextView headingText;
    SwitchCompat switchPrimary;
    SwitchCompat switchSecondary;
    SwitchCompat switchThird;
    SwitchCompat switchFourth;
    Button deleteAccountButton;
    Button logoutButton;
    Button userAgreementsButton;
    Button fullUserAgreementsButton;
    LinearLayout containerLast;
    /**
     * Kept so a second tap on delete or logout can see a confirmation dialog is already up; the
     * delete and logout buttons share this field, so an open dialog from either one blocks both.
     */
    AreYouSureDialog confirmDialog;
    /**
     * Kept for the same stacking check in showDeleteAccountDialog's cancel path.
     */
    FeedbackDeleteDialog feedbackDialog;
    @Bind(R.id.fl_ChangeLocation) public FrameLayout fl_ChangeLocation;
    @Bind(R.id.tv_title_ChangeLocation) public TextView tv_title_ChangeLocation;
    @Bind(R.id.tv_title_CurrentLoc) public TextView tv_title_CurrentLoc;
    @Bind(R.id.ll_ChangeLocationContainer) public LinearLayout ll_ChangeLocationContainer;
    @Bind(R.id.tv_title_LookForDates) public TextView tv_title_LookForDates;
    /**
     * One-shot receiver for the delete confirmation. It unregisters itself before acting, so a
     * repeated broadcast cannot run the action twice and the next tap can register it again
     * without doubling up. An IllegalArgumentException from unregistering is logged and the action
     * still runs.
     */
    private BroadcastReceiver deleteAccountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            showDeleteAccountDialog();
        }
    };
    /**
     * One-shot receiver for the logout confirmation; it unregisters itself first, the same way as
     * deleteAccountReceiver, then logs out.
     */
    private BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            logOut();
        }
    };
    /**
     * Fires on the "/delete_user" action registered in deleteAccount, after the backend delete
     * call; it then wipes local state and restarts at login.
     */
    private BroadcastReceiver deleteUserReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            restartAfterAccountDeletion();
        }
    };
    /**
     * Fires on "canDeleteAcct", registered when the feedback dialog opens, and proceeds to the
     * actual account deletion.
     */
    private BroadcastReceiver feedbackDeleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            deleteAccount();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_include_app_settings_w_top_menu);
        // Must come before any use of the @Bind fields, such as fl_ChangeLocation in applyLayout
        // and setClickListeners.
        ButterKnife.bind(this);

        //refresh user data
        UserProfileManager.getInstance().refreshIfNeeded(this);

        MyLifecycleHandler.inForeground = false;

        // Order matters. bindViews fills the fields every later step uses. restoreToggleStates
        // calls setChecked before setClickListeners attaches the check listener, so restoring does
        // not fire onCheckedChanged. If it did, the toggle methods would invert the stored
        // preferences they were just read from.
        bindViews();
        applyLayout();
        restoreToggleStates(); //set switches and buttons from their saved state in user object
        setupTopMenu();
        tintSwitches();
        setClickListeners();
    }

    /**
     * Intercepts touches on the left part of the top menu container
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // Only ACTION_DOWN is checked. Move and up events, and downs that miss the test, always go
        // on to super.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            //intercept x and y coordinates
            final float x = event.getX();
            final float y = event.getY();

            // consume the event if it hits the top menu container
            if (UtilityClass.hitTestAndClick(mtopMenuLeftContainer, mtopMenuLeftContainer.getWidth() / 4, x, y))
                return false;
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * Find all views by id
     */
    private void bindViews() {
        // The casts must match the layout's view types or a ClassCastException is thrown here;
        // note the id container_forth is assigned to containerFourth.
        contentScroll = (ScrollView) findViewById(R.id.container_scrollview);
        containerTop = (FrameLayout) findViewById(R.id.container_first);
        containerSecond = (FrameLayout) findViewById(R.id.container_second);
        containerThird = (FrameLayout) findViewById(R.id.container_third);
        containerFifth = (FrameLayout) findViewById(R.id.container_fifth);
        containerFourth = (FrameLayout) findViewById(R.id.container_forth);
        containerBottom = (LinearLayout) findViewById(R.id.content_bottom_container);
        headingText = (TextView) findViewById(R.id.text_title_settings);
        labelFirst = (TextView) findViewById(R.id.text_label_first_toggle);
        labelSecond = (TextView) findViewById(R.id.text_label_second_toggle);
        labelThird = (TextView) findViewById(R.id.text_label_third_toggle);
        labelFourth = (TextView) findViewById(R.id.text_label_fourth_toggle);
        headingLocation = (TextView) findViewById(R.id.text_title_current_location);
        currentLocationDetail = (TextView) findViewById(R.id.text_value_current_address);
        hintText = (TextView) findViewById(R.id.text_label_change_address);
        switchPrimary = (SwitchCompat) findViewById(R.id.switch_location);
        switchSecondary = (SwitchCompat) findViewById(R.id.switch_promotions);
        switchThird = (SwitchCompat) findViewById(R.id.switch_chat);
        switchFourth = (SwitchCompat) findViewById(R.id.switch_socialmedia);
        optionOnButton = (Button) findViewById(R.id.button_option_auto);
        optionOffButton = (Button) findViewById(R.id.button_option_manual);
        deleteAccountButton = (Button) findViewById(R.id.button_delete_account);
        logoutButton = (Button) findViewById(R.id.button_logout);
        userAgreementsButton = (Button) findViewById(R.id.button_user_agreements);
        fullUserAgreementsButton = (Button) findViewById(R.id.button_user_agreements_view);

        sectionA = (LinearLayout) findViewById(R.id.section_a);
        sectionB = (LinearLayout) findViewById(R.id.section_b);
        sectionC = (LinearLayout) findViewById(R.id.section_c);
        arrowIcon = (ImageView) findViewById(R.id.image_current_location_arrow);
        containerLast = (LinearLayout) findViewById(R.id.container_last);
        sectionD = (LinearLayout) findViewById(R.id.section_d);
    }

    /**
     * Attach clickListeners to every single view that needs to respond to touch
     */
    private void setClickListeners() {
        // The same listener serves all of these, and onClick tells them apart by view id. Every
        // view listed here needs a matching case there, or the tap only plays the fade animation.
        optionOnButton.setOnClickListener(this);
        optionOffButton.setOnClickListener(this);
        deleteAccountButton.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        userAgreementsButton.setOnClickListener(this);
        fullUserAgreementsButton.setOnClickListener(this);

        // Switches use the checked-change callback, which onCheckedChanged forwards into onClick,
        // so toggles also dispatch by id.
        switchPrimary.setOnCheckedChangeListener(this);
        switchSecondary.setOnCheckedChangeListener(this);
        switchThird.setOnCheckedChangeListener(this);
        switchFourth.setOnCheckedChangeListener(this);

        fl_ChangeLocation.setOnClickListener(this);

    }

    /**
     * Apply typefaces, sizes, colours and spacing to all necessary views
     */
    private void applyLayout() {

        contentScroll.setVerticalScrollBarEnabled(false);
        contentScroll.setHorizontalScrollBarEnabled(false);
        contentScroll.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // All four large buttons get the same background, chosen by the current user type.
        int buttonBackground = UtilityClass.getUserTypeAvatarRes(UserProfileManager.getInstance().getUserType());
        fullUserAgreementsButton.setBackgroundResource(buttonBackground);
        userAgreementsButton.setBackgroundResource(buttonBackground); // set all button backgrounds
        logoutButton.setBackgroundResource(buttonBackground);
        deleteAccountButton.setBackgroundResource(buttonBackground);

        // Every size below is a fraction of the screen width. For example, with a width of 1080:
        // content is 972, buttons are 810, button text may use (int)(810 * 0.55) = 445, and
        // heading and label text may each use 432.
        int screenWidth = UtilityClass.getScreenWidth(this);

        final int contentWidth = (int) (contentWidthRatio * screenWidth);
        int buttonWidthInt = (int) (buttonWidthRatio * screenWidth);
        int smallestTextWidth = (int) (buttonWidthInt * smallTextRatio);
        int headingTextWidth = (int) (headingTextRatio * screenWidth);
        int labelTextWidth = (int) (labelTextRatio * screenWidth);

        Typeface typefaceHeadings = Typeface.createFromAsset(getAssets(), getResources().getString(headingFontResId));
        Typeface typefaceLabels = Typeface.createFromAsset(getAssets(), getResources().getString(bodyFontResId));
        Typeface typefaceLocation = Typeface.createFromAsset(getAssets(), getResources().getString(locationFontResId));

        // Each size is fitted to one representative string, and the whole group of views then uses
        // that size. Button labels all follow the size fitted for the view-terms text; if another
        // label is longer, it is not what the size was fitted to.
        int buttonTextSize = UtilityClass.fitTextSizeWithPaint(
                getString(R.string.settings_button_view_terms),
                smallestTextWidth,
                maxTextSize,
                typefaceHeadings);

        // Headings are fitted using the chat notifications label text with the heading typeface.
        int headingTextSize = UtilityClass.fitTextSizeWithPaint(
                getString(R.string.settings_label_chat_notifications),
                headingTextWidth,
                maxTextSize,
                typefaceHeadings);

        // Labels are fitted using the mute chat alerts text with the label typeface.
        int regularTextSize = UtilityClass.fitTextSizeWithPaint(
                getString(R.string.settings_label_mute_chat_alerts),
                labelTextWidth,
                maxTextSize,
                typefaceLabels);

        UtilityClass.applyFontToTextView(headingText, typefaceHeadings, headingTextSize);
        UtilityClass.applyFontToTextView(tv_title_ChangeLocation, typefaceHeadings, headingTextSize);

        UtilityClass.applyFontToTextView(labelFirst, typefaceLabels, regularTextSize);
        UtilityClass.applyFontToTextView(labelSecond, typefaceLabels, regularTextSize);
        UtilityClass.applyFontToTextView(labelThird, typefaceLabels, regularTextSize);
        UtilityClass.applyFontToTextView(labelFourth, typefaceLabels, regularTextSize);
        UtilityClass.applyFontToTextView(tv_title_LookForDates, typefaceLabels, regularTextSize);

        // The current-location value uses the location typeface at heading size, and its colour is
        // set from the user type just below.
        UtilityClass.applyFontToTextView(tv_title_CurrentLoc, typefaceLocation, headingTextSize);
        UtilityClass.applyFontToTextView(headingLocation, typefaceHeadings, headingTextSize);
        UtilityClass.applyFontToTextView(hintText, typefaceLabels, regularTextSize);
        UtilityClass.applyFontToTextView(currentLocationDetail, typefaceLabels, regularTextSize);

        UtilityClass.applyFontToTextView(fullUserAgreementsButton, typefaceLabels, buttonTextSize);
        UtilityClass.applyFontToTextView(userAgreementsButton, typefaceLabels, buttonTextSize);      //set font and text size for all button labels
        UtilityClass.applyFontToTextView(logoutButton, typefaceLabels, buttonTextSize);
        UtilityClass.applyFontToTextView(deleteAccountButton, typefaceLabels, buttonTextSize);

        tv_title_CurrentLoc.setTextColor(UtilityClass.getUserTypeAccentColor(UserProfileManager.getInstance().getUserType(), getApplicationContext()));

        int fullwidth = contentWidth;

        // Layout params are changed in place without requestLayout. This works because it happens
        // in onCreate, before the first layout pass; calling this method later would need an
        // explicit relayout.
        ll_ChangeLocationContainer.getLayoutParams().width = fullwidth;
        sectionA.getLayoutParams().width = fullwidth;
        sectionB.getLayoutParams().width = fullwidth;
        sectionC.getLayoutParams().width = fullwidth;
        sectionD.getLayoutParams().width = fullwidth;
        // The current-location label gets half the content width, for example 486 when the content
        // is 972.
        tv_title_CurrentLoc.getLayoutParams().width = fullwidth / 2;


        //this spacing is used beside the switches and the labels
        int margin = (int) (spacingRatio * screenWidth);

        UtilityClass.setLayoutSize(switchPrimary, 3 * margin, margin);
        UtilityClass.setLayoutSize(switchFourth, 3 * margin, margin);
        UtilityClass.setLayoutSize(switchThird, 3 * margin, margin);
        UtilityClass.setLayoutSize(switchSecondary, 3 * margin, margin);
        UtilityClass.setLayoutSize(optionOnButton, margin, margin);
        UtilityClass.setLayoutSize(optionOffButton, margin, margin);


        //set all button heights to be the height of the text times a multiplier for padding
        currentLocationDetail.measure(0, 0);

        // A fixed sample string is measured at the button text size, so the button height depends
        // on the font and size but not on any label's text.
        int textHeight = (int) UtilityClass.measureTextBlockHeight("AAA", buttonTextSize, typefaceLabels);
        // For example, a text height of 40 gives buttons 160 high. Padding is cleared below so the
        // text is not pushed out of that fixed height.
        int buttonHeight = (int) (buttonHeightMultiplier * textHeight);

        UtilityClass.setLayoutSize(deleteAccountButton, buttonWidthInt, buttonHeight);
        UtilityClass.setLayoutSize(logoutButton, buttonWidthInt, buttonHeight);
        UtilityClass.setLayoutSize(userAgreementsButton, buttonWidthInt, buttonHeight);
        UtilityClass.setLayoutSize(fullUserAgreementsButton, buttonWidthInt, buttonHeight);
        deleteAccountButton.setPadding(0, 0, 0, 0);
        logoutButton.setPadding(0, 0, 0, 0);
        userAgreementsButton.setPadding(0, 0, 0, 0);
        fullUserAgreementsButton.setPadding(0, 0, 0, 0);

        //spacing between sections, derived from the button height
        int useThisPadding = (int) ((double) buttonHeight * sectionPaddingRatio);
        UtilityClass.setMargins(containerTop, 0, useThisPadding, 0, 0);
        UtilityClass.setMargins(containerSecond, 0, useThisPadding, 0, 0);
        UtilityClass.setMargins(labelFirst, margin, 0, 0, 0);
        UtilityClass.setMargins(switchPrimary, 0, 0, margin, 0);
        UtilityClass.setMargins(containerThird, 0, useThisPadding, 0, 0);
        UtilityClass.setMargins(labelSecond, margin, 0, 0, 0);
        UtilityClass.setMargins(switchSecondary, 0, 0, margin, 0);
        UtilityClass.setMargins(containerFourth, 0, useThisPadding, 0, 0);
        UtilityClass.setMargins(labelFourth, margin, 0, 0, 0);
        UtilityClass.setMargins(switchFourth, 0, 0, margin, 0);
        UtilityClass.setMargins(containerFifth, 0, useThisPadding, 0, 0);
        UtilityClass.setMargins(labelThird, margin, 0, 0, 0);
        UtilityClass.setMargins(switchThird, 0, 0, margin, 0);
        // The last container and the bottom-most section get bottom margins too, so the scroll
        // content does not end flush against the screen edge.
        UtilityClass.setMargins(containerLast, 0, 0, 0, useThisPadding);
        UtilityClass.setMargins(headingLocation, 0, useThisPadding, 0, 0);
        UtilityClass.setMargins(containerBottom, 0, useThisPadding, 0, useThisPadding);

        //change location views spacing
        UtilityClass.setMargins(ll_ChangeLocationContainer, 0, useThisPadding, 0, 0);
        UtilityClass.setMargins(tv_title_ChangeLocation, 0, useThisPadding, 0, 0);
        UtilityClass.setMargins(tv_title_LookForDates, margin, 0, 0, 0);
        UtilityClass.setMargins(tv_title_CurrentLoc, 0, 0, margin, 0);
        UtilityClass.setMargins(fl_ChangeLocation, 0, useThisPadding, 0, useThisPadding);

        // The address text gets twice the side margin on its right, which leaves room beside it
        // for the arrow icon.
        UtilityClass.setMargins(currentLocationDetail, useThisPadding, 0, margin * 2, 0);
        UtilityClass.setMargins(hintText, useThisPadding, 0, 0, 0);
        UtilityClass.setMargins(fullUserAgreementsButton, 0, useThisPadding, 0, 0);
        UtilityClass.setMargins(userAgreementsButton, 0, useThisPadding, 0, 0);
        UtilityClass.setMargins(logoutButton, 0, useThisPadding, 0, useThisPadding);
        UtilityClass.setMargins(arrowIcon, 0, useThisPadding, 0, useThisPadding);
        UtilityClass.setMargins(deleteAccountButton, 0, 0, 0, useThisPadding);

        UtilityClass.setMargins(sectionA, 0, useThisPadding, 0, 0);
        UtilityClass.setMargins(sectionB, 0, useThisPadding, 0, 0);
        UtilityClass.setMargins(sectionC, 0, useThisPadding, 0, 0);
        UtilityClass.setMargins(sectionD, 0, useThisPadding, 0, useThisPadding);

    }

    /**
     * restore toggle states for switches
     */
    private void restoreToggleStates() {
        // Each switch mirrors one stored preference: third is new-message notifications, primary
        // is location notifications, secondary is credit notifications, fourth is social media
        // posting. onClick uses the same mapping by view id.
        if (UserProfileManager.getInstance().getNewMessagesNotifications()) {
            switchThird.setChecked(true);
        } else {
            switchThird.setChecked(false);
        }

        if (UserProfileManager.getInstance().isLocationNotificationsOn()) {
            switchPrimary.setChecked(true);
        } else {
            switchPrimary.setChecked(false);
        }

        if (UserProfileManager.getInstance().getNewCreditNotifications()) {
            switchSecondary.setChecked(true);
        } else {
            switchSecondary.setChecked(false);
        }

        if (UserProfileManager.getInstance().isSocialMediaPostingOn()) {
            switchFourth.setChecked(true);
        } else {
            switchFourth.setChecked(false);
        }

        // The selected choice gets the yellow toggle drawable and the other gets blue, the same
        // pairing that selectOptionOn and selectOptionOff apply.
        if (UserProfileManager.getInstance().isAutoOptionOn()) {

            optionOnButton.setBackgroundResource(R.drawable.button_toggle_yellow);
            optionOffButton.setBackgroundResource(R.drawable.button_toggle_blue);
        } else {
            optionOnButton.setBackgroundResource(R.drawable.button_toggle_blue);
            optionOffButton.setBackgroundResource(R.drawable.button_toggle_yellow);

        }
    }

    /**
     * Any logic to be triggered on a onClick should happen here
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        //play animation
        v.startAnimation(UtilityClass.createFadeInAnimation());
        // Every view routed here plays the fade animation first, including switches that arrive
        // through onCheckedChanged.
        switch (v.getId()) {
            case R.id.button_option_auto:
                selectOptionOn();
                break;
            case R.id.button_option_manual:
                selectOptionOff();
                break;
            case R.id.button_delete_account:
                // Prevent stacking of dialogs: If you create a new dialog when you already has it opened, there will be two instances of the dialog created and on-top of each other
                if (!(confirmDialog != null && confirmDialog.isShown && confirmDialog.getDialog() != null && confirmDialog.getDialog().isShowing())) {
                    confirmDialog = AreYouSureDialog.newInstance(getString(R.string.dialog_message_delete_account_confirm), "userWantsToDeleteAcct");
                    confirmDialog.show(getSupportFragmentManager(), AreYouSureDialog.class.getName());

                    //set receiver
                    UtilityClass.registerLocalReceiver(this, deleteAccountReceiver, "userWantsToDeleteAcct");
                }
                break;

            case R.id.button_logout:
                // Prevent stacking of dialogs: If you create a new dialog when you already has it opened, there will be two instances of the dialog created and on-top of each other
                if (!(confirmDialog != null && confirmDialog.isShown && confirmDialog.getDialog() != null && confirmDialog.getDialog().isShowing())) {
                    confirmDialog = AreYouSureDialog.newInstance(getString(R.string.dialog_message_logout_confirm), "userWantsToLogout");
                    confirmDialog.show(getSupportFragmentManager(), AreYouSureDialog.class.getName());

                    //set receiver
                    UtilityClass.registerLocalReceiver(this, logoutReceiver, "userWantsToLogout");
                }
                break;
            case R.id.fl_ChangeLocation:
                // onResume runs again when this screen returns from the location screen, and it
                // updates the location label then.
                startActivity(new Intent(this, ChangeLocationActivity.class));
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                break;
            case R.id.button_user_agreements:
                showUserAgreements(false);
                break;
            case R.id.button_user_agreements_view:
                showUserAgreements(true);
                break;
            // Switch cases come only from onCheckedChanged; each one inverts the stored flag,
            // ignoring the switch's actual checked value.
            case R.id.switch_location:
                toggleSwitchPrimary();
                break;
            case R.id.switch_promotions:
                toggleSwitchSecondary();
                break;
            case R.id.switch_chat:
                toggleSwitchThird();
                break;
            case R.id.switch_socialmedia:
                toggleSwitchFourth();
                break;
        }
    }

    /**
     * Is triggered ony when a Switch is toggled
     *
     * @param buttonView
     * @param isChecked
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        //default on click will handle this
        onClick(buttonView);
    }

    private void toggleSwitchPrimary() {

        // Reads the current stored flag and writes back its opposite, giving one flip per call.
        boolean isThisEnabled = UserProfileManager.getInstance().isLocationNotificationsOn();
        UserProfileManager.getInstance().setLocationNotificationsOn(!isThisEnabled);
    }

    private void toggleSwitchSecondary() {

        boolean isThisEnabled = UserProfileManager.getInstance().getNewCreditNotifications();
        UserProfileManager.getInstance().setNewCreditNotifications(!isThisEnabled);
    }

    private void toggleSwitchThird() {

        boolean isThisEnabled = UserProfileManager.getInstance().getNewMessagesNotifications();
        UserProfileManager.getInstance().setNewMessagesNotifications(!isThisEnabled);
    }

    private void toggleSwitchFourth() {

        boolean isThisEnabled = UserProfileManager.getInstance().isSocialMediaPostingOn();
        UserProfileManager.getInstance().setSocialMediaPostingOn(!isThisEnabled);
    }

    /**
     * Updates the two drawables and the stored flag together, keeping them consistent with
     * restoreToggleStates.
     */
    private void selectOptionOn() {
        optionOnButton.setBackgroundResource(R.drawable.button_toggle_yellow);
        optionOffButton.setBackgroundResource(R.drawable.button_toggle_blue);
        UserProfileManager.getInstance().setAutoOptionOn(true);

    }

    private void selectOptionOff() {
        optionOnButton.setBackgroundResource(R.drawable.button_toggle_blue);
        optionOffButton.setBackgroundResource(R.drawable.button_toggle_yellow);
        UserProfileManager.getInstance().setAutoOptionOn(false);

    }

    /**
     * Logic to be executed on onBackPressed
     */
    @OnClick(R.id.toolbar_user_cases_left_container)
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    /**
     * The full-agreements button passes true and the short one passes false. The user type's int
     * value and a fullscreen flag go into the fragment arguments.
     */
    private void showUserAgreements(boolean showDebugAgreements) {
        SettingsUserAgreementsDialogFragment dialogFragment = new SettingsUserAgreementsDialogFragment();
        dialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.UserCasesDialogFragment);

        Bundle args = new Bundle();
        args.putInt("userAgreementFragment", UserProfileManager.getInstance().getUserType().getUserTypeInt());
        args.putBoolean("showUserAgreements", showDebugAgreements);

        args.putBoolean("userAgreementFragment_Fullscreen", true);
        dialogFragment.setArguments(args);
        dialogFragment.show(getSupportFragmentManager(), SettingsUserAgreementsDialogFragment.TAG);

    }

    /**
     * Tracks the event, announces the logout by the "userLogginOut" local broadcast, and resets
     * the stored user id to 0. It does not finish this activity.
     */
    private void logOut() {
        UtilityClass.trackUserAction(getApplicationContext(), Constant.LOGOUT_EVENT);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("userLogginOut"));
        UserProfileManager.getInstance().setUserId(0);
    }

    /**
     * Shows the dialog from which the user either deletes the account right away
     * or goes on to the feedback dialog first
     */
    private void showDeleteAccountDialog() {
        // Confirming deletes right away. Cancelling opens the feedback dialog instead, and that
        // dialog's "canDeleteAcct" broadcast can still lead to deletion through
        // feedbackDeleteReceiver.
        RegisterInterestDialog.newInstance(new RegisterInterestDialog.DeleteUserAccount() {
            @Override
            public void onDeleteConfirmed() {
                deleteAccount();
            }

            @Override
            public void onDeleteCancelled() {
                // Prevent stacking of dialogs: If you create a new dialog when you already has it opened, there will be two instances of the dialog created and on-top of each other
                if (feedbackDialog == null || feedbackDialog.getDialog() == null || !feedbackDialog.getDialog().isShowing()) {
                    getSupportFragmentManager().executePendingTransactions();
                    feedbackDialog = FeedbackDeleteDialog.newInstance();
                    feedbackDialog.show(getSupportFragmentManager(), FeedbackDeleteDialog.class.getName());

                    //set receiver
                    UtilityClass.registerLocalReceiver(AppSettingsActivity.this, feedbackDeleteReceiver, "canDeleteAcct");
                }
            }
        }).show(getSupportFragmentManager(), RegisterInterestDialog.class.getName());

    }

    /**
     * The tracking label joins the delete event constant, a space and the user's sex as an int.
     */
    public void deleteAccount() {
        int sex = UserProfileManager.getInstance().getSex().getIntSex();
        UtilityClass.trackUserAction(getApplicationContext(), Constant.DELETE_ACCOUNT_EVENT + ' ' + sex);

        //set receiver
        UtilityClass.registerLocalReceiver(this, deleteUserReceiver, "/delete_user");

        new BackendCalls().deleteUser(this);
    }

    /**
     * NEARME formats the current city into a placeholder string, LONDON uses a fixed string, and
     * OTHER shows the stored city. Any other value leaves the label unchanged.
     */
    public void setCurrentLocationLabel(CurrentLocation currentLocation) {
        switch (currentLocation) {
            case NEARME:
                tv_title_CurrentLoc.setText(String.format(getString(R.string.first_time_user_choose_location_top_menu_search_near_me_place_holder),
                        UserProfileManager.getInstance().getCurrentCity()));
                break;
            case LONDON:
                tv_title_CurrentLoc.setText(getString(R.string.first_time_user_choose_location_top_menu_search_london));
                break;
            case OTHER:
                tv_title_CurrentLoc.setText(UserProfileManager.getInstance().getCity());
                break;
        }
    }

    /**
     * Marks the account deleted, clears user data, resets the search state to 0 and sends the
     * "userisdoinganothersearch" broadcast, then opens login with a notice extra.
     * FLAG_ACTIVITY_CLEAR_TOP drops activities above an existing LoginActivity in the task, if
     * there is one. finish() then unregisters the remaining receivers.
     */
    private void restartAfterAccountDeletion() {
        UserProfileManager.getInstance().setAccountDeleted(true);
        UserProfileManager.getInstance().clearAllUserData();
        UserProfileManager.getInstance().setSearchState(0);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("userisdoinganothersearch"));
        Intent i = new Intent(getApplicationContext(), LoginActivity.class);
        i.putExtra("deletedaccount", getString(R.string.login_alertMessage_account_deleted_notice));
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports this screen on every resume. The user data refresh must come before the label
        // update so the label reads current location values.
        new BackendCalls().trackScreen(this, null, Constant.SETTINGS_SCREEN, 200);
        // Refresh user data before loading page to make sure it is up to date
        UserProfileManager.getInstance().refreshIfNeeded(this);
        setCurrentLocationLabel(UserProfileManager.getInstance().getCurrentLocation());
    }

    /**
     * Every exit path goes through here, including onBackPressed and account deletion. If
     * unregistering one receiver throws IllegalArgumentException it is logged, and the rest are
     * still unregistered.
     */
    @Override
    public void finish() {
        super.finish();
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(deleteAccountReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(deleteUserReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(feedbackDeleteReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Implementation of the top menu
     */
    private void setupTopMenu() {

        // The shared top menu layout is reused with its flag set to false. The balance label then
        // gets placeholder text, and the chats tab is hidden on this screen.
        TopMenu.layoutTopMenu(mtopMenuOpenMainMenu,
                mtopMenuTMOLogo,
                mtopMenuShowChatsIcon,
                mtopMenuShowChats,
                mtopMenuBackButton,
                mtopMenuTMObalance,
                mtopMenuShowChatsCounter,
                mtopMenuMainContainer,
                false,
                this);

        mtopMenuTMObalance.setText(getString(R.string.home_page_user_cases_top_menu_tmo_balance_place_holder));
        mtopMenuShowChats.setVisibility(View.GONE);
    }

    private void tintSwitches() {
        // The first entry matches the unchecked state (negated attribute) and the second the
        // checked state, so unchecked switches take the normal colours and checked ones take the
        // user-type colours.
        int states[][] = {{-android.R.attr.state_checked}, {android.R.attr.state_checked}};
        int thumbColours[] = new int[]{
                ContextCompat.getColor(getApplicationContext(), R.color.switch_thumb_normal),
                UtilityClass.getUserTypeAccentColor(UserProfileManager.getInstance().getUserType(), getApplicationContext())
        };
        int trackColours[] = new int[]{
                ContextCompat.getColor(getApplicationContext(), R.color.switch_track_normal_v2),
                UtilityClass.getUserTypeTertiaryColor(UserProfileManager.getInstance().getUserType(), getApplicationContext())
        };

        // The same two colour lists tint the thumb and track of all four switches.
        SwitchCompat[] switches = {switchFourth, switchThird, switchSecondary, switchPrimary};
        for (SwitchCompat switchView : switches) {
            DrawableCompat.setTintList(DrawableCompat.wrap(switchView.getThumbDrawable()),
                    new ColorStateList(states, thumbColours));
            DrawableCompat.setTintList(DrawableCompat.wrap(switchView.getTrackDrawable()),
                    new ColorStateList(states, trackColours));
        }
    }
}
