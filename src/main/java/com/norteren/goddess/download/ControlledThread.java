/*
 * Runs a Runnable on its own thread, registering with ThreadsMgr while it runs and recording the
 * start time. An Exception from the Runnable is logged, so removeThread is still reached.
 * getBegTime is null until run starts.
 */
package com.norteren.goddess.download;

import android.text.format.Time;
import android.util.Log;

class ControlledThread extends Thread {
    Runnable toRun;
    Time begTime;

    public ControlledThread(Runnable toRun) {
        this.toRun = toRun;
    }

    @Override
    public void run() {
        ThreadsMgr.addThread(this);
        begTime = new Time();
        begTime.setToNow();

        try {
            toRun.run();
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("Thread", "Thread<" + super.getName() + "> aborted with Exception: " + e.getLocalizedMessage());
        }

        ThreadsMgr.removeThread(this);
    }

    public Time getBegTime() {
        return begTime;
    }
}
