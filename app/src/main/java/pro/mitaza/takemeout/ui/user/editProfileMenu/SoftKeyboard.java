/*
 * Tracks the soft keyboard by polling the root view's on-screen bottom edge from a background
 * thread. The constructor registers itself as focus listener on every EditText under the root,
 * then starts the thread, which sleeps until an EditText gains focus. The thread then waits for
 * the bottom to move (opened) and to return (closed), calls the listener each time on its own
 * thread, and posts to the handler so focus is cleared on the main thread. setKeyboardListener
 * must run before the first focus, and destroy stops the thread.
 */
package pro.mitaza.takemeout.ui.user.editProfileMenu;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Detects the soft keyboard opening and closing by watching the bottom edge of the root view.
 */
public class SoftKeyboard implements View.OnFocusChangeListener {

    private ViewGroup rootView;
    private InputMethodManager inputMethodManager;
    private View focusedView;
    private List<EditText> editTexts;
    /**
     * Root bottom in screen pixels, recorded when focus arrives with the keyboard closed; the
     * thread compares against it.
     */
    private int keyboardBottom;
    /**
     * Set on the main thread when focus arrives and cleared by the thread after a close, so a
     * second focus does not re-arm a running cycle.
     */
    private boolean keyboardOpen;
    private SoftKeyboardChangesThread changesThread;
    private int[] location;

    public SoftKeyboard(ViewGroup rootView, InputMethodManager inputMethodManager) {
        this.rootView = rootView;
        makeRootFocusable();
        addEditTextListeners(rootView);
        this.inputMethodManager = inputMethodManager;
        location = new int[2];
        keyboardOpen = false;
        changesThread = new SoftKeyboardChangesThread();
        changesThread.start();
    }

    public void setKeyboardListener(SoftKeyboardChanged softKeyboardChangedListener) {
        changesThread.setListener(softKeyboardChangedListener);
    }

    public void destroy() {
        changesThread.stopRunning();
    }

    /**
     * Top y from getLocationOnScreen plus height. Example: a root at y 75 and 1200 tall gives
     * 1275, and shrinking the root lowers the value.
     */
    private int getVisibleBottom() {
        rootView.getLocationOnScreen(location);
        return location[1]+rootView.getHeight();
    }

    private void makeRootFocusable() {
        rootView.setFocusable(true);
        rootView.setFocusableInTouchMode(true);
    }

    /**
     * Recurses depth first through nested groups. EditTexts added after construction are not
     * tracked.
     */
    private void addEditTextListeners(ViewGroup v) {

        if (editTexts == null) {
            editTexts = new ArrayList<EditText>();
        }
        int childCount = v.getChildCount();
        for (int i = 0; i <= childCount - 1; i ++) {
            View child = v.getChildAt(i);
            if ( child instanceof ViewGroup ) {
                addEditTextListeners((ViewGroup) child);
            }
            if (child instanceof EditText) {
                EditText editText = (EditText) child;
                editText.setOnFocusChangeListener(this);
                editText.setCursorVisible(true);
                editTexts.add(editText);
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Losing focus is ignored. Only gaining focus while keyboardOpen is false records the
        // bottom and wakes the thread.
        if (hasFocus) {
            focusedView = v;
            if (!keyboardOpen) {
                keyboardBottom = getVisibleBottom();
                changesThread.wakeUp();
                keyboardOpen = true;
            }
        }
    }

    public interface SoftKeyboardChanged {

        void onSoftKeyboardOpened();
        void onSoftKeyboardClosed();

    }

    private class SoftKeyboardChangesThread extends Thread {

        private AtomicBoolean running = new AtomicBoolean(true);
        private boolean wakeUpPending;
        private SoftKeyboardChanged listener;

        public SoftKeyboardChangesThread() {

        }

        public void setListener(SoftKeyboardChanged listener) {
            this.listener = listener;
        }

        @Override
        public void run() {

            while (running.get()) {
                // wakeUpPending lets a wakeUp made before wait still count, and the inner loop
                // also ends when stopRunning clears running.
                synchronized (this) {
                    try {
                        while (!wakeUpPending && running.get()) {
                            wait();
                        }
                        wakeUpPending = false;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Spins until the bottom moves away from the recorded value, which counts as the
                // keyboard opening.
                int bottom = getVisibleBottom();
                while (bottom == keyboardBottom && running.get()) {
                    bottom = getVisibleBottom();
                }
                if (running.get()) {
                    listener.onSoftKeyboardOpened();
                }
                // Exits at once when the bottom is above the recorded value, and keeps spinning
                // while it is at or below it.
                while (bottom >= keyboardBottom && running.get()) {
                    bottom = getVisibleBottom();
                }
                // Polls every 500 ms until the bottom is exactly the recorded value again, which
                // counts as closed.
                while (bottom != keyboardBottom && running.get()) {
                    synchronized (this) {
                        try {
                            wait(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    bottom = getVisibleBottom();
                }
                if (running.get()) {
                    listener.onSoftKeyboardClosed();
                }
                if (keyboardOpen && running.get()) {
                    keyboardOpen = false;
                }
                if (running.get()) {
                    // Focus must be cleared on the main thread, so the thread posts message 0 to
                    // handler instead of touching the focused view.
                    handler.obtainMessage(0).sendToTarget();
                }
            }
        }

        public void wakeUp() {
            synchronized (this) {
                wakeUpPending = true;
                notify();
            }
        }

        /**
         * Sets running under the lock and notifies, so a thread in either wait returns and each
         * loop stops at its next check.
         */
        public void stopRunning() {
            synchronized (this) {
                running.set(false);
                notify();
            }
        }
    }

    /**
     * Built with the no-argument Handler, so it binds to the looper of the thread that constructs
     * SoftKeyboard. Message 0 clears focus from the last focused EditText, so the next focus
     * starts a new cycle.
     */
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (focusedView != null) {
                    focusedView.clearFocus();
                    focusedView = null;
                }
                return;
            }
        }
    };
}
