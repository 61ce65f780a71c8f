/*
 * Opens AdjustBudgetDialog with the profile manager's range set to 30 to 60 and a user holding 200
 * points, then presses the controls beside the budget text. The shown value is clamped into that
 * range and moves in steps of 10. The user's points change only when the primary action runs.
 */
package pro.mitaza.takemeout.ui.popups;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pro.mitaza.takemeout.common.networking.model.response.User;
import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;
import pro.mitaza.takemeout.ui.views.floatingbutton.FloatingActionButton;

/** The budget offered moves in steps of 10 and never leaves the app user's own range. */
@RunWith(RobolectricTestRunner.class)
public class AdjustBudgetDialogTest {

    @Test
    public void budgetStaysWithinTheAppUsersRangeAndIsSavedOnConfirm() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The range lives on the profile manager singleton, not on the user, and the manager is
        // given the host's context before the range is set.
        UserProfileManager.getInstance().initManagers(host.getApplicationContext());
        UserProfileManager.getInstance().setMinPoints(30);
        UserProfileManager.getInstance().setMaxPoints(60);
        User user = new User();
        user.setPoints(200);

        AdjustBudgetDialog dialog = AdjustBudgetDialog.newInstance(user, new FloatingActionButton(host), new ImageButton(host));
        dialog.show(host.getSupportFragmentManager(), AdjustBudgetDialog.class.getName());
        // Running the main looper lets the fragment transaction finish, so budgetText and its row
        // exist before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        // The controls are found by position among budgetText's siblings: the first child lowers
        // the budget and the third raises it.
        ViewGroup row = (ViewGroup) dialog.budgetText.getParent();

        // A budget above the range starts at its top.
        assertEquals("£60", dialog.budgetText.getText().toString());
        // From 60 the four presses give 50, 40 and 30, and the fourth stays at 30, the bottom of
        // the range.
        for (int i = 0; i < 4; i++) row.getChildAt(0).performClick();
        assertEquals("£30", dialog.budgetText.getText().toString());
        // One press up gives 40, yet the user still holds 200 because nothing is saved before
        // confirming.
        row.getChildAt(2).performClick();
        assertEquals(200, user.getPoints());

        dialog.onPrimaryAction();
        assertEquals(40, user.getPoints());
    }
}
