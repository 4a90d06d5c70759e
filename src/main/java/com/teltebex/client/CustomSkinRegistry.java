package com.teltebex.client;

import com.teltebex.TelteBexMod;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * Keeps track of every player UUID that we know has a custom skin, and owns
 * all image work for making the custom skin visible in-game.
 *
 * <p>How the render feed works:
 * <ul>
 *   <li>The player's vanilla skin location is captured via
 *       {@link #captureVanillaLocation(UUID, ResourceLocation)}.</li>
 *   <li>We load our own PNG from the backend and, if the vanilla location
 *       holds a DynamicTexture, replace it in the TextureManager with a new
 *       DynamicTexture built from our PNG.</li>
 *   <li>Otherwise we register our own texture at
 *       {@code ResourceLocation("teltebex", "skins/" + uuid)}. See
 *       {@link #getRenderLocation(UUID)}.</li>
 * </ul>
 */
public class CustomSkinRegistry {

    /**
     * One shared client for every skin download. Its callbacks complete off the render thread,
     * which is why all state maps here are concurrent.
     */
    private static final HttpClient HTTP = HttpClient.newHttpClient();
    /** uuid -> vanilla skin RL. Captured via {@link #captureVanillaLocation(UUID, ResourceLocation)}. */
    private static final Map<UUID, ResourceLocation> VANILLA_LOCATIONS = new ConcurrentHashMap<>();
    /** uuid -> actual RL the renderer should use (vanilla one, or our fallback copy). */
    private static final Map<UUID, ResourceLocation> RENDER_LOCATIONS = new ConcurrentHashMap<>();
    /**
     * Default skin bytes are kept after applying. A voice skin can then be reverted to them, and a
     * vanilla location captured later can still receive them.
     */
    private static final Map<UUID, byte[]> PENDING_PNG = new ConcurrentHashMap<>();
    /**
     * Written only after a default skin download returns 200. Until then getArmType answers
     * "classic".
     */
    private static final Map<UUID, String> ARM_TYPE = new ConcurrentHashMap<>();
    /**
     * Set false only by restoreOriginalPixels, and only after pixels were actually written back or
     * the renderer was pointed back at the vanilla texture.
     */
    private static final Map<UUID, Boolean> APPLIED = new ConcurrentHashMap<>();
    /**
     * Once a player is in here, applyPixels never touches the vanilla texture again and
     * restoreOriginalPixels only points the renderer back at it.
     */
    private static final Set<UUID> FALLBACK_TEXTURES = ConcurrentHashMap.newKeySet();
    /** uuid -> the player's unmodified skin pixels, snapshotted once before the vanilla texture is first replaced. */
    private static final Map<UUID, NativeImage> ORIGINAL_PIXELS = new ConcurrentHashMap<>();

    /** Voice-aware skin substitution: the skin to use while a player is speaking. */
    private static final Map<UUID, byte[]> VOICE_PNG = new ConcurrentHashMap<>();
    /**
     * Written together with VOICE_PNG, and only after a 200 response.
     */
    private static final Map<UUID, String> VOICE_ARM = new ConcurrentHashMap<>();
    /**
     * Recorded before the download starts, so applyRemoteSkin recognises this url even if the
     * fetch fails.
     */
    private static final Map<UUID, String> VOICE_URL = new ConcurrentHashMap<>();
    /**
     * Debounced state. Only tick() sets it true; only setSpeaking(false) sets it false.
     */
    private static final Map<UUID, Boolean> SPEAKING = new ConcurrentHashMap<>();
    /**
     * Minimum time speaking must be continuously reported before the voice skin is applied.
     * Filters out short spikes that would otherwise make the skin flicker at tick rate.
     */
    private static final long MIN_SPEAK_HOLD_MS = 150L;
    /** uuid -> timestamp the raw speaking value last started reporting true (debounce entry). */
    private static final Map<UUID, Long> SPEAK_STARTED_AT = new ConcurrentHashMap<>();
    /**
     * If no {@code speaking=true} arrives for a uuid for this long without ever receiving
     * {@code speaking=false}, auto-revert instead of leaving the voice skin stuck on forever.
     */
    private static final long STALE_SPEAK_TIMEOUT_MS = 400L;
    /** uuid -> last timestamp the incoming speaking signal was {@code true}. */
    private static final Map<UUID, Long> LAST_TRUE_AT = new ConcurrentHashMap<>();

    /** Downloads and caches the voice skin for a player. */
    public static void cacheVoiceSkin(UUID uuid, String backendBaseUrl, String url, String arm) {
        VOICE_URL.put(uuid, url);
        // Anything not starting with "http" is concatenated to the base as-is, so base and path
        // must agree on the slash between them.
        String full = url.startsWith("http") ? url : backendBaseUrl + url;

        // URI.create throws on a malformed url here, in the caller, before any async error
        // handling.
        HttpRequest req = HttpRequest.newBuilder(URI.create(full))
                .timeout(Duration.ofSeconds(15)).GET().build();

        HTTP.sendAsync(req, HttpResponse.BodyHandlers.ofByteArray())
                .thenAccept(resp -> {
                    // A non-200 answer leaves any previously cached voice skin in place.
                    if (resp.statusCode() != 200) {
                        TelteBexMod.LOGGER.warn("Failed to fetch voice skin {} ({})", full, resp.statusCode());
                        return;
                    }
                    VOICE_ARM.put(uuid, arm);
                    VOICE_PNG.put(uuid, resp.body());

                    // If currently speaking, swap in the voice skin immediately.
                    if (SPEAKING.getOrDefault(uuid, false)) {
                        // Texture work has to run on the render thread, so it is queued rather
                        // than done in this callback. Speaking may have stopped by the time it runs.
                        Minecraft.getInstance().execute(() -> {
                            if (SPEAKING.getOrDefault(uuid, false)) applyPixels(uuid, resp.body());
                        });
                    }
                })
                .exceptionally(ex -> {
                    // Returning null ends the chain; a failed download is only logged.
                    TelteBexMod.LOGGER.error("Error downloading voice skin " + full, ex);
                    return null;
                });
    }

    /**
     * Entry point for a player's speaking signal.
     *
     * <p><b>Debounced</b> in both directions against per-tick flicker:
     * <ul>
     *   <li>Turn-on waits {@link #MIN_SPEAK_HOLD_MS} of continuous speaking before
     *       swapping in the voice skin.</li>
     *   <li>Turn-off happens immediately on {@code speaking=false}, or in {@link #tick()}
     *       once no {@code speaking=true} has been seen for {@link #STALE_SPEAK_TIMEOUT_MS}.</li>
     * </ul>
     */
    public static void setSpeaking(UUID uuid, boolean speaking) {
        if (uuid == null) return;
        if (!speaking) {
            // Explicit stop: clear any pending start and revert immediately.
            SPEAK_STARTED_AT.remove(uuid);
            LAST_TRUE_AT.remove(uuid);
            // Reverts only if the debounced state was on. A false arriving before the hold ends
            // just cancels the pending start.
            if (SPEAKING.getOrDefault(uuid, false)) {
                SPEAKING.put(uuid, false);
                // Default bytes are preferred. With none downloaded, the vanilla snapshot is
                // copied back instead.
                byte[] defaultPng = PENDING_PNG.get(uuid);
                if (defaultPng != null) {
                    applyPixels(uuid, defaultPng);
                } else {
                    restoreOriginalPixels(uuid);
                }
            }
            return;
        }
        // speaking == true: note/continue it. Final on-flip happens in tick() after the hold-off.
        SPEAK_STARTED_AT.putIfAbsent(uuid, System.currentTimeMillis());
        // Refreshed on every true. tick() reverts once this is STALE_SPEAK_TIMEOUT_MS old.
        LAST_TRUE_AT.put(uuid, System.currentTimeMillis());
    }

    /**
     * Flips a player's rendered skin to their voice skin only after they've been
     * continuously reported as speaking for at least {@link #MIN_SPEAK_HOLD_MS},
     * and reverts players whose speaking signal has gone stale.
     */
    public static void tick() {
        long now = System.currentTimeMillis();

        // ON-debounce: apply once a pending speaking-state has been held long enough.
        if (!SPEAK_STARTED_AT.isEmpty()) {
            // Entries are not removed on the on-flip. They stay, skipped via SPEAKING, until
            // setSpeaking(false) removes them.
            for (var entry : SPEAK_STARTED_AT.entrySet()) {
                UUID uuid = entry.getKey();
                if (SPEAKING.getOrDefault(uuid, false)) continue; // already speaking
                // Example: started at 1000, at 1149 the gap is 149 and it waits; from 1150 it
                // flips.
                if (now - entry.getValue() < MIN_SPEAK_HOLD_MS) continue; // not stable yet
                SPEAKING.put(uuid, true);
                byte[] voicePng = VOICE_PNG.get(uuid);
                // Without downloaded voice bytes, SPEAKING still turns true but the texture is
                // unchanged. A later cacheVoiceSkin swaps it in.
                if (voicePng != null) applyPixels(uuid, voicePng);
            }
        }

        // OFF-timeout: if a speaking player has gone silent for STALE_SPEAK_TIMEOUT_MS, revert.
        if (!SPEAKING.isEmpty()) {
            // setSpeaking(false) writes to SPEAKING during this loop. ConcurrentHashMap iterators
            // tolerate that without throwing.
            for (var entry : SPEAKING.entrySet()) {
                UUID uuid = entry.getKey();
                if (!entry.getValue()) continue;
                // A missing timestamp counts as 0, so such a player is reverted on this pass.
                long lastTrue = LAST_TRUE_AT.getOrDefault(uuid, 0L);
                // Example: last true at 2000 stays on through 2399 and is reverted from 2400.
                if (now - lastTrue >= STALE_SPEAK_TIMEOUT_MS) {
                    setSpeaking(uuid, false);
                }
            }
        }
    }

    /** Arm type to use right now: voice arm when speaking, default arm otherwise. */
    public static String getActiveArmType(UUID uuid) {
        if (SPEAKING.getOrDefault(uuid, false) && VOICE_ARM.containsKey(uuid)) {
            return VOICE_ARM.get(uuid);
        }
        return getArmType(uuid);
    }

    /**
     * Only state is dropped. No texture is touched, so whatever pixels are applied stay applied.
     */
    public static void clearVoiceSkin(UUID uuid) {
        VOICE_PNG.remove(uuid);
        VOICE_ARM.remove(uuid);
        VOICE_URL.remove(uuid);
        SPEAKING.remove(uuid);
        SPEAK_STARTED_AT.remove(uuid);
        LAST_TRUE_AT.remove(uuid);
    }

    public static String getArmType(UUID uuid) {
        return ARM_TYPE.getOrDefault(uuid, "classic");
    }

    public static boolean hasOverride(UUID uuid) {
        // Only a counted override while our pixels are actually applied.
        return APPLIED.getOrDefault(uuid, false);
    }

    /** Resolve whichever texture the renderer should bind for this player. */
    public static ResourceLocation getRenderLocation(UUID uuid) {
        return uuid == null ? null : RENDER_LOCATIONS.get(uuid);
    }

    /** Records the vanilla skin texture location for this player. */
    public static void captureVanillaLocation(UUID uuid, ResourceLocation vanillaLocation) {
        if (uuid == null || vanillaLocation == null) return;
        // Only the first location per player is kept until clear(). Bytes that arrived before the
        // capture are applied now, on the caller's thread.
        boolean firstTime = VANILLA_LOCATIONS.putIfAbsent(uuid, vanillaLocation) == null;
        if (firstTime && PENDING_PNG.containsKey(uuid)) {
            applyPixels(uuid, PENDING_PNG.get(uuid));
        }
    }

    /** Fetches raw PNG bytes and applies them. */
    public static void applyRemoteSkin(UUID uuid, String backendBaseUrl, String url, String arm) {
        // If this url matches the cached voice_skin_url, delegate to the voice cache logic.
        if (url.equals(VOICE_URL.get(uuid))) {
            // A url equal to the voice url is stored as the voice skin, leaving ARM_TYPE and
            // PENDING_PNG unchanged.
            cacheVoiceSkin(uuid, backendBaseUrl, url, arm);
            return;
        }
        
        String full = url.startsWith("http") ? url : backendBaseUrl + url;

        HttpRequest req = HttpRequest.newBuilder(URI.create(full))
                .timeout(Duration.ofSeconds(15)).GET().build();

        HTTP.sendAsync(req, HttpResponse.BodyHandlers.ofByteArray())
                .thenAccept(resp -> {
                    if (resp.statusCode() != 200) {
                        TelteBexMod.LOGGER.warn("Failed to fetch skin {} ({})", full, resp.statusCode());
                        return;
                    }
                    ARM_TYPE.put(uuid, arm);
                    PENDING_PNG.put(uuid, resp.body());
                    // Voice versus default is decided when the task runs, not when the response
                    // arrived.
                    Minecraft.getInstance().execute(() -> {
                        // If player is currently speaking, apply the voice skin instead.
                        if (SPEAKING.getOrDefault(uuid, false) && VOICE_PNG.containsKey(uuid)) {
                            applyPixels(uuid, VOICE_PNG.get(uuid));
                        } else {
                            // Read at run time, so if a newer download has overwritten
                            // PENDING_PNG, the newest bytes win.
                            applyPixels(uuid, PENDING_PNG.get(uuid));
                        }
                    });
                })
                .exceptionally(ex -> {
                    TelteBexMod.LOGGER.error("Error downloading skin " + full, ex);
                    return null;
                });
    }

    /**
     * Make the downloaded PNG the player's rendered skin. Must be
     * called on the render thread. Two cases:
     * <ol>
     *   <li>The vanilla location holds a DynamicTexture — replace it in the
     *       TextureManager with a new DynamicTexture built from the PNG.</li>
     *   <li>Anything else. We register a new texture at
     *       {@code teltebex:skins/<uuid>} and remember it
     *       in {@link #RENDER_LOCATIONS}.</li>
     * </ol>
     */
    private static void applyPixels(UUID uuid, byte[] png) {
        ResourceLocation vanillaLoc = VANILLA_LOCATIONS.get(uuid);
        // Without a captured location nothing happens. The bytes wait in PENDING_PNG for
        // captureVanillaLocation.
        if (vanillaLoc == null || png == null) return;

        Minecraft mc = Minecraft.getInstance();
        AbstractTexture tex = mc.getTextureManager().getTexture(vanillaLoc);

        // The decoded source is closed by try-with-resources; each texture gets its own copy.
        try (NativeImage source = NativeImage.read(new ByteArrayInputStream(png))) {
            // After one fallback, this branch never runs again for the player, even if the vanilla
            // location later holds a DynamicTexture.
            if (tex instanceof DynamicTexture dynTex && !FALLBACK_TEXTURES.contains(uuid)) {
                NativeImage existing = dynTex.getPixels();
                // Snapshot is taken only while none is held, so it keeps the pixels from before
                // the first replacement.
                if (existing != null && !ORIGINAL_PIXELS.containsKey(uuid)) {
                    ORIGINAL_PIXELS.put(uuid, copyImage(existing));
                }
                
                // Path A: rebuild DynamicTexture at new resolution
                DynamicTexture highResTex = new DynamicTexture(copyImage(source));
                // Close old texture to free memory
                dynTex.close();
                // Replace it in the TextureManager
                mc.getTextureManager().register(vanillaLoc, highResTex);
                
                // The renderer keeps binding the vanilla location, which now points at our
                // texture.
                RENDER_LOCATIONS.put(uuid, vanillaLoc);
                APPLIED.put(uuid, true);
                return;
            }

            // Path B: we own the texture. Close any previous one and register a new one at teltebex:skins/<uuid>.
            ResourceLocation fallbackId = new ResourceLocation(TelteBexMod.MOD_ID, "skins/" + uuid);
            // Only a texture this class registered earlier is looked up and closed.
            AbstractTexture existingFallback = FALLBACK_TEXTURES.contains(uuid)
                    ? mc.getTextureManager().getTexture(fallbackId)
                    : null;
            
            if (existingFallback instanceof DynamicTexture oldFallbackTex) {
                oldFallbackTex.close();
            }
            
            DynamicTexture fallbackTex = new DynamicTexture(copyImage(source));
            mc.getTextureManager().register(fallbackId, fallbackTex);
            
            RENDER_LOCATIONS.put(uuid, fallbackId);
            FALLBACK_TEXTURES.add(uuid);
            APPLIED.put(uuid, true);
        } catch (Exception e) {
            // Any decode or texture failure is only logged; the maps keep their previous values.
            TelteBexMod.LOGGER.error("Failed to inject skin pixels for " + uuid, e);
        }
    }

    /**
     * Copies source into target, scaling nearest-neighbour when the sizes differ.
     */
    private static void blit(NativeImage target, NativeImage source) {
        int sw = source.getWidth();
        int sh = source.getHeight();
        int tw = target.getWidth();
        int th = target.getHeight();

        if (sw == tw && sh == th) {
            for (int y = 0; y < sh; y++) {
                for (int x = 0; x < sw; x++) {
                    target.setPixelRGBA(x, y, source.getPixelRGBA(x, y));
                }
            }
        } else {
            for (int y = 0; y < th; y++) {
                // The long math avoids int overflow in y * sh. Example: source 64 high, target 128
                // gives source rows 0,0,1,1,…
                int sy = (int) ((long) y * sh / th);
                for (int x = 0; x < tw; x++) {
                    int sx = (int) ((long) x * sw / tw);
                    target.setPixelRGBA(x, y, source.getPixelRGBA(sx, sy));
                }
            }
        }

        // A legacy 2:1 source has no lower half; clear those rows of the target
        // instead of leaving stretched pixels there.
        boolean sourceIsLegacyRatio = sw == sh * 2;
        // Example: source 64x32 into target 64x64 zeroes rows 32 to 63. copyImage never reaches
        // this, since its target matches the source height.
        if (sourceIsLegacyRatio && th > tw / 2) {
            for (int y = tw / 2; y < th; y++) {
                for (int x = 0; x < tw; x++) {
                    target.setPixelRGBA(x, y, 0);
                }
            }
        }
    }

    private static NativeImage copyImage(NativeImage src) {
        // The copy has the source's exact size, so blit takes the straight copy path.
        NativeImage copy = new NativeImage(src.getWidth(), src.getHeight(), true);
        blit(copy, src);
        return copy;
    }

    private static void restoreOriginalPixels(UUID uuid) {
        // A fallback player's vanilla texture was never replaced, so rendering it again restores them.
        if (FALLBACK_TEXTURES.contains(uuid) && RENDER_LOCATIONS.remove(uuid) != null) APPLIED.put(uuid, false);
        // Removed first so the snapshot is used and closed once, even when the restore bails out
        // below.
        NativeImage original = ORIGINAL_PIXELS.remove(uuid);
        if (original == null) return;
        try {
            ResourceLocation vanillaLoc = VANILLA_LOCATIONS.get(uuid);
            if (vanillaLoc == null || FALLBACK_TEXTURES.contains(uuid)) return;
            Minecraft mc = Minecraft.getInstance();
            AbstractTexture tex = mc.getTextureManager().getTexture(vanillaLoc);
            if (!(tex instanceof DynamicTexture dynTex)) return;
            NativeImage target = dynTex.getPixels();
            if (target == null) return;
            
            // blit scales the snapshot to the current texture size, e.g. a 64x64 original into a
            // 128x128 custom texture.
            blit(target, original);
            dynTex.upload();
            APPLIED.put(uuid, false);
        } finally {
            // The snapshot is closed on every path.
            original.close();
        }
    }

    /** Drop all cached state for a player, releasing our fallback texture and freeing pixel buffers. */
    public static void clear(UUID uuid) {
        PENDING_PNG.remove(uuid);
        ARM_TYPE.remove(uuid);
        APPLIED.remove(uuid);
        RENDER_LOCATIONS.remove(uuid);
        VANILLA_LOCATIONS.remove(uuid);
        clearVoiceSkin(uuid);

        // Frees the snapshot. The vanilla texture keeps whatever pixels it currently has.
        NativeImage original = ORIGINAL_PIXELS.remove(uuid);
        if (original != null) {
            original.close();
        }

        // Only our fallback texture is released; the id must match the one built in applyPixels.
        if (FALLBACK_TEXTURES.remove(uuid)) {
            ResourceLocation fallbackId = new ResourceLocation(TelteBexMod.MOD_ID, "skins/" + uuid);
            Minecraft.getInstance().getTextureManager().release(fallbackId);
        }
    }
}
