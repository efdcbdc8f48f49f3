/*
 * Fans each download event out to every callback in the RemoteCallbackList given to the
 * constructor. Each of the four callback methods runs the same loop: take the static lock, call
 * beginBroadcast, invoke the matching method on each client, then call finishBroadcast in a
 * finally block. A RemoteException from one client is printed and the loop moves on to the rest.
 * The object has no binder of its own, since asBinder returns null.
 */
package com.norteren.goddess.download;

import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

/**
 * Broadcasts IDownServiceCallback events to every client in the RemoteCallbackList
 * 
 */
public class ClientsSender implements IDownServiceCallback {
    /**
     * Held by reference, so callbacks registered on this list elsewhere are reached on the next
     * broadcast.
     */
    private RemoteCallbackList<IDownServiceCallback> mClients;
    /**
     * Static, so all ClientsSender instances share it and no two broadcasts overlap;
     * RemoteCallbackList rejects a second beginBroadcast before finishBroadcast.
     */
    private static final Object THREADS_LOCK = new Object();

    public ClientsSender(RemoteCallbackList<IDownServiceCallback> mClients) {
        this.mClients = mClients;
    }

    @Override
    public IBinder asBinder() {
        return null;
    }

    @Override
    public void refreshProgress(int id, int progress, int total) {
        // beginBroadcast and finishBroadcast must always come in pairs, so finishBroadcast sits in
        // finally. A client that throws is skipped, and the others still get the call.
        synchronized (THREADS_LOCK) {
            int N;
            try {
                // N is the count at this moment; a callback registered while the loop runs is
                // reached on the next event.
                N = mClients.beginBroadcast();
                for (int i = 0; i < N; i++) {
                    IDownServiceCallback client = mClients.getBroadcastItem(i);
                    try {
                        client.refreshProgress(id, progress, total);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            } finally {
                mClients.finishBroadcast();
            }
        }

    }

    @Override
    public void refreshState(int id, int state) {
        // Same pattern as refreshProgress, sending the id and the state code.
        synchronized (THREADS_LOCK) {
            int N;
            try {
                N = mClients.beginBroadcast();
                for (int i = 0; i < N; i++) {
                    IDownServiceCallback client = mClients.getBroadcastItem(i);
                    try {
                        client.refreshState(id, state);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            } finally {
                mClients.finishBroadcast();
            }
        }
    }

    @Override
    public void taskFailed(int id, int msg) {
        synchronized (THREADS_LOCK) {
            int N;
            try {
                N = mClients.beginBroadcast();
                for (int i = 0; i < N; i++) {
                    IDownServiceCallback client = mClients.getBroadcastItem(i);
                    try {
                        client.taskFailed(id, msg);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            } finally {
                mClients.finishBroadcast();
            }
        }
    }

    /**
     * Declares RemoteException, yet every per-client one is caught inside the loop, so none
     * reaches the caller.
     */
    @Override
    public void askUserIfRestart(String filename) throws RemoteException {
        synchronized (THREADS_LOCK) {
            int N;
            try {
                N = mClients.beginBroadcast();
                for (int i = 0; i < N; i++) {
                    IDownServiceCallback client = mClients.getBroadcastItem(i);
                    try {
                        client.askUserIfRestart(filename);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            } finally {
                mClients.finishBroadcast();
            }
        }
    }

}
