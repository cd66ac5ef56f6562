/*
 * Holds translation state in four concurrent maps keyed by the original text: personal
 * translations, community translations, futures for requests in flight, and recent failures with
 * their time and reason. Lookups prefer the personal map over the community one. Only the personal
 * map is read from and written to a JSON file in the config folder; the community map is filled
 * from files the caller passes in. Failures expire lazily: the one-minute cooldown is checked when
 * a failure is queried, and an expired entry is removed at that point.
 */
package net.LannoBex.aiftbtranslator.client.cache;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import net.LannoBex.aiftbtranslator.AIFTBTranslator;
import net.minecraft.client.Minecraft;

public class TranslationCache {

    public enum FailureReason {
        TIMEOUT,
        API_ERROR,
        PARSE_ERROR
    }

    /**
     * The remaining cooldown is truncated to whole seconds and floored at zero. For example, a
     * failure 45,500 ms ago leaves 14,500 ms, reported as 14; one 61,000 ms ago gives -1,000 ms,
     * reported as 0.
     */
    public record FailureInfo(long failureTime, FailureReason reason) {
        public long getRemainingCooldownSeconds() {
            long elapsed = System.currentTimeMillis() - failureTime;
            long remainingMillis = FAILURE_COOLDOWN_MS - elapsed;
            return Math.max(0, TimeUnit.MILLISECONDS.toSeconds(remainingMillis));
        }
    }

    /**
     * Personal translations: entries added by put, merged in by loadCache and written out by
     * saveCache.
     */
    private static final Map<String, String> cache = new ConcurrentHashMap<>();
    private static final Map<String, String> communityCache = new ConcurrentHashMap<>();
    /**
     * Maps original text to its in-flight request; in this class only the presence of a key is
     * used, by isPending.
     */
    private static final Map<String, CompletableFuture<String>> pending = new ConcurrentHashMap<>();
    private static final Map<String, FailureInfo> temporarilyFailed = new ConcurrentHashMap<>();

    private static final long FAILURE_COOLDOWN_MS = TimeUnit.MINUTES.toMillis(1);

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    private static final File CACHE_FILE = new File(Minecraft.m_91087_().f_91069_, "config/aiftbtranslator_cache.json");

    /**
     * The personal entry wins when both maps hold the same text; the Optional is empty when
     * neither map does.
     */
    public static Optional<String> get(String originalText) {
        String personalTranslation = cache.get(originalText);
        if (personalTranslation != null) {
            return Optional.of(personalTranslation);
        }
        return Optional.ofNullable(communityCache.get(originalText));
    }

    public static void put(String originalText, String translatedText) {
        cache.put(originalText, translatedText);
    }

    public static void clearCommunityCache() {
        communityCache.clear();
    }

    /**
     * Merges the file into the community map without clearing it and returns the number of entries
     * in the file, which can exceed the number of new keys when some were already present. Any
     * read or parse error is logged and counts as 0.
     */
    public static int loadCommunityCache(File communityFile) {
        if (communityFile == null || !communityFile.exists()) {
            return 0;
        }
        try {
            String json = Files.readString(communityFile.toPath());
            Type type = new TypeToken<Map<String, String>>() {}.getType();
            Map<String, String> loadedCache = GSON.fromJson(json, type);
            // Gson returns null for an empty or whitespace-only file, and that case is treated as
            // nothing loaded.
            if (loadedCache == null) return 0;
            communityCache.putAll(loadedCache);
            return loadedCache.size();
        } catch (Exception e) {
            AIFTBTranslator.LOGGER.error("Failed to load community translation cache from {}", communityFile.getName(), e);
            return 0;
        }
    }

    /**
     * Adds the file's entries on top of what is already in memory, so a key from the file
     * overwrites the in-memory value for that key. A missing file is skipped without a log line.
     */
    public static void loadCache() {
        try {
            if (CACHE_FILE.exists()) {
                String json = Files.readString(CACHE_FILE.toPath());
                Type type = new TypeToken<Map<String, String>>() {}.getType();
                Map<String, String> loadedCache = GSON.fromJson(json, type);
                if (loadedCache != null) {
                    cache.putAll(loadedCache);
                    AIFTBTranslator.LOGGER.info("Loaded {} personal translations from cache file.", loadedCache.size());
                }
            }
        } catch (Exception e) {
            AIFTBTranslator.LOGGER.error("Failed to load personal translation cache!", e);
        }
    }

    /**
     * Overwrites the file with the whole current personal map; errors are only logged, and the
     * in-memory map is kept either way.
     */
    public static void saveCache() {
        try {
            String json = GSON.toJson(cache);
            Files.writeString(CACHE_FILE.toPath(), json);
            AIFTBTranslator.LOGGER.info("Saved {} personal translations to cache file.", cache.size());
        } catch (Exception e) {
            AIFTBTranslator.LOGGER.error("Failed to save personal translation cache!", e);
        }
    }

    public static void clearFailure(String originalText) {
        temporarilyFailed.remove(originalText);
    }

    public static void remove(String originalText) {
        cache.remove(originalText);
    }

    public static boolean isPending(String originalText) {
        return pending.containsKey(originalText);
    }

    public static void addPending(String originalText, CompletableFuture<String> future) {
        pending.put(originalText, future);
    }

    public static void removePending(String originalText) {
        pending.remove(originalText);
    }

    public static void recordFailure(String originalText, FailureReason reason) {
        temporarilyFailed.put(originalText, new FailureInfo(System.currentTimeMillis(), reason));
    }

    /**
     * An entry exactly 60,000 ms old still counts as failed, because only a strictly greater age
     * expires it; an expired entry is removed so later calls skip the time check.
     */
    public static Optional<FailureInfo> getFailureInfo(String originalText) {
        FailureInfo info = temporarilyFailed.get(originalText);
        if (info == null) {
            return Optional.empty();
        }
        if (System.currentTimeMillis() - info.failureTime() > FAILURE_COOLDOWN_MS) {
            temporarilyFailed.remove(originalText);
            return Optional.empty();
        }
        return Optional.of(info);
    }

    /**
     * Has the same side effect as getFailureInfo: an expired failure is removed by this check.
     */
    public static boolean isTemporarilyFailed(String originalText) {
        return getFailureInfo(originalText).isPresent();
    }
}
