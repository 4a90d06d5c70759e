/*
 * Runs skin sync end to end with Bob and Carol joined beside Alex. An upload sent straight to the
 * backend must reach the client's renderer. Fresh PlayerInfo and SkinManager lookups must answer
 * the mod's texture location, and the arm must pick the model. Alex, who has no upload here, keeps
 * the vanilla skin.
 */
package com.teltebex;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.SkinManager;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.teltebex.TestGame.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

class SkinSyncTest {

    @BeforeAll
    static void start() throws Exception {
        TestGame.start();
        input("join Bob", "join Carol");
    }

    /** An upload pushed by the backend ends in the player's rendered texture. */
    @Test
    void uploadedSkinReachesTheRenderer() throws Exception {
        upload(uuid("Bob"), png(64, 64, 0xFFFF0000), "slim", false);
        // The texture is all red, so once it is loaded its top-left pixel is the ABGR form of
        // 0xFFFF0000; await retries for up to 10 seconds.
        await(() -> Integer.valueOf(abgr(0xFFFF0000)).equals(renderedPixel("Bob")));
        assertEquals(new ResourceLocation("teltebex", "skins/" + uuid("Bob")), player("Bob").getSkinTextureLocation());
        assertEquals("slim", player("Bob").getModelName());
    }

    /** The three lookups answer the custom location; the model follows the arm; others keep vanilla. */
    @Test
    void mixinsAnswerTheCustomSkin() throws Exception {
        upload(uuid("Carol"), png(64, 64, 0xFF00FF00), "classic", false);
        // Waits for any loaded texture, since the colour is not checked here.
        await(() -> renderedPixel("Carol") != null);
        GameProfile carol = player("Carol").getGameProfile();
        ResourceLocation custom = new ResourceLocation("teltebex", "skins/" + carol.getId());
        // Built fresh for Carol's profile on the game thread through onGame.
        assertEquals(custom, onGame(() -> new PlayerInfo(carol).getSkinLocation()));
        assertEquals(custom, onGame(() -> new SkinManager().getInsecureSkinLocation(carol)));
        // A classic arm gives the vanilla "default" model name, as slim gives "slim" above.
        assertEquals("default", player("Carol").getModelName());
        // Alex uploaded nothing in this class, so both lookups must equal the vanilla defaults for
        // his UUID.
        assertEquals(DefaultPlayerSkin.getDefaultSkin(ALEX), mc.player.getSkinTextureLocation());
        assertEquals(DefaultPlayerSkin.getSkinModelName(ALEX), mc.player.getModelName());
    }
}
