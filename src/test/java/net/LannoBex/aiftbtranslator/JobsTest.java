/*
 * Drives each user-facing job end to end through Host's shared GAME: startup registration, the
 * quest-screen hook, tooltip translation, failures, on-demand mode, the retry key, skipped cases,
 * the two providers, the personal and community caches, the config screen and UI text translation.
 * Each test starts from Host.reset(), opens a quest screen with Host.open, waits with Host.settle
 * or Host.frame, then checks the tooltip lines and the prompts LlmServer logged. Since caches and
 * the request log carry over between tests, each test uses its own quest texts and counts requests
 * per text.
 */
package net.LannoBex.aiftbtranslator;

import static net.LannoBex.aiftbtranslator.Host.GAME;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ftb.mods.ftblibrary.ui.BaseScreen;
import dev.ftb.mods.ftblibrary.ui.Button;
import dev.ftb.mods.ftblibrary.ui.ContextMenuItem;
import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.ScreenWrapper;
import dev.ftb.mods.ftblibrary.ui.TextBox;
import dev.ftb.mods.ftblibrary.ui.TextField;
import dev.ftb.mods.ftblibrary.ui.Widget;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftblibrary.ui.misc.SimpleToast;
import dev.ftb.mods.ftbquests.quest.Quest;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Optional;
import java.util.function.BooleanSupplier;

import net.LannoBex.aiftbtranslator.client.cache.TranslationCache;
import net.LannoBex.aiftbtranslator.client.gui.ConfigScreen;
import net.LannoBex.aiftbtranslator.client.gui.HijackedTooltipList;
import net.LannoBex.aiftbtranslator.client.util.LocalizedUITranslator;
import net.LannoBex.aiftbtranslator.config.ModConfigs;
import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.network.chat.MutableComponent;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.fml.ModLoadingContext;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import standin.LlmServer;

/** One test for each job of shared/JOBS.md, through the mod as the stand-in game starts it. */
class JobsTest {
    @BeforeEach
    void reset() {
        Host.reset();
    }

    static ScreenWrapper openConfigScreen() {
        // Takes the factory that AIFTBTranslator registered instead of constructing ConfigScreen
        // directly, so the registration itself is under test.
        var factory = (ConfigScreenHandler.ConfigScreenFactory) ModLoadingContext.get().extensionPoints.get(ConfigScreenHandler.ConfigScreenFactory.class).get();
        // A null parent is fine here, since the factory ignores both of its arguments.
        ScreenWrapper screen = (ScreenWrapper) factory.screenFunction().apply(GAME.minecraft, null);
        GAME.openScreen(screen);
        return screen;
    }

    static List<Widget> configWidgets(ScreenWrapper screen) throws Exception {
        // The screen's first widget is the panel holding the controls, and its children are the
        // buttons and text boxes the tests use.
        return Host.widgets((Panel) Host.widgets(screen.getGui()).get(0));
    }

    static Button button(List<Widget> widgets, String title) {
        // Titles match exactly, so a button must be looked up by its current title (for example
        // "Summarize: true" before a click); a missing one fails with NoSuchElementException.
        return widgets.stream().filter(w -> w instanceof Button b && b.getTitle().getString().equals(title)).map(Button.class::cast).findFirst().orElseThrow();
    }

