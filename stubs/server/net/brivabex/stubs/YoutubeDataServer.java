/*
 * Stand-in for the YouTube Data API v3 search endpoint (GET /youtube/v3/search), answered from
 * youtube-catalogue.json in a data directory (stubs/data by default).
 */
package net.brivabex.stubs;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A video matches when every query word is a word of its title or keywords (case-insensitive).
 */
public class YoutubeDataServer extends StubServer {

    public static final String SEARCH_PATH = "/youtube/v3/search";

    public YoutubeDataServer(int port) {
        this(port, defaultDataDir());
    }

    public YoutubeDataServer(int port, File dataDir) {
        super(port, dataDir);
    }

    @Override
    protected String answer(HttpExchange exchange, String path) throws Exception {
        if (path.equals(SEARCH_PATH) && exchange.getRequestMethod().equals("GET")) {
            // Unlike the real API, no key or part parameter is required here, and other parameters
            // such as pageToken are ignored.
            return search(parseQuery(exchange.getRequestURI().getRawQuery()));
        }
        return null;
    }

    private String search(Map<String, String> params) throws Exception {
        Set<String> queryWords = words(params.containsKey("q") ? params.get("q") : "");
        // The real API rejects a maxResults outside 0 to 50, but here any integer is taken as the
        // page size.
        int maxResults = params.containsKey("maxResults") ? Integer.parseInt(params.get("maxResults")) : 5;
        JSONArray catalogue = new JSONArray(readData("youtube-catalogue.json"));

        JSONArray items = new JSONArray();
        int total = 0;
        for (int i = 0; i < catalogue.length(); i++) {
            JSONObject video = catalogue.getJSONObject(i);
            Set<String> videoWords = words(video.getString("title"));
            JSONArray keywords = video.getJSONArray("keywords");
            for (int k = 0; k < keywords.length(); k++) {
                videoWords.addAll(words(keywords.getString(k)));
            }
            if (!videoWords.containsAll(queryWords)) {
                continue;
            }
            total++;
            if (items.length() < maxResults) {
                // Each item carries only the video id, title and channel title, while real results
                // also carry fields such as etag, publishedAt, description and thumbnails.
                items.put(new JSONObject()
                        .put("kind", "youtube#searchResult")
                        .put("id", new JSONObject().put("kind", "youtube#video").put("videoId", video.getString("id")))
                        .put("snippet", new JSONObject()
                                .put("title", video.getString("title"))
                                .put("channelTitle", video.getString("channelTitle"))));
            }
        }
        return new JSONObject()
                .put("kind", "youtube#searchListResponse")
                .put("pageInfo", new JSONObject().put("totalResults", total).put("resultsPerPage", maxResults))
                .put("items", items)
                .toString();
    }

    private static Set<String> words(String text) {
        Set<String> words = new HashSet<String>(Arrays.asList(text.toLowerCase().split("[^\\p{L}\\p{N}]+")));
        words.remove("");
        return words;
    }

    /** First value of each query parameter. */
    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                if (!params.containsKey(name)) {
                    params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }
}
