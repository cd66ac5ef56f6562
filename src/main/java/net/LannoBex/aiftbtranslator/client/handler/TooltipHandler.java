/*
 * Adds translations under FTB Quests tooltips. rebuildTooltipWithTranslations copies and
 * deduplicates the tooltip lines, then re-adds each one followed by a gold cached translation, a
 * red failure line with its cooldown, or a yellow translating marker. It then does the same for
 * the hovered quest's description, which it reads through reflection. New requests go through
 * requestTranslation, which marks the text pending in TranslationCache and stores the result on
 * the client thread. A 350 ms debounce, keyed on the tooltip's first line and held in static
 * fields, keeps elements that are only passed over from triggering requests. handleRetryKeypress
 * clears a failure or cached entry so the next rebuild asks again.
 */
package net.LannoBex.aiftbtranslator.client.handler;

import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.Widget;
import dev.ftb.mods.ftblibrary.ui.misc.SimpleToast;
import dev.ftb.mods.ftblibrary.util.TooltipList;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestScreen;
import dev.ftb.mods.ftbquests.quest.Quest;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import net.LannoBex.aiftbtranslator.AIFTBTranslator;
import net.LannoBex.aiftbtranslator.client.cache.TranslationCache;
import net.LannoBex.aiftbtranslator.config.ModConfigs;
import net.LannoBex.aiftbtranslator.core.TranslationClient;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

public class TooltipHandler {

    /**
     * Text of the first tooltip line last seen. It is reset to null when a tooltip has no lines,
     * so the next non-empty tooltip always restarts the timer.
     */
    private static String currentHoverId = null;
    /**
     * Milliseconds timestamp of when currentHoverId last changed; the debounce measures from here.
     */
    private static long hoverStartTime = 0L;
    // Time a tooltip must stay hovered before a translation request is sent
    private static final long DEBOUNCE_DELAY_MS = 350;


    /**
     * Acts on at most one target per press, checking the title first. A failed title has its
     * failure cleared; otherwise a cached title is evicted. Only when the title has neither state
     * is the description checked the same way. Any reflection error is swallowed, so the key press
     * then does nothing.
     */
    public static void handleRetryKeypress(QuestScreen questScreen) {
        try {
            Quest hoveredQuest = findHoveredQuest(questScreen);
            if (hoveredQuest == null) return;

            String title = hoveredQuest.getTitle().getString();
            // Failure is checked before the cache, and the method returns after handling the
            // title, so the description is left untouched on the same press.
            if (TranslationCache.isTemporarilyFailed(title)) {
                TranslationCache.clearFailure(title);
                showRetryToast(title);
                return;
            }
            if (TranslationCache.get(title).isPresent()) {
                TranslationCache.remove(title);
                showForceRetryToast(title);
                return;
            }

            String description = hoveredQuest.getDescription().stream()
                    .map(Component::getString)
                    .collect(Collectors.joining("\n"));

            // A blank description has nothing to retry, so it is skipped without a toast.
            if (!description.trim().isEmpty()) {
                if (TranslationCache.isTemporarilyFailed(description)) {
                    TranslationCache.clearFailure(description);
                    showRetryToast(Component.m_237115_("aiftbtranslator.text.quest_description").getString());
                } else if (TranslationCache.get(description).isPresent()) {
                    TranslationCache.remove(description);
                    showForceRetryToast(Component.m_237115_("aiftbtranslator.text.quest_description").getString());
                }
            }
        } catch (Exception ignored) {}
    }

    // Reads the quest panel's widgets via reflection to find the quest under the mouse
    private static Quest findHoveredQuest(QuestScreen questScreen) throws Exception {
        // Reads the private fields "questPanel" and "widgets" by name. If either is missing, the
        // exception propagates to handleRetryKeypress, which swallows it.
        Field questPanelField = QuestScreen.class.getDeclaredField("questPanel");
        questPanelField.setAccessible(true);
        Panel questPanel = (Panel) questPanelField.get(questScreen);
        Field widgetsField = Panel.class.getDeclaredField("widgets");
        widgetsField.setAccessible(true);
        List<Widget> widgets = (List<Widget>) widgetsField.get(questPanel);

        for (Widget widget : widgets) {
            // Any hovered widget whose class name contains "Quest" is tried. Widgets lacking a
            // "quest" field are skipped by the inner catch, and the first widget that has one
            // wins.
            if (widget.isMouseOver() && widget.getClass().getName().contains("Quest")) {
                try {
                    Field questField = widget.getClass().getDeclaredField("quest");
                    questField.setAccessible(true);
                    return (Quest) questField.get(widget);
                } catch (NoSuchFieldException ignored) {}
            }
        }
        return null;
    }

    private static void showRetryToast(String text) {
        // Example: a 30-character title becomes its first 22 characters plus "...", 25 in total.
        // Text of 25 characters or fewer is shown whole.
        String truncatedText = text.length() > 25 ? text.substring(0, 22) + "..." : text;
        SimpleToast.info(
                Component.m_237115_("aiftbtranslator.toast.retry.title"),
                Component.m_237110_("aiftbtranslator.toast.retry.description", truncatedText)
        );
    }

