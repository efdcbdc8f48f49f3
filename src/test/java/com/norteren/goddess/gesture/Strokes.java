/*
 * Turns shapes given as corner points into dense point lists, then either plays them on a view as
 * one finger's touch events or builds a one-stroke Gesture from them, so a drawn stroke and a
 * built one share the same coordinates. points feeds both draw and gesture, while idle and
 * awaitLibrary move the Robolectric main looper, whose clock advances only when told. awaitLibrary
 * belongs before any drawing or recognizing, since it resets process state and then waits for the
 * gesture library.
 */
package com.norteren.goddess.gesture;

import static org.robolectric.Shadows.shadowOf;

import android.gesture.Gesture;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.norteren.goddess.BrowserScreen;
import com.norteren.mobile.browser.controller.GestureManager;
import com.norteren.mobile.browser.controller.JKControllers;

import java.util.ArrayList;

/** Test strokes built from points, drawn on a view as touch events or made into a Gesture. */
public final class Strokes {
    /** ">", the bundled Forward gesture's shape. */
    public static final float[][] FORWARD = {{0, 0}, {150, 100}, {0, 200}};
    /** "Z", the bundled Close gesture's shape. */
    public static final float[][] CLOSE = {{0, 0}, {200, 0}, {0, 200}, {200, 200}};
    /** "N", the bundled NewTab gesture's shape. */
    public static final float[][] NEWTAB = {{0, 200}, {0, 0}, {200, 200}, {200, 0}};
    /** "4": like no library entry. */
    public static final float[][] FOUR = {{100, 200}, {100, 0}, {0, 100}, {200, 100}};
    /** A straight stroke. */
    public static final float[][] LINE = {{0, 0}, {200, 180}};

    private Strokes() {
    }

    /** Points every 10 px along the polyline, scaled by 0.9 and moved to (40, 40). */
    private static ArrayList<float[]> points(float[][] shape) {
        ArrayList<float[]> out = new ArrayList<float[]>();
        // Each segment emits its start point but not its end, which is the next segment's start,
        // so every corner appears once.
        for (int i = 0; i + 1 < shape.length; i++) {
            float x0 = shape[i][0], y0 = shape[i][1], x1 = shape[i + 1][0], y1 = shape[i + 1][1];
            // At least one step, so a zero-length segment still emits its start point. For LINE
            // the length is about 269, giving 26 steps.
            int steps = Math.max(1, (int) (Math.hypot(x1 - x0, y1 - y0) / 10));
            for (int s = 0; s < steps; s++) {
                float f = s / (float) steps;
                out.add(new float[] {40 + 0.9f * (x0 + (x1 - x0) * f), 40 + 0.9f * (y0 + (y1 - y0) * f)});
            }
        }
        // The loop never emits the final corner, so it is added here; an empty shape throws at
        // this index. For LINE the list ends with 27 points, the last at (220, 202).
        float[] last = shape[shape.length - 1];
        out.add(new float[] {40 + 0.9f * last[0], 40 + 0.9f * last[1]});
        return out;
    }

    /** Draws the shape with one finger, then lets the overlay's delays run out. */
    public static void draw(View view, float[][] shape) {
        ArrayList<float[]> pts = points(shape);
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < pts.size(); i++) {
            // A shape with a single point sends only ACTION_DOWN, with no ACTION_UP.
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == pts.size() - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Every event shares the down time and they are spaced 10 ms apart.
            MotionEvent e = MotionEvent.obtain(down, down + 10 * i, action, pts.get(i)[0], pts.get(i)[1], 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
        idle(1500);
    }

    public static Gesture gesture(float[][] shape) {
        ArrayList<GesturePoint> gp = new ArrayList<GesturePoint>();
        long t = 0;
        for (float[] p : points(shape)) {
            // Timestamps start at 10 and rise by 10, since t is incremented before it is used.
            gp.add(new GesturePoint(p[0], p[1], t += 10));
        }
        Gesture g = new Gesture();
        g.addStroke(new GestureStroke(gp));
        return g;
    }

    /**
     * Advances the paused main looper's clock by ms and runs each task that falls due along the
     * way.
     */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    /** Starts afresh and waits for the controllers' background start, which loads the gesture library. */
    public static void awaitLibrary() throws InterruptedException {
        BrowserScreen.freshProcess();
        // Polls for about five seconds of real time at most, idling the main looper on each pass
        // so work posted back from the background start can run; on timeout it returns without
        // failing.
        for (int i = 0; i < 500 && (JKControllers.getGestureController() == null
                || GestureManager.library() == null); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
