// Stand-in for a superior JT/T 809 platform (the monitoring platform the gateway reports its vehicles to).
// Run: java stubs/T809PlatformStub.java <mainPort> [plate] [colour] [verifyCode] [m ia ic]   (e.g. 16150 i5A0001 2 12345)
// Accepts the gateway's main link, answers 0x1001 with 0x1002 (result 0, the verify code) and 0x1005 with 0x1006,
// then opens the branch link to the down-link IP and port named in the 0x1001 and sends 0x9001.
// Prints every message it receives. Each line typed on stdin is a down request sent on the branch link:
//   <data type, hex> [data, hex, spaces allowed]      e.g.  9401 01 0001 000000006553f100 00000007
// 0x92xx and 0x94xx-0x9Bxx get the vehicle head (plate, colour, type, length); 0x93xx gets type and length;
// any other id (9003, 9005) is sent as the message id with the data as its body. Its own frames are not encrypted;
// a frame with the encryption flag is decrypted with the platform row's m, ia, ic given as the last arguments.
// A frame whose CRC does not match is reported and skipped.

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Scanner;

public class T809PlatformStub {
    static final Charset GBK = Charset.forName("GBK");
    static String plate;
    static int colour, verify, center, sn;
    static long m, ia, ic;
    static volatile Socket branch;

    public static void main(String[] a) throws Exception {
        plate = a.length > 1 ? a[1] : "i5A0001";
        colour = a.length > 2 ? Integer.parseInt(a[2]) : 2;
        verify = a.length > 3 ? Integer.parseInt(a[3]) : 12345;
        if (a.length > 6) {
            m = Long.parseLong(a[4]);
            ia = Long.parseLong(a[5]);
            ic = Long.parseLong(a[6]);
        }
        Thread in = new Thread(T809PlatformStub::readStdin);
        in.setDaemon(true);
        in.start();
        try (ServerSocket server = new ServerSocket(Integer.parseInt(a[0]))) {
            System.out.println("listening for the main link on " + a[0]);
            while (true) {
                Socket s = server.accept();
                new Thread(() -> serve(s, "main")).start();
            }
        }
    }

    static void serve(Socket s, String link) {
        System.out.println(link + " link up: " + s.getRemoteSocketAddress());
        try (s) {
            while (true) {
                byte[] f = read(s.getInputStream());
                if (crc(Arrays.copyOf(f, f.length - 2)) != (ByteBuffer.wrap(f).getShort(f.length - 2) & 0xffff)) {
                    System.out.println(link + " <- frame with a wrong CRC, skipped");
                    continue;
                }
                int id = ByteBuffer.wrap(f).getShort(8) & 0xffff;
                byte[] body = Arrays.copyOfRange(f, 22, f.length - 2);
                if (f[17] == 1) {
                    decrypt(ByteBuffer.wrap(f).getInt(18) & 0xffffffffL, body);
                }
                print(link, id, ByteBuffer.wrap(f).getInt(10), f[17], body);
                if (id == 0x1001) {
                    center = ByteBuffer.wrap(f).getInt(10);
                    // Every 0x1001 gets result 0 here, without checking the user id, password or
                    // access code, unlike a real superior platform, which answers wrong login data
                    // with a non-zero result and no link.
                    send(s, 0x1002, ByteBuffer.allocate(5).put((byte) 0).putInt(verify).array());
                    String ip = new String(body, 12, 32, GBK).trim();
                    int port = ByteBuffer.wrap(body).getShort(44) & 0xffff;
                    new Thread(() -> openBranch(ip, port)).start();
                } else if (id == 0x1005) {
                    send(s, 0x1006, new byte[0]);
                } else if (id == 0x1003) {
                    send(s, 0x1004, new byte[0]);
                }
            }
        } catch (IOException e) {
            System.out.println(link + " link down: " + e);
        }
    }

    static void openBranch(String ip, int port) {
        try {
            Thread.sleep(1000); // the gateway keeps the verify code once it has read the 0x1002
            if (branch != null) {
                branch.close();
            }
            branch = new Socket(ip, port);
            // After 0x9001 nothing more is sent on the branch link unless typed on stdin, unlike a
            // real superior platform, which keeps the down link alive with periodic 0x9005
            // requests.
            send(branch, 0x9001, ByteBuffer.allocate(4).putInt(verify).array());
            serve(branch, "branch");
        } catch (Exception e) {
            System.out.println("branch link failed: " + e);
        }
    }

