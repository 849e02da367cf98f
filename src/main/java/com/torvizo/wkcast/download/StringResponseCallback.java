package com.torvizo.wkcast.download;

/**
 * Turns byte results into UTF-8 text with a leading byte-order mark removed. Both byte-level
 * overrides are final, so subclasses only see the text callbacks.
 */
public abstract class StringResponseCallback extends BytesCallback {

    /**
     * Attempts to decode response bytes as string of set encoding
     *
     * @param charset     charset to create string with
     * @param stringBytes response bytes
     * @return String of set encoding or an empty string
     */
    private static String decodeBytes(@org.jetbrains.annotations.NotNull byte[] stringBytes, String charset) {
        // Catches Throwable, so a null array or an unknown charset yields "" instead of crashing
        // the main-thread callback.
        try {
            String result = new String(stringBytes, charset);
            if (result.startsWith(BOM_MARKER)) {
                return result.substring(1);
            }
            return result;
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * Called when request fails
     *
     * @param statusCode http response status line
     * @param headers    response headers if any
     * @param error      error to be thrown
     * @param string     response string that might have been sent by server
     */
    public abstract void onTextFailure(int statusCode, Header[] headers, String string, Throwable error);

    /**
     * Called when request succeeds
     *
     * @param statusCode http response status line
     * @param headers    response headers if any
     * @param string     response string
     */
    public abstract void onTextSuccess(int statusCode, Header[] headers, String string);

    /**
     * BytesCallback's failure paths pass empty arrays, so string is usually "" here.
     */
    @Override
    public final void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
        onTextFailure(statusCode, headers, decodeBytes(bytes, CHARSET_NAME), throwable);
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
        onTextSuccess(statusCode, headers, decodeBytes(bytes, CHARSET_NAME));
    }

}
