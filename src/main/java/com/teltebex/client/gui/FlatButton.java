package com.teltebex.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * A flat button: a plain fill with a centred label. An inactive one is filled brighter with a grey label, which
 * reads as the selected arm in the Wardrobe and as "nothing to upload" on its Upload button.
 */
public class FlatButton extends Button {

    public FlatButton(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message, onPress, DEFAULT_NARRATION);
    }

    @Override
    public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int background = !active ? 0x40FFFFFF : isHovered() ? 0x33FFFFFF : 0x1AFFFFFF;
        guiGraphics.fill(getX(), getY(), getX() + width, getY() + height, background);
        guiGraphics.drawCenteredString(Minecraft.getInstance().font, getMessage(),
                getX() + width / 2, getY() + (height - 8) / 2, active ? 0xFFFFFF : 0xA0A0A0);
    }
}
