/*
 * A base class for the app's popups. It builds a transparent, undimmed, untitled, non-cancellable
 * dialog with the CustomDialog window animation, and blurs the activity behind it. The
 * BlurDialogEngine is created in onAttach, and the fragment's onResume, onDismiss and onDestroy
 * events are passed to it, each guarded by a null check. Subclasses may override onCreateDialog,
 * replacing this setup.
 */
package pro.mitaza.takemeout.ui.popups;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Window;
import android.view.WindowManager;

import fr.tvbarthel.lib.blurdialogfragment.BlurDialogEngine;

import pro.mitaza.takemeout.R;
import pro.mitaza.takemeout.common.utils.helper.UtilityClass;

public class BaseDialogFragment extends DialogFragment {

    private BlurDialogEngine blurEngine;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Dimming is cleared and the background made transparent, so behind the dialog content
        // only the blur engine's effect shows.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.getWindow().setLayout(1024, 1024);
        // Sets the enter and exit animation, taken from the same CustomDialog style that getTheme
        // returns.
        dialog.getWindow().getAttributes().windowAnimations = R.style.CustomDialog;
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A new engine is made on every attach and replaces any earlier one.
        blurEngine = new BlurDialogEngine(getActivity());
        blurEngine.debug(false);
        blurEngine.setBlurActionBar(true);
        blurEngine.setBlurRadius(5);
        blurEngine.setDownScaleFactor(4.0F);
        // Fields a and b are given the screen width and, on the next line, the sum of the content,
        // status bar and action bar heights.
        blurEngine.a = UtilityClass.getScreenWidth(getContext());
        blurEngine.b = UtilityClass.getContentHeight(getContext()) + UtilityClass.getStatusBarHeight(getContext()) + UtilityClass.getActionBarHeight(getContext());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // If no dialog exists, showsDialog is turned off before the superclass runs, so
        // DialogFragment skips the step that attaches the view to a dialog.
        if (getDialog() == null)
        {
            setShowsDialog(false);
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (blurEngine != null) {
            // Passes the retain-instance flag so the engine can decide how to handle its blurred
            // background on resume.
            blurEngine.onResume(getRetainInstance());
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if (blurEngine != null) {
            blurEngine.onDismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (blurEngine != null) {
            blurEngine.onDestroy();
        }
    }

    @Override
    public int getTheme() {
        return R.style.CustomDialog;
    }

}
