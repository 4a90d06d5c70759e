package com.teltebex.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.teltebex.TelteBexConfig;
import com.teltebex.TelteBexMod;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Server-side whitelist check against the backend's access endpoint.
 *
 * When {@code requireWhitelist} is disabled in the config, every player passes.
 * Otherwise the backend is queried and successful answers are cached briefly.
 */
public final class ServerAccessControl {

    private static final HttpClient CLIENT = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(8)).build();

    private record CacheEntry(boolean whitelisted, long checkedAtMs) {}

    private static final Map<UUID, CacheEntry> CACHE = new ConcurrentHashMap<>();
    /**
     * A decision checked at t = 0 ms is served from cache until t = 29 999 ms. From 30 000 ms on,
     * the backend is asked again.
     */
    private static final long CACHE_TTL_MS = 30_000L;

    private ServerAccessControl() {}

    /** Returns whether the player is whitelisted; always true when the whitelist requirement is off. */
    public static CompletableFuture<Boolean> isWhitelisted(UUID uuid) {
        // With the requirement off, neither the cache nor the backend is touched.
        if (!TelteBexConfig.REQUIRE_WHITELIST.get()) {
            return CompletableFuture.completedFuture(true);
        }

        CacheEntry cached = CACHE.get(uuid);
        if (cached != null && System.currentTimeMillis() - cached.checkedAtMs() < CACHE_TTL_MS) {
            return CompletableFuture.completedFuture(cached.whitelisted());
        }

        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(TelteBexConfig.BACKEND_HTTP_URL.get() + "/api/access?uuid=" + uuid))
                .timeout(Duration.ofSeconds(10))
                .GET()
                .build();

        return CLIENT.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenApply(resp -> {
                    // Non-200 answers deny access and are not cached, so the next call asks again.
                    if (resp.statusCode() != 200) return false;
                    try {
                        JsonObject json = JsonParser.parseString(resp.body()).getAsJsonObject();
                        // A 200 body without "whitelisted" counts as false, and this negative
                        // answer is cached like a positive one.
                        boolean whitelisted = json.has("whitelisted") && json.get("whitelisted").getAsBoolean();
                        CACHE.put(uuid, new CacheEntry(whitelisted, System.currentTimeMillis()));
                        return whitelisted;
                    } catch (Exception e) {
                        return false;
                    }
                })
                .exceptionally(ex -> {
                    TelteBexMod.LOGGER.warn("TelteBex: server-side whitelist check failed for {}", uuid, ex);
                    // Fail closed on errors.
                    return false;
                });
    }

    /** Drop a cached decision so the next {@link #isWhitelisted} call re-queries the backend. */
    public static void invalidate(UUID uuid) {
        CACHE.remove(uuid);
    }
}
