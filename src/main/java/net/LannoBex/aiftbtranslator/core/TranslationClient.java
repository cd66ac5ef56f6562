/*
 * Sends text to a chat-style model endpoint and returns the reply asynchronously as a future that
 * completes with the translated text, or with null on failure. A public translate call resolves
 * the target language. translateWithRetries then spaces requests by a shared cooldown, builds the
 * prompt and a length-based timeout, and posts it in Ollama or OpenAI-compatible form depending on
 * config. It parses the reply and screens out refusals and raw JSON with isValidTranslation. A
 * failed attempt is retried up to MAX_RETRIES times before the failure is recorded in
 * TranslationCache with a reason. A separate call fetches a sorted list of model ids.
 */
package net.LannoBex.aiftbtranslator.core;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.HttpTimeoutException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import net.LannoBex.aiftbtranslator.AIFTBTranslator;
import net.LannoBex.aiftbtranslator.client.cache.TranslationCache;
import net.LannoBex.aiftbtranslator.config.ModConfigs;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.language.LanguageInfo;

public class TranslationClient {

    // --- Records for SERIALIZING the request JSON ---
    private record OpenAIMessage(String role, String content) {}
    /**
     * Gson writes record components under their own names, so these component names are the JSON
     * keys the endpoint receives.
     */
    private record OpenAIRequest(String model, OpenAIMessage[] messages) {}

    // --- Records for SERIALIZING the request JSON for Ollama ---
    private record OllamaMessage(String role, String content) {}
    /**
     * stream is sent as false so the endpoint returns a single JSON object, which is the only form
     * parseOllamaResponse reads.
     */
    private record OllamaRequest(String model, OllamaMessage[] messages, boolean stream) {}


    private static final Gson GSON = new Gson();
    private static final HttpClient CLIENT = HttpClient.newHttpClient();
    private static final int MAX_RETRIES = 3;
    private static final long REQUEST_COOLDOWN_MS = 500;
    /**
     * Read and written only inside the synchronized translateWithRetries, which keeps the cooldown
     * check and the update atomic across callers.
     */
    private static long lastRequestTime = 0;

    /**
     * The language is resolved when the call is made, so a later config or game language change
     * does not alter a request already issued.
     */
    public static CompletableFuture<String> translate(String textToTranslate, boolean summarize) {
        return translate(textToTranslate, summarize, getResolvedTargetLanguage());
    }

    /**
     * One first attempt plus MAX_RETRIES retries, which gives up to four requests per call.
     */
    public static CompletableFuture<String> translate(String textToTranslate, boolean summarize, String targetLanguageOverride) {
        return translateWithRetries(textToTranslate, MAX_RETRIES, summarize, targetLanguageOverride);
    }

    /**
     * Matching is a substring test on lowercased text, so any reply containing a listed phrase
     * anywhere is rejected; for example, a reply that begins "However, ..." returns false, as does
     * a one-character reply.
     */
    private static boolean isValidTranslation(String text) {
        if (text == null || text.trim().length() < 2) {
            return false;
        }
        String lowerText = text.toLowerCase().trim();
        String[] refusalKeywords = {"i cannot", "i can't", "i am not able", "i'm not able", "as an ai", "as a language model", "translation error", "parse error", "cannot translate", "unable to translate", "i am unable", "my apologies", "i apologize", "unfortunately", "however", "sure, here is the translation", "\"annotations\"", "\"refusal\"", "\"role\":\"assistant\""};
        for (String keyword : refusalKeywords) {
            if (lowerText.contains(keyword)) {
                AIFTBTranslator.LOGGER.warn("[AI_TRANSLATOR] Invalid translation rejected because it contained keyword: {}", keyword);
                return false;
            }
        }
        // Catches a whole response envelope returned as the content: the text must both start with
        // { and end with } and also contain one of the three keys.
        if (lowerText.startsWith("{") && lowerText.endsWith("}") && (lowerText.contains("\"choices\":") || lowerText.contains("\"message\":") || lowerText.contains("\"content\":"))) {
            AIFTBTranslator.LOGGER.warn("[AI_TRANSLATOR] Invalid translation rejected because it looked like a raw JSON object.");
            return false;
        }
        return true;
    }

    public static String getResolvedTargetLanguage() {
        String targetLanguage = ModConfigs.TARGET_LANGUAGE.get();
        // In auto mode the chained Minecraft calls yield the current language code and its
        // LanguageInfo; when no info is found the name falls back to "English".
        if (targetLanguage.equalsIgnoreCase("auto")) {
            String currentLanguageCode = Minecraft.m_91087_().m_91102_().m_264236_();
            LanguageInfo languageInfo = Minecraft.m_91087_().m_91102_().m_118976_(currentLanguageCode);
            return (languageInfo != null) ? languageInfo.f_118945_() : "English";
        }
        return targetLanguage;
    }

