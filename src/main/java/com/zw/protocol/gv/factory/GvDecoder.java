/*
 * Turns raw device frames on a Netty channel into JSON messages, one per report. decode copies
 * each inbound chunk into a reusable pooled buffer and asks GpsGvDeviceUtil to check it. It then
 * splits the checked text on '+' and puts every report into its own pooled buffer. onDecode parses
 * that buffer with the same GpsGvDeviceUtil instance and normalises the header. A switch on the
 * header picks a coder class, and its JSON is tagged with a numeric msgID. Decoded messages go
 * downstream through out, the report text is also sent to WebSocketManager when the device passes
 * its check, and the per-channel buffer goes back to the pool in handlerRemoved0.
 */
package com.zw.protocol.gv.factory;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zw.domain.msg.gv.body.GpsGvDeviceUtil;
import com.zw.handle.WebSocketManager;
import com.zw.protocol.gv.coder.decoder.AbnormalConsumptionAlarmRESP;
import com.zw.protocol.gv.coder.decoder.BootEventRESP;
import com.zw.protocol.gv.coder.decoder.CANBUSDeviceConfigurationRESP;
import com.zw.protocol.gv.coder.decoder.CommonACK;
import com.zw.protocol.gv.coder.decoder.ContinuousModeReportingRESP;
import com.zw.protocol.gv.coder.decoder.DasicDataInformationRESP;
import com.zw.protocol.gv.coder.decoder.EnterIdleEventFiresRESP;
import com.zw.protocol.gv.coder.decoder.EquipmentMovementStateChangeRESP;
import com.zw.protocol.gv.coder.decoder.ExternalGPSAntennaStateChangeRESP;
import com.zw.protocol.gv.coder.decoder.ExternalPowerSupplyConnectionRESP;
import com.zw.protocol.gv.coder.decoder.ExternalPowerSupplyMonitorRESP;
import com.zw.protocol.gv.coder.decoder.FixedReportEIRRESP;
import com.zw.protocol.gv.coder.decoder.FixedReportInformationRESP;
import com.zw.protocol.gv.coder.decoder.FlameOutEventRESP;
import com.zw.protocol.gv.coder.decoder.FuelDataRESP;
import com.zw.protocol.gv.coder.decoder.GPSCreateEventRESP;
import com.zw.protocol.gv.coder.decoder.GPSSignalStateRESP;
import com.zw.protocol.gv.coder.decoder.GSMCommunityInformationRESP;
import com.zw.protocol.gv.coder.decoder.GeoFenceInformationACK;
import com.zw.protocol.gv.coder.decoder.GlobalConfigurationRESP;
import com.zw.protocol.gv.coder.decoder.HeartbeatInformationACK;
import com.zw.protocol.gv.coder.decoder.IDAuthenticationRESP;
import com.zw.protocol.gv.coder.decoder.IOPortBindACK;
import com.zw.protocol.gv.coder.decoder.IgnitionEventRESP;
import com.zw.protocol.gv.coder.decoder.InternalBackupBatteryToStopChargRESP;
import com.zw.protocol.gv.coder.decoder.LBSCommunityInformationRESP;
import com.zw.protocol.gv.coder.decoder.LightPerceptionEventRESP;
import com.zw.protocol.gv.coder.decoder.LowInternalBackupBatteryElectricAlarmRESP;
import com.zw.protocol.gv.coder.decoder.OutIdleEventFiresRESP;
import com.zw.protocol.gv.coder.decoder.PhotoDataRESP;
import com.zw.protocol.gv.coder.decoder.PhotoLocationRESP;
import com.zw.protocol.gv.coder.decoder.PolygonGeoFenceACK;
import com.zw.protocol.gv.coder.decoder.RealTimeOperationACK;
import com.zw.protocol.gv.coder.decoder.RealTimeQueryAIFRESP;
import com.zw.protocol.gv.coder.decoder.RealTimeQueryALSRESP;
import com.zw.protocol.gv.coder.decoder.RealTimeQueryBATRESP;
import com.zw.protocol.gv.coder.decoder.RealTimeQueryCIDRESP;
import com.zw.protocol.gv.coder.decoder.RealTimeQueryCSQRESP;
import com.zw.protocol.gv.coder.decoder.RealTimeQueryCVNRESP;
import com.zw.protocol.gv.coder.decoder.RealTimeQueryEXPRESP;
import com.zw.protocol.gv.coder.decoder.RealTimeQueryGL520RESP;
import com.zw.protocol.gv.coder.decoder.RealTimeQueryGPSRESP;
import com.zw.protocol.gv.coder.decoder.RealTimeQueryGSVRESP;
import com.zw.protocol.gv.coder.decoder.RealTimeQueryIOSRESP;
import com.zw.protocol.gv.coder.decoder.RealTimeQueryTMZRESP;
import com.zw.protocol.gv.coder.decoder.RealTimeQueryUVNRESP;
import com.zw.protocol.gv.coder.decoder.RealTimeQueryVERRESP;
import com.zw.protocol.gv.coder.decoder.RealtimeQueryRESP;
import com.zw.protocol.gv.coder.decoder.ReportTheLocationInformationRESP;
import com.zw.protocol.gv.coder.decoder.RoamingStatusReportRESP;
import com.zw.protocol.gv.coder.decoder.ShortDataTransferRESP;
import com.zw.protocol.gv.coder.decoder.TemperatureAlarmACK;
import com.zw.protocol.gv.coder.decoder.TemperatureAlarmRESP;
import com.zw.protocol.gv.coder.decoder.TowAlarmConfigurationRESP;
import com.zw.protocol.gv.coder.decoder.UFSFOTAUpgradeRESP;
import com.zw.protocol.gv.coder.decoder.UartDataTransferRESP;
import com.zw.protocol.gv.coder.decoder.VirtualFlameoutRESP;
import com.zw.protocol.gv.coder.decoder.VirtualIgnitionFlameoutRESP;
import com.zw.protocol.gv.coder.decoder.VirtualIgnitionRESP;
import com.zw.protocol.gv.coder.decoder.VoiceToMonitorTriggerRESP;
import com.zw.protocol.gv.coder.decoder.WaveformChangePortRESP;
import com.zw.protocol.util.ConverUtil;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.PooledByteBufAllocator;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.nio.charset.Charset;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Netty needs one ByteToMessageDecoder instance per channel pipeline, because the base class may
 * not be shared, so the buffer, parser and head fields below belong to a single connection and are
 * used from that channel's event-loop thread.
 */
