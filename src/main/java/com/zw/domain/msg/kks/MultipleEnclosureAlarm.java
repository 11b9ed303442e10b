/*
 * Adds only the fence number; every other field comes from SingleEnclosureAlarm.
 */
package com.zw.domain.msg.kks;

import lombok.Data;

/**
 * KKS 多围栏报警包: 单围栏报警加围栏编号
 */
@Data
public class MultipleEnclosureAlarm extends SingleEnclosureAlarm {
    private Integer enclosureID;
}
