/*
 * A mutable pair of a display name and a playback URL. toString returns the name, so anything that
 * prints the object shows the name.
 */
package com.torvizo.wkcast.video;

public class VideoSource {
    private String name;

    private String url;

    public VideoSource(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return name;
    }
}
