/*
 * Keeps the signed-in user's profile, settings, counters and cached lists in one lazily created
 * singleton, and mirrors most scalar values into a private SharedPreferences file so they survive
 * restarts. Most setters write the field and the preference together. Getters return the field
 * unless it still holds its initial value or null; in that case they read the preference and cache
 * the result. Larger objects (full profile, matched users, invites, chat history, picture-URL map)
 * are held here and loaded from or saved through InternalStorageOperations. initContext must run
 * before any preference access, because every load and save goes through the static application
 * context. Logout resets fields and preferences to defaults and clears the storage caches.
 */
package pro.mitaza.takemeout.common.user_profile_manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.apache.commons.lang.StringEscapeUtils;

import pro.mitaza.takemeout.R;
import pro.mitaza.takemeout.common.Constant;
import pro.mitaza.takemeout.common.model.TMOProduct;
import pro.mitaza.takemeout.common.networking.model.BackendCalls;
import pro.mitaza.takemeout.common.networking.model.response.AppUserModel;
import pro.mitaza.takemeout.common.networking.model.response.ChatHistoryResponse;
import pro.mitaza.takemeout.common.networking.model.response.InvitedUserList;
import pro.mitaza.takemeout.common.networking.model.response.MatchedUserList;
import pro.mitaza.takemeout.common.networking.model.response.MatchedUserModel;
import pro.mitaza.takemeout.common.networking.model.response.MessageModel;
import pro.mitaza.takemeout.common.networking.model.response.User;
import pro.mitaza.takemeout.common.networking.model.response.UserPhoto;
import pro.mitaza.takemeout.common.utils.billing.BillingHandlerImpl;
import pro.mitaza.takemeout.common.utils.enumerations.CanForceChat;
import pro.mitaza.takemeout.common.utils.enumerations.CurrentLocation;
import pro.mitaza.takemeout.common.utils.enumerations.FeedbackForVIP;
import pro.mitaza.takemeout.common.utils.enumerations.OldGeneration;
import pro.mitaza.takemeout.common.utils.enumerations.Priority;
import pro.mitaza.takemeout.common.utils.enumerations.ProfileToReview;
import pro.mitaza.takemeout.common.utils.enumerations.RegisteredInterest;
import pro.mitaza.takemeout.common.utils.enumerations.SeeMyPoints;
import pro.mitaza.takemeout.common.utils.enumerations.Sex;
import pro.mitaza.takemeout.common.utils.enumerations.UserRestricted;
import pro.mitaza.takemeout.common.utils.enumerations.UserType;
import pro.mitaza.takemeout.common.utils.enumerations.VIPStatus;
import pro.mitaza.takemeout.common.utils.helper.UtilityClass;
import pro.mitaza.takemeout.ui.user.login.LoginActivity;

import static pro.mitaza.takemeout.common.utils.enumerations.ProfileToReview.AESTHETIC;
import static pro.mitaza.takemeout.common.utils.enumerations.ProfileToReview.ALLGOOD;
import static pro.mitaza.takemeout.common.utils.enumerations.ProfileToReview.BADPICTURES;
import static pro.mitaza.takemeout.common.utils.enumerations.ProfileToReview.NOTACCEPTED;
import static pro.mitaza.takemeout.common.utils.enumerations.ProfileToReview.NOTCLEAR;
import static pro.mitaza.takemeout.common.utils.enumerations.ProfileToReview.NOTDIFFERENTIABLE;
import static pro.mitaza.takemeout.common.utils.enumerations.ProfileToReview.NOTENOUGHPICS;
import static pro.mitaza.takemeout.common.utils.enumerations.ProfileToReview.RESTRICTED;
import static pro.mitaza.takemeout.common.utils.enumerations.ProfileToReview.TOREVIEW;
import static pro.mitaza.takemeout.common.utils.enumerations.ProfileToReview.UNSUITABLE;

/**
 * Class contains current user information. All information must be stored in cache.
 * Can be updated by API calls and stores/retrieves info from SharedPreferences
 */

public class UserProfileManager {
	public boolean unusedFlag;
	/**
	 * Held weakly so that a finished activity's TextView can be collected; setStatusText checks
	 * both the reference and its target before writing.
	 */
	WeakReference<TextView> statusView;
	/**
	 * Static and kept from the first initContext call; every preference helper and resource lookup
	 * dereferences it, so calls made before initialisation throw a NullPointerException.
	 */
	private static Context appContext;
	private static UserProfileManager instance;
	private User currentUser;
	private User profileUser;
	/**
	 * In-memory copies of lists that InternalStorageOperations also stores; the matching getters
	 * fill a null field from storage on first use.
	 */
	private MatchedUserList matchedUsers;
	private InvitedUserList nearbyInvites;
	private InvitedUserList invitesForUser;
	private ChatHistoryResponse chatHistory;
	/**
	 * Once set, resolveLatitude and resolveLongitude return this location without asking
	 * LocationService again.
	 */
	private Location lastLocation;
	private CurrentLocation currentLocation;
	/**
	 * Filled by setCityFromPlaces or on first get; null means not yet read from preferences.
	 */
	private String city;
	private String fullCity;

	public boolean hasShownNote = false;
	public boolean hasLoaded = false;
	public boolean isEditing = false;
	public boolean isSyncing = false;
	public boolean isPremium = false;

	public Bitmap profileBitmap;
	/**
	 * The getters reread these from preferences on every call, so each field only mirrors the last
	 * read or write.
	 */
	private boolean newMatchesNotifications, newMessagesNotifications, newCreditNotifications, newDatesConfirmationNotifications, distanceUnit;
	private Date lastRefresh;
	private boolean sawPotentialMatchNote;


	/**
	 * Map of picture URLs shared across activities
	 */
	private HashMap<String,String> internalMap;

	/**
	 * Cached views updated with the credits and badge counts
	 */
	private TextView creditsView;
	private TextView badgeView;
	private ImageView imageView;

	/**
	 * Pending match current model
	 */
	private MatchedUserModel pendingMatch;
	private Bitmap pendingBitmap;
	private boolean pendingFlag;

	// Default values restored on logout
	protected final SeeMyPoints defaultSeeMyPoints = SeeMyPoints.SEE_MY_POINTS_YES;
	protected final CanForceChat defaultCanForceChat = CanForceChat.CAN_FORCE_CHAT_YES;
    protected final UserType defaultUserType = UserType.GOLD;
    protected final VIPStatus defaultVipStatus = VIPStatus.VIP_NO;
    protected final Sex defaultSex = Sex.FEMALE;

	/**
	 * SharedPreferences Name
	 */
	private String preferencesName = "userInformation";

	private float defaultLatitude = 51.5072F;
	private float defaultLongitude = -0.1275F;
	/**
	 * User detail variables
	 */
	private long userId = 0;
	private long selectedUserId = 0;
	private String username = "";
	private String firstName = " ";
	private String lastName = "";
	private Sex sex;
	private int age = 22;
	private String photoUrl = "http://photos.example/ProfilePicture/team.jpg";
	private String securityKey = "";
	private String key = "";
	private String about = "";
	private int minPoints = 20;
	private int maxPoints = 100;
	private int points = 60;
	/**
	 * Enum-typed settings start null and are filled from preferences on their first get.
	 */
	private UserType userType;
	private String job = "";
	private SeeMyPoints seeMyPointsSetting;
	private CanForceChat canForceChatSetting;
	private int tmoMoney = 0;
	private VIPStatus vipStatus;
	/**
	 * Sentinel date that getLastTypeUpdate treats as not loaded; clearAllUserData writes it back
	 * on logout.
	 */
	private String lastTypeUpdate = "2010-01-01";
	private Sex searchSex;
	private String facebookId = "";
	private int distances = 40;
	private int minAges = 25;
	private int maxAges = 34;
	private String promoCode = "";
	private int profileSetup = 0;
	/**
	 * The literal "0" marks that no push token is known; getChatRefreshInterval checks for it.
	 */
	private String pushToken = "0";

	/**
	 * Memory-only counters of places priced 3+ (likeCount) and 4+ (passCount); clearSlot and the
	 * place-count methods keep them in step with slotStates.
	 */
	private int likeCount;
	private int passCount;

	/**
	 * Place slot the place chooser was opened for.
	 */
	private int selectedPlaceIndex = 0;

	/**
	 * Cleared once the What's New popup has been done with.
	 */
	public boolean showWhatsNew = true;

    /**
     * Id of the user the stored like count belongs to; updateLikesCount compares it with the
     * signed-in id.
     */
    long lastLikedUserId = 0;

	/**
	 * Null until read from preferences; the daily swipe and like counters restart once a full day
	 * has passed since these dates.
	 */
	Date swipeCounterDate;
	Date swipeLikeCounterDate;
	Date creditPaidDate;

	/**
	 * swipesToday and swipeTotal live only in memory and feed the ratio checks; likesCount is
	 * mirrored to the number_oflikes preference.
	 */
	int daysInARow = 0;
	int swipesToday = 0;
	int likesCount = 0;

	int swipeTotal = 0;
	int swipesFromCreation = 0;
	boolean ratioHigh = false;
	boolean ratioLow = false;
	/**
	 * Set once the like count passes the limit; cleared by updateLikesCount when the count drops
	 * below the limit or a day has passed.
	 */
	boolean likeLimitReached = false;
	public boolean unlimitedSwipeFlag = false;
	boolean loggedInWithFacebook = true;
	private int friendInvited = 0;
	private int pwdReset = 0;
	/**
	 * Null means not yet read from preferences; setRestricted and setRegisteredInterest index the
	 * enums by zero-based ordinal.
	 */
	private UserRestricted restricted = null;
	private RegisteredInterest registeredInterest = null;

	/**
	 * Process-lifetime key/value cache; it is cleared on the first initContext and again in
	 * clearAllUserData.
	 */
	private HashMap<String,String> memoryCache = new HashMap<>();

    /**
     * Current list of photos.
     */
	private List<UserPhoto> photos = new ArrayList<>();

    /**
     * Current list of users.
     */
	private List<User> users = new ArrayList<>();

	/**
	 * List of other users.
	 */
	private List<User> otherUsers = new ArrayList<>();

	/**
	 * Creates the singleton on first call; all other code reaches the shared state through this
	 * instance.
	 */
	public static UserProfileManager getInstance() {
		if (instance == null) {
			instance = new UserProfileManager();
		}
		return instance;
	}

	protected UserProfileManager() {
	}

	/**
	 * defaultCount is the zero used for counters, credits and the logged-out user id.
	 */
	protected final int defaultCount = 0;
	protected final String defaultDateTime = "2000-01-01 00:00:00";
	protected final String defaultText = "";

	public Context getContext() {
		return appContext;
	}

	/**
	 * Only the first non-null context is kept; later calls are ignored, so pass the application
	 * context rather than an activity. The memory cache is emptied only when the context is first
	 * set.
	 */
	public void initContext(Context context) {
		if (appContext == null) {
			appContext = context;
			if (memoryCache != null) {
				memoryCache.clear();
			}
		}
	}

	/**
	 * Hands the context to the other singletons. A VerifyError raised while loading them is
	 * printed and reported to the user rather than crashing start-up.
	 */
	public void initManagers(Context context) {
		try{
			// Creating components of the app
			UserProfileManager.getInstance().initContext(context);
			TMOBalanceManager.getInstance().setContext(context);
			DatabaseConstantVariable.getInstance().setContext(context);
			InternalStorageOperations.getInstance().setContext(context);
		} catch (VerifyError e) {
			e.printStackTrace();
			if (context != null) {
				UtilityClass.showMessageAndGetDuration(context, Constant.NSSTRING_UNRECOGNIZED_EXCEPTION);
			}

		}
	}

	/**
	 * Restores the persisted like count and swipes-since-creation into memory.
	 * shouldShowLimitPrompt(false) runs the full like-count update, which also rewrites
	 * number_oflikes.
	 */
	public void loadSwipeCounters() {
		likesCount = loadInt("number_oflikes", defaultCount);
		if (shouldShowLimitPrompt(false)) {
			likeLimitReached = true;
		}
        swipesFromCreation = getSwipesFromCreation();
	}

    public int getSwipesFromCreation() {
        return loadInt("swipeFromCreation", defaultCount);
    }

