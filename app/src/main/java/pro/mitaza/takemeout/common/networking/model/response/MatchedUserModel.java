/*
 * Describes one match as the chat list shows it: the partner's profile, the last chat line and its
 * time, chat-open and payment codes, and paired flags about asking for, reviewing and chatting on
 * a date. It is filled by Gson, built locally by fromUser, or restored from a Parcel. whoIsDateId
 * decides which field of each dateid_/invitedid_ pair belongs to the current user, with the
 * Mine/ByMe readers and the setAskedForDate/setReviewed writers picking the same field.
 * updateFromMessage and getLastUpdateDate share a lazily parsed lastUpdateDate derived from the
 * lastUpdate string.
 */
package pro.mitaza.takemeout.common.networking.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.exception.NestableRuntimeException;

import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;
import pro.mitaza.takemeout.common.utils.enumerations.ChatOpen;
import pro.mitaza.takemeout.common.utils.enumerations.SeeMyPoints;
import pro.mitaza.takemeout.common.utils.enumerations.Sex;
import pro.mitaza.takemeout.common.utils.enumerations.UserType;
import pro.mitaza.takemeout.common.utils.enumerations.VIPStatus;
import pro.mitaza.takemeout.common.utils.helper.UtilityClass;

public class MatchedUserModel extends BaseModel implements Parcelable, Serializable
{
	@SerializedName("chatowner")
	private long   chatOwnerId;
	@SerializedName ("userid")
	private long   userId;
	@SerializedName ("lno")
	private long   lastMessageNo;
	/**
	 * Integer code matched against ChatOpen.getChatOpenInt in getChatOpen.
	 */
	@SerializedName ("chatflag")
	private int chatFlag;
	@SerializedName ("firstname")
	private String firstName;
	@SerializedName ("lastname")
	private String lastName;

	@SerializedName("job")
	private String job;
	@SerializedName ("budget")
	private int    budget;
	@SerializedName ("age")
	private int    age;
	@SerializedName ("photo")
	private String photo;
	@SerializedName ("lastchat")
	private String    lastChat;
	@SerializedName ("seemypoints")
	private int       seeMyPoints;
	@SerializedName ("userlevel")
	private int       userLevel;
	@SerializedName ("sex")
	private int       sex;
	/**
	 * Server timestamp string; lastUpdateDate holds its parsed form once it is needed.
	 */
	@SerializedName ("last_update")
	private String    lastUpdate;
	@SerializedName ("match_date")
	private String    matchDate;
	@SerializedName ("dateconfirmed_day")
	private String    dateConfirmedDay;
	@SerializedName ("unreadchats")
	private int       unreadChats;
	@SerializedName ("TMOpaid")
	private int       tmoPaid;
	@SerializedName("FORCED_CHAT")
	private int forcedChat;
	/**
	 * Has no serialized name; it is set only through setFlagged and is not written to the Parcel.
	 */
	private boolean flagged;
	/**
	 * Selector for the paired fields: 1 and 2 pick opposite sides, and fromUser leaves it at 0.
	 */
	@SerializedName("whoIsDateId")
	private int whoIsDateId;
	@SerializedName("dateid_type")
	private int dateIdType;
	@SerializedName("invitedid_type")
	private int invitedIdType;
	@SerializedName("hasConfirmedTheDate")
	private int hasConfirmedTheDate;
	@SerializedName("hasBeenAskedForDate")
	private int hasBeenAskedForDate;
	@SerializedName("invitedid_hasreviewed")
	private int invitedIdHasReviewed;
	@SerializedName("dateid_hasreviewed")
	private int dateIdHasReviewed;
	@SerializedName("invitedid_sendchat")
	private int invitedIdSendChat;
	@SerializedName("dateid_sendchat")
	private int dateIdSendChat;
	@SerializedName ("ISREPORTED")
	private int reported = 0;

	/**
	 * Not written to the Parcel, so it is back to 0 after restoring.
	 */
	public int position = 0;

	/**
	 * Cached enum values; while null, getDateUserType and getInvitedUserType derive them from the
	 * type codes.
	 */
	private UserType dateUserType;
	private UserType invitedUserType;

