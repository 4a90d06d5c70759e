// Stand-in for PlasmoVoice 2.x's EventBus.
package su.plo.voice.api.event;

public interface EventBus {
    /** Registers the listener's @EventSubscribe methods on behalf of the addon. */
    void register(Object addon, Object listener);
}
