/*
 * Parses a response whose message key holds an object of server settings into
 * AppConstantVariables. Each value is mapped by its JSON key and exposed through a plain getter.
 * Gson writes the private fields directly, so there are no setters, and a key missing from the
 * response leaves its field at 0, or null for strings. Most numbers are read as float, one as int,
 * and text values as String.
 */
package pro.mitaza.takemeout.common.networking.model.response;

import com.google.gson.annotations.SerializedName;

public class ConstantVariablesModel extends BaseModel {

    /**
     * Takes the message key, which is why BaseModel's own message field is transient: Gson refuses
     * a class in which two fields declare the same JSON name.
     */
    @SerializedName("message") private AppConstantVariables constants;

    public AppConstantVariables getConstants() {
        return constants;
    }

    /**
     * Read-only holder with no declared constructor, so Gson uses the implicit no-arg one and then
     * writes each annotated field.
     */
    public static class AppConstantVariables {

        /**
         * Text setting. Gson also turns a JSON number here into its digits, so 7 is stored as "7".
         */
        @SerializedName("SERVER_DEFAULT_KEYNORMAL") private String keyNormal;
        /**
         * Gson reads each float value as a double and narrows it, and it accepts quoted numbers
         * too, so both 3 and "3" give 3.0f. A non-numeric value fails the whole parse.
         */
        @SerializedName("SERVER_DEFAULT_MIN_DRINKS") private float minDrinks;
        @SerializedName("SERVER_DEFAULT_MAX_DRINKS") private float maxDrinks;
        @SerializedName("SERVER_DEFAULT_MAX_RESTAURANT") private float maxRestaurant;
        @SerializedName("SERVER_DEFAULT_MAX_HIGHDINING") private float maxHighDining;
        @SerializedName("SERVER_DEFAULT_MAX_TRAVEL") private float maxTravel;
        /**
         * Held as a float like the other numeric limits below. A float keeps whole numbers exact
         * only up to 16777216, so 16777217 reads back as 16777216.0.
         */
        @SerializedName("SERVER_DEFAULT_CHANGE_USERTYPE") private float changeUserType;
        @SerializedName("SERVER_DEFAULT_NONVIPDATECAP") private float nonVipDateCap;
        @SerializedName("SERVER_DEFAULT_NONVIPINVITEDCAP") private float nonVipInvitedCap;
        @SerializedName("SERVER_DEFAULT_FRIENDS_REFERALS_TMO")
        private float friendsReferralsTmo;
        @SerializedName("SERVER_DEFAULT_FORCECHAT_TMO")
        private float forceChatTmo;
        /**
         * The real cost and the TMO amounts are separate keys, both floats; nothing here converts
         * between them.
         */
        @SerializedName("SERVER_DEFAULT_VIP_REALCOST")
        private float vipRealCost;
        @SerializedName("SERVER_DEFAULT_VIP_TMOCOST")
        private float vipTmoCost;
        @SerializedName("SERVER_DEFAULT_VIP_TMOOFFERED")
        private float vipTmoOffered;
        /**
         * Each unlock value is its own key, independent of the max values above.
         */
        @SerializedName("SERVER_DEFAULT_UNLOCK_DRINKS")
        private float unlockDrinks;
        @SerializedName("SERVER_DEFAULT_UNLOCK_RESTAURANT")
        private float unlockRestaurant;
        @SerializedName("SERVER_DEFAULT_UNLOCK_HIGHDINING")
        private float unlockHighDining;
        @SerializedName("SERVER_DEFAULT_UNLOCK_TRAVEL")
        private float unlockTravel;
        /**
         * The only int field. Gson rejects a value with a fractional part such as 2.5 instead of
         * truncating it, while 2 or 2.0 is accepted.
         */
        @SerializedName("SERVER_DEFAULT_OFFSET") private int offset;
        @SerializedName("SERVER_MIN_PROFILENUMBER_CACHE")
        private float minProfileNumberCache;
        /**
         * Workflow texts are stored exactly as received, with no processing; absent keys leave
         * them null.
         */
        @SerializedName("SERVER_DEFAULT_WORKFLOWMESSAGE_SEPARATOR")
        private String workflowMessageSeparator;
        @SerializedName("SERVER_DEFAULT_WORKFLOWMESSAGE_DATE")
        private String workflowMessageDate;
        @SerializedName("SERVER_DEFAULT_WORKFLOWMESSAGE_BEINVITED")
        private String workflowMessageBeInvited;
        @SerializedName("SERVER_DEFAULT_WORKFLOWMESSAGE_SHARE")
        private String workflowMessageShare;
        @SerializedName("SERVER_DEFAULT_WORKFLOWPHOTO_DATE")
        private String workflowPhotoDate;
        @SerializedName("SERVER_DEFAULT_WORKFLOWPHOTO_BEINVITED")
        private String workflowPhotoBeInvited;
        @SerializedName("SERVER_DEFAULT_WORKFLOWPHOTO_SHARE")
        private String workflowPhotoShare;
        /**
         * Top-up amounts are kept as text, so any arithmetic needs a parse first; a JSON number
         * such as 5 arrives as "5".
         */
        @SerializedName("SERVER_DEFAULT_TOPUP_GBPAMOUNT")
        private String topupGbpAmount;
        @SerializedName("SERVER_DEFAULT_TOPUP_TMOAMOUNT")
        private String topupTmoAmount;
        /**
         * Versions are floats, so "1.10" and "1.1" give the same value, and 1.9 compares above
         * 1.10.
         */
        @SerializedName("SERVER_DEFAULT_MINVERSION_APPLE")
        private float minVersionApple;
        @SerializedName("SERVER_DEFAULT_MINVERSION_ANDROID")
        private float minVersionAndroid;
        @SerializedName("SERVER_DEFAULT_TMO_NEWUSER")
        private float tmoNewUser;
        /**
         * Stored as the raw string from the server; no date parsing happens here.
         */
        @SerializedName("SERVER_DEFAULT_TMO_STARTINGDATE")
        private String tmoStartingDate;
        /**
         * The swipe thresholds below are independent keys; nothing here checks how they relate to
         * each other.
         */
        @SerializedName("SERVER_DEFAULT_SWIPENUMBERFORREWARD")
        private float swipeNumberForReward;
        @SerializedName("SERVER_DEFAULT_SWIPENUMBERFORTOOMUCHSWIPE")
        private float swipeNumberForTooMuchSwipe;
        @SerializedName("SERVER_DEFAULT_SWIPENUMBERFORTOOMUCHSWIPE_LIKE")
        private float swipeNumberForTooMuchSwipeLike;
        @SerializedName("SERVER_DEFAULT_SWIPENUMBERFORTOOMUCHSWIPE_DISLIKE")
        private float swipeNumberForTooMuchSwipeDislike;
        /**
         * Reward amounts per tier, each read on its own; a missing tier reads as 0.
         */
        @SerializedName("SERVER_DEFAULT_TMO_SWIPEREWARD_SMALL")
        private float tmoSwipeRewardSmall;
        @SerializedName("SERVER_DEFAULT_TMO_SWIPEREWARD_MEDIUM")
        private float tmoSwipeRewardMedium;
        @SerializedName("SERVER_DEFAULT_TMO_SWIPEREWARD_LARGE")
        private float tmoSwipeRewardLarge;
        @SerializedName("SERVER_DEFAULT_TMO_SWIPEREWARD_BONUS")
        private float tmoSwipeRewardBonus;
        /**
         * Day counts per tier, held as floats, so 1.5 is kept as is and not rounded.
         */
        @SerializedName("SERVER_DEFAULT_DAYS_SWIPEREWARD_SMALL")
        private float daysSwipeRewardSmall;
        @SerializedName("SERVER_DEFAULT_DAYS_SWIPEREWARD_MEDIUM")
        private float daysSwipeRewardMedium;
        @SerializedName("SERVER_DEFAULT_DAYS_SWIPEREWARD_LARGE")
        private float daysSwipeRewardLarge;
        @SerializedName("SERVER_DEFAULT_DAYS_SWIPEREWARD_BONUS")
        private float daysSwipeRewardBonus;
        @SerializedName("SERVER_DEFAULT_TMO_PROFILESETUP_BONUS")
        private float tmoProfileSetupBonus;
        @SerializedName("SERVER_DEFAULT_TIME_LOCKEDCHAT_EXPIRE")
        private float timeLockedChatExpire;
        @SerializedName("SERVER_DEFAULT_DAY_NOTIFICATION_LIKE")
        private float dayNotificationLike;
        /**
         * Daily like limits; the Sup variants are separate keys read the same way.
         */
        @SerializedName("SERVER_DEFAULT_MAXLIKESBYDAY_DATE")
        private float maxLikesByDayDate;
        @SerializedName("SERVER_DEFAULT_MAXLIKESBYDAY_DATESUP")
        private float maxLikesByDayDateSup;
        @SerializedName("SERVER_DEFAULT_MAXLIKESBYDAY_INVITED")
        private float maxLikesByDayInvited;
        @SerializedName("SERVER_DEFAULT_MAXLIKESBYDAY_INVITEDSUP")
        private float maxLikesByDayInvitedSup;
        /**
         * Four separate thresholds; this class does not check that they increase from level to
         * level.
         */
        @SerializedName("SERVER_DEFAULT_NUMBEROFFRIENDS_1STLEVEL")
        private float numberOfFriends1stLevel;
        @SerializedName("SERVER_DEFAULT_NUMBEROFFRIENDS_2NDLEVEL")
        private float numberOfFriends2ndLevel;
        @SerializedName("SERVER_DEFAULT_NUMBEROFFRIENDS_3RDLEVEL")
        private float numberOfFriends3rdLevel;
        @SerializedName("SERVER_DEFAULT_NUMBEROFFRIENDS_4THLEVEL")
        private float numberOfFriends4thLevel;
        /**
         * Float even if the server sends 0 or 1, so callers see 0.0 or 1.0.
         */
        @SerializedName("SERVER_DEFAULT_DRINKS_PROMOACTIVATED")
        private float drinksPromoActivated;
        /**
         * Store texts are kept exactly as received.
         */
        @SerializedName("SERVER_DEFAULT_ANDROID_STORE")
        private String androidStore;
        @SerializedName("SERVER_DEFAULT_APPLE_STORE")
        private String appleStore;
        /**
         * A float like the other version fields, with the same loss of trailing zeros as the
         * minimum versions above.
         */
        @SerializedName("SERVER_DEFAULT_ANDROID_RECOVERSION")
        private float androidRecoversion;
        /**
         * Token text from SERVER_YELP_TOKEN, held as sent; null when absent.
         */
        @SerializedName("SERVER_YELP_TOKEN")
        private String yelpToken;
        /**
         * These keys have no SERVER_ prefix but map the same way; the JSON name must match
         * exactly, including case.
         */
        @SerializedName("INVITEOTHERUSER_MINVERSION_ANDROID")
        private float inviteOtherUserMinVersionAndroid;
        @SerializedName("INVITEOTHERUSER_MINVERSION_IPHONE")
        private float inviteOtherUserMinVersionIphone;
        /**
         * The daily invite limits for non-VIP and VIP are two independent keys.
         */
        @SerializedName("INVITEOTHERUSER_LIMITBYDAY_NONVIP")
        private float inviteOtherUserLimitByDayNonVip;
        @SerializedName("INVITEOTHERUSER_LIMITBYDAY_VIP")
        private float inviteOtherUserLimitByDayVip;
        /**
         * Read as a float, so fractional input passes through unchanged; 2.5 stays 2.5.
         */
        @SerializedName("INVITE_MAXNUMBEROFADDS_BYDAY")
        private float inviteMaxNumberOfAddsByDay;
        /**
         * A separate value from UserInformation.feedbackForVip, read from this settings object as
         * a float.
         */
        @SerializedName("SERVER_DEFAULT_FEEDBACKFORVIP")
        private float feedbackForVip;

