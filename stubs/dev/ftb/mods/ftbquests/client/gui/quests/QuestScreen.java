// Stand-in for FTB Quests' quest screen, not the real class: a quest panel with a 20-pixel
// QuestButton every 30 pixels from (10, 10), one for each quest.
package dev.ftb.mods.ftbquests.client.gui.quests;

import dev.ftb.mods.ftblibrary.ui.BaseScreen;
import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftbquests.quest.Quest;

import java.util.List;

public class QuestScreen extends BaseScreen {
    private final Panel questPanel;

    public QuestScreen(List<Quest> quests) {
        questPanel = new Panel(this) {
            @Override
            public void addWidgets() {
                for (int i = 0; i < quests.size(); i++) {
                    add(new QuestButton(this, quests.get(i)).setPosAndSize(30 * i, 0, 20, 20));
                }
            }

            @Override
            public void alignWidgets() {}
        };
        questPanel.setPosAndSize(10, 10, 380, 280);
    }

    @Override
    public void addWidgets() {
        add(questPanel);
    }
}