    @Test
    void start() throws Exception {
        // "sk-test" comes from the seeded toml, which shows that the file was read at start.
        assertEquals("sk-test", ModConfigs.API_KEY.get());
        ModConfigs.MODEL_NAME.set("llama3");
        // Saving writes the spec's current values into the toml that the next line reads; reset()
        // puts the model back before the next test.
        ModConfigs.SPEC.save();
        assertTrue(Files.readString(Host.DIR.resolve("config/aiftbtranslator-client.toml")).contains("modelName = \"llama3\""));
        assertInstanceOf(ConfigScreen.class, openConfigScreen().getGui());
        // This entry comes from the personal cache file that client setup loads.
        assertEquals(Optional.of("(Polski) Saved before start"), TranslationCache.get("Saved before start"));
        // Only the 'es' file loads at start, because the override beats the Polish game language.
        assertEquals(List.of("Community cache reloaded: Loaded 1 translations for 'es'"), Host.TOASTS_AT_START);
        // Two mappings are expected in this order, the translate key and then the retry key, bound
        // to G and R on the next line.
        assertEquals(List.of("key.aiftbtranslator.translate", "key.aiftbtranslator.translate.retry"), GAME.keyMappings.stream().map(KeyMapping::m_90860_).toList());
        assertEquals(List.of(GLFW.GLFW_KEY_G, GLFW.GLFW_KEY_R), GAME.keyMappings.stream().map(k -> k.getKey().m_84873_()).toList());
    }

    @Test
    void questScreenHook() throws Exception {
        // Written after start, so de.json can only load through a reload triggered by the language
        // change below.
        Host.write("config/aiftb_community_cache/de.json", "{\"German entry\": \"Deutscher Eintrag\"}");
        // Only the language changes here; opening the quest screen must notice it and reload,
        // which the toast check below confirms.
        GAME.minecraft.m_91102_().setSelected("de_de");
        Host.open(new Quest("German entry", null, List.of()));
        Field tooltipList = ScreenWrapper.class.getDeclaredField("tooltipList");
        tooltipList.setAccessible(true);
        // The hook swaps ScreenWrapper's private tooltipList for a HijackedTooltipList, the list
        // that adds the "-> " lines.
        assertInstanceOf(HijackedTooltipList.class, tooltipList.get(GAME.screen));
        assertEquals(List.of("German entry", "-> Deutscher Eintrag"), Host.frame());
        assertEquals(List.of("Community cache reloaded: Loaded 1 translations for 'de'"), SimpleToast.SHOWN);
        Host.open(new Quest("German entry", null, List.of()));
        // Reopening in the same language causes no second reload, so the toast count stays at 1.
        assertEquals(1, SimpleToast.SHOWN.size());
        GAME.minecraft.m_91102_().setSelected("pl_pl");
        Host.open(new Quest("German entry", null, List.of()));
        assertEquals(List.of("German entry"), Host.frame());
        // Switching back to pl_pl reloads pl.json, and its two entries give the count in this
        // second toast.
        assertEquals("Community cache reloaded: Loaded 2 translations for 'pl'", SimpleToast.SHOWN.get(1));
    }

    @Test
    void tooltipTranslation() throws Exception {
        // The description is long enough to get a summarize prompt (checked at the end), while the
        // short title is not.
        String description = "Iron is the first metal you will need. Smelt raw iron in a furnace and craft tools, armor and buckets from the ingots. "
                + "Keep some spare ingots for hoppers, rails and a shield, since they are needed in later chapters of this quest book.";
        Host.open(new Quest("Mine some iron", "Iron age", List.of(description)));
        List<String> lines = Host.frame();
        // Polls for up to 2 seconds, until the debounce has passed and the tooltip has grown past
        // its untranslated lines.
        for (long start = System.currentTimeMillis(); lines.size() < 3 && System.currentTimeMillis() - start < 2000; Thread.sleep(20)) {
            lines = Host.frame();
        }
        // Every pending text shows a placeholder; the description's placeholder sits two spaces
        // in, under the "-> Description:" heading.
        assertEquals(List.of("Mine some iron", "-> Translating...", "Iron age", "-> Translating...", "", "-> Description:", "  Translating..."), lines);
        var components = GAME.settle("Translating...");
        // The summarized description is wrapped onto two lines, and each keeps the two-space
        // indent.
        assertEquals(List.of("Mine some iron", "-> (Polski) Mine some iron", "Iron age", "-> (Polski) Iron age", "", "-> Description:",
                "  (Polski) Iron is the first metal you", "  will need."), Host.strings(components));
        // Index 1 is the title's translation (gold); index 7 is the last description line (aqua).
        assertEquals(List.of(ChatFormatting.GOLD), ((MutableComponent) components.get(1)).m_7383_().formats());
        assertEquals(List.of(ChatFormatting.AQUA), ((MutableComponent) components.get(7)).m_7383_().formats());
        assertTrue(LlmServer.REQUESTS.stream().anyMatch(r -> r.prompt().contains("summarize") && r.prompt().contains(description)));
        assertFalse(LlmServer.REQUESTS.stream().anyMatch(r -> r.prompt().contains("summarize") && r.prompt().contains("\"Mine some iron\"")));
    }

