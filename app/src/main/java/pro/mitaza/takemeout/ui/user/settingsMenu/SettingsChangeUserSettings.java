/*
 * Runs a settings screen on one of two paths. On the onboarding path the user picks a user type,
 * ticks a checkbox and fills up to six place slots. On the regular path the user edits search
 * filters: searched sex, budget, distance and age. Panels are inflated into rootLayout and
 * contentContainer on demand, so view fields are rebound on every rebuild and the filter values
 * live in plain int fields between rebuilds. Type changes, VIP purchases and privacy saves arrive
 * as local broadcasts, and place pictures load through YelpAPIManager callbacks and Picasso
 * targets keyed by slot index. launchMainScreen writes the filters to UserProfileManager and opens
 * BaseActivity.
 */
package pro.mitaza.takemeout.ui.user.settingsMenu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.edmodo.rangebar.RangeBar;
import com.edmodo.rangebar.ThumbIncreaseBudgetObservable;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.viewpagerindicator.CirclePageIndicator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import pl.droidsonroids.gif.GifDrawable;

import pro.mitaza.takemeout.common.Constant;
import pro.mitaza.takemeout.common.networking.model.BackendCalls;
import pro.mitaza.takemeout.common.networking.model.yelp_response.YELPBusiness;
import pro.mitaza.takemeout.common.user_profile_manager.DatabaseConstantVariable;
import pro.mitaza.takemeout.common.user_profile_manager.InternalStorageOperations;
import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;
import pro.mitaza.takemeout.common.user_profile_manager.YelpAPIManager;
import pro.mitaza.takemeout.common.utils.enumerations.CanForceChat;
import pro.mitaza.takemeout.common.utils.enumerations.NeedVIPEnum;
import pro.mitaza.takemeout.common.utils.enumerations.PlacesWorkflow;
import pro.mitaza.takemeout.common.utils.enumerations.SeeMyPoints;
import pro.mitaza.takemeout.common.utils.enumerations.Sex;
import pro.mitaza.takemeout.common.utils.enumerations.UserType;
import pro.mitaza.takemeout.common.utils.enumerations.VIPStatus;
import pro.mitaza.takemeout.common.utils.helper.MyLifecycleHandler;
import pro.mitaza.takemeout.common.utils.helper.UtilityClass;
import pro.mitaza.takemeout.ui.BaseActivity;
import pro.mitaza.takemeout.ui.ThemeActivity;
import pro.mitaza.takemeout.ui.popups.BudgetIconsHelpDialog;
import pro.mitaza.takemeout.ui.popups.ChangeUserTypeDialog;
import pro.mitaza.takemeout.ui.popups.DoNotSkipPlacesDialog;
import pro.mitaza.takemeout.ui.popups.NeedToBeVIPDialog;
import pro.mitaza.takemeout.ui.popups.place_information_dialog.PlaceInformationDialog;
import pro.mitaza.takemeout.ui.user.settingsMenu.placesChooseLocation.PlacesChooseLocation;

public class SettingsChangeUserSettings extends ThemeActivity implements View.OnClickListener, Observer {

    private View mainContentView;
    private View accountDetailsView;
    private TextView headerTitle;
    private LinearLayout headerLayout;
    private TextView statusLabel;
    private LinearLayout silverColumn;
    private LinearLayout bronzeColumn;
    private LinearLayout goldColumn;
    private ImageView silverIcon;
    private ImageView bronzeIcon;
    private ImageView goldIcon;
    private LinearLayout footerLayout2;
    private TextView goldLabel;
    private TextView silverLabel;
    private TextView bronzeLabel;
    private TextView backButton;
    private FrameLayout userTypeBackground;
    private LinearLayout silverOption;
    private LinearLayout goldOption;
    private LinearLayout bronzeOption;
    private TextView silverDescription;
    private TextView goldDescription;
    private TextView bronzeDescription;
    private CheckBox termsCheckBox;
    private LinearLayout submitButton;
    private LinearLayout accountLayout;
    private ViewPager viewPager;
    private ImageButton previousButton;
    private ImageButton nextButton;
    /**
     * True only on the onboarding path until reloadAfterRegistration or the type broadcast clears
     * it. While true, applyUserType does not rebuild the filter panel for an unchanged type, and
     * back on the places panel keeps that panel instead of calling showMainPanel.
     */
    private Boolean initialLoadPending;
    /**
     * False on the onboarding path until the first applyUserType call ends, which sets it true;
     * only then can a GONE header make applyUserType open the pager panel.
     */
    private Boolean canSwitchType;
    /**
     * Whether an intro option is highlighted. submitSelection refuses with a toast while it is
     * false, and selectUserTypeOption treats a second tap on the highlighted option as a submit.
     */
    private Boolean typeSelected;
    private String[] bronzePageTexts;
    private String[] silverPageTexts;
    private String[] goldPageTexts;
    private String[] bronzeSizingTexts;
    private String[] silverSizingTexts;
    private String[] goldSizingTexts;
    private RangeBar budgetRangeBar;
    private RangeBar distanceBar;
    private RangeBar ageRangeBar;
    private SettingsSexChoiceBar sexChoiceBar;
    private FrameLayout bottomFrame;
    private TextView typeTitle;
    private TextView accountTitleText;
    private TextView accountSubtitleText;
    private ImageView placeIcon1;
    private ImageView placeIcon2;
    private ImageView placeIcon3;
    private ImageView placeIcon4;
    private ImageView placeIcon5;
    private ImageView placeIcon6;
    private CircleImageView placeAvatar1;
    private CircleImageView placeAvatar2;
    private CircleImageView placeAvatar3;
    private CircleImageView placeAvatar4;
    private CircleImageView placeAvatar5;
    private CircleImageView placeAvatar6;
    private TextView placeName1;
    private TextView placeName2;
    private TextView placeName3;
    private TextView placeName4;
    private TextView placeName5;
    private TextView placeName6;
    private LinearLayout typeBadgeLayout;
    private TextView actionLabel;
    private ImageView decorImage;
    private LinearLayout contentContainer;
    private ScrollView scrollView;
    private CirclePageIndicator pageIndicator;
    /**
     * Twice the quarter-radius margin computed in setupBudgetLayout; it is also used as the top
     * padding of the personal settings fragment container.
     */
    private int scrollTopMargin;
    private int distanceMax;
    private int ageMin;
    private int ageMax;
    private int budgetMin;
    private int budgetMax;
    /**
     * Single budget value used for GOLD users and stored with setPoints, while budgetMin and
     * budgetMax hold the range used for the other types. restoreSelections and collectSelections
     * move values between these fields and the current range bar.
     */
    private int goldBudgetMax;
    private Sex sexPreference;
    /**
     * Height left for the scrolling body after header, type bar, title margin and status bar are
     * subtracted in layoutHeaderSizes. setupBudgetLayout sizes every bar from it, so
     * layoutHeaderSizes must run first.
     */
    private double bodyHeight;
    private FragmentStatePagerAdapter pagerAdapter;
    private LinearLayout footerLayout;
    private ViewGroup fragmentContainer;
    private ViewGroup pagerContainer;
    private TextView budgetLabel;
    private TextView budgetValueLabel;
    private TextView distanceLabel;
    private TextView ageLabel;
    private Button budgetHelpButton;
    private LinearLayout accountCard;
    private CircleImageView budgetAvatar1;
    private CircleImageView budgetAvatar2;
    private CircleImageView budgetAvatar3;
    private CircleImageView budgetAvatar4;
    private CircleImageView budgetAvatar5;
    private CircleImageView budgetAvatar6;
    private ImageView budgetIcon1;
    private ImageView budgetIcon2;
    private ImageView budgetIcon3;
    private ImageView budgetIcon4;
    private ImageView budgetIcon5;
    private ImageView budgetIcon6;
    private FrameLayout placeSlot1;
    private FrameLayout placeSlot2;
    private FrameLayout placeSlot3;
    private FrameLayout placeSlot4;
    private FrameLayout placeSlot5;
    private FrameLayout placeSlot6;
    private ImageView budgetDecor;
    private Button personalSettingsButton;
    int titleTextSize;
    ImageView silverOptionIcon;
    ImageView goldOptionIcon;
    ImageView bronzeOptionIcon;
    public TextView closeButton;
    public FrameLayout closeFrame;
    BudgetIconsHelpDialog budgetHelpDialog;
    ChangeUserTypeDialog changeTypeDialog;
    NeedToBeVIPDialog vipDialog;
    DoNotSkipPlacesDialog skipPlacesDialog;
    /**
     * Type bar height divided by 1.1, set in layoutHeaderSizes; the places panel also uses it for
     * its badge and footer heights.
     */
    double headerHeight;
    /**
     * One id per place slot, read from UserProfileManager, with an empty string marking an empty
     * slot. The chooser result and the place dialog edit this array in place, and only
     * submitPlaces saves it.
     */
    String[] placeIds;
    /**
     * Slot that the next PlacesChooseLocation result is written into in onActivityResult.
     */
    int selectedPlaceIndex;
    PlaceInformationDialog placeDialog;
    /**
     * Strong references to Picasso targets in flight. Picasso keeps only weak references to a
     * Target, so this list keeps each loader alive until it calls releaseLoader. Every
     * loadPlaceBusinesses call replaces the list.
     */
    List<ActivityPictureLoader> pendingLoaders;
    private LinearLayout rootLayout;
    private View introView;
    /**
     * Layout fractions: topRatio, midRatio, sideRatio and marginRatio size the intro panel, and
     * wideRatio and narrowRatio size the places panel. maxTextSize caps every text fit in those
     * two panels.
     */
    protected double topRatio = 0.55;
    protected double midRatio = 0.7;
    protected double sideRatio = 0.3;
    protected double marginRatio = 0.05;
    protected int maxTextSize = 150;
    /**
     * String resource giving the asset path of the typeface used for the header title and the
     * places action label.
     */
    int altFontResId = 2131558404;
    protected double wideRatio = 0.8;
    protected double narrowRatio = 0.9;
    /**
     * True while the type description pager fills contentContainer instead of the filter panel. It
     * decides which touch targets dispatchTouchEvent guards, what a header tap does and which
     * header titles applyUserType sets.
     */
    private Boolean pagerVisible = false;
    /**
     * True during onboarding; showPagerPanel and a successful submitPlaces clear it. While it is
     * true, applyUserType skips header styling, the type broadcast reloads the whole screen and
     * back on the places panel does not return to the filters.
     */
    private Boolean firstLoginMode = false;
    /**
     * Set once in onCreate and not cleared in this class, unlike firstLoginMode; it only decides
     * whether BaseActivity receives the USER_FIRST_LOGIN extra.
     */
    private Boolean isFirstLogin = false;
    /**
     * When false, onClick ignores every view except the back button. Transitions set it false, and
     * onBackPressed sets it true again on each path that keeps the activity open.
     */
    private Boolean inputEnabled = true;
    /**
     * Set once the reminder about empty places has been scheduled; a second submit then continues
     * even when every slot is still empty.
     */
    private Boolean placesDialogShown = false;
    /**
     * Set by every chooser result. The next back press on the places panel shows a message and
     * clears the flag instead of leaving, so leaving without submitting takes a second press.
     */
    private Boolean placeChanged = false;
    /**
     * Once false (after a type change, a chooser result or onboarding), back no longer finishes
     * the activity and only sets inputEnabled true again.
     */
    private Boolean canExitDirectly = true;
    /**
     * Starting text size for the description pages, replaced by the computeTextSize result in
     * setupPagerLayout.
     */
    private long pagerTextSize = 95L;
    private UserType userType = UserType.BRONZE;
    /**
     * One fragment instance reused every time the personal settings open; setupBudgetLayout writes
     * its contentHeight before it is shown.
     */
    private AdditionalPersonalSettingsFragment personalSettingsFragment = new AdditionalPersonalSettingsFragment();
    /**
     * Compared with the newly selected page in pageDirection; no code in this class assigns it
     * after its initial 0.
     */
    public int currentPage = 0;

