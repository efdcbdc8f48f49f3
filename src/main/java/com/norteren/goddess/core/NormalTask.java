/*
 * Does the same timing wrapping as BackTask but logs with a Normal prefix; EventHandler wraps each
 * callback in one of these before posting it.
 */
package com.norteren.goddess.core;

import com.norteren.goddess.JKLog;

public abstract class NormalTask implements Runnable {

	private String name;

	public NormalTask(String name) {
		this.name = name;
	}

	public NormalTask() {
		this.name = this.getClass().getName();
	}

	@Override
	public void run() {
		long t1 = System.currentTimeMillis();
		doRun();
		long t2 = System.currentTimeMillis();

		JKLog.LOGD(String.format("Normal %s cost %d ms", name, (t2 - t1)));
	}

	public abstract void doRun();
}
