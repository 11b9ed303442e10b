/*
 * Divides through BigDecimal with HALF_UP at the given scale: divide(1, 8, 2) is 0.13, and a zero
 * divisor throws ArithmeticException.
 */
package com.zw.protocol.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MathExtend {

    /** 除法，四舍五入保留 scale 位 */
    public static double divide(double v1, double v2, int scale) {
        return BigDecimal.valueOf(v1).divide(BigDecimal.valueOf(v2), scale, RoundingMode.HALF_UP).doubleValue();
    }
}
