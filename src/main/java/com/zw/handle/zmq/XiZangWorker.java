/*
 * Polls the FTP directory that a terminal is uploading a video into and reports progress as a
 * 0x1B04 item inside a 0x1B00 T809 message. The loop runs only while the device-number_serial key
 * stays in PublicVariable.DWON_FILE_MSG, so removing that key elsewhere ends the task. The FTP
 * helper connects on first use and is dropped after any error, so the next round reconnects.
 */
package com.zw.handle.zmq;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zw.common.PublicVariable;
import com.zw.component.VideoConfig;
import com.zw.domain.device.t808.T808Device;
import com.zw.domain.msg.t809.body.MainVehicleInfo;
import com.zw.domain.msg.t809.body.module.DownLoadMsgProgressInform;
import com.zw.handle.t809.T809Manager;
import com.zw.protocol.util.FtpHelper;
import com.zw.protocol.util.MsgUtil;

import java.util.concurrent.TimeUnit;

import org.apache.commons.net.ftp.FTPFile;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 录像下载进度上报: 终端上传期间按FTP目录中已上传大小与预计大小之比上报0x1B04,
 * 直到下载不再处于等待状态(终端应答后由 T809MessageUtil 上报100%)
 */
public class XiZangWorker implements Runnable {
    private static final Logger log = LoggerFactory.getLogger(XiZangWorker.class);
    private static final int INTERVAL_SECONDS = 5;

    private final T809Manager t809Manager;
    private final MsgUtil msgUtil;
    private final Integer msgSn;
    private final Integer fileSize;
    private final T808Device device;
    private final VideoConfig videoConfig;
    private final String filePath;

    public XiZangWorker(T809Manager t809Manager, MsgUtil msgUtil, Integer msgSn, Integer fileSize,
                        T808Device device, VideoConfig videoConfig, String filePath) {
        this.t809Manager = t809Manager;
        this.msgUtil = msgUtil;
        this.msgSn = msgSn;
        this.fileSize = fileSize;
        this.device = device;
        this.videoConfig = videoConfig;
        this.filePath = filePath;
    }

    @Override
    public void run() {
        String pendingKey = device.getDeviceNumber() + "_" + msgSn;
        FtpHelper ftp = null;
        // Starts at -1 so the first computed percentage is always sent, even 0; after that a
        // report goes out only when the value changes.
        int lastPercent = -1;
        while (PublicVariable.DWON_FILE_MSG.contains(pendingKey)) {
            try {
                TimeUnit.SECONDS.sleep(INTERVAL_SECONDS);
                // Checked again after the sleep so that no report goes out for a download that
                // finished during the wait.
                if (!PublicVariable.DWON_FILE_MSG.contains(pendingKey)) {
                    break;
                }
                if (ftp == null) {
                    ftp = new FtpHelper(videoConfig.checkServer, videoConfig.vedioFtpPort,
                            videoConfig.vedioFtpName, videoConfig.vedioFtpPwd);
                    ftp.connectFTPServer();
                }
                long size = 0;
                for (FTPFile f : ftp.getFileList(filePath)) {
                    // Adds up every listed file and counts a negative (unknown) size as 0.
                    size += Math.max(f.getSize(), 0);
                }
                // 100% 由下载完成通知上报
                int percent = (int) Math.min(99, size * 100 / Math.max(fileSize, 1));
                if (percent != lastPercent) {
                    lastPercent = percent;
                    sendProgress(percent);
                }
            } catch (InterruptedException e) {
                // An interruption ends the task at once, even if the key is still pending.
                return;
            } catch (Exception e) {
                log.warn("录像下载进度查询失败[{}]:{}", pendingKey, e.getMessage());
                // Clearing the helper forces a fresh connect on the next round; the loop itself
                // keeps going.
                ftp = null;
            }
        }
    }

    private void sendProgress(int percent) {
        DownLoadMsgProgressInform inform = new DownLoadMsgProgressInform();
        inform.setSessionId(msgSn);
        inform.setPercent(percent);
        MainVehicleInfo info = new MainVehicleInfo();
        info.setVehicleNo(device.getMonitorName());
        info.setVehicleColor(device.getPlateColor());
        info.setDataType(0x1B04);
        info.setDataLength(3);
        info.setData((JSONObject) JSON.toJSON(inform));
        // Sent through T809Manager, keyed by the device identification, with the download request
        // serial as the session ID.
        t809Manager.sendToMainByDeviceIdentification(msgUtil.getT809Message(0x1B00, null, info),
                device.getIdentification(), null, null);
    }
}
