/*
 * Runs SkinUploader against a backend that whitelists only Alex, in a started game. One test
 * uploads a large noisy PNG and checks the progress reports, the returned path, the stored session
 * and a byte-exact download. The other checks that a refused upload returns the backend's reason.
 */
package com.teltebex.client;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.teltebex.TestGame.*;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SkinUploaderTest {

    @BeforeAll
    static void start() throws Exception {
        startBackend(Set.of(ALEX.toString()), Set.of());
        startGame(null);
    }

    @Test
    void uploadReportsProgressAndBecomesTheSession() throws Exception {
        // No session before the first upload.
        assertNull(SkinUploader.fetchSession(ALEX).get());
        // Noise, so that the PNG spans several chunks of the body.
        java.awt.image.BufferedImage noise = new java.awt.image.BufferedImage(256, 256, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        // Seed 1 fixes the noise; noise compresses poorly, so the PNG is large enough to give
        // several progress reports.
        java.util.Random random = new java.util.Random(1);
        for (int y = 0; y < 256; y++) for (int x = 0; x < 256; x++) noise.setRGB(x, y, random.nextInt());
        var out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(noise, "png", out);
        byte[] png = out.toByteArray();

        List<Double> progress = new CopyOnWriteArrayList<>();
        var result = SkinUploader.upload(ALEX, "Alex", png, "slim", false, progress::add).get();
        assertTrue(result.success());
        // /skins/<uuid>/ followed by 1 to 32 lowercase hex digits and .png.
        assertTrue(result.url().matches("/skins/" + ALEX + "/[0-9a-f]{1,32}\\.png"), result.url());
        // At least one report below 1.0 comes before the final one.
        assertTrue(progress.size() > 1 && progress.get(0) < 1.0);
        assertEquals(1.0, progress.get(progress.size() - 1));
        assertEquals(new SkinUploader.SessionMeta(result.url(), "slim"), SkinUploader.fetchSession(ALEX).get());
        assertArrayEquals(png, SkinUploader.downloadSkin(result.url()).get());
        // A missing path gives null, not an exception.
        assertNull(SkinUploader.downloadSkin("/skins/none.png").get());
    }

    @Test
    void refusedUploadCarriesTheBackendsReason() throws Exception {
        // Bob is not on the whitelist.
        var stranger = SkinUploader.upload(uuid("Bob"), "Bob", png(64, 64, 0xFFFF0000), "classic", false, p -> { }).get();
        assertEquals(new SkinUploader.UploadResult(false, null, "Not whitelisted for skin changes"), stranger);
    }
}
