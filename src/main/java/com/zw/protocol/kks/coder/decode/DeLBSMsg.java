/*
 * Decodes a cell-tower (LBS) message into seven LBSInfo entries. The packet carries the time
 * first, then a country code and MNC that are shared by all seven cells. Each cell then has its
 * own area code, cell ID and signal strength. Lead time and language come last.
 */
package com.zw.protocol.kks.coder.decode;

import com.zw.common.DeCoder;
import com.zw.domain.db.LBSInfo;
import com.zw.domain.msg.kks.LBSMsg;
import com.zw.protocol.util.CoderUtil;

import io.netty.buffer.ByteBuf;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DeLBSMsg extends DeCoder {


    private SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss");

    public LBSMsg decode(ByteBuf in, int agreement) throws ParseException {
        LBSMsg lbsMsg = new LBSMsg();
        List<LBSInfo> lbsInfos = new ArrayList<>();
        LBSInfo lbsInfo = new LBSInfo();
        lbsMsg.setTime(getTime_6(in));
        // Any non-zero agreement moves the decoded time forward by 28800000 ms (eight hours) with
        // the same yyMMddHHmmss round-trip. Zero keeps the device time as sent.
        if (agreement != 0) {
            lbsMsg.setTime(format.format(new Date(format.parse(lbsMsg.getTime()).getTime() + 28800000)));
        }

        int countryCode = CoderUtil.getShort(in);
        int mnc = CoderUtil.getByte(in);

        lbsInfo.setCountryCode(countryCode);
        lbsInfo.setMnc(mnc);
        lbsInfo.setAreaCode(CoderUtil.getShort(in));
        lbsInfo.setCellId(CoderUtil.get3Bytes(in));
        lbsInfo.setSignalStrength(CoderUtil.getByte(in));
        lbsInfos.add(lbsInfo);

        // Indices 1 to 6 add six cells after the first, so the list always holds seven entries.
        // The loop reads without checking length, so the packet must contain all seven cells.
        for (int i = 1; i < 7; i++) {
            lbsInfo = new LBSInfo();
            // Country code and MNC are copied from the first read because the packet carries them
            // only once.
            lbsInfo.setCountryCode(countryCode);
            lbsInfo.setMnc(mnc);
            lbsInfo.setAreaCode(CoderUtil.getShort(in));
            lbsInfo.setCellId(CoderUtil.get3Bytes(in));
            lbsInfo.setSignalStrength(CoderUtil.getByte(in));
            lbsInfos.add(lbsInfo);
        }
         lbsMsg.setLbsInfos(lbsInfos);

         lbsMsg.setLeadTime(CoderUtil.getByte(in));
         lbsMsg.setLanguage(CoderUtil.getShort(in));

        return lbsMsg;
    }
}
