/*
 * Turns a vertical ScrollView whose single child holds LinearLayout columns into a drag-and-drop
 * board, where items can be reordered within a column, moved to another column, or dropped on a
 * delete button. Touch events pass through a DnDDetector, which starts a drag on long press, or on
 * a tap timeout in edit mode, and then drives the mDragable callbacks. On drag start the item is
 * hidden and a translucent snapshot placeholder takes its slot. Each hover over another slot
 * shifts neighbours with translate animations, and their end listeners then move the placeholder
 * to the new slot. A drop puts the item back where the placeholder is and reports the reorder; a
 * delete animates the gap closed and reports the deletion. mDragInfo, mPlaceHolderView and
 * mPlaceHolderParent are the shared drag state, set up at drag start and cleared in dragDidEnd.
 */
package com.norteren.goddess.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.norteren.dnd.DnDDetector;
import com.norteren.dnd.DnDDragable;
import com.norteren.dnd.DnDDropable;
import com.norteren.dnd.DnDSimpleDragable;
import com.norteren.dnd.DnDUtils;
import com.norteren.dnd.TopDeleteButton;

import java.util.List;

/**
 * Expects exactly one ViewGroup child whose children are LinearLayout columns; rows and columns
 * reported to the listener are zero-based child indices in those layouts.
 */
public class CascadeSortableScrollView extends ScrollView {

    // 表示无效位置
    public static final int INVALID_POSITION = -1;
    
    // 默认拖拽中光标的透明度
    private static final int DRAG_CURSOR_ALPHA = 200;
    
    // 占位区域大小系数
    private static final float PLACE_HOLDER_SIZE_FACTOR = 1f;
    
    // 占位区域透明度
    private static final int PLACE_HOLDER_ALPHA = 70;
    
    // 触发终点向上滚动时候的位置,位于父窗口的百分比position
    private static final float SCROLL_UP_THRESHOLD = 0.8f;
    
    // 触发向下滚动的时候的位置,位于父窗口的百分比position
    private static final float SCROLL_DOWN_THRESHOLD = 0.2f;
    
    /**
     * Duration in milliseconds of every shift animation started by playYAnim.
     */
    private static final int DEFAULT_ANIM_DURATION = 200;
    
    /**
     * Stays -1 until onFinishInflate or setNumberOfColumns sets it; it only bounds the loops that
     * clear column animations, so -1 makes those loops do nothing.
     */
    private int mNumberOfColumns = -1;
    
    // 当前被拖拽的元素的信息
    private PositionInfo mDragInfo = null;
    
    // 用户命中（或将要命中）的元素的信息
    private PositionInfo mHitTestInfo = null;
    
    // 占位元素
    private View mPlaceHolderView = null;
    
    // 占位元素的父容器
    private LinearLayout mPlaceHolderParent = null;
    
    // 占位视图的高度
    private int mPlaceHolderHeight = -1;
    
    // 向上滚动的标记
    private boolean mScrollingUp = false;
    
    // 向下滚动的标记
    private boolean mScrollingDown = false;
    
    /**
     * Together with mEditMode this gates the touch handlers: when both are false, every touch goes
     * straight to ScrollView and no drag can start.
     */
    private boolean mTriggeredDragByLongPress = true;
    
    /**
     * Read on each ACTION_DOWN to pick the detector's trigger, a tap timeout in edit mode and a
     * long press otherwise.
     */
    private boolean mEditMode = false;
    
    private DnDDetector mDnDDetector = null;
    
    private TopDeleteButton mDeleteButton = null;
    
    /**
     * Set when the drop lands on the delete button, so that onDnDDidEnd skips the normal reorder
     * ending; dragDidEnd clears it again.
     */
    private boolean mIsDelete = false;
    
    private DragDropListener mListener = null;
    
    /**
     * Every constructor calls init, so the detector and delete button exist before any touch
     * arrives.
     */
    public CascadeSortableScrollView(Context context) {
        super(context);
        
        init();
    }

