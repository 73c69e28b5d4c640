/*
 * Tracks connectivity and publishes two Rx streams: network availability events from a
 * ConnectivityManager callback, and whether image loading should be limited. The limit is
 * recomputed on network changes, Data Saver changes and manual toggles. A connection counts as
 * automatic when it is Wi-Fi or a listed fast mobile type and the user's connection preference is
 * AUTOMATIC. That answer is cached for one second and forces FAST and no image limit. Construction
 * registers the callback and the receiver.
 */
package fi.lanvivia.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.facebook.network.connectionclass.ConnectionClassManager;

import fi.lanvivia.api.MALConnectionType;
import fi.lanvivia.preferences.PreferenceManager;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;
import rx.subjects.BehaviorSubject;

/**
 * Utils class for getting network data
 */
public class NetworkUtils {

    /**
     * NO_LIMIT for unmetered networks, DATA_SAVER when the system restricts background data on a
     * metered network, METERED otherwise.
     */
    public enum ConnectionLimit {
        NO_LIMIT,
        METERED,
        DATA_SAVER
    }

    private final ConnectivityManager connectivityManager;
    private final PreferenceManager preferenceManager;

    /**
     * Publish semantics: subscribers see only later events, and serialization keeps concurrent
     * onNext calls from the callback thread and other threads in order.
     */
    private final Subject<Boolean, Boolean> networkAvailableSubject = new SerializedSubject<>(PublishSubject.create());
    /**
     * Behavior semantics: a new subscriber immediately gets the last computed limit, which the
     * constructor supplies first.
     */
    private final Subject<Boolean, Boolean> limitImageLoadingSubject = new SerializedSubject<>(BehaviorSubject.create());
    /**
     * Time of the last automatic-connection check in milliseconds; 0 forces the next check to
     * query the system.
     */
    private long lastCheckTime;
    private boolean automaticConnection;

    private boolean manualLimitImages = false;
    private boolean refreshPending = false;

    /**
     * preferenceManager must be assigned before updateImageLimit runs, because it reads the
     * connection preference through checkAutomaticConnection.
     */
    public NetworkUtils(Context context, PreferenceManager preferenceManager) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.preferenceManager = preferenceManager;
        registerNetworkCallback();
        updateImageLimit();

        // On Android N and later, Data Saver toggles arrive as this broadcast, and the receiver
        // recomputes the image limit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            IntentFilter filter = new IntentFilter(ConnectivityManager.ACTION_RESTRICT_BACKGROUND_CHANGED);
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    updateImageLimit();
                }
            };
            context.registerReceiver(receiver, filter);
        }
    }

    private void resetConnectionCache() {
        // Invalidates the one-second cache so updateImageLimit sees the changed network, then
        // reports the network as available.
        lastCheckTime = 0;
        updateImageLimit();
        networkAvailableSubject.onNext(true);
    }

    private boolean checkAutomaticConnection() {
        // Example: calls at 5000 and 5800 ms share one query, while a call at 6100 ms queries
        // again because 1100 > 1000.
        if (System.currentTimeMillis() - lastCheckTime > 1000) {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            automaticConnection = info != null && info.isConnected() &&
                    isAutomaticNetwork(info.getType(), info.getSubtype()) &&
                    preferenceManager.getMalConnectionType() == MALConnectionType.AUTOMATIC;
            lastCheckTime = System.currentTimeMillis();
        }
        return automaticConnection;
    }

    private void registerNetworkCallback() {
        NetworkRequest request = new NetworkRequest.Builder().build();

        ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // A newly available network clears the pending refresh flag before subscribers
                // hear about it.
                refreshPending = false;
                networkAvailableSubject.onNext(true);
            }

            @Override
            public void onLost(Network network) {
                networkAvailableSubject.onNext(false);
            }

            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                resetConnectionCache();
            }

            @Override
            public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
                resetConnectionCache();
            }
        };

        connectivityManager.registerNetworkCallback(request, callback);
    }

    public void updateImageLimit() {
        // Limits images only when no manual flag is set, the connection isn't automatic, and
        // either Data Saver is on or the bandwidth is poor. For example, a metered mobile network
        // with Data Saver on and a non-automatic preference gives true.
        boolean limitImageLoading = !manualLimitImages && !checkAutomaticConnection() &&
                (getConnectionLimit() == ConnectionLimit.DATA_SAVER ||
                        getConnectionType() == MALConnectionType.SLOW);
        limitImageLoadingSubject.onNext(limitImageLoading);
    }

    public void setManualLimitImages(boolean value) {
        manualLimitImages = value;
        updateImageLimit();
    }

    public ConnectionLimit getConnectionLimit() {
        if (!connectivityManager.isActiveNetworkMetered()) {
            return ConnectionLimit.NO_LIMIT;
        } else {
            // Before Android N there is no Data Saver status, so a metered network is simply
            // METERED; whitelisted apps and unknown statuses are also METERED.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                return ConnectionLimit.METERED;
            } else {
                int status = connectivityManager.getRestrictBackgroundStatus();
                if (status == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_DISABLED ||
                        status == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_WHITELISTED) {
                    return ConnectionLimit.METERED;
                } else if (status == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED) {
                    return ConnectionLimit.DATA_SAVER;
                } else {
                    return ConnectionLimit.METERED;
                }
            }
        }
    }

    public MALConnectionType getConnectionType() {
        MALConnectionType type = preferenceManager.getMalConnectionType();
        // Automatic connections are always FAST; otherwise the measured bandwidth maps MODERATE to
        // MEDIUM, POOR to SLOW, and every other quality, including unknown, to FAST.
        if (checkAutomaticConnection()) {
            return MALConnectionType.FAST;
        } else {
            switch (ConnectionClassManager.getInstance().getCurrentBandwidthQuality()) {
                case MODERATE:
                    return MALConnectionType.MEDIUM;
                case POOR:
                    return MALConnectionType.SLOW;
                default:
                    return MALConnectionType.FAST;
            }
        }
    }

    public Observable<Boolean> getLimitImageLoading() {
        return limitImageLoadingSubject;
    }

    public int getActiveNetworkType() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // -1 when there is no active network.
        return info != null ? info.getType() : -1;
    }

    public Subject<Boolean, Boolean> getNetworkAvailableSubject() {
        return networkAvailableSubject;
    }

    public boolean isNetworkConnected() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean isRefreshPending() {
        return refreshPending;
    }

    public boolean isRoaming() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.isRoaming();
    }

    public void setRefreshPending(boolean refreshPending) {
        this.refreshPending = refreshPending;
    }

    private boolean isAutomaticNetwork(int type, int subType) {
        // Wi-Fi always qualifies; mobile qualifies only for the listed 3G and LTE subtypes, so
        // EDGE or GPRS return false, as does every other network type.
        if (type == ConnectivityManager.TYPE_WIFI) {
            return true;
        } else if (type == ConnectivityManager.TYPE_MOBILE) {
            switch (subType) {
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_LTE:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    return true;
                default:
                    return false;
            }
        }
        return false;
    }
}
