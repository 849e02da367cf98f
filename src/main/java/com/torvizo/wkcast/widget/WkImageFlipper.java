/*
 * Shows a list of image URLs as an auto-advancing carousel using just two ImageView children.
 * Before each flip, the hidden child is loaded with the next or previous URL through Glide, and
 * then ViewFlipper animates between the two children. currentIndex tracks the position in the URL
 * list separately from the displayed child and wraps at both ends. A horizontal swipe flips
 * manually and restarts the timer, a short tap counts as a click, and the parent is kept from
 * intercepting touches. setFactory must be called before setImageSources, which creates the
 * children.
 */
package com.torvizo.wkcast.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.torvizo.wkcast.intl.R;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class WkImageFlipper extends ViewFlipper {

    /**
     * Auto-flip period in ms.
     */
    private static final int FLIP_INTERVAL = 5000;
    private Context appContext;
    ImageViewFactory factory;
    private DirectionChangeListener directionListener;
    private List<String> sourceList;
    int currentIndex;
    private float touchDownX;
    private boolean singleImage = false;

    public WkImageFlipper(Context context) {
        super(context);
        init(context);
    }

    public WkImageFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Wraps an index one step past either end: with 3 sources, 3 becomes 0 and -1 becomes 2.
     */
    private void setCurrentIndex(int newIndex) {
        currentIndex = newIndex;
        if (newIndex >= sourceList.size()) {
            currentIndex = 0;
        } else if (newIndex < 0) {
            currentIndex = sourceList.size() - 1;
        }
    }

    /**
     * Returns the child that is not currently displayed, which is the one about to flip in. With
     * two children, displayed child 0 yields 1, and any other yields 0.
     */
    private ImageView getChildImageView(int direction) {
        ImageView view = null;
        int displayedChild = getDisplayedChild();
        int childIndex = 0;
        if (displayedChild == 0) {
            childIndex = 1;
        }
        view = (ImageView) getChildAt(childIndex);
        return view;
    }

    private void init(Context context) {
        appContext = context;
        setFlipInterval(FLIP_INTERVAL);
        currentIndex = 0;
        sourceList = new ArrayList<>();

    }

    private void addImageView() {
        ImageView imageView = factory.create();
        // A factory view that already has FrameLayout params keeps them and its scale type.
        // Otherwise it fills the flipper, centred and center-cropped.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams
                    .MATCH_PARENT, Gravity.CENTER);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        addView(imageView, layoutParams);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Blocks parent interception for every event, so an enclosing scroller cannot take over
        // the swipe.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Rebuilds the two children and loads the first URL into child 0, so sourceList must hold at
     * least one entry. Flipping starts only with two or more images. A single image sets
     * singleImage, which turns swipes off.
     */
    public void setImageSources(List<String> sourceList, boolean reset) {
        this.sourceList = sourceList;
        if (reset) {
            currentIndex = 0;
        }
        removeAllViews();
        addImageView();
        addImageView();

        ImageView initView = (ImageView) getChildAt(0);
        Glide.with(appContext).load(sourceList.get(0)).animate(R.anim.alpha_in).into(initView);
        if (sourceList.size() > 1) {
            singleImage = false;
            startFlipping();
        } else {
            singleImage = true;
        }
    }

    public int getCurrentSourceIndex() {
        return currentIndex;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_UP:
                // A touchDownX of 0 is read as no down position recorded.
                if (touchDownX != 0) {
                    // Moves under 10 px count as a tap. Longer moves flip: a left swipe shows the
                    // next image and a right swipe the previous one, and the auto-flip timer
                    // restarts afterwards.
                    if (Math.abs(touchDownX - event.getX()) < 10) {
                        performClick();
                    } else if (!singleImage) {
                        stopFlipping();
                        if (touchDownX > event.getX()) {
                            showNext();
                        } else {
                            showPrevious();
                        }
                        startFlipping();
                    }

                    touchDownX = 0;
                }
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                break;
        }
        // Always consumes the event, so the whole gesture reaches this view.
        return true;
    }

    public void setFactory(ImageViewFactory factory) {
        this.factory = factory;
    }

    /**
     * Loads the URL at position into child 0 without changing currentIndex; a position at or past
     * the list size is ignored.
     */
    public void setImagePosition(int position) {
        if (sourceList != null && sourceList.size() > position) {
            String url = sourceList.get(position);
            ImageView initView = (ImageView) getChildAt(0);
            Glide.with(appContext).load(url).animate(R.anim.alpha_in).into(initView);
        }
    }

    public void setOnDirectionChangeListener(DirectionChangeListener listener) {
        this.directionListener = listener;
    }

    @Override
    public void showNext() {
        // The index advances and the hidden child is loaded before super.showNext swaps the
        // children, so the incoming view has already requested the right image. The listener
        // receives the new index.
        setCurrentIndex(currentIndex + 1);
        ImageView imageView = getChildImageView(currentIndex);
        Glide.with(appContext).load(sourceList.get(currentIndex)).animate(R.anim.alpha_in).into(imageView);
        if (directionListener != null) {
            directionListener.onNext(currentIndex);
        }
        setInAnimation(getContext(), R.anim.slide_in_from_right);
        setOutAnimation(getContext(), R.anim.slide_out_from_left);
        super.showNext();
    }

    @Override
    public void showPrevious() {
        setCurrentIndex(currentIndex - 1);
        ImageView imageView = getChildImageView(currentIndex);
        // Clears the hidden child's image and background before loading, so the old picture is not
        // shown while Glide loads.
        imageView.setImageResource(0);
        imageView.setBackgroundResource(0);

        Glide.with(appContext).load(sourceList.get(currentIndex)).animate(R.anim.alpha_in).into(imageView);
        if (directionListener != null) {
            directionListener.onPrevious(currentIndex);
        }

        setInAnimation(getContext(), R.anim.slide_in_from_left);
        setOutAnimation(getContext(), R.anim.slide_out_from_right);

        super.showPrevious();
    }

    public interface DirectionChangeListener {

        void onPrevious(int pos);

        void onNext(int pos);
    }

    public interface ImageViewFactory {

        ImageView create();
    }
}
