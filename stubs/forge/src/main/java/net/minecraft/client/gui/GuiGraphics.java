// Stand-in for Minecraft 1.20.1's GuiGraphics: draws on a java.awt canvas, in GUI units.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.awt.Color;
import java.awt.Graphics2D;

import net.minecraft.network.chat.Component;

/**
 * Transforms pushed on this pose stack are not applied to fill or drawString in this stub, unlike
 * vanilla, where every draw goes through the pose matrix.
 */
public class GuiGraphics {
    private final Graphics2D graphics;
    private final PoseStack pose = new PoseStack();

    public GuiGraphics(Graphics2D graphics) {
        this.graphics = graphics;
    }

    public PoseStack pose() {
        return pose;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        graphics.setColor(new Color(color, true));
        graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        // As in vanilla, a colour given without alpha is drawn opaque.
        if ((color & 0xFC000000) == 0) color |= 0xFF000000;
        graphics.setFont(font.awtFont);
        if (dropShadow) {
            graphics.setColor(new Color((color & 0xFCFCFC) >> 2 | color & 0xFF000000, true));
            graphics.drawString(text, x + 1, y + 8);
        }
        graphics.setColor(new Color(color, true));
        graphics.drawString(text, x, y + 7);
        return x + font.width(text) + (dropShadow ? 1 : 0);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        // This replaces any earlier clip in this stub, while vanilla pushes the area on a scissor
        // stack and intersects it with the area already there.
        graphics.setClip(x1, y1, x2 - x1, y2 - y1);
    }

    public void disableScissor() {
        // This drops all clipping here, whereas vanilla pops only the latest scissor area and
        // restores the one below it.
        graphics.setClip(null);
    }
}
