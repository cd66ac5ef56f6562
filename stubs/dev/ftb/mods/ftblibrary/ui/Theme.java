// Stand-in for FTB Library's theme, not the real class: nothing is drawn.
package dev.ftb.mods.ftblibrary.ui;

import dev.ftb.mods.ftblibrary.icon.Color4I;

import net.minecraft.client.gui.GuiGraphics;

public class Theme {
    public Color4I getContentColor(WidgetType type) {
        return Color4I.WHITE;
    }

    public int getFontHeight() {
        return 9;
    }

    public void drawString(GuiGraphics graphics, Object text, int x, int y, Color4I color, int flags) {}
}
