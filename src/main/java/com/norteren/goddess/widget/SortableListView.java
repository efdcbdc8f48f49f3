/*
 * Turns a press on a row's handle into drag, exchange, drop and remove callbacks on a ListView.
 * onInterceptTouchEvent and onTouchEvent both feed checkDrag. It arms a drag on ACTION_DOWN over a
 * visible handle and starts it once vertical travel passes the touch slop; from then on
 * onTouchEvent sends every event to onDragEvent. Moves shift the current slot one position at a
 * time through moveGapTo, while dispatchDraw paints the captured row bitmap under the finger.
 * stopDragging clears all drag state before calling the drop or remove listener, then shows every
 * child again. Nothing of this happens unless a DropListener is set.
 */
package com.norteren.goddess.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.norteren.dnd.DnDUtils;
import com.norteren.goddess.R;

/**
 * A ListView whose rows the user drags by their sort_handle view. While the finger moves, the
 * dragged row follows it as a floating image and the gap moves one slot at a time; each step is
 * reported to the DragListener and to the OnExchangeViewListener, which redraws the two rows. The
 * move is reported to the DropListener once, on drop. A row dragged sideways by more than half the
 * list's width goes to the RemoveListener instead.
 */
public class SortableListView extends ListView {

    public interface DragListener {
        void drag(int from, int to);
    }

    public interface DropListener {
        void drop(int from, int to);
    }

    public interface RemoveListener {
        void remove(int which);
    }

    public interface OnExchangeViewListener {
        /** The gap moves from adapter position "from" to the next slot "to". */
        void onRequestExchange(int from, int to);
    }

    private DragListener mDragListener;
    private DropListener mDropListener;
    private RemoveListener mRemoveListener;
    private OnExchangeViewListener mExchangeListener;

    /**
     * Minimum vertical travel in pixels, scaled for the display, before an armed press turns into
     * a drag.
     */
    private int mTouchSlop;
    private int mDownX;
    private int mDownY;
    /**
     * Last touch position; dispatchDraw shifts the image sideways by mDragX - mDownX, so it slides
     * horizontally with the finger's travel.
     */
    private int mDragX;
    private int mDragY;
    /** Adapter position of the row whose handle was pressed, or INVALID_POSITION. */
    private int mDragPos = INVALID_POSITION;
    /** Slot the dragged row now sits in. */
    private int mCurPos = INVALID_POSITION;
    /**
     * Set from startDragging until stopDragging; while set, checkDrag returns true at once and
     * onTouchEvent sends every event to onDragEvent.
     */
    private boolean mDragging = false;
    /**
     * Snapshot of the dragged row; non-null only while a drag is active, which is what tells
     * dispatchDraw to paint it.
     */
    private Bitmap mDragBitmap = null;
    /** Touch y minus the dragged row's top, so the image keeps its place under the finger. */
    private int mDragOffsetY;

    public SortableListView(Context context) {
        super(context);
        init();
    }

    public SortableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SortableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public void setDragListener(DragListener l) {
        mDragListener = l;
    }

    public void setDropListener(DropListener l) {
        mDropListener = l;
    }

    public void setRemoveListener(RemoveListener l) {
        mRemoveListener = l;
    }

