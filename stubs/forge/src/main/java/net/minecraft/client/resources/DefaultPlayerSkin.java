// Stand-in for Minecraft 1.20.1's DefaultPlayerSkin: Steve or Alex by the uuid, as vanilla chose before 1.19.3.
package net.minecraft.client.resources;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public class DefaultPlayerSkin {
    private static boolean isAlex(UUID uuid) {
        return (uuid.hashCode() & 1) == 1;
    }

    public static ResourceLocation getDefaultSkin(UUID uuid) {
        return new ResourceLocation("minecraft", isAlex(uuid) ? "textures/entity/alex.png" : "textures/entity/steve.png");
    }

    public static String getSkinModelName(UUID uuid) {
        return isAlex(uuid) ? "slim" : "default";
    }
}
