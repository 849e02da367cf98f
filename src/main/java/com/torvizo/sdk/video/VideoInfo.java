/*
 * Carries one video's metadata across Parcel boundaries. writeToParcel emits the fields in a fixed
 * order, and the private Parcel constructor, reached through CREATOR, reads them back in that same
 * order, so any field added or moved must change both together. Quality and PlayState travel as
 * their int values and are mapped back by fromValue and fromCode, which substitute HIGH and
 * UNKNOWN for unmatched ints. protocolVersion starts at DEFAULT_VERSION in every constructor and
 * is overwritten only when a parcel supplies it.
 */
package com.torvizo.sdk.video;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoInfo implements Parcelable {
    public static final int DEFAULT_VERSION = 229;
    public static final Parcelable.Creator<VideoInfo> CREATOR = new Parcelable.Creator<VideoInfo>() {
        @Override
        public VideoInfo createFromParcel(Parcel parcel) {
            return new VideoInfo(parcel);
        }

        @Override
        public VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }
    };
    public static final int TYPE_FOUR = 4;
    public static final int TYPE_THREE = 3;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_ONE = 1;
    public int bitrate;
    public String coverUrl;
    public int duration;
    public int episode;
    public int extraVersion;
    public int frameRate;
    public int height;
    public String label;
    public PlayState playState;
    public int protocolVersion;
    public Quality quality;
    public String remark;
    public int sourceType;
    public int startPosition;
    public String tag;
    public String title;
    public String[] urls;
    public String url;
    public int width;

    /**
     * Each value is a distinct bit, so several can be merged into one mask with combine.
     */
    public enum Quality {
        NOT_SUPPORTED(0),
        LOW(1),
        MEDIUM(2),
        HIGH(4),
        EXTRA_HIGH(8),
        BLUE_RAY(16);

        public final int value;

        Quality(int value) {
            this.value = value;
        }

        /**
         * Only an exact match returns a constant; a combined mask such as 5 (LOW|HIGH) matches
         * none and falls back to HIGH, as does any unknown int.
         */
        public static Quality fromValue(int val) {
            Quality[] all = values();
            for (Quality q : all) {
                if (val == q.value) {
                    return q;
                }
            }
            return HIGH;
        }

        /**
         * ORs the bits starting from NOT_SUPPORTED's 0: combine(LOW, MEDIUM, HIGH) gives 1|2|4 =
         * 7, and calling it with no arguments gives 0.
         */
        public static int combine(Quality... qualities) {
            int result = NOT_SUPPORTED.value;
            for (Quality quality : qualities) {
                result |= quality.value;
            }
            return result;
        }
    }

    public enum PlayState {
        UNKNOWN(12291),
        PAUSED(12292),
        BUFFERING(12293),
        PLAYING(12294),
        STOPPED(12295);
        
        public final int code;

        /**
         * Scans all five constants in order; any code outside them yields UNKNOWN rather than
         * null.
         */
        public static PlayState fromCode(int c) {
            PlayState[] all = values();
            for (PlayState state : all) {
                if (c == state.code) {
                    return state;
                }
            }
            return UNKNOWN;
        }

        private PlayState(int code) {
            this.code = code;
        }
    }

    public void setLabels(String tag, String label) {
        this.label = label;
        this.tag = tag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeString(this.title);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        // quality here and playState three lines below are dereferenced, so both must be non-null
        // before parceling; the no-argument constructor leaves them null.
        dest.writeInt(this.quality.value);
        dest.writeInt(this.duration);
        dest.writeString(this.coverUrl);
        dest.writeInt(this.playState.code);
        dest.writeInt(this.sourceType);
        // A null array and an empty array are both written as -1 with no array after it, so the
        // reader restores either one as null.
        if (this.urls == null || this.urls.length == 0) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(this.urls.length);
            // The count written just above lets the reader size the array that readStringArray
            // then fills.
            dest.writeStringArray(this.urls);
        }
        dest.writeInt(this.episode);
        dest.writeInt(this.bitrate);
        dest.writeInt(this.frameRate);
        dest.writeString(this.label);
        dest.writeString(this.tag);
        dest.writeInt(this.startPosition);
        dest.writeInt(this.protocolVersion);
        dest.writeInt(this.extraVersion);
    }

    public VideoInfo() {
        this.protocolVersion = DEFAULT_VERSION;
    }

    public VideoInfo(String url, String title, int width, int height, Quality quality, int duration, String coverUrl, PlayState playState, int bitrate, int frameRate, int sourceType, int episode, String[] urls, int startPosition) {
        this.protocolVersion = DEFAULT_VERSION;
        this.url = url;
        this.title = title;
        this.width = width;
        this.height = height;
        this.quality = quality;
        this.duration = duration;
        this.coverUrl = coverUrl;
        this.playState = playState;
        this.bitrate = bitrate;
        this.frameRate = frameRate;
        this.sourceType = sourceType;
        this.episode = episode;
        this.urls = urls;
        this.startPosition = startPosition;
    }

    /**
     * Mirrors writeToParcel field by field; reading in a different order would shift every later
     * read onto the wrong field.
     */
    private VideoInfo(Parcel in) {
        this.protocolVersion = DEFAULT_VERSION;
        this.url = in.readString();
        this.title = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.quality = Quality.fromValue(in.readInt());
        this.duration = in.readInt();
        this.coverUrl = in.readString();
        this.playState = PlayState.fromCode(in.readInt());
        this.sourceType = in.readInt();
        // Only a positive count allocates and reads an array; -1 or 0 leaves urls null and
        // consumes nothing more for it.
        int count = in.readInt();
        if (count > 0) {
            this.urls = new String[count];
            in.readStringArray(this.urls);
        }
        this.episode = in.readInt();
        this.bitrate = in.readInt();
        this.frameRate = in.readInt();
        this.label = in.readString();
        this.tag = in.readString();
        this.startPosition = in.readInt();
        // the version fields are optional in the parcel
        try {
            // If this read throws, protocolVersion keeps DEFAULT_VERSION and extraVersion stays 0;
            // the empty catch lets the object be built anyway.
            this.protocolVersion = in.readInt();
            // extraVersion is always written, so it is always read, keeping later reads in place.
            this.extraVersion = in.readInt();
        } catch (Exception e) {
        }
    }
}
