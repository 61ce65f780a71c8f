/*
 * Hosts nothing but a ConfirmDateDialog: onCreate shows it or reuses the copy restored after
 * re-creation, onResume closes the activity once the dialog's profileOpened flag is set, and each
 * finish call also clears the manager's pending state.
 */
package pro.mitaza.takemeout.ui.user.swipeView;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;
import pro.mitaza.takemeout.ui.popups.ConfirmDateDialog;

public class ActivityEmpty extends AppCompatActivity {


    ConfirmDateDialog confirmDateDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UserProfileManager.getInstance().initManagers(getApplicationContext());

        // On re-creation the fragment manager has already restored the dialog, so it is looked up
        // by the class-name tag used when showing it; skipping this would show a second copy.
        if (savedInstanceState != null) {
            confirmDateDialog = (ConfirmDateDialog) getSupportFragmentManager().findFragmentByTag(ConfirmDateDialog.class.getName());
        }
        if (confirmDateDialog == null) {
            confirmDateDialog = ConfirmDateDialog.newInstance(true);
            confirmDateDialog.show(getSupportFragmentManager(), ConfirmDateDialog.class.getName());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != confirmDateDialog) {
            if (confirmDateDialog.profileOpened) {
                finish();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        UserProfileManager.getInstance().clearPending();
    }

}
