// Stand-in for Minecraft 1.20.1's integrated server: its players, and its tasks run on the host's game thread.
package net.minecraft.server;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.thread.BlockableEventLoop;

public class MinecraftServer extends BlockableEventLoop {
    /**
     * This stub keeps players here by uuid, and a second addPlayer with the same uuid replaces the
     * first; Minecraft keeps them in its PlayerList.
     */
    private final Map<UUID, ServerPlayer> players = new ConcurrentHashMap<>();

    public MinecraftServer(Thread thread) {
        this.thread = thread;
    }

    public ServerPlayer addPlayer(GameProfile profile) {
        ServerPlayer player = new ServerPlayer(this, profile);
        players.put(profile.getId(), player);
        return player;
    }

    public void removePlayer(UUID uuid) {
        players.remove(uuid);
    }

    public ServerPlayer getPlayer(UUID uuid) {
        return players.get(uuid);
    }

    public Collection<ServerPlayer> getPlayers() {
        return players.values();
    }
}
