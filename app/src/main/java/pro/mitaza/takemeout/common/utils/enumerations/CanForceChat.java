/*
 * Two-state no/yes flag whose int code, 0 or 1, getCanForceChatInt returns.
 */
package pro.mitaza.takemeout.common.utils.enumerations;

public enum CanForceChat {
    CAN_FORCE_CHAT_NO(0),
    CAN_FORCE_CHAT_YES(1);

    private final int iCanForceChat;

    CanForceChat(int iCanForceChat) {
        this.iCanForceChat = iCanForceChat;
    }

    public final int getCanForceChatInt(){
        return iCanForceChat;
    }
}
