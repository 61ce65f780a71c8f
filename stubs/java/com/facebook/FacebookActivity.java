/* Stand-in for the Facebook SDK's FacebookActivity, its login dialog (outside service). */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The login dialog. It answers at once as the account's user would: it grants those of the asked
 * permissions (and of the ones the current token already holds) the user grants, and returns
 * RESULT_OK with them in EXTRA_GRANTED. A test can make the user cancel or the login fail.
 */
public class FacebookActivity extends Activity {

    /** The asked permissions (ArrayList of String). */
    public static final String EXTRA_PERMISSIONS = "com.facebook.permissions";
    /** The granted permissions in a RESULT_OK answer (ArrayList of String). */
    public static final String EXTRA_GRANTED = "com.facebook.granted";
    /** The error message in a RESULT_OK answer of a failed login. */
    public static final String EXTRA_ERROR = "com.facebook.error";

    public enum Outcome { LOGIN, CANCEL, ERROR }

    private static Outcome outcome = Outcome.LOGIN;
    private static String account;

    /**
     * For tests: the Facebook id (in account.json) of the person who logs in from now on; null
     * for the first account there.
     */
    public static synchronized void setAccount(String facebookId) {
        account = facebookId;
    }

    static synchronized String account() {
        return account;
    }

    /**
     * For tests: what every following login does until set again.
     */
    public static synchronized void setOutcome(Outcome nextOutcome) {
        outcome = nextOutcome;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent answer = new Intent();
        Outcome current;
        synchronized (FacebookActivity.class) {
            current = outcome;
        }
        if (current == Outcome.CANCEL) {
            setResult(RESULT_CANCELED, answer);
        } else if (current == Outcome.ERROR) {
            answer.putExtra(EXTRA_ERROR, "Login failed: the server did not answer");
            setResult(RESULT_OK, answer);
        } else {
            Set<String> asked = new HashSet<>();
            ArrayList<String> requested = getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS);
            if (requested != null) {
                asked.addAll(requested);
            }
            AccessToken token = AccessToken.getCurrentAccessToken();
            if (token != null) {
                asked.addAll(token.getPermissions());
            }
            asked.retainAll(AccessToken.grantedByUser());
            answer.putStringArrayListExtra(EXTRA_GRANTED, new ArrayList<>(asked));
            setResult(RESULT_OK, answer);
        }
        finish();
    }
}
