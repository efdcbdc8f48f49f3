package com.norteren.mobile.shakinglib;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.util.Log;

import com.norteren.goddess.utils.JKUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于JK管家的摇一摇识别检测器。
 * 当采用默认参数时，该检测器具备支持多个实例同时运作和多个监听器同时监听的能力。
 *
 */
public class Shaker {
	/**
	 * 摇晃识别监听器
	 *
	 */
	public static interface ShakeEventListener {
		/**
		 * 当摇晃动作已识别时，抛出此事件
		 * @param id 识别器实例编号，系统按识别器实例的创建顺序自动生成
		 */
		void shakingRecognized(int id);
	}

	private SensorManager mSensorManager = null;
    private List<ShakeEventListener> mListeners;
    /**
     * A value of 0 means no match is in progress and no shake was just recognized. Otherwise it
     * holds the uptime of the last sample above the threshold.
     */
    private long mLastShakeTimestamp = 0;
    private int mInstanceId = 0;
    /**
     * Index of the awaited action; it is reset to 0 once it reaches the pattern size.
     */
    private int mRecognizeStep = 0;
    /**
     * Ids start at 0 and count every init call across all instances.
     */
    private static int instanceCount = 0;

    private List<Action> mActionPattern;
    private SensorEventListener mSensorListener = new SensorEventListener() {
        public void onSensorChanged(SensorEvent event) {
			if (JKUtils.isSimulator()) return;

			if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) return;

            // This squared magnitude is compared with the squared threshold from
            // ShakerPatternBuilder, so no sqrt is needed. Strength 2 gives about 384.7, i.e.
            // roughly 19.6 m/s².
            double sqrAcc = event.values[0] * event.values[0];
            sqrAcc += event.values[1] * event.values[1];
            sqrAcc += event.values[2] * event.values[2];

            // actually need compare with center of gravity (== acceleration due to gravity ~9.8)
            double th = mActionPattern.get(mRecognizeStep).threshold;
            // The threshold of the awaited step applies, so each action can require its own
            // strength.
            if (th < sqrAcc) {  // is shaking
                onShaking();
            } else {    // is not shaking
                onNotShaking();
            }
        }
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * 用启动器初始化一个Shaker实例
     * @param context 启动器
     * @param strength 摇晃强度（相对于重力加速度的倍数，例如传值2，意味着加速度（摇晃）是重力加速度的2倍则算作摇晃）
     */
	public Shaker(Context context, double strength) {
		// In the simulator nothing is initialised. Every other method returns early there too, so
		// the null fields are never read.
		if (JKUtils.isSimulator()) return;

		init(context);
		mActionPattern = new ShakerPatternBuilder().add(strength);
	}

	/**
     * 用启动器初始化一个Shaker实例
     * @param context 启动器
     * @param actionPattern 摇晃识别的规则，可以采用ShakerPatternBuilder类进行动作模式的构造
     */
    public Shaker(Context context, List<Action> actionPattern) {
        if (JKUtils.isSimulator()) return;

        init(context);
        if (actionPattern == null || actionPattern.size() == 0) {
            // The default is one action of strength 2, with a 1000 ms gap and a 1500 ms cancel
            // time.
            mActionPattern = new ShakerPatternBuilder().add(2d, 1000/*ms*/);
        } else {
            mActionPattern = actionPattern;
        }
    }

    /**
     * 初始化Shaker实例
     * @param context 启动器
     */
	public void init(Context context) {
		if (JKUtils.isSimulator()) return;

		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Each call registers the listener again and takes a new id.
        mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        mInstanceId = instanceCount++;
	}

	/**
	 * 设置摇晃识别规则
     * @param actionPattern 摇晃识别规则，可以采用ShakerPatternBuilder类进行构造
	 */
	public void setActionPattern(List<Action> actionPattern) {
	    if (JKUtils.isSimulator()) return;

	    // Reset first so the step index cannot point past the end of the new pattern.
	    mRecognizeStep = 0;
	    mLastShakeTimestamp = 0;
	    if (actionPattern == null || actionPattern.size() == 0) {
            mActionPattern = new ShakerPatternBuilder().add(2d, 1000/*ms*/);
        } else {
            mActionPattern = actionPattern;
        }
	}

	/**
	 * 添加一个摇晃识别回调监听对象
	 * @param listener 监听对象
	 */
	public void addListener(ShakeEventListener listener) {
	    if (JKUtils.isSimulator()) return;

	    if (mListeners == null) {
	        mListeners = new ArrayList<ShakeEventListener>();
	    }

	    // A null listener is ignored. Duplicates are kept and are called once per entry.
	    if (listener != null) {
	        mListeners.add(listener);
	    }
	}

	/**
	 * 删除一个摇晃识别回调监听对象
	 * @param listener 监听对象
	 */
	public void removeListener(ShakeEventListener listener) {
	    if (JKUtils.isSimulator()) return;

	    if (mListeners != null) {
	        mListeners.remove(listener);
	    }
	}

	/**
	 * 获取实例编号
	 * @return 实例编号
	 */
	public int getId() {
		return mInstanceId;
	}

	/**
	 * 关闭当前摇晃识别器实例
	 */
	public void close() {
		if (JKUtils.isSimulator()) return;

		mSensorManager.unregisterListener(mSensorListener);
		if (mListeners != null) {
			mListeners.clear();
		}
	}

	private void onShaking() {
	    if (JKUtils.isSimulator()) return;

	    // TODO 摇晃时间门槛机制有待优化完善
	    long shakeTime = SystemClock.uptimeMillis();
	    Log.d("Shaking", "shaking step " + mRecognizeStep);

	    // The first strong sample of a match advances from step 0. Later ones, also those right
	    // after a recognition, advance only after more than the awaited action's gap.
	    if (mLastShakeTimestamp > 0) {
	        long gap = mActionPattern.get(mRecognizeStep).gap;
            long delta = shakeTime - mLastShakeTimestamp;

            if (delta > gap) {  // suited for next step
                mRecognizeStep ++;
            }
	    } else {
	        mRecognizeStep ++;
	    }

	    // This is updated on every strong sample, so a continuous shake counts once. With gap
	    // 1000, samples at 0, 300 and 600 advance one step, and a sample at 1700 advances another.
	    mLastShakeTimestamp = shakeTime;
	    if (mRecognizeStep >= mActionPattern.size()) {
	        // recognized the pattern, reset; the timestamp stays, so the rest of this shake
	        // counts for no new match
	        mRecognizeStep = 0;
	        // Listeners must not add or remove listeners inside the callback, because the for-each
	        // loop would throw ConcurrentModificationException.
	        if (mListeners != null) {
	            for (ShakeEventListener listener : mListeners) {
	                listener.shakingRecognized(mInstanceId);
	            }
	        }
	    }
	}
	private void onNotShaking() {
	    if (JKUtils.isSimulator()) return;

	    long now = SystemClock.uptimeMillis();
	    if (mLastShakeTimestamp > 0) { // ongoing
	        // The timeout counts from the last strong sample. With cancel 1500 and that sample at
	        // 600, any weak sample after 2100 resets the match.
	        long cancelTime = mActionPattern.get(mRecognizeStep).cancelTime;
            long delta = now - mLastShakeTimestamp;

            if (delta > cancelTime) {   // timeout - cancel
                mLastShakeTimestamp = 0;
                mRecognizeStep = 0;
            }
	    }
	}
}
