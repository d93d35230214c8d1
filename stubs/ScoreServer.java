/*
 * Stand-in for the game's score server, which can't be had: a small HTTP server on this machine
 * that HighScoreTask talks to through the Score-Server setting. It keeps the scores sent to
 * /wapsite/SubmitScore.asp (name, score) in memory, and /wapsite/ShowScore.asp answers with the
 * best ones first, at most "top" of them, as name~~score~~name~~score~~ (null~~null when none).
 * Run: java -cp target/classes ScoreServer [port], port 8765 by default.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ScoreServer {

    private final List<String> names = new ArrayList<>();
    private final List<Integer> scores = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Score server on http://localhost:" + server.getAddress().getPort());
    }

    /** Starts a server on the loopback address; port 0 takes a free one. */
    public static HttpServer start(int port) throws IOException {
        final ScoreServer store = new ScoreServer();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/wapsite/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                store.answer(exchange);
            }
        });
        server.start();
        return server;
    }

    private synchronized void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String body;
        int status = 200;
        try {
            if (path.endsWith("/SubmitScore.asp")) {
                int score = Integer.parseInt(query.get("score"));
                int at = 0;
                while (at < scores.size() && scores.get(at) >= score) {
                    at++;
                }
                names.add(at, query.get("name"));
                scores.add(at, score);
                body = "OK";
            } else if (path.endsWith("/ShowScore.asp")) {
                int top = query.containsKey("top") ? Integer.parseInt(query.get("top")) : 10;
                StringBuilder list = new StringBuilder();
                for (int i = 0; i < Math.min(top, scores.size()); i++) {
                    list.append(names.get(i)).append("~~").append(scores.get(i)).append("~~");
                }
                body = list.length() == 0 ? "null~~null" : list.toString();
            } else {
                status = 404;
                body = "not found";
            }
        } catch (NumberFormatException | NullPointerException e) {
            status = 400;
            body = "bad request";
        }
        byte[] bytes = body.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> values = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return values;
    }
}
