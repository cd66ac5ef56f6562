/*
 * Declares the mod's user settings as one Forge config spec, built once in a static initializer
 * when the class is first loaded. Each ConfigValue field comes from a define call on the shared
 * BUILDER. The defines are grouped into three named sections by push and pop pairs. SPEC is built
 * only after every define has run, so it covers all of them. Other code reads the values through
 * get(), as TranslationClient does for the target language, endpoint, key, model and backend
 * choice.
 */
package net.LannoBex.aiftbtranslator.config;

import net.minecraftforge.common.ForgeConfigSpec;

public class ModConfigs {
    /**
     * BUILDER is used only inside the static block below; SPEC captures whatever has been defined
     * on it up to the build call at the end.
     */
    public static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();
    /**
     * Assigned last in the static block, after all three sections are closed, so it is never built
     * from a half-filled builder.
     */
    public static final ForgeConfigSpec SPEC;

    public static final ForgeConfigSpec.ConfigValue<Boolean> ENABLE_TRANSLATION;
    public static final ForgeConfigSpec.ConfigValue<String> TARGET_LANGUAGE;
    public static final ForgeConfigSpec.ConfigValue<Boolean> SUMMARIZE_LONG_TEXT;
    public static final ForgeConfigSpec.ConfigValue<Boolean> ON_DEMAND_MODE;
    public static final ForgeConfigSpec.ConfigValue<Boolean> USE_OLLAMA;
    public static final ForgeConfigSpec.ConfigValue<String> API_URL;
    public static final ForgeConfigSpec.ConfigValue<String> API_KEY;
    public static final ForgeConfigSpec.ConfigValue<String> MODEL_NAME;
    public static final ForgeConfigSpec.ConfigValue<Boolean> DISABLE_ENGLISH_TO_ENGLISH;
    public static final ForgeConfigSpec.ConfigValue<String> COMMUNITY_LANGUAGE_OVERRIDE;

    static {
        // Each push opens a named section and is matched by a pop before the next section starts;
        // an unmatched push would nest the following settings under this one.
        BUILDER.push("AI FTB Translator Settings");
        ENABLE_TRANSLATION = BUILDER.comment("Set to true to enable quest translation, false to disable.")
                .define("enableTranslation", true);

        // The value 'auto' is matched case-insensitively by
        // TranslationClient.getResolvedTargetLanguage; any other value is inserted into the prompt
        // verbatim as the language name.
        TARGET_LANGUAGE = BUILDER.comment(
                        "The language you want to translate quests into.",
                        "Set to 'auto' to use your currently selected Minecraft language.",
                        "Examples for manual override: 'Polish', 'German', 'Spanish'."
                )
                .define("targetLanguage", "auto");

        SUMMARIZE_LONG_TEXT = BUILDER.comment("If true, long descriptions will be summarized instead of fully translated. Good for readability.")
                .define("summarizeLongText", true);

        ON_DEMAND_MODE = BUILDER.comment("If true, translations will only be shown while holding down the 'Translate' keybind (check your controls).",
                        "Set to false to show translations automatically on hover.")
                .define("onDemandMode", false);

        // The value is stored here, but nothing in TranslationClient reads it before sending a
        // request.
        DISABLE_ENGLISH_TO_ENGLISH = BUILDER.comment(
                        "If true, the mod will not attempt to translate quests from English to English.",
                        "This is a useful optimization to save API calls when your game is set to English."
                )
                .define("disableEnglishToEnglish", true);

        BUILDER.pop();

        // Kept in its own section, so its key sits apart from the general settings in the config
        // file.
        BUILDER.push("Community Cache");
        COMMUNITY_LANGUAGE_OVERRIDE = BUILDER.comment(
                        "Determines which community translation file to load from the 'config/aiftb_community_cache/' folder.",
                        "Set to 'auto' to automatically match your current game language (e.g., game set to Polish will load 'pl.json').",
                        "Set to a specific language code (e.g., 'pl', 'de', 'es_mx') to force loading that file."
                )
                .define("communityLanguageOverride", "auto");

        BUILDER.pop();

        BUILDER.push("Advanced API Settings");

        // Chooses both the request shape and the response parser in TranslationClient, and when
        // true no Authorization header is sent at all.
        USE_OLLAMA = BUILDER.comment(
                        "Set to true to use a local Ollama model instead of an OpenAI-compatible API.",
                        "When true, the API Key is ignored and the API URL should point to your Ollama instance.",
                        "This can be on your local machine (e.g., http://localhost:11434/api/chat) or another computer on your network (e.g., http://192.168.1.50:11434/api/chat)."
                )
                .define("useOllama", false);

        // The string is turned into a URI only when a request is built, so a malformed value
        // throws from the translate call rather than when the config loads.
        API_URL = BUILDER.comment(
                        "The base URL for the API.",
                        "For OpenAI-compatible services, use the chat completions endpoint (e.g., 'https://api.example.com/v1/chat/completions').",
                        "For Ollama, use the chat endpoint of your instance (e.g., 'http://localhost:11434/api/chat' or 'http://192.168.1.50:11434/api/chat')."
                )
                .define("apiUrl", "https://api.llm7.io/v1/chat/completions");

        // Sent as a Bearer token only on the OpenAI-compatible path.
        API_KEY = BUILDER.comment(
                        "Your API key.",
                        "This is IGNORED if 'useOllama' is set to true."
                )
                .define("apiKey", "unused");

        MODEL_NAME = BUILDER.comment(
                        "The name of the model to use for translation.",
                        "For OpenAI-compatible services: e.g., 'gpt-4o-mini'.",
                        "For Ollama: e.g., 'llama3', 'mistral'."
                )
                .define("modelName", "gpt-5-mini");

        BUILDER.pop();

        SPEC = BUILDER.build();
    }
}
