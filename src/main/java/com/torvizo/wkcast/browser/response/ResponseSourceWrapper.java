/*
 * Advances the given source past offset bytes and returns that same source. An offset of zero or
 * less skips nothing, and okio throws EOFException if the body ends first.
 */
package com.torvizo.wkcast.browser.response;

import java.io.IOException;

import okhttp3.Response;
import okio.BufferedSource;

/**
 * The body of a response from a byte offset on, for a proxy that passes on part of it.
 */
public class ResponseSourceWrapper {

    public static BufferedSource wrap(Response response, long offset, BufferedSource source) throws IOException {
        if (offset > 0) {
            source.skip(offset);
        }
        return source;
    }
}
