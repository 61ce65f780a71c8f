/*
 * Presses LoginActivity's Facebook button, catches the request to FacebookLoginHelperActivity and
 * feeds back a chosen result code through Robolectric, then checks what the activity does next.
 * Codes 11 and 12 lead to BaseActivity or to SettingsChangeUserSettings and finish the activity.
 * Codes 13, 14, 16, 17 and 18 keep it open with a message dialog, and 15 shows
 * SubscriptionCloseDialog. A deletedaccount extra at launch is also shown as a message.
 * shownMessage reads the text of whichever dialog was shown last.
 */
package pro.mitaza.takemeout.ui.user.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import pro.mitaza.takemeout.R;
import pro.mitaza.takemeout.ui.BaseActivity;
import pro.mitaza.takemeout.ui.popups.SubscriptionCloseDialog;
import pro.mitaza.takemeout.ui.user.settingsMenu.SettingsChangeUserSettings;

/** LoginActivity sends each result of FacebookLoginHelperActivity where it belongs. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /** Logs in through the Facebook button and hands back the given result. */
    private LoginActivity loginWithResult(int resultCode, Intent data) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.login_facebook_button).performClick();
        // The click must start the helper for a result. The request is taken from the shadow so
        // that its own intent can be handed back with the result.
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FacebookLoginHelperActivity.class.getName(), login.intent.getComponent().getClassName());
        // receiveResult calls onActivityResult as if the helper had finished with this code and
        // data, and the idle after it runs anything that handling posted.
        shadowOf(activity).receiveResult(login.intent, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private String shownMessage() {
        // getLatestDialog returns the dialog shown most recently, and its text is read from the
        // popup_dialog_message view.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.popup_dialog_message)).getText().toString();
    }

    @Test
    public void returningUserLandsOnTheMainScreen() {
        LoginActivity activity = loginWithResult(11, new Intent());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BaseActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstLoginOpensTheFirstTimeSetup() {
        LoginActivity activity = loginWithResult(12, new Intent());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsChangeUserSettings.class.getName(), next.getComponent().getClassName());
        // The default of 0 means the check fails if the settingsInitView extra is missing, not
        // just if it holds a value other than 1.
        assertEquals(1, next.getIntExtra(activity.getString(R.string.settingsInitView), 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedCancelledOfflineOrRefusedLoginStaysAndSaysWhy() {
        // Codes and messages are matched by index, so code 16 is expected to show the
        // newUserLogged text.
        int[] codes = {13, 14, 16, 17, 18};
        int[] messages = {R.string.login_error_failed, R.string.login_error_cancelled, R.string.newUserLogged,
                R.string.login_error_birthday_permission, R.string.login_error_email_permission};
        for (int i = 0; i < codes.length; i++) {
            // Each code gets a fresh activity, and shownMessage then reads the dialog raised for
            // that code.
            LoginActivity activity = loginWithResult(codes[i], new Intent());
            assertEquals(activity.getString(messages[i]), shownMessage());
            assertFalse(activity.isFinishing());
        }
    }

    @Test
    public void closedSubscriptionShowsItsDialog() {
        Intent data = new Intent();
        // The data uses the helper's own key constants: a long user number and an int count of
        // days.
        data.putExtra(FacebookLoginHelperActivity.userNumberKey, 1200L);
        data.putExtra(FacebookLoginHelperActivity.dayBeforeCheckKey, 3);
        LoginActivity activity = loginWithResult(15, data);
        // Moving the main looper's clock on by ten seconds also runs work posted with a delay,
        // before the fragment is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
        // The dialog is found through the fragment tag equal to its class name.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(SubscriptionCloseDialog.class.getName()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void deletedAccountNoticeIsShown() {
        Intent intent = new Intent().putExtra("deletedaccount", "Your account was deleted.");
        // The notice comes in with the launch intent, so no login click is made.
        Robolectric.buildActivity(LoginActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Your account was deleted.", shownMessage());
    }
}
