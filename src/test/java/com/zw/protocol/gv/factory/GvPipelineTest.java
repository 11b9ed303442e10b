/*
 * Exercises the GV text protocol two ways: GvDecoder and GvEncoder alone in an EmbeddedChannel,
 * and the started GV port together with a web client port. Reports are built by one helper from a
 * head, the row's fields and fixed device values, so each case supplies only what differs. The
 * decoder must turn each '$'-ended report into a JSON object with head, msgID and parm.
 * Parameterized rows cover named fields, one position, repeated positions and trailing free
 * fields. Socket tests check the heartbeat SACK, delivery to the web client, commands going back
 * as text, and reports split across or joined within writes.
 */
package com.zw.protocol.gv.factory;

import static com.zw.TestSupport.hex;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zw.TestSupport.Client;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;

import java.io.EOFException;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** GV terminals: reports through GvDecoder, commands through GvEncoder, and the started GV port with a web client. */
class GvPipelineTest {
    private static final String ID = "i7GV000001";
    /**
     * The 12 fields of one position. POS2 differs in place and cell, so two positions can be told
     * apart.
     */
    private static final String POS = "0,12.5,90,50.0,116.397128,39.916527,20240101115959,0460,0000,1806,2B67,00";
    private static final String POS2 = "1,0.0,0,48.0,121.473701,31.230416,20240101115900,0460,0000,1806,2B68,00";
    /**
     * A GTFRI field list with '*' where the two positions go; its last field, 110000, is
     * deviceStatus.
     */
    private static final String FRI = "12000,1,0,2,*,1234.5,3:00:00,,,90,110000";
    /**
     * Single quotes and bare keys as fastjson accepts them, the form a web client's command body
     * takes; SRI_TEXT is what GvEncoder must make of it.
     */
    private static final String SRI = "{head:'AT+GTSRI=',parm:{password:'gv300',reportMode:3,bufferMode:1,mainServerIP:'127.0.0.1',"
            + "mainServerPort:16200,backupServerIP:'',backupServerPort:0,SMSGateway:'',heartbeatInterval:5,SACKEnable:1,"
            + "protocolFormat:0,SMSACKEnable:0,serialNumber:'0001'}}";
    /**
     * Empty strings and unnamed slots stay as empty fields, and the command ends with '$'.
     */
    private static final String SRI_TEXT = "AT+GTSRI=gv300,3,,1,127.0.0.1,16200,,0,,5,1,0,0,,,0001$";

    /** One report: head, protocol version, uniqueID, device name, fields (# one position, * two), send time, count. */
    private static String report(String head, String fields) {
        // '#' becomes one position and '*' two. With no fields no comma is added, so the send time
        // directly follows the device name.
        return head + ",060100," + ID + ",GV300," + fields.replace("#", POS).replace("*", POS + "," + POS2)
                + (fields.isEmpty() ? "" : ",") + "20240101120000,11F0$";
    }

    private static List<JSONObject> decode(byte[] read) {
        // A new decoder per call, so no bytes carry over between reads; everything one read yields
        // is collected in order.
        EmbeddedChannel ch = new EmbeddedChannel(new GvDecoder());
        ch.writeInbound(Unpooled.wrappedBuffer(read));
        List<JSONObject> out = new ArrayList<>();
        for (Object o; (o = ch.readInbound()) != null; ) {
            out.add((JSONObject) o);
        }
        return out;
    }

    /** Decodes the row's report; checks head, msgID, the common fields and the row's field=value. */
    private static JSONObject decodes(String head, int msgID, String fields, String check) {
        List<JSONObject> out = decode(report(head, fields).getBytes(UTF_8));
        assertEquals(1, out.size());
        assertEquals(head, out.get(0).getString("head"));
        assertEquals(msgID, out.get(0).getIntValue("msgID"));
        JSONObject parm = out.get(0).getJSONObject("parm");
        // The five values shared by every report are compared as one string, so a mismatch shows
        // all of them.
        assertEquals(ID + "|060100|GV300|20240101120000|11F0", String.join("|", parm.getString("uniqueID"),
                parm.getString("protocolVersion"), parm.getString("deviceName"), parm.getString("sendTime"), parm.getString("countNumber")));
        // Splits only at the first '=', so expected values may contain commas, as in
        // CANData=1,2,3.
        String[] kv = check.split("=", 2);
        assertEquals(kv[1], parm.getString(kv[0]));
        return parm;
    }

    @Test
    void oneReadTwoReports() {
        // Two reports in one read, separated by CRLF, give two objects in order: 4224 for GTHBD,
        // 4163 for GTFRI.
        List<JSONObject> out = decode((report("+ACK:GTHBD", "0001") + "\r\n" + report("+RESP:GTFRI", FRI)).getBytes(UTF_8));
        assertEquals(2, out.size());
        assertEquals(4224, out.get(0).getIntValue("msgID"));
        assertEquals(4163, out.get(1).getIntValue("msgID"));
    }

