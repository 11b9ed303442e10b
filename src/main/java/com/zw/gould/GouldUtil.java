/*
 * Asks a web location service for a position when a report carries cell-tower or Wi-Fi readings.
 * LBS_WifiToPosition collects cells from lbsData and access points from wifisData of a
 * T808GpsInfo. It then builds a GET query on the configured gould.lbs.url and reads back a
 * longitude,latitude string. One HttpClient is shared by all calls. Any failure is logged and ends
 * in an empty or partly filled JSONObject, so callers test for keys instead of catching
 * exceptions.
 */
package com.zw.gould;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zw.domain.device.t808.T808Device;
import com.zw.domain.msg.t808.body.F3.LbsData;
import com.zw.domain.msg.t808.body.F3.WifisData;
import com.zw.domain.msg.t808.body.LBSMsg;
import com.zw.domain.msg.t808.body.T808GpsInfo;
import com.zw.domain.msg.t808.body.WiFiMsg;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 高德智能硬件定位（基站、Wi-Fi）
 */
@Component
public class GouldUtil {
    private static final Logger log = LoggerFactory.getLogger(GouldUtil.class);
    /**
     * Built once so every lookup reuses the same client; this 3-second limit bounds only
     * connection setup, while the request carries its own timeout.
     */
    private static final HttpClient CLIENT = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(3)).build();

    /**
     * Base address that the query is appended to with a leading ?, so it is expected to carry no
     * query of its own.
     */
    @Value("${gould.lbs.url}")
    private String lbsUrl;

    /**
     * 返回 latitude、longitude、locationType（2 基站，3 Wi-Fi），查不到时为空对象
     */
    public JSONObject LBS_WifiToPosition(T808Device device, T808GpsInfo gpsInfo) {
        // Every early exit and the catch return this same object, so callers get an empty object,
        // never null.
        JSONObject result = new JSONObject();
        try {
            // 基站：mcc,mnc,lac,cellid,signal；第一个为接入基站，其余为邻近基站
            List<String> cells = new ArrayList<>();
            // getLbsData() is iterated without a null check; a null list throws, and the catch
            // below turns that into an empty result.
            for (LbsData lbsData : gpsInfo.getLbsData()) {
                if (lbsData.getLbsMsg() != null) {
                    for (LBSMsg cell : lbsData.getLbsMsg()) {
                        // Each cell becomes mcc,mnc,lac,ci,dbm, for example 1,2,30,400,-70.
                        // Insertion order matters, because the first cell collected across all
                        // lbsData entries becomes bts.
                        cells.add(cell.getMCC() + "," + cell.getMNC() + "," + cell.getLAC() + "," + cell.getCI() + "," + cell.getDbm());
                    }
                }
            }
            List<String> macs = new ArrayList<>();
            if (gpsInfo.getWifisData() != null) {
                for (Object o : gpsInfo.getWifisData()) {
                    // Entries may arrive as fastjson objects despite the generic type, so anything
                    // that is not a WifisData is converted through a JSON round trip.
                    WifisData wifis = o instanceof WifisData ? (WifisData) o : JSON.parseObject(JSON.toJSONString(o), WifisData.class);
                    if (wifis.getWiFiMsg() != null) {
                        for (WiFiMsg wifi : wifis.getWiFiMsg()) {
                            // A colon goes after every two characters except at the end, so
                            // a1b2c3d4e5f6 becomes a1:b2:c3:d4:e5:f6. Each entry ends with a comma
                            // after rssi, as in a1:b2:c3:d4:e5:f6,-60, and a null mac throws and
                            // yields an empty result.
                            macs.add(wifi.getMac().replaceAll("(..)(?!$)", "$1:") + "," + wifi.getRssi() + ",");
                        }
                    }
                }
            }
            // With nothing to look up, the HTTP call is skipped entirely.
            if (cells.isEmpty() && macs.isEmpty()) {
                return result;
            }
            // accesstype is 1 when any Wi-Fi entry exists and 0 for cells only; imei carries the
            // device number.
            StringBuilder url = new StringBuilder(lbsUrl).append("?output=json&cdma=0&accesstype=")
                    .append(macs.isEmpty() ? 0 : 1).append("&imei=").append(device.getDeviceNumber());
            if (!cells.isEmpty()) {
                // The first cell goes in bts and the rest, joined with |, go in nearbts. With a
                // single cell, subList(1, 1) is empty, so nearbts is sent with no value.
                url.append("&bts=").append(encode(cells.get(0)))
                        .append("&nearbts=").append(encode(String.join("|", cells.subList(1, cells.size()))));
            }
            if (!macs.isEmpty()) {
                // Values are URL-encoded so the commas, colons and | survive in the query.
                url.append("&macs=").append(encode(String.join("|", macs)));
            }
            // This per-request 3-second limit covers waiting for the response, separately from the
            // client's connect timeout.
            HttpRequest request = HttpRequest.newBuilder(URI.create(url.toString())).timeout(Duration.ofSeconds(3)).build();
            // send blocks the calling thread until a reply arrives or the timeout expires; any
            // network or parse error lands in the catch and leaves result as it is.
            JSONObject reply = JSON.parseObject(CLIENT.send(request, HttpResponse.BodyHandlers.ofString()).body());
            JSONObject res = reply.getJSONObject("result");
            // 成功时 status 为 1，location 为 "经度,纬度"
            if ("1".equals(reply.getString("status")) && res != null && res.getString("location") != null) {
                // Longitude comes first, so 12.5,34.25 gives longitude 12.5 and latitude 34.25.
                String[] location = res.getString("location").split(",");
                result.put("longitude", Double.valueOf(location[0]));
                // A location without a comma fails here after longitude was already put, so the
                // returned result then holds longitude alone.
                result.put("latitude", Double.valueOf(location[1]));
                // The result is 3 whenever any Wi-Fi entry was sent, even if cells were sent too,
                // and 2 otherwise.
                result.put("locationType", macs.isEmpty() ? 2 : 3);
            }
        } catch (Exception e) {
            // Only the message is logged, without the stack trace.
            log.error("基站定位查询异常:" + e.getMessage());
        }
        return result;
    }

    private static String encode(String s) {
        // URLEncoder uses form encoding in UTF-8, so a space becomes + and the comma, colon and |
        // become percent escapes.
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
