// Stand-in for Minecraft 1.20.1's ModelPart: no geometry, the stand-in has no 3D renderer.
package net.minecraft.client.model.geom;

public final class ModelPart {
}
