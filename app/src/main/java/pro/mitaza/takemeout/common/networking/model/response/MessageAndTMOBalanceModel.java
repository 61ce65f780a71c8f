package pro.mitaza.takemeout.common.networking.model.response;

import com.google.gson.annotations.SerializedName;

import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;

/**
 * Il numero del atual del punto / points
 * Aggiornamento su TMO_money User
 */
public class MessageAndTMOBalanceModel extends BaseModel
{
	@SerializedName ("tmo_money")
	private int    tmoMoney;

	@SerializedName ("TMOpaid")
	private int TMOpaid;

	@SerializedName ("message")	
	private String message;
	
	@SerializedName("score_Global")
	private double scoreGlobal;

	public String getMessage ()
	{
		return message;
	}

	/**
	 * Controlla la chiamata al server non e' crashata
	 */
	public boolean startsWithDigit()
	{
		// message must be non-null and non-empty, or charAt throws. Check isMessageMissing first.
		return Character.isDigit(message.charAt(0));
	}

	/**
	 * Controlla la risposta del server e' vuota
	 */
	public boolean isMessageMissing()
	{
		return message == null;
	}

	public boolean isNumericMessage(){
		return Character.isDigit(message.charAt(0));
	}

	public int getMessageDigit()
	{
		try {
			// Reads only the first character, so "12" gives 1.
			return Character.getNumericValue(message.charAt(0));
		} catch (NumberFormatException e){
			return UserProfileManager.getInstance().getUserType().getUserTypeInt();
		}
	}
	
	public int getTmoMoney ()
	{
		return tmoMoney;
	}
	
	public int getTmoPaid(){ return TMOpaid; }

	public double getScoreGlobal() {
		return scoreGlobal;
	}
}
