/*
 * Reads the superior-platform settings and their subscribed vehicles from the schema tables, and
 * writes back link status and verify code.
 */
package com.zw.dao;

import com.zw.domain.msg.t809.T809PlatformParam;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * T809 上级平台设置与平台订阅车辆
 */
@Component
public class T809SettingDao {
    @Autowired
    private JdbcTemplate jdbcTemplate;

    public List<T809PlatformParam> getPlatFromAll() {
        // BeanPropertyRowMapper maps snake_case columns to camelCase properties, e.g. main_status
        // to mainStatus.
        List<T809PlatformParam> list = jdbcTemplate.query("SELECT * FROM t809_platform", new BeanPropertyRowMapper<>(T809PlatformParam.class));
        // 载入时链路均未建立: 状态从0开始, 否则上次未清的主链路状态会让登录被跳过
        list.forEach(p -> { p.setMainStatus(0); p.setBranchStatus(0); });
        return list;
    }

    /**
     * 每行含 setting_id(平台设置id) 与 simcard_number(终端标识)
     */
    public List<Map<String, Object>> getPlatToVechicleAll() {
        // Returns one map per row, so a setting appears once for each vehicle it subscribes.
        return jdbcTemplate.queryForList("SELECT setting_id, simcard_number FROM t809_platform_vehicle");
    }

    /**
     * 更新链路状态与校验码
     */
    public void updateStatus(T809PlatformParam param) {
        // Matches by id only; an id with no row changes nothing.
        jdbcTemplate.update("UPDATE t809_platform SET main_status = ?, branch_status = ?, verify_code = ? WHERE id = ?",
                param.getMainStatus(), param.getBranchStatus(), param.getVerifyCode(), param.getId());
    }
}
