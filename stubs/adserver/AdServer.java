/*
 * STAND-IN for the SDK's ad server (an ad service, not rebuilt here). It lets the SDK's own code
 * run on this machine: it answers the SDK's JSON POSTs and serves ad materials, on 127.0.0.1 only,
 * from the request and the data files beside it (settings.properties, campaigns/, material/).
 *
 * Run from the project root: java stubs/adserver/AdServer.java [port] [data dir]
 * Port 0 picks a free port; the first line printed is "listening on 127.0.0.1:<port>".
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdServer {
    private static final Pattern FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[^,}\\s]+)");

    private final Path dataDir;
    private final Properties settings = new Properties();
    private final Map<String, String> bidProducts = new HashMap<>();   // BidID -> campaign file
    private final Map<String, Boolean> bidRequested = new HashMap<>();
    private final Map<String, BigDecimal> balances = new HashMap<>();
    private final Map<String, String> addresses = new HashMap<>();

    AdServer(Path dataDir) throws IOException {
        this.dataDir = dataDir;
        try (Reader reader = Files.newBufferedReader(dataDir.resolve("settings.properties"))) {
            settings.load(reader);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        AdServer server = new AdServer(Paths.get(args.length > 1 ? args[1] : "stubs/adserver"));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", server::handle);
        http.start();
        System.out.println("listening on 127.0.0.1:" + http.getAddress().getPort());
    }

    /** Top-level fields of a flat JSON object; string values unescaped only for \" and \\. */
    static Map<String, String> fields(String json) {
        Map<String, String> map = new HashMap<>();
        Matcher m = FIELD.matcher(json);
        while (m.find()) {
            map.putIfAbsent(m.group(1), m.group(3) != null ? m.group(3).replace("\\\"", "\"").replace("\\\\", "\\") : m.group(2));
        }
        return map;
    }

    static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static String reply(String error, String... pairs) {
        StringBuilder sb = new StringBuilder("{\"Error\":").append(quote(error));
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            sb.append(',').append(quote(pairs[i])).append(':').append(quote(pairs[i + 1]));
        }
        return sb.append('}').toString();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/material/")) {
            Path file = dataDir.resolve(path.substring(1)).normalize();
            boolean found = file.startsWith(dataDir.resolve("material").normalize()) && Files.isRegularFile(file);
            send(exchange, found ? 200 : 404, found ? Files.readAllBytes(file) : new byte[0], "application/octet-stream");
            return;
        }
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Map<String, String> req = fields(body);
        String name = path.substring(path.lastIndexOf('/') + 1);
        String answer = answer(name, req);
        System.out.println(name + " " + body + " -> " + answer);
        send(exchange, answer == null ? 404 : 200, answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private String answer(String name, Map<String, String> req) throws IOException {
        String adid = req.getOrDefault("ADID", "");
        String bid = req.get("BidID");
        switch (name) {
            case "CONSUMER_AD_CONFIG": {
                List<String> keys = new ArrayList<>();
                List<String> values = new ArrayList<>();
                for (String key : settings.stringPropertyNames()) {
                    if (key.startsWith("config.")) {
                        keys.add(quote(key.substring(7)));
                        values.add(quote(settings.getProperty(key)));
                    }
                }
                return "{\"Error\":\"SUCCESS\",\"Keys\":" + keys + ",\"Values\":" + values + "}";
            }
            case "CONSUMER_AD_READY": {
                String medId = req.getOrDefault("MedID", "");
                if (!List.of(settings.getProperty("mediaIds", "").split(",")).contains(medId)) return reply("UNKNOWN_MEDID");
                String product = req.getOrDefault("Product", "");
                String newBid = UUID.randomUUID().toString();
                if (product.isEmpty()) {   // the daily connect report
                    bidProducts.put(newBid, "");
                    return reply("SUCCESS", "BidID", newBid);
                }
                Path campaign = dataDir.resolve("campaigns/" + medId + "-" + product + ".json");
                if (!Files.exists(campaign)) campaign = dataDir.resolve("campaigns/" + product + ".json");
                if (!Files.exists(campaign)) return reply("AD_NOTFOUND");
                bidProducts.put(newBid, campaign.toString());
                String head = reply("SUCCESS", "BidID", newBid, "Product", product);
                return head.substring(0, head.length() - 1) + "," + Files.readString(campaign).trim().substring(1);
            }
            case "CONSUMER_AD_REQ":
                if (!bidProducts.containsKey(bid)) return reply("AD_EXPIRED");
                return bidRequested.put(bid, true) == null ? reply("SUCCESS", "BidID", bid) : reply("ALREADY_ADREQ", "BidID", bid);
            case "CONSUMER_AD_IMPRESSION":
                return bidProducts.containsKey(bid) ? reply("SUCCESS") : reply("AD_EXPIRED");
            case "CONSUMER_AD_CLICK":
            case "CONSUMER_AD_WATCH": {
                String campaign = bidProducts.get(bid);
                if (campaign == null || campaign.isEmpty()) return reply("AD_EXPIRED");
                Map<String, String> camp = fields(Files.readString(Paths.get(campaign)));
                String rewards = camp.getOrDefault("Rewards", "0");
                balances.put(adid, balance(adid).add(new BigDecimal(rewards)));
                return reply("SUCCESS", "Reward", camp.getOrDefault("RewardName", ""), "Rewards", rewards);
            }
            case "ad-eth-getmyinfo":
                return reply("SUCCESS", "Ether", balance(adid).toPlainString(), "Address", addresses.getOrDefault(adid, ""),
                        "WithdrawableEther", balance(adid).toPlainString());
            case "ad-eth-putaddress": {
                String address = req.getOrDefault("Address", "").trim();
                if (address.isEmpty()) return reply("INVALID_ADDR");
                addresses.put(adid, address);
                return reply("SUCCESS");
            }
            case "ad-eth-withdraw": {
                if (addresses.getOrDefault(adid, "").isEmpty()) return reply("NEED_ADDR");
                BigDecimal amount = new BigDecimal(req.getOrDefault("Ether", "0"));
                if (amount.compareTo(balance(adid)) > 0) return reply("INSUFFICIENT_FUNDS");
                balances.put(adid, balance(adid).subtract(amount));
                return reply("SUCCESS", "Receipt", UUID.randomUUID().toString(), "Ether", balance(adid).toPlainString());
            }
            default:
                return null;
        }
    }

    private BigDecimal balance(String adid) {
        return balances.getOrDefault(adid, new BigDecimal(settings.getProperty("point.balance", "0")));
    }

    private static void send(HttpExchange exchange, int status, byte[] data, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }
}