	public void setChatFlag(int chatFlag)
	{
		this.chatFlag = chatFlag;
	}

	public void setFirstName(String firstName)
	{
		this.firstName = firstName;
	}

	public void setLastName(String lastName)
	{
		this.lastName = lastName;
	}

	public void setJob(String job)
	{
		this.job = job;
	}

	public void setAge(int age)
	{
		this.age = age;
	}

	public void setBudget(int budget)
	{
		this.budget = budget;
	}

	public void setInvitedUserType(UserType invitedUserType)
	{
		this.invitedUserType = invitedUserType;
	}

	public void setForcedChat()
	{
		forcedChat = 1;
	}

	/**
	 * Parsed cache of lastUpdate, filled lazily and kept in step by applyMessage.
	 */
	private Date lastUpdateDate;

	public void setDateUserType(UserType dateUserType)
	{
		this.dateUserType = dateUserType;
	}

	public void setUserLevel(VIPStatus vipStatus)
	{
		this.userLevel = vipStatus.getVIPStatusInt();
	}

	public void setPhoto(String  photo)
	{
		this.photo = photo;
	}

	public void setLastChat(String lastChat)
	{
		this.lastChat = lastChat;
	}

	/**
	 * if the user wants to add new messages
	 * this method will add the messages by checking the datetime of the message,
	 * it will only take the message which has the latest timestamp
	 */
	public void updateFromMessage(MessageModel message)
	{
        try {
			// Parses lastUpdate on first use so the comparison below has a Date.
			if (lastUpdateDate == null)
            {
                lastUpdateDate = UtilityClass.parseUtcDateTime(lastUpdate);
            }

            if(lastUpdateDate != null){
				// Equal times still apply: with the last update at 10:00, a message at 10:00
				// replaces the last chat and one at 09:59 is ignored.
				if(lastUpdateDate.getTime() <= message.getParsedDate().getTime()){
					applyMessage(message);
				}
			}else{
				//apply message as date is null
				applyMessage(message);
			}

        } catch (Exception e) {
            // Any failure, such as message.getParsedDate() returning null, falls back to applying
            // the message.
            applyMessage(message);
        }
    }

	/**
	 * Applies message to the main variables
	 */
	private void applyMessage(MessageModel message)
	{
		lastChat = message.getRawMessage();
		lastUpdate = message.getCreateDate();
		// lastUpdate is set first so the cached Date is parsed from the new string and both stay
		// in step.
		lastUpdateDate = UtilityClass.parseUtcDateTime(lastUpdate);
	}

	public void setSeeMyPoints(SeeMyPoints seeMyPoints)
	{
		this.seeMyPoints = seeMyPoints.getSeeMyPointsInt();
	}

	/**
	 * Only the string changes; a Date already cached in lastUpdateDate is kept, and
	 * getLastUpdateDate keeps returning it.
	 */
	public void setLastUpdate(String lastUpdate)
	{
		this.lastUpdate = lastUpdate;
	}

	public void setUnreadChats(int unreadChats)
	{
		this.unreadChats = unreadChats;
	}

	public void setTmoPaid(int tmoPaid)
	{
		this.tmoPaid = tmoPaid;
	}

	public void setFlagged()
	{
		this.flagged = true;
	}

	public void setChatOwnerId(long chatOwnerId)
	{
		this.chatOwnerId = chatOwnerId;
	}

	public void setUserId(long userId)
	{
		this.userId = userId;
	}

	public void setMatchDate(Date matchDate)
	{
		this.matchDate = UtilityClass.formatDateTime(matchDate);
	}

	public void setLastMessageNo(long lastMessageNo)
	{
		this.lastMessageNo = lastMessageNo;
	}

	public void setSex(Sex sex)
	{
		this.sex = sex.getIntSex();
	}

	/**
	 * Writes the field that isAskedForDateMine reads for the same whoIsDateId, so after
	 * setAskedForDate(1) that read returns true.
	 */
	public void setAskedForDate(int value)
	{
		if(whoIsDateId == 1){
			hasBeenAskedForDate = value;
		}else{
			hasConfirmedTheDate = value;
		}
	}

