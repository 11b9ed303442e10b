/*
 * Reads the upgrade type and state, a reserved field and the URL.
 */
package com.zw.protocol.gv.coder.decoder;

/** +RESP:GTUFS 远程升级 */
public class UFSFOTAUpgradeRESP extends GvReport {
    public UFSFOTAUpgradeRESP() {
        super("upgradeType,upgradeState,reserved,URL");
    }
}