    @Test
    void closedChannelReleasesCopyBuffer() throws Exception {
        GvDecoder decoder = new GvDecoder();
        // The private buffer field is read by reflection, since the copy buffer is not otherwise
        // visible; its name must match GvDecoder.
        java.lang.reflect.Field buffer = GvDecoder.class.getDeclaredField("buffer");
        buffer.setAccessible(true);
        // After the channel closes, the copy buffer's reference count must be 0.
        new EmbeddedChannel(decoder).close();
        assertEquals(0, ((ByteBuf) buffer.get(decoder)).refCnt());
    }

    @Test
    void buffReportDecodesAsResp() {
        JSONObject resp = decode(report("+RESP:GTFRI", FRI).getBytes(UTF_8)).get(0);
        JSONObject buff = decode(report("+BUFF:GTFRI", FRI).getBytes(UTF_8)).get(0);
        // A +BUFF report gives the same msgID and parm as the +RESP report with the same fields.
        assertEquals(resp.get("msgID"), buff.get("msgID"));
        assertEquals(resp.get("parm"), buff.get("parm"));
    }

    @Test
    void nonTextReadAndUnknownHeadGiveNothing() {
        // A binary read and an unknown GTXYZ head each yield no object, and no exception surfaces
        // from the channel.
        assertEquals(List.of(), decode(hex("78780d0101234567890123450001d9dc0d0a")));
        assertEquals(List.of(), decode(report("+RESP:GTXYZ", "1").getBytes(UTF_8)));
    }

