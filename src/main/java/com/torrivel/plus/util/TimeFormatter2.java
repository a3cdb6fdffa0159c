/*
 * Counts the calendar days between the two midnights, then picks the label from that count. Twenty
 * minutes apart across midnight (23:50 to 00:10) is still one day: "昨天 23:50".
 */
package com.torrivel.plus.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Time label of the QQ chat: "14:05" today, "昨天 14:05", a weekday within the last week
 * ("星期二 14:05"), "3月8日 14:05" earlier this year and "2019年3月8日 14:05" before that.
 */
public class TimeFormatter2 {

    /**
     * DAY_OF_WEEK runs from Sunday = 1, hence the minus one when indexing.
     */
    static String[] weekNames = new String[]{"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    public static String formatTime(long milliseconds) {
        Calendar now = Calendar.getInstance();
        Calendar old = Calendar.getInstance();
        old.setTimeInMillis(milliseconds);

        // Whole days between the two dates, counted from midnight.
        Calendar today = (Calendar) now.clone();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        Calendar oldDay = (Calendar) old.clone();
        oldDay.set(Calendar.HOUR_OF_DAY, 0);
        oldDay.set(Calendar.MINUTE, 0);
        oldDay.set(Calendar.SECOND, 0);
        oldDay.set(Calendar.MILLISECOND, 0);
        // Rounded, because a day with a clock change lasts 23 or 25 hours: 23/24 = 0.96 becomes 1.
        long days = Math.round((today.getTimeInMillis() - oldDay.getTimeInMillis()) / (24 * 3600 * 1000.0));

        String hourMinute = format(milliseconds, "HH:mm");
        if (days == 0) {
            return hourMinute;
        } else if (days == 1) {
            return "昨天 " + hourMinute;
        } else if (days > 1 && days < 7) {
            return weekNames[old.get(Calendar.DAY_OF_WEEK) - 1] + " " + hourMinute;
        } else if (now.get(Calendar.YEAR) == old.get(Calendar.YEAR)) {
            return format(milliseconds, "M月d日 HH:mm");
        } else {
            return format(milliseconds, "yyyy年M月d日 HH:mm");
        }
    }

    private static String format(long milliseconds, String pattern) {
        // A new formatter on each call, with the default locale and time zone.
        return new SimpleDateFormat(pattern).format(new Date(milliseconds));
    }
}
