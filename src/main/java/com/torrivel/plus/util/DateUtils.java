/*
 * Formats, parses and compares dates with SimpleDateFormat patterns supplied by the caller,
 * building a new formatter on each call. The comparison methods parse both strings and subtract
 * the second from the first. They return -11 when either parse fails.
 */
package com.torrivel.plus.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    public static String formatNow(String pattern) {
        SimpleDateFormat dataFormat = new SimpleDateFormat(pattern);
        return dataFormat.format(new Date());
    }

    /**
     * Moves the current date by days first and then zeroes hour, minute and second. So days = 1
     * gives tomorrow at 00:00:00 in the given pattern, and negative days go back.
     */
    public static String formatDayOffset(String pattern, int days) {

        Calendar calendar = Calendar.getInstance();

        SimpleDateFormat dataFormat = new SimpleDateFormat(pattern);
        calendar.add(Calendar.DAY_OF_YEAR, days);

        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return dataFormat.format(calendar.getTime());
    }

    /**
     * Sets 10:00:00 on today and then adds days, so days = -1 gives yesterday at 10:00:00.
     */
    public static String formatDayOffsetAtTen(String pattern, int days) {

        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.HOUR_OF_DAY, 10);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        SimpleDateFormat dataFormat = new SimpleDateFormat(pattern);
        calendar.add(Calendar.DAY_OF_YEAR, days);
        return dataFormat.format(calendar.getTime());
    }

    /**
     * Returns null when the text does not match the pattern; the error is only logged.
     */
    public static Date parseDate(String pattern, String dateText) {
        SimpleDateFormat dataFormat = new SimpleDateFormat(pattern);
        Date date = null;
        try {
            date = dataFormat.parse(dateText);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    public static int daysBetween(String pattern, String yyyyMMdd1, String yyyyMMdd2) {
        long minusDays = -11;
        try {
            SimpleDateFormat dataFormat = new SimpleDateFormat(pattern);
            Date d1 = dataFormat.parse(yyyyMMdd1);
            Date d2 = dataFormat.parse(yyyyMMdd2);
            long between = d1.getTime() - d2.getTime();
            // Integer division truncates toward zero: a 36-hour gap gives 1 and a -36-hour gap
            // gives -1.
            minusDays = between / (24 * 60 * 60 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (int) minusDays;
    }

    public static int minutesBetween(String pattern, String yyyyMMdd1, String yyyyMMdd2) {
        long minuteCount = -11;
        try {
            SimpleDateFormat dataFormat = new SimpleDateFormat(pattern);
            Date d1 = dataFormat.parse(yyyyMMdd1);
            Date d2 = dataFormat.parse(yyyyMMdd2);
            long between = d1.getTime() - d2.getTime();
            // A gap of 90 seconds gives 1 minute; the remainder is dropped.
            minuteCount = between / (60 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (int) minuteCount;
    }
    public static int secondsBetween(String pattern, String yyyyMMdd1, String yyyyMMdd2) {
        long secondCount = -11;
        try {
            SimpleDateFormat dataFormat = new SimpleDateFormat(pattern);
            Date d1 = dataFormat.parse(yyyyMMdd1);
            Date d2 = dataFormat.parse(yyyyMMdd2);
            long between = d1.getTime() - d2.getTime();
            // A gap of 1500 milliseconds gives 1 second, and the long count is cast to int on
            // return.
            secondCount = between / (1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (int) secondCount;
    }

    /**
     * Returns an empty string when the pattern is invalid, because the exception is caught.
     */
    public static String formatTimestamp(String pattern,long timestamp){
        String result = "";
        try {
            Date date = new Date(timestamp);
            SimpleDateFormat dataFormat = new SimpleDateFormat(pattern);
            result = dataFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }



    /**
     * Splits seconds into days, hours, minutes and seconds and appends only the parts that are not
     * zero. 90061 gives "1天1小时1分钟1秒" and 3600 gives "1小时"; zero or negative input returns an empty
     * string.
     */
    public static String formatSeconds(int seconds) {

        long days = seconds / 86400;
        long hours = (seconds % 86400) / 3600;
        long minutes = (seconds % 3600) / 60;
        long sec = seconds % 60;
        String result = "";
        if (days > 0) {
            result = days + "天";
        }
        if (hours > 0) {
            result += hours + "小时";
        }
        if (minutes > 0) {
            result += minutes + "分钟";
        }
        if (sec > 0) {
            result += sec + "秒";
        }
        return result;
    }

}
