package com.teltebex.client.gui;

import com.teltebex.TestGame;
import com.teltebex.client.AccessControl;
import com.teltebex.client.SkinCacheManager;
import com.teltebex.client.SkinUploader;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static com.teltebex.TestGame.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * One player's session at the Wardrobe, in order. Clicks are window pixels: the search box (100, 140), the first
 * history row (120, 202) and its delete mark (264, 202), the Talking slot (554, 300), Confirm (426, 448), Slim
 * (170, 426) and Upload (244, 426).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WardrobeTest {

    private static final int RED = 0xFFFF0000;
    private static final int BLUE = 0xFF0000FF;
    private static final int PINK = 0xFFFF80C0;

    @BeforeAll
    static void start() throws Exception {
        startBackend(Set.of(), Set.of());
        upload(ALEX, png(64, 64, 0xFF808080), "slim", false);
        startGame(null);
    }

    private static String status() {
        return TestGame.<Component>field(mc.screen, "statusMessage").getString();
    }

    private static Path file(String name, byte[] bytes) throws Exception {
        return Files.write(gameDir.resolve(name), bytes);
    }

    /** Restored from the backend, then from session.json; searched, selected and deleted. */
    @Test
    @Order(1)
    void historyIsListedSearchedSelectedAndDeleted() throws Exception {
        input("key K");
        await(() -> SkinCacheManager.loadSession() != null);
        var restored = SkinCacheManager.loadHistory().get(0);
        assertEquals("restored", restored.name());
        assertEquals(new SkinCacheManager.Session(restored.fileName(), "slim"), SkinCacheManager.loadSession());
        input("key ESCAPE");

        var green = SkinCacheManager.addToHistory("green", png(64, 64, 0xFF00FF00), 64, 64);
        SkinCacheManager.addToHistory("pink", png(64, 64, PINK), 64, 64);
        input("key K");
        assertEquals(restored.fileName(), TestGame.<String>field(mc.screen, "pendingFileName"));
        input("click 100 140", "type GRE", "click 120 202");
        assertEquals("Press Upload for others to see it", status());
        assertEquals(green.fileName(), SkinCacheManager.loadSession().fileName());
        input("click 264 202");
        assertEquals("Deleted green", status());
        assertFalse(Files.exists(SkinCacheManager.resolve(green)));
        assertFalse(SkinCacheManager.loadHistory().stream().anyMatch(e -> e.name().equals("green")));
        input("key ESCAPE");
    }

    /** K opens the Wardrobe when no screen is open; ` opens Quick Select and closes it again. */
    @Test
    @Order(2)
    void hotkeysOpenAndCloseTheScreens() throws Exception {
        input("key K");
        var wardrobe = assertInstanceOf(WardrobeScreen.class, mc.screen);
        input("key K");
        assertSame(wardrobe, mc.screen);
        input("key ESCAPE", "key GRAVE_ACCENT");
        assertInstanceOf(QuickSkinScreen.class, mc.screen);
        input("key GRAVE_ACCENT");
        assertNull(mc.screen);
    }

    /** Files are checked, the setup modal takes a talking skin, Esc cancels, Confirm uploads both. */
    @Test
    @Order(3)
    void droppedSkinsAreCheckedSetUpAndUploaded() throws Exception {
        input("key K", "drop " + file("skin.txt", new byte[] {1}));
        assertEquals("Only PNG or JPEG files are supported", status());
        input("drop " + file("tall.png", png(32, 64, RED)));
        assertEquals("Invalid skin size: 32x64", status());
        Path normal = file("normal.png", png(64, 64, RED));
        Path talking = file("talking.png", png(64, 64, BLUE));
        input("drop " + normal, "move 554 300", "drop " + talking, "key ESCAPE");
        assertEquals("Setup cancelled", status());
        assertFalse(TestGame.<Boolean>field(mc.screen, "setupMode"));
        input("drop " + normal);
        assertNull(field(mc.screen, "setupTalkingPng"));
        input("drop " + talking, "click 426 448");
        assertTrue(SkinCacheManager.loadHistory().get(0).hasVoiceSkin());
        assertNull(AccessControl.gate());

        await(() -> mc.screen == null);
        await(() -> Integer.valueOf(abgr(RED)).equals(renderedPixel("Alex")));
        var entry = SkinCacheManager.loadHistory().get(0);
        assertEquals(entry.fileName(), SkinCacheManager.loadSession().fileName());
        assertTrue(ToastManager.visible().stream().anyMatch(t -> "Shows while you're talking".equals(t.message)));
        // The server took the talking skin.
        input("speak Alex on");
        await(() -> Integer.valueOf(abgr(BLUE)).equals(renderedPixel("Alex")));
        input("speak Alex off");
    }

    /** The arm chosen is saved in the session, sent with the upload, and drives the model. */
    @Test
    @Order(4)
    void armTypeIsSavedUploadedAndRendered() throws Exception {
        input("key K", "click 170 426");
        assertEquals("slim", SkinCacheManager.loadSession().armType());
        assertFalse(TestGame.<Button>field(mc.screen, "slimButton").active);
        // Upload, then another history pick and Upload again before the first upload has come back: one upload goes
        // out, and the skin sent is the one saved.
        String sent = field(mc.screen, "pendingFileName");
        onGame(() -> mc.screen.mouseClicked(122, 213, 0) & mc.screen.mouseClicked(60, 115, 0) & mc.screen.mouseClicked(122, 213, 0));
        await(() -> mc.screen == null && ToastManager.visible().stream().noneMatch(toast -> toast.ok == null));
        assertEquals(sent, SkinCacheManager.loadSession().fileName());
        await(() -> "slim".equals(mc.player.getModelName()));
        assertEquals("slim", SkinUploader.fetchSession(ALEX).get().arm());
    }

    /** A skin picked in Quick Select is uploaded and shown. */
    @Test
    @Order(5)
    void quickSelectAppliesThePickedSkin() throws Exception {
        input("key GRAVE_ACCENT", "click 320 130");
        assertNull(mc.screen);
        await(() -> Integer.valueOf(abgr(PINK)).equals(renderedPixel("Alex")));
        assertEquals("pink", SkinCacheManager.loadHistory().get(0).name());
        assertNotNull(SkinUploader.fetchSession(ALEX).get());
    }
}
