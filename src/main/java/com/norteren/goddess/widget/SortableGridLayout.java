/*
 * Lays out child views in a grid of four columns by five rows and lets the user reorder them by
 * long-pressing and dragging. Each child carries a ViewTag whose position picks its cell, and
 * onLayout rebuilds viewSlot from those positions. Touches reach a gesture detector through
 * onInterceptTouchEvent. A long press hides the pressed view and shows a darkened snapshot of it
 * in a separate window. Moves then drag that window, and each time the finger enters a new cell,
 * startGroupAnim slides the views in between by one cell, with reLayoutView placing each one when
 * its animation ends. Release removes the snapshot, stores the drop cell in the dragged view's tag
 * and shows the view again.
 */
package com.norteren.goddess.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.GridLayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class SortableGridLayout extends ViewGroup {

    private static final String TAG = "SortableGridLayout";

    /**
     * Length in milliseconds of each slide animation started by playAnim.
     */
    private static final int ANIMDURATION = 200;

    private static final int INVALID_POS = -1;

    private BaseAdapter mAdapter;

    private WindowManager mWindowManager;

    private WindowManager.LayoutParams mWindowParams;

    private ImageView mDragView;

    private Bitmap mDragBitmap;

    private int mColumnWidth;

    private int mRowHeight;

    /**
     * Cell the finger was last over during a drag; hitPoint compares against it so a new slide
     * only starts when the cell changes.
     */
    private int lastHitPoint = INVALID_POS;
    
    private int mDragPointY;                // at what offset inside the item did the user grab it
    
    private int mCoordOffsetY;              // the difference between screen coordinates and coordinates in this view
    
    private Animation.AnimationListener mAnimListener = new Animation.AnimationListener() {
        
        @Override
        public void onAnimationStart(Animation animation) {
        }
        
        @Override
        public void onAnimationRepeat(Animation animation) {
            
        }
        
        @Override
        public void onAnimationEnd(Animation animation) {
            // When a slide ends, the view is laid out at its tag's new position and its fill-after
            // translation is cleared, so it stays in the new cell instead of snapping back.
            if (animation instanceof SuperAnimation) {
               reLayoutView(((SuperAnimation) animation).view);
            }
        }
    };

    /**
     * Slot that currently holds the dragged view's gap; startGroupAnim moves it to each newly hit
     * cell.
     */
    private int startDragPosition = INVALID_POS;

    private View startDragView = null;
    
    /**
     * Children indexed by ViewTag.position, rebuilt on each onLayout and reshuffled in place while
     * dragging; a null or GONE entry counts as the free slot.
     */
    private View[] viewSlot;
    
    public interface OnGridActionListener {
        
        void onDistanceFromItem(int position);
        
        void onCloseToItem(int position);
    }
    
    private OnGridActionListener mListener;
    
    public void setOnGridActionListener(OnGridActionListener onGridActionListener) {
        mListener = onGridActionListener;
    }
    
    /**
     * Cell and view under the current finger-down, cleared when the finger leaves that cell or
     * lifts.
     */
    private int touchedPos = INVALID_POS;
    
    private View touchedView;
    
    private ColorMatrixColorFilter cmcf;
    
    public SortableGridLayout(Context context) {
        this(context, null);
    }

    public SortableGridLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public void setAdapter(BaseAdapter adapter){
        mAdapter = adapter;
    }

    public SortableGridLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // darkens the dragged item's image
        ColorMatrix cm = new ColorMatrix(new float[] {
                1, 0, 0, 0, -96, 
                0, 1, 0, 0, -96, 
                0, 0, 1, 0, -96, 
                0, 0, 0, 1, 0 
                });
        // Each colour channel is lowered by 96 on the 0–255 scale while alpha is kept;
        // startDragging applies this filter to the snapshot.
        cmcf = new ColorMatrixColorFilter(cm);
    }

    /**
     * mNumColumns drives hit testing, animation offsets and reLayoutView, while onMeasure and
     * onLayout use maxColumns; both are four here, and maxRows only sets the row height.
     */
    private int mNumColumns = 4;
    private int maxColumns = 4;
    private int maxRows = 5;

    @Override
    public void addView(View child, int index, LayoutParams params) {
        super.addView(child, index, params);
        // A child added without a tag gets position and id equal to its index when appended, e.g.
        // the third child gets 2; an existing tag is kept unchanged.
        if (child.getTag() == null) {
            ViewTag tag = new ViewTag();
            tag.position = getChildCount() - 1;
            tag.id = tag.position;
            child.setTag(tag);
        }
    }

    @Override
    protected void attachLayoutAnimationParameters(View child, LayoutParams params, int index, int count) {
        GridLayoutAnimationController.AnimationParameters animationParams = (GridLayoutAnimationController.AnimationParameters) params.layoutAnimationParameters;

        if (animationParams == null) {
            animationParams = new GridLayoutAnimationController.AnimationParameters();
            params.layoutAnimationParameters = animationParams;
        }

        animationParams.count = count;
        animationParams.index = index;
        animationParams.columnsCount = mNumColumns;
        // Integer division drops a partial last row, e.g. 10 children over 4 columns give
        // rowsCount 2; column and row here follow child index, not tag position.
        animationParams.rowsCount = getChildCount() / mNumColumns;

        animationParams.column = index % mNumColumns;
        animationParams.row = index / mNumColumns;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        // Cell sizes are fractions of the given spec size, so an unbounded spec leaves nothing to
        // divide.
        if (widthSpecMode == MeasureSpec.UNSPECIFIED || heightSpecMode == MeasureSpec.UNSPECIFIED) {
            throw new RuntimeException("GridLayout cannot have UNSPECIFIED dimensions");
        }

        final int requestedWidth = widthSpecSize - getPaddingLeft() - getPaddingRight();
        final int requestedHeight = heightSpecSize - getPaddingTop() - getPaddingBottom();
        // E.g. 480 px wide and 800 px tall with no padding give 120 px columns and 160 px rows.
        int columnWidth = requestedWidth / maxColumns;
        mColumnWidth = columnWidth;
        int rowHeight = requestedHeight / maxRows;
        mRowHeight = rowHeight;

        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Children are measured in UNSPECIFIED mode with the cell size only as a hint, so they
            // may report any size; layout uses whatever they measured.
            int childWidthSpec = MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.UNSPECIFIED);
            int childheightSpec = MeasureSpec.makeMeasureSpec(rowHeight, MeasureSpec.UNSPECIFIED);
            child.measure(childWidthSpec, childheightSpec);
        }
        setMeasuredDimension(widthSpecSize, heightSpecSize);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int columns = maxColumns;

        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();

        int columnWidth = mColumnWidth;
        int rowHeight = mRowHeight;

        final int count = getChildCount();
        // Every tag position must be distinct and lie in 0..count-1, or a slot is overwritten or
        // the index is out of bounds.
        viewSlot = new View[count];
        for (int i = 0; i < count; i++) {

            /**
             * position是逻辑上的位置,用于控制布局
             * 按position把view放进viewSlot,方便之后用viewSlot进行其他操作
             */
            View child = getChildAt(i);
            ViewTag tag = (ViewTag) child.getTag();
            int position = tag.position;
            // A fill-after translation left by playAnim would otherwise add to the new layout
            // position.
            child.clearAnimation();
            log("position = " + position);
            viewSlot[tag.position] = child;
            if (child.getVisibility() != View.GONE) {
                // E.g. position 5 lands in column 1, row 1, so with 120×160 cells its top-left is
                // padding plus (120, 160).
                int column = position % columns;
                int row = position / columns;

                int childLeft = paddingLeft + column * columnWidth;
                int childTop = paddingTop + row * rowHeight;
                child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
                // A clickable child claims the down event, which keeps the rest of that gesture
                // passing through onInterceptTouchEvent.
                child.setClickable(true);
                child.setFocusable(true);
            } else {
                // GONE children still occupy their viewSlot entry, which startGroupAnim reads as
                // the free slot.
                child.layout(0, 0, 0, 0);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While a snapshot window exists, moves and the final release go to the drag logic instead
        // of the gesture detector.
        if (isDragging()) {
            final int x = (int)ev.getX();
            final int y = (int)ev.getY();
            switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopDragging(x, y, true);
                break;
            case MotionEvent.ACTION_MOVE:
                dragView(x, y);
                break;
            }
        } else {
            mGestureDetector.onTouchEvent(ev);
        }
        // Touch state is reset on every up or cancel, dragging or not.
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            touchedPos = INVALID_POS;
            if (touchedView != null) {
                touchedView = null;
            }
        }
        // Returning false keeps events flowing to the children; the layout only observes them
        // here.
        return false;
    }
    
    private void startDragging(int x, int y) {

        // Removes a leftover snapshot window without dropping, so only one drag overlay exists.
        stopDragging(0, 0, false);

        int index = pointToIndex(x, y);
        // A press outside the grid or on an empty slot starts no drag.
        if (index < 0 || index >= viewSlot.length || viewSlot[index] == null) {
            return;
        }
        View v = viewSlot[index];
        // Keeps the vertical grab offset so the snapshot stays under the finger at the same spot.
        mDragPointY = y - v.getTop();

        ViewTag tag = (ViewTag) v.getTag();
        startDragPosition = tag.position;

        /**
         * 给lastHitPoint赋初值
         */
        lastHitPoint = startDragPosition;

        startDragView = v;

        // The view is drawn into the bitmap before being hidden; once GONE its slot acts as the
        // gap for reordering.
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);

        v.setVisibility(View.GONE);

        mWindowParams = new WindowManager.LayoutParams();
        mWindowParams.gravity = Gravity.TOP;
        mWindowParams.x = x - getWidth() / 2;
        // Window y is the item's top in screen coordinates, e.g. local y 400, grab offset 30 and
        // screen offset 500 give 870.
        mWindowParams.y = y - mDragPointY + mCoordOffsetY;
        mWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // 这样的状态下，可以在触摸时拖动区域之外的区域
        mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
        // Don't let this window intercept touches
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        mWindowParams.format = PixelFormat.TRANSLUCENT;
        mWindowParams.windowAnimations = 0;

        ImageView iv = new ImageView(getContext());
        iv.setImageBitmap(bitmap);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        iv.setColorFilter(cmcf);
        // Kept so stopDragging can recycle the bitmap after the window is removed.
        mDragBitmap = bitmap;

        mWindowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        mWindowManager.addView(iv, mWindowParams);
        mDragView = iv;

    }

    private void dragView(int x, int y) {

        mWindowParams.x = x - getWidth() / 2;
        mWindowParams.y = y - mDragPointY + mCoordOffsetY;
        mWindowManager.updateViewLayout(mDragView, mWindowParams);
        
        hitPoint(x, y);
    }

    /**
     * @param x x coordinate in this view
     * @param y y coordinate in this view
     * @return index of the grid cell containing the point
     */
    protected int pointToIndex(int x, int y) {

        int gWidth = mColumnWidth;

        int gHeight = mRowHeight;

        // Padding is not subtracted; e.g. (250, 170) with 120×160 cells gives column 2, row 1,
        // index 6.
        int col = x / gWidth;
        int row = y / gHeight;
        int index = mNumColumns * row + col;
        return index;
    }

    private void hitPoint(int x, int y) {
        int index = pointToIndex(x, y);
        // Repeated moves within one cell do nothing, so slides only start on entering a new cell.
        if (lastHitPoint != index) {
            lastHitPoint = index;

            startGroupAnim(lastHitPoint);

        }
    }

    /**
     * Shifts the views between the dragged view's slot and the hit slot
     * to make room for the dragged view.
     * @param hitIndex
     */
    private void startGroupAnim(int hitIndex) {
        // Hit before the gap: views from the hit cell up to the gap shift one slot later, e.g. gap
        // at 5 and hit 2 move slots 2, 3, 4 to 3, 4, 5.
        if (hitIndex < startDragPosition) {
            // A hit before the first slot (finger above or left of the grid) is treated as the
            // first slot.
            if (hitIndex < 0) {
                hitIndex = 0;
            }
            /** 从后面开始找一个空位 */
            int size = viewSlot.length;
            // Falls back to the last slot if no free entry is found from the hit cell onward.
            int emptyPosition = size - 1;
            for (int i = hitIndex; i < size; i++) {
                if (viewSlot[i] == null || viewSlot[i].getVisibility() == View.GONE) {
                    emptyPosition = i;
                    break;
                }
            }
            log("emptyPosition == " + emptyPosition);

            // Walks backward from the free slot so each view moves into the spot just vacated,
            // never over one not yet moved.
            for (int i = emptyPosition; i > hitIndex; i--) {
                final View view = viewSlot[i - 1];
                playAnim(view, i - 1, i);
                viewSlot[i] = view;
            }
            // The hidden dragged view now marks the gap at the hit cell, so the next search finds
            // it there.
            viewSlot[hitIndex] = startDragView;
            printViewSlot();
        } else {
            
            // Hits past the last slot, such as below the grid, clamp to the last slot.
            if(hitIndex > viewSlot.length - 1){
                hitIndex = viewSlot.length -1;
            }
            
            /** 从前面开始找一个空位 */
            int emptyPosition = 0;
            // Hit at or after the gap: search backward for the free slot; e.g. gap at 1 and hit 4
            // move slots 2, 3, 4 to 1, 2, 3, and a hit equal to the gap moves nothing.
            for (int i = hitIndex; i >= 0; i--) {
                if (viewSlot[i] == null || viewSlot[i].getVisibility() == View.GONE) {
                    emptyPosition = i;
                    break;
                }
            }
            log("emptyPosition == " + emptyPosition);

            for (int i = emptyPosition; i < hitIndex; i++) {
                final View view = viewSlot[i + 1];
                playAnim(view, i + 1, i);
                viewSlot[i] = view;
            }
            viewSlot[hitIndex] = startDragView;
            printViewSlot();
        }
        // The gap now sits at the hit cell; the dragged view's own tag position is only updated on
        // drop.
        startDragPosition = hitIndex;
    }

    private void printViewSlot() {
    }

    /**
     * position must be the real physical loction of the view
     * @param view
     */
    private void reLayoutView(View view) {
        
        int columns = mNumColumns;
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();

        int columnWidth = mColumnWidth;
        int rowHeight = mRowHeight;

        ViewTag localTag = (ViewTag)view.getTag();
        int position = localTag.position;
        // Places the view at the cell for its current tag position, the target playAnim already
        // stored, then drops the finished translation.
        if (view.getVisibility() != View.GONE) {
            int c = position % columns;
            int r = position / columns;

            int childLeft = paddingLeft + c * columnWidth;
            int childTop = paddingTop + r * rowHeight;

            view.layout(childLeft, childTop, childLeft + view.getMeasuredWidth(), childTop + view.getMeasuredHeight());
        } else {
            view.layout(0, 0, 0, 0);
        }
        view.clearAnimation();
    }

    private void stopDragging(int x, int y, boolean reallyDrop) {

        // Removing the overlay also ends the drag state, since isDragging checks mDragView.
        if (mDragView != null) {
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            wm.removeView(mDragView);
            // The drawable is detached before the bitmap it shows is recycled.
            mDragView.setImageDrawable(null);
            mDragView = null;
        }
        if (mDragBitmap != null) {
            mDragBitmap.recycle();
            mDragBitmap = null;
        }

        /** 在这种情况下，布局都还没有完成，所以得先把真实的位置更改才可以 */
        if (reallyDrop && startDragView != null) {
            /** 完成操作之后将拖动的那个view的位置参数也进行更新 */
            ViewTag tag = (ViewTag) startDragView.getTag();
            // The drop cell comes from the release point, clamped to the first or last slot like a
            // hit outside the grid.
            int index = pointToIndex(x, y);
            // Drop cell comes from the release point with the same clamping as a hit outside the
            // grid.
            if (index > viewSlot.length - 1) {
                index = viewSlot.length - 1;
            } else if (index < 0) {
                index = 0;
            }
            tag.position = index;
            viewSlot[index] = startDragView;
            // Making the view visible again requests a layout, and onLayout then rebuilds viewSlot
            // from all tag positions.
            startDragView.setVisibility(View.VISIBLE);
        }
        if (reallyDrop) {
            printViewSlot();
        }
    }

    protected boolean isDragging() {
        // The snapshot window's presence is the only drag flag.
        return mDragView != null;
    }

    private GestureDetector mGestureDetector = new GestureDetector(new MyGestureListener());

    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            int x = (int)e.getX();
            int y = (int)e.getY();
            // Records the cell and view under the finger at touch-down.
            clearTouchedView(x, y);
            return super.onDown(e);
        }
        
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            int x = (int)e2.getX();
            int y = (int)e2.getY();
            int index = pointToIndex(x, y);
            // Once the finger scrolls into another cell, the recorded touch is dropped.
            if(index != touchedPos){
                if(touchedPos != INVALID_POS){
                    if(touchedView != null){
                        touchedView = null;
                        touchedPos = INVALID_POS;
                    }
                }
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // Difference between screen and local y, e.g. raw 900 at local 400 gives 500, used to
            // place the snapshot window.
            mCoordOffsetY = (int) e.getRawY() - (int) e.getY();
            startDragging((int) e.getX(), (int) e.getY());
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            int x = (int)e.getX();
            int y = (int)e.getY();
            clickBook(x, y);
            return super.onSingleTapUp(e);
        }
    }

    private void playAnim(View view, int from, int to) {

        if (view.getAnimation() != null) {
            view.clearAnimation();
        }

        int columns = mNumColumns;

        // Offsets in cells, e.g. from 3 to 4 with four columns: disX = 0 − 3 = −3, disY = 1 − 0 =
        // 1.
        int disX = to % columns - from % columns;
        int disY = to / columns - from / columns;

        // RELATIVE_TO_SELF makes the offsets multiples of the view's own width and height, so they
        // match cell steps only when the view fills its cell.
        SuperAnimation anim = new SuperAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, disX, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, disY);
        // Fill-after holds the view at its end point until the listener lays it out there.
        anim.setFillAfter(true);
        anim.setDuration(ANIMDURATION);
        anim.setAnimationListener(mAnimListener);
        anim.view = view;
        view.startAnimation(anim);
        
        ViewTag localTag = (ViewTag)view.getTag();
        // The tag gets the target cell immediately, so reLayoutView and later layouts already use
        // it while the slide runs.
        localTag.position = to;
    }

    /**
     * TranslateAnimation that carries the view it moves, so the shared listener knows which view
     * to lay out when it ends.
     */
    private class SuperAnimation extends TranslateAnimation {

        public SuperAnimation(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public SuperAnimation(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
            super(fromXDelta, toXDelta, fromYDelta, toYDelta);
        }

        public SuperAnimation(int fromXType, float fromXValue, int toXType, float toXValue, int fromYType, float fromYValue, int toYType, float toYValue) {
            super(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue, toYType, toYValue);
        }

        public View view; // 动画结束后需要重新布局的view
    }
    
    /**
     * 仅作助记用，与是否使用无关
     * @param position
     */
    public void deleteItem(int position){
        
    }
    
    private void clearTouchedView(int x, int y){
        int index = pointToIndex(x, y);
        if(index != touchedPos){
            touchedPos = index;
            // Indices outside viewSlot record no view.
            touchedView = (index >= 0 && index < viewSlot.length) ? viewSlot[touchedPos] : null;
        }
    }
    
    private void clickBook(int x, int y){
        int selectPos = pointToIndex(x, y);
        // Taps outside the grid or on an empty cell are ignored.
        if (selectPos < 0 || selectPos >= viewSlot.length || viewSlot[selectPos] == null) {
            return;
        }
        ViewTag localTag = (ViewTag) viewSlot[selectPos].getTag();
        final int id = localTag.id;
    }

    /**
     * position is the view's current cell and changes while reordering; id is set once in addView
     * and stays with the view.
     */
    public static class ViewTag {
        int position;
        int id;
    }

    private static final void log(String log){
        Log.v(TAG, log);
    }
}
