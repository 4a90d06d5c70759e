// Stand-in for Minecraft 1.20.1's SimpleSoundInstance.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public class SimpleSoundInstance implements SoundInstance {
    private final ResourceLocation location;

    private SimpleSoundInstance(ResourceLocation location) {
        this.location = location;
    }

    /**
     * Unlike Minecraft, which plays the UI sound at the given pitch, this stub ignores the pitch
     * and keeps only the sound's id.
     */
    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch) {
        return new SimpleSoundInstance(sound.getLocation());
    }

    @Override
    public ResourceLocation getLocation() {
        return location;
    }
}
