package com.teltebex.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.teltebex.TelteBexConfig;
import com.teltebex.TelteBexMod;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraftforge.fml.ModList;

/**
 * Client-side gate for skin *changes*. Asks the backend (and re-asks
 * periodically, cached) whether this player is allowed to upload/switch a skin
 * and whether this mod version is accepted.
 *
 * If the check itself fails (non-200, bad response, unreachable backend), the
 * outcome depends on the failOpenOnError setting; a real "not whitelisted"
 * answer always blocks when the whitelist is required.
 */
public final class AccessControl {

    private static final HttpClient CLIENT = HttpClient.newBuilder()
        .connectTimeout(Duration.ofSeconds(8))
        .build();

    public record Result(boolean whitelisted, boolean versionOk, String message) {
        static final Result ALLOW_UNCHECKED = new Result(true, true, null);
    }

    /**
     * This starts as ALLOW_UNCHECKED, and current() treats that exact instance as unverified
     * unless failOpenOnError is set.
     */
    private static volatile Result lastResult = Result.ALLOW_UNCHECKED;
    /**
     * Starting at zero means the first call always begins a check.
     */
    private static volatile long lastCheckedAtMs = 0;
    private static final AtomicBoolean CHECK_IN_FLIGHT = new AtomicBoolean(false);

    private AccessControl() {}

    /**
     * Kicks off a (re-)check if the cache has expired. Non-blocking - safe to
     * call every time the skin screen opens.
     */
    public static void refreshIfStale(UUID uuid) {
        long now = System.currentTimeMillis();
        // The default of 60 s gives 60000 ms, and the L suffix keeps the product a long.
        long cacheMs = TelteBexConfig.ACCESS_CACHE_SECONDS.get() * 1000L;
        if (now - lastCheckedAtMs < cacheMs) return;
        // Only one request runs at a time, and callers during a check see the previous result.
        if (!CHECK_IN_FLIGHT.compareAndSet(false, true)) return;

        String version = getModVersion();
        var request = HttpRequest.newBuilder()
            .uri(URI.create(TelteBexConfig.BACKEND_HTTP_URL.get()
                + "/api/access?uuid=" + uuid + "&version=" + urlEncode(version)))
            .timeout(Duration.ofSeconds(10))
            .GET()
            .build();

        CLIENT.sendAsync(request, HttpResponse.BodyHandlers.ofString())
            .thenApply(AccessControl::parse)
            .exceptionally(ex -> {
                TelteBexMod.LOGGER.warn("TelteBex: access check failed", ex);
                return null;
            })
            .thenAccept(result -> {
                if (result != null) {
                    lastResult = result;
                    // Only successful answers reset the timer, so after a failure the next screen
                    // open checks again.
                    lastCheckedAtMs = System.currentTimeMillis();
                } else {
                    // Transport/backend failure only - never a
                    // deliberate "not whitelisted" answer from the server.
                    if (TelteBexConfig.FAIL_OPEN_ON_ERROR.get()) {
                        lastResult = Result.ALLOW_UNCHECKED;
                    } else {
                        // versionOk is false here too, so gate() blocks even when the whitelist is
                        // not required.
                        lastResult = new Result(false, false, "Couldn't verify access - try again in a moment");
                    }
                }
                CHECK_IN_FLIGHT.set(false);
            });
    }

    /** Current known state - call {@link #refreshIfStale} first so it's up to date. */
    private static Result current() {
        Result r = lastResult;
        // This compares by reference: ALLOW_UNCHECKED means no verified answer yet, so fail-closed
        // mode blocks it.
        if (r == Result.ALLOW_UNCHECKED && !TelteBexConfig.FAIL_OPEN_ON_ERROR.get()) {
            return new Result(false, false, "Couldn't verify access - try again in a moment");
        }
        return r;
    }

    /** @return null if allowed, otherwise a short reason to show to the player */
    public static String gate() {
        Result r = current();
        // The version is checked first, so an outdated mod reports that even for a whitelisted
        // player.
        if (!r.versionOk()) {
            return r.message() != null ? r.message() : "This TelteBex version is out of date - please update the mod";
        }
        if (TelteBexConfig.REQUIRE_WHITELIST.get() && !r.whitelisted()) {
            return r.message() != null ? r.message() : "You're not whitelisted for skin changes";
        }
        return null;
    }

    public static boolean isAllowed() {
        return gate() == null;
    }

    // ---- Helpers ----

    private static Result parse(HttpResponse<String> resp) {
        if (resp.statusCode() != 200) return null;
        try {
            JsonObject json = JsonParser.parseString(resp.body()).getAsJsonObject();
            // A missing field counts as true, so only an explicit false blocks.
            boolean whitelisted = !json.has("whitelisted") || json.get("whitelisted").getAsBoolean();
            boolean versionOk = !json.has("versionOk") || json.get("versionOk").getAsBoolean();
            String message = json.has("message") && !json.get("message").isJsonNull()
                ? json.get("message").getAsString() : null;
            return new Result(whitelisted, versionOk, message);
        } catch (Exception e) {
            return null;
        }
    }

    private static String getModVersion() {
        return ModList.get().getModContainerById(TelteBexMod.MOD_ID)
            .map(c -> c.getModInfo().getVersion().toString())
            .orElse("unknown");
    }

    private static String urlEncode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
