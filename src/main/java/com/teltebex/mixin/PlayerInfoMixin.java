/*
 * Applies the same capture-then-replace skin step as the player entity hook, but to tab-list
 * player entries. It uses the UUID from the entry's game profile.
 */
package com.teltebex.mixin;

import com.teltebex.client.CustomSkinRegistry;
import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = PlayerInfo.class, priority = 900)
public abstract class PlayerInfoMixin {

    @Inject(
            method = "getSkinLocation",
            at = @At("RETURN"),
            require = 0,
            cancellable = true
    )
    private void teltebex$captureSkin(CallbackInfoReturnable<ResourceLocation> cir) {
        PlayerInfo self = (PlayerInfo)(Object) this;
        GameProfile profile = self.getProfile();
        // Without a profile or UUID there is no registry key, so vanilla's texture is returned
        // untouched and nothing is captured.
        if (profile == null || profile.getId() == null) return;
        UUID uuid = profile.getId();
        CustomSkinRegistry.captureVanillaLocation(uuid, cir.getReturnValue());
        ResourceLocation renderLoc = CustomSkinRegistry.getRenderLocation(uuid);
        if (renderLoc != null && !renderLoc.equals(cir.getReturnValue())) {
            cir.setReturnValue(renderLoc);
        }
    }
}
