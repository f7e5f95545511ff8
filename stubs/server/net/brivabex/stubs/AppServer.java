/*
 * Stand-in for the app's own backend server: remote config (POST /rest/v1/remoteconfig) and
 * update check (GET /rest/v1/application/update), answered from remote-config.json and
 * releases.json in a data directory (stubs/data by default).
 */
package net.brivabex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.brivabex.crypto.PbeCipher;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Serves on the loopback address at the given port; counts the requests per path for tests.
 */
public class AppServer {

    public static final String REMOTE_CONFIG_PATH = "/rest/v1/remoteconfig";
    public static final String UPDATE_PATH = "/rest/v1/application/update";

    /** "Android; packageName/name;versionName/versionCode" */
    private static final Pattern USER_AGENT = Pattern.compile("[^;]*; ([^/;]+)/[^;]*;[^/]*/(\\d+)");

    private final int port;
    private final File dataDir;
    private final Map<String, Integer> requestCounts = new HashMap<String, Integer>();
    private HttpServer server;

    public AppServer(int port) {
        this(port, defaultDataDir());
    }

    public AppServer(int port, File dataDir) {
        this.port = port;
        this.dataDir = dataDir;
    }

    /** stubs/data in the first folder holding it, going up from the working directory. */
    public static File defaultDataDir() {
        for (File dir = new File(System.getProperty("user.dir")).getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File data = new File(dir, "stubs/data");
            if (data.isDirectory()) {
                return data;
            }
        }
        throw new IllegalStateException("no stubs/data above " + System.getProperty("user.dir"));
    }

    /** One of the app's string settings (src/main/res/values/strings.xml), e.g. app_server_lib_port. */
    public static String setting(String name) throws Exception {
        File strings = new File(defaultDataDir(), "../../src/main/res/values/strings.xml");
        NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(strings).getElementsByTagName("string");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element element = (Element) nodes.item(i);
            if (name.equals(element.getAttribute("name"))) {
                return element.getTextContent();
            }
        }
        throw new IllegalArgumentException("no setting " + name);
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Requests received for the path (e.g. REMOTE_CONFIG_PATH), answered or not. */
    public synchronized int getRequestCount(String path) {
        Integer count = requestCounts.get(path);
        return count == null ? 0 : count;
    }

    private synchronized void count(String path) {
        requestCounts.put(path, getRequestCount(path) + 1);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        count(path);
        int status = 200;
        String answer;
        try {
            Matcher agent = USER_AGENT.matcher(String.valueOf(exchange.getRequestHeaders().getFirst("x-user-agent")));
            if (!agent.matches()) {
                throw new IllegalArgumentException("bad x-user-agent");
            }
            if (path.equals(REMOTE_CONFIG_PATH) && method.equals("POST")) {
                answer = remoteConfig(agent.group(1), new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            } else if (path.equals(UPDATE_PATH) && method.equals("GET")) {
                answer = update(agent.group(1), Integer.parseInt(agent.group(2)));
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

    private String remoteConfig(String packageName, String body) throws Exception {
        JSONObject request = new JSONObject(body);
        byte[] salt = Base64.getMimeDecoder().decode(request.getString("iv"));
        PbeCipher cipher = new PbeCipher(PbeCipher.shuffle(packageName), salt);
        byte[] device = Base64.getMimeDecoder().decode(request.getString("device"));
        if (!new JSONObject(cipher.decrypt(device)).has("deviceId")) {
            throw new IllegalArgumentException("no deviceId");
        }
        String config = new JSONObject(readData("remote-config.json")).toString();
        return new JSONObject().put("content", Base64.getEncoder().encodeToString(cipher.encrypt(config))).toString();
    }

    private String update(String packageName, int versionCode) throws Exception {
        JSONArray releases = new JSONArray(readData("releases.json"));
        JSONObject newest = null;
        for (int i = 0; i < releases.length(); i++) {
            JSONObject release = releases.getJSONObject(i);
            if (packageName.equals(release.getString("packageName"))
                    && (newest == null || release.getInt("versionCode") > newest.getInt("versionCode"))) {
                newest = release;
            }
        }
        JSONObject answer = new JSONObject();
        if (newest != null && newest.getInt("versionCode") > versionCode) {
            answer.put("application", newest);
        }
        return answer.toString();
    }

    private String readData(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** java net.brivabex.stubs.AppServer [port [dataDir]] (defaults 18080, stubs/data). */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        File dataDir = args.length > 1 ? new File(args[1]) : defaultDataDir();
        new AppServer(port, dataDir).start();
        System.out.println("AppServer on " + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port + " with " + dataDir);
    }
}
