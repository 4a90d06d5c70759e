/*
 * Tests the on-disk skin history and session of SkinCacheManager under a temporary game directory,
 * whose config/teltebex/history folder is emptied before each test. The tests cover dedup by file
 * bytes, the 50-entry cap, deleting an entry's files, saving and loading the session, and recovery
 * from a cut-off index.
 */
package com.teltebex.client;

import com.teltebex.TestGame;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SkinCacheManagerTest {

    /**
     * The folder that emptyHistory clears before each test.
     */
    private static Path history;

    @BeforeAll
    static void gameDirectory() throws Exception {
        File dir = Files.createTempDirectory(Path.of("target"), "cache").toFile();
        // Created for its game directory; the cache paths resolve under dir.
        new Minecraft(dir, "Alex", null);
        history = dir.toPath().resolve("config/teltebex/history");
    }

    @BeforeEach
    void emptyHistory() throws Exception {
        if (!Files.exists(history)) return;
        try (Stream<Path> files = Files.walk(history)) {
            // Reverse order visits files before their folders, so each folder is empty when it is
            // deleted; the history folder goes too.
            files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        }
    }

    @Test
    void addedSkinsAreDedupedByTheirBytes() throws Exception {
        byte[] red = TestGame.png(64, 64, 0xFFFF0000);
        byte[] voice = TestGame.png(64, 64, 0xFF0000FF);
        var first = SkinCacheManager.addToHistory("Steve's skin!", red, 64, 64);
        // The apostrophe and the "!" each become "_", while the space is kept.
        assertEquals("Steve_s skin_", first.name());
        assertTrue(Files.exists(SkinCacheManager.resolve(first)));
        SkinCacheManager.addToHistory("other", TestGame.png(64, 64, 0xFF00FF00), 64, 64);

        // The same bytes again: bumped to the top under the old name, with the newly given voice file.
        var bumped = SkinCacheManager.addToHistory("renamed", red, 64, 64, voice, 64, 64);
        List<SkinCacheManager.Entry> entries = SkinCacheManager.loadHistory();
        // Two entries, not three: the repeated bytes were not added again.
        assertEquals(2, entries.size());
        assertEquals(first.fileName(), entries.get(0).fileName());
        assertEquals("Steve_s skin_", entries.get(0).name());
        assertTrue(bumped.hasVoiceSkin());
        // Without a voice this time, the earlier voice file is kept.
        var again = SkinCacheManager.addToHistory("x", red, 64, 64);
        assertEquals(bumped.voiceFileName(), again.voiceFileName());
        assertTrue(Files.exists(SkinCacheManager.resolveVoice(again)));
    }

    @Test
    void historyKeepsTheNewestFiftyButTheirFiles() throws Exception {
        var oldest = SkinCacheManager.addToHistory("0", TestGame.png(32, 32, 0xFF000000), 32, 32);
        // 0xFF000000 | i gives each PNG a different colour, so none of the 51 adds are deduped.
        for (int i = 1; i <= 50; i++) SkinCacheManager.addToHistory("" + i, TestGame.png(32, 32, 0xFF000000 | i), 32, 32);
        List<SkinCacheManager.Entry> entries = SkinCacheManager.loadHistory();
        assertEquals(50, entries.size());
        assertEquals("50", entries.get(0).name());
        // The oldest entry leaves the index, but its file stays on disk.
        assertFalse(entries.stream().anyMatch(e -> e.fileName().equals(oldest.fileName())));
        assertTrue(Files.exists(SkinCacheManager.resolve(oldest)));
    }

    @Test
    void removingAnEntryDeletesItsFiles() throws Exception {
        var entry = SkinCacheManager.addToHistory("gone", TestGame.png(64, 64, 0xFFFF0000), 64, 64,
                TestGame.png(64, 64, 0xFF0000FF), 64, 64);
        SkinCacheManager.removeFromHistory(entry);
        assertTrue(SkinCacheManager.loadHistory().isEmpty());
        assertFalse(Files.exists(SkinCacheManager.resolve(entry)));
        assertFalse(Files.exists(SkinCacheManager.resolveVoice(entry)));
    }

    @Test
    void sessionIsSavedAndLoaded() {
        // With the folder emptied, no session exists and null is returned.
        assertNull(SkinCacheManager.loadSession());
        SkinCacheManager.saveSession("abc.png", "slim");
        assertEquals(new SkinCacheManager.Session("abc.png", "slim"), SkinCacheManager.loadSession());
    }

    @Test
    void aTruncatedIndexReadsAsEmptyHistory() throws Exception {
        Files.createDirectories(history);
        // A cut-off JSON index.
        Files.writeString(history.resolve("index.json"), "[\n  {\n    \"name\": \"re");
        // Reads as empty instead of throwing.
        assertTrue(SkinCacheManager.loadHistory().isEmpty());
        var entry = SkinCacheManager.addToHistory("red", TestGame.png(64, 64, 0xFFFF0000), 64, 64);
        // The next add writes a new index holding just that entry.
        assertEquals(List.of(entry), SkinCacheManager.loadHistory());
    }
}
