/*
 * Turns a GridView into a drag-to-reorder grid with a delete target. Touches go through a
 * DnDDetector, and once it starts a drag the anonymous dragable hides the touched cell. On each
 * hover it computes per-position slot offsets (mOffset for what is shown, mTempOffset for the
 * target) and slides the affected cells with TranslateAnimation. On drop the offsets give the
 * final slot, and the OnGridActionListener gets an exchange and then a drop; the TopDeleteButton's
 * callback reports a delete instead. While no listener is set, touch handling is that of a plain
 * GridView.
 */
package com.norteren.goddess.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.norteren.dnd.DnDDetector;
import com.norteren.dnd.DnDDragable;
import com.norteren.dnd.DnDDropable;
import com.norteren.dnd.DnDSimpleDragable;
import com.norteren.dnd.DnDUtils;
import com.norteren.dnd.TopDeleteButton;
import com.norteren.goddess.R;

import java.util.List;

public class SortableGridView extends GridView {
    
    /**
     * Length of each cell slide in milliseconds, the unit TranslateAnimation.setDuration takes.
     */
    private static final int ANIMDURATION = 200;
    
    /**
     * Receiver of drag, exchange, delete and drop events; while it is null, onTouchEvent bypasses
     * drag detection completely.
     */
    private OnGridActionListener mListener;
    /**
     * Adapter position of the dragged cell, or -1; it goes back to -1 only after a drop that is
     * not a delete.
     */
    private int mDragPosition = -1;
    /**
     * Child view of the dragged cell; it is non-null exactly while a drag runs, which is what
     * isDragging() reports.
     */
    private View mDragItemView = null;
    private DnDDetector mDnDDetector = null;
    private TopDeleteButton mDeleteButton = null;
    /**
     * For each adapter position, how many slots that item is currently shown away from its own
     * slot; allocated at drag start with one entry per adapter item.
     */
    private int[] mOffset = null;
    /**
     * Target offsets of the running group animation, copied into mOffset once the last cell's
     * slide ends.
     */
    private int[] mTempOffset = null;
    /**
     * Position last hovered; startGroupAnim sets it to the hit position and the animation end sets
     * it back to mDragPosition, and in both states mHitTest + mOffset[mHitTest] names the slot the
     * drag lands in.
     */
    private int mHitTest = -1;
    /**
     * Tells stopDragging whether the drag ended on the delete button; drag start clears it and the
     * delete callback sets it.
     */
    private boolean mIsDelete = true;
    
