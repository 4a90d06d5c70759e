/*
 * Tests the four packet codecs with in-memory Netty buffers and no game running. Each packet must
 * decode from its own bytes and encode back to the same bytes. Paths longer than 512 characters
 * and arm names longer than 16 characters must be refused when encoding and again when decoding.
 */
package com.teltebex.network.packet;

import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.EncoderException;

import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.network.FriendlyByteBuf;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class PacketCodecTest {

    private static final UUID ID = UUID.randomUUID();
    /**
     * A path shaped like the backend's, with 32 hex digits, well under 512 characters.
     */
    private static final String URL = "/skins/" + ID + "/" + "f".repeat(32) + ".png";

    private static FriendlyByteBuf buffer() {
        return new FriendlyByteBuf(Unpooled.buffer());
    }

    /** Decoding what was encoded and encoding it again must give the same bytes, all of them read. */
    private static <P> void assertRoundTrip(P packet, BiConsumer<P, FriendlyByteBuf> encode, Function<FriendlyByteBuf, P> decode) {
        // One buffer is written and then read, so zero readable bytes afterwards shows that decode
        // took every byte.
        var wire = Unpooled.buffer();
        encode.accept(packet, new FriendlyByteBuf(wire));
        // getBytes copies without moving the reader index, so decode still starts at the first
        // byte.
        byte[] sent = ByteBufUtil.getBytes(wire);
        P decoded = decode.apply(new FriendlyByteBuf(wire));
        assertEquals(0, wire.readableBytes());
        var again = Unpooled.buffer();
        // Encoding the decoded packet must give the sent bytes, so no field was lost or changed.
        encode.accept(decoded, new FriendlyByteBuf(again));
        assertArrayEquals(sent, ByteBufUtil.getBytes(again));
    }

    @Test
    void everyPacketSurvivesTheWire() {
        assertRoundTrip(new SkinUpdatePacket(ID, URL, "slim", true), SkinUpdatePacket::encode, SkinUpdatePacket::decode);
        assertRoundTrip(new SetVoiceSkinPacket(URL, "classic"), SetVoiceSkinPacket::encode, SetVoiceSkinPacket::decode);
        assertRoundTrip(new VoiceSkinPacket(ID, URL, "slim"), VoiceSkinPacket::encode, VoiceSkinPacket::decode);
        assertRoundTrip(new VoiceSpeakingPacket(ID, true), VoiceSpeakingPacket::encode, VoiceSpeakingPacket::decode);
    }

    @Test
    void urlsPast512AndArmsPast16CharactersAreRefusedBothWays() {
        // 513 characters, one past the limit.
        String longUrl = "/" + "a".repeat(512);
        assertThrows(EncoderException.class, () -> SkinUpdatePacket.encode(new SkinUpdatePacket(ID, longUrl, "slim", false), buffer()));
        assertThrows(EncoderException.class, () -> VoiceSkinPacket.encode(new VoiceSkinPacket(ID, URL, "a".repeat(17)), buffer()));
        assertThrows(EncoderException.class, () -> SetVoiceSkinPacket.encode(new SetVoiceSkinPacket(longUrl, "slim"), buffer()));
        // A peer that writes longer strings is refused when decoding, field by field.
        List<Function<FriendlyByteBuf, ?>> uuidFirst = List.of(SkinUpdatePacket::decode, VoiceSkinPacket::decode);
        for (Function<FriendlyByteBuf, ?> decode : uuidFirst) {
            // The looser limits of 100 and 1000 let these buffers be written, so only decode's own
            // limits can refuse them; the UUID comes first, as in these two packets.
            FriendlyByteBuf longArm = buffer().writeUUID(ID).writeUtf(URL, 512).writeUtf("a".repeat(17), 100);
            assertThrows(DecoderException.class, () -> decode.apply(longArm));
            FriendlyByteBuf longPath = buffer().writeUUID(ID).writeUtf(longUrl, 1000).writeUtf("slim", 16);
            assertThrows(DecoderException.class, () -> decode.apply(longPath));
        }
        // SetVoiceSkinPacket has no UUID, so its buffers start with the path.
        assertThrows(DecoderException.class, () -> SetVoiceSkinPacket.decode(buffer().writeUtf(URL, 512).writeUtf("a".repeat(17), 100)));
        assertThrows(DecoderException.class, () -> SetVoiceSkinPacket.decode(buffer().writeUtf(longUrl, 1000).writeUtf("slim", 16)));
    }
}
