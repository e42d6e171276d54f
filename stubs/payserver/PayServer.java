/*
 * Stand-in for the game's pay server, for tests: a small HTTP server on the loopback address that
 * answers the one call the SDK makes, POST /gapi/client/google.ooap.verify, in the server's
 * envelope {"code":0,"message":"ok","data":{...}}. A purchase checks (check_result 0, with a new
 * order_no) when google_sign is not empty and google_data's productId equals product_id; else
 * check_result is 1. Point Host.payHost at getHost().
 */
package payserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class PayServer {
    private final HttpServer mServer;
    private final AtomicInteger mOrderCount = new AtomicInteger();

    /**
     * Starts the server on a free port.
     */
    public PayServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/gapi/client/google.ooap.verify", this::verify);
        mServer.start();
    }

    public String getHost() {
        return "http://" + mServer.getAddress().getHostString() + ":" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void verify(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] keyValue = pair.split("=", 2);
            form.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                    keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
        Gson gson = new Gson();
        Map<?, ?> googleData = gson.fromJson(form.getOrDefault("google_data", "{}"), Map.class);
        Map<String, Object> data = new HashMap<>();
        if (!form.getOrDefault("google_sign", "").isEmpty()
                && form.getOrDefault("product_id", "").equals(googleData.get("productId"))) {
            data.put("check_result", 0);
            data.put("order_no", "BS" + mOrderCount.incrementAndGet());
        } else {
            data.put("check_result", 1);
        }
        Map<String, Object> answer = new HashMap<>();
        answer.put("code", 0);
        answer.put("message", "ok");
        answer.put("data", data);
        byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
