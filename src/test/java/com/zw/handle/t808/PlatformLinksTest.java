/*
 * Checks the gateway's links to other platforms. A forward target that the gateway dials out to
 * must receive the subscribed terminal's frames byte for byte and must not get its own frames
 * echoed. A peer port must close connections from addresses outside the configured list.
 */
package com.zw.handle.t808;

import static com.zw.TestSupport.bean;
import static com.zw.TestSupport.context;
import static com.zw.TestSupport.hex;
import static com.zw.TestSupport.online;
import static com.zw.TestSupport.t808Frame;
import static com.zw.handle.SideChannelsTest.rawFrame;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zw.TestSupport.Client;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.Test;

/** Forward targets (the gateway connects out) and the peer-platform port. */
class PlatformLinksTest {

    @Test
    void forwardTargetGetsSubscribedTerminalFramesButNotItsOwnBack() throws Exception {
        String sim = "13200000006";
        // The test.portOffset system property shifts the listening port; it is 0 when unset.
        int port = 16420 + Integer.getInteger("test.portOffset", 0);
        T808ForwardedClientManager manager = bean(T808ForwardedClientManager.class);
        try (ServerSocket server = new ServerSocket(port); Client t = online("t808.port.2013", sim)) {
            server.setSoTimeout(5000);
            // the same path as a "t808.forward.targets" entry read at start
            manager.addTarget("127.0.0.1:" + port + ":13200000099|" + sim);
            try (Socket target = server.accept()) {
                // addTarget connects in the background, so isSubscribe is polled up to 100 times
                // 50 ms, about 5 s.
                for (int i = 0; !manager.isSubscribe(); i++) {
                    assertTrue(i < 100, "target not connected");
                    Thread.sleep(50);
                }
                InputStream in = target.getInputStream();
                target.setSoTimeout(5000);
                byte[] beat = t808Frame(0x0002, sim, 5, new byte[0]);
                t.send(beat);
                // The heartbeat reaches the target exactly as the terminal wrote it, flags
                // included.
                assertEquals(hex(beat), hex(rawFrame(in)));
                // the target's own frame for that SIM is decoded on a known channel: kept, not sent back
                target.getOutputStream().write(t808Frame(0x0002, sim, 6, new byte[0]));
                // Gives the gateway time to take in the target's frame. If it were echoed, the
                // next rawFrame would return serial 6 instead of serial 7.
                Thread.sleep(200);
                beat = t808Frame(0x0002, sim, 7, new byte[0]);
                t.send(beat);
                assertEquals(hex(beat), hex(rawFrame(in)));
            }
        }
    }

    @Test
    void peerFromRefusedIpIsClosed() throws Exception {
        // no peer IP is allowed by default, so 127.0.0.1 is refused
        assertFalse(context().getEnvironment().getProperty("t808.peer.ips").contains("127.0.0.1"));
        try (Client peer = new Client("t808.peer.port")) {
            // -1 is end of stream: the gateway closed the connection without sending anything.
            assertEquals(-1, peer.socket.getInputStream().read());
        }
    }
}
