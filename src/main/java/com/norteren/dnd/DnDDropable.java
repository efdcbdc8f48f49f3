package com.norteren.dnd;

import android.view.MotionEvent;

/////////////////////////////////////////////////////////
//				Interface for dropable
///////////////////////////////////////////////////////// 	
public interface DnDDropable {

	///////////////////////////////////////////////////////////////////////////
	//						events when dragging
	///////////////////////////////////////////////////////////////////////////
	
	
	/**
	 * @param detector
	 * @param ev
	 * @param source
	 * @return
	 * 是否是可接受（某个特定）拖拽的view
	 */
	public boolean shouldTriggerDropByEvent( DnDDetector detector, MotionEvent ev,  DnDDragable source );
	

	/**
	 * @param detector
	 * @param ev
	 * @param dragable
	 * 开始拖拽，并且DnDDropable和DnDDragable可以匹配(ex：领域1 和 领域2)
	 */
	public void onDraggingStart( DnDDetector detector, MotionEvent ev, DnDDragable dragable );
	
	
	/**
	 * @param detector
	 * @param ev
	 * 正在拖拽
	 */
	public void onDragging( DnDDetector detector, MotionEvent ev );
	
	
	/**
	 * @param detector
	 * @param ev
	 * @param source
	 * @param dragData
	 * @return true:drop successful
	 * 		   false: drop failed
	 */
	public boolean onDrop( DnDDetector detector, MotionEvent ev, DnDDragable source, Object dragData );
	

	/**
	 * @param detector
	 * @param ev
	 * 结束拖拽
	 */
	public void onDropEnd( DnDDetector detector, MotionEvent ev, DnDDragable dragable );
	
	
	/**
	 * Called on every interested dropable when a drag is cancelled, after the source's
	 * onDragCancel; the event is null on forceCancel. A dropable whose isDragableInterested
	 * returned false gets no callbacks during that drag, this one included.
	 */
	public void onDragCancel( DnDDetector detector, MotionEvent ev );
	
	
	/**
	 * @param dragable
	 * @return
	 * 是否关心这个拖拽源发起的拖拽
	 */
	public boolean isDragableInterested( DnDDragable dragable );
}
