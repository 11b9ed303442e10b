/*
 * Holds a host and port, with Lombok generating accessors, equals and hashCode.
 */
package com.zw.common;

import lombok.Data;

/**
 * 本服务对外地址(T809登录时告知上级平台的从链路地址)
 */
@Data
public class ApplicationEntity {
    private String host;
    private Integer port;
}
