package net.LannoBex.aiftbtranslator.client;

import dev.ftb.mods.ftblibrary.ui.BaseScreen;
import dev.ftb.mods.ftblibrary.ui.ScreenWrapper;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestScreen;

import java.lang.reflect.Field;

import net.LannoBex.aiftbtranslator.AIFTBTranslator;
import net.minecraftforge.client.event.CustomizeGuiOverlayEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class ClientEventHandler {

    /**
     * This is the core event for the tooltip translation feature.
     * When a quest screen opens, its TooltipList is replaced by a "hijacked" one.
     */
    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        // Only screens shown through the FTB Library wrapper are touched; every other screen
        // passes through unchanged.
        if (event.getScreen() instanceof ScreenWrapper wrapper) {
            BaseScreen baseScreen = wrapper.getGui();
            if (baseScreen instanceof QuestScreen questScreen) {
                try {
                    // Get the TooltipList field
                    AIFTBTranslator.LOGGER.info("[AIFT] QuestScreen opened. Attempting to hijack TooltipList...");
                    // The field is looked up by its declared name on ScreenWrapper, so a rename in
                    // the library makes this throw and the catch below logs it.
                    Field tooltipListField = ScreenWrapper.class.getDeclaredField("tooltipList");
                    tooltipListField.setAccessible(true);

                    // Create our new special list class and plug it in instead
                    tooltipListField.set(wrapper, new HijackedTooltipList(questScreen));
                    AIFTBTranslator.LOGGER.info("[AIFT] TooltipList hijacked successfully!");

                } catch (Exception e) {
                    // Any reflection failure is logged and swallowed, leaving the quest screen
                    // working with its normal tooltips.
                    AIFTBTranslator.LOGGER.error("Failed to hijack TooltipList!", e);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onRenderDebugText(CustomizeGuiOverlayEvent.DebugText event) {
        // Intentionally left blank.
    }
}