    @Test
    void failures() throws Exception {
        // This test expects the model name to end in PARSE_ERROR failures for both texts.
        ModConfigs.MODEL_NAME.set("no-such-model");
        Host.open(new Quest("Smelt gold ore", null, List.of("Gold needs an iron pickaxe.")));
        List<String> lines = Host.settle();
        // The countdown starts at 60 seconds, so the pattern accepts 50 to 60 to allow for the
        // time that settling took.
        String failed = "\\[Failed: PARSE_ERROR\\. Retrying in (5\\d|60)s\\.\\.\\.\\]";
        // Five lines: the title, its failure line, a blank line, the description heading and the
        // indented description failure.
        assertEquals(5, lines.size());
        assertTrue(lines.get(1).matches(failed), lines.get(1));
        assertTrue(lines.get(4).matches("  " + failed), lines.get(4));
        // A frame drawn a second later must not start a fifth try; each text keeps the four tries
        // made before its failure was recorded.
        Thread.sleep(1000);
        Host.frame();
        assertEquals(4, Host.requests("Smelt gold ore").size());
        assertEquals(4, Host.requests("Gold needs an iron pickaxe.").size());
    }

    @Test
    void onDemandMode() throws Exception {
        ModConfigs.ON_DEMAND_MODE.set(true);
        Host.open(new Quest("Tame a wolf", null, List.of()));
        // In on-demand mode an untranslated quest shows only its title and sends no request until
        // the key is held.
        assertEquals(List.of("Tame a wolf"), Host.settle());
        assertEquals(0, Host.requests("Tame a wolf").size());
        GAME.pressKey(GLFW.GLFW_KEY_G);
        assertEquals(List.of("Tame a wolf", "-> (Polski) Tame a wolf"), Host.settle());
        GAME.releaseKey(GLFW.GLFW_KEY_G);
        // After G is released the translation stays, because it now comes from the cache.
        assertEquals(List.of("Tame a wolf", "-> (Polski) Tame a wolf"), Host.frame());
    }

    @Test
    void retry() throws Exception {
        Host.open(new Quest("Plant wheat", "Farming basics", List.of()));
        List<String> translated = List.of("Plant wheat", "-> (Polski) Plant wheat", "Farming basics", "-> (Polski) Farming basics");
        assertEquals(translated, Host.settle());
        SimpleToast.SHOWN.clear();
        GAME.pressKey(GLFW.GLFW_KEY_R);
        // The toast names only the hovered title, yet the request counts below show that the
        // subtitle is translated again too.
        assertEquals(List.of("Translation cleared: Translating again: Plant wheat"), SimpleToast.SHOWN);
        assertEquals(translated, Host.settle());
        // Two requests per text: one from the first open and one after the retry cleared the
        // cache.
        assertEquals(2, Host.requests("Plant wheat").size());
        assertEquals(2, Host.requests("Farming basics").size());
    }

    @Test
    void skips() throws Exception {
        ModConfigs.ENABLE_TRANSLATION.set(false);
        Host.open(new Quest("Catch a fish", null, List.of("Use a fishing rod.")));
        assertEquals(List.of("Catch a fish"), Host.settle());
        ModConfigs.ENABLE_TRANSLATION.set(true);
        // Turning translation back on but targeting English sends nothing, because reset() left
        // DISABLE_ENGLISH_TO_ENGLISH true.
        ModConfigs.TARGET_LANGUAGE.set("English");
        // The settings change without reopening the screen, so they take effect on the next
        // frames.
        assertEquals(List.of("Catch a fish"), Host.settle());
        assertEquals(0, Host.requests("Catch a fish").size() + Host.requests("Use a fishing rod.").size());
    }

