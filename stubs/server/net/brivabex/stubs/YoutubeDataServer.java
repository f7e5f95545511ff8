/*
 * Stand-in for the YouTube Data API v3 search endpoint (GET /youtube/v3/search), answered from
 * youtube-catalogue.json in a data directory (stubs/data by default).
 */
package net.brivabex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Serves on the loopback address at the given port; counts the requests per path for tests.
 * A video matches when every query word is a word of its title or keywords (case-insensitive).
 */
public class YoutubeDataServer {

    public static final String SEARCH_PATH = "/youtube/v3/search";

    private final int port;
    private final File dataDir;
    private final Map<String, Integer> requestCounts = new HashMap<String, Integer>();
    private HttpServer server;

    public YoutubeDataServer(int port) {
        this(port, AppServer.defaultDataDir());
    }

    public YoutubeDataServer(int port, File dataDir) {
        this.port = port;
        this.dataDir = dataDir;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Requests received for the path (e.g. SEARCH_PATH), answered or not. */
    public synchronized int getRequestCount(String path) {
        Integer count = requestCounts.get(path);
        return count == null ? 0 : count;
    }

    private synchronized void count(String path) {
        requestCounts.put(path, getRequestCount(path) + 1);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        count(path);
        int status = 200;
        String answer;
        try {
            if (path.equals(SEARCH_PATH) && exchange.getRequestMethod().equals("GET")) {
                answer = search(parseQuery(exchange.getRequestURI().getRawQuery()));
            } else {
                status = 404;
                answer = "{}";
            }
        } catch (Exception e) {
            status = 400;
            answer = "{\"error\":" + JSONObject.quote(String.valueOf(e)) + "}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private String search(Map<String, String> params) throws Exception {
        Set<String> queryWords = words(params.containsKey("q") ? params.get("q") : "");
        int maxResults = params.containsKey("maxResults") ? Integer.parseInt(params.get("maxResults")) : 5;
        JSONArray catalogue = new JSONArray(new String(
                Files.readAllBytes(new File(dataDir, "youtube-catalogue.json").toPath()), StandardCharsets.UTF_8));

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

    /** java net.brivabex.stubs.YoutubeDataServer [port [dataDir]] (defaults 18081, stubs/data). */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18081;
        File dataDir = args.length > 1 ? new File(args[1]) : AppServer.defaultDataDir();
        new YoutubeDataServer(port, dataDir).start();
        System.out.println("YoutubeDataServer on " + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port + " with " + dataDir);
    }
}
