package com.torvizo.wkcast.network.callback;

import i.e0;
import i.e_2;

import java.io.IOException;

import org.json.JSONObject;

public abstract class JsonCallback extends ResultCallback<JSONObject> {

    /**
     * A cancelled call is silent. A null response is reported as 404. In every other failure,
     * response.e() is passed as the status.
     */
    @Override
    public final void a(e_2 call, e0 response) {
        if (call.isCanceled()) {
            return;
        }
        if (null == response) {
            notifyFailure(404, new IOException("empty response."));
        } else {
            if (response.v0()) {
                try {
                    // The JSONObject constructor throws for a top-level array or non-JSON text,
                    // and that goes to onFailure.
                    JSONObject jsonObject = new JSONObject(response.a().d0());
                    notifySuccess(jsonObject);
                } catch (Exception e) {
                    notifyFailure(response.e(), e);
                }
            } else {
                notifyFailure(response.e(), new IOException("unexpected response code."));
            }
        }
    }
}
