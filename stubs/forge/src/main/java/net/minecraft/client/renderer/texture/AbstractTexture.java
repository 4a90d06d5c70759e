// Stand-in for Minecraft 1.20.1's AbstractTexture: no GPU here, so nothing to release.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {
    @Override
    public void close() {
    }
}
