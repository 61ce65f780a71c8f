/*
 * Holds one user profile as Gson reads it from the server, and carries it between screens through
 * a Parcel or Java serialization. The static factories either build a User from the app user's
 * reply, or merge an earlier User's profile with the budget, type and reported flag of a match or
 * invite entry. The first three factories mark the result as a match and run the score cap.
 * Username, about and job are kept Java-escaped: their getters unescape them, their setters escape
 * them, and the raw getters pass the stored form between instances. Integer codes for sex, type,
 * level and options become enums only when read.
 */
package pro.mitaza.takemeout.common.networking.model.response;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;

import pro.mitaza.takemeout.common.user_profile_manager.DatabaseConstantVariable;
import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;
import pro.mitaza.takemeout.common.utils.enumerations.CanForceChat;
import pro.mitaza.takemeout.common.utils.enumerations.SeeMyPoints;
import pro.mitaza.takemeout.common.utils.enumerations.Sex;
import pro.mitaza.takemeout.common.utils.enumerations.UserType;
import pro.mitaza.takemeout.common.utils.enumerations.VIPStatus;

public class User extends BaseModel implements Parcelable, Serializable {

    /**
     * Copies every profile field from getUserInfo(), so the reply must hold a non-null info
     * object. The photo list is assigned directly, which skips the URL filter in setPhotos.
     * isMatch is set, so isProfileAvailable reports true. The cap runs last because isScoreCapped
     * reads the copied scores and type; when capped, it already lowers globalScore to at most 4.
     * For example, a global score of 4.6 with facebookScore 2 becomes 4.0.
     */
    public static User ofAppUser(AppUserModel userModel) {
        User user = new User();
        user.photos = userModel.getPhotoList();
        user.userId = userModel.getUserInfo().userId;
        user.username = userModel.getUserInfo().username;
        user.firstName = userModel.getUserInfo().firstName;
        user.lastName = userModel.getUserInfo().lastName;
        user.sex = userModel.getUserInfo().sex;
        user.age = userModel.getUserInfo().age;
        user.photo = userModel.getUserInfo().photo;
        user.about = userModel.getUserInfo().about;
        user.points = userModel.getUserInfo().point;
        user.userType = userModel.getUserInfo().type;
        user.loginTime = userModel.getUserInfo().loginTime;
        user.job = userModel.getUserInfo().job;
        user.seeMyPoints = userModel.getUserInfo().seeMyPoints;
        user.canForceChat = userModel.getUserInfo().canForceChat;
        user.minPoint = userModel.getUserInfo().minPoint;
        user.maxPoint = userModel.getUserInfo().maxPoint;
        user.vipStatus = userModel.getUserInfo().userLevel;
        user.facebookScore = userModel.getUserInfo().facebookScore;
        user.reportScore = userModel.getUserInfo().reportScore;
        user.messageScore = userModel.getUserInfo().messageScore;
        user.reviewScore = userModel.getUserInfo().reviewScore;
        user.spendingScore = userModel.getUserInfo().spendingScore;
        user.swipesScore = userModel.getUserInfo().swipesScore;
        user.globalScore = userModel.getUserInfo().globalScore;
        user.isMatch = true;
        user.places = userModel.getUserInfo().places;
        if (user.isScoreCapped()) {
            user.globalScore = Math.min(user.globalScore, 4.0);
        }
        return user;
    }

