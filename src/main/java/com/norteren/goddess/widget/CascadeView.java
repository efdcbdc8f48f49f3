/*
 * Lays out adapter items in several columns, placing each new item under whichever column is
 * currently shortest, and scrolls by moving this view's own content. onLayout fills the columns
 * from the top until the shortest one reaches the bottom edge. After that, onScrollChanged
 * detaches views that leave the viewport into a stack of convert views, adds items at the bottom
 * and re-adds earlier ones at the top. Each item's geometry lives in an ItemInfo record found
 * three ways (by adapter position, by column and row, and by view), and these indexes must stay in
 * step whenever a view is added or removed. onTouchEvent and a Handler time taps, long presses and
 * clicks, while a Scroller drives flings and the bounce back into the range 0 to mMaxScroll.
 */
package com.norteren.goddess.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

/**
 * a view layout like:
 *   _______________________
 *  | item 1    item2       |
 *  | item 3    item4       |
 *  | ......    item5       |
 *  |_______________________|
 */
public class CascadeView extends AdapterView<Adapter>{

    private static final String TAG = "CascadeView";
    /**
     * Gates the debug output of log(); addBottomViewsIfNeed also checks it before building its
     * message string.
     */
    private static final boolean LOG = true;
    
    /**
     * Duration in milliseconds of the Scroller animation that returns an over-scrolled position to
     * 0 or to mMaxScroll; used by computeScroll and ACTION_UP.
     */
    private static final int BOUNCE_DURATION = 500;
    /**
     * Drag multiplier while scrollY is outside 0 to mMaxScroll, so a 40 pixel drag past an end
     * moves the content by only 20.
     */
    private static final float SLOW_FACTOR = 0.5f;
    /**
     * Multiplies the velocity measured on ACTION_UP, in pixels per 100 ms, before it is handed to
     * Scroller.fling.
     */
    private static final int FLING_FACTOR = 5;
    
    /**
     * Same value as the literal -1 that the scroll code compares mFirstItem against, so the two
     * must stay equal.
     */
    public static final int INVALID_POSITION = -1;
    /**
     * Marks mMaxScroll as unknown until the last adapter item has a position; while it holds,
     * flings are capped only by Integer.MAX_VALUE and no bounce at the bottom is started.
     */
    private static final int UNCONFIRMED_VALUE = -2;
    
    private Adapter mAdapter = null;
    /**
     * A count of 0 makes onLayout return at once; setColumnCount sizes the column lists and
     * mCurrentBottomPos from this value.
     */
    private int mColumnCount = 0;
    private int mMarginBetweenColumns = 0;
    private int mMarginBetweenRows = 0;
    /**
     * Per column, the content-space y of the bottom edge of its last placed item, top padding
     * included; the column with the smallest value gets the next item, and bottom recycling moves
     * it back up.
     */
    private int[] mCurrentBottomPos = null;
    /**
     * Width that every child is measured and laid out with, computed in onLayout from the view
     * width, padding, column count and column margin.
     */
    private int mChildWidth = 0;
    /**
     * Adapter count captured in onMeasure; the layout and scroll code compare positions against
     * this value rather than calling getCount again.
     */
    private int mItemCount = 0;
    /**
     * Largest scrollY that still keeps the bottom of the tallest column inside the view, set by
     * confirmMaxScroll once the last item has a position.
     */
    private int mMaxScroll = UNCONFIRMED_VALUE;
    /**
     * True while the Scroller is animating back into range, which lets computeScroll apply
     * positions at or beyond mMaxScroll.
     */
    private boolean isBouncing = false;
    /**
     * Views removed from layout, handed back to the adapter as convertView by obtainView.
     */
    private CachedView mCachedView = new CachedView();
    /**
     * Selects obtainSortableView instead of obtainView for the sample view that onMeasure uses.
     */
    private boolean mIsSortSupport = false;
    
    
    private GestureDetector.OnGestureListener mGestureListener = new GestureListener();
    private GestureDetector mGestureDetector = null;
    /**
     * Drives both flings and bounces; computeScroll reads its position on every frame.
     */
    private Scroller mScroller = null;
    /**
     * Adapter position of the first item that has a view, or -1 when none does; the scroll code
     * assumes the children hold positions mFirstItem through mFirstItem + getChildCount() - 1.
     */
    private int mFirstItem = INVALID_POSITION;
    
    /** each item for every column */
    private List<ArrayList<View>> mViewsLinkedMap = null;
    /** each item for every column */
    private List<ArrayList<ItemInfo>> mItemsLinkedMap = null;
    /** mapping between item info and item pos */
    private HashMap<Integer, ItemInfo> mItemInfos = null;
    /** mapping between View and Info, just for searching info for specified view */
    private HashMap<View, ItemInfo> mViewInfos = null;
    /**
     * Holds one of the TOUCH_MODE_* values; computeScroll sets FLING, and a down while it is set
     * suppresses the click.
     */
    private int mTouchMode = -1;
    /**
     * Obtained on the first touch event and reused for every later gesture.
     */
    VelocityTracker mVelocityTracker;
    /**
     * Cleared when a touch starts during a fling, so that touch only stops the fling without
     * firing a click or long click; ACTION_UP resets it.
     */
    boolean shouldBeClicked = true;
    /**
     * Makes dispatchDraw paint the selector behind the children.
     */
    boolean shouldDrawClickedBackground = false;
    
