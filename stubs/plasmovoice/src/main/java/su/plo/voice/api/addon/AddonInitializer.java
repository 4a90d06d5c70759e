// Stand-in for PlasmoVoice 2.x's AddonInitializer: called when the addons loader loads and unloads an addon.
package su.plo.voice.api.addon;

public interface AddonInitializer {
    void onAddonInitialize();

    default void onAddonShutdown() {
    }
}
