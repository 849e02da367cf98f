/*
 * Forwards proxied requests: handle() sends plain http/https requests upstream through a shared
 * OkHttp client and streams the reply back through the ProxyRequest, while CONNECT requests for
 * other targets open a raw socket tunnel. init() must run first, since it sets the logging flag
 * and the Via text. In a tunnel, two SocketPipe threads copy bytes in each direction and share the
 * handler's lock: the handling thread waits on it until either pipe ends, then closes all sockets.
 * filterHeaders() lets subclasses edit upstream response headers in place before they are copied
 * to the client.
 */
package app.proxy;

import android.net.Uri;
import android.text.TextUtils;

import com.torvizo.wkcast.browser.response.ResponseSourceWrapper;
import com.torvizo.wkcast.http.HttpClientHolder;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

import okio.BufferedSource;

import app.proxy.api.ProxyConnection;
import app.proxy.api.ProxyRequest;
import app.proxy.api.RequestHandler;

import app.proxy.util.http.Headers;
import app.proxy.util.http.HttpExchange;

import lombok.SneakyThrows;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * ProxyRequest handler that forwards transactions.
 */
public class ProxyHandler implements RequestHandler {

    /**
     * Text that follows the protocol in Via headers, built by init() as a leading space, host,
     * local port and proxy name.
     */
    private String viaName;

    /**
     * Formats headers for the log, one line per header, each prefixed with the id right-aligned in
     * four characters and "< ", or with "> " when requestLine is true, which also adds a first
     * line holding the request itself. Padding with three spaces and keeping the last four
     * characters turns 7 into "   7", while 12345 keeps only "2345".
     */
    public static String dumpMessage(int id, ProxyRequest request, Headers headers, boolean requestLine) {
        StringBuffer buffer = new StringBuffer();
        String idLabel = "   " + id;
        idLabel = idLabel.substring(idLabel.length() - 4);
        String label = idLabel + "< ";

        if (requestLine) {
            label = idLabel + "> ";
            buffer.append(label);
            buffer.append(request.toString());
            buffer.append("\n");
        }

        for (int i = 0; i < headers.size(); i++) {
            buffer.append(label);
            buffer.append(headers.name(i));
            buffer.append(": ");
            buffer.append(headers.value(i));
            buffer.append("\n");
        }

        return buffer.toString();
    }

    /**
     * Copies headers into an OkHttp header set in order; a name or value the OkHttp builder
     * rejects is dropped instead of failing the whole request.
     */
    private static okhttp3.Headers toOkHeaders(Headers headers) {
        okhttp3.Headers.Builder b = new okhttp3.Headers.Builder();
        for (int i = 0; i < headers.size(); i++) {
            try {
                b.add(headers.name(i), headers.value(i));
            } catch (Exception e) {
                // skip headers that cannot be added
            }
        }
        return b.build();
    }

    /**
     * Copies OkHttp headers back, grouping every value under its name in the order names() yields
     * them, so the original interleaving of different names is not kept.
     */
    private static Headers fromOkHeaders(okhttp3.Headers uh) {
        Headers h = new Headers();
        for (String n : uh.names()) {
            for (String v : uh.values(n)) {
                h.add(n, v);
            }
        }
        return h;
    }

    /**
     * Sends the request through the shared OkHttp client and turns the outcome into one reply on
     * request: a streamed body for a successful status, sendError with the upstream code and
     * message otherwise, or 500 on any I/O failure.
     */
    @SneakyThrows
    private void forwardWithOkHttp(final ProxyRequest request, String url, Headers requestHeaders) {
        byte[] body = request.body;
        // A null body sends no body; a present one is sent as raw bytes with no content type.
        RequestBody requestBody = body != null ? RequestBody.create(null, body) : null;

        // Host is dropped so OkHttp derives it from url, which already names the target.
        requestHeaders.remove("Host");

        Request req = new Request.Builder()
                .url(url)
                .method(request.method, requestBody)
                .headers(toOkHeaders(requestHeaders))
                .build();

        Call call = HttpClientHolder.getOkHttpClient()
                .newCall(req);

        Response resp = null;
        try {
            resp = call.execute();

            Headers headers = fromOkHeaders(resp.headers());
            filterHeaders(headers);
            // normalize response headers, which then go back to the client
            HttpExchange.normalizeConnection(headers, true);
            request.responseHeaders.addAll(headers);

            // isSuccessful covers codes 200 to 299; any other code, redirects included, is
            // reported through sendError rather than streamed.
            if (resp.isSuccessful()) {
                ResponseBody responseBody = resp.body();
                BufferedSource source = null;
                if (responseBody != null) {
                    source = responseBody.source();
                    // Gzip-encoded bodies pass through untouched; any other body is wrapped with
                    // ResponseSourceWrapper, given the response and 0L.
                    if (!"gzip".equalsIgnoreCase(resp.header("Content-Encoding"))) {
                        source = ResponseSourceWrapper.wrap(resp, 0L, source);
                    }

                }
                // Length -1 is passed because the body is streamed without a known size; a null
                // source means the upstream response had no body.
                request.respondStreaming(resp.code(), -1, source);
            } else {
                request.sendError(resp.code(), resp.message());
            }
        } catch (IOException e) {
            request.sendError(500, "proxy internal error");
        } finally {
            // The response, and with it its body source, is closed once respondStreaming or
            // sendError returns, so the body must be fully consumed inside those calls.
            if (resp != null) {
                resp.close();
            }
        }
    }

