/*
 * Holds a user profile response. Gson fills the inherited status, a message string, a nested
 * UserInformation record and a list of UserPhoto entries from their JSON keys. The same object can
 * then be passed between Android components as a Parcelable. UserInformation writes and reads its
 * fields one by one in a single fixed order, and the outer model nests it ahead of the photo list.
 * Only the nested record and the photo list go into the parcel, so status and message do not
 * survive a round trip through CREATOR.
 */
package pro.mitaza.takemeout.common.networking.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AppUserModel extends BaseModel implements Parcelable {

    /**
     * Uses the same JSON key as BaseModel's message field, which is transient. Gson therefore sees
     * only this field and fills it, and within this class it hides the parent field of the same
     * name.
     */
    @SerializedName("message") protected String message;
    /**
     * Nested profile object from the userinfo key; null if the response omits it. It goes into the
     * parcel through writeParcelable.
     */
    @SerializedName("userinfo") private UserInformation userInfo;
    /**
     * Photo entries from the photolist key; null when the key is absent. writeTypedList and
     * createTypedArrayList carry that null through unchanged.
     */
    @SerializedName("photolist") private List<UserPhoto> photoList;

    public String getMessage() {
        return message;
    }

    public UserInformation getUserInfo() {
        return userInfo;
    }

    /**
     * Returns the stored list itself, so a caller's changes show up in this model and in any later
     * parcel of it.
     */
    public final List<UserPhoto> getPhotoList() {
        return photoList;
    }

    /**
     * Flat record mapped one to one from JSON keys. Most values are ints or strings and two scores
     * are doubles; any key the server omits stays at 0 or null.
     */
    public static class UserInformation implements Parcelable {
        @SerializedName("userid") public int userId;
        @SerializedName("username") public String username;
        @SerializedName("firstname") public String firstName;
        @SerializedName("lastname") public String lastName;
        @SerializedName("sex") public int sex;
        @SerializedName("age") public int age;
        @SerializedName("photo") public String photo;
        @SerializedName("about") public String about;
        @SerializedName("minpoint") public int minPoint;
        @SerializedName("maxpoint") public int maxPoint;
        @SerializedName("point") public int point;
        @SerializedName("type") public int type;
        @SerializedName("logintime") public String loginTime;
        @SerializedName("pushtoken") public String pushToken;
        @SerializedName("job") public String job;
        @SerializedName("seemypoints") public int seeMyPoints;
        @SerializedName("canforcechat") public int canForceChat;
        @SerializedName("tmo_money") public int tmoMoney;
        @SerializedName("userlevel") public int userLevel;
        @SerializedName("lastTypeUpdate") public String lastTypeUpdate;
        @SerializedName("sex_search") public int sexSearch;
        @SerializedName("facebookid") public String facebookId;
        @SerializedName("promocode") public String promoCode;
        @SerializedName("score_Facebook") public int facebookScore;
        @SerializedName("score_Report") public int reportScore;
        @SerializedName("score_Message") public int messageScore;
        @SerializedName("score_Review") public double reviewScore;
        @SerializedName("score_Spending") public int spendingScore;
        @SerializedName("score_Swipes") public int swipesScore;
        @SerializedName("score_Global") public double globalScore;
        @SerializedName("friendinvited") public int friendInvited;
        @SerializedName("pwd_reset") public int pwdReset;
        @SerializedName("restricted") public int restricted;
        @SerializedName("registered_interest") public int registeredInterest;
        @SerializedName("age_and_sex_checked") public int ageAndSexChecked;
        @SerializedName("email") public String email;
        @SerializedName("ask_review_lastasked") public String askReviewLastAsked;
        @SerializedName("gavescore") public int gaveScore;
        @SerializedName("places") public String places;
        @SerializedName("appversion") public int appVersion;
        @SerializedName("invitesenddate") public String inviteSendDate;
        @SerializedName("invitesendtoday") public int inviteSendToday;
        @SerializedName("PRIORITY") public int priority;
        @SerializedName("feedbackforvip") public int feedbackForVip;
        @SerializedName("profiletoreview") public int profileToReview;
        @SerializedName("isadmin") public int isAdmin;
        @SerializedName("lastdate_TMO_creditpaid") public String lastDateCreditPaid;
        @SerializedName("TMOpaid_DaysInaRow") public int daysInARow;
        @SerializedName("profile_setup") public int profileSetup;
        @SerializedName("force_logout") public int forceLogout;

        /**
         * No file descriptors are written, so the contents mask is 0.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes the 50 fields in declaration order. The Parcel constructor must read them back in
         * exactly this order and with the same types, because a parcel carries no field names and
         * one shifted read misaligns every value after it.
         */
        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeInt(userId);
            parcel.writeString(username);
            parcel.writeString(firstName);
            parcel.writeString(lastName);
            parcel.writeInt(sex);
            parcel.writeInt(age);
            parcel.writeString(photo);
            parcel.writeString(about);
            parcel.writeInt(minPoint);
            parcel.writeInt(maxPoint);
            parcel.writeInt(point);
            parcel.writeInt(type);
            parcel.writeString(loginTime);
            parcel.writeString(pushToken);
            parcel.writeString(job);
            parcel.writeInt(seeMyPoints);
            parcel.writeInt(canForceChat);
            parcel.writeInt(tmoMoney);
            parcel.writeInt(userLevel);
            parcel.writeString(lastTypeUpdate);
            parcel.writeInt(sexSearch);
            parcel.writeString(facebookId);
            parcel.writeString(promoCode);
            parcel.writeInt(facebookScore);
            parcel.writeInt(reportScore);
            parcel.writeInt(messageScore);
            // reviewScore is a double, so it takes writeDouble here and readDouble in the
            // constructor; using an int call on either side would shift every later field.
            parcel.writeDouble(reviewScore);
            parcel.writeInt(spendingScore);
            parcel.writeInt(swipesScore);
            parcel.writeDouble(globalScore);
            parcel.writeInt(friendInvited);
            parcel.writeInt(pwdReset);
            parcel.writeInt(restricted);
            parcel.writeInt(registeredInterest);
            parcel.writeInt(ageAndSexChecked);
            parcel.writeString(email);
            parcel.writeString(askReviewLastAsked);
            parcel.writeInt(gaveScore);
            parcel.writeString(places);
            parcel.writeInt(appVersion);
            parcel.writeString(inviteSendDate);
            parcel.writeInt(inviteSendToday);
            parcel.writeInt(priority);
            parcel.writeInt(feedbackForVip);
            parcel.writeInt(profileToReview);
            parcel.writeInt(isAdmin);
            parcel.writeString(lastDateCreditPaid);
            parcel.writeInt(daysInARow);
            parcel.writeInt(profileSetup);
            parcel.writeInt(forceLogout);
        }

        /**
         * Lets Android rebuild single records and arrays of them from a parcel. AppUserModel's
         * constructor reaches it through readParcelable with this class's loader.
         */
        public static final Creator<UserInformation> CREATOR =
            new Creator<UserInformation>() {
                public UserInformation createFromParcel(Parcel source) {
                    return new UserInformation(source);
                }

                public UserInformation[] newArray(int size) {
                    return new UserInformation[size];
                }
            };

        /**
         * No-arg constructor that Gson can call before setting fields from JSON. It has to be
         * written out because the Parcel constructor exists, and Java then adds no default one.
         */
        public UserInformation() {
        }

        /**
         * Mirrors writeToParcel, so each read matches the write at the same position. For example,
         * the fifth read is sex as an int because the fifth write is sex.
         */
        protected UserInformation(Parcel in) {
            this.userId = in.readInt();
            this.username = in.readString();
            this.firstName = in.readString();
            this.lastName = in.readString();
            this.sex = in.readInt();
            this.age = in.readInt();
            this.photo = in.readString();
            this.about = in.readString();
            this.minPoint = in.readInt();
            this.maxPoint = in.readInt();
            this.point = in.readInt();
            this.type = in.readInt();
            this.loginTime = in.readString();
            this.pushToken = in.readString();
            this.job = in.readString();
            this.seeMyPoints = in.readInt();
            this.canForceChat = in.readInt();
            this.tmoMoney = in.readInt();
            this.userLevel = in.readInt();
            this.lastTypeUpdate = in.readString();
            this.sexSearch = in.readInt();
            this.facebookId = in.readString();
            this.promoCode = in.readString();
            this.facebookScore = in.readInt();
            this.reportScore = in.readInt();
            this.messageScore = in.readInt();
            this.reviewScore = in.readDouble();
            this.spendingScore = in.readInt();
            this.swipesScore = in.readInt();
            this.globalScore = in.readDouble();
            this.friendInvited = in.readInt();
            this.pwdReset = in.readInt();
            this.restricted = in.readInt();
            this.registeredInterest = in.readInt();
            this.ageAndSexChecked = in.readInt();
            this.email = in.readString();
            this.askReviewLastAsked = in.readString();
            this.gaveScore = in.readInt();
            this.places = in.readString();
            this.appVersion = in.readInt();
            this.inviteSendDate = in.readString();
            this.inviteSendToday = in.readInt();
            this.priority = in.readInt();
            this.feedbackForVip = in.readInt();
            this.profileToReview = in.readInt();
            this.isAdmin = in.readInt();
            this.lastDateCreditPaid = in.readString();
            this.daysInARow = in.readInt();
            this.profileSetup = in.readInt();
            this.forceLogout = in.readInt();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcels only userInfo and photoList. Status and message are not written, so a model
     * recreated through CREATOR has them null, and isSuccess on it parses null, falls back to 500
     * and returns false.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // writeParcelable records the class name before the contents, or a null marker, and
        // readParcelable uses that name to find UserInformation.CREATOR.
        parcel.writeParcelable(userInfo, 0);
        // Writes the size, or -1 for a null list, then each element through its own writeToParcel.
        parcel.writeTypedList(photoList);
    }

    /**
     * No-arg constructor for Gson, needed because the Parcel constructor is declared.
     */
    public AppUserModel() {
    }

    /**
     * Reads in the order writeToParcel wrote: the nested record first, then the photo list, which
     * comes back as an ArrayList whatever list type was parceled.
     */
    protected AppUserModel(Parcel in) {
        this.userInfo = in.readParcelable(UserInformation.class.getClassLoader());
        this.photoList = in.createTypedArrayList(UserPhoto.CREATOR);
    }

    public static final Creator<AppUserModel> CREATOR = new Creator<AppUserModel>() {
        public AppUserModel createFromParcel(Parcel source) {
            return new AppUserModel(source);
        }

        public AppUserModel[] newArray(int size) {
            return new AppUserModel[size];
        }
    };
}
