/*
 * Drives CustomSkinRegistry directly against a real backend and a bare Minecraft instance. The
 * test thread runs the queued tasks through runTasksUntil and calls tick itself. A red classic
 * skin and a blue slim skin are uploaded once, and each case uses fresh random UUIDs, so the tests
 * share the registry without colliding. The first test covers where a remote skin's pixels land:
 * inside the captured vanilla DynamicTexture, or in a teltebex:skins/<uuid> texture. The second
 * covers the speaking hold, the silence timeout and reverting.
 */
package com.teltebex.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.teltebex.TestGame;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

/**
 * The test thread plays the game thread here: it runs the queued tasks and the ticks itself.
 */
class CustomSkinRegistryTest {

    /**
     * ARGB colours the PNGs are drawn with; pixel comparisons go through TestGame.abgr.
     */
    private static final int RED = 0xFFFF0000;
    private static final int BLUE = 0xFF0000FF;
    private static Minecraft mc;
    private static String base;
    private static String redUrl;
    private static String blueUrl;

    @BeforeAll
    static void start() throws Exception {
        TestGame.startBackend(Set.of(), Set.of());
        // The backend root that applyRemoteSkin joins with the relative skin paths returned by
        // upload.
        base = "http://127.0.0.1:" + TestGame.backend.httpPort();
        redUrl = TestGame.upload(UUID.randomUUID(), TestGame.png(64, 64, RED), "classic", false);
        blueUrl = TestGame.upload(UUID.randomUUID(), TestGame.png(64, 64, BLUE), "slim", false);
        mc = new Minecraft(Files.createTempDirectory(Path.of("target"), "registry").toFile(), "Alex", null);
    }

