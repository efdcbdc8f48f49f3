/*
 * An image button that acts as a drop target by floating in its own full-width window at the top
 * of the screen while a drag is active. onDraggingStart puts the button in a transparent
 * LinearLayout, adds that layout to the WindowManager and fades in. onDropEnd or onDragCancel then
 * runs doCleanup, which detaches the button and removes the window. The drop zone is purely
 * vertical: a drag counts as over the button when raw Y minus the detector's cursor offset is less
 * than the button's height. Reactions go to a TopOverLayListener, and state is kept in mLayout,
 * mIsShown and mIsHover.
 */
package com.norteren.dnd;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class TopImageButtonDropable extends ImageButton implements DnDDropable {

    /**
     * Length of the fade-in, in milliseconds.
     */
    private static final int ANIMATION_DURATION = 300;

    public static interface TopOverLayListener {

        void onHover(TopImageButtonDropable overlay);

        void onUnHover(TopImageButtonDropable overlay);

        void onDrop(TopImageButtonDropable overlay, DnDDragable source,
                Object userInfo);
    }

    /**
     * Without a listener, no hover is tracked and onDrop returns false.
     */
    private TopOverLayListener mListener = null;
    private LinearLayout mLayout = null;
    /**
     * This is set only when the fade-in ends and is cleared by doCleanup, so it lags showSelf by
     * the animation's length.
     */
    private boolean mIsShown = false;
    private boolean mIsHover = false;
    /**
     * This is held for callers only; onDrop passes on the detector's userInfo, not this value.
     */
    private Object mUserInfo = null;

    public TopImageButtonDropable(Context context) {
        super(context);
        init();
    }

    public TopImageButtonDropable(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TopImageButtonDropable(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private final void init() {

    }

    /**
     * Overrides View.isShown to report the overlay state instead of view visibility. It is false
     * during the fade-in even though the button is already on screen.
     */
    @Override
    public boolean isShown() {
        return mIsShown;
    }

    @Override
    public boolean isHovered() {
        return mIsHover;
    }

    public void setTopOverlayListener(TopOverLayListener listener) {
        mListener = listener;
    }

    public void setUserInfo(Object o) {
        mUserInfo = o;
    }

    public Object getUserInfo() {
        return mUserInfo;
    }

    /**
     * Any running animation is cleared before the window is rebuilt and a new fade-in starts.
     */
    private void showSelf() {
        clearAnimation();

        final WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        params.width = WindowManager.LayoutParams.FILL_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The window is not focusable, so key input stays with the window below. Laid out against
        // the full screen with gravity TOP at y 0, it sits flush with the top edge.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;

        params.gravity = Gravity.TOP;
        params.x = 0;
        params.y = 0;

        params.format = PixelFormat.RGBA_8888;
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;

        // The button is re-added to a new layout below. A View may have only one parent, so it is
        // detached from the previous layout first, and that layout's window is removed.
        if (mLayout != null) {
            mLayout.removeAllViews();
            wm.removeView(mLayout);
            mLayout = null;
        }

        final LinearLayout layout = new LinearLayout(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        layout.addView(this, lp);
        layout.setBackgroundColor(0x00000000);

        wm.addView(layout, params);
        mLayout = layout;

        Animation anim = fadeInAnimation();
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mIsShown = true;
            }
        });
        startAnimation(anim);
    }

    private Animation fadeInAnimation() {
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(ANIMATION_DURATION);
        return anim;
    }

    @Override
    public boolean isDragableInterested(DnDDragable dragable) {
        return true;
    }

    @Override
    public boolean shouldTriggerDropByEvent(DnDDetector detector,
            MotionEvent event, DnDDragable source) {
        // Raw Y is in screen coordinates, matching a window placed at the screen's top. With raw Y
        // 100, a cursor offset of 40 and a button 80 high, 60 < 80 triggers the drop; raw Y 130
        // gives 90 and does not.
        int y = (int) event.getRawY();
        return (y - detector.getCursorOffsetY() < getHeight());
    }

    @Override
    public void onDraggingStart(DnDDetector detector, MotionEvent event,
            DnDDragable source) {
        showSelf();
    }

    @Override
    public void onDragging(DnDDetector detector, MotionEvent event) {
        // The listener is called on every move event, not only when the hover state changes.
        if (mListener != null) {
            int y = (int) event.getRawY();
            if (y - detector.getCursorOffsetY() < getHeight()) {
                mIsHover = true;
                mListener.onHover(this);
            } else {
                mIsHover = false;
                mListener.onUnHover(this);
            }
        }
    }

    @Override
    public boolean onDrop(DnDDetector detector, MotionEvent event,
            DnDDragable source, Object userInfo) {
        // Returns true only when a listener took the drop.
        boolean ret = false;
        if (mListener != null) {
            mListener.onDrop(this, source, userInfo);
            ret = true;
        }
        return ret;
    }

    @Override
    public void onDropEnd(DnDDetector detector, MotionEvent event,
            DnDDragable source) {
        doCleanup();
    }

    @Override
    public void onDragCancel(DnDDetector detector, MotionEvent event) {
        doCleanup();
    }

    /**
     * The button leaves the layout before the window is removed, so showSelf can add it to a new
     * layout on the next drag. The hover and shown flags are reset as well.
     */
    private void doCleanup() {
        clearAnimation();

        final WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);

        if (mLayout != null) {
            mLayout.removeView(TopImageButtonDropable.this);
            wm.removeView(mLayout);
            mLayout = null;
        }
        mIsHover = false;
        mIsShown = false;
    }

}
