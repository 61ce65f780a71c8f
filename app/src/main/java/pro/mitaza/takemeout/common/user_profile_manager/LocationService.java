/*
 * Obtains the device location and stores it in UserProfileManager through one shared instance.
 * startLocationUpdates checks permissions and provider state, registers the GPS and network
 * listeners on the main looper, and schedules a GetLastLocation task for 10 seconds later. A
 * listener fix or that task, whichever comes first, delivers to locationResult, and the shared
 * timer and fallbackTask stop the other. When both providers are off it may show an error message
 * instead. getBestLastLocation is a separate, synchronous query over cached last-known fixes.
 */
package pro.mitaza.takemeout.common.user_profile_manager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import pro.mitaza.takemeout.R;
import pro.mitaza.takemeout.common.Constant;
import pro.mitaza.takemeout.common.utils.helper.UtilityClass;

public class LocationService {

    public LocationManager locationManager;
    /**
     * Latest results of isProviderEnabled, shared by startLocationUpdates, getBestLastLocation and
     * GetLastLocation. If a check throws, the previous value is kept, which is false on a fresh
     * instance.
     */
    private boolean gpsEnabled, networkEnabled;
    public Timer timer;
    /**
     * toastShown and retryCount together throttle the location error message; the trace is in
     * startLocationUpdates.
     */
    private boolean toastShown = false;
    private int retryCount = 0;
    private LocationResult locationResult;
    /**
     * The pending fallback task. It is volatile because listener callbacks on the main looper read
     * it, and they may run on a different thread from the one that scheduled it. Its cancel()
     * result decides whether a listener fix is delivered.
     */
    private volatile TimerTask fallbackTask;

    private static LocationService instance;

    /**
     * The first call builds the instance and starts updates. Later calls retry
     * startLocationUpdates only when the last provider check found both GPS and network off, so an
     * instance with a provider on is returned unchanged. On later calls the context and activity
     * are used only for that retry.
     */
    public static LocationService getInstance(final Context context, WeakReference<Activity> weakReference) {

        if (instance == null) {

            instance = new LocationService(context, weakReference);

        } else {

            if (!instance.networkEnabled && !instance.gpsEnabled) {

                if (instance.timer != null) {

                    // Stops any fallback left from an earlier attempt before retrying.
                    instance.timer.cancel();
                }

                instance.startLocationUpdates(context, weakReference);
            }
        }

        return instance;
    }

    private LocationService(final Context context, WeakReference<Activity> weakReference) {

        // Every delivery is tracked, including a null from the fallback; only a non-null location
        // is stored in the profile.
        locationResult = new LocationResult() {

            @Override
            public void onLocationReceived(Location location) {

                UtilityClass.trackUserAction(context, Constant.locRetrieved);

                if(location != null) {
                    
                    UserProfileManager.getInstance().setLocation(location);
                }
            }
        };

        startLocationUpdates(context, weakReference);
    }

