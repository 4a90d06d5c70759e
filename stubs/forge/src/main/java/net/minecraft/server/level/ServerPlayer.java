// Stand-in for Minecraft 1.20.1's ServerPlayer: a player on the integrated server.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final MinecraftServer server;

    public ServerPlayer(MinecraftServer server, GameProfile profile) {
        super(profile);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }
}
