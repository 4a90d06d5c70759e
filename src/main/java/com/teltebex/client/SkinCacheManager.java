package com.teltebex.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.teltebex.TelteBexMod;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.CRC32;

import net.minecraft.client.Minecraft;

/**
 * Disk-side cache of skins the user has applied through the wardrobe:
 *
 * <pre>
 * config/teltebex/history/
 * ├── index.json           # metadata (name, file, w/h, addedAt, hash, voice skin)
 * ├── session.json         # last-applied skin
 * └── {hash}.png           # the raw PNG bytes
 * </pre>
 *
 * The directory is created on access. The index is capped at 50 entries;
 * files of entries dropped by the cap are not deleted.
 */
public class SkinCacheManager {

    /**
     * Component names are the JSON keys in index.json. Renaming one stops existing files from
     * reading back.
     */
    public record Entry(String name, String fileName, int width, int height, long addedAt, String hash,
                       String voiceFileName, int voiceWidth, int voiceHeight) {
        // Convenience constructor for entries without a voice skin.
        public Entry(String name, String fileName, int width, int height, long addedAt, String hash) {
            // No voice file means zero voice dimensions.
            this(name, fileName, width, height, addedAt, hash, null, 0, 0);
        }

        public boolean hasVoiceSkin() {
            return voiceFileName != null;
        }
    }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static Path baseDir() {
        Path dir = Minecraft.getInstance().gameDirectory.toPath()
                .resolve("config/teltebex/history");
        // Creation failure is ignored and surfaces later as read or write errors.
        try { Files.createDirectories(dir); } catch (IOException ignored) { }
        return dir;
    }

    private static Path indexFile() {
        return baseDir().resolve("index.json");
    }

    public static List<Entry> loadHistory() {
        Path index = indexFile();
        // A missing, unreadable, empty (fromJson returns null) or malformed index gives an empty
        // mutable list.
        if (!Files.exists(index)) return new ArrayList<>();
        try (Reader r = Files.newBufferedReader(index)) {
            Type type = new TypeToken<ArrayList<Entry>>() { }.getType();
            List<Entry> list = GSON.fromJson(r, type);
            return list != null ? list : new ArrayList<>();
        } catch (IOException | JsonParseException e) {
            return new ArrayList<>();
        }
    }

    private static void saveHistory(List<Entry> entries) {
        // The writer truncates the old index first, so a failure mid-write leaves it partial.
        try (Writer w = Files.newBufferedWriter(indexFile())) {
            GSON.toJson(entries, w);
        } catch (IOException e) {
            TelteBexMod.LOGGER.warn("Failed saving teltebex history index", e);
        }
    }

    /**
     * We compute hashes by CRC32 of the PNG bytes. Not cryptographic,
     * just a stable dedup key for the wardrobe's view.
     */
    private static String hashOf(byte[] pngBytes) {
        CRC32 crc = new CRC32();
        crc.update(pngBytes);
        // No zero padding: a value of 0xabcd gives "abcd", so file names vary in length.
        return Long.toHexString(crc.getValue());
    }

    /**
     * Persist the raw PNG bytes and add an index entry. If the same bytes have
     * been added before (same hash), only the entry is bumped to the top.
     */
    public static Entry addToHistory(String displayName, byte[] pngBytes, int width, int height) {
        return addToHistory(displayName, pngBytes, width, height, null, 0, 0);
    }

    /**
     * Overloaded history add that also persists optional voice skin bytes.
     */
    public static Entry addToHistory(String displayName, byte[] pngBytes, int width, int height,
                                      byte[] voicePngBytes, int voiceWidth, int voiceHeight) {
        // Dedup uses only the main skin bytes. For an existing entry the given name, width and
        // height are ignored.
        String hash = hashOf(pngBytes);
        List<Entry> entries = loadHistory();

        // Write the voice skin file (if present) outside the dedup check
        // so it's persisted alongside either a new or existing entry.
        String voiceFileName = null;
        if (voicePngBytes != null) {
            // The voice file is written even if the main skin write later fails.
            voiceFileName = writeSkinFile(voicePngBytes);
        }

        // dedupe: move existing hash to top, don't add duplicate entry
        for (Entry existing : entries) {
            if (hash.equals(existing.hash())) {
                // Removing inside the for-each works only because the method returns right after;
                // looping on would throw ConcurrentModificationException.
                entries.remove(existing);
                // If a new voice skin was provided, update the entry with it.
                String keepVoiceFileName = voiceFileName != null ? voiceFileName : existing.voiceFileName();
                int keepVoiceW = voiceFileName != null ? voiceWidth : existing.voiceWidth();
                int keepVoiceH = voiceFileName != null ? voiceHeight : existing.voiceHeight();
                Entry bumped = new Entry(
                        existing.name(), existing.fileName(), existing.width(), existing.height(),
                        System.currentTimeMillis(), hash,
                        keepVoiceFileName, keepVoiceW, keepVoiceH);
                entries.add(0, bumped);
                saveHistory(entries);
                return bumped;
            }
        }

        String fileName = hash + ".png";
        Path dest = baseDir().resolve(fileName);
        // An existing file is never rewritten, so on a CRC collision the first bytes stay.
        if (!Files.exists(dest)) {
            try {
                Files.write(dest, pngBytes);
            } catch (IOException e) {
                TelteBexMod.LOGGER.error("Failed writing cached skin", e);
            }
        }

        Entry entry = new Entry(
                sanitizeDisplay(displayName), fileName, width, height, System.currentTimeMillis(), hash,
                voiceFileName, voiceFileName != null ? voiceWidth : 0, voiceFileName != null ? voiceHeight : 0);
        entries.add(0, entry);
        // Example: a 51st entry drops the oldest from the index, but its PNG stays on disk.
        if (entries.size() > 50) {
            // subList is a view of the list; saveHistory serialises it directly.
            entries = entries.subList(0, 50);
        }
        saveHistory(entries);
        return entry;
    }

