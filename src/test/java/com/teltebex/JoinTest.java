/*
 * Checks two join paths. A session already on the backend before the game starts is restored, skin
 * and slim arm. A skin the server knows is sent again on rejoin after the client has dropped it.
 */
package com.teltebex;

import com.teltebex.client.CustomSkinRegistry;

import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.teltebex.TestGame.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class JoinTest {

    /**
     * In ABGR, the order renderedPixel reads from the texture.
     */
    private static final Integer RED = abgr(0xFFFF0000);
    private static final Integer BLUE = abgr(0xFF0000FF);

    @BeforeAll
    static void start() throws Exception {
        startBackend(Set.of(), Set.of());
        // Alex's session is on the backend before the game starts.
        upload(ALEX, png(64, 64, 0xFFFF0000), "slim", false);
        startGame(null);
    }

    @Test
    void joinRestoresTheSessionAndReplaysKnownSkins() throws Exception {
        await(() -> RED.equals(renderedPixel("Alex")));
        assertEquals("slim", mc.player.getModelName());

        input("join Carol");
        upload(uuid("Carol"), png(64, 64, 0xFF0000FF), "classic", false);
        await(() -> BLUE.equals(renderedPixel("Carol")));
        onGame(() -> {
            // Clears only the client's copy of Carol's skin, so the pixel that comes back can only
            // arrive through the rejoin.
            CustomSkinRegistry.clear(uuid("Carol"));
            return null;
        });
        assertNull(renderedPixel("Carol"));
        // The server remembered Carol's skin and replays it to the joining client.
        input("rejoin");
        await(() -> BLUE.equals(renderedPixel("Carol")));
    }
}
