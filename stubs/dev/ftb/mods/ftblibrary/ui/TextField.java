// Stand-in for FTB Library's text label, not the real class.
package dev.ftb.mods.ftblibrary.ui;

import net.minecraft.network.chat.Component;

public class TextField extends Widget {
    public Component text;

    public TextField(Panel panel) {
        super(panel);
    }

    public TextField setText(Component text) {
        this.text = text;
        return this;
    }

    public TextField setText(String text) {
        return setText(Component.m_237113_(text));
    }
}
