// Replacement for the theme server (the maker's server can't be had here). It serves, from
// themes.tsv and img/ beside it, the theme list of a theme id a page at a time, the suggest posters
// of a theme id, and their images. Run from the project root: java stubs/server/ThemeServer.java PORT
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThemeServer {
    private static final Path DIR = Path.of("stubs", "server");

    public static void main(String[] args) throws Exception {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(DIR.resolve("themes.tsv"))) {
            if (!line.startsWith("#") && !line.isBlank()) {
                rows.add(line.split("\t"));
            }
        }

        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/themes", ex -> {
            Map<String, String> query = query(ex);
            int size = Integer.parseInt(query.getOrDefault("size", "20"));
            int first = Integer.parseInt(query.getOrDefault("page", "0")) * size;
            List<String[]> themes = select(rows, "theme", query.get("id"));
            StringBuilder body = new StringBuilder();
            for (String[] row : themes.subList(Math.min(first, themes.size()), Math.min(first + size, themes.size()))) {
                body.append(row[2]).append('\t').append(row[3]).append('\t').append(imageUrl(ex, row)).append('\n');
            }
            send(ex, 200, "text/plain; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/posters", ex -> {
            StringBuilder body = new StringBuilder();
            for (String[] row : select(rows, "poster", query(ex).get("id"))) {
                body.append(row[2]).append('\t').append(imageUrl(ex, row)).append('\n');
            }
            send(ex, 200, "text/plain; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/img/", ex -> {
            Path file = DIR.resolve("img").resolve(Path.of(ex.getRequestURI().getPath()).getFileName().toString());
            if (Files.isRegularFile(file)) {
                send(ex, 200, "image/png", Files.readAllBytes(file));
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        });
        server.start();
        System.out.println("theme server on http://localhost:" + args[0]);
    }

    private static List<String[]> select(List<String[]> rows, String kind, String themeId) {
        List<String[]> selected = new ArrayList<>();
        for (String[] row : rows) {
            if (row[0].equals(kind) && row[1].equals(themeId)) {
                selected.add(row);
            }
        }
        return selected;
    }

    private static String imageUrl(HttpExchange ex, String[] row) {
        return "http://" + ex.getRequestHeaders().getFirst("Host") + "/img/" + row[4];
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> query = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws java.io.IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
