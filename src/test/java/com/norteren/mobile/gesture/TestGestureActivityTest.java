package com.norteren.mobile.gesture;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.norteren.goddess.R;
import com.norteren.goddess.gesture.DefaultGestures;
import com.norteren.goddess.gesture.Strokes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestGestureActivityTest {

    @Test
    public void bothRecognisersNameTheDrawnGesture() throws Exception {
        Strokes.awaitLibrary();
        TestGestureActivity bench = Robolectric.buildActivity(TestGestureActivity.class).setup().get();
        Strokes.draw(bench.findViewById(R.id.gestures_overlay), Strokes.CLOSE);
        TextView result = (TextView) bench.findViewById(R.id.recogGestureTextview);

        bench.findViewById(R.id.test1Button).performClick();
        assertTrue(result.getText().toString(), result.getText().toString().startsWith(DefaultGestures.ACTION_CLOSE + ","));
        bench.findViewById(R.id.test2Button).performClick();
        assertTrue(result.getText().toString(), result.getText().toString().startsWith(DefaultGestures.ACTION_CLOSE + ", "));
    }
}
