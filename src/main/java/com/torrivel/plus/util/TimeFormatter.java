/*
 * Turns a timestamp into a Chinese label relative to the current time. Today shows only HH:mm, and
 * yesterday adds 昨天. Earlier days in the same week show a weekday name, other dates in this year
 * show month and day, and older years add the year.
 */
package com.torrivel.plus.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeFormatter {

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday (1) maps to the first entry.
     */
    static String[] weekNames = new String[]{"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    public static String formatTime(long milliseconds) {

        Calendar now = Calendar.getInstance();

        Calendar old = Calendar.getInstance();
        old.setTimeInMillis(milliseconds);

        String timePart = "";

        // Hours 0-5, 6-11, 12, 13-17 and 18-23 each pick one of the five day-part labels placed
        // into the date patterns.
        int hour = old.get(Calendar.HOUR_OF_DAY);
        if (hour >= 0 && hour < 6) {
            timePart = "凌晨";
        } else if (hour >= 6 && hour < 12) {
            timePart = "早上";
        } else if (hour == 12) {
            timePart = "中午";
        } else if (hour > 12 && hour < 18) {
            timePart = "下午";
        } else if (hour >= 18) {
            timePart = "晚上";
        }

        String formatWithoutYear = "M月d日 " + timePart + "HH:mm";
        String formatWithYear = "yyyy年" + formatWithoutYear;


        if (now.get(Calendar.YEAR) == old.get(Calendar.YEAR)) { // 同年

            if (now.get(Calendar.MONTH) == old.get(Calendar.MONTH)) { // 同月

                // Day difference is taken only within the same month. A timestamp from the last
                // day of the previous month takes the month branch and shows a full date. A future
                // timestamp gives a negative diff and falls to default.
                int diff = now.get(Calendar.DAY_OF_MONTH) - old.get(Calendar.DAY_OF_MONTH);

                switch (diff) {
                    case 0:
                        return formatHourMinute(milliseconds);

                    case 1:
                        return "昨天 " + formatHourMinute(milliseconds);

                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:

                        if (old.get(Calendar.WEEK_OF_MONTH) == now.get(Calendar.WEEK_OF_MONTH)) { // 同一周
                            // The weekday label is used only when both dates share WEEK_OF_MONTH
                            // and the old day is not Sunday; a Sunday two to six days back is
                            // shown as a date.
                            if (old.get(Calendar.DAY_OF_WEEK) != 1) {
                                return weekNames[old.get(Calendar.DAY_OF_WEEK) - 1] + formatHourMinute(milliseconds);
                            } else {
                                return formatMillis(milliseconds, formatWithoutYear);
                            }

                        } else {
                            return formatMillis(milliseconds, formatWithoutYear);
                        }

                    default:
                        return formatMillis(milliseconds, formatWithoutYear);
                }

            } else {
                return formatMillis(milliseconds, formatWithoutYear);
            }

        } else {
            return formatMillisAs(milliseconds, formatWithYear);
        }
    }

    public static String formatHourMinute(long milliseconds) {

        SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("HH:mm");
        return hourMinuteFormat.format(new Date(milliseconds));
    }

    public static String formatMillis(long milliseconds, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(new Date(milliseconds));
    }

    /**
     * Behaves the same as formatMillis; it is used for the pattern that includes the year.
     */
    public static String formatMillisAs(long milliseconds, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(new Date(milliseconds));
    }
}