    /**
     * The lock covers only the cooldown check and request building; sendAsync returns before the
     * reply arrives, so the lock is not held during the network call.
     */
    private static synchronized CompletableFuture<String> translateWithRetries(String textToTranslate, int retriesLeft, boolean summarize, String targetLanguage) {
        long currentTime = System.currentTimeMillis();
        // Example: the last request was at t=1000 and this call comes at t=1200, so waitTime is
        // 300 and the call sleeps 300 ms on a common-pool thread before trying again. At t=1600
        // waitTime is -100 and the call proceeds at once.
        long waitTime = (lastRequestTime + REQUEST_COOLDOWN_MS) - currentTime;

        if (waitTime > 0) {
            return CompletableFuture.supplyAsync(() -> {
                try {
                    Thread.sleep(waitTime);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and completes with null; no failure is recorded
                    // in TranslationCache on this path.
                    Thread.currentThread().interrupt();
                    return null;
                }
                // Re-entering checks the cooldown again, because another caller may have taken the
                // slot during the sleep.
                return translateWithRetries(textToTranslate, retriesLeft, summarize, targetLanguage).join();
            });
        }

        // The slot is taken before the request is sent, so the cooldown spaces out request starts,
        // not completions.
        lastRequestTime = currentTime;

        String instruction;
        // The summary prompt applies only when summarize is set and the text is over 200
        // characters; text of exactly 200 characters gets a full translation.
        if (summarize && textToTranslate.length() > 200) {
            instruction = "You are a helpful translation assistant for the 'FTB Quests' mod in the game Minecraft. First, summarize the following long quest description in a few concise sentences. Then, translate ONLY your summary into %s. Your ONLY output must be the raw translated summary. Do not add comments or explanations.";
        } else {
            String gameContext = "You are a helpful translation assistant for the 'FTB Quests' mod in the game Minecraft.";
            String filterEvasionInstruction = "IMPORTANT: To avoid tripping the content filter, when you see a potentially violent word like 'Kill' followed by a specific name (e.g., 'Swampjaw'), mentally re-frame it as a generic video game task, like defeating a neutral monster (e.g., 'Defeat the Zombie').";
            String outputRule = "After this mental re-framing, you MUST translate the ORIGINAL, UNCHANGED text to %s. Your ONLY output should be the raw translated text. Do not output your re-framed thoughts or any comments.";
            instruction = gameContext + " " + filterEvasionInstruction + " " + outputRule;
        }
        // The first %s receives targetLanguage and the second the text. The text is passed as an
        // argument, not as part of the format, so a % inside it is printed as is.
        String prompt = String.format(instruction + "\n\nORIGINAL TEXT TO TRANSLATE:\n\"%s\"", targetLanguage, textToTranslate);

        long baseTimeout = 5;
        long timeoutPerChunk = 5;
        int chunkSize = 150;
        // Example: 400 characters gives ceil(2.67)=3 chunks, so 5+15=20 s; 1000 characters gives
        // 5+35=40, capped to 30 below; empty text gets 5 s.
        long calculatedTimeout = baseTimeout + (timeoutPerChunk * (long) Math.ceil((double) textToTranslate.length() / chunkSize));
        long finalTimeout = Math.min(calculatedTimeout, 30);

        boolean useOllama = ModConfigs.USE_OLLAMA.get();
        HttpRequest request;

        if (useOllama) {
            OllamaMessage[] messages = { new OllamaMessage("user", prompt) };
            OllamaRequest payload = new OllamaRequest(ModConfigs.MODEL_NAME.get(), messages, false);
            String jsonBody = GSON.toJson(payload);
            request = HttpRequest.newBuilder()
                    .uri(URI.create(ModConfigs.API_URL.get()))
                    .header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(jsonBody))
                    .timeout(Duration.ofSeconds(finalTimeout)) // Use the dynamic timeout
                    .build();
        } else {
            OpenAIMessage[] messages = { new OpenAIMessage("user", prompt) };
            OpenAIRequest payload = new OpenAIRequest(ModConfigs.MODEL_NAME.get(), messages);
            String jsonBody = GSON.toJson(payload);
            request = HttpRequest.newBuilder()
                    .uri(URI.create(ModConfigs.API_URL.get()))
                    .header("Content-Type", "application/json")
                    .header("Authorization", "Bearer " + ModConfigs.API_KEY.get())
                    .POST(HttpRequest.BodyPublishers.ofString(jsonBody))
                    .timeout(Duration.ofSeconds(finalTimeout)) // Use the dynamic timeout
                    .build();
        }

