// Stand-in for Minecraft 1.20.1's client SkinManager: no skins are downloaded, so every profile has its default skin.
package net.minecraft.client.resources;

import com.mojang.authlib.GameProfile;

import net.minecraft.resources.ResourceLocation;

public class SkinManager {
    public ResourceLocation getInsecureSkinLocation(GameProfile profile) {
        return DefaultPlayerSkin.getDefaultSkin(profile.getId());
    }
}
