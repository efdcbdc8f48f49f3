/*
 * Turns accelerometer readings into movement trails. Readings in the rest band either extend a
 * running trail with zero acceleration or, after enough stillness, close it. Other readings have
 * an estimated gravity subtracted and are recorded when their horizontal part is large enough.
 * record integrates each sample into a new Point3D, and finishRecord hands the list to every
 * listener. lastTimestamp and lastStopTimestamp carry this state between readings.
 */
package com.norteren.mobile.shakinglib;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

public class Mover {
    /**
     * Shared by all instances; each init call takes the next value, so ids start at 0.
     */
    private static int instanceCount = 0;//Mover实例计数

    private SensorManager mSensorManager;

    private int mInstanceId;

    private boolean hasGyroscope;

    //重力分量低通滤波系数及当前重力估计值
    final float alpha = 0.8f;
    /**
     * Holds the last raw reading taken at rest; the moving branch blends it with new samples but
     * does not update it.
     */
    final float[] gravity = new float[3];

    // 保存变量值
    private long lastTimestamp;
    /**
     * lastStopTimestamp is the time of the last recorded moving sample and is reset to 0 when a
     * trail ends. lastTimestamp is 0 whenever no trail is running.
     */
    private long lastStopTimestamp;

    private List<Point3D> trail;

    private List<MoveEventListener> mListeners;

    /**
     * 创建Mover，初始化Mover
     * @param context 应用context
     */
    public Mover(Context context) {
        mSensorManager = null;
        mInstanceId = 0;

        hasGyroscope = false;
        lastTimestamp = 0;
        lastStopTimestamp = 0;
        init(context);
    }

    /**
     * Mover初始化
     * @param context 应用context
     */
    public void init(Context context) {
        mSensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        List<Sensor> gyroscopeSensors = mSensorManager.getSensorList(Sensor.TYPE_GYROSCOPE);

        if (gyroscopeSensors != null && gyroscopeSensors.size() != 0) {
            hasGyroscope = true;
        }

        // mSensorListener is built by a field initializer, so it already exists when the
        // constructor calls init. Calling init again registers the listener again and takes a new
        // id.
        mSensorManager.registerListener(mSensorListener,
                mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_GAME);

        mInstanceId = instanceCount++;
    }

