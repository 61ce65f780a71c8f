package pro.mitaza.takemeout.common.user_profile_manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import pro.mitaza.takemeout.common.networking.model.response.ConstantVariablesModel;
import pro.mitaza.takemeout.common.networking.model.response.ConstantVariablesModel.AppConstantVariables;

/**
 * Lazy singleton holding the server's constants. The last constants reply is kept as JSON in the
 * model preferences (MODELKEEPER, keyed by simple class name like UserProfileManager.saveModel),
 * so the values survive a restart. Until a reply has been stored, numbers read 0 and the texts
 * fall back to the defaults below.
 */
public class DatabaseConstantVariable {

    private static DatabaseConstantVariable instance;
    private Context context;
    private AppConstantVariables constants = new AppConstantVariables();

    /**
     * Separator of places, push messages and the settings lists when the server sent none.
     */
    private final String defaultSeparator = "#";
    private final String defaultDate = "2010-01-01";
    /**
     * Values with no server key: the search radius caps and the force chat time in hours.
     */
    private final int defaultRadiusLimit = 100;
    private final int defaultForceChatTime = 24;

    protected DatabaseConstantVariable() {
    }

    public static DatabaseConstantVariable getInstance() {
        if (instance == null) {
            instance = new DatabaseConstantVariable();
        }
        return instance;
    }

    /**
     * Only the first context is kept; it loads the constants stored by an earlier run.
     */
    public void setContext(Context context) {
        if (this.context == null) {
            this.context = context;
            String json = getPreferences().getString(AppConstantVariables.class.getSimpleName(), null);
            if (json != null) {
                constants = new Gson().fromJson(json, AppConstantVariables.class);
            }
        }
    }

    /**
     * Takes the values of a constants reply and stores them. A reply without its "message" object
     * changes nothing.
     */
    public void setConstants(ConstantVariablesModel model) {
        if (model == null || model.getConstants() == null) return;
        constants = model.getConstants();
        if (context != null) {
            getPreferences().edit()
                    .putString(AppConstantVariables.class.getSimpleName(), new Gson().toJson(constants))
                    .apply();
        }
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences("MODELKEEPER", Context.MODE_PRIVATE);
    }

    private String text(String value, String defaultValue) {
        return value != null ? value : defaultValue;
    }

    // Budget categories: drinks up to maxDrinks, restaurant up to maxRestaurant, high dining up to
    // maxHighDining, travel up to maxTravel.
    public float getMinDrinks() {
        return constants.getMinDrinks();
    }

    public float getMaxDrinks() {
        return constants.getMaxDrinks();
    }

    public float getMaxRestaurant() {
        return constants.getMaxRestaurant();
    }

    public float getMaxHighDining() {
        return constants.getMaxHighDining();
    }

    public float getMaxTravel() {
        return constants.getMaxTravel();
    }

    public float getBudgetLevel1() {
        return getMinDrinks();
    }

    public float getBudgetLevel2() {
        return getMaxDrinks();
    }

    public float getBudgetLevel3() {
        return getMaxRestaurant();
    }

    public float getBudgetLevel4() {
        return getMaxHighDining();
    }

    public float getBudgetLevel5() {
        return getMaxTravel();
    }

    /**
     * Highest budget a non-VIP may pick; VIPs go up to level 5.
     */
    public float getMaxBudget() {
        return getBudgetLevel4();
    }

    public float getGoldMaxBudget() {
        return getBudgetLevel4();
    }

    // A budget above a threshold shows the next category's icon and costs that category's unlock.
    public float getTopRatingThreshold() {
        return getMaxHighDining();
    }

    public float getMiddleRatingThreshold() {
        return getMaxRestaurant();
    }

    public float getLowRatingThreshold() {
        return getMaxDrinks();
    }

    public float getTopRatingDimension() {
        return getUnlockTravel();
    }

    public float getMiddleRatingDimension() {
        return getUnlockHighDining();
    }

    public float getLowRatingDimension() {
        return getUnlockRestaurant();
    }

