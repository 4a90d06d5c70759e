// Stand-in for Minecraft 1.20.1's SoundManager: no audio here; each sound is logged with whether its
// namespace's sounds.json defines it.
package net.minecraft.client.sounds;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SoundManager {
    private static final Logger LOGGER = LogManager.getLogger();

    public void play(SoundInstance sound) {
        ResourceLocation id = sound.getLocation();
        LOGGER.info("Playing sound {} (defined in sounds.json: {})", id, isDefined(id));
    }

    private static boolean isDefined(ResourceLocation id) {
        String path = "assets/" + id.getNamespace() + "/sounds.json";
        // The file is read again on every play, and only the first sounds.json the class loader
        // finds for the namespace counts, whereas Minecraft merges the sounds.json of every
        // resource pack.
        try (InputStream in = SoundManager.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) return false;
            JsonObject sounds = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            return sounds.has(id.getPath());
        } catch (Exception e) {
            return false;
        }
    }
}