    public void setOnExchangeViewListener(OnExchangeViewListener l) {
        mExchangeListener = l;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true once a drag starts takes the rest of the gesture from the child views, so
        // later events arrive in onTouchEvent.
        if (checkDrag(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Without a drop listener nothing could receive the result, so plain ListView behaviour is
     * kept.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mDropListener == null) {
            return super.onTouchEvent(ev);
        }
        if (mDragging || checkDrag(ev)) {
            onDragEvent(ev);
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * A press on a handle only marks the row; the drag starts once the finger moves past the
     * touch slop, so a tap on the handle still clicks the row.
     */
    private boolean checkDrag(MotionEvent ev) {
        // An active drag stays claimed without looking at the event again; with no drop listener,
        // nothing is armed at all.
        if (mDropListener == null || mDragging) {
            return mDragging;
        }
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = x;
            mDownY = y;
            mDragPos = handlePosition(x, y);
            break;
        case MotionEvent.ACTION_MOVE:
            // Only vertical travel counts: with a slop of 16 px, a move 10 px down and 40 px
            // sideways does not start a drag.
            if (mDragPos != INVALID_POSITION && Math.abs(y - mDownY) > mTouchSlop) {
                startDragging(ev);
                return true;
            }
            break;
        // Up, cancel and any other action disarm the press, so a later move cannot start a drag
        // from a stale row.
        default:
            mDragPos = INVALID_POSITION;
            break;
        }
        return false;
    }

    /** Adapter position of the row whose sort_handle lies under (x, y), or INVALID_POSITION. */
    private int handlePosition(int x, int y) {
        int pos = pointToPosition(x, y);
        if (pos == INVALID_POSITION) {
            return INVALID_POSITION;
        }
        // pointToPosition gives an adapter position; subtracting the first visible position turns
        // it into a child index.
        View row = getChildAt(pos - getFirstVisiblePosition());
        View handle = row == null ? null : row.findViewById(R.id.sort_handle);
        if (handle == null || handle.getVisibility() != View.VISIBLE) {
            return INVALID_POSITION;
        }
        int[] handleLoc = new int[2];
        int[] listLoc = new int[2];
        handle.getLocationOnScreen(handleLoc);
        getLocationOnScreen(listLoc);
        // The two screen positions are subtracted to put the handle's left edge in list
        // coordinates, where x lives. For example, a list at screen x 0 with a 48 px handle at
        // screen x 300 accepts x from 300 to 347. Only x is tested against the handle; y only
        // picks the row.
        int left = handleLoc[0] - listLoc[0];
        return (x >= left && x < left + handle.getWidth()) ? pos : INVALID_POSITION;
    }

    private void startDragging(MotionEvent ev) {
        View row = getChildAt(mDragPos - getFirstVisiblePosition());
        // Ends the press, click and long-press that the down event started in super.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();

        // The offset is taken from the down point, so the image starts exactly over the row. With
        // a down at y 130 on a row whose top is 100, the bitmap is drawn 30 px above the finger.
        mDragOffsetY = mDownY - row.getTop();
        mDragBitmap = DnDUtils.makeViewShortCut(row, DnDUtils.DEFAULT_CURSOR_ALPHA);
        // The real row is hidden, not removed, leaving an empty gap where the floating image came
        // from.
        row.setVisibility(View.INVISIBLE);
        // The gap starts at the pressed row, while mDragPos keeps the origin for the final drop.
        mCurPos = mDragPos;
        mDragX = mDownX;
        mDragY = mDownY;
        mDragging = true;
    }

    private void onDragEvent(MotionEvent ev) {
        mDragX = (int) ev.getX();
        mDragY = (int) ev.getY();
        switch (ev.getAction()) {
        case MotionEvent.ACTION_MOVE:
            moveGapTo(slotAt(mDragY));
            // Makes dispatchDraw repaint the floating image at the new finger position.
            invalidate();
            break;
        case MotionEvent.ACTION_UP:
            stopDragging(false);
            break;
        case MotionEvent.ACTION_CANCEL:
            // A cancelled gesture clears the drag without calling the drop or remove listener.
            stopDragging(true);
            break;
        default:
            break;
        }
    }

    /** The slot under y; above the first or below the last row gives that row. */
    private int slotAt(int y) {
        // Probes at the horizontal middle, so only y decides the slot.
        int pos = pointToPosition(getWidth() / 2, y);
        // A hit returns its own position; with no children there is nothing to clamp to, so the
        // current slot is kept.
        if (pos != INVALID_POSITION || getChildCount() == 0) {
            return pos == INVALID_POSITION ? mCurPos : pos;
        }
        if (y < getChildAt(0).getTop()) {
            return getFirstVisiblePosition();
        }
        if (y >= getChildAt(getChildCount() - 1).getBottom()) {
            return getLastVisiblePosition();
        }
        // between two rows, on a divider
        return mCurPos;
    }

    private void moveGapTo(int pos) {
        while (mCurPos != pos) {
            // The gap moves by one slot per step. Going from slot 2 to 5 reports (2,3), (3,4) and
            // (4,5), each first to the exchange listener and then to the drag listener.
            int next = mCurPos + (pos > mCurPos ? 1 : -1);
            if (mExchangeListener != null) {
                mExchangeListener.onRequestExchange(mCurPos, next);
            }
            if (mDragListener != null) {
                mDragListener.drag(mCurPos, next);
            }
            mCurPos = next;
        }
    }

    private void stopDragging(boolean cancelled) {
        // Origin and final slot are read before the fields are cleared, and the clearing happens
        // before any listener runs.
        int from = mDragPos;
        int to = mCurPos;
        mDragging = false;
        mDragBitmap = null;
        mDragPos = INVALID_POSITION;
        mCurPos = INVALID_POSITION;

        if (!cancelled) {
            // Sideways travel beyond half the width means remove instead of drop. On a 720 px
            // list, a drag ending 400 px right of the down point removes row "from", while one
            // ending 300 px right drops it at "to". A drop with from equal to to is still
            // reported.
            if (mRemoveListener != null && Math.abs(mDragX - mDownX) > getWidth() / 2) {
                mRemoveListener.remove(from);
            } else {
                mDropListener.drop(from, to);
            }
        }
        // Shows every row again; the listeners reload the adapter when the data changed.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(View.VISIBLE);
        }
        invalidateViews();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The image is drawn after the children, so it floats above them.
        if (mDragBitmap != null) {
            canvas.drawBitmap(mDragBitmap, mDragX - mDownX, mDragY - mDragOffsetY, null);
        }
    }
}