    /**
     * Each row is head|msgID|fields|check. Here '' is an empty field list, and check names one
     * parm field with its expected value.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
        "+ACK:GTSRI|4098|0001|serialNumber=0001", "+ACK:GTHBM|4119|0002|serialNumber=0002",
        "+ACK:GTIOB|4103|1,0003|serialNumber=0003", "+ACK:GTGEO|4113|0,0004|serialNumber=0004",
        "+ACK:GTPEO|4245|1,0005|serialNumber=0005", "+ACK:GTRTO|4130|GPS,0006|serialNumber=0006",
        "+ACK:GTTMP|4242|2,0007|serialNumber=0007", "+RESP:GTPNA|4182|''|deviceName=GV300",
        "+RESP:GTPDP|4216|''|deviceName=GV300", "+RESP:GTLBS|4215|0460,0000,1806,2B67,30|RxLevel=30",
        "+RESP:GTAIF|4384|cmnet,u,p,8986001,20,0,4|networkType=4", "+RESP:GTBAT|4179|1,12.3,4.1,90,0,2|LEDOn=2",
        "+RESP:GTCID|4176|8986002|ICCID=8986002", "+RESP:GTCSQ|4177|20,3|CSQBER=3",
        "+RESP:GTCVN|4375|0105|CANVersion=0105", "+RESP:GTGPS|4168|1,5,0,1,20240101115959|lastFixUTCTime=20240101115959",
        "+RESP:GTIOS|4180|01,00,1200,3400|analogInput2=3400", "+RESP:GTTMZ|4181|-0300,1|daylightSaving=1",
        "+RESP:GTUVN|4376|1,0102|uartDeviceVersion=0102", "+RESP:GTVER|4178|GV300,0A06,0102|hardwareVersion=0102",
        "+RESP:GTINF|4167|21,8986003,20,0,1,12000,,4100,1,1,,,20240101115959,90,,,,-0300,1|daylightSaving=1",
        "+RESP:GTUFS|4369|0,1,,http://127.0.0.1/f.bin|URL=http://127.0.0.1/f.bin", "+ACK:GTFTP|4227|0008|serialNumber=0008"})
    void namedFields(String head, int msgID, String fields, String check) {
        decodes(head, msgID, fields, check);
    }

    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
        "+RESP:GTFLA|4370|1,50,20,#,1234.5|mileage=1234.5", "+RESP:GTIDN|4208|,#,1234.5|mileage=1234.5",
        "+RESP:GTSTT|4197|41,#|state=41", "+RESP:GTANT|4198|1,2,#|GPSAntennaState=2", "+RESP:GTMPN|4185|#|cellID=2B67",
        "+RESP:GTIGF|4201|600,#,3:00:00,1234.5|mileage=1234.5", "+RESP:GTGSS|4211|1,8,41,,#|state=41",
        "+RESP:GTLBC|4166|13800138000,#|callNumber=13800138000", "+RESP:GTIDA|4356|ABC123,1,#,1234.5|mileage=1234.5",
        "+RESP:GTIGN|4200|600,#,3:00:00,1234.5|mileage=1234.5", "+RESP:GTSTC|4195|,#|cellID=2B67",
        "+RESP:GTLSA|4388|1,#|lightState=1", "+RESP:GTBPL|4196|3.5,#|backupBatteryVoltage=3.5",
        "+RESP:GTIDF|4209|,300,#,1234.5|mileage=1234.5", "+RESP:GTFTP|4372|a.jpg,#|fileName=a.jpg",
        "+RESP:GTRMD|4373|1,#|roamingState=1", "+RESP:GTVGF|4386|,0,600,#,3:00:00,1234.5|mileage=1234.5",
        "+RESP:GTVGN|4359|,0,600,#,3:00:00,1234.5|mileage=1234.5", "+RESP:GTMON|4199|13800138000,#|monitorNumber=13800138000",
        "+RESP:GTDOS|4371|1,1,#,1234.5|mileage=1234.5", "+RESP:GTLSP|4184|,#,1234.5|mileage=1234.5"})
    void onePosition(String head, int msgID, String fields, String check) {
        JSONObject parm = decodes(head, msgID, fields, check);
        // '#' places POS, so its longitude and latitude appear directly in parm.
        assertEquals("116.397128,39.916527", parm.getString("longitude") + "," + parm.getString("latitude"));
    }

    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
        "+RESP:GTCTN|4387|" + FRI + "|mileage=1234.5", "+RESP:GTEPS|4164|12000,1,0,2,*,1234.5|mileage=1234.5",
        "+RESP:GTERI|4355|00000001," + FRI + ",1,AB,CD|peripheralData=AB,CD", "+RESP:GTFRI|4163|" + FRI + "|deviceStatus=110000",
        "+RESP:GTFSD|4361|1,50,2,*,1234.5|mileage=1234.5", "+RESP:GTPHL|4391|7,2,*|photoID=7",
        "+RESP:GTTMP|4357|1,0,25.5,1,0,2,*,1234.5|mileage=1234.5", "+RESP:GTTOW|4147|12000,1,0,2,*,1234.5|mileage=1234.5",
        "+RESP:GTUDT|4358|0,2,*,AB,CD|uartData=AB,CD", "+RESP:GTVGL|4389|,0,2,*,1234.5|mileage=1234.5"})
    void repeatedPositions(String head, int msgID, String fields, String check) {
        // '*' gives two positions kept in order in locations, the first from POS and the second
        // from POS2.
        JSONArray locations = decodes(head, msgID, fields, check).getJSONArray("locations");
        assertEquals(2, locations.size());
        assertEquals("116.397128", locations.getJSONObject(0).getString("longitude"));
        assertEquals("31.230416", locations.getJSONObject(1).getString("latitude"));
    }

    /**
     * Fields after the fixed ones stay joined with commas in one value, as photoData=FFD8,FFD9
     * shows.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
        "+RESP:GTCAN|4368|0,1,FFFF,1,2,3|CANData=1,2,3", "+RESP:GTGSM|4210|FRI,0460,0000,1806|cellInfo=0460,0000,1806",
        "+RESP:GTPHD|4360|7,2,1,FFD8,FFD9|photoData=FFD8,FFD9", "+RESP:GTALS|4385|A,B|configuration=A,B",
        "+RESP:GTEXP|4374|3,A,B|data=A,B", "+RESP:GTDIF|4390|A,B|data=A,B", "+RESP:GTGSV|4377|2,1,40,2,38|satelliteInfo=1,40,2,38",
        "+RESP:GTALL|4169|A,B|configuration=A,B", "+RESP:GTDAT|4214|hello,world|data=hello,world"})
    void restOfReport(String head, int msgID, String fields, String check) {
        decodes(head, msgID, fields, check);
    }

    /**
     * A double-quote quote character lets the single quotes inside the JSON pass through the CSV
     * parser; each row pairs a command with its exact text.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', quoteCharacter = '"', value = {SRI + "|" + SRI_TEXT,
        "{head:'AT+GTBSI=',parm:{password:'gv300',APN:'cmnet',APNUserName:'',APNPassword:'',backupAPN:'',"
            + "backupAPNUserName:'',backupAPNPassword:'',serialNumber:'0002'}}|AT+GTBSI=gv300,cmnet,,,,,,,0002$"})
    void commandWrittenAsText(String command, String text) {
        EmbeddedChannel ch = new EmbeddedChannel(new GvEncoder());
        // The command goes in as a parsed JSONObject, and the encoder writes one ByteBuf, released
        // after its text is read.
        ch.writeOutbound(JSON.parseObject(command));
        ByteBuf out = ch.readOutbound();
        assertEquals(text, out.toString(UTF_8));
        out.release();
    }

    private static String readGv(Client c) throws IOException {
        StringBuilder sb = new StringBuilder();
        // Reads byte by byte up to '$', taking each byte as one character; end of stream first
        // raises EOFException.
        for (int b; (b = c.socket.getInputStream().read()) != '$'; sb.append((char) b)) {
            if (b < 0) {
                throw new EOFException();
            }
        }
        return sb.append('$').toString();
    }

    @Test
    void heartbeatAnsweredWithSack() throws IOException {
        try (Client gv = new Client("gv.port")) {
            gv.send(report("+ACK:GTHBD", "0001").getBytes(UTF_8));
            // The SACK repeats the report's head, protocol version 060100 and count number 11F0.
            assertEquals("+SACK:GTHBD,060100,11F0$", readGv(gv));
        }
    }

    /** The web line of the first GV report; the parts are written with a pause between, again until the web client has it. */
    private static JSONObject webLine(Client web, Client gv, String... parts) throws Exception {
        // A 1 s read timeout lets a round fail fast when the report went out before the web client
        // was registered.
        web.socket.setSoTimeout(1000);
        for (int i = 0; i < 5; i++) {
            for (String part : parts) {
                gv.send(part.getBytes(UTF_8));
                // With several parts, a 300 ms gap makes each part a separate read at the gateway;
                // a single part is sent without a pause.
                Thread.sleep(parts.length > 1 ? 300 : 0);
            }
            try {
                for (String line; ; ) {
                    line = web.readLine();
                    // Lines of other devices are skipped; the uniqueID and the "gv" marker pick
                    // this device's report.
                    if (line.contains(ID) && line.contains("\"gv\"")) {
                        return JSON.parseObject(line);
                    }
                }
            } catch (SocketTimeoutException e) {
                // sent before the web client was registered
            }
        }
        // Fails after 5 rounds of up to about 1 s of reading each.
        throw new SocketTimeoutException("no web line");
    }

