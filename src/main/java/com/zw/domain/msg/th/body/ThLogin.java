/*
 * Lombok data holder in which every field, coordinates and speed included, stays a string, so any
 * number parsing is left to the code that reads it.
 */
package com.zw.domain.msg.th.body;

import lombok.Data;

/**
 * TH 文本上报(*...#)的各字段
 */
@Data
public class ThLogin {
    private String oem;
    private String imei;
    private String v1;
    private String gtm;
    private String s;
    private String latitude;
    private String d;
    private String longitude;
    private String g;
    private String speed;
    private String direction;
    private String date;
    private String vehicle_status;
}
