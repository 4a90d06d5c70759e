// Stand-in for PlasmoVoice 2.x's server API.
package su.plo.voice.api.server;

import su.plo.voice.api.addon.AddonsLoader;
import su.plo.voice.api.event.EventBus;
import su.plo.voice.server.StandInVoiceServer;

public interface PlasmoVoiceServer {
    static AddonsLoader getAddonsLoader() {
        return StandInVoiceServer.ADDONS_LOADER;
    }

    EventBus getEventBus();
}
