/*
 * Each frame, asks ToastManager for the toasts still showing and paints each as a fixed-size
 * panel, oldest at the top. Because visible() also removes finished toasts whose time is up, every
 * draw also expires old toasts.
 */
package com.teltebex.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

/**
 * Draws the visible toasts in the top right corner, stacked downwards: a blue bar while uploading, green or red
 * once done.
 */
public class ToastHudOverlay implements IGuiOverlay {

    private static final int WIDTH = 200;
    private static final int HEIGHT = 30;
    private static final int MARGIN = 4;

    @Override
    public void render(ForgeGui gui, GuiGraphics guiGraphics, float partialTick, int screenWidth, int screenHeight) {
        Font font = Minecraft.getInstance().font;
        // Keeps the panel MARGIN pixels in from the right edge; on an 854-pixel-wide screen x is
        // 854 - 200 - 4 = 650.
        int x = screenWidth - WIDTH - MARGIN;
        int y = MARGIN;
        for (ToastManager.Toast toast : ToastManager.visible()) {
            // Read once, so the null check and the colour choice see the same value; null means
            // the upload is still running.
            Boolean ok = toast.ok;
            int accent = ok == null ? 0xFF3388FF : ok ? 0xFF55FF55 : 0xFFFF5555;
            guiGraphics.fill(x, y, x + WIDTH, y + HEIGHT, 0xE0141418);
            guiGraphics.fill(x, y, x + 2, y + HEIGHT, accent);
            guiGraphics.drawString(font, toast.title, x + 8, y + 6, 0xFFFFFF, false);
            // An uploading toast has no message until it is marked, so only its title line is
            // drawn.
            if (toast.message != null) {
                guiGraphics.drawString(font, toast.message, x + 8, y + 17, 0xAAAAAA, false);
            }
            // Each following toast starts HEIGHT + MARGIN = 34 pixels lower.
            y += HEIGHT + MARGIN;
        }
    }
}
