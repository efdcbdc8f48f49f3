/*
 * Base class for background jobs: run times doRun and logs the name with the elapsed milliseconds,
 * and the no-argument constructor uses the runtime class name.
 */
package com.norteren.goddess.core;

import com.norteren.goddess.JKLog;

public abstract class BackTask implements Runnable {

	private String name;

	public BackTask(String name) {
		this.name = name;
	}

	public BackTask() {
		this.name = this.getClass().getName();
	}

	@Override
	public void run() {
		long t1 = System.currentTimeMillis();
		// If doRun throws, the timing log is skipped.
		doRun();
		long t2 = System.currentTimeMillis();

		JKLog.LOGD(String.format("Back %s cost %d ms", name, (t2 - t1)));
	}

	public abstract void doRun();
}
