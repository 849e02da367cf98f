/*
 * Drives the app's HTTP layer against a local MockWebServer. The callback classes are handed real
 * OkHttp responses and must route them to their typed methods, the app's HttpClient is checked for
 * headers and status handling, and the holder's OkHttp client is checked for gzip unwrapping by
 * content type. Callbacks post their results to the main looper, so each test either idles that
 * looper after a synchronous call or polls it while a background request completes. Every callback
 * appends to the shared results list, and the asserts compare that list in order.
 */
package com.torvizo.wkcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torvizo.wkcast.download.Header;
import com.torvizo.wkcast.download.JsonResponseCallback;
import com.torvizo.wkcast.download.StringResponseCallback;
import com.torvizo.wkcast.http.HttpClientHolder;
import com.torvizo.wkcast.network.HttpClient;
import com.torvizo.wkcast.network.callback.JsonCallback;
import com.torvizo.wkcast.network.callback.StringCallback;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

/** The HTTP client, the response callbacks and the gzip unwrapping, against a local server. */
@RunWith(RobolectricTestRunner.class)
public class HttpTest {

    /**
     * Each test gets a fresh server; tearDown shuts it down so its port and threads are released.
     */
    private final MockWebServer server = new MockWebServer();
    private final List<String> results = new ArrayList<>();
    /**
     * A separate client whose connection pool the JSON test inspects after all five calls have
     * been handled.
     */
    private final OkHttpClient client = new OkHttpClient();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Runs the callback on a real response, then the main looper it posts to. */
    private void deliver(Callback callback, MockResponse mockResponse) throws Exception {
        // The response is queued before the call so the server has something to answer with.
        server.enqueue(mockResponse);
        okhttp3.Call call = client.newCall(new Request.Builder().url(server.url("/")).build());
        // The call runs synchronously on the test thread, and its Response goes straight to
        // onResponse without passing through OkHttp's dispatcher.
        callback.onResponse(call, call.execute());
        // The callback posts its typed result to the main thread, so nothing reaches results until
        // the paused main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Records which typed method a response reached, adding the status and message on failure.
     */
    private final JsonResponseCallback jsonResponse = new JsonResponseCallback() {
        @Override
        public void onJsonObject(int statusCode, Header[] headers, JSONObject jsonObject) {
            results.add("object " + jsonObject.optString("a"));
        }

        @Override
        public void onJsonArray(int statusCode, Header[] headers, JSONArray jsonArray) {
            results.add("array " + jsonArray.length());
        }

        @Override
        public void onTextFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable) {
            results.add("failure " + statusCode + " " + throwable.getMessage());
        }
    };

    @Test
    public void jsonResponsesGoToTheirCallbacks() throws Exception {
        // A leading byte order mark before an object and leading spaces before an array must both
        // still parse as JSON.
        deliver(jsonResponse, new MockResponse().setBody("\uFEFF{\"a\":\"b\"}"));
        deliver(jsonResponse, new MockResponse().setBody(" [1,2,3]"));
        // A 200 body that is not JSON, an empty 204 and a 500 each go to onTextFailure with their
        // own message, even though the 500 body is valid JSON.
        deliver(jsonResponse, new MockResponse().setBody("ok"));
        deliver(jsonResponse, new MockResponse().setResponseCode(204));
        deliver(jsonResponse, new MockResponse().setResponseCode(500).setBody("{}"));
        assertEquals(List.of("object b", "array 3", "failure 200 Parse json failed",
                "failure 204 Response has no content", "failure 500 Unexpected code 500"), results);
        // the failed response was closed, so its connection went back to the pool
        assertEquals(1, client.connectionPool().idleConnectionCount());
    }

