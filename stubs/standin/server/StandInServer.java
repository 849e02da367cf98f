package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stand-in for the app's backend (network.NetRequests), which is not part of this source. It
 * answers in the shapes the app parses: the main screen's websites and the suggestion words from
 * its data files beside this one, and the video behind a page, which it finds by reading the page
 * (its og:video meta tag, or else its first video or source tag): as redirect ids, a stream, a
 * resolver's two steps and a converter's download links. Its site pages send the browser on to
 * the site they name. Its store page (/store/apps/details) lists the app's details from store.json
 * as the store's page does, the version eighth; a version parameter stands for another release's.
 *
 * Run alone: {@code java standin.server.StandInServer [port]} from the project's root, with the
 * app's classes on the class path (see the README).
 */
public final class StandInServer implements Closeable {

    private static final Path DATA = Path.of("stubs", "standin", "server");
    private static final String[] MEDIA_ENDINGS = {".mp4", ".m3u8", ".webm", ".flv", ".mkv", ".ts"};

    /** The answer of the site pages, /page/browser?url=..., that send the browser on to the site. */
    private static final Object REDIRECT = "";

    private final HttpServer http;

    public StandInServer(InetAddress address, int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(address, port), 0);
        http.createContext("/", this::handle);
    }

    public StandInServer start() {
        http.start();
        return this;
    }

    /** What the app's BASE_URL_PROPERTY is to be set to. */
    public String baseUrl() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort();
    }

    private static String param(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return "";
    }

    /** The page, and the absolute address of the video on it, or "" when it holds none. */
    private static Document page(String url) throws IOException {
        return Jsoup.connect(url).timeout(10000).get();
    }

    private static String videoOf(Document doc) {
        Element meta = doc.selectFirst("meta[property=og:video]");
        if (meta != null && !meta.absUrl("content").isEmpty()) {
            return meta.absUrl("content");
        }
        Element video = doc.selectFirst("video[src], video source[src]");
        return video == null ? "" : video.absUrl("src");
    }

    private static boolean isMediaFile(String url) {
        String path = url.split("\\?")[0].toLowerCase();
        for (String ending : MEDIA_ENDINGS) {
            if (path.endsWith(ending)) {
                return true;
            }
        }
        return false;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        System.out.println("[backend] " + exchange.getRequestURI());
        Object reply;
        try {
            reply = answer(path.substring(path.lastIndexOf('/') + 1), exchange);
        } catch (IOException | JSONException e) {
            reply = "{\"error\":\"502\"}";
        }
        int status = reply == REDIRECT ? 302 : reply == null ? 404 : 200;
        byte[] body = (reply == null ? "not found" : reply.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", reply instanceof Document ? "text/html" : reply == null ? "text/plain" : "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object answer(String endpoint, HttpExchange exchange) throws IOException, JSONException {
        switch (endpoint) {
            case "websites":
                return new JSONObject(Files.readString(DATA.resolve("websites.json")).replace("{base}", baseUrl()));
            case "browser":
                exchange.getResponseHeaders().add("Location", param(exchange, "url"));
                return REDIRECT;
            case "suggest": {
                String query = param(exchange, "q").trim();
                JSONArray words = new JSONObject(Files.readString(DATA.resolve("suggest.json"))).getJSONArray("words");
                JSONArray suggestions = new JSONArray();
                for (int i = 0; i < words.length() && !query.isEmpty(); i++) {
                    suggestions.put(query + " " + words.getString(i));
                }
                return suggestions;
            }
            case "redirect": {
                Document doc = page(param(exchange, "url"));
                String video = videoOf(doc);
                if (video.isEmpty()) {
                    return new JSONObject().put("error", "404");
                }
                return new JSONObject().put("title", doc.title())
                        .put("urls", new JSONArray().put(new JSONObject().put("id", video)));
            }
            case "streams": {
                String url = param(exchange, "url");
                String video = videoOf(page(url));
                JSONObject streams = new JSONObject();
                if (!video.isEmpty()) {
                    streams.put("360p", new JSONObject().put("url", video)
                            .put("headers", new JSONObject().put("Referer", url)));
                }
                return new JSONObject().put("streams", streams);
            }
            case "resolve":
                return new JSONObject().put("progress_url", baseUrl() + "/progress?id="
                        + URLEncoder.encode(param(exchange, "id"), StandardCharsets.UTF_8));
            case "progress": {
                String id = param(exchange, "id");
                String video = isMediaFile(id) ? id : videoOf(page(id));
                return new JSONObject().put("download_url", video.isEmpty() ? JSONObject.NULL : video);
            }
            case "convert": {
                String url = param(exchange, "url");
                Document doc = page(url);
                String video = videoOf(doc);
                String name = video.isEmpty() ? "" : video.substring(video.lastIndexOf('/') + 1).split("\\?")[0];
                String html = video.isEmpty() ? "<div id=\"none\"></div>"
                        : "<div id=\"mp4-360\"><a href=\"" + video + "\" download=\"" + name + "\">MP4 360p</a></div>";
                return new JSONObject().put("result", html);
            }
            case "details": {
                // Google Play's details page belongs to the app its id parameter names; here id is
                // ignored, so every app gets store.json's rows, and the page holds nothing but
                // them.
                String release = param(exchange, "version");
                JSONArray details = new JSONObject(Files.readString(DATA.resolve("store.json"))).getJSONArray("details");
                Document store = Document.createShell(baseUrl());
                for (int i = 0; i < details.length(); i++) {
                    String name = details.getJSONArray(i).getString(0);
                    Element detail = store.body().appendElement("div").addClass("hAyfc");
                    detail.appendElement("div").text(name);
                    detail.appendElement("span").addClass("htlgb").text(name.equals("Current Version") && !release.isEmpty()
                            ? release : details.getJSONArray(i).getString(1));
                }
                return store;
            }
            default:
                return null;
        }
    }

    @Override
    public void close() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8091;
        StandInServer server = new StandInServer(InetAddress.getLoopbackAddress(), port).start();
        System.out.println("Stand-in backend at " + server.baseUrl());
    }
}
