/*
 * Tests the server's talking-skin path in one running game. Alex's normal red skin is uploaded and
 * rendered first. A blue skin is stored under Bob's UUID, so only a SetVoiceSkinPacket can make it
 * Alex's talking skin. The tests run in @Order and share that state: the first stores the talking
 * skin, the second relies on it still being stored, and the third quits and checks that the bridge
 * and the VOICE_SKINS map are emptied. The "speak Alex on/off" inputs switch the speaking state,
 * and renderedPixel("Alex") shows which skin is drawn.
 */
package com.teltebex;

import com.teltebex.network.NetworkHandler;
import com.teltebex.network.packet.SetVoiceSkinPacket;
import com.teltebex.server.VoiceSkinManager;
import com.teltebex.server.voice.PlasmoVoiceServerBridgeBootstrap;

import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static com.teltebex.TestGame.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class VoiceSkinTest {

    /**
     * Passed through abgr so they compare directly with what renderedPixel returns for the red and
     * blue PNGs.
     */
    private static final Integer RED = abgr(0xFFFF0000);
    private static final Integer BLUE = abgr(0xFF0000FF);
    /**
     * The backend path returned for the blue upload, shared by the ordered tests.
     */
    private static String talkingUrl;

    @BeforeAll
    static void start() throws Exception {
        TestGame.start();
        upload(ALEX, png(64, 64, 0xFFFF0000), "classic", false);
        // Waiting for red means every later RED check starts from Alex's own skin being drawn.
        await(() -> RED.equals(renderedPixel("Alex")));
        // Stored as someone else's skin, so that only SetVoiceSkinPacket can make it Alex's talking skin.
        talkingUrl = upload(uuid("Bob"), png(64, 64, 0xFF0000FF), "classic", false);
    }

    /**
     * Sends on the game thread; the lambda returns null only because onGame expects a result.
     */
    private static void sendToServer(String url, String arm) {
        onGame(() -> {
            NetworkHandler.CHANNEL.sendToServer(new SetVoiceSkinPacket(url, arm));
            return null;
        });
    }

    /** Only a backend skin path and a known arm are stored and broadcast. */
    @Test
    @Order(1)
    void serverAcceptsOnlyWellFormedTalkingSkins() throws Exception {
        input("speak Alex on");
        // For a path such as "/skins/<uuid>/abc.png" this gives "/skins/<uuid>", so the next
        // packet names "/skins/<uuid>/../x.png".
        String dir = talkingUrl.substring(0, talkingUrl.lastIndexOf('/'));
        // A good path with the arm "wide", which is not a known arm.
        sendToServer(talkingUrl, "wide");
        sendToServer(dir + "/../x.png", "slim");
        // A refused packet changes nothing that could be awaited, so a fixed wait is used; red
        // afterwards shows that both packets were dropped.
        Thread.sleep(600);
        assertEquals(RED, renderedPixel("Alex"));
        sendToServer(talkingUrl, "slim");
        await(() -> BLUE.equals(renderedPixel("Alex")));
        assertEquals("slim", mc.player.getModelName());
        // Silence reverts at once, so no await is needed before the RED check.
        input("speak Alex off");
        assertEquals(RED, renderedPixel("Alex"));
    }

    /** PlasmoVoice's speaking shows the talking skin after the hold, and the normal one when it ends. */
    @Test
    @Order(2)
    void talkingSkinShowsWhileSpeaking() throws Exception {
        // The talking skin stored by test 1 is reused, and red right after "on" is the hold before
        // it shows.
        mc.input("speak Alex on");
        assertEquals(RED, renderedPixel("Alex"));
        await(() -> BLUE.equals(renderedPixel("Alex")));
        input("speak Alex off");
        assertEquals(RED, renderedPixel("Alex"));
        // "default" is the model name once the slim talking skin is gone.
        assertEquals("default", mc.player.getModelName());
    }

    /** The bridge is loaded while the server runs; stopping unloads it and forgets the talking skins. */
    @Test
    @Order(3)
    void bridgeUnloadsWithTheServer() throws Exception {
        // Reads the private static fields by reflection through TestGame.field.
        assertNotNull(field(PlasmoVoiceServerBridgeBootstrap.class, "loadedAddon"));
        // One entry: Alex's talking skin from test 1.
        assertEquals(1, TestGame.<Map<?, ?>>field(VoiceSkinManager.class, "VOICE_SKINS").size());
        mc.input("quit");
        // Waits up to 10 s for the game thread to end after "quit".
        game.join(10_000);
        assertNull(field(PlasmoVoiceServerBridgeBootstrap.class, "loadedAddon"));
        assertTrue(TestGame.<Map<?, ?>>field(VoiceSkinManager.class, "VOICE_SKINS").isEmpty());
    }
}