    /**
     * Starts from oldUser's profile and takes from the match entry only the budget, the invited
     * user type, the last message number and the reported flag. The budget fills points, minPoint
     * and maxPoint alike, so refreshPoints on the result averages a one-value range. Username,
     * about and job go through the raw getters, so the new User stores the same escaped text
     * instead of an unescaped copy. The photo list is the same object as oldUser's, so changes
     * made through either User show in both.
     */
    public static User ofMatchedUser(User oldUser, MatchedUserModel matchedUser) {
        User user = new User();
        user.userId = oldUser.getUserId();
        user.username = oldUser.getRawUsername();
        user.firstName = oldUser.getFirstName();
        user.lastName = oldUser.getLastName();
        // Enum-backed fields round-trip through their getters. An unknown sex code comes back as
        // the code of Sex.BOTH, and an unknown level as the code of VIP_NO. Any seeMyPoints or
        // canForceChat value other than 1 becomes the code of the matching NO value.
        user.sex = oldUser.getSex().getIntSex();
        user.age = oldUser.getAge();
        user.photo = oldUser.getPhoto();
        user.about = oldUser.getRawAbout();
        user.points = matchedUser.getBudget();
        user.userType = matchedUser.getInvitedUserType().getUserTypeInt();
        user.loginTime = oldUser.getLoginTime();
        user.job = oldUser.getRawJob();
        user.seeMyPoints = oldUser.getSeeMyPoints().getSeeMyPointsInt();
        user.canForceChat = oldUser.getCanForceChat().getCanForceChatInt();
        user.minPoint = matchedUser.getBudget();
        user.maxPoint = matchedUser.getBudget();
        user.vipStatus = oldUser.getVipStatus().getVIPStatusInt();
        user.facebookScore = oldUser.facebookScore;
        user.reportScore = oldUser.reportScore;
        user.messageScore = oldUser.messageScore;
        user.reviewScore = oldUser.reviewScore;
        user.spendingScore = oldUser.spendingScore;
        user.swipesScore = oldUser.swipesScore;
        user.globalScore = oldUser.globalScore;
        user.photos = oldUser.photos;
        user.reported = oldUser.reported;
        user.isMatch = true;
        user.rowNumber = matchedUser.getLastMessageNo();
        // Overrides the value copied from oldUser above, so the match entry alone decides whether
        // the user is reported (1) or not (0).
        user.reported = matchedUser.isReported() ? 1 : 0;
        user.places = oldUser.places;
        user.appVersion = oldUser.appVersion;
        if (user.isScoreCapped()) {
            user.globalScore = Math.min(user.globalScore, 4.0);
        }
        return user;
    }

    /**
     * Performs the same merge as ofMatchedUser, using the invite entry's budget and reported flag.
     * isRequester chooses whether the requester's or the invitee's type is taken. No row number is
     * copied, so getRowNumber on the result stays 0.
     */
    public static User ofInvitedUser(User oldUser, InvitedUserList.InvitedUserModel invitedUser,
                                     boolean isRequester) {
        User user = new User();
        user.userId = oldUser.getUserId();
        user.username = oldUser.getRawUsername();
        user.firstName = oldUser.getFirstName();
        user.lastName = oldUser.getLastName();
        user.sex = oldUser.getSex().getIntSex();
        user.age = oldUser.getAge();
        user.photo = oldUser.getPhoto();
        user.about = oldUser.getRawAbout();
        user.points = invitedUser.getBudget();
        if (isRequester) {
            user.userType = invitedUser.getRequesterType().getUserTypeInt();
        } else {
            user.userType = invitedUser.getInviteeType().getUserTypeInt();
        }
        user.loginTime = oldUser.getLoginTime();
        user.job = oldUser.getRawJob();
        user.seeMyPoints = oldUser.getSeeMyPoints().getSeeMyPointsInt();
        user.canForceChat = oldUser.getCanForceChat().getCanForceChatInt();
        user.minPoint = invitedUser.getBudget();
        user.maxPoint = invitedUser.getBudget();
        user.vipStatus = oldUser.getVipStatus().getVIPStatusInt();
        user.facebookScore = oldUser.facebookScore;
        user.reportScore = oldUser.reportScore;
        user.messageScore = oldUser.messageScore;
        user.reviewScore = oldUser.reviewScore;
        user.spendingScore = oldUser.spendingScore;
        user.swipesScore = oldUser.swipesScore;
        user.globalScore = oldUser.globalScore;
        user.photos = oldUser.photos;
        user.reported = oldUser.reported;
        user.isMatch = true;
        user.reported = invitedUser.isReported() ? 1 : 0;
        user.places = oldUser.places;
        user.appVersion = oldUser.appVersion;
        if (user.isScoreCapped()) {
            user.globalScore = Math.min(user.globalScore, 4.0);
        }
        return user;
    }

