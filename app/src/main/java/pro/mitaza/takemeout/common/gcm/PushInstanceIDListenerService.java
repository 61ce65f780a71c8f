/*
 * Starts RegistrationIntentService whenever the Instance ID token is refreshed, so a new token is
 * fetched, stored and subscribed to topics.
 */
package pro.mitaza.takemeout.common.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class PushInstanceIDListenerService extends InstanceIDListenerService {
    @Override
    public void onTokenRefresh() {
        // Fetch the updated Instance ID token.
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}
