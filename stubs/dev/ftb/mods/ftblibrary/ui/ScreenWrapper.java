// Stand-in for FTB Library's screen wrapper, not the real class: shows a BaseScreen in the game;
// each frame resets its tooltip list, the widgets under the mouse add their text, and the list's
// lines are what the player sees.
package dev.ftb.mods.ftblibrary.ui;

import dev.ftb.mods.ftblibrary.util.TooltipList;

import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ScreenWrapper extends Screen {
    private final BaseScreen gui;
    private TooltipList tooltipList = new TooltipList();

    public ScreenWrapper(BaseScreen gui) {
        this.gui = gui;
    }

    public BaseScreen getGui() {
        return gui;
    }

    @Override
    public void init() {
        gui.refreshWidgets();
    }

    @Override
    public void removed() {
        gui.onClosed();
    }

    public List<Component> render(int mouseX, int mouseY) {
        gui.mouseX = mouseX;
        gui.mouseY = mouseY;
        tooltipList.reset();
        gui.addMouseOverText(tooltipList);
        return List.copyOf(tooltipList.getLines());
    }
}
