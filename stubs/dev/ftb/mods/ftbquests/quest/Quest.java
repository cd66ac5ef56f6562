// Stand-in for FTB Quests' quest, not the real class: a title, a subtitle and description lines.
package dev.ftb.mods.ftbquests.quest;

import java.util.List;

import net.minecraft.network.chat.Component;

public class Quest {
    private final String title;
    public final String subtitle;
    private final List<String> description;

    public Quest(String title, String subtitle, List<String> description) {
        this.title = title;
        this.subtitle = subtitle;
        this.description = description;
    }

    public Component getTitle() {
        return Component.m_237113_(title);
    }

    public List<Component> getDescription() {
        return description.stream().<Component>map(Component::m_237113_).toList();
    }
}