        /**
         * Getters return stored values as they are, with no defaults applied, so 0 or null may
         * mean the key was absent.
         */
        public String getKeyNormal() {
            return keyNormal;
        }

        public float getMinDrinks() {
            return minDrinks;
        }

        public float getMaxDrinks() {
            return maxDrinks;
        }

        public float getMaxRestaurant() {
            return maxRestaurant;
        }

        public float getMaxHighDining() {
            return maxHighDining;
        }

        public float getMaxTravel() {
            return maxTravel;
        }

        public float getChangeUserType() {
            return changeUserType;
        }

        public float getNonVipDateCap() {
            return nonVipDateCap;
        }

        public float getNonVipInvitedCap() {
            return nonVipInvitedCap;
        }

        public float getFriendsReferralsTmo() {
            return friendsReferralsTmo;
        }

        public float getForceChatTmo() {
            return forceChatTmo;
        }

        public float getVipRealCost() {
            return vipRealCost;
        }

        public float getVipTmoCost() {
            return vipTmoCost;
        }

        public float getVipTmoOffered() {
            return vipTmoOffered;
        }

        public float getUnlockDrinks() {
            return unlockDrinks;
        }

        public float getUnlockRestaurant() {
            return unlockRestaurant;
        }

        public float getUnlockHighDining() {
            return unlockHighDining;
        }

