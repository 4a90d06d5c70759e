// Stand-in for Minecraft 1.20.1's Entity: only its id.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public abstract class Entity {
    private final UUID uuid;

    protected Entity(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUUID() {
        return uuid;
    }

    /** Only server-side entities know their server. */
    public MinecraftServer getServer() {
        return null;
    }
}