    /**
     * TAP fires TIME_TAP after a down to show the pressed state and arm LONG_CLICK; ACTION_UP
     * schedules CLEAR_CLICK_BACKGROUND and then INVOKE_CLICK.
     */
    private final int MESSAGE_TAP = 0;
    private final int MESSAGE_LONG_CLICK = 1;
    private final int MESSAGE_CLEAR_CLICK_BACKGROUND = 2;
    private final int MESSAGE_INVOKE_CLICK = 3;
    /**
     * Field initialisers run after the super constructor, so getContext() already returns the
     * view's context here; moves shorter than this on both axes still count as a tap.
     */
    private final int TOUCH_SLOP = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    /**
     * Half the platform tap timeout; ACTION_UP clears the highlight after TIME_TAP and delivers
     * the click after twice that.
     */
    private final int TIME_TAP = ViewConfiguration.getTapTimeout() / 2;
    private final int TIME_LONG_CLICK = ViewConfiguration.getLongPressTimeout();
    /**
     * x and y keep the ACTION_DOWN point for the slop check, while oldY tracks the previous
     * pointer y so each ACTION_MOVE scrolls by its own increment.
     */
    float oldX, oldY;
    float x,y;
    int dy;
    /**
     * Set when the long-press message runs, which stops the click that the release would otherwise
     * deliver.
     */
    boolean isLongPress;
    Drawable mSelector;
    
    /**
     * Item under the finger at ACTION_DOWN, or null; the delayed messages act on whatever this
     * field holds when they run.
     */
    ItemInfo mItemInfo;
    /**
     * Content-space bounds of the touched item, grown by half the margins; an empty rect blocks
     * long clicks and hides the selector.
     */
    Rect mSelectorRect;
    /**
     * Created on the thread that builds the view and bound to that thread's Looper, so the delayed
     * gesture messages are handled on that thread.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MESSAGE_TAP:
                mTouchMode = TOUCH_MODE_TAP;
                // Stops any fling so the pressed item stays under the finger.
                mScroller.forceFinished(true);
                // The highlight shows only if the touch did not begin by stopping a fling.
                shouldDrawClickedBackground = shouldBeClicked;
                if (mItemInfo != null && mItemInfo.view != null) {
                    setPressed(true);
                    invalidate();
                    // The long press is timed from the tap, so its total delay after ACTION_DOWN
                    // is TIME_TAP plus the long-press timeout.
                    handler.sendEmptyMessageDelayed(MESSAGE_LONG_CLICK, TIME_LONG_CLICK);
                }
                break;
            case MESSAGE_LONG_CLICK:
                invokeLongPress(mItemInfo);
                break;
            case MESSAGE_CLEAR_CLICK_BACKGROUND:
                shouldDrawClickedBackground = false;
                invalidate();
                break;
            case MESSAGE_INVOKE_CLICK:
                invokeClickListener(mItemInfo);
                break;
            }
        }
    };
    
    /**
     * DOWN, TAP and DONE_WAITING count as pressed states for touchModeDrawsInPressedState; REST is
     * also the initial value of mTouchMode.
     */
    static final int TOUCH_MODE_DONE_WAITING = 2;
    static final int TOUCH_MODE_REST = -1;
    static final int TOUCH_MODE_DOWN = 0;
    static final int TOUCH_MODE_TAP = 1;
    static final int TOUCH_MODE_SCROLL = 3;
    
    /** The user is flinging the view ballistically. **/
    static final int TOUCH_MODE_FLING = 4;

    public CascadeView(Context context) {
        super(context);
        init();
    }
    
    public CascadeView(Context context, AttributeSet attrs){
        super(context, attrs);
        init();
    }
    
