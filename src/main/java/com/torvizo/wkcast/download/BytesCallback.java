package com.torvizo.wkcast.download;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.j0;

import i.e0;

import java.io.IOException;
import java.util.concurrent.Executor;

/**
 * All outcomes are posted through one static executor onto the main looper. The body is fully read
 * on the calling thread before posting.
 */
public abstract class BytesCallback implements i.f_2 {

    static final String CHARSET_NAME = "UTF-8";
    static final String BOM_MARKER = "\uFEFF";
    /**
     * 4096 bytes, the chunk size of FileCallback's copy loop.
     */
    protected static final int BUFFER_SIZE = 4 * 1024;

    public static final ResponseExecutor executor = new ResponseExecutor();

    public abstract void onSuccess(int statusCode, Header[] headers, byte[] responseBody);
    public abstract void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable);

    /**
     * Builds one Header per key, with the value from V().a(key), in iteration order.
     */
    private Header[] extractHeaders(e0 response) {
        Header[] headers = new Header[response.V().i()];
        int i = 0;
        for (String key : response.V().e()) {
            headers[i] = new Header(key, response.V().a(key));
            i ++;
        }
        return headers;
    }

    /**
     * A cancelled call is silent. A body-read exception or an unsuccessful v0() both report
     * failure with an empty body, but headers are still extracted.
     */
    @Override
    public final void a(@j0 i.e_2 call, @j0 e0 response) throws IOException {
        if (call.isCanceled()) {
            return;
        }
        if (response.v0()) {
            try {
                notifySuccess(response.e(), extractHeaders(response), readBody(response));
            } catch (Exception e) {
                notifyFailure(response.e(), extractHeaders(response), new byte[0], e);
            }
        } else {
            // The message carries the code, for example "Unexpected code 500".
            notifyFailure(response.e(), extractHeaders(response), new byte[0], new RuntimeException("Unexpected code " + response.e()));
        }

    }

    /**
     * Transport failures have no response, so they report status 404, no headers and an empty
     * body.
     */
    @Override
    public void b(@j0 i.e_2 call, @j0 IOException e) {
        if (call.isCanceled()) {
            return;
        }
        notifyFailure(404, new Header[0], new byte[0], e);
    }

    @j0
    protected byte[] readBody(e0 response) throws IOException {
        // Never returns null. A "HEAD" request or a null body gives an empty array.
        if (!response.G1().g().equals("HEAD") && null != response.a()) {
            return response.a().b();
        }
        return new byte[0];
    }

    /**
     * Can be called from any thread; onFailure itself always runs on the main looper.
     */
    public void notifyFailure(@j0 final int statusCode,@j0 final Header[] headers,@j0 final byte[] responseBody,@j0 final Throwable throwable) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                onFailure(statusCode, headers, responseBody, throwable);
            }
        });
    }

    public void notifySuccess(@j0 final int statusCode,@j0 final Header[] headers, @j0 final byte[] responseBody) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                onSuccess(statusCode, headers, responseBody);
            }
        });
    }

    protected static class ResponseExecutor implements Executor {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(@j0 Runnable command) {
            handler.post(command);
        }
    }

}
