/*
 * Runs the app's main screen: a drawer side menu with a profile card and menu entries, and a
 * content area that swaps between a swipe fragment and a match-list fragment by hiding and showing
 * them. onCreate installs a wrapper layout through the overridden setContentView, which binds
 * views, sizes them from screen ratios and registers local broadcast receivers. A
 * StartBaseActivity task then prepares ads, billing and both fragments, and shows startup dialogs
 * once location permission is settled. Push notifications, backend replies and purchase callbacks
 * arrive as local broadcasts or listener calls; they write shared pending fields (user id,
 * message, flags) that onResume and the match-list receiver consume later. closeScreen and
 * restartActivity unregister all receivers and null out most view fields, so those fields must not
 * be used after either runs without a null check.
 */
package pro.mitaza.takemeout.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.TransactionDetails;
import com.mitaza.flipclock.CacheMemory;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAdapter;
import com.splunk.mint.Mint;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.TimeUnit;

import pro.mitaza.takemeout.R;
import pro.mitaza.takemeout.common.Constant;
import pro.mitaza.takemeout.common.gcm.NotificationService;
import pro.mitaza.takemeout.common.model.TMOProduct;
import pro.mitaza.takemeout.common.networking.model.BackendCalls;
import pro.mitaza.takemeout.common.networking.model.response.MatchedUserModel;
import pro.mitaza.takemeout.common.user_profile_manager.DatabaseConstantVariable;
import pro.mitaza.takemeout.common.user_profile_manager.InternalStorageOperations;
import pro.mitaza.takemeout.common.user_profile_manager.LocationService;
import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;
import pro.mitaza.takemeout.common.utils.billing.BillingHandlerImpl;
import pro.mitaza.takemeout.common.utils.billing.BillingHelper;
import pro.mitaza.takemeout.common.utils.billing.OnTMOProductSelectListener;
import pro.mitaza.takemeout.common.utils.enumerations.AdvertsType;
import pro.mitaza.takemeout.common.utils.enumerations.CurrentLocation;
import pro.mitaza.takemeout.common.utils.enumerations.DetailedProfileWorkflow;
import pro.mitaza.takemeout.common.utils.enumerations.Priority;
import pro.mitaza.takemeout.common.utils.enumerations.RegisteredInterest;
import pro.mitaza.takemeout.common.utils.enumerations.Sex;
import pro.mitaza.takemeout.common.utils.enumerations.UserRestricted;
import pro.mitaza.takemeout.common.utils.helper.BecomeVIPObservable;
import pro.mitaza.takemeout.common.utils.helper.MyLifecycleHandler;
import pro.mitaza.takemeout.common.utils.helper.UtilityClass;
import pro.mitaza.takemeout.ui.popups.BecomeTMOVIPDialog;
import pro.mitaza.takemeout.ui.popups.DrinksAwardDialog;
import pro.mitaza.takemeout.ui.popups.GiveAppStoreReview;
import pro.mitaza.takemeout.ui.popups.PromotionsDialog;
import pro.mitaza.takemeout.ui.popups.SearchByTMOIDDialog;
import pro.mitaza.takemeout.ui.popups.SubscriptionCloseDialog;
import pro.mitaza.takemeout.ui.popups.SwipeHelpDialog;
import pro.mitaza.takemeout.ui.popups.TMOAdvertDialog;
import pro.mitaza.takemeout.ui.popups.TopUpTMOMoneyDialog;
import pro.mitaza.takemeout.ui.popups.UpdateYourProfileDialog;
import pro.mitaza.takemeout.ui.popups.WhatsNewDialog;
import pro.mitaza.takemeout.ui.user.appSettings.AppSettingsActivity;
import pro.mitaza.takemeout.ui.user.chat.activity.MatchListFragment;
import pro.mitaza.takemeout.ui.user.detailedProfileView.DetailedProfileActivity;
import pro.mitaza.takemeout.ui.user.editProfileMenu.UserEditProfileActivity;
import pro.mitaza.takemeout.ui.user.login.FacebookLoginHelperActivity;
import pro.mitaza.takemeout.ui.user.settingsMenu.SettingsChangeUserSettings;
import pro.mitaza.takemeout.ui.user.swipeView.ActivityEmpty;
import pro.mitaza.takemeout.ui.user.swipeView.SwipeViewFragment;
import pro.mitaza.takemeout.ui.user.topMenu.TopMenu;

/**
 * Main screen of the application. Hosts the swipe view, the match list and the side menu.
 */
