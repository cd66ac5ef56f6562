/*
 * Rebuilds a quest tooltip on every read: each line is kept and followed by its cached
 * translation, a failure notice, or nothing while a translation is pending or being requested. The
 * hovered quest's description is found by reflection and handled the same way, as a block at the
 * end. Requests are held back until the same first line has been hovered past a delay, tracked in
 * static fields shared across calls. requestTranslation links TranslationClient futures to
 * TranslationCache's pending and result entries.
 */
package net.LannoBex.aiftbtranslator.client;

import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.Widget;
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

import net.LannoBex.aiftbtranslator.client.cache.TranslationCache;
import net.LannoBex.aiftbtranslator.config.ModConfigs;
import net.LannoBex.aiftbtranslator.core.TranslationClient;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class TooltipHandler {

    public static void rebuildTooltipWithTranslations(TooltipList tooltip, QuestScreen questScreen, boolean canRequestNewTranslation) {
        // This is our final performance gate. If the user wants to disable translations for English,
        // and the target language is indeed English, we must not process anything.
        // This check stops all further logic, including API calls.
        if (ModConfigs.DISABLE_ENGLISH_TO_ENGLISH.get()) {
            String targetLanguage = TranslationClient.getResolvedTargetLanguage();
            // Matched by prefix, so any resolved language name beginning with "English" stops
            // processing and leaves the tooltip exactly as given.
            if (targetLanguage.startsWith("English")) {
                return; // Exit immediately.
            }
        }

        // Copies the lines, dropping repeats while keeping order, before the live list is cleared
        // below; without the copy the loop would read an emptied list.
        List<Component> originalLines = new ArrayList<>(new LinkedHashSet<>(tooltip.getLines()));
        if (originalLines.isEmpty()) {
            // Clearing the hover id makes the next non-empty tooltip start a fresh debounce.
            currentHoverId = null;
            return;
        }

        // The first line's text identifies what is hovered; a new value restarts the debounce
        // timer.
        String potentialHoverId = originalLines.get(0).getString();
        if (!potentialHoverId.equals(currentHoverId)) {
            currentHoverId = potentialHoverId;
            hoverStartTime = System.currentTimeMillis();
        }

        // Example: hovering starts at 1000 ms; at 1350 ms the gap is exactly 350 and still not
        // ready, at 1351 ms requests are allowed.
        boolean isReadyForRequest = (System.currentTimeMillis() - hoverStartTime) > DEBOUNCE_DELAY_MS;
        boolean finalCanRequest = canRequestNewTranslation && isReadyForRequest;

        // Clears the live list; everything below refills it through add.
        tooltip.getLines().clear();
        boolean needsIndicator = false;

        // Process each line of the picker tooltip.
        // This block only executes if translation for English is enabled OR if the target language is not English.
        for (Component line : originalLines) {
            String originalText = line.getString();
            // Lines rejected by shouldTranslate, including the bracketed status lines this method
            // adds, are copied through unchanged.
            if (shouldTranslate(originalText)) {
                Optional<String> cached = TranslationCache.get(originalText);
                // Show both the original and the translated line
                if (cached.isPresent()) {
                    // 1. Add the original line
                    tooltip.add(line);
                    // 2. Add the translated line as a new entry
                    tooltip.add(Component.m_237113_("-> " + cached.get()).m_130940_(ChatFormatting.GOLD));
                } else {
                    tooltip.add(line);
                    Optional<TranslationCache.FailureInfo> failureInfo = TranslationCache.getFailureInfo(originalText);
                    if (failureInfo.isPresent()) {
                        long seconds = failureInfo.get().getRemainingCooldownSeconds();
                        // Underscores in the reason name become spaces, so a reason named A_B
                        // shows as "A B".
                        String reasonStr = failureInfo.get().reason().toString().replace("_", " ");
                        tooltip.add(Component.m_237113_("[Failed: " + reasonStr + ". Retrying in " + seconds + "s...]").m_130940_(ChatFormatting.RED));
                    } else if (TranslationCache.isPending(originalText)) {
                        needsIndicator = true;
                    } else if (finalCanRequest) {
                        needsIndicator = true;
                        // Single lines are never summarized.
                        requestTranslation(originalText, false);
                    }
                }
            } else {
                tooltip.add(line);
            }
        }

        // Any reflection failure while finding the description is swallowed, so the line section
        // built above is still shown without a description block.
        try {
            String description = findQuestDescription(questScreen);
            if (description != null) {
                Optional<String> cachedDesc = TranslationCache.get(description);
                if (cachedDesc.isPresent()) {
                    // Add a blank line for visual separation
                    tooltip.add(Component.m_237119_());
                    // Add the header using our localizer
                    tooltip.add(Component.m_237113_(LocalizedUITranslator.get("aiftbtranslator.tooltip.description")).m_130940_(ChatFormatting.AQUA));
                    // Add the translated description
                    for (String descLine : cachedDesc.get().split("\n")) {
                        tooltip.add(Component.m_237113_(descLine).m_130940_(ChatFormatting.AQUA));
                    }
                } else {
                    Optional<TranslationCache.FailureInfo> failureInfo = TranslationCache.getFailureInfo(description);
                    if (failureInfo.isPresent()) {
                        long seconds = failureInfo.get().getRemainingCooldownSeconds();
                        String reasonStr = failureInfo.get().reason().toString().replace("_", " ");
                        tooltip.add(Component.m_237119_());
                        tooltip.add(Component.m_237113_(LocalizedUITranslator.get("aiftbtranslator.tooltip.description")).m_130940_(ChatFormatting.RED));
                        tooltip.add(Component.m_237113_("  [Failed: " + reasonStr + ". Retrying in " + seconds + "s...]").m_130940_(ChatFormatting.RED));
                    } else if (TranslationCache.isPending(description)) {
                        needsIndicator = true;
                    } else if (finalCanRequest) {
                        needsIndicator = true;
                        // Only the description follows the summarize setting.
                        requestTranslation(description, ModConfigs.SUMMARIZE_LONG_TEXT.get());
                    }
                }
            }
        } catch (Exception ignored) {}

        // At most one indicator is added, however many lines are waiting.
        if (needsIndicator) {
            tooltip.add(Component.m_237113_("[Translating...]").m_130940_(ChatFormatting.YELLOW));
        }
    }

    public static void requestTranslation(String text, boolean summarize) {
        CompletableFuture<String> future = TranslationClient.translate(text, summarize);
        // The pending entry is registered before the callback is attached, so its removal cannot
        // run first.
        TranslationCache.addPending(text, future);

        // Use whenCompleteAsync and run the callback on the main game thread.
        future.whenCompleteAsync((translated, throwable) -> {
            // Only a normal non-null result is cached; on an exception or null, just the pending
            // mark is dropped, letting a later hover request the text again.
            if (throwable == null && translated != null) {
                TranslationCache.put(text, translated);
            }
            // Since we are on the main thread, which is synchronized with the map's
            // access during rendering, it's safe to remove the item.
            TranslationCache.removePending(text);
        }, Minecraft.m_91087_());
    }

    private static String currentHoverId = null;
    private static long hoverStartTime = 0;
    private static final long DEBOUNCE_DELAY_MS = 350;

    /**
     * Follows QuestScreen's questPanel field to the panel's widgets list and takes the first
     * widget under the mouse whose class name ends in "QuestButton", reading its quest field from
     * that exact class. The description components are joined with newlines; a blank result or no
     * matching widget gives null, and a missing field throws to the caller.
     */
    public static String findQuestDescription(QuestScreen questScreen) throws Exception {
        Field questPanelField = QuestScreen.class.getDeclaredField("questPanel"); questPanelField.setAccessible(true); Panel questPanel = (Panel) questPanelField.get(questScreen); Field widgetsField = Panel.class.getDeclaredField("widgets"); widgetsField.setAccessible(true); @SuppressWarnings("unchecked") List<Widget> widgets = (List<Widget>) widgetsField.get(questPanel); for (Widget widget : widgets) { if (widget.isMouseOver() && widget.getClass().getName().endsWith("QuestButton")) { Field questField = widget.getClass().getDeclaredField("quest"); questField.setAccessible(true); Quest quest = (Quest) questField.get(widget); String description = quest.getDescription().stream().map(Component::getString).collect(Collectors.joining("\n")); return description.trim().isEmpty() ? null : description; } } return null;
    }
    public static boolean shouldTranslate(String text) {
        // Null, blank and fully bracketed text is skipped; otherwise three consecutive ASCII
        // letters are needed, so "Iron" passes while "Ok 12" or text in other scripts does not,
        // and since the dot stops at line breaks any text containing one fails.
        if (text == null || text.trim().isEmpty()) return false; if (text.startsWith("[") && text.endsWith("]")) return false; return text.matches(".*[a-zA-Z]{3,}.*");
    }
}
