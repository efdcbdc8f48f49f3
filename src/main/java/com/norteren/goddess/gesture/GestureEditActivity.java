/*
 * Lets the user draw a gesture for a named entry and save it into the shared gesture library.
 * onCreate requires a NamedGesture in the launching intent and fills the name label and the
 * overlay from it. Strokes shorter than the length limit are wiped as soon as they end. done()
 * checks the drawing, rejects a straight line, replaces any stored gesture with the same name and
 * saves the library. Only after a successful save does it return the updated NamedGesture with
 * RESULT_OK and finish.
 */
package com.norteren.goddess.gesture;

import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.norteren.goddess.BaseActivity;
import com.norteren.goddess.R;
import com.norteren.goddess.utils.JKUtils;
import com.norteren.mobile.browser.controller.GestureManager;
import com.norteren.mobile.gesture.FeatureStore;

public class GestureEditActivity extends BaseActivity implements GestureOverlayView.OnGestureListener {
    /**
     * Minimum total stroke length, checked both when a stroke ends and again in isValidGesture.
     */
    private static final float GESTURE_LENGTH_THRESHOLD = 80.0f;
    /**
     * A gesture fails only when its bounding box is smaller than this in both width and height.
     */
    private static final float GESTURE_BOUNDING_BOX_SIZE_THRESHOLD = 70.0f;

    private GestureOverlayView mGestureOverlay = null;
    private TextView mDoneBtn = null;
    private TextView mClearBtn = null;
    private TextView mBackBtn = null;

    private NamedGesture mNamedGesture = null;
    private TextView mGestureNameView = null;

    /**
     * Selects which success toast done() shows; any value other than the create code counts as an
     * edit.
     */
    private int mRequestCode = GestureConstants.GESTURE_CREATE_REQUEST_CODE;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, because requesting a window feature after content is
        // added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.jk_gesture_edit_layout);
        // Runs before any view is bound, so a missing extra aborts creation with a
        // RuntimeException before the layout is used.
        obtainParams();
        View v = findViewById(R.id.root);
        v.setBackgroundDrawable(getResources().getDrawable(R.drawable.jk_home_bg));

        mGestureOverlay = (GestureOverlayView)findViewById(R.id.gesture_overlay);
        mGestureOverlay.addOnGestureListener(this);
        mGestureOverlay.setGestureColor(getResources().getColor(R.color.browser_color));
        mGestureOverlay.setUncertainGestureColor(getResources().getColor(R.color.browser_color));

