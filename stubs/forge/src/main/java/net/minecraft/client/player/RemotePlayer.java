// Stand-in for Minecraft 1.20.1's RemotePlayer.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

public class RemotePlayer extends AbstractClientPlayer {
    public RemotePlayer(GameProfile profile) {
        super(profile);
    }
}
