// Stand-in for PlasmoVoice 2.x's server VoicePlayer.
package su.plo.voice.api.server.player;

import su.plo.slib.api.server.entity.player.McServerPlayer;

public interface VoicePlayer {
    McServerPlayer getInstance();
}
