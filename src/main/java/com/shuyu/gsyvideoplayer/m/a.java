package com.shuyu.gsyvideoplayer.m;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

/**
 * Lets the player be dragged around inside its parent, kept between 0 and the given maximum margins.
 */
public class a implements View.OnTouchListener {
    // the player being dragged
    private GSYBaseVideoPlayer I;
    // raw touch position at ACTION_DOWN
    private int C;
    private int D;
    // largest allowed left / top margin
    private int E;
    private int F;
    // distance between the touch point and the player's margins
    private int G;
    private int H;

    public a(GSYBaseVideoPlayer player, int maxLeft2, int maxTop2) {
        this.E = maxLeft2;
        this.F = maxTop2;
        this.I = player;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        // The mask drops the pointer index bits; cases 0, 1 and 2 are ACTION_DOWN, ACTION_UP and
        // ACTION_MOVE.
        switch (event.getAction() & 0xff) {
            case 0:
                this.C = rawX;
                this.D = rawY;
                // The player must sit in a FrameLayout, or this cast throws.
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) this.I.getLayoutParams();
                // The offset keeps the grab point under the finger. A touch at rawX 300 with
                // leftMargin 100 gives 200, so a move to 350 sets the margin to 150.
                this.G = rawX - lp.leftMargin;
                this.H = rawY - lp.topMargin;
                // Returning false lets the down event still reach click handling.
                return false;
            case 1:
                // consume the up event only when the finger actually moved
                if (Math.abs(this.D - rawY) < 5 && Math.abs(this.C - rawX) < 5) {
                    return false;
                }
                return true;
            case 2:
                FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) this.I.getLayoutParams();
                lp2.leftMargin = rawX - this.G;
                lp2.topMargin = rawY - this.H;
                int limitLeft = this.E;
                if (lp2.leftMargin >= limitLeft) {
                    lp2.leftMargin = limitLeft;
                }
                int limitTop = this.F;
                if (lp2.topMargin >= limitTop) {
                    lp2.topMargin = limitTop;
                }
                // The lower bound is applied last, so a negative maximum still ends at 0.
                if (lp2.leftMargin <= 0) {
                    lp2.leftMargin = 0;
                }
                if (lp2.topMargin <= 0) {
                    lp2.topMargin = 0;
                }
                this.I.setLayoutParams(lp2);
                return false;
            default:
                return false;
        }
    }
}
