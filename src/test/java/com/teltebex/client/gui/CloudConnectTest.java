/*
 * Tests the toasts shown on joining: "Connected" while the backend answers, then, after the
 * backend stops and the player rejoins, only the message that it could not be reached.
 */
package com.teltebex.client.gui;

import com.teltebex.TestGame;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.teltebex.TestGame.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

class CloudConnectTest {

    @BeforeAll
    static void start() throws Exception {
        TestGame.start();
    }

    /**
     * The text of each toast currently shown.
     */
    private static List<String> toastMessages() {
        return ToastManager.visible().stream().map(toast -> toast.message).toList();
    }

    @Test
    void joiningTellsWhetherTheBackendAnswers() throws Exception {
        await(() -> toastMessages().contains("Connected"));
        backend.stop();
        input("rejoin");
        // The second toast waits until the first one is gone.
        await(() -> !toastMessages().isEmpty() && !toastMessages().contains("Connected"));
        // Exactly one toast: "Connected" is gone and the failure is not shown twice.
        assertEquals(List.of("Could not reach the TelteBex backend"), toastMessages());
    }
}
