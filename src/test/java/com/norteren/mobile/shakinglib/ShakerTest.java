/*
 * Tests shake detection in three ways. With the shaking preference on and a text field focused,
 * one strong accelerometer sample in the browser has to start speech recognition. A Shaker with a
 * one-step pattern has to count three strong samples 60 ms apart as a single shake. CubicSpline
 * with both end third derivatives given has to reproduce a cubic exactly. A fake accelerometer is
 * added to Robolectric's sensor manager before anything registers for it.
 */
package com.norteren.mobile.shakinglib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.norteren.goddess.BrowserScreen;
import com.norteren.goddess.JKBrowserActivity;
import com.norteren.goddess.R;
import com.norteren.goddess.gesture.Strokes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class ShakerTest {

    @Test
    public void shakeStartsVoiceInputInAFocusedTextField() throws Exception {
        Strokes.awaitLibrary();
        Context app = RuntimeEnvironment.getApplication();
        // commit writes the value straight away, so the preference is set before the browser reads
        // it at launch.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.key_enable_shaking_preference), true).commit();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer is added before the browser is launched, so a registration for that
        // sensor type finds one.
        shadowOf(sensors).addSensor(accelerometer);

        JKBrowserActivity browser = BrowserScreen.launch(null).get();
        EditText field = new EditText(browser);
        browser.addContentView(field, new ViewGroup.LayoutParams(200, 50));
        field.requestFocus();
        // Focus is also set on the shadow, so the activity's getCurrentFocus returns the field
        // whatever requestFocus did without window focus.
        shadowOf(browser).setCurrentFocus(field);

        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {30f, 5f, 9.8f}).build());
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH,
                shadowOf(browser).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void oneShakeOfSeveralStrongSamplesIsRecognisedOnce() throws Exception {
        Strokes.awaitLibrary();
        Context app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        final int[] recognised = {0};
        // A pattern with one step of 2.5, so one strong sample matches the whole pattern.
        Shaker shaker = new Shaker(app, new ShakerPatternBuilder().add(2.5));
        shaker.addListener(new Shaker.ShakeEventListener() {
            public void shakingRecognized(int id) {
                recognised[0]++;
            }
        });
        // Three strong samples with 60 ms idled between them still have to count as one shake.
        for (int i = 0; i < 3; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[] {30f, 5f, 9.8f}).build());
            Strokes.idle(60);
        }
        assertEquals(1, recognised[0]);
        shaker.close();
    }

    @Test
    @Config(application = android.app.Application.class)
    public void splineWithGivenEndThirdDerivativesRebuildsACubic() {
        // y = x^3 has y''' = 6 at both ends, so the type 3 spline through four of its points is y = x^3
        Vector<Point2D3D> pts = new Vector<Point2D3D>();
        for (int x = 0; x <= 3; x++) {
            // The points are (0, 0), (1, 1), (2, 8) and (3, 27), all on y = x³.
            pts.add(new Point2D3D("p" + x, (double) x, (double) (x * x * x), null, true));
        }
        // Type 3 with end values 6 and 6.
        CubicSpline spline = new CubicSpline(pts, 3, 6, 6);
        // The spline is checked between the given points: 0.5³ = 0.125 and 2.5³ = 15.625, to
        // within 1e-9.
        assertEquals(0.125, spline.calculate(0.5), 1e-9);
        assertEquals(15.625, spline.calculate(2.5), 1e-9);
    }
}
