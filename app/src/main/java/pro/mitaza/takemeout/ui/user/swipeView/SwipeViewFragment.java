package pro.mitaza.takemeout.ui.user.swipeView;

import android.animation.Animator;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mitaza.flipclock.FlipClockOverObservable;
import com.mitaza.flipclock.StoppableRun;
import com.mitaza.flipclock.WidgetFlipClock;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;

import pl.droidsonroids.gif.GifImageView;

import pro.mitaza.takemeout.R;
import pro.mitaza.takemeout.common.Constant;
import pro.mitaza.takemeout.common.networking.model.BackendCalls;
import pro.mitaza.takemeout.common.networking.model.response.MatchedUserModel;
import pro.mitaza.takemeout.common.networking.model.response.User;
import pro.mitaza.takemeout.common.networking.model.response.UserPhoto;
import pro.mitaza.takemeout.common.user_profile_manager.DatabaseConstantVariable;
import pro.mitaza.takemeout.common.user_profile_manager.InternalStorageOperations;
import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;
import pro.mitaza.takemeout.common.utils.enumerations.AdvertsType;
import pro.mitaza.takemeout.common.utils.enumerations.DetailedProfileWorkflow;
import pro.mitaza.takemeout.common.utils.enumerations.FeedbackForVIP;
import pro.mitaza.takemeout.common.utils.enumerations.RegisteredInterest;
import pro.mitaza.takemeout.common.utils.enumerations.Sex;
import pro.mitaza.takemeout.common.utils.enumerations.UserType;
import pro.mitaza.takemeout.common.utils.helper.MyLifecycleHandler;
import pro.mitaza.takemeout.common.utils.helper.UtilityClass;
import pro.mitaza.takemeout.ui.BaseActivity;
import pro.mitaza.takemeout.ui.popups.AskFeedbackForVIP;
import pro.mitaza.takemeout.ui.popups.ChangeCityDialog;
import pro.mitaza.takemeout.ui.popups.OutOfLikesDialog;
import pro.mitaza.takemeout.ui.popups.SetupYourProfileDialog;
import pro.mitaza.takemeout.ui.popups.SwipeAwardDialog;
import pro.mitaza.takemeout.ui.popups.SwipeHelpDialog;
import pro.mitaza.takemeout.ui.popups.TMOAdvertDialog;
import pro.mitaza.takemeout.ui.popups.TMOIsLiveDialog;
import pro.mitaza.takemeout.ui.popups.UserMatchedDialog;
import pro.mitaza.takemeout.ui.popups.place_information_dialog.PlaceInformationDialog;
import pro.mitaza.takemeout.ui.popups.swipe_buget_information_dialog.SwipeBudgetInformationDialog;
import pro.mitaza.takemeout.ui.user.appSettings.ChangeLocationActivity;
import pro.mitaza.takemeout.ui.user.chat.activity.UserChatActivity;
import pro.mitaza.takemeout.ui.user.detailedProfileView.DetailedProfileActivity;
import pro.mitaza.takemeout.ui.user.login.FacebookLoginHelperActivity;
import pro.mitaza.takemeout.ui.user.settingsMenu.SettingsChangeUserSettings;
import pro.mitaza.takemeout.ui.views.floatingbutton.FloatingActionButton;

/**
 * Implements Observer so that setupFlipClock can register the fragment with
 * FlipClockOverObservable; update is then called when that observable notifies, and it opens the
 * live dialog.
 */
public class SwipeViewFragment extends Fragment implements Observer {

    // intent extra set when reloading the filtered profiles from the backend failed
    public static String reloadFailedExtra = "FILTERED_PROFILE_BACKENDRELOAD_FAILED";
    /**
     * cache parameters and constant for card stacking
     */
    // card stacking
    // maximum number of cards prepared or loading at one time
    public static int maxCards = 12;
    // number of cards to display at one time
    public static int visibleCardCount = 5;
    // number of swipes after which the cannot like message shows up
    public static int maxSkipsBeforeNoLikes = 7;
    // activity request code for opening the store to update the app
    public static int requestCodeMarket = 18942;
    /**
     * dialogs
     */
    UserMatchedDialog userMatchedDialog;
    /**
     * Each dialog field keeps the last instance shown, so the show paths can test
     * getDialog().isShowing() and avoid opening a second copy of the same dialog on top of the
     * first.
     */
    SwipeBudgetInformationDialog budgetInfoDialog;
    SwipeAwardDialog awardDialog;
    TMOAdvertDialog tmoAdvertDialog;
    TMOIsLiveDialog tmoLiveDialog;
    SetupYourProfileDialog setupProfileDialog;
    OutOfLikesDialog outOfLikesDialog;
    SwipeHelpDialog swipeHelpDialog;
    ChangeCityDialog changeCityDialog;
    SwipeBudgetInformationDialog placesBudgetDialog;
    /**
     * Filled from the "daysinarow" double extra of the like and remove-like replies, truncated to
     * int, and passed to showAwardDialog as the credit count for the award popup.
     */
    int daysInARow;
    /**
     * Created by loginWithFacebook before the helper activity starts and dismissed in
     * onActivityResult when any result comes back.
     */
    AlertDialog loadingDialog;
    /**
     * Together with matchedUser, holds a match from likeReceiver that could not be shown yet
     * because the card was still animating; the swipe callbacks show it once pendingMatch is set.
     */
    private Bitmap matchedBitmap;
    /**
     * These four references are recomputed by refreshCardStack from stackCards: current is
     * stackCards[cardIndex], previous is cardIndex - 1, older is cardIndex - 2 and next is
     * cardIndex + 1, or null where no such slot exists.
     */
    private CardView currentCard;
    private CardView nextCard;
    private CardView olderCard;
    private CardView previousCard;
    /**
     * state flags
     */
    private boolean loadingShown = false;
    /**
     * Raised only while filterReceiver runs loadMoreUsers and lowered right after; no other method
     * in this class reads it.
     */
    private boolean reloadInProgress = false;
    /**
     * Guards requestMoreProfiles so that only one paging request to the backend is outstanding;
     * filterReceiver clears it when a reply, successful or failed, arrives.
     */
    private boolean backendRequested = false;
    /**
     * Set when a backend broadcast carries reloadFailedExtra; while true, the poller shows the
     * no-more-profiles screen and that screen swaps its title for the empty-result text.
     */
    private boolean reloadFailed = false;
    /**
     * Set by activity result code 53; the next onCardPassed consumes it to open the chat with the
     * first matched user instead of sending addLike.
     */
    private boolean openChatPending = false;
    /**
     * Makes hideCannotLikeScreen show the advert dialog only on the first dismissal of the
     * cannot-like screen.
     */
    private boolean cannotLikeShown = false;
    /**
     * Switched by onPause and onResume; the poller uses it to choose a 90 or 600 second interval
     * and does no work in periodicCheck while it is false.
     */
    private boolean resumed = true;
    /**
     * Cleared by showNoMoreProfiles and releaseResources and not set back to true anywhere in this
     * class; while false the poller stops rescheduling, and refreshCardStack and showLoadingGif do
     * nothing.
     */
    private boolean active = true;
    /**
     * pendingMatch and pendingAward defer the match and award dialogs until the swiped card has
     * finished animating; onCardLiked and onCardPassed check both at their end.
     */
    private boolean pendingMatch = false;
    private boolean pendingAward = false;
    /**
     * Result of shouldRequestLike for the latest swipe; the award dialog is shown from a backend
     * reply only while it is true, and showAwardDialog resets it.
     */
    private boolean matchRequestPending = false;
    /**
     * Mirrors the back button state set by setPreviousEnabled; showPreviousProfile refuses to step
     * back while it is false.
     */
    private boolean previousEnabled = false;
    /**
     * Set at the end of onCreateView so the onResume that follows creation does not send a second
     * profile request; onResume clears it.
     */
    private boolean firstLoad = false;
    /**
     * Set when the live announcement had to go out as a notification because the app was not
     * visible; onResume retries the dialog while it is set.
     */
    private boolean tmoDialogPending = false;
    /**
     * Public so other code can ask for a setup prompt; onCardPassed shows it once likeCount
     * reaches 3 and then clears the flag.
     */
    public boolean setupPromptPending = false;
    /**
     * Set by loadReceiver and filterReceiver; onResume and the poller request further pages only
     * after the first backend reply has arrived.
     */
    private boolean receivedBroadcast = false;
    /**
     * skipCount counts swipes by a logged-out user; once it exceeds maxSkipsBeforeNoLikes (7), the
     * eighth swipe shows the cannot-like message.
     */
    private int skipCount = 0;
    /**
     * Counts likes by a logged-in user in this fragment instance; 3 triggers a pending setup
     * prompt and from 10 on the profile setup dialog is offered while the profile is not set up.
     */
    private int likeCount = 0;
    /**
     * Drives how often the change-city dialog appears while the location is still the default
     * pair; requestProfiles starts it at 3.
     */
    private int cityPromptCount = 0;
    /**
     * user data cache (lists and hasthables for users and user bitmaps, ids added to the stack, ids requested)
     */
    // ids of the users already processed
    private List<Long> seenUserIds = new ArrayList<>();
    // users already added to the card stack
    private List<Long> loadedUserIds = new ArrayList<>();
    /**
     * Liked users keyed by the decimal string of their user id, kept until likeReceiver matches
     * the reply's "userid" extra and removes the entry.
     */
    private Hashtable<String, User> usersById = new Hashtable<>();
    /**
     * Photos of liked users under the same string keys as usersById; likeReceiver hands the bitmap
     * to the match dialog, and onCardPassed trims the oldest five once more than ten are kept.
     */
    private Hashtable<String, Bitmap> bitmapsById = new Hashtable<>();
    // ids of recently liked users whose bitmaps are kept
    private ArrayList<String> recentUserIds = new ArrayList<>();
    // users waiting to get a card
    private List<User> pendingUsers = new ArrayList<>();
    // ids of users that failed to show the profile pictures
    private List<Long> failedUserIds = new ArrayList<>();
    // ids of users whose pictures are loading
    private List<Long> loadingUserIds = new ArrayList<>();
    // cards on standby
    private List<CardView> spareCards = new ArrayList<>();
    /**
     * Cards added to flContainer in stack order; entries before cardIndex are previous profiles
     * kept for the back button, the entry at cardIndex is the current card.
     */
    private List<CardView> stackCards = new ArrayList<>();
    // picture loaders in progress
    private ArrayList<MainUserPictureLoader> pictureLoaders = new ArrayList<>();
    /**
     * layout parameters (dimensions and property ratios to the screen/controls)
     */
    private int cardWidth;
    /**
     * cardWidth equals the screen width and cardHeight is 94% of the content height minus the top
     * margin; cardInnerHeight and cardInnerWidth are 96% and 90% of them, set by computeCardSizes.
     */
    private int cardHeight;
    private int cardInnerWidth;
    private int cardInnerHeight;
    /**
     * handleCurrentCard increments it only while it is below 2 and showPreviousProfile decrements
     * it, so at most two previous cards stay before the current one.
     */
    private int cardIndex = 0;
    /**
     * Becomes false when a reply holds no more than twice the minimum cache size of users, or when
     * nothing is left at all; it stops further paging requests.
     */
    private boolean hasMoreUsers = true;
    /**
     * Background thread that waits for a real location before requesting profiles;
     * releaseResources interrupts it.
     */
    private Thread backendThread;
    private User matchedUser;
    /**
     * Set after showCannotLikeScreen has sized its views once; later calls only make the screen
     * visible again.
     */
    private boolean loginScreenInflated = false;
    /**
     * asset layout parameters
     */
    // common
    public final double iconSizeRatio = 0.08;
    /**
     * Layout ratios are fractions of cardHeight or of the screen width, applied in initLayout,
     * positionCard, showNoMoreProfiles and showCannotLikeScreen.
     */
    public final double bottomHelpRatio = 0.1;
    public final double spacingRatio = 0.06;
    public final double textWidthRatio = 0.8;
    public final double buttonRatio = 0.15;
    public final double smallSpacingRatio = 0.05;
    /**
     * positionCard uses cardOffsetRatio minus cardOffsetStep per stack step for the top offset,
     * and cardScaleStep per step for the shrink of cards further back.
     */
    public final double cardOffsetRatio = 0.04;
    public final double cardOffsetStep = 0.015;
    public final double cardScaleStep = 0.07;
    public final double zeroRatio = 0;
    // cannot like screen
    public final double facebookIconRatio = 0.27;
    public final double ohNoIconRatio = 0.4;
    public final double altIconRatio = 0.4;