        mGestureOverlay.setBackgroundDrawable(getResources().getDrawable(R.drawable.jk_gesture_edit_bg));
        mDoneBtn = (TextView)findViewById(R.id.done);
        mDoneBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                done();
            }
        });
        mClearBtn = (TextView)findViewById(R.id.clear);
        mClearBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clear();
            }
        });
        mBackBtn = (TextView)findViewById(R.id.back);
        mBackBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        mGestureNameView = (TextView)findViewById(R.id.gesture_name);
        mGestureNameView.setTextColor(getResources().getColor(R.color.browser_color));

        mRequestCode = getIntent().getIntExtra(GestureConstants.GESTURE_REQUEST_KEY,
                GestureConstants.GESTURE_CREATE_REQUEST_CODE);
        setJKTitle(R.string.gesture_edit_title);
        // Shows the gesture taken from the intent; onRestoreInstanceState runs later and can
        // replace it with the saved copy.
        setNamedGesture(mNamedGesture);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same key as read in onRestoreInstanceState; the NamedGesture must be Parcelable for this
        // to compile.
        outState.putParcelable("NamedGesture", mNamedGesture);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.mNamedGesture = savedInstanceState.getParcelable("NamedGesture");
        if (mNamedGesture != null) {
            this.setNamedGesture(mNamedGesture);
        }
    }

    private void obtainParams() {
        this.mNamedGesture = getIntent().getParcelableExtra(GestureConstants.NAMED_GESTURE_KEY);
        if (mNamedGesture == null) {
            throw new RuntimeException("Params passed to GestureEditActivity is Empty");
        }
    }

    /**
     * Callers pass a non-null g, since its name is read without a check; the overlay is only
     * touched when a gesture exists.
     */
    private void setNamedGesture(NamedGesture g) {
        if (mGestureNameView != null) {
            mGestureNameView.setText(g.getLocaleName(this));
        }
        if (mGestureOverlay != null && g.getGesture() != null) {
            setGestureOverlayWithGesture(g.getGesture());
        }
    }

    private void setGestureOverlayWithGesture(Gesture g) {
        final Gesture ges = g;
        if (mGestureOverlay != null) {
            // Posts setGesture to the overlay's queue, so it runs after onCreate returns instead
            // of during view setup.
            mGestureOverlay.post(new Runnable() {

                @Override
                public void run() {
                    if (ges != null) {
                        mGestureOverlay.setGesture(ges);
                    } else {
                        mGestureOverlay.clear(false);
                    }
                }
            });
        }
    }

    private void clear() {
        mGestureOverlay.clear(false);
    }

    private void done() {
        Gesture g = this.mGestureOverlay.getGesture();
        // isValidGesture repeats the null check; either failure gives the same invalid toast.
        if (g != null && isValidGesture(g)) {
            if (FeatureStore.isLine(g)) {
                JKUtils.toast(R.string.gesture_create_is_simple);
            } else {
                // A null or empty name stops the save, because the library entry is keyed by this
                // name.
                if (mNamedGesture.getName() == null || mNamedGesture.getName().length() == 0) {
                    JKUtils.toast(R.string.gesture_create_empty_name_toast);
                } else {
                    GestureLibrary lib = GestureManager.library();
                    // 更新库
                    if (lib.getGestureEntries().contains(mNamedGesture.getName())) {
                        lib.removeEntry(mNamedGesture.getName());
                    }

                    lib.addGesture(mNamedGesture.getName(), g);
                    if (lib.save()) {
                        // The in-memory NamedGesture and the result are only updated when the
                        // library has been written successfully.
                        mNamedGesture.setGesture(g);

                        Intent result = new Intent();
                        result.putExtra(GestureConstants.NAMED_GESTURE_KEY, mNamedGesture);
                        this.setResult(RESULT_OK, result);

                        if (mRequestCode == GestureConstants.GESTURE_CREATE_REQUEST_CODE) {
                            JKUtils.toast(R.string.gesture_create_ok_toast);
                        } else {
                            JKUtils.toast(R.string.gesture_edit_ok_toast);
                        }
                        finish();
                    } else {
                        JKUtils.toast(R.string.gesture_create_save_fail_toast);
                    }
                }
            }
        } else {
            JKUtils.toast(R.string.gesture_create_invalid_toast);
        }
    }

    /**
     * For example, a stroke of length 120 with a 50x90 box passes, because the height reaches 70.
     * A 50x60 box fails, and any stroke shorter than 80 fails whatever its box.
     */
    private boolean isValidGesture(Gesture g) {
        if (g == null) {
            return false;
        }
        
        if (g.getLength() < GESTURE_LENGTH_THRESHOLD) {
            return false;
        }
        
        RectF r = g.getBoundingBox();
        if (r.width() < GESTURE_BOUNDING_BOX_SIZE_THRESHOLD && r.height() < GESTURE_BOUNDING_BOX_SIZE_THRESHOLD) {
            return false;
        }
        
        return true;
    }

    @Override
    public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) {

    }

    @Override
    public void onGesture(GestureOverlayView overlay, MotionEvent event) {
    }

    @Override
    public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {
        Gesture g = overlay.getGesture();
        // Clears short strokes right away so they are not left on screen for done() to pick up.
        if (g.getLength() < GESTURE_LENGTH_THRESHOLD) {
            overlay.clear(false);
        }
    }

    @Override
    public void onGestureCancelled(GestureOverlayView overlay, MotionEvent event) {

    }

}
