/*
 * Streams a successful response body straight into a file and reports start, progress and
 * completion on the main thread. BytesCallback.onResponse calls the overridden readBody, which
 * posts onStart once, then writeToFile copies the stream in 4 KiB chunks while posting onProgress.
 * The base class then posts onSuccess with the null body returned here, and onSuccess forwards to
 * onFileSuccess with the target file instead. The started flag and progress timestamp live on the
 * instance, so they carry over if the same object is reused for another call.
 */
package com.torvizo.wkcast.download;

import okhttp3.Response;
import okhttp3.internal.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class FileCallback extends BytesCallback{

    /**
     * Set by the first notifyStart, so onStart is posted at most once per instance.
     */
    private boolean started = false;

    protected File file;

    long totalBytes = 0;
    /**
     * Time of the last progress post in milliseconds; starting at 0 lets the first chunk always
     * report.
     */
    long lastProgressTime = 0;

    public FileCallback(File file) {
        this.file = file;
    }

    private void notifyProgress(final long currentBytes, final long totalBytes) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                onProgress(currentBytes, totalBytes);
            }
        });
    }

    public void onProgress(long currentBytes, long totalBytes) {
    }

    public void onStart() {
    }

    public abstract void onFileSuccess(int statusCode, Header[] headers,
                                       File file);
    
    private void notifyStart() {
        if (!started) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    onStart();
                }
            });
            started = true;
        }
    }

    @Override
    protected byte[] readBody(Response response) throws IOException {
        if (null != response) {
            // contentLength is -1 when the server sends no length, and that value is passed on as
            // the progress total.
            long length = response.body().contentLength();
            notifyStart();
            writeToFile(response.body().byteStream(), file, length);
        }

        // The body now lives in the file, so no bytes are kept; onSuccess ignores this value.
        return null;
    }

    @Override
    public abstract void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                   Throwable throwable);

    @Override
    public final void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        onFileSuccess(statusCode, headers, file);
    }

    public boolean writeToFile(InputStream inputStream, File file, long totalLength)
            throws IOException {
        if (file == null)
            return false;

        File parentDirectory = file.getParentFile();
        if (parentDirectory != null && !parentDirectory.exists()) {
            parentDirectory.mkdirs();
        }

        // Opening the stream creates or truncates the file before any byte is read.
        FileOutputStream outputStream = new FileOutputStream(file);
        if (inputStream != null) {
            try {
                long currentBytes = 0;
                byte[] tmpBuff = new byte[BUFFER_SIZE];
                int len;
                while ((len = inputStream.read(tmpBuff)) != -1) {
                    outputStream.write(tmpBuff, 0, len);
                    currentBytes += len;
                    // report progress at most once a second, and once more when complete
                    if (System.currentTimeMillis() - lastProgressTime > 1000
                            || (currentBytes == totalLength)) {
                        // For a 10000-byte body read in full 4096-byte chunks, the counts are
                        // 4096, 8192 and 10000; the first passes the time test while
                        // lastProgressTime is 0 and the last equals totalLength, so both are
                        // reported even within one second. With a total of -1 only the time test
                        // applies.
                        notifyProgress(currentBytes, totalLength);
                        lastProgressTime = System.currentTimeMillis();
                    }
                }
                return true;
            } finally {
                // Streams are closed even when reading or writing throws, and the exception still
                // reaches onResponse as a failure.
                Util.closeQuietly(inputStream);
                outputStream.flush();
                Util.closeQuietly(outputStream);
            }

        }
        return false;
    }

}
