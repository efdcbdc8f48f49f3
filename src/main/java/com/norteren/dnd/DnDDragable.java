package com.norteren.dnd;

import android.view.MotionEvent;

import java.util.List;

/**
 * Implemented by drag sources. Only the source receives onDragging and the drop and cancel
 * callbacks; every registered dragable receives onDraggingStart.
 */
public interface DnDDragable {

	/**
	 * @param detector
	 * @param downEvent
	 * @return
	 * 配置拖拽需要的数据和配置，ex：cursorView
	 */
	public DnDDetector.DraggingConfig getDraggingConfig( DnDDetector detector, MotionEvent downEvent );
	

	/**
	 * @param detector
	 * @param ev
	 * @param dropables
	 * @return
	 * 该事件是否应由这个Dragable触发拖拽
	 */
	public boolean shouldTriggerDraggingByEvent( DnDDetector detector, MotionEvent ev, List<DnDDropable> dropables );


	/**
	 * Called on every registered dragable when a drag starts, not only the source.
	 */
	public void onDraggingStart( DnDDetector detector, MotionEvent ev );


	/**
	 * Called for each move event while dragging; only the source receives it.
	 */
	public void onDragging( DnDDetector detector, MotionEvent ev );


	/**
	 * @param detector
	 * @param ev
	 * @param target
	 * @return
	 * 成功则继续
	 */
	public boolean onDropSuccess( DnDDetector detector, MotionEvent ev, DnDDropable target );


	/**
	 * @param detector
	 * @param ev
	 * @param fromRejected
	 * 没有成功，只是将源恢复成原先的位置
	 */
	public void onDropFailed( DnDDetector detector, MotionEvent ev, boolean fromRejected );


	/**
	 * The event is null when the drag is ended by forceCancel or reset.
	 */
	public void onDragCancel( DnDDetector detector, MotionEvent ev );
}
