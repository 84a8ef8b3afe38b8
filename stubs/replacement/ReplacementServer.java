// Replacement for the remote servers the app calls (analytics events, heartbeat, ad tracking, the
// catalog's manifest, catalog and track files): one small local HTTP server on 127.0.0.1 that
// answers from the data it holds. point() sets the system properties that send each client to it.
package replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

/**
 * Local HTTP server standing in for the app's remote services.
 */
public class ReplacementServer {

    /** Version of the catalog JSON the app parses. */
    private static final String CATALOG_VERSION = "2021-02-15";

    /** The catalog: id, title, artist, bpm, genre, unlock condition, file in the music folder. */
    private static final String[][] CATALOG = {
            {"night-owls-midnight-groove", "Midnight Groove", "Night Owls", "120", "house", "free",
                    "Night Owls - Midnight Groove.wav"},
            {"sunset-crew-ocean-drive", "Ocean Drive", "Sunset Crew", "124", "electro", "free",
                    "Sunset Crew - Ocean Drive.wav"},
            {"night-owls-electric-dawn", "Electric Dawn", "Night Owls", "128", "techno", "rewarded_or_store",
                    "Night Owls - Electric Dawn.wav"},
    };

    private final HttpServer server;
    private final File musicDir;

    public ReplacementServer(File musicDir) throws IOException {
        this.musicDir = musicDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/ev", this::accept);
        server.createContext("/ping", this::accept);
        server.createContext("/mediation/", this::accept);
        server.createContext("/production/playlists/manifest.json", this::manifest);
        server.createContext("/sandbox/playlists/manifest.json", this::manifest);
        server.createContext("/catalog.json", this::catalog);
        server.createContext("/files/", this::file);
        server.start();
    }

    /** The base URL of the server, e.g. http://127.0.0.1:40123. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Points every client of the app at this server. */
    public ReplacementServer point() {
        System.setProperty("eventkit.base_url", url());
        System.setProperty("sessions.heartbeat.base_url", url());
        System.setProperty("adskit.tracking.base_url", url() + "/");
        System.setProperty("renvoza.catalog.base_url", url());
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** Analytics events, heartbeats and ad tracking: read and acknowledged; the app reads only the status. */
    private void accept(HttpExchange exchange) throws IOException {
        read(exchange.getRequestBody());
        send(exchange, 200, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
    }

    private void manifest(HttpExchange exchange) throws IOException {
        sendJson(exchange, "{\"version\":\"" + CATALOG_VERSION + "\",\"url\":\"" + url() + "/catalog.json\"}");
    }

    private void catalog(HttpExchange exchange) throws IOException {
        try {
            JSONArray tracks = new JSONArray();
            for (String[] entry : CATALOG) {
                File audio = new File(musicDir, entry[6]);
                JSONObject cover = new JSONObject().put("small", "").put("medium", "").put("large", "");
                tracks.put(new JSONObject()
                        .put("id", entry[0])
                        .put("title", entry[1])
                        .put("artist", entry[2])
                        .put("bpm", Double.parseDouble(entry[3]))
                        .put("genres", new JSONArray().put(entry[4]))
                        .put("unlock_condition", entry[5])
                        .put("duration", durationSeconds(audio))
                        .put("cover", cover)
                        .put("files", new JSONObject().put("android", url() + "/files/" + audio.getName())));
            }
            sendJson(exchange, new JSONObject().put("version", CATALOG_VERSION).put("id", "catalog")
                    .put("title", "Catalog").put("tracks", tracks).toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private void file(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        File file = new File(musicDir, name);
        if (!file.isFile() || !file.getParentFile().equals(musicDir)) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        send(exchange, 200, "audio/x-wav", Files.readAllBytes(file.toPath()));
    }

    private static int durationSeconds(File audio) {
        try {
            AudioFileFormat format = AudioSystem.getAudioFileFormat(audio);
            return (int) (format.getFrameLength() / format.getFormat().getFrameRate());
        } catch (Exception e) {
            return 0;
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange exchange, String json) throws IOException {
        send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