    public CascadeSortableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        init();
    }

    public CascadeSortableScrollView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        
        init();
    }

    private void init() {
        // mDragable is registered both as the drag source and as the observer of drag events, and
        // the delete button is the only registered drop target.
        mDnDDetector = new DnDDetector(this.getContext());
        mDnDDetector.registerDragable(mDragable);
        mDnDDetector.registerObserver(mDragable);
        mDeleteButton = new TopDeleteButton(getContext());
        mDnDDetector.registerDropable(mDeleteButton);
        
        mDeleteButton.setOnDeleteListener(new TopDeleteButton.OnDeleteListener() {
            
            @Override
            public void onDelete(TopDeleteButton theButton, DnDDragable source,
                    Object data) {
                // The data is the PositionInfo built in getDraggingConfig, which holds the row and
                // column where the drag began, not the slot the placeholder has moved to.
                PositionInfo info = (PositionInfo)data;
                if (null != mListener) {
                    mListener.onDelete(info.row, info.col);
                }
                // Setting the flag keeps the normal end path from running; the real reset happens
                // in dragDidEnd(true) after the gap-closing animation ends.
                mIsDelete = true;
                startRemovePlaceHolderAnim(mDeleteAnimListener);
            }
        });
    }
    
    // 设置渲染的列的数量
    public void setNumberOfColumns(int num) {
        // Only affects how many columns get their animations cleared; column lookup always goes
        // through the container's children.
        mNumberOfColumns = num;
    }
    
    // 是否正在拖拽中 
    public boolean isDragging() {
        // True from the moment shouldTriggerDraggingByEvent accepts an item, even before the drag
        // is confirmed, until dragDidEnd clears mDragInfo.
        return null != mDragInfo;
    }
    
    public void setTriggeredByLongPress(boolean value) {
        mTriggeredDragByLongPress = value;
    }
    
    public void setEditMode(boolean value) {
        mEditMode = value;
    }
    
    //////////////////////////////////////////////////////////
    // Listener
    public interface DragDropListener {
        /**
         * Called from onDraggingStart after the placeholder is built and the item is hidden.
         */
        void onDragStarted();
        // 元素从一个位置拖拽到另外一个位置(注意，如果删除元素，不会触发此函数)
        // 列、列中的位置都是从0开始
        void onReorder(int startRow, int startCol, int endRow, int endCol);
        // 元素被删除
        void onDelete(int row, int col);
        // 拖拽这次操作完成
        void onDidDrop();
    }
    
    /**
     * May be null; each call site checks before calling.
     */
    public void setDragDropListener(DragDropListener listener) {
        mListener = listener;
    }
    
    //////////////////////////////////////////////////////////
    // framework related functions for life-cycle management

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        // Assumes the first child is a ViewGroup and takes each of its children as one column.
        ViewGroup vg = (ViewGroup)getChildAt(0);
        mNumberOfColumns = vg.getChildCount();
    }
    
    //////////////////////////////////////////////////////////
    // 辅助函数
    
    // 根据列值返回对应的瀑布流中的元素
    private LinearLayout getColumnAt(int col) {
        // Returns null when there is no container; an out-of-range column yields null from
        // getChildAt.
        ViewGroup container = (ViewGroup)getChildAt(0);
        if (null == container) {
            return null;
        }
        return (LinearLayout)container.getChildAt(col);
    }
    
    // 根据一个位置返回下面的元素的信息（位于的列、行）
    // 落点Rect不考虑Margin，即margin部分不参与命中判断
    private PositionInfo infoOfPosition(int x, int y) {
        // Takes content coordinates (callers add getScrollY to the touch y); finds the column
        // first, then the row inside it, and returns null when either search misses.
        PositionInfo info = null;
        ViewGroup container = (ViewGroup)getChildAt(0);
        Rect childHitRect = new Rect();
        int childCnt = container.getChildCount();
        
        // 先找到命中的列
        for (int i=0; i<childCnt; i++) {
            View view = container.getChildAt(i);
            view.getHitRect(childHitRect);
            // Strict comparisons mean an x exactly on a column edge, or in the gap between
            // columns, matches no column.
            if (childHitRect.left < x && childHitRect.right > x) {
                // 找到了相应的列
                info = new PositionInfo();
                info.col = i;
                break;
            }
        }
        
        if (null == info) {
            return null;
        }
        
        // 下面在列中找到对应的元素
        ViewGroup col = (ViewGroup)container.getChildAt(info.col);
        int rowCnt = col.getChildCount();
        
        // 如果一个元素都没有，存放在第0个位置
        if (0 == rowCnt) {
            info.row = 0;
            return info;
        }
        
        // Example with items spanning 0-100 and 110-200: y=50 gives row 0, y=100 also gives row 0
        // because both edges are inclusive, y=105 falls in the gap and gives null, and y=250 gives
        // row 2 with view null, the append slot below the last item.
        for (int i = 0; i < rowCnt; i++) {
            View view = col.getChildAt(i);
            view.getHitRect(childHitRect);
            if (childHitRect.bottom >= y && childHitRect.top <= y) {
                // 找到了对应的元素
                info.row = i;
                info.view = view;
                info.width = view.getWidth();
                info.height= view.getHeight();
                return info;
            } else if (i == rowCnt - 1 && childHitRect.bottom < y) {
                // 如果是末尾元素，并且命中在下面的id位置
                info.row = rowCnt;
                return info;
            }
        }
        
        // 列中没有命中任何元素
        return null;
    }

    // 创建占位元素
    private void initPlaceHolder(View draggedView) {
        // 占位区域的高度与被拖拽的元素高度一致
        mPlaceHolderHeight = (int)(mDragInfo.height * PLACE_HOLDER_SIZE_FACTOR);
        
        // 占位区域的视图元素
        mPlaceHolderView = new ImageView(getContext());
        
        // The placeholder keeps the dragged item's measured size and is centred horizontally in
        // its column.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
            (int)(mDragInfo.width * PLACE_HOLDER_SIZE_FACTOR),
            mPlaceHolderHeight);
        param.gravity = Gravity.CENTER_HORIZONTAL;
        mPlaceHolderView.setLayoutParams(param);
        
        // 设置缩放系数
        ((ImageView)mPlaceHolderView).setScaleType(ImageView.ScaleType.FIT_CENTER);
        
        // 转换成Bitmap
        Bitmap map = Bitmap.createBitmap(
                draggedView.getWidth(), 
                draggedView.getHeight(), 
                Bitmap.Config.ARGB_8888);
        // Bitmap.createBitmap throws for a zero width or height, so the dragged view must already
        // be laid out; in practice it is, because it was found by its hit rect.
        Canvas canvas = new Canvas(map);
        // 图层保存标记
        int layerFlags = 30;
        // The view is drawn through a layer with alpha 70 out of 255, so the placeholder shows a
        // faded copy of the item.
        canvas.saveLayerAlpha(0, 0, 
                map.getWidth(), map.getHeight(), 
                PLACE_HOLDER_ALPHA, layerFlags);
        draggedView.draw(canvas);
        canvas.restore();
        ((ImageView)mPlaceHolderView).setImageBitmap(map);
    }

    // 触发自动滚动
    private void autoScrollingTest(int x, int y) {
        // Over the delete button the scroll flags keep their last values. Otherwise the finger's
        // position inside the viewport is compared to 80% and 20% of the height: with a height of
        // 1000 and scrollY 500, y=1350 sits at 850 and sets mScrollingUp, and y=600 sits at 100
        // and sets mScrollingDown.
        if (mDeleteButton.isHovered()) {
            // do nothing
        } else if (y - getScrollY() > getHeight() * SCROLL_UP_THRESHOLD) {
            mScrollingUp = true;
            mScrollingDown = false;
            triggeredAutomaticScrolling();
        } else if (y - getScrollY() < getHeight() * SCROLL_DOWN_THRESHOLD){
            mScrollingDown = true;
            mScrollingUp = false;
            triggeredAutomaticScrolling();
        } else {
            mScrollingDown = mScrollingUp = false;
        }
    }

    // 执行自动滚动
    private void triggeredAutomaticScrolling() {
        // Each call scrolls only 15 px, so continuous scrolling depends on further move events
        // calling autoScrollingTest again.
        if (mScrollingUp) {
            this.smoothScrollBy(0, 15);
        }
        if (mScrollingDown) {
            this.smoothScrollBy(0, -15);
        }
    }

    // 改变位置
    private void confirmChangePosition() {
        
        // 清空所有动画
        for (int i = 0; i < mNumberOfColumns; i++) {
            clearAllAnimations(i);
        }
        
        // The hit info takes over the dragged view and its size, so mDragInfo goes on describing
        // the dragged item, now at the target slot; the original slot survives only in the
        // detector's drag data.
        mHitTestInfo.view = mDragInfo.view;
        mHitTestInfo.width = mDragInfo.width;
        mHitTestInfo.height = mDragInfo.height;
        
        int endRow = mHitTestInfo.row, endCol = mHitTestInfo.col,
                startRow = mDragInfo.row, startCol = mDragInfo.col;
        
        // 交换位置
        mDragInfo = mHitTestInfo;
        
        // 触发动画
        if (startCol != endCol) {
            startMovePlaceHolderToOtherColumnAnim(endRow, endCol);
        } else {
            startMovePlaceHolderInSingleColumnAnim(startCol, startRow, endRow);
        }
    }

    // 移动占位符到另一列动画
    private void startMovePlaceHolderToOtherColumnAnim(int endRow, int endCol) {
        

        // Inserting before an existing child slides the target column's children from endRow to
        // the end down, and closes the source gap without a callback. In that case the target's
        // last child carries the listener that moves the placeholder. When appending, the target
        // needs no shift, so the source column's closing animation, or a direct call if nothing
        // follows the placeholder, triggers the move.
        LinearLayout layout = getColumnAt(endCol);
        int childCnt = layout.getChildCount();
        
        if (endRow < childCnt) {
            // 插入到了中间
            playYAnimGroup(layout, 
                    mPlaceHolderHeight, 
                    endRow, childCnt, 
                    mPlaceHolderMoveToOtherColumnAnimListener);
            
            startRemovePlaceHolderAnim(null);
        } else {
            // 插入到取后，应该把原来的占位符先删除，请查看动画回调
            startRemovePlaceHolderAnim(mPlaceHolderMoveToOtherColumnAnimListener);
        }
    }

    // 对一组元素执行y轴方向的位移动画，最后一个元素带回调
    private void playYAnimGroup(LinearLayout layout,
            int yOffset,
            int start, int end, 
            AnimationListener listener) {
        // Shifts the children in [start, end) and attaches the listener only to the last one, so
        // it fires once per group; when start >= end nothing plays and the listener is never
        // called.
        int index = start;
        while (index < end) {
            if (index != end - 1) {
                playYAnim(layout.getChildAt(index), yOffset, null);
            } else {
                playYAnim(layout.getChildAt(index), yOffset, listener);
            }
            index ++;
        }
    }

    // 执行同列元素动画
    private void startMovePlaceHolderInSingleColumnAnim(int col, int startRow, int endRow) {
        LinearLayout layout = getColumnAt(col);
        
        // An end row equal to the child count (the append slot below the last item) is clamped to
        // the last index so the shift range stays inside the column; the drag's row takes the same
        // index, since the column already holds the placeholder and gets no new row.
        if (endRow >= layout.getChildCount()) {
            endRow = layout.getChildCount() - 1;
            mDragInfo.row = endRow;
        }
        
        // The same clamp for the start row keeps the shifted range inside the column.
        if (startRow >= layout.getChildCount()) {
            startRow = layout.getChildCount() - 1;
        }
        
        // Example with [a, P, b, c, d] where P is the placeholder at 1 and the target is 3: b and
        // c slide up, and the listener reinserts P at 3, giving [a, b, c, P, d]. With P at 2 and
        // target 0, children 0 and 1 slide down instead.
        if (startRow > endRow) {
            playYAnimGroup(layout, 
                    mPlaceHolderHeight, 
                    endRow, startRow, 
                    mPlaceHolderMoveInSingleColumnAnimListener);
        } else {
            playYAnimGroup(layout, 
                    -mPlaceHolderHeight, 
                    startRow + 1, endRow + 1, 
                    mPlaceHolderMoveInSingleColumnAnimListener);
        }
    }

    // 删除占位符之前的动画
    private void startRemovePlaceHolderAnim(AnimationListener listener) {
        // Finds the placeholder in its parent and slides every child after it up by the
        // placeholder height, with the listener on the last one. When the placeholder is last or
        // absent, the listener is called directly with a null animation, which the listeners here
        // ignore.
        if (null == mPlaceHolderParent) {
            return;
        }
        
        boolean afterMe = false;
        boolean hasNext = false;
        int cnt = mPlaceHolderParent.getChildCount();
        for (int i=0; i<cnt; i++) {
            View view = mPlaceHolderParent.getChildAt(i);
            
            if (view == mPlaceHolderView) {
                afterMe = true;
                continue;
            }
            
            if (afterMe) {
                hasNext = true;
                // 对占位符后面的元素执行上移动画
                playYAnimGroup(mPlaceHolderParent, 
                        -mPlaceHolderHeight, 
                        i, 
                        cnt, 
                        listener);
                break;
            }
        }
        
        // 如果没有后续处理的元素，则需要自己处理回调
        if (!hasNext && null != listener) {
            listener.onAnimationEnd(null);
        }
    }

    // 执行删除原始元素前的动画效果
    private void startRemoveAnim(int start, int col) {
        // Slides every later child up by the item height minus the placeholder height, which is 0
        // while the size factor is 1. The last child's end listener then swaps the item for the
        // placeholder.
        LinearLayout layout = getColumnAt(col);
        
        int childCount = layout.getChildCount();
        
        if (start == childCount - 1) {
            // 被拖拽的是最后一个元素，不需要动画
            replaceViewWithPlaceHolder(layout, mDragInfo.row);
        } else {
            for (int i = start + 1; i < childCount; i++) {
                View child = layout.getChildAt(i);
                int yOffset = -(mDragInfo.height - mPlaceHolderHeight);
                if (i == childCount - 1) {
                    // 最后一个元素的操作在动画结束后完成
                    playYAnim(child, yOffset, mRemoveAnimListener);
                } else {
                    playYAnim(child, yOffset, null);
                }
            }
        }
    }

    private void playYAnim(View view, int yOffset,
            Animation.AnimationListener listener) {
        // Translates from 0 to yOffset in absolute pixels. Fill-after keeps the view drawn at the
        // offset until clearAnimation, but its layout position, and so its hit rect, stays where
        // it was.
        TranslateAnimation anim = new TranslateAnimation(
                Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, 0f, 
                Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, yOffset); 
        anim.setFillAfter(true);
        anim.setDuration(DEFAULT_ANIM_DURATION);
        anim.setAnimationListener(listener);
        view.startAnimation(anim);
    }
    
    //////////////////////////////////////////////////////////
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Defaults to intercepting, which happens when the detector consumes the event. Once
        // detection is confirmed, the detector no longer sees events here, except that an up or
        // cancel during a drag is still forwarded to it and intercepted; every other event falls
        // back to ScrollView.
        boolean result = true;
        
        if (!mTriggeredDragByLongPress && !mEditMode) {
            // 当前未启动拖拽
            return super.onInterceptTouchEvent(ev);
        }
        
        int action = ev.getAction();
        
        if (action == MotionEvent.ACTION_DOWN) {
            // 清空探测器
            mDnDDetector.reset();
            if (mEditMode) { // 编辑模式
                mDnDDetector.setTriggerType(DnDDetector.TRIGGER_TYPE_TAP_TIME_OUT);
            } else { // 非编辑模式
                mDnDDetector.setTriggerType(DnDDetector.TRIGGER_TYPE_LONG_PRESS);
            }
        }
        
        if (mDnDDetector.isDetectConfirmed() || // 已经被确定为某一种事件
            !mDnDDetector.onEvent(ev)) { // 传递事件给Detector，并且查询Detector是否消耗该事件, 如果没有事件被消耗
            
            if ((action == MotionEvent.ACTION_CANCEL || 
                 action == MotionEvent.ACTION_UP)&&
                mDnDDetector.isDragging()) {
                mDnDDetector.onEvent(ev);
            } else {
                result = super.onInterceptTouchEvent(ev);
            }
        }
        
        return result;
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // After normal dispatch, an up or cancel during a drag goes to the detector when nothing
        // handled it, and an up during a drag goes there even if a child handled it, so the drop
        // still reaches the drag logic.
        boolean result = super.dispatchTouchEvent(ev);
        
        int action = ev.getAction();
        
        if (!result && 
            (action == MotionEvent.ACTION_CANCEL || 
             action == MotionEvent.ACTION_UP)&&
            isDragging()) {
            result = mDnDDetector.onEvent(ev);
        } else if (action == MotionEvent.ACTION_UP && isDragging()) {
            result = mDnDDetector.onEvent(ev);
        }
        
        return result;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // During a drag, events go to the detector first and reach ScrollView only when the
        // detector does not consume them.
        if (!mTriggeredDragByLongPress && !mEditMode) {
            return super.onTouchEvent(ev);
        }
        
        if (mDnDDetector.isDragging()) {
            if (mDnDDetector.onEvent(ev)) {
                return true;
            }
        }
        
        return super.onTouchEvent(ev);
    }

    //////////////////////////////////////////////////////////
    // View 操作
    // 用一个元素来替换占位符
    private void replacePlaceHolderWithView(View view) {
        // Swaps the item into the placeholder's index; removing one child and adding one keeps the
        // count, so the loop bounds stay valid.
        if (null == mPlaceHolderParent) {
            return;
        }
        
        int cnt = mPlaceHolderParent.getChildCount();
        for (int i=0; i<cnt; i++) {
            if (mPlaceHolderParent.getChildAt(i) == mPlaceHolderView) {
                mPlaceHolderParent.removeViewAt(i);
                mPlaceHolderParent.addView(view, i);
            }
        }
    }

    // 用一个占位符来替换元素
    private void replaceViewWithPlaceHolder(LinearLayout layout, int index) {
        // The placeholder is first detached from its previous parent, since a view with a parent
        // cannot be added again. The item at index is then removed from the hierarchy until
        // replacePlaceHolderWithView puts it back.
        if (null != mPlaceHolderParent) {
            mPlaceHolderParent.removeView(mPlaceHolderView);
        }
        mPlaceHolderParent = layout;
        mPlaceHolderParent.removeViewAt(index);
        mPlaceHolderParent.addView(mPlaceHolderView, index);
    }

    // 清除所有动画
    private void clearAllAnimations(int col) {
        // Tolerates a missing container or column, because clearAllAnimations(LinearLayout)
        // returns on null.
        LinearLayout layout = getColumnAt(col);
        clearAllAnimations(layout);
    }

    // 清空所有动画
    private void clearAllAnimations(LinearLayout layout) {
        if (null == layout) {
            return ;
        }
        
        int cnt = layout.getChildCount();
        for (int i = 0; i < cnt; i++) {
            layout.getChildAt(i).clearAnimation();
        }
    }
    
    // 拖拽结束(删除动画执行完毕、正常拖拽结束）执行的复位操作
    private void dragDidEnd(boolean isDeleteDrag) {
        // 清空所有动画
        for (int i=0; i<mNumberOfColumns; i++) {
            clearAllAnimations(i);
        }
        
        // 重置被拖拽的view的可见性
        mDragInfo.view.setVisibility(View.VISIBLE);
        
        if (!isDeleteDrag) {
            // 更换占位符为对应的元素
            replacePlaceHolderWithView(mDragInfo.view);
        }
        
        // 删除占位元素
        if (null != mPlaceHolderParent) {
            mPlaceHolderParent.removeView(mPlaceHolderView);
            mPlaceHolderParent = null;
        }
        
        // 拖拽完成
        if (null != mListener && !isDeleteDrag) {
            // The original position comes from the detector's drag data, because mDragInfo has
            // already been replaced by the latest target.
            PositionInfo origInfo = (PositionInfo)(mDnDDetector.getDragData());
            mListener.onReorder(origInfo.row, origInfo.col, mDragInfo.row, mDragInfo.col);
        }
        
        if (null != mListener) {
            mListener.onDidDrop();
        }
        
        // 重置被拖拽的元素
        mDragInfo = null;
        mIsDelete = false;
    }

    //////////////////////////////////////////////////////////
    // Dragable
    private DnDSimpleDragable mDragable = new DnDSimpleDragable() {
        
        @Override
        public boolean shouldTriggerDraggingByEvent(DnDDetector detector,
                MotionEvent ev, List<DnDDropable> dropables) {
            // Touch y is turned into content coordinates by adding the scroll offset. Only a point
            // on an existing item is accepted, never an empty column or the append slot, and the
            // hit is kept in mDragInfo for the later callbacks.
            int x = (int)ev.getX();
            int y = (int)ev.getY() + getScrollY();
            PositionInfo info = infoOfPosition(x, y);
            boolean result = null != info && 
                    null != info.view && 
                    info.row < getColumnAt(info.col).getChildCount();
            
            if (result) {
                mDragInfo = info;
            }
            
            return result;
        }

        @Override
        public DnDDetector.DraggingConfig getDraggingConfig(DnDDetector detector,
                MotionEvent triggerEvent) {
            // The cursor is a snapshot of the item at alpha 200, offset by half its size so it
            // sits centred under the finger. The drag data is a separate PositionInfo holding only
            // the original row and column, which onDelete and dragDidEnd read later.
            mDragInfo.view.setPressed(false);
            DnDDetector.DraggingConfig config = new DnDDetector.DraggingConfig();
            config.mCursorView = new ImageView(getContext());
            ((ImageView)config.mCursorView).setImageBitmap(DnDUtils.makeViewShortCut(
                    mDragInfo.view, DRAG_CURSOR_ALPHA, 1f));
            // 居中展示
            config.mCursorOffsetX = mDragInfo.width / 2;
            config.mCursorOffsetY = mDragInfo.height / 2;
            // 新建一个PositionInfo存放位置信息与原位置信息
            PositionInfo dragPositionInfo = new PositionInfo();
            dragPositionInfo.row = mDragInfo.row;
            dragPositionInfo.col = mDragInfo.col;
            config.mDraggingData = dragPositionInfo;
            
            return config;
        }

        @Override
        public void onDraggingStart(DnDDetector detector, MotionEvent ev) {
            // The placeholder is built from the item before it is hidden, and the listener is told
            // before the item's slot is swapped.
            View draggedView = mDragInfo.view;
            
            initPlaceHolder(draggedView);
            draggedView.setVisibility(View.INVISIBLE);
            
            if (null != mListener) {
                mListener.onDragStarted();
            }
            
            // 将占位符放入到被drag对应的元素的位置
            float leftHangingBgdWidth = 0;
            // A spare width above 0.1 px picks the animated removal; here it is the negation of
            // leftHangingBgdWidth, which is 0, so the placeholder takes the item's index directly.
            float spareWidth = -leftHangingBgdWidth;
            if (Math.abs(spareWidth) > 0.1f) {
                // 需要用新插入的占位符代替原始被拖拽元素
                startRemoveAnim(mDragInfo.row, mDragInfo.col);
            } else {
                // 直接用占位符代替原始元素
                replaceViewWithPlaceHolder(getColumnAt(mDragInfo.col), mDragInfo.row);
            }
        }

        @Override
        public void onDragging(DnDDetector detector, MotionEvent ev) {
            // Each move runs one autoscroll check at the finger's content position.
            int x = (int)ev.getX();
            int y = (int)ev.getY() + getScrollY();
            autoScrollingTest(x, y);
        }

        @Override
        public void onDnDDidHoldHover(DnDDetector detector, MotionEvent ev) {
            // While over the delete button the layout is left alone, so the placeholder stays
            // where it was.
            if (mDeleteButton.isHovered()) {
                return;
            }
            
            int x = (int)ev.getX();
            int y = (int)ev.getY() + getScrollY();
            PositionInfo info = infoOfPosition(x, y);
            // A hit is ignored when it lands in a gap, on the placeholder itself, or on the slot
            // the drag already occupies, so holding still does not start another move.
            if (null != info && 
                info.view != mPlaceHolderView && 
                !(info.row == mDragInfo.row && info.col == mDragInfo.col)) {
                mHitTestInfo = info;
                confirmChangePosition();
            } else {
                // do nothing
            }
        }

        @Override
        public void onDnDDidEnd(DnDDetector detector, MotionEvent ev) {
            // Delete drops end through mDeleteAnimListener instead, which calls dragDidEnd(true).
            if (!mIsDelete) {
                // 非删除动作，直接复位并且完成
                dragDidEnd(false);
            }
        }
    };
    
    /**
     * Zero-based column and row; view is null, with width and height 0, for an empty column or the
     * append slot below a column's last item.
     */
    static class PositionInfo {
        public int col;
        public int row;
        public View view;
        public int width;
        public int height;
    }
    
    //////////////////////////////////////////////////////////
    // 动画回调
    
    // 移动占位符到另外一列的动画回调
    private Animation.AnimationListener mPlaceHolderMoveToOtherColumnAnimListener = new AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
            // do nothing
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            // do nothing
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // 动画结束后，把占位符移动到目标列中的位置
            final LinearLayout layout = getColumnAt(mDragInfo.col);
            layout.post(new Runnable() {
                @Override
                public void run() {
                    if (isDragging()) {
                        // 可能执行动画的过程中，用户抬起手指，则不用执行以下操作
                        // 先清除所有动画
                        clearAllAnimations(mPlaceHolderParent);
                        
                        // 删除占位符，并添加到对应的新的列的位置
                        // 先删除，后添加
                        mPlaceHolderParent.removeView(mPlaceHolderView);
                        // The target column's children were shifted down with fill-after; clearing
                        // them just before the placeholder is inserted keeps them visually where
                        // they were, because the inserted placeholder now takes that space in the
                        // layout.
                        clearAllAnimations(layout);
                        mPlaceHolderParent = layout;
                        // A row at or past the child count means the append slot, so the
                        // placeholder goes to the end.
                        if (mDragInfo.row >= layout.getChildCount()) {
                            mPlaceHolderParent.addView(mPlaceHolderView);
                        } else {
                            mPlaceHolderParent.addView(mPlaceHolderView, mDragInfo.row);
                        }
                        
                        // 自动滚动到占位符的位置
                        mPlaceHolderParent.post(new Runnable() {
                            
                            @Override
                            public void run() {
                                // Runs after the next layout pass. If the placeholder's bottom is
                                // below the viewport, the view scrolls by the overflow: a bottom
                                // of 1300, scrollY 200 and height 1000 scroll by 100.
                                if (mPlaceHolderView.getBottom() - getScrollY() > getHeight()) {
                                    smoothScrollBy(0, mPlaceHolderView.getBottom() - getScrollY() - getHeight());
                                }
                            }
                        });
                    }
                }
            });
        }
    };
    
    // 同Column移动占位符结束后的回调
    private AnimationListener mPlaceHolderMoveInSingleColumnAnimListener = new AnimationListener() {
        
        @Override
        public void onAnimationStart(Animation animation) {
            // do nothing
        }
        
        @Override
        public void onAnimationRepeat(Animation animation) {
            // do nothing
        }
        
        @Override
        public void onAnimationEnd(Animation animation) {
            // The target index is captured when the animation ends; the removal and reinsertion
            // wait for the posted runnable.
            final int targetIndex = mDragInfo.row;
            
            mPlaceHolderParent.post(new Runnable() {
                @Override
                public void run() {
                    if (isDragging()) {
                        // 可能执行动画的过程中，用户抬起手指，则不用执行以下操作
                        // 先清除所有动画
                        clearAllAnimations(mPlaceHolderParent);
                        // 删除占位符，并添加到对应的新的列的位置
                        // 先删除，后添加
                        mPlaceHolderParent.removeView(mPlaceHolderView);
                        // 根据位置添加
                        if (targetIndex < mPlaceHolderParent.getChildCount()) {
                            mPlaceHolderParent.addView(mPlaceHolderView, targetIndex);
                        } else {
                            mPlaceHolderParent.addView(mPlaceHolderView);
                        }
                    }
                }
            });
        }
    };
    
    // 占位符删除动画回调
    private Animation.AnimationListener mRemoveAnimListener = new Animation.AnimationListener() {
        public void onAnimationStart(Animation animation) {
            // do nothing
        }

        public void onAnimationRepeat(Animation animation) {
            // do nothing
        }

        public void onAnimationEnd(Animation animation) {
            // Runs after later items have slid up, to put the placeholder into the dragged item's
            // slot.
            final LinearLayout layout = getColumnAt(mDragInfo.col);

            layout.post(new Runnable() {
                @Override
                public void run() {
                    if (isDragging()) {
                        // 此处需要先清空占位符的动画，
                        clearAllAnimations(mPlaceHolderParent);
                        // Swaps the item for the placeholder at the drag row, then clears the
                        // column's fill-after offsets so the layout alone decides positions.
                        replaceViewWithPlaceHolder(layout, mDragInfo.row);
                        // 清除layout中所有元素的动画
                        clearAllAnimations(mDragInfo.col);
                    }
                }
            });
        }
    };
    
    // 删除动画回调
    private Animation.AnimationListener mDeleteAnimListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
            // do nothing
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            // do nothing
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        	// Deferred with post, then ends the drag as a delete: no reorder is reported and the
        	// item is not put back, but onDidDrop still fires.
        	CascadeSortableScrollView.this.post(new Runnable() {
				
				@Override
				public void run() {
					// 重置drag
		            dragDidEnd(true);
				}
			});
            
            
        }
    };
}