public class BaseActivity extends ThemeActivity implements DrawerLayout.DrawerListener,
		View.OnClickListener, RewardedVideoAdListener, Observer, OnTMOProductSelectListener {

	/**
	 * Created in StartBaseActivity.onPreExecute, or on the first tap of the match tab, and set
	 * back to null by unregisterReceivers. Several branches below call it without a null check, so
	 * they assume the startup task has already run.
	 */
	public MatchListFragment matchListFragment;
	protected SwipeViewFragment swipeViewFragment;
	/**
	 * Holds the Picasso target for the profile photo. Picasso keeps only a weak reference to its
	 * targets, so this strong field keeps the target alive until TargetUser clears it in its
	 * callbacks.
	 */
	TargetUser targetUser;
	/**
	 * Obtained in StartBaseActivity.onPreExecute and then paused, resumed and destroyed together
	 * with the activity lifecycle.
	 */
	private RewardedVideoAd rewardedVideoAd;
	private CircleImageView profileImage;
	private Button profileButton;
	private View drawerPanel;
    private LinearLayout lockOverlay;
    private FrameLayout profileFrame;
    private LinearLayout badgeLayout;
    private ImageView badgeIcon;
	private TextView nameText;
	private TextView creditsText;
    private TextView subtitleText;
    private TextView titleText;
	private ImageView avatarBadge;
	private LinearLayout restrictionBanner;
	private ImageView firstMenuIcon;
	private ImageView faqIcon;
	private LinearLayout settingsMenu;
	private LinearLayout searchMenu;
	private LinearLayout promotionsMenu;
	private LinearLayout vipMenu;
	private LinearLayout topUpMenu;
	private LinearLayout logoutMenu;
	private TextView settingsLabel;
	private TextView settingsSubLabel;
	private TextView searchLabel;
	private TextView searchSubLabel;
	private TextView promotionsLabel;
	private TextView promotionsSubLabel;
	private TextView vipLabel;
	private TextView vipSubLabel;
	private TextView topUpLabel;
	private TextView logoutLabel;
	private ImageView settingsIcon;
	private ImageView searchIcon;
	private ImageView promotionsIcon;
	private ImageView vipIcon;
	private ImageView topUpIcon;
	private ImageView logoutIcon;
	private View menuDivider;
	private ImageView menuToggle;
	private TextView matchLabel;
	private ViewGroup matchButton;
	private ViewGroup matchTab;
	private Toolbar toolbar;
	private ImageView topAvatarIcon;
	private TextView topNameText;
	private ImageView topBadgeIcon;
	/**
	 * The dialog fields are used by onClick and the receivers to tell whether the same popup is
	 * already showing before another copy is created.
	 */
	private SearchByTMOIDDialog searchDialog;
	private BecomeTMOVIPDialog vipDialog;
	private TopUpTMOMoneyDialog topUpDialog;
	private PromotionsDialog promotionsDialog;
	private DrinksAwardDialog drinksDialog;
	private SwipeHelpDialog swipeHelpDialog;
	private WhatsNewDialog whatsNewDialog;
	private UpdateYourProfileDialog updateProfileDialog;
	/**
	 * Created lazily by initAskDateReceiver, so it stays null until a date request has been
	 * handled; unregisterReceivers checks for that.
	 */
	private BroadcastReceiver askDateReceiver;
	/**
	 * Replaced on each onResume and onProductSelected from BillingHelper.getInstance, always with
	 * the same handler from billingHandler().
	 */
	private BillingHelper billingHelper;
	private BillingHandlerImpl billingHandler;
	protected DrawerLayout drawerLayout;
    protected ViewGroup contentContainer;
	/**
	 * Shown before the login helper screen is launched and dismissed in onActivityResult when any
	 * result comes back.
	 */
	AlertDialog loadingDialog;
	/**
	 * Sender id of the last push notification, parsed from its "fromUserid" extra; the match-list
	 * receiver and the refresh paths use it to find that user.
	 */
	long pendingUserId;
	/**
	 * Text of the last push waiting to be shown. It is cleared to null after an in-app message, or
	 * to an empty string after a system notification.
	 */
	String pendingMessage;
	/**
	 * Text to show as a timed popup on the next onResume. It is null when nothing is queued; the
	 * empty string means it was already shown.
	 */
	String pendingToastMessage;
	/**
	 * Set when a push should end in a system notification with the sender's photo once the match
	 * list has been reloaded; cleared by NotificationAfterMatchListRefresh.
	 */
	boolean pendingNotificationAfterMatch;
	/**
	 * True only while the last push was of type 5. handlePendingMatch resets it after using it.
	 */
	boolean pendingDateRequest;
	/**
	 * The match entry found by matchListReceiver for pendingUserId; it can be null when the user
	 * is not in the list.
	 */
	MatchedUserModel matchedUser;
	protected NotificationAfterMatchListRefresh notificationAfterMatchTarget;
	/**
	 * Location mode and city recorded at startup and before the app settings screen opens;
	 * onResume compares them with the profile to decide whether to restart.
	 */
	protected CurrentLocation currentLocation;
	protected String previousLocation;
	/**
	 * Screen-fraction ratios used by layoutViews and layoutMenuItems; for example, mainWidthRatio
	 * 0.85 on a 1080 px wide screen gives a main column 918 px wide.
	 */
	protected final double mainWidthRatio = 0.85;
	protected final double avatarSizeRatio = 0.6;
	protected final double sideColumnRatio = 0.8;
	protected final double avatarRatio = 0.32;
	protected final double textRatio = 0.2;
	protected final double contentRatio = 0.7;
    protected final double marginRatio = 0.05;
	/**
	 * Upper bounds, in the fit helpers' units, passed to the text-size fitting calls so that short
	 * strings do not grow without limit.
	 */
	protected final int maxTextSize = 100;
	protected final int textSizeLimit = 95;
	/**
	 * Set by the push receiver while the app is not visible; onResume then opens the match list on
	 * matches and clears the flag.
	 */
	boolean matchesPending = false;
	/**
	 * Set by type 8 pushes; onResume opens the match list on invitations and clears it.
	 */
	boolean invitationsPending = false;
	/**
	 * Set by a type 7 push that arrives while the app is not visible; onResume performs the logout
	 * instead of its normal refresh.
	 */
	boolean logoutPending = false;
	/**
	 * Set when onCreate was started by a wake-up intent; onResume moves the task back once more
	 * and clears it.
	 */
	boolean sendToBackground = false;
	/**
	 * Tracks which fragment switchFragment last showed; onBackPressed uses it to choose between
	 * going back to the swipe view and asking to exit.
	 */
	boolean matchListShown = false;
	/**
	 * Read by showStartupDialogs to pick the first-login path. It is set from the USER_FIRST_LOGIN
	 * extra and cleared once the dialogs are scheduled.
	 */
	boolean firstLoginFlag = false;
	/**
	 * True when the launching intent had an action; the startup task then opens the match list on
	 * invitations.
	 */
	boolean launchedWithAction = false;
	/**
	 * Last content offset used by the pre-Honeycomb drawer slide; each zero-length
	 * TranslateAnimation starts from it.
	 */
	private float lastDrawerOffset = 0;
	/**
	 * Counts failed rewarded-ad loads since the last success, which bounds the retries in
	 * onRewardedVideoAdFailedToLoad.
	 */
	int rewardRetryCount = 0;

	/**
	 * Refreshes the drawer avatar when the user's picture changes, first from the locally stored
	 * copy and otherwise by loading the photo URL with Picasso.
	 */
	private BroadcastReceiver pictureUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bitmap bmp = InternalStorageOperations.getInstance().loadUserPicture(UserProfileManager.getInstance().getPhotoUrl());
			if(bmp != null){
				profileImage.setImageBitmap(bmp);
			} else {
				// Same size rule as layoutViews: for a 1080 px wide screen with 1920 px content,
				// min(0.32 × 1080, 0.2 × 1920) = min(345.6, 384) gives 345 px.
				int imageSize = (int) Math.min(avatarRatio * UtilityClass.getScreenWidth(getApplicationContext()), textRatio * UtilityClass.getContentHeight(getApplicationContext()));
	    		Drawable placeHolder = UtilityClass.createPlaceholderDrawable(BaseActivity.this, UserProfileManager.getInstance().getUserType(), UserProfileManager.getInstance().getSex(), imageSize, imageSize);
				// A new target replaces any earlier one, so only the latest load writes into the
				// image view.
				targetUser = new TargetUser(UserProfileManager.getInstance().getPhotoUrl(), profileImage);
				Picasso.with(getApplicationContext())
		            .load(UserProfileManager.getInstance().getPhotoUrl())
		            .centerInside()
		            .placeholder(placeHolder)
		            .resize(imageSize, imageSize)
		            .onlyScaleDown()
		            .into(targetUser);
			}
		}
	};

	/**
	 * Handles replies to both match-list requests registered in setContentView; the whole body is
	 * skipped for premium users.
	 */
	private BroadcastReceiver matchListReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
            try {
				if(!UserProfileManager.getInstance().isPremium){
					if(matchListFragment != null){
						// Attaches any detached fragments first, so that the match list sits in
						// the container before it is searched for the sender.
						attachFragments();
						matchedUser = matchListFragment.findMatch(pendingNotificationAfterMatch, pendingUserId);
					}
					UserProfileManager.getInstance().updateBadge();
					// With a pending after-match notification and a found match, the sender's
					// photo is loaded and NotificationAfterMatchListRefresh posts the
					// notification. When the photo is empty nothing is loaded, and the pending
					// flags stay set.
					if(pendingNotificationAfterMatch && matchedUser != null){
						notificationAfterMatchTarget = new NotificationAfterMatchListRefresh();
						if(matchedUser.getPhoto() != null && matchedUser.getPhoto().length() > 0)
							Picasso.with(BaseActivity.this).load(matchedUser.getPhoto())
		                			.into(notificationAfterMatchTarget);
					}else
					if(pendingMessage != null){
						// Without that path, a waiting message is shown in-app only while the app
						// is in the foreground and the sender is not yet in the list.
						if(MyLifecycleHandler.inForeground && matchListFragment != null && !matchListFragment.containsUser(pendingUserId))
							UtilityClass.showMessageAndGetDuration(BaseActivity.this, pendingMessage);
						// Cleared whether or not it was shown, so a message is shown at most once.
						pendingMessage = null;
					}
				}
            } catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * One-shot handler for the promo-code reply that onClick registers before asking the backend
	 * for the code.
	 */
	private BroadcastReceiver promoCodeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// Unregisters itself first so that a later request registers it again cleanly; the
				// exception is raised when it is no longer registered.
				LocalBroadcastManager.getInstance(BaseActivity.this).unregisterReceiver(this);
			} catch (IllegalArgumentException e1){
				e1.printStackTrace();
			}
			// Returns early when a PromotionsDialog is already visible, so that a late reply does
			// not stack a second copy.
			if(promotionsDialog != null && promotionsDialog.isShown && promotionsDialog.getDialog() != null && promotionsDialog.getDialog().isShowing()){
				return;
			}
			promotionsDialog = PromotionsDialog.newInstance(UserProfileManager.getInstance().getPromoCode());
			promotionsDialog.show(getSupportFragmentManager(), PromotionsDialog.class.getName());
		}
	};

	/**
	 * Dispatches push notifications by their "notitype" extra. Every extra arrives as a string, so
	 * a missing or non-numeric value ends in the outer catch and the push is dropped.
	 */
	private BroadcastReceiver pushNotificationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
            try {
                Bundle bundle = intent.getExtras();
                int notiType = Integer.parseInt(bundle.getString("notitype"));
                String message = bundle.getString("message");
                // The sender id is parsed as an int and then widened into the long field.
                pendingUserId = Integer.parseInt(bundle.getString("fromUserid"));
				// Set before branching, so any push other than type 5 also clears an earlier date
				// request.
				pendingDateRequest = notiType == 5;
                if(UserProfileManager.getInstance().isLoggedIn()){
                    // Types 1 and 2 with their notification setting on: the message is kept and
                    // the match list is reloaded. When the app is in the foreground but not
                    // visible, and when it is in the background, the push is also marked for a
                    // system notification, and matchesPending is set if the sender is new to the
                    // list.
                    if(notiType == 1 && UserProfileManager.getInstance().getNewMatchesNotifications() || notiType == 2 && UserProfileManager.getInstance().getNewMessagesNotifications()){
						pendingMessage = message;
                        if(MyLifecycleHandler.inForeground) {
                            if(MyLifecycleHandler.isVisible()){
                                // When visible, the reload only triggers the in-app message path
                                // of matchListReceiver, because pendingNotificationAfterMatch is
                                // left unchanged.
                                new BackendCalls().getMatchUserList(BaseActivity.this, false, true, pendingMessage);
                            }else{
                            	pendingNotificationAfterMatch = true;
                            	if(!matchListFragment.containsUser(pendingUserId))
                            		matchesPending = true;
                            	// This is the only call in this receiver that passes true as the
                            	// second argument to getMatchUserList.
                            	new BackendCalls().getMatchUserList(BaseActivity.this, true, true, pendingMessage);
                            }
                        }else{
							pendingNotificationAfterMatch = true;
							if(!matchListFragment.containsUser(pendingUserId))
								matchesPending = true;
                            new BackendCalls().getMatchUserList(BaseActivity.this, false, true, pendingMessage);
                        }
                    }else
                    if(notiType == 1 && !UserProfileManager.getInstance().getNewMatchesNotifications() || notiType == 2 && !UserProfileManager.getInstance().getNewMessagesNotifications()){
                    	pendingMessage = message;
                        new BackendCalls().getMatchUserList(BaseActivity.this, false, true, pendingMessage);
                    }else
                    if(notiType == 8 && UserProfileManager.getInstance().getNewMatchesNotifications()){
                    	matchListFragment.updateUserState(true, pendingUserId);
						invitationsPending = true;
					}else
                	if(notiType == 8 && !UserProfileManager.getInstance().getNewMatchesNotifications()){
                		matchListFragment.updateUserState(false, pendingUserId);
					}else
                	if(notiType == 5){
                		pendingMessage = message;
                		pendingNotificationAfterMatch = true;
                        new BackendCalls().getMatchUserList(BaseActivity.this, false, true, pendingMessage);
                	}else if(notiType == 4){
                		if(message != null){
                			try{
	                		int receivedTmoMoney = Integer.parseInt(message.split(DatabaseConstantVariable.getInstance().getWorkflowMessageSeparator())[0]);
	                		if(receivedTmoMoney > UserProfileManager.getInstance().getTmoMoney()){
	                			UserProfileManager.getInstance().setTmoMoneyAndRefresh(receivedTmoMoney);
	                		}
                			// Reloads the list with no message, so matchListReceiver shows nothing
                			// for this push.
                			new BackendCalls().getMatchUserList(BaseActivity.this, false, false, "");
                			}catch(Exception e){
                				e.printStackTrace();
                			}
                		}
                	}else if(notiType == 3){
                		try {
							UserProfileManager.getInstance().incrementFriendInvited();
							if(message != null){
								String[] messageSplit = message.split(DatabaseConstantVariable.getInstance().getWorkflowMessageSeparator());
								int receivedTmoMoney = Integer.parseInt(messageSplit[1]);
								// The received amount replaces the balance instead of being added,
								// and only when it is positive.
								if(receivedTmoMoney > 0){
									UserProfileManager.getInstance().setTmoMoneyAndRefresh(receivedTmoMoney);
								}
								// When not visible, a system notification is posted only if credit
								// notifications are on, but the text is always queued for the
								// popup on the next onResume; when visible the popup is shown at
								// once.
								if(!MyLifecycleHandler.isVisible()){
									if(UserProfileManager.getInstance().getNewCreditNotifications())
										UtilityClass.showNotification(BaseActivity.this, messageSplit[0], BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
									pendingToastMessage = messageSplit[0];
								}else{
									UtilityClass.showTimedPopup((Context) BaseActivity.this, messageSplit[0], 2000000);
								}
							}
							// The drinks award dialog opens once the invite count reaches the
							// third-level threshold and the ten-friends flag is not set yet,
							// unless a copy is already showing.
							if(!UserProfileManager.getInstance().hasInvitedTenFriends() && UserProfileManager.getInstance().getFriendInvited() >= DatabaseConstantVariable.getInstance().getNumberOfFriends3rdLevel()){
								if(drinksDialog == null || !drinksDialog.isShown || drinksDialog.getDialog() == null || !drinksDialog.getDialog().isShowing()) {
	                				drinksDialog = DrinksAwardDialog.newInstance();
	                				drinksDialog.show(getSupportFragmentManager(), DrinksAwardDialog.class.getName());
	                			}
							}
                		}catch(Exception e){
                			e.printStackTrace();
                		}
                	}else if(notiType == 6) {
                        try {
                            pendingToastMessage = message;
                            UtilityClass.trackUserAction(getApplicationContext(), Constant.EVENT_REGION_NOTIFICATION);
                            UtilityClass.registerLocalReceiver(BaseActivity.this, regionCountReceiver, "/count_users_inregion");
                            new BackendCalls().countUsersInRegion(BaseActivity.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else if(notiType == 7){
						try{
							if(MyLifecycleHandler.isVisible()){
								LocalBroadcastManager.getInstance(BaseActivity.this).sendBroadcast(new Intent("userLogginOut"));
							}else{
								logoutPending = true;
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}
                }else{
                    // A logged-out user gets only a system notification built from the message and
                    // type.
                    UtilityClass.showPushNotification(BaseActivity.this, message, notiType);
                }
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * One-shot reply handler for the region count. A missing "enoughUserInTMO" extra counts as
	 * true.
	 */
	public BroadcastReceiver regionCountReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				LocalBroadcastManager.getInstance(BaseActivity.this).unregisterReceiver(this);
			} catch (IllegalArgumentException e1) {
				e1.printStackTrace();
			}
			boolean enoughUsers = intent.getBooleanExtra("enoughUserInTMO", true);
			if (enoughUsers){
				// Marks registered interest and posts the queued push text as a notification only
				// when enough users were reported.
				UserProfileManager.getInstance().setRegisteredInterest(RegisteredInterest.REGISTERED_INTEREST.getRegisteredInterestInt());
				UtilityClass.showNotification(BaseActivity.this, pendingToastMessage, BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
			}
            // Cleared in both cases, and to null rather than empty, so onResume does not show this
            // text again as a popup.
            pendingToastMessage = null;
		}
	};

	private BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
            // Logs out and opens the login screen first, then unregisters everything and finishes
            // this screen.
            UserProfileManager.getInstance().logoutAndOpenLogin(BaseActivity.this);
            closeScreen();
		}
	};

	private BroadcastReceiver anotherSearchReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			closeScreen();
		}
	};

	/**
	 * One-shot: registered by the VIP menu tap before the dialog opens; locks the VIP entry once
	 * membership is set.
	 */
	private BroadcastReceiver vipMembershipReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				LocalBroadcastManager.getInstance(BaseActivity.this).unregisterReceiver(this);
			} catch (IllegalArgumentException e1){
				e1.printStackTrace();
			}
	       showLockedState();
		}
	};

	/**
	 * One-shot: registered when the logoutMenu tap had to start a profile refresh; opens the user
	 * edit screen once the profile arrives.
	 */
	private BroadcastReceiver profileLoadedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				LocalBroadcastManager.getInstance(BaseActivity.this).unregisterReceiver(this);
			} catch (IllegalArgumentException e1){
				e1.printStackTrace();
			}
			openUserEditProfile();
		}
	};

	@Override
	public void update(Observable observable, Object data) {
		// Called by BecomeVIPObservable. It looks up all views again, which also sets their
		// listeners again, and then locks the VIP entry.
		bindViews();
		showLockedState();
	}

	/**
	 * Creates the handler once so that every BillingHelper.getInstance call receives the same
	 * instance.
	 */
	private BillingHandlerImpl billingHandler(){
		if (billingHandler == null){
			billingHandler = new BillingHandlerImpl() {

				@Override
				public void onProductPurchased(String productId, TransactionDetails details) {
					// Both dialogs are told about the purchase; each one that exists receives the
					// result.
					// The shown ones are meant (another popup may have opened the top-up).
					topUpDialog = (TopUpTMOMoneyDialog) getSupportFragmentManager().findFragmentByTag(TopUpTMOMoneyDialog.class.getName());
					vipDialog = (BecomeTMOVIPDialog) getSupportFragmentManager().findFragmentByTag(BecomeTMOVIPDialog.class.getName());
					// The top-up dialog receives the order id and the VIP dialog the product id
					// from the same purchase record, together with the current helper.
					if (topUpDialog != null)
						topUpDialog.startPurchase(details.purchaseInfo.purchaseData.orderId, billingHelper);
					if (vipDialog != null)
						vipDialog.startVipPurchase(details.purchaseInfo.purchaseData.productId, billingHelper);
				}

				@Override
				public void onPurchaseHistoryRestored() {
				}

				@Override
				public void onBillingError(int errorCode, Throwable error) {
				}

				@Override
				public void onBillingInitialized() {
				}
			};
		}
		return billingHandler;
	}

	/**
	 * Built at most once, so that unregisterReceivers can remove the same instance that
	 * handlePendingMatch registered.
	 */
	private void initAskDateReceiver() {
		if(askDateReceiver == null)
			askDateReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					try {
						// One-shot: it removes itself on the first "/ask_ForDate" reply.
						LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
					} catch (IllegalArgumentException e1) {
						e1.printStackTrace();
					}
					// Tells the user the date was already asked for and marks the local match
					// entry with 1, so the flag reflects the reply without a reload.
					if (matchedUser != null) {
						UtilityClass.showMessageAndGetDuration(BaseActivity.this, String.format(BaseActivity.this.getString(R.string.dateAlreadyAsked), matchedUser.getFirstName()));
						matchedUser.setAskedForDate(1);
					}
				}
			};
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters: the profile managers are initialised before any view setup reads the
		// profile, and setContentView binds views and registers receivers before the async startup
		// task uses them.
		super.onCreate(savedInstanceState);
        UtilityClass.trackSuccessEvent(getApplicationContext(), "APPSFLYER_MAINVIEW");
		// A wake-up launch from NotificationService pushes the task to the back at once; onResume
		// repeats this through sendToBackground.
		if(getIntent().getBooleanExtra(NotificationService.WAKE_UP_EXTRA, false)){
			moveTaskToBack(true);
			sendToBackground = true;
			MyLifecycleHandler.inForeground = false;
		}
		UserProfileManager.getInstance().initManagers(getApplicationContext());
		// Registers this screen for VIP changes; unregisterReceivers later removes all observers
		// of that observable.
		BecomeVIPObservable.getInstance().addObserver(this);
		setContentView(R.layout.activity_base);
		(new StartBaseActivity()).execute();

        // Only the presence of an action is recorded here; the startup task's onPostExecute acts
        // on it.
        if(getIntent().getAction() != null){
            launchedWithAction = true;
        }
	}

    /**
     * Builds a rewarded-ad request that carries the user's gender and an approximate birthday to
     * both mediation adapters.
     */
    public void loadRewardedAd() {
        Bundle extras = new Bundle();
        // The same "_noRefresh" extras bundle is attached to both the AdColony and the AdMob
        // adapter.
        extras.putBoolean("_noRefresh", true);
        // The birth year is the current year minus the age, and the birthday is put on 1 February
        // of that year; any sex other than FEMALE is sent as male.
        int birthYear = Calendar.getInstance().get(Calendar.YEAR) - UserProfileManager.getInstance().getAge();
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdColonyAdapter.class, extras)
                        .setGender(UserProfileManager.getInstance().getSex() == Sex.FEMALE ? AdRequest.GENDER_FEMALE : AdRequest.GENDER_MALE)
                        .setBirthday(new GregorianCalendar(birthYear, Calendar.FEBRUARY, 1).getTime())
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
        // A failed load comes back through onRewardedVideoAdFailedToLoad, which calls this method
        // again up to five times.
        rewardedVideoAd.loadAd(getString(R.string.backup_single_ad_unit_id), adRequest);
    }

    /**
     * Schedules, after the whatsNewDremoraTime delay, at most one startup popup chosen from the
     * login state, the profile priority and the stored app version.
     */
    public void showStartupDialogs(){
        // For a user who is not on first login and whose unusedFlag is still false: a VERYBAD
        // priority opens the update-profile prompt, otherwise an app version below 81 opens the
        // what's-new dialog.
        if(!firstLoginFlag && !UserProfileManager.getInstance().unusedFlag){
            if(UserProfileManager.getInstance().getPriority() == Priority.VERYBAD){
                Runnable helpDialog = new Runnable(){
                    @Override
                    public void run(){
                        // Checked again when the delay ends: the dialog appears only if the app is
                        // still in the foreground and none was created earlier.
                        if(MyLifecycleHandler.inForeground && updateProfileDialog == null){
                            UserProfileManager.getInstance().unusedFlag = true;
                            // Runs any queued fragment transactions before the dialog's own show
                            // transaction.
                            getSupportFragmentManager().executePendingTransactions();
                            updateProfileDialog = UpdateYourProfileDialog.newInstance();
                            updateProfileDialog.show(getSupportFragmentManager(), UpdateYourProfileDialog.class.getName());
                        }
                    }
                };
                new Handler(Looper.getMainLooper()).postDelayed(helpDialog, getResources().getInteger(R.integer.whatsNewDremoraTime));
            }
            else
            if(UserProfileManager.getInstance().getAppVersion() < 81){
                Runnable helpDialog = new Runnable(){
                    @Override
                    public void run(){
                        if(MyLifecycleHandler.inForeground && whatsNewDialog == null){
                            UserProfileManager.getInstance().unusedFlag = true;
                            getSupportFragmentManager().executePendingTransactions();
                            // The dialog receives the same version number, 81, that the check
                            // above compares against.
                            whatsNewDialog = WhatsNewDialog.newInstance(false, 81);
                            whatsNewDialog.show(getSupportFragmentManager(), WhatsNewDialog.class.getName());
                        }
                    }
                };
                new Handler(Looper.getMainLooper()).postDelayed(helpDialog, getResources().getInteger(R.integer.whatsNewDremoraTime));
            }
        } else {
            swipeViewFragment.setupPromptPending = true;
            Runnable r = new Runnable(){
                @Override
                public void run(){
                    if(MyLifecycleHandler.inForeground){
                        if(!UserProfileManager.getInstance().isSubscriptionExpired()){
                            TMOAdvertDialog.newInstance(UserProfileManager.getInstance().getUserType(), AdvertsType.TMO_NOT_LIVE_YET, false).show(getSupportFragmentManager(), TMOAdvertDialog.class.getName());
                        }
                        else
                        if(swipeHelpDialog == null){
                            getSupportFragmentManager().executePendingTransactions();
                            swipeHelpDialog = SwipeHelpDialog.newInstance(false);
                            swipeHelpDialog.show(getSupportFragmentManager(), SwipeHelpDialog.class.getName());
                            firstLoginFlag = false;
                        }
                    }
                }
            };
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(r, getResources().getInteger(R.integer.whatsNewDremoraTime));
            // unusedFlag is set only on first login, and firstLoginFlag is cleared right away, so
            // the delayed runnable's own reset has nothing left to change.
            if(firstLoginFlag){
                UserProfileManager.getInstance().unusedFlag = true;
            }
            firstLoginFlag = false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permission, grantResults);
        // Only the first result is checked; the request in the startup task lists fine location
        // first.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            LocationService.getInstance(getApplicationContext(), new WeakReference<>(this));
        }
        // Startup dialogs are scheduled whether or not the permission was granted.
        showStartupDialogs();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Any layout passed in is placed inside activity_wrapper's content_wrapper, so the
        // wrapper's views exist for every screen that calls this method.
        super.setContentView(R.layout.activity_wrapper);

        contentContainer = (ViewGroup) findViewById(R.id.content_wrapper);
        // Inflating with a null root means the parent's layout params are not applied to the
        // inflated layout's root view.
        View inflatedContentView = LayoutInflater.from(this).inflate(layoutResID, null, false);
        contentContainer.addView(inflatedContentView);
		// Views are bound and sized before the receivers are registered, because some receivers
		// write into these views.
		bindViews();
        setupLayout();

        LocalBroadcastManager.getInstance(this).registerReceiver(pictureUpdateReceiver, new IntentFilter("userpictureupdated"));
		LocalBroadcastManager.getInstance(this).registerReceiver(logoutReceiver, new IntentFilter("userLogginOut"));
		LocalBroadcastManager.getInstance(this).registerReceiver(anotherSearchReceiver, new IntentFilter("userisdoinganothersearch"));
		// The same receiver is registered for two actions; one unregisterReceiver call later
		// removes it from both.
		LocalBroadcastManager.getInstance(this).registerReceiver(matchListReceiver, new IntentFilter("/get_match_userlist"));
		LocalBroadcastManager.getInstance(this).registerReceiver(matchListReceiver, new IntentFilter("/get_fillers_chatlist"));
		LocalBroadcastManager.getInstance(this).registerReceiver(pushNotificationReceiver, new IntentFilter("pushNotificationListener"));
	}

	/**
	 * Find the views of the main screen.
	 */
	private void bindViews() {
		// Also runs from update(), so each field is fetched again from the current view tree and
		// then has its click listener set again.
		settingsMenu = (LinearLayout) findViewById(R.id.settingsMenu);
		searchMenu = (LinearLayout) findViewById(R.id.searchMenu);
		promotionsMenu = (LinearLayout) findViewById(R.id.promotionsMenu);
		vipMenu = (LinearLayout) findViewById(R.id.vipMenu);
		topUpMenu = (LinearLayout) findViewById(R.id.topUpMenu);
		logoutMenu = (LinearLayout) findViewById(R.id.logoutMenu);
		settingsLabel = (TextView) findViewById(R.id.settingsLabel);
		settingsSubLabel = (TextView) findViewById(R.id.settingsSubLabel);
		searchLabel = (TextView) findViewById(R.id.searchLabel);
		searchSubLabel = (TextView) findViewById(R.id.searchSubLabel);
		promotionsLabel = (TextView) findViewById(R.id.promotionsLabel);
		promotionsSubLabel = (TextView) findViewById(R.id.promotionsSubLabel);
		vipLabel = (TextView) findViewById(R.id.vipLabel);
		vipSubLabel = (TextView) findViewById(R.id.vipSubLabel);
		topUpLabel = (TextView) findViewById(R.id.topUpLabel);
		logoutLabel = (TextView) findViewById(R.id.logoutLabel);
		settingsIcon = (ImageView) findViewById(R.id.settingsIcon);
		searchIcon = (ImageView) findViewById(R.id.searchIcon);
		promotionsIcon = (ImageView) findViewById(R.id.promotionsIcon);
		vipIcon = (ImageView) findViewById(R.id.vipIcon);
		topUpIcon = (ImageView) findViewById(R.id.topUpIcon);
		logoutIcon = (ImageView) findViewById(R.id.logoutIcon);
		drawerPanel = findViewById(R.id.drawerPanel);
		profileImage = (CircleImageView) findViewById(R.id.mainProfileImage);
		profileButton = (Button) findViewById(R.id.profileButton);
        lockOverlay = (LinearLayout) findViewById(R.id.lockOverlay);
        profileFrame = (FrameLayout) findViewById(R.id.profileFrame);
        nameText = (TextView) findViewById(R.id.name);
        creditsText = (TextView) findViewById(R.id.credits);
        badgeLayout = (LinearLayout) findViewById(R.id.userTypeTopLeftCorner);
        badgeIcon = (ImageView) findViewById(R.id.userTypeTopLeftIcon);
		subtitleText = (TextView)findViewById(R.id.lockedSubtitle);
        titleText = (TextView)findViewById(R.id.lockedText);
        avatarBadge = (ImageView)findViewById(R.id.avatarBadge);
        restrictionBanner = (LinearLayout) findViewById(R.id.restrictionBanner);
        menuDivider = findViewById(R.id.menuDivider);
		menuToggle = (ImageView)findViewById(R.id.menuToggle);
		matchLabel = (TextView) findViewById(R.id.matchLabel);
		matchButton = (ViewGroup) findViewById(R.id.matchButton);
		matchTab = (ViewGroup) findViewById(R.id.matchTab);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		topAvatarIcon = (ImageView)findViewById(R.id.topAvatarIcon);
		topNameText = (TextView)findViewById(R.id.topNameText);
		topBadgeIcon = (ImageView)findViewById(R.id.topBadgeIcon);
		firstMenuIcon = (ImageView)findViewById(R.id.menuDrawerIcon);
		faqIcon = (ImageView)findViewById(R.id.faqIcon);

		// The drawer is looked up last because setClickListeners, called next, attaches this
		// activity to it as a drawer listener.
		drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
		setClickListeners();
	}

	/**
	 * Setup click listeners.
	 */
	private void setClickListeners() {
		// Every listener is this activity; onClick tells the taps apart by view id.
		settingsMenu.setOnClickListener(this);
		searchMenu.setOnClickListener(this);
		promotionsMenu.setOnClickListener(this);
		vipMenu.setOnClickListener(this);
		topUpMenu.setOnClickListener(this);
		logoutMenu.setOnClickListener(this);
		profileImage.setOnClickListener(this);
		profileButton.setOnClickListener(this);
		nameText.setOnClickListener(this);
		faqIcon.setOnClickListener(this);
		firstMenuIcon.setOnClickListener(this);
		matchButton.setOnClickListener(this);
		matchTab.setOnClickListener(this);
		menuToggle.setOnClickListener(this);

		drawerLayout.addDrawerListener(this);
	}

	/**
	 * Setup layout of views.
	 */
	private void setupLayout() {
		// The top menu is laid out first, then the drawer contents.
		setupTopMenu();
		layoutViews();
	}

	/**
	 * Layout the top menu.
	 */
	private void setupTopMenu(){
		// Hands the toolbar views to TopMenu, which sizes and decorates them; one slot is passed
		// as null.
		TopMenu.layoutTopMenu(menuToggle, topAvatarIcon, topBadgeIcon, matchTab, null, matchLabel, topNameText, toolbar, true, BaseActivity.this);
	}

	/**
	 * Layout views of the main screen.
	 */
	private void layoutViews() {
        // Worked example for a 1080 × 1920 content area: avatarSize 345, avatarSpace about 110,
        // smallIconSize 86, largeIconSize 129, horizontalMargin 45, verticalMargin 43, mainWidth
        // 918.
        int screenWidth = UtilityClass.getScreenWidth(this);
        int screenHeight = UtilityClass.getContentHeight(this);
        int avatarSize = (int) Math.min(avatarRatio * screenWidth, textRatio * screenHeight);
        int avatarSpace = (int) ((0.5249999999999999 * screenWidth - avatarSize) / 2.0);
        int smallIconSize = avatarSize / 4;
        int largeIconSize = (int) (1.5 * smallIconSize);
        int horizontalMargin = (int) (marginRatio * screenWidth * mainWidthRatio);
        int verticalMargin = (int) (smallIconSize * 0.5);
        double mainWidth = mainWidthRatio * screenWidth;
		// The same example gives textSpace = (918 − 345 − 3 × 45) × 0.8 = 350 px for the name and
		// credit texts.
		int textSpace = (int) ((mainWidth - avatarSize - 3 * horizontalMargin) * sideColumnRatio);
		// The menu gets what is left of the content height after the toolbar, the avatar, one
		// large icon and three vertical margins, which is 1920 − toolbar − 345 − 129 − 129 in the
		// example.
		int menuHeight = UtilityClass.getContentHeight(this) - getResources().getDimensionPixelSize(R.dimen.toolbarHeight) - avatarSize - largeIconSize - 3 * verticalMargin;
		// In the example this gives about (918 − 220) / 3 = 232 px, used as the left margin of the
		// FAQ icon.
		int menuItemTextIconPadding = (int) ((mainWidth - avatarSpace * 2.0) / 3.0);
		UtilityClass.setLayoutSize(profileImage, avatarSize, avatarSize);
		UtilityClass.setLayoutSize(avatarBadge, smallIconSize, smallIconSize);
		UtilityClass.setLayoutSize(restrictionBanner, avatarSize, avatarSize);
		UtilityClass.setLayoutSize(profileButton, avatarSpace, avatarSpace);
        firstMenuIcon.getLayoutParams().width = largeIconSize;
        firstMenuIcon.getLayoutParams().height = largeIconSize;
        faqIcon.getLayoutParams().width = largeIconSize;
        faqIcon.getLayoutParams().height = largeIconSize;
		UtilityClass.setLinearMargins(profileFrame, horizontalMargin, verticalMargin, 0, 0);
		UtilityClass.setLinearMargins(profileButton, horizontalMargin * 2, horizontalMargin / 2, 0, 0);
		UtilityClass.setLinearMargins(avatarBadge, 0, smallIconSize, 0, 0);
		UtilityClass.setLinearMargins(firstMenuIcon, 0, 0, 0, verticalMargin);
		UtilityClass.setLinearMargins(faqIcon, menuItemTextIconPadding, 0, 0, verticalMargin);
		Typeface customFont = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.basefont));
		titleText.setTypeface(customFont);
		// The locked title is fitted to 70% of the avatar width and capped at maxTextSize.
		int lockedTextSize = UtilityClass.fitTextSizeForView(titleText.getText().toString(), (int) (contentRatio * avatarSize), maxTextSize, customFont, getApplicationContext());
		UtilityClass.applyFontToTextView(titleText, customFont, lockedTextSize);
		// A logged-in user gets a user-type corner badge a third of the avatar size and the real
		// profile card; a logged-out user gets the placeholder card.
		if(UserProfileManager.getInstance().isLoggedIn()){
			badgeLayout.setBackgroundResource(UtilityClass.getUserTypeCornerRes(UserProfileManager.getInstance().getUserType()));
            UtilityClass.setLayoutSize(badgeLayout, avatarSize / 3, avatarSize / 3);
			UtilityClass.setLayoutSize(badgeIcon, avatarSize / 6, avatarSize / 6);
			badgeIcon.setImageResource(UtilityClass.getUserTypeIconDrawable(UserProfileManager.getInstance().getUserType()));
			setupProfileCard(avatarSize, textSpace);
		}else{
			setupPlaceholderCard(textSpace, horizontalMargin);
		}
		// The menu is laid out last because it needs the icon size, margin and height computed
		// above.
		layoutMenuItems(smallIconSize, horizontalMargin, menuHeight);
	}

	/**
	 * Setup profile card view.
	 * @param avatarSize
	 * @param info_width
	 */
	private void setupProfileCard(int avatarSize, int info_width) {
		// The placeholder drawable is shown at once and also given to Picasso, so the avatar is
		// never empty while the photo loads.
		Drawable placeHolder = UtilityClass.createPlaceholderDrawable(BaseActivity.this, UserProfileManager.getInstance().getUserType(), UserProfileManager.getInstance().getSex(), avatarSize, avatarSize);
		profileImage.setImageDrawable(placeHolder);
		targetUser = new TargetUser(UserProfileManager.getInstance().getPhotoUrl(), profileImage);

		Picasso.with(getApplicationContext())
        .load(UserProfileManager.getInstance().getPhotoUrl())
        .centerInside()
        .placeholder(placeHolder)
        .resize(avatarSize, avatarSize)
        .onlyScaleDown()
        .into(targetUser);

		// The lock overlay starts invisible; showLockedState makes it visible for VIP users.
		profileButton.setVisibility(View.VISIBLE);
        lockOverlay.setVisibility(View.INVISIBLE);

        // With info_width 350 and avatarSize 345, the credits get 233 px of width and each text
        // line gets a height target of 69.
        int creditsWidth = (int)(info_width/1.5);
		int textSize = avatarSize / 5;
		String originalText = UserProfileManager.getInstance().getFirstName();
		// short names are sized as a longer placeholder so the text does not get too large
		String sizingText = originalText.length() < 6 ? "RANDOM" : originalText;
        String text2 = UserProfileManager.getInstance().getTmoMoney() + " Crd.";
		Typeface font = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.boldfont));
		Typeface font2 = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.basefont));
		// Each size is fitted to the width first and then capped by the height target.
		int nameTextSize = UtilityClass.fitTextSizeWithPaint(sizingText, info_width, maxTextSize, font);
		nameTextSize = UtilityClass.fitTextSizeToHeight(originalText, textSize, nameTextSize, font);
		int creditTextSize = UtilityClass.fitTextSizeWithPaint(text2, creditsWidth, maxTextSize, font);
		// The credit size is capped against the name text, not the credit string.
		creditTextSize = UtilityClass.fitTextSizeToHeight(originalText, textSize, creditTextSize, font);
		// text2 is reused for the lock subtitle, fitted to half the info width.
		text2 = subtitleText.getText().toString();
		int textTxtSize = UtilityClass.fitTextSizeWithPaint(text2, info_width/2, maxTextSize, font);
		textTxtSize = UtilityClass.fitTextSizeToHeight(text2, textSize, textTxtSize, font);
		UtilityClass.applyFontToTextView(nameText, font, nameTextSize);
		UtilityClass.applyFontToTextView(creditsText, font2, creditTextSize);
		UtilityClass.applyFontToTextView(subtitleText, font, textTxtSize);
		nameText.setText(UtilityClass.capitalize(originalText));
        // Measuring with unspecified specs gives the credit line's natural height before layout;
        // the lock overlay is then pushed down by half of it.
        creditsText.measure(0,0);
		lockOverlay.getLayoutParams().width = info_width;
        UtilityClass.setLinearMargins(lockOverlay, 0, creditsText.getMeasuredHeight()/2, 0, 0);
	}

	/**
	 * Setup placeholder profile card.
	 */
	private void setupPlaceholderCard(int info_width, int horizontalMargin) {
		// The logged-out card hides the profile button and credits and shows a fixed placeholder
		// title in the extra-bold font, sized to fit the text column.
		profileImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		profileButton.setVisibility(View.GONE);
        creditsText.setVisibility(View.GONE);
		lockOverlay.setVisibility(View.INVISIBLE);
		UtilityClass.setLinearMargins(nameText, (int)(horizontalMargin*0.75), horizontalMargin/2, 0, 0);
		String originalText = getResources().getString(R.string.placeholder_take_me_out);
		Typeface customFont = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.xbold_font));
		int textSize = UtilityClass.fitTextSizeWithPaint(originalText, info_width, maxTextSize, customFont);
		UtilityClass.applyFontToTextView(nameText, customFont, textSize);
    	UtilityClass.applyFontToTextView(creditsText, customFont, textSize);
		nameText.setText(originalText);
	}

	/**
	 * Layout menu items.
	 * @param iconSize
	 * @param horizontalMargin
	 * @param menuHeight
	 */
	public void layoutMenuItems(int iconSize, int horizontalMargin, int menuHeight){
		// The label and icon arrays are in the same row order, with logout last; the sub-label
		// array has four entries because the top-up and logout rows have none.
		TextView[] menuTexts = new TextView[]{settingsLabel, searchLabel, promotionsLabel, vipLabel, topUpLabel, logoutLabel};
		TextView[] menuSubTexts = new TextView[]{settingsSubLabel, searchSubLabel, promotionsSubLabel, vipSubLabel};
		ImageView[] menuIcons = new ImageView[]{settingsIcon, searchIcon, promotionsIcon, vipIcon, topUpIcon, logoutIcon};
		LinearLayout[] menuItems = new LinearLayout[]{settingsMenu, searchMenu, promotionsMenu, vipMenu, topUpMenu, logoutMenu};
		// All labels share one size, fitted from the top-up string within (available width − 2.5
		// margins) × 0.6 and capped at textSizeLimit; for example, (832 − 112.5) × 0.6 gives 431
		// px.
		double menuItemAvailableWidth = mainWidthRatio * UtilityClass.getScreenWidth(this) - iconSize;
		Typeface menuItemFont = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.basefont));
		UtilityClass.applyFontToTextViews(menuTexts, menuItemFont, UtilityClass.fitTextSizeWithPaint(getResources().getString(R.string.topup_tmo_money), (int)((menuItemAvailableWidth - 2.5 * horizontalMargin) * avatarSizeRatio), textSizeLimit, menuItemFont));
		// The measured settings label height becomes the row unit for the spacing below.
		settingsLabel.measure(0, 0);
    	int labelHeight = settingsLabel.getMeasuredHeight();
		for(ImageView iconView: menuIcons){
			iconView.getLayoutParams().width = iconSize;
			iconView.getLayoutParams().height = iconSize;
			// Each icon is indented by its own size plus one margin.
			UtilityClass.setLinearMargins(iconView, iconSize + horizontalMargin, 0, 0, 0);
		}
    	// Six rows of 1.75 label heights are taken from the menu height, and the rest is spread
    	// over 5.5 gaps; for example, menuHeight 1100 and label 50 give (1100 − 525) / 5.5 = 104,
    	// so each row is padded 52 px above and below.
    	int menuItemPadding = (int) ((menuHeight - 6.0 * (labelHeight * 1.75)) / 5.5);
    	for(LinearLayout menuItem: menuItems){
    		menuItem.setPadding(0, menuItemPadding/2, 0, menuItemPadding/2);
    	}
    	// The logout row gets only an eighth of the gap above it, 13 px in that example.
    	logoutMenu.setPadding(0, menuItemPadding/8, 0, menuItemPadding/2);
		for(TextView text: menuTexts){
			UtilityClass.setLinearMargins(text, horizontalMargin, 0, 0, 0);
		}
		for(TextView text: menuSubTexts){
			UtilityClass.setLinearMargins(text, horizontalMargin, 0, 0, 0);
		}
		// The VIP container's bottom margin is 1.5 margins minus half a gap, which is 67.5 − 52 =
		// 15 px in that example.
		UtilityClass.setLinearMargins((LinearLayout)findViewById(R.id.vipMenuContainer), 0, 0, 0, (int) (1.5*horizontalMargin - menuItemPadding/2.0));
		UtilityClass.setLinearMargins(menuDivider, 0, menuItemPadding/2, 0, menuItemPadding/2);
		// The enabled state follows the login state, so a logged-out user sees the greyed menu.
		setMenuEnabled(UserProfileManager.getInstance().isLoggedIn());
	}

	/**
	 * Enable/disable menu items.
	 * @param enable
	 */
	public void setMenuEnabled(boolean enable){
        // Entry i of iconsEnabledIds is applied to subImageViews[i]; the settings and logout rows
        // are never disabled here.
        int[] iconsEnabledIds = new int[]{R.drawable.ic_settings_enabled, R.drawable.ic_settings_enabled, R.drawable.ic_search_enabled, R.drawable.ic_promotions_enabled, R.drawable.ic_vip_enabled, R.drawable.ic_topup_enabled};
        TextView[] subTextViews = new TextView[]{searchLabel, promotionsLabel, vipLabel, topUpLabel};
        TextView[] subSubTextViews = new TextView[]{searchSubLabel, promotionsSubLabel, vipSubLabel};
        ImageView[] subImageViews = new ImageView[]{firstMenuIcon, firstMenuIcon, searchIcon, promotionsIcon, vipIcon, topUpIcon};
        LinearLayout[] subMenus = new LinearLayout[]{searchMenu, promotionsMenu, vipMenu, topUpMenu};
		firstMenuIcon.setEnabled(enable);
        searchMenu.setEnabled(enable);
        promotionsMenu.setEnabled(enable);
        vipMenu.setEnabled(enable);
        topUpMenu.setEnabled(enable);
        if(!enable){
	        for (ImageView icon: subImageViews)
	        	icon.getDrawable().mutate().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
            for (LinearLayout subMenu : subMenus) subMenu.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.lighter_transparent_black));
	        for (TextView subTextView : subTextViews)
                subTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), android.R.color.darker_gray));
	        for (TextView subSubTextView: subSubTextViews)
	        	subSubTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), android.R.color.darker_gray));
        }
        else{
            // Re-enabling sets fresh drawables, which drops the grey tint applied while disabled.
            for(int i=0;i < iconsEnabledIds.length;i++) subImageViews[i].setImageResource(iconsEnabledIds[i]);
            for (LinearLayout subMenu : subMenus) subMenu.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), android.R.color.transparent));
	        for (TextView subTextView : subTextViews)
                subTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), android.R.color.white));
	        for (TextView subSubTextView: subSubTextViews)
	        	subSubTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), android.R.color.white));
	        // For a VIP user the VIP entry is greyed and locked again right after being enabled.
	        if(UserProfileManager.getInstance().isVip()){
	        	showLockedState();
	        }
        }
	}

    /**
	 * Show locked state of VIP menu item.
	 */
	public void showLockedState(){
		// Greys and disables the VIP entry and shows the lock overlay on the profile card; this
		// runs after a VIP purchase, on observer updates and when the menu is enabled for a VIP
		// user.
		vipLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), android.R.color.darker_gray));
		vipSubLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), android.R.color.darker_gray));
		vipIcon.getDrawable().mutate().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
		vipMenu.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.lighter_transparent_black));
		vipMenu.setEnabled(false);
        lockOverlay.setVisibility(View.VISIBLE);
	}

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is tested against the match tab, the menu toggle and the top avatar,
        // with touch margins of half the tab height, half the toggle width and the full avatar
        // width.
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            float y = event.getY();
            if (matchTab != null && UtilityClass.hitTestAndClick(matchTab, (matchTab.getHeight() / 2), x, y)) {
                // On a hit the event is not passed to super, so no view below receives it.
                return false;
            } else if (menuToggle != null && UtilityClass.hitTestAndClickStrict(menuToggle, menuToggle.getWidth()/2, x, y)) {
                return false;
            } else if (topAvatarIcon != null && UtilityClass.hitTestAndClickStrict(topAvatarIcon, topAvatarIcon.getWidth(), x, y)){
                return false;
            }
        }
        return super.dispatchTouchEvent(event);
    }

	@Override
	public void onClick(final View view){
		// Every tapped view plays a fade animation, and a user with no restriction loses the
		// restriction banner on any tap.
		view.startAnimation(UtilityClass.createFadeInAnimation());
        if(UserProfileManager.getInstance().getRestricted() == UserRestricted.NOTRESTRICTED)
            restrictionBanner.setVisibility(View.GONE);
		switch(view.getId()){
			case R.id.vipMenu:
				// Returning when the same dialog is already showing keeps a double tap from
				// opening a second copy.
				if(vipDialog != null && vipDialog.isShown && vipDialog.getDialog() != null && vipDialog.getDialog().isShowing()){
					return;
				}
				// The highlight set here is cleared in onWindowFocusChanged once the screen has
				// focus again.
				vipMenu.setBackgroundColor(UtilityClass.getUserTypeDefaultColor(UserProfileManager.getInstance().getUserType()));
				// The membership receiver is registered before the dialog opens, so the purchase
				// result is not missed.
				UtilityClass.registerLocalReceiver(this, vipMembershipReceiver, "/set_VIP_membership");
				vipDialog = BecomeTMOVIPDialog.bindClickListeners();
				vipDialog.show(getSupportFragmentManager(), BecomeTMOVIPDialog.class.getName());
				break;
			case R.id.logoutMenu:
				// The logoutMenu entry opens the user edit screen at once when refreshIfNeeded
				// returns false; otherwise it waits for the profile reply.
				swipeViewFragment.setupPromptPending = false;
				if(!UserProfileManager.getInstance().refreshIfNeeded(this)){
					openUserEditProfile();
					break;
				}
				// wait for the profile to be loaded before opening the editor
				LocalBroadcastManager.getInstance(this).registerReceiver(profileLoadedReceiver, new IntentFilter("/get_profile"));
				break;
			case R.id.faqIcon:
				// Opens the FAQ page in the device's browser through an ACTION_VIEW intent.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.dating-app.example/faq")));
				break;
			case R.id.promotionsMenu:
				if(promotionsDialog != null && promotionsDialog.isShown && promotionsDialog.getDialog() != null && promotionsDialog.getDialog().isShowing()){
					return;
				}
				promotionsMenu.setBackgroundColor(UtilityClass.getUserTypeDefaultColor(UserProfileManager.getInstance().getUserType()));
				// A stored promo code longer than one character is shown directly; otherwise the
				// code is fetched and promoCodeReceiver opens the dialog.
				if(UserProfileManager.getInstance().getPromoCode().length() > 1){
					promotionsDialog = PromotionsDialog.newInstance(UserProfileManager.getInstance().getPromoCode());
					promotionsDialog.show(getSupportFragmentManager(), PromotionsDialog.class.getName());
				}else{
					UtilityClass.registerLocalReceiver(this, promoCodeReceiver, "/getPromotion_code");
					new BackendCalls().getUserPromoCode(this);
				}
				break;
			case R.id.searchMenu:
				if(searchDialog != null && searchDialog.isShown && searchDialog.getDialog() != null && searchDialog.getDialog().isShowing()){
					return;
				}
				searchMenu.setBackgroundColor(UtilityClass.getUserTypeDefaultColor(UserProfileManager.getInstance().getUserType()));
				searchDialog = SearchByTMOIDDialog.newInstance();
				searchDialog.show(getSupportFragmentManager(), SearchByTMOIDDialog.class.getName());
				break;
			case R.id.settingsMenu:
				new BackendCalls().trackScreen(BaseActivity.this, null, Constant.SCREEN_SETTINGS, 0);
				UtilityClass.trackUserAction(getApplicationContext(), Constant.EVENT_SETTINGS_OPENED);
				settingsMenu.setBackgroundColor(UtilityClass.getUserTypeDefaultColor(UserProfileManager.getInstance().getUserType()));
				startActivity(new Intent(BaseActivity.this, SettingsChangeUserSettings.class));
	    		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				break;
			case R.id.menuDrawerIcon:
	            // The current location mode and city are recorded before settings open, so
	            // onResume can restart the screen if either one changes there.
	            currentLocation = UserProfileManager.getInstance().getCurrentLocation();
	            previousLocation = UserProfileManager.getInstance().getCity();
            	startActivity(new Intent(BaseActivity.this, AppSettingsActivity.class));
	    		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				break;
			case R.id.topUpMenu:
				if(topUpDialog != null && topUpDialog.isShown && topUpDialog.getDialog() != null && topUpDialog.getDialog().isShowing()){
					return;
				}
				topUpMenu.setBackgroundColor(UtilityClass.getUserTypeDefaultColor(UserProfileManager.getInstance().getUserType()));
				topUpDialog = TopUpTMOMoneyDialog.newInstance((TextView) null);
				topUpDialog.show(getSupportFragmentManager(), TopUpTMOMoneyDialog.class.getName());
				break;
			case R.id.mainProfileImage:
			case R.id.name:
				// A logged-out user gets a loading dialog and the login helper screen;
				// onActivityResult dismisses the dialog when any result returns.
				if(UserProfileManager.getInstance().isLoggedIn()){
					openEditProfile();
				}else{
					loadingDialog = UtilityClass.createImageDialog(BaseActivity.this, 0);
					startActivityForResult(new Intent(getApplicationContext(), FacebookLoginHelperActivity.class), 0);
				}
				break;
			case R.id.profileButton:
				openEditProfile();
				break;
			case R.id.menuToggle:
				if(!drawerLayout.isDrawerOpen(drawerPanel)){
					drawerLayout.openDrawer(drawerPanel);
				}else drawerLayout.closeDrawer(drawerPanel);
				break;
			case R.id.matchButton:
				// Stops the pulse started by animateMatchButton and puts the label back before
				// returning to the swipe view.
				matchButton.clearAnimation();
				matchLabel.setText(getString(R.string.matches));
				switchFragment(swipeViewFragment, false);
				break;
			case R.id.matchTab:
				// Opening the list pulses the match button and changes its label until the user
				// leaves the list.
				animateMatchButton();
				if (matchListFragment == null)
					matchListFragment = new MatchListFragment();
				// An existing adapter means the list has been shown before, so only stale data is
				// reloaded.
				if (matchListFragment.chatsAdapter != null)
					matchListFragment.refreshIfStale(false, false);
				switchFragment(matchListFragment, false);
				new BackendCalls().trackScreen(BaseActivity.this, null, Constant.SCREEN_MATCH_LIST, 200);
				break;
			default:
				break;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
        // When focus returns, the menu highlights from onClick are cleared; the VIP background
        // stays grey for VIP users. The null check covers views already cleared by
        // unregisterReceivers.
        if(hasFocus && settingsMenu != null){
            settingsMenu.setBackgroundColor(0);
            if(UserProfileManager.getInstance().isLoggedIn()){
                searchMenu.setBackgroundColor(0);
		        if(!UserProfileManager.getInstance().isVip()){
                    vipMenu.setBackgroundColor(0);
		        }
                topUpMenu.setBackgroundColor(0);
                promotionsMenu.setBackgroundColor(0);
            }
            if(matchListFragment != null && matchListFragment.chatsAdapter != null){
                matchListFragment.chatsAdapter.refresh();
            }
        }
        super.onWindowFocusChanged(hasFocus);
	}

	public void animateMatchButton() {
		// Scales from 1.0 to 1.15 around the centre over 2 s and repeats until clearAnimation is
		// called by the match button tap or by switchFragment.
		ScaleAnimation menuButtonAnimation = new ScaleAnimation(1f, 1.15f, 1f, 1.15f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		menuButtonAnimation.setDuration(2000);
		menuButtonAnimation.setRepeatCount(Animation.INFINITE);
		matchButton.startAnimation(menuButtonAnimation);
		matchLabel.setText(getString(R.string.leaveMatches));
		TopMenu.decorateWithIcon(this, matchLabel);
	}

	/**
	 * Open Edit Profile screen.
	 */
	private void openEditProfile(){
		UtilityClass.trackUserAction(getApplicationContext(), Constant.EVENT_EDIT_PROFILE_OPENED);
		swipeViewFragment.setupPromptPending = false;
		Intent returnIntent = new Intent(this, DetailedProfileActivity.class);
		// Sets the user's own profile as the current user before launching, since the detail
		// screen shows whichever user is current.
		UserProfileManager.getInstance().setCurrentUser(UserProfileManager.getInstance().getProfileUser());
		returnIntent.putExtra("workflowStep", DetailedProfileWorkflow.WORKFLOW_EDIT_PROFILE.getDetailedProfileWorkflowInt());
		// Uses request code 0; the detail screen's answer arrives as one of the result codes in
		// onActivityResult.
		startActivityForResult(returnIntent, 0);
		overridePendingTransition(R.anim.slide_out_left, R.anim.slide_in_right);
	}

	/**
	 * Open User Edit Profile screen.
	 */
	private void openUserEditProfile(){
		UtilityClass.trackUserAction(getApplicationContext(), Constant.EVENT_USER_EDIT_PROFILE_OPENED);
		Intent settingsIntent = new Intent(BaseActivity.this, UserEditProfileActivity.class);
		// The extra tells the edit screen it was opened from the side menu.
		settingsIntent.putExtra("launchfromleftmenu", true);
		startActivity(settingsIntent);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	/**
	 * Switch the fragment to the supplied one.
	 * @param fragment
	 */
	private void switchFragment(Fragment fragment, boolean tryRefresh) {
        if (drawerPanel == null){
            drawerLayout = (DrawerLayout)findViewById(R.id.drawerLayout);
        }
		// The drawer is closed only when drawerPanel is still set.
		if (drawerPanel != null) drawerLayout.closeDrawer(drawerPanel);
	    FragmentManager fragmentManager = getSupportFragmentManager();
	    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The match list is added to the container on first use and afterwards shown while the
        // swipe view is hidden.
        if(fragment != null && fragment == matchListFragment){
    		if(!fragment.isAdded()){
    	        fragmentTransaction.add(R.id.fragment_container, fragment);
    		}else{
                fragmentTransaction.show(matchListFragment).hide(swipeViewFragment);
    		}
			matchListFragment.resetActionConsumed();
			matchListShown = true;
        }
        else if(fragment != null) {
			matchButton.clearAnimation();
			matchLabel.setText(getString(R.string.matches));
            fragmentTransaction.hide(matchListFragment).show(swipeViewFragment);
			matchListShown = false;
        }
	    // A screen woken by a push may already be stopped (moved to the back) when this runs.
	    fragmentTransaction.commitAllowingStateLoss();
	    // Only a hint to the runtime; it does not force a collection.
	    System.gc();
	    // The adapter is refreshed only when the caller asked for it and the list already has an
	    // adapter.
	    if(matchListFragment != null && tryRefresh && matchListFragment.chatsAdapter != null){
	    	matchListFragment.chatsAdapter.refresh();
	    }
	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
		if(drawerPanel != null){
			// The content moves by the drawer width times the slide offset; for example, a 900 px
			// panel at offset 0.5 shifts the content 450 px.
			float moveFactor = (drawerPanel.getWidth() * slideOffset);
			int sdk = android.os.Build.VERSION.SDK_INT;
			if(sdk >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			    contentContainer.setTranslationX(moveFactor);
			} else {
				// Before Honeycomb there is no setTranslationX, so a zero-length animation from
				// the previous offset to the new one stands in for it, and the offset is
				// remembered for the next call.
				TranslateAnimation anim = new TranslateAnimation(lastDrawerOffset, moveFactor, 0, 0);
		        anim.setDuration(0);
		        if (contentContainer != null)
		        	contentContainer.startAnimation(anim);
		        lastDrawerOffset = moveFactor;
	    	}
		}
	}

	@Override
	public void onDrawerStateChanged(int newState) {
	}

	@Override
	public void onDrawerOpened(View drawerView) {
	}

	@Override
	public void onDrawerClosed(View drawerView) {
	}

	public void showSearchResult(String result1, String result2, boolean successful) {
		 // A successful search opens the detail screen with both result strings; a failure shows
		 // result1, except for the no-credit message, which is not shown.
		 if(successful){
				Intent returnIntent = new Intent(this, DetailedProfileActivity.class);
				returnIntent.putExtra("searchByTMOID", true);
				returnIntent.putExtra("searchByTMOID_MESSAGE1", result1);
				returnIntent.putExtra("searchByTMOID_MESSAGE2", result2);
				startActivityForResult(returnIntent, 0);
				overridePendingTransition(R.anim.anim_slide_in_top, R.anim.anim_slide_out_top);
			}else{
				if(!result1.equals(getResources().getString(R.string.noCreditForLongerSearch)))
					UtilityClass.showMessageAndGetDuration(this, result1);
			}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The profile managers are initialised again before any result is handled, because the
		// returning screen may have changed profile state.
		UserProfileManager.getInstance().initManagers(getApplicationContext());
        if (billingHelper != null) {
            // Every result is given to the billing helper first; the switch below uses the result
            // code only, whatever the request code was.
            billingHelper.handleActivityResult(requestCode, resultCode, data);
        }
        if (loadingDialog != null){
        	loadingDialog.dismiss();
        }
        switch(resultCode){
          // Code 11 restarts this screen without clearing other users; code 12 opens the settings
          // screen on its first inner view and finishes this one.
          case 11:
  			startActivity(new Intent(BaseActivity.this, BaseActivity.class));
  			closeScreen();
  			overridePendingTransition(R.anim.anim_slide_in_top, R.anim.anim_slide_out_top);
        	break;
          case 12:
        	Intent settingsIntent = new Intent(BaseActivity.this, SettingsChangeUserSettings.class);
            Bundle bn = new Bundle();
            bn.putInt(getResources().getString(R.string.settingsInitView), 1);
            settingsIntent.putExtras(bn);
  			startActivity(settingsIntent);
  			closeScreen();
  			overridePendingTransition(R.anim.anim_slide_in_top, R.anim.anim_slide_out_top);
        	break;
          case 15:
            // When the login helper's extras are missing, the defaults 10000 and 10 are used.
            SubscriptionCloseDialog.create(data.getLongExtra(FacebookLoginHelperActivity.userNumberKey, 10000), data.getIntExtra(FacebookLoginHelperActivity.dayBeforeCheckKey, 10)).show(getSupportFragmentManager(), SubscriptionCloseDialog.class.getName());
            break;
          case 16:
			UtilityClass.showMessageAndGetDuration(this, getString(R.string.newUserLogged));
        	break;
          case 53:
        	// Codes 53 to 60 all call matchListFragment without a null check.
        	matchListFragment.refreshIfStale(false, true);
        	break;
          case 56:
        	// When the list itself opened the detail view, it is only re-added if it is detached
        	// and the flag is cleared; otherwise the list is shown and the returned data is
        	// processed.
        	if (matchListFragment.openingDetail){
        		if (!matchListFragment.isAdded()){
        			switchFragment(matchListFragment, true);
        		}
        		matchListFragment.openingDetail = false;
        	} else {
        		switchFragment(matchListFragment, true);
				if (matchListFragment.isAdded()){
					matchListFragment.processResult(data);
				} else {
					Runnable r = new Runnable(){
						@Override
						public void run() {
							matchListFragment.processResult(data);
						}
					};
					// The switch above was committed asynchronously, so processing is delayed 100
					// ms to give the add transaction time to run.
					new Handler().postDelayed(r, 100);
				}
			}
        	break;
          case 57:
        	matchListFragment.handleSwipeResult();
        	break;
          case 58:
        	matchListFragment.handleChatResult();
        	break;
          case 59:
			matchListFragment.handleDateResult();
			break;
          case 60:
      		matchListFragment.handleProfileResult();
      		break;
          case 1568:
			// Code 1568 returns to the swipe view; code 1569 shows the match list and may ask for
			// a store review.
			switchFragment(swipeViewFragment, false);
			break;
          case 1569:
			if (matchListFragment.chatsAdapter != null)
				matchListFragment.refreshIfStale(false, true);
			switchFragment(matchListFragment, false);
			long timeStamp = UtilityClass.parseDate(UserProfileManager.getInstance().getAskReviewLastAsked()).getTime();
			Date now = new Date();
			long dateDifference = now.getTime() - timeStamp;
			// convert truncates: 3.5 days since the last ask gives 3 and shows the prompt, while
			// 2.9 days gives 2 and does not.
			long daysDifference = TimeUnit.DAYS.convert(dateDifference, TimeUnit.MILLISECONDS);
			if (daysDifference > 2 && UserProfileManager.getInstance().getMatchedUsers() != null && UserProfileManager.getInstance().getMatchedUsers().hasMatches()){
				Runnable r = new Runnable() {
					@Override
					public void run() {
						try {
							// Logs a marker event to the crash reporter when the review prompt
							// appears; a failure to log does not stop the prompt.
							Mint.logExceptionMessage("GIVE_REVIEW_SHOWN", "GIVE_REVIEW_SHOWN", new Exception("GIVE_REVIEW_SHOWN"));
						} catch (Exception e){
							e.printStackTrace();
						}
						GiveAppStoreReview.newInstance().show(getSupportFragmentManager(), GiveAppStoreReview.class.getName());
					}
				};
				Handler handler = new Handler();
				handler.postDelayed(r, getResources().getInteger(R.integer.whatsNewDremoraTime));
			}
			break;
          default:
      	    break;
        }
	}

    @Override
    public void onProductSelected(TMOProduct product) {
		// A purchase goes through only when billing is available; otherwise a toast is shown.
		// The helper is taken again, as a popup with its own billing may have let it go.
		billingHelper = BillingHelper.getInstance(this, getApplicationContext(), billingHandler());
		if (billingHelper.isAvailable()) {
			billingHelper.purchase(product.getProductId());
		} else {
			// No purchase is started, so neither dialog receives onProductPurchased for this
			// product.
			Toast.makeText(this, "In-app purchases are not enabled on this device", Toast.LENGTH_SHORT).show();
		}
    }

	@Override
	public void onLowMemory(){
		super.onLowMemory();
	}

	@Override
    protected void onDestroy() {
		super.onDestroy();
		// The ad and the billing helper are released here as well as in closeScreen and onPause,
		// so each step checks for null first.
		if (rewardedVideoAd != null) {
			rewardedVideoAd.destroy(this);
		}
		if(billingHelper != null){
			billingHelper.release();
		}
    }

	private void handlePendingMatch(){
		// The flag is cleared first, so each date request is handled once.
		if (pendingDateRequest){
        	pendingDateRequest = false;
	        if (matchedUser != null){
                // The pending match stores the bitmap the manager already holds, together with
                // whether both sides have asked for a date.
                UserProfileManager.getInstance().setPendingMatch(matchedUser,
                        UserProfileManager.getInstance().getPendingBitmap(),
                        matchedUser.isAskedForDatePartner() && matchedUser.isAskedForDateMine());
                // Both sides asked: ActivityEmpty opens directly. Otherwise the ask-date receiver
                // is registered first, so its reply is caught after ActivityEmpty opens.
                if (matchedUser.isAskedForDatePartner() && matchedUser.isAskedForDateMine()){
                	startActivity(new Intent(BaseActivity.this, ActivityEmpty.class));
                } else {
                    initAskDateReceiver();
                	UtilityClass.registerLocalReceiver(BaseActivity.this, askDateReceiver, "/ask_ForDate");
                	startActivity(new Intent(BaseActivity.this, ActivityEmpty.class));
                }
	        }
        }
	}

	@Override
	protected void onPause() {
		super.onPause();
        if (rewardedVideoAd != null) {
        	rewardedVideoAd.pause(this);
        }
		// Marks the app as being in the background before any pending receiver runs.
		MyLifecycleHandler.inForeground = false;
		if (drawerLayout != null) {
			// The drawer is closed after a delay, so it is shut when the user returns; the
			// runnable checks again because closeScreen may have cleared the fields by then.
			Runnable r = new Runnable(){
				@Override
				public void run() {
					if (drawerLayout != null && drawerPanel != null)
						drawerLayout.closeDrawer(drawerPanel);
				}
			};
			new Handler().postDelayed(r, getResources().getInteger(R.integer.whatsNewDremoraTime));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
        if (rewardedVideoAd != null) {
            System.gc();
            rewardedVideoAd.resume(this);
        }
        // The billing helper is fetched again on every resume with the shared handler, because a
        // popup may have released it.
        billingHelper = BillingHelper.getInstance(this, getApplicationContext(), billingHandler());
        if(rewardedVideoAd != null)
        	rewardedVideoAd.setRewardedVideoAdListener(this);
        // The screen restarts when the location mode changed, or when the mode is OTHER and the
        // city differs from the one recorded.
        if (currentLocation != null){
        	if (currentLocation != UserProfileManager.getInstance().getCurrentLocation()){
        		restartActivity(true);
        	}
        	else if (currentLocation == CurrentLocation.OTHER && !UserProfileManager.getInstance().getCity().equals(previousLocation))
        		restartActivity(true);
        }
        UserProfileManager.getInstance().initManagers(getApplicationContext());
		// A deferred logout from a type 7 push replaces the whole refresh below.
		if(logoutPending){
	        UserProfileManager.getInstance().logoutAndOpenLogin(BaseActivity.this);
	        logoutPending = false;
		}else{
			UserProfileManager.getInstance().refreshIfNeeded(this);
			// Missing views are looked up again before the manager receives them, since the
			// manager writes the credits, name and badge into them.
			if(creditsText == null)
				creditsText = (TextView) findViewById(R.id.credits);
			if(topNameText == null)
				topNameText = (TextView) findViewById(R.id.topNameText);
			if(topBadgeIcon == null)
				topBadgeIcon = (ImageView) findViewById(R.id.topBadgeIcon);
			UserProfileManager.getInstance().setViews(creditsText, topNameText, topBadgeIcon);
			UserProfileManager.getInstance().updateBadge();
			UserProfileManager.getInstance().updateCreditLabel();
			if(matchListFragment != null){
				matchListFragment.refreshData();
				matchListFragment.refreshView();
			}
			// The screen counts as in the foreground only after the views and data have been
			// refreshed.
			MyLifecycleHandler.inForeground = true;
			UserProfileManager.getInstance().clearBadgeCount();
			// Pending jumps set by pushes open the list on matches or on invitations, and both
			// flags are then cleared.
			if(matchesPending){
				switchFragment(matchListFragment, true);
				matchListFragment.showMatchs();
			}
			if(invitationsPending){
				switchFragment(matchListFragment, true);
				matchListFragment.showInvitations();
			}
			matchesPending = false;
			invitationsPending = false;
			handlePendingMatch();
			// A queued popup text is shown once and then set to the empty string, which later
			// resumes skip.
			if(pendingToastMessage != null){
				if(pendingToastMessage.length() > 0)
					UtilityClass.showTimedPopup((Context) this, pendingToastMessage, 2000000);
				pendingToastMessage = "";
			}
		}
		// A wake-up start is sent to the back again here, because resuming would otherwise bring
		// it to the front.
		if(sendToBackground){
			moveTaskToBack(true);
			sendToBackground = false;
			MyLifecycleHandler.inForeground = false;
		}

		// Fragments are re-attached only on API 17 and above, where isDestroyed exists; on a
		// destroyed screen a failure is ignored.
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
			if(!isDestroyed()){
				attachFragments();
			}else{
				try{
					attachFragments();
				}catch(Exception e){
				}
			}
		}
        // Any swipe help dialog still open is dismissed on every resume; a dismiss that fails is
        // only logged.
        if(swipeHelpDialog != null){
            try {
                swipeHelpDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
	}

	public void attachFragments() {
		FragmentManager fragmentManager;
		FragmentTransaction fragmentTransaction;
		// Each missing fragment is added in its own transaction; commit(), unlike
		// commitAllowingStateLoss, throws if the state has already been saved.
		if(matchListFragment != null && !matchListFragment.isAdded()){
	        fragmentManager = getSupportFragmentManager();
	        fragmentTransaction = fragmentManager.beginTransaction();
	        fragmentTransaction.add(R.id.fragment_container, matchListFragment);
	        fragmentTransaction.commit();
		}
		if(swipeViewFragment != null && !swipeViewFragment.isAdded()){
	        fragmentManager = getSupportFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.fragment_container, swipeViewFragment);
	        fragmentTransaction.commit();
		}
	}

	public void restartActivity(boolean restartAll) {
		unregisterReceivers();
		// restartAll also clears the cached list of other users, so the new screen loads them
		// again.
		if (restartAll) UserProfileManager.getInstance().getOtherUsers().clear();
        Intent i = new Intent(getApplicationContext(), BaseActivity.class);
        startActivity(i);
        // Receivers are unregistered before the new instance starts, so only one screen reacts to
        // broadcasts.
        closeScreen();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
	}

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // A successful load resets the failure counter.
        rewardRetryCount = 0;
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        // A load is retried while fewer than five failures are counted: failures with the counter
        // at 0 to 4 reload, and the sixth failure in a row stops the chain.
        if(rewardRetryCount < 5) loadRewardedAd();
        rewardRetryCount++;
    }

    @Override
    public void onRewarded(RewardItem reward) {
        // A completed reward takes one invite off today's count and then loads the next ad right
        // away.
        UserProfileManager.getInstance().setInvitesSentToday(UserProfileManager.getInstance().getInvitesSentToday() - 1);
        loadRewardedAd();
    }

    private void closeScreen() {
        // Receivers and views are released before finish(), so no broadcast reaches a finishing
        // screen.
        unregisterReceivers();
        finish();
    }

    private void unregisterReceivers() {
        // Each unregister is wrapped on its own, so one failure does not skip the others.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);
        } catch (IllegalArgumentException e1){
            e1.printStackTrace();
        }
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(anotherSearchReceiver);
        } catch (IllegalArgumentException e1){
            e1.printStackTrace();
        }
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(pictureUpdateReceiver);
        } catch (IllegalArgumentException e1){
            e1.printStackTrace();
        }
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(matchListReceiver);
        } catch (IllegalArgumentException e1){
            e1.printStackTrace();
        }
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(promoCodeReceiver);
        } catch (IllegalArgumentException e1){
            e1.printStackTrace();
        }
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(pushNotificationReceiver);
        } catch (IllegalArgumentException e1){
            e1.printStackTrace();
        }
        try {
            if(askDateReceiver != null)
            	LocalBroadcastManager.getInstance(this).unregisterReceiver(askDateReceiver);
        } catch (IllegalArgumentException e1){
            e1.printStackTrace();
        }
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(profileLoadedReceiver);
        } catch (IllegalArgumentException e1){
            e1.printStackTrace();
        }
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(regionCountReceiver);
        } catch (IllegalArgumentException e1){
            e1.printStackTrace();
        }
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(vipMembershipReceiver);
        } catch (IllegalArgumentException e1){
            e1.printStackTrace();
        }
        // Both fragments release their own resources before the fields that point to them are
        // cleared.
        if(swipeViewFragment != null)
            swipeViewFragment.releaseResources();
        if(matchListFragment != null)
            matchListFragment.releaseResources();
        // Removes every observer of the shared VIP observable, not only this screen.
        BecomeVIPObservable.getInstance().deleteObservers();
        // After this point, view fields are null; onWindowFocusChanged, onPause's runnable and
        // switchFragment check for that before use.
        profileImage = null;
        logoutMenu = null;
        profileButton = null;
        drawerPanel = null;
        lockOverlay = null;
        profileFrame = null;
        nameText = null;
        firstMenuIcon = null;
        faqIcon = null;
        settingsMenu = null;
        searchMenu = null;
        promotionsMenu = null;
        vipMenu = null;
        topUpMenu = null;
        settingsLabel = null;
        settingsSubLabel = null;
        searchLabel = null;
        searchSubLabel = null;
        promotionsLabel = null;
        promotionsSubLabel = null;
        vipLabel = null;
        vipSubLabel = null;
        topUpLabel = null;
        settingsIcon = null;
        searchIcon = null;
        promotionsIcon = null;
        vipIcon = null;
        topUpIcon = null;
        menuToggle = null;
        matchLabel = null;
        matchButton = null;
        matchTab = null;
        toolbar = null;
        topAvatarIcon = null;
        topNameText = null;
        topBadgeIcon = null;
        drawerLayout = null;
        vipDialog = null;
        searchDialog = null;
        if (matchListFragment != null) matchListFragment.chatsAdapter = null;
        matchListFragment = null;
        swipeViewFragment = null;
        contentContainer = null;
        // The billing helper is destroyed here; onDestroy later calls release on the same field.
        if(billingHelper != null)
            billingHelper.destroy();
        System.gc();
    }

	@Override
	public void onBackPressed(){
		// Back first closes a swipe help dialog and forgets it. If there is none, it asks for
		// confirmation to exit from the swipe view, or returns from the match list to the swipe
		// view.
		if (swipeHelpDialog != null && swipeHelpDialog.getDialog() != null){
			if(swipeHelpDialog.isVisible() || swipeHelpDialog.getDialog().isShowing() || swipeHelpDialog.isAdded()){
		    	swipeHelpDialog.dismiss();
			}
			swipeHelpDialog = null;
		}
		else
        if(!matchListShown){
            UtilityClass.showPopupDialog(this, getString(R.string.areYouSureExit), 3000, true, this);
        }
        else{
            switchFragment(swipeViewFragment, false);
        }
	}

    @Override
    public void onRewardedVideoAdClosed() {
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoCompleted() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

	/**
	 * Picasso target used once the match list has been reloaded after a push; it turns the
	 * sender's photo into a system notification or an in-app date screen.
	 */
	public class NotificationAfterMatchListRefresh implements Target {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            if (matchedUser != null){
                String message = pendingMessage;
                // For a date request the text becomes one of two date strings, depending on
                // whether both sides have asked.
                if (pendingDateRequest){
                    message = matchedUser.isAskedForDatePartner() && matchedUser.isAskedForDateMine() ? String.format(getString(R.string.asksYouForDate), matchedUser.getFirstName()) : String.format(getString(R.string.replyFromDate), matchedUser.getFirstName());
                }
                UserProfileManager.getInstance().setPendingMatch(matchedUser, bitmap, matchedUser.isAskedForDatePartner() && matchedUser.isAskedForDateMine());
                // A notification is posted for non-date pushes, or for date pushes while the app
                // is not visible with date notifications on. In either case the sender must not
                // already be in the list.
                if ((!MyLifecycleHandler.isVisible() && pendingDateRequest && UserProfileManager.getInstance().getNewDatesConfirmationNotifications()) || !pendingDateRequest) {
                    if (matchListFragment != null && !matchListFragment.containsUser(matchedUser.getUserId())){
                        UtilityClass.showNotification(BaseActivity.this, message, bitmap);
                    }
                } else if (MyLifecycleHandler.isVisible()) {
					// A date push while the app is visible opens the date flow through
					// handlePendingMatch instead of a notification.
					handlePendingMatch();
                }
            }
            // Both pending values are cleared once the photo arrives, even when no match was
            // found; a failed load clears nothing.
            pendingNotificationAfterMatch = false;
            pendingMessage = "";
        }

        @Override
        public void onBitmapFailed(Drawable drawable) {
        }

        @Override
        public void onPrepareLoad(Drawable drawable) {
        }
    }

    /**
     * Picasso target for the drawer avatar that caches the loaded photo under the current photo
     * URL before showing it.
     */
    public class TargetUser implements Target{
    	/**
    	 * Holds the photo URL passed to the constructor; it is not read in this class.
    	 */
    	String imageUserId;
    	CircleImageView targetImageView;

    	public TargetUser(String userId, CircleImageView list){
    		imageUserId = userId;
    		targetImageView = list;
    	}

		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
			if (bitmap != null){
				CacheMemory.getInstance().cacheBitmap(UserProfileManager.getInstance().getPhotoUrl(), bitmap);
				targetImageView.setImageBitmap(bitmap);
			}
			// The activity's reference is dropped after either callback, so the target can be
			// collected.
			targetUser = null;
		}

		@Override
		public void onBitmapFailed(Drawable arg0) {
			targetUser = null;
		}

		@Override
		public void onPrepareLoad(Drawable arg0) {
		}
    }

    /**
     * Startup work split across threads: onPreExecute and onPostExecute run on the UI thread, and
     * doInBackground only gets the billing helper and reads the location.
     */
    class StartBaseActivity extends AsyncTask<Void, Integer, Boolean> {

   	    @Override
		protected void onPreExecute() {
			super.onPreExecute();
    	    // Ad SDKs and the rewarded-ad instance are set up on the UI thread before any ad is
    	    // loaded in onPostExecute.
    	    MobileAds.initialize(BaseActivity.this.getApplicationContext(), getString(R.string.banner_ad_unit_id));
	        AdColony.configure(BaseActivity.this, "version:1.6,store:google", getString(R.string.backup_ad_app_id), getString(R.string.backup_zone_id));

	        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(getApplicationContext());

			// Both fragments are created here and checked again in onPostExecute, since the
			// activity may have changed them meanwhile.
			if (matchListFragment == null)
				matchListFragment = new MatchListFragment();

			if (swipeViewFragment == null)
				swipeViewFragment = new SwipeViewFragment();
		}

		@Override
        protected Boolean doInBackground(Void... params) {
			billingHelper = BillingHelper.getInstance(BaseActivity.this, getApplicationContext(), billingHandler());

			// Marks the app as in the foreground, which the wake-up path in onCreate may just have
			// set to false.
			MyLifecycleHandler.inForeground = true;

			currentLocation = UserProfileManager.getInstance().getCurrentLocation();
			previousLocation = UserProfileManager.getInstance().getCity();
			return true;
        }

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
        protected void onPostExecute(Boolean result) {
			boolean onScreen = true;
			// A destroyed or finishing screen skips all remaining startup work.
			if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
				if(isDestroyed())
					onScreen = false;
			}

			if (BaseActivity.this == null || isFinishing() || !onScreen){
				return;
			}

			if (matchListFragment == null)
				matchListFragment = new MatchListFragment();

			if (swipeViewFragment == null)
				swipeViewFragment = new SwipeViewFragment();

			// The swipe view is added directly, allowing state loss, because this can run after
			// the screen has moved to the back.
			if (!swipeViewFragment.isAdded()){
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		        fragmentTransaction.add(R.id.fragment_container, swipeViewFragment);
		        fragmentTransaction.commitAllowingStateLoss();
			}

			// Switching to the list and then back adds both fragments to the container and leaves
			// the swipe view showing.
			switchFragment(matchListFragment, false);
    		switchFragment(swipeViewFragment, false);

            loadRewardedAd();
            // The listener is set after loadAd, so it must be in place before the load completes.
            rewardedVideoAd.setRewardedVideoAdListener(BaseActivity.this);
            if(UserProfileManager.getInstance().getRestricted() != UserRestricted.NOTRESTRICTED)
                restrictionBanner.setVisibility(View.VISIBLE);

            // firstLoginFlag is true only when the USER_FIRST_LOGIN extra is present and true.
            if(getIntent().hasExtra("USER_FIRST_LOGIN")){
	            if(getIntent().getBooleanExtra("USER_FIRST_LOGIN", false))
	            	firstLoginFlag = true;
            }else{
            	firstLoginFlag = false;
            }

			// From Android M, location and startup dialogs start only with both location
			// permissions; otherwise permission is requested with code 21, and
			// onRequestPermissionsResult schedules the dialogs.
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (ContextCompat.checkSelfPermission(BaseActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(BaseActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					LocationService.getInstance(getApplicationContext(), new WeakReference<>(BaseActivity.this));
                    showStartupDialogs();
				} else {
					ActivityCompat.requestPermissions(BaseActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 21);
				}
			}else{
				LocationService.getInstance(getApplicationContext(), new WeakReference<>(BaseActivity.this));
                showStartupDialogs();
			}

			// An intent with an action ends on the match list showing invitations, after the swipe
			// view was shown above.
			if (launchedWithAction){
                switchFragment(matchListFragment, false);
                matchListFragment.showInvitations();
            }
			System.gc();
        }
	}
}