    public CascadeView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init();
    }
    
    /**
     * Creates the helpers and empty indexes; the per-column lists stay empty until setColumnCount,
     * or setAdapter with a nonzero count, fills them.
     */
    private void init() {
        Context context = getContext();
        mGestureDetector = new GestureDetector(context, mGestureListener);
        mScroller = new Scroller(context);
        mItemInfos = new HashMap<Integer, CascadeView.ItemInfo>();
        mViewInfos = new HashMap<View, CascadeView.ItemInfo>();
        mItemsLinkedMap = new ArrayList<ArrayList<ItemInfo>>();
        mViewsLinkedMap = new ArrayList<ArrayList<View>>();
        mSelectorRect = new Rect();
        initialSelector();
    }
    

    /**
     * set number of columns
     * @param column number as its name
     */
    public void setColumnCount(int column){
        // Rebuilds the per-column lists and drops the laid-out views, as setAdapter does, so the
        // next onLayout fills the new columns from position 0; a count of 0 or less leaves no
        // bottom array, and onLayout then does nothing.
        mColumnCount = column;
        removeAllViewsInLayout();
        mItemInfos.clear();
        mViewInfos.clear();
        mMaxScroll = UNCONFIRMED_VALUE;
        mItemsLinkedMap.clear();
        mViewsLinkedMap.clear();
        for (int i = 0; i < column; i++) {
            mItemsLinkedMap.add(new ArrayList<ItemInfo>());
            mViewsLinkedMap.add(new ArrayList<View>());
        }
        if (mColumnCount <= 0) {
            mColumnCount = 0;
            mCurrentBottomPos = null;
        } else {
            mCurrentBottomPos = new int[column];
        }
        requestLayout();
    }
    
    /**
     * get first visible item position in list
     */
    public int getFirstVisiblePosition(){
        // Returns INVALID_POSITION before the first layout fills the view; after that, the lowest
        // adapter position that has a child view, which may sit partly above the top edge.
        return mFirstItem;
    }
    
    /**
     * get number of columns
     */
    public int getColumnCount(){
        return mColumnCount;
    }
    
    /**
     * set margin between columns
     * @param margin value
     */
    public void setMarginBetweenColumns(int margin){
        // Takes effect at the next layout; no requestLayout is issued here.
        mMarginBetweenColumns = margin;
    }
    
    /**
     * get margin value between columns
     */
    public int getMarginBetweenColumns(){
        return mMarginBetweenColumns;
    }
    
    /**
     * set margin between rows
     * @param marginBetweenRows value
     */
    public void setMarginBetweenRows(int marginBetweenRows){
        // Like the column margin, this is read only when items are next placed.
        mMarginBetweenRows = marginBetweenRows;
    }
    
    /**
     * get margin value between rows
     */
    public int getMarginBetweenRows(){
        return mMarginBetweenRows;
    }
    
    /**
     * set whether CascadeView support sort or not
     * @param supportOrNot true or false
     */
    public void setSupportSort(boolean supportOrNot){
        // Changes only which method onMeasure uses to obtain its sample view.
        mIsSortSupport = supportOrNot;
    }
    
    /**
     * whether to support sorting expression with child views
     */
    public boolean isSortSupport(){
        return mIsSortSupport;
    }

    /**
     * have no support 
     */
    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * have no support;
     */
    @Override
    public void setSelection(int position) {
        
    }

    /**
     * set adapter of view
     */
    @Override
    public void setAdapter(Adapter adapter) {
        // Drops every child and index entry so that the next onLayout, which resets
        // mCurrentBottomPos and mFirstItem, rebuilds from position 0.
        this.mAdapter = adapter;
        
        removeAllViewsInLayout();
        mItemInfos.clear();
        mViewInfos.clear();
        mItemsLinkedMap.clear();
        for (int i = 0; i < mColumnCount; i++) {
            mItemsLinkedMap.add(new ArrayList<ItemInfo>());
        }
        mViewsLinkedMap.clear();
        for (int i = 0; i < mColumnCount; i++) {
            mViewsLinkedMap.add(new ArrayList<View>());
        }
        // The new data may have a different length, so the scroll bound is worked out again when
        // its last item is placed.
        mMaxScroll = UNCONFIRMED_VALUE;
        requestLayout();
    }

    /**
     * get adapter of current view
     */
    public Adapter getAdapter() {
        return mAdapter;
    }
    
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure sets a default size, which setMeasuredDimension below replaces.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        
        int width = widthSize;
        int height = heightSize;
        
        final int horizontalPadding = getPaddingLeft() + getPaddingRight();
        final int verticalPadding = getPaddingTop() + getPaddingBottom();
        final int marginBetweenColumn = (mColumnCount - 1) * mMarginBetweenColumns;
        
        int childHeight = 0;
        int childWidth = 0;
        // Refreshed on every measure pass; the layout and scroll code rely on it as the item
        // count.
        mItemCount = mAdapter == null ? 0 : mAdapter.getCount();
        
        // A sample child is needed only when a dimension is UNSPECIFIED, and its size stands for
        // every item; with 2 columns, a 100x80 child, padding 10 and 10, a column margin of 8 and
        // no scrollbar width, the width is 20 + 8 + 200 = 228.
        if (mItemCount > 0 && (widthMode == MeasureSpec.UNSPECIFIED || heightMode == MeasureSpec.UNSPECIFIED)) {
            View child = obtainFirstViewForMeasure();
            measureCascadeChild(child, widthMeasureSpec);
            childWidth = child.getMeasuredWidth();
            childHeight = child.getMeasuredHeight();
            // The sample view goes onto the convert-view stack, so the next obtainView can reuse
            // it instead of building another.
            mCachedView.putView(child);
        }
        // unspecified width: fit all columns of the first child's width
        if (widthMode == MeasureSpec.UNSPECIFIED) {
            width = horizontalPadding + marginBetweenColumn + mColumnCount * childWidth +
                    getVerticalScrollbarWidth();
        }
        
        // unspecified height: fit a single row of the first child
        if (heightMode == MeasureSpec.UNSPECIFIED) {
            height = verticalPadding + childHeight + getVerticalFadingEdgeLength() *2;
        }
        
        setMeasuredDimension(width, height);
    }
    
    /**
     * measure child
     * @param child child view
     * @param widthMeasureSpec parent width size and mode
     */
    protected void measureCascadeChild(View child, int widthMeasureSpec){
        // For an AT_MOST or EXACTLY parent, the child gets one column's share: a width of 330 with
        // padding 10 on each side, 3 columns and a margin of 5 gives (330 - 20 - 10) / 3 = 100.
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int paddingLeft = getPaddingLeft(), paddingRight = getPaddingRight();

        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The default params are stored on the child, so later calls read the same
            // WRAP_CONTENT values.
            child.setLayoutParams(lp);
        }

        // if parent width is specified, split it among the columns
        if (widthMode == MeasureSpec.AT_MOST || widthMode == MeasureSpec.EXACTLY) {
            final int childWidth = (widthSize - paddingLeft - paddingRight
                    - mMarginBetweenColumns * (mColumnCount - 1)) / mColumnCount;
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidth, widthMode);
        }
        
        final int childWidthSpec = getChildMeasureSpec(widthMeasureSpec, 0, lp.width);
        
        int childHeightSpec = 0;
        final int childHeight = lp.height;
        // Only a positive layout height is imposed exactly; MATCH_PARENT, WRAP_CONTENT and 0 all
        // measure without a height limit, so the content decides.
        if (childHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(childHeight,
                    MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }
    
    /**
     * Measure used at layout time: width fixed to mChildWidth from the last onLayout and height
     * unconstrained, so the child's content decides its height whatever its layout params say.
     */
    protected void measureCascadeChild(View child){
        int childWidthSpec = MeasureSpec.makeMeasureSpec(mChildWidth, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        child.measure(childWidthSpec, childHeightSpec);
    }
    
    /**
     * Same split as onLayout; integer division drops the remainder, leaving up to mColumnCount - 1
     * pixels unused at the right edge.
     */
    protected int calculateChildWidth(int parentWidth, int parentPadding){
        return (parentWidth - parentPadding - (mColumnCount - 1) * mMarginBetweenColumns)/mColumnCount;
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Nothing can be placed without an adapter and at least one column; mCurrentBottomPos is
        // null when the count is 0.
        if(mAdapter == null || mColumnCount == 0) {
            return;
        }
        final int paddingLeft = getPaddingLeft(), paddingRight = getPaddingRight();
        // Same split as calculateChildWidth; every child is then measured at exactly this width.
        mChildWidth = (right - left - paddingLeft - paddingRight 
                      - (mColumnCount - 1) * mMarginBetweenColumns) / mColumnCount;

        // first add child if there is no child in view
        if (getChildCount() == 0) {
            int itemPos = 0;
            int count = mAdapter.getCount();
            // Becomes the content height; the loop compares column bottoms, which include
            // paddingTop, against it.
            int height = bottom - top;
            
            final int paddingTop = getPaddingTop(), paddingBottom = getPaddingBottom();
            height -= (paddingTop + paddingBottom);
            
            for (int i = 0; i < mColumnCount; i++) {
                // Every column starts right under the top padding.
                mCurrentBottomPos[i] = paddingTop;
            }
            int bottomMin = 0;
            // Stops only once even the shortest column reaches height, so every column gets
            // filled; a height of 500 with columns at 520 and 480 still adds an item to the second
            // column.
            while (itemPos < count && bottomMin < height) {
                int minPos = findMinPos(mCurrentBottomPos);
                
                addChildAndMeasureInLayout(itemPos, minPos);
                
                bottomMin = mCurrentBottomPos[findMinPos(mCurrentBottomPos)];
                itemPos++;
                
                // itemPos is already past the item just added, so this is the last item.
                if (itemPos == mItemCount) {
                    confirmMaxScroll();
                }
            }
            // The first pass always starts at adapter position 0, whatever scrollY currently is.
            mFirstItem = 0;
        }
        // if there are some children, just layout them
        else {
            // Rewinds each column's bottom to the top of its first live view so the pass below can
            // restack the column downward, picking up any change in child heights.
            for (int i = 0; i < mColumnCount; i++) {
                ArrayList<View> column = mViewsLinkedMap.get(i);
                if (column.size() > 0) {
                    mCurrentBottomPos[i] = mViewInfos.get(column.get(0)).t;
                }
            }
            for (int i = 0; i < mColumnCount; i++) {
                int count = mViewsLinkedMap.get(i).size();
                for (int j = 0; j < count; j++) {
                    View child = mViewsLinkedMap.get(i).get(j);
                    measureCascadeChild(child);
                    // Uses the same column offset as addChildAndMeasureInLayout, so every item of
                    // column i shares the same left and right edges.
                    int cl = paddingLeft + (mChildWidth + mMarginBetweenColumns) * i,
                        ct = mCurrentBottomPos[i] , cr = cl + mChildWidth;
                    // The first live view keeps its old top; each later one sits one row margin
                    // under the previous bottom.
                    if (j != 0) {
                        ct += mMarginBetweenRows;
                    }
                    final int childheight = child.getMeasuredHeight();
                    child.layout(cl, ct, cr, ct + childheight);
                    
                    // save layout data of current layout views
                    ItemInfo info = mViewInfos.get(child);
                    info.l = cl;
                    info.r = cr;
                    info.b = ct + childheight;
                    info.t = ct;
                    mCurrentBottomPos[i] = info.b;
                    // Keeps the position index pointing at this record with its new bounds.
                    mItemInfos.put(info.position, info);
                    
                    if (info.position == mItemCount - 1) {
                        // Posted rather than called directly, so confirmMaxScroll runs only after
                        // this pass has set the bottoms of all the columns.
                        post(new Runnable() {
                            
                            @Override
                            public void run() {
                                confirmMaxScroll();
                            }
                        });
                    }
                }
            }
        }
    }
    
    /**
     * Uses the tallest column: a bottom at 1400, a view height of 800 and a bottom padding of 20
     * allow scrollY up to 1400 - 800 + 20 = 620, and content shorter than the view gives 0, so no
     * scrolling.
     */
    private void confirmMaxScroll() {
        final int maxPos = findMaxPos(mCurrentBottomPos);
        mMaxScroll = mCurrentBottomPos[maxPos] - getHeight() + getPaddingBottom();
        if (mMaxScroll < 0) {
            mMaxScroll = 0;
        }
    }
    
    /**
     * measure child and layout it, add the child as the last child to wanted column automatically
     * @param itemPos item position at adapter
     * @param column specified column to add
     */
    private void addChildAndMeasureInLayout(int itemPos, int column){
        // obtainView may hand the adapter a recycled view from the stack, which the adapter fills
        // in for itemPos.
        View child = obtainView(itemPos);
        

        // save layout data of current layout views
        ItemInfo info = new ItemInfo();
        info.position = itemPos;
        info.column = column;
        // The row is the index this record gets in its column list, so
        // mItemsLinkedMap.get(column).get(row) finds it again later.
        info.row = mItemsLinkedMap.get(column).size();
        info.view = child;
        
        LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        measureCascadeChild(child);
        final int childheight = child.getMeasuredHeight();

        final int paddingLeft = getPaddingLeft();
        info.l = paddingLeft + (mChildWidth + mMarginBetweenColumns) * column;
        info.r = info.l + mChildWidth;
        info.t = mCurrentBottomPos[column];
        // Only rows after the first get the row margin above them, so row 0 starts right at the
        // column's current bottom, the top padding.
        if (info.row != 0) {
            info.t += mMarginBetweenRows;
        }
        info.b = info.t + childheight;
        mCurrentBottomPos[column] = info.b;
        
        mItemsLinkedMap.get(column).add(info);
        mViewsLinkedMap.get(column).add(child);
        mViewInfos.put(child, info);
        mItemInfos.put(itemPos, info);
        
        // Laid out before being attached; addViewInLayout with preventRequestLayout true does not
        // request another layout, so onLayout does not trigger itself.
        child.layout(info.l, info.t, info.r, info.b);
        addViewInLayout(child, -1, lp, true);
    }
    
    
    /**
     * add child at top out of current layout
     * @param itemPos item position in adapter
     */
    private void addChildAtTopOutOfLayout(int itemPos){
        // Rebuilds the view of an item that was placed earlier and recycled when it scrolled off
        // the top, reusing its stored geometry; an item with no record cannot be placed above the
        // first live one.
        ItemInfo info = mItemInfos.get(itemPos);
        if (info == null) {
            throw new NullPointerException("Current Item have not been added: " + itemPos);
        }
        
        View child = obtainView(itemPos);
        
        LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        info.view = child;
        int widthSpec = MeasureSpec.makeMeasureSpec(mChildWidth, MeasureSpec.EXACTLY);
        // Height is forced to the stored b - t so the view fills exactly the slot it had before,
        // even if its content would now measure differently.
        int heightSpec = MeasureSpec.makeMeasureSpec(info.b - info.t, MeasureSpec.EXACTLY);
        child.measure(widthSpec, heightSpec);
        
        mViewInfos.put(child, info);
        // Index 0 of the column list, since it sits above every live view in that column.
        mViewsLinkedMap.get(info.column).add(0, child);
        child.layout(info.l, info.t, info.r, info.b);
        addViewInLayout(child, 0, lp, false);
        postInvalidate();
    }
    
    
    
    /**
     * add child to specified out of current layout
     * @param itemPos
     * @param column 
     */
    private void addChildAtBottomOutOfLayout(int itemPos, int column){
        // An item placed before and later recycled keeps its stored record and bounds; only an
        // item with no record gets new geometry from the column's current bottom.
        ItemInfo info = mItemInfos.get(itemPos);
        final int paddingLeft = getPaddingLeft();
        
        
        // if the item to add is newly layout out of screen, we should compute its
        // layout parameters
        View child = obtainView(itemPos);
        // When a record already exists, its stored bounds are used for layout and this measurement
        // does not change them.
        measureCascadeChild(child);
        final int childheight = child.getMeasuredHeight();
        if (info == null) {
            // save layout data of current layout views
            info = new ItemInfo();
            info.position = itemPos;
            info.column = column;
            info.row = mItemsLinkedMap.get(column).size();
            info.l = paddingLeft + (mChildWidth + mMarginBetweenColumns) * column;
            info.r = info.l + mChildWidth;
            info.t = mCurrentBottomPos[column];
            if (info.row != 0) {
                info.t += mMarginBetweenRows;
            }
            info.b = info.t + childheight;
            
            mItemsLinkedMap.get(column).add(info);
        }
        info.view = child;
        
        mItemInfos.put(itemPos, info);
        mCurrentBottomPos[column] = info.b;
        
        LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        mViewsLinkedMap.get(column).add(child);
        mViewInfos.put(child, info);
        
        child.layout(info.l, info.t, info.r, info.b);
        addViewInLayout(child, -1, lp, false);
       
        // if current position is the last item of cascade view, we would
        // confirm max scroll of this cascade view
        if (itemPos == mItemCount - 1) {
            confirmMaxScroll();
        }
    }
    
    
    /**
     * find the value position of the max of array
     * @param array input array
     */
    private int findMaxPos(int[] array){
        // On ties, returns the first index holding the largest value: {300, 450, 450} gives 1; an
        // empty array gives 0.
        int curMax = 0;
        for (int i = 1; i < array.length; i++) {
            if (array[i] > array[curMax]) {
                curMax = i;
            }
        }
        return curMax;
    }
    
    /**
     * like findMaxPos()
     */
    private int findMinPos(int[] array){
        // Ties go to the lowest index, so columns of equal height fill left to right: {200, 120,
        // 120} gives 1.
        int curMin = 0;
        for (int i = 1; i < array.length; i++) {
            if (array[i] < array[curMin]) {
                curMin = i;
            }
        }
        return curMin;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Touches go to the children first; this view's onTouchEvent sees only what the children
        // leave unhandled.
        return false;
    }
    
    
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Each scroll change first drops the views that left on the trailing side, then fills the
        // leading side; t equal to oldt is treated as an upward scroll.
        super.onScrollChanged(l, t, oldl, oldt);
        
        boolean addedNewView = false;
        
        // -1 means no item has a view, so nothing can be recycled and there is no anchor to add
        // from.
        if (mFirstItem != -1) {
            if (t > oldt) { // scroll down
                recycleTopViewsIfPossible(t);
                if(mFirstItem != -1 && !addBottomViewsIfNeed(t)){
                    if(addedNewView){
                        
                    }
                }
            } else if (t <= oldt){ // scroll up
                recycleBottomViewsIfPossible(t);
                if(mFirstItem != -1 && !addTopViewsIfNeed(t)){
                    if(addedNewView){
                        
                    }
                }
            }
        }
    }
    
    /**
     * recycle all child above top
     * @param scrollY
     */
    private void recycleTopViewsIfPossible(int scrollY){
        // While scrolled past mMaxScroll, bouncing at the bottom, nothing is removed from the top.
        if (mMaxScroll != UNCONFIRMED_VALUE && scrollY > mMaxScroll) {
            return;
        }
        
        int count = getChildCount();
        // Each step recycles the current first item and moves mFirstItem past it, stopping at the
        // first visible one; passing false leaves the column bottoms alone.
        for (int i = mFirstItem; i < mFirstItem + count; i++) {
            if (i < mItemCount && !isItemVisible(i)) {
                recycleItem(mFirstItem, false);
                mFirstItem = i + 1;
            } else {
                break;
            }
        }
        // -1 once every item has gone above the top.
        if (mFirstItem >= mItemCount) {
            mFirstItem = -1;
        }
    }
    
    /**
     * recycle all child below bottom
     * @param scrollY
     */
     void recycleBottomViewsIfPossible(int scrollY){
        // Skipped while over-scrolled above 0, so the bounce at the top does not strip views.
        if(scrollY < 0) return;
        
        int count = getChildCount();
        // Walks down from the highest live position; recycling with true pulls that column's
        // bottom back so addBottomViewsIfNeed later stacks from the right place.
        for (int i = mFirstItem + count -1; i >= mFirstItem; i--) {
            if (!isItemVisible(i)) {
                recycleItem(i, true);
            } else {
                break;
            }
        }
    }

    /**
     * add child below bottom, if it has newly been added, return true.
     */
    private boolean addBottomViewsIfNeed(int scrollY){
        // Nothing to add when no item is live or the last adapter item already has a view.
        if (mFirstItem == -1 || mFirstItem + getChildCount() == mItemCount) {
            return false;
        }
        boolean addedNewItem = false;
        int minPos = findMinPos(mCurrentBottomPos);
        int minValue = mCurrentBottomPos[minPos];
        int paddingBottom = getPaddingBottom();
        int bottom = getHeight() - paddingBottom;
        int count = getChildCount();

        // Keeps filling the shortest column while its bottom, shifted to view coordinates by
        // scrollY, is within the bottom edge; a bottom at 1300, scrollY 600 and a height of 800
        // with no padding gives 700 <= 800, so another item goes there.
        while(minValue - scrollY <= bottom && mFirstItem + count < mItemCount) {
            if (LOG) log("item will add " + (mFirstItem + count));

            addChildAtBottomOutOfLayout(mFirstItem + count, minPos);
            minPos = findMinPos(mCurrentBottomPos);
            minValue = mCurrentBottomPos[minPos];
            addedNewItem = true;
            count++;
        }
        return addedNewItem;
    }
    
    /**
     * add child above top, if it has newly been added, return true
     */
    private boolean addTopViewsIfNeed(int scrollY){
        if (mFirstItem == -1) {
            return false;
        }
        boolean addedNew = false;
        int paddingTop = getPaddingTop();
        int minItem = Integer.MAX_VALUE;
        // For each column, checks the record just above its first live view; if that record's
        // bottom has come down to or below the top padding it must be shown again, and the
        // smallest such position is kept.
        for (int i = 0; i < mColumnCount; i++) {
            ArrayList<View> column = mViewsLinkedMap.get(i);
            if (column.size() > 0) {
                View firstRowView = column.get(0);
                ItemInfo info = mViewInfos.get(firstRowView);
                if (info.row != 0) {
                    ItemInfo preInfo = mItemsLinkedMap.get(i).get(info.row - 1);
                    if (preInfo.b - scrollY >= paddingTop) {
                        if (minItem > preInfo.position) {
                            minItem = preInfo.position;
                        }
                        addedNew = true;
                    }
                }
            }
        }
        if (addedNew) {
            // Re-adds every position between that item and mFirstItem, not only the one found, so
            // the live positions remain one unbroken range starting at mFirstItem.
            for(int i = mFirstItem - 1; i >= minItem; i--) {
                addChildAtTopOutOfLayout(i);
            }
            mFirstItem = minItem;
        }
        
        return addedNew;
    }
    
    
    /**
     * An item without a record or a current view counts as not visible; otherwise it must overlap
     * the padded viewport in content coordinates.
     */
    public boolean isItemVisible(int item) {
        ItemInfo info = mItemInfos.get(item);
        boolean itemVisible = false;
        
        if (info != null && info.view != null) {
            final View view = info.view;
            final int scrollY = getScrollY();
            final int top = view.getTop();
            final int bottom = getHeight() - getPaddingBottom();
            final int height = view.getHeight();
            
            // here only regard visible if bottom or top of item is visible
            if (top - scrollY > -height + getPaddingTop() 
                    && top - scrollY < bottom) {
                itemVisible = true;
            }
        }
        return itemVisible;
    }
    
    
    /**
     * Detaches an item's view and pushes it onto the convert-view stack; the ItemInfo stays in
     * mItemInfos and mItemsLinkedMap, so the item can later be re-added in the same slot.
     */
    private void recycleItem(int item, boolean down){
        ItemInfo info = mItemInfos.get(item);
        if (info != null && info.view != null) {
            View view = info.view;
            int height = view.getHeight();
            int columnAt = info.column;
            
            // remove recycled view from array
            ArrayList<View> columnViews = mViewsLinkedMap.get(columnAt);
            columnViews.remove(view);
            
            ArrayList<ItemInfo> columnItems = mItemsLinkedMap.get(columnAt);
            
            info.view = null;
            
            mViewInfos.remove(view);
            
            // remove the view
            removeViewInLayout(view);
            mCachedView.putView(view);
            
            // Only bottom recycling moves the column bottom, back by the view height and by the
            // row margin when the column has more than one record: bottom 1300, view 200 and
            // margin 10 give 1090.
            if (down) {
                mCurrentBottomPos[columnAt] -= height;
                if (columnItems.size() > 1) {
                    mCurrentBottomPos[columnAt] -= mMarginBetweenRows;
                }
            }
        }
    }
    
    @Override
    public void computeScroll() {
        // Runs as part of drawing; each step moves to the Scroller's current y and posts another
        // invalidate until the animation ends.
        if (mScroller.computeScrollOffset()) {
            mTouchMode = TOUCH_MODE_FLING;
            final int y = mScroller.getCurrY();
            // Positions at or past mMaxScroll are applied only while bouncing or before the bound
            // is known; otherwise the step is skipped, though the animation keeps running.
            if(y < mMaxScroll || mMaxScroll == UNCONFIRMED_VALUE || isBouncing){
                scrollTo(0, y);
                
                // it is over-scrolled
                if (mMaxScroll != UNCONFIRMED_VALUE && mScroller.getFinalY() > mMaxScroll) {
                    mScroller.forceFinished(true);
                    mScroller.startScroll(0, y, 0, mMaxScroll - y, BOUNCE_DURATION);
                }
            }
            postInvalidate();
        } else {
            // A finished fling returns to REST, so the next touch can be a click again.
            if (mTouchMode == TOUCH_MODE_FLING) mTouchMode = TOUCH_MODE_REST;
            isBouncing = false;
        }
    }
    
    /**
     * obtain a view for measure, just for call measureChild conveniently
     */
    protected View obtainFirstViewForMeasure(){
        // Both branches ask the adapter for position 0, offering a stacked view if there is one.
        if (mIsSortSupport) {
            return obtainSortableView(0, 0);
        } else {
            return obtainView(0);
        }
    }
    
    /**
     * called for supporting sort
     * @param col
     * @param row
     */
    protected View obtainSortableView(int col, int row){
        View convertView = mCachedView.get();
        return mAdapter.getView(0, convertView, this);
    }

    /**
     * called when mIsSortSupport is false
     * @param position
     */
    protected View obtainView(int position) {
        // Pops a recycled view, or passes null so that the adapter creates one; a popped view may
        // have shown any earlier position.
        View convertView = mCachedView.get();
        return mAdapter.getView(position, convertView, this);
    }
    
    private void log(String msg){
        if (LOG) {
            Log.d(TAG, msg);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // The tracker is kept across gestures, and each event is added before the switch so that
        // ACTION_UP can read its velocity.
        if (mVelocityTracker == null) mVelocityTracker = VelocityTracker.obtain();
        mVelocityTracker.addMovement(event);
        final int action = event.getAction();
        switch (action) {
        case MotionEvent.ACTION_CANCEL:
            // A cancelled gesture drops the highlight and the pending tap and long-press messages.
            clearBackgroundWhenTouched();
            break;
            
            
        case MotionEvent.ACTION_DOWN:
            // cancel all message
            handler.removeMessages(MESSAGE_TAP);
            handler.removeMessages(MESSAGE_LONG_CLICK);
                
            // A touch that stops a fling is not taken as a click.
            if (mTouchMode == TOUCH_MODE_FLING) {
                shouldBeClicked = false;
            }
            mTouchMode = TOUCH_MODE_DOWN;
            
            isLongPress = false;
            
            oldX = x = event.getX();
            oldY = y = event.getY();
            
            // Found at the start, so the delayed TAP and LONG_CLICK messages act on what was under
            // the finger when it went down.
            mItemInfo =computeWhichItemBeTouched(event);
            handler.sendEmptyMessageDelayed(MESSAGE_TAP, TIME_TAP);
            break;
            
            
        case MotionEvent.ACTION_UP:
            // cancel all message
            handler.removeMessages(MESSAGE_TAP);
            handler.removeMessages(MESSAGE_LONG_CLICK);
            
            // check if the gesture is a click
            if(isTouchedSamePosition(event) && shouldBeClicked){
                shouldDrawClickedBackground = true;
                setPressed(true);
                invalidate();
                handler.sendEmptyMessageDelayed(MESSAGE_CLEAR_CLICK_BACKGROUND, TIME_TAP);
                handler.sendEmptyMessageDelayed(MESSAGE_INVOKE_CLICK, TIME_TAP * 2);
            }
            shouldBeClicked = true;
            
            // check if the gesture should make scroll view bounce
            mTouchMode = TOUCH_MODE_REST;
            int scrollY = getScrollY();
            
            log("MaxScroll:"+mMaxScroll+" scrollY:"+scrollY);
            // Above the top the content springs back to 0; beyond the bound it springs back to
            // mMaxScroll.
            if(scrollY < 0){
                mScroller.forceFinished(true);
                mScroller.startScroll(0, scrollY, 0, -scrollY, BOUNCE_DURATION);
                isBouncing = true;
                postInvalidate();
            } else if(mMaxScroll != UNCONFIRMED_VALUE && scrollY > mMaxScroll){
                mScroller.forceFinished(true);
                isBouncing = true;
                mScroller.startScroll(0, scrollY, 0, mMaxScroll - scrollY, BOUNCE_DURATION);
                postInvalidate();
            }
            
            // check if the gesture is fling
            mVelocityTracker.computeCurrentVelocity(100);
            int maxY = Integer.MAX_VALUE;
            if(mMaxScroll != UNCONFIRMED_VALUE) {
                maxY = mMaxScroll;
            }
            int velocityY = -(int)mVelocityTracker.getYVelocity();
            int starty = getScrollY();
            // Bounds the fling to 0 through maxY; without a known bound the end is effectively
            // unlimited.
            mScroller.fling(0, starty , 0, velocityY * FLING_FACTOR , 0,
                    0, 0, maxY);
            postInvalidate();
            break;
            
            
        case MotionEvent.ACTION_MOVE:
            // Once past the slop the gesture becomes a scroll, so the highlight and pending tap
            // messages are cancelled.
            if(!isTouchedSamePosition(event)){
                // item has been scrolled, clear cached clicked background
                clearBackgroundWhenTouched();
                
                // cancel message
                handler.removeMessages(MESSAGE_TAP);
                handler.removeMessages(MESSAGE_LONG_CLICK);
                mTouchMode = TOUCH_MODE_SCROLL;
                
            }
            
            // Measured from the previous move rather than the down point, so each event scrolls by
            // its own increment; the content follows the finger, hence the negation.
            dy =(int)(event.getY() - oldY);
            int distance = -dy;
            // slow down if we move out of scroll range
            if(getScrollY() < 0 || (mMaxScroll != UNCONFIRMED_VALUE 
                    && getScrollY() > mMaxScroll)) {
                distance = (int)(distance * SLOW_FACTOR);
            }
            scrollBy(0, distance);
            oldY = event.getY();
            break;
        }
        // Always consumes the event so the whole gesture reaches this view.
        return true;
    }
    
    /**
     * The column is the first whose first record's right edge lies right of the touch x, so a
     * touch in the gap between columns picks the column to its right.
     */
    private ItemInfo computeWhichItemBeTouched(MotionEvent e){
        float tx = e.getX();
        int column = -1;
        ItemInfo item = null;
        
        // compute column
        for (int i = 0; i < mColumnCount && i < mItemsLinkedMap.size(); i++) {
            if (mItemsLinkedMap.get(i).size() > 0 && mItemsLinkedMap.get(i).get(0)!=null) { // avoid null exception
                if (tx < mItemsLinkedMap.get(i).get(0).r) {
                    column = i;
                    break;
                }
            }
        }
        // Returns null when x is past the last column or no column has any records.
        if (column == -1) {
            return item;
        }
        
        // compute item
        float ty = e.getY() + getScrollY();
        for (int i = 0; i < mItemsLinkedMap.get(column).size(); i++) {
            if (ty > mItemsLinkedMap.get(column).get(i).t
                    && ty < mItemsLinkedMap.get(column).get(i).b) {
                item =mItemsLinkedMap.get(column).get(i);
                // Grown by half of each margin on every side, so the highlight covers half of the
                // surrounding gaps.
                mSelectorRect.set(item.l - mMarginBetweenColumns/2,
                                  item.t - mMarginBetweenRows/2,
                                  item.r + mMarginBetweenColumns/2, 
                                  item.b + mMarginBetweenRows/2);
                break;
            }
        }
        
        return item;
    }
    
    /**
     * determine if the touched position is the same as the down position
     * @param e2 current MotionEvent
     */
    private boolean isTouchedSamePosition(MotionEvent e2){
        // Both axes must stay strictly within TOUCH_SLOP of the ACTION_DOWN point.
        float x2 = e2.getX();
        float y2 = e2.getY();
        if(Math.abs(x2 - x)< TOUCH_SLOP && Math.abs(y2 - y) < TOUCH_SLOP){
            return true;
        }
        return false;
    }
    
    
    private void invokeLongPress(ItemInfo itemInfo){
        // Set even when no listener fires, so the click that the release would schedule is
        // suppressed.
        isLongPress = true;
        if(getOnItemLongClickListener() != null 
           && itemInfo != null
           && shouldBeClicked
           && !mSelectorRect.isEmpty()){
            // The id argument of onItemLongClick receives the item's column index.
            getOnItemLongClickListener().onItemLongClick(this, 
                    itemInfo.view, itemInfo.position, itemInfo.column);
        }
    }
    
    private void invokeClickListener(ItemInfo itemInfo){
        if(getOnItemClickListener() != null 
                && itemInfo != null
                && !isLongPress
                && shouldBeClicked){
            // The id argument of onItemClick receives the item's row within its column.
            getOnItemClickListener().onItemClick(this, 
                     itemInfo.view, itemInfo.position, itemInfo.row);
        }
    }
    
    /**
     * initialize selector drawable
     */
    private void initialSelector(){
        // Falls back to the platform list selector when none has been set.
        if (mSelector == null) {
            mSelector = getResources().getDrawable(
                    android.R.drawable.list_selector_background);
        }
    }
    
    /**
     * Set a drawable to be used as the selection indicator
     * @param resID
     */
    public void setSelector(int resID){
        setSelector(getResources().getDrawable(resID));
    }
    
    /**
     * Set a Drawable that should be used to highlight the currently selected item.
     * @param d  a Drawable
     */
    public void setSelector(Drawable d){
        // The drawable is drawn only while shouldDrawClickedBackground is set, and
        // drawableStateChanged passes it the view's state.
        mSelector = d;
    }
    
    /**
     * Returns the selector {@link android.graphics.drawable.Drawable} that is used to draw the
     * selection in the list.
     * @return the drawable used to display the selector
     */
    public Drawable getSelector(){
        return mSelector;
    }
    
    /**
     * a drawable for drawing like ListView's selector
     */
    private void drawSelector(Canvas canvas){
        // Bounds are in content coordinates, matching the children drawn on the same canvas.
        if (mSelectorRect != null && !mSelectorRect.isEmpty()) {
            final Drawable selector = mSelector;
            selector.setBounds(mSelectorRect);
            selector.draw(canvas);
        }
    }
    
    /**
     * DOWN, TAP and DONE_WAITING count as pressed; shouldShowSelector builds on this.
     */
    boolean touchModeDrawsInPressedState() {
        switch (mTouchMode) {
        case TOUCH_MODE_TAP:
        case TOUCH_MODE_DOWN:
        case TOUCH_MODE_DONE_WAITING:
            return true;
        default:
            return false;
        }
    }
    
    boolean shouldShowSelector() {
        return (hasFocus() && !isInTouchMode()) || touchModeDrawsInPressedState();
    }
    
    /**
     * Emptying the rect both hides the selector and makes invokeLongPress refuse; pending TAP and
     * LONG_CLICK messages are removed, while an already scheduled click stays queued.
     */
    public void clearBackgroundWhenTouched() {
        setPressed(false);
        mSelectorRect.setEmpty();
        handler.removeMessages(MESSAGE_TAP);
        handler.removeMessages(MESSAGE_LONG_CLICK);
        invalidate();
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The selector is drawn before super.dispatchDraw so it stays behind the child views.
        int saveCount = canvas.save();
        if(shouldDrawClickedBackground) {
            drawSelector(canvas);
        }
        super.dispatchDraw(canvas);
        
        canvas.restoreToCount(saveCount);
    }
    
    @Override
    protected void drawableStateChanged() {
        // Passes the view's drawable state to the selector, so setPressed(true) in the touch code
        // gives it the pressed look.
        super.drawableStateChanged();
        if (mSelector != null) {
            mSelector.setState(getDrawableState());
        }
    }
    
    /**
     * Geometry of one item in content coordinates, top padding included and scroll not applied,
     * plus its column and its row within that column; view is null while the item is recycled.
     */
    private static class ItemInfo{
        int position;
        public int column;
        public int row;
        public int t;
        public int b;
        public int l;
        public int r;
        public View view;
    }
    
    /**
     * Flings with the raw velocity negated, capped like the fling in ACTION_UP; returning false
     * reports the event as not consumed.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener{
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            int maxY = Integer.MAX_VALUE;
            if(mMaxScroll != UNCONFIRMED_VALUE) {
                maxY = mMaxScroll;
            }
            velocityY = -velocityY;
            int starty = CascadeView.this.getScrollY();
            mScroller.fling(0, starty , 0, (int)velocityY , 0,
                    0, 0, maxY);
            postInvalidate();
            return false;
        }
        
    }
    
    /**
     * Last-in, first-out pool of detached views with no size limit and no record of which adapter
     * position a view last showed.
     */
    private static class CachedView {
        private Stack<View> mStack = new Stack<View>();
        
        public void putView(View view) {
            mStack.push(view);
        }
        
        public View get() {
            if (mStack.isEmpty()) {
                return null;
            }
            return mStack.pop();
        }
    }

}
