package net.LannoBex.aiftbtranslator.client;

import dev.ftb.mods.ftblibrary.ui.misc.SimpleToast;

import java.io.File;

import net.LannoBex.aiftbtranslator.AIFTBTranslator;
import net.LannoBex.aiftbtranslator.client.cache.TranslationCache;
import net.LannoBex.aiftbtranslator.config.ModConfigs;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * A manager dedicated to handling the loading, reloading, and validation of the community translation cache.
 * It is self-contained and uses its own config value to determine which file to load.
 */
public class CommunityCacheManager {

    /**
     * Resolved once when the class loads, relative to the game directory.
     */
    private static final File COMMUNITY_CACHE_DIR = new File(Minecraft.m_91087_().f_91069_, "config/aiftb_community_cache");
    /**
     * Empty until the first reload, so the first auto check always sees a change and triggers a
     * load.
     */
    private static String lastKnownLanguageCode = "";

    /**
     * Forces a full reload of the community cache based on the language override setting.
     */
    public static void reloadCommunityCache() {
        if (!COMMUNITY_CACHE_DIR.exists()) {
            COMMUNITY_CACHE_DIR.mkdirs();
        }
        // The old entries are cleared before the new file is read, so a missing or empty file
        // leaves the community cache empty rather than stale.
        TranslationCache.clearCommunityCache();

        String langOverride = ModConfigs.COMMUNITY_LANGUAGE_OVERRIDE.get();
        final String langCode;
        if (langOverride.equalsIgnoreCase("auto")) {
            // Only the part before the first underscore is kept, e.g. "pl_pl" becomes "pl" and
            // loads pl.json.
            langCode = Minecraft.m_91087_().m_91102_().m_264236_().split("_")[0];
        } else {
            langCode = langOverride;
        }
        // Recorded even when loading fails, so the auto check does not retry every call for the
        // same language.
        lastKnownLanguageCode = langCode;

        File langFile = new File(COMMUNITY_CACHE_DIR, langCode + ".json");
        AIFTBTranslator.LOGGER.info("Attempting to load community cache for language '{}' from file: {}", langCode, langFile.getName());

        int loadedCount = TranslationCache.loadCommunityCache(langFile);
        // Zero covers both a missing file and an empty one; no toast is shown for either.
        if (loadedCount > 0) {
            SimpleToast.info(
                    Component.m_237115_("aiftbtranslator.toast.reloaded.title"),
                    Component.m_237110_("aiftbtranslator.toast.reloaded.description", loadedCount, langCode)
            );
            AIFTBTranslator.LOGGER.info("Successfully loaded {} community translations for language '{}'.", loadedCount, langCode);
        } else {
            AIFTBTranslator.LOGGER.warn("Could not find a community cache file for language '{}' or the file was empty.", langCode);
        }
    }

    /**
     * Checks if the game's language has changed and automatically reloads the cache if needed.
     */
    public static void checkLanguageAndReloadIfNeeded() {
        // With a fixed override the game language is ignored and only a manual reload changes the
        // cache.
        if (ModConfigs.COMMUNITY_LANGUAGE_OVERRIDE.get().equalsIgnoreCase("auto")) {
            String currentLangCode = Minecraft.m_91087_().m_91102_().m_264236_().split("_")[0];
            if (!currentLangCode.equals(lastKnownLanguageCode)) {
                AIFTBTranslator.LOGGER.info("Game language changed from '{}' to '{}'. Reloading community cache.", lastKnownLanguageCode, currentLangCode);
                reloadCommunityCache();
            }
        }
    }
}
