/*
 * Splits an address into a map of its query parameters: the text after the first '?' up to any
 * '#', split at '&', with each pair split at its first '='. Returns an empty map for null or for
 * an address without '?'.
 */
package com.syviria.oldapp.dreambook.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The parameters of an address ("...?a=1&b=2") as a map; names and values are URL-decoded.
 */
public class URLParse {

    public static Map<String, String> URLRequest(String url) {
        Map<String, String> params = new HashMap<String, String>();
        if (url == null) {
            return params;
        }
        int start = url.indexOf('?');
        String query = start >= 0 ? url.substring(start + 1) : "";
        int fragment = query.indexOf('#');
        if (fragment >= 0) {
            query = query.substring(0, fragment);
        }
        for (String pair : query.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            // A pair without '=' maps its name to "". A later duplicate name overwrites the
            // earlier value, so "?a=1&a=2" gives a=2.
            String name = eq >= 0 ? pair.substring(0, eq) : pair;
            String value = eq >= 0 ? pair.substring(eq + 1) : "";
            params.put(decode(name), decode(value));
        }
        return params;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }
}
