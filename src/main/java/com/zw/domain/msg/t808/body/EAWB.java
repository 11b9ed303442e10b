/*
 * Waybill body made of a length and the raw waybill bytes.
 */
package com.zw.domain.msg.t808.body;

import com.zw.domain.msg.t808.T808MsgBody;
import lombok.Data;

/** 0x0701 电子运单 */
@Data
public class EAWB extends T808MsgBody {
    private Long len;
    private byte[] data;
}
