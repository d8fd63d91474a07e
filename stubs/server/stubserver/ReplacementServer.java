// Replacement of the app's web services, which cannot be reached here: the stream API
// (fblive/*.php), the video playlist, the remote config, the images they name and the Facebook
// pages the app reads. It runs in the JVM of the tests and the launcher on a free local port,
// serves the data in stubs/server/data and does the work each request asks for. start() also
// installs the JVM-wide setting that sends every http and https request to it, path and query
// kept, so the app's URLs stay as they are written.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ReplacementServer {
    private static final File DATA = new File("stubs/server/data");
    private static final String PORT = "stubserver.port";
    private static ReplacementServer instance;

    /**
     * Starts the server once (Robolectric loads this class anew in each of its sandboxes, so once
     * per sandbox), makes it the one the app's URLs reach and resets its data.
     */
    public static synchronized ReplacementServer start() throws IOException {
        if (instance == null) {
            instance = new ReplacementServer();
        }
        if (System.getProperty(PORT) == null) {
            // made before the factory is set, so it keeps the JDK's own http handler
            final URL base = new URL("http://127.0.0.1/");
            URL.setURLStreamHandlerFactory(protocol -> !"http".equals(protocol) && !"https".equals(protocol) ? null
                    : new URLStreamHandler() {
                        @Override
                        protected URLConnection openConnection(URL url) throws IOException {
                            return new URL(base, "//127.0.0.1:" + System.getProperty(PORT) + url.getFile()).openConnection();
                        }
                    });
        }
        System.setProperty(PORT, String.valueOf(instance.server.getAddress().getPort()));
        instance.reset();
        return instance;
    }

    private final HttpServer server;
    private final List<JSONObject> streams = new ArrayList<>();
    private final Set<String> offline = new HashSet<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private String remoteConfig;
    private int remoteConfigStatus;
    private boolean down;

    private ReplacementServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void reset() throws IOException {
        try {
            setStreams(read("streams.json"));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        offline.clear();
        requests.clear();
        remoteConfig = read("remote_config.json");
        remoteConfigStatus = 200;
        down = false;
    }

    /** While down, every request answers 503. */
    public synchronized void setDown(boolean down) {
        this.down = down;
    }

    /** Replaces the streams, as a JSON array in the form of streams.json. */
    public synchronized void setStreams(String json) throws JSONException {
        JSONArray rows = new JSONArray(json);
        streams.clear();
        for (int i = 0; i < rows.length(); i++) {
            streams.add(rows.getJSONObject(i));
        }
    }

    /** What the remote config URL answers from now on. */
    public synchronized void setRemoteConfig(int status, String body) {
        remoteConfigStatus = status;
        remoteConfig = body;
    }

    /** The path and query of every request so far, oldest first. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private static String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(DATA, name).toPath()), StandardCharsets.UTF_8);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        requests.add(path + (rawQuery == null ? "" : "?" + rawQuery));
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        int status = 200;
        byte[] body;
        String type = "application/json";
        try {
            synchronized (this) {
                if (down) {
                    status = 503;
                    body = new byte[0];
                } else if (path.startsWith("/images/") || path.endsWith("/picture")) {
                    // A /picture path answers profile.png itself with 200, whoever the user is,
                    // where the Graph API's picture edge answers a redirect to the image unless
                    // asked not to.
                    File image = new File(DATA, "images/" + (path.endsWith("/picture") ? "profile.png" : path.substring(8)));
                    status = image.isFile() ? 200 : 404;
                    body = image.isFile() ? Files.readAllBytes(image.toPath()) : new byte[0];
                    type = "image/png";
                } else if (path.endsWith("/remoteconfig.php")) {
                    status = remoteConfigStatus;
                    body = remoteConfig.getBytes(StandardCharsets.UTF_8);
                } else {
                    String text = answer(path, query);
                    status = text == null ? 404 : 200;
                    body = (text == null ? "" : text).getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (JSONException e) {
            status = 500;
            body = e.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The text body for a path of the stream API, the playlist or the Graph API; null for 404. */
    private String answer(String path, Map<String, String> query) throws JSONException {
        if (path.endsWith("/getallstreams.php")) {
            return rows(online());
        } else if (path.endsWith("/searchstreams.php")) {
            String keyword = query.getOrDefault("keyword", "");
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject stream : online()) {
                String text = (decoded(stream, "name") + " " + decoded(stream, "description")).toLowerCase();
                if (text.contains(keyword.toLowerCase())) {
                    found.add(stream);
                }
            }
            // the real API echoes the keyword before the JSON body
            return keyword + rows(found);
        } else if (path.endsWith("/gettopviews.php") || path.endsWith("/gettopviewslatlon.php")) {
            // the lat/lon form keeps only the streams within delta degrees of the point
            boolean near = query.containsKey("delta");
            double lat = near ? Double.parseDouble(query.get("lat")) : 0;
            double lon = near ? Double.parseDouble(query.get("lon")) : 0;
            double delta = near ? Double.parseDouble(query.get("delta")) : 0;
            List<JSONObject> top = new ArrayList<>();
            for (JSONObject stream : online()) {
                if (!near || (Math.abs(stream.getDouble("lat") - lat) <= delta && Math.abs(stream.getDouble("long") - lon) <= delta)) {
                    top.add(stream);
                }
            }
            byViewers(top);
            int start = Math.min(Integer.parseInt(query.get("start")), top.size());
            return rows(top.subList(start, Math.min(top.size(), start + Integer.parseInt(query.get("count")))));
        } else if (path.endsWith("/gethot.php")) {
            List<JSONObject> hot = new ArrayList<>();
            for (JSONObject stream : online()) {
                if (stream.getBoolean("hot")) {
                    hot.add(stream);
                }
            }
            byViewers(hot);
            return rows(hot);
        } else if (path.endsWith("/reportstream.php")) {
            if (find(query.get("videoID")) == null || !"offline".equals(query.get("status"))) {
                return null;
            }
            offline.add(query.get("videoID"));
            return "{\"result\": \"ok\"}";
        } else if (path.endsWith("/getstreamdetail.php")) {
            JSONObject stream = find(query.get("videoID"));
            return stream == null ? null : new JSONObject().put("stream", stream).toString();
        } else if (path.endsWith("/playlist.m3u8")) {
            JSONObject stream = find(query.get("v"));
            return stream == null ? null : "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000\n" + stream.getString("media") + "\n";
        } else if (path.startsWith("/v2.6/")) {
            String videoId = path.substring(6);
            // An unknown video gives 404 with an empty body here, where the Graph API answers an
            // error object in JSON; a known one gives only permalink_url, without the id field the
            // Graph API adds.
            return find(videoId) == null ? null : new JSONObject().put("permalink_url", "/video.php?v=" + videoId).toString();
        }
        return null;
    }

    private JSONObject find(String videoId) {
        for (JSONObject stream : streams) {
            if (stream.optString("videoID").equals(videoId)) {
                return stream;
            }
        }
        return null;
    }

    private List<JSONObject> online() {
        List<JSONObject> online = new ArrayList<>();
        for (JSONObject stream : streams) {
            if (!offline.contains(stream.optString("videoID"))) {
                online.add(stream);
            }
        }
        return online;
    }

    private static void byViewers(List<JSONObject> list) {
        list.sort((a, b) -> b.optInt("viewer") - a.optInt("viewer"));
    }

    private static String decoded(JSONObject stream, String key) {
        try {
            return URLDecoder.decode(stream.optString(key), "UTF-8");
        } catch (IOException e) {
            return stream.optString(key);
        }
    }

    /** The list form: streams marked liteInLists come without picture and description. */
    private static String rows(List<JSONObject> list) throws JSONException {
        JSONArray rows = new JSONArray();
        for (JSONObject stream : list) {
            JSONObject row = new JSONObject(stream.toString());
            if (row.optBoolean("liteInLists")) {
                row.remove("profilePicture");
                row.remove("description");
            }
            rows.put(row);
        }
        return new JSONObject().put("rows", rows).toString();
    }
}
