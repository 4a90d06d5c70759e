// Stand-in for Forge's NetworkEvent.Context: who sent a message, and the receiving side's game thread.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    public static class Context {
        private final ServerPlayer sender;
        private final Executor side;
        private boolean packetHandled;

        public Context(ServerPlayer sender, Executor side) {
            this.sender = sender;
            this.side = side;
        }

        /** @return the sending player for a serverbound message, null for a clientbound one */
        public ServerPlayer getSender() {
            return sender;
        }

        public CompletableFuture<Void> enqueueWork(Runnable work) {
            return CompletableFuture.runAsync(work, side);
        }

        public void setPacketHandled(boolean packetHandled) {
            this.packetHandled = packetHandled;
        }
    }
}
