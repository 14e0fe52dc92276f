// Stand-in for the tracking server's notification-center endpoint, which can't be had here.
// Run from the project folder: java stubs/NotificationServer.java [port]   (default 8080)
// GET /NotificationCenter?fromdate=...&todate=... answers the notifications of
// stubs/notifications.json (one object a line) whose CreateDate lies within the bounds; an
// empty bound is open.

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Answers GET /NotificationCenter on localhost by rereading stubs/notifications.json on every
 * request and keeping the lines that begin with a brace whose CreateDate compares, as plain
 * strings, within the fromdate and todate values. It returns these as one JSON array, and the
 * status fields share the first object because that notification's opening brace is cut.
 */
public class NotificationServer {

    private static final Pattern CREATE_DATE = Pattern.compile("\"CreateDate\"\\s*:\\s*\"([^\"]*)\"");

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/NotificationCenter", exchange -> {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            String from = query.getOrDefault("fromdate", ""), to = query.getOrDefault("todate", "");
            List<String> found = Files.readAllLines(Path.of("stubs/notifications.json")).stream()
                    .map(String::trim).filter(line -> line.startsWith("{"))
                    .map(line -> line.endsWith(",") ? line.substring(0, line.length() - 1) : line)
                    .filter(line -> {
                        Matcher m = CREATE_DATE.matcher(line);
                        String date = m.find() ? m.group(1) : "";
                        return (from.isEmpty() || date.compareTo(from) >= 0) && (to.isEmpty() || date.compareTo(to) <= 0);
                    }).collect(Collectors.toList());
            String body = found.isEmpty()
                    ? "[{\"Auth\":\"OK\",\"status\":\"Không có thông báo\",\"ResultAccess\":1,\"NoData\":1}]"
                    : "[{\"Auth\":\"OK\",\"status\":\"OK\",\"ResultAccess\":1,\"NoData\":0,"
                      + String.join(",", found).substring(1) + "]";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        System.out.println("Notification-center stand-in on http://localhost:" + port + "/NotificationCenter");
    }
}
