/*
 * Extends the standard GSY video player with a list of video sources, a layout holding a TV icon
 * and a line label, and state that follows the player between normal and fullscreen windows.
 * setUpStream or the list form of setUp picks the URL at index and passes it to the base setUp.
 * Going fullscreen copies the index, two state values, source list and definition label onto the
 * new player; returning copies them back and sets the source up again. Clicks on the icon and
 * label are forwarded to the player's callback.
 */
package com.torvizo.wkcast.video;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;
import com.torvizo.wkcast.intl.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 继承StandardGSYVideoPlayer去实现你自己想要的播放器
 */
public class SampleVideo extends StandardGSYVideoPlayer {

    /**
     * Starts empty; both setup methods replace it with the caller's list.
     */
    private List<VideoSource> videoSources = new ArrayList<>();

    public SampleVideo(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public SampleVideo(Context context) {
        super(context);
    }

    public SampleVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.sample_video;
    }

    /**
     * Carried across window switches along with index and definition.
     */
    private int stateD = 0;
    private int stateE = 0;
    /**
     * Position in videoSources of the source to play; it must be a valid index when a setup method
     * runs, or get throws.
     */
    private int index = 0;

    public boolean setUpStream(List<VideoSource> videoSources, boolean isCache, String title) {
        this.videoSources = videoSources;
        String url = this.videoSources.get(index).getUrl();
        return setUp(url, isCache, title);
    }

    private String definition = "标准";
    @Override
    protected void resolveNormalVideoShow(View oldF, ViewGroup vp, GSYVideoPlayer gsyVideoPlayer) {
        super.resolveNormalVideoShow(oldF, vp, gsyVideoPlayer);
        // Runs on return from fullscreen, where gsyVideoPlayer is the fullscreen instance; its
        // state is copied back, then the source at index is set up again with the current cache
        // flag, cache path and title.
        if (gsyVideoPlayer != null) {
            SampleVideo sampleVideo = (SampleVideo) gsyVideoPlayer;
            index = sampleVideo.index;
            stateD = sampleVideo.stateD;
            stateE = sampleVideo.stateE;
            definition = sampleVideo.definition;
            setUp(videoSources, mCache, mCachePath, mTitle);
        }
    }

    private ImageView icon;
    private TextView line;

    /**
     * Looks up views from the layout given by getLayoutId; the line label starts hidden.
     */
    private void initViews() {
        icon = findViewById( R.id.iv_player_tv);
        line = findViewById(R.id.tv_player_line);
        line.setVisibility(GONE);
        icon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVideoAllCallBack != null) {
                    mVideoAllCallBack.onClickTv();
                }
            }
        });
        line.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVideoAllCallBack != null) {
                    mVideoAllCallBack.onClickLine();
                }
            }
        });
    }

    public void setPlayerlineName(String playerlineName) {
        this.line.setVisibility(GONE);
        // A null or empty name leaves the label hidden.
        if(this.line != null && !TextUtils.isEmpty(playerlineName)) {
            this.line.setVisibility(VISIBLE);
            this.line.setText(playerlineName);
        }
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        // Must follow super.init, which sets up the layout these views come from.
        initViews();
    }

    @Override
    public void onSurfaceAvailable(Surface surface) {
        super.onSurfaceAvailable(surface);
        restoreTextureView();
    }

    @Override
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        // The returned player is cast to SampleVideo so this player's sources and state can be
        // copied onto it.
        SampleVideo sampleVideo = (SampleVideo) super.startWindowFullscreen(context, actionBar, statusBar);
        sampleVideo.index = index;
        sampleVideo.stateD = stateD;
        sampleVideo.stateE = stateE;
        sampleVideo.videoSources = videoSources;
        sampleVideo.definition = definition;
        return sampleVideo;
    }

    public boolean setUp(List<VideoSource> videoSources, boolean isCache, File cachePath, String title) {
        this.videoSources = videoSources;
        String url = this.videoSources.get(index).getUrl();
        return setUp(url, isCache, cachePath, title);
    }

    private void restoreTextureView() {
        // Reapplies the saved rotation to the texture view only once playback has started.
        if (!mHadPlay) {
            return;
        }

        mTextureView.setRotation(mRotate);
        mTextureView.requestLayout();
    }
}
