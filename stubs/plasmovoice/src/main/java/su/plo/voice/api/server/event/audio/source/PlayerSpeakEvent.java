// Stand-in for PlasmoVoice 2.x's PlayerSpeakEvent, fired for each audio packet a speaking player sends.
package su.plo.voice.api.server.event.audio.source;

import su.plo.voice.api.server.player.VoicePlayer;

public final class PlayerSpeakEvent {
    private final VoicePlayer player;

    public PlayerSpeakEvent(VoicePlayer player) {
        this.player = player;
    }

    public VoicePlayer getPlayer() {
        return player;
    }
}
