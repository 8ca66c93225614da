/*
 * Tells whether a Unix timestamp in seconds falls on today's calendar date in the Asia/Shanghai
 * zone, whatever zone the device uses.
 */
package com.eldevik.library.sdk.utils;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtils {
    public static boolean isTimeStampToday(int timeStamp){
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
        // Casting 1000 to long makes the product long, so a value like 1700000000 does not
        // overflow int when turned into milliseconds.
        cal.setTime(new Date(timeStamp * (long)1000));
        Calendar nowCal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
        nowCal.setTime(new Date(System.currentTimeMillis()));
        return cal.get(Calendar.YEAR) == nowCal.get(Calendar.YEAR) &&
               cal.get(Calendar.MONTH) == nowCal.get(Calendar.MONTH) &&
               cal.get(Calendar.DAY_OF_MONTH) == nowCal.get(Calendar.DAY_OF_MONTH);
    }
}
