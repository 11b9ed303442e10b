/*
 * Wraps one FTPClient per instance. Each public operation connects and logs in if needed, does its
 * work, then logs out and disconnects in a finally block, so every call runs in a fresh session
 * and leaves none open. A failed connect reply or login throws IOException after disconnecting.
 */
package com.zw.protocol.util;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * FTP 操作：每次操作后断开，未连接时先连接
 */
public class FtpHelper {

    private final String host;
    private final int port;
    private final String user;
    private final String pwd;
    private final FTPClient ftp = new FTPClient();

    public FtpHelper(String host, int port, String user, String pwd) {
        this.host = host;
        this.port = port;
        this.user = user;
        this.pwd = pwd;
    }

    public void connectFTPServer() throws IOException {
        ftp.setConnectTimeout(5000);
        ftp.setControlEncoding("UTF-8");
        ftp.connect(host, port);
        // A negative connect reply and a refused login both end in a disconnect plus an
        // IOException, so no half-open control connection stays behind.
        if (!FTPReply.isPositiveCompletion(ftp.getReplyCode()) || !ftp.login(user, pwd)) {
            ftp.disconnect();
            throw new IOException("FTP登录失败:" + host + ":" + port);
        }
        // Passive mode is set after login, so data connections are opened from this side.
        ftp.enterLocalPassiveMode();
    }

    /** 逐级创建目录 */
    public boolean createFold(String path) throws IOException {
        try {
            ensureConnected();
            // A leading slash keeps the path absolute: for "/a/b" the method tries "/a" and then
            // "/a/b", entering or creating each level, and returns false at the first level that
            // can be neither entered nor created. An empty path or "/" returns true without any
            // request.
            StringBuilder dir = new StringBuilder(path.startsWith("/") ? "/" : "");
            for (String part : path.split("/")) {
                if (part.isEmpty()) {
                    continue;
                }
                dir.append(part);
                if (!ftp.changeWorkingDirectory(dir.toString()) && !ftp.makeDirectory(dir.toString())) {
                    return false;
                }
                dir.append('/');
            }
            return true;
        } finally {
            close();
        }
    }

    public List<FTPFile> getFileList(String path) throws IOException {
        try {
            ensureConnected();
            // Arrays.asList wraps the returned array in a fixed-size list.
            return Arrays.asList(ftp.listFiles(path));
        } finally {
            close();
        }
    }

    private void ensureConnected() throws IOException {
        if (!ftp.isConnected()) {
            connectFTPServer();
        }
    }

    /**
     * Logout and disconnect errors are swallowed, so the cleanup in finally never replaces the
     * operation's own result or exception.
     */
    private void close() {
        try {
            if (ftp.isConnected()) {
                ftp.logout();
                ftp.disconnect();
            }
        } catch (IOException ignored) {
            // 断开失败无需处理
        }
    }
}
