/*
 * Counts down to endTime on a clock view, showing the time left as days, hours, minutes and
 * seconds, and tells a ClockListener when 300 seconds remain and when time is up. Attaching to a
 * window starts a tick that runs on each whole second of uptime and reschedules itself. Detaching
 * sets detached, removes the pending tick and unregisters the settings observer. When the
 * countdown reaches zero, the tick calls onDetachedFromWindow itself to stop. setEndTime and
 * setClockListener need to be called before attaching, since the first tick runs at once and uses
 * both.
 */
package com.torrivel.plus.widget;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.DigitalClock;

import java.util.Calendar;

public class CustomDigitalClock extends DigitalClock {

    Calendar calendar; // 日期实例

    private String timeFormat;
    private Handler handler;
    private Runnable tickRunnable;
    /**
     * Checked first in each tick, so a tick that is still posted after detaching does nothing.
     */
    private boolean detached = false;
    /**
     * Epoch milliseconds; if left at 0, the remaining time is negative and the clock shows
     * 00:00:00.
     */
    private long endTime;
    private ClockListener clockListener;
    private SettingsObserver settingsObserver;



    public CustomDigitalClock(Context context) {
        super(context);
        init(context);
    }

    public CustomDigitalClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        if (calendar == null){
            calendar = Calendar.getInstance();
        }
        settingsObserver = new SettingsObserver();
        updateTimeFormat();
    }
    @Override
    protected void onAttachedToWindow() {
        detached = false;
        super.onAttachedToWindow();
        // Watches every setting under Settings.System, since descendants are included, and
        // refreshes timeFormat on any change, while the view is attached.
        getContext().getContentResolver().registerContentObserver(
                Settings.System.CONTENT_URI, true, settingsObserver);
        handler = new Handler();

        /** 跑秒 **/
        tickRunnable = new Runnable() {
            @Override
            public void run() {
                if (detached) {
                    return;
                }

                long currentTime = System.currentTimeMillis();
                // Compares whole seconds, so onNearEnd fires only on a tick landing in the second
                // exactly 300 s before the end; for example, endTime 1,000,000 ms fires during
                // 700,000 to 700,999 ms.
                if (currentTime/1000 == endTime/1000 - 300){
                    clockListener.onNearEnd();
                }
                // Division truncates toward zero, so anything from -999 to 999 ms left gives 0 and
                // ends the countdown.
                long countShow = (endTime - currentTime)/1000;
                if (countShow == 0 ){
                    setText("00:00:00");
                    // The reschedule below still posts one more tick after this, but that tick
                    // returns at once because detached is now true.
                    onDetachedFromWindow();
                    clockListener.onFinish();
                }else if (countShow < 0){
                    setText("00:00:00");
                }else {
                    setText(formatDuration(countShow));
                }
                invalidate();

                long now = SystemClock.uptimeMillis();
                // Aligns to the next whole second of uptime: now at 12,345 ms gives next at
                // 13,000.
                long next = now + (1000 - now % 1000);
                handler.postAtTime(tickRunnable, next);
            }
        };
        tickRunnable.run();
    }

    /****
     * 将秒数转换为xx天xx小时分钟秒
     * Helper method to format the duration.
     */
    public static String formatDuration(long duration) {
        StringBuffer buff = new StringBuffer();
        // Splits the seconds by 86,400, 3,600 and 60; for example, 90,061 gives 1天01小时01分钟01秒, and
        // the day count is never padded.
        long dd = duration/(60*60*24);
        long hh = duration%(60*60*24)/(60*60);
        long mm = duration%(60*60*24)%(60*60)/60;
        long ss = duration%(60*60*24)%(60*60)%60;
        String dday = String.valueOf(dd);
        String hhour = String.valueOf(hh);
        String mminute = String.valueOf(mm);
        String sd = String.valueOf(ss);
        buff.append(dday);
        buff.append("天");
        if (hhour.length() == 1) {
            // The int 0 plus a String concatenates, prefixing "0" to a single digit.
            hhour = 0 + hhour;
        }
        buff.append(hhour);
        buff.append("小时");
        if (mminute.length() == 1) {
            mminute = 0 + mminute;
        }
        buff.append(mminute);
        buff.append("分钟");
        if (sd.length() == 1) {
            sd = 0 + sd;
        }
        buff.append(sd);
        buff.append("秒");
        return buff.toString();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
        handler.removeCallbacks(tickRunnable);
        getContext().getContentResolver().unregisterContentObserver(settingsObserver);
    }

    public void setEndTime(long endTime){
        this.endTime = endTime;
    }

    private boolean get24HourMode() {
        return DateFormat.is24HourFormat(getContext());
    }

    private void updateTimeFormat() {
        if (get24HourMode()) {
            timeFormat = "k:mm";
        } else {
            timeFormat = "h:mm aa";
        }
    }

    /**
     * Registered only while attached; any change under Settings.System re-reads the 12- or 24-hour
     * setting.
     */
    private class SettingsObserver extends ContentObserver {
        public SettingsObserver() {
            super(new Handler());
        }
        @Override
        public void onChange(boolean selfChange) {
            updateTimeFormat();
        }
    }
    public interface ClockListener{
        void onFinish();
        void onNearEnd();
    }

    public void setClockListener(ClockListener clockListener) {
        this.clockListener = clockListener;
    }
}
