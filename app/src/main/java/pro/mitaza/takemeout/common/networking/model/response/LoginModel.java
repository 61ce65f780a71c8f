/*
 * Login response carrying the user id, the first-login flag, two key strings and, for a closed
 * subscription, its end date. It can be rebuilt from a Parcel that holds its fields in the order
 * writeToParcel writes them.
 */
package pro.mitaza.takemeout.common.networking.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Modello per il accedere
 * LOGIN model for using by webservices
 */

public class LoginModel extends BaseModel implements Parcelable, Serializable
{
	@SerializedName ("userid")
	private long   userId;

	@SerializedName ("firstlogin")
	private String firstLogin;

	/**
	 * Empty-string defaults keep these non-null when the response omits them.
	 */
	@SerializedName ("SecurityKey")
	private String securityKey = "";

	@SerializedName ("key")
	private String key         = "";

	/**
	 * Sent with status 205 (subscription closed): the day it ends, yyyy-MM-dd.
	 */
	@SerializedName ("subscription_enddate")
	private String subscriptionEndDate;

	public LoginModel(){

	}
	public long getUserId ()
	{
		return userId;
	}

	public String getFirstLogin ()
	{
		return firstLogin;
	}

	/**
	 * Controllo del query di accedere / firstLogin query of the login
	 */
	public boolean isFirstLogin()
	{
		// Any value other than "0" counts as a first login, so "1" gives true and "0" gives false;
		// firstLogin must be non-null here.
		return !firstLogin.equals("0") ? true : false;
	}

	public String getSecurityKey ()
	{
		return securityKey;
	}

	public String getKey ()
	{
		return key;
	}

	public String getSubscriptionEndDate ()
	{
		return subscriptionEndDate;
	}
	public void setUserId (long userId)
	{
		this.userId = userId;
	}
	public void setFirstLogin (String firstLogin)
	{
		this.firstLogin = firstLogin;
	}
	public void setSecurityKey (String securityKey)
	{
		this.securityKey = securityKey;
	}
	public void setKey (String key)
	{
		this.key = key;
	}
	public static final Parcelable.Creator<LoginModel> CREATOR = new Parcelable.Creator<LoginModel>()
	{
		public LoginModel createFromParcel (Parcel source)
		{
			return new LoginModel(source);
		}

		public LoginModel[] newArray (int size)
		{
			return new LoginModel[size];
		}
	};

	private LoginModel(Parcel in){
		// Reads userId, firstLogin, message, key and securityKey in exactly the order
		// writeToParcel writes them; changing one side without the other shifts every later field.
		this.userId = in.readLong();
		this.firstLogin = in.readString();
		this.message = in.readString();
		this.key = in.readString();
		this.securityKey = in.readString();
	}
	@Override
	public int describeContents ()
	{
		return 0;
	}

	@Override
	public void writeToParcel (Parcel dest, int flags)
	{
		dest.writeLong(userId);
		dest.writeString(firstLogin);
		dest.writeString(message);
		dest.writeString(key);
		dest.writeString(securityKey);
	}
}
