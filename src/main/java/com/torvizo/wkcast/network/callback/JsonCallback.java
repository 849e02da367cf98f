package com.torvizo.wkcast.network.callback;

import okhttp3.Call;
import okhttp3.Response;

import java.io.IOException;

import org.json.JSONObject;

public abstract class JsonCallback extends ResultCallback<JSONObject> {

    /**
     * A cancelled call is silent. A null response is reported as 404. In every other failure,
     * response.code() is passed as the status.
     */
    @Override
    public final void onResponse(Call call, Response response) {
        if (call.isCanceled()) {
            return;
        }
        if (null == response) {
            notifyFailure(404, new IOException("empty response."));
        } else {
            if (response.isSuccessful()) {
                try {
                    // The JSONObject constructor throws for a top-level array or non-JSON text,
                    // and that goes to onFailure.
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    notifySuccess(jsonObject);
                } catch (Exception e) {
                    notifyFailure(response.code(), e);
                }
            } else {
                notifyFailure(response.code(), new IOException("unexpected response code."));
            }
        }
    }
}
