/*
 * Reacts to client screen events for FTB Quests. When a quest screen finishes initialising, it
 * re-checks the community cache language and swaps the wrapper's tooltip list for a
 * HijackedTooltipList bound to that screen. While a quest screen is shown, it forwards presses of
 * the retry key to TooltipHandler. Only ScreenWrapper instances whose GUI is a QuestScreen are
 * acted on.
 */
package net.LannoBex.aiftbtranslator.client.event;

import dev.ftb.mods.ftblibrary.ui.BaseScreen;
import dev.ftb.mods.ftblibrary.ui.ScreenWrapper;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestScreen;

import java.lang.reflect.Field;

import net.LannoBex.aiftbtranslator.AIFTBTranslator;
import net.LannoBex.aiftbtranslator.client.cache.CommunityCacheManager;
import net.LannoBex.aiftbtranslator.client.gui.HijackedTooltipList;
import net.LannoBex.aiftbtranslator.client.handler.KeybindHandler;
import net.LannoBex.aiftbtranslator.client.handler.TooltipHandler;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.CustomizeGuiOverlayEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "aiftbtranslator", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class ClientEventHandler {

    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        if (event.getScreen() instanceof ScreenWrapper wrapper) {
            BaseScreen baseScreen = wrapper.getGui();
            if (baseScreen instanceof QuestScreen questScreen) {
                // Runs before the swap, so any language-driven reload has already happened by the
                // time the new tooltip list is in place.
                CommunityCacheManager.checkLanguageAndReloadIfNeeded();
                try {
                    AIFTBTranslator.LOGGER.info("[AIFT] QuestScreen opened. Attempting to hijack TooltipList...");

                    // The field is looked up by name through reflection; if it is absent or cannot
                    // be set, the exception is logged and the wrapper keeps its own tooltip list.
                    Field tooltipListField = ScreenWrapper.class.getDeclaredField("tooltipList");
                    tooltipListField.setAccessible(true);
                    // A new HijackedTooltipList is made on every init of the quest screen, so its
                    // key-edge and re-entry flags start cleared each time.
                    tooltipListField.set(wrapper, new HijackedTooltipList(questScreen));

                    AIFTBTranslator.LOGGER.info("[AIFT] TooltipList hijacked successfully!");
                } catch (Exception e) {
                    AIFTBTranslator.LOGGER.error("Failed to hijack TooltipList!", e);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onKeyPressed(ScreenEvent.KeyPressed.Pre event) {
        // Compares the pressed key with the raw key code of the retry mapping's current binding;
        // modifiers are not checked and the event is not cancelled.
        if (event.getScreen() instanceof ScreenWrapper wrapper && wrapper.getGui() instanceof QuestScreen questScreen
                && event.getKeyCode() == KeybindHandler.RETRY_TRANSLATION_KEY.getKey().m_84873_()) {
            TooltipHandler.handleRetryKeypress(questScreen);
        }
    }

    @SubscribeEvent
    public static void onRenderDebugText(CustomizeGuiOverlayEvent.DebugText event) {

    }
}
