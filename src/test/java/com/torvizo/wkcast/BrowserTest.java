package com.torvizo.wkcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.torvizo.wkcast.MainLooper.await;
import static com.torvizo.wkcast.MainLooper.pickTheTv;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;


import com.torvizo.wkcast.browser.BrowserActivity;
import com.torvizo.wkcast.browser.JSMaster;
import com.torvizo.wkcast.browser.addressbar.SearchCompletionItem;
import com.torvizo.wkcast.browser.addressbar.UrlCompletionItem;
import com.torvizo.wkcast.browser.history.HistoryEntry;
import com.torvizo.wkcast.browser.history.HistoryStore;
import com.torvizo.wkcast.browser.media.VideoInfo2;
import com.torvizo.wkcast.browser.media.VideoType;
import com.torvizo.wkcast.device.DeviceManager;
import com.torvizo.wkcast.device.protocol.HeartBeatClient;
import com.torvizo.wkcast.intl.R;
import com.torvizo.wkcast.network.NetRequests;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.proxy.ProxyHandler;
import app.proxy.api.ProxyConnection;
import app.proxy.api.ProxyRequest;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import standin.server.StandInServer;
import standin.tv.StandInTv;

/** The browser: pages, history, completion, ad blocking, casting a page's video, and the proxy. */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

    private final MockWebServer pages = new MockWebServer();
    private StandInServer backend;

    @Before
    public void setUp() throws Exception {
        backend = new StandInServer(InetAddress.getLoopbackAddress(), 0).start();
        System.setProperty(NetRequests.BASE_URL_PROPERTY, backend.baseUrl());
        DeviceManager.instance.getDeviceList().clear();
        DeviceManager.instance.setCurrentDevice(null);
        DeviceManager.instance.getPlayControl().reset();
    }

    @After
    public void tearDown() throws Exception {
        backend.close();
        pages.shutdown();
        System.clearProperty(NetRequests.BASE_URL_PROPERTY);
    }

    private static boolean found(String word, String url) {
        for (HistoryEntry entry : HistoryStore.Companion.getInstance().search(word)) {
            if (entry.getUrl().equals(url)) {
                return true;
            }
        }
        return false;
    }

    /** The browser as the main screen opens it. */
    private BrowserActivity openBrowser(String url) {
        BrowserActivity.Companion.openUrl(url, true);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
    }

    private static WebView webView(BrowserActivity activity) {
        return activity.findViewById(R.id.web_view);
    }

    @Test
    public void pageOpensAndItsVisitIsRecorded() throws Exception {
        String url = pages.url("/news/today.html").toString();
        BrowserActivity activity = openBrowser(url);
        WebView webView = webView(activity);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());

        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        await(() -> found(pages.getHostName(), url));
        // the page may now be cast
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.cast_panel).getVisibility());
    }

    @Test
    public void historyIsSearchedByAddressPrefixAndByWord() throws Exception {
        HistoryStore store = HistoryStore.Companion.getInstance();
        store.recordVisit(new HistoryEntry("http://m.videos.com/sports/final", "Final", 1, 0, System.currentTimeMillis()));
        store.recordVisit(new HistoryEntry("https://www.example.org/", "Example", 1, 0, System.currentTimeMillis()));
        await(() -> found("exam", "https://www.example.org/") && found("m.vid", "http://m.videos.com/sports/final"));
        // a word of the host after its first label, and a path segment
        assertTrue(found("vid", "http://m.videos.com/sports/final"));
        assertTrue(found("spo", "http://m.videos.com/sports/final"));
        // one-letter words only match addresses, and top-level domains aren't words
        assertTrue(store.search("v").isEmpty());
        assertTrue(store.search("com").isEmpty());

        // a second visit counts on the same row
        store.recordVisit(new HistoryEntry("https://www.example.org/", "Example", 1, 0, System.currentTimeMillis()));
        await(() -> store.search("exam").get(0).getVisitCount() == 2);
        assertEquals(1, store.search("exam").size());
    }

    @Test
    public void addressBarCompletesFromHistoryAndSuggestions() throws Exception {
        HistoryStore.Companion.getInstance().recordVisit(new HistoryEntry("https://cats.example.org/", "Cats", 1, 0, System.currentTimeMillis()));
        await(() -> found("cats", "https://cats.example.org/"));
        BrowserActivity activity = openBrowser("https://cats.example.org/");
        AutoCompleteTextView addressBar = activity.findViewById(R.id.address_bar);
        addressBar.setText("cats");
        ListAdapter adapter = addressBar.getAdapter();
        await(() -> adapter.getCount() > 2);

        UrlCompletionItem history = (UrlCompletionItem) adapter.getItem(0);
        assertEquals("https://cats.example.org/", history.getUrl());
        assertEquals("cats", ((SearchCompletionItem) adapter.getItem(1)).getTitle());
        assertEquals("cats video", ((SearchCompletionItem) adapter.getItem(2)).getTitle());

        // a search goes to the current engine
        activity.go("cats video");
        assertEquals("https://www.google.com/search?q=cats+video", shadowOf(webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void adRequestsAreBlocked() {
        BrowserActivity activity = openBrowser("https://page.example.org/");
        WebView webView = webView(activity);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertNotNull(client.shouldInterceptRequest(webView, request("https://ad.doubleclick.net/ad.js")));
        assertNull(client.shouldInterceptRequest(webView, request("https://page.example.org/app.js")));
    }

    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    /** A site with a page holding a video, the video, and pages without one. */
    private final Dispatcher site = new Dispatcher() {
        @Override
        public MockResponse dispatch(RecordedRequest request) {
            if ("/cats.mp4".equals(request.getPath())) {
                videoReferers.add(String.valueOf(request.getHeader("Referer")));
                return new MockResponse().setBody(new Buffer().write(new byte[]{0, 0, 0, 0x20, 'f', 't', 'y', 'p'}));
            }
            String video = "/cats.html".equals(request.getPath()) ? "<video src=\"/cats.mp4\"></video>" : "";
            return new MockResponse().setHeader("Content-Type", "text/html")
                    .setBody("<html><head><title>Cats</title></head><body>" + video + "</body></html>");
        }
    };
    private final List<String> videoReferers = new ArrayList<>();

    @Test
    public void pageVideoIsCastThroughTheScriptInterface() throws Exception {
        System.setProperty(HeartBeatClient.DISCOVERY_ADDRESS_PROPERTY, "127.0.0.1");
        pages.setDispatcher(site);
        String url = pages.url("/cats.html").toString();
        String shown = "show video \"Cats\" " + pages.url("/cats.mp4");
        try (StandInTv tv = new StandInTv("Den", InetAddress.getLoopbackAddress()).start()) {
            BrowserActivity activity = openBrowser(url);
            JSMaster.JSInterface page = (JSMaster.JSInterface) shadowOf(webView(activity)).getJavascriptInterface("CASTAPI");
            page.cast(3, url);

            // no TV yet: the list of TVs comes up, and picking one casts the video
            pickTheTv(activity);
            await(() -> tv.shown().contains(shown));

            // the backend's ways to the same video: its ids, a resolver in two steps, a
            // converter's download link, and a stream fetched with the headers it needs
            page.cast(1, url);
            await(() -> Collections.frequency(tv.shown(), shown) == 2);
            page.cast(4, url);
            await(() -> tv.shown().contains("show video \"cats.mp4\" " + pages.url("/cats.mp4")));
            int casts = tv.shown().size();
            page.cast(5, url);
            await(() -> tv.shown().size() == casts + 1);
            assertTrue(tv.shown().get(casts).endsWith("\" " + pages.url("/cats.mp4")));
            assertEquals(url, videoReferers.get(videoReferers.size() - 1));

            // a page without a video: the user is told, and offered the help on failed casts
            page.cast(3, pages.url("/empty.html").toString());
            await(() -> activity.getSupportFragmentManager().findFragmentByTag("guide_step_three") != null);
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("no video found"));
        } finally {
            System.clearProperty(HeartBeatClient.DISCOVERY_ADDRESS_PROPERTY);
        }
    }

    @Test
    public void videoTypeIsToldFromTheFirstBytes() throws Exception {
        pages.enqueue(new MockResponse().setBody(new Buffer().write(new byte[]{0, 0, 0, 0x20, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm'})));
        pages.enqueue(new MockResponse().setBody("FLV\u0001\u0005"));
        pages.enqueue(new MockResponse().setBody("#EXTM3U\n#EXT-X-VERSION:3\n"));
        pages.enqueue(new MockResponse().setHeader("Content-Type", "text/html").setBody("<html></html>"));
        assertEquals(VideoType.IS_VIDEO_MP4, VideoInfo2.Companion.detectType(pages.url("/a").toString()));
        assertEquals(VideoType.IS_VIDEO_FLV, VideoInfo2.Companion.detectType(pages.url("/b").toString()));
        assertEquals(VideoType.IS_VIDEO_M3U8, VideoInfo2.Companion.detectType(pages.url("/c").toString()));
        assertEquals(VideoType.NOT_VIDEO, VideoInfo2.Companion.detectType(pages.url("/d").toString()));
    }

    /** What the client reads up to the given end (or to the end of the stream). */
    private static String readUntil(Socket client, String end) throws Exception {
        client.setSoTimeout(10000);
        InputStream in = client.getInputStream();
        StringBuilder text = new StringBuilder();
        int c;
        while (!text.toString().endsWith(end) && (c = in.read()) != -1) {
            text.append((char) c);
        }
        return text.toString();
    }

    @Test
    public void proxyForwardsAGetAndTunnelsAConnect() throws Exception {
        pages.enqueue(new MockResponse().setHeader("Content-Type", "text/plain").setBody("hello"));
        pages.enqueue(new MockResponse().setBody("tunnelled"));
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            ProxyConnection connection = new ProxyConnection();
            connection.proxyName = "wkcast";
            connection.host = "127.0.0.1";
            connection.serverSocket = listener;
            ProxyHandler handler = new ProxyHandler();
            assertTrue(handler.init(connection, "proxy."));

            try (Socket client = new Socket(listener.getInetAddress(), listener.getLocalPort());
                 Socket accepted = listener.accept()) {
                ProxyRequest get = new ProxyRequest();
                get.connection = connection;
                get.clientSocket = accepted;
                get.method = "GET";
                get.url = pages.url("/hello").toString();
                get.query = "lang=en";
                get.requestHeaders.add("X-Asked", "yes");
                assertTrue(handler.handle(get));
                String reply = readUntil(client, "hello");
                assertTrue(reply, reply.startsWith("HTTP/1.1 200 OK\r\n"));
                assertTrue(reply, reply.contains("Content-Type: text/plain"));
                assertTrue(reply, reply.endsWith("\r\n\r\nhello"));
                RecordedRequest upstream = pages.takeRequest();
                assertEquals("/hello?lang=en", upstream.getPath());
                assertEquals("yes", upstream.getHeader("X-Asked"));
            }

            try (Socket client = new Socket(listener.getInetAddress(), listener.getLocalPort());
                 Socket accepted = listener.accept()) {
                List<Boolean> handled = new ArrayList<>();
                Thread tunnel = tunnel(handler, connection, accepted, pages.getPort(), handled);
                OutputStream out = client.getOutputStream();
                out.write("GET /t HTTP/1.1\r\nHost: 127.0.0.1\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                String reply = readUntil(client, "tunnelled");
                assertTrue(reply, reply.startsWith("HTTP/1.1 200 Connection established\r\nProxy-agent: wkcast\r\n\r\nHTTP/1.1 200 OK"));
                assertTrue(reply, reply.endsWith("tunnelled"));
                client.close();
                tunnel.join(5000);
                assertEquals(List.of(true), handled);
            }

            // a client that resets its side ends the tunnel, though the remote end stays open
            try (ServerSocket remote = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                 Socket client = new Socket(listener.getInetAddress(), listener.getLocalPort());
                 Socket accepted = listener.accept()) {
                List<Boolean> handled = new ArrayList<>();
                Thread tunnel = tunnel(handler, connection, accepted, remote.getLocalPort(), handled);
                readUntil(client, "\r\n\r\n");
                client.setSoLinger(true, 0);
                client.close();
                tunnel.join(5000);
                assertEquals(List.of(true), handled);
            }
        }
    }

    /** Has the handler tunnel a CONNECT to the port on a thread of its own. */
    private static Thread tunnel(ProxyHandler handler, ProxyConnection connection, Socket accepted, int port,
                                 List<Boolean> handled) {
        ProxyRequest connect = new ProxyRequest();
        connect.connection = connection;
        connect.clientSocket = accepted;
        connect.method = "CONNECT";
        connect.url = "127.0.0.1:" + port;
        Thread tunnel = new Thread(() -> {
            try {
                handled.add(handler.handle(connect));
            } catch (Exception e) {
                handled.add(false);
            }
        });
        tunnel.start();
        return tunnel;
    }
}
