/*
 * Moves a player around its FrameLayout parent by rewriting its left and top margins as the finger
 * drags. ACTION_DOWN stores where the finger landed and how far it sits from the margins. Each
 * ACTION_MOVE sets new clamped margins from that offset, and ACTION_UP decides whether the gesture
 * counts as a drag.
 */
package com.shuyu.gsyvideoplayer.utils;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

/**
 * Lets the player be dragged around inside its parent, kept between 0 and the given maximum margins.
 */
public class SmallVideoTouch implements View.OnTouchListener {
    // the player being dragged
    private GSYBaseVideoPlayer player;
    // raw touch position at ACTION_DOWN
    private int downX;
    private int downY;
    // largest allowed left / top margin
    private int maxLeft;
    private int maxTop;
    // distance between the touch point and the player's margins
    private int offsetX;
    private int offsetY;

    public SmallVideoTouch(GSYBaseVideoPlayer player, int maxLeft, int maxTop) {
        this.maxLeft = maxLeft;
        this.maxTop = maxTop;
        this.player = player;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Raw coordinates are measured on the screen, so they stay steady while the view under the
        // finger moves along with it.
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        // Masking drops the pointer index, so a second finger's pointer actions fall to the
        // default case.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                this.downX = rawX;
                this.downY = rawY;
                // The player must sit in a FrameLayout, or this cast throws.
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) this.player.getLayoutParams();
                // The offset keeps the grab point under the finger. A touch at rawX 300 with
                // leftMargin 100 gives 200, so a move to 350 sets the margin to 150.
                this.offsetX = rawX - lp.leftMargin;
                this.offsetY = rawY - lp.topMargin;
                // Returning false lets the down event still reach click handling.
                return false;
            case MotionEvent.ACTION_UP:
                // consume the up event only when the finger actually moved
                if (Math.abs(this.downY - rawY) < 5 && Math.abs(this.downX - rawX) < 5) {
                    return false;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) this.player.getLayoutParams();
                lp2.leftMargin = rawX - this.offsetX;
                lp2.topMargin = rawY - this.offsetY;
                // With maxLeft 500, rawX 700 and offsetX 100, the margin comes to 600 and is cut
                // to 500.
                if (lp2.leftMargin >= this.maxLeft) {
                    lp2.leftMargin = this.maxLeft;
                }
                if (lp2.topMargin >= this.maxTop) {
                    lp2.topMargin = this.maxTop;
                }
                // The lower bound is applied last, so a negative maximum still ends at 0.
                if (lp2.leftMargin <= 0) {
                    lp2.leftMargin = 0;
                }
                if (lp2.topMargin <= 0) {
                    lp2.topMargin = 0;
                }
                // Setting the params back requests a new layout, so the moved margins take effect.
                this.player.setLayoutParams(lp2);
                return false;
            default:
                return false;
        }
    }
}
