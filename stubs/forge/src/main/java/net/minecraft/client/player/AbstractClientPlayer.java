// Stand-in for Minecraft 1.20.1's AbstractClientPlayer: a player in the client world, with the default skin.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    protected AbstractClientPlayer(GameProfile profile) {
        super(profile);
    }

    public ResourceLocation getSkinTextureLocation() {
        return DefaultPlayerSkin.getDefaultSkin(getUUID());
    }

    public String getModelName() {
        return DefaultPlayerSkin.getSkinModelName(getUUID());
    }
}