        public float getUnlockTravel() {
            return unlockTravel;
        }

        /**
         * Returns the int read from SERVER_DEFAULT_OFFSET, the only numeric getter that is not a
         * float.
         */
        public int getOffset() {
            return offset;
        }

        public float getMinProfileNumberCache() {
            return minProfileNumberCache;
        }

        public String getWorkflowMessageSeparator() {
            return workflowMessageSeparator;
        }

        public String getWorkflowMessageDate() {
            return workflowMessageDate;
        }

        public String getWorkflowMessageBeInvited() {
            return workflowMessageBeInvited;
        }

        public String getWorkflowMessageShare() {
            return workflowMessageShare;
        }

        public String getWorkflowPhotoDate() {
            return workflowPhotoDate;
        }

        public String getWorkflowPhotoBeInvited() {
            return workflowPhotoBeInvited;
        }

        public String getWorkflowPhotoShare() {
            return workflowPhotoShare;
        }

        public String getTopupGbpAmount() {
            return topupGbpAmount;
        }

        public String getTopupTmoAmount() {
            return topupTmoAmount;
        }

        /**
         * Returns the float form, so a version sent as "2.10" is reported as 2.1.
         */
        public float getMinVersionApple() {
            return minVersionApple;
        }

        public float getMinVersionAndroid() {
            return minVersionAndroid;
        }

