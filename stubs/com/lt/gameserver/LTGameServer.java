/*
 * Stand-in for the game's server, which is not here: a small HTTP server on this machine.
 * POST pay/sign answers the order with a signature computed from its fields; POST pay/verify
 * answers 200 only when the verify data carries an order and the signature this server issued
 * for it, else 403.
 */
package com.lt.gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class LTGameServer {
    private final HttpServer server;
    private final byte[] key = new byte[32];
    // orderID -> the signature issued for it
    private final Map<String, String> issued = new ConcurrentHashMap<>();

    public LTGameServer() throws IOException {
        new SecureRandom().nextBytes(key);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/pay/sign", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange, true);
            }
        });
        server.createContext("/pay/verify", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange, false);
            }
        });
        server.start();
    }

    /**
     * The address to pass as ServerHost, ending in '/'.
     */
    public String address() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange, boolean sign) throws IOException {
        int code;
        String body;
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String orderID = request.getString("orderID");
            String signature = sign(orderID + "|" + request.getString("productID") + "|" + request.getInt("price"));
            if (sign) {
                issued.put(orderID, signature);
                code = 200;
                body = request.put("sign", signature).toString();
            } else if (signature.equals(request.optString("sign")) && issued.remove(orderID, signature)) {
                code = 200;
                body = new JSONObject().put("orderID", orderID).toString();
            } else {
                code = 403;
                body = "unknown order or signature";
            }
        } catch (JSONException e) {
            code = 400;
            body = e.getMessage();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private String sign(String fields) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(fields.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