    /**
     * Downloaded skins are applied through mc's task queue, so the queue is drained every 10 ms
     * until the condition holds; fails after 10 s.
     */
    private static void runTasksUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; !done.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) fail("Timed out");
            mc.runAllTasks();
        }
    }

    /**
     * Top-left pixel of whatever texture sits at the uuid's current render location, in
     * NativeImage's ABGR layout.
     */
    private static int pixel(UUID uuid) {
        var texture = (DynamicTexture) mc.getTextureManager().getTexture(CustomSkinRegistry.getRenderLocation(uuid));
        return texture.getPixels().getPixelRGBA(0, 0);
    }

    @Test
    void pixelsReplaceADynamicTextureOrGetTheirOwnLocation() throws Exception {
        UUID dynamic = UUID.randomUUID();
        ResourceLocation vanilla = new ResourceLocation("minecraft", "skins/" + dynamic);
        // A DynamicTexture at the vanilla location, which the registry can overwrite in place.
        mc.getTextureManager().register(vanilla, new DynamicTexture(new NativeImage(64, 64, true)));
        CustomSkinRegistry.captureVanillaLocation(dynamic, vanilla);
        CustomSkinRegistry.applyRemoteSkin(dynamic, base, redUrl, "slim");
        runTasksUntil(() -> CustomSkinRegistry.hasOverride(dynamic));
        // The render location stays the vanilla one; only its pixels changed.
        assertEquals(vanilla, CustomSkinRegistry.getRenderLocation(dynamic));
        assertEquals(TestGame.abgr(RED), pixel(dynamic));
        assertEquals("slim", CustomSkinRegistry.getArmType(dynamic));

        UUID fallback = UUID.randomUUID();
        // steve.png is not registered as a DynamicTexture here, so the registry must register a
        // texture of its own.
        CustomSkinRegistry.captureVanillaLocation(fallback, new ResourceLocation("minecraft", "textures/entity/steve.png"));
        CustomSkinRegistry.applyRemoteSkin(fallback, base, redUrl, "classic");
        runTasksUntil(() -> CustomSkinRegistry.hasOverride(fallback));
        assertEquals(new ResourceLocation("teltebex", "skins/" + fallback), CustomSkinRegistry.getRenderLocation(fallback));
        assertEquals(TestGame.abgr(RED), pixel(fallback));
        // A later skin goes to the same fallback texture location.
        CustomSkinRegistry.applyRemoteSkin(fallback, base, blueUrl, "classic");
        // hasOverride is already true from the red apply, so the wait is on the pixel turning
        // blue.
        runTasksUntil(() -> pixel(fallback) == TestGame.abgr(BLUE));
        // The same texture object: the second skin reused the fallback location.
        assertSame(mc.getTextureManager().getTexture(CustomSkinRegistry.getRenderLocation(fallback)),
                mc.getTextureManager().getTexture(new ResourceLocation("teltebex", "skins/" + fallback)));

        // Cleared and back with another vanilla texture: the skin goes to the new one.
        CustomSkinRegistry.clear(dynamic);
        ResourceLocation rejoined = new ResourceLocation("minecraft", "skins/rejoined");
        mc.getTextureManager().register(rejoined, new DynamicTexture(new NativeImage(64, 64, true)));
        // After clear, a new capture takes effect even though this UUID had an override before.
        CustomSkinRegistry.captureVanillaLocation(dynamic, rejoined);
        CustomSkinRegistry.applyRemoteSkin(dynamic, base, blueUrl, "slim");
        runTasksUntil(() -> CustomSkinRegistry.hasOverride(dynamic));
        assertEquals(rejoined, CustomSkinRegistry.getRenderLocation(dynamic));
    }

    @Test
    void talkingSkinShowsAfterTheHoldAndGoesOnFalseOrSilence() throws Exception {
        UUID uuid = UUID.randomUUID();
        CustomSkinRegistry.captureVanillaLocation(uuid, new ResourceLocation("minecraft", "textures/entity/alex.png"));
        CustomSkinRegistry.applyRemoteSkin(uuid, base, redUrl, "classic");
        runTasksUntil(() -> CustomSkinRegistry.hasOverride(uuid));
        // Stores the blue slim skin as the talking skin without showing it.
        CustomSkinRegistry.cacheVoiceSkin(uuid, base, blueUrl, "slim");
        // The voice bytes are stored as they arrive; speaking (held) is how they show.
        Thread.sleep(300);

        // The first true starts the hold, so the tick right after still shows red.
        CustomSkinRegistry.setSpeaking(uuid, true);
        CustomSkinRegistry.tick();
        assertEquals(TestGame.abgr(RED), pixel(uuid), "not before the 150 ms hold");
        // 200 ms is past the 150 ms hold; the next true and tick switch to blue.
        Thread.sleep(200);
        CustomSkinRegistry.setSpeaking(uuid, true);
        CustomSkinRegistry.tick();
        assertEquals(TestGame.abgr(BLUE), pixel(uuid));
        assertEquals("slim", CustomSkinRegistry.getActiveArmType(uuid));

        // false reverts at once, with no tick, and brings back the classic arm.
        CustomSkinRegistry.setSpeaking(uuid, false);
        assertEquals(TestGame.abgr(RED), pixel(uuid));
        assertEquals("classic", CustomSkinRegistry.getActiveArmType(uuid));

        // Speaking with no end: after 400 ms without a true it reverts by itself.
        CustomSkinRegistry.setSpeaking(uuid, true);
        Thread.sleep(200);
        CustomSkinRegistry.setSpeaking(uuid, true);
        CustomSkinRegistry.tick();
        assertEquals(TestGame.abgr(BLUE), pixel(uuid));
        // 450 ms without a true exceeds the 400 ms silence limit, so this tick reverts, while the
        // normal override stays.
        Thread.sleep(450);
        CustomSkinRegistry.tick();
        assertEquals(TestGame.abgr(RED), pixel(uuid));
        assertTrue(CustomSkinRegistry.hasOverride(uuid));

        // A talking skin alone, on the vanilla default skin: silence shows that skin again.
        UUID voiceOnly = UUID.randomUUID();
        ResourceLocation steve = new ResourceLocation("minecraft", "textures/entity/steve.png");
        CustomSkinRegistry.captureVanillaLocation(voiceOnly, steve);
        CustomSkinRegistry.cacheVoiceSkin(voiceOnly, base, blueUrl, "slim");
        Thread.sleep(300);
        // No normal skin exists for voiceOnly; the talking skin is the only override.
        CustomSkinRegistry.setSpeaking(voiceOnly, true);
        Thread.sleep(200);
        CustomSkinRegistry.tick();
        assertEquals(TestGame.abgr(BLUE), pixel(voiceOnly));
        CustomSkinRegistry.setSpeaking(voiceOnly, false);
        // After silence the registry holds neither a location nor an override, so the vanilla skin
        // is drawn.
        assertNull(CustomSkinRegistry.getRenderLocation(voiceOnly));
        assertFalse(CustomSkinRegistry.hasOverride(voiceOnly));
    }
}
