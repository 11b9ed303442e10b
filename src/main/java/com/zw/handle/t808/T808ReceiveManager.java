package com.zw.handle.t808;

import com.zw.domain.device.Device;
import com.zw.domain.device.t808.T808Device;
import com.zw.handle.DeviceManager;
import com.zw.protocol.util.MsgUtil;

import io.netty.channel.Channel;

import java.util.Arrays;
import java.util.Set;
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

    private final Set<Channel> peerChannels = ConcurrentHashMap.newKeySet();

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

    public void addPeerPlatform(Channel channel) {
        peerChannels.add(channel);
        channel.closeFuture().addListener(f -> peerChannels.remove(channel));
    }

    /** 按手机号找在线终端 */
    public T808Device getDevice(String mobile) {
        Device device = deviceManager.getDeviceByIdentification(mobile);
        return device instanceof T808Device ? (T808Device) device : null;
    }

    private boolean allowed(String ips, Channel channel) {
        return Arrays.asList(StringUtils.split(ips, ", ")).contains(MsgUtil.getIpByChannel(channel));
    }
}
