// Stand-in for the app's content server: serves the packs XML, each pack's
// questions XML and video zip from a folder, and takes the sign-up form POST.
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentServer {

    private static final Pattern EMAIL =
            Pattern.compile("\"email\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    public static HttpServer start(File folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        Set<String> seenEmails = new HashSet<>();
        server.createContext("/", exchange -> {
            try {
                if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                    signUp(exchange, seenEmails);
                } else {
                    sendFile(exchange, folder);
                }
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void sendFile(HttpExchange exchange, File folder) throws IOException {
        String name = exchange.getRequestURI().getPath();
        if (name.startsWith("/")) {
            name = name.substring(1);
        }
        File file = new File(folder, name);
        if (name.isEmpty() || name.contains("/") || name.contains("\\")
                || name.equals(".") || name.equals("..") || !file.isFile()) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = "application/octet-stream";
        if (name.endsWith(".xml")) {
            type = "text/xml";
        } else if (name.endsWith(".zip")) {
            type = "application/zip";
        }
        send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    private static void signUp(HttpExchange exchange, Set<String> seenEmails) throws IOException {
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher m = EMAIL.matcher(body);
        String email = m.find() ? m.group(1).trim().toLowerCase(Locale.ROOT) : "";
        String status;
        if (email.isEmpty()) {
            status = "Email is required";
        } else {
            boolean added;
            synchronized (seenEmails) {
                added = seenEmails.add(email);
            }
            status = added ? "Contact added successfully" : "Contact updated successfully";
        }
        String json = "{\"status\":\"" + status + "\"}";
        send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] data)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("Usage: java ContentServer.java <folder> [port]");
            System.exit(1);
        }
        File folder = new File(args[0]);
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8765;
        HttpServer server = start(folder, port);
        System.out.println("Serving " + folder.getAbsolutePath() + " at http://localhost:"
                + server.getAddress().getPort() + "/");
    }
}
