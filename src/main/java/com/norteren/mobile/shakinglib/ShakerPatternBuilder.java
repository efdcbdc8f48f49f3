package com.norteren.mobile.shakinglib;

import android.hardware.SensorManager;

import java.util.ArrayList;

/** 用于JK管家的摇一摇识别检测器的动作模式构造器 */

public class ShakerPatternBuilder extends ArrayList<Action> {

    private static final long serialVersionUID = 1L;

	/**
	 * 添加当前摇晃动作
	 * @param strength 摇晃强度  （相对于重力加速度的倍数，例如传值2，意味着加速度（摇晃）是重力加速度的2倍则算作摇晃）
	 * @param gapMs 摇晃间隔，单位毫秒。大于此间隔的两次连续摇晃，才是两个连贯的摇晃，否则将归为一个摇晃。
	 * @return 动作模式构造器本身 （方便链式调用）
	 */
	public ShakerPatternBuilder add(double strength, long gapMs) {
		// The cancel time is 1.5 times the gap, truncated: 1000 gives 1500, and 333 gives 499.
		return add(strength, gapMs, (long) (gapMs * 1.5));
	}

	/**
	 * 添加当前摇晃动作
	 * @param strength 摇晃强度  （相对于重力加速度的倍数，例如传值2，意味着加速度（摇晃）是重力加速度的2倍则算作摇晃）
	 * @param gapMs 摇晃间隔，单位毫秒。大于此间隔的两次连续摇晃，才是两个连贯的摇晃，否则将归为一个摇晃。
	 * @param cancelGapMs 摇晃取消间隔，单位毫秒。超过此值仍没有达到当前摇晃强度，则取消识别。默认为gapMs的1.5倍。
	 * @return 动作模式构造器本身 （方便链式调用）
	 */
	public ShakerPatternBuilder add(double strength, long gapMs, long cancelGapMs) {
		// The threshold is stored squared so Shaker can compare squared magnitudes. Strength 2
		// gives 4·g², about 384.7, and a negative strength gives the same value as its positive.
		add(new Action(
				strength * strength * SensorManager.GRAVITY_EARTH * SensorManager.GRAVITY_EARTH,
				gapMs,
				cancelGapMs));
		return this;
	}

	/**
	 * 添加当前摇晃动作 （默认摇晃间隔为1秒）
	 * @param strength 摇晃强度  （相对于重力加速度的倍数，例如传值2，意味着加速度（摇晃）是重力加速度的2倍则算作摇晃）
	 * @return 动作模式构造器本对象  （方便链式调用）
	 */
	public ShakerPatternBuilder add(double strength) {
        return add(strength, 1000 /*ms*/);
    }
}
