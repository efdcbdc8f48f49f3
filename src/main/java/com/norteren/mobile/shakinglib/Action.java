/*
 * Tuning values for one kind of shake: threshold, minimum gap and trail-splitting cancel time.
 */
package com.norteren.mobile.shakinglib;

//每个动作特性包括：
//阀值
//动作时间间隔
class Action {
    /*
    *最大合加速度阀值，合加速度大于此值且合加速度在重力加速度上下浮动时判定此点为摇动点
    *此值根据手机实际移动幅度决定，幅度越大阀值越大
    * */
    double threshold;

    /*连续两次摇动的最小间隔，每次摇动若距上一次摇动间隔小于此值则过滤掉此次摇动*/
    long gap;

    /*连续两次摇动的最大间隔，用于切分轨迹，必须大于gap值*/
    long cancelTime;

    public Action(double threshold, long gap) {
        this.threshold = threshold;
        this.gap = gap;
        // The default cancel time is one and a half gaps, truncated, so a gap of 300 gives 450.
        this.cancelTime = (long) (gap * 1.5);
    }

    public Action(double threshold, long gap, long cancelTime) {
        this.threshold = threshold;
        this.gap = gap;
        this.cancelTime = cancelTime;
    }


}
