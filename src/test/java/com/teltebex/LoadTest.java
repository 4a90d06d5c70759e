/*
 * Starts the game against the test backend and checks what the host loaded: the config holds the
 * test's httpUrl and gained its missing defaults, and the upload_start sound is registered in the
 * mod's namespace. It also checks that the toast overlay changes the drawn frame.
 */
package com.teltebex;

import com.teltebex.client.TelteBexSounds;
import com.teltebex.client.gui.ToastManager;

import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.teltebex.TestGame.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LoadTest {

    @BeforeAll
    static void start() throws Exception {
        TestGame.start();
    }

    @Test
    void hostLoadsConfigSoundsAndOverlay() throws Exception {
        // The config file was read, and the values it lacked were written with their defaults.
        assertEquals("http://127.0.0.1:" + backend.httpPort(), TelteBexConfig.BACKEND_HTTP_URL.get());
        assertTrue(Files.readString(gameDir.resolve("config/teltebex-common.toml")).contains("minDimension = 32"));
        assertEquals(new ResourceLocation("teltebex", "upload_start"), TelteBexSounds.UPLOAD_START.get().getLocation());
        // The toast overlay draws in the top right corner of the frame.
        int sky = ImageIO.read(shot()).getRGB(800, 40);
        ToastManager.showStatus("Test", "drawn", true);
        // A finished toast stays 4 seconds, so it is still on screen when the next screenshot is
        // taken.
        assertNotEquals(sky, ImageIO.read(shot()).getRGB(800, 40));
    }

    private static File shot() throws Exception {
        // Created first inside the game directory, so the screenshot command gets a path to write
        // to.
        File file = Files.createTempFile(gameDir, "shot", ".png").toFile();
        // Gives the game time to draw frames, so the shot shows the state set just before.
        Thread.sleep(150);
        input("screenshot " + file);
        return file;
    }
}
