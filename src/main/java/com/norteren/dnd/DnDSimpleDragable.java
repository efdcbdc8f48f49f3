/*
 * Abstract adapter that gives every DnDDragable and DnDObserver method an empty or default body,
 * so a subclass only has to decide whether an event starts a drag. It implements DnDObserver as
 * well, but it receives those callbacks only if it is also passed to registerObserver;
 * registerDragable alone does not do that. Its defaults produce a drag with no cursor window and
 * no drag data.
 */
package com.norteren.dnd;

import android.view.MotionEvent;

import java.util.List;

public abstract class DnDSimpleDragable implements DnDDragable, DnDObserver{

	/**
	 * Null makes the detector start the drag with no cursor, no data and zero offsets.
	 */
	@Override
	public DnDDetector.DraggingConfig getDraggingConfig( DnDDetector detector, MotionEvent ev ){
		return null;
	}
	
	
	@Override
	public abstract boolean shouldTriggerDraggingByEvent( DnDDetector detector, MotionEvent ev,  List<DnDDropable> dropables );


	@Override
	public void onDraggingStart( DnDDetector detector, MotionEvent ev ){}


	@Override
	public void onDragging( DnDDetector detector, MotionEvent ev ){}


	/**
	 * The detector does not check this result; overriding it only matters for side effects.
	 */
	@Override
	public boolean onDropSuccess( DnDDetector detector, MotionEvent ev, DnDDropable target ){
		return true;
	}


	@Override
	public void onDropFailed( DnDDetector detector, MotionEvent ev, boolean fromRejected ){}


	@Override
	public void onDragCancel( DnDDetector detector, MotionEvent ev ){}

	
	@Override
	public void onDnDWillStart( DnDDetector detector, MotionEvent ev ){}
	
	
	@Override
	public void onDnDDidStart( DnDDetector detector, MotionEvent ev ){}

	
	@Override
	public void onDnDWillDragging( DnDDetector detector, MotionEvent ev ){}
	
	
	@Override
	public void onDnDDidDragging( DnDDetector detector, MotionEvent ev ){}
	
	
	@Override
	public void onDnDWillHoldHover( DnDDetector detector, MotionEvent ev ){}
	
	
	@Override
	public void onDnDDidHoldHover( DnDDetector detector, MotionEvent ev ){}
	
	
	@Override
	public void onDnDWillDrop( DnDDetector detector, MotionEvent ev ){}
	
	
	@Override
	public void onDnDDidDrop( DnDDetector detector, MotionEvent ev ){}
	
	
	@Override
	public void onDnDWillCancel( DnDDetector detector, MotionEvent ev ){}
	
	
	@Override
	public void onDnDDidCancel( DnDDetector detector, MotionEvent ev ){}
	
	
	@Override
	public void onDnDWillEnd( DnDDetector detector, MotionEvent ev ){}
	
	
	@Override
	public void onDnDDidEnd( DnDDetector detector, MotionEvent ev ){}

	
	@Override
	public void onDnDNoAvailableTarget( DnDDetector detector, MotionEvent ev ){}

	
	@Override
	public void onDnDNoAvailableSource( DnDDetector detector, MotionEvent ev ){}
}
