// Stand-in for the engine's server address check (com.netease.nrtc.utility.UrlUtils): an address the app gives is
// taken when it is an http or https URL with a host.
package com.netease.nrtc.utility;

import android.net.Uri;

public final class UrlUtils {

    private UrlUtils() {
    }

    public static void init() {
    }

    public static boolean isValid(String url) {
        if (url == null || url.isEmpty()) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) && uri.getHost() != null
                && !uri.getHost().isEmpty();
    }
}
