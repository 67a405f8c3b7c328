// Stand-in for the forum server (which cannot be had here), and for WeChat's sign-in server: it
// starts the proxy front that the JVM's proxy settings point at, and the two JDK servers behind it.
// A plain request (absolute URI) goes to an HttpServer; CONNECT is answered and piped to an
// HttpsServer whose self-signed key (made with keytool into target/) names the https hosts. Both
// route on the path alone (Routes), whatever host the app named.
//
//   java -cp target/test-classes forumstub.ForumServer [port]
package forumstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ContentHandler;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ForumServer {
    /** The hosts the app calls over https; the key's SAN names them. */
    static final String HTTPS_HOSTS = "api.board.example,api.forum.example,app.bbs.example,app.bbs.forum.example,"
            + "app.bbs.forumapp.example,app.forum.example,service.board.example,download.forumapp.example,api.weixin.qq.com";
    static final String PASSWORD = "forumstub";

    private static int port;
    private static Store store;

    private ForumServer() {
    }

    public static void main(String[] args) throws Exception {
        int p = start(args.length > 0 ? Integer.parseInt(args[0]) : 8888);
        log("listening on 127.0.0.1:" + p + ": point http.proxyHost/https.proxyHost at it, with"
                + " javax.net.ssl.trustStore=" + System.getProperty("javax.net.ssl.trustStore")
                + " (PKCS12, password " + PASSWORD + ")");
        Thread.currentThread().join();
    }

    /**
     * Starts the server once per JVM (later calls return the same port, also kept in the System
     * property forumstub.port) and points this JVM's proxy and trust store settings at it. Returns
     * the proxy's port; 0 asks for any free one.
     */
    public static synchronized int start(int wanted) throws Exception {
        if (port == 0) {
            store = new Store();
            InetAddress loopback = InetAddress.getLoopbackAddress();
            HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keyStore())));
            for (HttpServer server : new HttpServer[]{http, https}) {
                server.createContext("/", ForumServer::handle);
                server.setExecutor(Executors.newCachedThreadPool(ForumServer::daemon));
                server.start();
            }
            ServerSocket front = new ServerSocket(wanted, 50, loopback);
            int httpPort = http.getAddress().getPort();
            int httpsPort = https.getAddress().getPort();
            daemon(() -> {
                while (true) {
                    try {
                        Socket client = front.accept();
                        daemon(() -> tunnel(client, httpPort, httpsPort)).start();
                    } catch (IOException e) {
                        log("front: " + e);
                    }
                }
            }).start();
            port = front.getLocalPort();
            for (String scheme : new String[]{"http", "https"}) {
                System.setProperty(scheme + ".proxyHost", "127.0.0.1");
                System.setProperty(scheme + ".proxyPort", String.valueOf(port));
            }
            System.setProperty("forumstub.port", String.valueOf(port));
            // As on the device, URL.getContent() hands back the stream (the app decodes pictures
            // from it); the JDK's own handlers would turn an image into an ImageProducer.
            URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
                @Override
                public Object getContent(URLConnection connection) throws IOException {
                    return connection.getInputStream();
                }
            });
        }
        return port;
    }

    /** Puts the seed's data back, and forgets every token issued. */
    public static synchronized void reset() throws IOException {
        store = new Store();
    }

    /** A code kept for a phone: "picverify" as its picture shows it, "mverify" as its SMS told (Accounts). */
    public static synchronized String code(String mobile, String kind) {
        return (String) Accounts.codes(store, mobile).get(kind);
    }

    static void log(String line) {
        System.out.println("[forumstub] " + line);
    }

    private static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "forumstub");
        t.setDaemon(true);
        return t;
    }

    /** A fresh self-signed key naming the https hosts, made with the JDK's keytool; also trusted. */
    private static File keyStore() throws Exception {
        File dir = new File(System.getProperty("forumstub.dir", "target"));
        File file = new File(dir, "forumstub.p12");
        dir.mkdirs();
        file.delete();
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-keystore", file.getPath(), "-storetype", "PKCS12",
                "-storepass", PASSWORD, "-keypass", PASSWORD, "-alias", "forumstub", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "3650", "-dname", "CN=forumstub",
                "-ext", "SAN=dns:" + HTTPS_HOSTS.replace(",", ",dns:")).redirectErrorStream(true).start();
        String out = new String(readAll(p.getInputStream()), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed: " + out);
        }
        System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        return file;
    }

    /** The JDK's own TLS (not whatever provider a test put first) with that key. */
    private static SSLContext sslContext(File keys) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = new FileInputStream(keys)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    /** The proxy front: CONNECT is piped to the HttpsServer, any other request to the HttpServer. */
    private static void tunnel(Socket client, int httpPort, int httpsPort) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            while (!head.toString("ISO-8859-1").endsWith("\r\n\r\n")) { // the request line and headers
                int b = in.read();
                if (b < 0) {
                    return;
                }
                head.write(b);
            }
            String request = head.toString("ISO-8859-1");
            boolean connect = request.startsWith("CONNECT ");
            if (connect && !("," + HTTPS_HOSTS + ",").contains("," + request.split("[ :]")[1] + ",")) {
                // Only the hosts the key names are served; others stay unreachable, as they are here.
                c.getOutputStream().write("HTTP/1.1 502 Bad Gateway\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            try (Socket server = new Socket(InetAddress.getLoopbackAddress(), connect ? httpsPort : httpPort)) {
                if (connect) {
                    c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                } else {
                    server.getOutputStream().write(head.toByteArray());
                }
                Thread up = daemon(() -> pipe(in, server));
                up.start();
                pipe(server.getInputStream(), c);
                up.join();
            }
        } catch (Exception e) {
            // the client or the server closed
        }
    }

    private static void pipe(InputStream in, Socket to) {
        try {
            OutputStream out = to.getOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException e) {
            // the other side closed
        }
    }

    /** Both servers' one handler: parses the request into a Call and routes it on its path. */
    private static void handle(HttpExchange ex) throws IOException {
        int code = 200;
        Object answer;
        try {
            URI uri = ex.getRequestURI();
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            Map<String, String> params = new LinkedHashMap<>();
            form(uri.getRawQuery(), params);
            byte[] bytes = readAll(ex.getRequestBody());
            String body = new String(bytes, StandardCharsets.UTF_8);
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/form-data")) {
                multipart(bytes, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), params);
            } else if (body.trim().startsWith("{")) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) Json.parse(body)).entrySet()) {
                    Object v = e.getValue();
                    params.put((String) e.getKey(), v == null || v instanceof String ? (String) v : Json.write(v));
                }
            } else {
                form(body, params);
            }
            log(ex.getRequestMethod() + " " + host + uri.getPath());
            Routes.Handler handler = Routes.find(uri.getPath());
            synchronized (ForumServer.class) {
                Call call = new Call(host, uri.getPath(), params, store);
                try {
                    answer = handler == null ? null : handler.handle(call);
                } catch (Call.Refused refused) {
                    answer = call.fail(Call.REFUSED);
                }
            }
            if (answer == null) {
                code = 404;
                answer = Store.row("status", 0, "msg", "not found");
            }
        } catch (Exception e) {
            log("failed: " + e);
            code = 500;
            answer = Store.row("status", 0, "msg", String.valueOf(e));
        }
        Call.File file = answer instanceof Call.File ? (Call.File) answer
                : new Call.File("application/json; charset=utf-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
        ex.getResponseHeaders().set("Content-Type", file.type);
        ex.sendResponseHeaders(code, file.bytes.length == 0 ? -1 : file.bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(file.bytes);
        }
    }

    private static void form(String encoded, Map<String, String> params) throws IOException {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            params.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /**
     * A multipart/form-data body (a web page's form): each field's text; a file field gives its
     * file's name, and the file's content (as text, like the seed's attachments) under
     * "<field>_content".
     */
    private static void multipart(byte[] body, String boundary, Map<String, String> params) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote("--" + boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("[;\\s]name=\"([^\"]*)\"").matcher(part);
            if (head < 0 || !name.find() || name.start() > head) {
                continue; // the preamble and the closing "--"
            }
            String value = utf8(part.substring(head + 4, part.length() - 2));
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, head));
            if (file.find()) {
                params.put(utf8(name.group(1)) + "_content", value);
                value = utf8(file.group(1));
            }
            params.put(utf8(name.group(1)), value);
        }
    }

    private static String utf8(String latin1) {
        return new String(latin1.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            bytes.write(buf, 0, n);
        }
        return bytes.toByteArray();
    }
}
