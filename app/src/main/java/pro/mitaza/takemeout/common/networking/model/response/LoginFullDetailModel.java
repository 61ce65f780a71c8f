/*
 * Login response that adds a Facebook id, a first-login flag and two key strings to the
 * AppUserModel fields, and can be passed through a Parcel.
 */
package pro.mitaza.takemeout.common.networking.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Modello per il login del utente finale
 * The model of account final user login
 */
public class LoginFullDetailModel extends AppUserModel implements Parcelable, Serializable
{
	@SerializedName ("facebookid")
	private long   facebookId;
	@SerializedName ("firstlogin")
	private String firstLogin;

	/**
	 * Empty-string defaults keep these non-null when the response omits them.
	 */
	@SerializedName ("SecurityKey")
	private String securityKey = "";
	@SerializedName ("key")
	private String key         = "";
	@SerializedName ("login_status")
	private int loginStatus	   = 0;

	public LoginFullDetailModel(){

	}
	public String getFirstLogin ()
	{
		return firstLogin;
	}

	public String getSecurityKey ()
	{
		return securityKey;
	}

	public String getKey ()
	{
		return key;
	}

	public static final Parcelable.Creator<LoginFullDetailModel> CREATOR = new Parcelable.Creator<LoginFullDetailModel>()
	{
		public LoginFullDetailModel createFromParcel (Parcel source)
		{
			return new LoginFullDetailModel(source);
		}

		public LoginFullDetailModel[] newArray (int size)
		{
			return new LoginFullDetailModel[size];
		}
	};

	private LoginFullDetailModel(Parcel in){
		// The parent's fields are read first, matching writeToParcel, which calls super before
		// writing its own; the five reads below must keep the order and types of those writes.
		super(in);
		// facebookId travels as a double and is cast back to long here.
		this.facebookId = (long) in.readDouble();
		this.firstLogin = in.readString();
		this.message = in.readString();
		this.key = in.readString();
		this.securityKey = in.readString();
	}

	public long getLoginStatus()
	{
		return loginStatus;
	}

	@Override
	public int describeContents ()
	{
		return 0;
	}

	@Override
	public void writeToParcel (Parcel dest, int flags)
	{
		super.writeToParcel(dest, flags);
		dest.writeDouble(facebookId);
		dest.writeString(firstLogin);
		dest.writeString(message);
		dest.writeString(key);
		dest.writeString(securityKey);
	}
}
