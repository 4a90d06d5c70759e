package com.teltebex;

import java.util.List;

import net.minecraft.client.main.Main;

import org.junit.platform.launcher.LauncherInterceptor;

/**
 * Runs the tests inside the stand-in launcher's class loader, so that the mod's classes are the woven ones, as in
 * a Forge dev run (which names the mixin config on the command line).
 */
public class GameLoaderInterceptor implements LauncherInterceptor {

    private final ClassLoader gameLoader;

    public GameLoaderInterceptor() throws Exception {
        gameLoader = Main.createGameLoader(List.of("teltebex.mixins.json"));
    }

    @Override
    public <T> T intercept(Invocation<T> invocation) {
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        thread.setContextClassLoader(gameLoader);
        try {
            return invocation.proceed();
        } finally {
            thread.setContextClassLoader(previous);
        }
    }

    @Override
    public void close() {
    }
}
