/*
 * Holds shared constants: the location-type code for satellite fixes and the GBK charset that
 * CoderUtil uses for 808/809 strings.
 */
package com.zw.protocol.util;

import java.nio.charset.Charset;

public class ConstantUtil {

    /** 定位类型：卫星定位 */
    public static final int LOCATION_TYPE_GPS = 0;

    /** 808/809 字符串编码 */
    public static final Charset T808_STRING_CODE = Charset.forName("GBK");
}
