package com.teltebex.client.gui;

import com.teltebex.client.AccessControl;
import com.teltebex.client.KeyBindings;
import com.teltebex.client.SkinCacheManager;
import com.teltebex.client.SkinUploader;
import com.teltebex.client.TelteBexSounds;
import com.teltebex.network.NetworkHandler;
import com.teltebex.network.packet.SetVoiceSkinPacket;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;

/**
 * Quick Select: the history skins in one list. Picking one applies it at once, through the same access gate and
 * upload as the Wardrobe, with the arm of the saved session. Closing it (Escape, or the quick-skin key again)
 * applies nothing.
 */
public class QuickSkinScreen extends Screen {

    private static final int LIST_WIDTH = 180;

    private SkinListWidget list;

    public QuickSkinScreen() {
        super(Component.literal("Quick Select | TelteBex"));
    }

    @Override
    protected void init() {
        if (minecraft.player != null) {
            AccessControl.refreshIfStale(minecraft.player.getUUID());
        }
        list = new SkinListWidget((width - LIST_WIDTH) / 2, 44, LIST_WIDTH, height - 74, this::apply, entry -> {
            SkinCacheManager.removeFromHistory(entry);
            list.setEntries(SkinCacheManager.loadHistory(), "");
        });
        list.setEntries(SkinCacheManager.loadHistory(), "");
        addRenderableWidget(list);
    }

    /** Closes the screen without applying a skin. */
    public void cancelAndClose() {
        onClose();
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // While a screen is open, keys reach the screen rather than the key mappings, so the toggle is caught here.
        if (KeyBindings.QUICK_SKIN.matches(keyCode, scanCode)) {
            cancelAndClose();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /**
     * The screen closes at once; the upload goes on, reported by toasts. After the skin is accepted it is bumped
     * in the history and saved as the session, then its talking skin (if any) is uploaded and sent to the server.
     */
    private void apply(SkinCacheManager.Entry entry) {
        if (minecraft.player == null) return;
        Minecraft mc = minecraft;
        String blocked = AccessControl.gate();
        if (blocked != null) {
            play(mc, TelteBexSounds.UPLOAD_FAIL.get());
            ToastManager.showStatus("Skin change blocked", blocked, false);
            return;
        }
        byte[] png;
        byte[] voicePng;
        try {
            png = Files.readAllBytes(SkinCacheManager.resolve(entry));
            Path voice = SkinCacheManager.resolveVoice(entry);
            voicePng = voice != null ? Files.readAllBytes(voice) : null;
        } catch (IOException e) {
            ToastManager.showStatus("Quick Select", "Failed to load skin: " + e.getMessage(), false);
            return;
        }
        SkinCacheManager.Session session = SkinCacheManager.loadSession();
        String arm = session != null && "slim".equals(session.armType()) ? "slim" : "classic";
        UUID uuid = mc.player.getUUID();
        String name = mc.player.getGameProfile().getName();
        onClose();

        play(mc, TelteBexSounds.UPLOAD_START.get());
        ToastManager.Toast toast = ToastManager.showUploading("Uploading skin");
        SkinUploader.upload(uuid, name, png, arm, false, progress -> { }).thenAccept(result -> mc.execute(() -> {
            if (!result.success()) {
                play(mc, TelteBexSounds.UPLOAD_FAIL.get());
                ToastManager.markFail(toast, "Upload failed", result.error());
                return;
            }
            play(mc, TelteBexSounds.UPLOAD_SUCCESS.get());
            ToastManager.markSuccess(toast, "Skin applied", entry.name());
            SkinCacheManager.addToHistory(entry.name(), png, entry.width(), entry.height());
            SkinCacheManager.saveSession(entry.fileName(), arm);
            if (voicePng == null) return;
            ToastManager.Toast voiceToast = ToastManager.showUploading("Uploading voice skin");
            SkinUploader.upload(uuid, name, voicePng, arm, true, progress -> { }).thenAccept(voiceResult -> mc.execute(() -> {
                if (voiceResult.success()) {
                    NetworkHandler.CHANNEL.sendToServer(new SetVoiceSkinPacket(voiceResult.url(), arm));
                    ToastManager.markSuccess(voiceToast, "Voice skin set", "Shows while you're talking");
                } else {
                    ToastManager.markFail(voiceToast, "Voice skin upload failed", voiceResult.error());
                }
            }));
        }));
    }

    private static void play(Minecraft mc, SoundEvent sound) {
        mc.getSoundManager().play(SimpleSoundInstance.forUI(sound, 1.0f));
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.fill(0, 0, width, height, 0xC0101014);
        guiGraphics.drawCenteredString(font, title, width / 2, 16, 0xFFFFFF);
        guiGraphics.drawCenteredString(font, "Click a skin to wear it", width / 2, 28, 0x909090);
        String blocked = AccessControl.gate();
        if (blocked != null) {
            guiGraphics.drawCenteredString(font, "\u26a0 " + blocked, width / 2, height - 22, 0xFF7755);
        }
        super.render(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
