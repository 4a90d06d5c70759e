/*
 * Carries a player's requested voice skin, as a path plus arm type, to the server. The server
 * validates both strings, checks the whitelist asynchronously, then stores the skin on the server
 * thread.
 */
package com.teltebex.network.packet;

import com.teltebex.TelteBexMod;
import com.teltebex.server.ServerAccessControl;
import com.teltebex.server.VoiceSkinManager;

import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class SetVoiceSkinPacket {

    /**
     * Accepted arm values; anything else, including differently cased text, is rejected in handle.
     */
    private static final Set<String> ALLOWED_ARMS = Set.of("slim", "classic");

    private final String url;
    private final String arm;

    public SetVoiceSkinPacket(String url, String arm) {
        this.url = url;
        this.arm = arm;
    }

    public static void encode(SetVoiceSkinPacket pkt, FriendlyByteBuf buf) {
        // The length caps here match those used in decode; a string over the cap fails to encode
        // or decode.
        buf.writeUtf(pkt.url, 512);
        buf.writeUtf(pkt.arm, 16);
    }

    public static SetVoiceSkinPacket decode(FriendlyByteBuf buf) {
        return new SetVoiceSkinPacket(buf.readUtf(512), buf.readUtf(16));
    }

    public static void handle(SetVoiceSkinPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        ServerPlayer sender = context.getSender();
        // Marked handled before validation, so rejected packets count as handled too.
        context.setPacketHandled(true);
        // A missing sender means the packet did not come from a player, and there is no UUID to
        // attach a skin to.
        if (sender == null) return;
        // Only accept a known arm type and a backend-relative "/skins/<uuid>/<hex>.png" path
        if (pkt.arm == null || !ALLOWED_ARMS.contains(pkt.arm) || pkt.url == null
                || !pkt.url.matches("^/skins/[0-9a-fA-F-]{32,36}/[0-9a-fA-F]{1,32}\\.png$")) {
            TelteBexMod.LOGGER.warn("TelteBex: rejected malformed SetVoiceSkinPacket from {} (url={}, arm={})",
                    sender.getGameProfile().getName(), pkt.url, pkt.arm);
            return;
        }
        // UUID, name and server are read now, because the whitelist callback may run later on
        // another thread.
        UUID uuid = sender.getUUID();
        String playerName = sender.getGameProfile().getName();
        MinecraftServer server = sender.getServer();
        ServerAccessControl.isWhitelisted(uuid).thenAccept(whitelisted -> {
            if (!whitelisted) {
                TelteBexMod.LOGGER.warn("TelteBex: rejected SetVoiceSkinPacket from non-whitelisted player {}", playerName);
                return;
            }
            if (server == null) return;
            // The future's callback thread is not fixed, so the registry update is handed to the
            // server thread with execute.
            server.execute(() -> VoiceSkinManager.setVoiceSkin(uuid, pkt.url, pkt.arm));
        });
    }

}
