/*
 * Formats the current time with a fresh SimpleDateFormat per call, in the default locale and zone.
 */
package com.example.soundproject.commons;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
    //按格式获取当前时间
    public static String getNowDateTime(String formatStr) {
        SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
        return sdf.format(new Date());
    }
}
