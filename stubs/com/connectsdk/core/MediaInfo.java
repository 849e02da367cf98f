package com.connectsdk.core;

/* Part of the stand-in for LG's Connect SDK (not served here; see service/DeviceService). */
public final class MediaInfo {

    private MediaInfo() {
    }

    /**
     * Drops every value; Connect SDK's builder stores them.
     */
    public static final class Builder {
        public Builder(String url, String mimeType) {
        }

        public Builder setTitle(String title) {
            return this;
        }

        public Builder setDescription(String description) {
            return this;
        }

        public Builder setIcon(String icon) {
            return this;
        }

        public MediaInfo build() {
            return new MediaInfo();
        }
    }
}
