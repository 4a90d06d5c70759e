package com.teltebex.server;

import com.teltebex.network.NetworkHandler;
import com.teltebex.network.packet.SkinUpdatePacket;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;

/**
 * Stores the most-recently-broadcast skin texture URL per player for the
 * current server session, so a client that joins later still sees the
 * correct skin.
 */
public class SkinManager {

    private record Skin(String url, String arm, boolean voice) {}

    /**
     * A concurrent map, because the backend socket and HTTP callbacks write to it while a replay
     * may be iterating.
     */
    private static final Map<UUID, Skin> SKINS = new ConcurrentHashMap<>();

    public static void remember(UUID uuid, String url, String arm, boolean voice) {
        // A newer update for the same UUID replaces the older one.
        SKINS.put(uuid, new Skin(url, arm, voice));
    }

    /** Replays every known skin to the given player. */
    public static void sendKnownSkins(ServerPlayer toPlayer) {
        // Includes the receiving player's own entry. Entries added during the loop may or may not
        // be sent.
        SKINS.forEach((uuid, skin) -> {
            SkinUpdatePacket packet = new SkinUpdatePacket(uuid, skin.url(), skin.arm(), skin.voice());
            NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> toPlayer), packet);
        });
    }

    /** Drops the stored skin of the given player. */
    public static void clear(UUID uuid) {
        SKINS.remove(uuid);
    }

    public static void clearAll() {
        SKINS.clear();
    }
}
