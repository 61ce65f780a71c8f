/*
 * Two-state no/yes flag whose int code, 0 or 1, getChatOpenInt returns.
 */
package pro.mitaza.takemeout.common.utils.enumerations;

public enum ChatOpen {
  CHAT_OPEN_NO(0),
  CHAT_OPEN_YES(1);

  private final int iChatOpen;

  ChatOpen(int iChatOpen) {
    this.iChatOpen = iChatOpen;
  }

  public final int getChatOpenInt() {
    return this.iChatOpen;
  }
}
