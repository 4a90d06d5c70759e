/*
 * Builds one Forge config spec with three sections (backend endpoints, skin size bounds and access
 * gating) and exposes each entry as a static handle whose current value is read with get(). The
 * static block has to close every push with a pop before build() runs, and register() then hands
 * the finished spec to Forge as a common config.
 */
package com.teltebex;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;

public class TelteBexConfig {
    /**
     * Shared builder: each push opens a named section and the matching pop closes it, so entries
     * defined in between are stored under that section in the toml file.
     */
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    public static final ForgeConfigSpec.ConfigValue<String> BACKEND_HTTP_URL;
    public static final ForgeConfigSpec.ConfigValue<String> BACKEND_WS_URL;
    /**
     * Both skin bounds accept 8 to 4096 and are range-checked separately; the defaults are 32 for
     * the minimum and 2048 for the maximum.
     */
    public static final ForgeConfigSpec.IntValue MAX_SKIN_DIMENSION;
    public static final ForgeConfigSpec.IntValue MIN_SKIN_DIMENSION;

    public static final ForgeConfigSpec.BooleanValue REQUIRE_WHITELIST;
    /**
     * AccessControl reads this in two places: after a failed check, and before any check has
     * finished, where the unchecked allow result counts as a block unless this is true.
     */
    public static final ForgeConfigSpec.BooleanValue FAIL_OPEN_ON_ERROR;
    /**
     * Range 5 to 3600, default 60; AccessControl multiplies it by 1000L, so the default skips
     * re-checks for 60000 ms after a successful one.
     */
    public static final ForgeConfigSpec.IntValue ACCESS_CACHE_SECONDS;

    public static final ForgeConfigSpec SPEC;

    static {
        BUILDER.push("backend");
        BACKEND_HTTP_URL = BUILDER
            .comment("Base HTTP URL of the TelteBex backend, e.g. http://your-vps:8080")
            .define("httpUrl", "https://backend.example");
        BACKEND_WS_URL = BUILDER
            .comment("WebSocket URL of the TelteBex backend broadcast endpoint")
            .define("wsUrl", "wss://backend.example/ws");
        BUILDER.pop();

        BUILDER.push("skins");
        MIN_SKIN_DIMENSION = BUILDER.defineInRange("minDimension", 32, 8, 4096);
        MAX_SKIN_DIMENSION = BUILDER.defineInRange("maxDimension", 2048, 8, 4096);
        BUILDER.pop();

        BUILDER.push("access");
        REQUIRE_WHITELIST = BUILDER
            .comment(
                "If true, players must be whitelisted by the backend (GET /api/access) to change their skin.",
                "Browsing history / opening the Wardrobe still works either way - only uploading/switching is gated."
            )
            .define("requireWhitelist", true);
        FAIL_OPEN_ON_ERROR = BUILDER
            .comment(
                "What to do if the access check itself fails (backend unreachable, bad response, etc).",
                "true = allow the skin change anyway (only real 'not whitelisted' answers block).",
                "false = block until a successful check confirms access (safer default)."
            )
            .define("failOpenOnError", false);
        ACCESS_CACHE_SECONDS = BUILDER
            .comment("How long a successful access check is cached before re-checking (avoids hammering the backend on every Quick Select open).")
            .defineInRange("cacheSeconds", 60, 5, 3600);
        BUILDER.pop();

        // Built only after all three sections are popped; the handles give the loaded file's
        // values once Forge has read it.
        SPEC = BUILDER.build();
    }

    /**
     * Called from the mod constructor, before any setup event reads these values.
     */
    public static void register() {
        // As a COMMON config, the same teltebex-common.toml is loaded on both client and server.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, SPEC, "teltebex-common.toml");
    }
}
