/*
 * Base of the stand-in servers (AppServer, YoutubeDataServer): a small HTTP server on the loopback
 * address answering JSON from the files of a data directory (stubs/data by default).
 */
package net.brivabex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Serves on the loopback address at the given port; counts the requests per path for tests.
 */
public abstract class StubServer {

    private final int port;
    protected final File dataDir;
    private final Map<String, Integer> requestCounts = new HashMap<String, Integer>();
    private HttpServer server;

    protected StubServer(int port, File dataDir) {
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

    /** Requests received for the path, answered or not. */
    public synchronized int getRequestCount(String path) {
        Integer count = requestCounts.get(path);
        return count == null ? 0 : count;
    }

    private synchronized void count(String path) {
        requestCounts.put(path, getRequestCount(path) + 1);
    }

    /** The JSON answer to a request, or null for a path or method it does not serve. */
    protected abstract String answer(HttpExchange exchange, String path) throws Exception;

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        count(path);
        int status = 200;
        String answer;
        try {
            answer = answer(exchange, path);
            if (answer == null) {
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

    protected String readData(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
    }
}
