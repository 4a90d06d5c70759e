// Stand-in for Minecraft 1.20.1's Minecraft, and the stand-in host's game: it loads the mods, runs the integrated
// server beside the client on one game thread at 20 ticks a second, takes typed input as the keyboard, mouse and
// window would deliver it, and draws each frame offscreen.
package net.minecraft.client;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.platform.Window;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import javax.imageio.ImageIO;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.toasts.ToastComponent;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.SkinManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.thread.BlockableEventLoop;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.fml.ModLoader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Minecraft extends BlockableEventLoop {
    private static final Logger LOGGER = LogManager.getLogger();
    /** GLFW key codes of the named keys; a single letter or digit is its own code. */
    private static final Map<String, Integer> KEYS = Map.of("ESCAPE", 256, "ENTER", 257, "TAB", 258, "BACKSPACE", 259, "GRAVE_ACCENT", 96);
    private static volatile Minecraft instance;

    public final File gameDirectory;
    public final MouseHandler mouseHandler = new MouseHandler();
    public final Font font = new Font();
    public final ClientLevel level = new ClientLevel();
    public volatile LocalPlayer player;
    public volatile Screen screen;

    private final GameProfile profile;
    private final Window window = new Window();
    private final TextureManager textureManager = new TextureManager();
    private final SoundManager soundManager = new SoundManager();
    private final ToastComponent toasts = new ToastComponent();
    private final SkinManager skinManager = new SkinManager();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final List<KeyMapping> keyMappings = new CopyOnWriteArrayList<>();
    private final List<IGuiOverlay> overlays = new CopyOnWriteArrayList<>();
    /** The tab list, by name. */
    private final Map<String, PlayerInfo> tabList = new ConcurrentHashMap<>();
    private final BlockingQueue<String> input = new LinkedBlockingQueue<>();
    private final Set<UUID> speaking = ConcurrentHashMap.newKeySet();
    private final BufferedImage frame = new BufferedImage(window.getScreenWidth(), window.getScreenHeight(), BufferedImage.TYPE_INT_ARGB);
    private MinecraftServer server;
    private long waitUntil;
    private volatile boolean running = true;

    public Minecraft(File gameDirectory, String username, UUID uuid) {
        this.gameDirectory = gameDirectory;
        this.profile = new GameProfile(uuid != null ? uuid : offlineUuid(username), username);
        instance = this;
    }

    /** {@code --gameDir DIR --username NAME [--uuid U]}; commands are read from standard input until quit. */
    public static void main(String[] args) throws Exception {
        List<String> list = Arrays.asList(args);
        String gameDir = list.contains("--gameDir") ? list.get(list.indexOf("--gameDir") + 1) : ".";
        String username = list.contains("--username") ? list.get(list.indexOf("--username") + 1) : "Player";
        UUID uuid = list.contains("--uuid") ? UUID.fromString(list.get(list.indexOf("--uuid") + 1)) : null;
        Minecraft minecraft = new Minecraft(new File(gameDir), username, uuid);
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) minecraft.input(line);
            } catch (Exception ignored) {
            }
            minecraft.input("quit");
        }, "Input");
        reader.setDaemon(true);
        reader.start();
        minecraft.run();
        System.exit(0);
    }

    public static Minecraft getInstance() {
        return instance;
    }

    private static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** Queues one line of typed input; the game thread takes it at its next tick. */
    public void input(String line) {
        input.add(line);
    }

    /** Loads the mods, starts the server, joins the player, then ticks until quit. */
    public void run() throws Exception {
        thread = Thread.currentThread();
        server = new MinecraftServer(thread);
        ModLoader.loadMods(gameDirectory.toPath().resolve("config"), keyMappings, overlays);
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent());
        join(profile);
        while (running) {
            long start = System.currentTimeMillis();
            tick();
            Thread.sleep(Math.max(0, 50 - (System.currentTimeMillis() - start)));
        }
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent());
    }

    private void tick() {
        // One line a tick, so that what a line does (a key opening a screen) is done before the next line.
        String line = System.currentTimeMillis() >= waitUntil ? input.poll() : null;
        if (line != null) {
            try {
                handle(line.trim());
            } catch (Exception e) {
                LOGGER.error("Command failed: {}", line, e);
            }
        }
        speaking.forEach(uuid -> voice(uuid, true));
        server.runAllTasks();
        runAllTasks();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        renderFrame();
    }

    private void handle(String line) throws Exception {
        String[] words = line.split(" +");
        double scale = Window.GUI_SCALE;
        switch (words[0]) {
            case "key" -> {
                String name = words[1].toUpperCase();
                int key = name.length() == 1 ? name.charAt(0) : KEYS.get(name);
                if (screen != null) {
                    screen.keyPressed(key, 0, 0);
                } else {
                    keyMappings.stream().filter(mapping -> mapping.key == key).forEach(mapping -> mapping.clickCount++);
                }
            }
            case "type" -> {
                for (char c : line.substring(4).trim().toCharArray()) {
                    if (screen != null) screen.charTyped(c, 0);
                }
            }
            case "move" -> mouseHandler.moveTo(Double.parseDouble(words[1]), Double.parseDouble(words[2]));
            case "click" -> {
                mouseHandler.moveTo(Double.parseDouble(words[1]), Double.parseDouble(words[2]));
                if (screen != null) screen.mouseClicked(mouseHandler.xpos() / scale, mouseHandler.ypos() / scale, 0);
            }
            case "scroll" -> {
                mouseHandler.moveTo(Double.parseDouble(words[1]), Double.parseDouble(words[2]));
                if (screen != null) screen.mouseScrolled(mouseHandler.xpos() / scale, mouseHandler.ypos() / scale, Double.parseDouble(words[3]));
            }
            case "drop" -> {
                if (screen != null) screen.onFilesDrop(Arrays.stream(words).skip(1).map(Path::of).toList());
            }
            case "speak" -> {
                UUID uuid = server.getPlayers().stream().filter(p -> p.getGameProfile().getName().equals(words[1]))
                        .findFirst().orElseThrow().getUUID();
                if (words[2].equals("on")) {
                    speaking.add(uuid);
                } else if (speaking.remove(uuid)) {
                    voice(uuid, false);
                }
            }
            case "join" -> join(new GameProfile(offlineUuid(words[1]), words[1]));
            case "rejoin" -> {
                MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
                setScreen(null);
                player = null;
                server.removePlayer(profile.getId());
                join(profile);
            }
            case "skin" -> writeSkin(words[1], new File(words[2]));
            case "screenshot" -> ImageIO.write(frame, "png", new File(words[1]));
            case "wait" -> waitUntil = System.currentTimeMillis() + Long.parseLong(words[1]);
            case "quit" -> running = false;
            default -> LOGGER.warn("Unknown command: {}", line);
        }
    }

    /** This client's own player also logs in on the client side; anyone else appears in its world and tab list. */
    private void join(GameProfile joining) {
        ServerPlayer serverPlayer = server.addPlayer(joining);
        boolean local = joining == profile;
        AbstractClientPlayer clientPlayer = local ? new LocalPlayer(joining) : new RemotePlayer(joining);
        level.players().removeIf(each -> each.getUUID().equals(joining.getId()));
        level.players().add(clientPlayer);
        tabList.put(joining.getName(), new PlayerInfo(joining));
        if (local) {
            player = (LocalPlayer) clientPlayer;
            MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
        }
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(serverPlayer));
    }

    /** Reports a player's voice to PlasmoVoice, when it is installed. */
    private void voice(UUID uuid, boolean speaking) {
        try {
            Class.forName("su.plo.voice.server.StandInVoiceServer").getMethod("speak", UUID.class, boolean.class)
                    .invoke(null, uuid, speaking);
        } catch (ClassNotFoundException e) {
            LOGGER.warn("PlasmoVoice is not installed, nobody hears {}", uuid);
            this.speaking.clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Writes the texture bound at the player's skin location and prints that location and model. */
    private void writeSkin(String name, File out) throws Exception {
        AbstractClientPlayer target = level.players().stream().filter(p -> p.getGameProfile().getName().equals(name)).findFirst().orElseThrow();
        ResourceLocation location = target.getSkinTextureLocation();
        AbstractTexture texture = textureManager.getTexture(location);
        NativeImage pixels = texture instanceof DynamicTexture dynamic ? dynamic.getPixels() : null;
        if (pixels != null) {
            BufferedImage image = new BufferedImage(pixels.getWidth(), pixels.getHeight(), BufferedImage.TYPE_INT_ARGB);
            for (int y = 0; y < pixels.getHeight(); y++) {
                for (int x = 0; x < pixels.getWidth(); x++) {
                    int abgr = pixels.getPixelRGBA(x, y);
                    image.setRGB(x, y, (abgr & 0xFF00FF00) | (abgr >> 16 & 0xFF) | (abgr & 0xFF) << 16);
                }
            }
            ImageIO.write(image, "png", out);
        }
        System.out.println("skin " + name + " " + location + " " + target.getModelName()
                + (pixels != null ? "" : " (default skin, not loaded by the stand-in: nothing written)"));
    }

    /** The renderer and tab list ask each player's skin, then the HUD overlays and the screen draw. */
    private void renderFrame() {
        for (AbstractClientPlayer each : level.players()) {
            each.getSkinTextureLocation();
            each.getModelName();
        }
        for (PlayerInfo info : tabList.values()) {
            info.getSkinLocation();
            skinManager.getInsecureSkinLocation(info.getProfile());
        }
        Graphics2D graphics = frame.createGraphics();
        graphics.setColor(new Color(0x7BA4FF));
        graphics.fillRect(0, 0, frame.getWidth(), frame.getHeight());
        graphics.scale(Window.GUI_SCALE, Window.GUI_SCALE);
        GuiGraphics guiGraphics = new GuiGraphics(graphics);
        int width = window.getGuiScaledWidth();
        int height = window.getGuiScaledHeight();
        for (IGuiOverlay overlay : overlays) overlay.render(new ForgeGui(), guiGraphics, 0, width, height);
        Screen current = screen;
        if (current != null) {
            current.render(guiGraphics, (int) mouseHandler.xpos() / Window.GUI_SCALE, (int) mouseHandler.ypos() / Window.GUI_SCALE, 0);
        }
        graphics.dispose();
    }

    /**
     * Unlike Minecraft, this stub does not call removed() on the screen being replaced. A null
     * screen also stays null here, where Minecraft swaps in a title or death screen.
     */
    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    public MinecraftServer getSingleplayerServer() {
        return server;
    }

    public Window getWindow() {
        return window;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public ToastComponent getToasts() {
        return toasts;
    }

    public EntityModelSet getEntityModels() {
        return entityModels;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }
}
