package com.shuyu.gsyvideoplayer.video.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.render.GSYRenderView;

import java.io.File;

/**
 * Stand-in for GSYVideoPlayer, a video player library that is not served here and is a renderer:
 * the player shows its layout and keeps what it is set up with, but decodes and plays nothing.
 */
public abstract class GSYBaseVideoPlayer extends FrameLayout {

    protected String mUrl;
    protected String mTitle;
    protected boolean mCache;
    protected File mCachePath;
    protected boolean mHadPlay;
    protected float mRotate;
    protected VideoAllCallBack mVideoAllCallBack;
    protected GSYRenderView mTextureView = new GSYRenderView();

    public GSYBaseVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public GSYBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public abstract int getLayoutId();

    protected void init(Context context) {
        View.inflate(context, getLayoutId(), this);
    }

    public void setVideoAllCallBack(VideoAllCallBack callBack) {
        mVideoAllCallBack = callBack;
    }

    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        return setUp(url, cacheWithPlay, null, title);
    }

    public boolean setUp(String url, boolean cacheWithPlay, File cachePath, String title) {
        mUrl = url;
        mCache = cacheWithPlay;
        mCachePath = cachePath;
        mTitle = title;
        return true;
    }

    /**
     * Empty here; in GSYVideoPlayer a new surface is handed on to the playing engine.
     */
    public void onSurfaceAvailable(Surface surface) {
    }

    /**
     * Empty here; GSYVideoPlayer uses it to put the normal view back after fullscreen.
     */
    protected void resolveNormalVideoShow(View oldF, ViewGroup vp, GSYVideoPlayer gsyVideoPlayer) {
    }

    /**
     * A new player of the same kind, built with its (Context, Boolean) constructor, that takes
     * over the source.
     */
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        try {
            // The copy is attached nowhere; GSYVideoPlayer also adds it, full size, to the
            // window's content view.
            GSYBaseVideoPlayer player = getClass().getConstructor(Context.class, Boolean.class).newInstance(context, true);
            player.setUp(mUrl, mCache, mCachePath, mTitle);
            player.mVideoAllCallBack = mVideoAllCallBack;
            return player;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
