/*
 * Wraps Android's CountDownTimer around one remind: ticks are only logged, and when the count
 * reaches zero the remind is handed to the listener set through setCountDownTimerListener. The
 * listener must be set before the timer finishes to be told, and getRemind lets callers tell
 * timers apart.
 */
package com.zalrilin.alarmclock.service;

import android.os.CountDownTimer;

import com.zalrilin.alarmclock.entity.RemindEntity;
import com.zalrilin.alarmclock.util.Logging;

public class UAiCountDownTimer extends CountDownTimer
{
    private RemindEntity mRemind;
    private String name;

    /**
     * remind must not be null, since toString is called on it to build the log name.
     */
    public UAiCountDownTimer(RemindEntity remind, long millisInFuture, long countDownInterval)
    {
        super(millisInFuture, countDownInterval);
        mRemind = remind;
        name = "CountDownTimer" + remind.toString();
    }

    @Override
    public void onTick(long millisUntilFinished)
    {
        Logging.info("wxn", "wxn---onTick" + name);
    }

    @Override
    public void onFinish()
    {
        Logging.info("wxn", "wxn---onFinish");
        if (mCountDownTimerListener != null)
        {
            mCountDownTimerListener.onCountDownTimerFinish(mRemind);
        }
    }

    public RemindEntity getRemind()
    {
        return mRemind;
    }

    private UAiCountDownTimerListener mCountDownTimerListener;

    public void setCountDownTimerListener(UAiCountDownTimerListener l)
    {
        mCountDownTimerListener = l;
    }

    public interface UAiCountDownTimerListener
    {
        public void onCountDownTimerFinish(RemindEntity remind);
    }
}
