// The stand-in launcher, in the place of Minecraft 1.20.1's net.minecraft.client.main.Main: it bootstraps Mixin
// with the configs named by the mod jars' MixinConfigs manifest entries or by --mixin.config, then starts the
// game inside a class loader that lets Mixin transform every class it loads.
package net.minecraft.client.main;

import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.jar.Manifest;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public class Main {
    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        List<String> configs = new ArrayList<>();
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--mixin.config")) configs.add(args[i + 1]);
        }
        ClassLoader loader = createGameLoader(configs);
        Thread.currentThread().setContextClassLoader(loader);
        Class.forName("net.minecraft.client.Minecraft", true, loader).getMethod("main", String[].class).invoke(null, (Object) args);
    }

    /** Bootstraps Mixin once for this JVM and answers the loader that the game must run in. */
    public static synchronized ClassLoader createGameLoader(List<String> extraConfigs) throws Exception {
        if (TransformingClassLoader.instance != null) return TransformingClassLoader.instance;
        ClassLoader parent = Main.class.getClassLoader();
        List<String> configs = new ArrayList<>(extraConfigs);
        for (URL url : Collections.list(parent.getResources("META-INF/MANIFEST.MF"))) {
            String named = new Manifest(url.openStream()).getMainAttributes().getValue("MixinConfigs");
            if (named != null) for (String config : named.split(",")) configs.add(config.trim());
        }
        MixinBootstrap.init();
        configs.stream().distinct().forEach(Mixins::addConfiguration);
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        // Nothing is woven before the DEFAULT phase, and Mixin only moves there itself under a real launcher.
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        return TransformingClassLoader.instance = new TransformingClassLoader(parent);
    }
}
