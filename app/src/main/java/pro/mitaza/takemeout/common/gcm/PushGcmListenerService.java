/*
 * Receives GCM downstream messages and rebroadcasts each message's data locally under the action
 * "pushNotificationListener", which in-app screens can register for. The MyLifecycleHandler
 * suspended flag is set before the broadcast and cleared again only when no local receiver
 * matched, so it stays set whenever a screen took the message.
 */
package pro.mitaza.takemeout.common.gcm;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GcmListenerService;

import pro.mitaza.takemeout.common.utils.helper.MyLifecycleHandler;

public class PushGcmListenerService extends GcmListenerService {

    @Override
    public void onMessageReceived(String from, Bundle data) {
        super.onMessageReceived(from, data);
        // tell GcmBroadcastReceiver not to start NotificationService for this message
        MyLifecycleHandler.setSuspended(true);

        Intent intent = new Intent("pushNotificationListener");
        intent.putExtras(data);

        // no local receiver took it, so let GcmBroadcastReceiver handle it
         if (!LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent)){
             MyLifecycleHandler.setSuspended(false);
         }

    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onMessageSent(String msgId) {
        super.onMessageSent(msgId);
    }

}
