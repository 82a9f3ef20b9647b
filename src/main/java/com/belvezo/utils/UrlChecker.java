package com.belvezo.utils;

import java.util.regex.Pattern;

/**
 * Tells whether a text is a web link that another app can open (http, https or ftp).
 */
public class UrlChecker {

    private static final Pattern URL = Pattern.compile(
            "^(https?|ftp)://[-a-z0-9+&@#/%?=~_|!:,.;]*[-a-z0-9+&@#/%=~_|]$", Pattern.CASE_INSENSITIVE);

    public static boolean isUrl(String text) {
        return text != null && URL.matcher(text).matches();
    }
}
