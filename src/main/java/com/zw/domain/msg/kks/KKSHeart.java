/*
 * Decoded KKS heartbeat fields with Lombok accessors.
 */
package com.zw.domain.msg.kks;

import lombok.Data;

/**
 * KKS 心跳包
 */
@Data
public class KKSHeart {
    private Integer deviceStatus;
    private Integer voltage;
    private Integer signal;
    private Integer language;
}
