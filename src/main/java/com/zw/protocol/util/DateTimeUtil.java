/*
 * Formats a millisecond timestamp as yyMMddHHmmss in the default zone, building a new
 * SimpleDateFormat on every call because that class is not thread-safe.
 */
package com.zw.protocol.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeUtil {

    /** 毫秒时间戳转 yyMMddHHmmss */
    public static String getTimsStampToYYMMddHHmmss(long millis) {
        return new SimpleDateFormat("yyMMddHHmmss").format(new Date(millis));
    }
}
