// Stand-in for the app's servers (sticker catalogue, templates, cross-promotion), which can't be had:
// a small HTTP server on this machine that serves the files under stubs/server/www. In .json files
// "${base}" is replaced by this server's own address, so the documents link to its images.
// Run it alone with: java -cp target/test-classes com.evnonex.stubserver.StandInServer [port] [www dir]
package com.evnonex.stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class StandInServer {
    /** The port of the app's server_url setting. */
    public static final int PORT = 8765;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        File www = new File(args.length > 1 ? args[1] : "stubs/server/www");
        start(port, www);
        System.out.println("Stand-in server on http://127.0.0.1:" + port + "/ serving " + www.getAbsolutePath());
    }

    /** Starts the server on the app's port unless it already runs (false then). */
    public static synchronized boolean ensureRunning() throws IOException {
        try {
            start(PORT, new File("stubs/server/www"));
            return true;
        } catch (BindException alreadyRunning) {
            return false;
        }
    }

    public static HttpServer start(int port, File www) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        String base = "http://127.0.0.1:" + port + "/";
        server.createContext("/", exchange -> {
            File file = new File(www, exchange.getRequestURI().getPath()).getCanonicalFile();
            byte[] body;
            int status = 200;
            if (!file.getPath().startsWith(www.getCanonicalPath()) || !file.isFile()) {
                status = 404;
                body = "not found".getBytes(StandardCharsets.UTF_8);
            } else if (file.getName().endsWith(".json")) {
                body = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
                        .replace("${base}", base).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
            } else {
                body = Files.readAllBytes(file.toPath());
            }
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return server;
    }
}
