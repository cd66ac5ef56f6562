/*
 * Static initialization of GAME runs start(), which deletes target/test-game, seeds options, the
 * client config, the personal cache and two community cache files, starts LlmServer and builds
 * Game on that folder. TOASTS_AT_START then copies the toasts shown during that start. Tests call
 * reset() before each case, drive quest screens through open(), settle() and frame(), and read the
 * prompts LlmServer logged through requests(). reset() leaves the translation caches and
 * LlmServer's request log alone, so these carry over from one test to the next.
 */
package net.LannoBex.aiftbtranslator;

import com.mojang.blaze3d.platform.InputConstants;

import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.ScreenWrapper;
import dev.ftb.mods.ftblibrary.ui.Widget;
import dev.ftb.mods.ftblibrary.ui.misc.SimpleToast;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestScreen;
import dev.ftb.mods.ftbquests.quest.Quest;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.LannoBex.aiftbtranslator.config.ModConfigs;
import net.minecraft.network.chat.Component;
import standin.Game;
import standin.LlmServer;

/** Starts the mod once through the stand-in game, in target/test-game with Polish selected and the community override "es", beside the LLM stand-in. */
final class Host {
    static final Path DIR = Path.of("target/test-game");
    static final Game GAME = start();
    /**
     * Declared after GAME so static initialization runs start() first; the copy keeps the startup
     * toast for JobsTest.start even after reset() clears SimpleToast.SHOWN.
     */
    static final List<String> TOASTS_AT_START = List.copyOf(SimpleToast.SHOWN);

    private static Game start() {
        try {
            if (Files.exists(DIR)) {
                try (var files = Files.walk(DIR)) {
                    // A parent path sorts before its children, so the reversed order deletes each
                    // file ahead of its folder and every folder is empty when its turn comes.
                    files.sorted((a, b) -> b.compareTo(a)).map(Path::toFile).forEach(File::delete);
                }
            }
            // Starts the game in Polish, which the default target "auto" resolves to Polski.
            write("options.txt", "lang:pl_pl");
            // The "es" override decides which community file loads at start, giving the single
            // 'es' toast; the key is the one value reset() never touches.
            write("config/aiftbtranslator-client.toml", "[\"Community Cache\"]\ncommunityLanguageOverride = \"es\"\n[\"Advanced API Settings\"]\napiKey = \"sk-test\"\n");
            // "Personal wins" also appears in pl.json, so JobsTest.communityCache can check that
            // the personal entry beats the community one.
            write("config/aiftbtranslator_cache.json", "{\"Saved before start\": \"(Polski) Saved before start\", \"Personal wins\": \"(personal) Personal wins\"}");
            write("config/aiftb_community_cache/es.json", "{\"Find a cave\": \"Encuentra una cueva\"}");
            // Two entries here give the "Loaded 2 translations for 'pl'" toasts once the override
            // is back to auto.
            write("config/aiftb_community_cache/pl.json", "{\"Community quest\": \"(community) Community quest\", \"Personal wins\": \"(community) Personal wins\"}");
            LlmServer.main(new String[0]);
            return new Game(DIR.toFile());
        } catch (Exception e) {
            // A failure here surfaces as ExceptionInInitializerError on the first use of Host.
            throw new RuntimeException(e);
        }
    }

    /**
     * Resolves against DIR, creates missing folders and replaces any earlier contents, so tests
     * can also rewrite files after start.
     */
    static void write(String file, String text) throws Exception {
        Path path = DIR.resolve(file);
        Files.createDirectories(path.getParent());
        Files.writeString(path, text);
    }

    /** Puts every setting but the API key back to its default, and the host back to its start. */
    static void reset() {
        GAME.openScreen(null);
        ModConfigs.ENABLE_TRANSLATION.set(true);
        ModConfigs.TARGET_LANGUAGE.set("auto");
        ModConfigs.SUMMARIZE_LONG_TEXT.set(true);
        ModConfigs.ON_DEMAND_MODE.set(false);
        ModConfigs.DISABLE_ENGLISH_TO_ENGLISH.set(true);
        ModConfigs.COMMUNITY_LANGUAGE_OVERRIDE.set("auto");
        ModConfigs.USE_OLLAMA.set(false);
        ModConfigs.API_URL.set("https://api.llm7.io/v1/chat/completions");
        ModConfigs.MODEL_NAME.set("gpt-5-mini");
        // Tests switch to de_de or xx_xx; this puts the game back in Polish.
        GAME.minecraft.m_91102_().setSelected("pl_pl");
        // Clears keys a test left held and the toasts it caused, so each test sees only its own.
        InputConstants.KEYS_DOWN.clear();
        SimpleToast.SHOWN.clear();
    }

    /** Opens a quest screen with these quests and hovers the first. */
    static void open(Quest... quests) {
        GAME.openScreen(new ScreenWrapper(new QuestScreen(List.of(quests))));
        GAME.hoverQuest(0);
    }

    static List<String> settle() throws InterruptedException {
        // Hands GAME.settle the resolved text of the translating status key as the marker to wait
        // on, and returns the settled tooltip as plain strings.
        return strings(GAME.settle(Component.m_237115_("aiftbtranslator.tooltip.status.translating").getString()));
    }

    /** Runs the client thread's tasks every 20 ms until the condition holds, for at most 5 seconds. */
    static void runTasksUntil(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each round; on timeout the loop just ends, so callers
        // assert the condition themselves afterwards.
        for (long start = System.currentTimeMillis(); !done.getAsBoolean() && System.currentTimeMillis() - start < 5000; Thread.sleep(20)) {
            GAME.minecraft.runTasks();
        }
    }

    static List<String> frame() {
        return strings(GAME.frame());
    }

    static List<String> strings(List<Component> lines) {
        return lines.stream().map(Component::getString).toList();
    }

    /** The requests the LLM stand-in got for this text. */
    static List<LlmServer.Request> requests(String text) {
        // Matching the text inside double quotes counts only prompts that quote exactly this text,
        // not a longer text that merely contains it.
        return LlmServer.REQUESTS.stream().filter(request -> request.prompt().contains("\"" + text + "\"")).toList();
    }

    @SuppressWarnings("unchecked")
    static List<Widget> widgets(Panel panel) throws Exception {
        // Panel keeps its children in a private field, read here by reflection so tests can find
        // buttons and text boxes.
        Field widgets = Panel.class.getDeclaredField("widgets");
        widgets.setAccessible(true);
        return (List<Widget>) widgets.get(panel);
    }
}
