/*
 * Stand-in for the game's global scoreboard server (a game's server, not rebuilt here).
 * Plain Java with the JDK's HTTP server; keeps the submitted players in memory.
 *
 * GET /stats?name=N&levels=L&percent=P stores N's newest figures and answers the best
 * 12 players, by levels and then percent, one a line: place (from 0), flag (2 for the
 * caller, else 0), levels, percent, name.
 *
 * Run: java stubs/StatsServer.java [port]   (default 8642)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StatsServer {
    private static final int ROWS = 12;

    /** name to {levels, percent} */
    private final Map<String, int[]> players = new LinkedHashMap<>();

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8642;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/stats", new StatsServer()::handle);
        server.start();
        System.out.println("scoreboard stand-in on port " + port);
    }

    private void handle(HttpExchange ex) throws java.io.IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String name = q.get("name");
        int status = 200;
        StringBuilder reply = new StringBuilder();
        try {
            int levels = Integer.parseInt(q.get("levels"));
            int percent = Integer.parseInt(q.get("percent"));
            if (name == null) throw new NumberFormatException();
            synchronized (players) {
                players.put(name, new int[] {levels, percent});
                List<Map.Entry<String, int[]>> rows = new ArrayList<>(players.entrySet());
                rows.sort((a, b) -> a.getValue()[0] != b.getValue()[0]
                    ? b.getValue()[0] - a.getValue()[0] : b.getValue()[1] - a.getValue()[1]);
                for (int i = 0; i < rows.size() && i < ROWS; i++) {
                    Map.Entry<String, int[]> r = rows.get(i);
                    reply.append(i).append(',').append(r.getKey().equals(name) ? 2 : 0).append(',')
                         .append(r.getValue()[0]).append(',').append(r.getValue()[1]).append(',')
                         .append(r.getKey()).append('\n');
                }
            }
        } catch (NumberFormatException e) {
            status = 400;
            reply.append("bad request\n");
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(pair.substring(0, eq),
                URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }
}
