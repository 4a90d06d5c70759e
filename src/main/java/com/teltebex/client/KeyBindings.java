package com.teltebex.client;

import com.teltebex.TelteBexMod;
import com.teltebex.client.gui.QuickSkinScreen;
import com.teltebex.client.gui.WardrobeScreen;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import org.lwjgl.glfw.GLFW;

/**
 * Key bindings registered to the Controls settings screen. Hotkeys:
 * <ul>
 *   <li>Default K: open the wardrobe when no screen is open.</li>
 *   <li>Default `: quick-skin — opens directly, and closes if already open.</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = TelteBexMod.MOD_ID, value = Dist.CLIENT)
public class KeyBindings {

    /**
     * IN_GAME context: this key may be shared with bindings from other contexts without a
     * conflict.
     */
    public static final KeyMapping OPEN_WARDROBE = new KeyMapping(
            "key.teltebex.open_wardrobe",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_K,
            "key.categories.teltebex"
    );

    public static final KeyMapping QUICK_SKIN = new KeyMapping(
            "key.teltebex.quick_skin",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_GRAVE_ACCENT,
            "key.categories.teltebex"
    );

    public static void register(FMLClientSetupEvent event) {
        // no-op: actual registration happens in registerMappings below.
    }

    /**
     * Mappings not registered here don't appear in Controls and never report presses.
     */
    public static void registerMappings(RegisterKeyMappingsEvent event) {
        event.register(OPEN_WARDROBE);
        event.register(QUICK_SKIN);
    }

    /**
     * Drain accrued key-presses once per client tick. `consumeClick()`
     * returns true at most once per press, so a plain `if` would miss
     * rapid double-taps — the `while` handles every queued press.
     *
     * The quick-skin key toggles: if the quick-skin screen is already open
     * when it is pressed, the screen is closed.
     */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Handles only the END phase, so presses are processed once per tick.
        if (event.phase != TickEvent.Phase.END) return;

        Minecraft mc = Minecraft.getInstance();
        // Presses are not consumed here; they stay queued and are handled on the first tick past
        // this check.
        if (mc.player == null) return; // no world loaded yet

        while (OPEN_WARDROBE.consumeClick()) {
            // Presses while another screen is open are consumed and dropped.
            if (mc.screen == null) {
                mc.setScreen(new WardrobeScreen());
            }
        }

        while (QUICK_SKIN.consumeClick()) {
            if (mc.screen == null) {
                mc.setScreen(new QuickSkinScreen());
            } else if (mc.screen instanceof QuickSkinScreen qss) {
                qss.cancelAndClose();
            }
        }
    }
}
