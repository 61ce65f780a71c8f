/*
 * Fetches a GCM registration token on the IntentService worker thread, passes it to
 * UserProfileManager, and subscribes it to each topic in topics. It records success or failure in
 * the default SharedPreferences under sentTokenToServer. A local "registrationComplete" broadcast
 * is sent after both outcomes, so listeners must read that preference to learn which one happened.
 */
package pro.mitaza.takemeout.common.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;

import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    private static final String[] topics = {"global"};

    public RegistrationIntentService() {
        // TAG also names the IntentService worker thread.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String token = null;


        try {
            String projectID = "YOUR_GCM_SENDER_ID";

            InstanceID instanceID = InstanceID.getInstance(this);
            token = instanceID.getToken(projectID, "GCM", null);

            // Nested try: a failure storing the token is printed but does not stop topic
            // subscription or the success flag.
            try {
                UserProfileManager.getInstance().setPushToken(token);
            }catch (Exception e){
                e.printStackTrace();
            }

            // Subscribe to topic channels
            subscribeToTopics(token);

            sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
        }

        // Broadcast that registration has completed.
        Intent registrationComplete = new Intent("registrationComplete");
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }



    /**
     * Each topic is prefixed, e.g. "global" becomes "/topics/global". An IOException from any
     * subscription propagates to onHandleIntent and marks the registration failed.
     */
    private void subscribeToTopics(String token) throws java.io.IOException {
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (String topic : topics) {
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }
}
