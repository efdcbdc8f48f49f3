/*
 * Test screen for drawn gestures: an overlay listener stores each finished gesture in mGesture and
 * disables the two test buttons while a stroke is in progress. test1 recognizes the stored gesture
 * with the platform GestureLibrary, and test2 uses FeatureStore built on the same library. Each
 * shows the top name and the elapsed milliseconds. The gesture is saved and restored across
 * instance-state changes, and that also re-enables the buttons.
 */
package com.norteren.mobile.gesture;

import android.app.Activity;
import android.gesture.Gesture;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norteren.goddess.R;
import com.norteren.mobile.browser.controller.GestureManager;

import java.util.ArrayList;
import java.util.Iterator;

public class TestGestureActivity extends Activity {
	/**
	 * Gestures shorter than this are wiped from the overlay's display. mGesture still keeps them
	 * and the buttons are still re-enabled.
	 */
	private static final float LENGTH_THRESHOLD = 120.0f;
	
	private Button test1Button;
    private Button test2Button;
    private TextView resultView;
    private GestureOverlayView overlay;
    
    private Gesture mGesture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.test_gesture);
        
        test1Button = (Button) findViewById(R.id.test1Button);
        test2Button = (Button) findViewById(R.id.test2Button);
        resultView = (TextView) findViewById(R.id.recogGestureTextview);
                
        overlay = (GestureOverlayView) findViewById(R.id.gestures_overlay);
        overlay.addOnGestureListener(new GesturesProcessor());
    }
    
    private class GesturesProcessor implements GestureOverlayView.OnGestureListener {
        public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) {
            test1Button.setEnabled(false);
            test2Button.setEnabled(false);
            // Clearing here means no stale gesture remains while the new one is being drawn.
            mGesture = null;
        }

        public void onGesture(GestureOverlayView overlay, MotionEvent event) {
        }

        public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {
            // The overlay's current gesture replaces the previous one.
            mGesture = overlay.getGesture();
            
            if (mGesture.getLength() < LENGTH_THRESHOLD) overlay.clear(false);

            test1Button.setEnabled(true);
            test2Button.setEnabled(true);
        }

        public void onGestureCancelled(GestureOverlayView overlay, MotionEvent event) {
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        if (mGesture != null) {
            // Gesture is Parcelable, so it can go straight into the Bundle under the key that
            // onRestoreInstanceState reads.
            outState.putParcelable("gesture", mGesture);
        }
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        
        mGesture = savedInstanceState.getParcelable("gesture");
        if (mGesture != null) {
            final GestureOverlayView overlay =
                    (GestureOverlayView) findViewById(R.id.gestures_overlay);
            // Posting to the overlay's queue defers setGesture until after this restore call has
            // returned.
            overlay.post(new Runnable() {
                public void run() {
                    overlay.setGesture(mGesture);
                }
            });

            test1Button.setEnabled(true);
            test2Button.setEnabled(true);        
        }
    }

    /**
     * Times the platform recognizer and logs every prediction. Only the first prediction is shown,
     * and nothing is shown when the list is empty.
     */
    public void test1(View v) {
        final GestureLibrary store = GestureManager.library();
        double t = System.currentTimeMillis();
        ArrayList<Prediction> predictions = store.recognize(mGesture);
        t = System.currentTimeMillis() - t;
        
        for (Iterator<Prediction> it = predictions.iterator(); it.hasNext();) {
        	Prediction pt = it.next();
        	Log.d("dBai", "1->"+pt.name+":"+pt.score);
        }

        if (!predictions.isEmpty()) {
        	resultView.setText(predictions.get(0).name+","+t+"ms");
        }
    }
    
    /**
     * Builds a new FeatureStore for each call and runs it only when FeatureStore.isLine reports
     * false. A null result shows the no-such-gesture message with the elapsed time.
     */
    public void test2(View v) {
        final GestureLibrary store = GestureManager.library();
        final FeatureStore fstore = new FeatureStore(store);
        if(!FeatureStore.isLine(mGesture)){
        	double t = System.currentTimeMillis();
            ArrayList<Prediction2> predictions = fstore.recognize(mGesture);
            t = System.currentTimeMillis() - t;
            
            if (predictions != null) {
            	resultView.setText(predictions.get(0).name+", "+t+"ms");
            } else {
            	resultView.setText("No such Gesture!,"+t+"ms");
            }
        }else{
        	resultView.setText("Not a Gesture!");
        }
    }
    
    public void clearGesture(View v){
    	// Only the overlay's drawing and the result text are reset; mGesture keeps its value.
    	overlay.clear(false);
    	resultView.setText("");
    }
}
