// Stand-in for Minecraft 1.20.1's MultiBufferSource: the stand-in has no 3D renderer, buffers take nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    class BufferSource implements MultiBufferSource {
        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            return new VertexConsumer() { };
        }

        public void endBatch() {
        }
    }
}
