/*
 * Searches an Amazon store for a title and returns the first result's heading, cleaned by
 * CommonUtils.cleanTitle, under the key "title". The store is picked from a country code, the
 * result page is fetched through HttpFetcher, and the title is taken from the HTML with a regular
 * expression.
 */
package de.dorretra.titlelookup;

import android.util.Log;

import de.dorretra.common.CommonUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AmazonLookup {

    public static String germanyCode = "DE";
    public static String usCode = "us";
    public static String ukCode = "GB";

    private static final Pattern titlePattern = Pattern.compile("<h2 class=\"a-size-medium s-inline s-access-title a-text-normal\">([^\\\"]+)</h2></a>");
    private static final Pattern fontPattern = Pattern.compile("<font face[^>]+><b>([^<]+)");
    private static final Pattern imdbPattern = Pattern.compile("http\\://www\\.imdb\\.com/Title\\?([0-9]*)");

    public static HashMap<String, String> searchTitle(String title, String countryCode) throws UnsupportedEncodingException {
        // Codes are compared case-sensitively with "DE" and "GB"; any other code, including
        // usCode, keeps the amazon.com address.
        String url = "http://www.amazon.com/s?ie=UTF8&keywords=" + URLEncoder.encode(title, "UTF-8");
        if (germanyCode.equals(countryCode)) {
            url = "http://www.amazon.de/s?ie=UTF8&keywords=" + URLEncoder.encode(title, "UTF-8");
        } else if (ukCode.equals(countryCode)) {
            url = "http://www.amazon.co.uk/s?ie=UTF8&keywords=" + URLEncoder.encode(title, "UTF-8");
        }
        String buffer = HttpFetcher.fetch(url);

        Matcher matchTitle = titlePattern.matcher(buffer);

        HashMap<String, String> details = new HashMap<String, String>();
        // Only the first matching heading is used; with no match, or the empty text HttpFetcher
        // gives for a non-200 status, the map is returned empty.
        if (matchTitle.find()) {
            String cleanedTitle = CommonUtils.cleanTitle(matchTitle.group(1));
            Log.v("BarcodeScan mit Titelegebnis :", cleanedTitle);
            details.put("title", cleanedTitle);
        }
        return details;
    }
}