    private void forwardDirect(ProxyRequest request, String url, Headers requestHeaders) {
        HttpExchange e = new HttpExchange(url);
        try {
            Headers headers = e.requestHeaders;

            e.writeRequestLine(request.method);
            requestHeaders.addAll(headers);

            byte[] body = request.body;
            if (body != null) {
                OutputStream rqOut = e.openRequestBody();
                rqOut.write(body);
                rqOut.close();
            }

            e.readResponse();
            headers = e.responseHeaders;
            filterHeaders(headers);
            HttpExchange.normalizeConnection(headers, true);

            Headers responseHeaders = request.responseHeaders;
            headers.addAll(responseHeaders);
            try {
                responseHeaders.add("Via", e.protocol.substring(0, 8) + viaName);
            } catch (StringIndexOutOfBoundsException sioob) {
                responseHeaders.add("Via", viaName);
            }

            request.respond(e.getStatusCode(), e.getStatusMessage(), null,
                    e.getBodySource());

            return;
        } catch (InterruptedIOException t) {
            request.sendError(408, "Timeout / No response");
        } catch (EOFException e2) {
            request.sendError(500, "No response");
        } catch (UnknownHostException e2) {
            request.sendError(500, "Unknown host");
        } catch (ConnectException e2) {
            request.sendError(500, "Connection refused");
        } catch (IOException t) {
            String excpMsg = "Error from proxy";
            if (t != null && t.getMessage() != null) {
                excpMsg += ": " + t.getMessage();
            }
            request.sendError(500, excpMsg);
        } finally {
            e.close();
        }
    }

    /**
     * Set by init() when the proxylog property exists; each forwarded request and its headers are
     * then dumped to stderr.
     */
    private boolean logEnabled;

    /**
     * Answers a CONNECT for "host:port" by opening a socket to the target, replying with a 200
     * status line and a Proxy-agent header, then relaying raw bytes both ways until one side ends.
     * Returns false if anything throws, including a url without a numeric port (the split or parse
     * fails), an unknown host or a refused connection.
     */
    private boolean tunnel(ProxyRequest request) {
        Socket remoteSocket = null;
        try {
            String[] strings = request.url.split(":");
            String host = strings[0];
            int port = Integer.parseInt(strings[1]);
            InetAddress address = InetAddress.getByName(host);
            remoteSocket = new Socket(address, port);

            // The reply reuses the client's HTTP version; the blank line ends the headers, after
            // which the client socket carries only tunnel bytes.
            request.clientSocket.getOutputStream().write((request.version + " 200 Connection established\r\n").getBytes());
            request.clientSocket.getOutputStream().write(("Proxy-agent: " + request.connection.proxyName + "\r\n").getBytes());
            request.clientSocket.getOutputStream().write("\r\n".getBytes());

            SocketPipe clientToRemote = new SocketPipe(request.clientSocket, remoteSocket, "client2remote");
            SocketPipe remoteToClient = new SocketPipe(remoteSocket, request.clientSocket, "remote2client");

            Thread clientToRemoteThread = new Thread(clientToRemote);
            Thread remoteToClientThread = new Thread(remoteToClient);

            clientToRemoteThread.start();
            remoteToClientThread.start();

            // Both pipes notify the lock when they finish; looping on isRunning under the lock
            // means a pipe that ended before this wait began is still seen, and an interrupt
            // simply ends the wait.
            synchronized (lock) {
                try {
                    // wait until one of the pipes stops, which may already have happened
                    while (clientToRemote.isRunning() && remoteToClient.isRunning()) {
                        lock.wait();
                    }
                } catch (InterruptedException e) {
                }
            }

            // Closing the sockets of both pipes unblocks whichever pipe is still inside read(), so
            // its thread ends as well.
            clientToRemote.closeSockets();
            remoteToClient.closeSockets();

            remoteSocket.close();
        } catch (Exception exception) {
            if (remoteSocket != null) {
                Util.closeQuietly(remoteSocket);
            }
            return false;
        }
        return true;
    }

