/* Stand-in for Google Cloud Messaging's GcmListenerService (not served). */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;

/**
 * Started with a push message as the intent's extras ("from" = the sender, the rest = the
 * message's data), as the push service starts it: a "deleted_messages" message_type goes to
 * onDeletedMessages, "send_event" to onMessageSent with google.message_id, anything else to
 * onMessageReceived with the data alone.
 */
public abstract class GcmListenerService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent != null && intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
        String messageType = extras.getString("message_type");
        if ("deleted_messages".equals(messageType)) {
            onDeletedMessages();
        } else if ("send_event".equals(messageType)) {
            onMessageSent(extras.getString("google.message_id"));
        } else {
            String from = extras.getString("from");
            extras.remove("from");
            extras.remove("message_type");
            for (String key : new ArrayList<>(extras.keySet())) {
                if (key.startsWith("google.")) {
                    extras.remove(key);
                }
            }
            onMessageReceived(from, extras);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(String from, Bundle data) {
    }

    public void onDeletedMessages() {
    }

    public void onMessageSent(String msgId) {
    }
}