    public float getBaseRatingDimension() {
        return getUnlockDrinks();
    }

    public float getUnlockDrinks() {
        return constants.getUnlockDrinks();
    }

    public float getUnlockRestaurant() {
        return constants.getUnlockRestaurant();
    }

    public float getUnlockHighDining() {
        return constants.getUnlockHighDining();
    }

    public float getUnlockTravel() {
        return constants.getUnlockTravel();
    }

    public float getChangeUserType() {
        return constants.getChangeUserType();
    }

    public float getNonVipDateCap() {
        return constants.getNonVipDateCap();
    }

    public float getNonVipInvitedCap() {
        return constants.getNonVipInvitedCap();
    }

    public float getFriendsReferralsTmo() {
        return constants.getFriendsReferralsTmo();
    }

    public float getForceChatTmo() {
        return constants.getForceChatTmo();
    }

    public int getForceChatTime() {
        return defaultForceChatTime;
    }

    public float getVipRealCost() {
        return constants.getVipRealCost();
    }

    public float getVipTmoCost() {
        return constants.getVipTmoCost();
    }

    public float getVipTmoOffered() {
        return constants.getVipTmoOffered();
    }

    public float getMinProfileNumberCache() {
        return constants.getMinProfileNumberCache();
    }

    public String getWorkflowMessageSeparator() {
        return text(constants.getWorkflowMessageSeparator(), defaultSeparator);
    }

    public String getPlacesSeparator() {
        return getWorkflowMessageSeparator();
    }

    public String getListSeparator() {
        return getWorkflowMessageSeparator();
    }

    public String getNotificationTextSeparator() {
        return getWorkflowMessageSeparator();
    }

    // Settings pages per user type: the texts are the workflow messages, the pictures the workflow
    // photos (SILVER dates, GOLD is invited, BRONZE shares).
    public String getSilverTitles() {
        return text(constants.getWorkflowMessageDate(), "");
    }

    public String getGoldTitles() {
        return text(constants.getWorkflowMessageBeInvited(), "");
    }

    public String getBronzeTitles() {
        return text(constants.getWorkflowMessageShare(), "");
    }

    public String getSilverTexts() {
        return text(constants.getWorkflowPhotoDate(), "");
    }

    public String getGoldTexts() {
        return text(constants.getWorkflowPhotoBeInvited(), "");
    }

    public String getBronzeTexts() {
        return text(constants.getWorkflowPhotoShare(), "");
    }

    public int getMinVersionCode() {
        return (int) constants.getMinVersionAndroid();
    }

    public float getPromotionAmount() {
        return constants.getFriendsReferralsTmo();
    }

    /**
     * Go-live date (yyyy-MM-dd); the app counts as live once it has passed.
     */
    public String getTmoStartingDate() {
        return text(constants.getTmoStartingDate(), defaultDate);
    }

    public String getExpiryDate() {
        return getTmoStartingDate();
    }

    public float getSwipeNumberForReward() {
        return constants.getSwipeNumberForReward();
    }

    // Too-many-swipes check: a day's likes over all swipes, once enough swipes were made.
    public int getRatioMinSwipes() {
        return (int) constants.getSwipeNumberForTooMuchSwipe();
    }

    public float getHighRatio() {
        return constants.getSwipeNumberForTooMuchSwipeLike();
    }

    public float getLowRatio() {
        return constants.getSwipeNumberForTooMuchSwipeDislike();
    }

    // Daily award: credits (I-L) and day counts (M-P), small, medium, large and bonus.
    public float getTmoSwipeRewardSmall() {
        return constants.getTmoSwipeRewardSmall();
    }

    public float getTmoSwipeRewardMedium() {
        return constants.getTmoSwipeRewardMedium();
    }

    public float getTmoSwipeRewardLarge() {
        return constants.getTmoSwipeRewardLarge();
    }

    public float getTmoSwipeRewardBonus() {
        return constants.getTmoSwipeRewardBonus();
    }

