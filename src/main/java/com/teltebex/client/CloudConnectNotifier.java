/*
 * Shows one status toast per world join, reporting whether the backend health endpoint answered
 * 200. Login resets the flags and starts an asynchronous GET; the HTTP callback stores the outcome
 * in healthOk. The END-phase client tick polls until a result exists, a player is present and
 * neither our queue nor vanilla's toast fields hold anything, then shows the toast and disarms.
 * Logout clears all three flags, so nothing is shown outside a session.
 */
package com.teltebex.client;

import com.teltebex.TelteBexConfig;
import com.teltebex.TelteBexMod;
import com.teltebex.client.gui.ToastManager;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Collection;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.ToastComponent;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * One-shot toast after joining a world, telling the player whether the TelteBex
 * backend's health endpoint answered. The toast waits until no other toast
 * (ours or vanilla's) is showing.
 */
@Mod.EventBusSubscriber(modid = TelteBexMod.MOD_ID, value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CloudConnectNotifier {

    private static final HttpClient CLIENT = HttpClient.newBuilder()
        .connectTimeout(Duration.ofSeconds(5))
        .build();

    /**
     * Three states: null means no answer yet, true means status 200, and false means any other
     * status or a failed request.
     */
    private static volatile Boolean healthOk = null;
    /**
     * armed allows the tick to show the toast; shown stops a second toast within the same login.
     */
    private static volatile boolean armed = false;
    private static volatile boolean shown = false;

    @SubscribeEvent
    public static void onLoggingIn(ClientPlayerNetworkEvent.LoggingIn event) {
        healthOk = null;
        shown = false;
        armed = true;
        checkHealthAsync();
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        armed = false;
        shown = false;
        healthOk = null;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        // Returns early until the health result has arrived, so the toast waits for both the
        // network call and a free screen.
        if (!armed || shown || healthOk == null) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        if (!ToastManager.isEmpty()) return;
        if (isAnyVanillaToastVisible(mc)) return;

        // Unboxed once, so the message text and the success flag come from the same read.
        boolean ok = healthOk;
        ToastManager.showStatus(
            "TelteBex Cloud Connect",
            ok ? "Connected" : "Could not reach the TelteBex backend",
            ok
        );
        // Both flags are flipped together, so later ticks return early until the next login
        // re-arms.
        shown = true;
        armed = false;
    }

    private static void checkHealthAsync() {
        // The catch covers synchronous failures, such as URI.create rejecting a malformed
        // configured URL, and records them as unhealthy.
        try {
            HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(TelteBexConfig.BACKEND_HTTP_URL.get() + "/api/health"))
                .timeout(Duration.ofSeconds(5))
                .GET()
                .build();
            // The body is discarded because only the status matters, so a 503 gives false;
            // exceptionally sets false when the request times out or the connection fails.
            CLIENT.sendAsync(request, HttpResponse.BodyHandlers.discarding())
                .thenAccept(resp -> healthOk = resp.statusCode() == 200)
                .exceptionally(ex -> { healthOk = false; return null; });
        } catch (Exception e) {
            healthOk = false;
        }
    }

    /**
     * Best-effort: inspect vanilla's private toast queue via reflection so our custom
     * toast never covers a stock toast that's already on screen. Failing soft just
     * means the toast renders even in that case, never a crash.
     */
    private static boolean isAnyVanillaToastVisible(Minecraft mc) {
        try {
            ToastComponent toasts = mc.getToasts();
            // Checks every declared field: a non-null array slot, a non-empty collection or a
            // non-empty map counts as a visible toast. For example, a five-slot array with one
            // occupied slot returns true.
            for (Field f : ToastComponent.class.getDeclaredFields()) {
                // Needed because the fields are private; if access is refused, the exception
                // reaches the catch below.
                f.setAccessible(true);
                Object value = f.get(toasts);
                if (value == null) continue;
                if (value.getClass().isArray()) {
                    int len = Array.getLength(value);
                    for (int i = 0; i < len; i++) {
                        if (Array.get(value, i) != null) return true;
                    }
                } else if (value instanceof Collection<?> collection) {
                    if (!collection.isEmpty()) return true;
                } else if (value instanceof Map<?, ?> map) {
                    if (!map.isEmpty()) return true;
                }
            }
        } catch (Exception e) {
            // Fail soft - if the reflection stops working we just can't guarantee
            // our toast won't overlap a vanilla one.
            TelteBexMod.LOGGER.debug("TelteBex: could not inspect vanilla toast queue, skipping the wait", e);
        }
        // Reached when no field matched or reflection threw, and the toast is allowed to show.
        return false;
    }

    /**
     * All state and methods are static, so no instance is created.
     */
    private CloudConnectNotifier() {}
}
