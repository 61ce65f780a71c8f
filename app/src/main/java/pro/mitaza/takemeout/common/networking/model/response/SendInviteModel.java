/*
 * Carries the reply to sending an invite: the invite's number and how many invites were sent
 * today, read by Gson from the keys ino and invitesendtoday.
 */
package pro.mitaza.takemeout.common.networking.model.response;

import com.google.gson.annotations.SerializedName;

public class SendInviteModel extends BaseModel {

    @SerializedName(value = "ino")
    private long inviteNumber;

    @SerializedName(value = "invitesendtoday")
    private int invitesSentToday;

    public int getInvitesSentToday() {
        return invitesSentToday;
    }

    public long getInviteNumber() {
        return inviteNumber;
    }
}
