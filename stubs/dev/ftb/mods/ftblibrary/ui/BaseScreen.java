// Stand-in for FTB Library's screen, not the real class: the root panel, 400 by 300, that knows
// where the mouse is.
package dev.ftb.mods.ftblibrary.ui;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;

public abstract class BaseScreen extends Panel {
    public int mouseX, mouseY;
    public List<ContextMenuItem> contextMenu;

    public BaseScreen() {
        super(null);
        setSize(400, 300);
    }

    @Override
    public BaseScreen getGui() {
        return this;
    }

    @Override
    public int getX() {
        return posX;
    }

    @Override
    public int getY() {
        return posY;
    }

    @Override
    public void alignWidgets() {}

    public void drawBackground(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {}

    /**
     * This only stores the items, while FTB Library builds and shows a menu panel.
     */
    public void openContextMenu(List<ContextMenuItem> items) {
        contextMenu = items;
    }

    public void onClosed() {}
}
