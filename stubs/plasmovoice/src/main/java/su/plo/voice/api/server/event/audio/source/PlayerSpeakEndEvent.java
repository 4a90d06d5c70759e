// Stand-in for PlasmoVoice 2.x's PlayerSpeakEndEvent, fired when a player stops speaking.
package su.plo.voice.api.server.event.audio.source;

import su.plo.voice.api.server.player.VoicePlayer;

public final class PlayerSpeakEndEvent {
    private final VoicePlayer player;

    public PlayerSpeakEndEvent(VoicePlayer player) {
        this.player = player;
    }

    public VoicePlayer getPlayer() {
        return player;
    }
}
