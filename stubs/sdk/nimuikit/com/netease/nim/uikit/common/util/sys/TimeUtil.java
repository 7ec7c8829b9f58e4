/*
 * Stand-in for the NetEase IM UI kit's TimeUtil (the kit is not served; the app's copy took a
 * Context): the time shown in chat lists. Today: "HH:mm"; yesterday: "昨天"; the five days before: the
 * weekday; this year: "M月d日"; before: "yyyy年M月d日". Unless abbreviated, all but today's get " HH:mm"
 * appended.
 */
package com.netease.nim.uikit.common.util.sys;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
    private static final String[] WEEKDAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    public static String getTimeShowString(Context context, long milliseconds, boolean abbreviate) {
        Date date = new Date(milliseconds);
        String clock = new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
        Calendar time = Calendar.getInstance();
        time.setTime(date);
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long dayStart = today.getTimeInMillis();
        long oneDay = 24L * 60 * 60 * 1000;

        String day;
        if (milliseconds >= dayStart && milliseconds < dayStart + oneDay) {
            return clock;
        } else if (milliseconds >= dayStart - oneDay && milliseconds < dayStart) {
            day = "昨天";
        } else if (milliseconds >= dayStart - 6 * oneDay && milliseconds < dayStart) {
            day = WEEKDAYS[time.get(Calendar.DAY_OF_WEEK) - 1];
        } else if (time.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            day = new SimpleDateFormat("M月d日", Locale.CHINA).format(date);
        } else {
            day = new SimpleDateFormat("yyyy年M月d日", Locale.CHINA).format(date);
        }
        return abbreviate ? day : day + " " + clock;
    }
}