    @Test
    void webClientGetsReportsAndSendsCommand() throws Exception {
        try (Client web = new Client("webclient.port"); Client gv = new Client("gv.port")) {
            JSONObject msg = webLine(web, gv, report("+RESP:GTFRI", FRI));
            // desc.deviceNumber is the uniqueID, and data holds the decoded report with its msgID.
            assertEquals(ID, msg.getJSONObject("desc").getString("deviceNumber"));
            assertEquals(4163, msg.getJSONObject("data").getIntValue("msgID"));
            // A GV command line has no msgId: deviceId is the uniqueID and body is the command
            // JSON, which reaches the device as SRI_TEXT.
            web.send(("{\"deviceId\":\"" + ID + "\",\"body\":" + JSON.parseObject(SRI) + "}\n").getBytes(UTF_8));
            assertEquals(SRI_TEXT, readGv(gv));
        }
    }

    /** A report in two writes, then reports typed with Enter after each '$'. */
    @Test
    void reportWrittenInTwoPartsReachesWebWhole() throws Exception {
        String fri = report("+RESP:GTFRI", FRI);
        try (Client web = new Client("webclient.port"); Client gv = new Client("gv.port")) {
            // The split at char 60 falls inside the fields. countNumber and both locations show
            // the two reads were joined.
            JSONObject parm = webLine(web, gv, fri.substring(0, 60), fri.substring(60)).getJSONObject("data").getJSONObject("parm");
            assertEquals("11F0", parm.getString("countNumber"));
            assertEquals(2, parm.getJSONArray("locations").size());
            // typed with Enter: the line break after each '$' begins the next frame
            gv.send((report("+RESP:GTSTT", "41,#") + "\r\n" + report("+ACK:GTHBD", "0001") + "\n"
                    + report("+RESP:GTMPN", "#") + "\r\n").getBytes(UTF_8));
            assertEquals("+SACK:GTHBD,060100,11F0$", readGv(gv));
            List<Integer> msgIDs = new ArrayList<>();
            // GTFRI lines are skipped because webLine may have sent that report more than once;
            // reading stops at 4185, the GTMPN.
            while (!msgIDs.contains(4185)) {
                String line = web.readLine();
                if (line.contains(ID) && line.contains("\"gv\"") && !line.contains("GTFRI")) {
                    msgIDs.add(JSON.parseObject(line).getJSONObject("data").getIntValue("msgID"));
                }
            }
            // The three reports arrive in the order written (4197 GTSTT, 4224 GTHBD, 4185 GTMPN),
            // whether CRLF or LF follows each '$'.
            assertEquals(List.of(4197, 4224, 4185), msgIDs);
            // A later heartbeat is answered as well, so the trailing CRLF left the decoder ready
            // for new input.
            gv.send(report("+ACK:GTHBD", "0002").getBytes(UTF_8));
            assertEquals("+SACK:GTHBD,060100,11F0$", readGv(gv));
        }
    }
}
