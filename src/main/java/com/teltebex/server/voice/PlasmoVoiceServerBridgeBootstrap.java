/*
 * Detects PlasmoVoice and, if present, creates the bridge addon and hands it to PlasmoVoice's
 * addon loader, all by class name and reflection. A synchronized flag makes loadIfPresent run its
 * detection once until unload resets it. unload clears the flag, drops all voice skins and asks
 * the loader to unload the addon when one was loaded, ignoring any failure.
 */
package com.teltebex.server.voice;

import com.teltebex.TelteBexMod;
import com.teltebex.server.VoiceSkinManager;

import java.lang.reflect.Method;

import net.minecraftforge.fml.ModList;

/**
 * Loads the server-side PlasmoVoice addon through reflection only, so
 * PlasmoVoice stays an optional dependency.
 */
public final class PlasmoVoiceServerBridgeBootstrap {

    /**
     * Stays true after a failed or skipped load, so no retry happens until unload.
     */
    private static volatile boolean loaded = false;
    /**
     * Non-null only after the loader accepted the addon; unload uses it to decide whether there is
     * anything to unload.
     */
    private static volatile Object loadedAddon = null;

    private PlasmoVoiceServerBridgeBootstrap() {}

    public static synchronized void loadIfPresent() {
        if (loaded) {
            return;
        }
        // Set the guard before any early return so detection and logging
        // happen only once until unload().
        loaded = true;

        // Either signal counts: a registered mod id or the server API class being reachable.
        if (!ModList.get().isLoaded("plasmovoice")
                && !classExists("su.plo.voice.api.server.PlasmoVoiceServer")) {
            TelteBexMod.LOGGER.info("TelteBex: PlasmoVoice not detected, voice-skin swap disabled");
            return;
        }

        try {
            // Loaded by name so this class holds no compile-time reference to PlasmoVoice types.
            Class<?> addonClass = Class.forName("com.teltebex.server.voice.PlasmoVoiceServerBridgeAddon");
            Object addon = addonClass.getDeclaredConstructor().newInstance();

            Class<?> serverApiClass = Class.forName("su.plo.voice.api.server.PlasmoVoiceServer");
            // Static method, hence invoke(null).
            Object addonsLoader = serverApiClass.getMethod("getAddonsLoader").invoke(null);
            invoke(addonsLoader, "load", addon);

            loadedAddon = addon;
            TelteBexMod.LOGGER.info("TelteBex: PlasmoVoice voice-skin bridge loaded");
        } catch (Throwable t) {
            TelteBexMod.LOGGER.warn("TelteBex: PlasmoVoice detected but bridge failed to load", t);
        }
    }

    public static synchronized void unload() {
        loaded = false;
        Object addon = loadedAddon;
        loadedAddon = null;
        // Voice skins are cleared even when no addon was ever loaded.
        VoiceSkinManager.clearAll();

        if (addon == null) {
            return;
        }
        try {
            Class<?> serverApiClass = Class.forName("su.plo.voice.api.server.PlasmoVoiceServer");
            Object addonsLoader = serverApiClass.getMethod("getAddonsLoader").invoke(null);
            invoke(addonsLoader, "unload", addon);
        } catch (Throwable ignored) {
            // Best-effort.
        }
    }

    /**
     * Matches by name, exactly one parameter and that parameter accepting the addon instance,
     * since the parameter type is only known at run time; the first match from getMethods() is
     * used.
     */
    private static void invoke(Object addonsLoader, String methodName, Object addon) throws Exception {
        for (Method m : addonsLoader.getClass().getMethods()) {
            if (m.getName().equals(methodName)
                    && m.getParameterCount() == 1
                    && m.getParameterTypes()[0].isInstance(addon)) {
                m.invoke(addonsLoader, addon);
                return;
            }
        }
        throw new NoSuchMethodException("No " + methodName + "(addon) on " + addonsLoader.getClass());
    }

    private static boolean classExists(String name) {
        try {
            // Passing false checks that the class exists without running its static initializers.
            Class.forName(name, false, PlasmoVoiceServerBridgeBootstrap.class.getClassLoader());
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }
}
