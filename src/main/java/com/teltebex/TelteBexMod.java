/*
 * Forge creates this class as the mod entry point. The constructor attaches setup listeners to the
 * mod bus (plus key mappings and the toast overlay on the physical client only), registers this
 * instance on the Forge bus, and registers config and sounds. Server start and stop open and close
 * the backend WebSocket bridge and the optional voice hook. Each login pushes known skins to the
 * joining player before restoring that player's session, and every client tick drives the custom
 * skin registry.
 */
package com.teltebex;

import com.teltebex.client.CustomSkinRegistry;
import com.teltebex.client.KeyBindings;
import com.teltebex.client.TelteBexSounds;
import com.teltebex.client.gui.ToastHudOverlay;
import com.teltebex.network.NetworkHandler;
import com.teltebex.server.BackendBridge;
import com.teltebex.server.SkinManager;
import com.teltebex.server.SkinSessionRestorer;
import com.teltebex.server.VoiceSkinManager;
import com.teltebex.server.voice.PlasmoVoiceServerBridgeBootstrap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod(TelteBexMod.MOD_ID)
public class TelteBexMod {
    public static final String MOD_ID = "teltebex";
    public static final Logger LOGGER = LogManager.getLogger(MOD_ID);

    public TelteBexMod() {
        var modBus = FMLJavaModLoadingContext.get().getModEventBus();

        modBus.addListener(this::commonSetup);
        modBus.addListener(this::clientSetup);

        // Client-only listeners are added only on the physical client, so a dedicated server never
        // touches key mapping or GUI overlay types.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            modBus.addListener(KeyBindings::registerMappings);
            modBus.addListener(this::registerOverlays);
        }

        // Registers this instance so the non-static @SubscribeEvent methods below receive Forge
        // bus events.
        MinecraftForge.EVENT_BUS.register(this);
        TelteBexConfig.register();
        TelteBexSounds.register(modBus);
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        // The network channel is set up in common setup so that client and server register the
        // same packets.
        NetworkHandler.register();
    }

    private void clientSetup(FMLClientSetupEvent event) {
        if (FMLEnvironment.dist == Dist.CLIENT)
            KeyBindings.register(event);
    }

    private void registerOverlays(RegisterGuiOverlaysEvent event) {
        // The toast overlay is drawn above every other GUI overlay under the id "teltebex_toasts".
        event.registerAboveAll("teltebex_toasts", new ToastHudOverlay());
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        // Skin sync via the backend WebSocket
        BackendBridge.start(TelteBexConfig.BACKEND_WS_URL.get());

        // Attach the PlasmoVoice skin hook if that mod is present.
        PlasmoVoiceServerBridgeBootstrap.loadIfPresent();
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        // Shuts down in the reverse order of startup: the bridge first, then the voice hook.
        BackendBridge.stop();
        PlasmoVoiceServerBridgeBootstrap.unload();
    }

    @SubscribeEvent
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // The pattern match limits this to server-side players; skins and voice skins are sent
        // first, and the player's own session is restored after them.
        if (event.getEntity() instanceof ServerPlayer sp) {
            SkinManager.sendKnownSkins(sp);
            VoiceSkinManager.sendKnownVoiceSkins(sp);
            // Restore this player's skin session state, if any.
            SkinSessionRestorer.restore(sp);
        }
    }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        // Client ticks fire in both the START and END phases; filtering to END makes the registry
        // tick once per game tick.
        if (event.phase != TickEvent.Phase.END) return;
        CustomSkinRegistry.tick();
    }
}
