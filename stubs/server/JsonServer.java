// Stand-in for the publisher's and the news portal's HTTPS servers: it answers
// each request with the file under its data folder named by the request's host
// and path (dataDir/HOST/PATH), as application/json, and with 404 where none.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class JsonServer {
    static final String KEYSTORE = "stubs/server.jks";
    static final char[] PASSWORD = "changeit".toCharArray();

    public static HttpsServer start(Path dataDir, int port) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = Files.newInputStream(Path.of(KEYSTORE))) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        Path root = dataDir.toAbsolutePath().normalize();
        server.createContext("/", exchange -> answer(exchange, root));
        server.start();
        return server;
    }

    static void answer(HttpExchange exchange, Path root) throws IOException {
        try (exchange) {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d*$", "");
            Path dir = root.resolve(host).normalize();
            Path file = dir.resolve("." + exchange.getRequestURI().getPath()).normalize();
            if (!root.equals(dir.getParent()) || !file.startsWith(dir) || !Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = Files.readAllBytes(file);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 443;
        start(Path.of(args[0]), port);
        System.out.println("JsonServer serving " + args[0] + " on https://127.0.0.1:" + port);
    }
}
