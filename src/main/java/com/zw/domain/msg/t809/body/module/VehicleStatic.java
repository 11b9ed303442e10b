/*
 * Lombok data holder of eight string vehicle fields; its own toString replaces Lombok's to build
 * the report string, while equals and hashCode still come from Lombok.
 */
package com.zw.domain.msg.t809.body.module;

import java.util.Objects;
import lombok.Data;

/**
 * 车辆静态信息, toString 为上报的 KEY:=VALUE; 串
 */
@Data
public class VehicleStatic {
    private String vin;
    private String vehicleColor;
    private String vehicleType;
    private String transType;
    private String vehicleNationality;
    private String owersId;
    private String owersName;
    private String owersTel;

    @Override
    public String toString() {
        // Objects.toString turns a null field into an empty value, so every key always appears.
        // For example, with only vin set to V1 the result is VIN:=V1;VEHICLE_COLOR:=; and so on,
        // ending in OWERS_TEL:= with no trailing semicolon.
        return "VIN:=" + Objects.toString(vin, "") + ";VEHICLE_COLOR:=" + Objects.toString(vehicleColor, "")
                + ";VEHICLE_TYPE:=" + Objects.toString(vehicleType, "") + ";TRANS_TYPE:=" + Objects.toString(transType, "")
                + ";VEHICLE_NATIONALITY:=" + Objects.toString(vehicleNationality, "")
                + ";OWERS_ID:=" + Objects.toString(owersId, "") + ";OWERS_NAME:=" + Objects.toString(owersName, "")
                + ";OWERS_TEL:=" + Objects.toString(owersTel, "");
    }
}
