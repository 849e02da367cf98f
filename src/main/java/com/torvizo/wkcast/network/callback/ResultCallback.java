/*
 * Base for OkHttp callbacks that turn a call outcome into a typed result delivered on the main
 * thread. Subclasses handle onResponse and call notifySuccess, notifyFailure or notifyProgress,
 * each of which posts the matching abstract or empty hook through a main-looper executor.
 * Transport failures are handled here and reported with status 404.
 */
package com.torvizo.wkcast.network.callback;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.UiThread;

import okhttp3.Call;
import okhttp3.Callback;

import java.io.IOException;
import java.util.concurrent.Executor;

public abstract class ResultCallback<T> implements Callback {

    /**
     * Each instance has its own executor, but all of them post to the main looper, so hooks run in
     * the order they were posted.
     */
    protected MainThreadExecutor executor = new MainThreadExecutor();

    @Override
    public final void onFailure(Call call, IOException e) {
        // A cancelled call reports nothing.
        if (call.isCanceled()) {
            return;
        }
        notifyFailure(404, e);
    }


    protected void notifyFailure(final int status, final Throwable error) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                onFailure(status, error);
            }
        });
    }

    protected void notifyProgress(final float progress) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                onProgress(progress);
            }
        });
    }

    protected void notifySuccess(final T result) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                onSuccess(result);
            }
        });
    }

    @UiThread
    public abstract void onFailure(int status, Throwable error);

    @UiThread
    public void onProgress(float progress) {
    }

    @UiThread
    public abstract void onSuccess(T result);

    public static class MainThreadExecutor implements Executor {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            // Posting never runs the command inline, even on the main thread.
            handler.post(command);
        }
    }
}
