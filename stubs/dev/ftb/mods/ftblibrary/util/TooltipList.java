// Stand-in for FTB Library's tooltip lines, not the real class.
package dev.ftb.mods.ftblibrary.util;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class TooltipList {
    private final List<Component> lines = new ArrayList<>();

    public List<Component> getLines() {
        return lines;
    }

    public void add(Component line) {
        lines.add(line);
    }

    public void reset() {
        lines.clear();
    }
}
