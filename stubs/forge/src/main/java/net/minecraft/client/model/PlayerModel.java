// Stand-in for Minecraft 1.20.1's PlayerModel: the stand-in has no 3D renderer, so it draws nothing.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;

public class PlayerModel<T> {
    public boolean young;
    public boolean crouching;

    public PlayerModel(ModelPart root, boolean slim) {
    }

    public void setAllVisible(boolean visible) {
    }

    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay,
                               float red, float green, float blue, float alpha) {
    }
}
