/*
 * Looks up a film on ofdb.de by barcode in two fetches: an EAN search page supplies the first film
 * link, then that film's page supplies the title and an IMDb id. Results come back as a map with
 * "title" and "imdb_id" keys, or null when the search finds no film.
 */
package de.dorretra.titlelookup;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class OfdbLookup {

    private static final Pattern linkPattern = Pattern.compile("<a href=\\\"film/([0-9]+,[^\\\"]+)\\\"");
    private static final Pattern fontPattern = Pattern.compile("<font face[^>]+><b>([^<]+)");
    private static final Pattern imdbPattern = Pattern.compile("http\\://www\\.imdb\\.com/Title\\?([0-9]*)");

    public static HashMap<String, String> searchTitle(String barcode) throws UnsupportedEncodingException {
        // A null barcode is searched as "0".
        String buffer = HttpFetcher.fetch("http://www.ofdb.de/view.php?page=suchergebnis&Kat=EAN&SText=" + URLEncoder.encode(StringUtils.defaultString(barcode, "0"), "UTF-8"));

        Matcher matchLink = linkPattern.matcher(buffer);

        HashMap<String, String> details = null;
        // Returns null rather than an empty map when no film link is found, so callers must check
        // for null.
        if (matchLink.find()) {
            details = fetchMovieData(matchLink.group(1));
            Log.v("BarcodeScan mit Titelegebnis :", "" );
        } else {
            Log.v("barcodescan", "BarcodeScan hat keinen Titel ermitteln können");
        }
        return details;
    }

    /**
     * Fetches the film page for a path such as "123,Name" from the search result.
     */
    private static HashMap<String, String> fetchMovieData(String filmPath) throws UnsupportedEncodingException {
        String buffer = HttpFetcher.fetch("http://www.ofdb.de/film/" + URLEncoder.encode(filmPath, "UTF-8"));

        Matcher matchTitle = fontPattern.matcher(buffer);
        Matcher matchIMDB = imdbPattern.matcher(buffer);

        HashMap<String, String> details = new HashMap<String, String>();
        if (matchTitle.find()) {
            String imdb = "";

            String title = matchTitle.group(1);

            // Text is cut before the first "(" without trimming, so "Heat (Director's Cut)" is
            // stored as "Heat " with a trailing space.
            if (title.length() > 0) {
                title = StringUtils.substringBefore(title, "(");
                details.put("title", title);
                Log.v("getMovieData :", "Titel :" + title);
            }

            if (matchIMDB.find()) {
                imdb = "tt" + matchIMDB.group(1);
            }
            // imdb_id is always put once a title match exists, as "" when the page has no IMDb
            // link, otherwise "tt" followed by the digits.
            details.put("imdb_id", imdb);
            Log.v("getMovieData :", "ImdbId :" + imdb);
        }
        return details;
    }
}
