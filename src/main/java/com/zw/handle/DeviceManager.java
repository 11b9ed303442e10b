/*
 * Keeps online devices in three concurrent maps, by channel, by deviceId and by identification.
 * Binding a device drops its own old channel entry and evicts the channel entry of any other
 * device that held the same ID or identification. Removal goes by channel and uses two-argument
 * removes, so a stale entry never deletes a newer device registered under the same key.
 * getMonitorByNameAndColor scans the devices by ID linearly. The maps are updated one after
 * another, not as one unit.
 */
package com.zw.handle;

import com.zw.domain.MonitorInfo;
import com.zw.domain.device.Device;
import com.zw.domain.device.t808.T808Device;

import io.netty.channel.Channel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Component;

/** 在线终端与通道的绑定 */
@Component
public class DeviceManager {
    /**
     * Reverse index from Netty channel to device; Device.getChannel() is the forward link, and
     * addDevice keeps the two in step.
     */
    private final Map<Channel, Device> byChannel = new ConcurrentHashMap<>();
    private final Map<String, Device> byId = new ConcurrentHashMap<>();
    private final Map<String, Device> byIdentification = new ConcurrentHashMap<>();

    /** 绑定终端到通道（T808 鉴权通过后，GV/KKS/TH 登录时）；同一终端的旧通道不再对应它 */
    public void addDevice(Channel channel, Device device) {
        // On rebinding, the previous channel entry is dropped, but only if that channel still maps
        // to this same device.
        if (device.getChannel() != null) {
            byChannel.remove(device.getChannel(), device);
        }
        device.setChannel(channel);
        byChannel.put(channel, device);
        // Null keys are skipped inside put, so a device without an identification is reachable
        // only by channel and deviceId.
        put(byId, device.getDeviceId(), device);
        put(byIdentification, device.getIdentification(), device);
    }

    public Device getDeviceByChannel(Channel channel) {
        // Returns null when no device is bound to the channel.
        return byChannel.get(channel);
    }

    public Device getDeviceByDeviceId(String deviceId) {
        return byId.get(deviceId);
    }

    public Device getDeviceByIdentification(String identification) {
        return byIdentification.get(identification);
    }

    /** 通道是否已绑定终端 */
    public boolean checkChanel(Channel channel) {
        return byChannel.containsKey(channel);
    }

    public void removeByChannel(Channel channel) {
        // The channel entry goes first, then the ID entries are removed only if they still point
        // at this device, so a device already replaced by a newer login under the same ID stays
        // registered.
        Device device = byChannel.remove(channel);
        if (device != null) {
            remove(byId, device.getDeviceId(), device);
            remove(byIdentification, device.getIdentification(), device);
        }
    }

    /** 在线 T808 终端中按车牌号与车牌颜色找监控对象 */
    public MonitorInfo getMonitorByNameAndColor(String monitorName, String plateColor) {
        // Both arguments must be non-null, since equals is called on them. Only T808Device entries
        // with a MonitorInfo are compared and the first match wins; devices with a null deviceId
        // were never put in byId, so they are never found here.
        for (Device device : byId.values()) {
            if (device instanceof T808Device) {
                MonitorInfo info = ((T808Device) device).getMonitorInfo();
                if (info != null && monitorName.equals(info.getMonitorName()) && plateColor.equals(info.getPlateColor())) {
                    return info;
                }
            }
        }
        return null;
    }

    private void put(Map<String, Device> map, String key, Device device) {
        if (key != null) {
            // When another device held this key, its channel entry is dropped too. For example, a
            // terminal reconnecting as a new Device object on a new channel makes the old object's
            // channel resolve to nothing.
            Device old = map.put(key, device);
            // old != device skips the case where the same object rebinds.
            if (old != null && old != device && old.getChannel() != null) {
                byChannel.remove(old.getChannel(), old);
            }
        }
    }

    private void remove(Map<String, Device> map, String key, Device device) {
        if (key != null) {
            // The two-argument remove deletes the entry only while the key still maps to this
            // device.
            map.remove(key, device);
        }
    }
}
