/*
 * Holds a matched user together with a read flag for a chat list entry; read starts false until
 * setRead is called.
 */
package pro.mitaza.takemeout.common.model;

import pro.mitaza.takemeout.common.networking.model.response.MatchedUserModel;

public class MatchedUserChatItem {
    private MatchedUserModel matchedUser;
    private boolean read;

    public MatchedUserModel getMatchedUser() {
        return matchedUser;
    }

    public void setMatchedUser(MatchedUserModel matchedUser) {
        this.matchedUser = matchedUser;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
