/*
 * Checks the rules the jobs rest on by calling the mod's classes directly: TranslationClient's
 * retries and failure recording against a local HTTP server, target language resolution,
 * TooltipHandler.shouldTranslate, FailureInfo's cooldown arithmetic, the community override, the
 * debounce and the retry key. serve() points API_URL at a server whose replies are scripted for
 * one text, and calls counts the requests for that text. Host.reset() restores API_URL before each
 * test.
 */
package net.LannoBex.aiftbtranslator;

import static net.LannoBex.aiftbtranslator.Host.GAME;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import dev.ftb.mods.ftblibrary.ui.misc.SimpleToast;
import dev.ftb.mods.ftbquests.quest.Quest;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import net.LannoBex.aiftbtranslator.client.cache.CommunityCacheManager;
import net.LannoBex.aiftbtranslator.client.cache.TranslationCache;
import net.LannoBex.aiftbtranslator.client.cache.TranslationCache.FailureInfo;
import net.LannoBex.aiftbtranslator.client.cache.TranslationCache.FailureReason;
import net.LannoBex.aiftbtranslator.client.handler.TooltipHandler;
import net.LannoBex.aiftbtranslator.config.ModConfigs;
import net.LannoBex.aiftbtranslator.core.TranslationClient;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The rules and error paths that the jobs rest on. */
class RulesTest {
    /**
     * JUnit builds a new instance for each test method, so every test's count starts at 0.
     */
    private final AtomicInteger calls = new AtomicInteger();

    @BeforeEach
    void reset() {
        Host.reset();
    }