public class GvDecoder extends ByteToMessageDecoder {
    private static final Logger LOG = LoggerFactory.getLogger(GvDecoder.class);

    /**
     * Header of the report being decoded, for example "+ACK:GTHBD". Only onDecode writes it, once
     * per report, after any "+BUFF:" prefix has been rewritten.
     */
    private String head;

    /**
     * Allocated once per decoder from the pooled allocator, reused for every read and released in
     * handlerRemoved0.
     */
    private ByteBuf buffer = PooledByteBufAllocator.DEFAULT.buffer();

    /**
     * One parser kept for the channel's lifetime. decode reads its msgContent field right after
     * isString, and onDecode reads its stb field right after parse. Each of those reads must
     * follow its matching call on this same instance, before another call replaces the results.
     */
    GpsGvDeviceUtil gpsGvDeviceUtil = new GpsGvDeviceUtil();


    /**
     * Netty calls this with the cumulated inbound bytes. The method consumes all of them in one
     * pass, so each call handles one whole chunk and may add several JSON messages to out, one per
     * '+' report it contains.
     */
    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
        // clear resets both indices, so the previous chunk's bytes are dropped before the copy;
        // without it, bytes from earlier chunks would stay in the shared buffer ahead of the new
        // ones.
        buffer.clear();
        // writeBytes reads every readable byte of in and advances in's reader index. That tells
        // ByteToMessageDecoder the input was consumed, so decode is not called again with the same
        // bytes.
        buffer.writeBytes(in);
        // The hex text is built before the check so every frame is logged, and a rejected frame
        // can be logged again with its reason.
        String txt = ConverUtil.getHexBuf(buffer);
        LOG.info("GvDecoder:" + txt);
        // A false result drops the whole chunk: nothing is added to out and no report in it is
        // decoded.
        if (!gpsGvDeviceUtil.isString(buffer)) {
            LOG.debug("移位非法消息!" + txt);
            return;
        }
        // Worked example: a msgContent of "+RESP:GTFRI,...+ACK:GTHBD,..." splits into "",
        // "RESP:GTFRI,..." and "ACK:GTHBD,...". The leading empty entry is skipped below and each
        // other piece gets its '+' back. The backslash escape is needed because a bare '+' is a
        // quantifier in split's regular expression.
        String[] stringList = gpsGvDeviceUtil.msgContent.split("\\+");
        // Declared outside the loop but reassigned to a fresh pooled buffer for each report, so no
        // buffer is shared between two reports.
        ByteBuf byteBuf = null;
        // Reports are decoded in the order they appear in the chunk, and out receives their JSON
        // in that same order.
        for (String string : stringList) {
            // Empty entries come from a leading '+' or from two '+' characters in a row and are
            // ignored.
            if (!StringUtils.isEmpty(string)) {
                // split removes the delimiter, so it is put back in front of each piece before the
                // piece is re-encoded and before it is forwarded to the web socket.
                string = "+" + string;
                // Allocated from the same pooled allocator as the field buffer; the finally block
                // below returns it to the pool whether decoding succeeds or throws.
                byteBuf = PooledByteBufAllocator.DEFAULT.buffer();
                // The report text is re-encoded as UTF-8, so onDecode receives a buffer whose
                // readable bytes are exactly one report.
                byteBuf.writeBytes(string.getBytes(Charset.forName("UTF-8")));
                JSONObject obj;
                try {
                    // Any exception from the parser or a coder passes through the finally block
                    // and leaves decode, so the rest of this chunk's reports are not processed and
                    // Netty reports the failure through the pipeline.
                    obj = onDecode(byteBuf);
                } finally {
                    // Released only after onDecode has returned or thrown, because the handler
                    // classes read from byteBuf while decoding. This returns the pooled memory once
                    // per report.
                    byteBuf.release();
                }
                // onDecode returns null for headers it does not handle. Such reports are logged
                // there and skipped here without stopping the loop.
                if (obj != null) {
                    // The JSON is added before the web-socket step, so forwarding never changes
                    // what the next handler receives.
                    out.add(obj);
                    // Expects every non-null result to carry a "parm" object holding "uniqueID";
                    // that value is the device number used for the check below.
                    String deviceNumber = obj.getJSONObject("parm").getString("uniqueID");
                    // When checkDevice accepts the number, the report text, including its restored
                    // '+', is pushed to the web socket with the "GV-Decode: " prefix. out already
                    // holds the JSON either way.
                    if (WebSocketManager.getInstance().checkDevice(deviceNumber, null, null)) {
                        WebSocketManager.getInstance().sendMsgToSocket("GV-Decode: ", string);
                    }
                }
            }
        }
    }

    /**
     * ByteToMessageDecoder calls this hook from handlerRemoved. After the release, the field
     * buffer must not be touched again by this decoder instance.
     */
    @Override
    protected void handlerRemoved0(ChannelHandlerContext ctx) throws Exception {
        // Runs once when the channel closes or the handler is removed, so the per-decoder copy
        // buffer goes back to the pool.
        buffer.release();
    }

    /**
     * Parses one report held in in and returns its JSON tagged with msgID, or null when the header
     * matches no case. decode owns in and releases it after this returns. Cases are matched by
     * value, and msgIDs do not rise in switch order, so look an id up by its header.
     */
    public JSONObject onDecode(ByteBuf in) {
        JSONObject reqJson = null;
        // stb[0] is read as the header right after parse, and the parser is shared by the whole
        // channel, so this order must stay.
        gpsGvDeviceUtil.parse(in);
        head = gpsGvDeviceUtil.stb[0];
        // Buffered reports are renamed to the live "+RESP:" form so both take the same branch. For
        // example, "+BUFF:GTFRI" becomes "+RESP:GTFRI" and is decoded by
        // FixedReportInformationRESP with msgID 4163.
        if (head.startsWith("+BUFF:")) {
            head = head.replace("+BUFF:", "+RESP:");
        }
        // substring needs head to have at least two characters. A shorter header throws
        // StringIndexOutOfBoundsException, which leaves decode through its finally block.
        String atHead = head.substring(0, 2);
        // Headers starting with "AT" skip the switch: the rest of in is turned into text by
        // toHexJson instead of being decoded field by field, and no msgID is added.
        if ("AT".equals(atHead)) {
            // Reads from in's current reader index to its end, wherever parse left that index.
            byte[] bytes = new byte[in.readableBytes()];
            in.readBytes(bytes);
            return toHexJson(bytes);
        }
        // A switch on a String compares with equals, so the header must match a label exactly,
        // including case.
        switch (head) {
            // The msgIDs follow hexadecimal steps: 4097 is 0x1001, 4105 is 0x1009 and 4112 is
            // 0x1010. That is why the decimal values jump from 4105 to 4112, and from 4121
            // (0x1019) to 4128 (0x1020).
            case "+ACK:GTBSI":
                reqJson = getCommonACK(in, 4097);
                break;
            case "+ACK:GTSRI":
                reqJson = getCommonACK(in, 4098);
                break;
            case "+ACK:GTQSS":
                reqJson = getCommonACK(in, 4099);
                break;
            case "+ACK:GTCFG":
                reqJson = getCommonACK(in, 4100);
                break;
            case "+ACK:GTOUT":
                reqJson = getCommonACK(in, 4101);
                break;
            case "+ACK:GTDIS":
                reqJson = getCommonACK(in, 4102);
                break;
            // Headers with their own coder class build it inline in the same pattern as the
            // helpers. onDecode reads in, toJson builds the object, and msgID is put last, so it
            // replaces any msgID key that toJson may have set.
            case "+ACK:GTIOB": {
                IOPortBindACK ioPortBindACK = new IOPortBindACK();
                ioPortBindACK.onDecode(in);
                reqJson = ioPortBindACK.toJson();
                reqJson.put("msgID", 4103);
                break;
            }
            case "+ACK:GTEPS":
                reqJson = getCommonACK(in, 4104);
                break;
            case "+ACK:GTMAI":
                reqJson = getCommonACK(in, 4105);
                break;
            case "+ACK:GTFRI":
                reqJson = getCommonACK(in, 4112);
                break;
            case "+ACK:GTGEO": {
                GeoFenceInformationACK geoFenceInformationACK = new GeoFenceInformationACK();
                geoFenceInformationACK.onDecode(in);
                reqJson = geoFenceInformationACK.toJson();
                reqJson.put("msgID", 4113);
                break;
            }
            case "+ACK:GTTOW":
                reqJson = getCommonACK(in, 4114);
                break;
            case "+ACK:GTSPD":
                reqJson = getCommonACK(in, 4115);
                break;
            case "+ACK:GTSOS":
                reqJson = getCommonACK(in, 4116);
                break;
            case "+ACK:GTMON":
                reqJson = getCommonACK(in, 4117);
                break;
            case "+ACK:GTIDL":
                reqJson = getCommonACK(in, 4118);
                break;
            // The GTHBM, GTHMC and GTHBD acknowledgements share HeartbeatInformationACK, so only
            // the msgID (4119, 4133 or 4224) tells them apart downstream.
            case "+ACK:GTHBM": {
                HeartbeatInformationACK harshBehaviorMonitorACK = new HeartbeatInformationACK();
                harshBehaviorMonitorACK.onDecode(in);
                reqJson = harshBehaviorMonitorACK.toJson();
                reqJson.put("msgID", 4119);
                break;
            }
            case "+ACK:GTTMA":
                reqJson = getCommonACK(in, 4120);
                break;
            case "+ACK:GTOWH":
                reqJson = getCommonACK(in, 4121);
                break;
            case "+ACK:GTDOG":
                reqJson = getCommonACK(in, 4128);
                break;
            case "+ACK:GTPIN":
                reqJson = getCommonACK(in, 4129);
                break;
            case "+ACK:GTURT":
                reqJson = getCommonACK(in, 4131);
                break;
            case "+ACK:GTDAT":
                reqJson = getCommonACK(in, 4132);
                break;
            case "+ACK:GTHMC": {
                HeartbeatInformationACK hourMeterCounterACK = new HeartbeatInformationACK();
                hourMeterCounterACK.onDecode(in);
                reqJson = hourMeterCounterACK.toJson();
                reqJson.put("msgID", 4133);
                break;
            }
            case "+ACK:GTJDC":
                reqJson = getCommonACK(in, 4134);
                break;
            case "+ACK:GTWLT":
                reqJson = getCommonACK(in, 4135);
                break;
            case "+ACK:GTFFC":
                reqJson = getCommonACK(in, 4136);
                break;
            case "+ACK:GTJBS":
                reqJson = getCommonACK(in, 4137);
                break;
            case "+ACK:GTSSR":
                reqJson = getCommonACK(in, 4145);
                break;
            case "+ACK:GTCRP":
                reqJson = getCommonACK(in, 4146);
                break;
            // 4130 (0x1022) falls between the ids of GTPIN (4129) and GTURT (4131), although this
            // case is listed further down.
            case "+ACK:GTRTO": {
                RealTimeOperationACK realTimeOperationACK = new RealTimeOperationACK();
                realTimeOperationACK.onDecode(in);
                reqJson = realTimeOperationACK.toJson();
                reqJson.put("msgID", 4130);
                break;
            }
            // A "+RESP:" header placed among the acknowledgements; its position has no effect
            // because labels are matched by value.
            case "+RESP:GTPDP": {
                GPSCreateEventRESP createEventRESP = new GPSCreateEventRESP();
                createEventRESP.onDecode(in);
                reqJson = createEventRESP.toJson();
                reqJson.put("msgID", 4216);
                break;
            }
            case "+ACK:GTHBD": {
                HeartbeatInformationACK heartbeatInformationACK = new HeartbeatInformationACK();
                heartbeatInformationACK.onDecode(in);
                reqJson = heartbeatInformationACK.toJson();
                reqJson.put("msgID", 4224);
                break;
            }
            case "+ACK:GTHRM":
                reqJson = getCommonACK(in, 4217);
                break;
            case "+ACK:GTCAD":
                reqJson = getCommonACK(in, 4229);
                break;
            case "+ACK:GTEFS":
                reqJson = getCommonACK(in, 4230);
                break;
            case "+ACK:GTIDA":
                reqJson = getCommonACK(in, 4231);
                break;
            case "+ACK:GTPDS":
                reqJson = getCommonACK(in, 4232);
                break;
            case "+ACK:GTBZA":
                reqJson = getCommonACK(in, 4233);
                break;
            case "+ACK:GTSPA":
                reqJson = getCommonACK(in, 4240);
                break;
            case "+ACK:GTMUT":
                reqJson = getCommonACK(in, 4241);
                break;
            case "+ACK:GTTMP": {
                TemperatureAlarmACK temperatureAlarmACK = new TemperatureAlarmACK();
                temperatureAlarmACK.onDecode(in);
                reqJson = temperatureAlarmACK.toJson();
                reqJson.put("msgID", 4242);
                break;
            }
            case "+ACK:GTFSC":
                reqJson = getCommonACK(in, 4244);
                break;
            case "+ACK:GTPEO": {
                PolygonGeoFenceACK polygonGeoFenceACK = new PolygonGeoFenceACK();
                polygonGeoFenceACK.onDecode(in);
                reqJson = polygonGeoFenceACK.toJson();
                reqJson.put("msgID", 4245);
                break;
            }
            case "+ACK:GTRMD":
                reqJson = getCommonACK(in, 4246);
                break;
            case "+ACK:GTCMS":
                reqJson = getCommonACK(in, 4247);
                break;
            case "+ACK:GTTAP":
                reqJson = getCommonACK(in, 4248);
                break;
            case "+ACK:GTCAN":
                reqJson = getCommonACK(in, 4249);
                break;
            case "+ACK:GTUFS":
                // 4352 (0x1100) starts a new hexadecimal block of ids, continued by GTCMD at 4353
                // and GTUDF at 4354.
                reqJson = getCommonACK(in, 4352);
                break;
            case "+ACK:GTCMD":
                reqJson = getCommonACK(in, 4353);
                break;
            case "+ACK:GTUDF":
                reqJson = getCommonACK(in, 4354);
                break;
            case "+ACK:GTACD":
                reqJson = getCommonACK(in, 4225);
                break;
            case "+ACK:GTUDT":
                reqJson = getCommonACK(in, 4226);
                break;
            case "+ACK:GTFTP":
                reqJson = getCommonACK(in, 4227);
                break;
            // These ten configuration responses share one coder through
            // getTowAlarmConfigurationRESP, each with its own msgID: 4147 to 4153 and 4160 to
            // 4162.
            case "+RESP:GTTOW":
                reqJson = getTowAlarmConfigurationRESP(in, 4147);
                break;
            case "+RESP:GTDIS":
                reqJson = getTowAlarmConfigurationRESP(in, 4148);
                break;
            case "+RESP:GTIOB":
                reqJson = getTowAlarmConfigurationRESP(in, 4149);
                break;
            case "+RESP:GTGEO":
                reqJson = getTowAlarmConfigurationRESP(in, 4150);
                break;
            case "+RESP:GTSPD":
                reqJson = getTowAlarmConfigurationRESP(in, 4151);
                break;
            case "+RESP:GTSOS":
                reqJson = getTowAlarmConfigurationRESP(in, 4152);
                break;
            case "+RESP:GTRTL":
                reqJson = getTowAlarmConfigurationRESP(in, 4153);
                break;
            case "+RESP:GTDOG":
                reqJson = getTowAlarmConfigurationRESP(in, 4160);
                break;
            case "+RESP:GTIGL":
                reqJson = getTowAlarmConfigurationRESP(in, 4161);
                break;
            case "+RESP:GTHBM":
                reqJson = getTowAlarmConfigurationRESP(in, 4162);
                break;
            case "+BUFF:GTFRI":
            case "+RESP:GTFRI": {
                FixedReportInformationRESP fixedReportInformationRESP = new FixedReportInformationRESP();
                fixedReportInformationRESP.onDecode(in);
                reqJson = fixedReportInformationRESP.toJson();
                reqJson.put("msgID", 4163);
                break;
            }
            // GTEPS and GTAIS share ExternalPowerSupplyMonitorRESP; the ids 4164 and 4165 keep
            // them apart.
            case "+RESP:GTEPS":
                reqJson = getExternalPowerSupplyMonitorRESP(in, 4164);
                break;
            case "+RESP:GTAIS":
                reqJson = getExternalPowerSupplyMonitorRESP(in, 4165);
                break;
            // GTLSP, GTSTR and GTSTP go through getEnterIdleEventFiresRESP, while GTIDN builds the
            // same coder inline with 4208.
            case "+RESP:GTLSP":
                reqJson = getEnterIdleEventFiresRESP(in, 4184);
                break;

            case "+RESP:GTLBC": {
                GlobalConfigurationRESP globalConfigurationRESP = new GlobalConfigurationRESP();
                globalConfigurationRESP.onDecode(in);
                reqJson = globalConfigurationRESP.toJson();
                reqJson.put("msgID", 4166);
                break;
            }
            case "+RESP:GTGPS": {
                RealTimeQueryGPSRESP realTimeQueryGPSRESP = new RealTimeQueryGPSRESP();
                realTimeQueryGPSRESP.onDecode(in);
                reqJson = realTimeQueryGPSRESP.toJson();
                reqJson.put("msgID", 4168);
                break;
            }
            case "+RESP:GTCID": {
                RealTimeQueryCIDRESP realTimeQueryCIDRESP = new RealTimeQueryCIDRESP();
                realTimeQueryCIDRESP.onDecode(in);
                reqJson = realTimeQueryCIDRESP.toJson();
                reqJson.put("msgID", 4176);
                break;
            }
            case "+RESP:GTCSQ": {
                RealTimeQueryCSQRESP realTimeQueryCSQRESP = new RealTimeQueryCSQRESP();
                realTimeQueryCSQRESP.onDecode(in);
                reqJson = realTimeQueryCSQRESP.toJson();
                reqJson.put("msgID", 4177);
                break;
            }
            case "+RESP:GTVER": {
                RealTimeQueryVERRESP realTimeQueryVERRESP = new RealTimeQueryVERRESP();
                realTimeQueryVERRESP.onDecode(in);
                reqJson = realTimeQueryVERRESP.toJson();
                reqJson.put("msgID", 4178);
                break;
            }
            case "+RESP:GTBAT": {
                RealTimeQueryBATRESP realTimeQueryBATRESP = new RealTimeQueryBATRESP();
                realTimeQueryBATRESP.onDecode(in);
                reqJson = realTimeQueryBATRESP.toJson();
                reqJson.put("msgID", 4179);
                break;
            }
            case "+RESP:GTIOS": {
                RealTimeQueryIOSRESP realTimeQueryIOSRESP = new RealTimeQueryIOSRESP();
                realTimeQueryIOSRESP.onDecode(in);
                reqJson = realTimeQueryIOSRESP.toJson();
                reqJson.put("msgID", 4180);
                break;
            }
            case "+RESP:GTTMZ": {
                RealTimeQueryTMZRESP realTimeQueryTMZRESP = new RealTimeQueryTMZRESP();
                realTimeQueryTMZRESP.onDecode(in);
                reqJson = realTimeQueryTMZRESP.toJson();
                reqJson.put("msgID", 4181);
                break;
            }

            // GTPNA and GTPFA both use BootEventRESP; only msgID 4182 or 4183 distinguishes them.
            case "+RESP:GTPNA": {
                BootEventRESP bootEventRESP = new BootEventRESP();
                bootEventRESP.onDecode(in);
                reqJson = bootEventRESP.toJson();
                reqJson.put("msgID", 4182);
                break;
            }
            case "+RESP:GTPFA": {
                BootEventRESP shutdownEventRESP = new BootEventRESP();
                shutdownEventRESP.onDecode(in);
                reqJson = shutdownEventRESP.toJson();
                reqJson.put("msgID", 4183);
                break;
            }

            // GTMPN, GTMPF, GTBTC and, further down, GTJDR share ExternalPowerSupplyConnectionRESP
            // with ids 4185, 4192, 4193 and 4194.
            case "+RESP:GTMPN":
                reqJson = getExternalPowerSupplyConnectionRESP(in, 4185);
                break;
            case "+RESP:GTMPF":
                reqJson = getExternalPowerSupplyConnectionRESP(in, 4192);
                break;
            case "+RESP:GTBTC":
                reqJson = getExternalPowerSupplyConnectionRESP(in, 4193);
                break;
            case "+RESP:GTSTC": {
                InternalBackupBatteryToStopChargRESP stopChargRESP = new InternalBackupBatteryToStopChargRESP();
                stopChargRESP.onDecode(in);
                reqJson = stopChargRESP.toJson();
                reqJson.put("msgID", 4195);
                break;
            }
            case "+RESP:GTBPL": {
                LowInternalBackupBatteryElectricAlarmRESP electricAlarmRESP = new LowInternalBackupBatteryElectricAlarmRESP();
                electricAlarmRESP.onDecode(in);
                reqJson = electricAlarmRESP.toJson();
                reqJson.put("msgID", 4196);
                break;
            }
            case "+RESP:GTSTT": {
                EquipmentMovementStateChangeRESP stateChangeRESP = new EquipmentMovementStateChangeRESP();
                stateChangeRESP.onDecode(in);
                reqJson = stateChangeRESP.toJson();
                reqJson.put("msgID", 4197);
                break;
            }
            case "+RESP:GTANT": {
                ExternalGPSAntennaStateChangeRESP externalGPSAntennaStateChangeRESP = new ExternalGPSAntennaStateChangeRESP();
                externalGPSAntennaStateChangeRESP.onDecode(in);
                reqJson = externalGPSAntennaStateChangeRESP.toJson();
                reqJson.put("msgID", 4198);
                break;
            }
            case "+RESP:GTMON": {
                VoiceToMonitorTriggerRESP voiceToMonitorTriggerRESP = new VoiceToMonitorTriggerRESP();
                voiceToMonitorTriggerRESP.onDecode(in);
                reqJson = voiceToMonitorTriggerRESP.toJson();
                reqJson.put("msgID", 4199);
                break;
            }

            case "+RESP:GTIGN": {
                IgnitionEventRESP ignitionEventRESP = new IgnitionEventRESP();
                ignitionEventRESP.onDecode(in);
                reqJson = ignitionEventRESP.toJson();
                reqJson.put("msgID", 4200);
                break;
            }

            // GTVGN gets 4359 (0x1107), far from its neighbours' 4200 and 4201, so ids do not
            // follow switch order.
            case "+RESP:GTVGN": {
                VirtualIgnitionRESP virtualIgnitionRESP = new VirtualIgnitionRESP();
                virtualIgnitionRESP.onDecode(in);
                reqJson = virtualIgnitionRESP.toJson();
                reqJson.put("msgID", 4359);
                break;
            }
            case "+RESP:GTIGF": {
                FlameOutEventRESP flameOutEventRESP = new FlameOutEventRESP();
                flameOutEventRESP.onDecode(in);
                reqJson = flameOutEventRESP.toJson();
                reqJson.put("msgID", 4201);
                break;
            }
            // Same coder class that getEnterIdleEventFiresRESP creates, built inline here with its
            // own id.
            case "+RESP:GTIDN": {
                EnterIdleEventFiresRESP enterIdleEventFiresRESP = new EnterIdleEventFiresRESP();
                enterIdleEventFiresRESP.onDecode(in);
                reqJson = enterIdleEventFiresRESP.toJson();
                reqJson.put("msgID", 4208);
                break;
            }
            case "+RESP:GTIDF": {
                OutIdleEventFiresRESP outIdleEventFiresRESP = new OutIdleEventFiresRESP();
                outIdleEventFiresRESP.onDecode(in);
                reqJson = outIdleEventFiresRESP.toJson();
                reqJson.put("msgID", 4209);
                break;
            }
            case "+RESP:GTGSM": {
                GSMCommunityInformationRESP gsmCommunityInformationRESP = new GSMCommunityInformationRESP();
                gsmCommunityInformationRESP.onDecode(in);
                reqJson = gsmCommunityInformationRESP.toJson();
                reqJson.put("msgID", 4210);
                break;
            }
            case "+RESP:GTLBS": {
                LBSCommunityInformationRESP lbsCommunityInformationRESP = new LBSCommunityInformationRESP();
                lbsCommunityInformationRESP.onDecode(in);
                reqJson = lbsCommunityInformationRESP.toJson();
                reqJson.put("msgID", 4215);
                break;
            }

            case "+RESP:GTGSS": {
                GPSSignalStateRESP gpsSignalStateRESP = new GPSSignalStateRESP();
                gpsSignalStateRESP.onDecode(in);
                reqJson = gpsSignalStateRESP.toJson();
                reqJson.put("msgID", 4211);
                break;
            }
            case "+RESP:GTSTR":
                reqJson = getEnterIdleEventFiresRESP(in, 4212);
                break;
            case "+RESP:GTSTP":
                reqJson = getEnterIdleEventFiresRESP(in, 4213);
                break;
            case "+RESP:GTDAT": {
                ShortDataTransferRESP shortDataTransferRESP = new ShortDataTransferRESP();
                shortDataTransferRESP.onDecode(in);
                reqJson = shortDataTransferRESP.toJson();
                reqJson.put("msgID", 4214);
                break;
            }
            // GTALL gets 4169 (0x1029), between GTGPS's 4168 and GTCID's 4176 (0x1030).
            case "+RESP:GTALL": {
                RealtimeQueryRESP realtimeQueryRESP = new RealtimeQueryRESP();
                realtimeQueryRESP.onDecode(in);
                reqJson = realtimeQueryRESP.toJson();
                reqJson.put("msgID", 4169);
                break;
            }
            case "+RESP:GTJDR":
                reqJson = getExternalPowerSupplyConnectionRESP(in, 4194);
                break;
            case "+RESP:GTINF": {
                DasicDataInformationRESP dasicDataInformationRESP = new DasicDataInformationRESP();
                dasicDataInformationRESP.onDecode(in);
                reqJson = dasicDataInformationRESP.toJson();
                reqJson.put("msgID", 4167);
                break;
            }
            case "+RESP:GTDIF": {
                RealTimeQueryGL520RESP queryGL520RESP = new RealTimeQueryGL520RESP();
                queryGL520RESP.onDecode(in);
                reqJson = queryGL520RESP.toJson();
                reqJson.put("msgID", 4390);
                break;
            }
            // 4355 to 4361 (0x1103 to 0x1109) run across GTERI, GTIDA, GTTMP, GTUDT, GTVGN, GTPHD
            // and GTFSD; GTCAN then continues at 4368 (0x1110).
            case "+RESP:GTERI": {
                FixedReportEIRRESP fixedReportEIRRESP = new FixedReportEIRRESP();
                fixedReportEIRRESP.onDecode(in);
                reqJson = fixedReportEIRRESP.toJson();
                reqJson.put("msgID", 4355);

                break;
            }

            case "+RESP:GTIDA": {
                IDAuthenticationRESP idAuthenticationRESP = new IDAuthenticationRESP();
                idAuthenticationRESP.onDecode(in);
                reqJson = idAuthenticationRESP.toJson();
                reqJson.put("msgID", 4356);
                break;
            }
            // The same command name gets a different coder and id depending on the prefix:
            // "+ACK:GTTMP" uses TemperatureAlarmACK with 4242, this case uses TemperatureAlarmRESP
            // with 4357.
            case "+RESP:GTTMP": {
                TemperatureAlarmRESP temperatureAlarmRESP = new TemperatureAlarmRESP();
                temperatureAlarmRESP.onDecode(in);
                reqJson = temperatureAlarmRESP.toJson();
                reqJson.put("msgID", 4357);
                break;
            }
            case "+RESP:GTUDT": {
                UartDataTransferRESP uartDataTransferRESP = new UartDataTransferRESP();
                uartDataTransferRESP.onDecode(in);
                reqJson = uartDataTransferRESP.toJson();
                reqJson.put("msgID", 4358);
                break;
            }
            case "+RESP:GTPHL": {
                PhotoLocationRESP photoLocationRESP = new PhotoLocationRESP();
                photoLocationRESP.onDecode(in);
                reqJson = photoLocationRESP.toJson();
                reqJson.put("msgID", 4391);
                break;
            }
            case "+RESP:GTPHD": {
                PhotoDataRESP photoDataRESP = new PhotoDataRESP();
                photoDataRESP.onDecode(in);
                reqJson = photoDataRESP.toJson();
                reqJson.put("msgID", 4360);
                break;
            }
            case "+RESP:GTFSD": {
                FuelDataRESP fuelDataRESP = new FuelDataRESP();
                fuelDataRESP.onDecode(in);
                reqJson = fuelDataRESP.toJson();
                reqJson.put("msgID", 4361);
                break;
            }
            case "+RESP:GTCAN": {
                CANBUSDeviceConfigurationRESP canbusDeviceConfigurationRESP = new CANBUSDeviceConfigurationRESP();
                canbusDeviceConfigurationRESP.onDecode(in);
                reqJson = canbusDeviceConfigurationRESP.toJson();
                reqJson.put("msgID", 4368);
                break;
            }
            case "+RESP:GTUFS": {
                UFSFOTAUpgradeRESP ufsfotaUpgradeRESP = new UFSFOTAUpgradeRESP();
                ufsfotaUpgradeRESP.onDecode(in);
                reqJson = ufsfotaUpgradeRESP.toJson();
                reqJson.put("msgID", 4369);
                break;
            }
            case "+RESP:GTFLA": {
                AbnormalConsumptionAlarmRESP abnormalConsumptionAlarmRESP = new AbnormalConsumptionAlarmRESP();
                abnormalConsumptionAlarmRESP.onDecode(in);
                reqJson = abnormalConsumptionAlarmRESP.toJson();
                reqJson.put("msgID", 4370);
                break;
            }
            case "+RESP:GTDOS": {
                WaveformChangePortRESP waveformChangePortRESP = new WaveformChangePortRESP();
                waveformChangePortRESP.onDecode(in);
                reqJson = waveformChangePortRESP.toJson();
                reqJson.put("msgID", 4371);
                break;
            }
            case "+RESP:GTRMD": {
                RoamingStatusReportRESP roamingStatusReportRESP = new RoamingStatusReportRESP();
                roamingStatusReportRESP.onDecode(in);
                reqJson = roamingStatusReportRESP.toJson();
                reqJson.put("msgID", 4373);
                break;
            }
            case "+RESP:GTFTP": {
                ReportTheLocationInformationRESP reportTheLocationInformationRESP = new ReportTheLocationInformationRESP();
                reportTheLocationInformationRESP.onDecode(in);
                reqJson = reportTheLocationInformationRESP.toJson();
                reqJson.put("msgID", 4372);
                break;
            }
            case "+RESP:GTEXP": {
                RealTimeQueryEXPRESP realTimeQueryEXPRESP = new RealTimeQueryEXPRESP();
                realTimeQueryEXPRESP.onDecode(in);
                reqJson = realTimeQueryEXPRESP.toJson();
                reqJson.put("msgID", 4374);
                break;
            }
            case "+RESP:GTCVN": {
                RealTimeQueryCVNRESP realTimeQueryCVNRESP = new RealTimeQueryCVNRESP();
                realTimeQueryCVNRESP.onDecode(in);
                reqJson = realTimeQueryCVNRESP.toJson();
                reqJson.put("msgID", 4375);
                break;
            }
            case "+RESP:GTUVN": {
                RealTimeQueryUVNRESP realTimeQueryUVNRESP = new RealTimeQueryUVNRESP();
                realTimeQueryUVNRESP.onDecode(in);
                reqJson = realTimeQueryUVNRESP.toJson();
                reqJson.put("msgID", 4376);
                break;
            }
            case "+RESP:GTAIF": {
                RealTimeQueryAIFRESP realTimeQueryAIFRESP = new RealTimeQueryAIFRESP();
                realTimeQueryAIFRESP.onDecode(in);
                reqJson = realTimeQueryAIFRESP.toJson();
                reqJson.put("msgID", 4384);
                break;
            }
            case "+RESP:GTALS": {
                RealTimeQueryALSRESP realTimeQueryALSRESP = new RealTimeQueryALSRESP();
                realTimeQueryALSRESP.onDecode(in);
                reqJson = realTimeQueryALSRESP.toJson();
                reqJson.put("msgID", 4385);
                break;
            }
            case "+RESP:GTGSV": {
                RealTimeQueryGSVRESP realTimeQueryGSVRESP = new RealTimeQueryGSVRESP();
                realTimeQueryGSVRESP.onDecode(in);
                reqJson = realTimeQueryGSVRESP.toJson();
                reqJson.put("msgID", 4377);
                break;
            }
            case "+RESP:GTVGF": {
                VirtualFlameoutRESP flameoutRESP = new VirtualFlameoutRESP();
                flameoutRESP.onDecode(in);
                reqJson = flameoutRESP.toJson();
                reqJson.put("msgID", 4386);
                break;
            }
            case "+RESP:GTCTN": {
                ContinuousModeReportingRESP continuousModeReportingRESP = new ContinuousModeReportingRESP();
                continuousModeReportingRESP.onDecode(in);
                reqJson = continuousModeReportingRESP.toJson();
                reqJson.put("msgID", 4387);
                break;
            }
            case "+RESP:GTLSA": {
                LightPerceptionEventRESP lightPerceptionEventRESP = new LightPerceptionEventRESP();
                lightPerceptionEventRESP.onDecode(in);
                reqJson = lightPerceptionEventRESP.toJson();
                reqJson.put("msgID", 4388);
                break;
            }
            case "+RESP:GTVGL": {
                VirtualIgnitionFlameoutRESP virtualIgnitionFlameoutRESP = new VirtualIgnitionFlameoutRESP();
                virtualIgnitionFlameoutRESP.onDecode(in);
                reqJson = virtualIgnitionFlameoutRESP.toJson();
                reqJson.put("msgID", 4389);
                break;
            }
            // Unknown headers only log an error and leave reqJson null, which decode treats as
            // nothing to output.
            default: {
                LOG.error("该协议不存在或暂未解析:" + head);
                break;
            }
        }
        // Every case breaks to here; the only other exit is the "AT" branch above.
        return reqJson;
    }

    /**
     * GTMPN,GTMPF,GTBTC,GTJDR
     */
    private JSONObject getExternalPowerSupplyConnectionRESP(ByteBuf in, int msgId) {
        // A new coder is built for each report, so no decoding state carries over between reports.
        // toJson is called only after onDecode has read in.
        ExternalPowerSupplyConnectionRESP supplyConnectionRESP = new ExternalPowerSupplyConnectionRESP();
        supplyConnectionRESP.onDecode(in);
        JSONObject reqJson = supplyConnectionRESP.toJson();
        reqJson.put("msgID", msgId);
        return reqJson;
    }

    /**
     * GTLSP,GTSTR,GTSTP
     */
    private JSONObject getEnterIdleEventFiresRESP(ByteBuf in, int msgId) {
        // Shared by GTLSP (4184), GTSTR (4212) and GTSTP (4213); GTIDN uses the same class inline
        // with 4208.
        EnterIdleEventFiresRESP eventFiresRESP = new EnterIdleEventFiresRESP();
        eventFiresRESP.onDecode(in);
        JSONObject reqJson = eventFiresRESP.toJson();
        reqJson.put("msgID", msgId);
        return reqJson;
    }

    /**
     * GTEPS,GTAIS
     */
    private JSONObject getExternalPowerSupplyMonitorRESP(ByteBuf in, int msgId) {
        // Called for GTEPS with 4164 and for GTAIS with 4165.
        ExternalPowerSupplyMonitorRESP monitorRESP = new ExternalPowerSupplyMonitorRESP();
        monitorRESP.onDecode(in);
        JSONObject reqJson = monitorRESP.toJson();
        reqJson.put("msgID", msgId);
        return reqJson;
    }

    /**
     * GTTOW,GTDIS,GTIOB,GTGEO,GTSPD,GTSOS,GTRTL,GTDOG,GTIGL,GTHBM
     */
    private JSONObject getTowAlarmConfigurationRESP(ByteBuf in, int msgId) {
        // The ids passed in run 4147 to 4153 and 4160 to 4162, that is 0x1033 to 0x1039 and 0x1040
        // to 0x1042.
        TowAlarmConfigurationRESP configurationRESP = new TowAlarmConfigurationRESP();
        configurationRESP.onDecode(in);
        JSONObject reqJson = configurationRESP.toJson();
        reqJson.put("msgID", msgId);
        return reqJson;
    }

    /**
     * Decodes a generic "+ACK:" reply and tags it with the given message id.
     */
    private JSONObject getCommonACK(ByteBuf in, int msgID) {
        // Most "+ACK:" headers come here. The exceptions with their own coder classes are GTIOB,
        // GTGEO, GTHBM, GTHMC, GTRTO, GTHBD, GTTMP and GTPEO, built inline in onDecode.
        CommonACK commonAck = new CommonACK();
        commonAck.onDecode(in);
        JSONObject reqJson = commonAck.toJson();
        reqJson.put("msgID", msgID);
        return reqJson;
    }

    private JSONObject toHexJson(byte[] bytes) {
        // Each byte becomes two lowercase hex digits followed by a space.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF turns the signed byte into 0 to 255, so byte -1 becomes 255 and
            // prints as "ff" instead of "ffffffff".
            int value = bytes[i] & 0xFF;
            String sub = Integer.toHexString(value);
            // Integer.toHexString drops leading zeros, so values below 16 are padded: byte 10
            // gives "a" and is written as "0a ".
            if (sub.length() < 2) {
                sb.append(0).append(sub).append(" ");
            } else {
                sb.append(sub).append(" ");
            }
        }

        // For bytes {10, -1}, the text handed to fastjson's parseObject is "0a ff ", trailing
        // space included.
        return JSON.parseObject(sb.toString());
    }
}
