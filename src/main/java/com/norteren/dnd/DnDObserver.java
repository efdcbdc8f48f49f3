/*
 * Callbacks the detector sends to registered observers: Will and Did pairs around the start, each
 * dragging move, hold-hover, cancel and drop, with an End pair wrapping either a cancel or a drop,
 * plus notices for a missing source or target.
 */
package com.norteren.dnd;

import android.view.MotionEvent;

public interface DnDObserver {
	public void onDnDWillStart( DnDDetector detector, MotionEvent ev );
	
	
	public void onDnDDidStart( DnDDetector detector, MotionEvent ev );
	
	
	public void onDnDWillDragging( DnDDetector detector, MotionEvent ev );
	
	
	public void onDnDDidDragging( DnDDetector detector, MotionEvent ev );
	
	
	public void onDnDWillHoldHover( DnDDetector detector, MotionEvent ev );
	
	
	public void onDnDDidHoldHover( DnDDetector detector, MotionEvent ev );
	
	
	public void onDnDWillCancel( DnDDetector detector, MotionEvent ev );
	
	
	public void onDnDDidCancel( DnDDetector detector, MotionEvent ev );
	
	
	public void onDnDWillDrop( DnDDetector detector, MotionEvent ev );
	
	
	public void onDnDDidDrop( DnDDetector detector, MotionEvent ev );
	

	public void onDnDWillEnd( DnDDetector detector, MotionEvent ev );
	
	
	public void onDnDDidEnd( DnDDetector detector, MotionEvent ev );

	
	/**
	 * Sent after a drop that no dropable accepted; not sent when no dropable is registered.
	 */
	public void onDnDNoAvailableTarget( DnDDetector detector, MotionEvent ev );

	
	/**
	 * Sent when the trigger fires but no registered dragable accepts the down event; detection
	 * then stays off until the next down.
	 */
	public void onDnDNoAvailableSource( DnDDetector detector, MotionEvent ev );
}
