/*
 * One OBD stream entry, an integer ID with a long value.
 */
package com.zw.domain.msg.t808.body.F3;

import lombok.Data;

@Data
public class StreamObd {
    private Integer id;
    private Long value;
}
