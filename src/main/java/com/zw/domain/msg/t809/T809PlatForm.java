/*
 * Bundles one platform's settings with its main-link TCPClientExecutor and the Netty channel of
 * its branch link.
 */
package com.zw.domain.msg.t809;

import com.zw.protocol.server.TCPClientExecutor;
import io.netty.channel.Channel;
import lombok.Data;

/**
 * 上级平台参数与链路
 */
@Data
public class T809PlatForm {
    private T809PlatformParam platformParam;
    private TCPClientExecutor mainClient;
    private Channel branchChannel;
}
