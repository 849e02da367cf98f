package com.shuyu.gsyvideoplayer.render;

/**
 * Part of the stand-in for GSYVideoPlayer (see video/base/GSYBaseVideoPlayer): the render view,
 * which here only keeps its rotation, as nothing is rendered.
 */
public class GSYRenderView {

    private float rotation;

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void requestLayout() {
    }
}
