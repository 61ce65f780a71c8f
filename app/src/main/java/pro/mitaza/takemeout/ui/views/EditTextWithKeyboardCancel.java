/*
 * EditText that takes the back key before the input method handles it, and reports only the key
 * release to an optional listener.
 */
package pro.mitaza.takemeout.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class EditTextWithKeyboardCancel extends EditText {
    private OnKeyboardBackPressedListener backPressedListener;

    public interface OnKeyboardBackPressedListener {
        public void onBackPressed2();
    }

    public EditTextWithKeyboardCancel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The listener fires on ACTION_UP only, so one back press gives one callback, not one
            // each for down and up.
            if (event.getAction() == KeyEvent.ACTION_UP && backPressedListener != null) {
                backPressedListener.onBackPressed2();
            }
            // Both down and up are consumed even with no listener set, so back never reaches the
            // input method.
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public void setOnKeyboardBackPressedListener(OnKeyboardBackPressedListener listener) {
        backPressedListener = listener;
    }
}
