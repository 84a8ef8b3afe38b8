// Replacement for the remote servers the app calls (analytics events, heartbeat, ad tracking, the
// catalog's manifest, catalog and track files, SoundCloud's sign-in page, token route and API
// behind the app's proxy): one small local HTTP server on 127.0.0.1 that answers from the data it
// holds. point() sets the system properties that send each client to it.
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
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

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

    /** SoundCloud users: urn, user name. The first one is the account that signs in. */
    private static final String[][] SC_USERS = {
            {"soundcloud:users:1", "Night Owls"},
            {"soundcloud:users:2", "Sunset Crew"},
            {"soundcloud:users:3", "Dawn Patrol"},
    };

    /** Whether the account is a limited (free) one. */
    private static final boolean SC_LIMITED_ACCESS = false;

    /** SoundCloud tracks: urn, title, uploader's urn, file in the music folder. */
    private static final String[][] SC_TRACKS = {
            {"soundcloud:tracks:1", "Midnight Groove", "soundcloud:users:1", "Night Owls - Midnight Groove.wav"},
            {"soundcloud:tracks:2", "Electric Dawn", "soundcloud:users:1", "Night Owls - Electric Dawn.wav"},
            {"soundcloud:tracks:3", "Ocean Drive", "soundcloud:users:2", "Sunset Crew - Ocean Drive.wav"},
    };

    /** SoundCloud playlists: urn, title, owner's urn, then the urns of its tracks. */
    private static final String[][] SC_PLAYLISTS = {
            {"soundcloud:playlists:1", "Warm-up", "soundcloud:users:1", "soundcloud:tracks:1", "soundcloud:tracks:3"},
            {"soundcloud:playlists:2", "Sunset Sessions", "soundcloud:users:2", "soundcloud:tracks:3"},
    };

    /** Who follows whom: follower's urn, followed user's urn. */
    private static final String[][] SC_FOLLOWS = {
            {"soundcloud:users:1", "soundcloud:users:2"},
            {"soundcloud:users:2", "soundcloud:users:1"},
            {"soundcloud:users:3", "soundcloud:users:1"},
    };

    /** Who likes which track: user's urn, track's urn. */
    private static final String[][] SC_LIKES = {
            {"soundcloud:users:1", "soundcloud:tracks:3"},
            {"soundcloud:users:2", "soundcloud:tracks:1"},
    };

    private final HttpServer server;
    private final File musicDir;
    /** The mixes API: each device's mixes; the files (mix, cover) created mixes may upload, and those received. */
    private final Map<String, List<JSONObject>> deviceMixes = new HashMap<>();
    private final Set<String> mixUploads = new HashSet<>();
    private final Map<String, byte[]> mixFiles = new HashMap<>();
    /** Sign-in codes given by the sign-in page, each with the redirect uri it was given for; tokens issued. */
    private final Map<String, String> codes = new HashMap<>();
    private final Set<String> tokens = new HashSet<>();
    private int issued;

    public ReplacementServer(File musicDir) throws IOException {
        this.musicDir = musicDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/ev", this::accept);
        server.createContext("/ping", this::accept);
        server.createContext("/mediation/", this::accept);
        server.createContext("/devices/", this::mixes);
        server.createContext("/mixfiles/", this::mixFile);
        server.createContext("/production/playlists/manifest.json", this::manifest);
        server.createContext("/sandbox/playlists/manifest.json", this::manifest);
        server.createContext("/catalog.json", this::catalog);
        server.createContext("/files/", this::file);
        server.createContext("/connect", this::connect);
        server.createContext("/oauth2/token", this::token);
        server.createContext("/me/", this::soundcloud);
        server.createContext("/users/", this::soundcloud);
        server.createContext("/tracks", this::soundcloud);
        server.createContext("/playlists", this::soundcloud);
        server.createContext("/v1/music/source/soundcloud/explore/", this::explore);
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
        System.setProperty("renridex.mixes.base_url", url());
        System.setProperty("adskit.tracking.base_url", url() + "/");
        System.setProperty("renvoza.catalog.base_url", url());
        System.setProperty("soundcloud.api.base_url", url() + "/");
        System.setProperty("soundcloud.proxy.base_url", url());
        System.setProperty("renvoza.api.base_url", url() + "/");
        System.setProperty("soundcloud.beacon.base_url", url());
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

    /**
     * SoundCloud's sign-in page, a plain stand-in: the user is taken as signed in to the account at
     * once, and the page redirects to the app's redirect uri with a sign-in code.
     */
    private void connect(HttpExchange exchange) throws IOException {
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        String redirectUri = query.get("redirect_uri");
        if (query.get("client_id") == null || redirectUri == null || !"code".equals(query.get("response_type"))) {
            send(exchange, 400, "text/plain", new byte[0]);
            return;
        }
        String code = "code-" + ++issued;
        codes.put(code, redirectUri);
        exchange.getResponseHeaders().set("Location", redirectUri + "?code=" + URLEncoder.encode(code, "UTF-8"));
        send(exchange, 302, "text/html", new byte[0]);
    }

    /** Trades a sign-in code, once, for the account's tokens. */
    private void token(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8));
        String code = form.get("code");
        if (!"authorization_code".equals(form.get("grant_type")) || code == null
                || !codes.containsKey(code) || !codes.remove(code).equals(form.get("redirect_uri"))) {
            send(exchange, 401, "application/json", "{\"error\":\"invalid_grant\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String token = "token-" + ++issued;
        tokens.add(token);
        sendJson(exchange, "{\"access_token\":\"" + token + "\",\"refresh_token\":\"refresh-" + token + "\"}");
    }

    /**
     * The mixes API: a device's mixes listed (GET) and created (POST) at /devices/{id}/mixes/. A created
     * mix gets its id, its share link and the urls its file and cover are uploaded to; it is listed
     * with the urls of those received.
     */
    private void mixes(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        if (parts.length != 4 || !parts[3].equals("mixes")) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        List<JSONObject> mixes = deviceMixes.computeIfAbsent(parts[2], device -> new ArrayList<>());
        try {
            if (exchange.getRequestMethod().equals("POST")) {
                String id = "mix-" + ++issued;
                JSONObject mix = new JSONObject(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8))
                        .put("id", id).put("share_url", url() + "/mixfiles/" + id);
                mixes.add(mix);
                mixUploads.add(id);
                mixUploads.add(id + "-cover");
                sendJson(exchange, new JSONObject().put("id", id).put("share_url", mix.get("share_url"))
                        .put("mix_upload_url", url() + "/mixfiles/" + id)
                        .put("cover_upload_url", url() + "/mixfiles/" + id + "-cover").toString());
                return;
            }
            JSONArray items = new JSONArray();
            for (JSONObject mix : mixes) {
                String id = mix.getString("id");
                String file = url() + "/mixfiles/" + id;
                items.put(new JSONObject(mix.toString()).put("mix_url", mixFiles.containsKey(id) ? file : null)
                        .put("cover_url", mixFiles.containsKey(id + "-cover") ? file + "-cover" : null));
            }
            sendJson(exchange, new JSONObject().put("items", items).toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** A created mix's file or cover: uploaded (POST, the one part of a multipart body) and fetched (GET). */
    private void mixFile(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/mixfiles/".length());
        if (exchange.getRequestMethod().equals("POST") && mixUploads.contains(name)) {
            // One char per byte: the part's content lies between its headers and the closing boundary.
            String body = new String(read(exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
            int start = body.indexOf("\r\n\r\n") + 4;
            mixFiles.put(name, body.substring(start, body.lastIndexOf("\r\n--")).getBytes(StandardCharsets.ISO_8859_1));
            sendJson(exchange, "{}");
        } else if (exchange.getRequestMethod().equals("GET") && mixFiles.containsKey(name)) {
            send(exchange, 200, "application/octet-stream", mixFiles.get(name));
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    /** Where the app's custom SoundCloud endpoint is: this server. */
    private void explore(HttpExchange exchange) throws IOException {
        sendJson(exchange, "{\"base_url\":\"" + url() + "\"}");
    }

    /**
     * The SoundCloud API behind the app's proxy, for a signed-in token (beacons excepted): the
     * account's features, stream, followers; a user's followings, uploads, likes and playlists;
     * track and playlist search; a track, its play info and its playlists' tracks. Lists are paged
     * by offset, the account's lists and followings by a cursor in their next link.
     */
    private void soundcloud(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        String[] parts = path.substring(1).split("/");
        String id = parts.length > 1 && !parts[0].equals("me") ? parts[1] : null;
        String route = id == null ? path : path.replace("/" + id, "/*");
        String[][] rows = parts[0].equals("users") ? SC_USERS : parts[0].equals("tracks") ? SC_TRACKS : SC_PLAYLISTS;
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (id != null && find(rows, id) == null) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        } else if (route.equals("/tracks/*/beacon")) {
            accept(exchange);
            return;
        } else if (auth == null || !tokens.contains(auth.replace("OAuth ", ""))) {
            send(exchange, 401, "text/plain", new byte[0]);
            return;
        }
        String me = SC_USERS[0][0];
        int offset = query.containsKey("offset") ? Integer.parseInt(query.get("offset")) : 0;
        int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : 50;
        try {
            List<JSONObject> items = new ArrayList<>();
            switch (route) {
                case "/me/features":
                    sendJson(exchange, new JSONObject().put("urn", me).put("limited_access", SC_LIMITED_ACCESS).toString());
                    return;
                case "/me/activities":
                    for (String[] follow : rows(SC_FOLLOWS, 0, me)) {
                        for (String[] track : rows(SC_TRACKS, 2, follow[1])) {
                            items.add(new JSONObject().put("type", "track").put("origin", scTrack(track)));
                        }
                        for (String[] playlist : rows(SC_PLAYLISTS, 2, follow[1])) {
                            items.add(new JSONObject().put("type", "playlist").put("origin", scPlaylist(playlist)));
                        }
                    }
                    sendCursorPage(exchange, items, path, "cursor", query.get("cursor"), limit);
                    return;
                case "/me/followers":
                    for (String[] follow : rows(SC_FOLLOWS, 1, me)) {
                        items.add(scUser(find(SC_USERS, follow[0])));
                    }
                    sendCursorPage(exchange, items, path, "cursor", query.get("cursor"), limit);
                    return;
                case "/users/*/followings":
                    for (String[] follow : rows(SC_FOLLOWS, 0, id)) {
                        items.add(scUser(find(SC_USERS, follow[1])));
                    }
                    sendCursorPage(exchange, items, path, "next", query.get("next"), limit);
                    return;
                case "/users/*/tracks/uploads":
                    for (String[] track : rows(SC_TRACKS, 2, id)) {
                        items.add(scTrack(track));
                    }
                    break;
                case "/users/*/likes/tracks":
                    for (String[] like : rows(SC_LIKES, 0, id)) {
                        items.add(scTrack(find(SC_TRACKS, like[1])));
                    }
                    break;
                case "/users/*/playlists":
                    for (String[] playlist : rows(SC_PLAYLISTS, 2, id)) {
                        items.add(scPlaylist(playlist));
                    }
                    break;
                case "/tracks":
                    for (String[] track : SC_TRACKS) {
                        if (matches(query.get("q"), track[1], find(SC_USERS, track[2])[1])) {
                            items.add(scTrack(track));
                        }
                    }
                    break;
                case "/tracks/*":
                    sendJson(exchange, scTrack(find(SC_TRACKS, id)).toString());
                    return;
                case "/tracks/*/play":
                    String file = URLEncoder.encode(find(SC_TRACKS, id)[3], "UTF-8").replace("+", "%20");
                    String beacon = url() + "/tracks/" + URLEncoder.encode(id, "UTF-8") + "/beacon?action=";
                    sendJson(exchange, new JSONObject()
                            .put("media", new JSONObject().put("http_url", url() + "/files/" + file))
                            .put("beacons", new JSONObject().put("play", beacon + "play")
                                    .put("pause", beacon + "pause").put("checkpoint", beacon + "checkpoint"))
                            .toString());
                    return;
                case "/playlists/*/tracks":
                    String[] playlist = find(SC_PLAYLISTS, id);
                    for (int i = 3; i < playlist.length; i++) {
                        items.add(scTrack(find(SC_TRACKS, playlist[i])));
                    }
                    sendJson(exchange, page(items, offset, limit).toString());
                    return;
                case "/playlists":
                    for (String[] found : SC_PLAYLISTS) {
                        if (matches(query.get("q"), found[1], find(SC_USERS, found[2])[1])) {
                            items.add(scPlaylist(found));
                        }
                    }
                    sendJson(exchange, page(items, offset, limit).toString());
                    return;
                default:
                    send(exchange, 404, "text/plain", new byte[0]);
                    return;
            }
            sendJson(exchange, new JSONObject().put("collection", page(items, offset, limit)).toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** A cursor-paged list: a page from the cursor, and a next link that carries the next cursor while more remain. */
    private void sendCursorPage(HttpExchange exchange, List<JSONObject> items, String path, String cursorName,
                                String cursor, int limit) throws IOException, JSONException {
        int from = cursor == null ? 0 : Integer.parseInt(cursor);
        JSONObject body = new JSONObject().put("collection", page(items, from, limit));
        if (from + limit < items.size()) {
            body.put("next_href", url() + path + "?" + cursorName + "=" + (from + limit));
        }
        sendJson(exchange, body.toString());
    }

    private static JSONArray page(List<JSONObject> items, int offset, int limit) {
        JSONArray page = new JSONArray();
        for (int i = offset; i < items.size() && i < offset + limit; i++) {
            page.put(items.get(i));
        }
        return page;
    }

    private JSONObject scUser(String[] user) throws JSONException {
        return new JSONObject().put("urn", user[0]).put("username", user[1]).put("avatar_url", "");
    }

    private JSONObject scTrack(String[] track) throws JSONException {
        return new JSONObject().put("urn", track[0]).put("title", track[1])
                .put("duration", durationSeconds(new File(musicDir, track[3])) * 1000L).put("artwork_url", "")
                .put("user", scUser(find(SC_USERS, track[2])));
    }

    private JSONObject scPlaylist(String[] playlist) throws JSONException {
        return new JSONObject().put("urn", playlist[0]).put("title", playlist[1])
                .put("track_count", playlist.length - 3).put("artwork_url", "");
    }

    /** The row whose first column is {@code urn}, or null. */
    private static String[] find(String[][] rows, String urn) {
        List<String[]> found = rows(rows, 0, urn);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The rows whose column {@code column} is {@code urn}. */
    private static List<String[]> rows(String[][] rows, int column, String urn) {
        List<String[]> found = new ArrayList<>();
        for (String[] row : rows) {
            if (row[column].equals(urn)) {
                found.add(row);
            }
        }
        return found;
    }

    /** Whether a search query is a part of the title or of the user's name, case aside. */
    private static boolean matches(String query, String title, String user) {
        String q = query == null ? "" : query.toLowerCase();
        return title.toLowerCase().contains(q) || user.toLowerCase().contains(q);
    }

    /** The fields of a query string or a form body. */
    private static Map<String, String> form(String encoded) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String field : encoded == null ? new String[0] : encoded.split("&")) {
            int equals = field.indexOf('=');
            if (equals > 0) {
                fields.put(URLDecoder.decode(field.substring(0, equals), "UTF-8"),
                        URLDecoder.decode(field.substring(equals + 1), "UTF-8"));
            }
        }
        return fields;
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
