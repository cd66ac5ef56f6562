/*
 * Keeps the community translation cache in step with one language code. The code comes from the
 * COMMUNITY_LANGUAGE_OVERRIDE config or, when that is "auto", from the text before the first
 * underscore of the string that call chain returns. A reload clears TranslationCache's community
 * map and loads <code>.json from the community cache folder into it. reloadCommunityCache does the
 * full reload and records the code it used. checkLanguageAndReloadIfNeeded compares the current
 * auto-resolved code against that record and reloads only on a change, so the two methods share
 * lastKnownLanguageCode.
 */
package net.LannoBex.aiftbtranslator.client.cache;

import dev.ftb.mods.ftblibrary.ui.misc.SimpleToast;

import java.io.File;

import net.LannoBex.aiftbtranslator.AIFTBTranslator;
import net.LannoBex.aiftbtranslator.config.ModConfigs;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class CommunityCacheManager {

    private static final File COMMUNITY_CACHE_DIR = new File(Minecraft.m_91087_().f_91069_, "config/aiftb_community_cache");
    /**
     * Starts empty, so under "auto" the first check finds a mismatch for any non-empty code and
     * triggers a load.
     */
    private static String lastKnownLanguageCode = ""; // To track language changes

    /**
     * Public method to manually reload the community cache. Clears the existing cache first.
     */
    public static void reloadCommunityCache() {
        if (!COMMUNITY_CACHE_DIR.exists()) {
            COMMUNITY_CACHE_DIR.mkdirs();
        }

        // Cleared before loading so that entries from a previously loaded language do not linger;
        // if the new file is missing, the community map stays empty.
        TranslationCache.clearCommunityCache();

        String langOverride = ModConfigs.COMMUNITY_LANGUAGE_OVERRIDE.get();
        final String langCode;

        if (langOverride.equalsIgnoreCase("auto")) {
            // Keeps only the text before the first underscore, e.g. "de_de" becomes "de", which
            // selects de.json; an override is used verbatim, so "fr" selects fr.json.
            langCode = Minecraft.m_91087_().m_91102_().m_264236_().split("_")[0];
        } else {
            langCode = langOverride;
        }
        // Recorded even when no file loads, so a missing file is not retried on every check, only
        // on the next language change or manual reload.
        lastKnownLanguageCode = langCode; // Update the tracker

        File langFile = new File(COMMUNITY_CACHE_DIR, langCode + ".json");
        AIFTBTranslator.LOGGER.info("Attempting to load community cache for language '{}' from file: {}", langCode, langFile.getName());

        int loadedCount = TranslationCache.loadCommunityCache(langFile);

        // A zero count covers a missing file, a read or parse failure, a null result and an empty
        // JSON object alike; none of them shows a toast.
        if (loadedCount > 0) {
            SimpleToast.info(Component.m_237115_("aiftbtranslator.toast.reloaded.title"), Component.m_237110_("aiftbtranslator.toast.reloaded.description", loadedCount, langCode));
            AIFTBTranslator.LOGGER.info("Successfully loaded {} community translations for language '{}'.", loadedCount, langCode);
        } else {
            AIFTBTranslator.LOGGER.warn("Could not find a community cache file for language '{}' or the file was empty.", langCode);
        }
    }

    /**
     * Checks if the game language has changed and reloads the cache if necessary.
     */
    public static void checkLanguageAndReloadIfNeeded() {
        String langOverride = ModConfigs.COMMUNITY_LANGUAGE_OVERRIDE.get();
        // With a fixed override no comparison is made, so a changed override takes effect only
        // through a manual call to reloadCommunityCache.
        if (langOverride.equalsIgnoreCase("auto")) {
            String currentLangCode = Minecraft.m_91087_().m_91102_().m_264236_().split("_")[0];
            if (!currentLangCode.equals(lastKnownLanguageCode)) {
                AIFTBTranslator.LOGGER.info("Game language changed from '{}' to '{}'. Reloading community cache.", lastKnownLanguageCode, currentLangCode);
                reloadCommunityCache();
            }
        }
    }
}
