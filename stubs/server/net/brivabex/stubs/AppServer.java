/*
 * Stand-in for the app's own backend server: remote config (POST /rest/v1/remoteconfig) and
 * update check (GET /rest/v1/application/update), answered from remote-config.json and
 * releases.json in a data directory (stubs/data by default).
 * Serves HTTPS, with a certificate made at start.
 */
package net.brivabex.stubs;

import com.sun.net.httpserver.HttpExchange;

import net.brivabex.crypto.PbeCipher;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppServer extends StubServer {

    public static final String REMOTE_CONFIG_PATH = "/rest/v1/remoteconfig";
    public static final String UPDATE_PATH = "/rest/v1/application/update";

    /** "Android; packageName/name;versionName/versionCode" */
    private static final Pattern USER_AGENT = Pattern.compile("[^;]*; ([^/;]+)/[^;]*;[^/]*/(\\d+)");

    public AppServer(int port) {
        this(port, defaultDataDir());
    }

    public AppServer(int port, File dataDir) {
        super(port, dataDir);
    }

    @Override
    protected boolean https() {
        return true;
    }

    @Override
    protected String answer(HttpExchange exchange, String path) throws Exception {
        String method = exchange.getRequestMethod();
        Matcher agent = USER_AGENT.matcher(String.valueOf(exchange.getRequestHeaders().getFirst("x-user-agent")));
        if (!agent.matches()) {
            throw new IllegalArgumentException("bad x-user-agent");
        }
        if (path.equals(REMOTE_CONFIG_PATH) && method.equals("POST")) {
            return remoteConfig(agent.group(1), new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        } else if (path.equals(UPDATE_PATH) && method.equals("GET")) {
            return update(agent.group(1), Integer.parseInt(agent.group(2)));
        }
        return null;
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

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