    @Test
    void providersAndLanguage() throws Exception {
        Host.open(new Quest("Ride a horse", null, List.of()));
        assertEquals(List.of("Ride a horse", "-> (Polski) Ride a horse"), Host.settle());
        LlmServer.Request request = Host.requests("Ride a horse").get(0);
        assertEquals("/v1/chat/completions", request.path());
        // The default OpenAI-style provider posts to the configured path and sends the API key as
        // a Bearer token.
        assertEquals("Bearer sk-test", request.authorization());
        ModConfigs.USE_OLLAMA.set(true);
        ModConfigs.API_URL.set("http://localhost:11434/api/chat");
        ModConfigs.TARGET_LANGUAGE.set("German");
        Host.open(new Quest("Brew a potion", null, List.of()));
        // The target "German" passes through as written, so the expected reply is tagged (German).
        assertEquals(List.of("Brew a potion", "-> (German) Brew a potion"), Host.settle());
        request = Host.requests("Brew a potion").get(0);
        assertEquals("/api/chat", request.path());
        // With Ollama the Authorization header is left out even though an API key is set, and the
        // body asks for a non-streamed reply.
        assertEquals(null, request.authorization());
        assertFalse(request.body().get("stream").getAsBoolean());
    }

    @Test
    void personalCache() throws Exception {
        Host.open(new Quest("Saved before start", "Fresh subtitle", List.of()));
        assertEquals(List.of("Saved before start", "-> (Polski) Saved before start", "Fresh subtitle", "-> (Polski) Fresh subtitle"), Host.settle());
        // The personal cache answers this title, so no request is sent; only "Fresh subtitle" goes
        // to LlmServer.
        assertEquals(0, Host.requests("Saved before start").size());
        // Stopping the game fires the shutdown handler that saves the personal cache, and the new
        // translation shows up in the file.
        GAME.stop();
        String saved = Files.readString(Host.DIR.resolve("config/aiftbtranslator_cache.json"));
        assertTrue(saved.contains("\"Fresh subtitle\": \"(Polski) Fresh subtitle\""), saved);
    }

    @Test
    void communityCache() throws Exception {
        Host.open(new Quest("Community quest", "Personal wins", List.of()));
        // Both entries come from pl.json, but "Personal wins" shows the personal value, so
        // personal entries take precedence.
        assertEquals(List.of("Community quest", "-> (community) Community quest", "Personal wins", "-> (personal) Personal wins"), Host.settle());
        assertEquals(0, Host.requests("Community quest").size());
        SimpleToast.SHOWN.clear();
        // After reset() the override is "auto", so the button reloads the file for the game
        // language, pl.json with its two entries.
        button(configWidgets(openConfigScreen()), "Reload Cache").onClicked(MouseButton.LEFT);
        assertEquals(List.of("Community cache reloaded: Loaded 2 translations for 'pl'"), SimpleToast.SHOWN);
    }

