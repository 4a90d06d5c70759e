/*
 * Tells a client to apply a player's skin, given as a URL or path and an arm type. The voice flag
 * picks between caching the skin as a voice skin and applying it as the player's remote skin. Both
 * are resolved against the configured backend address on the client's main thread.
 */
package com.teltebex.network.packet;

import com.teltebex.TelteBexConfig;
import com.teltebex.client.CustomSkinRegistry;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class SkinUpdatePacket {

    private final UUID uuid;
    private final String url;
    private final String arm;
    private final boolean voice;

    public SkinUpdatePacket(UUID uuid, String url, String arm, boolean voice) {
        this.uuid = uuid;
        this.url = url;
        this.arm = arm;
        this.voice = voice;
    }

    /**
     * Wire order is UUID, url (max 512 chars), arm (max 16), flag; decode must read in exactly
     * this order.
     */
    public static void encode(SkinUpdatePacket pkt, FriendlyByteBuf buf) {
        buf.writeUUID(pkt.uuid);
        buf.writeUtf(pkt.url, 512);
        buf.writeUtf(pkt.arm, 16);
        buf.writeBoolean(pkt.voice);
    }

    public static SkinUpdatePacket decode(FriendlyByteBuf buf) {
        return new SkinUpdatePacket(
                buf.readUUID(),
                buf.readUtf(512),
                buf.readUtf(16),
                buf.readBoolean()
        );
    }

    public static void handle(SkinUpdatePacket pkt, Supplier<NetworkEvent.Context> ctx) {
        // enqueueWork defers the registry update to the client main thread, off the network
        // thread.
        ctx.get().enqueueWork(() -> {
            // The backend base is read on every packet, so a config change takes effect from the
            // next packet.
            String base = TelteBexConfig.BACKEND_HTTP_URL.get();
            // true caches the skin as a voice skin; false applies it directly as the player's
            // skin.
            if (pkt.voice) {
                CustomSkinRegistry.cacheVoiceSkin(pkt.uuid, base, pkt.url, pkt.arm);
            } else {
                CustomSkinRegistry.applyRemoteSkin(pkt.uuid, base, pkt.url, pkt.arm);
            }
        });
        ctx.get().setPacketHandled(true);
    }

}
