/*
 * Tests the server's whitelist lookup and the client's access gate against a local HTTP endpoint
 * whose answer depends on the uuid asked about. REQUESTS counts the requests for each uuid, so a
 * test can tell an answer served from the cache from one asked again. start() sets up the
 * endpoint, the backend and the game once for both tests.
 */
package com.teltebex.server;

import com.sun.net.httpserver.HttpServer;
import com.teltebex.client.AccessControl;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.teltebex.TestGame.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ServerAccessControlTest {

    private static final Map<String, AtomicInteger> REQUESTS = new ConcurrentHashMap<>();
    private static final UUID CACHED = UUID.randomUUID();
    private static final UUID FLAKY = UUID.randomUUID();
    private static final UUID BROKEN = UUID.randomUUID();

    @BeforeAll
    static void start() throws Exception {
        // An access endpoint that whitelists, answers 500 to FLAKY's first request and to Alex's, and drops BROKEN's
        // (the JDK client sends a dropped GET twice, so Alex's checks get a 500: one request a check).
        HttpServer access = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        access.createContext("/api/access", exchange -> {
            // Keeps only the uuid parameter's value: "uuid=abc&version=1" gives "abc".
            String uuid = exchange.getRequestURI().getQuery().replaceAll(".*uuid=([^&]*).*", "$1");
            int count = REQUESTS.computeIfAbsent(uuid, key -> new AtomicInteger()).incrementAndGet();
            if (!uuid.equals(BROKEN.toString())) {
                byte[] body = "{\"whitelisted\":true}".getBytes(StandardCharsets.UTF_8);
                // && binds tighter than ||, so Alex fails on every request and FLAKY only on its
                // first (count 1).
                boolean fails = uuid.equals(ALEX.toString()) || uuid.equals(FLAKY.toString()) && count == 1;
                exchange.sendResponseHeaders(fails ? 500 : 200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        access.start();
        startBackend(Set.of(), Set.of());
        startGame("http://127.0.0.1:" + access.getAddress().getPort());
    }

    @Test
    void answersAreCachedButNon200sAreNot() throws Exception {
        assertTrue(ServerAccessControl.isWhitelisted(CACHED).get());
        assertTrue(ServerAccessControl.isWhitelisted(CACHED).get());
        // The second lookup must come from the cache, so the endpoint saw CACHED only once.
        assertEquals(1, REQUESTS.get(CACHED.toString()).get());
        // FLAKY's first answer is a 500, read as not whitelisted; because it is not cached, the
        // next call asks again and gets the 200.
        assertFalse(ServerAccessControl.isWhitelisted(FLAKY).get());
        assertTrue(ServerAccessControl.isWhitelisted(FLAKY).get());
        assertEquals(2, REQUESTS.get(FLAKY.toString()).get());
    }

    @Test
    void failedChecksFailClosedAndAreRetried() throws Exception {
        assertFalse(ServerAccessControl.isWhitelisted(BROKEN).get());
        // The client's gate too, with failOpenOnError off; a failed check is asked again on the next refresh.
        AccessControl.refreshIfStale(ALEX);
        await(() -> REQUESTS.containsKey(ALEX.toString()));
        // Gives the 500 time to reach the client's gate before the gate's message is read.
        Thread.sleep(300);
        assertEquals("Couldn't verify access - try again in a moment", AccessControl.gate());
        await(() -> {
            AccessControl.refreshIfStale(ALEX);
            return REQUESTS.get(ALEX.toString()).get() >= 2;
        });
    }
}
