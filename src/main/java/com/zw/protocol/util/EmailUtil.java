/*
 * Sends one HTML mail per call through SMTP, using the host, port, sender, recipients and
 * credentials injected from mail.* properties. Each call builds its own Session. Every failure is
 * logged rather than thrown, so callers never learn whether the mail went out.
 */
package com.zw.protocol.util;

import jakarta.mail.Message;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 通过 SMTP 发送告警邮件，失败只记日志
 */
@Component
public class EmailUtil {
    private static final Logger log = LoggerFactory.getLogger(EmailUtil.class);

    @Value("${mail.host}")
    private String host;
    @Value("${mail.port}")
    private int port;
    @Value("${mail.from}")
    private String from;
    @Value("${mail.to}")
    private String to;
    @Value("${mail.user}")
    private String user;
    @Value("${mail.password}")
    private String password;

    public void sendEmail(String subject, String html) {
        try {
            Properties props = new Properties();
            props.put("mail.smtp.host", host);
            props.put("mail.smtp.port", String.valueOf(port));
            // SMTP authentication is switched on only when a user is configured, which matches the
            // choice between the two Transport.send calls below.
            props.put("mail.smtp.auth", String.valueOf(StringUtils.isNotEmpty(user)));
            // Connect and read waits are capped at 5 seconds, so an unreachable server stalls the
            // caller only briefly.
            props.put("mail.smtp.connectiontimeout", "5000");
            props.put("mail.smtp.timeout", "5000");
            MimeMessage msg = new MimeMessage(Session.getInstance(props));
            msg.setFrom(new InternetAddress(from));
            // InternetAddress.parse accepts a comma-separated list, so mail.to may name several
            // recipients.
            msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
            msg.setSubject(subject, "UTF-8");
            msg.setContent(html, "text/html;charset=UTF-8");
            if (StringUtils.isNotEmpty(user)) {
                Transport.send(msg, user, password);
            } else {
                Transport.send(msg);
            }
        } catch (Exception e) {
            log.error("邮件发送失败:{}", subject, e);
        }
    }
}