    /**
     * Builds a partial User from an invite entry alone, with no earlier profile. isRequester
     * chooses the requester's or the invitee's id and type, and about is set to empty. Last name,
     * username, scores, places and photos stay unset. isMatch stays false from the constructor, so
     * isProfileAvailable reports false, and no score cap runs.
     */
    public static User fromInvitedUser(InvitedUserList.InvitedUserModel invitedUser, boolean isRequester) {
        User user = new User();
        if (isRequester) {
            user.userId = invitedUser.getRequesterId();
        } else {
            user.userId = invitedUser.getInviteeId();
        }
        user.firstName = invitedUser.getFirstName();
        user.sex = invitedUser.getSex().getIntSex();
        user.age = invitedUser.getAge();
        user.photo = invitedUser.getPhoto();
        user.job = invitedUser.getJob();
        user.about = "";
        user.vipStatus = invitedUser.getVipStatus().getVIPStatusInt();
        user.points = invitedUser.getBudget();
        if (isRequester) {
            user.userType = invitedUser.getRequesterType().getUserTypeInt();
        } else {
            user.userType = invitedUser.getInviteeType().getUserTypeInt();
        }
        user.minPoint = invitedUser.getBudget();
        user.maxPoint = invitedUser.getBudget();
        return user;
    }

    /**
     * Recomputes points against the range of the signed-in user held by UserProfileManager. If
     * that user is GOLD, the manager's points are copied as they are. Otherwise, when this User is
     * SILVER or BRONZE, points becomes the integer midpoint of the overlap of both ranges. For
     * example, this range 100 to 300 and the manager's range 150 to 400 give (150 + 300) / 2 =
     * 225. Any other combination leaves points unchanged. The first test reads the manager's type;
     * the second reads this User's type.
     */
    public void refreshPoints() {
        UserType currentUserType = UserProfileManager.getInstance().getUserType();
        if (UserType.GOLD == currentUserType) {
            points = UserProfileManager.getInstance().getPoints();
        } else if (getUserType() == UserType.SILVER || getUserType() == UserType.BRONZE) {
            int min = Math.max(minPoint, UserProfileManager.getInstance().getMinPoints());
            int max = Math.min(maxPoint, UserProfileManager.getInstance().getMaxPoints());
            points = (min + max) / 2;
        }
    }

    @SerializedName(value = "userid")
    private long userId;

    @SerializedName(value = "username")
    private String username;

    @SerializedName(value = "firstname")
    private String firstName;

    @SerializedName(value = "lastname")
    private String lastName;

    @SerializedName(value = "sex")
    private int sex;

    @SerializedName(value = "age")
    private int age;

    @SerializedName(value = "photo")
    private String photo;

    @SerializedName(value = "about")
    private String about;

    /**
     * The factories set this together with minPoint and maxPoint from one budget, and
     * refreshPoints may later replace it.
     */
    @SerializedName(value = "point")
    private int points;

    @SerializedName(value = "type")
    private int userType;

    @SerializedName(value = "logintime")
    private String loginTime;

    @SerializedName(value = "last_notification")
    private String lastNotification;

    @SerializedName(value = "job")
    private String job;

    @SerializedName(value = "seemypoints")
    private int seeMyPoints;

    @SerializedName(value = "canforcechat")
    private int canForceChat;

    /**
     * minPoint and maxPoint bound the range that refreshPoints intersects with the signed-in
     * user's range.
     */
    @SerializedName(value = "minpoint")
    private int minPoint;

    @SerializedName(value = "maxpoint")
    private int maxPoint;

    /**
     * Read from the key userlevel; it is the code behind getVipStatus.
     */
    @SerializedName(value = "userlevel")
    private int vipStatus;

    @SerializedName(value = "score_Facebook")
    private int facebookScore;

    @SerializedName(value = "score_Report")
    private int reportScore;

    @SerializedName(value = "score_Message")
    private int messageScore;

    @SerializedName(value = "score_Review")
    private double reviewScore;

    @SerializedName(value = "score_Spending")
    private int spendingScore;

    @SerializedName(value = "score_Swipes")
    private int swipesScore;

    /**
     * isScoreCapped compares this against 3 and may lower it to at most 4; setGlobalScore writes
     * it with no cap.
     */
    @SerializedName(value = "score_Global")
    private double globalScore;

