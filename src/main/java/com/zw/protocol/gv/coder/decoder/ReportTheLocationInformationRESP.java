/*
 * Reads the uploaded file name followed by one position group.
 */
package com.zw.protocol.gv.coder.decoder;

/** +RESP:GTFTP FTP 文件上传位置 */
public class ReportTheLocationInformationRESP extends GvReport {
    public ReportTheLocationInformationRESP() {
        super("fileName,#");
    }
}