	/**
	 * Mirrors isReviewedByMe: with whoIsDateId 1 it writes invitedIdHasReviewed, otherwise
	 * dateIdHasReviewed.
	 */
	public void setReviewed(int value)
	{
		if(whoIsDateId == 1)
			invitedIdHasReviewed = value;
		else
			dateIdHasReviewed = value;
	}


	/**
	 * Builds a local match for user with the current profile as chat owner. Both enum caches are
	 * set directly, so their getters return them without consulting the type codes, which stay 0.
	 * The last update is set both as a formatted string and as the cached Date, so
	 * getLastUpdateDate returns that Date without parsing the string.
	 */
	public static MatchedUserModel fromUser(User user)
	{
		MatchedUserModel model = new MatchedUserModel();
		UserType myUserType = UserProfileManager.getInstance().getUserType();
		model.setChatOwnerId(UserProfileManager.getInstance().getUserId());
		model.setUserId(user.getUserId());
		model.setFirstName(user.getFirstName());
		model.setLastName(user.getLastName());
		model.setJob(user.getRawJob());
		model.setBudget(user.getPoints());
		model.setAge(user.getAge());
		model.setInvitedUserType(user.getUserType());
		model.setDateUserType(myUserType);
		model.setUserLevel(user.getVipStatus());
		model.setPhoto(user.getPhoto());
		model.setSeeMyPoints(user.findSeeMyPoints());
		model.setSex(user.getSex());
		model.setFlagged();
		model.setLastMessageNo(user.getRowNumber());
		model.setUnreadChats(0);
		model.setLastChat("");

		//chats open should be determined by the dimension of the stars
		if(myUserType == UserType.SILVER)
		{
			// For a SILVER current user the chat opens only when the partner's points give star
			// dimension 0; for every other type it opens.
			if(UtilityClass.getStarDimension(user.getPoints()) == 0)
				model.setChatFlag(ChatOpen.CHAT_OPEN_YES.getChatOpenInt());
			else
				model.setChatFlag(ChatOpen.CHAT_OPEN_NO.getChatOpenInt());
		}
		else
		{
			model.setChatFlag(ChatOpen.CHAT_OPEN_YES.getChatOpenInt());
		}

		model.setLastUpdate(UtilityClass.formatCurrentGmt("dd MM yyyy"));
		model.setMatchDate(new Date());
		model.lastUpdateDate = UtilityClass.getCurrentGmtDate();
		return model;
	}
	public MatchedUserModel(){

	}

	public long getChatOwnerId ()
	{
		return chatOwnerId;
	}

	public long getUserId ()
	{
		return userId;
	}

	public long getLastMessageNo ()
	{
		return lastMessageNo;
	}

	public ChatOpen getChatOpen ()
	{
		for(ChatOpen chatsOpen: ChatOpen.values()){
			if(chatsOpen.getChatOpenInt() == this.chatFlag){
				return chatsOpen;
			}
		}
		// Unknown codes map to CHAT_OPEN_NO.
		return ChatOpen.CHAT_OPEN_NO;
	}

	public String getFirstName ()
	{
		return firstName;
	}

	public String getJob()
	{
		return job;
	}

	public int getBudget ()
	{
		return budget;
	}

	public int getAge ()
	{
		return age;
	}

	public String getPhoto ()
	{
		return photo;
	}

	public String getLastChatText ()
	{
		try {
			return StringEscapeUtils.unescapeJava(this.lastChat);
		} catch (NestableRuntimeException anfe){
			return this.lastChat;
		}
	}

	public String getLastChat()
	{
		return lastChat;
	}

	public int getUserLevel ()
	{
		return userLevel;
	}

	public Sex getSex ()
	{
		for(Sex sex: Sex.values()){
			if(sex.getIntSex() == this.sex){
				return sex;
			}
		}
		// Unknown sex codes fall back to FEMALE.
		return Sex.FEMALE;
	}

	public String getLastUpdate ()
	{
		return lastUpdate;
	}

