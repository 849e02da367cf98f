/*
 * Shows a draggable floating control ball over the app window while playback is playing or paused,
 * and opens PlayControlActivity when the ball is tapped. One shared instance from obtain holds the
 * context and the ball only through weak references. showFloatView builds the window layout
 * params, restores the last position from SharedPreferences and adds the ball through
 * WindowManager; hideFloatView removes it. Touch events move the ball by rewriting layoutParams,
 * and on release it slides to the nearer side and its position is saved. onStart shows the ball
 * for the current status and registers for heartbeat events, which later show or hide it.
 */
package com.torvizo.wkcast.playcontrol

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Build
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.WindowManager.LayoutParams
import android.view.animation.DecelerateInterpolator
import com.torvizo.wkcast.device.PlayStatus
import com.squareup.otto.Subscribe
import com.torvizo.wkcast.event.EventBus
import com.torvizo.wkcast.intl.R
import com.torvizo.wkcast.util.DisplayUtil
import java.lang.ref.WeakReference

/**
 * The private constructor means instances come only from obtain, which reuses one instance and
 * swaps in the latest context.
 */
class FloatDpadView private constructor(context: Context) {

    interface ActionListener {
        fun onBallClick()
    }

    /**
     * Notified on each tap, just before the activity is started.
     */
    private var listener: ActionListener? = null

    /**
     * Both context and ball may be collected at any time, so every use calls get() and skips the
     * work on null.
     */
    private lateinit var weakContext: WeakReference<Context>
    private lateinit var weakControlBall: WeakReference<ControlBall>
    /**
     * Assigned only in showFloatView; the touch handler and snapToSide read it, which works
     * because the ball gets touches only after showFloatView has built these params and added it.
     */
    private lateinit var layoutParams: LayoutParams
    /**
     * Keeps the ball from being added twice or removed when it was never added.
     */
    private var floatViewShowing: Boolean = false

    /**
     * updateX/updateY hold the window position at ACTION_DOWN and actionDownX/actionDownY the raw
     * finger position; a move sets position to start plus finger delta. Example: down at raw (100,
     * 200) with the window at (50, -30), finger at (130, 190) gives a window at (80, -40).
     */
    private var updateY: Int = 0
    private var updateX: Int = 0
    private var actionDownY: Int = 0
    private var actionDownX: Int = 0

    private var screenWidth: Int = 0
    private var screenHeight: Int = 0
    private var isShouldSlideToRight: Boolean = true
    /**
     * True while the slide animation runs; touches are ignored and new slides refused until
     * onAnimationEnd clears it.
     */
    private var isMovingToSide = false

    init {
        this.weakContext = WeakReference<Context>(context)
        this.weakControlBall = WeakReference<ControlBall>(null)
    }

