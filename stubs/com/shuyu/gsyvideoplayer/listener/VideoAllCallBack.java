package com.shuyu.gsyvideoplayer.listener;

/**
 * Part of the stand-in for GSYVideoPlayer (see video/base/GSYBaseVideoPlayer): the player's
 * callback, here with the two taps the app's player view reports.
 */
public interface VideoAllCallBack {
    /** The cast-to-TV button was tapped. */
    void onClickTv();

    /** The source line label was tapped. */
    void onClickLine();
}
