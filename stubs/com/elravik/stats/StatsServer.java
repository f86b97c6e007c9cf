// Stand-in for the stats server that counts the plug-ins' click reports, which can't be had here:
// a JDK HttpServer on loopback that prints each record it receives, one JSON line each.
// Usage: java -cp target/classes com.elravik.stats.StatsServer PORT
package com.elravik.stats;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class StatsServer {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try (InputStream body = exchange.getRequestBody()) {
                    String record = new String(body.readAllBytes(), StandardCharsets.UTF_8);
                    System.out.println(record.replace('\n', ' ').trim());
                }
                exchange.sendResponseHeaders(204, -1);
                exchange.close();
            }
        });
        server.start();
        System.out.println("stats server on http://127.0.0.1:" + port + "/");
    }
}