    static void print(String link, int id, int centre, int enc, byte[] b) {
        StringBuilder sb = new StringBuilder(String.format("%s <- 0x%04X centre %d%s", link, id, centre, enc == 1 ? " encrypted" : ""));
        int family = id & 0xff00;
        if (family == 0x1300 && b.length >= 6) {
            sb.append(String.format(" type 0x%04X", ByteBuffer.wrap(b).getShort(0) & 0xffff));
            b = Arrays.copyOfRange(b, 6, b.length);
        } else if (family >= 0x1200 && family <= 0x1b00 && b.length >= 28) {
            sb.append(String.format(" plate %s colour %d type 0x%04X", new String(b, 0, 21, GBK).trim(), b[21],
                    ByteBuffer.wrap(b).getShort(22) & 0xffff));
            b = Arrays.copyOfRange(b, 28, b.length);
        }
        StringBuilder hex = new StringBuilder();
        for (byte x : b) {
            hex.append(String.format("%02x", x));
        }
        System.out.println(sb.append(" data ").append(hex));
    }

    static void readStdin() {
        Scanner in = new Scanner(System.in);
        while (in.hasNextLine()) {
            String[] w = in.nextLine().trim().split("\\s+", 2);
            if (w[0].isEmpty()) {
                continue;
            }
            try {
                int type = Integer.parseInt(w[0], 16);
                String h = w.length > 1 ? w[1].replaceAll("\\s", "") : "";
                byte[] d = new byte[h.length() / 2];
                for (int i = 0; i < d.length; i++) {
                    d[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
                }
                int family = type & 0xff00;
                ByteBuffer b = ByteBuffer.allocate(28 + d.length);
                if (family == 0x9200 || family >= 0x9400 && family <= 0x9b00) {
                    b.put(Arrays.copyOf(plate.getBytes(GBK), 21)).put((byte) colour);
                }
                if (family >= 0x9200 && family <= 0x9b00) {
                    b.putShort((short) type).putInt(d.length);
                } else {
                    family = type;
                }
                b.put(d);
                if (branch == null) {
                    System.out.println("no branch link yet");
                } else {
                    send(branch, family, Arrays.copyOf(b.array(), b.position()));
                }
            } catch (Exception e) {
                System.out.println("not sent: " + e);
            }
        }
    }

    static synchronized void send(Socket s, int id, byte[] body) throws IOException {
        ByteBuffer b = ByteBuffer.allocate(24 + body.length).putInt(26 + body.length).putInt(++sn).putShort((short) id)
                .putInt(center).put(new byte[] {1, 0, 0, 0}).putInt(0).put(body);
        b.putShort((short) crc(Arrays.copyOf(b.array(), 22 + body.length)));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x5b);
        for (byte x : b.array()) {
            if (x == 0x5a || x == 0x5b) {
                out.write(0x5a);
                out.write(x == 0x5b ? 1 : 2);
            } else if (x == 0x5d || x == 0x5e) {
                out.write(0x5e);
                out.write(x == 0x5d ? 1 : 2);
            } else {
                out.write(x);
            }
        }
        out.write(0x5d);
        s.getOutputStream().write(out.toByteArray());
    }

    /** Next frame without its flags, unescaped: head (22), body, CRC (2). */
    static byte[] read(InputStream in) throws IOException {
        int x;
        while ((x = in.read()) != 0x5b) {
            if (x < 0) throw new EOFException("closed");
        }
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        while ((x = in.read()) != 0x5d) {
            if (x < 0) throw new EOFException("closed");
            if (x == 0x5a || x == 0x5e) {
                x = in.read() == 1 ? (x == 0x5a ? 0x5b : 0x5d) : x;
            }
            raw.write(x);
        }
        return raw.toByteArray();
    }

    /** JT/T 809 encryption (its own inverse): key = (key mod m) * ia + ic for each byte, the byte XORed with bits 20-27. */
    static void decrypt(long key, byte[] data) {
        if (m == 0) {
            System.out.println("encrypted frame, but no m ia ic given");
            return;
        }
        key = key == 0 ? 1 : key;
        for (int i = 0; i < data.length; i++) {
            key = ((key % m) * ia + ic) & 0xffffffffL;
            data[i] ^= (byte) (key >> 20);
        }
    }

    /** CRC-CCITT (0x1021, start 0xFFFF), as JT/T 809 checks frames. */
    static int crc(byte[] data) {
        int c = 0xffff;
        for (byte x : data) {
            c ^= (x & 0xff) << 8;
            for (int i = 0; i < 8; i++) {
                c = (c & 0x8000) != 0 ? (c << 1) ^ 0x1021 : c << 1;
            }
        }
        return c & 0xffff;
    }
}
