package com.torvizo.wkcast.network.callback;

import i.e0;
import i.e_2;

import java.io.IOException;

public abstract class StringCallback extends ResultCallback<String> {

    private static final String BOM_MARKER = "\uFEFF";

    /**
     * Never throws: a leading byte-order mark is removed, and any decoding error yields "".
     */
    private String decodeBody(@k.b.a.d_2 byte[] bytes) {
        try {
            String result = new String(bytes, "UTF-8");
            if (result.startsWith(BOM_MARKER)) {
                result = result.substring(1);
            }
            return result;
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * Not final, unlike JsonCallback. An override replaces the cancel, null and status checks too.
     */
    @Override
    public void a(e_2 call, e0 response) {
        if (call.isCanceled()) {
            return;
        }
        if (null == response) {
            notifyFailure(404, new IOException("empty response"));
        } else {
            if (response.v0()) {
                try {
                    // Only exceptions raised while reading the body are reported as failures. A
                    // decoding error becomes an empty success string instead.
                    String result = decodeBody(response.a().b());
                    notifySuccess(result);
                } catch (Exception e) {
                    notifyFailure(response.e(), e);
                }
            } else {
                notifyFailure(response.e(), new IOException("unexpected response code"));
            }
        }
    }
}