    /**
     * Not attached to the view; the touch handler calls it directly when a gesture counts as a
     * tap.
     */
    private val clickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            listener?.onBallClick()
            weakContext.get()?.let {
                startPlayControlActivity(it)
            }
        }
    }

    @SuppressLint("ObsoleteSdkInt")
    private val touchListener = object : View.OnTouchListener {
        override fun onTouch(view: View, event: MotionEvent): Boolean {
            val action = event.action
            val context: Context? = weakContext.get()
            val controlBall: ControlBall? = weakControlBall.get()
            // All touch handling is skipped during a slide or once the context or ball is gone.
            if (context != null && controlBall != null && !isMovingToSide) {
                when (action) {
                    MotionEvent.ACTION_DOWN -> {
                        actionDownY = event.rawY.toInt()
                        actionDownX = event.rawX.toInt()
                        updateY = layoutParams.y
                        updateX = layoutParams.x
                    }

                    MotionEvent.ACTION_MOVE -> {
                        val deltaY = event.rawY.toInt() - actionDownY
                        val deltaX = event.rawX.toInt() - actionDownX
                        layoutParams.y = updateY + deltaY
                        layoutParams.x = updateX + deltaX

                        try {
                            val manager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                            // Any exception from the window update is swallowed, so that drag step
                            // is simply dropped.
                            manager.updateViewLayout(controlBall, layoutParams)
                        } catch (ignore: Exception) {
                        }

                    }

                    MotionEvent.ACTION_UP -> {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            // The layout x is treated as an offset from screen centre, so a
                            // negative x means the left half; x of exactly 0 goes right.
                            isShouldSlideToRight = if (layoutParams.x < 0) {
                                false
                            } else {
                                true
                            }
                            snapToSide()
                        } else {
                            // This branch jumps straight to the edge with no animation and saves
                            // the position at once.
                            if (layoutParams.x > 0) {
                                layoutParams.x = screenWidth / 2
                            } else {
                                layoutParams.x = -(screenWidth / 2)
                            }
                            saveFloatViewLocationY(layoutParams.y)
                            saveFloatViewLocationX(layoutParams.x)

                            try {
                                val manager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                                manager.updateViewLayout(controlBall, layoutParams)
                            } catch (ignore: Exception) {
                            }

                        }
                        // Barely moved at all: treat the gesture as a tap
                        if (Math.abs(actionDownY - event.rawY) < 3 && Math.abs(actionDownX - event.rawX) < 3) {
                            // The tap check runs after the slide was started, so a tap both snaps
                            // the ball and opens the player.
                            clickListener.onClick(view)
                        }
                    }
                }
            }
            // Returning false leaves the event unconsumed, so the view's own onTouchEvent still
            // receives it.
            return false
        }
    }

    @SuppressLint("InflateParams", "ClickableViewAccessibility")
    private fun ensureControlBall(context: Context): ControlBall {
        // Creates a new ball whenever the old one has been collected, attaching the touch listener
        // and storing a fresh weak reference.
        var controlBall = weakControlBall.get()
        if (controlBall == null) {
            controlBall = ControlBall(context)
            controlBall.initialize()
            controlBall.setOnTouchListener(touchListener)
            weakControlBall = WeakReference(controlBall)
        }
        return controlBall
    }

    private fun loadFloatViewLocationX(): Int {
        val context = weakContext.get()
        if (context != null) {
            // Default when nothing is stored: half screen width minus half the ball minus DX, all
            // in pixels. At density 3 on a 1080 px wide screen: 540 - 99 - 30 = 411. With an
            // unknown width (0) the default is 0, the centre.
            val defVal = if (screenWidth > 0) (screenWidth / 2 - DisplayUtil.dpToPx(context, BALL_WIDTH) / 2 - DisplayUtil.dpToPx(context, DX)) else 0
            val sp = context.getSharedPreferences("FloatViewParams", Context.MODE_PRIVATE)
            return sp.getInt("X", defVal)
        }
        return 0
    }

    private fun loadFloatViewLocationY(): Int {
        val context = weakContext.get()
        if (context != null) {
            // Same rule for Y using DY: on a 1920 px tall screen at density 3, 960 - 99 - 180 =
            // 681.
            val defVal = if (screenHeight > 0) (screenHeight / 2 - DisplayUtil.dpToPx(context, BALL_WIDTH) / 2 - DisplayUtil.dpToPx(context, DY)) else 0
            val sp = context.getSharedPreferences("FloatViewParams", Context.MODE_PRIVATE)
            return sp.getInt("Y", defVal)
        }
        return 0
    }

    /**
     * apply() writes in the background; load and save must use the same file name and keys "X" and
     * "Y".
     */
    private fun saveFloatViewLocationX(x: Int) {
        val context = weakContext.get()
        if (context != null) {
            val sp = context.getSharedPreferences("FloatViewParams", Context.MODE_PRIVATE).edit()
            sp.putInt("X", x).apply()
        }
    }

    private fun saveFloatViewLocationY(y: Int) {
        val context = weakContext.get()
        if (context != null) {
            val sp = context.getSharedPreferences("FloatViewParams", Context.MODE_PRIVATE).edit()
            sp.putInt("Y", y).apply()
        }
    }

    // Animates the ball horizontally to the nearer screen edge and stores the final position
    @SuppressLint("NewApi")
    private fun snapToSide() {
        if (isMovingToSide) return
        val context = weakContext.get()
        if (context != null) {
            isMovingToSide = true
            val view = weakControlBall.get()
            val targetX: Int
            // The right target puts the ball's right edge on the screen edge, the left target
            // mirrors it: 1080 px wide with a 198 px ball gives 441 and -441.
            val halfWidth = screenWidth / 2 - DisplayUtil.dpToPx(context, BALL_WIDTH) / 2
            if (isShouldSlideToRight) {
                targetX = halfWidth
            } else {
                targetX = -(screenWidth / 2) + DisplayUtil.dpToPx(context, BALL_WIDTH) / 2
            }
            // The distance to travel sets the animation length below.
            val xOffset = Math.abs(layoutParams.x - targetX)

            // Every frame writes the animated x into layoutParams and pushes it to WindowManager;
            // y is left unchanged.
            val animator = ValueAnimator.ofInt(layoutParams.x, targetX)
            animator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(animation: ValueAnimator) {
                    val x = animation.animatedValue as Int
                    layoutParams.x = x
                    try {
                        val manager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                        manager.updateViewLayout(view, layoutParams)
                    } catch (ignore: Exception) {
                    }
                }
            })
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {

                }

                // Saves both coordinates and clears the flag so touches are accepted again.
                override fun onAnimationEnd(animation: Animator) {
                    saveFloatViewLocationX(layoutParams.x)
                    saveFloatViewLocationY(layoutParams.y)
                    isMovingToSide = false
                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationRepeat(animation: Animator) {

                }
            })

            animator.interpolator = DecelerateInterpolator(1.5f)
            // About 1.7 ms per pixel: 300 px of travel gives 510 ms, and a ball already at the
            // edge gives 0.
            val duration = (xOffset.toDouble() * 1.7).toInt()

            animator.setDuration(duration.toLong()).start()
        }
    }

    fun startPlayControlActivity(context: Context?) {
        if (context == null) {
            return
        }
        val playerActivityIntent = Intent(context, PlayControlActivity::class.java)
        context.startActivity(playerActivityIntent)
        // The slide-up transition is applied only when the context is an Activity.
        if (context is Activity) {
            context.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.anim_no)
        }
    }

    fun hideFloatView() {
        // The ball is fetched through ensureControlBall; the flag is cleared even when removal
        // throws.
        val context = weakContext.get() ?: return
        if (!floatViewShowing) return

        val manager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

        try {
            val controlBall = ensureControlBall(context)
            controlBall.detach()
            manager.removeView(controlBall)
        } catch (e: Exception) {
        }

        floatViewShowing = false
    }

    fun destroy() {
        this.hideFloatView()
        try {
            // Bus exceptions, such as unregistering when not registered, are ignored.
            EventBus.getInstance().unregister(this)
        } catch (e: Exception) {
        }
    }

    fun setListener(listener: ActionListener) {
        this.listener = listener
    }

    fun showFloatView() {
        val context = weakContext.get() ?: return
        val manager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // Screen size and params are rebuilt on every call, but the ball is added only when not
        // already showing.
        screenWidth = manager.defaultDisplay.width
        screenHeight = manager.defaultDisplay.height

        layoutParams = LayoutParams()
        layoutParams.height = LayoutParams.WRAP_CONTENT
        layoutParams.width = LayoutParams.WRAP_CONTENT
        // Not focusable, so key input stays with the window beneath; not touch modal, so touches
        // outside the ball pass through.
        layoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE or LayoutParams.FLAG_NOT_TOUCH_MODAL
        layoutParams.format = PixelFormat.TRANSLUCENT
        layoutParams.type = LayoutParams.TYPE_APPLICATION
        layoutParams.y = this.loadFloatViewLocationY()
        layoutParams.x = this.loadFloatViewLocationX()

        if (!floatViewShowing) {
            try {
                val controlBall = ensureControlBall(context)
                controlBall.attach()
                manager.addView(controlBall, layoutParams)
            } catch (ignore: Exception) {
            }

            // Set even when addView threw.
            floatViewShowing = true
        }
    }

    @SuppressLint("RtlHardcoded")
    fun onStart() {
        // The ball is shown now only for a playing or paused model; registration for later
        // heartbeats happens in every case.
        val currentStatus = PlaybackHolder.getInstance().controlModel
        if (currentStatus != null &&
                (currentStatus.status == PlayStatus.PLAYING ||
                        currentStatus.status == PlayStatus.PAUSED)) {
            showFloatView()
        }
        try {
            EventBus.getInstance().register(this)
        } catch (e: Exception) {
        }
    }

    fun openPlayControl() {
        weakContext.get()?.let {
            startPlayControlActivity(weakContext.get())
        }
    }

    @Subscribe
    fun onControlHeartbeatModelArrived(model: ControlHeartbeatModel) {
        // PLAYING and PAUSED show the ball, STOPPED hides it, and any other status changes
        // nothing.
        when (model.status) {
            PlayStatus.PLAYING,
            PlayStatus.PAUSED -> {
                showFloatView()
            }
            PlayStatus.STOPPED -> {
                hideFloatView()
            }
        }
    }

    companion object {
        /**
         * Margins in dp used only for the default position when none is stored; BALL_WIDTH is the
         * ball width in dp used in all edge math.
         */
        private val DX = 10f
        private val DY = 60f
        private val BALL_WIDTH = 66f

        private var sInstance: FloatDpadView? = null

        fun obtain(context: Context): FloatDpadView {
            // Creation is locked on the class so only one instance is made; each call then points
            // weakContext at the newest context, while an existing ball keeps the context it was
            // built with.
            synchronized(FloatDpadView::class.java) {
                if (null == sInstance) {
                    sInstance = FloatDpadView(context)
                }
                return sInstance!!.apply {
                    weakContext = WeakReference(context)
                }
            }
        }
    }
}