    /**
     * Same 25-character cut as showRetryToast, but with the retry_forced keys, used when an
     * existing cached translation was evicted.
     */
    private static void showForceRetryToast(String text) {
        String truncatedText = text.length() > 25 ? text.substring(0, 22) + "..." : text;
        SimpleToast.info(
                Component.m_237115_("aiftbtranslator.toast.retry_forced.title"),
                Component.m_237110_("aiftbtranslator.toast.retry_forced.description", truncatedText)
        );
    }

    /**
     * isTranslationAllowed gates only new requests. isRetryForced wipes the cache and failure
     * state for every translatable line and for the description, then requests anew. The debounce
     * opens only on a later call once 350 ms have passed, so requests depend on this being called
     * repeatedly while the tooltip stays up.
     */
    public static void rebuildTooltipWithTranslations(TooltipList tooltip, QuestScreen questScreen, boolean isTranslationAllowed, boolean isRetryForced) {
        if (!ModConfigs.ENABLE_TRANSLATION.get()) {
            return;
        }
        if (ModConfigs.DISABLE_ENGLISH_TO_ENGLISH.get()) {
            String targetLanguage = TranslationClient.getResolvedTargetLanguage();
            // Any resolved target name beginning with "English" leaves the tooltip unchanged.
            if (targetLanguage.startsWith("English")) {
                return;
            }
        }
        // The copy is needed because the live list is cleared below. The LinkedHashSet drops
        // repeated lines while keeping first-seen order, so [A, B, A] becomes [A, B].
        List<Component> originalLines = new ArrayList<>(new LinkedHashSet<>(tooltip.getLines()));
        if (originalLines.isEmpty()) {
            currentHoverId = null;
            return;
        }

        // The first line identifies the hovered element; restart the debounce timer when it changes
        String potentialHoverId = originalLines.get(0).getString();
        if (!potentialHoverId.equals(currentHoverId)) {
            currentHoverId = potentialHoverId;
            hoverStartTime = System.currentTimeMillis();
        }
        // Strictly greater than the delay. Example: first seen at 1000 ms, a call at 1300 ms gives
        // 300 and is not ready, while a call at 1351 ms gives 351 and is ready.
        boolean isReadyForRequest = (System.currentTimeMillis() - hoverStartTime) > DEBOUNCE_DELAY_MS;
        boolean finalCanRequest = isTranslationAllowed && isReadyForRequest;

        // The tooltip is rebuilt from the deduplicated copy, so duplicate lines disappear even
        // when none of them is translated.
        tooltip.getLines().clear();

        for (Component line : originalLines) {
            String originalText = line.getString();
            tooltip.add(line);

            if (shouldTranslate(originalText)) {
                if (isRetryForced) {
                    AIFTBTranslator.LOGGER.info("[AIFT] Re-translation forced for title/subtitle: \"{}\"", originalText);
                    TranslationCache.remove(originalText);
                    TranslationCache.clearFailure(originalText);
                }
                Optional<String> cached = TranslationCache.get(originalText);
                // Shown as a gold line under the original, prefixed with "-> ".
                if (cached.isPresent() && !isRetryForced) {
                    tooltip.add(Component.m_237113_("-> " + cached.get()).m_130940_(ChatFormatting.GOLD));
                } else {
                    Optional<TranslationCache.FailureInfo> failureInfo = TranslationCache.getFailureInfo(originalText);
                    // While failure info exists, the line shows the reason and the remaining
                    // cooldown seconds instead of making a request.
                    if (failureInfo.isPresent() && !isRetryForced) {
                        long seconds = failureInfo.get().getRemainingCooldownSeconds();
                        String reason = failureInfo.get().reason().toString();

                        tooltip.add(Component.m_237110_("aiftbtranslator.tooltip.status.failed", reason, seconds)
                                .m_130940_(ChatFormatting.RED));
                    } else if (TranslationCache.isPending(originalText) || isRetryForced || finalCanRequest) {
                        // The pending check prevents duplicate requests for the same text. Title
                        // and subtitle lines are never summarized.
                        if (!TranslationCache.isPending(originalText)) {
                            requestTranslation(originalText, false);
                        }
                        tooltip.add(Component.m_237113_("-> ").m_7220_(Component.m_237115_("aiftbtranslator.tooltip.status.translating").m_130940_(ChatFormatting.YELLOW)));
                    }
                }
            }
        }

        try {
            // Returns null when no QuestButton is hovered or the description is blank; reflection
            // failures reach the catch below and leave the title lines as already built.
            String description = findQuestDescription(questScreen);
            if (description != null) {
                if (isRetryForced) {
                    // The first tooltip line is logged as the quest's name.
                    AIFTBTranslator.LOGGER.info("[AIFT] Re-translation forced for description of quest: \"{}\"", originalLines.get(0).getString());
                    TranslationCache.remove(description);
                    TranslationCache.clearFailure(description);
                }
                Optional<String> cachedDesc = TranslationCache.get(description);
                if (cachedDesc.isPresent() && !isRetryForced) {
                    tooltip.add(Component.m_237119_());
                    tooltip.add(Component.m_237115_("aiftbtranslator.tooltip.description").m_130940_(ChatFormatting.AQUA));

                    String fullDescription = cachedDesc.get();
                    // The cached description is wrapped to this width by the font, and each
                    // wrapped piece is added indented by two spaces in aqua under a blank spacer
                    // and a header.
                    int maxLineWidth = 220;
                    Font font = Minecraft.m_91087_().f_91062_;
                    List<FormattedText> wrappedLines = font.m_92865_().m_92432_(fullDescription, maxLineWidth, Style.f_131099_);

                    for (FormattedText formattedLine : wrappedLines) {
                        String lineText = formattedLine.getString();
                        tooltip.add(Component.m_237113_("  " + lineText)
                                .m_130940_(ChatFormatting.AQUA));
                    }

                } else {
                    Optional<TranslationCache.FailureInfo> failureInfo = TranslationCache.getFailureInfo(description);
                    if (failureInfo.isPresent() && !isRetryForced) {
                        long seconds = failureInfo.get().getRemainingCooldownSeconds();
                        String reason = failureInfo.get().reason().toString();
                        tooltip.add(Component.m_237119_());
                        tooltip.add(Component.m_237115_("aiftbtranslator.tooltip.description").m_130940_(ChatFormatting.RED));
                        tooltip.add(Component.m_237113_("  ").m_7220_(
                                Component.m_237110_("aiftbtranslator.tooltip.status.failed", reason, seconds).m_130940_(ChatFormatting.RED)
                        ));

                    } else if (TranslationCache.isPending(description) || isRetryForced || finalCanRequest) {
                        if (!TranslationCache.isPending(description)) {
                            // Unlike title lines, descriptions may be summarized, depending on
                            // SUMMARIZE_LONG_TEXT.
                            requestTranslation(description, ModConfigs.SUMMARIZE_LONG_TEXT.get());
                        }
                        tooltip.add(Component.m_237119_());
                        tooltip.add(Component.m_237115_("aiftbtranslator.tooltip.description").m_130940_(ChatFormatting.YELLOW));
                        tooltip.add(Component.m_237113_("  ").m_7220_(
                                Component.m_237115_("aiftbtranslator.tooltip.status.translating").m_130940_(ChatFormatting.YELLOW)
                        ));
                    }
                }
            }
        } catch (Exception ignored) {}
    }