    /**
     * 添加事件监听
     * @param listener 监听器
     */
    public void addListener(MoveEventListener listener) {
        if (mListeners == null) {
            mListeners = new ArrayList<MoveEventListener>();
        }
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    public void removeListener(MoveEventListener listener) {
        if (mListeners != null) {
            mListeners.remove(listener);
        }
    }
    /**
     * 获取Mover ID
     * @return id
     */
    public int getId()
    {
        return mInstanceId;
    }

    /**
     * 关闭传感器，删除监听器
     */
    public void close() {
        // Stops readings and drops listeners; a trail in progress is not delivered.
        mSensorManager.unregisterListener(mSensorListener);
        if (mListeners != null) {
            mListeners.clear();
        }
    }

    /**
     * 加速度传感器监听
     */
    private SensorEventListener mSensorListener = new SensorEventListener() {
        /**
         * 作用：监听加速度更改时间，根据加速度数大小判定是否位移，记录位移点
         * @param event
         */
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                //加速度接近重力加速度，判定为静止
                float gravityRate = ((event.values[0] * event.values[0] + event.values[1] * event.values[1] + event.values[2] * event.values[2]) / 96.17039f);
                if (0.8 < gravityRate && gravityRate < 1.2){
                    // Rest continues the trail only while the gap to the last moving sample is at
                    // most 5×10^7 timestamp units. Past that gap, or when no trail has started,
                    // the trail is closed.
                    float elapse_second_from_last_stop = (float)(event.timestamp - lastStopTimestamp) / 10000000;
                    if (lastTimestamp!= 0 && elapse_second_from_last_stop <= 5){
                        // 正在记录且静止时间未超过阈值，以零加速度继续记录
                        for (int i =0 ; i < 3; i++){
                            gravity[i] = event.values[i];
                        }
                        float[] linear_acceleration = {0, 0, 0};
                        record(linear_acceleration, event.timestamp);
                    }else {
                        // 未在记录或静止时间超过阈值，更新重力值并结束本次记录
                        lastStopTimestamp = 0;
                        for (int i =0 ; i < 3; i++){
                            gravity[i] = event.values[i];
                        }
                        finishRecord();
                    }
                }else {
                    //加速度偏离重力加速度，滤波估计重力后求线性加速度，水平分量足够大时记录此时轨迹
                    float[] gravity_temp = {alpha * gravity[0] + (1 - alpha)* event.values[0],
                            alpha * gravity[1] + (1 - alpha)* event.values[1],
                            alpha * gravity[2] + (1 - alpha)* event.values[2]};
                    float[] linear_acceleration = {event.values[0] - gravity_temp[0],
                            event.values[1] - gravity_temp[1],
                            event.values[2] - gravity_temp[2]};
                    float acc_xy = (linear_acceleration[0]*linear_acceleration[0] + linear_acceleration[1]*linear_acceleration[1])/96.17039f;
                    // Only the x-y part is tested, scaled like gravityRate. A sample must exceed
                    // 1.2 to be recorded and to refresh lastStopTimestamp; weaker moving samples
                    // are dropped.
                    if(Math.sqrt(acc_xy) > 1.2){
                        record(linear_acceleration, event.timestamp);
                        lastStopTimestamp = event.timestamp;
                    }
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    /**
     * 记录加速度传感器变化点为轨迹点
     * @param acc
     * @param timestamp
     */
    private void record(float[] acc, long timestamp){
        //未记录点，则记录轨迹第一点，其他情况，轨迹点与上一个点相关，记录下一点
        if (lastTimestamp == 0){
            // Starts a new trail at the origin with zero velocity; move with time 0 keeps that
            // position and only stores acc.
            trail = new ArrayList<Point3D>();
            float[] v = new float[3];
            for(int i =0; i < 3; i++){v[i] = 0;}
            //每次记录为一次新的摇动轨迹
            trail.add(new Point3D(0, 0, 0,v).move(acc, 0));
            lastTimestamp = timestamp;
        }else {
            Point3D last_point = trail.get(trail.size() - 1);
            trail.add(last_point.move(acc, timestamp - lastTimestamp));
            lastTimestamp = timestamp;
        }
    }



    /**
     * 完成摇动轨迹记录
     */
    private void finishRecord(){
        lastTimestamp = 0;
        //通知监听器轨迹记录完成
        if(mListeners != null && trail != null && !trail.isEmpty()) {
            // Every listener gets the same list object, which is cleared right afterwards, so a
            // listener needing the points later must copy them.
            for(MoveEventListener listener : mListeners) {
                listener.onFinishRecord(trail);
            }
            trail.clear();
            trail = null;
        }
    }


    /**
     * 子类实现此接口，用于完成摇动轨迹捕获时工作
     */
    static public interface MoveEventListener {
        public void onFinishRecord(List<Point3D> trail);
    }

    /**
     * 维护一个带速度、加速度三维坐标
     */
    public static class Point3D {
        public float x, y, z;
        float[] v = new float[3];
        float[] acc = new float[3];

        public Point3D(float x, float y, float z, float[] v) {
            this.x = x; this.y = y; this.z = z;
            // Velocity is copied element by element, so the new point does not share the caller's
            // array.
            for (int i=0; i< 3; i++){this.v[i] = v[i];}
        }

        /**
         * 返回下一点坐标
         * @param time 与上一点的时间间隔
         * @return nextPoint 下一点Point3D
         */
        public Point3D move(float[] acc, long time){
            float time_second = (float)((float)time/1e10);
            Point3D nextPoint = new Point3D(x, y, z ,v);
            // Position uses the old velocity and an acceleration changing linearly from this.acc
            // to acc; velocity uses the trapezoid rule. For v=0, an old acc of 0, a new acc of 6
            // and time_second 1, displacement is 1 and the new velocity is 3.
            nextPoint.x = x + getDisplacement(this.acc[0], acc[0], v[0], time_second);
            nextPoint.y = y + getDisplacement(this.acc[1], acc[1], v[1], time_second);
            nextPoint.z = z + getDisplacement(this.acc[2], acc[2], v[2], time_second);

            for (int i =0; i < 3; i++){
                nextPoint.v[i] =  this.v[i] + (this.acc[i] + acc[i])/2*time_second;
                nextPoint.acc[i] = acc[i];
            }
            return nextPoint;
        }
        public float getDisplacement(float acc0, float acc1, float v, float time){
            return  (float) (v*time + 0.5 * acc0 * time * time
                            + 1.0f/6* (acc1 - acc0) * time * time);

        }
    }
}