	public Date getLastUpdateDate()
	{
		// Parses lastUpdate once and reuses the result; a null parse result is not cached and is
		// retried on the next call.
		if(lastUpdateDate == null)
		{
			lastUpdateDate = UtilityClass.parseUtcDateTime(lastUpdate);
		}
		return lastUpdateDate;
	}

	public Date getMatchDate()
	{
		// Parsed on every call with no cache; if parsing throws, the current time is returned.
		try {
			return UtilityClass.parseUtcDateTime(matchDate);
		} catch (Exception e){
			return new Date();
		}
	}

	public Date getDateConfirmedDay ()
	{
		try {
			return UtilityClass.parseUtcDateTime(dateConfirmedDay);
		} catch (Exception e){
			return new Date();
		}
	}

	public int getUnreadChats ()
	{
		return unreadChats;
	}

	public int getTmoPaid ()
	{
		return tmoPaid;
	}

	public UserType getDateUserType()
	{
		// whoIsDateId 2 reads dateIdType and any other value reads invitedIdType; with whoIsDateId
		// 2 and dateIdType 3, the constant whose code is 3 is returned and cached.
		if(dateUserType == null)
		{
			for (UserType type : UserType.values())
			{
				if(whoIsDateId == 2){
					if (type.getUserTypeInt() == dateIdType)
					{
						dateUserType = type;
						return type;
					}
				}else{
					if (type.getUserTypeInt() == invitedIdType)
					{
						dateUserType = type;
						return type;
					}
				}
			}

			// No code matched: BRONZE is returned but not cached, so the lookup repeats on the
			// next call.
			return UserType.BRONZE;

		}

		return dateUserType;
	}

	public UserType getInvitedUserType()
	{
		// The reverse of getDateUserType: whoIsDateId 2 reads invitedIdType and any other value
		// reads dateIdType, with the same caching and BRONZE fallback.
		if(invitedUserType == null)
		{
			for (UserType type : UserType.values())
			{
				if(whoIsDateId == 2){
					if (type.getUserTypeInt() == invitedIdType)
					{
						invitedUserType = type;
						return type;
					}
				}else{
					if (type.getUserTypeInt() == dateIdType)
					{
						invitedUserType = type;
						return type;
					}
				}
			}

			return UserType.BRONZE;

		}

		return invitedUserType;
	}

	/**
	 * With whoIsDateId 1 this reads hasBeenAskedForDate and the partner version reads
	 * hasConfirmedTheDate; with 2 the fields swap. Any other value, such as the 0 left by
	 * fromUser, makes both versions read hasConfirmedTheDate.
	 */
	public boolean isAskedForDateMine()
	{
		if(whoIsDateId == 1){
			return hasBeenAskedForDate == 1 ? true : false;
		}else{
			return hasConfirmedTheDate == 1 ? true : false;
		}
	}

	public boolean isAskedForDatePartner()
	{
		if(whoIsDateId == 2){
			return hasBeenAskedForDate == 1 ? true : false;
		}else{
			return hasConfirmedTheDate == 1 ? true : false;
		}
	}

	/**
	 * Same selector pattern: with whoIsDateId 1 the current user's flag is invitedIdHasReviewed.
	 */
	public boolean isReviewedByMe()
	{
		if(whoIsDateId == 1){
			return invitedIdHasReviewed == 1 ? true : false;
		}else{
			return dateIdHasReviewed == 1 ? true : false;
		}
	}


	public boolean isReviewedByPartner()
	{
		if(whoIsDateId == 2){
			return invitedIdHasReviewed == 1 ? true : false;
		}else{
			return dateIdHasReviewed == 1 ? true : false;
		}
	}

	/**
	 * With whoIsDateId 1 the current user's flag is invitedIdSendChat;
	 * MatchedUserList.hasExpiredMatch needs both this and hasSentChatByPartner to be true.
	 */
	public boolean hasSentChatByMe()
	{
		if(whoIsDateId == 1){
			return invitedIdSendChat == 1 ? true : false;
		}else{
			return dateIdSendChat == 1 ? true : false;
		}
	}

