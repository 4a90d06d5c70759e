// Stand-in for PlasmoVoice 2.x's AddonsLoader.
package su.plo.voice.api.addon;

public interface AddonsLoader {
    void load(Object addon);

    void unload(Object addon);
}
