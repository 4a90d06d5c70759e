// Stand-in for Minecraft 1.20.1's LightTexture: packs block and sky light as vanilla does.
package net.minecraft.client.renderer;

public class LightTexture {
    public static int pack(int blockLight, int skyLight) {
        return blockLight << 4 | skyLight << 20;
    }
}
