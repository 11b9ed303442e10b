/*
 * Rounds HALF_UP through BigDecimal.valueOf, which starts from the shortest decimal text, so 2.345
 * at scale 2 becomes 2.35; NaN or infinity throws NumberFormatException.
 */
package com.zw.protocol.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MathUtil {

    /** 四舍五入保留 scale 位小数 */
    public static Double formatDouble(double value, int scale) {
        return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }

    /** 经纬度保留 6 位小数 */
    public static Double formatLatLonDouble(double value) {
        return formatDouble(value, 6);
    }
}
