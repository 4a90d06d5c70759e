/*
 * Creates the mod's single Forge network channel and registers its four packet types. Each packet
 * class supplies static encode, decode and handle methods.
 */
package com.teltebex.network;

import com.teltebex.TelteBexMod;
import com.teltebex.network.packet.SetVoiceSkinPacket;
import com.teltebex.network.packet.SkinUpdatePacket;
import com.teltebex.network.packet.VoiceSkinPacket;
import com.teltebex.network.packet.VoiceSpeakingPacket;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkHandler {

    private static final String PROTOCOL_VERSION = "1";
    /**
     * Both version predicates accept only the exact string "1", so client and server must share
     * this constant or the channel rejects the connection.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation(TelteBexMod.MOD_ID, "main"),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals
    );

    /**
     * Static counter used as the message discriminator, advanced once per registration.
     */
    private static int id = 0;

    /**
     * Ids follow call order: SkinUpdatePacket 0, SetVoiceSkinPacket 1, VoiceSkinPacket 2,
     * VoiceSpeakingPacket 3. Both sides must register in this same order or packets decode as the
     * wrong type.
     */
    public static void register() {
        CHANNEL.registerMessage(id++, SkinUpdatePacket.class,
                SkinUpdatePacket::encode, SkinUpdatePacket::decode, SkinUpdatePacket::handle);
        CHANNEL.registerMessage(id++, SetVoiceSkinPacket.class,
                SetVoiceSkinPacket::encode, SetVoiceSkinPacket::decode, SetVoiceSkinPacket::handle);
        CHANNEL.registerMessage(id++, VoiceSkinPacket.class,
                VoiceSkinPacket::encode, VoiceSkinPacket::decode, VoiceSkinPacket::handle);
        CHANNEL.registerMessage(id++, VoiceSpeakingPacket.class,
                VoiceSpeakingPacket::encode, VoiceSpeakingPacket::decode, VoiceSpeakingPacket::handle);
    }

}
