// Stand-in for FTB Library's button, not the real class.
package dev.ftb.mods.ftblibrary.ui;

import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;

import net.minecraft.network.chat.Component;

public abstract class Button extends Widget {
    private Component title;

    /**
     * Drops the icon, unlike FTB Library's Button, which keeps it for drawing.
     */
    public Button(Panel panel, Component title, Icon icon) {
        super(panel);
        this.title = title;
    }

    public abstract void onClicked(MouseButton button);

    public Component getTitle() {
        return title;
    }

    public void setTitle(Component title) {
        this.title = title;
    }
}
