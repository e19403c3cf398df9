/*
 * Picks the package of a browser that can host Custom Tabs. It lists every app that opens http
 * links and probes each one for the Custom Tabs service. Among the apps that pass, the user's
 * default browser is preferred and the earliest listed one is the fallback. It is a static utility
 * with no state, so each call queries the PackageManager afresh.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds an installed browser that serves Custom Tabs.
 */
public class BrowserPackageResolver {

    private static final String ACTION_CUSTOM_TABS_CONNECTION = "android.support.customtabs.action.CustomTabsService";

    private BrowserPackageResolver() {
    }

    /**
     * Returns the default browser's package when it serves Custom Tabs, else the first other
     * browser that does, or null when none does.
     */
    public static String resolvePackageName(Context context) {
        PackageManager pm = context.getPackageManager();
        // The URL is only matched against apps that handle http views; nothing loads it.
        Intent activityIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));

        String defaultPackageName = null;
        // When no default is set, the match returned may not be a browser at all; its package then
        // fails the contains check below, and the first supporting browser wins.
        ResolveInfo defaultInfo = pm.resolveActivity(activityIntent, 0);
        if (defaultInfo != null && defaultInfo.activityInfo != null) {
            defaultPackageName = defaultInfo.activityInfo.packageName;
        }

        List<String> packagesSupportingCustomTabs = new ArrayList<>();
        for (ResolveInfo info : pm.queryIntentActivities(activityIntent, 0)) {
            if (info.activityInfo == null) {
                continue;
            }
            // Each candidate is probed for a service answering the Custom Tabs action, limited to
            // that one package by setPackage.
            Intent serviceIntent = new Intent();
            serviceIntent.setAction(ACTION_CUSTOM_TABS_CONNECTION);
            serviceIntent.setPackage(info.activityInfo.packageName);
            if (pm.resolveService(serviceIntent, 0) != null) {
                packagesSupportingCustomTabs.add(info.activityInfo.packageName);
            }
        }

        if (packagesSupportingCustomTabs.isEmpty()) {
            return null;
        }
        if (defaultPackageName != null && packagesSupportingCustomTabs.contains(defaultPackageName)) {
            return defaultPackageName;
        }
        // The order follows queryIntentActivities: with A and B supporting Custom Tabs and default
        // C not supporting them, A is returned.
        return packagesSupportingCustomTabs.get(0);
    }
}
