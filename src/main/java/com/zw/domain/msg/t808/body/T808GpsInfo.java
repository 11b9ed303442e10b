/*
 * Lombok data holder for one position report: alarm and status as Long words, coordinates and
 * speed as Double, with originalLatitude and originalLongitude kept beside the stored coordinates.
 * Extra readings sit in typed lists that stay null until set, while gpsAttachInfoList starts as an
 * empty fastjson array so entries can be appended without a null check. GouldUtil reads lbsData
 * and wifisData from here when it asks for a fallback position.
 */
package com.zw.domain.msg.t808.body;

import com.alibaba.fastjson.JSONArray;
import com.zw.domain.msg.t808.T808MsgBody;
import com.zw.domain.msg.t808.adas.WarningInfo;
import com.zw.domain.msg.t808.body.F3.*;
import java.util.List;
import lombok.Data;

/** 0x0200 位置信息汇报 */
@Data
public class T808GpsInfo extends T808MsgBody {
    private Long alarm, status;
    private Double latitude, longitude, originalLatitude, originalLongitude, speed;
    private Integer altitude, direction, locationType, airCompStatus, batteryElectricity, swiftNumber;
    private String time, uploadtime, protocolType, terminalVersion, checkProtocolTypes;
    private String alarmSet, pushAlarmSet, allPushAlarmSet;
    private Long durationTime;
    // 附加信息，每项含 gpsAttachInfoID, gpsAttachInfoLen
    private JSONArray gpsAttachInfoList = new JSONArray();
    private WarningInfo driveWarning, unusualDriveWarning;
    private ObdData obd;
    private MileageSeneor mileageSensor;
    private ElectricityCheck electricityCheck;
    /**
     * GouldUtil iterates this list without a null check, so a null list there throws; the
     * exception is caught and that lookup returns an empty result.
     */
    private List<LbsData> lbsData;
    /**
     * GouldUtil checks this for null and converts entries that are not WifisData instances through
     * a JSON round trip.
     */
    private List<WifisData> wifisData;
    private List<WorkHourSensor> workHourSensor;
    private List<CirIoCheckSensor> cirIoCheckData;
    private List<IoSignalData> ioSignalData;
    private List<TemphumiditySensor> temphumiditySensor;
    private List<TemperaureSensor> temperatureSensor;
    private List<ShakeDates> shakeDates;
    private List<LoadInfo> loadInfos;
    private List<OilExpend> oilExpend;
    private List<LiquidMass> liquidMass;
    private List<OilMass> oilMass;
    private List<PositiveNegative> positiveNegative;
    private List<SimCrad> simCrad;
}
