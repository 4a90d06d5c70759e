/*
 * Swaps a player entity's skin texture and arm model for ones chosen by CustomSkinRegistry. The
 * skin hook lets vanilla compute its texture first, hands it to the registry, then returns the
 * registry's render location when it has one. The model hook bypasses vanilla entirely whenever
 * the registry reports an override for the player's UUID.
 */
package com.teltebex.mixin;

import com.teltebex.client.CustomSkinRegistry;

import java.util.UUID;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = AbstractClientPlayer.class, priority = 900)
public abstract class AbstractClientPlayerMixin {

    /**
     * Injecting at RETURN means cir already holds vanilla's texture when captured; require = 0
     * lets loading continue if the target method is absent.
     */
    @Inject(
            method = "getSkinTextureLocation",
            at = @At("RETURN"),
            require = 0,
            cancellable = true
    )
    private void teltebex$captureSkin(CallbackInfoReturnable<ResourceLocation> cir) {
        AbstractClientPlayer self = (AbstractClientPlayer)(Object) this;
        UUID uuid = self.getUUID();
        CustomSkinRegistry.captureVanillaLocation(uuid, cir.getReturnValue());
        ResourceLocation renderLoc = CustomSkinRegistry.getRenderLocation(uuid);
        // Replacing only when different avoids a needless set; setReturnValue on a cancellable
        // callback makes that value the result.
        if (renderLoc != null && !renderLoc.equals(cir.getReturnValue())) {
            cir.setReturnValue(renderLoc);
        }
    }

    @Inject(
            method = "getModelName",
            at = @At("HEAD"),
            cancellable = true,
            require = 0
    )
    private void teltebex$overrideModel(CallbackInfoReturnable<String> cir) {
        AbstractClientPlayer self = (AbstractClientPlayer)(Object) this;
        if (!CustomSkinRegistry.hasOverride(self.getUUID())) return;
        String arm = CustomSkinRegistry.getActiveArmType(self.getUUID());
        cir.setReturnValue("slim".equals(arm) ? "slim" : "default");
    }
}
