// Stand-in for Forge's mod loading: for each META-INF/mods.toml it constructs the @Mod class of that modId found
// beside it, registers the @Mod.EventBusSubscriber classes for the client, loads the registered configs and posts
// the mod-bus events in Forge's order.
package net.minecraftforge.fml;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

public class ModLoader {
    private static final Logger LOGGER = LogManager.getLogger();
    private static final String MOD = "Lnet/minecraftforge/fml/common/Mod;";
    private static final String SUBSCRIBER = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";

    public static void loadMods(Path configDir, List<KeyMapping> keyMappings, List<IGuiOverlay> overlays) throws Exception {
        ClassLoader loader = ModLoader.class.getClassLoader();
        List<ModContainer> mods = ModList.get().mods;
        for (URL url : Collections.list(loader.getResources("META-INF/mods.toml"))) {
            CommentedConfig toml = TomlFormat.instance().createParser().parse(url.openStream());
            for (CommentedConfig info : toml.<List<CommentedConfig>>get("mods")) {
                ModContainer container = new ModContainer(info.get("modId"), info.get("version"));
                mods.add(container);
                ModLoadingContext.get().activeContainer = container;
                construct(container, url, loader);
            }
        }
        for (ModContainer container : mods) {
            for (ModConfig config : container.configs) loadConfig(configDir.resolve(config.fileName()), config);
        }
        // Each mod gets its whole run of events before the next mod starts, whereas Forge posts
        // each stage to every mod before it moves on to the next stage.
        for (ModContainer container : mods) {
            ModLoadingContext.get().activeContainer = container;
            // Only the sound-event registry gets a RegisterEvent here, whereas Forge posts one for
            // each registry.
            container.eventBus.post(new RegisterEvent(ForgeRegistries.SOUND_EVENTS));
            container.eventBus.post(new FMLCommonSetupEvent());
            container.eventBus.post(new FMLClientSetupEvent());
            container.eventBus.post(new RegisterKeyMappingsEvent(keyMappings));
            container.eventBus.post(new RegisterGuiOverlaysEvent(overlays));
        }
    }

    /** The classes are read with ASM, so that only the annotated ones (never a mixin) get loaded. */
    private static void construct(ModContainer container, URL modsToml, ClassLoader loader) throws Exception {
        Path root = modsToml.getProtocol().equals("jar")
                ? FileSystems.newFileSystem(Path.of(((JarURLConnection) modsToml.openConnection()).getJarFileURL().toURI())).getPath("/")
                : Path.of(modsToml.toURI()).getParent().getParent();
        List<String> modClasses = new ArrayList<>();
        List<String> subscribers = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                ClassNode node = new ClassNode();
                new ClassReader(Files.readAllBytes(file)).accept(node, ClassReader.SKIP_CODE);
                for (AnnotationNode annotation : node.visibleAnnotations == null ? List.<AnnotationNode>of() : node.visibleAnnotations) {
                    if (annotation.desc.equals(MOD) && container.getModId().equals(annotation.values.get(1))) modClasses.add(node.name);
                    // Every @EventBusSubscriber class under the root is taken, whatever its modid,
                    // whereas Forge registers only the subscribers whose modid matches the mod
                    // being loaded.
                    if (annotation.desc.equals(SUBSCRIBER)) subscribers.add(node.name);
                }
            }
        }
        for (String name : modClasses) {
            LOGGER.info("Constructing mod {} ({})", container.getModId(), name);
            Class.forName(name.replace('/', '.'), true, loader).getDeclaredConstructor().newInstance();
        }
        for (String name : subscribers) {
            Class<?> type = Class.forName(name.replace('/', '.'), false, loader);
            Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
            if (!Arrays.asList(subscriber.value()).contains(Dist.CLIENT)) continue;
            (subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? container.eventBus : MinecraftForge.EVENT_BUS).register(type);
        }
    }

    /** A missing file is written with the defaults; a missing or invalid value takes its default, as Forge does. */
    private static void loadConfig(Path file, ModConfig config) throws Exception {
        Files.createDirectories(file.getParent());
        CommentedFileConfig toml = CommentedFileConfig.builder(file).preserveInsertionOrder().build();
        if (Files.exists(file)) toml.load();
        if (config.spec().correct(toml) > 0) {
            LOGGER.info("Writing config {}", file);
            toml.save();
        }
        // Unlike Forge, this stub posts no ModConfigEvent.Loading to the mod bus, and it does not
        // watch the file for later edits.
        config.spec().setConfig(toml);
    }
}
