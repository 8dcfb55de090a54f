/*
 * Replacement of the video lookup service that the ad SDK's video screen asks (VideoLoaderTask,
 * GoogleVideoTask), which is not to be had. Tests and examples start it on port 80 of this machine;
 * stubs/hosts points video-lookup.example there. It serves the media files given to it as
 * /media/<name>, answers /ytv?id= and /ggv?id= with the video's streams, a "low <url>" and a
 * "high <url>" line, and /ytpl?id= with the playlist's video ids, oldest first, one a line. An
 * unknown id or file gets 404.
 */
package videolookup;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoLookupServer {

    static final String HOST = "http://video-lookup.example";

    private final HttpServer server;
    private final Map<String, byte[]> media = new ConcurrentHashMap<>();
    /** Answer lines by path and id, e.g. "ytv/intro" or "ytpl/news". */
    private final Map<String, List<String>> lookups = new ConcurrentHashMap<>();

    /** Starts serving on port 80. */
    public VideoLookupServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(80), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Serves data as /media/name; returns its URL. */
    public String serve(String name, byte[] data) {
        media.put(name, data);
        return HOST + "/media/" + name;
    }

    /** Adds a video under scheme ytv or ggv: its id and the names of its low and high bandwidth media. */
    public void addVideo(String scheme, String id, String low, String high) {
        lookups.put(scheme + "/" + id, List.of("low " + HOST + "/media/" + low, "high " + HOST + "/media/" + high));
    }

    /** Adds a ytv video id to the end of a playlist. */
    public void addToPlaylist(String playlistId, String videoId) {
        lookups.computeIfAbsent("ytpl/" + playlistId, k -> new CopyOnWriteArrayList<>()).add(videoId);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] body = null;
        if (path.startsWith("media/")) {
            body = media.get(path.substring(6));
        } else {
            String query = exchange.getRequestURI().getQuery();
            for (String param : query == null ? new String[0] : query.split("&")) {
                List<String> lines = param.startsWith("id=") ? lookups.get(path + "/" + param.substring(3)) : null;
                if (lines != null)
                    body = String.join("\n", lines).getBytes(StandardCharsets.UTF_8);
            }
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