    /**
     * Serves OpenAI-style replies, each after a delay: to the requests for this text the contents in
     * turn, the last one again after the list ends.
     */
    private HttpServer serve(String text, long delayMs, String... contents) throws Exception {
        // Port 0 takes any free port, which is read back when API_URL is set below.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // A cached pool answers requests in parallel, so one delayed reply does not hold up the
        // others.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            boolean forText = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).contains(text);
            JsonObject message = new JsonObject();
            // Only requests for the text advance calls. With three contents, the first three
            // requests get them in turn, and a fourth gets index min(3, 2) = 2, the last one
            // again; other requests always get contents[0].
            message.addProperty("content", contents[Math.min(forText ? calls.getAndIncrement() : 0, contents.length - 1)]);
            JsonObject choice = new JsonObject();
            choice.add("message", message);
            JsonArray choices = new JsonArray();
            choices.add(choice);
            JsonObject reply = new JsonObject();
            reply.add("choices", choices);
            byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
            // Errors during the delay or the write are swallowed, for example when the client has
            // already stopped waiting.
            try {
                Thread.sleep(delayMs);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } catch (Exception ignored) {
            }
            exchange.close();
        });
        server.start();
        ModConfigs.API_URL.set("http://localhost:" + server.getAddress().getPort() + "/v1/chat/completions");
        return server;
    }

    private static Optional<FailureReason> failure(String text) {
        return TranslationCache.getFailureInfo(text).map(FailureInfo::reason);
    }

    @Test
    void refusalsAndRawJsonAreRetriedUntilAValidReply() throws Exception {
        // The refusal and the raw JSON string are both rejected as content, so the third reply,
        // "Dobrze", is the first one accepted.
        HttpServer server = serve("Retried text", 0, "I cannot translate this.", "{\"choices\": [{\"message\": {\"content\": \"x\"}}]}", "Dobrze");
        assertEquals("Dobrze", TranslationClient.translate("Retried text", false).get(10, TimeUnit.SECONDS));
        // Three calls: two rejected replies, then the accepted one, with no failure left recorded.
        assertEquals(3, calls.get());
        assertEquals(Optional.empty(), failure("Retried text"));
        server.stop(0);
    }

    @Test
    void failuresAreRecordedAfterTheLastOfFourTries() throws Exception {
        HttpServer server = serve("Refused text", 0, "As an AI, I would rather not.");
        // Every reply is a refusal, so after four tries the future gives null and PARSE_ERROR is
        // recorded.
        assertNull(TranslationClient.translate("Refused text", false).get(10, TimeUnit.SECONDS));
        assertEquals(4, calls.get());
        assertEquals(Optional.of(FailureReason.PARSE_ERROR), failure("Refused text"));
        server.stop(0);

        // Nothing listens on port 1, so the connection fails and API_ERROR is recorded.
        ModConfigs.API_URL.set("http://localhost:1/v1/chat/completions");
        assertNull(TranslationClient.translate("Unreachable text", false).get(10, TimeUnit.SECONDS));
        assertEquals(Optional.of(FailureReason.API_ERROR), failure("Unreachable text"));

        // Replies arrive after 6 seconds, a second past the timeout named below, so TIMEOUT is
        // recorded; the 60 second wait leaves room for several tries.
        server = serve("", 6000, "Za późno");
        // An empty text gets the shortest timeout, 5 seconds.
        assertNull(TranslationClient.translate("", false).get(60, TimeUnit.SECONDS));
        assertEquals(Optional.of(FailureReason.TIMEOUT), failure(""));
        server.stop(0);
    }

    @Test
    void targetLanguageResolution() {
        // "AUTO" is read like "auto", so the game language pl_pl resolves to Polski.
        ModConfigs.TARGET_LANGUAGE.set("AUTO");
        assertEquals("Polski", TranslationClient.getResolvedTargetLanguage());
        GAME.minecraft.m_91102_().setSelected("xx_xx");
        // An unknown game language code falls back to English.
        assertEquals("English", TranslationClient.getResolvedTargetLanguage());
        ModConfigs.TARGET_LANGUAGE.set("Klingon");
        // Any value other than auto is used as written, even a name outside the known languages.
        assertEquals("Klingon", TranslationClient.getResolvedTargetLanguage());
    }

    @Test
    void shouldTranslate() {
        assertTrue(TooltipHandler.shouldTranslate("Kill the dragon"));
        // Brackets only at the start are not enough to skip a text.
        assertTrue(TooltipHandler.shouldTranslate("[1] Start"));
        // Each of these must be skipped: null, whitespace, a wholly bracketed tag, a short code
        // with digits, and text already in Cyrillic.
        for (String text : new String[] { null, " ", "[Chapter 1]", "OK 42", "Начало" }) {
            assertFalse(TooltipHandler.shouldTranslate(text), text);
        }
    }

    @Test
    void failureCooldown() {
        long now = System.currentTimeMillis();
        // The cooldown is 60 seconds and rounds down: 500 ms elapsed leaves 59.5 s, shown as 59;
        // 59.1 s elapsed leaves 0.9 s, shown as 0; past 60 s it stays at 0 and never goes
        // negative.
        assertEquals(59, new FailureInfo(now - 500, FailureReason.TIMEOUT).getRemainingCooldownSeconds());
        assertEquals(0, new FailureInfo(now - 59_100, FailureReason.TIMEOUT).getRemainingCooldownSeconds());
        assertEquals(0, new FailureInfo(now - 61_000, FailureReason.TIMEOUT).getRemainingCooldownSeconds());
        // A recorded failure marks the text as temporarily failed until clearFailure removes it.
        TranslationCache.recordFailure("Cooling down", FailureReason.API_ERROR);
        assertTrue(TranslationCache.isTemporarilyFailed("Cooling down"));
        TranslationCache.clearFailure("Cooling down");
        assertFalse(TranslationCache.isTemporarilyFailed("Cooling down"));
    }

    @Test
    void communityOverrideIgnoresLanguageChanges() throws Exception {
        Host.write("config/aiftb_community_cache/es_mx.json", "{\"Override entry\": \"Entrada\"}");
        ModConfigs.COMMUNITY_LANGUAGE_OVERRIDE.set("es_mx");
        CommunityCacheManager.reloadCommunityCache();
        GAME.minecraft.m_91102_().setSelected("de_de");
        // With an override set, a change of game language causes no reload, so es_mx stays loaded.
        CommunityCacheManager.checkLanguageAndReloadIfNeeded();
        assertEquals(Optional.of("Entrada"), TranslationCache.get("Override entry"));
        // The pl.json entry is gone, because the reload replaced the earlier community entries
        // instead of adding to them.
        assertEquals(Optional.empty(), TranslationCache.get("Community quest"));
        assertEquals(List.of("Community cache reloaded: Loaded 1 translations for 'es_mx'"), SimpleToast.SHOWN);
    }

    @Test
    void debounceBeforeTheFirstRequest() throws Exception {
        Host.open(new Quest("Light a torch", null, List.of()));
        Host.frame();
        Thread.sleep(100);
        // After 100 ms no placeholder shows yet; the request waits for the debounce.
        assertEquals(List.of("Light a torch"), Host.frame());
        Thread.sleep(400);
        // By 500 ms the debounce has passed and the "Translating..." line appears.
        assertEquals(List.of("Light a torch", "-> Translating..."), Host.frame());
    }

    @Test
    void retryKeyPressClearsAFailureOrACachedDescription() throws Exception {
        TranslationCache.recordFailure("Defeat the wither three times", FailureReason.TIMEOUT);
        Host.open(new Quest("Defeat the wither three times", null, List.of()));
        Host.frame();
        SimpleToast.SHOWN.clear();
        GAME.pressKey(GLFW.GLFW_KEY_R);
        GAME.releaseKey(GLFW.GLFW_KEY_R);
        // R on a text in cooldown clears its failure, which the toast below reports as "Retrying".
        assertFalse(TranslationCache.isTemporarilyFailed("Defeat the wither three times"));

        TranslationCache.put("Sleep in a bed at night.", "(Polski) Sleep");
        // The bracketed title is skipped, so R acts on the cached description and removes its
        // entry.
        Host.open(new Quest("[Night]", null, List.of("Sleep in a bed at night.")));
        Host.frame();
        GAME.pressKey(GLFW.GLFW_KEY_R);
        assertEquals(Optional.empty(), TranslationCache.get("Sleep in a bed at night."));
        // The first toast keeps 22 characters of the title and adds "..."; a cached description is
        // named only as "Quest description".
        assertEquals(List.of("Retrying translation: Retrying: Defeat the wither thre...", "Translation cleared: Translating again: Quest description"), SimpleToast.SHOWN);
    }
}
