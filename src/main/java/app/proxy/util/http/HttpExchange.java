/*
 * Sends one request upstream through HttpURLConnection and gathers the response for the proxy. The
 * calls go in order: fill requestHeaders, call writeRequestLine to open the connection, then
 * openRequestBody if there is a body. After that come readResponse, the status and body getters,
 * and finally close. Any call except close made before writeRequestLine fails, because connection
 * is still null.
 */
package app.proxy.util.http;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import okio.BufferedSource;
import okio.Okio;

/**
 * One HTTP request sent straight to its server, and its response.
 */
public class HttpExchange {

    /** Lines that concern one hop of a connection and are not passed on by a proxy. */
    private static final String[] HOP_BY_HOP = {"Connection", "Proxy-Connection", "Keep-Alive", "Transfer-Encoding", "TE", "Upgrade"};

    public final Headers requestHeaders = new Headers();
    public final Headers responseHeaders = new Headers();
    /**
     * The response's status line, filled in by readResponse.
     */
    public String protocol = "";

    private final String url;
    private HttpURLConnection connection;

    public HttpExchange(String url) {
        this.url = url;
    }

    /**
     * Drops the hop-by-hop lines; a response the proxy streams back then ends its connection.
     */
    public static void normalizeConnection(Headers headers, boolean response) {
        for (String name : HOP_BY_HOP) {
            headers.remove(name);
        }
        if (response) {
            // For a response, Connection: keep-alive and Transfer-Encoding: chunked are both
            // dropped, and a single Connection: close line is added.
            headers.add("Connection", "close");
        }
    }

    public void writeRequestLine(String method) throws IOException {
        connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        // Redirects are not followed, so a 3xx response reaches the client as it is.
        connection.setInstanceFollowRedirects(false);
        for (int i = 0; i < requestHeaders.size(); i++) {
            connection.addRequestProperty(requestHeaders.name(i), requestHeaders.value(i));
        }
    }

    public OutputStream openRequestBody() throws IOException {
        connection.setDoOutput(true);
        return connection.getOutputStream();
    }

    public void readResponse() throws IOException {
        int code = connection.getResponseCode();
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            if (header.getKey() == null) {
                // HttpURLConnection lists the status line under a null key, so it becomes protocol
                // rather than a header.
                protocol = header.getValue().get(0);
                continue;
            }
            for (String value : header.getValue()) {
                responseHeaders.add(header.getKey(), value);
            }
        }
        if (protocol.isEmpty()) {
            // When there is no status line, one is built from the code, such as "HTTP/1.1 200".
            protocol = "HTTP/1.1 " + code;
        }
    }

    public int getStatusCode() throws IOException {
        return connection.getResponseCode();
    }

    public String getStatusMessage() throws IOException {
        return connection.getResponseMessage();
    }

    public BufferedSource getBodySource() throws IOException {
        // For a code of 400 or more the body comes from the error stream, since getInputStream
        // throws for those codes.
        return Okio.buffer(Okio.source(connection.getResponseCode() >= 400
                ? connection.getErrorStream() : connection.getInputStream()));
    }

    public void close() {
        if (connection != null) {
            connection.disconnect();
        }
    }
}
