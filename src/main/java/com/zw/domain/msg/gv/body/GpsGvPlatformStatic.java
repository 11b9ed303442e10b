/*
 * Shared field-name constant for subclasses in the package.
 */
package com.zw.domain.msg.gv.body;

/**
 * 移位平台报文的公共字段名
 */
public class GpsGvPlatformStatic {

    protected static final String uniqueID = "uniqueID";
}