    /** Writes opaque bytes to disk (hashed filename) and returns the file name. */
    private static String writeSkinFile(byte[] pngBytes) {
        String hash = hashOf(pngBytes);
        String fileName = hash + ".png";
        Path dest = baseDir().resolve(fileName);
        if (!Files.exists(dest)) {
            try {
                Files.write(dest, pngBytes);
            } catch (IOException e) {
                TelteBexMod.LOGGER.error("Failed writing cached voice skin", e);
            }
        }
        return fileName;
    }

    /** Returns the Path of the cached voice skin file, or null if the entry has none. */
    public static Path resolveVoice(Entry entry) {
        return entry.voiceFileName() == null ? null : baseDir().resolve(entry.voiceFileName());
    }

    /** Remove a cache entry and delete its skin and voice skin files, each unless another entry uses it. */
    public static void removeFromHistory(Entry entry) {
        List<Entry> entries = loadHistory();
        // Matches on file name, which is derived from the hash, so every entry with those bytes
        // goes.
        entries.removeIf(candidate -> candidate.fileName().equals(entry.fileName()));
        saveHistory(entries);
        // Files the remaining entries still name, as skin or as voice skin.
        Set<String> inUse = new HashSet<>();
        entries.forEach(e -> { inUse.add(e.fileName()); inUse.add(e.voiceFileName()); });
        try {
            if (!inUse.contains(entry.fileName())) Files.deleteIfExists(resolve(entry));
            Path voice = resolveVoice(entry);
            if (voice != null && !inUse.contains(entry.voiceFileName())) Files.deleteIfExists(voice);
        } catch (IOException e) {
            TelteBexMod.LOGGER.warn("Failed deleting cached skin file", e);
        }
    }

    /**
     * Path to the cached PNG on disk.
     */
    public static Path resolve(Entry entry) {
        return baseDir().resolve(entry.fileName());
    }

    /** Replace characters other than letters, digits, '_', '-' and spaces. */
    private static String sanitizeDisplay(String s) {
        // Example: "Steve's skin!" becomes "Steve_s skin_". A blank name becomes "skin", but "???"
        // stays "___".
        String trimmed = s.replaceAll("[^\\p{L}\\p{N}_\\- ]", "_").trim();
        return trimmed.isEmpty() ? "skin" : trimmed;
    }

    // ── Session persistence ────────────────────────────────────────────────────
    //
    // Remembers the last-applied skin's file name (under baseDir()) and arm type
    // in session.json.

    public record Session(String fileName, String armType) { }

    private static Path sessionFile() {
        return baseDir().resolve("session.json");
    }

    /** Persist the just-applied skin's identity. */
    public static void saveSession(String fileName, String armType) {
        // Each save replaces the whole file; only one session is remembered.
        try (Writer w = Files.newBufferedWriter(sessionFile())) {
            GSON.toJson(new Session(fileName, armType), w);
        } catch (IOException e) {
            TelteBexMod.LOGGER.warn("Failed saving teltebex session", e);
        }
    }

    /** @return the last-applied session, or null if none / unreadable. */
    public static Session loadSession() {
        Path f = sessionFile();
        if (!Files.exists(f)) return null;
        try (Reader r = Files.newBufferedReader(f)) {
            // An empty file makes Gson return null, same as no session.
            return GSON.fromJson(r, Session.class);
        } catch (IOException | JsonParseException e) {
            return null;
        }
    }
}
