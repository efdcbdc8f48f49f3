/*
 * A base drop target that joins a DnDDetector in its constructor, both as the dropable and as an
 * observer of the detector's phases. Subclasses must supply shouldTriggerDropByEvent. Every other
 * callback is an empty default, isDragableInterested accepts any dragable and onDrop reports the
 * drop as handled, so a subclass overrides only the steps it reacts to.
 */
package com.norteren.dnd;

import android.view.MotionEvent;

abstract public class DnDSimpleDropable implements DnDDropable, DnDObserver {

    @Override
    public abstract boolean shouldTriggerDropByEvent(DnDDetector detector,
            MotionEvent event, DnDDragable source);

    /**
     * Registration happens in this super constructor, so a subclass's own fields are not yet
     * assigned when the detector first holds the object. The same instance is added twice, once
     * for each role.
     */
    public DnDSimpleDropable(DnDDetector detector) {
        detector.registerDropable(this);
        detector.registerObserver(this);
    }

    @Override
    public boolean isDragableInterested(DnDDragable dragable) {
        // Returning true makes this target a candidate for every dragable.
        return true;
    }

    @Override
    public void onDraggingStart(
            DnDDetector detector, MotionEvent event, DnDDragable source) {
    }

    @Override
    public void onDragging(DnDDetector detector, MotionEvent event) {
    }

    @Override
    public boolean onDrop(
            DnDDetector detector, MotionEvent event,
            DnDDragable source, Object userInfo) {
        // Reports the drop as accepted without acting on it; override to use source and userInfo.
        return true;
    }

    @Override
    public void onDropEnd(
            DnDDetector detector, MotionEvent event, DnDDragable source) {
    }

    @Override
    public void onDragCancel(DnDDetector detector, MotionEvent event) {
    }

    @Override
    public void onDnDWillStart(DnDDetector detector, MotionEvent e) {
    }

    @Override
    public void onDnDDidStart(DnDDetector detector, MotionEvent e) {
    }

    @Override
    public void onDnDWillDragging(DnDDetector detector, MotionEvent e) {
    }

    @Override
    public void onDnDDidDragging(DnDDetector detector, MotionEvent e) {
    }

    @Override
    public void onDnDWillHoldHover(DnDDetector detector, MotionEvent e) {
    }

    @Override
    public void onDnDDidHoldHover(DnDDetector detector, MotionEvent e) {
    }

    @Override
    public void onDnDWillDrop(DnDDetector detector, MotionEvent e) {
    }

    @Override
    public void onDnDDidDrop(DnDDetector detector, MotionEvent e) {
    }

    @Override
    public void onDnDWillCancel(DnDDetector detector, MotionEvent e) {
    }

    @Override
    public void onDnDDidCancel(DnDDetector detector, MotionEvent e) {
    }

    @Override
    public void onDnDWillEnd(DnDDetector detector, MotionEvent e) {
    }

    @Override
    public void onDnDDidEnd(DnDDetector detector, MotionEvent e) {
    }

    @Override
    public void onDnDNoAvailableSource(DnDDetector detector, MotionEvent e) {
    }

    @Override
    public void onDnDNoAvailableTarget(DnDDetector detector, MotionEvent e) {
    }

}