        public float getTmoNewUser() {
            return tmoNewUser;
        }

        public String getTmoStartingDate() {
            return tmoStartingDate;
        }

        public float getSwipeNumberForReward() {
            return swipeNumberForReward;
        }

        public float getSwipeNumberForTooMuchSwipe() {
            return swipeNumberForTooMuchSwipe;
        }

        public float getSwipeNumberForTooMuchSwipeLike() {
            return swipeNumberForTooMuchSwipeLike;
        }

        public float getSwipeNumberForTooMuchSwipeDislike() {
            return swipeNumberForTooMuchSwipeDislike;
        }

        public float getTmoSwipeRewardSmall() {
            return tmoSwipeRewardSmall;
        }

        public float getTmoSwipeRewardMedium() {
            return tmoSwipeRewardMedium;
        }

        public float getTmoSwipeRewardLarge() {
            return tmoSwipeRewardLarge;
        }

        public float getTmoSwipeRewardBonus() {
            return tmoSwipeRewardBonus;
        }

        public float getDaysSwipeRewardSmall() {
            return daysSwipeRewardSmall;
        }

        public float getDaysSwipeRewardMedium() {
            return daysSwipeRewardMedium;
        }

        public float getDaysSwipeRewardLarge() {
            return daysSwipeRewardLarge;
        }

        public float getDaysSwipeRewardBonus() {
            return daysSwipeRewardBonus;
        }

        public float getTmoProfileSetupBonus() {
            return tmoProfileSetupBonus;
        }

        public float getTimeLockedChatExpire() {
            return timeLockedChatExpire;
        }

        public float getDayNotificationLike() {
            return dayNotificationLike;
        }

        public float getMaxLikesByDayDate() {
            return maxLikesByDayDate;
        }

        public float getMaxLikesByDayDateSup() {
            return maxLikesByDayDateSup;
        }

        public float getMaxLikesByDayInvited() {
            return maxLikesByDayInvited;
        }

        public float getMaxLikesByDayInvitedSup() {
            return maxLikesByDayInvitedSup;
        }

        public float getNumberOfFriends1stLevel() {
            return numberOfFriends1stLevel;
        }

        public float getNumberOfFriends2ndLevel() {
            return numberOfFriends2ndLevel;
        }

        public float getNumberOfFriends3rdLevel() {
            return numberOfFriends3rdLevel;
        }

        public float getNumberOfFriends4thLevel() {
            return numberOfFriends4thLevel;
        }

        public float getDrinksPromoActivated() {
            return drinksPromoActivated;
        }

        public String getAndroidStore() {
            return androidStore;
        }

        public String getAppleStore() {
            return appleStore;
        }

        public float getAndroidRecoversion() {
            return androidRecoversion;
        }

        public String getYelpToken() {
            return yelpToken;
        }

        public float getInviteOtherUserMinVersionAndroid() {
            return inviteOtherUserMinVersionAndroid;
        }

        public float getInviteOtherUserMinVersionIphone() {
            return inviteOtherUserMinVersionIphone;
        }

        public float getInviteOtherUserLimitByDayNonVip() {
            return inviteOtherUserLimitByDayNonVip;
        }

        public float getInviteOtherUserLimitByDayVip() {
            return inviteOtherUserLimitByDayVip;
        }

        public float getInviteMaxNumberOfAddsByDay() {
            return inviteMaxNumberOfAddsByDay;
        }

        /**
         * Like every getter, this reads only what Gson stored, so calling it before parsing gives
         * 0.
         */
        public float getFeedbackForVip() {
            return feedbackForVip;
        }
    }
}
