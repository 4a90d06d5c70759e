/*
 * Keeps one voice-only skin per player in a concurrent map. Setting one stores it and broadcasts
 * it to all clients at once, while sendKnownVoiceSkins replays every stored entry to a single
 * player; clear and clearAll drop entries without notifying anyone.
 */
package com.teltebex.server;

import com.teltebex.network.NetworkHandler;
import com.teltebex.network.packet.VoiceSkinPacket;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;

/**
 * Stores the most-recently-broadcast *voice-only* skin per player for the
 * current server session, kept separate from {@link SkinManager}'s full-skin store.
 */
public class VoiceSkinManager {

    private record VoiceSkin(String url, String arm) {}

    /**
     * A later setVoiceSkin for the same player replaces the earlier entry.
     */
    private static final Map<UUID, VoiceSkin> VOICE_SKINS = new ConcurrentHashMap<>();

    public static void setVoiceSkin(UUID uuid, String url, String arm) {
        // Stored before broadcasting, so a replay to a joining player matches what others already
        // received.
        VOICE_SKINS.put(uuid, new VoiceSkin(url, arm));
        VoiceSkinPacket packet = new VoiceSkinPacket(uuid, url, arm);
        NetworkHandler.CHANNEL.send(PacketDistributor.ALL.noArg(), packet);
    }

    public static void sendKnownVoiceSkins(ServerPlayer toPlayer) {
        // Sends one packet per stored player to toPlayer only; an empty map sends nothing.
        VOICE_SKINS.forEach((uuid, skin) -> {
            VoiceSkinPacket packet = new VoiceSkinPacket(uuid, skin.url(), skin.arm());
            NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> toPlayer), packet);
        });
    }

    public static void clear(UUID uuid) {
        VOICE_SKINS.remove(uuid);
    }

    public static void clearAll() {
        VOICE_SKINS.clear();
    }
}
