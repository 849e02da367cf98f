/*
 * A record stored through WkSugarRecord; setVideoUrl keeps the MD5 key in step with the URL, while
 * setMd5 can set the key on its own.
 */
package com.torvizo.wkcast.dbmodel;

import android.text.TextUtils;

import com.orm.dsl.Column;
import com.torvizo.wkcast.util.Miscellaneous;

/**
 * One video cast to a TV, found again by the MD5 of its trimmed URL.
 */
public class CastVideoHistory extends WkSugarRecord {

    private String videoUrl;
    private String videoPic;
    private String videoTitle;
    @Column(name = "IS_VALID")
    private boolean valid;
    private String md5;
    private long time;

    public CastVideoHistory() {
    }

    public CastVideoHistory(String videoUrl, String videoPic, String videoTitle) {
        setVideoUrl(videoUrl);
        this.videoPic = videoPic;
        this.videoTitle = videoTitle;
        // Only this constructor stamps the time; the no-argument one leaves time at 0 and md5 null
        // until they are set.
        this.time = System.currentTimeMillis();
    }

    /**
     * True when the URL is neither null nor empty; no other field is checked.
     */
    public boolean checkRight() {
        return !TextUtils.isEmpty(videoUrl);
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    /**
     * Also sets the MD5 key, so a new record can be found by its URL.
     */
    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
        // Trimming first gives URLs that differ only in surrounding whitespace the same key; a
        // null URL also clears the key.
        this.md5 = videoUrl == null ? null : Miscellaneous.string2md5(videoUrl.trim());
    }

    public String getVideoPic() {
        return videoPic;
    }

    public void setVideoPic(String videoPic) {
        this.videoPic = videoPic;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
