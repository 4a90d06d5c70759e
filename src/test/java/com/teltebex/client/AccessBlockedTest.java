/*
 * Tests the client's access gate against a backend whose whitelist holds only a random UUID, so
 * Alex is refused. The game runs with failOpenOnError and a 5-second cache. The test checks that
 * the refusal text blocks a Wardrobe upload, that the cached answer outlives the backend for
 * cacheSeconds, and that a failed check after that lets uploads through.
 */
package com.teltebex.client;

import com.teltebex.TestGame;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.teltebex.TestGame.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class AccessBlockedTest {

    private static final String NOT_WHITELISTED = "You're not whitelisted for skin changes";

    @BeforeAll
    static void start() throws Exception {
        // The whitelist holds a fresh random UUID only, so ALEX can never match it.
        startBackend(Set.of(UUID.randomUUID().toString()), Set.of());
        startGame(null, "failOpenOnError = true", "cacheSeconds = 5");
    }

    @Test
    void notWhitelistedBlocksUploadsUntilTheCheckFailsOpen() throws Exception {
        // The check runs asynchronously, hence the await; gate() holds the refusal text, or null
        // when allowed.
        AccessControl.refreshIfStale(ALEX);
        await(() -> NOT_WHITELISTED.equals(AccessControl.gate()));

        // The Wardrobe's upload is refused with that reason.
        Path skin = Files.write(gameDir.resolve("skin.png"), png(64, 64, 0xFFFF0000));
        // K opens the Wardrobe, the file is dropped, and the click hits Confirm.
        input("key K", "drop " + skin, "click 426 448");
        assertEquals(NOT_WHITELISTED, TestGame.<Component>field(mc.screen, "statusMessage").getString());
        // No session on the backend: the upload never reached it.
        assertNull(SkinUploader.fetchSession(ALEX).get());

        // The answer is cached: with the backend gone, nothing is asked within cacheSeconds.
        backend.stop();
        AccessControl.refreshIfStale(ALEX);
        // Gives a request time to run; with the backend gone it would fail and fail open, so a
        // kept refusal means no request was made.
        Thread.sleep(300);
        assertEquals(NOT_WHITELISTED, AccessControl.gate());
        // Once stale, the failed check allows, as failOpenOnError says.
        Thread.sleep(5000);
        AccessControl.refreshIfStale(ALEX);
        await(() -> AccessControl.gate() == null);
    }
}
