/*
 * Integer codes for a task's saved state and for download results; STATE_TASK_FINISHED and
 * MSG_DOWNLOAD_FINISHED share the value 2.
 */
package com.norteren.goddess.download;

public final class DownConstants {
    public final static int STATE_TASK_DOWNLADING = 0;
    public final static int STATE_TASK_NOT_START = 1;
    public final static int STATE_TASK_FINISHED = 2;
    public final static int STATE_TASK_ABORT = 3;

    public final static int MSG_DOWNLOAD_FINISHED = 2;
    public final static int MSG_DOWNLOAD_FAILED = 4;
}
