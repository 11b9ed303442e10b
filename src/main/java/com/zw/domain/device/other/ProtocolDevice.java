package com.zw.domain.device.other;

import com.zw.domain.device.Device;

/** GV、KKS、TH 终端 */
public class ProtocolDevice extends Device {
}
