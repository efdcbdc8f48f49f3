/*
 * A delete target shown at the top of the screen during a drag. It is its own TopOverLayListener
 * and swaps between normal and pressed images as the cursor hovers. On a drop it tells an optional
 * OnDeleteListener which source and userInfo were dropped.
 */
package com.norteren.dnd;

import android.content.Context;
import android.util.AttributeSet;

import com.norteren.goddess.R;

public class TopDeleteButton extends TopImageButtonDropable implements
        TopImageButtonDropable.TopOverLayListener {

    public interface OnDeleteListener {
        void onDelete(TopDeleteButton target, DnDDragable source,
                Object userInfo);
    }

    private OnDeleteListener mListener = null;

    public TopDeleteButton(Context context) {
        super(context);
        init();
    }

    public TopDeleteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TopDeleteButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setOnDeleteListener(OnDeleteListener listener) {
        mListener = listener;
    }

    /**
     * Every constructor calls this, so the listener and the normal images are set however the view
     * is created.
     */
    void init() {
        setTopOverlayListener(this);
        setBackgroundResource(R.drawable.jk_delete_bg_normal);
        setImageResource(R.drawable.jk_delete_normal);
    }

    @Override
    public void onDrop(TopImageButtonDropable overlay, DnDDragable source,
            Object userInfo) {
        // The superclass overrides isShown to be true only after the fade-in ends, so a drop
        // before then deletes nothing.
        if (mListener != null && isShown()) {
            mListener.onDelete(this, source, userInfo);
        }
        // The images go back to normal after every drop, whether or not the listener ran.
        setBackgroundResource(R.drawable.jk_delete_bg_normal);
        setImageResource(R.drawable.jk_delete_normal);
    }

    @Override
    public void onHover(TopImageButtonDropable overlay) {
        setBackgroundResource(R.drawable.jk_delete_bg_pressed);
        setImageResource(R.drawable.jk_delete_pressed);
    }

    @Override
    public void onUnHover(TopImageButtonDropable overlay) {
        setBackgroundResource(R.drawable.jk_delete_bg_normal);
        setImageResource(R.drawable.jk_delete_normal);
    }

}
