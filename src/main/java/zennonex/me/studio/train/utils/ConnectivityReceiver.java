/*
 * Reports whether the active network is connected, using the application instance's connectivity
 * service. It answers false instead of failing when the application instance is missing, the
 * service is missing, or no network is active.
 */
package zennonex.me.studio.train.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import zennonex.me.studio.train.MitUtils.AdsGridServiceUtils.AppController;

/**
 * Tells whether the device has a connected network right now.
 */
public class ConnectivityReceiver {

    public static boolean isConnected() {
        AppController app = AppController.getInstance();
        if (app == null)
            return false;
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return false;
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so null is checked before
        // isConnected.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
