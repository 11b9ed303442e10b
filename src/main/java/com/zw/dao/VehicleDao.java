/*
 * Looks up terminal registrations in t808_monitor and updates their auth and audio codes. Both
 * finders go through first. It maps each row twice, once into a T808Device and once into its
 * MonitorInfo, and returns the first match or null.
 */
package com.zw.dao;

import com.zw.domain.MonitorInfo;
import com.zw.domain.device.t808.T808Device;
import com.zw.domain.msg.t808.video.VideoAttribute;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Repository;

/** 监控对象与终端登记表 t808_monitor */
@Repository
public class VehicleDao {
    /**
     * The mappers hold no per-query state, so they are shared across queries; they fill the
     * properties whose names match columns.
     */
    private static final RowMapper<T808Device> DEVICE = new BeanPropertyRowMapper<>(T808Device.class);
    private static final RowMapper<MonitorInfo> MONITOR = new BeanPropertyRowMapper<>(MonitorInfo.class);

    @Autowired
    private JdbcTemplate jdbcTemplate;

    public T808Device findBySim(String sim) {
        return first("SELECT * FROM t808_monitor WHERE simcard_number = ?", sim);
    }

    public T808Device findByNameAndColor(String monitorName, Integer plateColor) {
        return first("SELECT * FROM t808_monitor WHERE monitor_name = ? AND plate_color = ?", monitorName, plateColor);
    }

    public int updateAuthCode(String sim, String authCode) {
        // Returns the number of updated rows, which is 0 when the SIM is not registered.
        return jdbcTemplate.update("UPDATE t808_monitor SET auth_code = ? WHERE simcard_number = ?", authCode, sim);
    }

    public int updateDeviceAudioCode(String deviceId, VideoAttribute attr) {
        return jdbcTemplate.update("UPDATE t808_monitor SET audio_code = ? WHERE device_id = ?", attr.getAudioCodeType(), deviceId);
    }

    private T808Device first(String sql, Object... args) {
        List<T808Device> list = jdbcTemplate.query(sql, (rs, i) -> {
            T808Device device = DEVICE.mapRow(rs, i);
            device.setMonitorInfo(MONITOR.mapRow(rs, i));
            // Identification is set to the SIM number, so lookups by identification match the SIM.
            device.setIdentification(device.getSimcardNumber());
            return device;
        }, args);
        // When several rows match, only the first is returned and the rest are ignored.
        return list.isEmpty() ? null : list.get(0);
    }
}
