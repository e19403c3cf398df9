/*
 * Classifies the active network as Wi-Fi (1), mobile (2), or anything else, including no network
 * (0). queryNetworkType maps the connectivity type to the codes held in the static fields, and
 * getConnectionType turns those codes back into the same literal numbers.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkTypeHelper {
    /**
     * Non-final statics that getConnectionType compares against, so the three values must stay
     * distinct.
     */
    private static int wifiType = 1;
    private static int mobileType = 2;
    private static int unknownType = 0;

    /**
     * internal network type query
     */
    private static int queryNetworkType(Context context) {
        // connectivity manager
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // network info
        NetworkInfo networkInfo = manager != null ? manager.getActiveNetworkInfo() : null;
        if (networkInfo != null) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
                return wifiType;
            else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
                return mobileType;
        }
        // Reached when there is no manager, no active network, or any connectivity type other than
        // Wi-Fi or mobile.
        return unknownType;
    }

    /**
     * public network type query
     */
    public static int getConnectionType(Context context) {
        int type = queryNetworkType(context);
        if (type == wifiType) {
            return 1;
        } else if (type == mobileType) {
            return 2;
        } else if (type == unknownType) {
            return 0;
        } else {
            // Reached only if queryNetworkType returns a code other than the three fields.
            return 0;
        }
    }
}
