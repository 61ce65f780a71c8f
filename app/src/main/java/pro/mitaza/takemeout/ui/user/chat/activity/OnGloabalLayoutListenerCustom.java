/*
 * An abstract global-layout listener that carries three flags for subclasses and callers to set
 * and read between layout callbacks: layout changed, keyboard open and active. Active starts true
 * and the other two start false.
 */
package pro.mitaza.takemeout.ui.user.chat.activity;

import android.view.ViewTreeObserver;

public abstract class OnGloabalLayoutListenerCustom implements ViewTreeObserver.OnGlobalLayoutListener {

    private boolean layoutChanged = false;
    private boolean keyboardOpen = false;
    private boolean active = true;

    public void setLayoutChanged(boolean layoutChanged) {
        this.layoutChanged = layoutChanged;
    }

    public void setKeyboardOpen(boolean keyboardOpen) {
        this.keyboardOpen = keyboardOpen;
    }

    public void setActive(boolean active) { this.active = active; }

    public boolean isLayoutChanged() {
        return layoutChanged;
    }

    public boolean isKeyboardOpen() {
        return keyboardOpen;
    }

    public boolean isActive() { return active; }

}
