/*
 * Stand-in for the app's server (the in-app menu's sync and zip, the news message, the instruments'
 * content), which can't be had here. It serves the files of one folder on 127.0.0.1 and answers the
 * menu sync with the md5 and URL of the menu zip it serves (menu.zip in that folder; "-" when there
 * is none) and the news message request (router.php?R=IAPPMSG) with the folder's news.txt. Any other
 * path is a file under the folder; a missing one answers 404.
 * Start: java stubs/robolectric/com/soltarix/android/server/StandInServer.java FOLDER PORT
 */
package com.soltarix.android.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class StandInServer {

    private final HttpServer server;
    private final Path folder;

    /** While not 0, the status that every file (menu zip, content) is answered with. */
    public volatile int fileError;

    /** Serves the folder on 127.0.0.1 at the port; 0 takes a free one. */
    public StandInServer(File folder, int port) throws IOException {
        this.folder = folder.toPath().toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    /** The base URL the app is pointed at (its setting igp.baseUrl). */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        if (path.endsWith("/globalmenu/index.php")) {
            send(exchange, 200, "application/json", menuSync().getBytes(StandardCharsets.UTF_8));
        } else if (path.endsWith("/router.php") && query != null && query.startsWith("R=IAPPMSG&")) {
            sendFile(exchange, folder.resolve("news.txt"), "text/plain");
        } else if (fileError != 0) {
            send(exchange, fileError, "text/plain", new byte[0]);
        } else {
            // The app's content URLs hold empty segments ("standard//content_igp//igr/x").
            sendFile(exchange, folder.resolve(path.replaceAll("/+", "/").substring(1)).normalize(),
                    path.endsWith(".zip") ? "application/zip" : "application/octet-stream");
        }
    }

    private String menuSync() throws IOException {
        Path zip = folder.resolve("menu.zip");
        if (!Files.isRegularFile(zip)) {
            return "{\"appmd5\":\"-\",\"appurl\":\"\"}";
        }
        try {
            StringBuilder md5 = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(zip))) {
                md5.append(String.format("%02x", b));
            }
            return "{\"appmd5\":\"" + md5 + "\",\"appurl\":\"" + url() + "/menu.zip\"}";
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private static void sendFile(HttpExchange exchange, Path file, String type) throws IOException {
        if (Files.isRegularFile(file)) {
            send(exchange, 200, type, Files.readAllBytes(file));
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(new File(args.length > 0 ? args[0] : "stubs/server-content"),
                args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("Stand-in server at " + server.url() + " (the app's -Digp.baseUrl)");
    }
}
