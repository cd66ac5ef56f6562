package net.LannoBex.aiftbtranslator.client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.LannoBex.aiftbtranslator.AIFTBTranslator;
import net.LannoBex.aiftbtranslator.core.TranslationClient;

/**
 * Translates this mod's own UI strings into the resolved target language, falling back to the
 * English defaults.
 */
public class LocalizedUITranslator {

    // A thread-safe map to store the final translated strings.
    private static final Map<String, String> translations = new ConcurrentHashMap<>();

    // The source of truth: our English default text, keyed by translation key.
    private static final Map<String, String> DEFAULTS = Map.of(
            "aiftbtranslator.tooltip.description", "-> Description:"
    );

    // Keep track of the language for which we've last translated.
    private static volatile String lastTranslatedLanguage = "";

    /**
     * Public getter. This is the only method that should be called by GUI elements.
     * It is "live" and will automatically detect language changes to trigger re-translation.
     */
    public static String get(String key) {
        // Check if the target language has changed since we last translated.
        String currentLanguageName = TranslationClient.getResolvedTargetLanguage();
        // Compares language names, so any change in the resolved target language triggers a new
        // round of requests on the next lookup.
        if (!currentLanguageName.equals(lastTranslatedLanguage)) {
            // If it has changed, re-translate everything.
            translateAll();
        }

        // For instant feedback, return the translated version if available, otherwise the English default.
        return translations.getOrDefault(key, DEFAULTS.get(key));
    }

    /**
     * Kicks off the background translation process for all cached UI elements.
     */
    public static void translateAll() {
        // Set before the requests go out, so calls to get during the wait do not start duplicate
        // translations.
        String language = TranslationClient.getResolvedTargetLanguage();
        lastTranslatedLanguage = language;
        AIFTBTranslator.LOGGER.info("Starting UI translations for language: {}", lastTranslatedLanguage);

        for (Map.Entry<String, String> entry : DEFAULTS.entrySet()) {
            String key = entry.getKey();
            String englishText = entry.getValue();

            // First, put the English text in so something is always shown.
            translations.put(key, englishText);

            // Now, request the translation. If it succeeds, update the map.
            TranslationClient.translate(englishText, false).thenAccept(translated -> {
                // A null result leaves the English text in place; a failed future skips this
                // callback entirely. A reply for a language no longer current is dropped.
                if (translated != null && language.equals(lastTranslatedLanguage)) {
                    translations.put(key, translated);
                    AIFTBTranslator.LOGGER.info("UI translation ready: '{}' -> '{}'", key, translated);
                }
            });
        }
    }
}
