// Stand-in for FTB Library's widget, not the real class: a box placed in its parent panel.
package dev.ftb.mods.ftblibrary.ui;

import dev.ftb.mods.ftblibrary.util.TooltipList;

import net.minecraft.client.gui.GuiGraphics;

public class Widget {
    public final Panel parent;
    public int posX, posY, width, height;

    public Widget(Panel parent) {
        this.parent = parent;
    }

    public BaseScreen getGui() {
        return parent.getGui();
    }

    public int getX() {
        return parent.getX() + posX;
    }

    public int getY() {
        return parent.getY() + posY;
    }

    public Widget setPos(int x, int y) {
        posX = x;
        posY = y;
        return this;
    }

    public Widget setSize(int w, int h) {
        width = w;
        height = h;
        return this;
    }

    public Widget setPosAndSize(int x, int y, int w, int h) {
        return setPos(x, y).setSize(w, h);
    }

    public boolean isMouseOver() {
        BaseScreen gui = getGui();
        return gui.mouseX >= getX() && gui.mouseY >= getY() && gui.mouseX < getX() + width && gui.mouseY < getY() + height;
    }

    public WidgetType getWidgetType() {
        return isMouseOver() ? WidgetType.MOUSE_OVER : WidgetType.NORMAL;
    }

    public void addMouseOverText(TooltipList list) {}

    public void draw(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {}
}