    /**
     * The text is marked pending before the completion handler is attached. whenCompleteAsync
     * always hands the handler to the given executor, so removePending runs after addPending even
     * if the future has already finished.
     */
    public static void requestTranslation(String text, boolean summarize) {
        CompletableFuture<String> future = TranslationClient.translate(text, summarize);
        TranslationCache.addPending(text, future);
        // Completion is handled on the client thread
        future.whenCompleteAsync((translated, throwable) -> {
            // An exception or a null result caches nothing. Pending is cleared either way, so a
            // later rebuild may request the text again.
            if (throwable == null && translated != null) {
                TranslationCache.put(text, translated);
            }
            TranslationCache.removePending(text);
        }, Minecraft.m_91087_());
    }

    /**
     * Unlike findHoveredQuest, this matches only classes whose names end in "QuestButton", and a
     * missing "quest" field throws instead of being skipped. Description lines are joined with
     * newlines, and a blank result becomes null.
     */
    public static String findQuestDescription(QuestScreen questScreen) throws Exception {
        Field questPanelField = QuestScreen.class.getDeclaredField("questPanel");
        questPanelField.setAccessible(true);
        Panel questPanel = (Panel) questPanelField.get(questScreen);
        Field widgetsField = Panel.class.getDeclaredField("widgets");
        widgetsField.setAccessible(true);
        List<Widget> widgets = (List<Widget>) widgetsField.get(questPanel);

        for (Widget widget : widgets) {
            if (widget.isMouseOver() && widget.getClass().getName().endsWith("QuestButton")) {
                Field questField = widget.getClass().getDeclaredField("quest");
                questField.setAccessible(true);
                Quest quest = (Quest) questField.get(widget);
                String description = quest.getDescription().stream()
                        .map(Component::getString)
                        .collect(Collectors.joining("\n"));
                return description.trim().isEmpty() ? null : description;
            }
        }
        return null;
    }

    /**
     * Examples: null or "   " gives false. "[Optional]" is bracketed, so false. "Lv 12" has no run
     * of three letters, so false. "Iron Ingot" is true. Only ASCII letters count, so accented text
     * without three plain letters in a row is rejected.
     */
    public static boolean shouldTranslate(String text) {
        if (text == null || text.trim().isEmpty()) return false;
        if (text.startsWith("[") && text.endsWith("]")) return false;
        return text.matches(".*[a-zA-Z]{3,}.*");
    }
}
