// Stand-in for PlasmoVoice 2.x's McServerPlayer: the Minecraft player behind a voice player.
package su.plo.slib.api.server.entity.player;

import java.util.UUID;

public interface McServerPlayer {
    UUID getUuid();
}
