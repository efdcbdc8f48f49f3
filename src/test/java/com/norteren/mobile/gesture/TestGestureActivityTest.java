/*
 * Tests the gesture bench. It draws the CLOSE stroke on the overlay and checks the result text
 * that each of the two test buttons writes. It checks that a FeatureStore over an empty library,
 * or over one whose only gesture was removed after the store was built, matches nothing. It also
 * checks that splitGradient_int divides a gradient between the two direction sectors on either
 * side of it.
 */
package com.norteren.mobile.gesture;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.widget.TextView;

import com.norteren.goddess.R;
import com.norteren.goddess.gesture.DefaultGestures;
import com.norteren.goddess.gesture.Strokes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TestGestureActivityTest {

    @Test
    public void bothRecognisersNameTheDrawnGesture() throws Exception {
        Strokes.awaitLibrary();
        TestGestureActivity bench = Robolectric.buildActivity(TestGestureActivity.class).setup().get();
        // The stroke must be on the overlay before either button is clicked, because both buttons
        // recognise what has been drawn there.
        Strokes.draw(bench.findViewById(R.id.gestures_overlay), Strokes.CLOSE);
        TextView result = (TextView) bench.findViewById(R.id.recogGestureTextview);

        bench.findViewById(R.id.test1Button).performClick();
        // The first button's text has to start with the action name and a comma. The text is also
        // passed as the failure message, so a mismatch shows what was written.
        assertTrue(result.getText().toString(), result.getText().toString().startsWith(DefaultGestures.ACTION_CLOSE + ","));
        bench.findViewById(R.id.test2Button).performClick();
        // The second button's text has a space after the comma.
        assertTrue(result.getText().toString(), result.getText().toString().startsWith(DefaultGestures.ACTION_CLOSE + ", "));
    }

    @Test
    @Config(application = android.app.Application.class)
    public void emptyOrEmptiedLibraryMatchesNothing() {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "no_gestures");
        // No load call is made on this library, so it holds no gestures.
        GestureLibrary lib = GestureLibraries.fromFile(file);
        assertNull(new FeatureStore(lib).recognize(Strokes.gesture(Strokes.CLOSE)));

        lib.addGesture(DefaultGestures.ACTION_CLOSE, Strokes.gesture(Strokes.CLOSE));
        FeatureStore store = new FeatureStore(lib);
        // The gesture is removed after the store was built, so the store has to reflect the
        // library as it is when it recognises, not as it was when built.
        lib.removeEntry(DefaultGestures.ACTION_CLOSE);
        assertNull(store.recognize(Strokes.gesture(Strokes.CLOSE)));
    }

    @Test
    @Config(application = android.app.Application.class)
    public void gradientSplitsOntoItsTwoNeighbourDirections() {
        long[] v = new long[8];
        // (3,1) = 2*(1,0) + (1,1): sector 0
        GestureUtils2.splitGradient_int(3, 1, v);
        // The result is fixed-point at 10000 per unit. Direction 0 gets 2 units, which is 20000.
        // Direction 1 gets 1 unit of (1, 1), whose length √2 ≈ 1.4142 gives 14142.
        assertArrayEquals(new long[] {20000, 14142, 0, 0, 0, 0, 0, 0}, v);
        // (-3,-1) = 2*(-1,0) + (-1,-1): sector 4, the same split turned half a circle
        GestureUtils2.splitGradient_int(-3, -1, v);
        assertArrayEquals(new long[] {0, 0, 0, 0, 20000, 14142, 0, 0}, v);
    }
}
