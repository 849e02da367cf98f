/*
 * Turns an OkHttp call result into byte-level success or failure callbacks that are posted to the
 * Android main thread. onResponse checks cancellation and the status, reads the body through the
 * overridable readBody, and passes code, headers and body to notifySuccess or notifyFailure. Those
 * post the abstract onSuccess or onFailure through the shared main-looper executor. Subclasses
 * change what the body becomes by overriding readBody and implementing the two callbacks.
 */
package com.torvizo.wkcast.download;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import okhttp3.Call;
import okhttp3.Response;

import java.io.IOException;
import java.util.concurrent.Executor;

public abstract class BytesCallback implements okhttp3.Callback {

    static final String CHARSET_NAME = "UTF-8";
    static final String BOM_MARKER = "\uFEFF";
    protected static final int BUFFER_SIZE = 4 * 1024;

    /**
     * One executor is shared by every instance and subclass, so callbacks from all calls queue on
     * the same main-thread handler in posting order.
     */
    public static final ResponseExecutor executor = new ResponseExecutor();

    public abstract void onSuccess(int statusCode, Header[] headers, byte[] responseBody);
    public abstract void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable);

    /**
     * Builds one Header per header line, in the response's order, so a repeated name keeps each
     * of its values.
     */
    private Header[] extractHeaders(Response response) {
        Header[] headers = new Header[response.headers().size()];
        for (int i = 0; i < headers.length; i ++) {
            headers[i] = new Header(response.headers().name(i), response.headers().value(i));
        }
        return headers;
    }

    /**
     * A cancelled call is silent. A body-read exception or an unsuccessful isSuccessful() both report
     * failure with an empty body, but headers are still extracted.
     */
    @Override
    public final void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
        // A cancelled call reports nothing; the response is closed so its connection is released.
        if (call.isCanceled()) {
            response.close();
            return;
        }
        if (response.isSuccessful()) {
            try {
                // Arguments are evaluated left to right, so headers are read before readBody
                // consumes the body; an exception from readBody lands in the catch below.
                notifySuccess(response.code(), extractHeaders(response), readBody(response));
            } catch (Exception e) {
                notifyFailure(response.code(), extractHeaders(response), new byte[0], e);
                // A body that failed to read, or whose file could not be opened, is closed here.
                response.close();
            }
        } else {
            // Any status outside 200 to 299 is reported with its real code and an empty body; the
            // server's error body is not read.
            notifyFailure(response.code(), extractHeaders(response), new byte[0], new RuntimeException("Unexpected code " + response.code()));
            response.close();
        }

    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        if (call.isCanceled()) {
            return;
        }
        // A transport failure has no status, so 404 and an empty header array are reported in its
        // place.
        notifyFailure(404, new Header[0], new byte[0], e);
    }

    @NonNull
    protected byte[] readBody(Response response) throws IOException {
        // A HEAD response or a missing body yields an empty array rather than null in this base
        // version.
        if (!response.request().method().equals("HEAD") && null != response.body()) {
            return response.body().bytes();
        }
        return new byte[0];
    }

    public void notifyFailure(@NonNull final int statusCode,@NonNull final Header[] headers,@NonNull final byte[] responseBody,@NonNull final Throwable throwable) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                onFailure(statusCode, headers, responseBody, throwable);
            }
        });
    }

    public void notifySuccess(@NonNull final int statusCode,@NonNull final Header[] headers, @NonNull final byte[] responseBody) {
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
        public void execute(@NonNull Runnable command) {
            // Posting never runs the command inline, even when called from the main thread, so
            // callbacks always arrive asynchronously.
            handler.post(command);
        }
    }

}
