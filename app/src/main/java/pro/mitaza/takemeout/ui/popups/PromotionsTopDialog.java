/*
 * Base for dialogs with a text entry row. It holds the input field, message text, divider and
 * submit button that subclasses create, shows result messages as toasts, and drops those view
 * references on dismiss.
 */
package pro.mitaza.takemeout.ui.popups;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import pro.mitaza.takemeout.common.utils.helper.UtilityClass;

public class PromotionsTopDialog extends ThreeButtonDialog{

    protected EditText inputField;
    protected TextView messageText;
    protected View divider;
    protected Button submitButton;


    /**
     * With clearField set, the keyboard is hidden and the field is emptied before the toast, so
     * inputField must already exist.
     */
    public void showMessage(String message, boolean clearField){
        if (clearField) {
            InputMethodManager imm = (InputMethodManager)
                    this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.inputField.getWindowToken(), 0);

            this.inputField.setText("");

        }
        UtilityClass.showToast(this.getActivity(), message, Toast.LENGTH_SHORT);
    }

    @Override
    public void dismiss(){
        super.dismiss();
        this.inputField = null;
        this.messageText = null;
        this.divider = null;
        this.submitButton = null;
    }

    @Override
    protected void onPrimaryAction() {

    }

}
