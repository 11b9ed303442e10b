/*
 * Base for T808 body encoders; protocolVersions must be set before getBuf wherever the layout
 * depends on it.
 */
package com.zw.protocol.t808.coder.encode;

import io.netty.buffer.ByteBuf;
import lombok.Setter;

/** T808 消息体编码基类 */
public abstract class T808EnCodeBody {
    @Setter
    protected Integer protocolVersions;

    public abstract ByteBuf getBuf();
}