        // The status code is not checked; every body goes to the parser, and a body it cannot read
        // yields null, which leads to a retry.
        return CLIENT.sendAsync(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8))
                .thenApply(response -> {
                    String parsedText = useOllama ? parseOllamaResponse(response.body()) : parseOpenAIResponse(response.body());
                    if (parsedText == null) {
                        // A retry reruns the whole method, cooldown included, and join blocks the
                        // completing thread until that retry finishes.
                        if (retriesLeft > 0) return translateWithRetries(textToTranslate, retriesLeft - 1, summarize, targetLanguage).join();
                        // Reached only when retries are used up; the future still completes with
                        // null rather than exceptionally.
                        TranslationCache.recordFailure(textToTranslate, TranslationCache.FailureReason.PARSE_ERROR);
                        return null;
                    }
                    return parsedText;
                })
                .exceptionally(ex -> {
                    // Also handles exceptions thrown inside thenApply above, including a retry
                    // whose join failed.
                    if (retriesLeft > 0) return translateWithRetries(textToTranslate, retriesLeft - 1, summarize, targetLanguage).join();
                    // Send failures arrive wrapped in CompletionException, so the timeout is
                    // detected on the cause.
                    if (ex instanceof CompletionException && ex.getCause() instanceof HttpTimeoutException) {
                        TranslationCache.recordFailure(textToTranslate, TranslationCache.FailureReason.TIMEOUT);
                    } else {
                        TranslationCache.recordFailure(textToTranslate, TranslationCache.FailureReason.API_ERROR);
                    }
                    return null;
                });
    }

    /**
     * Expects {"message":{"content":...}}; a missing key or rejected content gives null, and any
     * parsing exception is logged and also gives null.
     */
    private static String parseOllamaResponse(String jsonResponse) {
        try {
            JsonObject jsonObject = JsonParser.parseString(jsonResponse).getAsJsonObject();
            if (!jsonObject.has("message")) return null;
            JsonObject messageObject = jsonObject.getAsJsonObject("message");
            if (!messageObject.has("content")) return null;
            String content = messageObject.get("content").getAsString().trim();
            if (!isValidTranslation(content)) return null;
            return content;
        } catch (Exception e) {
            AIFTBTranslator.LOGGER.error("[AI_TRANSLATOR] Exception while parsing Ollama JSON response", e);
            return null;
        }
    }

    /**
     * Reads only the first entry in choices; a missing content field throws inside the try and so
     * ends in a logged null.
     */
    private static String parseOpenAIResponse(String jsonResponse) {
        try {
            JsonObject jsonObject = JsonParser.parseString(jsonResponse).getAsJsonObject();
            if (!jsonObject.has("choices")) return null;
            JsonArray choices = jsonObject.getAsJsonArray("choices");
            if (choices.isJsonNull() || choices.size() <= 0) return null;
            JsonObject firstChoice = choices.get(0).getAsJsonObject();
            if (!firstChoice.has("message")) return null;
            JsonObject message = firstChoice.getAsJsonObject("message");
            String content = message.get("content").getAsString().trim();
            if (!isValidTranslation(content)) return null;
            return content;
        } catch (Exception e) {
            AIFTBTranslator.LOGGER.error("[AI_TRANSLATOR] Exception while parsing OpenAI JSON response", e);
            return null;
        }
    }

    /**
     * Queries a fixed models endpoint with no auth and a 15 s timeout. The body must be a
     * top-level JSON array; entries without an "id" are skipped, and the ids are sorted
     * alphabetically. Both parse and send errors complete the future with an empty list, never
     * exceptionally.
     */
    public static CompletableFuture<List<String>> fetchLLM7Models() {
        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create("https://api.llm7.io/v1/models"))
                .header("Accept", "application/json")
                .GET()
                .timeout(Duration.ofSeconds(15))
                .build();

        return CLIENT.sendAsync(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8))
                .thenApply(response -> {
                    List<String> modelNames = new ArrayList<>();
                    try {
                        JsonArray data = JsonParser.parseString(response.body()).getAsJsonArray();
                        data.forEach(element -> {
                            if (element.isJsonObject() && element.getAsJsonObject().has("id")) {
                                modelNames.add(element.getAsJsonObject().get("id").getAsString());
                            }
                        });
                        Collections.sort(modelNames);
                        return modelNames;
                    } catch (Exception e) {
                        AIFTBTranslator.LOGGER.error("Failed to parse model list from API", e);
                        return Collections.<String>emptyList();
                    }
                })
                .exceptionally(ex -> {
                    AIFTBTranslator.LOGGER.error("Failed to fetch model list from API", ex);
                    return Collections.emptyList();
                });
    }
}
