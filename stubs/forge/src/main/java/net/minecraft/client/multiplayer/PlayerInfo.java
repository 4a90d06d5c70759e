// Stand-in for Minecraft 1.20.1's PlayerInfo: a tab-list entry, with the default skin.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;

public class PlayerInfo {
    private final GameProfile profile;

    public PlayerInfo(GameProfile profile) {
        this.profile = profile;
    }

    public GameProfile getProfile() {
        return profile;
    }

    public ResourceLocation getSkinLocation() {
        return DefaultPlayerSkin.getDefaultSkin(profile.getId());
    }
}
