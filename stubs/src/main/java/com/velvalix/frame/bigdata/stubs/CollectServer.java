/*
 * Runs a small HTTP server on the loopback address that issues tokens at /token and takes form
 * uploads at /upload. Each token maps, in a concurrent map, to the key it was issued for and its
 * expiry time. An upload is accepted only when its token is known, belongs to the same key and has
 * not expired. Its data is then split on the literal four-character separator, and each non-empty
 * line is added, under the instance lock, to a list that lines() copies. The constructor starts
 * the server, so port 0 takes a free port, which port() reports.
 */
package com.velvalix.frame.bigdata.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * STAND-IN for the collect back end that the SDK talks to, which can't be had here: a small
 * working server on the JDK's HttpServer, on this machine's loopback address.
 * <ul>
 * <li>{@code /token} (form: key) issues a new access token for a non-empty key, valid for the
 * token lifetime, with the upload settings; answers errcode 500110.</li>
 * <li>{@code /upload} (form: key, token, data) keeps each line of data when the token is one it
 * issued for that key and has not expired; answers 500110, else another errcode.</li>
 * </ul>
 * Usage: {@code CollectServer [port] [uploadIntervalSeconds] [acks] [batchCount] [tokenLifetimeMs]}
 */
public class CollectServer {
    public static final String OK = "500110";
    /** The SDK's default line separator: the four characters \r\n. */
    public static final String SPLIT = "\\r\\n";
    private static final int BATCH_SIZE = 140;
    /** The request timeout it gives the SDK, in seconds. */
    public static final int TIMEOUT = 20;

    private final HttpServer server;
    private final long uploadInterval;
    private final int acks;
    private final int batchCount;
    private final long tokenLifetime;
    /** The tokens issued: each for one key, until its active time. */
    private final Map<String, Issued> tokens = new ConcurrentHashMap<>();
    private final List<String> lines = new ArrayList<>();

    private record Issued(String key, long activeTime) {
    }

    public CollectServer(int port, long uploadInterval, int acks, int batchCount, long tokenLifetime) throws IOException {
        this.uploadInterval = uploadInterval;
        this.acks = acks;
        this.batchCount = batchCount;
        this.tokenLifetime = tokenLifetime;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/token", this::token);
        server.createContext("/upload", this::upload);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        CollectServer server = new CollectServer((int) arg(args, 0, 8090), arg(args, 1, 10), (int) arg(args, 2, 1),
                (int) arg(args, 3, 300), arg(args, 4, 3600000));
        System.out.println("token URL:  " + server.tokenUrl());
        System.out.println("upload URL: " + server.uploadUrl());
    }

    private static long arg(String[] args, int index, long value) {
        return args.length > index ? Long.parseLong(args[index]) : value;
    }

    public String tokenUrl() {
        return base() + "/token";
    }

    public String uploadUrl() {
        return base() + "/upload";
    }

    private String base() {
        return "http://127.0.0.1:" + port();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The lines kept so far, oldest first. */
    public synchronized List<String> lines() {
        return new ArrayList<>(lines);
    }

    public int tokensIssued() {
        return tokens.size();
    }

    private void token(HttpExchange exchange) throws IOException {
        String key = form(exchange).getOrDefault("key", "");
        if (key.isEmpty()) {
            answer(exchange, "{\"errcode\":\"500101\",\"errmsg\":\"key is required\"}");
            return;
        }
        String token = UUID.randomUUID().toString();
        long activeTime = System.currentTimeMillis() + tokenLifetime;
        tokens.put(token, new Issued(key, activeTime));
        answer(exchange, "{\"errcode\":\"" + OK + "\",\"errmsg\":\"ok\",\"result\":{\"access_token\":\"" + token
                + "\",\"active_time\":" + activeTime + ",\"url\":\"" + uploadUrl() + "\",\"uploadInterval\":"
                + uploadInterval + ",\"acks\":" + acks + ",\"batchSize\":" + BATCH_SIZE + ",\"batchCount\":"
                + batchCount + ",\"timeout\":" + TIMEOUT + "}}");
    }

    private void upload(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        String token = form.getOrDefault("token", "");
        String key = form.getOrDefault("key", "");
        Issued issued = tokens.get(token);
        if (key.isEmpty() || issued == null || !key.equals(issued.key) || issued.activeTime < System.currentTimeMillis()) {
            answer(exchange, "{\"errcode\":\"500102\",\"errmsg\":\"token is not valid\"}");
            return;
        }
        synchronized (this) {
            for (String line : form.getOrDefault("data", "").split(java.util.regex.Pattern.quote(SPLIT))) {
                if (!line.isEmpty()) {
                    lines.add(line);
                    System.out.println(line);
                }
            }
        }
        answer(exchange, "{\"errcode\":\"" + OK + "\",\"errmsg\":\"ok\"}");
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
