/*
 * Fetches the skin the backend holds for one player's session and, if one exists, stores it in
 * SkinManager and broadcasts it to every client. restore returns as soon as the request is sent;
 * the response is handled later in the async callbacks. A 404 means no stored session and is
 * skipped silently, other non-200 statuses are logged, and malformed bodies and transport failures
 * are caught and logged.
 */
package com.teltebex.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.teltebex.TelteBexConfig;
import com.teltebex.TelteBexMod;
import com.teltebex.network.NetworkHandler;
import com.teltebex.network.packet.SkinUpdatePacket;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;

/**
 * Queries the backend to restore a skin stored for a player's session
 * and broadcasts it to everyone on the server.
 */
public class SkinSessionRestorer {

    /**
     * One shared client for all restores; its 8-second-style connect limit here is 10 seconds,
     * separate from the 10-second per-request timeout set below.
     */
    private static final HttpClient CLIENT = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(10)).build();

    public static void restore(ServerPlayer player) {
        String base = TelteBexConfig.BACKEND_HTTP_URL.get();
        String uuid = player.getUUID().toString();

        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(base + "/api/session/" + uuid))
                .timeout(Duration.ofSeconds(10))
                .GET()
                .build();

        // The future is not returned or joined, so the caller never learns the outcome; the
        // callbacks run on the HTTP client's threads.
        CLIENT.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenAccept(resp -> {
                    // 404 = no stored session, not an error.
                    if (resp.statusCode() == 404) return;

                    if (resp.statusCode() != 200) {
                        TelteBexMod.LOGGER.warn("TelteBex: session restore for {} failed with status {}",
                                uuid, resp.statusCode());
                        return;
                    }

                    try {
                        JsonObject json = JsonParser.parseString(resp.body()).getAsJsonObject();
                        // "url" is required: if absent, get returns null and the exception lands
                        // in the catch at the end of this block, so nothing is stored or sent.
                        String url = json.get("url").getAsString();
                        String arm = json.has("arm") ? json.get("arm").getAsString() : "classic";
                        boolean voice = json.has("voice") && json.get("voice").getAsBoolean();

                        // Remembered before broadcasting so a player joining afterwards still
                        // receives this skin via SkinManager's replay.
                        SkinManager.remember(player.getUUID(), url, arm, voice);
                        SkinUpdatePacket packet =
                                new SkinUpdatePacket(player.getUUID(), url, arm, voice);
                        NetworkHandler.CHANNEL.send(
                                PacketDistributor.ALL.noArg(), packet);
                    } catch (Exception e) {
                        TelteBexMod.LOGGER.warn("TelteBex: bad session payload for " + uuid, e);
                    }
                })
                .exceptionally(ex -> {
                    // Handles failures of the request itself, such as connection errors or
                    // timeouts; returning null completes the chain normally.
                    TelteBexMod.LOGGER.warn("TelteBex: failed restoring session for " + uuid, ex);
                    return null;
                });
    }
}
