/*
 * Keeps the last len characters and left-pads with '0': "7" with len 3 gives "007", "12345" gives
 * "345", and null stays null.
 */
package com.zw.protocol.util;

import org.apache.commons.lang3.StringUtils;

public class StringUtil {

    /** 取后 len 位，不足左补 0 */
    public static String substringLast(String s, int len) {
        return StringUtils.right(StringUtils.leftPad(s, len, '0'), len);
    }
}
