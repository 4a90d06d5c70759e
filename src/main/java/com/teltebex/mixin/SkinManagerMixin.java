/*
 * Hooks the skin manager's profile-based texture lookup so that callers going straight through the
 * manager also see the registry's texture. Vanilla's texture is recorded first and then replaced
 * where the registry has one.
 */
package com.teltebex.mixin;

import com.teltebex.client.CustomSkinRegistry;
import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.client.resources.SkinManager;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = SkinManager.class, priority = 900)
public abstract class SkinManagerMixin {

    @Inject(
            method = "getInsecureSkinLocation",
            at = @At("RETURN"),
            require = 0,
            cancellable = true
    )
    private void teltebex$captureSkin(GameProfile profile, CallbackInfoReturnable<ResourceLocation> cir) {
        // A null profile or id leaves vanilla's result as is; the UUID is the only key the
        // registry calls take.
        if (profile == null || profile.getId() == null) return;
        UUID uuid = profile.getId();
        CustomSkinRegistry.captureVanillaLocation(uuid, cir.getReturnValue());
        ResourceLocation renderLoc = CustomSkinRegistry.getRenderLocation(uuid);
        if (renderLoc != null && !renderLoc.equals(cir.getReturnValue())) {
            cir.setReturnValue(renderLoc);
        }
    }
}
