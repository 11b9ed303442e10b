/*
 * Looks up terminals by SIM number through VehicleDao, then registers them, checks their auth
 * code, or finds a monitor object by name and plate color. The code that register hands out is the
 * one that authenticate later compares against.
 */
package com.zw.handle;

import com.zw.dao.VehicleDao;
import com.zw.domain.MonitorInfo;
import com.zw.domain.device.t808.T808Device;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/** 终端注册、鉴权与已登记监控对象查询 */
@Component
public class RegisterManager {
    @Autowired
    private VehicleDao vehicleDao;

    /** 按 SIM 卡号注册：返回登记的终端（带鉴权码，没有则生成并保存），未登记返回 null */
    public T808Device register(String sim) {
        // An auth code is made only once. A stored non-empty code is returned unchanged; otherwise
        // the first 8 characters of a random UUID are saved, so a repeated registration gets the
        // same code back.
        T808Device device = vehicleDao.findBySim(sim);
        if (device != null && StringUtils.isEmpty(device.getAuthCode())) {
            device.setAuthCode(UUID.randomUUID().toString().substring(0, 8));
            vehicleDao.updateAuthCode(sim, device.getAuthCode());
        }
        return device;
    }

    /** 鉴权：鉴权码相符返回终端，否则 null */
    public T808Device authenticate(String sim, String authCode) {
        T808Device device = vehicleDao.findBySim(sim);
        // A null or empty authCode never matches, even when the stored code is also empty.
        return device != null && StringUtils.isNotEmpty(authCode) && authCode.equals(device.getAuthCode()) ? device : null;
    }

    public MonitorInfo getRegisteredMonitorByName(String monitorName, Integer plateColor) {
        T808Device device = vehicleDao.findByNameAndColor(monitorName, plateColor);
        return device == null ? null : device.getMonitorInfo();
    }
}