    public float getDaysSwipeRewardSmall() {
        return constants.getDaysSwipeRewardSmall();
    }

    public float getDaysSwipeRewardMedium() {
        return constants.getDaysSwipeRewardMedium();
    }

    public float getDaysSwipeRewardLarge() {
        return constants.getDaysSwipeRewardLarge();
    }

    public float getDaysSwipeRewardBonus() {
        return constants.getDaysSwipeRewardBonus();
    }

    public float getTimeLockedChatExpire() {
        return constants.getTimeLockedChatExpire();
    }

    public int getMaxLikesByDayDate() {
        return (int) constants.getMaxLikesByDayDate();
    }

    public int getMaxLikesByDayDatesUp() {
        return (int) constants.getMaxLikesByDayDateSup();
    }

    public int getMaxLikesByDayInvited() {
        return (int) constants.getMaxLikesByDayInvited();
    }

    public int getMaxLikesByDayInvitedUp() {
        return (int) constants.getMaxLikesByDayInvitedSup();
    }

    // Daily likes: GOLD users are invited, the others ask for dates; the first friends tier
    // raises the limit.
    public int getLikesLimit() {
        return getMaxLikesByDayDate();
    }

    public int getLikesLimitWithFriends() {
        return getMaxLikesByDayDatesUp();
    }

    public int getGoldLikesLimit() {
        return getMaxLikesByDayInvited();
    }

    public int getGoldLikesLimitWithFriends() {
        return getMaxLikesByDayInvitedUp();
    }

    public int getFriendsForExtraLikes() {
        return getNumberOfFriends1stLevel();
    }

    /**
     * From this many invited friends on, no daily like limit applies.
     */
    public int getFriendsInviteThreshold() {
        return getNumberOfFriends2ndLevel();
    }

    public int getNumberOfFriends1stLevel() {
        return (int) constants.getNumberOfFriends1stLevel();
    }

    public int getNumberOfFriends2ndLevel() {
        return (int) constants.getNumberOfFriends2ndLevel();
    }

    public int getNumberOfFriends3rdLevel() {
        return (int) constants.getNumberOfFriends3rdLevel();
    }

    public int getNumberOfFriends4thLevel() {
        return (int) constants.getNumberOfFriends4thLevel();
    }

    public float getDrinksPromoActivated() {
        return constants.getDrinksPromoActivated();
    }

    public String getAndroidStore() {
        return text(constants.getAndroidStore(), "");
    }

    public String getAppleStore() {
        return text(constants.getAppleStore(), "");
    }

    public String getGoogleUrl() {
        return getAndroidStore();
    }

    public String getAppleUrl() {
        return getAppleStore();
    }

    public int getAndroidRecoverSion() {
        return (int) constants.getAndroidRecoversion();
    }

    public String getYelpToken() {
        return text(constants.getYelpToken(), "");
    }

    public float getInviteOtherUserMinVersionAndroid() {
        return constants.getInviteOtherUserMinVersionAndroid();
    }

    public float getInviteOtherUserMinVersionIphone() {
        return constants.getInviteOtherUserMinVersionIphone();
    }

    public int getInviteOtherUserLimitByDayNonVip() {
        return (int) constants.getInviteOtherUserLimitByDayNonVip();
    }

    public int getInviteOtherUserLimitByDayVip() {
        return (int) constants.getInviteOtherUserLimitByDayVip();
    }

    public int getInvitesPerDay() {
        return getInviteOtherUserLimitByDayNonVip();
    }

    public int getVipInvitesPerDay() {
        return getInviteOtherUserLimitByDayVip();
    }

    public float getInviteMaxNumberOfAddsByDay() {
        return constants.getInviteMaxNumberOfAddsByDay();
    }

    public float getFeedbackForVip() {
        return constants.getFeedbackForVip();
    }

    public int getGoldRadiusLimit() {
        return defaultRadiusLimit;
    }

    public int getDefaultRadiusLimit() {
        return defaultRadiusLimit;
    }
}
