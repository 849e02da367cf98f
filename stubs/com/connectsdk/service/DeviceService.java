package com.connectsdk.service;

import com.connectsdk.service.config.ServiceConfig;
import com.connectsdk.service.config.ServiceDescription;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for LG's Connect SDK, which is not served here: talking to TVs over DLNA, AirPlay,
 * Fire TV, Roku or Cast is not rebuilt. Its discovery providers find nothing, and a service can't
 * connect: it reports the failure to its listener.
 */
public class DeviceService {

    public enum PairingType {
        NONE, FIRST_SCREEN, PIN_CODE
    }

    public interface DeviceServiceListener {
        void onConnectionSuccess(DeviceService service);

        void onPairingRequired(DeviceService service, PairingType pairingType, Object pairingData);

        void onConnectionFailure(DeviceService service, Error error);
    }

    private final ServiceDescription serviceDescription;
    private DeviceServiceListener listener;

    /**
     * serviceConfig is dropped, unlike Connect SDK, which keeps it on the service.
     */
    public DeviceService(ServiceDescription serviceDescription, ServiceConfig serviceConfig) {
        this.serviceDescription = serviceDescription;
    }

    public ServiceDescription getServiceDescription() {
        return serviceDescription;
    }

    public String getServiceName() {
        return serviceDescription.getServiceID();
    }

    public void setListener(DeviceServiceListener listener) {
        this.listener = listener;
    }

    public void connect() {
        if (listener != null) {
            listener.onConnectionFailure(this, new Error("no TV protocol in this build"));
        }
    }

    /**
     * The key is ignored and connect runs again, so the listener hears one more failure; Connect
     * SDK sends the key to the TV.
     */
    public void sendPairingKey(String pairingKey) {
        connect();
    }

    public boolean isConnected() {
        return false;
    }

    public void disconnect() {
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("serviceName", getServiceName());
            json.put("ipAddress", serviceDescription.getIpAddress());
            json.put("friendlyName", serviceDescription.getFriendlyName());
        } catch (JSONException ignored) {
        }
        return json;
    }
}
