/*
 * Binds the JDK HttpServer to a free loopback port, answers every request, whatever its method or
 * path, with one fixed status and JSON body, and points AppConfig.baseUrl there.
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import config.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the promotion catalogue server (an ad service): the JDK's HttpServer on 127.0.0.1
 * answers every GET with one status and body, by default stubs/catalogue.json, and
 * AppConfig.baseUrl is pointed at it.
 */
public class CatalogueServer {
    public final HttpServer server;

    public CatalogueServer(int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        AppConfig.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Serves stubs/catalogue.json. */
    public CatalogueServer() throws IOException {
        this(200, catalogue());
    }

    public static String catalogue() throws IOException {
        try (InputStream in = CatalogueServer.class.getResourceAsStream("/catalogue.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    public void stop() {
        server.stop(0);
    }
}
