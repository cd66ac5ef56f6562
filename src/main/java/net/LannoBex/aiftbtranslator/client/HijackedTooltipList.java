/*
 * Replaces a quest screen's tooltip list so that each read of its lines first has TooltipHandler
 * rewrite the same list in place with translations. Whether new requests may be sent is decided
 * per read from the on-demand setting and the live state of the translate key.
 */
package net.LannoBex.aiftbtranslator.client;

import com.mojang.blaze3d.platform.InputConstants;

import dev.ftb.mods.ftblibrary.util.TooltipList;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestScreen;

import java.util.List;

import net.LannoBex.aiftbtranslator.config.ModConfigs;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class HijackedTooltipList extends TooltipList {

    private final QuestScreen questScreen;
    /**
     * Set while TooltipHandler rebuilds, because the handler calls getLines and clears and refills
     * this list; those nested calls get the plain list.
     */
    private boolean isBeingProcessed = false;

    public HijackedTooltipList(QuestScreen screen) {
        this.questScreen = screen;
    }

    @Override
    public List<Component> getLines() {
        // Prevent infinite recursion
        if (isBeingProcessed || super.getLines().isEmpty()) {
            return super.getLines();
        }
        isBeingProcessed = true;

        boolean onDemand = ModConfigs.ON_DEMAND_MODE.get();
        long windowHandle = Minecraft.m_91087_().m_91268_().m_85439_();
        int keyCode = KeybindHandler.TRANSLATE_KEY.getKey().m_84873_();
        boolean keyHeld = InputConstants.m_84830_(windowHandle, keyCode);
        // Example: with on-demand off requests are always allowed; with it on, only while the key
        // is held.
        boolean canRequestNewTranslation = !onDemand || keyHeld;

        // Delegate all logic to our central rebuilder
        TooltipHandler.rebuildTooltipWithTranslations(this, questScreen, canRequestNewTranslation);

        isBeingProcessed = false;
        return super.getLines();
    }
}