    /**
     * Receiver that update() registers when a non-VIP user tries to raise the budget. It
     * unregisters itself before refreshing, so it fires once per registration, and an
     * IllegalArgumentException from unregistering is printed without stopping the refresh.
     */
    private BroadcastReceiver vipChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                LocalBroadcastManager.getInstance(SettingsChangeUserSettings.this).unregisterReceiver(this);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            refreshAfterPurchase();
        }
    };

    /**
     * Registered in onCreate for "/change_user_Type". On the onboarding path it rebuilds the whole
     * screen. Otherwise it first rebuilds the filter panel with adjustBudget true while userType
     * still holds the previous type, which adjusts the stored budget fields. applyUserType then
     * sets the new type and, when initialLoadPending is false, rebuilds again from those fields.
     */
    private BroadcastReceiver userTypeChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (firstLoginMode) {
                reloadAfterRegistration();
            } else {
                setupBudgetPanel(true);

                UserType newUserType = UserProfileManager.getInstance().getUserType();

                applyUserType(newUserType, false);

                if (newUserType == UserType.SILVER) {
                    UtilityClass.showToast(context, context.getResources().getString(2131559275), Toast.LENGTH_LONG);
                } else if (newUserType == UserType.GOLD) {
                    UtilityClass.showToast(context, context.getResources().getString(2131559274), Toast.LENGTH_LONG);
                } else {
                    UtilityClass.showToast(context, context.getResources().getString(2131559273), Toast.LENGTH_LONG);
                }

                // The type read from storage is written back, and the profile is then requested
                // again through getProfileUser.
                UserProfileManager.getInstance().setUserType(newUserType);

                UserProfileManager.getInstance().getProfileUser();

                // After a type change the back button is hidden and back stops finishing the
                // activity, so the screen is left through the header, which saves.
                canExitDirectly = false;

                backButton.setVisibility(View.INVISIBLE);

                initialLoadPending = false;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Managers must be ready before the profile reads below; onResume repeats this call.
        UserProfileManager.getInstance().initManagers(getApplicationContext());

        // Snapshot of the saved places; edits stay in this array until submitPlaces saves them.
        placeIds = UserProfileManager.getInstance().getPlaces();

        loadUserPreferences();

        MyLifecycleHandler.inForeground = false;
        // Budget thumb events reach update(); releaseResources later removes every observer of
        // this shared observable.
        ThumbIncreaseBudgetObservable.getInstance().addObserver(this);

        setContentView(2131361838);

        rootLayout = (LinearLayout) findViewById(2131231744);

        // Only the presence of this extra, whose key is a string resource, selects the onboarding
        // path; its value is not read.
        if (getIntent().hasExtra(getResources().getString(2131559306))) {
            showIntroPanel();
            firstLoginMode = true;
            initialLoadPending = true;
            canSwitchType = false;
            typeSelected = false;
            pagerVisible = true;
            canExitDirectly = false;
            UtilityClass.trackSuccessEvent(getApplicationContext(), "APPSFLYER_SETTINGS");
        } else {
            // Main content is inflated first because setupBudgetPanel needs bodyHeight and the
            // header views that inflateMainContent binds and sizes.
            inflateMainContent();
            setupBudgetPanel(false);
            initialLoadPending = false;
            canSwitchType = true;
            typeSelected = true;
            pagerVisible = false;
            // userType was reloaded from storage in inflateMainContent, so this call normally
            // finds the stored type equal, rebuilds the filter panel from the same fields and then
            // styles the header and tabs.
            applyUserType(userType, false);
        }

        UserProfileManager.getInstance().getUsers().clear();

        // The same extra is checked again for isFirstLogin, which outlives firstLoginMode.
        if (getIntent().hasExtra(getResources().getString(2131559306))) {
            isFirstLogin = true;
        }

        // Registered on every creation; finish calls releaseResources, which unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(userTypeChangeReceiver, new IntentFilter("/change_user_Type"));
    }

    /**
     * Copies the saved filters into fields. computeBudgetDefaults calls it again after storing new
     * budget defaults, so the fields match storage.
     */
    private void loadUserPreferences() {
        sexPreference = UserProfileManager.getInstance().getSearchSex();
        goldBudgetMax = UserProfileManager.getInstance().getPoints();
        budgetMin = UserProfileManager.getInstance().getMinPoints();
        budgetMax = UserProfileManager.getInstance().getMaxPoints();
        distanceMax = UserProfileManager.getInstance().getDistances();
        ageMin = UserProfileManager.getInstance().getMinAges();
        ageMax = UserProfileManager.getInstance().getMaxAges();
    }

    private void inflateMainContent() {
        // The main layout is appended after any intro view already in rootLayout. While the intro
        // is visible it stays INVISIBLE until reloadAfterRegistration shows it.
        mainContentView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(2131361835, null);
        rootLayout.addView(mainContentView);

        if (introView != null && introView.getVisibility() == View.VISIBLE) {
            mainContentView.setVisibility(View.INVISIBLE);
        }

        // Binding must come before layoutHeaderSizes, which reads goldLabel's text and the
        // header's layout params.
        bindHeaderViews();
        bindOptionListeners();
        layoutHeaderSizes();
        footerLayout = (LinearLayout) findViewById(2131231687);
        // userType is reloaded after layout, so a type saved during onboarding before this call is
        // picked up here.
        userType = UserProfileManager.getInstance().getUserType();
    }

    private void bindHeaderViews() {
        headerTitle = (TextView) findViewById(2131231766);
        headerLayout = (LinearLayout) findViewById(2131231765);
        footerLayout2 = (LinearLayout) findViewById(2131231775);
        goldLabel = (TextView) findViewById(2131231742);
        silverLabel = (TextView) findViewById(2131231774);
        bronzeLabel = (TextView) findViewById(2131231713);
        backButton = (TextView) findViewById(2131231709);
        silverColumn = (LinearLayout) findViewById(2131231772);
        bronzeColumn = (LinearLayout) findViewById(2131231711);
        silverIcon = (ImageView) findViewById(2131231773);
        bronzeIcon = (ImageView) findViewById(2131231712);
        goldIcon = (ImageView) findViewById(2131231741);
        goldColumn = (LinearLayout) findViewById(2131231740);
        statusLabel = (TextView) findViewById(2131231776);
        userTypeBackground = (FrameLayout) findViewById(2131231902);

        // The footer row is shown only for VIP users; layoutHeaderSizes gives a hidden footer 1
        // pixel and passes its height to the scroll view.
        if (UserProfileManager.getInstance().isVip()) {
            footerLayout2.setVisibility(View.VISIBLE);
        } else {
            footerLayout2.setVisibility(View.INVISIBLE);
        }

        contentContainer = (LinearLayout) findViewById(2131231768);
        scrollView = (ScrollView) findViewById(2131231706);
    }

    private void layoutHeaderSizes() {
        double screenWidth = UtilityClass.getScreenWidth(getApplicationContext());
        double screenHeight = UtilityClass.getContentHeight(getApplicationContext());

        int statusBarHeight = (int) getResources().getDimension(2131099880);

        // A percentage resource applied to the content height: for example 10 on an 1800 pixel
        // screen gives 180.
        double sectionHeight = getResources().getInteger(2131296268) / 100.0 * screenHeight;

        double effectiveWidth = screenWidth * 0.9;

        Typeface titleTypeface = Typeface.createFromAsset(getAssets(), getResources().getString(2131558403));

        double roundedWidth = (int) effectiveWidth;
        // Width for each type column label is a third of 90% of the screen minus up to 14 pixels.
        // On 1080 pixels that is 972 / 3 = 324, and a section height of 180 gives min(14, 22.5) =
        // 14, so 310.
        int effectiveHeaderLabelWidth = (int) (roundedWidth / 3.0 - Math.min(14.0, sectionHeight / 8.0));

        int maxHeight = getResources().getInteger(2131296269);

        // the type bar is at least five lines of the type label high
        double typeBarHeight = Math.max(sectionHeight,
                5L * UtilityClass.measureTextBlockHeight("RANDOM",
                        UtilityClass.fitTextSizeWithPaint(goldLabel.getText().toString(),
                                effectiveHeaderLabelWidth,
                                maxHeight,
                                titleTypeface),
                        titleTypeface));

        double titleBottomMargin = ((LinearLayout.LayoutParams) headerLayout.getLayoutParams()).bottomMargin;
        // Example: typeBarHeight 180 gives headerHeight 163.6. With a 10 pixel title margin and a
        // 60 pixel status bar on 1800, bodyHeight = 1800 - 163.6 - 180 - 10 - 60 = 1386.4.
        headerHeight = typeBarHeight / 1.1;

        bodyHeight = screenHeight - headerHeight - typeBarHeight - titleBottomMargin - statusBarHeight;

        // A hidden footer keeps 1 pixel instead of the type bar height, and the scroll view below
        // then grows by typeBarHeight: 1386 becomes 1566 in the example above.
        if (footerLayout2.getVisibility() == View.INVISIBLE) {
            footerLayout2.getLayoutParams().height = 1;
        } else {
            footerLayout2.getLayoutParams().height = (int) typeBarHeight;
        }

        headerLayout.getLayoutParams().height = (int) headerHeight;
        headerTitle.getLayoutParams().height = (int) headerHeight;

        headerTitle.setPadding(0, 0, 0, 0);

        headerLayout.setPadding(0, 0, 0, 0);

        if (footerLayout2.getVisibility() == View.INVISIBLE) {
            scrollView.getLayoutParams().height = (int) (bodyHeight + typeBarHeight);
        } else {
            scrollView.getLayoutParams().height = (int) bodyHeight;
        }

        // sizeContentText derives the column width from typeBarHeight rather than sectionHeight;
        // the two results differ only when a height divided by 8 is below 14.
        sizeContentText(typeBarHeight, roundedWidth);

        sizeHeaderText(effectiveWidth, headerHeight);
    }

    /**
     * The three type labels share one size fitted to the gold label's text, so they render alike.
     * statusLabel is fitted separately to 45% of the width, capped at 150.
     */
    private void sizeContentText(double typeBarHeight, double width) {
        Typeface titleTypeface = Typeface.createFromAsset(getAssets(), getResources().getString(2131558403));
        Typeface addressTypeface = Typeface.createFromAsset(getAssets(), getResources().getString(2131558404));

        int effectiveHeaderLabelWidth = (int) (width / 3.0 - Math.min(14.0, typeBarHeight / 8.0));

        int maxHeight = getResources().getInteger(2131296269);
        long headerLabelSize = UtilityClass.fitTextSizeWithPaint(goldLabel.getText().toString(),
                effectiveHeaderLabelWidth,
                maxHeight,
                titleTypeface);

        long pageLabelSize = UtilityClass.fitTextSizeWithPaint(statusLabel.getText().toString(),
                (int) (width * 0.45),
                150,
                addressTypeface);

        UtilityClass.applyFontToTextViews(new TextView[]{goldLabel, silverLabel, bronzeLabel}, titleTypeface, headerLabelSize);

        UtilityClass.applyFontToTextView(statusLabel, addressTypeface, pageLabelSize);

        UtilityClass.applyButtonStyle(backButton, getApplicationContext());
    }

    private void sizeHeaderText(double effectiveWidth, double headerHeight) {
        // The three fits chain, each result capping the next. titleTextSize ends as the largest
        // size that fits the filter title across 45% of the width, fits the second string across
        // the same width and fits that string within 80% of the header height. Example: 60, then
        // 52, then 48 when height is the tightest limit. showAccountPanel reuses titleTextSize for
        // its action label.
        Typeface altTitleTypeface = Typeface.createFromAsset(getAssets(), getResources().getString(altFontResId));
        headerTitle.setTypeface(altTitleTypeface);
        int maxHeaderTitleSize = getResources().getInteger(2131296267);

        String title = getResources().getString(2131559272);

        long titleWidth = (int) (effectiveWidth * 0.45);

        titleTextSize = UtilityClass.fitTextSizeWithPaint(title,
                titleWidth,
                maxHeaderTitleSize,
                altTitleTypeface);

        titleTextSize = UtilityClass.fitTextSizeWithPaint(getResources().getString(2131559307),
                titleWidth,
                titleTextSize,
                altTitleTypeface);

        titleTextSize = UtilityClass.fitTextSizeToHeight(getResources().getString(2131559307),
                (long) (0.8 * headerHeight),
                titleTextSize,
                altTitleTypeface);

        headerTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);

        headerTitle.getLayoutParams().height = (int) headerHeight;
    }

    private void setupPagerLayout() {
        // Needs viewPager and pageIndicator, which showPagerPanel binds just before calling this.
        double screenWidth = UtilityClass.getScreenWidth(getApplicationContext());

        double userTextRatio = getResources().getInteger(2131296272) / 100.0;

        viewPager.setPadding(0, 0, 0, 0);

        UtilityClass.setMargins(viewPager, 0, 0, 0, 0);

        // Texts must be loaded before computeTextSize, which reads the sizing arrays.
        loadPageTexts();

        // The indicator dot radius is 1.5% of the screen width: 16 pixels on 1080.
        pageIndicator.setRadius((int) (0.015 * screenWidth));

        // userTextRatio is a percentage resource; with 80 on a 1080 pixel screen the widest page
        // title is fitted to 864 pixels.
        pagerTextSize = computeTextSize((long) (screenWidth * userTextRatio));
    }

    private void setupBudgetLayout() {
        int screenWidth = UtilityClass.getScreenWidth(getApplicationContext());

        // These heights are percentage resources applied to bodyHeight.
        double sexBarHeightRatio = getResources().getInteger(2131296265) / 100.0;

        double budgetBarHeightRatio = getResources().getInteger(2131296262) / 100.0;

        double rangeBarHeightRatio = getResources().getInteger(2131296264) / 100.0;

        double componentHeight = bodyHeight;

        getResources().getInteger(2131296263);

        // The personal settings fragment receives the body height here and uses a third of it for
        // its bottom section.
        personalSettingsFragment.contentHeight = (long) componentHeight;

        Typeface titleTypeface = Typeface.createFromAsset(getAssets(), getResources().getString(2131558403));
        Typeface policyTypeface = Typeface.createFromAsset(getAssets(), getResources().getString(2131558403));

        // Labels are fitted to 80% of the screen width, capped at 100, and the four title views
        // all take the budget label's size.
        double labelWidth = 0.8 * screenWidth;

        long budgetLabelSize = UtilityClass.fitTextSizeWithPaint(budgetLabel.getText().toString(),
                (long) labelWidth,
                100,
                titleTypeface);

        TextView[] titleViews = new TextView[]{
                typeTitle,
                budgetLabel,
                distanceLabel,
                ageLabel
        };

        TextView[] policyViews = new TextView[]{
                budgetValueLabel
        };

        TextView[] valueViews = new TextView[]{
                distanceLabel,
                ageLabel,
                budgetValueLabel
        };

        // Arrays passed to the range bars' setup: values2 holds the five budget levels from
        // DatabaseConstantVariable, values4 and values6 hold five distance and five age values,
        // and each is paired with a four-entry array.
        int[] values1 = new int[]{5, 5, 10, 50};
        int[] values2 = new int[]{
                (int) DatabaseConstantVariable.getInstance().getBudgetLevel1(),
                (int) DatabaseConstantVariable.getInstance().getBudgetLevel2(),
                (int) DatabaseConstantVariable.getInstance().getBudgetLevel3(),
                (int) DatabaseConstantVariable.getInstance().getBudgetLevel4(),
                (int) DatabaseConstantVariable.getInstance().getBudgetLevel5()};
        int[] values3 = new int[]{1, 1, 1, 1};
        int[] values4 = new int[]{1, 25, 50, 75, 100};
        int[] values5 = new int[]{1, 1, 1, 1};
        int[] values6 = new int[]{18, 30, 40, 50, 60};

        // GOLD users get the gold maximum and other types the regular one. The label shows this
        // value even for VIP users, whose label hideBudgetInfoForVip hides afterwards.
        float maxMoneyValue;
        if (userType == UserType.GOLD) {
            maxMoneyValue = DatabaseConstantVariable.getInstance().getGoldMaxBudget();
        } else {
            maxMoneyValue = DatabaseConstantVariable.getInstance().getMaxBudget();
        }

        String budgetLabelText = String.format(getResources().getString(2131559294), "" + (int) maxMoneyValue);

        budgetValueLabel.setText(budgetLabelText);

        // VIP users may pick up to the highest budget level
        if (UserProfileManager.getInstance().getVipStatus() == VIPStatus.VIP_YES) {
            maxMoneyValue = values2[values2.length - 1];
        }

        // The value label is fitted with a cap 10 below the title size but not below 10: a title
        // size of 40 caps it at 30, and 15 caps it at 10.
        int policyTextSize = UtilityClass.fitTextSizeWithPaint(budgetLabelText,
                (int) labelWidth,
                (int) Math.max(budgetLabelSize - 10L, 10L),
                policyTypeface);

        UtilityClass.applyFontToTextViews(titleViews, titleTypeface, budgetLabelSize);
        UtilityClass.applyFontToTextViews(policyViews, policyTypeface, policyTextSize);

        // measure(0, 0) with unspecified specs gives each label's natural height, which is
        // subtracted below so each bar and its labels share one slice of the body.
        typeTitle.measure(0, 0);
        budgetLabel.measure(0, 0);
        budgetValueLabel.measure(0, 0);
        ageLabel.measure(0, 0);
        distanceLabel.measure(0, 0);

        // Example: ratio 0.3 of a 1386 pixel body is 416; minus labels of 50 and 40 leaves the
        // budget bar 326 pixels.
        budgetRangeBar.getLayoutParams().height = (int) (budgetBarHeightRatio * componentHeight - budgetLabel.getMeasuredHeight() - budgetValueLabel.getMeasuredHeight());
        double rangeHeight = rangeBarHeightRatio * componentHeight;
        ageRangeBar.getLayoutParams().height = (int) (rangeHeight - ageLabel.getMeasuredHeight());
        distanceBar.getLayoutParams().height = (int) (rangeHeight - distanceLabel.getMeasuredHeight());

        int effectiveHeaderLabelWidth = UtilityClass.getScreenWidth(this);
        // Dividing by 9.666... equals multiplying by 3/29: on 1080 the avatars are 111 pixels,
        // slots 2 to 6 are spaced by 37 and slot 1 is indented by 111.
        int actualWidth = (int) (effectiveHeaderLabelWidth / 9.666666666666668);
        CircleImageView[] circularViews = new CircleImageView[]{
                budgetAvatar1,
                budgetAvatar2,
                budgetAvatar3,
                budgetAvatar4,
                budgetAvatar5,
                budgetAvatar6
        };

        for (CircleImageView v : circularViews) {
            UtilityClass.setLayoutSize(v, actualWidth, actualWidth);
            UtilityClass.applyTypeResourceBackground(v, getApplicationContext(), 2131165506, UserProfileManager.getInstance().getUserType());
        }

        ImageView[] simpleImageViews = new ImageView[]{
                budgetIcon1,
                budgetIcon2,
                budgetIcon3,
                budgetIcon4,
                budgetIcon5,
                budgetIcon6
        };

        for (ImageView v : simpleImageViews) {
            UtilityClass.setLayoutSize(v, actualWidth, actualWidth);
        }

        // Slot 1 is left out of this array because it takes a full avatar width as left margin and
        // gets its listener separately below.
        FrameLayout[] frameViews = new FrameLayout[]{
                placeSlot2,
                placeSlot3,
                placeSlot4,
                placeSlot5,
                placeSlot6
        };

        for (FrameLayout v : frameViews) {
            UtilityClass.setMargins(v, actualWidth / 3, actualWidth / 3, 0, 0);
            v.setOnClickListener(this);
        }

        UtilityClass.setMargins(placeSlot1, actualWidth, actualWidth / 3, 0, 0);

        accountCard.getLayoutParams().width = effectiveHeaderLabelWidth;

        accountCard.setOnClickListener(this);

        placeSlot1.setOnClickListener(this);

        loadBudgetAvatars();

        // The decor image is decoded at the size it is shown: 4 by 1/2 avatar widths, 444 by 55 on
        // 1080.
        budgetDecor.setImageBitmap(UtilityClass.decodeSampledResource(getResources(), 2131165685, actualWidth * 4, actualWidth / 2));

        UtilityClass.setLayoutSize(budgetDecor, actualWidth * 4, actualWidth / 2);

        UtilityClass.setMargins(budgetDecor, 0, 0, 0, actualWidth / 3);

        int mpStartColor = UtilityClass.getUserTypeTextColor(userType, getApplicationContext());
        int mpEndColor = UtilityClass.getUserTypeSecondaryColor(userType, getApplicationContext());

        // true for SILVER and BRONZE, false for GOLD. It is passed twice to the budget bar, then
        // set true for the distance and age bars.
        boolean useShader = false;
        if (userType != UserType.GOLD) {
            useShader = true;
        }

        // All bar geometry follows the range height: 260 pixels gives largePerimeterRadius 50,
        // extremityRadius 18.5 and strokeWeight 7.1, and makes both round buttons 100 pixels.
        float largePerimeterRadius = (float) (rangeHeight / 2.6 / 2.0);
        double radiusValue = largePerimeterRadius;
        float extremityRadius = (float) (radiusValue / 2.7);

        float strokeWeight = (float) (extremityRadius / 2.6);

        budgetRangeBar.setup(
                largePerimeterRadius,
                extremityRadius,
                strokeWeight,
                mpStartColor,
                mpEndColor,
                useShader,
                policyTypeface,
                values2,
                values1,
                (int) maxMoneyValue,
                useShader,
                false,
                UserProfileManager.getInstance().getUserType().getUserTypeInt()
        );

        useShader = true;

        distanceBar.setup(
                largePerimeterRadius,
                extremityRadius,
                strokeWeight,
                mpStartColor,
                mpEndColor,
                false,
                policyTypeface,
                values4,
                values3,
                100,
                useShader,
                false,
                UserProfileManager.getInstance().getUserType().getUserTypeInt()
        );

        ageRangeBar.setup(
                largePerimeterRadius,
                extremityRadius,
                strokeWeight,
                mpStartColor,
                mpEndColor,
                true,
                policyTypeface,
                values6,
                values5,
                60,
                useShader,
                false,
                UserProfileManager.getInstance().getUserType().getUserTypeInt()
        );

        sexChoiceBar.setExtremityRadius(extremityRadius - 2.0F);
        sexChoiceBar.setStokeWidth(strokeWeight);

        // All three bars take 85% of the screen width, 918 pixels on 1080.
        int margin = (int) (UtilityClass.getScreenWidth(getApplicationContext()) * 0.85);

        budgetRangeBar.getLayoutParams().width = margin;
        distanceBar.getLayoutParams().width = margin;
        ageRangeBar.getLayoutParams().width = margin;

        int buttonSize = (int) (2.0F * largePerimeterRadius);
        personalSettingsButton.getLayoutParams().width = buttonSize;
        personalSettingsButton.getLayoutParams().height = buttonSize;

        budgetHelpButton.getLayoutParams().width = buttonSize;
        budgetHelpButton.getLayoutParams().height = buttonSize;

        // A quarter of largePerimeterRadius: 50 gives 12, so scrollTopMargin is 24, the bottom
        // frame sits 96 below and the sex bar margin is 12 + 25 = 37.
        int actualMargin = (int) (largePerimeterRadius * 1.0F / 4.0F);
        sexChoiceBar.setMargin((int) (actualMargin + radiusValue / 2.0));

        scrollTopMargin = actualMargin * 2;

        UtilityClass.setMargins(scrollView, 0, scrollTopMargin, 0, 0);

        UtilityClass.setMargins(bottomFrame, 0, scrollTopMargin * 4, 0, 0);

        budgetHelpButton.setGravity(Gravity.CENTER);

        for (TextView v : valueViews) {
            UtilityClass.setMargins(v, actualMargin, 0, 0, 0);
        }

        UtilityClass.setMargins(typeTitle, actualMargin, actualMargin, 0, 0);

        sexChoiceBar.setBarHeight((int) (sexBarHeightRatio * componentHeight / 2.4));

        // Each of the three types sets its own title text on the filter panel.
        if (userType == UserType.SILVER) {
            typeTitle.setText(getResources().getString(2131559311));
        }

        if (userType == UserType.GOLD) {
            typeTitle.setText(getResources().getString(2131559310));
        }

        if (userType == UserType.BRONZE) {
            typeTitle.setText(getResources().getString(2131559312));
        }

        sexChoiceBar.applyUserType(userType);

        // Hidden on every layout pass; applyUserType also sets it GONE for logged-in users on the
        // filter panel.
        personalSettingsButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Rebuilds the filter panel from scratch, so every filter view is a new instance. Values must
     * be copied out with collectSelections before a rebuild, and restoreSelections writes them
     * back at the end. Only the type broadcast passes adjustBudget true.
     */
    private void setupBudgetPanel(boolean adjustBudget) {
        pagerVisible = false;

        contentContainer.removeAllViews();

        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layoutInflater = li.inflate(2131361837, null);

        contentContainer.addView(layoutInflater);

        sexChoiceBar = (SettingsSexChoiceBar) findViewById(2131231769);
        budgetRangeBar = (RangeBar) findViewById(2131231718);
        distanceBar = (RangeBar) findViewById(2131231723);
        ageRangeBar = (RangeBar) findViewById(2131231707);
        typeTitle = (TextView) findViewById(2131231770);
        budgetLabel = (TextView) findViewById(2131231719);
        budgetValueLabel = (TextView) findViewById(2131231720);
        distanceLabel = (TextView) findViewById(2131231724);
        ageLabel = (TextView) findViewById(2131231708);
        fragmentContainer = (ViewGroup) findViewById(2131231884);
        pagerContainer = (ViewGroup) findViewById(2131231738);
        personalSettingsButton = (Button) findViewById(2131231725);
        budgetHelpButton = (Button) findViewById(2131231722);
        bottomFrame = (FrameLayout) findViewById(2131231721);
        accountCard = (LinearLayout) findViewById(2131231751);
        budgetAvatar1 = (CircleImageView) findViewById(2131231745);
        budgetAvatar2 = (CircleImageView) findViewById(2131231746);
        budgetAvatar3 = (CircleImageView) findViewById(2131231747);
        budgetAvatar4 = (CircleImageView) findViewById(2131231748);
        budgetAvatar5 = (CircleImageView) findViewById(2131231749);
        budgetAvatar6 = (CircleImageView) findViewById(2131231750);
        budgetIcon1 = (ImageView) findViewById(2131231758);
        budgetIcon2 = (ImageView) findViewById(2131231759);
        budgetIcon3 = (ImageView) findViewById(2131231760);
        budgetIcon4 = (ImageView) findViewById(2131231761);
        budgetIcon5 = (ImageView) findViewById(2131231762);
        budgetIcon6 = (ImageView) findViewById(2131231763);
        placeSlot1 = (FrameLayout) findViewById(2131231752);
        placeSlot2 = (FrameLayout) findViewById(2131231753);
        placeSlot3 = (FrameLayout) findViewById(2131231754);
        placeSlot4 = (FrameLayout) findViewById(2131231755);
        placeSlot5 = (FrameLayout) findViewById(2131231756);
        placeSlot6 = (FrameLayout) findViewById(2131231757);
        budgetDecor = (ImageView) findViewById(2131231764);

        // true selects miles, otherwise kilometres.
        if (UserProfileManager.getInstance().getDistanceUnit()) {
            String distanceTxt = getString(2131559279) + " (mi.)";
            distanceLabel.setText(distanceTxt);
        } else {
            String distanceTxt = getString(2131559279) + " (km.)";
            distanceLabel.setText(distanceTxt);
        }

        budgetHelpButton.setOnClickListener(this);

        // The filter title is set here; applyUserType replaces it only while the pager is visible.
        headerTitle.setText(getResources().getString(2131559272));

        // Layout runs before hideBudgetInfoForVip, which hides the label whose text was just set,
        // and before restoreSelections, so values go into bars that are already set up.
        setupBudgetLayout();
        hideBudgetInfoForVip();

        restoreSelections(adjustBudget);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // Only ACTION_DOWN is inspected. When hitTestAndClick returns true the press is consumed
        // here with false and never reaches the normal dispatch. The help button uses half its
        // width as radius and is checked only on the filter panel. The back button is checked only
        // while visible, and the pager arrows only while the pager is shown, with twice their
        // height as radius.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v;

            float deltaX = event.getX();
            float deltaY = event.getY();

            // presses close to these small buttons are swallowed
            if (budgetHelpButton != null && !pagerVisible) {
                v = budgetHelpButton;
                if (UtilityClass.hitTestAndClick(v,
                        v.getWidth() / 2,
                        deltaX,
                        deltaY)) {
                    return false;
                }
            }

            if (backButton != null && backButton.getVisibility() == View.VISIBLE) {
                v = backButton;
                if (UtilityClass.hitTestAndClick(v,
                        v.getWidth() / 2,
                        deltaX,
                        deltaY)) {
                    return false;
                }
            }

            if (previousButton != null && pagerVisible) {
                v = previousButton;
                if (UtilityClass.hitTestAndClick(v,
                        v.getHeight() * 2,
                        deltaX,
                        deltaY)) {
                    return false;
                }

                // nextButton has no null check of its own; showPagerPanel binds it together with
                // previousButton.
                v = nextButton;
                if (UtilityClass.hitTestAndClick(v,
                        v.getHeight() * 2,
                        deltaX,
                        deltaY)) {
                    return false;
                }
            }
        }

        return super.dispatchTouchEvent(event);
    }

    private void showPagerPanel() {

        // Replaces the filter panel with the pager layout. Clearing firstLoginMode here lets the
        // applyUserType call that follows style the header and fill the pager.
        UtilityClass.trackUserAction(getApplicationContext(), Constant.stsShowWorkflow);

        pagerVisible = true;

        firstLoginMode = false;

        contentContainer.removeAllViews();

        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layoutInflater = li.inflate(2131361839, null);

        contentContainer.addView(layoutInflater);

        viewPager = (ViewPager) findViewById(2131231782);

        pageIndicator = (CirclePageIndicator) findViewById(2131231717);
        previousButton = (ImageButton) findViewById(2131231743);
        nextButton = (ImageButton) findViewById(2131231767);

        // The pager starts on page 0, so there is no previous page to show.
        previousButton.setVisibility(View.INVISIBLE);
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int position) {
                // Direction 1 means a page above currentPage. Moving back hides previous on page
                // 0, otherwise it shows next. Moving forward hides next on the last page,
                // otherwise it shows both arrows.
                switch (pageDirection(position)) {
                    case 0:
                        if (viewPager.getCurrentItem() == 0) {
                            previousButton.setVisibility(View.INVISIBLE);
                        } else {
                            nextButton.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 1:
                        if (viewPager.getCurrentItem() == pagerAdapter.getCount() - 1) {
                            nextButton.setVisibility(View.INVISIBLE);
                        } else {
                            nextButton.setVisibility(View.VISIBLE);
                            previousButton.setVisibility(View.VISIBLE);
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        setupPagerLayout();
    }

    private int pageDirection(int page) {
        // Example with currentPage 0: position 2 returns 1, and position 0 returns 0.
        int pageDirection = 1;

        if (page > currentPage) {
            pageDirection = 1;
        } else {
            pageDirection = 0;
        }

        return pageDirection;
    }

    private void showIntroPanel() {
        // Appends the intro layout to rootLayout and sizes it to the whole content area;
        // inflateMainContent, which comes later, checks its visibility.
        UtilityClass.trackUserAction(getApplicationContext(), Constant.stsGetStarted);

        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        introView = li.inflate(2131361822, null);

        rootLayout.addView(introView);

        TextView mainTitle = (TextView) findViewById(2131230869);
        TextView secondaryTitle = (TextView) findViewById(2131230870);
        silverOption = (LinearLayout) findViewById(2131230860);
        goldOption = (LinearLayout) findViewById(2131230857);
        bronzeOption = (LinearLayout) findViewById(2131230863);
        silverOptionIcon = (ImageView) findViewById(2131230861);
        goldOptionIcon = (ImageView) findViewById(2131230858);
        bronzeOptionIcon = (ImageView) findViewById(2131230864);
        silverDescription = (TextView) findViewById(2131230862);
        goldDescription = (TextView) findViewById(2131230859);
        bronzeDescription = (TextView) findViewById(2131230865);
        LinearLayout submitLayout = (LinearLayout) findViewById(2131230866);
        termsCheckBox = (CheckBox) findViewById(2131230855);
        TextView termsTextView = (TextView) findViewById(2131230856);
        submitButton = (LinearLayout) findViewById(2131230867);
        TextView submitButtonText = (TextView) findViewById(2131230868);

        int screenWidth = UtilityClass.getScreenWidth(this);
        int screenHeight = UtilityClass.getContentHeight(this);
        // Example on 1800 by 1080: the options block is 990, each card 291 with 58 between cards,
        // and each band above and below is 405 with a 135 pixel button. Horizontal padding is 54,
        // inner width 972, icons 291 by 160 and descriptions 612 wide.
        int optionsHeight = (int) (topRatio * screenHeight);
        int cardHeight = (int) (optionsHeight / 3.4);
        double cardHeightValue = cardHeight;
        int cardPadding = (int) (1.0 * cardHeightValue / 5.0);
        int cardVertPadding = (screenHeight - optionsHeight) / 2;
        double widthValue = screenWidth;
        int effectiveLabelWidth = (int) (midRatio * widthValue);
        int horizontalPadding = (int) (marginRatio * widthValue);
        int innerWidth = screenWidth - 2 * horizontalPadding;
        int effectiveIconWidth = (int) (sideRatio * innerWidth);
        int actualIconHeight = (int) (0.55 * cardHeightValue);
        int effectiveDescriptionWidth = (int) ((innerWidth - effectiveIconWidth) * 0.9);
        int buttonHeight = cardVertPadding / 3;

        introView.getLayoutParams().height = screenHeight;
        introView.getLayoutParams().width = screenWidth;
        silverOption.getLayoutParams().height = cardHeight;
        goldOption.getLayoutParams().height = cardHeight;
        bronzeOption.getLayoutParams().height = cardHeight;
        UtilityClass.setLayoutSize(silverOptionIcon, effectiveIconWidth, actualIconHeight);
        UtilityClass.setLayoutSize(goldOptionIcon, effectiveIconWidth, actualIconHeight);
        UtilityClass.setLayoutSize(bronzeOptionIcon, effectiveIconWidth, actualIconHeight);
        silverDescription.getLayoutParams().width = effectiveDescriptionWidth;
        goldDescription.getLayoutParams().width = effectiveDescriptionWidth;
        bronzeDescription.getLayoutParams().width = effectiveDescriptionWidth;
        submitButton.getLayoutParams().height = buttonHeight;

        Typeface primaryLightTypeface = Typeface.createFromAsset(getAssets(), getResources().getString(2131558403));
        Typeface primaryExtraBoldTypeface = Typeface.createFromAsset(getAssets(), getResources().getString(2131558403));
        Typeface secondaryTypeface = Typeface.createFromAsset(getAssets(), getResources().getString(2131558403));
        Typeface secondaryBoldTypeface = Typeface.createFromAsset(getAssets(), getResources().getString(2131558403));

        // All three descriptions take the size fitted to the gold description's text.
        int cardLabelSize = UtilityClass.fitTextSizeWithPaint(goldDescription.getText().toString(),
                effectiveDescriptionWidth,
                maxTextSize,
                primaryLightTypeface);

        String title = mainTitle.getText().toString();
        long mainTitleWidth = effectiveLabelWidth;
        int contentTitleSize = UtilityClass.fitTextSizeWithPaint(title,
                mainTitleWidth,
                maxTextSize,
                primaryExtraBoldTypeface);
        int tcTitle = UtilityClass.fitTextSizeWithPaint(secondaryTitle.getText().toString(),
                mainTitleWidth,
                maxTextSize,
                secondaryTypeface);
        int signupSize = UtilityClass.fitTextSizeWithPaint(termsTextView.getText().toString(),
                mainTitleWidth,
                maxTextSize,
                secondaryBoldTypeface);

        long cardLabelTextSize = cardLabelSize;
        UtilityClass.applyFontToTextView(silverDescription,
                primaryLightTypeface,
                cardLabelTextSize);
        UtilityClass.applyFontToTextView(goldDescription,
                primaryLightTypeface,
                cardLabelTextSize);
        UtilityClass.applyFontToTextView(bronzeDescription,
                primaryLightTypeface,
                cardLabelTextSize);
        UtilityClass.applyFontToTextView(mainTitle,
                primaryExtraBoldTypeface,
                contentTitleSize);
        UtilityClass.applyFontToTextView(secondaryTitle,
                secondaryTypeface,
                tcTitle);
        long buttonTextSize = signupSize;
        UtilityClass.applyFontToTextView(termsTextView,
                secondaryBoldTypeface,
                buttonTextSize);
        UtilityClass.applyFontToTextView(submitButtonText,
                secondaryBoldTypeface,
                buttonTextSize);

        // Measured heights are needed to split the 405 pixel band: with titles of 60 and 40,
        // titleMargin = (405 - 60 - 40) / 2 = 152.
        mainTitle.measure(0, 0);
        secondaryTitle.measure(0, 0);
        termsTextView.measure(0, 0);

        int titleMargin = (cardVertPadding - mainTitle.getMeasuredHeight() - secondaryTitle.getMeasuredHeight()) / 2;

        // Space around the submit row: (405 - 135 - 40) / 5 = 46, giving 92 above the row and 46
        // below.
        int horizontalMargin = (cardVertPadding - buttonHeight - termsTextView.getMeasuredHeight()) / 5;

        UtilityClass.setMargins(goldOption, horizontalPadding, cardPadding, horizontalPadding, 0);
        UtilityClass.setMargins(bronzeOption, horizontalPadding, cardPadding, horizontalPadding, 0);
        // The silver option is the first card, so it takes titleMargin as its top margin; gold and
        // bronze take cardPadding.
        UtilityClass.setMargins(silverOption, horizontalPadding, titleMargin, horizontalPadding, 0);
        UtilityClass.setMargins(mainTitle, 0, titleMargin, 0, 0);
        UtilityClass.setMargins(submitLayout, 0, horizontalMargin * 2, 0, horizontalMargin);

        silverOption.setOnClickListener(this);
        goldOption.setOnClickListener(this);
        bronzeOption.setOnClickListener(this);
        termsTextView.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        submitButton.getLayoutParams().width = innerWidth;

        BackendCalls bc = new BackendCalls();
        bc.trackScreen(this,
                null,
                Constant.settingsGetStartedActivity,
                200);
    }

    private void bindAccountViews() {
        // Binds the places panel views. loadTypeAvatars also calls this when placeAvatar1 is still
        // null.
        accountLayout = (LinearLayout) findViewById(2131231405);

        accountTitleText = (TextView) findViewById(2131231408);
        accountSubtitleText = (TextView) findViewById(2131231407);
        placeAvatar1 = (CircleImageView) findViewById(2131231381);
        placeAvatar2 = (CircleImageView) findViewById(2131231383);
        placeAvatar3 = (CircleImageView) findViewById(2131231385);
        placeAvatar4 = (CircleImageView) findViewById(2131231387);
        placeAvatar5 = (CircleImageView) findViewById(2131231389);
        placeAvatar6 = (CircleImageView) findViewById(2131231391);
        placeIcon1 = (ImageView) findViewById(2131231399);
        placeIcon2 = (ImageView) findViewById(2131231400);
        placeIcon3 = (ImageView) findViewById(2131231401);
        placeIcon4 = (ImageView) findViewById(2131231402);
        placeIcon5 = (ImageView) findViewById(2131231403);
        placeIcon6 = (ImageView) findViewById(2131231404);
        placeName1 = (TextView) findViewById(2131231382);
        placeName2 = (TextView) findViewById(2131231384);
        placeName3 = (TextView) findViewById(2131231386);
        placeName4 = (TextView) findViewById(2131231388);
        placeName5 = (TextView) findViewById(2131231390);
        placeName6 = (TextView) findViewById(2131231392);
        typeBadgeLayout = (LinearLayout) findViewById(2131231411);
        actionLabel = (TextView) findViewById(2131231412);
        closeButton = (TextView) findViewById(2131231379);
        closeFrame = (FrameLayout) findViewById(2131231380);
        decorImage = (ImageView) findViewById(2131231406);
    }

    private void showAccountPanel(boolean init) {
        int statusBarHeight = (int) getResources().getDimension(2131099880);

        int screenWidth = UtilityClass.getScreenWidth(this);

        int screenHeight = UtilityClass.getContentHeight(this) - statusBarHeight;

        // Avatar size is the smaller of a quarter of the width and a sixth of the height: min(270,
        // 290) = 270 on 1080 by 1740.
        int effectiveIconWidth = Math.min(screenWidth / 4, screenHeight / 6);

        // The places panel is inflated and sized once. Later calls skip this block and only update
        // the action label, close button and visibility.
        if (accountDetailsView == null) {
            UtilityClass.trackUserAction(getApplicationContext(), Constant.stsChangePlaces);

            LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            accountDetailsView = li.inflate(2131361823, null);

            rootLayout.addView(accountDetailsView);

            bindAccountViews();

            LinearLayout accntsHeader = (LinearLayout) findViewById(2131231409);

            LinearLayout accntsFooter = (LinearLayout) findViewById(2131231413);

            FrameLayout childLayout1 = (FrameLayout) findViewById(2131231393);
            FrameLayout childLayout2 = (FrameLayout) findViewById(2131231394);
            FrameLayout childLayout3 = (FrameLayout) findViewById(2131231395);
            FrameLayout childLayout4 = (FrameLayout) findViewById(2131231396);
            FrameLayout childLayout5 = (FrameLayout) findViewById(2131231397);
            FrameLayout childLayout6 = (FrameLayout) findViewById(2131231398);

            TextView accountHintText = (TextView) findViewById(2131231410);

            // On the onboarding call the close button is removed, leaving the footer, which
            // submits places.
            if (init) {
                closeButton.setVisibility(View.GONE);
            }

            UtilityClass.applyButtonStyle(closeButton, getApplicationContext());

            closeButton.setOnClickListener(this);

            double effectiveBoxWidth = screenWidth;
            Typeface direct_tmoovTypeface = Typeface.createFromAsset(getAssets(), getResources().getString(2131558404));
            // The hint is fitted to 0.9 × 0.45 of the width, 437 pixels on 1080.
            UtilityClass.applyFontToTextView(accountHintText, direct_tmoovTypeface,
                    UtilityClass.fitTextSizeWithPaint(getString(2131559277),
                            (int) (0.9 * effectiveBoxWidth * 0.45),
                            150,
                            direct_tmoovTypeface));

            double iconWidthValue = effectiveIconWidth;
            // Example with width 1080 and icon 270: box 1134 high, name labels 432 wide
            // (effectiveIconHeight), advancedPadding (1080 - 540) / 3 = 180, odd label margin 180
            // + 135 - 216 = 99 and even label margin 1080 - 864 - 198 = 18.
            int effectiveBoxHeight = (int) (iconWidthValue * 4.2);
            int effectiveTitleWidth = (int) (wideRatio * effectiveBoxWidth);
            int effectiveMaxWidth = (int) (narrowRatio * effectiveBoxWidth);
            int effectiveIconHeight = (int) (effectiveBoxWidth / 2.5);

            int advancedPadding = (screenWidth - 2 * effectiveIconWidth) / 3;
            int effectiveLabelWidth = advancedPadding + effectiveIconWidth / 2 - effectiveIconHeight / 2;
            int effectiveDescriptionWidth = screenWidth - 2 * effectiveIconHeight - 2 * effectiveLabelWidth;

            Typeface primaryLightTypeface = Typeface.createFromAsset(getAssets(), getResources().getString(2131558403));
            Typeface primaryLightTypeface2 = Typeface.createFromAsset(getAssets(), getResources().getString(2131558403));
            Typeface altTitleTypeface = Typeface.createFromAsset(getAssets(), getResources().getString(altFontResId));
            Typeface secondaryLightTypeface = Typeface.createFromAsset(getAssets(), getResources().getString(2131558403));

            int labelSize = UtilityClass.fitTextSizeWithPaint(accountTitleText.getText().toString(),
                    effectiveTitleWidth,
                    maxTextSize,
                    primaryLightTypeface);

            int nbJobsTxt = UtilityClass.fitTextSizeWithPaint(accountSubtitleText.getText().toString(),
                    effectiveMaxWidth,
                    maxTextSize,
                    primaryLightTypeface2);

            // sample text used to size the place names
            int creditsUsed = UtilityClass.fitTextSizeWithPaint("AAAAAAA AAAAAA", screenWidth / 3, maxTextSize, secondaryLightTypeface);

            // The places title and subtitle are fitted separately to 80% and 90% of the width.
            UtilityClass.applyFontToTextView(accountTitleText, primaryLightTypeface, labelSize);
            UtilityClass.applyFontToTextView(accountSubtitleText, primaryLightTypeface2, nbJobsTxt);

            UtilityClass.applyFontToTextView(actionLabel, altTitleTypeface, titleTextSize);

            placeName1.setText("TEST");
            placeName1.measure(0, 0);

            // Name labels are 0.4 of an avatar high, 108 pixels in the example.
            int effectiveTxtLabelHeight = (int) (0.4 * iconWidthValue);

            for (TextView label : new TextView[]{placeName1, placeName2, placeName3, placeName4, placeName5, placeName6}) {
                UtilityClass.setLayoutSize(label, effectiveIconHeight, effectiveTxtLabelHeight);
                UtilityClass.applyFontToTextView(label, secondaryLightTypeface, creditsUsed);

                // With the example numbers, a 432 pixel label at margin 99 is centred at 315 = 180
                // + 135, the centre of an icon placed at advancedPadding. Labels 2, 4 and 6 sit 18
                // further on, centred at 765 = 180 + 270 + 180 + 135.
                if (label != placeName1 && label != placeName3 && label != placeName5) {
                    UtilityClass.setMargins(label, effectiveDescriptionWidth, 0, 0, 0);
                } else {
                    UtilityClass.setMargins(label, effectiveLabelWidth, 0, 0, 0);
                }

                // Every label starts with the empty slot text, which onPlaceSlotClicked, the
                // budget slot clicks and showEmptyPlace rely on.
                label.setText(getString(2131559295));
            }

            accountTitleText.measure(0, 0);
            accountSubtitleText.measure(0, 0);

            double decorHeight = 0.3 * iconWidthValue;
            // Example: (1740 - 1134 - 81 - 60 - 40 - 163.6) / 3 = 87. The header gets 1.5 × 87
            // plus both title heights, 230, and the footer 1.25 × 87 + 163.6, 272.
            int effectFooterHeight = (int) ((screenHeight
                    - effectiveBoxHeight
                    - decorHeight
                    - accountTitleText.getMeasuredHeight()
                    - accountSubtitleText.getMeasuredHeight()
                    - headerHeight) / 3.0);

            int effectiveLogoSize = effectiveIconWidth / 3;
            UserType currentType = UserProfileManager.getInstance().getUserType();

            ImageView[] icons = new ImageView[]{
                    placeIcon1,
                    placeIcon2,
                    placeIcon3,
                    placeIcon4,
                    placeIcon5,
                    placeIcon6
            };

            for (ImageView icon : icons) {
                UtilityClass.setLayoutSize(icon, effectiveLogoSize, effectiveLogoSize);
                icon.setBackgroundColor(Color.TRANSPARENT);
                icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Pins are a third of an avatar, 90 pixels, decoded at that size and tinted for
                // the stored user type.
                icon.setImageBitmap(UtilityClass.tintForUserType(UtilityClass.decodeSampledResource(getResources(), 2131165512, effectiveLogoSize, effectiveLogoSize), currentType, getApplicationContext()));
            }

            CircleImageView[] avatars = new CircleImageView[]{
                    placeAvatar1,
                    placeAvatar2,
                    placeAvatar3,
                    placeAvatar4,
                    placeAvatar5,
                    placeAvatar6
            };

            for (CircleImageView view : avatars) {
                UtilityClass.setLayoutSize(view, effectiveIconWidth, effectiveIconWidth);
                UtilityClass.applyTypeResourceBackground(view, getApplicationContext(), 2131165506, UserProfileManager.getInstance().getUserType());
                view.bringToFront();
            }

            typeBadgeLayout.getLayoutParams().height = (int) headerHeight;
            double footerSpacing = effectFooterHeight;

            accntsHeader.getLayoutParams().height = (int) (1.5 * footerSpacing + accountTitleText.getMeasuredHeight() + accountSubtitleText.getMeasuredHeight());
            accountLayout.getLayoutParams().height = screenHeight;
            accntsFooter.getLayoutParams().height = (int) (1.25 * footerSpacing + headerHeight);

            int decorWidth = (int) (iconWidthValue * 2.5);
            int decorImageHeight = (int) decorHeight;
            decorImage.setImageBitmap(UtilityClass.decodeSampledResource(getResources(), 2131165685, decorWidth, decorImageHeight));

            UtilityClass.setLayoutSize(decorImage, decorWidth, decorImageHeight);

            UtilityClass.setMargins(decorImage, 0, (int) (footerSpacing * 0.25), 0, 0);
            UtilityClass.setPadding(accountLayout, 0, statusBarHeight, 0, 0);

            FrameLayout[] layouts = new FrameLayout[]{
                    childLayout1,
                    childLayout2,
                    childLayout3,
                    childLayout4,
                    childLayout5,
                    childLayout6
            };

            for (FrameLayout layout : layouts) {
                UtilityClass.setMargins(layout, advancedPadding, 0, 0, 0);
            }

            typeBadgeLayout.setBackgroundResource(UtilityClass.getUserTypeCornerRes(currentType));

            accntsFooter.setOnClickListener(this);
            childLayout1.setOnClickListener(this);
            childLayout2.setOnClickListener(this);
            childLayout3.setOnClickListener(this);
            childLayout4.setOnClickListener(this);
            childLayout5.setOnClickListener(this);
            childLayout6.setOnClickListener(this);
        }

        // On the first display from onboarding, the first label still holds the empty slot text
        // set in the sizing loop, so onPlaceSlotClicked opens the chooser for slot 0 at once.
        if (init) {
            actionLabel.setText(getString(2131559299));
            onPlaceSlotClicked(placeName1, 0, false);
        } else {
            actionLabel.setText(getString(2131559298));
            closeButton.setVisibility(View.VISIBLE);
        }

        closeFrame.setBackgroundResource(UtilityClass.getUserTypeBackgroundDrawable(userType));

        typeBadgeLayout.bringToFront();

        // The main content is hidden and the fragment container faded to 0; showMainPanel reverses
        // both.
        if (mainContentView != null) {
            mainContentView.setVisibility(View.GONE);
        }

        if (fragmentContainer != null) {
            fragmentContainer.setAlpha(0.0f);
        }

        accountDetailsView.setVisibility(View.VISIBLE);

        accountLayout.animate().alpha(1.0f);

        // Fills the six slots from placeIds after the panel is visible.
        loadTypeAvatars();

        BackendCalls bc = new BackendCalls();
        bc.trackScreen(getApplicationContext(), rootLayout, Constant.settingsPlacesActivity, 500);
    }

    private void loadPageTexts() {
        // String.split takes a regular expression, so the separator from DatabaseConstantVariable
        // is used as a pattern. Titles only size text; texts and titles are both passed to the
        // pager adapter for each type.
        String separator = DatabaseConstantVariable.getInstance().getListSeparator();
        silverSizingTexts = DatabaseConstantVariable.getInstance().getSilverTitles().split(separator);
        goldSizingTexts = DatabaseConstantVariable.getInstance().getGoldTitles().split(separator);
        bronzeSizingTexts = DatabaseConstantVariable.getInstance().getBronzeTitles().split(separator);
        silverPageTexts = DatabaseConstantVariable.getInstance().getSilverTexts().split(separator);
        goldPageTexts = DatabaseConstantVariable.getInstance().getGoldTexts().split(separator);
        bronzePageTexts = DatabaseConstantVariable.getInstance().getBronzeTexts().split(separator);
    }

    // fits the widest page title into the given width
    private long computeTextSize(long maxWidth) {
        // Each title is measured at a fixed size of 50 to find the widest one, and only that one
        // is fitted. Example: silver titles measuring 300 and 420 and a gold one at 380 mean the
        // 420 title sets the size for every page.
        String[][] groups = {silverSizingTexts, goldSizingTexts, bronzeSizingTexts};
        Typeface typeface = Typeface.createFromAsset(getAssets(), getResources().getString(2131558410));
        double widest = 0.0;
        String longest = "";
        for (String[] group : groups) {
            for (String text : group) {
                double width = UtilityClass.measureWidestLineWidth(text, 50L, typeface);
                if (width > widest) {
                    longest = text;
                    widest = width;
                }
            }
        }
        return UtilityClass.fitTextSizeWithPaint(longest, maxWidth, getResources().getInteger(2131296267), typeface);
    }

    private void savePreferences() {
        // GOLD saves only the top budget value through setPoints; other types save both ends of
        // the range. getProfileUser runs after all values are written.
        UserProfileManager.getInstance().setSearchSex(sexChoiceBar.getSexSelectedByUser());
        if (userType == UserType.GOLD) {
            UserProfileManager.getInstance().setPoints(budgetRangeBar.getMaxValueSelectedByUser());
        } else {
            UserProfileManager.getInstance().setMinPoints(budgetRangeBar.getMinValueSelectedByUser());
            UserProfileManager.getInstance().setMaxPoints(budgetRangeBar.getMaxValueSelectedByUser());
        }

        UserProfileManager.getInstance().setDistances(distanceBar.getMaxValueSelectedByUser());
        UserProfileManager.getInstance().setMinAges(ageRangeBar.getMinValueSelectedByUser());
        UserProfileManager.getInstance().setMaxAges(ageRangeBar.getMaxValueSelectedByUser());

        UserProfileManager.getInstance().getProfileUser();
    }

    private boolean hasUnsavedChanges() {
        // Returns false when the filter panel was never built. Otherwise it compares each bar with
        // storage using the same GOLD split as savePreferences. On back, true leads to
        // launchMainScreen, which saves, instead of a plain finish.
        if (sexChoiceBar == null) return false;

        if (sexChoiceBar.getSexSelectedByUser() != UserProfileManager.getInstance().getSearchSex()) return true;
        if (userType == UserType.GOLD) {
            if (UserProfileManager.getInstance().getPoints() != budgetRangeBar.getMaxValueSelectedByUser())
                return true;
        } else {
            if (UserProfileManager.getInstance().getMinPoints() != budgetRangeBar.getMinValueSelectedByUser())
                return true;
            if (UserProfileManager.getInstance().getMaxPoints() != budgetRangeBar.getMaxValueSelectedByUser())
                return true;
        }

        if (UserProfileManager.getInstance().getDistances() != distanceBar.getMaxValueSelectedByUser()) return true;
        if (UserProfileManager.getInstance().getMinAges() != ageRangeBar.getMinValueSelectedByUser()) return true;
        return UserProfileManager.getInstance().getMaxAges() != ageRangeBar.getMaxValueSelectedByUser();
    }

    private void restoreSelections(boolean adjustBudget) {
        sexChoiceBar.setSexSelectedByUser(sexPreference);
        // GOLD uses only goldBudgetMax. With adjustBudget it becomes the integer midpoint of the
        // old range: 20 and 60 give 40.
        if (userType == UserType.GOLD) {
            if (adjustBudget) {
                goldBudgetMax = (budgetMin + budgetMax) / 2;
            }
            budgetRangeBar.setMaxValueSelectedByUser(goldBudgetMax);
        } else if (adjustBudget) {
            // For other types with adjustBudget: if goldBudgetMax or budgetMax sits at level 1,
            // budgetMax becomes level 2. Otherwise, if goldBudgetMax or budgetMin sits at level 5,
            // budgetMin drops to level 4; a range of 5 to 5 becomes 4 to 5.
            if (goldBudgetMax != DatabaseConstantVariable.getInstance().getBudgetLevel1()
                    && budgetMax != DatabaseConstantVariable.getInstance().getBudgetLevel1()) {
                if (goldBudgetMax == DatabaseConstantVariable.getInstance().getBudgetLevel5()
                        || budgetMin == DatabaseConstantVariable.getInstance().getBudgetLevel5()) {
                    budgetMin = (int) DatabaseConstantVariable.getInstance().getBudgetLevel4();
                }
            } else {
                budgetMax = (int) DatabaseConstantVariable.getInstance().getBudgetLevel2();
            }
            budgetRangeBar.setMinValueSelectedByUser(budgetMin);
            budgetRangeBar.setMaxValueSelectedByUser(budgetMax);
        } else {
            budgetRangeBar.setMinValueSelectedByUser(budgetMin);
            budgetRangeBar.setMaxValueSelectedByUser(budgetMax);
        }
        // Distance uses only the top value, and age uses both ends.
        distanceBar.setMaxValueSelectedByUser(distanceMax);
        ageRangeBar.setMinValueSelectedByUser(ageMin);
        ageRangeBar.setMaxValueSelectedByUser(ageMax);
    }

    public void collectSelections() {
        // Each bar is read only if it exists, so values survive when no filter panel was built. A
        // reading of 0 counts as unset: the budget falls back to level 1 and level 3, and ages to
        // 18 and 60. A distance of 0 is copied as it is.
        if (sexChoiceBar != null) {
            sexPreference = sexChoiceBar.getSexSelectedByUser();
        }
        if (userType == UserType.GOLD) {
            if (budgetRangeBar != null) {
                goldBudgetMax = budgetRangeBar.getMaxValueSelectedByUser();
            }
        } else if (budgetRangeBar != null) {
            if (budgetRangeBar.getMinValueSelectedByUser() != 0) {
                budgetMin = budgetRangeBar.getMinValueSelectedByUser();
            } else {
                budgetMin = (int) DatabaseConstantVariable.getInstance().getBudgetLevel1();
            }
            if (budgetRangeBar.getMaxValueSelectedByUser() != 0) {
                budgetMax = budgetRangeBar.getMaxValueSelectedByUser();
            } else {
                budgetMax = (int) DatabaseConstantVariable.getInstance().getBudgetLevel3();
            }
        }
        if (distanceBar != null) {
            distanceMax = distanceBar.getMaxValueSelectedByUser();
        }
        if (ageRangeBar != null) {
            if (ageRangeBar.getMinValueSelectedByUser() != 0) {
                ageMin = ageRangeBar.getMinValueSelectedByUser();
            } else {
                ageMin = 18;
            }
            if (ageRangeBar.getMaxValueSelectedByUser() != 0) {
                ageMax = ageRangeBar.getMaxValueSelectedByUser();
            } else {
                ageMax = 60;
            }
        }
    }

    private void hideBudgetInfoForVip() {
        // VIP users never see the maximum budget label; refreshAfterPurchase hides it too after a
        // purchase.
        if (UserProfileManager.getInstance().getVipStatus() == VIPStatus.VIP_YES) {
            budgetValueLabel.setVisibility(View.GONE);
        }
    }

    private void applyUserType(UserType newType, boolean animate) {
        this.userType = newType;
        // Exactly one of three cases runs. A GONE header (once canSwitchType allows it) opens the
        // pager. A type equal to the stored one rebuilds the filters outside onboarding. Otherwise
        // an animated call opens the pager with only the next arrow. A non-animated call for a
        // different type changes only the styling below.
        if (headerLayout.getVisibility() == View.GONE && canSwitchType) {
            showPagerPanel();
            headerLayout.setVisibility(View.VISIBLE);
        } else if (UserProfileManager.getInstance().getUserType() == newType && !initialLoadPending) {
            setupBudgetPanel(false);
        } else if (animate) {
            showPagerPanel();
            previousButton.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.VISIBLE);
        }
        // Skipped during onboarding, when userTypeBackground and the header views may not be
        // inflated yet.
        if (!firstLoginMode) {
            userTypeBackground.setBackgroundResource(UtilityClass.getUserTypeBackgroundDrawable(newType));
            switch (newType) {
                case SILVER:
                    if (viewPager != null && pagerVisible) {
                        // A fresh adapter is built on each call with the chosen type's texts, and
                        // only while the pager is showing.
                        viewPager.setAdapter(pagerAdapter = new SettingsAccountDescriptionWorkflow(getSupportFragmentManager(),
                                silverPageTexts, silverSizingTexts, pagerTextSize));
                    }
                    headerLayout.setBackgroundResource(2131165395);
                    if (pagerVisible) {
                        // Titles depend on login state: logged-in users see one title, anonymous
                        // users another.
                        if (UserProfileManager.getInstance().isLoggedIn()) {
                            headerTitle.setText(getString(2131559309));
                        } else {
                            headerTitle.setText(getString(2131559305));
                        }
                    } else if (UserProfileManager.getInstance().isLoggedIn()) {
                        personalSettingsButton.setVisibility(View.GONE);
                    }
                    styleTypeTabs(UserType.SILVER);
                    break;
                case GOLD:
                    if (viewPager != null && pagerVisible) {
                        viewPager.setAdapter(pagerAdapter = new SettingsAccountDescriptionWorkflow(getSupportFragmentManager(),
                                goldPageTexts, goldSizingTexts, pagerTextSize));
                    }
                    headerLayout.setBackgroundResource(2131165393);
                    if (pagerVisible) {
                        if (UserProfileManager.getInstance().isLoggedIn()) {
                            headerTitle.setText(getString(2131559308));
                        } else {
                            headerTitle.setText(getString(2131559304));
                        }
                    } else if (UserProfileManager.getInstance().isLoggedIn()) {
                        personalSettingsButton.setVisibility(View.GONE);
                    }
                    styleTypeTabs(UserType.GOLD);
                    break;
                case BRONZE:
                    if (viewPager != null && pagerVisible) {
                        viewPager.setAdapter(pagerAdapter = new SettingsAccountDescriptionWorkflow(getSupportFragmentManager(),
                                bronzePageTexts, bronzeSizingTexts, pagerTextSize));
                    }
                    headerLayout.setBackgroundResource(2131165391);
                    if (pagerVisible) {
                        if (UserProfileManager.getInstance().isLoggedIn()) {
                            headerTitle.setText(getString(2131559307));
                        } else {
                            headerTitle.setText(getString(2131559303));
                        }
                    } else if (UserProfileManager.getInstance().isLoggedIn()) {
                        personalSettingsButton.setVisibility(View.GONE);
                    }
                    styleTypeTabs(UserType.BRONZE);
                    break;
                default:
                    break;
            }
            // Rebinds the indicator to whatever adapter the pager now holds.
            if (viewPager != null) {
                pageIndicator.setViewPager(viewPager);
            }
        }
        // Set at the end so the first call on the onboarding path never takes the GONE-header
        // case.
        canSwitchType = true;
    }

    // the selected tab gets the type gradient, the others stay white
    private void styleTypeTabs(UserType type) {
        // Example: a section percentage of 10 on 1800 gives a radius of 90. Corner radii run
        // top-left, top-right, bottom-right, bottom-left as x/y pairs, so silver rounds its left
        // side, bronze its right side, and gold stays square in the middle. Labels of unselected
        // tabs take a fixed color value instead of white.
        double screenHeight = UtilityClass.getContentHeight(getApplicationContext());
        int radius = (int) (getResources().getInteger(2131296268) / 100.0 * screenHeight / 2.0);
        GradientDrawable selected = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{UtilityClass.getUserTypeTextColor(type, getApplicationContext()),
                        UtilityClass.getUserTypeSecondaryColor(type, getApplicationContext())});
        GradientDrawable silverDrawable = new GradientDrawable();
        GradientDrawable goldDrawable = new GradientDrawable();
        GradientDrawable bronzeDrawable = new GradientDrawable();
        silverDrawable.setColor(Color.WHITE);
        goldDrawable.setColor(Color.WHITE);
        bronzeDrawable.setColor(Color.WHITE);
        if (type == UserType.SILVER) {
            silverDrawable = selected;
        }
        silverDrawable.setShape(GradientDrawable.RECTANGLE);
        float corner = radius;
        silverDrawable.setCornerRadii(new float[]{corner, corner, 0.0F, 0.0F, 0.0F, 0.0F, corner, corner});
        silverDrawable.setStroke(2, ContextCompat.getColor(getApplicationContext(), 2131034235));
        silverColumn.setBackground(silverDrawable);
        if (type == UserType.GOLD) {
            goldDrawable = selected;
        }
        goldDrawable.setShape(GradientDrawable.RECTANGLE);
        goldDrawable.setCornerRadii(new float[]{0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F});
        goldDrawable.setStroke(2, ContextCompat.getColor(getApplicationContext(), 2131034235));
        goldColumn.setBackground(goldDrawable);
        if (type == UserType.BRONZE) {
            bronzeDrawable = selected;
        }
        bronzeDrawable.setShape(GradientDrawable.RECTANGLE);
        bronzeDrawable.setCornerRadii(new float[]{0.0F, 0.0F, corner, corner, corner, corner, 0.0F, 0.0F});
        bronzeDrawable.setStroke(2, ContextCompat.getColor(getApplicationContext(), 2131034235));
        bronzeColumn.setBackground(bronzeDrawable);
        silverIcon.setImageResource(type == UserType.SILVER ? 2131165628 : 2131165627);
        bronzeIcon.setImageResource(type == UserType.BRONZE ? 2131165630 : 2131165629);
        goldIcon.setImageResource(type == UserType.GOLD ? 2131165626 : 2131165625);
        silverLabel.setTextColor(type == UserType.SILVER ? Color.WHITE : -10592674);
        bronzeLabel.setTextColor(type == UserType.BRONZE ? Color.WHITE : -10592674);
        goldLabel.setTextColor(type == UserType.GOLD ? Color.WHITE : -10592674);
    }

    private void bindOptionListeners() {
        // Wires the three type tabs, the back button and the header, all handled by onClick.
        findViewById(2131231710).setOnClickListener(this);
        findViewById(2131231771).setOnClickListener(this);
        findViewById(2131231739).setOnClickListener(this);
        findViewById(2131231709).setOnClickListener(this);
        findViewById(2131231765).setOnClickListener(this);
    }

    public void resetOptionColors() {
        // Returns all three intro cards to the unselected look before one is highlighted.
        bronzeOption.setBackgroundColor(Color.WHITE);
        goldOption.setBackgroundColor(Color.WHITE);
        silverOption.setBackgroundColor(Color.WHITE);

        bronzeDescription.setTextColor(Color.parseColor("#84898C"));
        goldDescription.setTextColor(Color.parseColor("#84898C"));
        silverDescription.setTextColor(Color.parseColor("#84898C"));

        silverOptionIcon.setImageResource(2131165627);
        goldOptionIcon.setImageResource(2131165625);
        bronzeOptionIcon.setImageResource(2131165629);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        // Back is handled before the inputEnabled check, so it works while other input is blocked.
        if (id == 2131231709) {
            onBackPressed();
            v.startAnimation(UtilityClass.createFadeInAnimation());
        } else {
            if (!inputEnabled) {
                return;
            }

            v.startAnimation(UtilityClass.createFadeInAnimation());

            switch (id) {
                // Opens the agreement dialog for the currently chosen type in fullscreen.
                case 2131230856:
                    SettingsUserAgreementsDialogFragment agreementsDialog = new SettingsUserAgreementsDialogFragment();
                    agreementsDialog.setStyle(0, 2131624104);

                    Bundle args = new Bundle();
                    args.putInt("userAgreementFragment", userType.getUserTypeInt());
                    args.putBoolean("userAgreementFragment_Fullscreen", true);

                    agreementsDialog.setArguments(args);
                    agreementsDialog.show(getSupportFragmentManager(), SettingsUserAgreementsDialogFragment.TAG);
                    break;
                case 2131230857:
                    selectUserTypeOption(UserType.GOLD, goldOptionIcon, goldOption, goldDescription, 2131165626);
                    break;
                // Places panel slots; true makes openPlaceChooser run the slide transition.
                case 2131231393:
                    onPlaceSlotClicked(placeName1, 0, true);
                    break;
                case 2131231394:
                    onPlaceSlotClicked(placeName2, 1, true);
                    break;
                case 2131231395:
                    onPlaceSlotClicked(placeName3, 2, true);
                    break;
                case 2131231396:
                    onPlaceSlotClicked(placeName4, 3, true);
                    break;
                case 2131231397:
                    onPlaceSlotClicked(placeName5, 4, true);
                    break;
                case 2131231398:
                    onPlaceSlotClicked(placeName6, 5, true);
                    break;
                // Tapping the filter panel's place card opens the places panel.
                case 2131231751:
                    showAccountPanel(false);
                    break;
                // Each filter panel slot opens the places panel, and an empty slot also jumps
                // straight to the chooser for that index.
                case 2131231752:
                    showAccountPanel(false);
                    if (placeName1 != null && placeName1.getText().toString().equals(getString(2131559295)))
                        onPlaceSlotClicked(placeName1, 0, true);
                    break;
                case 2131231753:
                    showAccountPanel(false);
                    if (placeName2 != null && placeName2.getText().toString().equals(getString(2131559295)))
                        onPlaceSlotClicked(placeName2, 1, true);
                    break;
                case 2131231754:
                    showAccountPanel(false);
                    if (placeName3 != null && placeName3.getText().toString().equals(getString(2131559295)))
                        onPlaceSlotClicked(placeName3, 2, true);
                    break;
                case 2131231755:
                    showAccountPanel(false);
                    if (placeName4 != null && placeName4.getText().toString().equals(getString(2131559295)))
                        onPlaceSlotClicked(placeName4, 3, true);
                    break;
                case 2131231756:
                    showAccountPanel(false);
                    if (placeName5 != null && placeName5.getText().toString().equals(getString(2131559295)))
                        onPlaceSlotClicked(placeName5, 4, true);
                    break;
                case 2131231757:
                    showAccountPanel(false);
                    if (placeName6 != null && placeName6.getText().toString().equals(getString(2131559295)))
                        onPlaceSlotClicked(placeName6, 5, true);
                    break;
                case 2131230860:
                    selectUserTypeOption(UserType.SILVER, silverOptionIcon, silverOption, silverDescription, 2131165628);
                    break;
                case 2131230863:
                    selectUserTypeOption(UserType.BRONZE, bronzeOptionIcon, bronzeOption, bronzeDescription, 2131165630);
                    break;
                case 2131230867:
                    submitSelection();
                    break;
                case 2131231379:
                    onBackPressed();
                    break;
                case 2131231413:
                    // The places footer saves the slots and continues.
                    submitPlaces();
                    break;
                // Each type tab copies the current bar values into fields first, because
                // applyUserType may rebuild the filter panel and discard the bars.
                case 2131231710:
                    collectSelections();
                    applyUserType(UserType.BRONZE, true);
                    break;
                case 2131231722:
                    // A new help dialog is created only when none is currently showing.
                    if (budgetHelpDialog == null || !(budgetHelpDialog.isShown && budgetHelpDialog.getDialog() != null && budgetHelpDialog.getDialog().isShowing())) {
                        budgetHelpDialog = BudgetIconsHelpDialog.newInstance(UserProfileManager.getInstance().getUserType());
                        budgetHelpDialog.show(getSupportFragmentManager(), BudgetIconsHelpDialog.class.getName());
                    }
                    break;
                case 2131231725:

                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            pagerContainer.setVisibility(View.INVISIBLE);
                        }
                    };

                    Handler handler = new Handler();
                    // The pager container is hidden 50 ms before a resource duration ends;
                    // onBackPressed shows it again when the fragment is removed.
                    handler.postDelayed(runnable, getResources().getInteger(2131296261) - 50);

                    Animation fadeIn = AnimationUtils.loadAnimation(this, 2130771979);
                    fragmentContainer.setAnimation(fadeIn);
                    UtilityClass.setPadding(fragmentContainer, 0, scrollTopMargin, 0, 0);
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.setCustomAnimations(2130771980, 2130771981);
                    ft.replace(2131231737, personalSettingsFragment);
                    ft.addToBackStack(null);
                    ft.commit();
                    fadeIn.start();

                    // Input stays blocked until onBackPressed removes the fragment.
                    inputEnabled = false;
                    break;
                case 2131231739:
                    collectSelections();
                    applyUserType(UserType.GOLD, true);
                    break;
                case 2131231743:

                    // The previous arrow steps back one page, hides itself on page 0 and shows
                    // next.
                    if (viewPager.getCurrentItem() > 0) {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                        if (viewPager.getCurrentItem() == 0) {
                            previousButton.setVisibility(View.INVISIBLE);
                        }
                        nextButton.setVisibility(View.VISIBLE);
                    }
                    break;
                case 2131231765:
                    // On the filter panel the header saves and leaves; on the pager it asks to
                    // change type.
                    if (!pagerVisible) {
                        inputEnabled = false;
                        launchMainScreen();
                    } else {
                        showChangeTypeDialog();
                    }
                    break;
                case 2131231767:

                    // The next arrow steps forward, hides itself on the last page and shows
                    // previous.
                    if (viewPager.getCurrentItem() < pagerAdapter.getCount() - 1) {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                        if (viewPager.getCurrentItem() == pagerAdapter.getCount() - 1) {
                            nextButton.setVisibility(View.INVISIBLE);
                        }
                        previousButton.setVisibility(View.VISIBLE);
                    }
                    break;
                case 2131231771:
                    collectSelections();
                    applyUserType(UserType.SILVER, true);
                    break;
                default:
                    break;

            }
        }
    }

    public void selectUserTypeOption(UserType userType, ImageView optionIcon, LinearLayout layout, TextView description, int resIconId) {
        // typeSelected starts false on onboarding, so the first tap on any card, even BRONZE (the
        // initial userType), only highlights it; a second tap on the same card submits.
        if (typeSelected && this.userType == userType) {
            submitSelection();
        } else {
            typeSelected = true;

            resetOptionColors();

            optionIcon.setImageResource(resIconId);
            layout.setBackgroundResource(UtilityClass.getUserTypeBackgroundDrawable(userType));
            description.setTextColor(Color.WHITE);

            this.userType = userType;

            submitButton.setBackgroundResource(UtilityClass.getUserTypeBackgroundDrawable(userType));
        }
    }

    public void submitSelection() {
        // Needs a highlighted type and the ticked checkbox; each missing part shows its own toast.
        if (typeSelected) {
            if (termsCheckBox.isChecked()) {
                UtilityClass.trackUserAction(getApplicationContext(), Constant.stsSelectAccount);
                // During onboarding the type is sent with updateUserType and stored locally before
                // the screen is rebuilt.
                if (firstLoginMode) {
                    BackendCalls bc = new BackendCalls();
                    bc.updateUserType(this,
                            userType,
                            1);
                    UserProfileManager.getInstance().setUserType(userType);
                    reloadAfterRegistration();
                } else {
                    showChangeTypeDialog();
                }
            } else {
                UtilityClass.showToast(getApplicationContext(),
                        getResources().getString(2131559270),
                        Toast.LENGTH_SHORT);
            }
        } else {
            UtilityClass.showToast(getApplicationContext(),
                    getResources().getString(2131559276),
                    Toast.LENGTH_SHORT);
        }
    }

    public void showChangeTypeDialog() {
        // For logged-in users this toggles the dialog: one already showing is dismissed and the
        // reference cleared, even if dismiss throws; otherwise a new dialog opens for userType.
        if (UserProfileManager.getInstance().isLoggedIn()) {
            UtilityClass.trackUserAction(getApplicationContext(), Constant.stsShowChangeTypePopup);
            if (changeTypeDialog != null && changeTypeDialog.isShown && changeTypeDialog.getDialog() != null && changeTypeDialog.getDialog().isShowing()) {
                try {
                    if (changeTypeDialog != null) {
                        changeTypeDialog.dismiss();
                    }
                    changeTypeDialog = null;
                } catch (Exception ignored) {
                    changeTypeDialog = null;
                }
            } else {
                changeTypeDialog = ChangeUserTypeDialog.newInstance(userType);
                changeTypeDialog.show(getSupportFragmentManager(), ChangeUserTypeDialog.class.getName());
            }
        } else if (initialLoadPending || !UserProfileManager.getInstance().isLoggedIn()) {
            // Users who are not logged in get the type applied at once: stored locally and the
            // filter panel rebuilt, with back no longer finishing the activity.
            UtilityClass.trackUserAction(getApplicationContext(), Constant.stsChangeTypeSuccess);
            backButton.setVisibility(View.INVISIBLE);

            canExitDirectly = false;

            applyUserType(userType, false);

            UserProfileManager.getInstance().setUserType(userType);

            setupBudgetPanel(false);
        }
    }

    @Override
    public void onBackPressed() {
        // Input is blocked first; each branch that keeps the activity open unblocks it.
        inputEnabled = false;

        // An open personal settings fragment is removed, and the pager container hidden when it
        // opened is shown again.
        if (personalSettingsFragment.isAdded()) {
            Animation fadeOut = AnimationUtils.loadAnimation(this, 2130771978);
            fragmentContainer.setAnimation(fadeOut);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(2130771980, 2130771981);
            ft.remove(personalSettingsFragment);

            ft.commit();

            fadeOut.start();

            pagerContainer.setVisibility(View.VISIBLE);

            inputEnabled = true;
        } else if (accountDetailsView != null && accountDetailsView.getVisibility() == View.VISIBLE && !firstLoginMode) {

            if (placeChanged) {
                UtilityClass.showMessageAndGetDuration(this, getString(2131559296));
                placeChanged = false;
                inputEnabled = true;
            } else {
                if (!initialLoadPending) {
                    showMainPanel();
                }
                placeIds = UserProfileManager.getInstance().getPlaces();
                inputEnabled = true;
            }
        } else {
            // Only while direct exit is allowed; changed filters go through launchMainScreen so
            // they are saved, while unchanged ones finish with a transition.
            if (canExitDirectly) {
                if (hasUnsavedChanges()) {
                    launchMainScreen();
                } else {
                    super.onBackPressed();
                    finish();
                    overridePendingTransition(2130772006, 2130772007);
                }
            } else {
                inputEnabled = true;
            }
        }
    }

    public void launchMainScreen() {

        // Filters are saved before the broadcast so receivers of the new search read the stored
        // values.
        savePreferences();

        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("userisdoinganothersearch"));

        BackendCalls bc = new BackendCalls();

        bc.trackScreen(getApplicationContext(),
                rootLayout,
                Constant.settingsFilter,
                0);

        Intent i = new Intent(getApplicationContext(), BaseActivity.class);

        // The first login flag is forwarded only when this screen was opened on the onboarding
        // path.
        if (isFirstLogin) {
            i.putExtra("USER_FIRST_LOGIN", true);
        }
        startActivity(i);

        // finish releases receivers and observers, so this activity can be left only once.
        finish();

        overridePendingTransition(2130771989, 2130771990);

        UtilityClass.trackUserAction(getApplicationContext(), Constant.stsShowMatches);
    }

    public void refreshAfterPurchase() {
        // Runs after a VIP purchase. It hides the budget label, raises the bar limit to level 5,
        // closes the VIP dialog, hides back and shows the VIP footer, then re-runs
        // layoutHeaderSizes so the scroll view gives up the footer's height.
        if (budgetValueLabel != null) {
            budgetValueLabel.setVisibility(View.GONE);
        }

        if (budgetRangeBar != null) {
            budgetRangeBar.setMaxAllowedValue((int) DatabaseConstantVariable.getInstance().getBudgetLevel5());
        }

        if (vipDialog != null) {
            vipDialog.dismiss();
        }

        if (backButton != null) {
            backButton.setVisibility(View.INVISIBLE);
        }

        if (footerLayout2 != null) {
            footerLayout2.setVisibility(View.VISIBLE);
            layoutHeaderSizes();
        }
    }

    public void reloadAfterRegistration() {
        // Switches from the intro to the main content and then opens the places panel in
        // onboarding mode. The intro must have been shown, since introView is used without a
        // check. collectSelections runs while no filter bars exist yet, so the fields keep their
        // loaded values.
        UserType userType = UserProfileManager.getInstance().getUserType();
        introView.setVisibility(View.GONE);
        inflateMainContent();
        applyUserType(userType, false);
        collectSelections();
        mainContentView.setVisibility(View.VISIBLE);
        showAccountPanel(true);
        UserProfileManager.getInstance().setUserType(userType);

        UserProfileManager.getInstance().getProfileUser();

        canExitDirectly = false;

        backButton.setVisibility(View.INVISIBLE);

        initialLoadPending = false;
    }

    @Override
    public void update(Observable observable, Object o) {
        if (!UserProfileManager.getInstance().isVip()) {
            try {
                vipDialog = NeedToBeVIPDialog.newInstance(NeedVIPEnum.NEEDVIP_INCREASEBUDGET, "");
                vipDialog.show(getSupportFragmentManager(), NeedToBeVIPDialog.class.getName());
                UtilityClass.registerLocalReceiver(this,
                        vipChangeReceiver,
                        "/set_VIP_membership");
            } catch (IllegalStateException e1) {
                e1.printStackTrace();
            }

        }
    }

    public void onPlaceSlotClicked(TextView label, int index, final boolean accountMode) {
        // A label showing a place opens the place dialog. One showing the empty slot text opens
        // the chooser directly. One showing the loading text does nothing.
        if (label != null) {
            if (label.getText().toString().length() > 0
                    && !label.getText().toString().equals(getString(2131558434))
                    && !label.getText().toString().equals(getString(2131559295))) {

                YELPBusiness business;

                boolean hasValidCustomPhoto;

                // Ids with a category icon are built locally and flagged as having their own
                // photo; other ids must already be in the Yelp cache, or a message is shown
                // instead.
                if (UtilityClass.getCategoryIconRes(placeIds[index], getApplicationContext()) != 0) {
                    business = new YELPBusiness(placeIds[index]);
                    hasValidCustomPhoto = true;
                } else {
                    business = YelpAPIManager.getInstance().getCachedBusiness(placeIds[index]);
                    hasValidCustomPhoto = false;
                }

                if (business != null) {
                    // A second dialog is not opened while one is showing.
                    if (placeDialog == null || placeDialog.getDialog() == null || !placeDialog.getDialog().isShowing()) {
                        placeDialog = PlaceInformationDialog.newInstance(business, new PlaceInformationDialog.ChangePlacesListener() {
                            @Override
                            public void onPositionChanged(int pos) {
                                // Choosing to change a place clears that slot before opening the
                                // chooser, so the cleared slot stays empty if the chooser returns
                                // nothing.
                                selectedPlaceIndex = pos;
                                placeIds[pos] = "";
                                openPlaceChooser(selectedPlaceIndex, accountMode);
                            }

                            @Override
                            public void onPlaceUpdated(String str1, String str2) {

                            }
                        }, index, PlacesWorkflow.SHOWBUSINESS_TOEDIT, UserProfileManager.getInstance().getUserType(), hasValidCustomPhoto, null);
                        placeDialog.show(getSupportFragmentManager(), PlaceInformationDialog.class.getName());
                    }
                } else {
                    UtilityClass.showMessageAndGetDuration(getApplicationContext(), getString(2131559072));
                }
            } else if (label.getText().toString().equals(getString(2131559295))) {
                selectedPlaceIndex = index;
                openPlaceChooser(selectedPlaceIndex, accountMode);
            }
        }
    }

    private void openPlaceChooser(int selectedPlaceIndex, boolean accountMode) {
        // The index is also stored in UserProfileManager before the chooser opens.
        UserProfileManager.getInstance().setSelectedPlaceIndex(selectedPlaceIndex);

        Intent i = new Intent(this,
                PlacesChooseLocation.class);

        // The chooser is told it is the first login only while onboarding still shows the initial
        // action label.
        if (firstLoginMode && actionLabel.getText().toString().equals(getString(2131559299))) {
            i.putExtra(PlacesChooseLocation.FIRST_LOGIN_EXTRA, true);
        }

        // Request code 4236 is matched in onActivityResult.
        startActivityForResult(i, 4236);

        if (accountMode) {
            overridePendingTransition(2130772004, 2130772005);
        }
    }

    public void loadBudgetAvatars() {
        // Measuring first; the side length read below is the layout size set in setupBudgetLayout,
        // 111 on 1080.
        budgetAvatar1.measure(0, 0);

        final int sideLength = budgetAvatar1.getLayoutParams().height;

        YelpAPIManager.YelpAPIListener yelpListener = new YelpAPIManager.YelpAPIListener() {

            @Override
            public void onSuccess(int slotIndex, YELPBusiness venueResult) {
                if (slotIndex == 0) {
                    // Callbacks return the slot index passed to fetchBusiness, which picks the
                    // matching icon and avatar.
                    showBusinessPlace(budgetIcon1, budgetAvatar1, null, sideLength, venueResult, slotIndex);
                } else if (slotIndex == 1) {
                    showBusinessPlace(budgetIcon2, budgetAvatar2, null, sideLength, venueResult, slotIndex);
                } else if (slotIndex == 2) {
                    showBusinessPlace(budgetIcon3, budgetAvatar3, null, sideLength, venueResult, slotIndex);
                } else if (slotIndex == 3) {
                    showBusinessPlace(budgetIcon4, budgetAvatar4, null, sideLength, venueResult, slotIndex);
                } else if (slotIndex == 4) {
                    showBusinessPlace(budgetIcon5, budgetAvatar5, null, sideLength, venueResult, slotIndex);
                } else {
                    showBusinessPlace(budgetIcon6, budgetAvatar6, null, sideLength, venueResult, slotIndex);
                }
            }

            @Override
            public void onFailure(int slotIndex) {
                CircleImageView[] avatars = new CircleImageView[]{
                        budgetAvatar1,
                        budgetAvatar2,
                        budgetAvatar3,
                        budgetAvatar4,
                        budgetAvatar5,
                        budgetAvatar6
                };

                TextView[] labels = new TextView[]{
                        placeName1,
                        placeName2,
                        placeName3,
                        placeName4,
                        placeName5,
                        placeName6
                };

                showEmptyPlace(null, avatars[slotIndex], labels[slotIndex]);
            }
        };

        loadPlaceBusinesses(yelpListener, sideLength, false);
    }

    public void submitPlaces() {
        // Places are saved before anything else, so later reloads read the new list.
        placeChanged = false;

        UserProfileManager.getInstance().savePlaces(placeIds);

        if (firstLoginMode) {

            // continue once a place is chosen or the reminder was already shown
            boolean canContinue = true;

            // Onboarding continues when any slot is filled or the reminder has already been
            // scheduled; with every slot empty, the first submit schedules the reminder and the
            // second one continues.
            if (!placesDialogShown) {
                canContinue = false;

                for (int i = 0; i < placeIds.length; i++) {
                    if (!placeIds[i].equals("")) {
                        canContinue = true;
                        break;
                    }
                }
            }

            if (canContinue) {
                firstLoginMode = false;

                // Budget defaults are derived from the chosen places before the filter panel is
                // first built from them.
                computeBudgetDefaults();

                setupBudgetPanel(false);

                applyUserType(userType, false);

                inputEnabled = false;

                launchMainScreen();
            } else {
                placesDialogShown = true;

                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (skipPlacesDialog == null || !(skipPlacesDialog.isShown && skipPlacesDialog.getDialog() != null && skipPlacesDialog.getDialog().isShowing())) {
                            skipPlacesDialog = DoNotSkipPlacesDialog.newInstance();
                            skipPlacesDialog.show(getSupportFragmentManager(), DoNotSkipPlacesDialog.class.getName());

                            actionLabel.setText(getString(2131559300));
                        }
                    }
                };

                Handler handler = new Handler();
                // The reminder is posted 200 ms later and also changes the action label, only if
                // no reminder dialog is already showing.
                handler.postDelayed(runnable, 200L);
            }
        } else {
            // Outside onboarding the filter panel returns and its slot pictures reload from the
            // saved ids.
            showMainPanel();
            loadBudgetAvatars();
        }

        BackendCalls bc = new BackendCalls();
        bc.trackScreen(getApplicationContext(), rootLayout, Constant.settingsSavePlacesActivity, 500);
    }

    public void showMainPanel() {
        // Reverses showAccountPanel: content and fragment container fade back to full alpha and
        // the places panel is removed from layout.
        mainContentView.setVisibility(View.VISIBLE);
        mainContentView.animate().alpha(1.0f);
        fragmentContainer.animate().alpha(1.0f);
        if (accountLayout != null) {
            accountLayout.animate().alpha(0.0f);
        }

        accountDetailsView.setVisibility(View.GONE);
    }

    public void loadTypeAvatars() {
        // Price counters are reset here before loadPlaceBusinesses and the Yelp callbacks
        // increment them again.
        UserProfileManager.getInstance().setExpensivePlaceCount(0);
        UserProfileManager.getInstance().setVeryExpensivePlaceCount(0);

        // The places views may not be bound yet; if placeAvatar1 is still missing after binding,
        // nothing is loaded.
        if (placeAvatar1 == null) {
            bindAccountViews();
        }

        if (placeAvatar1 == null) {
            placeAvatar1 = (CircleImageView) findViewById(2131231381);
        }

        if (placeAvatar1 != null) {
            final int sideLength = placeAvatar1.getLayoutParams().height;

            YelpAPIManager.YelpAPIListener yelpListener = new YelpAPIManager.YelpAPIListener() {

                @Override
                public void onSuccess(int slotIndex, YELPBusiness venueResult) {
                    if (slotIndex == 0) {
                        showBusinessPlace(placeIcon1, placeAvatar1, placeName1, sideLength, venueResult, slotIndex);
                    } else if (slotIndex == 1) {
                        showBusinessPlace(placeIcon2, placeAvatar2, placeName2, sideLength, venueResult, slotIndex);
                    } else if (slotIndex == 2) {
                        showBusinessPlace(placeIcon3, placeAvatar3, placeName3, sideLength, venueResult, slotIndex);
                    } else if (slotIndex == 3) {
                        showBusinessPlace(placeIcon4, placeAvatar4, placeName4, sideLength, venueResult, slotIndex);
                    } else if (slotIndex == 4) {
                        showBusinessPlace(placeIcon5, placeAvatar5, placeName5, sideLength, venueResult, slotIndex);
                    } else {
                        showBusinessPlace(placeIcon6, placeAvatar6, placeName6, sideLength, venueResult, slotIndex);
                    }
                }

                @Override
                public void onFailure(int slotIndex) {
                    ImageView[] icons = new ImageView[]{
                            placeIcon1,
                            placeIcon2,
                            placeIcon3,
                            placeIcon4,
                            placeIcon5,
                            placeIcon6
                    };

                    CircleImageView[] avatars = new CircleImageView[]{
                            placeAvatar1,
                            placeAvatar2,
                            placeAvatar3,
                            placeAvatar4,
                            placeAvatar5,
                            placeAvatar6
                    };

                    TextView[] labels = new TextView[]{
                            placeName1,
                            placeName2,
                            placeName3,
                            placeName4,
                            placeName5,
                            placeName6
                    };

                    showEmptyPlace(icons[slotIndex], avatars[slotIndex], labels[slotIndex]);
                }
            };

            loadPlaceBusinesses(yelpListener, sideLength, true);
        }
    }

    public void loadPlaceBusinesses(YelpAPIManager.YelpAPIListener yelpListener, int sideLength, boolean accountMode) {

        // A new list on every call.
        pendingLoaders = new ArrayList<>();

        ImageView[] icons = new ImageView[]{
                budgetIcon1,
                budgetIcon2,
                budgetIcon3,
                budgetIcon4,
                budgetIcon5,
                budgetIcon6
        };

        CircleImageView[] avatars = new CircleImageView[]{
                budgetAvatar1,
                budgetAvatar2,
                budgetAvatar3,
                budgetAvatar4,
                budgetAvatar5,
                budgetAvatar6
        };

        ImageView[] icons2 = new ImageView[]{
                placeIcon1,
                placeIcon2,
                placeIcon3,
                placeIcon4,
                placeIcon5,
                placeIcon6
        };

        CircleImageView[] avatars2 = new CircleImageView[]{
                placeAvatar1,
                placeAvatar2,
                placeAvatar3,
                placeAvatar4,
                placeAvatar5,
                placeAvatar6
        };

        TextView[] labels = new TextView[]{
                placeName1,
                placeName2,
                placeName3,
                placeName4,
                placeName5,
                placeName6
        };

        // Visits every saved slot. Non-empty category ids are drawn at once from a bundled icon,
        // other ids show the loading state and are fetched with their slot index, and empty slots
        // show the empty state. Only the places panel passes pin icons to showEmptyPlace. Name
        // labels come from the places panel in both modes.
        for (int i = 0; i < placeIds.length; i++) {
            if (!placeIds[i].equals("")) {
                if (UtilityClass.getCategoryLabelRes(placeIds[i], getApplicationContext()) != 0) {
                    Bitmap resource = BitmapFactory.decodeResource(getResources(), UtilityClass.getCategoryIconRes(placeIds[i], getApplicationContext()));

                    showPlaceBitmap(null, accountMode ? avatars2[i] : avatars[i], labels[i], placeIds[i], "", resource);

                    String budgetTxt = UtilityClass.getCategoryPriceSymbol(placeIds[i], getApplicationContext());
                    if (budgetTxt != null) {
                        // The price symbol's length gives the level: a four-symbol string counts
                        // as expensive and very expensive and stores level 4; a missing symbol
                        // stores level 0.
                        if (budgetTxt.length() >= 3) {
                            UserProfileManager.getInstance().incrementExpensivePlaceCount();
                        }
                        if (budgetTxt.length() >= 4) {
                            UserProfileManager.getInstance().incrementVeryExpensivePlaceCount();
                        }
                        UserProfileManager.getInstance().setPlacePriceLevel(i, budgetTxt.length());
                    } else {
                        UserProfileManager.getInstance().setPlacePriceLevel(i, 0);
                    }
                } else {
                    showLoadingPlace(accountMode ? icons2[i] : icons[i], accountMode ? avatars2[i] : avatars[i], sideLength, labels[i]);
                    // Results arrive later through yelpListener, keyed by i.
                    YelpAPIManager.getInstance().fetchBusiness(placeIds[i], i, yelpListener);
                }
            } else if (accountMode) {
                showEmptyPlace(icons2[i], avatars2[i], labels[i]);
            } else {
                showEmptyPlace(null, avatars[i], labels[i]);
            }
        }
    }

    public void showLoadingPlace(ImageView icon, CircleImageView photo, int sideLength, TextView label) {
        // The loading image is two thirds of the side: 270 gives 180.
        int padding = (int) (sideLength / 1.5);

        try {
            UtilityClass.setLayoutSize(icon, padding, padding);
            icon.setImageDrawable(new GifDrawable(getResources(), 2131165649));
            icon.setAlpha(0.6f);

            if (photo != null) {
                photo.setImageResource(0);
                UtilityClass.applyTypeResourceBackground(photo, getApplicationContext(), 2131165506, UserProfileManager.getInstance().getUserType());
            }

            if (label != null) {
                label.setText(getString(2131558434));
            }
        } catch (Exception ignored) {
            // Any failure here, such as the GIF failing to decode, falls back to the empty state.
            showEmptyPlace(icon, photo, label);
        }
    }

    public void showEmptyPlace(ImageView pinIcon, CircleImageView photo, TextView label) {
        if (pinIcon != null) {

            // Pins are a third of the avatar side. When layout params report 0 the avatar is
            // measured instead, so 270 gives 90.
            int actualSideLength = photo.getLayoutParams().height;

            if (actualSideLength == 0) {
                photo.measure(0, 0);
                actualSideLength = photo.getMeasuredHeight();
            }

            actualSideLength = actualSideLength / 3;

            UtilityClass.setLayoutSize(pinIcon, actualSideLength, actualSideLength);

            pinIcon.setImageBitmap(UtilityClass.tintForUserType(UtilityClass.decodeSampledResource(getResources(), 2131165512, actualSideLength, actualSideLength),
                    UserProfileManager.getInstance().getUserType(),
                    getApplicationContext()));

            pinIcon.setAlpha(1.0f);
        }

        if (photo != null) {
            photo.setImageResource(0);
            UtilityClass.applyTypeResourceBackground(photo, getApplicationContext(), 2131165506, UserProfileManager.getInstance().getUserType());
        }

        if (label != null) {
            // Resets the label to the empty slot text that click handling compares against.
            label.setText(getString(2131559295));
        }
    }

    public void showBusinessPlace(ImageView error, CircleImageView profilePhoto, TextView name, int sideLength, YELPBusiness business, int slotIndex) {

        if (business != null) {

            // Counts prices the same way as category places: three or more symbols count as
            // expensive, four or more as very expensive, and the length is stored as the slot's
            // level.
            if (business.getPrice() != null) {
                if (business.getPrice().length() >= 3) {
                    UserProfileManager.getInstance().incrementExpensivePlaceCount();
                }
                if (business.getPrice().length() >= 4) {
                    UserProfileManager.getInstance().incrementVeryExpensivePlaceCount();
                }
                UserProfileManager.getInstance().setPlacePriceLevel(slotIndex, business.getPrice().length());
            } else {
                UserProfileManager.getInstance().setPlacePriceLevel(slotIndex, 0);
            }
        }

        // A picture stored under the business id is used directly; the loader below stores new
        // pictures under that id through cacheBitmap.
        Bitmap placeImage = InternalStorageOperations.getInstance().loadUserPicture(business.getId());

        if (placeImage == null) {
            if (!isFinishing()) {
                ActivityPictureLoader mapBob = new ActivityPictureLoader(error,
                        profilePhoto,
                        name,
                        business.getId(),
                        UtilityClass.joinCategoryTitles(business, 2),
                        sideLength);
                // ask for the large variant of the business picture
                String bpUrl = business.getLargeImageUrl().replace("ms.jpg", "l.jpg").replace("o.jpg", "l.jpg");
                // The URL suffixes are rewritten so ms.jpg and o.jpg both become l.jpg before
                // loading. The loader is added to pendingLoaders so Picasso's weak reference does
                // not drop it.
                if (bpUrl != null && bpUrl.length() > 0) {
                    Picasso.with(this).load(bpUrl).into(mapBob);
                    pendingLoaders.add(mapBob);
                } else {
                    error.setImageResource(2131165444);
                }
            }
        } else {
            showPlaceBitmap(error, profilePhoto, name, business.getId(), UtilityClass.joinCategoryTitles(business, 2), placeImage);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each chooser result marks a pending place change, even one without data, and locks
        // direct exit.
        if (requestCode == 4236) {

            placeChanged = true;

            if (data != null) {
                String resultPlaceId = data.getStringExtra(PlacesChooseLocation.resultExtraKey);

                if (actionLabel != null) {
                    actionLabel.setText(getString(2131559298));
                }

                if (resultPlaceId != null) {
                    // The chosen id goes into the slot picked before the chooser opened, and all
                    // slots reload.
                    placeIds[selectedPlaceIndex] = resultPlaceId;

                    loadTypeAvatars();
                }
            } else {
                loadTypeAvatars();
            }

            if (backButton != null) {
                backButton.setVisibility(View.INVISIBLE);
            }

            canExitDirectly = false;
        }

        // Any returning activity result re-checks VIP status, so a purchase made elsewhere updates
        // this screen.
        if (UserProfileManager.getInstance().isVip()) {
            refreshAfterPurchase();
        }
    }

    public void computeBudgetDefaults() {
        // For GOLD the default top value is the average price level over filled slots. Example:
        // levels 2 and 3 in two filled slots give 5 / 2 = 2.5, passed to toBudgetLevel. The sum
        // covers every stored level, while the count covers only non-empty ids.
        int[] bTemp = UserProfileManager.getInstance().getPlacePriceLevels();

        if (UserProfileManager.getInstance().getUserType() == UserType.GOLD) {
            int defaultMaxValue = (int) DatabaseConstantVariable.getInstance().getBudgetLevel2();
            if (bTemp != null) {
                String[] ids = UserProfileManager.getInstance().getPlaces();

                double sum = 0;

                for (int i = 0; i < bTemp.length; i++) {
                    sum += bTemp[i];
                }

                double nbPlaces = 0.0;

                for (int i = 0; i < ids.length; i++) {
                    if (!ids[i].equals("")) {
                        nbPlaces += 1.0;
                    }
                }

                if (nbPlaces > 0.0) {
                    defaultMaxValue = UtilityClass.toBudgetLevel(sum / nbPlaces);
                }
            }

            UserProfileManager.getInstance().setPoints(defaultMaxValue);
        } else {
            // Without places the range defaults to the midpoint of levels 1 and 2 up to the
            // midpoint of levels 2 and 3: levels 10, 20 and 30 give 15 to 25.
            int defaultMinValue = (int) (DatabaseConstantVariable.getInstance().getBudgetLevel1()
                    + (DatabaseConstantVariable.getInstance().getBudgetLevel2() - DatabaseConstantVariable.getInstance().getBudgetLevel1()) / 2.0f);
            int defaultMaxValue = (int) (DatabaseConstantVariable.getInstance().getBudgetLevel2()
                    + (DatabaseConstantVariable.getInstance().getBudgetLevel3() - DatabaseConstantVariable.getInstance().getBudgetLevel2()) / 2.0f);
            if (bTemp != null) {
                String[] ids = UserProfileManager.getInstance().getPlaces();

                double max = 0.0;
                double min = 4.0;

                // Lowest and highest price levels of filled slots; 4.0 and 0.0 mark no value
                // found.
                for (int i = 0; i < Math.min(bTemp.length, ids.length); i++) {
                    if (bTemp[i] < min && !ids[i].equals("")) {
                        min = bTemp[i];
                    }

                    if (bTemp[i] > max && !ids[i].equals("")) {
                        max = bTemp[i];
                    }
                }

                if (min != 4.0) {
                    defaultMinValue = UtilityClass.toBudgetLevel(min);
                }

                if (max != 0.0) {
                    defaultMaxValue = UtilityClass.toBudgetLevel(max);
                }

                // Equal ends are widened by one level. Two places at level 2 make the minimum
                // toBudgetLevel(1), and a single level 0 place makes the maximum toBudgetLevel(1).
                if (max == min && min >= 1.0) {
                    defaultMinValue = UtilityClass.toBudgetLevel(Math.max(min - 1.0, 0.0));
                } else if (max == min) {
                    defaultMaxValue = UtilityClass.toBudgetLevel(Math.min(max + 1.0, 4.0));
                }
            }
            UserProfileManager.getInstance().setMinPoints(defaultMinValue);
            UserProfileManager.getInstance().setMaxPoints(defaultMaxValue);
        }

        // The new defaults are reloaded into the fields used by restoreSelections.
        loadUserPreferences();
    }

    public void showPlaceBitmap(ImageView actualIcon, CircleImageView profilePhoto, TextView textToChange, String placeId, String category, Bitmap bitmap) {

        // The name view gets a title built from the place id and category in two typefaces.
        if (textToChange != null) {
            Typeface tTemp = Typeface.createFromAsset(
                    getResources().getAssets(),
                    getResources().getString(2131558404));
            Typeface cTemp = Typeface.createFromAsset(
                    getResources().getAssets(),
                    getResources().getString(2131558403));

            textToChange.setText(UtilityClass.buildPlaceTitle(getApplicationContext(),
                    tTemp,
                    cTemp,
                    placeId,
                    category));
        }

        if (actualIcon != null) {
            // The icon's image is released through recycleImageBitmap and cleared before the photo
            // is set.
            UtilityClass.recycleImageBitmap(actualIcon);

            actualIcon.setImageResource(0);

            actualIcon.setBackgroundColor(Color.TRANSPARENT);
        }

        profilePhoto.setImageBitmap(bitmap);
    }

    @Override
    public void finish() {

        // Receivers, observers and views are released before the activity finishes; pending Yelp
        // requests are cancelled after.
        releaseResources();

        super.finish();

        YelpAPIManager.getInstance().cancelAll();

        if (placeDialog != null) {
            placeDialog.unregisterReceiver();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Managers are initialised again each time the activity returns to the front.
        UserProfileManager.getInstance().initManagers(getApplicationContext());
    }

    private void releaseResources() {
        try {
            // Each unregister catches IllegalArgumentException, so a receiver that was never
            // registered or already removed does not stop the release.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(userTypeChangeReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(vipChangeReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        // This removes every observer of the shared observable, not only this activity.
        ThumbIncreaseBudgetObservable.getInstance().deleteObservers();

        if (pendingLoaders != null) {
            // Clearing the list lets Picasso drop targets that are still loading.
            pendingLoaders.clear();
        }
        pendingLoaders = null;

        headerTitle = null;
        headerLayout = null;
        footerLayout2 = null;
        goldLabel = null;
        silverLabel = null;
        bronzeLabel = null;
        backButton = null;
        contentContainer = null;
        scrollView = null;
        pageIndicator = null;
        viewPager = null;
        previousButton = null;
        nextButton = null;
        bronzePageTexts = null;
        silverPageTexts = null;
        goldPageTexts = null;
        bronzeSizingTexts = null;
        silverSizingTexts = null;
        goldSizingTexts = null;
        if (sexChoiceBar != null) {
            sexChoiceBar.release();
        }
        sexChoiceBar = null;
        typeTitle = null;
        budgetLabel = null;
        budgetValueLabel = null;
        distanceLabel = null;
        ageLabel = null;
        budgetHelpButton = null;
        personalSettingsButton = null;
        pagerAdapter = null;
        userType = null;
        footerLayout = null;
        fragmentContainer = null;
        pagerContainer = null;

        personalSettingsFragment.releaseReferences();
    }

    /**
     * Picasso target for one slot's picture; it holds the slot's views until a result arrives and
     * then drops them.
     */
    public class ActivityPictureLoader implements Target {

        private ImageView placeholderImage;
        private CircleImageView avatarView;
        private TextView nameView;
        private String placeId;
        private String placeName;
        private int sideLength;

        public ActivityPictureLoader(ImageView placeholderImage, CircleImageView avatarView, TextView nameView, String placeId, String placeName, int sideLength) {
            this.placeholderImage = placeholderImage;
            this.avatarView = avatarView;
            this.nameView = nameView;
            this.placeId = placeId;
            this.placeName = placeName;
            this.sideLength = sideLength;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom arg1) {
            // A null bitmap is treated like a failure.
            if (bitmap == null) {
                showPlaceholder();
            } else {
                try {
                    // Scaled to twice the avatar side: 270 gives 540. The scaled copy is both
                    // shown and stored under the place id for the next load.
                    Bitmap resizedBitmap = UtilityClass.scaleBitmapToFit(bitmap, sideLength * 2, sideLength * 2);

                    if (avatarView != null) {
                        showPlaceBitmap(placeholderImage, avatarView, nameView, placeId, placeName, resizedBitmap);
                    }

                    InternalStorageOperations.getInstance().cacheBitmap(placeId, resizedBitmap);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Runs after success or a caught exception so the loader always leaves pendingLoaders.
            releaseLoader();
        }

        @Override
        public void onBitmapFailed(Drawable arg0) {
            showPlaceholder();
        }

        public void showPlaceholder() {
            // The placeholder goes into the icon view passed at construction.
            placeholderImage.setImageResource(2131165445);
            releaseLoader();
        }

        public void releaseLoader() {
            // Removing itself from pendingLoaders ends the strong reference; the views are dropped
            // so late callbacks cannot touch them.
            if (this != null && pendingLoaders != null) {
                pendingLoaders.remove(this);
            }
            placeholderImage = null;
            avatarView = null;
            nameView = null;
        }

        @Override
        public void onPrepareLoad(Drawable arg0) {
        }
    }

    /**
     * Privacy settings panel shown over the filters. The two toggles change only local state until
     * save, which sends them to the backend and stores them after the confirming broadcast.
     */
    public static class AdditionalPersonalSettingsFragment extends Fragment implements View.OnClickListener {
        long contentHeight;
        private Button privacyInfoButton;
        private Button pointsInfoButton;
        private Button saveButton;
        private Button backButton;
        private LinearLayout sectionOne;
        private LinearLayout sectionTwo;
        private LinearLayout sectionThree;
        private Button seePointsToggle;
        private Button forceChatToggle;
        private TextView titleText;
        private TextView subtitleText;
        private CanForceChat canForceChatSetting;
        private SeeMyPoints seeMyPointsSetting;
        private double titleSizeRatio = 0.8;
        private double subtitleSizeRatio = 0.3;
        private double buttonSizeRatio = 0.8;

        /**
         * Registered only when save is tapped. It unregisters itself, stores both settings and
         * closes the fragment through the activity's back handling.
         */
        private BroadcastReceiver privacySaveReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);

                UserProfileManager.getInstance().setSeeMyPoints(seeMyPointsSetting);
                UserProfileManager.getInstance().setCanForceChat(canForceChatSetting);

                getActivity().onBackPressed();
            }
        };

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            // Views are bound before listeners and sizing, and toggle states are read from the
            // profile last.
            View view = inflater.inflate(2131361874, null, false);

            bindViews(view);

            bindClickListeners();

            layoutControls();

            refreshToggleStates();

            return view;
        }

        private void refreshToggleStates() {
            // Both settings start as NO and become YES only when stored as YES; the toggle
            // backgrounds follow the same result.
            seeMyPointsSetting = SeeMyPoints.SEE_MY_POINTS_NO;
            canForceChatSetting = CanForceChat.CAN_FORCE_CHAT_NO;

            if (UserProfileManager.getInstance().getSeeMyPoints() == SeeMyPoints.SEE_MY_POINTS_YES) {
                seeMyPointsSetting = SeeMyPoints.SEE_MY_POINTS_YES;
                seePointsToggle.setBackgroundResource(2131165645);
            } else {
                seePointsToggle.setBackgroundResource(2131165644);
            }

            if (UserProfileManager.getInstance().getCanForceChat() == CanForceChat.CAN_FORCE_CHAT_YES) {
                canForceChatSetting = CanForceChat.CAN_FORCE_CHAT_YES;
                forceChatToggle.setBackgroundResource(2131165645);
            } else {
                forceChatToggle.setBackgroundResource(2131165644);
            }
        }

        private void layoutControls() {
            Typeface primaryLightTypeface = Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(2131558410));
            Typeface secondaryTypeface = Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(2131558406));

            long screenWidth = UtilityClass.getScreenWidth(getActivity());
            double effectiveWidth = screenWidth;
            long sectionTitleSize = UtilityClass.fitTextSizeWithPaint(
                    getResources().getString(2131559281),
                    (long) (titleSizeRatio * effectiveWidth),
                    100,
                    primaryLightTypeface);

            // Everything else is scaled from this line height. Example: 40 gives info buttons of
            // 100 (2.5 times) and toggles of 80 (2 times).
            long sectiontitleOneTxtSize = UtilityClass.measureTextBlockHeight(
                    "TEST",
                    sectionTitleSize,
                    primaryLightTypeface);

            int toggle_radius = (int) (sectiontitleOneTxtSize * 2.5);
            int toggleButtonRadius = (int) (2L * sectiontitleOneTxtSize);
            int effectiveWidth1 = (int) (subtitleSizeRatio * effectiveWidth);

            long buttonPadding = UtilityClass.fitTextSizeWithPaint(
                    privacyInfoButton.getText().toString(),
                    (int) (toggle_radius * 0.45),
                    100,
                    secondaryTypeface);

            long sectionSubtitleSize = UtilityClass.fitTextSizeWithPaint(
                    getResources().getString(2131559282),
                    (int) (effectiveWidth1 * buttonSizeRatio),
                    100,
                    primaryLightTypeface);

            UtilityClass.applyFontToTextView(titleText, primaryLightTypeface, sectionTitleSize);
            UtilityClass.applyFontToTextView(subtitleText, primaryLightTypeface, sectionTitleSize);

            UtilityClass.applyFontToTextView(privacyInfoButton, secondaryTypeface, buttonPadding);
            UtilityClass.applyFontToTextView(pointsInfoButton, secondaryTypeface, buttonPadding);

            UtilityClass.applyFontToTextView(backButton, primaryLightTypeface, sectionSubtitleSize);
            UtilityClass.applyFontToTextView(saveButton, primaryLightTypeface, sectionSubtitleSize);

            privacyInfoButton.setPadding(0, 0, 0, 0);

            privacyInfoButton.setIncludeFontPadding(true);

            // A third of the body height set by setupBudgetLayout: 1200 gives 400.
            long logoHeight = contentHeight / 3L;

            // Side margin for info buttons and toggles: (1080 - 160) / 7 = 131 with a line height
            // of 40.
            int headerControlsVerticalMargin = (int) ((screenWidth - sectiontitleOneTxtSize * 4L) / 7L);

            seePointsToggle.getLayoutParams().height = toggleButtonRadius;
            seePointsToggle.getLayoutParams().width = toggleButtonRadius;

            forceChatToggle.getLayoutParams().height = toggleButtonRadius;
            forceChatToggle.getLayoutParams().width = toggleButtonRadius;

            privacyInfoButton.getLayoutParams().width = toggle_radius;
            privacyInfoButton.getLayoutParams().height = toggle_radius;

            pointsInfoButton.getLayoutParams().width = toggle_radius;
            pointsInfoButton.getLayoutParams().height = toggle_radius;

            backButton.getLayoutParams().width = effectiveWidth1;
            saveButton.getLayoutParams().width = effectiveWidth1;

            sectionThree.getLayoutParams().height = (int) logoHeight;

            backButton.setPadding(0, 0, 0, 0);

            // Example: (400 - 120 - 100) / 3 = 60, so sections one and two are 2 × 60 + 100 = 220
            // high.
            int topMargin = (int) ((logoHeight - sectiontitleOneTxtSize * 3L - toggle_radius) / 3L);
            UtilityClass.setMargins(titleText, 0, topMargin, 0, 0);
            UtilityClass.setMargins(subtitleText, 0, topMargin, 0, 0);

            int sectionPadding = 2 * topMargin + toggle_radius;

            sectionOne.getLayoutParams().height = sectionPadding;
            sectionTwo.getLayoutParams().height = sectionPadding;

            UtilityClass.setMargins(privacyInfoButton, headerControlsVerticalMargin, 0, 0, 0);
            UtilityClass.setMargins(pointsInfoButton, headerControlsVerticalMargin, 0, 0, 0);

            UtilityClass.setMargins(seePointsToggle, 0, 0, headerControlsVerticalMargin, 0);
            UtilityClass.setMargins(forceChatToggle, 0, 0, headerControlsVerticalMargin, 0);

            // Gap between back and save: width / 18, 60 pixels on 1080.
            int btnH = (int) (effectiveWidth / 18.0);

            UtilityClass.setMargins(backButton, 0, 0, btnH, 0);

            UtilityClass.setMargins(saveButton, btnH, 0, 0, 0);

            saveButton.setBackgroundResource(2131165659);
            backButton.setBackgroundResource(2131165659);
        }

        private void bindViews(View view) {
            privacyInfoButton = (Button) view.findViewById(2131231733);
            pointsInfoButton = (Button) view.findViewById(2131231732);
            saveButton = (Button) view.findViewById(2131231734);
            backButton = (Button) view.findViewById(2131231731);
            seePointsToggle = (Button) view.findViewById(2131231727);
            forceChatToggle = (Button) view.findViewById(2131231726);
            titleText = (TextView) view.findViewById(2131231736);
            subtitleText = (TextView) view.findViewById(2131231735);
            sectionOne = (LinearLayout) view.findViewById(2131231728);
            sectionTwo = (LinearLayout) view.findViewById(2131231729);
            sectionThree = (LinearLayout) view.findViewById(2131231730);
        }

        private void bindClickListeners() {
            privacyInfoButton.setOnClickListener(this);
            pointsInfoButton.setOnClickListener(this);
            saveButton.setOnClickListener(this);
            backButton.setOnClickListener(this);
            seePointsToggle.setOnClickListener(this);
            forceChatToggle.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Each toggle flips between YES and NO and swaps its background; nothing is stored
            // until save.
            v.startAnimation(UtilityClass.createFadeInAnimation());

            switch (v.getId()) {
                case 2131231726:
                    if (canForceChatSetting == CanForceChat.CAN_FORCE_CHAT_YES) {
                        forceChatToggle.setBackgroundResource(2131165644);
                        canForceChatSetting = CanForceChat.CAN_FORCE_CHAT_NO;
                    } else {
                        forceChatToggle.setBackgroundResource(2131165645);
                        canForceChatSetting = CanForceChat.CAN_FORCE_CHAT_YES;
                    }

                    break;

                case 2131231727:
                    if (seeMyPointsSetting == SeeMyPoints.SEE_MY_POINTS_YES) {
                        seePointsToggle.setBackgroundResource(2131165644);
                        seeMyPointsSetting = SeeMyPoints.SEE_MY_POINTS_NO;
                    } else {
                        seePointsToggle.setBackgroundResource(2131165645);
                        seeMyPointsSetting = SeeMyPoints.SEE_MY_POINTS_YES;
                    }
                    break;
                case 2131231731:
                    getActivity().onBackPressed();
                    break;
                case 2131231732:
                    // The info message shows the force chat time from DatabaseConstantVariable as
                    // an integer.
                    int forceChatTime = (int) DatabaseConstantVariable.getInstance().getForceChatTime();
                    String forceChatToText = String.format(getResources().getString(2131559280), "" + forceChatTime);
                    UtilityClass.showMessageAndGetDuration(getActivity(), forceChatToText);
                    break;
                case 2131231733:
                    UtilityClass.showMessageAndGetDuration(getActivity(), getResources().getString(2131559284));
                    break;
                case 2131231734:
                    // The receiver is registered before the backend call so the confirming
                    // broadcast is not missed.
                    UtilityClass.registerLocalReceiver(getActivity(), privacySaveReceiver, "/save_privacy_parameters");
                    BackendCalls bc = new BackendCalls();
                    bc.savePrivacySettings(getActivity(),
                            null,
                            canForceChatSetting.getCanForceChatInt(),
                            seeMyPointsSetting.getSeeMyPointsInt());
                    break;
                default:
                    break;
            }
        }

        private void releaseReferences() {
            // Called from the activity's releaseResources; the receiver reference is nulled after
            // unregistering.
            try {
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(privacySaveReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            privacySaveReceiver = null;
            privacyInfoButton = null;
            pointsInfoButton = null;
            saveButton = null;
            backButton = null;
            sectionOne = null;
            sectionTwo = null;
            sectionThree = null;
            seePointsToggle = null;
            forceChatToggle = null;
            titleText = null;
            subtitleText = null;
            canForceChatSetting = null;
            seeMyPointsSetting = null;
        }
    }
}
