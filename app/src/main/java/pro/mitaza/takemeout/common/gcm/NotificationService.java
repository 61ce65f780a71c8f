/*
 * Handles a push notification that may arrive while the app is in the background. A partial wake
 * lock keeps the CPU running while a background task reads the notification type and may open
 * SplashActivity. After a delay, a local broadcast hands the same extras to in-app listeners, and
 * then the service stops itself. onStartCommand stores the start intent in a field that PollTask
 * copies when it is constructed. The wake lock acquired in startPolling is released in onDestroy,
 * which follows stopSelf.
 */
package pro.mitaza.takemeout.common.gcm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;

import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;
import pro.mitaza.takemeout.ui.user.login.SplashActivity;

public class NotificationService extends Service {
    /**
     * Extra key set to true on the SplashActivity intent launched by checkAndNotify.
     */
    public static String WAKE_UP_EXTRA = "WAKEUPBYNOTIFICAOTN";
    private Intent intent;
    private PowerManager.WakeLock wakeLock;

    private void startPolling(Intent intent) {
        this.intent = intent;
        PowerManager.WakeLock wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "NOTIFICATION_SERVICE");
        // The new lock is created before the old one is released. A second start while a poll is
        // pending swaps the field, so the older lock is released here and onDestroy releases the
        // latest one.
        if (this.wakeLock != null && this.wakeLock.isHeld()) {
            this.wakeLock.release();
        }
        this.wakeLock = wakeLock;
        wakeLock.acquire();
        // With no active network nothing is polled; stopSelf leads to onDestroy, which releases
        // the lock just acquired.
        if (((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo() == null) {
            stopSelf();
        } else {
            new PollTask().execute();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startPolling(intent);
        // START_NOT_STICKY means that if the process is killed, the service is not recreated until
        // a new start command arrives.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.wakeLock.release();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private class PollTask extends AsyncTask<Void, Void, Void> {
        /**
         * Copied when the task is built on the main thread, so a later onStartCommand that
         * overwrites the service field does not change what this task reads.
         */
        private final Intent intent = NotificationService.this.intent;

        protected Void checkAndNotify(Void... params) {

            try{
                // notitype arrives as a string extra; a missing extra or non-numeric text throws
                // and lands in the catch, so nothing is opened. Example: "2" opens the app only if
                // new-message notifications are on, "6" opens it regardless of settings, and "4"
                // never does.
                int type = Integer.parseInt(intent.getExtras().getString("notitype"));
                UserProfileManager.getInstance().initManagers(getApplicationContext());
                if ((type == 1 && UserProfileManager.getInstance().getNewMatchesNotifications()) ||
                        (type == 2 && UserProfileManager.getInstance().getNewMessagesNotifications()) || (type == 5 && UserProfileManager.getInstance().getNewDatesConfirmationNotifications())||
                        (type == 3 && UserProfileManager.getInstance().getNewCreditNotifications()) || (type == 6)) {

                    // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a
                    // service context rather than from an activity.
                    Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(WAKE_UP_EXTRA, true);
                    startActivity(intent);
                }
            }catch (Exception e){
                e.printStackTrace();


            }
            return null;
        }

        protected void broadcastResult(Void result) {
            try {
                if (intent != null && intent.getExtras() != null) {
                    // Runs on the main thread (onPostExecute), so the Handler posts to the main
                    // looper. For 20000 ms the service stays started and the wake lock stays held;
                    // then the original extras are rebroadcast under the action
                    // PushGcmListenerService also uses, and the service stops.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            Intent intent2 = new Intent("pushNotificationListener");
                            intent2.putExtras(intent.getExtras());
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent2);
                            stopSelf();
                        }
                    }, 20000);
                } else {
                    stopSelf();
                }
            } catch (Exception e) {
                stopSelf();
                e.printStackTrace();
            }
        }

        /**
         * Overrides AsyncTask.doInBackground and runs on a worker thread; onPostExecute then calls
         * broadcastResult on the main thread.
         */
        protected Void doInBackground(Void... params) {
            return checkAndNotify(params);
        }

        protected void onPostExecute(Void aVoid) {
            broadcastResult(aVoid);
        }
    }
}
