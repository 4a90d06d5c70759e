/*
 * Connects the server to the backend over a WebSocket and turns each "skin_update" text message
 * into a stored skin plus a broadcast packet. The socket callbacks run off the main thread: closes
 * and connect failures go through scheduleReconnect, which waits 5 seconds on a separate thread
 * and connects again while shouldRun is set. start must come first to set shouldRun; stop clears
 * it before closing, so the close it causes does not start another reconnect.
 */
package com.teltebex.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.teltebex.TelteBexMod;
import com.teltebex.network.NetworkHandler;
import com.teltebex.network.packet.SkinUpdatePacket;

import java.net.URI;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraftforge.network.PacketDistributor;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

/**
 * Maintains a WebSocket connection from the Minecraft server to the TelteBex
 * backend, receiving skin update notifications and forwarding them as
 * packets to all players on the server.
 */
public class BackendBridge {

    /**
     * Replaced by each connect attempt, so stop closes only the most recently created client.
     */
    private static WebSocketClient client;
    /**
     * Volatile because it is written by start/stop and read from the socket and reconnect threads.
     */
    private static volatile boolean shouldRun = false;
    private static final AtomicBoolean RECONNECT_SCHEDULED = new AtomicBoolean(false);

    public static void start(String wsUrl) {
        shouldRun = true;
        connect(wsUrl);
    }

    private static void connect(String wsUrl) {
        try {
            // The anonymous subclass captures wsUrl, so every reconnect triggered from its
            // callbacks targets the same address.
            client = new WebSocketClient(URI.create(wsUrl)) {
                @Override
                public void onOpen(ServerHandshake handshake) {
                    TelteBexMod.LOGGER.info("TelteBex: connected to backend at {}", wsUrl);
                }

                @Override
                public void onMessage(String message) {
                    handleMessage(message);
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    TelteBexMod.LOGGER.warn("TelteBex: backend connection closed ({}), reconnecting...", reason);
                    scheduleReconnect(wsUrl);
                }

                @Override
                public void onError(Exception ex) {
                    TelteBexMod.LOGGER.error("TelteBex: backend websocket error", ex);
                }
            };
            // connect() returns without waiting for the handshake; the outcome arrives later
            // through the callbacks above.
            client.connect();
        } catch (Exception e) {
            TelteBexMod.LOGGER.error("TelteBex: failed to connect to backend", e);
            // Reached for exceptions while building the client, e.g. URI.create rejecting a
            // malformed URL; that case retries every 5 seconds for as long as shouldRun stays
            // true.
            scheduleReconnect(wsUrl);
        }
    }

    private static void scheduleReconnect(String wsUrl) {
        if (!shouldRun) return;
        // Only one pending reconnect at a time, however many failures
        // arrive in quick succession.
        if (!RECONNECT_SCHEDULED.compareAndSet(false, true)) return;
        new Thread(() -> {
            try {
                Thread.sleep(5000);
                // Cleared before connecting, so that a failure of this attempt can schedule the next.
                RECONNECT_SCHEDULED.set(false);
                // Checked again after the sleep because stop may have been called while waiting.
                if (shouldRun) connect(wsUrl);
            } catch (InterruptedException ignored) {
                RECONNECT_SCHEDULED.set(false);
            }
        }, "TelteBex-Reconnect").start();
    }

    private static void handleMessage(String message) {
        try {
            JsonObject json = JsonParser.parseString(message).getAsJsonObject();
            // Messages of any other type are ignored; a missing "type" field makes get return
            // null, and the resulting exception is caught and logged below.
            if (!"skin_update".equals(json.get("type").getAsString())) return;

            UUID uuid = UUID.fromString(json.get("uuid").getAsString());
            String url = json.get("url").getAsString();
            // Absent fields fall back to "classic" for arm and false for voice.
            String arm = json.has("arm") ? json.get("arm").getAsString() : "classic";
            boolean voice = json.has("voice") && json.get("voice").getAsBoolean();

            // Stored before broadcasting so players who join later get the same skin replayed from
            // SkinManager.
            SkinManager.remember(uuid, url, arm, voice);
            SkinUpdatePacket packet = new SkinUpdatePacket(uuid, url, arm, voice);
            NetworkHandler.CHANNEL.send(PacketDistributor.ALL.noArg(), packet);
        } catch (Exception e) {
            TelteBexMod.LOGGER.error("TelteBex: bad message from backend: " + message, e);
        }
    }

    public static void stop() {
        // Cleared before close() so the onClose callback it triggers finds shouldRun false and
        // does not reconnect.
        shouldRun = false;
        if (client != null) {
            client.close();
        }
    }
}