    @Test
    void configScreen() throws Exception {
        ScreenWrapper screen = openConfigScreen();
        List<Widget> widgets = configWidgets(screen);
        Button summarize = button(widgets, "Summarize: true");
        // A click writes the setting at once and flips the title to show the new value.
        summarize.onClicked(MouseButton.LEFT);
        assertFalse(ModConfigs.SUMMARIZE_LONG_TEXT.get());
        assertEquals("Summarize: false", summarize.getTitle().getString());
        List<TextBox> boxes = widgets.stream().filter(w -> w instanceof TextBox).map(TextBox.class::cast).toList();
        // Typing appends to the first box's text, so "auto" becomes "autoX" and is written to
        // TARGET_LANGUAGE straight away.
        boxes.get(0).charTyped('X');
        assertEquals("autoX", ModConfigs.TARGET_LANGUAGE.get());

        // The model-fetch button has an empty title, so it is found by "".
        button(widgets, "").onClicked(MouseButton.LEFT);
        BaseScreen gui = screen.getGui();
        // Models are fetched in the background, and the menu appears only after client tasks have
        // run.
        Host.runTasksUntil(() -> gui.contextMenu != null);
        assertEquals(List.of("gpt-5-mini", "llama3"), gui.contextMenu.stream().map(item -> item.title().getString()).toList());
        ContextMenuItem llama = gui.contextMenu.get(1);
        llama.callback().accept(null);
        assertEquals("llama3", ModConfigs.MODEL_NAME.get());
        // Picking a menu item sets MODEL_NAME and updates the fourth text box, the model name
        // field.
        assertEquals("llama3", boxes.get(3).getText());
        assertEquals(List.of("Fetching models...: ", "Model selected: Now using llama3"), SimpleToast.SHOWN);

        // With an empty model list the fetch fails; the finally block restores the two models so
        // later tests see the usual list.
        LlmServer.MODELS.clear();
        SimpleToast.SHOWN.clear();
        try {
            button(widgets, "").onClicked(MouseButton.LEFT);
            Host.runTasksUntil(() -> SimpleToast.SHOWN.size() >= 2);
        } finally {
            LlmServer.MODELS.addAll(List.of("gpt-5-mini", "llama3"));
        }
        // Index 1, because the "Fetching models..." toast comes first.
        assertEquals("Could not fetch models: The model list was empty or unreachable.", SimpleToast.SHOWN.get(1));

        GAME.openScreen(null);
        String file = Files.readString(Host.DIR.resolve("config/aiftbtranslator-client.toml"));
        assertTrue(file.contains("summarizeLongText = false") && file.contains("targetLanguage = \"autoX\""), file);
        // Closing the screen saves the toml and shows this third toast.
        assertEquals("Settings saved: AI FTB Translator settings were saved.", SimpleToast.SHOWN.get(2));
        // The new target "autoX" is used as written, so closing the screen is expected to start a
        // round of UI text translation into it.
        BooleanSupplier uiRoundStarted = () -> Host.requests("-> Description:").stream().anyMatch(r -> r.prompt().contains("text to autoX."));
        Host.runTasksUntil(uiRoundStarted);
        assertTrue(uiRoundStarted.getAsBoolean());

        // Refers to the ConfigScreen class in the client package, not client.gui; refreshWidgets
        // lays out its widgets so their positions can be read.
        var older = new net.LannoBex.aiftbtranslator.client.ConfigScreen();
        older.refreshWidgets();
        List<Widget> olderWidgets = Host.widgets((Panel) Host.widgets(older).get(0));
        Widget modelName = olderWidgets.stream().filter(w -> w instanceof TextBox).toList().get(3);
        Widget community = olderWidgets.stream().filter(w -> w instanceof TextField f && f.text.getString().equals("Community Cache")).findFirst().orElseThrow();
        // The "Community Cache" heading must sit 10 pixels below the bottom edge of the model name
        // box.
        assertEquals(modelName.posY + modelName.height + 10, community.posY);
    }

    @Test
    void uiTextTranslation() throws Exception {
        String key = "aiftbtranslator.tooltip.description";
        ModConfigs.TARGET_LANGUAGE.set("Italiano");
        // Until the background translation lands, get() returns the English text.
        assertEquals("-> Description:", LocalizedUITranslator.get(key));
        Host.runTasksUntil(() -> LocalizedUITranslator.get(key).equals("(Italiano) -> Description:"));
        assertEquals("(Italiano) -> Description:", LocalizedUITranslator.get(key));
        ModConfigs.TARGET_LANGUAGE.set("Svenska");
        // A new target language falls back to English again, so UI translations are kept for each
        // target language separately.
        assertEquals("-> Description:", LocalizedUITranslator.get(key));
    }
}
