/*
 * Creates named ControlledThread instances and keeps a static list of threads that add and remove
 * update under one lock.
 */
package com.norteren.goddess.download;

import java.util.ArrayList;
import java.util.List;

/**
 * Registry of the live download threads. getThreadToRun hands back a thread that is not yet
 * started; it adds itself here when it runs and removes itself when it ends.
 */
public class ThreadsMgr {
    private static final List<Thread> mThreads = new ArrayList<Thread>();

    public static Thread getThreadToRun(Runnable r, String name) {
        Thread thread = new ControlledThread(r);
        thread.setName(name);
        return thread;
    }

    public static void addThread(Thread thread) {
        // The list itself is the lock, because ArrayList is not thread-safe and threads add and
        // remove themselves concurrently.
        synchronized (mThreads) {
            mThreads.add(thread);
        }
    }

    public static void removeThread(Thread thread) {
        synchronized (mThreads) {
            mThreads.remove(thread);
        }
    }
}
