// Stand-in for Forge's SimpleChannel: each message goes through its encoder into a FriendlyByteBuf and is decoded
// for the other side's handler; clientbound to this client when the target includes its player, serverbound with
// this client's ServerPlayer as the sender.
package net.minecraftforge.network.simple;

import io.netty.buffer.Unpooled;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    private record Message<M>(BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {}

    private final Map<Class<?>, Message<?>> messages = new ConcurrentHashMap<>();

    /**
     * The index is ignored here and messages are keyed by class, unlike Forge, which writes the
     * index as the packet discriminator.
     */
    public <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> messageConsumer) {
        messages.put(messageType, new Message<>(encoder, decoder, messageConsumer));
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        Minecraft client = Minecraft.getInstance();
        LocalPlayer player = client.player;
        if (player != null && target.includes(player.getUUID())) deliver(message, null, client);
    }

    public <M> void sendToServer(M message) {
        MinecraftServer server = Minecraft.getInstance().getSingleplayerServer();
        deliver(message, server.getPlayer(Minecraft.getInstance().player.getUUID()), server);
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, ServerPlayer sender, Executor side) {
        Message<M> type = (Message<M>) messages.get(message.getClass());
        if (type == null) throw new IllegalArgumentException("Unregistered message " + message.getClass());
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        type.encoder().accept(message, buffer);
        NetworkEvent.Context context = new NetworkEvent.Context(sender, side);
        // The handler runs at once on the calling thread, unlike Forge, which handles received
        // messages on the network thread.
        type.handler().accept(type.decoder().apply(buffer), () -> context);
    }
}