    public final double wideTextRatio = 0.8;
    public final double subtextRatio = 0.35;
    public final double clockRatio = 0.6;
    public final int titleMaxSize = 100;
    public final int bodyMaxSize = 100;
    public final int subtitleMaxSize = 90;
    public final int buttonMaxSize = 80;
    public final int clockMaxSize = 70;
    /**
     * Numeric string resource ids; getResources().getString turns each into a font asset path for
     * Typeface.createFromAsset.
     */
    public final int fontAssetId = 2131558405;
    public final int titleFontId = 2131558411;
    public final int bodyFontId = 2131558409;
    public final int bodyFontId2 = 2131558409;
    public final int clockFontId = 2131558410;
    /**
     * views
     */
    @Bind(2131231859)
    public FrameLayout flMainContainer;
    @Bind(2131231832)
    public FrameLayout flContainer;
    @Bind(2131231817)
    public ImageButton ibGoBackOneProfile;
    @Bind(2131231819)
    public ImageButton ibShowHelpSwipeView;
    @Bind(2131231834)
    public FloatingActionButton flBudgetContainer;
    @Bind(2131231835)
    public TextView flBudgetContainerText;
    @Bind(2131231840)
    public FrameLayout frlBudgetContainer;
    @Bind(2131231811)
    public GifImageView ivAnimatedGIFView;
    @Bind(2131231814)
    public LinearLayout llAnimatedGIFWhotecontainer;
    @Bind(2131231812)
    public LinearLayout llAnimatedGIFcontainer;
    @Bind(2131231816)
    public LinearLayout llBottomHelp;
    @Bind(2131231870)
    public LinearLayout llNoMoreProfileContainer;
    @Bind(2131231871)
    public TextView tvNoMoreProfileTitle;
    @Bind(2131231821)
    public Button ibNoMoreProfileButton;
    @Bind(2131231869)
    public TextView tvNoMoreProfileButtonTitle;
    @Bind(2131231864)
    public LinearLayout llPleaseLoginMainContainer;
    @Bind(2131231862)
    public ImageView ivPleaseLoginOhNoIcon;
    @Bind(2131231867)
    public TextView tvPleaseLoginOhNoMsg;
    @Bind(2131231865)
    public TextView tvPleaseLoginCannotLike;
    @Bind(2131231863)
    public LinearLayout llPleaseLoginBtnContainer;
    @Bind(2131231861)
    public ImageButton ibPleaseLoginBtnPreviewIcon;
    @Bind(2131231868)
    public TextView tvPleaseLoginBtnPreviewMsg;
    @Bind(2131231860)
    public ImageButton ibPleaseLoginBtnFacebookIcon;
    @Bind(2131231866)
    public TextView tvPleaseLoginBtnFacebookMsg;
    @Bind(2131231813)
    public TextView tvAnimatedGIF;
    @Bind(2131231810)
    public FrameLayout mFlFlipClockContainer;
    @Bind(2131231809)
    public WidgetFlipClock mFlipClock;
    @Bind(2131231815)
    public TextView mTvTMOStarting;
    /**
     * Holds the share or progress dialog shown by inviteFriends and updateTMOnow while another
     * screen is open; onActivityResult and onResume dismiss it.
     */
    AlertDialog pendingDialog;
    @Bind(2131231856)
    public LinearLayout m_ll_InviteFriends;
    @Bind(2131231857)
    public LinearLayout m_ll_NotEnoughUser;
    @Bind(2131231877)
    public TextView m_tv_InviteFriendsTitle;
    @Bind(2131231876)
    public TextView m_tv_InviteFriendsSubTitle;
    @Bind(2131231824)
    public Button m_bt_InviteFriends_Invite;
    @Bind(2131231823)
    public Button m_bt_InviteFriends_Continue;
    @Bind(2131231822)
    public Button m_bt_InviteFriends_ChangeLocation;
    @Bind(2131231825)
    public TextView m_tv_InviteFriendsOr;
    @Bind(2131231879)
    public TextView m_tv_NotEnoughUserTitle;
    @Bind(2131231878)
    public TextView m_tv_NotEnoughUserSubtitle;
    @Bind(2131231828)
    public Button m_bt_NotEnoughUser_Register;
    @Bind(2131231827)
    public Button m_bt_NotEnoughUser_Continue;
    @Bind(2131231826)
    public Button m_bt_NotEnoughUser_ChangeLocation;
    @Bind(2131231829)
    public TextView m_tv_NotEnoughUserOr;
    @Bind(2131231858)
    public LinearLayout m_ll_updateTMO;
    @Bind(2131231881)
    public TextView m_tv_updateTMOTitle;
    @Bind(2131231880)
    public TextView m_tv_updateTMOSubTitle;
    @Bind(2131231831)
    public Button m_bt_updateTMO_now;
    @Bind(2131231830)
    public Button m_bt_updateTMO_later;

    /**
     * Static, so the poller is shared by all instances: startPolling creates it only when sHandler
     * is null and releaseResources resets both fields so the next instance can start its own.
     */
    private static StoppableRun sRunnable;
    private static Handler sHandler;

    public SwipeViewFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching to the container; the fragment manager adds the
        // returned view.
        View view = inflater.inflate(R.layout.activity_action, null, false);
        // Binding must come before initLayout, which sizes bound views such as ibGoBackOneProfile
        // and llBottomHelp.
        ButterKnife.bind(this, view);
        initLayout();
        // Runs after initLayout because it derives the inner sizes from cardWidth and cardHeight
        // set there.
        computeCardSizes();
        requestProfiles();
        // The action string combines a prefix with the current user type and city, so this
        // receiver only hears paging replies sent for that exact pair; loadReceiver uses the same
        // scheme without the trailing 1.
        UtilityClass.registerLocalReceiver(getActivity(), filterReceiver, "/get_filter1" + UserProfileManager.getInstance().getUserType().toString() + UserProfileManager.getInstance().getCity());
        UtilityClass.registerLocalReceiver(getActivity(), likeReceiver, "/add_like");
        // Starts the periodic refill check; later instances reuse the static handler if it already
        // exists.
        startPolling();
        try {
            // Compares the installed versionCode with the one stored in DatabaseConstantVariable
            // and shows the update panel when the installed build is older; any failure is logged
            // and the screen loads as usual.
            int currentVersion = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode;
            int recommendedVersion = DatabaseConstantVariable.getInstance().getAndroidRecoverSion();
            if (currentVersion < recommendedVersion) showUpdateTmo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set last, after the request above, so the first onResume does not repeat it.
        firstLoad = true;
        return view;
    }

    private void computeCardSizes() {
        // Example: cardHeight 1444 and cardWidth 1080 give an inner height of 1386 and an inner
        // width of 972.
        cardInnerHeight = (int) (cardHeight * 0.96);
        cardInnerWidth = (int) (cardWidth * 0.9);
    }

    /**
     * initialize layout property ratios and dimensions
     */
    private void initLayout() {
        // Both lists are nulled nowhere else in this class, so the checks only matter if the
        // fields are cleared from elsewhere.
        if (seenUserIds == null) seenUserIds = new ArrayList<>();
        if (loadedUserIds == null) loadedUserIds = new ArrayList<>();
        // add self
        seenUserIds.add(1L);
        // Adding the user's own id to seenUserIds makes loadMoreUsers skip the user's own profile
        // if the backend returns it.
        seenUserIds.add(UserProfileManager.getInstance().getUserId());
        cardWidth = UtilityClass.getScreenWidth(getContext());
        int topSpacer = (int) getResources().getDimension(R.dimen.swipe_view_top_margin);
        // Example: content height 1600 and a top margin of 60 give (int)(1600 * 0.94) - 60 = 1444.
        cardHeight = (int) (UtilityClass.getContentHeight(getContext()) * 0.94) - topSpacer;
        flMainContainer.setBackgroundColor(Color.WHITE);
        // With cardHeight 1444, iconSize is (int)(1444 * 0.08) = 115 pixels for both the back and
        // help buttons.
        int iconSize = (int) (cardHeight * iconSizeRatio);
        // back button
        UtilityClass.setLayoutSize(ibGoBackOneProfile, iconSize, iconSize);
        // The back button starts dimmed because no previous card exists yet.
        setPreviousEnabled(false);
        // help button
        UtilityClass.setLayoutSize(ibShowHelpSwipeView, iconSize, iconSize);
        // The bottom help strip takes 10% of the card height, 144 pixels for a 1444 pixel card.
        llBottomHelp.getLayoutParams().height = (int) (cardHeight * bottomHelpRatio);
    }

