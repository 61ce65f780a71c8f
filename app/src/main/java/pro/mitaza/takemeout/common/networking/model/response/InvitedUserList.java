/*
 * Holds the invitations a user has sent, as a Gson-mapped list of InvitedUserModel entries, each
 * carrying requester and invitee ids and type codes, the offered budget, the date message and a
 * Yelp business id. Entries come either from the server response or from the InvitedUserModel
 * constructor, which fills the requester side from the UserProfileManager singleton and the
 * invitee side from a User. Type, sex and VIP levels are kept as integers and turned into enum
 * constants only in the getters.
 */
package pro.mitaza.takemeout.common.networking.model.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import pro.mitaza.takemeout.common.networking.model.yelp_response.YELPBusiness;
import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;
import pro.mitaza.takemeout.common.utils.enumerations.Sex;
import pro.mitaza.takemeout.common.utils.enumerations.UserType;
import pro.mitaza.takemeout.common.utils.enumerations.VIPStatus;

/**
 * Lista di richies inviati da user id
 * Per avere:
 * Budget offerto
 * Messaggio per date
 * Dettaglio prenotazione ristorante
 * </p>
 * A list of user's requested id
 * For having:
 * Budget offer
 * Text message of the date
 * Book of restaurant booking detail
 */
public class InvitedUserList extends BaseModel implements Serializable
{
	/**
	 * Starts as an empty list so add and insert work on a freshly built object; Gson replaces it
	 * when the response has this key.
	 */
	@SerializedName ("matchedUserlist")
	private List<InvitedUserModel> matchedUserList = new ArrayList<InvitedUserModel>();

	public static class InvitedUserModel implements Serializable
	{
		@SerializedName ("ino")
		private long                      invitationNumber;
		@SerializedName ("requester_id")
		private long                      requesterId;
		@SerializedName ("requester_type")
		private long                      requesterType;
		@SerializedName ("invitee_id")
		private long                      inviteeId;
		@SerializedName ("invitee_type")
		private long                      inviteeType;
		@SerializedName ("budget")
		private int                       budget;
		@SerializedName ("message")
		private String                    message;
		@SerializedName ("invitation_seen")
		private int                       invitationSeen;
		@SerializedName ("invitation_rejected")
		private int                       invitationRejected;
		@SerializedName ("requester_age")
		private int                       requesterAge;
		@SerializedName ("yelp_business")
		private String                    yelpBusinessId;
		@SerializedName ("age")
		private int                       age;
		@SerializedName ("sex")
		private int                       sex;
		@SerializedName ("firstname")
		private String                    firstName;
		@SerializedName ("photo")
		private String                    photo;
		@SerializedName ("ISREPORTED")
		private int reported = 0;

		/**
		 * Has no serialized name, and the constructor leaves it null.
		 */
		public YELPBusiness yelpBusiness;

		@SerializedName("job")
		private String job;

		@SerializedName("userlevel")
		private int userLevel;

		/**
		 * Requester fields come from the profile held by UserProfileManager and invitee fields
		 * from user; budget is the invitee's points, and the seen and rejected flags start at 0.
		 */
		public InvitedUserModel (User user, long invitationNumber, String message, String yelpBusinessId){
			this.invitationNumber = invitationNumber;
			this.requesterId = UserProfileManager.getInstance().getUserId();
			this.requesterType = UserProfileManager.getInstance().getUserType().getUserTypeInt();
			this.inviteeId = user.getUserId();
			this.inviteeType = user.getUserType().getUserTypeInt();
			this.budget = user.getPoints();
			this.message = message;
			this.invitationSeen = 0;
			this.invitationRejected = 0;
			this.requesterAge =  UserProfileManager.getInstance().getAge();
			this.yelpBusinessId = yelpBusinessId;
			this.age = user.getAge();
			this.sex = user.getSex().getIntSex();
			this.firstName = user.getFirstName();
			this.photo = user.getPhoto();
			this.reported = user.isReported() ? 1 : 0;
		}

		public long getInvitationNumber ()
		{
			return invitationNumber;
		}

		public long getRequesterId ()
		{
			return requesterId;
		}

		public UserType getRequesterType ()
		{
			// Type codes are 1-based: code 1 maps to UserType.values()[0], and a code of 0 or
			// above the number of constants throws ArrayIndexOutOfBoundsException.
			return UserType.values()[(int) requesterType - 1];
		}

		public long getInviteeId ()
		{
			return inviteeId;
		}

		public UserType getInviteeType ()
		{
			return UserType.values()[(int) inviteeType - 1];
		}

		public int getBudget ()
		{
			return budget;
		}

		public String getMessage ()
		{
			return message;
		}

		public int getInvitationSeen ()
		{
			return invitationSeen;
		}

		public int getInvitationRejected ()
		{
			return invitationRejected;
		}

		public String getYelpBusinessId ()
		{
			return yelpBusinessId;
		}

		public int getAge ()
		{
			return age;
		}

		public Sex getSex ()
		{
			// Same 1-based mapping as the type getters, so a sex code of 0 throws.
			return Sex.values()[sex - 1];
		}

		public String getFirstName ()
		{
			return firstName;
		}

		public String getPhoto ()
		{
			// Returns an empty string instead of null.
			return photo != null ? photo : "";
		}

		public String getJob()
		{
			return job;
		}

		public VIPStatus getVipStatus()
		{
			// Clamps only the lower end: userLevel 0 or 1 gives the first VIPStatus, and 3 gives
			// index 2.
			return VIPStatus.values()[Math.max(userLevel - 1, 0)];
		}

		public boolean isReported(){
			return reported == 1 ? true : false;
		}

		public void markInvitationSeen() {
			// Changes only this local copy; nothing here reports the change to the server.
			invitationSeen = 1;
		}
	}

	public void addInvitedUser(InvitedUserModel invitedUserModel){
		matchedUserList.add(invitedUserModel);
	}

	public void insertInvitedUser(InvitedUserModel invitedUserModel, int index){
		// index must lie between 0 and the list size; otherwise List.add throws
		// IndexOutOfBoundsException.
		matchedUserList.add(index, invitedUserModel);
	}

	public List<InvitedUserModel> getMatchedUserList(){
		// Returns the backing list itself, so changes made through it change this object.
		return matchedUserList;
	}
}
