/*
 * Delivers a player's voice skin to a client, which caches it in the registry against the
 * configured backend address. It does the same work as SkinUpdatePacket with its voice flag set,
 * minus the flag field.
 */
package com.teltebex.network.packet;

import com.teltebex.TelteBexConfig;
import com.teltebex.client.CustomSkinRegistry;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class VoiceSkinPacket {

    private final UUID uuid;
    private final String url;
    private final String arm;

    public VoiceSkinPacket(UUID uuid, String url, String arm) {
        this.uuid = uuid;
        this.url = url;
        this.arm = arm;
    }

    /**
     * Same layout as SkinUpdatePacket without the trailing boolean; the lengths must match those
     * in decode.
     */
    public static void encode(VoiceSkinPacket pkt, FriendlyByteBuf buf) {
        buf.writeUUID(pkt.uuid);
        buf.writeUtf(pkt.url, 512);
        buf.writeUtf(pkt.arm, 16);
    }

    public static VoiceSkinPacket decode(FriendlyByteBuf buf) {
        return new VoiceSkinPacket(
                buf.readUUID(),
                buf.readUtf(512),
                buf.readUtf(16)
        );
    }

    public static void handle(VoiceSkinPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        // Runs on the client main thread so registry state is not changed from the network thread.
        ctx.get().enqueueWork(() -> {
            String base = TelteBexConfig.BACKEND_HTTP_URL.get();
            CustomSkinRegistry.cacheVoiceSkin(pkt.uuid, base, pkt.url, pkt.arm);
        });
        ctx.get().setPacketHandled(true);
    }

}
