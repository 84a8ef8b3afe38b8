// Replacement for the remote servers the app calls (analytics events, heartbeat, ad tracking, the
// catalog's manifest, catalog and track files, the mixes API, SoundCloud's sign-in page, token
// route and API behind the app's proxy): one small local HTTP server on 127.0.0.1 that answers
// from the data it holds. point() sets the system properties that send each client to it.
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
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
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

    /** The catalog's genres, given to the music folder's tracks in turn. */
    private static final String[] GENRES = {"techno", "house", "electro"};

    /** Whether the account is a limited (free) one. */
    private static final boolean SC_LIMITED_ACCESS = false;

    /** SoundCloud's public playlists that the app offers before sign-in (DefaultPlaylistSource): urn, title. */
    private static final String[][] SC_PUBLIC_PLAYLISTS = {
            {"soundcloud:playlists:962904907", "Hip Hop & Rap"},
            {"soundcloud:playlists:961442758", "Festival EDM"},
            {"soundcloud:playlists:961512502", "House & Tech House"},
            {"soundcloud:playlists:961513921", "Trap & Dubstep"},
    };

    /**
     * The catalog, one track a file of the music folder: id, title, artist, bpm, genre, unlock
     * condition, file. The last track is locked, the others free.
     */
    private final List<String[]> catalogTracks = new ArrayList<>();
    /** SoundCloud users, one an artist of the music folder: urn, user name. The first one is the account. */
    private final List<String[]> scUsers = new ArrayList<>();
    /** SoundCloud tracks, one a file of the music folder: urn, title, uploader's urn, file. */
    private final List<String[]> scTracks = new ArrayList<>();
    /**
     * SoundCloud playlists: urn, title, owner's urn (empty for the public ones), then the urns of its
     * tracks. Each user has one of its uploads; each public one holds every track. Each user
     * follows every other user and likes their tracks.
     */
    private final List<String[]> scPlaylists = new ArrayList<>();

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

    /** Builds the catalog and SoundCloud's tracks and users from the "Artist - Title.wav" files of {@code musicDir}. */
    public ReplacementServer(File musicDir) throws IOException {
        this.musicDir = musicDir;
        File[] files = musicDir.listFiles((dir, name) -> name.endsWith(".wav"));
        files = files == null ? new File[0] : files;
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName().substring(0, file.getName().length() - 4);
            int dash = name.indexOf(" - ");
            String artist = dash > 0 ? name.substring(0, dash) : "<unknown>";
            String title = dash > 0 ? name.substring(dash + 3) : name;
            int i = catalogTracks.size();
            catalogTracks.add(new String[]{name.toLowerCase().replaceAll("[^\\p{L}\\p{N}]+", "-"), title, artist,
                    String.valueOf(taggedBpm(file)), GENRES[i % GENRES.length],
                    i == files.length - 1 ? "rewarded_or_store" : "free", file.getName()});
            if (rows(scUsers, 1, artist).isEmpty()) {
                scUsers.add(new String[]{"soundcloud:users:" + (scUsers.size() + 1), artist});
            }
            scTracks.add(new String[]{"soundcloud:tracks:" + (i + 1), title, rows(scUsers, 1, artist).get(0)[0],
                    file.getName()});
        }
        for (String[] user : scUsers) {
            scPlaylists.add(playlist("soundcloud:playlists:" + (scPlaylists.size() + 1), "Best of " + user[1],
                    user[0], rows(scTracks, 2, user[0])));
        }
        for (String[] playlist : SC_PUBLIC_PLAYLISTS) {
            scPlaylists.add(playlist(playlist[0], playlist[1], "", scTracks));
        }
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
            for (String[] entry : catalogTracks) {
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
                        .put("files", new JSONObject().put("android", fileUrl(audio.getName()))));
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
     * The SoundCloud API behind the app's proxy, for a signed-in token, or without one (before
     * sign-in) all but the account's routes: the account's features, stream, followers; a user's
     * followings, uploads, likes and playlists; track and playlist search; a track, its play info
     * and a playlist's tracks. Lists are paged by offset, the account's lists and followings by a
     * cursor in their next link.
     */
    private void soundcloud(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        String[] parts = path.substring(1).split("/");
        String id = parts.length > 1 && !parts[0].equals("me") ? parts[1] : null;
        String route = id == null ? path : path.replace("/" + id, "/*");
        List<String[]> rows = parts[0].equals("users") ? scUsers : parts[0].equals("tracks") ? scTracks : scPlaylists;
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (id != null && find(rows, id) == null) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        } else if (route.equals("/tracks/*/beacon")) {
            accept(exchange);
            return;
        } else if (auth != null ? !tokens.contains(auth.replace("OAuth ", "")) : parts[0].equals("me")) {
            send(exchange, 401, "text/plain", new byte[0]);
            return;
        }
        String me = scUsers.get(0)[0];
        int offset = query.containsKey("offset") ? Integer.parseInt(query.get("offset")) : 0;
        int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : 50;
        try {
            List<JSONObject> items = new ArrayList<>();
            switch (route) {
                case "/me/features":
                    sendJson(exchange, new JSONObject().put("urn", me).put("limited_access", SC_LIMITED_ACCESS).toString());
                    return;
                case "/me/activities":
                    for (String[] followed : others(me)) {
                        for (String[] track : rows(scTracks, 2, followed[0])) {
                            items.add(new JSONObject().put("type", "track").put("origin", scTrack(track)));
                        }
                        for (String[] playlist : rows(scPlaylists, 2, followed[0])) {
                            items.add(new JSONObject().put("type", "playlist").put("origin", scPlaylist(playlist)));
                        }
                    }
                    sendCursorPage(exchange, items, path, "cursor", query.get("cursor"), limit);
                    return;
                case "/me/followers":
                    for (String[] follower : others(me)) {
                        items.add(scUser(follower));
                    }
                    sendCursorPage(exchange, items, path, "cursor", query.get("cursor"), limit);
                    return;
                case "/users/*/followings":
                    for (String[] followed : others(id)) {
                        items.add(scUser(followed));
                    }
                    sendCursorPage(exchange, items, path, "next", query.get("next"), limit);
                    return;
                case "/users/*/tracks/uploads":
                    for (String[] track : rows(scTracks, 2, id)) {
                        items.add(scTrack(track));
                    }
                    break;
                case "/users/*/likes/tracks":
                    for (String[] followed : others(id)) {
                        for (String[] track : rows(scTracks, 2, followed[0])) {
                            items.add(scTrack(track));
                        }
                    }
                    break;
                case "/users/*/playlists":
                    for (String[] playlist : rows(scPlaylists, 2, id)) {
                        items.add(scPlaylist(playlist));
                    }
                    break;
                case "/tracks":
                    for (String[] track : scTracks) {
                        if (matches(query.get("q"), track[1], find(scUsers, track[2])[1])) {
                            items.add(scTrack(track));
                        }
                    }
                    break;
                case "/tracks/*":
                    sendJson(exchange, scTrack(find(scTracks, id)).toString());
                    return;
                case "/tracks/*/play":
                    String beacon = url() + "/tracks/" + URLEncoder.encode(id, "UTF-8") + "/beacon?action=";
                    sendJson(exchange, new JSONObject()
                            .put("media", new JSONObject().put("http_url", fileUrl(find(scTracks, id)[3])))
                            .put("beacons", new JSONObject().put("play", beacon + "play")
                                    .put("pause", beacon + "pause").put("checkpoint", beacon + "checkpoint"))
                            .toString());
                    return;
                case "/playlists/*/tracks":
                    String[] playlist = find(scPlaylists, id);
                    for (int i = 3; i < playlist.length; i++) {
                        items.add(scTrack(find(scTracks, playlist[i])));
                    }
                    sendJson(exchange, page(items, offset, limit).toString());
                    return;
                case "/playlists":
                    for (String[] found : scPlaylists) {
                        String[] owner = find(scUsers, found[2]);
                        if (matches(query.get("q"), found[1], owner == null ? "" : owner[1])) {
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
                .put("user", scUser(find(scUsers, track[2])));
    }

    private JSONObject scPlaylist(String[] playlist) throws JSONException {
        return new JSONObject().put("urn", playlist[0]).put("title", playlist[1])
                .put("track_count", playlist.length - 3).put("artwork_url", "");
    }

    /** A playlist row: urn, title, owner's urn, then the urns of the tracks. */
    private static String[] playlist(String urn, String title, String owner, List<String[]> tracks) {
        List<String> row = new ArrayList<>(Arrays.asList(urn, title, owner));
        for (String[] track : tracks) {
            row.add(track[0]);
        }
        return row.toArray(new String[0]);
    }

    /** The users other than {@code urn}: those it follows, and its followers. */
    private List<String[]> others(String urn) {
        List<String[]> others = new ArrayList<>(scUsers);
        others.remove(find(scUsers, urn));
        return others;
    }

    /** The URL of a file of the music folder. */
    private String fileUrl(String name) throws UnsupportedEncodingException {
        return url() + "/files/" + URLEncoder.encode(name, "UTF-8").replace("+", "%20");
    }

    /** The row whose first column is {@code urn}, or null. */
    private static String[] find(List<String[]> rows, String urn) {
        List<String[]> found = rows(rows, 0, urn);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The rows whose column {@code column} is {@code urn}. */
    private static List<String[]> rows(List<String[]> rows, int column, String urn) {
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

    /** The BPM of the file's ID3 tag (its TBPM frame, under 128 bytes), or 0. */
    private static double taggedBpm(File audio) throws IOException {
        String bytes = new String(Files.readAllBytes(audio.toPath()), StandardCharsets.ISO_8859_1);
        int frame = bytes.indexOf("TBPM");
        int size = frame < 0 || frame + 10 > bytes.length() ? 0 : bytes.charAt(frame + 7);
        try {
            return size < 2 || frame + 10 + size > bytes.length() ? 0
                    : Double.parseDouble(bytes.substring(frame + 11, frame + 10 + size).replaceAll("[^0-9.]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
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
