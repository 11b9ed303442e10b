/*
 * Encodes a media storage body. It writes four GBK strings (FTP address, user name, password, file
 * path), each preceded by a one-byte length, with a two-byte port after the address. A media count
 * follows, then a fixed record for each media entry.
 */
package com.zw.protocol.t808.coder.encode.body;

import com.zw.domain.msg.t808.F3.T9208MediaStorage;
import com.zw.domain.msg.t808.body.MediaInfo;
import com.zw.protocol.t808.coder.encode.T808EnCodeBody;
import com.zw.protocol.util.CoderUtil;
import com.zw.protocol.util.StringUtil;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

public class EnT9208MediaStorage extends T808EnCodeBody {

    T9208MediaStorage ms;

    public EnT9208MediaStorage(T9208MediaStorage mediaStorage) {
        ms = mediaStorage;
    }

    @Override
    public ByteBuf getBuf() {
        ByteBuf body = Unpooled.buffer();
        byte[] ftpUrl = CoderUtil.GBKStringToBytes(ms.getFtpUrl(), 2013);
        // The length prefix is a single byte, so only the low 8 bits of the encoded length are
        // kept.
        body.writeByte(ftpUrl.length);
        body.writeBytes(ftpUrl);

        body.writeShort(ms.getPort());

        byte[] userName = CoderUtil.GBKStringToBytes(ms.getUserName(), 2013);
        body.writeByte(userName.length);
        body.writeBytes(userName);

        byte[] pwd = CoderUtil.GBKStringToBytes(ms.getPwd(), 2013);
        body.writeByte(pwd.length);
        body.writeBytes(pwd);

        byte[] filePath = CoderUtil.GBKStringToBytes(ms.getFilePath(), 2013);
        body.writeByte(filePath.length);
        body.writeBytes(filePath);

        body.writeByte(ms.getMediaCount());
        // The count byte comes from getMediaCount, but the loop walks every element of getMedias,
        // so the two must agree for the body to parse.
        if (ms.getMediaCount() > 0) {
            String mobile = "";
            for (MediaInfo mi : ms.getMedias()) {
                mobile = mi.getSimcardNumber();
                // A 13-character number keeps its last 10 characters behind a "1". For example,
                // "8613812345678" becomes "13812345678" (11 characters), which then goes through
                // the shorter-than-12 branch.
                if (mobile.length() == 13)
                    mobile = "1" + mobile.substring(3);
                // Numbers longer than 12 characters keep their first 12, and shorter ones are
                // passed to StringUtil.substringLast with 12, so the BCD field is built from a
                // 12-character string.
                if (mobile.length() > 12) {
                    mobile = mobile.substring(0, 12);
                }
                if (mobile.length() < 12) {
                    mobile = StringUtil.substringLast(mobile, 12);
                }

                body.writeBytes(CoderUtil.stringToBcd(mobile));////虚拟设备号
                body.writeShort(mi.getAlarmIdent());///报警ID
                body.writeBytes(CoderUtil.stringToBcd(mi.getTime()));///图片文件入库时间
                body.writeByte(mi.getMultiType());///多媒体入库类型
                body.writeByte(mi.getSerialNumber());///通道编号
                body.writeByte(mi.getReserve());///保留
            }
        }
        return body;
    }
}
