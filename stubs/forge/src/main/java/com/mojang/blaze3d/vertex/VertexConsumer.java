// Stand-in for blaze3d's VertexConsumer: the stand-in has no 3D renderer to feed.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
}
