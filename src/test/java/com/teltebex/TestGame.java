package com.teltebex;

import backend.BackendServer;

import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import static org.junit.jupiter.api.Assertions.fail;

/**
 * Starts what a player would: the backend replacement on free local ports, then the game as the stand-in launcher
 * runs it (the mod loaded by the host, its mixins woven by the class loader the tests run in), playing as Alex and
 * typing commands as the launcher's standard input. Surefire gives each test class a JVM, so each gets one game.
 */
public final class TestGame {

    public static final UUID ALEX = uuid("Alex");
    public static BackendServer backend;
    public static Minecraft mc;
    public static Path gameDir;
    public static Thread game;
    private static final AtomicInteger TICKS = new AtomicInteger();

    private TestGame() {}

    public static void start() throws Exception {
        startBackend(Set.of(), Set.of());
        startGame(null);
    }

    public static void startBackend(Set<String> whitelist, Set<String> versions) throws Exception {
        backend = new BackendServer(0, 0, whitelist, versions);
        backend.start();
    }

    /**
     * @param httpUrl backend.httpUrl, or null for the backend replacement's
     * @param accessLines lines of the config's [access] table
     */
    public static void startGame(String httpUrl, String... accessLines) throws Exception {
        gameDir = Files.createTempDirectory(Path.of("target"), "game");
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/teltebex-common.toml"), "[backend]\nhttpUrl = \""
                + (httpUrl != null ? httpUrl : "http://127.0.0.1:" + backend.httpPort()) + "\"\nwsUrl = \"ws://127.0.0.1:"
                + backend.wsPort() + "/ws\"\n[access]\n" + String.join("\n", accessLines) + "\n");
        mc = new Minecraft(gameDir.toFile(), "Alex", null);
        MinecraftForge.EVENT_BUS.addListener((TickEvent.ClientTickEvent event) -> {
            if (event.phase == TickEvent.Phase.END) TICKS.incrementAndGet();
        });
        game = new Thread(() -> {
            try {
                mc.run();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, "Game");
        game.setDaemon(true);
        game.start();
        await(() -> mc.player != null);
    }

    public static UUID uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** Types the lines as the launcher's standard input; returns once the game has taken each and ticked. */
    public static void input(String... lines) throws InterruptedException {
        for (String line : lines) {
            int from = TICKS.get();
            mc.input(line);
            // The line is taken at the start of the next tick at the latest, and done when that tick ends.
            await(() -> TICKS.get() >= from + 2);
        }
    }

    public static <T> T onGame(Supplier<T> task) {
        try {
            return mc.submit(task).get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits up to 10 seconds for the condition. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) fail("Timed out waiting");
            Thread.sleep(20);
        }
    }

    public static AbstractClientPlayer player(String name) {
        return mc.level.players().stream().filter(p -> p.getGameProfile().getName().equals(name)).findFirst().orElseThrow();
    }

    /** The top-left pixel (ABGR) of the texture bound at the player's skin location, or null when none is loaded. */
    public static Integer renderedPixel(String name) {
        return onGame(() -> mc.getTextureManager().getTexture(player(name).getSkinTextureLocation()) instanceof DynamicTexture texture
                ? texture.getPixels().getPixelRGBA(0, 0) : null);
    }

    /** A one-colour PNG. */
    public static byte[] png(int width, int height, int argb) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) for (int x = 0; x < width; x++) image.setRGB(x, y, argb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The ABGR pixel a texture holds for an ARGB colour. */
    public static int abgr(int argb) {
        return (argb & 0xFF00FF00) | (argb >> 16 & 0xFF) | (argb & 0xFF) << 16;
    }

    /** Uploads straight to the backend, as another player's client would; answers the skin's url. */
    public static String upload(UUID uuid, byte[] png, String arm, boolean voice) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + backend.httpPort() + "/api/upload?uuid="
                + uuid + "&name=x&arm=" + arm + "&voice=" + voice)).POST(HttpRequest.BodyPublishers.ofByteArray(png)).build();
        String body = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
        return JsonParser.parseString(body).getAsJsonObject().get("url").getAsString();
    }

    /** Reads a private field (a static one when target is a Class): state that no accessor shows. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object target, String name) {
        try {
            Class<?> type = target instanceof Class<?> c ? c : target.getClass();
            var field = type.getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(target instanceof Class ? null : target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