    /**
     * Re-geocodes the stored current city when the device has a real fix that is far from the
     * saved city point, or when no city is known yet.
     */
    public void updateCurrentCity(Activity activity) {
        WeakReference<Activity> mainActivityWeakReference =
                new WeakReference<>(activity);

        // Call LocationService to get your lat/long
        double currentLatitude =
                UserProfileManager.getInstance().resolveLatitude(mainActivityWeakReference.get());
        double currentLongitude =
                UserProfileManager.getInstance().resolveLongitude(mainActivityWeakReference.get());
        // Stored coordinates of the last geocoded city; with nothing saved, both fall back to the
        // same float defaults as the resolve methods.
        double defaultLatitude = UserProfileManager.getInstance().loadFloat("currentcity_latitude", 51.5072F);
        double defaultLongitude = UserProfileManager.getInstance().loadFloat("currentcity_longitude", -0.1275F);
        // resolveLatitude and resolveLongitude return these float defaults when no location or
        // stored value exists, so a match on either one is treated as having no real fix and skips
        // geocoding.
        boolean returned = currentLatitude == 51.5072F || currentLongitude == -0.1275F;

        double distance = 0;
        if (!returned)
            distance = UtilityClass.distanceBetween(currentLatitude, defaultLatitude, currentLongitude, defaultLongitude, 0,0);

        // Geocodes when the fix is more than 50*1000 distance units from the saved city point, or
        // when the saved city is still the "unsure" string resource.
        if (!returned &&
                (distance>50*1000 || UserProfileManager.getInstance().getCurrentCity().equals(appContext.getString(R.string.unsure)))
        ) {
            Geocoder geocoder;
            List<Address> addresses;
            geocoder = new Geocoder(appContext, Locale.getDefault());
            // Any failure is swallowed and the previous city is kept; this includes a geocoder I/O
            // error and an empty result list, where get(0) throws.
            try {
                addresses = geocoder.getFromLocation(currentLatitude, currentLongitude, 1);
                String currentCity = addresses.get(0).getLocality();
                UserProfileManager.getInstance().saveString("currentcity", currentCity);
                UserProfileManager.getInstance().saveFloat("currentcity_latitude", (float) currentLatitude);
                UserProfileManager.getInstance().saveFloat("currentcity_longitude", (float) currentLongitude);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Writes the flag even when text is null; isAppNext then reports true, and any earlier message
     * stays stored.
     */
    public void setAppNextMessage(String text) {
        saveInt("appNext", 1);
        if (text != null)
            saveString("appNextMessage", text);
    }

    public boolean isAppNext() {
        int check = loadInt("appNext", 0);
        return check == 1;
    }

	public void setStatusView(TextView tv) {
		statusView = new WeakReference<>(tv);
	}

	public void setStatusText(String text) {
		if (statusView != null && statusView.get() != null) {
            statusView.get().setText(text);
        }
	}

	/**
	 * Copies every field of the server user model through the individual setters, so each value is
	 * both cached and persisted. It then rebuilds the full profile from the model, attaches the
	 * photo list and stamps the refresh time.
	 */
	public void updateFromModel(AppUserModel appUserModel, boolean showedFBAlert, boolean showLoggedInWithFB) {
		UserProfileManager.getInstance().setUserId(appUserModel.getUserInfo().userId);
		UserProfileManager.getInstance().setUsername(appUserModel.getUserInfo().username);
		UserProfileManager.getInstance().setFirstName(appUserModel.getUserInfo().firstName);
		UserProfileManager.getInstance().setLastName(appUserModel.getUserInfo().lastName);
		UserProfileManager.getInstance().setSex(appUserModel.getUserInfo().sex);
		UserProfileManager.getInstance().setAge(appUserModel.getUserInfo().age);
		// shouldReplace is true, so the first photo of the profile held before this update is
		// changed; the profile is replaced a few lines below.
		UserProfileManager.getInstance().setPhotoUrl(appUserModel.getUserInfo().photo, true);
        UserProfileManager.getInstance().setAbout(appUserModel.getUserInfo().about);
		UserProfileManager.getInstance().setMinPoints(appUserModel.getUserInfo().minPoint);
		UserProfileManager.getInstance().setMaxPoints(appUserModel.getUserInfo().maxPoint);
		UserProfileManager.getInstance().setPoints(appUserModel.getUserInfo().point);
		UserProfileManager.getInstance().setUserType(appUserModel.getUserInfo().type);
		UserProfileManager.getInstance().setJob(appUserModel.getUserInfo().job);

		UserProfileManager.getInstance().setSeeMyPoints(appUserModel.getUserInfo().seeMyPoints);
		UserProfileManager.getInstance().setCanForceChat(appUserModel.getUserInfo().canForceChat);
		// Uses the refreshing setter, so a credit label registered through setViews shows the new
		// balance at once.
		UserProfileManager.getInstance().setTmoMoneyAndRefresh(appUserModel.getUserInfo().tmoMoney);
		UserProfileManager.getInstance().setVipStatus(appUserModel.getUserInfo().userLevel);
		UserProfileManager.getInstance().setLastTypeUpdate(appUserModel.getUserInfo().lastTypeUpdate);
		UserProfileManager.getInstance().setSearchSex(appUserModel.getUserInfo().sexSearch);
		UserProfileManager.getInstance().setFacebookId(appUserModel.getUserInfo().facebookId);
		UserProfileManager.getInstance().setPromoCode(appUserModel.getUserInfo().promoCode);
		UserProfileManager.getInstance().setProfileSetup(appUserModel.getUserInfo().profileSetup);
		UserProfileManager.getInstance().setCreditPaidDate(appUserModel.getUserInfo().lastDateCreditPaid);
		UserProfileManager.getInstance().setDaysInARow(appUserModel.getUserInfo().daysInARow);
		UserProfileManager.getInstance().setFriendInvited(appUserModel.getUserInfo().friendInvited);
		UserProfileManager.getInstance().setPwdReset(appUserModel.getUserInfo().pwdReset);
		UserProfileManager.getInstance().setRestricted(appUserModel.getUserInfo().restricted);

		UserProfileManager.getInstance().setRegisteredInterest(appUserModel.getUserInfo().registeredInterest);
		UserProfileManager.getInstance().setAgeAndSexChecked(appUserModel.getUserInfo().ageAndSexChecked);
		UserProfileManager.getInstance().setEmail(appUserModel.getUserInfo().email);
		UserProfileManager.getInstance().setAskReviewLastAsked(appUserModel.getUserInfo().askReviewLastAsked);
		UserProfileManager.getInstance().setGaveScore(appUserModel.getUserInfo().gaveScore);
		UserProfileManager.getInstance().setPlaces(appUserModel.getUserInfo().places);
		UserProfileManager.getInstance().setAppVersion(appUserModel.getUserInfo().appVersion);
		UserProfileManager.getInstance().setInvitesSentToday(appUserModel.getUserInfo().inviteSendToday);
		UserProfileManager.getInstance().setInviteSendDate(appUserModel.getUserInfo().inviteSendDate);
		UserProfileManager.getInstance().setPriority(appUserModel.getUserInfo().priority);
		UserProfileManager.getInstance().setFeedbackForVip(appUserModel.getUserInfo().feedbackForVip);
		UserProfileManager.getInstance().setProfileToReview(appUserModel.getUserInfo().profileToReview);
		UserProfileManager.getInstance().setAdmin(appUserModel.getUserInfo().isAdmin);

		System.out.print("profile_to_review is " + appUserModel.getUserInfo().profileToReview);

		// The Facebook login flag is overwritten only when the caller asks; otherwise the stored
		// value is kept.
		if (showLoggedInWithFB) {
			UserProfileManager.getInstance().setLoggedInWithFacebook(showedFBAlert);
		}

		// Must come before setPhotos, which attaches the photos to whatever getProfileUser
		// returns.
		User mainUserModel = User.ofAppUser(appUserModel);
		UserProfileManager.getInstance().setProfileUser(mainUserModel);
		UserProfileManager.getInstance().setPhotos(appUserModel.getPhotoList());
        UserProfileManager.getInstance().saveLastRefresh();

        // Runs the like-limit check against the fresh user type, VIP status and friend count, and
        // latches likeLimitReached when the count already exceeds the limit.
        if (shouldShowLimitPrompt(false)) {
            likeLimitReached = true;
        }
	}

	/**
	 * Every call also writes the whole profile to internal storage; getProfileUser calls this too,
	 * so each profile read triggers a save.
	 */
	public void setProfileUser(User user) {
		this.profileUser = user;
        InternalStorageOperations.getInstance().saveFullProfile(user);
	}

	public void setMatchedUsers(MatchedUserList matchedUsers) {
		this.matchedUsers = matchedUsers;
        InternalStorageOperations.getInstance().saveMatchedUserList(matchedUsers);

	}

	/**
	 * Replaces the cached match list with the server list. It keeps local unread counts where
	 * nothing new arrived and drops forced-chat entries that fall outside the user's search
	 * filters.
	 */
	public void mergeMatchedUsers(MatchedUserList newUsers) {
		MatchedUserList original = getMatchedUsers();
		MatchedUserList finalUserList = new MatchedUserList();
		if (original != null && original.getMatchedUserList() != null
					&& original.getMatchedUserList().size() > 0
					&& newUsers != null && newUsers.getMatchedUserList() != null) {
			for (MatchedUserModel newUser : newUsers.getMatchedUserList()) {
				MatchedUserModel originalUser = original.findUser(newUser.getUserId());
				// When the last chat is unchanged but the server reports more unread chats, the
				// lower local count is kept. For example, last chat equal, server 3, local 0: 0 is
				// kept, so chats read locally are not counted again.
				if (originalUser != null
						&& originalUser.getLastChat() != null
						&& newUser.getLastChat() != null
						&& originalUser.getLastChat().equals(newUser.getLastChat())
						&& newUser.getUnreadChats() > originalUser.getUnreadChats()) {
					newUser.setUnreadChats(originalUser.getUnreadChats());
				}

                // A forced chat from a GOLD user is dropped when the age is outside [minAges,
                // maxAges], or when the sex differs from the search sex and the search is not
                // BOTH. With a search range of 25–34, a forced chat aged 40 is skipped.
                if (newUser.isForcedChat() &&
                        (newUser.getAge() > getMaxAges() || newUser.getAge() < getMinAges() ||
                                (newUser.getSex() != getSearchSex() && getSearchSex() != Sex.BOTH))
                        && newUser.getDateUserType() == UserType.GOLD) {
                    continue;
                }
				finalUserList.getMatchedUserList().add(newUser);
			}
		} else {
			// With no cached list, or no usable new list, the new list is taken as it is, without
			// the unread merge or the forced-chat filter; it may be null.
			finalUserList = newUsers;
		}
		this.matchedUsers = finalUserList;
        InternalStorageOperations.getInstance().saveMatchedUserList(finalUserList);
	}

	public void setInvitedUsers(InvitedUserList invitedUsers) {
		splitInvitedUsers(invitedUsers);
	}

	/**
	 * Rebuilds both invite lists from one server list: invites whose requester is the current user
	 * go to invitesForUser, and others go to nearbyInvites when the requester's age is within the
	 * search range.
	 */
	public void splitInvitedUsers(InvitedUserList invitedUsers) {
		// Existing lists are cleared in place instead of replaced, so callers that hold a
		// reference see the new contents.
		if (invitesForUser != null) {
			invitesForUser.getMatchedUserList().clear();
		} else {
			invitesForUser = new InvitedUserList();
		}

		if (nearbyInvites != null) {
			nearbyInvites.getMatchedUserList().clear();
		} else {
			nearbyInvites = new InvitedUserList();
		}

		if (invitedUsers!= null) {
			for (InvitedUserList.InvitedUserModel model : invitedUsers.getMatchedUserList()) {
				if (model.getRequesterId() == getUserId()) {
					invitesForUser.addInvitedUser(model);
				} else {
					// Both bounds are inclusive: with a range of 25–34, ages 25 and 34 are kept
					// and 24 is dropped.
					if ((getInstance().getMaxAges() >= model.getAge() && getInstance().getMinAges() <= model.getAge())) {
						nearbyInvites.addInvitedUser(model);
					}
				}
			}
			// Persisted only for a non-null input; a null input leaves both lists empty in memory
			// while storage keeps the previous lists.
			InternalStorageOperations.getInstance().saveInvitedUserList(invitesForUser, false);
			InternalStorageOperations.getInstance().saveInvitedUserList(nearbyInvites, true);
		}
	}

	/**
	 * Puts a new invite at the front of the cached invitesForUser list, loading the list first if
	 * needed; nothing is written to storage here.
	 */
	public void addInvite(User profileUser, long inviteCount, String date,String location) {
		InvitedUserList oldInvites = getInvitesForUser();
		InvitedUserList.InvitedUserModel model = new InvitedUserList.InvitedUserModel(profileUser, inviteCount, date, location);
		invitesForUser.insertInvitedUser(model,0);
	}

	/**
	 * Builds a copy of the chosen list without the invite whose number matches and saves that copy
	 * under the same flag (true for nearby invites). An unmatched number leaves an identical copy.
	 */
	public void removeInvite(long invitationNumber, boolean sentToYou) {
		InvitedUserList newList = new InvitedUserList();
		if (sentToYou) {
			if (nearbyInvites == null) { nearbyInvites = getNearbyInvites(); }
			for (InvitedUserList.InvitedUserModel invite : nearbyInvites.getMatchedUserList()) {
				if (invite.getInvitationNumber() != invitationNumber) {
					newList.addInvitedUser(invite);
				}
			}
		} else {
			if (invitesForUser == null) { invitesForUser = getInvitesForUser(); }
			for (InvitedUserList.InvitedUserModel invite : invitesForUser.getMatchedUserList()) {
				if (invite.getInvitationNumber() != invitationNumber) {
					newList.addInvitedUser(invite);
				}
			}
		}
        InternalStorageOperations.getInstance().saveInvitedUserList(newList, sentToYou);
	}

	/**
	 * Replaces the cached history and, when asked, writes it to storage keyed by userId; both
	 * branches behave the same.
	 */
	public void setChatHistory(ChatHistoryResponse chatHistory, long userId, boolean shouldWrite) {
		if (this.chatHistory != null) {
			this.chatHistory = chatHistory;
			if (shouldWrite)
				InternalStorageOperations.getInstance().saveChatHistory(chatHistory, userId);
		} else {
			this.chatHistory = chatHistory;
			if (shouldWrite)
                InternalStorageOperations.getInstance().saveChatHistory(chatHistory, userId);
		}
	}

	public void setUserId(long userId) {
		this.userId = userId;
		saveLong("userid", userId);
	}

	public void setSelectedUserId(long selectedUserId) {
		this.selectedUserId = selectedUserId;
	}

	/**
	 * Unescaping and then escaping gives one stored form whether or not the input was already
	 * escaped. A real newline and the two characters backslash-n both end up stored as
	 * backslash-n, and getUsername unescapes them back.
	 */
	public void setUsername(String username) {
		this.username = StringEscapeUtils.escapeJava(StringEscapeUtils.unescapeJava(username));
		saveString("username", this.username);
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
		saveString("firstname", firstName);
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
		saveString("lastname", lastName);
	}

	public void setSex(Sex sex) {
        this.sex = sex;
		// Stores the enum's int code; getSex later reads it back as a one-based index.
		saveInt("sex", sex.getIntSex());
	}

    public void setSex(int sex) {
        // The int is one-based: 1 is Sex.values()[0]. A value of 0 or above the enum size throws
        // ArrayIndexOutOfBoundsException.
        this.sex = Sex.values()[sex - 1];
        saveInt("sex", sex);
    }

	/**
	 * Also pushes the age into the cached full profile, which re-saves that profile to storage.
	 */
	public void setAge(int age) {
		this.age = age;
		User profileUser = UserProfileManager.getInstance().getProfileUser();
		if (profileUser != null) {
			profileUser.setAge(age);
			UserProfileManager.getInstance().setProfileUser(profileUser);
		}
		saveInt("age", age);
	}

	/**
	 * An empty URL becomes the placeholder photo URL; null is not accepted because equals is
	 * called on it.
	 */
	public void setPhotoUrl(String photoUrl, boolean shouldReplace) {
		if (photoUrl.equals("")) {
			photoUrl = "http://photos.example/ProfilePicture/team.jpg";
		}
		this.photoUrl = photoUrl;
        // With shouldReplace, the profile's photo list follows the main URL. The first photo is
        // updated only if its index is "0", and an empty list gets a new index-0 photo with
        // privacy 1.
        if (shouldReplace && getProfileUser()!= null && getProfileUser().getPhotos() != null) {
            if (getProfileUser().getPhotos().size() > 0) {
                UserPhoto photoUp = getProfileUser().getPhotos().get(0);
                if (photoUp.getIndex().equals("0"))
                    photoUp.setPhotoUrl(photoUrl);
            } else {
                UserPhoto photoUp = new UserPhoto();
                photoUp.setPhotoUrl(photoUrl);
                photoUp.setIndex("0");
                photoUp.setPrivacy(1);
                getProfileUser().getPhotos().add(photoUp);
            }
        }

		saveString("photo", photoUrl);
	}

	public void setSecurityKey(String securityKey) {
		this.securityKey = securityKey;
		saveString("SecurityKey", securityKey);
	}

	public void setKey(String key) {
		this.key = key;
		saveString("key", key);
	}

	public void setAbout(String about) {
		this.about = StringEscapeUtils.escapeJava(StringEscapeUtils.unescapeJava(about));
		saveString("about", this.about);
	}

	/**
	 * Non-positive values are ignored, so neither the field nor the preference changes;
	 * setMaxPoints, setPoints, setDistances, setMinAges and setMaxAges follow the same rule.
	 */
	public void setMinPoints(int minPoints) {
		if (minPoints > 0) {
			this.minPoints = minPoints;
			saveInt("minpoint", minPoints);
		}
	}

	public void setMaxPoints(int maxPoints) {
		if (maxPoints > 0) {
			this.maxPoints = maxPoints;
			saveInt("maxpoint", maxPoints);
		}
	}

	public void setPoints(int points) {
		if (points > 0) {
			this.points = points;
			saveInt("point", points);
		}
	}

    /**
     * Stores the enum's int code; setUserType(int) and getUserType treat that code as one-based.
     */
    public void setUserType(UserType typeInt) {
        this.userType = typeInt;
        saveInt("type", userType.getUserTypeInt());
    }

    public void setUserType(int type) {
        this.userType = UserType.values()[type - 1];
        saveInt("type", type);
    }

	public void setJob(String job) {
		this.job = StringEscapeUtils.escapeJava(StringEscapeUtils.unescapeJava(job));
		saveString("job", this.job);
	}

    /**
     * Unlike the sex and type setters, this int is a zero-based ordinal; setCanForceChat(int),
     * setRestricted and setRegisteredInterest index the same way.
     */
    public void setSeeMyPoints(int seeMyPoints) {
        this.seeMyPointsSetting = SeeMyPoints.values()[seeMyPoints];
        saveInt("seemypoints", seeMyPoints);
    }

    public void setSeeMyPoints(SeeMyPoints seeMyPoints) {
		this.seeMyPointsSetting = seeMyPoints;
		saveInt("seemypoints", this.seeMyPointsSetting.getSeeMyPointsInt());
	}

    public void setCanForceChat(int canForceChat) {
        this.canForceChatSetting = CanForceChat.values()[canForceChat];
        saveInt("canforcechat", canForceChat);
    }

    public void setCanForceChat(CanForceChat canForceChat) {
		this.canForceChatSetting = canForceChat;
		saveInt("canforcechat", this.canForceChatSetting.getCanForceChatInt());
	}

	/**
     * Saves the credits and updates the credit label.
	 */
	public void setTmoMoneyAndRefresh(int tmoMoney) {
		this.tmoMoney = tmoMoney;
		saveInt("tmo_money", tmoMoney);
		updateCreditLabel();
	}

	/**
	 * Same as setTmoMoneyAndRefresh but leaves the credit label untouched, for callers that have
	 * no label on screen.
	 */
	public void setTmoMoney(int tmoMoney) {
		this.tmoMoney = tmoMoney;
		saveInt("tmo_money", tmoMoney);
	}

    public void setVipStatus(VIPStatus vipStatus) {
		this.vipStatus = vipStatus;
		saveInt("userlevel", this.vipStatus.getVIPStatusInt());
	}

    /**
     * One-based like setSex(int): 1 maps to VIPStatus.values()[0].
     */
    public void setVipStatus(int vipStatus) {
        this.vipStatus = VIPStatus.values()[vipStatus - 1];
        saveInt("userlevel", vipStatus);
    }

	public void setLastTypeUpdate(String lastTypeUpdate) {
		this.lastTypeUpdate = lastTypeUpdate;
		saveString("lastTypeUpdate", this.lastTypeUpdate);
	}
	/**
	 * Stored through UtilityClass.formatDateTime, so this preference can hold either a date or a
	 * date-time string depending on which overload wrote it.
	 */
	public void setLastTypeUpdate(Date lastTypeUpdate) {
		this.lastTypeUpdate = UtilityClass.formatDateTime(lastTypeUpdate);
		saveString("lastTypeUpdate", this.lastTypeUpdate);
	}

	public void setSearchSex(Sex searchSex) {
		this.searchSex = searchSex;
		saveInt("sex_search", this.searchSex.getIntSex());
	}

    /**
     * Setter for current search sex.
     */
    public void setSearchSex(int searchSex) {
        // A value of 0 or less is ignored, so a missing server value keeps the previous search
        // sex.
        if (searchSex > 0) {
            this.searchSex = Sex.values()[searchSex - 1];
            saveInt("sex_search", searchSex);
        }
    }

	public void setFacebookId(String facebookId) {
		this.facebookId = facebookId;
		saveString("facebookid", facebookId);
	}

	public void setDistances(int distances) {
		if (distances > 0) {
			this.distances = distances;
			saveInt("distances", distances);
		}
	}

	public void setMinAges(int minAge) {
		if (minAge > 0) {
			this.minAges = minAge;
			saveInt("minages", this.minAges);
		}
	}

	public void setMaxAges(int maxAges) {
		if (maxAges > 0) {
			this.maxAges = maxAges;
			saveInt("maxages", this.maxAges);
		}
	}

	public void setDaysInARow(int daysInARow) {
		this.daysInARow = daysInARow;
		saveInt("TMOpaid_DaysInaRow", this.daysInARow);
	}

	public void setFriendInvited(int friendInvited) {
		this.friendInvited = friendInvited;
		saveInt("friendinvited", this.friendInvited);
	}

	public void setPwdReset(int pwdReset) {
		this.pwdReset = pwdReset;
		saveInt("pwd_reset", this.pwdReset);
	}

	public void setRestricted(int restricted) {
		this.restricted = UserRestricted.values()[restricted];
		saveInt("restricted", restricted);
	}

	public void setRegisteredInterest(int registeredInterest) {
		this.registeredInterest = RegisteredInterest.values()[registeredInterest];
		saveInt("registered_interest", registeredInterest);
	}

	public void setLoggedInWithFacebook(boolean loggedInWithFacebook) {
		this.loggedInWithFacebook = loggedInWithFacebook;
		saveBoolean("loggedinwithFB", loggedInWithFacebook);
	}

	public void setAgeAndSexChecked(int ageAndSexChecked) {
		saveInt("age_and_sex_checked", ageAndSexChecked);
	}

	public void setEmail(String email) {
		saveString("email", email);
	}

	public void setAskReviewLastAsked(String askReviewLastAsked) {
		saveString("ask_review_lastasked", askReviewLastAsked);
	}

	public void setGaveScore(int gaveScore) {
		saveInt("gavescore", gaveScore);
	}

	/**
	 * Updates the places string on the cached profile, which getProfileUser re-saves, and stores
	 * the raw string for getPlaces.
	 */
	public void setPlaces(String places) {
		this.profileUser = getProfileUser();
		if (profileUser != null) {
			getProfileUser().setPlaces(places);
		}
		saveString("places", places);
	}

	public void setAppVersion(int appVersion) {
		saveInt("appversion", appVersion);
	}

	public void setOldGeneration(int oldGeneration) {
		saveInt("isOldGenerationUser", oldGeneration);
	}

    /**
     * Negative counts are stored as 0.
     */
    public void setInvitesSentToday(int invites) {
        saveInt("invitesendtoday", Math.max(invites, 0));
    }

    public void setAddSeenToday(int invites) {
        saveInt("addseentoday", Math.max(invites, 0));
    }

    /**
     * Rewarded videos watched today (reset with the invites).
     */
    public int getAddSeenToday() {
        return loadInt("addseentoday", 0);
    }

	public void setInviteSendDate(String inviteSendDate) {
		saveString("invitesenddate", inviteSendDate);
	}

    /**
     * Saves the places locally and sends them to the backend.
     */
    public void savePlaces(String[] places) {
        String placesSetting = "";
        if (places != null && places.length > 0) {
            for (int i=0; i < places.length;i++) {
                String place = places[i];

                if (place.length() == 0) {
                    place = " ";
                }

                if (i == 0) {
                    placesSetting = place;
                } else {
                    placesSetting += DatabaseConstantVariable.getInstance().getPlacesSeparator()+place;
                }
            }
        } else {
            // With no places given, only five separators are stored; splitting that gives fewer
            // than six parts, so getPlaces returns six empty strings.
            for (int i = 0; i < 5; i++) {
                placesSetting += DatabaseConstantVariable.getInstance().getPlacesSeparator();

            }
        }

        UserProfileManager.getInstance().setPlaces(placesSetting);
        // Change settings
        new BackendCalls().changeUserPlaces(
                appContext,
                placesSetting
        );
    }

	public void setPriority(int priority) {
		saveInt("PRIORITY", priority);
	}

	public void setFeedbackForVip(int feedback) {
		saveInt("feedbackforvip", feedback);
	}

	public void setProfileToReview(int profileToReview) {
		saveInt("profiletoreview", profileToReview);
	}

    /**
     * Set admin
     */
    public void setAdmin(int value) {
        saveInt("isadmin", value);
    }

    /**
     * Increments the number of invited friends
     */
	public void incrementFriendInvited() {
		// Works on the in-memory count, which only setFriendInvited fills; the preference is not
		// read here.
		friendInvited++;
		saveInt("friendinvited", friendInvited);
	}

	/**
	 * A profile must already exist in memory or storage; getProfileUser returns null otherwise,
	 * and setPhotos dereferences the result without checking.
	 */
	public void setPhotos(List<UserPhoto> photos) {
		this.photos = photos;

		this.profileUser = getProfileUser();
		profileUser.setPhotos(photos);
		UserProfileManager.getInstance().setProfileUser(profileUser);

	}

	/**
	 * Adds a credit reward (profile completion) to the balance and updates the credit label.
	 */
	public void addReward(int reward) {
		setTmoMoneyAndRefresh(getTmoMoney() + reward);
	}

	public void setSelectedPlaceIndex(int selectedPlaceIndex) {
		this.selectedPlaceIndex = selectedPlaceIndex;
	}

	/**
	 * The price level per place slot is the slot state (length of the place's price text, 0 = no
	 * price); places priced 3+ and 4+ are counted in likeCount and passCount, which the VIP place
	 * gate (PlaceInformationDialog) reads.
	 */
	public int[] getPlacePriceLevels() {
		// Returns the live slot array, not a copy; writing into it bypasses setSlotState and the
		// like and pass counters.
		return getSlotStates();
	}

	/**
	 * slot must lie within 0..5.
	 */
	public void setPlacePriceLevel(int slot, int priceLevel) {
		// Only the slot state changes; likeCount and passCount are adjusted separately through the
		// place-count methods.
		setSlotState(slot, priceLevel);
	}

	public void setExpensivePlaceCount(int count) {
		setLikeCount(count);
	}

	public void setVeryExpensivePlaceCount(int count) {
		setPassCount(count);
	}

	public void incrementExpensivePlaceCount() {
		incrementLikeCount();
	}

	public void incrementVeryExpensivePlaceCount() {
		incrementPassCount();
	}

	/**
	 * Stored as 1 or 0 in an int preference; hasSeenVipNote compares it with 1.
	 */
	public void setSawVipNote(boolean sawVipNote) {

		saveInt("sawVIPnote", sawVipNote ? 1 : 0);
	}

	public void setSawPlacesNote(boolean sawPlacesNote) {

		saveInt("sawPlacesNote", sawPlacesNote ? 1 : 0);
	}

	public void setPushToken(String pushToken) {

		this.pushToken = pushToken;
		saveString("pushtoken",  this.pushToken);
	}

	public void setNewMatchesNotifications(boolean newMatchesNotifications) {
		this.newMatchesNotifications = newMatchesNotifications;
		saveBoolean("newMatchesNotifications",  this.newMatchesNotifications);
	}

	public void setNewMessagesNotifications(boolean newMessagesNotifications) {
		this.newMessagesNotifications = newMessagesNotifications;
		saveBoolean("newMessagesNotifications",  this.newMessagesNotifications);
	}

	public void setNewCreditNotifications(boolean newCreditNotifications) {
		this.newCreditNotifications = newCreditNotifications;
		saveBoolean("newCreditNotifications",  this.newCreditNotifications);
	}

	public void setNewDatesConfirmationNotifications(boolean newDatesConfirmationNotifications) {
		this.newDatesConfirmationNotifications = newDatesConfirmationNotifications;
		saveBoolean("newDatesConfirmationNotifications",  this.newDatesConfirmationNotifications);
	}
	public void setLocationNotificationsOn(boolean on) {
		saveBoolean("locationNotifications", on);
	}

	public void setSocialMediaPostingOn(boolean on) {
		saveBoolean("socialMediaPosting", on);
	}

	public void setAutoOptionOn(boolean on) {
		saveBoolean("autoOption", on);
	}

	public void setAccountDeleted(boolean deleted) {
		saveBoolean("accountDeleted", deleted);
	}

	public void setSearchState(int searchState) {
		saveInt("searchState", searchState);
	}

	public void setDistanceUnit(boolean distanceUnit) {
		this.distanceUnit = distanceUnit;
		saveBoolean("distanceUnit",  this.distanceUnit);
	}

    /**
     * Saves a new lastRefresh date.
     */
    public void saveLastRefresh() {
        // Stamped with the current time; refreshIfNeeded compares against it to decide when to
        // fetch the profile again.
        lastRefresh = new Date();
        String lastRefreshStr = UtilityClass.formatDateTime(lastRefresh);

        SharedPreferences pref = appContext.getSharedPreferences(preferencesName,Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putString("lastrefresh",lastRefreshStr);
        editor.apply();
    }

	/**
	 * Sets last location
	 */
	public void setLocation(Location currentLocation) {
		// A null location is ignored; otherwise it becomes the cached fix and the stored fallback
		// coordinates.
		if (currentLocation != null) {
			this.lastLocation = currentLocation;
			saveFloat("longitude", (float) currentLocation.getLongitude());
			saveFloat("latitude", (float) currentLocation.getLatitude());
		}
	}

	/**
	 * Saves applied promocode
	 */
	public void setPromoCode(String promoCode) {
		this.promoCode = promoCode;
		saveString("promocode", this.promoCode);

	}

    public void setProfileSetup(int profileSetup) {
        this.profileSetup = profileSetup;
        saveInt("profile_setup", profileSetup);
    }

    /**
     * Saves a copy of the map, so later changes to internalMap do not alter what was handed to
     * storage.
     */
    public void persistInternalMap() {
        if (internalMap != null)
            InternalStorageOperations.getInstance().savePictureUrlMap(new HashMap<String, String>(internalMap));
    }

    public void setLastUserIdSwiping(long userId) {
        this.lastLikedUserId = userId;
        saveLong("lastuserid_swipinglikes", userId);
    }

    public void setSawPotentialMatchNote(boolean sawPotentialMatchNote) {
        this.sawPotentialMatchNote = sawPotentialMatchNote;
        saveBoolean("sawPotentialMatchNote", this.sawPotentialMatchNote);
    }


    public void setSawHisProfile(boolean value) {
        saveBoolean("sawhisprofile", value);
    }

	public void markProfileSetup() {
		profileSetup = 1;
		saveInt("profile_setup", profileSetup);
	}

	/**
	 * Re-saves the current review status. TOREVIEW, ALLGOOD and RESTRICTED are written back
	 * unchanged, and each listed rejection status (bad pictures, not enough pictures, unsuitable
	 * and the rest) is collapsed into RESTRICTED. Statuses not listed are left as they are.
	 */
	public void updateProfileReviewStatus() {
		if (getProfileToReview() == TOREVIEW) {
			setProfileToReview(TOREVIEW.getProfileToReviewInt());
		} else if (getProfileToReview() == ALLGOOD) {
			setProfileToReview(ALLGOOD.getProfileToReviewInt());
		} else if (getProfileToReview() == RESTRICTED) {
			setProfileToReview(RESTRICTED.getProfileToReviewInt());
		} else if (getProfileToReview() == BADPICTURES) {
			setProfileToReview(RESTRICTED.getProfileToReviewInt());
		} else if (getProfileToReview() == NOTENOUGHPICS ) {
			setProfileToReview(RESTRICTED.getProfileToReviewInt());
		} else if (getProfileToReview() == UNSUITABLE) {
			setProfileToReview(RESTRICTED.getProfileToReviewInt());
		} else if (getProfileToReview() == NOTDIFFERENTIABLE) {
			setProfileToReview(RESTRICTED.getProfileToReviewInt());
		} else if (getProfileToReview() == NOTACCEPTED) {
			setProfileToReview(RESTRICTED.getProfileToReviewInt());
		} else if (getProfileToReview() == AESTHETIC) {
			setProfileToReview(RESTRICTED.getProfileToReviewInt());
		} else if (getProfileToReview() == NOTCLEAR) {
			setProfileToReview(RESTRICTED.getProfileToReviewInt());
		}
	}
    public void setUsers(List<User> users) {
        this.users = users;
    }

	/**
	 * A null credit view keeps the previous one, while the badge and tip views are always
	 * overwritten, including with null.
	 */
	public void setViews(TextView creditTV, TextView badgeLabel, ImageView tipPic) {
		if (creditTV != null) {
			this.creditsView = creditTV;
		}
		this.imageView = tipPic;
        this.badgeView = badgeLabel;
	}

	/**
	 * The badge shows unread chats from every match except the one open in chat, plus unseen
	 * nearby invites. For example, 2 + 3 unread and 1 unseen invite shows "6"; a total of 0 clears
	 * the text and hides the view.
	 */
	public void updateBadge() {
		if (badgeView != null) {
            int number = getMatchCreditTotal() + getUnseenInviteCount();
            if (number != 0) {
                badgeView.setText("" + (number));
            } else {
                badgeView.setText("");
            }

            if (number == 0) {
                badgeView.setVisibility(View.INVISIBLE);
            } else {
                badgeView.setVisibility(View.VISIBLE);
            }
		}
	}

	/**
	 * The currently selected user's unread chats are left out, since that conversation is on
	 * screen.
	 */
	public int getMatchCreditTotal() {
		MatchedUserList userList = getMatchedUsers();
		int total = 0;

		if (userList != null) {
			for (MatchedUserModel model : getMatchedUsers().getMatchedUserList()) {
                if (getSelectedUserId() != model.getUserId()) {
                    total += model.getUnreadChats();
                }
			}
		}
		return total;
	}

	/**
	 * Loads nearby invites from storage if needed; each invite with invitationSeen 0 counts as
	 * one.
	 */
	public int getUnseenInviteCount() {

		if (nearbyInvites == null) nearbyInvites = InternalStorageOperations.getInstance().loadInvitedUserList(true);
		int unseen = 0;
		if (nearbyInvites != null && nearbyInvites.getMatchedUserList() != null) {
			for (InvitedUserList.InvitedUserModel model : nearbyInvites.getMatchedUserList()) {
				unseen += model.getInvitationSeen() == 0 ? 1 : 0;
			}
		}
		return unseen;
	}

	public void updateCreditLabel() {
        if (creditsView != null)
            creditsView.setText(UserProfileManager.getInstance().getTmoMoney()+" Crd.");
	}

	/**
	 * Inserts the new match at the head of the cached list; a match list must already exist in
	 * memory or storage.
	 */
	public MatchedUserModel addMatchedUser(User user) {
		MatchedUserModel model = MatchedUserModel.fromUser(user);
		getMatchedUsers().getMatchedUserList().add(0, model);
		return model;
	}

	/**
	 * Releases resources held by both cached user lists before emptying them, so the order of
	 * release then clear matters.
	 */
	public void clearCachedUsers() {
        if (otherUsers != null) {
            UtilityClass.releaseUserResources(otherUsers, appContext);
        }
        if (users != null) {
            UtilityClass.releaseUserResources(users, appContext);
        }
        if (otherUsers != null) {
            otherUsers.clear();
        }
        if (users != null) {
            users.clear();
        }
    }

    public void setCurrentUser(User currentUser) {
		this.currentUser = currentUser;
	}

    /**
     * Fetches the profile when more than one whole day has passed since the last refresh, or when
     * there are no photos. 47 hours give 1 and do not refresh, while 48 hours give 2 and do.
     * Returns whether a fetch started; logged-out users never trigger one.
     */
    public boolean refreshIfNeeded(final Activity account_settings_activity) {
        if (!getInstance().isLoggedIn()) return false;
        Date currentDate = new Date();
        Date lastRefreshDate = getLastRefresh();
        long lastRefresh = (currentDate.getTime() - lastRefreshDate.getTime()) / oneDayMillis;
        if (lastRefresh > 1 || getPhotos().size() == 0) {
            BackendCalls call = new BackendCalls();
            call.getProfile(account_settings_activity,
                    null,
                    getUserId(),
                    1,
                    false,
                    false,
                    null);
            return true;
        }
        return false;

    }

    /**
     * OTHER uses the chosen city's stored coordinates, LONDON a fixed value, and any other setting
     * the device location through resolveLatitude.
     */
    public double getDisplayLatitude(Activity activity) {
        if (getCurrentLocation() == CurrentLocation.OTHER) {
            return loadFloat("citylatitude", 51.5073F);
        } else if (getCurrentLocation() == CurrentLocation.LONDON) {
            return 51.507301330566406;
        }

        return resolveLatitude(activity);
    }

    /**
     * Asks LocationService only when no fix is cached. A result is cached for later calls; without
     * one, locationFallback is set, a message is shown and the last stored latitude is returned.
     */
    public double resolveLatitude(Activity activity) {
        if (lastLocation != null) return lastLocation.getLatitude();

        LocationService service =
                LocationService.getInstance(appContext, new WeakReference<>(activity));
        lastLocation = service.getBestLastLocation(appContext, new WeakReference<>(activity));

        if (lastLocation != null) {
            locationFallback = false;
            return lastLocation.getLatitude();
        } else {
            locationFallback = true;
            UtilityClass.showMessageAndGetDuration(appContext, Constant.NSSTRING_LOCATION_FALLBACK);
        }
        return loadFloat("latitude", 51.5072F);
    }

    /**
     * True after resolveLatitude had to use the stored latitude; it is reset on the next
     * successful lookup.
     */
    public boolean locationFallback = false;

    /**
     * Same choice as the Activity overload but never queries LocationService; it falls back to the
     * stored latitude directly.
     */
    public double getDisplayLatitude() {
        if (getCurrentLocation() == CurrentLocation.OTHER) {
            return loadFloat("citylatitude", 51.5073F);
        } else if (getCurrentLocation() == CurrentLocation.LONDON) {
            return 51.507301330566406;
        }

        return loadFloat("latitude", 51.5072F);
    }

    public double getDisplayLongitude(Activity activity) {

        if (getCurrentLocation() == CurrentLocation.OTHER) {
            return loadFloat("citylongitude", -0.1274F);
        } else if (getCurrentLocation() == CurrentLocation.LONDON) {
            return -0.1273999959230423;
        }
        return resolveLongitude(activity);
    }

    /**
     * Mirrors resolveLatitude, but neither updates locationFallback nor shows the fallback
     * message.
     */
    public double resolveLongitude(Activity activity) {
        if (lastLocation != null) return lastLocation.getLongitude();

        LocationService service =
                LocationService.getInstance(appContext, new WeakReference<>(activity));
        lastLocation = service.getBestLastLocation(appContext, new WeakReference<>(activity));

        if (lastLocation != null) return lastLocation.getLongitude();

        return loadFloat("longitude", -0.1275F);
    }

    public double getDisplayLongitude() {

        if (getCurrentLocation() == CurrentLocation.OTHER) {
            return loadFloat("citylongitude", -0.1274F);
        } else if (getCurrentLocation() == CurrentLocation.LONDON) {
            return -0.1273999959230423;
        }

        return loadFloat("longitude", -0.1275F);
    }

	/**
	 * Loads the profile from storage when none is cached. Every successful call reapplies the
	 * locally held settings and re-saves the profile, so local edits win over the stored copy.
	 */
	public User getProfileUser() {
        if (profileUser != null) {
            applyUserSettings(profileUser);
            setProfileUser(profileUser);
            return profileUser;
        }

        profileUser = InternalStorageOperations.getInstance().loadFullProfile(getUserId());

        if (profileUser != null) {
            applyUserSettings(profileUser);
            setProfileUser(profileUser);
        }

		return profileUser;
	}

    /**
     * GOLD users carry one fixed point value as points, min and max; other types carry the min–max
     * range, with points set to the minimum. For example, min 20 and max 100 give points 20, range
     * 20–100.
     */
    private void applyUserSettings(User profileUser) {
        profileUser.setUserType(getUserType());
        profileUser.setVipStatus(getVipStatus());
        if (getUserType() == UserType.GOLD) {
            profileUser.setPoints(getPoints());
            profileUser.setMinPoint(getPoints());
            profileUser.setMaxPoint(getPoints());
        } else {
            profileUser.setPoints(getMinPoints());
            profileUser.setMinPoint(getMinPoints());
            profileUser.setMaxPoint(getMaxPoints());
        }
        profileUser.setAbout(getAbout());
        profileUser.setUsername(getUsername());
        profileUser.setJob(getJob());
        profileUser.setSeeMyPoints(getSeeMyPoints());
        profileUser.isScoreCapped();
    }

	/**
	 * Updates the chat entry from the message, then hands it to the list's date-sorted insert; a
	 * match list must exist.
	 */
	public void addMessage(MatchedUserModel chatUser,MessageModel message) {
		chatUser.updateFromMessage(message);
		getMatchedUsers().addSortedByDate(chatUser);
	}

	public MatchedUserList getMatchedUsers() {
		if (matchedUsers != null) return matchedUsers;
        matchedUsers = InternalStorageOperations.getInstance().loadMatchedUserList();
        return matchedUsers;
	}

	public InvitedUserList getNearbyInvites() {
        if (nearbyInvites != null) return nearbyInvites;
        nearbyInvites = InternalStorageOperations.getInstance().loadInvitedUserList(true);
		return nearbyInvites;
	}

	public InvitedUserList getInvitesForUser() {
        if (invitesForUser != null) return invitesForUser;
		invitesForUser = InternalStorageOperations.getInstance().loadInvitedUserList(false);

		return invitesForUser;
	}

	/**
	 * The cached history is reused when it is non-empty and its last message id or last message
	 * time equals forUser.
	 */
	public ChatHistoryResponse getChatHistory(long forUser, boolean isLogin) {
        // Reuse the cached history only when it belongs to the requested user
        if (chatHistory != null && chatHistory.getSize() > 0 &&
                (chatHistory.getLastMessageId() == forUser || chatHistory.getLastMessageTime() == forUser))
			return chatHistory;

        // Storage is read only on the login path; otherwise the cached history, which may be
        // empty, is returned as it is.
        if (isLogin) {
            chatHistory = InternalStorageOperations.getInstance().loadChatHistory(forUser);
        }

        // Never returns null: with nothing cached or stored, a new empty history is created and
        // cached.
        if (chatHistory == null) {
            chatHistory = new ChatHistoryResponse();
        }

		return chatHistory;
	}

	/**
	 * Drops the cached chat history, so the next getChatHistory(userId, true) reads the stored
	 * one.
	 */
	public void reload() {
		chatHistory = null;
	}

	/**
	 * Persists the cached match list.
	 */
	public void save() {
		// getMatchedUsers loads the list from storage if needed, so a list that was never in
		// memory is read and written back.
		if (getMatchedUsers() != null) {
			InternalStorageOperations.getInstance().saveMatchedUserList(matchedUsers);
		}
	}

	/**
	 * Loads the match list if needed and returns the first entry with that user id, or null.
	 */
	public MatchedUserModel getMatchedUser(long selectedUserId) {
		getMatchedUsers();
		if (matchedUsers != null) {
			for (MatchedUserModel model : matchedUsers.getMatchedUserList()) {
				if (model.getUserId() == selectedUserId) {
					return model;
				}
			}
		}
		return null;
	}

	/**
	 * 0 means not loaded; isLoggedIn treats a stored 0 as logged out.
	 */
	public long getUserId() {
        if (userId != 0) return userId;
        userId = loadLong("userid", 0);
		return userId;
	}

	public long getSelectedUserId() {
        return selectedUserId;
	}

	/**
	 * The empty string means not loaded; the stored escaped form is unescaped on every return.
	 */
	public String getUsername() {

		if (!username.equals("")) {
			return StringEscapeUtils.unescapeJava(username);
		}

		username = loadString("username", "");

		return StringEscapeUtils.unescapeJava(username);
	}

	public String getFirstName() {
        if (!firstName.equals(" ")) return firstName;
        firstName = loadString("firstname", " ");
		return firstName;
	}

	/**
	 * The stored int is one-based, so 1 maps to Sex.values()[0]; with nothing stored,
	 * Constant.DEFAULT_SEX is used and cached.
	 */
	public Sex getSex() {
        if (sex != null) return sex;
        SharedPreferences sharedPreferences = appContext.getSharedPreferences(preferencesName,
                Context.MODE_PRIVATE);
        Sex defaultSex = Constant.DEFAULT_SEX;
        if (sharedPreferences.contains("sex")) {
            sex = Sex.values()[sharedPreferences.getInt("sex", defaultSex.getIntSex()) - 1];
        } else {
            sex = defaultSex;
        }
		return sex;
	}

	/**
	 * 22 is the not-loaded marker. When nothing is stored, the fallback depends on user type: 22
	 * for GOLD, 25 for BRONZE, 30 otherwise. Any exception, such as a missing context, yields 30.
	 */
	public int getAge() {
        try {
            if (age != 22) return age;
            UserType type = getUserType();

            age = loadInt("age", type == UserType.GOLD ? 22 : type == UserType.BRONZE ? 25: 30);
            return age;
        } catch (Exception e) {
            return 30;
        }
	}

	/**
	 * The placeholder URL or an empty string triggers a reload; an empty stored value is turned
	 * back into the placeholder, so callers never get an empty URL.
	 */
	public String getPhotoUrl() {
		if (!photoUrl.equals("http://photos.example/ProfilePicture/team.jpg") && !photoUrl.equals("")) {
			return photoUrl;
		}

		photoUrl = loadString("photo", "http://photos.example/ProfilePicture/team.jpg");
		if (photoUrl.equals("")) {
			photoUrl = "http://photos.example/ProfilePicture/team.jpg";
		}
		return photoUrl;
	}

	public String getSecurityKey() {
		if (!securityKey.equals("")) {
			return securityKey;
		}

		securityKey = loadString("SecurityKey", "");
		if (securityKey.equals(""))
			securityKey = "";
		return securityKey;
	}

	public String getKey() {
		if (!key.equals("")) {
			return key;
		}

		key = loadString("key", "");
		if (key.equals(""))
			key = "";
		return key;
	}

	public String getAbout() {
        if (!about.equals("")) return StringEscapeUtils.unescapeJava(about);
		about = loadString("about", "");
		return StringEscapeUtils.unescapeJava(about);
	}

	public int getMinPoints() {
        if (minPoints != 20) return minPoints;
        minPoints = loadInt("minpoint", 20);
		return minPoints;
	}

	public int getMaxPoints() {
        if (maxPoints != 100) return maxPoints;
        maxPoints = loadInt("maxpoint", 100);
		return maxPoints;
	}

	public int getPoints() {
        if (points != 60) return points;
        points = loadInt("point", 60);
		return points;
	}

	/**
	 * Reads a one-based type code; with none stored, Constant.DEFAULT_USER_TYPE is cached. Several
	 * defaults elsewhere (age, age range, search sex, points layout) branch on this result.
	 */
	public UserType getUserType() {
        if (userType != null) return userType;
        SharedPreferences sharedPreferences = appContext.getSharedPreferences(preferencesName,
                Context.MODE_PRIVATE);
        UserType defaultUserType = Constant.DEFAULT_USER_TYPE;
        if (sharedPreferences.contains("type")) {
            userType = UserType.values()[sharedPreferences.getInt("type", defaultUserType.getUserTypeInt()) - 1];
        } else {
            userType = defaultUserType;
        }
        return userType;
	}

	public String getJob() {
        if (!job.equals("")) return StringEscapeUtils.unescapeJava(job);
        job = loadString("job", defaultText);
		return StringEscapeUtils.unescapeJava(job);
	}

	/**
	 * Zero-based ordinal lookup, matching setSeeMyPoints(int).
	 */
	public SeeMyPoints getSeeMyPoints() {
        if (seeMyPointsSetting != null) return seeMyPointsSetting;
        SharedPreferences sharedPreferences = appContext.getSharedPreferences(preferencesName,
                Context.MODE_PRIVATE);
        SeeMyPoints defaultSetting = Constant.DEFAULT_SEE_MY_POINTS;
        if (sharedPreferences.contains("seemypoints")) {
            seeMyPointsSetting = SeeMyPoints.values()[sharedPreferences.
                    getInt("seemypoints", defaultSetting.getSeeMyPointsInt())];
        } else {
            seeMyPointsSetting = defaultSetting;
        }
		return seeMyPointsSetting;
	}
	public CanForceChat getCanForceChat() {
        if (canForceChatSetting != null) return canForceChatSetting;
        SharedPreferences sharedPreferences = appContext.getSharedPreferences(preferencesName,
                Context.MODE_PRIVATE);
        CanForceChat defaultSetting = Constant.DEFAULT_CAN_FORCE_CHAT;
        if (sharedPreferences.contains("canforcechat")) {
            canForceChatSetting = CanForceChat.values()[sharedPreferences.
                    getInt("canforcechat", defaultSetting.getCanForceChatInt())];
        } else {
            canForceChatSetting = defaultSetting;
        }
		return canForceChatSetting;
	}

	/**
	 * A balance of 0 is also the not-loaded marker, so a real zero balance is reread from
	 * preferences on each call.
	 */
	public int getTmoMoney() {
        if (tmoMoney != 0) return tmoMoney;
        tmoMoney = loadInt("tmo_money", defaultCount);
		return tmoMoney;
	}

	public VIPStatus getVipStatus() {
        if (vipStatus != null) return vipStatus;
        SharedPreferences sharedPreferences = appContext.getSharedPreferences(preferencesName,
                Context.MODE_PRIVATE);
        VIPStatus defaultVip = VIPStatus.VIP_NO;
        if (sharedPreferences.contains("userlevel")) {
            vipStatus = VIPStatus.values()[sharedPreferences.getInt("userlevel", defaultVip.getVIPStatusInt()) - 1];
        } else {
            vipStatus = defaultVip;
        }
		return vipStatus;
	}

	public String getLastTypeUpdate() {
        if (!lastTypeUpdate.equals("2010-01-01")) return lastTypeUpdate;
		lastTypeUpdate = loadString("lastTypeUpdate","2010-01-01");
		return lastTypeUpdate;
	}

	/**
	 * The fallback search sex depends on user type: FEMALE for SILVER, MALE for GOLD, BOTH
	 * otherwise.
	 */
	public Sex getSearchSex() {
        if (searchSex != null) return searchSex;
        SharedPreferences sharedPreferences = appContext.getSharedPreferences(preferencesName,
                Context.MODE_PRIVATE);
        Sex defaultSearch = Sex.BOTH;
        if (getUserType() == UserType.SILVER) {
            defaultSearch = Sex.FEMALE;
        } else if (getUserType() == UserType.GOLD) {
            defaultSearch = Sex.MALE;
        }
        if (sharedPreferences.contains("sex_search")) {
            searchSex = Sex.values()[sharedPreferences.getInt("sex_search", defaultSearch.getIntSex()) - 1];
        } else {
            searchSex = defaultSearch;
        }
		// While logged out, a BOTH result is replaced by the type-based fallback and cached in the
		// field.
		if (!isLoggedIn() && searchSex == Sex.BOTH) {
			searchSex = defaultSearch;
		}
		return searchSex;
	}

	public String getFacebookId() {
        if (!facebookId.equals(""))	return facebookId;
        facebookId = loadString("facebookid","");
        return facebookId;
	}

	public int getDistances() {
		if (distances != 40) return distances;
		distances = loadInt("distances", 40);

		return distances;
	}

	/**
	 * 25 is the not-loaded marker; the fallback minimum age is 25 for GOLD, 21 for BRONZE and 20
	 * for other types.
	 */
	public int getMinAges() {
		if (minAges != 25) return minAges;
        SharedPreferences sharedPreferences = appContext.getSharedPreferences(preferencesName,
                Context.MODE_PRIVATE);
        UserType type = getUserType();
        int defaultMinAges = 25;
        if (type == UserType.GOLD) {
            defaultMinAges = 25;
        } else if (type == UserType.BRONZE) {
            defaultMinAges = 21;
        } else {
            defaultMinAges = 20;
        }
        if (sharedPreferences.contains("minages")) {
            minAges = sharedPreferences.getInt("minages", defaultMinAges);
        } else {
            minAges = defaultMinAges;
        }
		return minAges;
	}

	/**
	 * 34 is the not-loaded marker; the fallback maximum age is 34 for GOLD, 35 for BRONZE and 32
	 * for other types.
	 */
	public int getMaxAges() {
		if (maxAges != 34) return maxAges;

        SharedPreferences sharedPreferences = appContext.getSharedPreferences(preferencesName,
                Context.MODE_PRIVATE);
        UserType type = getUserType();
        int defaultMaxAges = 34;
        if (type == UserType.GOLD) {
            defaultMaxAges = 34;
        } else if (type == UserType.BRONZE) {
            defaultMaxAges = 35;
        } else {
            defaultMaxAges = 32;
        }
        if (sharedPreferences.contains("maxages")) {
            maxAges = sharedPreferences.getInt("maxages", defaultMaxAges);
        } else {
            maxAges = defaultMaxAges;
        }
		return maxAges;
	}

	/**
	 * Returns the current time when no refresh was ever saved, so refreshIfNeeded sees zero
	 * elapsed days and relies on the empty-photos check.
	 */
	public Date getLastRefresh() {
		Date lastRefreshDate = new Date();
        SharedPreferences sharedPreferences = appContext.getSharedPreferences(preferencesName,
                Context.MODE_PRIVATE);
        if (sharedPreferences.contains("lastrefresh")) {
            String defaultLastRefresh = "2000-01-01 00:00:00";
            lastRefreshDate = UtilityClass.parseDateTime(sharedPreferences.getString("lastrefresh", defaultLastRefresh));
        }
        return lastRefreshDate;
	}

    /**
     * All notification switches default to on when never stored.
     */
    public boolean getNewMatchesNotifications() {
        newMatchesNotifications = loadBoolean("newMatchesNotifications", true);
        return newMatchesNotifications;
    }
    public boolean getNewMessagesNotifications() {
        newMessagesNotifications = loadBoolean("newMessagesNotifications", true);
        return newMessagesNotifications;
    }
    public boolean getNewCreditNotifications() {
        newCreditNotifications = loadBoolean("newCreditNotifications", true);
        return newCreditNotifications;
    }
    public boolean getNewDatesConfirmationNotifications() {
        newDatesConfirmationNotifications = loadBoolean("newDatesConfirmationNotifications", true);
        return newDatesConfirmationNotifications;
    }

    public boolean isLocationNotificationsOn() {
        return loadBoolean("locationNotifications", true);
    }

    public boolean isSocialMediaPostingOn() {
        return loadBoolean("socialMediaPosting", true);
    }

    public boolean isAutoOptionOn() {
        return loadBoolean("autoOption", true);
    }

    public boolean getDistanceUnit() {
        distanceUnit = loadBoolean("distanceUnit", true);
        return distanceUnit;
    }

    /**
     * Prefers the photo list of the cached full profile, which also re-saves that profile; never
     * returns null.
     */
    public List<UserPhoto> getPhotos() {
        if (getProfileUser() != null) {
            photos = getProfileUser().getPhotos();
        }
        return photos != null ? photos : new java.util.ArrayList<>();
    }

	public List<User> getUsers() {
        if (users != null) return users;
		return new ArrayList<>();
	}

	public List<User> getOtherUsers() {
        if (otherUsers != null) return otherUsers;
        return new ArrayList<>();
	}

    public User getCurrentUser() {
        return currentUser;
    }

    public String getPromoCode() {
        if (!promoCode.equals("")) return promoCode;
        promoCode = loadString("promocode","");
        return promoCode;
    }

    /**
     * Always reads the preference, so values set by markProfileSetup or setProfileSetup are seen
     * at once.
     */
    public int getProfileSetup() {
        profileSetup = loadInt("profile_setup", 0);
        return profileSetup;
    }

	public boolean hasSeenVipNote() {
		return loadInt("sawVIPnote", 0) == 1;
	}

	public boolean hasSeenPlacesNote() {
		return loadInt("sawPlacesNote", 0) == 1;
	}

	public String getPushToken() {
		if (pushToken != "0") return pushToken;
        pushToken = loadString("pushtoken","0");
		return pushToken;
	}

    /**
     * Chat polling interval in seconds: 60 with a push token and 15 without; "0" is the no-token
     * marker.
     */
    public int getChatRefreshInterval() {
        return (!getPushToken().equals("0") ? 60 : 15);
    }

	/**
	 * Loaded from storage once per process; a missing map becomes an empty one, so callers never
	 * get null.
	 */
	public HashMap<String, String> getInternalMap() {
        if (internalMap == null) {
            internalMap = InternalStorageOperations.getInstance().loadPictureUrlMap();
        }
        if (internalMap == null) {
            internalMap = new HashMap<>();
        }
        return internalMap;
    }

    public long getLastUserIdSwiping() {
        lastLikedUserId = loadLong("lastuserid_swipinglikes", 0);
        return lastLikedUserId;
	}

	/**
	 * Zero-based ordinal like setRestricted; NOTRESTRICTED is used and cached when nothing is
	 * stored.
	 */
	public UserRestricted getRestricted() {
		if (restricted != null) return restricted;
        SharedPreferences sharedPreferences = appContext.getSharedPreferences(preferencesName,
                Context.MODE_PRIVATE);
        UserRestricted defaultRestricted = UserRestricted.NOTRESTRICTED;
        if (sharedPreferences.contains("restricted")) {
            restricted = UserRestricted.values()[sharedPreferences.
                    getInt("restricted", defaultRestricted.getUserRestrictedInt())];
        } else {
            restricted = defaultRestricted;
        }
		return restricted;
	}

	public RegisteredInterest getRegisteredInterest() {
		if (registeredInterest != null) return registeredInterest;
        SharedPreferences sharedPreferences = appContext.getSharedPreferences(preferencesName,
                Context.MODE_PRIVATE);
        RegisteredInterest defaultInterest = RegisteredInterest.NOTSURE;
        if (sharedPreferences.contains("registered_interest")) {
            registeredInterest = RegisteredInterest.values()[sharedPreferences.
                    getInt("registered_interest", defaultInterest.getRegisteredInterestInt())];
        } else {
            registeredInterest = defaultInterest;
        }
		return registeredInterest;
	}

	public boolean getLoggedInWithFacebook() {
		loggedInWithFacebook = loadBoolean("loggedinwithFB", true);
		return loggedInWithFacebook;
	}

	/**
	 * Defaults to checked (1) when the server never sent a value.
	 */
	public boolean isAgeAndSexChecked() {
		int defaultAgeAndSex = 1;
        return loadInt("age_and_sex_checked", defaultAgeAndSex) == 1;
	}

	/**
	 * True while the review status is ALLGOOD or TOREVIEW, or the in-memory swipes-since-creation
	 * count is still 10 or fewer.
	 */
	public boolean needsReview() {
		if (getProfileToReview() == ALLGOOD || getProfileToReview() == TOREVIEW || swipesFromCreation <= 10) {
			return true;
		} else {
			return false;
		}
	}

    /**
     * Decided once: while the stored value is NOT_SURE, an app version between 1 and 133 marks the
     * user old-generation, and anything else (including 0) marks them not. The decision is
     * persisted, so later version changes do not alter it.
     */
    public boolean isOldGeneration() {
        int oldGeneration = getOldGeneration();
        if (oldGeneration == OldGeneration.NOT_SURE.getOldGenerationInt()) {
            if (getAppVersion() < 134 && getAppVersion() > 0) {
                setOldGeneration(OldGeneration.OLD_GENERATION_YES.getOldGenerationInt());
                return true;
            } else {
                setOldGeneration(OldGeneration.OLD_GENERATION_NO.getOldGenerationInt());
                return false;
            }
        } else if (oldGeneration == OldGeneration.OLD_GENERATION_YES.getOldGenerationInt()) {
            return true;
        } else {
            return false;
        }
    }

	public boolean isAdmin() {
		int defaultValue = 0;
		return loadInt("isadmin",defaultValue) == 1;
	}

	public String getEmail() {
		String defaultEmail = "";
		return loadString("email",defaultEmail);
	}

	public String getAskReviewLastAsked() {
		String defaultAskReviewLastAsked = "2010-01-01";
		return loadString("ask_review_lastasked", defaultAskReviewLastAsked);
	}

    /**
     * Get places set
     */
    public String[] getPlaces() {
        String defaultPlaces = "";
        String loadedString = loadString("places",defaultPlaces);
        if (loadedString == null || loadedString.length() == 0) return new String[]{"","","","","",""};
        // String.split treats the separator as a regular expression.
        String[] getPlaces = loadedString.split(DatabaseConstantVariable.getInstance().getPlacesSeparator());

        for (int i=0; i < getPlaces.length; i++) {
            if (getPlaces[i].equals(" ")) {
                getPlaces[i] = "";
            }
        }

        if (getPlaces.length < 6) {
            return new String[]{"","","","","",""};
        } else {
            return getPlaces;
        }
    }

	public int getAppVersion() {
		int defaultValue = 0;
		return loadInt("appversion", defaultValue);
	}

    public int getOldGeneration() {
        return loadInt("isOldGenerationUser", OldGeneration.NOT_SURE.getOldGenerationInt());
    }

    public int getInvitesSentToday() {
        return loadInt("invitesendtoday", 0);
    }

    /**
     * Defaults to the sentinel date, so on a fresh install canSendInvitesToday sees a different
     * day and resets the daily counters.
     */
    public Date getInviteSendDate() {
        String defaultValue = "2010-01-01";
        return UtilityClass.parseDate(loadString("invitesenddate", defaultValue));
    }

    public Priority getPriority() {
        int defaultValue = 0;
        return Priority.getByInt(loadInt("PRIORITY", defaultValue));
    }

    public FeedbackForVIP getFeedbackForVip() {
        int defaultValue = 0;
        return FeedbackForVIP.getByInt(loadInt("feedbackforvip", defaultValue));
    }

    /**
     * Missing values map through getByInt(0).
     */
    public ProfileToReview getProfileToReview() {
        int defaultValue = 0;
        return ProfileToReview.getByInt(loadInt("profiletoreview", defaultValue));
    }

	/**
	 * Defaults to true, so the potential-match note counts as seen until something stores false,
	 * as logout does.
	 */
	public boolean hasSawPotentialMatchNote() {
        sawPotentialMatchNote = loadBoolean("sawPotentialMatchNote", true);
        return sawPotentialMatchNote;
	}

    public boolean hasSawHisProfile() {
        boolean sawHisProfile = false;
        sawHisProfile = loadBoolean("sawhisprofile", sawHisProfile);
        return sawHisProfile;
    }

    /**
     * Stored as a zero-based ordinal; 0 is read when nothing is stored.
     */
    public CurrentLocation getCurrentLocation() {
        if (currentLocation != null) return currentLocation;
        currentLocation = CurrentLocation.values()[loadInt("currentLocation", 0)];
        return currentLocation;
    }

    public String getCity() {
        if (city != null) return city;
        city = loadString("city", appContext.getString(R.string.earth));
        return city;
    }
    /**
     * Not cached: reads the preference each time, with the "unsure" string resource as fallback.
     */
    public String getCurrentCity() {
        return loadString("currentcity", appContext.getString(R.string.unsure));
    }

    public String getFullCity() {
        if (fullCity != null) return fullCity;
        fullCity = loadString("fullCity", "");
        return fullCity;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getPassCount() {
        return passCount;
    }

    /**
     * Returns true when the expiry date from DatabaseConstantVariable has passed.
     */
    public boolean isSubscriptionExpired() {
        Date expireDate = UtilityClass.parseDate(DatabaseConstantVariable.getInstance().getExpiryDate());
        Date currentDate = new Date();
        long delta = Math.max(expireDate.getTime() - currentDate.getTime(), -10);
        return delta <= 0;
    }

    /**
     * Compares the installed version code with the configured minimum; a missing context, package
     * manager or package name, or any exception, counts as current.
     */
    public boolean isVersionCurrent() {
        try {
            if (appContext != null && appContext.getPackageManager()
                    != null && appContext.getPackageName() != null) {
                int versionCode = appContext.getPackageManager().
                        getPackageInfo(appContext.getPackageName(), 0).versionCode;
                return (versionCode >= DatabaseConstantVariable.getInstance().getMinVersionCode());
            }
            return true;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * True while the device has a connected network.
     */
    public boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager != null ? manager.getActiveNetworkInfo() : null;
        return network != null && network.isConnected();
    }

    public boolean isLoggedIn() {
        return UserProfileManager.getInstance().getUserId() != 0;
    }

    public boolean isVip() {
        return getVipStatus() == VIPStatus.VIP_YES;
    }

    /**
     * A flag is set only when its stored int is 9; any other value, including absence, counts as
     * unset.
     */
    public boolean isFlagUnset(String flag) {
        return loadInt(flag, 0) != 9;
    }

    public void markFlagSet(String flag) {
        saveInt(flag, 9);
    }

    /**
     * VIPs get 1 day and others 7, minus whole days since the last type update. A non-VIP updated
     * 3 days and 5 hours ago gets 7 − 3 = 4; the result turns negative once the window has passed.
     */
    public long getDaysRemaining() {
        int numberOfDays = (getVipStatus() == VIPStatus.VIP_YES) ? 1 : 7;
        Date lastTypeUpdate = UtilityClass.parseDateTime(getLastTypeUpdate());
        Date currentDate = new Date();
        long deltaUpdateToNow = currentDate.getTime() - lastTypeUpdate.getTime();
        return numberOfDays - TimeUnit.DAYS.convert(deltaUpdateToNow, TimeUnit.MILLISECONDS);
    }

	public boolean isProfileSetUp() {
		return getProfileSetup() == 1;
	}

    /**
     * Reads only the in-memory field filled by setPwdReset; the preference is not consulted.
     */
    public boolean isPwdReset() {
        return pwdReset == 1;
    }

    /**
     * Compares calendar year and day of year, not a 24-hour window. On a new day it stores today's
     * date, zeroes the invite and rewarded-video counts and allows sending; otherwise it checks
     * today's count against the VIP or normal daily limit.
     */
    public boolean canSendInvitesToday() {
        Calendar now = Calendar.getInstance();
        Calendar nowInvite = Calendar.getInstance();
        now.setTime(new Date());
        nowInvite.setTime(getInviteSendDate());
        if (now.get(Calendar.YEAR) != nowInvite.get(Calendar.YEAR) ||
                now.get(Calendar.DAY_OF_YEAR) != nowInvite.get(Calendar.DAY_OF_YEAR)) {
            setInviteSendDate(UtilityClass.formatDate(new Date()));
            setInvitesSentToday(0);
            setAddSeenToday(0);
            return true;
        } else {
            if (isVip()) {
                return getInvitesSentToday() < DatabaseConstantVariable.getInstance().getVipInvitesPerDay();
            } else {
                return getInvitesSentToday() < DatabaseConstantVariable.getInstance().getInvitesPerDay();
            }
        }
    }

    /**
     * Returns the like count after this swipe and persists it. For another user id the owner is
     * recorded, but the count is still reread from number_oflikes just after.
     */
    public int updateLikesCount(boolean increment) {
        if (getLastUserIdSwiping() != UserProfileManager.getInstance().getUserId()) {
            setLastUserIdSwiping(UserProfileManager.getInstance().getUserId());
            likesCount = 1;
            likeLimitReached = false;
        }

        likesCount = loadInt("number_oflikes", defaultCount);

        // A count below the current limit, for example after the limit grew from more invited
        // friends, clears the latch.
        if (likesCount < getLikesLimit()) {
            likeLimitReached = false;
        }

        // The count grows only while the limit is not latched, so a blocked user's count stops
        // changing.
        if (!likeLimitReached && increment) {
            likesCount++;
        }

        // A latched limit lifts once a full day has passed since the like-counter date; the count
        // restarts at 1.
        if (likeLimitReached) {
            Date swipeCounter = getSwipeLikeCounterDate();
            Date currentDate = new Date();
            long lastUsageTime = (currentDate.getTime() - swipeCounter.getTime()) / oneDayMillis;
            if (lastUsageTime >= 1) {
                likesCount = 1;
                likeLimitReached = false;
            }
        }

        // The like-counter date is stamped when the count reaches half the limit. With a limit of
        // 20 it is stamped at 10, so the one-day wait runs from that point rather than from
        // hitting the limit.
        if (likesCount == getLikesLimit()/2) {
            swipeLikeCounterDate = new Date();
            saveString("swipeLikeCounterDate", UtilityClass.formatDateTime(swipeLikeCounterDate));
        }

        saveInt("number_oflikes", likesCount);

        return likesCount;

    }

    /**
     * Zeroes the stored count and writes the sentinel like-counter date so that the next
     * day-elapsed check passes.
     */
    public void resetLikesCount() {
        saveInt("number_oflikes", 0);
        likeLimitReached = false;
        saveString("swipeLikeCounterDate", "2010-01-01 00:00:00");
    }

    /**
     * Four limits: GOLD versus other types, each with a higher variant once the invited-friend
     * count reaches the configured threshold.
     */
    public long getLikesLimit() {
        if (getInstance().getUserType() == UserType.GOLD) {
            if (getFriendInvited() < DatabaseConstantVariable.getInstance().getFriendsForExtraLikes()) {
                return DatabaseConstantVariable.getInstance().getGoldLikesLimit();
            } else {
                return DatabaseConstantVariable.getInstance().getGoldLikesLimitWithFriends();
            }
        } else {
            if (getFriendInvited() < DatabaseConstantVariable.getInstance().getFriendsForExtraLikes()) {
                return DatabaseConstantVariable.getInstance().getLikesLimit();
            } else {
                return DatabaseConstantVariable.getInstance().getLikesLimitWithFriends();
            }
        }
    }

    /**
     * In-memory value filled by setFriendInvited and incrementFriendInvited; it is not loaded from
     * preferences.
     */
    public int getFriendInvited() {
        return friendInvited;
    }

    public boolean hasInvitedTenFriends() {
        return friendInvited >= 10;
    }

    public boolean isBelowFriendThreshold() {
        return getFriendInvited() < DatabaseConstantVariable.getInstance().getFriendsInviteThreshold();
    }

    /**
     * Unlimited-swipe buyers, VIPs and users at or above the friend threshold never see the
     * prompt. For everyone else the like count is updated, and persisted, even when increment is
     * false; the prompt shows once it exceeds the limit.
     */
    public boolean shouldShowLimitPrompt(boolean increment) {
        if (hasUnlimitedSwipe()) {
            return false;
        } else if (isVip()) {
            return false;
        } else if (!isBelowFriendThreshold()) {
            return false;
        } else {
            return updateLikesCount(increment) > getLikesLimit();
        }



    }

    /**
     * Counts swipes in memory. After a full day since the counter date, the count restarts at 1
     * and the date is moved to local midnight today.
     */
    public int incrementDailySwipes() {
        swipesToday++;
        Date swipeCounter = getSwipeCounterDate();
        Date currentDate = new Date();
        long lastUsage = (currentDate.getTime() - swipeCounter.getTime()) / oneDayMillis;
        if (lastUsage >= 1) {
            swipesToday = 1;

            try {
                SimpleDateFormat dateFormat;
                // Formatting and reparsing as dd/MM/yyyy drops the time of day; if parsing fails,
                // the current time is used.
                dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                Date todayDateString = dateFormat.parse(dateFormat.format(new Date()));
                setSwipeCounterDate(todayDateString);
            } catch (Exception e) {
                setSwipeCounterDate(new Date());
            }
        }

        return swipesToday;
    }

    /**
     * Besides the daily in-memory total, this bumps the persisted swipes-since-creation count,
     * loading it first if memory still holds 0. It uses the same day reset as
     * incrementDailySwipes.
     */
    public int incrementSwipeTotal() {
        swipeTotal++;
        if (swipesFromCreation == 0) {
            swipesFromCreation = getSwipesFromCreation();
        }
        swipesFromCreation++;
        setSwipesFromCreation(swipesFromCreation);
        Date swipeCounter = getSwipeCounterDate();
        Date currentDate = new Date();
        long lastUsage = (currentDate.getTime() - swipeCounter.getTime()) / oneDayMillis;
        if (lastUsage >= 1) {
            swipeTotal = 1;

            try {
                SimpleDateFormat dateFormat;
                dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                Date todayDateString = dateFormat.parse(dateFormat.format(new Date()));
                setSwipeCounterDate(todayDateString);
            } catch (Exception e) {
                setSwipeCounterDate(new Date());
            }
        }

        return swipeTotal;

    }

	/**
	 * Fires only on the change into the high state. With at least the minimum number of swipes, a
	 * ratio of swipesToday to swipeTotal at or above the high ratio latches ratioHigh and clears
	 * ratioLow; for example 30/40 = 0.75. Until checkRatioLow fires or the counters reset, later
	 * calls return false.
	 */
	public boolean checkRatioHigh() {
		if (!ratioHigh) {
			if (swipeTotal >= DatabaseConstantVariable.getInstance().getRatioMinSwipes()) {
                double ratio = 1.0 * swipesToday / swipeTotal;
                if (ratio >= DatabaseConstantVariable.getInstance().getHighRatio()) {
                    ratioHigh = true;
                    ratioLow = false;
                    return true;
                }
            }
        }
		return false;
	}

	/**
	 * Mirror of checkRatioHigh: fires once when the ratio falls to or below the low threshold,
	 * latching ratioLow and clearing ratioHigh.
	 */
	public boolean checkRatioLow() {
		if (!ratioLow) {
			if (swipeTotal >= DatabaseConstantVariable.getInstance().getRatioMinSwipes()) {
                double ratio = 1.0 * swipesToday / swipeTotal;
                if (ratio <= DatabaseConstantVariable.getInstance().getLowRatio()) {
                    ratioHigh = false;
                    ratioLow = true;
                    return true;
                }
            }
        }
		return false;
	}

    /**
     * Cached after the first parse; the sentinel date is used when nothing is stored.
     */
    public Date getCreditPaidDate() {
        if (creditPaidDate != null) return creditPaidDate;
        creditPaidDate = UtilityClass.parseDate(loadString("lastdate_TMO_creditpaid", "2010-01-01"));
        return creditPaidDate;
    }

    public Date getSwipeCounterDate() {
        if (swipeCounterDate != null) return swipeCounterDate;
        swipeCounterDate = UtilityClass.parseDate(loadString("swipeCounterDate","2010-01-01"));
        return swipeCounterDate;
    }

    /**
     * Parsed as a date-time, unlike the date-only swipe counter date.
     */
    public Date getSwipeLikeCounterDate() {
        if (swipeLikeCounterDate != null) return swipeLikeCounterDate;
        swipeLikeCounterDate = UtilityClass.parseDateTime(loadString("swipeLikeCounterDate", "2010-01-01 00:00:00"));
        return swipeLikeCounterDate;
    }

    public void setSwipesFromCreation(int swipesFromCreation) {
        this.swipesFromCreation = swipesFromCreation;
        saveInt("swipeFromCreation", this.swipesFromCreation);
    }

    public void setSwipeCounterDate(Date swipeCounterDate) {
        this.swipeCounterDate = swipeCounterDate;
        saveString("swipeCounterDate", UtilityClass.formatDateTime(this.swipeCounterDate));
    }

    /**
     * When not yet latched, re-saves the current like-counter date and latches the limit; a second
     * call does nothing.
     */
    public void markLikeCounterDate() {
        if (!likeLimitReached) {
            Date date = getSwipeLikeCounterDate();
            saveString("swipeLikeCounterDate", UtilityClass.formatDateTime(date));
            likeLimitReached = true;
        }
    }


    /**
     * The string is parsed for the field and stored as given.
     */
    public void setSwipeCounterDate(String date) {
        this.swipeCounterDate = UtilityClass.parseDate(date);
        saveString("swipeCounterDate", date);
    }

    public void setCreditPaidDate(Date creditPaidDate) {
        this.creditPaidDate = creditPaidDate;
        saveString("lastdate_TMO_creditpaid", UtilityClass.formatDateTime(creditPaidDate));
    }

    public void setCreditPaidDate(String creditPaidDate) {
        this.creditPaidDate = UtilityClass.parseDate(creditPaidDate);
        saveString("lastdate_TMO_creditpaid", creditPaidDate);
    }

    public void setCurrentLocation(CurrentLocation currentLocation) {
        this.currentLocation = currentLocation;
        saveInt("currentLocation", currentLocation.getCurrentLocationInt());
    }



    /**
     * Stores the full city text and its part before the first comma ("Springfield, Region" gives
     * "Springfield"). The coordinates arrive later through the Places callback.
     */
    public void setCityFromPlaces(String cityFull, String placeID, GoogleApiClient mGoogleApiClient) {
        this.fullCity = cityFull;
        this.city = fullCity.split(",")[0];
        saveString("fullCity",fullCity);
        saveString("city",city);

        // Without an API client only the names are saved, and the citylatitude and citylongitude
        // values from any earlier city remain.
        if (mGoogleApiClient == null) return;

        Places.GeoDataApi.getPlaceById(mGoogleApiClient, placeID)
                .setResultCallback(new ResultCallback<PlaceBuffer>() {
                    @Override
                    public void onResult(PlaceBuffer places) {
                        if (places.getStatus().isSuccess()) {
                            // Only the first place in the buffer is read; the buffer is released
                            // whatever the status.
                            LatLng placePos = places.get(0).getLatLng();
                            saveFloat("citylatitude",(float) placePos.latitude);
                            saveFloat("citylongitude", (float) placePos.longitude);
                        }
                        places.release();
                    }

                }
            );
    }

    /**
     * Negative inputs are clamped to 0; the increments and decrements are not clamped.
     */
    public void setLikeCount(int likeCount) {
        this.likeCount = Math.max(likeCount, 0);
    }

    public void setPassCount(int passCount) {
        this.passCount = Math.max(passCount, 0);
    }

    public void incrementLikeCount() {
        likeCount++;
    }

    public void incrementPassCount() {
        passCount++;
    }

    private void decrementLikeCount() {
        likeCount--;
    }

    private void decrementPassCount() {
        passCount--;
    }
    ///////STACK MANIPULATION METHODS

    /**
     * State of each of the six stack slots
     */
    private int[] slotStates = new int[6];
    /**
     * 86,400,000 fits in an int; the elapsed-day checks divide millisecond differences by it and
     * truncate.
     */
    private final int oneDayMillis = 60 * 60 * 1000 * 24;
    private final int oneMinuteMillis = 60 * 1000;

    /**
     * slotNumber must be 0–5, or the array access throws.
     */
    public void setSlotState(int slotNumber, int newState) {
        slotStates[slotNumber] = newState;
    }

    /**
     * Removing a slot undoes its share of the counters: state 3 or above takes one from likeCount,
     * 4 or above also one from passCount. Clearing a state-4 slot lowers both, and a state-2 slot
     * lowers neither.
     */
    public void clearSlot(int slotNumber) {
        int slot = slotStates[slotNumber];
        if (slot >= 3) {
            decrementLikeCount();
        }
        if (slot >= 4) {
            decrementPassCount();
        }
        slotStates[slotNumber] = 0;
    }

    public int[] getSlotStates() {
        return slotStates;
    }

	/**
	 * Returns null for a missing key as well as for a key stored with a null value.
	 */
	public String getMemoryValue(String key) {
		if (memoryCache.containsKey(key)) {
			return memoryCache.get(key);
		}
		return null;
	}

	public void putMemoryValue(String key, String value) {
		memoryCache.put(key, value);
	}

    /**
     * Logs out and shows login activity
     */
    public void logoutAndOpenLogin(Activity activity) {
        logoutInBackground(false);
        Intent intent = new Intent(activity.getApplicationContext(), LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
        activity.overridePendingTransition(R.anim.slideup, R.anim.slidedown);
    }

    /**
     * Runs logout on a new thread; the caller gets no signal when it finishes.
     */
    public void logoutInBackground(final boolean shouldWipe) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                logout(shouldWipe);
            }
        }).start();

    }

    /**
     * The same logout on the calling thread: once it returns the user is logged out.
     */
    public void logout(boolean shouldWipe) {
        // Storage caches are cleared before the in-memory fields and preferences are reset, then
        // the Facebook session is closed.
        InternalStorageOperations.getInstance().clearAllCaches(shouldWipe);
        clearAllUserData();
        setSawHisProfile(false);
        if (com.facebook.login.LoginManager.getInstance() != null) {
            com.facebook.login.LoginManager.getInstance().logOut();
        }
    }

    /**
     * Resets only the in-memory swipe counters and ratio latches; persisted counts are untouched.
     */
    public void resetSwipeCounters() {
        swipesToday = 0;
        swipeTotal = 0;
        ratioHigh = false;
        ratioLow = false;
    }



    /**
     * Resets the session to defaults: cached objects are dropped, and each persisted setting is
     * overwritten through its setter, so both fields and preferences go back to their starting
     * values. The push token is kept.
     */
    public void clearAllUserData() {
        // The match list is emptied and saved before the field is nulled, so storage holds an
        // empty list rather than the old matches.
        if (getMatchedUsers() != null) {
            getMatchedUsers().getMatchedUserList().clear();
            setMatchedUsers(matchedUsers);
        }

        currentUser = null;
        profileUser = null;
        matchedUsers = null;
        if (users != null) {
            users.clear();
        }
        if (otherUsers != null) {
            otherUsers.clear();
        }
        if (photos != null) {
            photos.clear();
        }
        chatHistory = null;
        profileBitmap = null;
        setUsername("");
        setFirstName("");
        setLastName("");
        // false stops the placeholder from being copied into the profile photos, which are being
        // cleared.
        setPhotoUrl("http://photos.example/ProfilePicture/team.jpg", false);
        setSecurityKey("");
        setAbout("");
        setJob("");
        setFacebookId("");
        setMinPoints(20);
        setMaxPoints(100);
        setPoints(60);
        setSeeMyPoints(defaultSeeMyPoints);
        setCanForceChat(defaultCanForceChat);
        setUserType(defaultUserType);
        setSex(defaultSex);
        setVipStatus(defaultVipStatus);
        setTmoMoney(defaultCount);
        // With the id at 0, isLoggedIn becomes false for later calls.
        setUserId(defaultCount);
        setSelectedUserId(defaultCount);
        setAge(22);
        setPromoCode("");
        setSearchSex(Constant.DEFAULT_SEARCH_SEX);
        setProfileSetup(0);

        swipesToday = 0;
        swipeTotal = 0;
        ratioHigh = false;
        ratioLow = false;
        setDaysInARow(0);
        setCreditPaidDate("2010-01-01");
        setSwipeCounterDate("2010-01-01");
        setSawVipNote(false);
        setSawPlacesNote(false);
        badgeCount = 0;
        // The push token is the device's (InstanceID), so it stays for the next sign-in to send.
        setLastTypeUpdate("2010-01-01");
        lastRefresh = new Date();
        setRegisteredInterest(0);
        setRestricted(0);
        setPwdReset(0);
        setFriendInvited(0);
        setAddSeenToday(0);

        swipesToday = 0;
        swipeTotal = 0;
        swipeCounterDate = null;
        creditPaidDate = null;
        ratioHigh = false;
        ratioLow = false;
        likeLimitReached = false;

        setSawPotentialMatchNote(false);

        creditsView = null;
        badgeView = null;

        imageView = null;

        if (memoryCache != null) memoryCache.clear();

        // Loads the map if needed, then clears and persists it, so storage ends with an empty map
        // as well.
        internalMap = getInternalMap();

        if (internalMap != null) {
            internalMap.clear();
            persistInternalMap();
        }

    }

    /**
     * Checks the store for the unlimited-swipes purchase on a background thread and stores the
     * result in the unlimited_swipe_status flag that hasUnlimitedSwipe reads.
     */
    public void checkBillingPurchase() {
        new Thread(){
            public void run(){
                try{
                    BillingProcessor pro = new BillingProcessor(appContext, appContext.getString(R.string.license), new BillingHandlerImpl() {
                        @Override
                        public void onBillingInitialized() {

                        }

                        @Override
                        public void onBillingError(int errorCode, Throwable error) {

                        }

                        @Override
                        public void onProductPurchased(String productId, TransactionDetails details) {

                        }

                        @Override
                        public void onPurchaseHistoryRestored() {

                        }
                    });
                    // A fixed 5-second wait before querying; the handler callbacks are empty, so
                    // nothing else signals readiness.
                    Thread.sleep(5000);
                    // The flag is updated only when the owned purchases loaded; otherwise, or on
                    // any exception, the stored status stays as it was.
                    if(pro.loadOwnedPurchasesFromGoogle()){
                        // A non-null result for the unlimited swipes product sets the flag, and null clears it.
                        TransactionDetails purchase = pro.getPurchaseTransactionDetails(TMOProduct.unlimitedSwipesId);
                        if(purchase != null)
                            setUnlimitedSwipeStatus(true);
                        else
                            setUnlimitedSwipeStatus(false);
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        }.start();
    }

    public void setUnlimitedSwipeStatus(boolean status) {
        saveBoolean("unlimited_swipe_status", status);
    }

    public boolean hasUnlimitedSwipe() {
        return loadBoolean("unlimited_swipe_status", false);
    }

    /**
     * Memory-only count that ShortcutBadger mirrors onto the launcher icon; clearAllUserData
     * resets it without removing the icon badge.
     */
    private int badgeCount = 0;

    /**
     * Increments the launcher badge count
     */
    public void incrementBadgeCount() {
        badgeCount ++;
        ShortcutBadger.applyCount(appContext, badgeCount);
    }

    public void clearBadgeCount() {
        badgeCount = 0;
        ShortcutBadger.removeCount(appContext);
    }

    /**
     * Holds one match to present later; a second call replaces the first.
     */
    public void setPendingMatch(MatchedUserModel model, Bitmap bitmap, boolean show) {
        pendingMatch = model;
        pendingBitmap = bitmap;
        pendingFlag = show;
    }

    public MatchedUserModel getPendingMatch() {
        return pendingMatch;
    }

    public Bitmap getPendingBitmap() {
        return pendingBitmap;
    }

    public boolean getPendingFlag() {
        return pendingFlag;
    }

    /**
     * pendingFlag is left as it is.
     */
    public void clearPending() {
        pendingMatch = null;
        pendingBitmap = null;
    }

    /**
     * Every save helper uses apply, which updates the in-memory preferences at once and writes to
     * disk asynchronously.
     */
    private void saveBoolean(String key, boolean value) {
        SharedPreferences pref = appContext.getSharedPreferences(preferencesName,Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putBoolean(key,value);
        editor.apply();
    }
    private void saveFloat(String key, float value) {
        SharedPreferences pref = appContext.getSharedPreferences(preferencesName,Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putFloat(key,value);
        editor.apply();
    }

    private void saveInt(String key, int value) {
        SharedPreferences pref = appContext.getSharedPreferences(preferencesName,Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putInt(key,value);
        editor.apply();
    }

    private void saveLong(String key, long value) {
        SharedPreferences pref = appContext.getSharedPreferences(preferencesName,Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putLong(key,value);
        editor.apply();
    }

    private void saveString(String key, String value) {
        SharedPreferences pref = appContext.getSharedPreferences(preferencesName,Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putString(key,value);
        editor.apply();
    }

    /**
     * A value stored under another type throws ClassCastException, which is caught here so the
     * default is returned; the other load helpers do not catch it.
     */
    private boolean loadBoolean(String key, boolean defaultValue) {
        SharedPreferences pref = appContext.getSharedPreferences(preferencesName,Context.MODE_PRIVATE);
        try{
            return pref.contains(key) ? pref.getBoolean(key,defaultValue) : defaultValue;
        }catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * contains is checked first so that the caller's default is returned for a missing key.
     */
    private int loadInt(String key, int defaultValue) {
        SharedPreferences pref = appContext.getSharedPreferences(preferencesName,Context.MODE_PRIVATE);
        return pref.contains(key) ? pref.getInt(key,defaultValue) : defaultValue;
    }

    private long loadLong(String key, long defaultValue) {
        SharedPreferences pref = appContext.getSharedPreferences(preferencesName,Context.MODE_PRIVATE);
        return pref.contains(key) ? pref.getLong(key,defaultValue) : defaultValue;
    }

    private float loadFloat(String key, float defaultValue) {
        SharedPreferences pref = appContext.getSharedPreferences(preferencesName,Context.MODE_PRIVATE);
        return pref.contains(key) ? pref.getFloat(key,defaultValue) : defaultValue;
    }

    private String loadString(String key, String defaultValue) {
        SharedPreferences pref = appContext.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        return pref.contains(key) ? pref.getString(key,defaultValue) : defaultValue;
    }

    /**
     * Serialises the object to JSON with Gson, keyed by its simple class name, so saving another
     * object of the same class overwrites the previous one.
     */
    public void saveModel(Object model) {
        Editor editor = getModelPreferences().edit();
        Gson gson = new Gson();

        String json = gson.toJson(model);
        editor.putString(model.getClass().getSimpleName(), json);
        editor.apply();
    }

    /**
     * Uses the MODELKEEPER preferences file; if reaching the context throws, it falls back to the
     * default shared preferences.
     */
    public SharedPreferences getModelPreferences() { SharedPreferences pref;
        try {
            pref = getInstance().getContext().getSharedPreferences("MODELKEEPER", Context.MODE_PRIVATE);
        }catch (Exception e) {
            pref = PreferenceManager.getDefaultSharedPreferences(appContext);
        }
        return pref;
    }

    /**
     * Matches the initial minPoints value and the value restored on logout.
     */
    public int getDefaultMinPoints() {
        return 20;
    }
}
