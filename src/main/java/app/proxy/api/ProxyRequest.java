/*
 * Holds one parsed client request and writes the proxy's reply straight to the client socket.
 * Every reply runs writeHead, then writeBody. The head is the status line plus responseHeaders,
 * and the body is copied from a source. sendError builds a text reply the same way and swallows
 * write failures.
 */
package app.proxy.api;

import app.proxy.util.http.Headers;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import okio.BufferedSource;

/**
 * One request a client made of the proxy, and the way back to that client. The response goes out
 * with responseHeaders.
 */
public class ProxyRequest {
    public String url;
    public String method;
    public String query;
    /**
     * The reply's status line reuses this, so the reply answers in the request's own version.
     */
    public String version = "HTTP/1.1";
    public byte[] body;
    public Socket clientSocket;
    public ProxyConnection connection;
    public Headers requestHeaders = new Headers();
    public Headers responseHeaders = new Headers();
    public String connectionHeaderName = "Connection";
    public boolean keepAlive;

    private void writeHead(int code, String message, String type, long length) throws IOException {
        // Version HTTP/1.1, code 404 and message "Not Found" give "HTTP/1.1 404 Not Found".
        StringBuilder head = new StringBuilder(version).append(' ').append(code).append(' ').append(message).append("\r\n");
        if (type != null) {
            // Earlier Content-Type lines, in any letter case, go first, so the reply carries
            // exactly one.
            responseHeaders.remove("Content-Type");
            responseHeaders.add("Content-Type", type);
        }
        // A negative length adds no Content-Length line; respond always passes -1.
        if (length >= 0) {
            responseHeaders.remove("Content-Length");
            responseHeaders.add("Content-Length", String.valueOf(length));
        }
        for (int i = 0; i < responseHeaders.size(); i++) {
            head.append(responseHeaders.name(i)).append(": ").append(responseHeaders.value(i)).append("\r\n");
        }
        head.append("\r\n");
        // The head is encoded as ISO-8859-1, one byte per character.
        clientSocket.getOutputStream().write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
    }

    private void writeBody(BufferedSource source) throws IOException {
        OutputStream out = clientSocket.getOutputStream();
        if (source != null) {
            byte[] buffer = new byte[8192];
            int read;
            // Copies up to 8192 bytes at a time until the source ends. A null source sends no body
            // but still flushes the head.
            while ((read = source.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        out.flush();
    }

    /** Sends the status and the body as it comes; a length of -1 leaves it unstated. */
    public void respondStreaming(int code, int length, BufferedSource source) throws IOException {
        // The reason phrase is always "OK", whatever the code is.
        writeHead(code, "OK", null, length);
        writeBody(source);
    }

    public void respond(int code, String message, String type, BufferedSource source) throws IOException {
        writeHead(code, message, type, -1);
        writeBody(source);
    }

    /** A short text error; a client already gone is not an error of the proxy's. */
    public void sendError(int code, String message) {
        try {
            // The length counts UTF-8 bytes, not characters, so Content-Length matches what is
            // written. The message is also used as the reason phrase.
            byte[] text = message.getBytes(StandardCharsets.UTF_8);
            writeHead(code, message, "text/plain", text.length);
            clientSocket.getOutputStream().write(text);
            clientSocket.getOutputStream().flush();
        } catch (IOException ignored) {
        }
    }

    @Override
    public String toString() {
        // GET, /a and query x=1 give "GET /a?x=1 HTTP/1.1"; a null or empty query adds no "?".
        return method + " " + url + (query == null || query.isEmpty() ? "" : "?" + query) + " " + version;
    }
}
