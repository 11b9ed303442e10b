// Stand-in for the AMap LBS positioning API (智能硬件定位) that GouldUtil queries at gould.lbs.url.
// Run: java stubs/LbsStub.java <port> <cellTableFile>   (e.g. 16480 stubs/lbs-cells.txt)
// Answers GET ...?bts=mcc,mnc,lac,ci,signal&nearbts=cell|cell&macs=... with the location of the first
// cell of the query that the table knows, in the API's reply shape; no known cell gives result type 0.

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class LbsStub {
    public static void main(String[] args) throws Exception {
        // table line: mcc,mnc,lac,ci,longitude,latitude   (# starts a comment)
        Map<String, String> cells = new HashMap<>();
        for (String line : Files.readAllLines(Path.of(args[1]))) {
            String[] f = line.replaceAll("#.*", "").replace(" ", "").split(",");
            if (f.length == 6) {
                cells.put(String.join(",", f[0], f[1], f[2], f[3]), f[4] + "," + f[5]);
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", ex -> {
            String query = URLDecoder.decode(String.valueOf(ex.getRequestURI().getRawQuery()), StandardCharsets.UTF_8);
            String location = null;
            for (String param : query.split("&")) {
                if (location == null && (param.startsWith("bts=") || param.startsWith("nearbts="))) {
                    for (String cell : param.substring(param.indexOf('=') + 1).split("\\|")) {
                        String[] c = cell.split(",");
                        if (location == null && c.length >= 4) {
                            location = cells.get(String.join(",", c[0], c[1], c[2], c[3]));
                        }
                    }
                }
            }
            // Every request is answered with status 1 whatever its key, unlike the AMap service,
            // which answers a missing or invalid key with status 0.
            String result = location == null ? "{\"type\":\"0\"}"
                    : "{\"type\":\"4\",\"location\":\"" + location + "\",\"radius\":\"550\"}";
            byte[] reply = ("{\"status\":\"1\",\"info\":\"OK\",\"infocode\":\"10000\",\"result\":" + result + "}")
                    .getBytes(StandardCharsets.UTF_8);
            System.out.println(query + " -> " + (location == null ? "unknown" : location));
            ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        server.start();
        System.out.println("LBS stand-in on 127.0.0.1:" + args[0] + ", " + cells.size() + " cells");
    }
}
