/*
 * Turns a URL's query string into a key-to-value map, discarding any '#' fragment.
 */
package com.belvezo.utils;

import java.util.HashMap;
import java.util.Map;

public class UrlParser {


    public static Map<String, String> parse(String urlString) {

        Map<String, String> map = new HashMap<>();
        String[] mapArray = urlString.split("#")[0].split("\\?");
        // Parses only when there is exactly one '?'. For example, "a?x=1&y" gives {x=1, y=""}.
        // Values are not URL-decoded, a later duplicate key overwrites an earlier one, and "k=a=b"
        // keeps only "a".
        if (mapArray.length == 2) {
            String[] parms = mapArray[1].split("&");
            for (String p : parms) {
                String[] pa = p.split("=");
                map.put(pa[0], pa.length > 1 ? pa[1] : "");
            }
        }
        return map;
    }
}
