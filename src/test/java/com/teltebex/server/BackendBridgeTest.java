package com.teltebex.server;

import backend.BackendServer;

import com.teltebex.TestGame;

import java.net.ServerSocket;
import java.util.Set;

import org.java_websocket.client.WebSocketClient;
import org.junit.jupiter.api.Test;

import static com.teltebex.TestGame.*;

class BackendBridgeTest {

    /** With the backend started after the game, the bridge goes on retrying until it is up. */
    @Test
    void theBridgeConnectsOnceTheBackendIsUp() throws Exception {
        int wsPort;
        try (ServerSocket free = new ServerSocket(0)) {
            wsPort = free.getLocalPort();
        }
        TestGame.backend = new BackendServer(0, wsPort, Set.of(), Set.of());
        startGame(null);
        // The first try at the start and the retry 5 seconds later both fail.
        Thread.sleep(7000);
        backend.start();
        await(() -> TestGame.<WebSocketClient>field(BackendBridge.class, "client").isOpen());
        upload(ALEX, png(64, 64, 0xFFFF0000), "classic", false);
        await(() -> Integer.valueOf(abgr(0xFFFF0000)).equals(renderedPixel("Alex")));
    }
}