    private Animation.AnimationListener mAnimListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
            
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            
        }

        // startGroupAnim attaches this listener only to its last animation, so the commit below
        // runs once per group move.
        @Override
        public void onAnimationEnd(Animation animation) {
            final int count = mOffset.length;
            for (int i=0; i<count; i++) {
                mOffset[i] = mTempOffset[i];
            }
            // After the commit mOffset[mDragPosition] equals dragTo - dragFrom, so a hit test from
            // the dragged position still yields dragTo in stopDragging.
            mHitTest = mDragPosition;
        }
        
    };
    
    /**
     * Reused rectangle for hit tests, so hovering does not allocate a Rect each time.
     */
    private Rect mTouchFrame = null;
    
    public interface OnGridActionListener {
        void onDrop();
        void onDelete(int pos);
        void onItemExchange(int from, int to);
        void onDragStart(int pos);
    }
    
    public SortableGridView(Context context) {
        super(context);
        init();
    }

    public SortableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public SortableGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    public void setOnGridActionListener(OnGridActionListener listener) {
        mListener = listener;
    }

    /**
     * One object serves as both dragable and observer, and the delete button is registered as the
     * drop target.
     */
    private void init() {
        mDnDDetector = new DnDDetector(getContext());
        mDnDDetector.registerDragable(mDragable);
        mDnDDetector.registerObserver(mDragable);
        
        mDeleteButton = new TopDeleteButton(getContext());
        mDnDDetector.registerDropable(mDeleteButton);
        mDeleteButton.setOnDeleteListener(new TopDeleteButton.OnDeleteListener() {

            @Override
            public void onDelete(TopDeleteButton theButton, DnDDragable source,
                    Object data) {
                // The data is the Integer adapter position that getDraggingConfig placed in
                // mDraggingData.
                Integer d = (Integer) data;
                int index = d.intValue();
                if (mListener != null) {
                    mListener.onDelete(index);
                    ((BaseAdapter)getAdapter()).notifyDataSetChanged();
                }
                // Restores the button's normal look and marks the drag as ended by deletion, so
                // stopDragging does not also report an exchange.
                mDeleteButton.setBackgroundResource(R.drawable.jk_delete_bg_normal);
                mDeleteButton.setImageResource(R.drawable.jk_delete_normal);
                mIsDelete = true;
            }
            
        });
    }

    /**
     * Down events reset the detector and also reach GridView, so pressing and clicks keep working;
     * later events go to the detector first and reach GridView only when the detector does not
     * consume them.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mListener == null)  {
            return super.onTouchEvent(ev);
        }
        boolean result = true;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDnDDetector.reset();
            mDnDDetector.onEvent(ev);
            result = super.onTouchEvent(ev);
        } else {
            if (!mDnDDetector.isDetectConfirmed()) {
                if (!mDnDDetector.onEvent(ev)) {
                    result =  super.onTouchEvent(ev);
                }
            } else {
                if (!mDnDDetector.onEvent(ev)) {
                    result = super.onTouchEvent(ev);
                }
            }
        }
        return result;
    }
    
    protected boolean isDragging() {
        return mDragItemView != null;
    }
    
    private void stopDragging(boolean isDelete) {
        // Clearing animations drops the fill-after translations, so every cell returns to its
        // laid-out slot before the adapter redraws.
        int count = getChildCount();
        for (int i=0; i<count; i++) {
            View child = getChildAt(i);
            child.clearAnimation();
        }
        // The dragged cell was hidden at drag start; showing it again keeps a recycled cell from
        // staying blank, and clearing it ends isDragging().
        mDragItemView.setVisibility(View.VISIBLE);
        mDragItemView = null;
        
        if (!isDelete) {
            // Example: dragging position 2 to 5 leaves mOffset[2] = 3 after the commit, giving
            // dropPos 5 with mHitTest 2; before the commit mHitTest is 5 and its old offset 0,
            // also giving 5.
            int dropPos = mHitTest + mOffset[mHitTest];
            if (mListener != null) {
                // The exchange is reported before onDrop and before the refresh, so the data is
                // already reordered when the cells are rebuilt.
                mListener.onItemExchange(mDragPosition, dropPos);
            }
            if (mListener != null) {
                mListener.onDrop();
                ((BaseAdapter)getAdapter()).notifyDataSetChanged();
            }
            mDragPosition = -1;
        } else {
            if (mListener != null) {
                mListener.onDrop();
            }
        }
        
    }
    
    /**
     * The arguments are child indices, not adapter positions; the result is the difference between
     * the two children's left edges.
     */
    private int getDistanceX(int position1, int position2) {
        View view1 = getChildAt(position1);
        View view2 = getChildAt(position2);
        return getDistanceX(view1, view2);
    }
    
    private int getDistanceY(int position1, int position2) {
        View view1 = getChildAt(position1);
        View view2 = getChildAt(position2);
        return getDistanceY(view1, view2);
    }
    
    /**
     * Positive when the first view's top edge lies below the second's.
     */
    private int getDistanceY(View view1, View view2) {
        return (view1.getTop() - view2.getTop());
    }
    
    private int getDistanceX(View view1, View view2) {
        return (view1.getLeft() - view2.getLeft());
    }
    
    /**
     * Moves the grid to the layout for dropping onto the slot currently shown under hitIndex: it
     * computes target offsets, animates each visible cell whose offset changes, and records
     * hitIndex as the new hit.
     */
    private void startGroupAnim(int hitIndex) {
        // The target slot is the hit item's position plus its current offset, that is, the slot
        // where that item is displayed right now.
        calculatePositionFor(mOffset[hitIndex]+hitIndex, mTempOffset);
        int count = mOffset.length;
        final int firstPos = getFirstVisiblePosition();
        int pre = -1;
        for (int i=0; i<count; i++) {
            if (mOffset[i] != mTempOffset[i]) {
                View child =  getChildAt(i-firstPos);
                // The dragged cell is invisible, so it is never animated.
                if (child.getVisibility() != View.INVISIBLE) {
                    // Each animation starts one step late, so the final one is known and only it
                    // gets mAnimListener.
                    if (pre >= 0) {
                        playAnim(pre, mOffset[pre], mTempOffset[pre], false);
                    }
                    pre = i;
                }
            }
        }
        if (pre >= 0) {
            playAnim(pre, mOffset[pre], mTempOffset[pre], true);
        }
        mHitTest = hitIndex;
    }
    
    /**
     * Slides the child at pos from slot pos+offsetFrom to slot pos+offsetTo, measuring the
     * distance between the laid-out children at those slots; fill-after keeps it there until
     * stopDragging clears it.
     */
    private void playAnim(int pos, int offsetFrom, int offsetTo, boolean withCallback) {
        final int first = getFirstVisiblePosition();
        final View view = getChildAt(pos - first);
        final View childFrom = getChildAt(pos + offsetFrom -first);
        final View childTo = getChildAt(pos + offsetTo - first);
        final int offsetXFrom = childFrom.getLeft() - view.getLeft();
        final int offsetXTo = childTo.getLeft() - view.getLeft();
        final int offsetYFrom = childFrom.getTop() - view.getTop();
        final int offsetYTo = childTo.getTop() - view.getTop();
        
        TranslateAnimation anim = new TranslateAnimation(Animation.ABSOLUTE, offsetXFrom, 
                Animation.ABSOLUTE, offsetXTo, Animation.ABSOLUTE, offsetYFrom, Animation.ABSOLUTE, offsetYTo);
        anim.setFillAfter(true);
        anim.setDuration(ANIMDURATION);
        view.startAnimation(anim);
        if (withCallback) {
            anim.setAnimationListener(mAnimListener);
        }
    }
    
    private DnDSimpleDragable mDragable = new DnDSimpleDragable() {

        @Override
        public boolean shouldTriggerDraggingByEvent(DnDDetector detector,
                MotionEvent ev, List<DnDDropable> availableDropables) {
            // A drag is allowed only when the point lies on a cell; the position and view captured
            // here are used by onDraggingStart.
            boolean result = false;
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            int position = pointToPosition(x, y);
            if (position !=  INVALID_POSITION) {
                mDragPosition = position;
                mDragItemView = getChildAt(position - getFirstVisiblePosition());
                result = true;
            }
            return result;
        }

        @Override
        public void onDraggingStart(DnDDetector detector, MotionEvent ev ) {
            // Sized to the whole adapter because calculatePositionFor and pointToPositionWithAnim
            // index the arrays by adapter position.
            final int count = getAdapter().getCount();
            mOffset = new int[count];
            mTempOffset = new int[count];
            mHitTest = mDragPosition;
            if (mListener != null) {
                mListener.onDragStart(mDragPosition);
            }
            
            // Hides the real cell and drops its pressed highlight.
            mDragItemView.setVisibility(View.INVISIBLE);
            setPressed(false);
            mIsDelete = false;
        }

        @Override
        public DnDDetector.DraggingConfig getDraggingConfig(DnDDetector detector,
                MotionEvent ev) {
            // The dragged position travels as the drag data, which the delete callback reads back.
            DnDDetector.DraggingConfig result = DnDUtils.makeDefaultConfigByView(mDragItemView);
            result.mDraggingData = Integer.valueOf(mDragPosition);
            return result;
        }

        @Override
        public void onDnDDidHoldHover(DnDDetector detector,  MotionEvent ev ) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            // Uses the slot-aware hit test because a translated cell keeps its laid-out hit rect
            // while it is shown elsewhere.
            int index = pointToPositionWithAnim(x, y);
            // Ignores repeated hovers over the same hit and points that match no slot.
            if (index != mHitTest && index != INVALID_POSITION) {
                startGroupAnim(index);
            }
        }

        @Override
        public void onDnDDidDrop(DnDDetector detector,  MotionEvent ev ) {
            stopDragging(mIsDelete);
        }

        // A cancelled drag exchanges nothing, but ends as a drop does: the cell shows again.
        @Override
        public void onDnDDidCancel(DnDDetector detector,  MotionEvent ev ) {
            stopDragging(true);
        }

    };
    
    public int getDragPosition() {
        return mDragPosition;
    }
    
    /**
     * Fills offset with each item's slot shift when the dragged item goes to slot dragTo; items
     * between the two slots move one step toward dragFrom, and all items outside that span get 0.
     */
    private void calculatePositionFor(int dragTo, int[] offset) {
        int firstPos = getFirstVisiblePosition();
        int lastPos = getLastVisiblePosition();
        int dragFrom = mDragPosition;
        if (dragTo == dragFrom) {
            final int count = offset.length;
            for (int i=0; i<count; i++) {
                offset[i] = 0;
            }
            return;
        }
        // Example: dragFrom 2, dragTo 5 gives offset[2] = 3 and offset[3..5] = -1; those -1
        // entries are written only for positions above firstPos and at most lastPos.
        if (dragFrom < dragTo) {
            //Group move left
            int i = 0;
            for (; i<dragFrom; i++) {
                offset[i] = 0;
            }
            offset[dragFrom] = dragTo - dragFrom;
            for (i=dragFrom+1; i<=dragTo; i++) {
                if (i > firstPos && i <=lastPos) {
                    offset[i] = -1;
                }
            }

            int count = offset.length;
            for (i=dragTo+1; i<count; i++) {
                offset[i] = 0;
            }
            
        } else {
            //Group move right
            int i = 0;
            for (; i<dragTo; i++) {
                offset[i] = 0;
            }
            for (i=dragTo; i<dragFrom; i++) {
                if (i >= firstPos && i <lastPos) {
                    offset[i] = 1;
                }
            }
            offset[dragFrom] = dragTo - dragFrom;
            
            int count = offset.length;
            for (i=dragFrom+1; i<count; i++) {
                offset[i] = 0;
            }
        }
        return;
    }
    
    private final static void log(String text) {
        Log.v("SortableGridView", text);
    }
    
    /**
     * Maps a point to the item shown under it, taking the current slot offsets into account; a
     * point past the last cell maps to the last item.
     */
    private int pointToPositionWithAnim(int x, int y) {
        if (mTouchFrame == null) {
            mTouchFrame = new Rect();
        }

        final Rect frame = mTouchFrame;

        final int count = getChildCount();

        int lastItem = -1;
        int lastItemX = -1;
        int lastItemY = -1;
        boolean overLastItem = true;
        final int firstPos = getFirstVisiblePosition();
        for (int i = count - 1; i >= 0; i--) {
            // For child index i, it tests the child laid out at the slot where item firstPos+i is
            // shown (i plus its offset), so the point matches the item displayed there.
            final View child = getChildAt(mOffset[i+firstPos] + i);
            child.getHitRect(frame);

            if (frame.contains(x, y)) {
                return firstPos + i;
            }

            // Keeps the frame that is lowest, and rightmost among equally low ones.
            if (lastItemY < frame.bottom
                    || (lastItemY == frame.bottom && lastItemX < frame.right)) {
                lastItemX = frame.right;
                lastItemY = frame.bottom;
                lastItem = i;
            }
            // A frame extending right of and below the point shows the point is inside the grid
            // area, not past its end.
            if (frame.right > x && frame.bottom > y) {
                overLastItem = false;
            }
        }

        // A point beyond every cell gives the lowest rightmost item; a point in a gap gives
        // INVALID_POSITION.
        return overLastItem ? (lastItem + firstPos) : INVALID_POSITION;
    }

}