    private void startLocationUpdates(final Context context, WeakReference<Activity> weakReference) {

        // A null context ends the attempt and leaves the provider flags unchanged, so a later
        // getInstance call can retry.
        if (context == null) {

            return;
        }

        // On API 23+ the attempt stops silently when neither fine nor coarse location is granted;
        // either one is enough to continue. No permission is requested here; getBestLastLocation
        // does that.
        if (Build.VERSION.SDK_INT >= 23 &&
                ContextCompat.checkSelfPermission(context,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            return;
        }

        if (locationManager == null) {

            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }

        try {

            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        } catch (Exception ex) {

            UtilityClass.trackUserAction(context, Constant.locGpsProviderNotEnabled);
        }

        try {

            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        } catch (Exception ex) {

            UtilityClass.trackUserAction(context, Constant.locNetworkProviderNotEnabled);
        }

        if (!networkEnabled && !gpsEnabled) {

            UtilityClass.trackUserAction(context, Constant.locGpsAndNtwNotEnabled);

            // The message is considered only while the stored display coordinates equal this fixed
            // pair exactly (compared with ==), so any other stored location suppresses it.
            if (UserProfileManager.getInstance().getDisplayLatitude() == 51.507198333740234 &&
                    UserProfileManager.getInstance().getDisplayLongitude() == -0.1274999976158142) {

                // The message is shown again only after five further attempts
                if (retryCount == 5) {

                    retryCount = 0;
                    toastShown = false;
                }

                // Trace: call 1 shows the message; calls 2 to 6 raise retryCount from 1 to 5; call
                // 7 sees 5, resets both fields and shows it again. The message therefore appears
                // on every sixth blocked attempt.
                if (!toastShown) {

                    // Prefers the live activity for the message and falls back to the context when
                    // the activity is gone; toastShown is set only when one of them was used.
                    if (weakReference != null && weakReference.get() != null) {

                        UtilityClass.showMessageAndGetDuration(weakReference.get(), context.getString(R.string.err_msg_location));
                        toastShown = true;

                    } else {

                        if (context != null) {

                            UtilityClass.showMessageAndGetDuration(context, context.getString(R.string.err_msg_location));
                            toastShown = true;
                        }
                    }

                } else {

                    retryCount++;
                }
            }

        } else {

            try {

                if (networkEnabled) {

                    if (locationManager != null) {

                        // Registers with zero minimum time and distance, so the main looper
                        // receives every update until the listener is removed. The cached network
                        // fix is stored at once, before any update arrives.
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, networkListener, Looper.getMainLooper());
                        UserProfileManager.getInstance().setLocation(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
                    }
                }

                // GPS is handled after network, so when both are enabled the GPS last-known value
                // is the one passed to setLocation last.
                if (gpsEnabled) {

                    if (locationManager != null) {

                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener, Looper.getMainLooper());
                        UserProfileManager.getInstance().setLocation(locationManager.getLastKnownLocation((LocationManager.GPS_PROVIDER)));
                    }
                }

                // A previous Timer is cancelled so only the newest fallback can fire; a cancelled
                // Timer cannot schedule again, hence the new one.
                if (timer != null) {

                    timer.cancel();
                }

                timer = new Timer();
                fallbackTask = new GetLastLocation();
                // After 10000 ms GetLastLocation runs on the timer's own thread, unless a listener
                // fix cancels it first.
                timer.schedule(fallbackTask, 10000);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns a cached last-known fix without waiting for updates. It returns null when the
     * activity is gone, or on API 23+ without either location permission after requesting both
     * with code 21. Otherwise a GPS fix wins, then a network fix, then the most accurate fix of
     * any enabled provider.
     */
    public Location getBestLastLocation(Context context, WeakReference<Activity> reference) {

        if (reference.get() == null) {

            return null;
        }

        if (Build.VERSION.SDK_INT >= 23 &&
                ContextCompat.checkSelfPermission(context,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            try {

                if (reference.get() != null) {

                    ActivityCompat.requestPermissions(reference.get(),
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION},
                            21);
                }

            } catch (Exception ex) {

                ex.printStackTrace();
            }

            return null;
        }

        if (locationManager == null) {

            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }

        try {

            // Refreshes the shared flags. This also changes what a later GetLastLocation run reads
            // and whether getInstance retries.
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        } catch (Exception ex) {

            UtilityClass.trackUserAction(context, Constant.locGpsProviderNotEnabled);
        }

        try {

            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        } catch (Exception ex) {

            UtilityClass.trackUserAction(context, Constant.locNetworkProviderNotEnabled);
        }

        Location currentBestLocation = null;

        if (gpsEnabled) {

            currentBestLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

            if (currentBestLocation != null) {

                return currentBestLocation;
            }
        }

        if (networkEnabled) {

            currentBestLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            if (currentBestLocation != null) {

                return currentBestLocation;
            }
        }

        // Reached only when neither GPS nor network gave a fix, so currentBestLocation starts
        // null. getAccuracy is a radius in meters, so the smallest wins: fixes with accuracy 30
        // and 12 leave the 12 one.
        List<String> matchingProviders = locationManager.getProviders(true);

        for (String locProvider : matchingProviders) {

            Location loc = locationManager.getLastKnownLocation(locProvider);

            if (loc != null) {

                if (currentBestLocation == null || loc.getAccuracy() < currentBestLocation.getAccuracy()) {

                    currentBestLocation = loc;
                }
            }
        }

        // Null when no enabled provider holds a fix.
        return currentBestLocation;
    }

    /**
     * The first fix after scheduling cancels the timer and then fallbackTask. TimerTask.cancel
     * returns false once the task has run or the other listener already cancelled it, so in those
     * cases this fix returns early without delivering.
     */
    LocationListener gpsListener = new LocationListener() {

        public void onLocationChanged(Location location) {

            // Cancelling the timer first means no fallback starts after this point. A run already
            // in progress is not interrupted; the cancel check below detects it.
            timer.cancel();
            TimerTask task = fallbackTask;
            if (task != null && !task.cancel()) {
                return;
            }
            locationResult.onLocationReceived(location);

            try {
                // Removes both registrations so no further fixes arrive. A SecurityException from
                // a revoked permission is ignored.
                locationManager.removeUpdates(this);
                locationManager.removeUpdates(networkListener);

            } catch (SecurityException ex) {

            }
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    LocationListener networkListener = new LocationListener() {

        public void onLocationChanged(Location location) {

            // Same sequence as gpsListener, with the two listeners swapped.
            timer.cancel();
            TimerTask task = fallbackTask;
            if (task != null && !task.cancel()) {
                return;
            }
            locationResult.onLocationReceived(location);

            try {

                locationManager.removeUpdates(this);
                locationManager.removeUpdates(gpsListener);

            } catch (SecurityException ex) {

            }
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    /**
     * Fallback when no listener fix arrives within the delay: it stops both listeners and delivers
     * the cached fix of the enabled providers, or null when neither has one. It runs on the Timer
     * thread, so locationResult is called off the main thread here.
     */
    class GetLastLocation extends TimerTask {

        @Override
        public void run() {

            Location locGps = null, locNetwork = null;

            try {

                // Listeners are removed first so no further updates arrive after this run.
                locationManager.removeUpdates(gpsListener);
                locationManager.removeUpdates(networkListener);

                if (gpsEnabled) {

                    locGps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }

                if (networkEnabled) {

                    locNetwork = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }

            } catch (SecurityException ex) {

                // A SecurityException drops the network result, but a GPS fix read before the
                // failure is still used.
                locNetwork = null;

            }

            if (locGps != null && locNetwork != null) {

                // The newer fix by getTime wins, and on equal times the network fix is used.
                // Example: GPS at 1000 ms and network at 4000 ms delivers the network fix.
                if (locGps.getTime() > locNetwork.getTime()) {

                    locationResult.onLocationReceived(locGps);

                } else {

                    locationResult.onLocationReceived(locNetwork);
                }

                return;
            }

            if (locGps != null) {

                locationResult.onLocationReceived(locGps);
                return;
            }
            if (locNetwork != null) {

                locationResult.onLocationReceived(locNetwork);
                return;
            }
            // Null still reaches the callback, which tracks the event but stores nothing.
            locationResult.onLocationReceived(null);
        }
    }

    /**
     * Callback that receives a delivered location; the constructor supplies the one used here.
     */
    public static abstract class LocationResult {
        public abstract void onLocationReceived(Location location);
    }
}
