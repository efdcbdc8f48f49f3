/*
 * Adds gesture recognition on top of the framework overlay. Touch events pass through to the base
 * overlay, which records the stroke, while a small ring of recent points feeds an optional
 * tapering tail painted in draw. When a stroke ends or is cancelled and looks like a gesture, a
 * shared runnable is posted after a delay; a new stroke cancels it, otherwise onGesturePerformed
 * asks the gesture manager for a match and hands it to the observer. A handled gesture can be
 * shown in a highlight color, then removed by a second delayed runnable.
 */
package com.norteren.goddess.gesture;

import android.content.Context;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.gesture.GestureUtils;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.norteren.mobile.browser.controller.GestureManager;
import com.norteren.mobile.browser.controller.JKControllers;
import com.norteren.mobile.gesture.GestureUtils2;
import com.norteren.mobile.gesture.Prediction2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ExtGestureOverlayView extends GestureOverlayView implements GestureOverlayView.OnGestureListener {
    @SuppressWarnings("unused")
    private static final String TAG = "ExtGestureOverlayView";
    @SuppressWarnings("unused")
    private static final boolean DEBUG = false;

    /**
     * Longest time in milliseconds after ACTION_DOWN that a stroke may take; checked while moving
     * and again when delayed recognition runs.
     */
    private static final int GESTURE_MAX_TIME_SPAN = 1200;
    /**
     * Number of points a long tail segment is split into by drawGradientLine, which gives ten
     * sub-segments.
     */
    private static final int MAX_DIVIDE_SIZE = 11;
    /**
     * Slots in the tail ring buffer. One slot always stays empty to tell full from empty, so at
     * most five points are held.
     */
    private static final int QUEUE_SIZE = 6;

    private List<PointF> pointerOne;
    private List<PointF> pointerTwo;

    private Paint mPaint = new Paint();
    /**
     * Ring buffer of recent touch points: mPointStart is the oldest slot, mPointEnd the next free
     * one, and equal indexes mean empty.
     */
    private float[] mPointsX = new float[QUEUE_SIZE];
    private float[] mPointsY = new float[QUEUE_SIZE];
    private int mPointStart = 0;
    private int mPointEnd = 0;
    /**
     * Width of the tail segment being drawn. draw resets it to 1 and grows it, and calculateDirty
     * reuses whatever value the last draw left.
     */
    private float mPaintSize = 1;
    private float mPaintInc = 0.8f;
    private int mGestureClearDelay = 1000;
    private long mGestureStartTimeStamp = -1;
    private boolean mShowGestureWhenTriggered = true;
    private boolean mGestureEnabled = true;
    private boolean mDrawTail = false;
    private int mGestureShowColor = 0xFFFFFF00;
    private GestureTriggeredObserver mGestureTriggeredObserver = null;
    /**
     * One runnable reused for every delayed recognition; it carries whichever stroke was stored in
     * it last.
     */
    private PerformedGestureRunnable mPerformGestureRunnable = new PerformedGestureRunnable();
    private int mGesturePerformDelay = 500;
    /**
     * True while a shown gesture waits for mClearRunnable, so ACTION_DOWN knows to cancel that
     * wait and hide the gesture at once.
     */
    private boolean mIsWaitingForClear = false;
    private GestureManager mGestureManager = null;

    /**
     * Ends the highlight from setSuperShowGesture: removes the stroke, makes the gesture color
     * transparent again and installs an empty gesture.
     */
    private Runnable mClearRunnable = new Runnable() {

        @Override
        public void run() {
            clear(false);
            ExtGestureOverlayView.this.setGestureColor(0);
            ExtGestureOverlayView.this.setGesture(new Gesture());
            mIsWaitingForClear = false;
        }
    };

    public interface GestureTriggeredObserver {
        /**
         * Returns whether the observer handled the gesture; only a true result lets the stroke be
         * shown in the highlight color.
         */
        boolean onGestureTriggerd(ExtGestureOverlayView view, NamedGesture gesture);
    }

    public ExtGestureOverlayView(Context context) {
        super(context);
        init();
    }

    public ExtGestureOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExtGestureOverlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Set Gesture Observer, the observer will be send a triggered gesture event if a gesture is recognized
     * 
     * @param obs Gesture Observer
     */
    public void setGestureTriggeredObserver(GestureTriggeredObserver obs) {
        mGestureTriggeredObserver = obs;
    }

    public void setGestureClearDelay(int gestureClearDelay) {
        mGestureClearDelay = gestureClearDelay;
    }

    public void setShowGestureWhenTriggered(boolean show) {
        mShowGestureWhenTriggered = show;
    }

    public void setGestureEnabled(boolean enable) {
        mGestureEnabled = enable;
    }

    public void setGestureTailColor(int color) {
        mPaint.setColor(color);
    }

    public void setGestureShowColor(int color) {
        mGestureShowColor = color;
    }

    public void setDrawTail(boolean drawTail) {
        this.mDrawTail = drawTail;
    }

    /**
     * Builds the area to repaint after a tail point is added. It starts at the point dropped from
     * the queue, or at 0,0 when none was dropped, and grows to cover each queued point. A zero
     * left edge counts as nothing recorded yet, so the first queued point then seeds the
     * rectangle.
     */
    private Rect calculateDirty(int lastx, int lasty) {
        Rect rect = new Rect();
        rect.right = lastx;
        rect.left = lastx;
        rect.bottom = lasty;
        rect.top = lasty;

        for (int i = mPointStart; i != mPointEnd; i = (i + 1) % QUEUE_SIZE) {
            if (rect.left == 0) {
                rect.left = rect.right = (int)mPointsX[i];
                rect.top = rect.bottom = (int)mPointsY[i];
            } else {
                if (mPointsX[i] < rect.left)
                    rect.left = (int)mPointsX[i];
                if (mPointsX[i] > rect.right)
                    rect.right = (int)mPointsX[i];
                if (mPointsY[i] < rect.top)
                    rect.top = (int)mPointsY[i];
                if (mPointsY[i] > rect.bottom)
                    rect.bottom = (int)mPointsY[i];
            }
        }
        // Pads by the stroke width plus the queue size plus one, clamped to the view. After a
        // five-point tail draw mPaintSize is 4.2, so the pad is 4 + 6 + 1 = 11 pixels; edges still
        // at zero are not padded.
        int paintSize = (int)mPaintSize + QUEUE_SIZE;
        if (rect.left != 0)
            rect.left = Math.max(rect.left - paintSize - 1, 0);
        if (rect.top != 0)
            rect.top = Math.max(rect.top - paintSize - 1, 0);
        if (rect.bottom != 0)
            rect.bottom = Math.min(rect.bottom + paintSize + 1, getHeight());
        if (rect.right != 0)
            rect.right = Math.min(rect.right + paintSize + 1, getWidth());

        return rect;
    }

    /**
     * Classifies a two-finger swipe from both pointers' tracks. Each track's direction is its
     * first point minus its last. Its slope is the least-squares fit Σ(dx·dy)/Σ(dx²) around its
     * mean point. Fewer than two points on either track triggers nothing.
     */
    private void recognizeMultiGesture(List<PointF> pointerOne, List<PointF> pointerTwo) {
        if (pointerOne.size() < 2 || pointerTwo.size() < 2)
            return;

        float x1_avg = 0, x2_avg = 0;
        float y1_avg = 0, y2_avg = 0;
        float delta_x1 = pointerOne.get(0).x - pointerOne.get(pointerOne.size() - 1).x;
        float delta_y1 = pointerOne.get(0).y - pointerOne.get(pointerOne.size() - 1).y;

        float delta_x2 = pointerTwo.get(0).x - pointerTwo.get(pointerTwo.size() - 1).x;
        float delta_y2 = pointerTwo.get(0).y - pointerTwo.get(pointerTwo.size() - 1).y;

        for (PointF p : pointerOne) {
            x1_avg += p.x;
            y1_avg += p.y;
        }
        x1_avg /= pointerOne.size();
        y1_avg /= pointerOne.size();

        for (PointF p : pointerTwo) {
            x2_avg += p.x;
            y2_avg += p.y;
        }
        x2_avg /= pointerTwo.size();
        y2_avg /= pointerTwo.size();

        float sigma_x_y_1 = 0, sigma_x_x_1 = 0;
        float sigma_x_y_2 = 0, sigma_x_x_2 = 0;
        for (PointF p : pointerOne) {
            sigma_x_y_1 += (p.x - x1_avg) * (p.y - y1_avg);
            sigma_x_x_1 += (p.x - x1_avg) * (p.x - x1_avg);
        }
        for (PointF p : pointerTwo) {
            sigma_x_y_2 += (p.x - x2_avg) * (p.y - y2_avg);
            sigma_x_x_2 += (p.x - x2_avg) * (p.x - x2_avg);
        }
        float k1 = sigma_x_y_1 / sigma_x_x_1;
        float k2 = sigma_x_y_2 / sigma_x_x_2;
        Log.d("Test", "k1:" + Math.atan(k1) + "k2:" + Math.atan(k2));

        Log.d("Test", "deltaX1:" + delta_x1 + " deltaY1:" + delta_y1 + " deltaX2:" + delta_x2
                + " deltaY2" + delta_y2);
        NamedGesture triggeredGesture;
        // Both tracks flat (slope under 0.4, about 22 degrees) and moving right gives forward; a
        // negative first-minus-last x means x grew. Flat and moving left gives backward.
        if (delta_x1 < 0 && delta_x2 < 0 && Math.abs(k1) < 0.4f && Math.abs(k2) < 0.4f) {
            triggeredGesture = new NamedGesture(DefaultGestures.ACTION_FORWARD, null);
            Log.d("Test", "Right");
        } else if (delta_x1 > 0 && delta_x2 > 0 && Math.abs(k1) < 0.4f && Math.abs(k2) < 0.4f) {
            triggeredGesture = new NamedGesture(DefaultGestures.ACTION_BACKWARD, null);
            Log.d("Test", "Left");
        } else if (delta_y1 > 0 && delta_y2 > 0 && Math.abs(k1) > 1 && Math.abs(k2) > 1) {
            triggeredGesture = new NamedGesture(DefaultGestures.ACTION_TOP, null);
            Log.d("Test", "Up");
        } else if (delta_y1 < 0 && delta_y2 < 0 && Math.abs(k1) > 1 && Math.abs(k2) > 1) {
            triggeredGesture = new NamedGesture(DefaultGestures.ACTION_BOTTOM, null);
            Log.d("Test", "Down");
        } else {
            return;
        }
        mGestureTriggeredObserver.onGestureTriggerd(this, triggeredGesture);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When disabled, the base overlay gets the event untouched and its own return value is
        // used.
        if (!mGestureEnabled) {
            return super.dispatchTouchEvent(ev);
        }

        // Multi-touch, bypass
        if (ev.getPointerCount() > 1 || ev.getPointerId(0) != 0) {
            if (ev.getPointerCount() == 2) {
            }

            // A second finger, or a first pointer whose id is not 0, is still forwarded, but the
            // tail is emptied and the recorded stroke cleared, so that stroke is not kept for
            // recognition.
            super.dispatchTouchEvent(ev);
            mPointEnd = 0;
            mPointStart = 0;
            clear(false);
            return true;
        }

        float x = ev.getX();
        float y = ev.getY();
        int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_MOVE:
            // Move or cancel events arriving more than GESTURE_MAX_TIME_SPAN after ACTION_DOWN
            // still reach the overlay, but the tail and stroke are cleared, so a slow drag is not
            // taken as a gesture.
            if ((System.currentTimeMillis() - mGestureStartTimeStamp) > GESTURE_MAX_TIME_SPAN) {
                super.dispatchTouchEvent(ev);
                mPointEnd = 0;
                mPointStart = 0;
                clear(false);
                return true;
            }

            int lastx = 0;
            int lasty = 0;
            // Queue full (end one slot behind start): drop the oldest point and keep its position,
            // so the dirty rectangle also repaints where it was drawn.
            if (mPointEnd == ((mPointStart + QUEUE_SIZE - 1) % QUEUE_SIZE)) {
                lastx = (int)mPointsX[mPointStart];
                lasty = (int)mPointsY[mPointStart];
                mPointStart = (mPointStart + 1) % QUEUE_SIZE;
            }

            mPointsX[mPointEnd] = x;
            mPointsY[mPointEnd] = y;

            mPointEnd = (mPointEnd + 1) % QUEUE_SIZE;

            if (mDrawTail)
                invalidate(calculateDirty(lastx, lasty));
            break;
        case MotionEvent.ACTION_DOWN:
            mGestureStartTimeStamp = System.currentTimeMillis();
            // A touch during the highlight cancels the scheduled clear and hides the shown gesture
            // at once instead of waiting out the delay.
            if (mIsWaitingForClear) {
                removeCallbacks(mClearRunnable);
                setGestureColor(0x00000000);
                setGesture(new Gesture()); // hide gesture immediately
            }

            // Restart the tail with the down point as its only entry; after the post-increment
            // mPointEnd is 1.
            mPointEnd = 0;
            mPointStart = 0;

            mPointsX[mPointEnd] = x;
            mPointsY[mPointEnd++] = y;
            if (mDrawTail)
                invalidate();
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:
            // Lifting a finger empties the tail, and the full invalidate erases what was drawn.
            mPointEnd = 0;
            mPointStart = 0;
            if (mDrawTail)
                invalidate();
            break;
        default:
            break;
        }
        // Each tracked event also reaches the base overlay, which builds the stroke and calls the
        // listener methods below.
        super.dispatchTouchEvent(ev);
        // the event is always reported as consumed
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    private boolean initialized = false;

    public void init() {
        // Guarded so repeated calls do nothing; each constructor calls it once.
        if (!initialized) {
            mGestureManager = JKControllers.getGestureController();
            addOnGestureListener(this);
            // Both colors are fully transparent, so the framework's own stroke stays invisible
            // while drawing and only the tail or a later highlight shows. With fading off, a
            // stroke stays until cleared here.
            setUncertainGestureColor(0);
            setGestureColor(0);
            setGesture(new Gesture());
            setFadeEnabled(false);
            Paint paint = mPaint;
            paint.setAntiAlias(true);
            paint.setColor(0xFFFFFF00);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(10);
            paint.setDither(true);
            paint.setPathEffect(new PathEffect());

            // Lets draw run for this view so the tail can be painted over its children.
            setWillNotDraw(false);
            pointerOne = new ArrayList<PointF>();
            pointerTwo = new ArrayList<PointF>();

            initialized = true;
        }
    }

    /**
     * Debug helper. It samples the gesture into a 50 by 50 grid and paints each cell opaque white
     * when its sample is positive, opaque black otherwise. The result is written as a PNG to the
     * root of external storage. The do/while(false) lets a null gesture break out.
     */
    private void logGestureSamplePic(Gesture g) {
        do {
            if (g == null) {
                break;
            }

            float[] matchSample = GestureUtils.spatialSampling(g, 50, true);

            int len = matchSample.length;
            float max = 0;// 值最大的点
            float min = 1000;// 值最小的点
            for (int i = 0; i < len; i++) {
                if (matchSample[i] > max)
                    max = matchSample[i];
                if (matchSample[i] < min)
                    min = matchSample[i];
            }
            int[] pixels = new int[len];
            for (int i = 0; i < len; i++) {
                // Scales each sample by the maximum, but only whether the result is positive
                // matters. If every sample is zero, the quotient is NaN, whose intValue is 0, so
                // the cell is black.
                Float tmp = new Float(matchSample[i] * 255 / max);
                int a = 255;
                int r = (tmp.intValue() > 0 ? 255 : 0);
                int g1 = (tmp.intValue() > 0 ? 255 : 0);
                int b = (tmp.intValue() > 0 ? 255 : 0);
                // Packs alpha, red, green and blue into one ARGB int; 255,255,255,255 gives
                // 0xFFFFFFFF and 255,0,0,0 gives 0xFF000000.
                int pix = (((a << 8) + r) << 8) + g1;
                int pixel = (pix << 8) + b;
                pixels[i] = pixel;
            }
            Bitmap bmp = Bitmap.createBitmap(pixels, 50, 50, Bitmap.Config.ARGB_8888);
            FileOutputStream os = null;
            try {
                String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                String name = sdcardPath.concat("/sample.png");
                File file = new File(name);
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                os = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } while (false);
    }

    /**
     * Reached through mPerformGestureRunnable after mGesturePerformDelay. The elapsed time is
     * counted from the last ACTION_DOWN minus the fade offset.
     */
    public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
        // Example: the runnable fires 1,000 ms after ACTION_DOWN and the fade offset is 300 ms, so
        // the span is 700 ms, within the 1,200 ms limit.
        long gesturePerformedTimeSpan = System.currentTimeMillis() - mGestureStartTimeStamp - getFadeOffset();
        if (!mGestureEnabled || gesturePerformedTimeSpan > GESTURE_MAX_TIME_SPAN)
            return;

        // A null prediction means nothing matched, and nothing happens.
        Prediction2 prd = mGestureManager.recognize(gesture);
        if (prd != null) {
            NamedGesture triggeredGesture = new NamedGesture(prd.name, gesture);
            boolean consumed = false;
            // The observer is asked only when one is set and the manager reports this gesture name
            // as enabled; otherwise consumed stays false.
            if (mGestureTriggeredObserver != null && mGestureManager.isGestureEnable(prd.name)) {
                consumed = mGestureTriggeredObserver.onGestureTriggerd(this, triggeredGesture);
            }

            if (mShowGestureWhenTriggered && consumed) {
                setSuperShowGesture(gesture);
            }
        }
    }

    /**
     * Posted so the view changes run on the view's thread. Any pending clear is cancelled first,
     * so the new highlight gets the full mGestureClearDelay.
     */
    private void setSuperShowGesture(Gesture g) {
        post(new Runnable() {

            @Override
            public void run() {
                removeCallbacks(mClearRunnable);
                ExtGestureOverlayView.this.setGestureColor(mGestureShowColor);
                ExtGestureOverlayView.this.setGesture(g);
                mIsWaitingForClear = true;
                postDelayed(mClearRunnable, mGestureClearDelay);
            }
        });
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // Draws the tail from oldest to newest point, starting at width 1 and widening by
        // mPaintInc per segment, so it tapers toward the oldest point; five points give widths 1,
        // 1.8, 2.6 and 3.4.
        if (mDrawTail && mPointStart != mPointEnd) {
            mPaintSize = 1;
            for (int i = (mPointStart + 1) % QUEUE_SIZE; i != mPointEnd; i = (i + 1) % QUEUE_SIZE) {
                // Index of the previous point, with QUEUE_SIZE added so slot 0 wraps to 5 instead
                // of going negative.
                int newI = (i - 1 + QUEUE_SIZE) % QUEUE_SIZE;
                mPaint.setStrokeWidth(mPaintSize);
                // in case we have an exceed draw. It's rather rarely to draw such long tail unless we have a very high
                // speed.
                // But if it happens, we can also make link smooth.
                if (Math.max(Math.abs(mPointsX[newI] - mPointsX[i]),
                        Math.abs(mPointsY[newI] - mPointsY[i])) > 30) {
                    // A jump of more than 30 pixels on either axis is drawn as ten short pieces.
                    // Their width climbs from this segment's width toward the next one's, so the
                    // change in thickness is gradual.
                    drawGradientLine(mPointsX[newI], mPointsY[newI], mPointsX[i], mPointsY[i],
                            canvas, mPaintSize, mPaintInc);
                } else {
                    canvas.drawLine(mPointsX[newI], mPointsY[newI], mPointsX[i], mPointsY[i],
                            mPaint);
                }
                mPaintSize += mPaintInc;
            }
        }
    }

    /**
     * Scratch buffers reused on each drawGradientLine call, so no arrays are allocated while
     * drawing.
     */
    private float[] mDivideX = new float[MAX_DIVIDE_SIZE];
    private float[] mDivideY = new float[MAX_DIVIDE_SIZE];

    private void drawGradientLine(float x1, float y1, float x2, float y2, Canvas c, float paintSize,
            float paintInc) {
        // Splits the line into ten equal steps; from x 0 to 100 the points are 0, 10, …, 90, and
        // the last is set to x2 exactly so rounding leaves no gap. Width grows by paintInc/10 per
        // piece: starting at 1.8 with 0.8, the tenth piece is 2.52.
        float incX = (x2 - x1) / (MAX_DIVIDE_SIZE - 1);
        float incY = (y2 - y1) / (MAX_DIVIDE_SIZE - 1);
        float incPaint = paintInc / (MAX_DIVIDE_SIZE - 1);
        for (int i = 0; i < MAX_DIVIDE_SIZE - 1; ++i) {
            mDivideX[i] = i * incX + x1;
            mDivideY[i] = i * incY + y1;
        }
        mDivideX[MAX_DIVIDE_SIZE - 1] = x2;
        mDivideY[MAX_DIVIDE_SIZE - 1] = y2;
        for (int i = 0; i < MAX_DIVIDE_SIZE - 1; ++i) {
            mPaint.setStrokeWidth(paintSize);
            c.drawLine(mDivideX[i], mDivideY[i], mDivideX[i + 1], mDivideY[i + 1], mPaint);
            paintSize += incPaint;
        }
    }

    private class PerformedGestureRunnable implements Runnable {
        public Gesture gesture = null;

        @Override
        public void run() {
            onGesturePerformed(ExtGestureOverlayView.this, gesture);
        }
    }

    @Override
    public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) {
        // A new stroke starting cancels any recognition still waiting for the previous one.
        removeCallbacks(mPerformGestureRunnable);
    }

    @Override
    public void onGesture(GestureOverlayView overlay, MotionEvent event) {
    }

    @Override
    public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {
        Gesture g = overlay.getGesture();
        // Only strokes GestureUtils2 accepts as possible gestures are queued. Recognition waits
        // mGesturePerformDelay, so a stroke started soon after can cancel it.
        if (g != null && GestureUtils2.isPossibleGesture(g)) {
            mPerformGestureRunnable.gesture = g;
            postDelayed(mPerformGestureRunnable, mGesturePerformDelay);
        }
    }

    @Override
    public void onGestureCancelled(GestureOverlayView overlay, MotionEvent event) {
        Gesture g = overlay.getGesture();
        if (g != null && GestureUtils2.isPossibleGesture(g)) {
            // here may be an accurate gesture. Give it a try.
            // it may be not so accurate gesture, we don't care, just let system judge. 
            mPerformGestureRunnable.gesture = g;
            // Uses the same shared runnable, replacing any stroke it already held.
            postDelayed(mPerformGestureRunnable, mGesturePerformDelay);
        }
    }
}
