/*
 * A do-nothing DnDObserver: every phase callback has an empty body, from the will/did pairs of
 * start, dragging, hold-hover, drop, cancel and end to the no-source and no-target notices. A
 * subclass overrides only the callbacks it cares about instead of implementing the whole
 * interface.
 */
package com.norteren.dnd;

import android.view.MotionEvent;

/**
 * The class is not abstract, so an instance can be registered as it is where an observer is
 * required but no reaction is wanted.
 */
public class DnDSimpleObserver implements DnDObserver {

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
