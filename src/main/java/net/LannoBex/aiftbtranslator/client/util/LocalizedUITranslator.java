package net.LannoBex.aiftbtranslator.client.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.LannoBex.aiftbtranslator.AIFTBTranslator;
import net.LannoBex.aiftbtranslator.core.TranslationClient;

/*
 * An async, caching utility class for translating the mod's own UI text.
 * It checks the current language on every get() call to ensure it never shows cached text for the wrong language.
 */
public class LocalizedUITranslator {

    /**
     * Holds the text get() returns. It is filled with English first, then each key is overwritten
     * when its async translation arrives. It is a concurrent map because those callbacks run on
     * HTTP client threads, not the caller's.
     */
    private static final Map<String, String> translations = new ConcurrentHashMap<>();

    // English defaults for all translatable UI text.
    private static final Map<String, String> DEFAULTS = Map.of(
            "aiftbtranslator.tooltip.description", "-> Description:"
    );

    private static volatile String lastTranslatedLanguage = "";

    public static String get(String key) {
        String currentLanguageName = TranslationClient.getResolvedTargetLanguage();

        // Any change of resolved language starts a new round, so a game language or config switch
        // is noticed on the next get().
        if (!currentLanguageName.equals(lastTranslatedLanguage)) {
            translateAll();
        }

        // Between a switch and the reply, this returns the English default. Keys missing from
        // DEFAULTS return null.
        return translations.getOrDefault(key, DEFAULTS.get(key));
    }

    public static void translateAll() {
        String language = TranslationClient.getResolvedTargetLanguage();
        lastTranslatedLanguage = language;
        AIFTBTranslator.LOGGER.info("Starting UI translations for language: {}", lastTranslatedLanguage);
        for (Map.Entry<String, String> entry : DEFAULTS.entrySet()) {
            String key = entry.getKey();
            String englishText = entry.getValue();

            // Reset to English before sending, so text from the previous language is never shown
            // while the new request is pending.
            translations.put(key, englishText);

            TranslationClient.translate(englishText, false)
                    .thenAccept(translated -> {
                        // A failed or rejected translation completes with null. The English text
                        // then stays in place for good, until the next language change. A reply
                        // for a language that is no longer the current one is dropped.
                        if (translated != null && language.equals(lastTranslatedLanguage)) {
                            translations.put(key, translated);
                            AIFTBTranslator.LOGGER.info("UI translation ready: '{}' -> '{}'", key, translated);
                        }
                    });
        }
    }
}
