// Stand-in for PlasmoVoice 2.x's voice server: its addons loader and event bus; the stand-in launcher's
// `speak NAME on|off` reports a player's voice through speak().
package su.plo.voice.server;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import su.plo.voice.api.addon.AddonInitializer;
import su.plo.voice.api.addon.AddonsLoader;
import su.plo.voice.api.addon.InjectPlasmoVoice;
import su.plo.voice.api.addon.annotation.Addon;
import su.plo.voice.api.event.EventBus;
import su.plo.voice.api.event.EventSubscribe;
import su.plo.voice.api.server.PlasmoVoiceServer;
import su.plo.voice.api.server.event.audio.source.PlayerSpeakEndEvent;
import su.plo.voice.api.server.event.audio.source.PlayerSpeakEvent;
import su.plo.voice.api.server.player.VoicePlayer;

public final class StandInVoiceServer implements PlasmoVoiceServer, EventBus {
    private record Listener(Object addon, Object target, Method method) {}

    public static final StandInVoiceServer INSTANCE = new StandInVoiceServer();
    public static final AddonsLoader ADDONS_LOADER = new Loader();
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public EventBus getEventBus() {
        return this;
    }

    @Override
    public void register(Object addon, Object listener) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventSubscribe.class)) listeners.add(new Listener(addon, listener, method));
        }
    }

    /** One PlayerSpeakEvent while the player speaks (PlasmoVoice fires one per audio packet), PlayerSpeakEndEvent at the end. */
    public static void speak(UUID uuid, boolean speaking) throws Exception {
        VoicePlayer player = () -> () -> uuid;
        Object event = speaking ? new PlayerSpeakEvent(player) : new PlayerSpeakEndEvent(player);
        for (Listener listener : INSTANCE.listeners) {
            if (listener.method().getParameterTypes()[0].isInstance(event)) listener.method().invoke(listener.target(), event);
        }
    }

    public static final class Loader implements AddonsLoader {
        @Override
        public void load(Object addon) {
            if (!addon.getClass().isAnnotationPresent(Addon.class)) throw new IllegalArgumentException(addon + " is not an @Addon");
            try {
                for (Field field : addon.getClass().getDeclaredFields()) {
                    if (field.isAnnotationPresent(InjectPlasmoVoice.class)) {
                        field.setAccessible(true);
                        field.set(addon, INSTANCE);
                    }
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            if (addon instanceof AddonInitializer initializer) initializer.onAddonInitialize();
            System.out.println("[PlasmoVoice] Addon " + addon.getClass().getAnnotation(Addon.class).id() + " loaded");
        }

        @Override
        public void unload(Object addon) {
            if (addon instanceof AddonInitializer initializer) initializer.onAddonShutdown();
            INSTANCE.listeners.removeIf(listener -> listener.addon() == addon);
            System.out.println("[PlasmoVoice] Addon " + addon.getClass().getAnnotation(Addon.class).id() + " unloaded");
        }
    }
}
