package com.teltebex.server.voice;

import com.teltebex.TelteBexMod;
import com.teltebex.network.NetworkHandler;
import com.teltebex.network.packet.VoiceSpeakingPacket;

import net.minecraftforge.network.PacketDistributor;

import su.plo.voice.api.addon.AddonInitializer;
import su.plo.voice.api.addon.AddonLoaderScope;
import su.plo.voice.api.addon.InjectPlasmoVoice;
import su.plo.voice.api.addon.annotation.Addon;
import su.plo.voice.api.event.EventSubscribe;
import su.plo.voice.api.server.PlasmoVoiceServer;
import su.plo.voice.api.server.event.audio.source.PlayerSpeakEndEvent;
import su.plo.voice.api.server.event.audio.source.PlayerSpeakEvent;

/**
 * The PlasmoVoice addon, loaded by name through {@link PlasmoVoiceServerBridgeBootstrap} so that no other class
 * names PlasmoVoice types. It tells every client when a player speaks and when they stop.
 */
@Addon(id = TelteBexMod.MOD_ID, scope = AddonLoaderScope.SERVER, version = "1.0.0")
public final class PlasmoVoiceServerBridgeAddon implements AddonInitializer {

    /**
     * Set by PlasmoVoice's addons loader before onAddonInitialize runs.
     */
    @InjectPlasmoVoice
    private PlasmoVoiceServer voiceServer;

    @Override
    public void onAddonInitialize() {
        voiceServer.getEventBus().register(this, this);
    }

    /**
     * PlasmoVoice fires this for every audio packet, so clients get a steady stream of true while the player
     * talks; CustomSkinRegistry debounces it.
     */
    @EventSubscribe
    public void onPlayerSpeak(PlayerSpeakEvent event) {
        NetworkHandler.CHANNEL.send(PacketDistributor.ALL.noArg(),
                new VoiceSpeakingPacket(event.getPlayer().getInstance().getUuid(), true));
    }

    @EventSubscribe
    public void onPlayerSpeakEnd(PlayerSpeakEndEvent event) {
        NetworkHandler.CHANNEL.send(PacketDistributor.ALL.noArg(),
                new VoiceSpeakingPacket(event.getPlayer().getInstance().getUuid(), false));
    }
}
