/*
 * Takes a gesture drawn on the overlay and matches it against the library through the gesture
 * controller. On a match it returns a NamedGesture carrying the matched name and the drawn strokes
 * under GESTURE_RECOGNIZE_RESULT, then finishes. If no match is found, it shows a toast. The
 * performed flag and failTimer work together: when drawing ends without a performed callback, the
 * timer shows the no-result toast about one second later.
 */
package com.norteren.goddess.gesture;

import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.norteren.goddess.BaseActivity;
import com.norteren.goddess.JKLog;
import com.norteren.goddess.R;
import com.norteren.mobile.browser.controller.GestureManager;
import com.norteren.mobile.browser.controller.JKControllers;
import com.norteren.mobile.gesture.Prediction2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GestureInputActivity extends BaseActivity implements GestureOverlayView.OnGesturePerformedListener {
    /**
     * Intent extra key under which the recognized NamedGesture is returned to the caller.
     */
    public static final String GESTURE_RECOGNIZE_RESULT = "com.norteren.GestureRecognizeResult";
    
    private GestureOverlayView mGestureView;
    private TextView mBackTV;
    private GestureManager mGestureManager;
    private ArrayList<NamedGesture> mCurrentGestures = new ArrayList<NamedGesture> ();

    /**
     * Reset when drawing starts and set by onGesturePerformed; onGesturingEnded reads it to decide
     * whether to start the timer.
     */
    private boolean performed = false;
    /**
     * Runs for 1000 ms with ticks every 500 ms; the ticks do nothing, so the only effect is the
     * toast in onFinish.
     */
    private CountDownTimer failTimer = new CountDownTimer(1000, 500) {

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            Toast.makeText(GestureInputActivity.this, R.string.gesture_recognize_noresult_toast, Toast.LENGTH_SHORT).show();
        }
    };
    private TextView mGestureSettingTV;
    private View.OnClickListener mGestureSettingClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(GestureInputActivity.this, GestureSettingActivity.class);
            startActivity(intent);
        }
    };
    
    /**
     * Builds the list in two parts. User gestures come first, sorted by action, with default names
     * skipped. The defaults follow in the order DefaultGestures gives. Only the first gesture
     * stored under each name is used, and names with no gestures are skipped.
     */
    private void loadGestureFromLib() {
        // 加载当前的
        GestureLibrary lib = GestureManager.library();
        for(String name : lib.getGestureEntries()) {
            ArrayList<Gesture> gestures = lib.getGestures(name);
            if (gestures != null && gestures.size() > 0) {
                // 过滤掉默认手势
                if (DefaultGestures.isDefaultGesture(name)) {
                    continue;
                }
                mCurrentGestures.add(new NamedGesture(name, gestures.get(0)));
            }
        }
        // Collections.sort is stable, so entries with equal actions keep the order in which the
        // library listed them.
        Collections.sort(mCurrentGestures, new Comparator<NamedGesture>() {

            @Override
            public int compare(NamedGesture object1, NamedGesture object2) {
                return object1.getAction().compareTo(object2.getAction());
            }
        });
        // 设置默认手势到最后
        String[] orderedDefaultGestureActions = DefaultGestures.allDefaultActionsInOrder();
        for (String name : orderedDefaultGestureActions) {
            ArrayList<Gesture> gs = lib.getGestures(name);
            if (gs != null && gs.size() > 0) {
                mCurrentGestures.add(new NamedGesture(name, gs.get(0)));
            }
        }
    }

    private void setGestureOverlayWithGesture(Gesture g) {
        final Gesture ges = g;
        if (mGestureView != null) {
            // Posted so the overlay change runs on the view's queue; a null gesture clears the
            // overlay without animation.
            mGestureView.post(new Runnable() {

                @Override
                public void run() {
                    if (ges != null) {
                        mGestureView.setGesture(ges);
                    } else {
                        mGestureView.clear(false);
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        mGestureManager = JKControllers.getGestureController();
        setContentView(R.layout.jk_gesture_input_layout);
        mGestureView = (GestureOverlayView)findViewById(R.id.gesture_overlay);
        mGestureView.addOnGesturePerformedListener(this);
        mGestureView.addOnGesturingListener(new GestureOverlayView.OnGesturingListener() {

                @Override
            public void onGesturingStarted(GestureOverlayView overlay) {
                    performed = false;
                    
            }

                @Override
            public void onGesturingEnded(GestureOverlayView overlay) {
                    // Cancels any earlier countdown first, so only the most recent gesture can
                    // trigger the delayed toast.
                    failTimer.cancel();
                    if (!performed) {
                        failTimer.start();
                    }
            }
        
        });
        mBackTV = (TextView)findViewById(R.id.gesture_input_back);
        mBackTV.setOnClickListener(mBackClickListener);
        mGestureSettingTV = (TextView)findViewById(R.id.gesture_setting);
        mGestureSettingTV.setOnClickListener(mGestureSettingClickListener);
        setJKTitle(R.string.gesture_input_title);
    }

    @Override
    public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
        performed = true;
        // Stops a timer that onGesturingEnded may already have started, so the no-result toast
        // cannot follow a gesture that was handled here.
        failTimer.cancel();
        Prediction2 prd = mGestureManager.recognize(gesture);
        if (prd != null) {
            // Keeps the drawn strokes but takes the name from the prediction, so the caller
            // receives the library name that matched.
            NamedGesture g = new NamedGesture(prd.name, gesture);
            Intent intent = new Intent();
            intent.putExtra(GESTURE_RECOGNIZE_RESULT, g);
            setResult(RESULT_OK, intent);
            JKLog.LOGD(g.getName());
            GestureInputActivity.this.finish();
        } else {
            Toast.makeText(GestureInputActivity.this, R.string.gesture_recognize_noresult_toast, Toast.LENGTH_SHORT).show();
        }
    }
    
}