    /**
     * In a User built by ofMatchedUser, this holds the match entry's last message number.
     */
    @SerializedName(value = "lno")
    private long rowNumber;

    @SerializedName(value = "devicetype")
    private int deviceType;

    /**
     * May be null after parsing or after a Parcel round trip; getPhotos replaces null with an
     * empty list on first read.
     */
    @SerializedName(value = "photolist")
    private List<UserPhoto> photos;

    /**
     * 1 means reported. markReported sets it, and isReported tests for exactly 1, so any other
     * value reads as not reported.
     */
    @SerializedName(value = "isUserReported")
    private int reported;

    /**
     * Not written to the parcel, so a User read back from a Parcel has it false.
     */
    @SerializedName(value = "isUserAMatch")
    private boolean isMatch;

    /**
     * All place names in one string, joined by the separator from DatabaseConstantVariable;
     * getPlaces splits it.
     */
    @SerializedName(value = "places")
    private String places;

    @SerializedName(value = "appversion")
    private int appVersion;

    /**
     * Not written to the parcel, so a copy read from a Parcel has it false; only markFlagged sets
     * it.
     */
    private boolean flagged = false;

    /**
     * 1 means possible match, as tested by isPossibleMatch; unlike isMatch, it is written to the
     * parcel.
     */
    @SerializedName(value = "possiblematch")
    public int possibleMatch;

    public long getUserId() {
        return userId;
    }

    /**
     * Returns the unescaped form: a stored backslash followed by n comes back as a newline. Copy
     * to another User with getRawUsername instead.
     */
    public String getUsername() {
        return StringEscapeUtils.unescapeJava(username);
    }

