/*
 * A callback pair reporting a matched user's id on selection and on deselection.
 */
package pro.mitaza.takemeout.ui.user.chat.adapter;

public interface OnMatchedUserSelectedListener {
    void onUserSelected(long userId);

    void onUserDeselected(long userId);
}
