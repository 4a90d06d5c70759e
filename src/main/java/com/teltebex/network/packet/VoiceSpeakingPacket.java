/*
 * Tells a client whether a given player is currently speaking, forwarding that flag to the skin
 * registry. It is 17 bytes on the wire: a 16-byte UUID and a 1-byte boolean.
 */
package com.teltebex.network.packet;

import com.teltebex.client.CustomSkinRegistry;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class VoiceSpeakingPacket {

    private final UUID uuid;
    private final boolean speaking;

    public VoiceSpeakingPacket(UUID uuid, boolean speaking) {
        this.uuid = uuid;
        this.speaking = speaking;
    }

    public static void encode(VoiceSpeakingPacket pkt, FriendlyByteBuf buf) {
        buf.writeUUID(pkt.uuid);
        buf.writeBoolean(pkt.speaking);
    }

    public static VoiceSpeakingPacket decode(FriendlyByteBuf buf) {
        return new VoiceSpeakingPacket(buf.readUUID(), buf.readBoolean());
    }

    public static void handle(VoiceSpeakingPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        // The registry update is queued onto the client main thread, and the packet is marked
        // handled right away.
        ctx.get().enqueueWork(() -> CustomSkinRegistry.setSpeaking(pkt.uuid, pkt.speaking));
        ctx.get().setPacketHandled(true);
    }

}
