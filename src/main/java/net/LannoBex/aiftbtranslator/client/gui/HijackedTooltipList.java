/*
 * Replaces a quest screen's tooltip list so that each read of its lines first passes the list to
 * TooltipHandler to be rebuilt with translations. On each read it checks the live state of the
 * translate and retry keys. It turns the retry key into a one-shot trigger by comparing it with
 * the previous read. It applies on-demand mode by allowing translation only while the translate
 * key is held.
 */
package net.LannoBex.aiftbtranslator.client.gui;

import com.mojang.blaze3d.platform.InputConstants;

import dev.ftb.mods.ftblibrary.util.TooltipList;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestScreen;

import java.util.List;

import net.LannoBex.aiftbtranslator.client.handler.KeybindHandler;
import net.LannoBex.aiftbtranslator.client.handler.TooltipHandler;
import net.LannoBex.aiftbtranslator.config.ModConfigs;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class HijackedTooltipList extends TooltipList {

    private final QuestScreen questScreen;
    private boolean isBeingProcessed = false;
    private boolean wasRetryKeyDownLastFrame = false;

    public HijackedTooltipList(QuestScreen screen) {
        this.questScreen = screen;
    }

    @Override
    public List<Component> getLines() {
        // While the flag is set, nested calls get the raw lines, so a rebuild that reads the lines
        // does not start another rebuild. An empty tooltip is returned untouched, and in that case
        // the retry key state is not updated.
        if (isBeingProcessed || super.getLines().isEmpty()) {
            return super.getLines();
        }

        long windowHandle = Minecraft.m_91087_().m_91268_().m_85439_();
        int retryKeyCode = KeybindHandler.RETRY_TRANSLATION_KEY.getKey().m_84873_();
        boolean isRetryKeyDown = InputConstants.m_84830_(windowHandle, retryKeyCode);
        // True only on the read where the key goes from up to down, so holding it across several
        // reads fires a retry once.
        boolean retryForcedThisFrame = isRetryKeyDown && !wasRetryKeyDownLastFrame;
        wasRetryKeyDownLastFrame = isRetryKeyDown;

        isBeingProcessed = true;

        int translateKeyCode = KeybindHandler.TRANSLATE_KEY.getKey().m_84873_();
        boolean isTranslateKeyDown = InputConstants.m_84830_(windowHandle, translateKeyCode);

        boolean onDemand = ModConfigs.ON_DEMAND_MODE.get();
        // With on-demand mode off, translation is always allowed; with it on, translation is
        // allowed only while the translate key is held.
        boolean isTranslationAllowed = !onDemand || isTranslateKeyDown;

        TooltipHandler.rebuildTooltipWithTranslations(this, questScreen, isTranslationAllowed, retryForcedThisFrame);

        isBeingProcessed = false;

        return super.getLines();
    }
}
