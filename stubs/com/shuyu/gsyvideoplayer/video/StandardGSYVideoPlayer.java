package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

/**
 * Part of the stand-in for GSYVideoPlayer (see video/base/GSYBaseVideoPlayer).
 */
public abstract class StandardGSYVideoPlayer extends GSYVideoPlayer {

    /**
     * fullFlag is ignored; GSYVideoPlayer marks fullscreen players with it.
     */
    public StandardGSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context);
    }

    public StandardGSYVideoPlayer(Context context) {
        super(context);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
