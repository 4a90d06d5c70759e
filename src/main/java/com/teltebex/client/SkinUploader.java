package com.teltebex.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.teltebex.TelteBexConfig;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.DoubleConsumer;

/**
 * The client's calls to the TelteBex backend: uploads a skin, asks for the player's stored session and downloads
 * skins. Relative urls are resolved against backend.httpUrl.
 */
public final class SkinUploader {

    private static final HttpClient CLIENT = HttpClient.newBuilder()
        .connectTimeout(Duration.ofSeconds(8))
        .build();
    /** The body is handed to the client in chunks of this size, and each chunk taken moves the progress on. */
    private static final int CHUNK_BYTES = 16 * 1024;

    /** url is set on success, error otherwise. */
    public record UploadResult(boolean success, String url, String error) {}

    public record SessionMeta(String url, String arm) {}

    private SkinUploader() {}

    /**
     * POSTs the PNG to /api/upload. The future never fails: a refused or failed upload is a result with the
     * backend's error, or a short reason.
     *
     * @param progress receives the fraction of the body sent so far, from 0 to 1
     */
    public static CompletableFuture<UploadResult> upload(UUID uuid, String name, byte[] png, String arm, boolean voice,
                                                         DoubleConsumer progress) {
        Iterable<byte[]> chunks = () -> new Iterator<>() {
            private int sent = 0;

            @Override
            public boolean hasNext() {
                return sent < png.length;
            }

            @Override
            public byte[] next() {
                byte[] chunk = Arrays.copyOfRange(png, sent, Math.min(png.length, sent + CHUNK_BYTES));
                sent += chunk.length;
                progress.accept((double) sent / png.length);
                return chunk;
            }
        };
        HttpRequest request;
        try {
            request = HttpRequest.newBuilder(URI.create(TelteBexConfig.BACKEND_HTTP_URL.get() + "/api/upload?uuid=" + uuid
                    + "&name=" + encode(name) + "&arm=" + encode(arm) + "&voice=" + voice))
                .timeout(Duration.ofSeconds(30))
                .header("Content-Type", "image/png")
                .POST(HttpRequest.BodyPublishers.fromPublisher(HttpRequest.BodyPublishers.ofByteArrays(chunks), png.length))
                .build();
        } catch (IllegalArgumentException e) {
            return CompletableFuture.completedFuture(new UploadResult(false, null, "Bad backend URL"));
        }
        return CLIENT.sendAsync(request, HttpResponse.BodyHandlers.ofString())
            .thenApply(resp -> {
                JsonObject json = JsonParser.parseString(resp.body()).getAsJsonObject();
                if (resp.statusCode() == 200) return new UploadResult(true, json.get("url").getAsString(), null);
                String error = json.has("error") ? json.get("error").getAsString() : "HTTP " + resp.statusCode();
                return new UploadResult(false, null, error);
            })
            .exceptionally(ex -> new UploadResult(false, null, "Could not reach the TelteBex backend"));
    }

    /** @return the player's stored session, or null when there is none or it can't be had */
    public static CompletableFuture<SessionMeta> fetchSession(UUID uuid) {
        return get(TelteBexConfig.BACKEND_HTTP_URL.get() + "/api/session/" + uuid, HttpResponse.BodyHandlers.ofString())
            .thenApply(body -> {
                if (body == null) return null;
                JsonObject json = JsonParser.parseString(body).getAsJsonObject();
                return new SessionMeta(json.get("url").getAsString(), json.has("arm") ? json.get("arm").getAsString() : null);
            })
            .exceptionally(ex -> null);
    }

    /** @return the PNG bytes, or null on any failure */
    public static CompletableFuture<byte[]> downloadSkin(String url) {
        String full = url.startsWith("http") ? url : TelteBexConfig.BACKEND_HTTP_URL.get() + url;
        return get(full, HttpResponse.BodyHandlers.ofByteArray());
    }

    /** A GET whose future gives the body of a 200 answer and null for anything else. */
    private static <T> CompletableFuture<T> get(String url, HttpResponse.BodyHandler<T> handler) {
        try {
            HttpRequest request = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(15)).GET().build();
            return CLIENT.sendAsync(request, handler)
                .thenApply(resp -> resp.statusCode() == 200 ? resp.body() : null)
                .exceptionally(ex -> null);
        } catch (IllegalArgumentException e) {
            return CompletableFuture.completedFuture(null);
        }
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
