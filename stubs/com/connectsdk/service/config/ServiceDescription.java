package com.connectsdk.service.config;

/* Part of the stand-in for LG's Connect SDK (not served here; see service/DeviceService). */
public class ServiceDescription {
    private String serviceID;
    private String ipAddress;
    private String friendlyName;

    public String getServiceID() {
        return serviceID;
    }

    public void setServiceID(String serviceID) {
        this.serviceID = serviceID;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public void setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
    }
}