    @Test
    public void textCallbacksDropTheByteOrderMark() throws Exception {
        deliver(new StringResponseCallback() {
            @Override
            public void onTextSuccess(int statusCode, Header[] headers, String string) {
                // Joins every Set-Cookie value, so both repeated headers must arrive as separate
                // entries in order.
                StringBuilder cookies = new StringBuilder();
                for (Header header : headers) {
                    if (header.getName().equals("Set-Cookie")) {
                        cookies.append(header.getValue()).append(';');
                    }
                }
                results.add(string + " " + cookies);
            }

            @Override
            public void onTextFailure(int statusCode, Header[] headers, String string, Throwable error) {
                results.add("failure");
            }
        }, new MockResponse().setBody("\uFEFFhello").addHeader("Set-Cookie", "a=1").addHeader("Set-Cookie", "b=2"));
        deliver(new StringCallback() {
            @Override
            public void onSuccess(String result) {
                results.add(result);
            }

            @Override
            public void onFailure(int status, Throwable error) {
                results.add("failure " + status);
            }
        }, new MockResponse().setBody("\uFEFFworld"));
        // The mark is stripped by both callback kinds, and the two cookies come through as a=1
        // then b=2.
        assertEquals("hello a=1;b=2;", results.get(0));
        assertEquals("world", results.get(1));
    }

    @Test
    public void clientSendsParamsAsHeadersAndReportsJsonOrStatus() throws Exception {
        // Two responses are queued for the two requests made below and are served in that order.
        server.enqueue(new MockResponse().setBody("{\"a\":\"tv\"}"));
        server.enqueue(new MockResponse().setResponseCode(404));
        JsonCallback callback = new JsonCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                results.add(result.optString("a"));
            }

            @Override
            public void onFailure(int status, Throwable error) {
                results.add("failure " + status);
            }
        };
        HashMap<String, String> params = new HashMap<>();
        params.put("X-Client", "wkcast");
        // The params map is sent as request headers, not query parameters, and the request runs
        // off the test thread.
        HttpClient.getInstance().get(RuntimeEnvironment.getApplication(), server.url("/list").toString(), params, callback);
        // takeRequest blocks until the request arrives, so the header check does not race the
        // client.
        assertEquals("wkcast", server.takeRequest().getHeader("X-Client"));
        awaitResults(1);
        // A 404 reaches onFailure with its status instead of onSuccess.
        HttpClient.getInstance().get(RuntimeEnvironment.getApplication(), server.url("/missing").toString(), params, callback);
        awaitResults(2);
        assertEquals(List.of("tv", "failure 404"), results);
    }

    private void awaitResults(int count) throws InterruptedException {
        // Polls up to 250 times at 20 ms, about five seconds in all, idling the main looper each
        // pass so posted callbacks run. On timeout it returns quietly and the following assert
        // fails.
        for (int i = 0; i < 250 && results.size() < count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Buffer gzip(String text) throws Exception {
        Buffer buffer = new Buffer();
        GZIPOutputStream out = new GZIPOutputStream(buffer.outputStream());
        out.write(text.getBytes("UTF-8"));
        // Closing the stream writes the gzip trailer into the buffer, so the returned body is a
        // complete gzip stream ready for MockResponse.
        out.close();
        return buffer;
    }

    private Response fetch(String path) throws Exception {
        // Setting Accept-Encoding by hand turns off OkHttp's own transparent decompression, so any
        // unwrapping seen comes from the holder client's configuration.
        return HttpClientHolder.INSTANCE.getOkHttpClient().newCall(new Request.Builder()
                .url(server.url(path)).header("Accept-Encoding", "gzip").build()).execute();
    }

    @Test
    public void gzipPagesAreUnwrappedButMediaIsNot() throws Exception {
        // The clients must be built before fetch calls getOkHttpClient.
        HttpClientHolder.INSTANCE.initClients(null);
        server.enqueue(new MockResponse().setBody(gzip("<html>tv</html>"))
                .setHeader("Content-Encoding", "gzip").setHeader("Content-Type", "text/html"));
        server.enqueue(new MockResponse().setBody(gzip("#EXTM3U")).setHeader("Content-Encoding", "gzip"));
        server.enqueue(new MockResponse().setBody(gzip("png")).setHeader("Content-Encoding", "gzip")
                .setHeader("Content-Type", "image/png"));

        Response page = fetch("/index.html");
        // For an HTML page the header is removed and the body is the decompressed text.
        assertNull(page.header("Content-Encoding"));
        assertEquals("<html>tv</html>", page.body().string());

        Response playlist = fetch("/live/index.M3U8");
        // A playlist path with an upper-case extension and no Content-Type keeps its gzip encoding
        // untouched.
        assertEquals("gzip", playlist.header("Content-Encoding"));
        Response image = fetch("/logo.png");
        // 0x1f is the first gzip magic byte, so the image body is still compressed.
        assertTrue(image.body().bytes()[0] == (byte) 0x1f);
    }
}
