/*
 * OBD item with ID, length, stream count and the stream entries.
 */
package com.zw.domain.msg.t808.body.F3;

import java.util.List;
import lombok.Data;

@Data
public class ObdData {
    private Integer id, len, streamSum;
    private List<StreamObd> streamList;
}