    /**
     * Copies bytes one way, from its first socket's input to its second socket's output, on its
     * own thread, until end of stream, a read or write error, or closeSockets(). When it stops it
     * clears running and wakes the threads waiting on the handler's lock.
     */
    class SocketPipe implements Runnable {
        private Socket clientSocket;
        private Socket remoteSocket;
        private String direction;
        /**
         * Set from the handling thread by closeSockets() and read by the copying thread, hence
         * volatile.
         */
        private volatile boolean closed;
        private int bufferSize = 1024;
        private boolean running = true;

        SocketPipe(Socket client, Socket remote, String direction) {
            this.clientSocket = client;
            this.remoteSocket = remote;
            this.direction = direction;
        }

        boolean isRunning() {
            return running;
        }

        /**
         * Closes both sockets; the two pipes hold the same sockets in swapped roles, so calling
         * this on both closes each socket twice, and close errors are only printed.
         */
        void closeSockets() {
            closed = true;

            try {
                clientSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                remoteSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            // Each read forwards only the size bytes actually read, at most bufferSize at a time.
            byte[] buffer = new byte[bufferSize];
            int size;
            while (!closed) {
                try {
                    size = clientSocket.getInputStream().read(buffer);
                    if (size == -1) {
                        break;
                    }
                    if (remoteSocket != null) {
                        remoteSocket.getOutputStream().write(buffer, 0, size);
                    }
                } catch (Throwable t) {
                    // a reset or closed socket ends the pipe like the end of its stream
                    break;
                }
            }
            running = false;
            synchronized (lock) {
                lock.notifyAll();
            }
        }
    }

    /**
     * Monitor shared by a tunnel's handling thread and its SocketPipe threads; one handler
     * instance shares it across concurrent tunnels, so a finishing pipe wakes every waiting
     * tunnel, each of which then rechecks its own pipes.
     */
    private final Object lock = new Object();

    /**
     * Tunnels CONNECT requests whose target does not parse as an http or https URL, returns false
     * for other such requests so they stay unhandled, and forwards everything else. It returns
     * true after forwarding even when upstream failed, because the failure was already sent to the
     * client as an error reply.
     */
    @Override
    public boolean handle(ProxyRequest request) throws IOException {
        String url = request.url;

        Uri uri = Uri.parse(url);
        if (!"http".equals(uri.getScheme()) && !("https".equals(uri.getScheme()))) {
            if ("CONNECT".equals(request.method)) {
                return tunnel(request);
            } else {
                return false;
            }
        }

        // The query is held apart from url, so it is added back before forwarding; an empty or
        // null query adds nothing.
        if (!TextUtils.isEmpty(request.query)) {
            url = url + "?" + request.query;
        }

        Headers requestHeaders = request.requestHeaders;
        if (logEnabled) {
            int i = request.connection.requestId;
            System.err.println(dumpMessage(i, request, requestHeaders, true));
        }

        // Records Proxy-Connection as the header name the reply's connection handling uses;
        // keep-alive is set only when its value is Keep-Alive, ignoring case.
        String proxyConnection = requestHeaders.get("Proxy-Connection");
        if (proxyConnection != null) {
            request.connectionHeaderName = "Proxy-Connection";
            request.keepAlive = proxyConnection.equalsIgnoreCase("Keep-Alive");
        }

        HttpExchange.normalizeConnection(requestHeaders, false);

        forwardWithOkHttp(request, url, requestHeaders);
        return true;
    }

    @Override
    public boolean init(ProxyConnection connection, String prefix) {
        // Only the presence of prefix + "proxylog" matters; any value, even an empty one, enables
        // logging.
        logEnabled = connection.properties.getProperty(prefix + "proxylog") != null;

        viaName = " " + connection.host + ":" + connection.serverSocket.getLocalPort() + " (" + connection.proxyName + ")";

        return true;
    }

    /**
     * Subclass hook for upstream response headers; callers ignore the return value, so an override
     * must change the given headers in place. The default leaves them unchanged.
     */
    protected Headers filterHeaders(Headers headers) {
        return headers;
    }
}
