// Stand-in for Minecraft 1.20.1's RenderType: names the texture a 3D draw would bind.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public class RenderType {
    private RenderType() {
    }

    public static RenderType entityTranslucent(ResourceLocation texture) {
        return new RenderType();
    }
}
