/*
 * Gson-mapped invitation response that adds an lno long and a chatflag int to the inherited
 * status.
 */
package pro.mitaza.takemeout.common.networking.model.response;

import com.google.gson.annotations.SerializedName;

public class AcceptInvitationModel extends BaseModel {

    @SerializedName("lno") public long lno;
    @SerializedName("chatflag") public int chatFlag;

}
