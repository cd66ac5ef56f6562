// Stand-in for FTB Quests' quest button, not the real class: its tooltip is the quest's title and
// subtitle.
package dev.ftb.mods.ftbquests.client.gui.quests;

import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftblibrary.ui.Button;
import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftblibrary.util.TooltipList;
import dev.ftb.mods.ftbquests.quest.Quest;

import net.minecraft.network.chat.Component;

public class QuestButton extends Button {
    private final Quest quest;

    public QuestButton(Panel panel, Quest quest) {
        super(panel, quest.getTitle(), Icon.empty());
        this.quest = quest;
    }

    @Override
    public void onClicked(MouseButton button) {}

    @Override
    public void addMouseOverText(TooltipList list) {
        list.add(quest.getTitle());
        if (quest.subtitle != null) list.add(Component.m_237113_(quest.subtitle));
    }
}
