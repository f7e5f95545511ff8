/*
 * Base of the stand-in servers (AppServer, YoutubeDataServer): a small HTTP server on the loopback
 * address answering JSON from the files of a data directory (stubs/data by default).
 * Over HTTPS, with a certificate made at start, when the subclass asks (AppServer does).
 */
package net.brivabex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Serves on the loopback address at the given port; counts the requests per path for tests.
 */
public abstract class StubServer {

    private static final String PASSWORD = "stubserver";
    private static SSLContext tls;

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

    /** Whether to serve over HTTPS instead of HTTP. */
    protected boolean https() {
        return false;
    }

    public void start() throws Exception {
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
        if (https()) {
            HttpsServer httpsServer = HttpsServer.create(address, 0);
            httpsServer.setHttpsConfigurator(new HttpsConfigurator(tls()));
            server = httpsServer;
        } else {
            server = HttpServer.create(address, 0);
        }
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * TLS with a self-signed certificate for 127.0.0.1, made by the JDK's keytool once per JVM. As if
     * it were installed on the device, this JVM's HTTPS clients are made to trust it.
     */
    private static synchronized SSLContext tls() throws Exception {
        if (tls == null) {
            File keystore = File.createTempFile("stubserver", ".p12");
            File log = new File(keystore.getPath() + ".log");
            keystore.delete(); // keytool makes it
            keystore.deleteOnExit();
            log.deleteOnExit();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
                    "-validity", "2", "-storetype", "PKCS12", "-keystore", keystore.getPath(), "-storepass", PASSWORD,
                    "-keypass", PASSWORD).redirectErrorStream(true).redirectOutput(log).start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed, see " + log);
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keystore)) {
                keys.load(in, PASSWORD.toCharArray());
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, PASSWORD.toCharArray());
            SSLContext serverContext = SSLContext.getInstance("TLS");
            serverContext.init(keyManagers.getKeyManagers(), null, null);
            // Sets up the JDK's TLS now if it is the one: once Robolectric puts Conscrypt first among the
            // providers (at each test's start), the JDK's TLS can no longer set up its EC curves.
            serverContext.createSSLEngine();

            KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
            trusted.load(null, null);
            trusted.setCertificateEntry("stub", keys.getCertificate("stub"));
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagers.init(trusted);
            SSLContext clientContext = SSLContext.getInstance("TLS");
            clientContext.init(null, trustManagers.getTrustManagers(), null);
            HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());
            tls = serverContext;
        }
        return tls;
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
