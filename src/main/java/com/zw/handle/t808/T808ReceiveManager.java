/*
 * Decides whether a channel's IP belongs to an allowed peer or superior platform, and tracks
 * terminals that reach the gateway only through a peer. A lookup by mobile number prefers a
 * directly connected terminal, then one relayed through a peer. getRelayedDevice loads a relayed
 * terminal from the vehicle table the first time it is seen and binds it to the peer's channel.
 * addPeerPlatform drops those entries when that channel closes.
 */
package com.zw.handle.t808;

import com.zw.dao.VehicleDao;
import com.zw.domain.device.Device;
import com.zw.domain.device.t808.T808Device;
import com.zw.handle.DeviceManager;
import com.zw.protocol.util.MsgUtil;

import io.netty.channel.Channel;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/** 同级平台、上级平台转发的 T808 数据：按 IP 准入 */
@Component
public class T808ReceiveManager {
    private static T808ReceiveManager instance;

    @Value("${t808.peer.ips}")
    private String peerIps;
    @Value("${t808.superior.ips}")
    private String superiorIps;
    @Autowired
    private DeviceManager deviceManager;
    @Autowired
    private VehicleDao vehicleDao;

    // 同级平台转发的、未直连本网关的终端：手机号 -> 终端（通道为该平台的通道）
    private final Map<String, T808Device> relayed = new ConcurrentHashMap<>();

    /**
     * The constructor stores the bean in a static field so code outside Spring can reach it
     * through getInstance; until the bean exists, getInstance returns null.
     */
    public T808ReceiveManager() {
        instance = this;
    }

    public static T808ReceiveManager getInstance() {
        return instance;
    }

    /** 通道 IP 是否为准入的同级平台 */
    public boolean checkPeerPlatform(Channel channel) {
        return allowed(peerIps, channel);
    }

    /** 通道 IP 是否为准入的上级平台 */
    public boolean checkSuperiorPlatform(Channel channel) {
        return allowed(superiorIps, channel);
    }

    /** 准入的同级平台连接：断开时清掉经它转发的终端 */
    public void addPeerPlatform(Channel channel) {
        // Channels compare by identity, so only devices bound to this exact channel are removed.
        channel.closeFuture().addListener(f -> relayed.values().removeIf(device -> device.getChannel() == channel));
    }

    /** 按手机号找终端：直连的在线终端，否则同级平台转发的终端 */
    public T808Device getDevice(String mobile) {
        Device device = deviceManager.getDeviceByIdentification(mobile);
        return device instanceof T808Device ? (T808Device) device : relayed.get(mobile);
    }

    /** 同级平台转发的已登记终端：按 SIM 卡号查登记表，应答经该平台的通道发回；未登记返回 null */
    public T808Device getRelayedDevice(String mobile, Channel channel) {
        T808Device device = getDevice(mobile);
        if (device == null) {
            // A terminal found here is cached in relayed, so later calls find it through getDevice
            // without querying again.
            device = vehicleDao.findBySim(mobile);
            if (device != null) {
                device.setChannel(channel);
                relayed.put(mobile, device);
            }
        }
        return device;
    }

    private boolean allowed(String ips, Channel channel) {
        // Each list is split on commas and spaces, and the channel's IP must equal one entry
        // exactly.
        return Arrays.asList(StringUtils.split(ips, ", ")).contains(MsgUtil.getIpByChannel(channel));
    }
}
