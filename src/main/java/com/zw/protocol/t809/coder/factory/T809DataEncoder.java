/*
 * Turns outgoing T809Message objects into bytes on a Netty channel. It first finds the platform
 * parameters from the channel's address (from MsgUtil.getIpByChannel) and the message's GNSS
 * center id, using the main-link or branch-link lookup chosen by linkType. If no parameters are
 * found, the message is dropped with a warning. Otherwise it picks a body encoder by message ID,
 * turns the body bytes and platform parameters into a frame, and copies that frame into the output
 * buffer. Last, it stamps the platform IP into the message head and forwards the message to
 * WebClientManager.
 */
package com.zw.protocol.t809.coder.factory;

import com.zw.domain.msg.t809.T809Message;
import com.zw.domain.msg.t809.T809PlatformParam;
import com.zw.handle.WebClientManager;
import com.zw.handle.t809.T809Manager;
import com.zw.protocol.t809.coder.encode.T809EnCodeMsg;
import com.zw.protocol.t809.coder.encode.body.EnAgingPwdUpData;
import com.zw.protocol.t809.coder.encode.body.EnBranClose;
import com.zw.protocol.t809.coder.encode.body.EnBranConAck;
import com.zw.protocol.t809.coder.encode.body.EnExchange;
import com.zw.protocol.t809.coder.encode.body.EnLogin;
import com.zw.protocol.t809.coder.encode.body.EnMainBreak;
import com.zw.protocol.t809.coder.encode.body.EnMainLogout;
import com.zw.protocol.t809.coder.encode.body.EnMainVehicleInfo;
import com.zw.protocol.t809.coder.encode.body.EnNobody;
import com.zw.protocol.t809.coder.encode.body.EnTotalSendBreak;
import com.zw.protocol.util.ConverUtil;
import com.zw.protocol.util.MsgUtil;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.EncoderException;
import io.netty.handler.codec.MessageToByteEncoder;
import io.netty.util.ReferenceCountUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 上传平台数据编码 - 下发数据转换成字节
 *
 */
public class T809DataEncoder extends MessageToByteEncoder<Object> {

    /**
     * 构造方法
     *
     * @param msgUtil   封装编码转换
     * @param t809Manager 平台参数管理
     * @param linkType 1主链路2从链路
     */
    public T809DataEncoder(MsgUtil msgUtil, T809Manager t809Manager, Integer linkType) {
        this.msgUtil = msgUtil;
        this.t809Manager = t809Manager;
        this.linkType = linkType;
    }

    private MsgUtil msgUtil;

    private T809Manager t809Manager;

    /**
     * 1 selects the main-link lookup and 2 the branch-link lookup; any other value leaves the
     * platform parameters null, so every message on this encoder is dropped with a warning.
     */
    private Integer linkType;

    private Logger log = LoggerFactory.getLogger(T809DataEncoder.class);

    /**
     * 按消息ID选择编码器，将T809消息编码为字节
     */
    @Override
    protected void encode(ChannelHandlerContext ctx, Object outMsg, ByteBuf buf) {
        try {
            T809Message t809Message = (T809Message) outMsg;
            int msgID = t809Message.getMsgHead().getMsgID();
            T809EnCodeMsg t809EnCodeMsg = null;
            String address = MsgUtil.getIpByChannel(ctx.channel());
            T809PlatformParam t809PlatformParam = null;
            // Only used in the warning text; it changes only when linkType is 2.
            String linkName = "主链路";
            Integer centerId = t809Message.getMsgHead().getMsgGNSSCenterId();
            switch (linkType) {
                case 1:
                    t809PlatformParam = t809Manager.getPlatformParamByMainIp(address, centerId);
                    break;
                case 2:
                    linkName = "从链路";
                    t809PlatformParam = t809Manager.getPlatformParamByBranchIp(address, centerId);
                    break;
                default:
                    break;
            }
            // Returning here writes no bytes for this message and also skips the web notification.
            if (t809PlatformParam == null) {
                log.warn("T809-" + linkName + "编码:[" + address + "],[" + centerId + "]未获取到平台信息");
                return;
            }
            // Worked example: msgID 4866 maps to EnExchange. Only the vehicle-data IDs pass
            // t809PlatformParam into their encoder. Any ID not listed falls to EnNobody, so
            // t809EnCodeMsg is always non-null after this switch.
            switch (msgID) {
                case 4097: // 主链路登录
                    t809EnCodeMsg = new EnLogin(t809Message, t809Manager);
                    break;
                case 4099: // 主链路注销
                    t809EnCodeMsg = new EnMainLogout(t809Message, t809Manager);
                    break;
                case 4103:
                    t809EnCodeMsg = new EnMainBreak(t809Message, t809Manager);
                    break;
                case 4104:
                    t809EnCodeMsg = new EnBranClose(t809Message, t809Manager);
                    break;
                case 4353:
                    t809EnCodeMsg = new EnTotalSendBreak(t809Message, t809Manager);
                    break;
                case 4608:
                case 5120:
                case 5376:
                case 5632:
                case 5890:
                case 6144:
                case 6400:
                case 6656:
                case 6912: // 车辆相关数据上报
                    t809EnCodeMsg = new EnMainVehicleInfo(t809Message, t809Manager, t809PlatformParam);
                    break;
                case 4864:
                case 4866: // 交换消息
                    t809EnCodeMsg = new EnExchange(t809Message, t809Manager);
                    break;
                case 5888:
                    t809EnCodeMsg = new EnAgingPwdUpData(t809Message, t809Manager);
                    break;
                case 36866:
                    t809EnCodeMsg = new EnBranConAck(t809Message, t809Manager);
                    break;
                default:
                    t809EnCodeMsg = new EnNobody(t809Message, t809Manager);
                    break;
            }
            if (t809EnCodeMsg != null) {
                ByteBuf inBuf = t809EnCodeMsg.toBody();
                byte[] body = null;
                // toBody may return null, in which case body stays null and toBuf gets a null
                // body. Otherwise writerIndex bytes are copied, read from the buffer's current
                // reader index.
                if (inBuf != null) {
                    body = new byte[inBuf.writerIndex()];
                    inBuf.readBytes(body);
                }
                // toBuf builds from the body and the platform parameters, and its result goes
                // through toBufMeg to give the bytes written out.
                ByteBuf in = t809EnCodeMsg.toBufMeg(t809EnCodeMsg.toBuf(body, t809PlatformParam));
                log.info("[{}]T809Encode:{}", t809PlatformParam.getCenterId(), ConverUtil.getHexBuf(in));
                // The frame is copied into an array and then into the encoder's buffer, so the
                // frame buffer can be released at the end of this block.
                body = new byte[in.readableBytes()];
                in.readBytes(body);
                buf.writeBytes(body);
                // This is set after the bytes are written, so it only affects the copy sent to the
                // web side.
                t809Message.getMsgHead().setServerIp(t809PlatformParam.getIp());
                WebClientManager.sendCheckT809MsgToWeb(msgUtil.getMsg(t809Message));
                in.release();
                ReferenceCountUtil.release(body);
            }
        } catch (Exception e) {
            // Every exception, including a ClassCastException for a non-T809Message, is logged and
            // fails the write, so no part of this message is sent.
            log.error("T809异常信息处理:" + e.getMessage(), e);
            throw new EncoderException(e);
        }
    }
}
