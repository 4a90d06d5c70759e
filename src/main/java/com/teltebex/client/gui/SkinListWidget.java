package com.teltebex.client.gui;

import com.teltebex.client.SkinCacheManager;

import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * The history list: one row per skin whose name contains the search text (case-insensitive), a delete mark at
 * the right end of each row, the selected row highlighted, and wheel scrolling when the rows overflow.
 */
public class SkinListWidget extends AbstractWidget {

    private static final int ROW_HEIGHT = 14;
    /** Clicks this close to the right edge hit the row's delete mark. */
    private static final int DELETE_WIDTH = 14;

    private final Consumer<SkinCacheManager.Entry> onSelect;
    private final Consumer<SkinCacheManager.Entry> onDelete;
    private List<SkinCacheManager.Entry> entries = List.of();
    private List<SkinCacheManager.Entry> shown = List.of();
    /** Selection is kept by file name, since a re-added entry is a new record with the same file. */
    private String selectedFileName;
    /** The first row shown. */
    private int scroll;

    public SkinListWidget(int x, int y, int width, int height,
                          Consumer<SkinCacheManager.Entry> onSelect, Consumer<SkinCacheManager.Entry> onDelete) {
        super(x, y, width, height, Component.empty());
        this.onSelect = onSelect;
        this.onDelete = onDelete;
    }

    public void setEntries(List<SkinCacheManager.Entry> entries, String query) {
        this.entries = entries;
        refilter(query);
    }

    public void refilter(String query) {
        String needle = query.toLowerCase(Locale.ROOT);
        shown = entries.stream().filter(e -> e.name().toLowerCase(Locale.ROOT).contains(needle)).toList();
        scroll = Math.min(scroll, maxScroll());
    }

    public void setSelected(SkinCacheManager.Entry entry) {
        selectedFileName = entry.fileName();
    }

    private int maxScroll() {
        return Math.max(0, shown.size() - height / ROW_HEIGHT);
    }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        var font = Minecraft.getInstance().font;
        guiGraphics.enableScissor(getX(), getY(), getX() + width, getY() + height);
        for (int i = scroll; i < shown.size(); i++) {
            int rowY = getY() + (i - scroll) * ROW_HEIGHT;
            if (rowY >= getY() + height) break;
            SkinCacheManager.Entry entry = shown.get(i);
            if (entry.fileName().equals(selectedFileName)) {
                guiGraphics.fill(getX(), rowY, getX() + width, rowY + ROW_HEIGHT, 0x40FFFFFF);
            } else if (isHovered() && mouseY >= rowY && mouseY < rowY + ROW_HEIGHT) {
                guiGraphics.fill(getX(), rowY, getX() + width, rowY + ROW_HEIGHT, 0x1AFFFFFF);
            }
            guiGraphics.drawString(font, entry.name(), getX() + 4, rowY + 3, 0xFFFFFF, false);
            guiGraphics.drawString(font, "x", getX() + width - DELETE_WIDTH / 2 - 2, rowY + 3, 0xFF7755, false);
        }
        guiGraphics.disableScissor();
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        int row = (int) (mouseY - getY()) / ROW_HEIGHT + scroll;
        if (row >= shown.size()) return;
        SkinCacheManager.Entry entry = shown.get(row);
        if (mouseX >= getX() + width - DELETE_WIDTH) {
            onDelete.accept(entry);
        } else {
            onSelect.accept(entry);
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        // The wheel moves one row a notch; up (positive) shows earlier rows.
        scroll = Math.max(0, Math.min(maxScroll(), scroll - (int) Math.signum(delta)));
        return true;
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {
    }
}
