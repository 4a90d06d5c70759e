/*
 * With Alex off the whitelist and "2.0.0" in the backend's second set, the gate shows the version
 * message instead of the whitelist one.
 */
package com.teltebex.client;

import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.teltebex.TestGame.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

class VersionRefusedTest {

    @BeforeAll
    static void start() throws Exception {
        startBackend(Set.of(UUID.randomUUID().toString()), Set.of("2.0.0"));
        startGame(null);
    }

    @Test
    void refusedVersionIsReportedBeforeTheWhitelist() throws Exception {
        AccessControl.refreshIfStale(ALEX);
        // The text names the client version 1.0.0 and the 2.0.0 it asks for.
        await(() -> AccessControl.gate().startsWith("TelteBex 1.0.0 is not accepted"));
        assertEquals("TelteBex 1.0.0 is not accepted here - please update to 2.0.0", AccessControl.gate());
    }
}