	public boolean hasSentChatByPartner()
	{
		if(whoIsDateId == 2){
			return invitedIdSendChat == 1 ? true : false;
		}else{
			return dateIdSendChat == 1 ? true : false;
		}
	}

	public boolean isForcedChat ()
	{
		return forcedChat == 1 ? true : false;
	}

	public static final Creator<MatchedUserModel> CREATOR = new Creator<MatchedUserModel>()
	{
		@Override
		public MatchedUserModel createFromParcel (Parcel source)
		{
			return new MatchedUserModel(source);
		}

		@Override
		public MatchedUserModel[] newArray (int size)
		{
			return new MatchedUserModel[size];
		}
	};

	/**
	 * Persists the match list this entry belongs to.
	 */
	public void save()
	{
		// Passes no reference to this entry; what is written is decided by UserProfileManager.
		UserProfileManager.getInstance().save();
	}

	public boolean isReported(){
		return reported == 1 ? true : false;
	}

	public void setReported()
	{
		reported = 1;
	}

	protected MatchedUserModel(Parcel in){
		// Reads thirty fields in the exact order and types that writeToParcel writes them.
		// flagged, position, the enum caches and lastUpdateDate are not carried, so after
		// restoring they hold defaults or are rebuilt lazily from the codes and lastUpdate.
		this.chatOwnerId = in.readLong();
		this.userId = in.readLong();
		this.lastMessageNo = in.readLong();
		this.chatFlag = in.readInt();
		this.firstName = in.readString();
		this.lastName = in.readString();
		this.job = in.readString();
		this.budget = in.readInt();
		this.age = in.readInt();
		this.photo = in.readString();
		this.lastChat = in.readString();
		this.seeMyPoints = in.readInt();
		this.userLevel = in.readInt();
		this.sex = in.readInt();
		this.lastUpdate = in.readString();
		this.matchDate = in.readString();
		this.dateConfirmedDay = in.readString();
		this.unreadChats = in.readInt();
		this.tmoPaid = in.readInt();
		this.forcedChat = in.readInt();
		this.whoIsDateId = in.readInt();
		this.dateIdType = in.readInt();
		this.invitedIdType = in.readInt();
		this.hasConfirmedTheDate = in.readInt();
		this.hasBeenAskedForDate = in.readInt();
		this.invitedIdHasReviewed = in.readInt();
		this.dateIdHasReviewed = in.readInt();
		this.invitedIdSendChat = in.readInt();
		this.dateIdSendChat = in.readInt();
		this.reported = in.readInt();
	}

	@Override
	public int describeContents ()
	{
		return 0;
	}

	@Override
	public void writeToParcel (Parcel dest, int flags)
	{
		// Any field added here must be read at the same position in the Parcel constructor.
		dest.writeLong(this.chatOwnerId);
		dest.writeLong(this.userId);
		dest.writeLong(this.lastMessageNo);
		dest.writeInt(this.chatFlag);
		dest.writeString(this.firstName);
		dest.writeString(this.lastName);
		dest.writeString(this.job);
		dest.writeInt(this.budget);
		dest.writeInt(this.age);
		dest.writeString(this.photo);
		dest.writeString(this.lastChat);
		dest.writeInt(this.seeMyPoints);
		dest.writeInt(this.userLevel);
		dest.writeInt(this.sex);
		dest.writeString(this.lastUpdate);
		dest.writeString(this.matchDate);
		dest.writeString(this.dateConfirmedDay);
		dest.writeInt(this.unreadChats);
		dest.writeInt(this.tmoPaid);
		dest.writeInt(this.forcedChat);
		dest.writeInt(this.whoIsDateId);
		dest.writeInt(this.dateIdType);
		dest.writeInt(this.invitedIdType);
		dest.writeInt(this.hasConfirmedTheDate);
		dest.writeInt(this.hasBeenAskedForDate);
		dest.writeInt(this.invitedIdHasReviewed);
		dest.writeInt(this.dateIdHasReviewed);
		dest.writeInt(this.invitedIdSendChat);
		dest.writeInt(this.dateIdSendChat);
		dest.writeInt(this.reported);
	}
}
