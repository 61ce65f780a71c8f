package pro.mitaza.takemeout.common.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import pro.mitaza.takemeout.common.utils.helper.MyLifecycleHandler;

/**
 * Redirects each incoming GCM push to NotificationService, unless PushGcmListenerService has
 * already handed this push to an in-app listener.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Suspended means a local listener took this push. Skip the service once and clear the
        // flag so the next push is handled.
        if (!MyLifecycleHandler.getSuspended()) {
            try {
                // hand the push over to NotificationService
                startWakefulService(context, (intent.setComponent(new ComponentName(context.getPackageName(), NotificationService.class.getName()))));
            }catch (RuntimeException e){

            }
        } else {
            MyLifecycleHandler.setSuspended(false);
        }
        // Reported as handled whether or not the service started.
        setResultCode(Activity.RESULT_OK);
    }
}
