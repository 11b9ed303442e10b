/*
 * T808 header fields with Lombok accessors; SubPackageData indexes by packageNO starting at 1.
 */
package com.zw.domain.msg.t808;

import lombok.Data;

/** T808 消息头 */
@Data
public class T808MsgHead {
    private Integer msgID;
    private Integer msgSN;
    private String mobile;
    private Integer bodySize;
    // 总包数，0 为不分包
    private Integer packageSum;
    private Integer packageNO;
}