    public String getRawUsername() {
        return username;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    /**
     * Scans all Sex values for the stored code; a code that matches none yields Sex.BOTH rather
     * than null.
     */
    public Sex getSex() {
        for (Sex s : Sex.values()) {
            if (s.getIntSex() == sex) return s;
        }
        return Sex.BOTH;
    }

    public int getAge() {
        return age;
    }

    public String getPhoto() {
        return photo;
    }

    public String getAbout() {
        return StringEscapeUtils.unescapeJava(about);
    }

    public String getRawAbout() {
        return about;
    }

    public int getPoints() {
        return points;
    }

    /**
     * Falls back to BRONZE for an unknown code, so isScoreCapped and refreshPoints treat such a
     * user as BRONZE.
     */
    public UserType getUserType() {
        for (UserType u : UserType.values()) {
            if (u.getUserTypeInt() == userType) return u;
        }
        return UserType.BRONZE;
    }

    public String getLoginTime() {
        return loginTime;
    }

    public String getLastNotification() {
        return lastNotification;
    }

    public String getJob() {
        return StringEscapeUtils.unescapeJava(job);
    }

    public String getRawJob() {
        return job;
    }

    /**
     * Matches the stored code against every SeeMyPoints value and falls back to YES.
     * getSeeMyPoints below only tests for 1 and answers NO otherwise; the factories use
     * getSeeMyPoints.
     */
    public SeeMyPoints findSeeMyPoints() {
        for (SeeMyPoints s : SeeMyPoints.values()) {
            if (s.getSeeMyPointsInt() == seeMyPoints) return s;
        }
        return SeeMyPoints.SEE_MY_POINTS_YES;
    }

    public SeeMyPoints getSeeMyPoints() {
        if (seeMyPoints == 1) return SeeMyPoints.SEE_MY_POINTS_YES;
        return SeeMyPoints.SEE_MY_POINTS_NO;
    }

    public CanForceChat getCanForceChat() {
        if (canForceChat == 1) return CanForceChat.CAN_FORCE_CHAT_YES;
        return CanForceChat.CAN_FORCE_CHAT_NO;
    }

    public int getMinPoint() {
        return minPoint;
    }

    public int getMaxPoint() {
        return maxPoint;
    }

    /**
     * Unknown level codes read as VIP_NO.
     */
    public VIPStatus getVipStatus() {
        for (VIPStatus s : VIPStatus.values()) {
            if (s.getVIPStatusInt() == vipStatus) return s;
        }
        return VIPStatus.VIP_NO;
    }

    public int getFacebookScore() {
        return facebookScore;
    }

    public int getReportScore() {
        return reportScore;
    }

    public int getMessageScore() {
        return messageScore;
    }

    public double getReviewScore() {
        return reviewScore;
    }

    public int getSpendingScore() {
        return spendingScore;
    }

    public int getSwipesScore() {
        return swipesScore;
    }

    public double getGlobalScore() {
        return globalScore;
    }

    /**
     * Never returns null. A missing list is replaced by a new empty one that is kept, so items
     * added to the returned list stay on this User.
     */
    public List<UserPhoto> getPhotos() {
        if (photos == null) photos = new ArrayList<>();
        return photos;
    }

    public void markReported() {
        reported = 1;
    }

    public boolean isReported() {
        return reported == 1;
    }

    public long getRowNumber() {
        return rowNumber;
    }

    /**
     * Always yields at least six entries. String.split treats the separator as a regular
     * expression and drops trailing empty parts. With separator #, the text a#b# #c#d#e gives six
     * parts, the single space becomes empty, and all six are returned. By contrast, a#b#c#d#e#
     * gives only five parts and falls back to six empty strings. More than six parts are returned
     * unchanged.
     */
    public String[] getPlaces() {
        if (places == null || places.length() == 0)
            return new String[]{"", "", "", "", "", ""};

        String sep = DatabaseConstantVariable.getInstance().getWorkflowMessageSeparator();
        // The local array shadows the field; this.places is the stored string.
        String[] places = this.places.split(sep);
        for (int i = 0; i < places.length; i++) {
            if (places[i].equals(" ")) places[i] = "";
        }
        if (places.length < 6) {
            return new String[]{"", "", "", "", "", ""};
        }
        return places;
    }

    /**
     * Key under which this user's picture is cached for the match list and the chat.
     */
    public String getImageKey() {
        return "matchedUserCacheKey" + userId;
    }

    /**
     * True when the full profile was loaded (isUserAMatch, or built from a profile reply).
     */
    public boolean isProfileAvailable() {
        return isMatch;
    }

    public boolean isPossibleMatch() {
        return possibleMatch == 1;
    }

    public int getAppVersion() {
        return appVersion;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void markFlagged() {
        flagged = true;
    }

    public boolean isFlagged() {
        return flagged;
    }

    /**
     * Tests the capping rules and, as a side effect, lowers globalScore to at most 4 when any rule
     * holds, so calling it only to ask can still change the score. A user is capped when any of
     * these holds: globalScore is under 3; report or review score is 1 or 2; swipes score is 2, or
     * 1 for GOLD; a SILVER user has spending score 1 or 2; a GOLD user has message score 1; or the
     * Facebook score is 2 or less. For example, 4.8 with facebookScore 0 becomes 4.0.
     */
    public boolean isScoreCapped() {
        boolean isCapped = globalScore < 3 ||
                (getReportScore() == 2 || getReportScore() == 1) ||
                (getReviewScore() == 2.0 || getReviewScore() == 1.0) ||
                (getSwipesScore() == 2 || (getSwipesScore() == 1 && getUserType() == UserType.GOLD))
                ||
                (getUserType() == UserType.SILVER && (getSpendingScore() == 1 || getSpendingScore() == 2))
                ||
                (getUserType() == UserType.GOLD && getMessageScore() == 1)
                || getFacebookScore() <= 2;
        if (isCapped) globalScore = Math.min(globalScore, 4);
        return isCapped;
    }

    /**
     * Used by the factories; sets explicit defaults. The Parcel constructor does not call it.
     */
    public User() {
        reported = 0;
        isMatch = false;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so any change to one list must
     * be made in the other, or every later field is misread. isMatch, deviceType and flagged are
     * not read and keep their defaults.
     */
    protected User(Parcel in) {
        super();
        userId = in.readLong();
        username = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        sex = in.readInt();
        age = in.readInt();
        photo = in.readString();
        about = in.readString();
        points = in.readInt();
        userType = in.readInt();
        loginTime = in.readString();
        lastNotification = in.readString();
        job = in.readString();
        seeMyPoints = in.readInt();
        canForceChat = in.readInt();
        minPoint = in.readInt();
        maxPoint = in.readInt();
        vipStatus = in.readInt();
        facebookScore = in.readInt();
        reportScore = in.readInt();
        messageScore = in.readInt();
        reviewScore = in.readDouble();
        spendingScore = in.readInt();
        swipesScore = in.readInt();
        globalScore = in.readDouble();
        photos = in.createTypedArrayList(UserPhoto.CREATOR);
        rowNumber = in.readLong();
        reported = in.readInt();
        possibleMatch = in.readInt();
        places = in.readString();
        appVersion = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(userId);
        dest.writeString(username);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeInt(sex);
        dest.writeInt(age);
        dest.writeString(photo);
        dest.writeString(about);
        dest.writeInt(points);
        dest.writeInt(userType);
        dest.writeString(loginTime);
        dest.writeString(lastNotification);
        dest.writeString(job);
        dest.writeInt(seeMyPoints);
        dest.writeInt(canForceChat);
        dest.writeInt(minPoint);
        dest.writeInt(maxPoint);
        dest.writeInt(vipStatus);
        dest.writeInt(facebookScore);
        dest.writeInt(reportScore);
        dest.writeInt(messageScore);
        dest.writeDouble(reviewScore);
        dest.writeInt(spendingScore);
        dest.writeInt(swipesScore);
        dest.writeDouble(globalScore);
        // writeTypedList also accepts a null list, and createTypedArrayList then returns null,
        // which is why getPhotos guards against null.
        dest.writeTypedList(photos);
        dest.writeLong(rowNumber);
        dest.writeInt(reported);
        dest.writeInt(possibleMatch);
        dest.writeString(places);
        dest.writeInt(appVersion);
    }

    /**
     * The static field Android looks up to rebuild a User from a Parcel.
     */
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    public void setPoints(int points) {
        this.points = points;
    }

    public void setMinPoint(int minPoint) {
        this.minPoint = minPoint;
    }

    public void setMaxPoint(int maxPoint) {
        this.maxPoint = maxPoint;
    }

    /**
     * Stores the escaped form: a newline in the input is stored as a backslash and n, and getJob
     * undoes it. setUsername and setAbout work the same way.
     */
    public void setJob(String job) {
        this.job = StringEscapeUtils.escapeJava(job);
    }

    public void setUsername(String username) {
        this.username = StringEscapeUtils.escapeJava(username);
    }

    public void setRowNumber(long rowNumber) {
        this.rowNumber = rowNumber;
    }

    public void setAbout(String about) {
        this.about = StringEscapeUtils.escapeJava(about);
    }

    public void setSeeMyPoints(SeeMyPoints seeMyPoints) {
        this.seeMyPoints = seeMyPoints.getSeeMyPointsInt();
    }

    /**
     * Logs the new value at debug level and stores it as given; the cap from isScoreCapped is not
     * applied here.
     */
    public void setGlobalScore(double newscore) {
        Log.d("NEWSCORE ", newscore + "");
        this.globalScore = newscore;

    }

    /**
     * Copies into a new list only the photos whose URL is non-null and longer than one character;
     * for example, URLs empty, x and ab keep only ab. A null argument leaves the current list
     * untouched, and the caller's list is not shared.
     */
    public void setPhotos(List<UserPhoto> photos) {
        if (photos != null) {
            this.photos = new ArrayList<>();
            for (UserPhoto photo : photos) {
                if (photo.getPhotoUrl() != null && photo.getPhotoUrl().length() > 1) {
                    this.photos.add(photo);
                }
            }
        }
    }

    /**
     * Stores the enum's code. A null type throws NullPointerException, as does a null status in
     * setVipStatus or a null value in setSeeMyPoints.
     */
    public void setUserType(UserType type) {
        this.userType = type.getUserTypeInt();
    }

    public void setVipStatus(VIPStatus status) {
        this.vipStatus = status.getVIPStatusInt();
    }

    public void setAge(int age) {
        this.age = age;
    }

    /**
     * Takes the already-joined string that getPlaces later splits.
     */
    public void setPlaces(String places) {
        this.places = places;
    }
}
