package com.renvatro.android.smartpanicsNG.helper;

import java.net.MalformedURLException;
import java.net.URL;

public class StringsHelper {

    /**
     * Removes every "name=value" pair called name from the query of url; the rest of the url is
     * kept as given. Throws when url is not a valid url.
     */
    public static String removeParameterFromQuery(String url, String name) throws MalformedURLException {
        String query = new URL(url).getQuery();
        if (query == null)
            return url;
        StringBuilder kept = new StringBuilder();
        for (String pair : query.split("&")) {
            if (!pair.split("=")[0].equals(name)) {
                kept.append(kept.length() == 0 ? "" : "&").append(pair);
            }
        }
        int start = url.indexOf('?');
        String rest = url.substring(start + 1 + query.length());
        return url.substring(0, start) + (kept.length() == 0 ? "" : "?" + kept) + rest;
    }
}
