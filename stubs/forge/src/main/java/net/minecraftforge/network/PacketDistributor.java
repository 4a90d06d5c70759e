// Stand-in for Forge's PacketDistributor: which players a clientbound message goes to.
package net.minecraftforge.network;

import java.util.UUID;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;

public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>();
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>();

    /**
     * Treats the input as a ServerPlayer on every distributor, unlike Forge, which resolves
     * targets per distributor.
     */
    public PacketTarget with(Supplier<T> input) {
        UUID target = ((ServerPlayer) input.get()).getUUID();
        return new PacketTarget(target::equals);
    }

    public PacketTarget noArg() {
        return new PacketTarget(uuid -> true);
    }

    public static class PacketTarget {
        private final Predicate<UUID> players;

        PacketTarget(Predicate<UUID> players) {
            this.players = players;
        }

        public boolean includes(UUID player) {
            return players.test(player);
        }
    }
}