    /**
     * reads users from the database or requests them from the backend
     */
    private void requestProfiles() {
        // A null queue or one holding more than the minimum cache count is filled straight into
        // cards without contacting the backend; otherwise the code below registers loadReceiver
        // and asks for the first page.
        if (pendingUsers == null || pendingUsers.size() > DatabaseConstantVariable.getInstance().getMinProfileNumberCache()) {
            try {
                fillCardStack();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        // register on reload event (when the backend responds with a user list update)
        UtilityClass.registerLocalReceiver(getActivity(), loadReceiver, "/get_filter" + UserProfileManager.getInstance().getUserType().toString() + UserProfileManager.getInstance().getCity());
        // counter for the change city prompt
        cityPromptCount = 3;
        // while the default location is still set, wait for a real one before requesting profiles
        if (UserProfileManager.getInstance().getDisplayLatitude(getActivity()) == 51.507198333740234 && UserProfileManager.getInstance().getDisplayLongitude(getActivity()) == -0.1274999976158142) {
            // While the location still equals the default coordinate pair, a background thread
            // waits in 15 second steps and sends the first request only after the location changes
            // or the activity is lost.
            backendThread = new Thread() {
                @Override
                public void run() {
                    try {
                        // The first wait happens before the loop, so even a location that changes
                        // at once delays the request by 15 seconds.
                        sleep(15000L);
                        // getActivity() is null once the fragment is detached, so the instanceof
                        // test also ends the loop then and the request below goes out with that
                        // activity value.
                        while (getActivity() instanceof BaseActivity && UserProfileManager.getInstance().getDisplayLatitude(getActivity()) == 51.507198333740234 && UserProfileManager.getInstance().getDisplayLongitude(getActivity()) == -0.1274999976158142) {
                            // Starting from 3, the first pass reaches 4 and can show the dialog at
                            // once; after showing it the count restarts at -2 and needs six more
                            // 15 second passes (about 90 seconds) to exceed 3 again.
                            cityPromptCount += 1;
                            if (MyLifecycleHandler.inForeground) {
                                UtilityClass.trackUserAction(getActivity(), Constant.TRACK_LOCATION_PENDING);
                                // The prompt is skipped while a change-city dialog is already on
                                // screen, and the count keeps growing until it can be shown.
                                if (cityPromptCount > 3 && (changeCityDialog == null || changeCityDialog.getDialog() == null || !changeCityDialog.getDialog().isShowing())) {
                                    changeCityDialog = ChangeCityDialog.newInstance();
                                    changeCityDialog.show(getFragmentManager(), ChangeCityDialog.class.getName());
                                    // Resetting to -2 spaces the next prompt; a missed prompt
                                    // caused by the app being in the background does not reset it.
                                    cityPromptCount = -2;
                                }
                            }
                            sleep(15000L);
                        }
                        // Reached once the location is no longer the default pair; the reply comes
                        // back as the broadcast that loadReceiver was registered for above.
                        new BackendCalls().getFilteredProfile(getActivity(), true, false, UserProfileManager.getInstance().getUserType(), true);
                        UtilityClass.trackUserAction(getActivity(), Constant.TRACK_PROFILES_REQUESTED);
                    } catch (InterruptedException e) {
                        // An interrupt from releaseResources lands here and ends the thread
                        // without sending any request.
                        e.printStackTrace();
                    }
                }
            };
            backendThread.start();
        } else {
            // A real location is already known, so the first page is requested at once.
            UtilityClass.trackUserAction(getActivity(), Constant.TRACK_PROFILES_REQUESTED);
            new BackendCalls().getFilteredProfile(getActivity(), true, false, UserProfileManager.getInstance().getUserType(), true);
        }
        // The loading animation covers the empty stack in both branches until cards are ready.
        showLoadingGif();
    }

    /**
     * update the state / alpha of the back button
     */
    private void setPreviousEnabled(Boolean enabled) {
        // Enabled shows the back button at half opacity, disabled at 0.2, so the state is visible
        // without hiding the button.
        if (enabled) {
            ibGoBackOneProfile.setAlpha(0.5f);
            previousEnabled = true;
        } else {
            ibGoBackOneProfile.setAlpha(0.2f);
            previousEnabled = false;
        }
    }

    /**
     * schedules polling at regular intervals
     */
    private void startPolling() {
        // Only the first instance creates the handler and posts the runnable immediately;
        // WeakRunnable.run reposts itself, so no further scheduling happens here.
        if (sHandler == null) {
            sHandler = new Handler();
            sRunnable = new SwipeViewFragment.WeakRunnable(this);
            sHandler.post(sRunnable);
        }
    }

    /**
     * click listener for updating the date preferences
     */
    @OnClick
    public void changeDatePreferences() {
        // Opens the user settings screen with a slide-in transition; showNoMoreProfiles also
        // routes taps on its panel here.
        startActivity(new Intent(getActivity(), SettingsChangeUserSettings.class));
        getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    /**
     * click listener for updating the date preferences
     */
    @OnClick
    public void changeDatePreferences2() {
        startActivity(new Intent(getActivity(), SettingsChangeUserSettings.class));
        getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    /**
     * click listener for the back button
     */
    @OnClick
    protected void showPreviousProfile2() {
        showPreviousProfile();
    }

    /**
     * show the profile preceding the currently displayed one
     */
    @OnClick
    protected void showPreviousProfile() {
        // Users for whom needsReview returns false get the profile setup dialog instead of any
        // swipe navigation.
        if (UserProfileManager.getInstance().needsReview()) {
            if (!previousEnabled) {
                UtilityClass.showMessageAndGetDuration(getContext(), getString(R.string.back_button_not_available_info));
                return;
            }
            UtilityClass.trackUserAction(getActivity(), Constant.TRACK_PREVIOUS_PROFILE);
            // Steps back only when a previous card exists; the back button state alone is not
            // enough because cards may have been removed.
            if (cardIndex > 0 && previousCard != null) {
                Animation fadeInAnimation = UtilityClass.createFadeInAnimation();
                ibGoBackOneProfile.startAnimation(fadeInAnimation);
                // Example: cardIndex 1 becomes 0, which also disables the back button since
                // nothing lies before the first card.
                cardIndex -= 1;
                if (cardIndex < 1) {
                    cardIndex = 0;
                    setPreviousEnabled(false);
                }
                previousCard.scale = 1f;
                // The restored card is relinked as the predecessor of the card that was current,
                // so the card listener can navigate forward again.
                previousCard.nextCard = currentCard;
                // The older card is kept as predecessor only when it differs from the restored
                // card and the restored card already had one; otherwise the link is cleared.
                if (olderCard != null && olderCard != previousCard && previousCard.previousCard != null) {
                    previousCard.previousCard = olderCard;
                } else {
                    previousCard.previousCard = null;
                }
                // The restored card takes the rest position of the current card, so animateToRest
                // brings it to the front slot.
                previousCard.restX = currentCard.restX;
                previousCard.setVisibility(View.VISIBLE);
                previousCard.animateToRest(1f, true, false, false, true);
                previousCard.bringToFront();
                previousCard.ivShadow.animate().alpha(1f).setDuration(90L);
                // Recomputes current, previous and next from the lowered cardIndex; with cardIndex
                // 2 lowered to 1, stackCards[1] becomes current and stackCards[0] previous.
                refreshCardStack(false);
            }
        } else {
            showSetupProfile();
        }
    }

    @OnClick
    protected void hideCannotLikeScreen() {
        ibPleaseLoginBtnPreviewIcon.startAnimation(UtilityClass.createFadeInAnimation());
        // On the first dismissal only, users whose subscription is not expired get the advert
        // dialog, unless one is already showing.
        if (!cannotLikeShown) {
            if (!UserProfileManager.getInstance().isSubscriptionExpired() && (tmoAdvertDialog == null || !tmoAdvertDialog.isShown || !tmoAdvertDialog.getDialog().isShowing())) {
                tmoAdvertDialog = TMOAdvertDialog.newInstance(UserProfileManager.getInstance().getUserType(), AdvertsType.WHY_JOIN_TODAY, false);
                tmoAdvertDialog.show(getFragmentManager(), TMOAdvertDialog.class.getName());
            }
            cannotLikeShown = true;
        }
        llPleaseLoginMainContainer.setVisibility(View.INVISIBLE);
        // The card container returns only while the fragment is active, so dismissing does not
        // uncover an exhausted stack.
        if (active) flContainer.setVisibility(View.VISIBLE);
        flContainer.setEnabled(true);
    }

    @OnClick
    public void loginWithFacebook() {
        ibPleaseLoginBtnFacebookIcon.startAnimation(UtilityClass.createFadeInAnimation());
        // display loading dialog
        loadingDialog = UtilityClass.createImageDialog(getContext(), 0);
        // start an intermediate activity to handle facebook callbacks
        Intent intent = new Intent(getActivity(), FacebookLoginHelperActivity.class);
        // Request code 0 and any result lead to onActivityResult, which dismisses the progress
        // dialog created above.
        startActivityForResult(intent, 0);
    }

    /**
     * show help dialog
     */
    @OnClick
    protected void help2() {
        help();
    }

    /**
     * show help dialog
     */
    @OnClick
    protected void help() {
        ibShowHelpSwipeView.startAnimation(UtilityClass.createFadeInAnimation());
        // A new help dialog is created only when none exists or the last one is no longer showing.
        if (swipeHelpDialog == null || swipeHelpDialog.getDialog() == null || !swipeHelpDialog.getDialog().isShowing()) {
            swipeHelpDialog = SwipeHelpDialog.newInstance(true);
            swipeHelpDialog.show(getFragmentManager(), SwipeHelpDialog.class.getName());
        }
    }

    /**
     * open user's detailed profile view
     */
    public void openCurrentProfile(boolean displayPlaceDialog) {
        if (UserProfileManager.getInstance().needsReview()) {
            // needsReview being true is required first; without a current card with a user there
            // is nothing to open.
            if (currentCard == null || currentCard.user == null) return;
            // Called with false from the budget badge and with true from a card tap: false opens
            // the quick budget dialog when the photo is already cached and no such dialog is
            // showing, true always opens the full profile.
            if (!displayPlaceDialog && currentCard != null && currentCard.user != null && currentCard.cachedBitmap != null && (placesBudgetDialog == null || placesBudgetDialog.getDialog() == null || !placesBudgetDialog.getDialog().isShowing())) {
                // on suggest a place for date, open the place replacement view
                PlaceInformationDialog.ChangePlacesListener placeListener = new PlaceInformationDialog.ChangePlacesListener() {
                    @Override
                    public void onPlaceUpdated(String placeName, String placeAddress) {
                        // The dialog is dismissed before the confirmation message, which names the
                        // chosen place and address.
                        placesBudgetDialog.dismiss();
                        UtilityClass.showMessageAndGetDuration(getActivity(), String.format(getString(R.string.new_place_success_info), placeName, placeAddress));
                    }

                    @Override
                    public void onPositionChanged(int newPosition) {
                    }
                };
                placesBudgetDialog = SwipeBudgetInformationDialog.newInstance(currentCard.user, 1, currentCard.cachedBitmap, DetailedProfileWorkflow.WORKFLOW_QUICK_PROFILE, currentCard.user.getUserType(), placeListener);
                placesBudgetDialog.show(getFragmentManager(), SwipeBudgetInformationDialog.class.getName());
            } else {
                Intent intent = new Intent(getActivity(), DetailedProfileActivity.class);
                intent.putExtra("workflowStep", DetailedProfileWorkflow.WORKFLOW_SHOWPROFILES.getDetailedProfileWorkflowInt());
                // The profile to show is handed over through UserProfileManager; the intent
                // carries only the workflow step.
                UserProfileManager.getInstance().setCurrentUser(currentCard.user);
                // Request code 0; result codes 51, 52 and 53 returned from here are replayed on
                // the current card in onActivityResult.
                startActivityForResult(intent, 0);
                getActivity().overridePendingTransition(R.anim.slide_from_bottom, R.anim.slide_to_top);
                // cache the user photo
                InternalStorageOperations.getInstance().cacheBitmap(currentCard.user.getPhoto(), currentCard.cachedBitmap);
            }
        } else {
            showSetupProfile();
        }
    }

    /**
     * callback for the card's dislike action; notifies the backend and keeps the card as previous profile
     */
    public void onCardLiked() {
        // Called from the card listener's onCardDisliked. isSelected means removeLike is sent at most
        // once per card. The backend is contacted only while isSubscriptionExpired() returns true.
        if (UserProfileManager.getInstance().isLoggedIn()) {
            if (!currentCard.isSelected) {
                currentCard.isSelected = true;
                if (UserProfileManager.getInstance().isSubscriptionExpired()) {
                    // shouldRequestLike also counts this swipe towards the swipe total, so it runs
                    // once per dislike sent.
                    matchRequestPending = shouldRequestLike();
                    // checkRatioLow decides the interest flag, sent to the backend as 1 or 0.
                    boolean withInterest = UserProfileManager.getInstance().checkRatioLow();
                    // The receiver is registered before the request so the reply is not missed; it
                    // unregisters itself on the first reply.
                    UtilityClass.registerLocalReceiver(getActivity(), removeLikeReceiver, "/remove_like");
                    new BackendCalls().removeLike(getActivity(), currentCard.user, matchRequestPending, withInterest ? 1 : 0);
                }
            }
        } else {
            // Logged-out swipes are not sent anywhere; they only count towards the cannot-like
            // message.
            skipCount += 1;
            if (skipCount > SwipeViewFragment.maxSkipsBeforeNoLikes) {
                showCannotLikeMessage();
            }
        }
        // false keeps the disliked card as previous profile while cardIndex is below 2, or drops
        // the oldest card once two are kept.
        handleCurrentCard(false);
        // Shows a match or award that arrived while the card was still animating and was deferred
        // by the receivers.
        if (pendingMatch) showUserMatched(matchedUser, matchedBitmap);
        if (pendingAward) showAwardDialog(daysInARow);
    }

    /**
     * callback for the card's like action
     */
    public void onCardPassed() {
        // Once more than ten ids are kept, the five oldest bitmaps are dropped; eleven cached
        // entries shrink to six.
        if (recentUserIds.size() > 10) {
            for (int i = 0; i < 5; ++i) {
                bitmapsById.remove(recentUserIds.get(0));
                recentUserIds.remove(0);
            }
        }
        // When the current index has reached the end of the stack and no spare card waits, the
        // loading view covers the gap.
        if (cardIndex >= stackCards.size() && spareCards.size() == 0)
            showLoadingGif();
        // notify the backend; update the views and overlays
        if (UserProfileManager.getInstance().isLoggedIn()) {
            likeCount += 1;
            // The pending setup prompt fires from the third like; the else branch is only reached
            // when no prompt is pending or likeCount is below 3.
            if (likeCount >= 3 && setupPromptPending) {
                if (setupProfileDialog == null || setupProfileDialog.getDialog() == null || !setupProfileDialog.getDialog().isShowing()) {
                    setupProfileDialog = SetupYourProfileDialog.createForSetup(true);
                    setupProfileDialog.show(getFragmentManager(), SetupYourProfileDialog.class.getName());
                    setupPromptPending = false;
                }
            } else if (likeCount >= 10) {
                // From the tenth like on, every like reopens the setup dialog while the profile is
                // not set up and none is showing.
                if (!UserProfileManager.getInstance().isProfileSetUp() && (setupProfileDialog == null || setupProfileDialog.getDialog() == null || !setupProfileDialog.getDialog().isShowing())) {
                    setupProfileDialog = SetupYourProfileDialog.createForSetup(false);
                    setupProfileDialog.show(getFragmentManager(), SetupYourProfileDialog.class.getName());
                }
            }
            // User, selection flag, id and photo are read before handleCurrentCard, which removes
            // this card from the stack.
            User likedUser = currentCard.user;
            boolean wasLiked = currentCard.isSelected;
            String id = "" + currentCard.user.getUserId();
            Drawable img = currentCard.ivUserPicture.getDrawable();
            // The card's drawable is read as a BitmapDrawable; its bitmap is kept so a later match
            // dialog can show the photo.
            Bitmap bitmap = ((BitmapDrawable) img).getBitmap();
            bitmapsById.put(id, bitmap);
            recentUserIds.add(id);
            // true removes the liked card from the stack after the user has been stored in
            // usersById for the backend reply.
            handleCurrentCard(true);
            if (openChatPending) {
                openChatPending = false;
                // The chat opens for the first entry in the matched-user list; the like itself is
                // not sent through addLike on this path.
                MatchedUserModel matchedUserModel = (MatchedUserModel) UserProfileManager.getInstance().getMatchedUsers().getMatchedUserList().get(0);
                // open the conversation with the first matched user
                Intent intent = new Intent(getActivity(), UserChatActivity.class);
                intent.putExtra("received_user_id", matchedUserModel.getUserId());
                getActivity().startActivityForResult(intent, 0);
                getActivity().overridePendingTransition(2130772002, 2130772003);
            } else {
                if (UserProfileManager.getInstance().isSubscriptionExpired()) {
                    // A like is sent only when the subscription is reported expired, and each one
                    // also raises the daily swipe count.
                    matchRequestPending = shouldRequestLike();
                    UserProfileManager.getInstance().incrementDailySwipes();
                    boolean withInterest = UserProfileManager.getInstance().checkRatioHigh();
                    // The possible-match flag is passed only when the card was already marked
                    // selected; otherwise false is sent.
                    new BackendCalls().addLike(getActivity(), likedUser, matchRequestPending, withInterest ? 1 : 0, wasLiked ? likedUser.isPossibleMatch() : false);
                }
            }
        } else {
            // Logged-out likes still remove the card, then show the cannot-like screen and count
            // towards the harder message.
            handleCurrentCard(true);
            showCannotLikeScreen();
            skipCount += 1;
            if (skipCount > SwipeViewFragment.maxSkipsBeforeNoLikes) {
                showCannotLikeMessage();
            }
        }
        if (pendingMatch) showUserMatched(matchedUser, matchedBitmap);
        if (pendingAward) showAwardDialog(daysInARow);
    }

    /**
     * counts the swipe and decides whether the swipe reward is due
     */
    private boolean shouldRequestLike() {
        // total number of swipes
        int userReq = UserProfileManager.getInstance().incrementSwipeTotal();
        // The date of the last award payment; showAwardDialog resets it to the current time.
        Date lastIssueDate = UserProfileManager.getInstance().getCreditPaidDate();
        // days since the last reward
        int rewardIntervalInDays = (int) ((new Date().getTime() - lastIssueDate.getTime()) / (24 * 60 * 60 * 1000));
        // ask for feedback after the 15th swipe
        if (userReq > 15 && UserProfileManager.getInstance().getFeedbackForVip() == FeedbackForVIP.FEEDBACK_FOR_VIP_NO && DatabaseConstantVariable.getInstance().getFeedbackForVip() == 1.f) {
            // The feedback dialog appears on every swipe after the fifteenth while the user has
            // not given feedback and the remote setting equals 1.
            AskFeedbackForVIP askFeedback = AskFeedbackForVIP.newInstance();
            askFeedback.show(getFragmentManager(), AskFeedbackForVIP.class.getName());
        }
        // Integer division truncates to whole days: with a reward threshold of 20, swipe 20 made
        // 30 hours after the last payment gives 1 day and returns true, while 23 hours gives 0 and
        // returns false.
        return userReq >= DatabaseConstantVariable.getInstance().getSwipeNumberForReward() && rewardIntervalInDays >= 1;
    }

    /**
     * display a message when the end of the stack is reached or about to be reached
     */
    public void checkEndOfStack() {
        // The current card is the last one in stackCards; example: three cards and cardIndex 2.
        if (cardIndex >= stackCards.size() - 1) {
            // end of stack reached
            if (pendingUsers.size() == 0 && !hasMoreUsers && loadingUserIds.size() == 0 && spareCards.size() == 0) {
                // Every source is empty and the backend has nothing more, so the end screen
                // replaces the stack.
                showNoMoreProfiles();
                // show the loading view while more cards are prepared
            } else {
                // Cards still exist somewhere only when stack plus spares minus one exceeds
                // cardIndex; otherwise the loading view waits for pictures in progress.
                if (stackCards.size() + spareCards.size() - 1 <= cardIndex) {
                    showLoadingGif();
                }
            }
        }
    }

    /**
     * update the pending users with the latest filtered user set; filters checked users; refills the card stack
     *
     * @param fillCards true if the card stack should be filled afterwards
     */
    private void loadMoreUsers(boolean fillCards) {
        // releaseResources nulls these lists, so a late broadcast after destruction returns here.
        if (spareCards == null || loadingUserIds == null) return;
        // The queue is replaced by the other-users list from UserProfileManager rather than
        // appended to, and the new users below are merged into it.
        pendingUsers = UserProfileManager.getInstance().getOtherUsers();
        List<User> cachedUsers = UserProfileManager.getInstance().getUsers();
        // Nothing is loading, waiting or cached, so the end screen is shown and no more pages are
        // requested.
        if (loadingUserIds.size() == 0 && spareCards.size() == 0 && pendingUsers.size() == 0 && cachedUsers.size() == 0) {
            hideLoadingGif();
            showNoMoreProfiles();
            hasMoreUsers = false;
        } else if (cachedUsers.size() != 0) {
            // the backend returned some profiles for the selected filters
            List<User> possibleMatches = new ArrayList<>();
            for (User current : cachedUsers) {
                // Users already handled, including the user's own id, are skipped; each new user
                // is recorded as seen at the end of the loop body.
                if (seenUserIds.contains(current.getUserId()))
                    continue;
                current.refreshPoints();
                if (current.isPossibleMatch()) {
                    possibleMatches.add(current);
                } else {
                    if (pendingUsers.size() > 1) {
                        // nextInt(size - 1) picks an index from 0 to size - 2, so a queue of 5
                        // gets the user at a random index from 0 to 3 and never at the end.
                        int index = new Random().nextInt(pendingUsers.size() - 1);
                        pendingUsers.add(index, current);
                    } else {
                        pendingUsers.add(current);
                    }
                }
                seenUserIds.add(current.getUserId());
            }
            for (User current : possibleMatches) {
                if (pendingUsers.size() > 1) {
                    int index = new Random().nextInt(pendingUsers.size() - 1);
                    // Possible matches are capped at index 10, so they land within the first
                    // eleven positions of the queue once it is longer.
                    index = Math.min(index, 10);
                    pendingUsers.add(index, current);
                } else {
                    pendingUsers.add(current);
                }
            }
            // Example: with a minimum cache of 10, more pages are expected only when this reply
            // held more than 20 users.
            hasMoreUsers = 2d * DatabaseConstantVariable.getInstance().getMinProfileNumberCache() < cachedUsers.size();
            // refresh the card stack
            if (fillCards && SwipeViewFragment.maxCards >= spareCards.size()) {
                fillCardStack();
            }
        }
    }

    /**
     * fills the stack of cards using the currently available user set
     * requests more users from the backend if needed; only if there are no more cards to add the loading view is shown
     */
    private void fillCardStack() {
        boolean fetchingProfiles = false;
        boolean requested = false;
        // Cards already in stackCards are not counted; the loop stops when spare plus loading
        // cards reach 12 or the queue runs out.
        while (SwipeViewFragment.maxCards > spareCards.size() + loadingUserIds.size() && pendingUsers.size() > 0) {
            try {
                User current = pendingUsers.get(0);
                // The user leaves the queue before the checks below, so a user already loading or
                // without a photo URL is dropped rather than retried.
                pendingUsers.remove(current);
                requested = true;
                if (!loadingUserIds.contains(current.getUserId()) && current.getPhoto().length() > 0) {
                    loadingUserIds.add(current.getUserId());
                    // The card exists before its photo arrives; MainUserPictureLoader adds it to
                    // the stack or spares once Picasso delivers the bitmap.
                    CardView card = new CardView(getContext(), current, createCardListener());
                    MainUserPictureLoader loader = new MainUserPictureLoader(card, current);
                    Picasso.with(getContext())
                            .load(current.getPhoto())
                            .into(loader);
                    // Picasso holds Target objects only weakly, so the loader is kept in
                    // pictureLoaders until it calls unregister.
                    pictureLoaders.add(loader);
                    fetchingProfiles = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A queue shorter than the minimum cache triggers the next page while the backend may
        // still have users.
        if (pendingUsers.size() < DatabaseConstantVariable.getInstance().getMinProfileNumberCache() && hasMoreUsers) {
            requestMoreProfiles();
        } else if (!fetchingProfiles && requested && loadingUserIds.size() == 0 && spareCards.size() == 0 && pendingUsers.size() == 0) {
            hideLoadingGif();
            showNoMoreProfiles();
        }
    }

    /**
     * requests more users from the backend; refills the card stack if more users are required
     */
    private void requestMoreProfiles() {
        // backendRequested stays true until filterReceiver sees a reply, so repeated calls send a
        // single request.
        if (!backendRequested) {
            if (pendingUsers.size() <= DatabaseConstantVariable.getInstance().getMinProfileNumberCache()) {
                // request more profiles from the backend
                if (pendingUsers.size() == 0 && stackCards.size() < visibleCardCount - 1) {
                    showLoadingGif();
                }
                // The paging reply is broadcast under the action filterReceiver listens for;
                // backendRequested is raised right after sending.
                new BackendCalls().getFilteredProfile(getActivity(), false, true, UserProfileManager.getInstance().getUserType(), false);
                backendRequested = true;
            } else {
                // The queue is above the minimum, so the waiting users are turned into cards
                // instead of asking the backend.
                fillCardStack();
            }
        }
    }

    /**
     * updates the card stack after a swipe; removes the swiped or the oldest card, or keeps the card as previous profile;
     * then refills the stack
     *
     * @param disliked true if the swiped card leaves the stack
     */
    private void handleCurrentCard(boolean disliked) {
        // Example for the false branch with cardIndex 2 and stack [A, B, C, D, E], C current: A is
        // removed, the list becomes [B, C, D, E], and with cardIndex unchanged D becomes current
        // with C previous and B older.
        if (cardIndex >= 2.0) {
            if (disliked) {
                // keep the user for the like response
                usersById.put("" + currentCard.user.getUserId(), currentCard.user);
                // Removing at cardIndex shifts the next card into the current slot without
                // changing cardIndex.
                removeCardAt(cardIndex, true, currentCard.user);
            } else {
                // drop the oldest card
                removeCardAt(0, false, stackCards.get(0).user);
            }
            // Removal leaves a gap at the end, so spare cards are moved into the stack.
            trimCardStack();
        } else {
                // Below two kept cards, the passed card stays in the stack as previous profile and
                // the back button becomes available.
                if (!disliked) {
                    // keep the card as previous profile
                    setPreviousEnabled(true);
                    cardIndex += 1;
                } else {
                    usersById.put("" + currentCard.user.getUserId(), currentCard.user);
                    removeCardAt(cardIndex, true, currentCard.user);
                    trimCardStack();
                }
        }
        // request more profiles if the card stack is too short
        if (pendingUsers.size() <= DatabaseConstantVariable.getInstance().getMinProfileNumberCache() && hasMoreUsers) {
            // The queue is at or below the minimum cache while more users may exist, so another
            // page is requested; otherwise waiting users become cards.
            requestMoreProfiles();
        } else {
            fillCardStack();
        }
        // update the views and potential matches
        refreshCardStack(false);
    }

    /**
     * removes the card at the specified index (in the card stack)
     *
     * @param recycleIndex  index of the item to remove
     * @param mustBeInStack if false the cached photos of the user are released
     */
    private void removeCardAt(int recycleIndex, boolean mustBeInStack, User user) {
        // false also invalidates every photo URL of the user in Picasso's cache, since the user
        // will not come back.
        if (!mustBeInStack) {
            List<UserPhoto> photos = user.getPhotos();
            for (UserPhoto photo : photos) {
                String photoUrl = photo.getPhotoUrl();
                Picasso.with(getActivity()).invalidate(photoUrl);
            }
            if (stackCards.get(recycleIndex) != null) {
                stackCards.get(recycleIndex).removeAllViews();
            }
        }
        // The card is detached from its parent, hidden and recycled before stackCards.remove
        // shifts every later index down by one.
        stackCards.get(recycleIndex).removeAllViews();
        ((ViewGroup) stackCards.get(recycleIndex).getParent()).removeView(stackCards.get(recycleIndex));
        stackCards.get(recycleIndex).setVisibility(View.GONE);
        stackCards.get(recycleIndex).recycle();
        stackCards.remove(recycleIndex);
    }

    /**
     * moves spare cards into the card stack
     */
    private void trimCardStack() {
        // Nothing is moved while the queue is empty, even if spare cards wait.
        if (pendingUsers.size() > 0) {
            // Cards are prepared first while no more than visibleCardCount spares wait.
            if (spareCards.size() <= visibleCardCount) {
                fillCardStack();
            }
            // The loop starts at stackCards.size() - 1; with 4 cards it runs for 3 and 4 and can
            // move two spares, leaving 6 cards in the stack.
            long currentIndex = stackCards.size() - 1;
            for (int j = (int) currentIndex; j < visibleCardCount; j++) {
                if (spareCards.size() > 0) {
                    CardView sidecard = spareCards.get(0);
                    addCardToStack(sidecard, 1);
                    spareCards.remove(sidecard);
                }
            }
        }
    }

    /**
     * listener for the filtered profiles loaded from the backend
     */
    private BroadcastReceiver loadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Marks that a backend reply arrived, which enables later paging from onResume and the
            // poller.
            receivedBroadcast = true;
            if (intent != null && intent.hasExtra(SwipeViewFragment.reloadFailedExtra)) {
                reloadFailed = true;
            }
            // The invite and not-enough-users panels appear only when the reply did not fail; the
            // registered-interest value chooses which.
            if (UserProfileManager.getInstance().getRegisteredInterest() == RegisteredInterest.REGISTERED_INTEREST_NOT_ENOUGH_USER && !reloadFailed) {
                showInviteFriends();
            } else {
                if (UserProfileManager.getInstance().getRegisteredInterest() == RegisteredInterest.DID_NOT_REGISTERED_INTEREST_NOT_ENOUGH_USER && !reloadFailed)
                    showNotEnoughUsers();
            }
            // On failure the receiver stays registered for a later reply, and the end screen is
            // shown only when nothing is loading, waiting or queued.
            if (intent != null && intent.hasExtra(SwipeViewFragment.reloadFailedExtra)) {
                reloadFailed = true;
                if (loadingUserIds == null) loadingUserIds = new ArrayList<>();
                if (spareCards == null) spareCards = new ArrayList<>();
                if (pendingUsers == null) pendingUsers = new ArrayList<>();
                if (loadingUserIds.size() == 0 && spareCards.size() == 0 && pendingUsers.size() == 0) {
                    hideLoadingGif();
                    showNoMoreProfiles();
                }
            } else {
                // On success the receiver unregisters itself, so only the first successful reply
                // is handled here; later pages go to filterReceiver.
                reloadFailed = false;
                try {
                    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                // Users are merged without filling, then fillCardStack runs once for the whole
                // merged queue.
                loadMoreUsers(false);
                fillCardStack();
            }
        }
    };

    private void showUserMatched(User likedUser, Bitmap userBitmap) {
        // Adds the liked user to the matched list and returns the model used for the cache key and
        // the dialog.
        MatchedUserModel matched = UserProfileManager.getInstance().addMatchedUser(likedUser);
        try {
            ((BaseActivity) getActivity()).matchListFragment.refresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The photo and full profile are stored through InternalStorageOperations under the
        // matched model's photo key.
        InternalStorageOperations.getInstance().cacheBitmap(matched.getPhoto(), userBitmap);
        InternalStorageOperations.getInstance().saveFullProfile(likedUser);
        // A new dialog is created when none exists, none is showing, or the last one is no longer
        // marked active.
        boolean show = userMatchedDialog == null || userMatchedDialog.getDialog() == null || !userMatchedDialog.getDialog().isShowing() || !userMatchedDialog.active;
        // Outside the foreground, the match is stored and pendingMatch cleared, but no dialog
        // appears.
        if (show && MyLifecycleHandler.inForeground && MyLifecycleHandler.isVisible()) {
            userMatchedDialog = UserMatchedDialog.newInstance(matched, likedUser, userBitmap);
            userMatchedDialog.show(getFragmentManager(), UserMatchedDialog.class.getName());
        }
        pendingMatch = false;
    }

    private void showAwardDialog(int creditsAwarded) {
        // Clearing both flags first keeps the swipe callbacks from showing the same award again.
        matchRequestPending = false;
        pendingAward = false;
        // Resetting the payment date restarts the one-day interval checked by shouldRequestLike.
        UserProfileManager.getInstance().setCreditPaidDate(new Date());
        // show the credits award popup
        if (awardDialog == null || awardDialog.closing || !awardDialog.getDialog().isShowing()) {
            try {
                UtilityClass.trackUserAction(getContext(), Constant.TRACK_SWIPE_AWARD);
                awardDialog = SwipeAwardDialog.newInstance(creditsAwarded);
                awardDialog.show(getFragmentManager(), SwipeAwardDialog.class.getName());
            } catch (Exception e) {
                // Any failure while showing leaves the field null, so the next award tries again
                // with a new dialog.
                awardDialog = null;
            }
        }
    }

    public void animateBudgetIcon(final User likedUser, final int finalWarningSignBaseSize) {
        // After a 4 second delay the badge grows to 1.05 over half a second; its end listener
        // swaps the icon for the text and starts animateBudgetText.
        flBudgetContainer.animate()
                .setDuration(500)
                .scaleY(1.05f)
                .scaleX(1.05f)
                .setStartDelay(4000)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Icon 0 clears the star icon so the text label underneath shows alone.
                        flBudgetContainer.setIcon(0);
                        flBudgetContainerText.setVisibility(View.VISIBLE);
                        flBudgetContainer.animate()
                                .setDuration(1500)
                                .scaleY(1f)
                                .scaleX(1f)
                                .setListener(null);
                        // animateBudgetIcon and animateBudgetText start each other from their end
                        // listeners, so the badge keeps cycling between icon and text.
                        animateBudgetText(likedUser, finalWarningSignBaseSize);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
    }

    public void animateBudgetText(final User likedUser, final int finalWarningSignBaseSize) {
        // The text grows to 1.25 over 1.5 seconds; the end listener restores its size and switches
        // the badge back to a star icon.
        flBudgetContainerText.animate()
                .scaleX(1.25f)
                .scaleY(1.25f)
                .setDuration(1500)
                .setStartDelay(0)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        flBudgetContainerText.setScaleX(1f);
                        flBudgetContainerText.setScaleY(1f);
                        UtilityClass.setLayoutSize(flBudgetContainerText, finalWarningSignBaseSize, finalWarningSignBaseSize);
                        // The icon follows whichever card is current when this animation ends,
                        // falling back to the user the loop started with.
                        User cardUser = (currentCard != null && currentCard.user != null) ? currentCard.user : likedUser;
                        // A rating star is used only for possible matches seen by a female user;
                        // every other case uses the quick-profile star.
                        if (cardUser.isPossibleMatch()) {
                            if (UserProfileManager.getInstance().getSex() == Sex.FEMALE) {
                                flBudgetContainer.setIcon(UtilityClass.getStarIconForRating(cardUser.getPoints()));
                            } else {
                                flBudgetContainer.setIcon(UtilityClass.getStarIconForWorkflow(cardUser.getPoints(), DetailedProfileWorkflow.WORKFLOW_QUICK_PROFILE));
                            }
                        } else {
                            flBudgetContainer.setIcon(UtilityClass.getStarIconForWorkflow(cardUser.getPoints(), DetailedProfileWorkflow.WORKFLOW_QUICK_PROFILE));
                        }
                        flBudgetContainerText.setVisibility(View.INVISIBLE);
                        animateBudgetIcon(cardUser, finalWarningSignBaseSize);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
    }

    /**
     * listener for additional filtered profiles loaded from the backend
     */
    private BroadcastReceiver filterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // filterReceiver stays registered, handling every paging reply until releaseResources
            // unregisters it.
            receivedBroadcast = true;
            if (intent != null && intent.hasExtra(SwipeViewFragment.reloadFailedExtra)) {
                reloadInProgress = false;
                reloadFailed = true;
            } else {
                reloadFailed = false;
                // loadMoreUsers(true) merges the page and fills cards directly, unlike
                // loadReceiver which fills separately.
                reloadInProgress = true;
                loadMoreUsers(true);
                reloadInProgress = false;
            }
            // Cleared for both success and failure so that the next requestMoreProfiles call can
            // send again.
            backendRequested = false;
        }
    };

    /**
     * listener for the like responses (match and swipe award)
     */
    private BroadcastReceiver likeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The reply carries a match flag (1 for a match), the liked user id as int and a
                // long value stored as row number on the user.
                int userMatchedInt = intent.getIntExtra("ThisIsAMatch", 0);
                int calculatedLUserId = intent.getIntExtra("userid", 0);
                long lno = intent.getLongExtra("ThisIsTheDateLno", 0);
                // check if this is a match
                Bitmap bitmap = null;
                User likedUser = null;
                // The reply is paired with the cached user by the string form of the id; all three
                // caches drop the entry so each reply is consumed once.
                if (calculatedLUserId != 0) {
                    String key = "" + calculatedLUserId;
                    likedUser = usersById.get(key);
                    if (likedUser != null) {
                        likedUser.setRowNumber(lno);
                        bitmap = bitmapsById.get(key);
                        bitmapsById.remove(key);
                        usersById.remove(key);
                        recentUserIds.remove(key);
                    }
                }
                // A match is shown now only when the current card is idle and the user was found;
                // otherwise it is stored and shown after the next swipe.
                if (userMatchedInt == 1) {
                    if (likedUser != null)
                        likedUser.setRowNumber(lno);
                    matchedUser = likedUser;
                    matchedBitmap = bitmap;
                    // review match dialog is displayed after the card is fully removed
                    if (currentCard.isAnimating || matchedUser == null) {
                        // pendingMatch is also set when the user was not found, so showUserMatched
                        // later receives a null user.
                        pendingMatch = true;
                    } else {
                        showUserMatched(matchedUser, matchedBitmap);
                    }
                } else if (likedUser != null) {
                    // release the cached photos of the user
                    for (UserPhoto photoObject : likedUser.getPhotos()) {
                        // Without a match the user's photos are released from Picasso's cache,
                        // since no dialog will need them.
                        Picasso.with(getActivity()).invalidate(photoObject.getPhotoUrl());
                    }
                    // check daysInARow for award
                    if (intent.hasExtra("daysinarow")) {
                        // The default comes from DatabaseConstantVariable when the extra carries
                        // no value; the double is truncated to int.
                        daysInARow = (int) intent.getDoubleExtra("daysinarow", DatabaseConstantVariable.getInstance().getDaysSwipeRewardSmall());
                        // An award is considered only when shouldRequestLike returned true for the
                        // swipe that sent this like.
                        if (matchRequestPending) {
                            // display award dialog once the card animation is complete
                            if (currentCard.isAnimating) {
                                // The award waits for the card animation, then onCardLiked or
                                // onCardPassed shows it.
                                pendingAward = true;
                            } else {
                                showAwardDialog(daysInARow);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * listener for the removal of a like from the server
     */
    private BroadcastReceiver removeLikeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Registered anew before every removeLike in onCardLiked and removed on the first
                // reply, so each dislike reply is handled once.
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            // check daysInARow for award
            if (intent.hasExtra("daysinarow")) {
                // Same award handling as likeReceiver, used for replies to removeLike.
                daysInARow = (int) intent.getDoubleExtra("daysinarow", DatabaseConstantVariable.getInstance().getDaysSwipeRewardSmall());
                if (matchRequestPending) {
                    // display award dialog once the card animation is complete
                    if (currentCard.isAnimating) {
                        pendingAward = true;
                    } else {
                        showAwardDialog(daysInARow);
                    }
                }
            }
        }
    };
    /**
     * listener for the registration of the user's interest
     */
    public BroadcastReceiver interestReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // One-shot: registerInterest registers it before sending the request.
                LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(this);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            // The interest is stored locally before the invite panel is shown, so later replies
            // choose the invite panel over the not-enough-users panel.
            UserProfileManager.getInstance().setRegisteredInterest(RegisteredInterest.REGISTERED_INTEREST_NOT_ENOUGH_USER.getRegisteredInterestInt());
            showInviteFriends();
        }
    };
    /**
     * Makes bindBudgetBadge size the badge, set its click listener and start the animation loop
     * only once.
     */
    boolean budgetInitialized = false;

    private void positionCard(CardView card) {
        // Position relative to the current card, capped at 2; example with cardHeight 1444: offset
        // 0 gives 57 pixels and scale 1.0, offset 1 gives 36 and 0.93, offset 2 or more gives 14
        // and 0.86.
        int index = stackCards.indexOf(card) - cardIndex;
        index = Math.min(index, 2);
        int offset = (int) (cardHeight * (cardOffsetRatio - cardOffsetStep * index));
        float scale = (float) (1.0 - cardScaleStep * index);
        card.layoutCard(cardWidth, cardHeight, cardInnerWidth, cardInnerHeight, offset);
        card.setX(0.f);
        card.setCardScale(scale, true, true);
        card.setY(offset);
        // The rest position is stored on the card so it can animate back after an incomplete
        // swipe.
        card.restX = 0;
        card.restY = offset;
    }

    private void addCardToStack(CardView card, int autoFront) {
        // flContainer is null after releaseResources, so late photo loads return without touching
        // the stack.
        if (flContainer == null) {
            return;
        }
        // Links the new card after the current last card, so each card knows its neighbours in
        // stack order.
        if (stackCards.size() >= 1) {
            // add has previous / has next
            card.previousCard = stackCards.get(stackCards.size() - 1);
            stackCards.get(stackCards.size() - 1).nextCard = card;
        }
        flContainer.addView(card, cardWidth, cardHeight);
        stackCards.add(card);
        positionCard(card);
        // MainUserPictureLoader passes the stack size here, so the first card (size 0) is not
        // brought to front while later ones are.
        if (autoFront > 0)
            UtilityClass.bringViewToFront(card);
        // New cards start disabled; refreshCardStack enables only the current card.
        card.setEnabled(false);
    }

    private void refreshCardStack(boolean restoreCard) {
        // Does nothing once the fragment is inactive, so the end screen stays up.
        if (active) {
            // fill the empty slots
            for (int i = stackCards.size(); i < visibleCardCount; i++) {
                // add next card to the full cards list and remove it from the reserved set
                if (spareCards.size() > 0) {
                    CardView reserveCard = spareCards.get(0);
                    addCardToStack(reserveCard, 1);
                    spareCards.remove(reserveCard);
                }
            }
            // current and neighbours
            if (cardIndex > 0) {
                // With two or more cards before the current one, the oldest kept card is hidden
                // behind the previous one.
                if (cardIndex > 1) {
                    olderCard = stackCards.get(cardIndex - 2);
                    if (olderCard != null) {
                        // hide the card two positions before the current
                        olderCard.setVisibility(View.INVISIBLE);
                    }
                } else if (olderCard != null) {
                    // With exactly one card before the current one, an older card left from before
                    // is shown again without a predecessor.
                    olderCard.setVisibility(View.VISIBLE);
                    olderCard.previousCard = null;
                    UtilityClass.bringViewToFront(olderCard);
                }
                // The previous card stays visible but disabled, so only the current card reacts to
                // touches.
                previousCard = stackCards.get(cardIndex - 1);
                previousCard.setEnabled(false);
                previousCard.setVisibility(View.VISIBLE);
                UtilityClass.bringViewToFront(previousCard);
            } else {
                previousCard = null;
            }
            // cardIndex can equal the stack size when the stack emptied; then no current card is
            // set and the end check below applies.
            if (cardIndex < stackCards.size()) {
                currentCard = stackCards.get(cardIndex);
                currentCard.setEnabled(true);
                // true re-lays the current card at its slot after a photo load, false keeps its
                // present position.
                if (restoreCard) positionCard(currentCard);
                currentCard.bringToFront();
                bindBudgetBadge(currentCard.user, currentCard.warningSignBaseSize);
                // A next card exists only when at least one card follows the current index.
                if ((stackCards.size() - 1) > cardIndex) {
                    nextCard = stackCards.get(cardIndex + 1);
                    nextCard.setEnabled(false);
                } else {
                    nextCard = null;
                }
                currentCard.setNeighbours(previousCard, nextCard);
                // Runs while the note flag is unset and the current user is a possible match;
                // grantFemaleBonus sets the flag only for female users.
                if (!UserProfileManager.getInstance().hasSawPotentialMatchNote() && currentCard.user.isPossibleMatch()) {
                    grantFemaleBonus();
                }
            } else if (pendingUsers.size() == 0 && spareCards.size() == 0 && loadingUserIds.size() == 0 && !hasMoreUsers) {
                showNoMoreProfiles();
            }
        }
    }

    public void bindBudgetBadge(User likedUser, final int finalWarningSignBaseSize) {
        // The first call sizes the badge and its text to the card's warning size, sets the click
        // listener and starts the icon and text animation loop.
        if (!budgetInitialized) {
            UtilityClass.setLayoutSize(flBudgetContainer, finalWarningSignBaseSize, finalWarningSignBaseSize);
            UtilityClass.setLayoutSize(flBudgetContainerText, finalWarningSignBaseSize, finalWarningSignBaseSize);
            // The text is lifted by the button's shadow size so it sits centred on the visible
            // circle.
            int yShift = (int) flBudgetContainer.shadowSize;
            UtilityClass.setFrameMargins(flBudgetContainerText, 0, 0, 0, yShift);
            flBudgetContainer.setCircleSize(finalWarningSignBaseSize);
            // A badge tap fades the button and calls openCurrentProfile(false), which opens the
            // quick budget dialog.
            flBudgetContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (flBudgetContainer != null) {
                        Animation fade = UtilityClass.createFadeInAnimation();
                        flBudgetContainer.startAnimation(fade);
                    }
                    openCurrentProfile(false);
                }
            });
            // Reads currentCard directly; refreshCardStack assigns currentCard before calling this
            // method.
            animateBudgetText(currentCard.user, currentCard.warningSignBaseSize);
            budgetInitialized = true;
        }
        // GOLD and any type other than SILVER get the same label; only SILVER differs.
        if (likedUser.getUserType() == UserType.GOLD) {
            flBudgetContainerText.setText("LET'S GO\nOUT");
        } else if (likedUser.getUserType() == UserType.SILVER) {
            flBudgetContainerText.setText("TAKE\nME OUT");
        } else {
            flBudgetContainerText.setText("LET'S GO\nOUT");
        }
        Typeface badgeTextTf = Typeface.createFromAsset(getContext().getAssets(), getResources().getString(fontAssetId));
        // The label size is fitted to half the badge width, at most 100.
        final int budgetTextSize = UtilityClass.fitTextSizeWithPaint(flBudgetContainerText.getText().toString(), (int) (finalWarningSignBaseSize * 0.5), 100, badgeTextTf);
        UtilityClass.applyFontToTextView(flBudgetContainerText, badgeTextTf, budgetTextSize);
        flBudgetContainer.setBackgroundRessource(UtilityClass.getUserTypeBackgroundDrawable(likedUser.getUserType()));
        // The quick-profile star is set first and replaced below by the rating star for possible
        // matches seen by a female user.
        flBudgetContainer.setIcon(UtilityClass.getStarIconForWorkflow(likedUser.getPoints(), DetailedProfileWorkflow.WORKFLOW_QUICK_PROFILE));
        flBudgetContainer.setVisibility(View.VISIBLE);
        flBudgetContainerText.setVisibility(View.INVISIBLE);
        if (likedUser.isPossibleMatch() && UserProfileManager.getInstance().getSex() == Sex.FEMALE) {
            flBudgetContainer.setIcon(UtilityClass.getStarIconForRating(likedUser.getPoints()));
            flBudgetContainer.setIconSize(finalWarningSignBaseSize);

        }
    }

    private void checkStackReady(boolean restoreCard) {
        // releaseResources nulls these lists, so they are recreated here before use.
        if (stackCards == null) stackCards = new ArrayList<>();
        if (spareCards == null) spareCards = new ArrayList<>();
        if (loadingUserIds == null) loadingUserIds = new ArrayList<>();
        if (pendingUsers == null) pendingUsers = new ArrayList<>();
        // Ready means enough cards exist to fill the visible stack, or nothing more will ever
        // arrive.
        if ((stackCards.size() + spareCards.size() >= visibleCardCount) || (!hasMoreUsers && spareCards.size() == 0 && loadingUserIds.size() == 0 && pendingUsers.size() == 0)) {
            // Only a shown loading view is replaced; without it the stack is already on screen and
            // is left alone.
            if (loadingShown) {
                // refill the stack of cards with the ready views from the reserved set
                refreshCardStack(restoreCard);
                hideLoadingGif();
            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        // Any returning activity closes the progress and share dialogs first.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (pendingDialog != null) {
            pendingDialog.dismiss();
        }
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back from the app store hides the update panel, as if the user had chosen later.
        if (requestCode == requestCodeMarket) {
            updateTMOlater();
            return;
        }
        // Result codes 51, 52 and 53 replay a choice on the current card after a short delay: 51
        // likes, 52 dislikes, 53 likes and then opens the chat.
        switch (resultCode) {
            case 51:
            case 52:
            case 53:
                final int finalResultCode = resultCode;
                // The delay comes from an integer resource, in milliseconds, before the card
                // action runs.
                long loadingDelay = getResources().getInteger(R.integer.milliseconds_short);
                Runnable mTask = new Runnable() {
                    @Override
                    public void run() {
                        if (currentCard != null) {
                            if (finalResultCode == 51) {
                                currentCard.like();
                            } else if (finalResultCode == 52) {
                                currentCard.dislike();
                            }
                            // open the chat once the like is handled
                            else {
                                // openChatPending is consumed by onCardPassed, which then opens
                                // the chat instead of sending addLike.
                                openChatPending = true;
                                currentCard.like();
                            }
                        }
                    }
                };
                Handler mRevealHandler = new Handler();
                mRevealHandler.postDelayed(mTask, loadingDelay);
                break;
        }
    }

    /**
     * displays the loading GIF
     */
    private void showLoadingGif() {
        // Shown at most once at a time and never while inactive; hideLoadingGif clears the flag.
        if (!loadingShown && active) {
            loadingShown = true;
            // hide the swipeview controls
            flContainer.setVisibility(View.INVISIBLE);
            // animated gif
            llAnimatedGIFWhotecontainer.setVisibility(View.VISIBLE);
            llAnimatedGIFcontainer.setBackgroundResource(R.drawable.loading_gif_background);
            llAnimatedGIFcontainer.setAlpha(0.8f);
            // set gif width to make it always centered
            ivAnimatedGIFView.getLayoutParams().width = (int) (0.9 * UtilityClass.getScreenWidth(getActivity()));
            // set image
            ivAnimatedGIFView.setImageResource(R.drawable.loading_gif);
            // set the font of the label beneath the icon
            Typeface lbltextTypeface = Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(fontAssetId));
            tvAnimatedGIF.setTypeface(lbltextTypeface);
        }
    }

    /**
     * hides the loading GIF
     */
    private void hideLoadingGif() {
        // The flag is cleared first so a later showLoadingGif can show the animation again.
        loadingShown = false;
        if (llAnimatedGIFWhotecontainer != null) {
            llAnimatedGIFWhotecontainer.setVisibility(View.INVISIBLE);
        }
        if (ivAnimatedGIFView != null) {
            // The animation bitmap is recycled and the image cleared to free its memory while
            // hidden.
            UtilityClass.recycleImageBitmap(ivAnimatedGIFView);
            ivAnimatedGIFView.setImageResource(0);
        }
        if (flContainer != null && active) {
            flContainer.setVisibility(View.VISIBLE);
        }
        // Every hide reports a screen view for the swipe screen to the backend.
        new BackendCalls().trackScreen(getActivity(), null, Constant.SWIPE_VIEW_SCREEN, 3000);
    }

    /**
     * displays the no more profiles screen
     */
    private void showNoMoreProfiles() {
        // Hides the loading view first, since both overlays share the same area.
        hideLoadingGif();
        if (llNoMoreProfileContainer == null)
            llNoMoreProfileContainer = (LinearLayout) getActivity().findViewById(R.id.llNoMoreProfileContainer);
        llNoMoreProfileContainer.setVisibility(View.VISIBLE);
        if (llNoMoreProfileContainer == null) return;
        // The end panel copies the main container's height so it covers the whole swipe area.
        if (flMainContainer != null)
            llNoMoreProfileContainer.getLayoutParams().height = flMainContainer.getLayoutParams().height;
        // Tapping anywhere on the panel opens the user settings screen.
        llNoMoreProfileContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeDatePreferences();
            }
        });
        int width = UtilityClass.getScreenWidth(getContext());
        int contentWidth = (int) (width * textWidthRatio);
        if (llNoMoreProfileContainer != null)
            llNoMoreProfileContainer.getLayoutParams().width = width;
        if (tvNoMoreProfileTitle != null)
            tvNoMoreProfileTitle.getLayoutParams().width = width;
        if (tvNoMoreProfileButtonTitle != null)
            tvNoMoreProfileButtonTitle.getLayoutParams().width = width;
        Typeface typefaceNoPeople = Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(fontAssetId));
        // One size, fitted to the no-more-profiles text at 80% of the screen width and at most
        // titleMaxSize, is used for both title and button label.
        int textSizeNoPeople = UtilityClass.fitTextSizeWithPaint(getString(R.string.no_more_profiles_text), contentWidth, titleMaxSize, typefaceNoPeople);
        // A failed reload replaces the title with the empty-result text; only a normal end of
        // profiles is tracked.
        if (reloadFailed) {
            if (tvNoMoreProfileTitle != null)
                tvNoMoreProfileTitle.setText(getString(R.string.no_more_profiles_empty));
        } else {
            UtilityClass.trackUserAction(getContext(), Constant.TRACK_NO_MORE_PROFILES);
        }
        if (tvNoMoreProfileButtonTitle != null)
            UtilityClass.applyFontToTextView(tvNoMoreProfileButtonTitle, typefaceNoPeople, textSizeNoPeople);
        if (tvNoMoreProfileTitle != null)
            UtilityClass.applyFontToTextView(tvNoMoreProfileTitle, typefaceNoPeople, textSizeNoPeople);
        // set size and margin of the button
        int iconSize = (int) (UtilityClass.getScreenWidth(getContext()) * 0.15);
        if (ibNoMoreProfileButton != null)
            UtilityClass.setLayoutSize(ibNoMoreProfileButton, iconSize, iconSize);
        // Example: a 1080 pixel screen gives a 162 pixel button, a 121 pixel top margin and a 27
        // pixel bottom margin.
        int spacing = (int) (0.75 * iconSize);
        if (ibNoMoreProfileButton != null)
            UtilityClass.setLinearMargins(ibNoMoreProfileButton, 0, spacing, 0, iconSize / 6);
        if (flContainer != null)
            flContainer.setVisibility(View.GONE);
        // Deactivating also stops the poller: WeakRunnable.run returns early and the runnable is
        // stopped here.
        active = false;
        if (sRunnable != null) sRunnable.stop();
    }

    /**
     * updates and displays the cannot like screen
     */
    private void showCannotLikeScreen() {
        // The first call sizes icons and texts; later calls only make the prepared screen visible.
        if (!loginScreenInflated) {
            llPleaseLoginMainContainer.setBackgroundColor(Color.WHITE);
            double width = UtilityClass.getScreenWidth(getActivity());
            // Example on a 1080 pixel screen: the oh-no icon is 432 pixels and the two button
            // icons are 291 pixels.
            int ohNoIconSize = (int) (width * ohNoIconRatio);
            int altServiceIconSize = (int) (width * facebookIconRatio);
            UtilityClass.setLayoutSize(ivPleaseLoginOhNoIcon, ohNoIconSize, ohNoIconSize);
            UtilityClass.setLayoutSize(ibPleaseLoginBtnFacebookIcon, altServiceIconSize, altServiceIconSize);
            UtilityClass.setLayoutSize(ibPleaseLoginBtnPreviewIcon, altServiceIconSize, altServiceIconSize);
            Typeface typefaceTitle = Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(titleFontId));
            Typeface typefaceBody = Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(bodyFontId));
            Typeface typefaceBody2 = Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(bodyFontId2));
            // Each text is fitted to its own width (icon width, 80% or 35% of the screen) and
            // maximum size.
            final int ohNoMsgTextSize = UtilityClass.fitTextSizeWithPaint(getString(R.string.pleaselogin_ohno_msg), ohNoIconSize, titleMaxSize, typefaceTitle);
            final int ohNoErrorMsgTextSize = UtilityClass.fitTextSizeWithPaint(getString(R.string.pleaselogin_errormsg), (int) (width * textWidthRatio), subtitleMaxSize, typefaceBody);
            final int textSizeButton2Line = UtilityClass.fitTextSizeWithPaint(getString(R.string.pleaselogin_previewbtn_text), (int) (width * subtextRatio), buttonMaxSize, typefaceBody2);
            UtilityClass.applyFontToTextView(tvPleaseLoginOhNoMsg, typefaceTitle, ohNoMsgTextSize);
            UtilityClass.applyFontToTextView(tvPleaseLoginCannotLike, typefaceBody, ohNoErrorMsgTextSize);
            UtilityClass.applyFontToTextView(tvPleaseLoginBtnPreviewMsg, typefaceBody2, textSizeButton2Line);
            UtilityClass.applyFontToTextView(tvPleaseLoginBtnFacebookMsg, typefaceBody2, textSizeButton2Line);
            // measure(0, 0) measures without constraints, giving the natural text heights used
            // below.
            tvPleaseLoginOhNoMsg.measure(0, 0);
            tvPleaseLoginCannotLike.measure(0, 0);
            tvPleaseLoginBtnPreviewMsg.measure(0, 0);
            int totalItemsHeight = ohNoIconSize + altServiceIconSize + tvPleaseLoginOhNoMsg.getMeasuredHeight() + tvPleaseLoginCannotLike.getMeasuredHeight() + tvPleaseLoginBtnPreviewMsg.getMeasuredHeight();
            // The free height is split in fifths; example: cardHeight 1444 and items of 1144
            // pixels give margins of 60, with 120 above the buttons.
            int margin = (cardHeight - totalItemsHeight) / 5;
            UtilityClass.setLinearMargins(ivPleaseLoginOhNoIcon, 0, margin, 0, 0);
            UtilityClass.setLinearMargins(tvPleaseLoginOhNoMsg, 0, margin, 0, 0);
            UtilityClass.setLinearMargins(llPleaseLoginBtnContainer, 0, margin * 2, 0, 0);
            UtilityClass.setLinearMargins(tvPleaseLoginBtnPreviewMsg, 0, 15, 0, 0);
            UtilityClass.setLinearMargins(tvPleaseLoginBtnFacebookMsg, 0, 15, 0, 0);
            llPleaseLoginMainContainer.setVisibility(View.VISIBLE);
            llPleaseLoginMainContainer.bringToFront();
            loginScreenInflated = true;
        } else {
            llPleaseLoginMainContainer.setVisibility(View.VISIBLE);
            llPleaseLoginMainContainer.bringToFront();
        }
        // The card container is hidden and disabled while the screen is up.
        flContainer.setVisibility(View.INVISIBLE);
        flContainer.setEnabled(false);
    }


    private void showCannotLikeMessage() {
        // Reuses the cannot-like screen with the login error text and dims and disables the
        // preview option.
        showCannotLikeScreen();
        tvPleaseLoginCannotLike.setText(getString(R.string.pleaselogin_loginerror_text));
        ibPleaseLoginBtnPreviewIcon.setAlpha(0.5f);
        ibPleaseLoginBtnPreviewIcon.setEnabled(false);
        tvPleaseLoginBtnPreviewMsg.setAlpha(0.5f);
    }

    /**
     * lays out the flip clock, then starts the flip clock widget
     */
    private void setupFlipClock() {
        // The countdown only applies to logged-in users whose subscription is not expired.
        if (!UserProfileManager.getInstance().isLoggedIn() || UserProfileManager.getInstance().isSubscriptionExpired()) return;
        Date expireDate = UtilityClass.parseDate(DatabaseConstantVariable.getInstance().getTmoStartingDate());
        long dateDiff = expireDate.getTime() - new Date().getTime();
        // Example: 36 hours left gives 1 day; 12 hours past gives floor(-0.5) = -1, so the live
        // dialog path is taken.
        int remainingDays = (int) Math.floor(dateDiff / (24d * 60 * 60 * 1000));
        if (remainingDays < 0) {
            if (mFlipClock != null) showTmoLiveDialog();
            return;
        }
        // hideFlipClock nulls these fields, so the views are looked up again from flMainContainer.
        if (mFlFlipClockContainer == null)
            mFlFlipClockContainer = (FrameLayout) flMainContainer.findViewById(R.id.fl_FlipClockContainer);
        if (mTvTMOStarting == null)
            mTvTMOStarting = (TextView) flMainContainer.findViewById(R.id.tvTMOStarting);
        if (mFlipClock == null)
            mFlipClock = (WidgetFlipClock) flMainContainer.findViewById(R.id.flipClock);
        mFlFlipClockContainer.setVisibility(View.VISIBLE);
        // adjust width
        Typeface headingOnMainScreen = Typeface.createFromAsset(getContext().getAssets(), getResources().getString(clockFontId));
        int totalWidth = (int) (UtilityClass.getScreenWidth(getContext()) * clockRatio);
        int clockHeight = 0;
        // The heading is fitted to 60% of the screen width, capped at 70 and raised to at least
        // 30.
        int tmoLineTtextSize = UtilityClass.fitTextSizeWithPaint(mTvTMOStarting.getText().toString(), totalWidth, clockMaxSize, headingOnMainScreen);
        tmoLineTtextSize = Math.max(tmoLineTtextSize, 30);
        UtilityClass.applyFontToTextView(mTvTMOStarting, headingOnMainScreen, tmoLineTtextSize);
        mFlipClock.withEndDate(expireDate)
                .start();
        // The separators are sized to 3% of the content height, with a size cap of 200.
        clockHeight = (int) (UtilityClass.getContentHeight(getContext()) * 0.03);
        int timerSize = UtilityClass.fitTextSizeToHeight(":", clockHeight, 200, headingOnMainScreen);
        UtilityClass.applyFontToTextView(mFlipClock.separatorFirst, headingOnMainScreen, timerSize);
        UtilityClass.applyFontToTextView(mFlipClock.separatorSecond, headingOnMainScreen, timerSize);
        // Tapping the countdown shows the not-live-yet advert unless one is already showing.
        mFlFlipClockContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // show the advert when the countdown banner is clicked
                if (tmoAdvertDialog == null || !tmoAdvertDialog.isShown) {
                    if (tmoAdvertDialog != null) tmoAdvertDialog.dismiss();
                    tmoAdvertDialog = TMOAdvertDialog.newInstance(UserProfileManager.getInstance().getUserType(), AdvertsType.TMO_NOT_LIVE_YET, true);
                    tmoAdvertDialog.show(getFragmentManager(), TMOAdvertDialog.class.getName());
                }
            }
        });
        // The observer is removed only by deleteObservers in releaseResources.
        FlipClockOverObservable.getInstance().addObserver(this);
    }

    @Override
    public void update(Observable o, Object arg) {
        showTmoLiveDialog();
    }

    /**
     * displays the dialog (or a notification in the background) announcing that the app is live; hides the flip clock
     */
    public void showTmoLiveDialog() {
        // The dialog is created once per instance; tmoLiveDialog is never reset here, so later
        // calls only hide the clock.
        if (tmoLiveDialog == null) {
            tmoDialogPending = false;
            if (getActivity() != null) {
                // When the app is not visible, a notification goes out and onResume retries the
                // dialog through tmoDialogPending.
                if (MyLifecycleHandler.isVisible() && MyLifecycleHandler.inForeground) {
                    tmoLiveDialog = TMOIsLiveDialog.newInstance();
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    tmoLiveDialog.show(fm, TMOIsLiveDialog.class.getName());
                } else {
                    UtilityClass.showNotification(getActivity(), getString(R.string.app_is_live_message), null);
                    tmoDialogPending = true;
                }
            }
        }
        // The clock is hidden even when no dialog is shown.
        hideFlipClock();
    }

    public void hideFlipClock() {
        // Stops the clock and nulls its views so setupFlipClock starts from a fresh lookup.
        if (mFlipClock != null) {
            mFlipClock.stop();
        }
        if (mFlFlipClockContainer != null) {
            mFlFlipClockContainer.setVisibility(View.GONE);
        }
        mFlipClock = null;
        mFlFlipClockContainer = null;
        mTvTMOStarting = null;
    }

    public void showInviteFriends() {
        UtilityClass.trackUserAction(getContext(), Constant.TRACK_INVITE_FRIENDS_SHOWN);
        // When the not-enough-users panel is visible it is hidden and the invite panel keeps the
        // layout showNotEnoughUsers gave it; otherwise the invite panel is laid out here.
        if (m_ll_NotEnoughUser.getVisibility() == View.VISIBLE) {
            m_ll_NotEnoughUser.setVisibility(View.GONE);
        } else {
            layoutDialogPanel(m_tv_InviteFriendsTitle, m_tv_InviteFriendsSubTitle, m_bt_InviteFriends_Invite, m_bt_InviteFriends_Continue, m_bt_InviteFriends_ChangeLocation, m_tv_InviteFriendsOr, 0.5);
            m_tv_InviteFriendsTitle.setText(R.string.not_enough_members_title);
        }
        try {
            // The views are looked up again from the activity if the bound fields were cleared.
            if (m_ll_InviteFriends == null)
                m_ll_InviteFriends = (LinearLayout) getActivity().findViewById(R.id.ll_InviteFriends);
            if (flContainer == null)
                flContainer = (FrameLayout) getActivity().findViewById(R.id.flContainer);
            m_ll_InviteFriends.setVisibility(View.VISIBLE);
            flContainer.setVisibility(View.GONE);
            flContainer.setClickable(false);
        } catch (Exception ex) {

        }
    }

    public void showNotEnoughUsers() {
        // Both panels are laid out here, so the invite panel is ready if the interest registration
        // succeeds.
        layoutDialogPanel(m_tv_NotEnoughUserTitle, m_tv_NotEnoughUserSubtitle, m_bt_NotEnoughUser_Register, m_bt_NotEnoughUser_Continue, m_bt_NotEnoughUser_ChangeLocation, m_tv_NotEnoughUserOr, 0.6);
        layoutDialogPanel(m_tv_InviteFriendsTitle, m_tv_InviteFriendsSubTitle, m_bt_InviteFriends_Invite, m_bt_InviteFriends_Continue, m_bt_InviteFriends_ChangeLocation, m_tv_InviteFriendsOr, 0.5);
        UtilityClass.trackUserAction(getContext(), Constant.TRACK_NOT_ENOUGH_USERS_SHOWN);
        // The panel replaces the card container and takes over its clicks.
        m_ll_NotEnoughUser.setVisibility(View.VISIBLE);
        flContainer.setVisibility(View.GONE);
        flContainer.setClickable(false);
    }

    @OnClick
    public void registerInterest() {
        UtilityClass.trackUserAction(getContext(), Constant.TRACK_REGISTER_INTEREST);
        // The receiver is registered before the request so that the reply switches to the invite
        // panel.
        UtilityClass.registerLocalReceiver(getActivity(), interestReceiver, "/register_user_interest");
        new BackendCalls().registerUserInterest(getActivity());
    }

    @OnClick
    public void continueWithoutRegisteringInterest() {
        m_ll_NotEnoughUser.setVisibility(View.GONE);
        m_ll_InviteFriends.setVisibility(View.GONE);
        // The card container returns only when the end-of-profiles panel is not shown.
        if (llNoMoreProfileContainer.getVisibility() != View.VISIBLE) {
            flContainer.setVisibility(View.VISIBLE);
            flContainer.setClickable(true);
        }
    }

    @OnClick
    public void inviteFriends() {
        String friendInviteMessageText = getResources().getString(R.string.custom_sms_input_text);
        UtilityClass.trackUserAction(getContext(), Constant.TRACK_INVITE_FRIENDS);
        // The returned dialog is dismissed by onActivityResult or onResume.
        pendingDialog = UtilityClass.sharePromoCode(getActivity(), UserProfileManager.getInstance().getPromoCode(), friendInviteMessageText);
    }

    @OnClick
    public void continueWithoutInvitingFriend() {
        m_ll_NotEnoughUser.setVisibility(View.GONE);
        m_ll_InviteFriends.setVisibility(View.GONE);
        if (llNoMoreProfileContainer.getVisibility() != View.VISIBLE) {
            flContainer.setVisibility(View.VISIBLE);
            flContainer.setClickable(true);
        }
    }

    @OnClick
    public void changeLocation() {
        startActivity(new Intent(getActivity(), ChangeLocationActivity.class));
        getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    @OnClick
    public void changeLocation2() {
        changeLocation();
    }

    @OnClick
    public void doNothing() {

    }

    @OnClick
    public void doNothing2() {

    }

    private void layoutDialogPanel(TextView m_tv_InviteFriendsTitle, TextView m_tv_InviteFriendsSubTitle, Button m_bt_InviteFriends_Invite, Button m_bt_InviteFriends_Continue, Button additionalButton, TextView ll_Or_Content, double inviteFriendScale) {
        // Despite the invite-friends parameter names, this lays out all three panels; the last two
        // arguments may be null for the update panel.
        TextView[] labels = new TextView[]{m_tv_InviteFriendsTitle};
        TextView[] bodyLabels = new TextView[]{m_tv_InviteFriendsSubTitle};
        Button[] buttons;
        // With no additional button only two buttons are sized, and the or-label below is left
        // untouched.
        if (additionalButton == null) {
            buttons = new Button[]{m_bt_InviteFriends_Invite, m_bt_InviteFriends_Continue};
        } else {
            buttons = new Button[]{m_bt_InviteFriends_Invite, m_bt_InviteFriends_Continue, additionalButton};
        }
        String[] titleCandidates = new String[labels.length];
        String[] bodyCandidates = new String[bodyLabels.length];
        String[] buttonCandidates = new String[buttons.length];
        for (int k = 0; k < labels.length; ++k) titleCandidates[k] = labels[k].getText().toString();
        for (int k = 0; k < bodyLabels.length; ++k)
            bodyCandidates[k] = bodyLabels[k].getText().toString();
        for (int k = 0; k < buttons.length; ++k) buttonCandidates[k] = buttons[k].getText().toString();
        final double screenWidth = UtilityClass.getScreenWidth(getContext());
        // Buttons are 80% of the screen width; example: 1080 pixels give 864.
        final int finalWidth = (int) (screenWidth * 0.8d);
        final Typeface tf = Typeface.createFromAsset(getContext().getAssets(), getResources().getString(R.string.font_amaranth));
        final String titleMaxValue = UtilityClass.findWidestLine(titleCandidates, 100, tf);
        // The content height is the base for the label height and the subtitle margin below.
        final double commonPadding = UtilityClass.getContentHeight(getContext());
        final String bodyMaxValue = UtilityClass.findWidestLine(bodyCandidates, 100, tf);
        final String buttonMaxValue = UtilityClass.findWidestLine(buttonCandidates, 100, tf);
        // The title size is first fitted to 70% of the screen width, then reduced to fit 2.5% of
        // the content height.
        final int preliminaryLabelSize = UtilityClass.fitTextSizeWithPaint(titleMaxValue, (int) (screenWidth * 0.7d), 100, tf);
        final int labelTextSize = UtilityClass.fitTextSizeToHeight(titleMaxValue, (int) (0.025d * commonPadding), preliminaryLabelSize, tf);
        final int bodyTextSize = UtilityClass.fitTextSizeWithPaint(bodyMaxValue, (int) (screenWidth * 0.85d), 100, tf);
        // Example: 864 pixel buttons with scale 0.5 fit the widest button label into 432 pixels.
        final int buttonTextSize = UtilityClass.fitTextSizeWithPaint(buttonMaxValue, (int) (finalWidth * inviteFriendScale), 100, tf);
        UtilityClass.applyFontToTextViews(labels, tf, labelTextSize);
        UtilityClass.applyFontToTextViews(bodyLabels, tf, bodyTextSize);
        UtilityClass.applyFontToButtons(buttons, tf, buttonTextSize);
        // Button spacing is twice the height of a two-line sample text at the button size.
        final int buttonHeight = (int) (UtilityClass.measureTextBlockHeight("AAA\nAAA", buttonTextSize, tf) * 2);
        for (int k = 0; k < buttons.length; ++k) {
            buttons[k].getLayoutParams().width = finalWidth;
        }
        // Example: content height 1800 gives a subtitle top margin of (int)(288) / 3 = 96 pixels.
        UtilityClass.setLinearMargins(m_tv_InviteFriendsSubTitle, 0, (int) (0.16 * commonPadding) / 3, 0, buttonHeight / 2);
        UtilityClass.setLinearMargins(m_bt_InviteFriends_Continue, 0, buttonHeight / 2, 0, 0);
        if (additionalButton != null) {
            UtilityClass.setLinearMargins(ll_Or_Content, 0, (int) (buttonHeight * 0.5), 0, (int) (buttonHeight * 0.5));
            additionalButton.setBackgroundResource(UtilityClass.getUserTypeBannerRes(UserProfileManager.getInstance().getUserType()));
            UtilityClass.applyFontToTextView(ll_Or_Content, tf, labelTextSize);
        }
        // Button backgrounds follow the current user's type.
        m_bt_InviteFriends_Invite.setBackgroundResource(UtilityClass.getUserTypeBannerRes(UserProfileManager.getInstance().getUserType()));
        m_bt_InviteFriends_Continue.setBackgroundResource(UtilityClass.getUserTypeBannerRes(UserProfileManager.getInstance().getUserType()));
    }

    public void showUpdateTmo() {
        // The update panel has no third button and no or-label, so both are passed as null.
        layoutDialogPanel(m_tv_updateTMOTitle, m_tv_updateTMOSubTitle, m_bt_updateTMO_now, m_bt_updateTMO_later, null, null, 0.6);
        m_ll_updateTMO.setVisibility(View.VISIBLE);
        flContainer.setVisibility(View.GONE);
        flContainer.setClickable(false);
    }

    @OnClick
    public void updateTMOnow() {
        String appUrl = DatabaseConstantVariable.getInstance().getAndroidStore();
        final String LINK_TO_PLAY_STORE = "https://play.google.com/store/apps/details?id=";
        // The store URL prefix is stripped to leave the package name for the market URI.
        String appPackageName = appUrl.replace(LINK_TO_PLAY_STORE, "");
        try {
            // The market intent uses requestCodeMarket so the return hides the update panel;
            // without a market app the web URL opens instead.
            startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)), requestCodeMarket);
            pendingDialog = UtilityClass.createImageDialog(getActivity(), 0);
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl)));
        }
    }

    @OnClick
    public void updateTMOlater() {
        m_ll_updateTMO.setVisibility(View.GONE);
        // The card container returns only when neither the invite nor the not-enough-users panel
        // is shown.
        if (m_ll_InviteFriends.getVisibility() == View.GONE && m_ll_NotEnoughUser.getVisibility() == View.GONE) {
            flContainer.setVisibility(View.VISIBLE);
            flContainer.setClickable(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The current card is marked unbound while paused.
        if (currentCard != null) currentCard.isBound = false;
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips the work once releaseResources has nulled the main container.
        if (flMainContainer != null) {
            if (pendingDialog != null) {
                pendingDialog.dismiss();
            }
            resumed = true;
            if (tmoDialogPending) showTmoLiveDialog();
            // Pages are requested only after a backend reply has arrived and not on the resume
            // right after creation.
            if (hasMoreUsers && !firstLoad && receivedBroadcast) requestMoreProfiles();
            firstLoad = false;
            // The clock is rebuilt on every resume so the remaining time and the live check are
            // current.
            hideFlipClock();
            setupFlipClock();
        }
        if (swipeHelpDialog != null) swipeHelpDialog.dismiss();
    }

    @Override
    public void onDestroy() {
        if (currentCard != null) currentCard.isBound = false;
        // Releasing before super.onDestroy lets the unregister calls use the context while it is
        // still available.
        releaseResources();
        super.onDestroy();
        resumed = false;
    }

    @Override
    public void onDetach() {
        if (currentCard != null) currentCard.isBound = false;
        super.onDetach();
        try {
            // Sets the support Fragment's private mChildFragmentManager field to null through
            // reflection; a missing or inaccessible field becomes a RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public void releaseResources() {
        // Each receiver is unregistered in its own try, so one failure does not skip the others.
        try {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(interestReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        try {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(loadReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        try {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(filterReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        try {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(likeReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        try {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(removeLikeReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // Cards are released from Picasso's cache and the lists cleared before being nulled below.
        if (spareCards != null) recycleCards(spareCards);
        if (stackCards != null) recycleCards(stackCards);
        // Stops polling and interrupts the location wait thread, which then ends without sending
        // its request.
        if (sRunnable != null) sRunnable.stop();
        if (backendThread != null) backendThread.interrupt();
        active = false;
        if (olderCard != null) olderCard.recycle();
        if (previousCard != null) previousCard.recycle();
        if (currentCard != null) currentCard.recycle();
        if (nextCard != null) nextCard.recycle();
        if (usersById != null) usersById.clear();
        if (bitmapsById != null) bitmapsById.clear();
        if (recentUserIds != null) recentUserIds.clear();
        // Static fields are reset so the next instance's startPolling creates a new handler and
        // runnable.
        sRunnable = null;
        sHandler = null;
        loadingDialog = null;
        usersById = null;
        bitmapsById = null;
        recentUserIds = null;
        // Nulling the lists makes late callbacks such as loadMoreUsers, addCardToStack and
        // MainUserPictureLoader return early.
        pendingUsers = null;
        spareCards = null;
        stackCards = null;
        pictureLoaders = null;
        flContainer = null;
        flMainContainer = null;
        ibGoBackOneProfile = null;
        ibShowHelpSwipeView = null;
        ivAnimatedGIFView = null;
        llAnimatedGIFWhotecontainer = null;
        llAnimatedGIFcontainer = null;
        llNoMoreProfileContainer = null;
        tvNoMoreProfileTitle = null;
        ibNoMoreProfileButton = null;
        tvNoMoreProfileButtonTitle = null;
        llPleaseLoginMainContainer = null;
        ivPleaseLoginOhNoIcon = null;
        tvPleaseLoginOhNoMsg = null;
        tvPleaseLoginCannotLike = null;
        llPleaseLoginBtnContainer = null;
        ibPleaseLoginBtnPreviewIcon = null;
        tvPleaseLoginBtnPreviewMsg = null;
        ibPleaseLoginBtnFacebookIcon = null;
        tvPleaseLoginBtnFacebookMsg = null;
        matchedUser = null;
        // Removes every observer from the shared countdown observable, not only this fragment.
        FlipClockOverObservable.getInstance().deleteObservers();
        if (mFlFlipClockContainer != null) {
            mFlFlipClockContainer.setOnClickListener(null);
        }
        if (mFlipClock != null) {
            mFlipClock.stop();
        }
        mFlipClock = null;
        mFlFlipClockContainer = null;
        mTvTMOStarting = null;
        // clear the user profiles stack
        UserProfileManager.getInstance().clearCachedUsers();
        System.gc();
    }

    public void recycleCards(List<CardView> cards) {
        // Each card's main photo URL is invalidated in Picasso's cache before the list is cleared.
        for (CardView card : cards) {
            Picasso.with(getContext().getApplicationContext())
                    .invalidate(card.user.getPhoto());
        }
        if (cards != null) cards.clear();
    }

    public void grantFemaleBonus() {
        // Only female users get the note, and only they set the flag that stops refreshCardStack
        // from calling this again.
        if (UserProfileManager.getInstance().getSex() == Sex.FEMALE) {
            UserProfileManager.getInstance().setSawPotentialMatchNote(true);
            UtilityClass.showMessageAndGetDuration(getActivity(), getResources().getString(R.string.female_take_me_out_possible_match));
        }
    }

    public CardView.CardActionListener createCardListener() {
        // The fragment's onCardLiked handles a dislike (removeLike) and onCardPassed a like
        // (addLike), so each callback calls the fragment method of the other name.
        CardView.CardActionListener listener = new CardView.CardActionListener() {
            int cardLayoutResource = fontAssetId;

            @Override
            public void onCardClicked() {
                // A card tap passes true, so openCurrentProfile opens the full profile activity.
                openCurrentProfile(true);
            }

            @Override
            public void onCardDisliked() {
                SwipeViewFragment.this.onCardLiked();
            }

            @Override
            public void onCardLiked() {
                onCardPassed();
            }

            @Override
            public void onNonPremiumLike() {
                showCannotLikeScreen();
            }

            @Override
            public void onCardSwiped() {
                // Each swipe checks whether the stack has run out or needs the loading view.
                checkEndOfStack();
            }

            @Override
            public void onWarningSignClicked() {
                // Opens the budget dialog in mode 2 for the current card's user, unless one is
                // showing.
                if (budgetInfoDialog == null || budgetInfoDialog.getDialog() == null || !budgetInfoDialog.getDialog().isShowing()) {
                    budgetInfoDialog = SwipeBudgetInformationDialog.newInstance(currentCard.user, 2, currentCard.cachedBitmap, DetailedProfileWorkflow.WORKFLOW_QUICK_PROFILE, UserProfileManager.getInstance().getUserType(), null);
                    budgetInfoDialog.show(getFragmentManager(), SwipeBudgetInformationDialog.class.getName());
                }
            }

            @Override
            public void onLikeNotAllowed() {
                // A new out-of-likes dialog is created only when none is showing.
                if (outOfLikesDialog == null || outOfLikesDialog.getDialog() == null || !outOfLikesDialog.getDialog().isShowing()) {
                    outOfLikesDialog = OutOfLikesDialog.newInstance(true);
                    outOfLikesDialog.show(getFragmentManager(), OutOfLikesDialog.class.getName());
                }
            }

            @Override
            public void onSwipeNotAllowed() {
                // Swipes refused by the card lead to the profile setup dialog.
                showSetupProfile();
            }
        };
        return listener;
    }

    public void showSetupProfile() {
        // A new setup dialog is created only when none is showing.
        if (setupProfileDialog == null || setupProfileDialog.getDialog() == null || !setupProfileDialog.getDialog().isShowing()) {
            setupProfileDialog = SetupYourProfileDialog.newInstance();
            setupProfileDialog.show(getFragmentManager(), SetupYourProfileDialog.class.getName());
        }
    }

    /**
     * Picasso target for one card: the bitmap goes into the card, then the card joins stackCards
     * or spareCards, and the loader releases its references through unregister.
     */
    public class MainUserPictureLoader implements Target {
        private CardView card;
        private User user;

        public MainUserPictureLoader(CardView card, User user) {
            super();
            this.card = card;
            this.user = user;
        }

        @Override
        public void onBitmapLoaded(final Bitmap result, final Picasso.LoadedFrom arg1) {
            // A null bitmap is handled like a failed load.
            if (result == null) {
                onPictureFailed();
                return;
            }
            // The user stops counting as loading, which lets fillCardStack start another card.
            if (user != null)
                loadingUserIds.remove(user.getUserId());
            // load the main picture into the card and add the card to the stack
            if (card != null && card.ivUserPicture != null) {
                card.ivUserPicture.setImageBitmap(result);
                card.cachedBitmap = result;
                card.ivUserPicture.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Duplicates, and loads finishing after releaseResources, are dropped without
                // being added.
                if (loadedUserIds == null || loadedUserIds.contains(user.getUserId()) || stackCards == null) {
                    unregister();
                    return;
                }
                int size = stackCards.size();
                // Fewer than five stacked cards puts the card on screen; otherwise it waits as a
                // spare.
                if (size < visibleCardCount) {
                    addCardToStack(card, size);
                } else {
                    spareCards.add(card);
                }
                // May hide the loading view and rebind the stack now that another card is ready.
                checkStackReady(true);
                loadedUserIds.add(user.getUserId());
            }
            unregister();
        }

        @Override
        public void onPrepareLoad(Drawable arg0) {

        }

        @Override
        public void onBitmapFailed(Drawable arg0) {
            onPictureFailed();
        }

        public void onPictureFailed() {
            if (user != null)
                loadingUserIds.remove(user.getUserId());
            if (card != null && card.ivUserPicture != null)
                card.ivUserPicture.setImageDrawable(null);
            // loading the picture failed; let the user be processed again later, or dismiss it if it has failed too many times
            if (user != null) {
                // A second failure for the same user, or any failure once ten users have failed,
                // sends removeLike and gives up on the user; otherwise the user is unmarked as
                // seen so a later merge can queue it again.
                if ((failedUserIds.contains(user.getUserId()) || failedUserIds.size() >= 10)) {
                    // give up on the profile and notify the backend
                    new BackendCalls().removeLike(getActivity(), user, false, 0);
                } else {
                    failedUserIds.add(user.getUserId());
                    if (seenUserIds != null)
                        seenUserIds.remove(user.getUserId());
                }
            }
            // A failed load can be the last pending one, so the stack is checked for readiness
            // too.
            checkStackReady(true);
            card = null;
            user = null;
            unregister();
        }

        public void unregister() {
            // Leaving pictureLoaders allows the loader to be garbage collected once Picasso drops
            // it.
            if (pictureLoaders != null && pictureLoaders.contains(this)) {
                pictureLoaders.remove(this);
            }
            card = null;
            user = null;
        }
    }

    /**
     * Static, holding the fragment through a WeakReference, so the static handler does not keep a
     * destroyed fragment alive.
     */
    private static final class WeakRunnable extends StoppableRun {
        private final WeakReference<SwipeViewFragment> fragmentRef;

        protected WeakRunnable(SwipeViewFragment mSwipeViewFragment) {
            fragmentRef = new WeakReference<>(mSwipeViewFragment);
        }

        @Override
        public void run() {
            // Returning without reposting ends the polling loop once the fragment is gone or
            // inactive.
            if (fragmentRef == null || fragmentRef.get() == null || !fragmentRef.get().active)
                return;
            try {
                periodicCheck();
                // Reposts itself every 90 seconds while resumed and every 600 seconds otherwise.
                sHandler.postDelayed(this, (fragmentRef.get().resumed ? 90 * 1000 : 600 * 1000));
            } catch (Exception any) {
                any.printStackTrace();
            }
        }

        public void periodicCheck() {
            // In order: a failed reload shows the end screen, otherwise pages are requested after
            // the first reply while more users exist, otherwise waiting users become cards,
            // otherwise the stack is checked without repositioning the current card.
            if (fragmentRef.get().resumed) {
                // check if the no more profiles view needs to be shown
                if (fragmentRef.get().reloadFailed) {
                    fragmentRef.get().showNoMoreProfiles();
                } else {
                    // refill card stack if needed
                    if (fragmentRef.get().hasMoreUsers && fragmentRef.get().receivedBroadcast)
                        fragmentRef.get().requestMoreProfiles();
                    else if (SwipeViewFragment.maxCards > fragmentRef.get().spareCards.size() && fragmentRef.get().pendingUsers.size() > 0)
                        fragmentRef.get().fillCardStack();
                    else fragmentRef.get().checkStackReady(false);
                }
            }
        }
    }
}
