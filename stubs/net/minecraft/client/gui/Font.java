// Stand-in for the host game's font, not the real class: every character is 6 pixels wide.
package net.minecraft.client.gui;

import net.minecraft.client.StringSplitter;

public class Font {
    private final StringSplitter splitter = new StringSplitter();

    public StringSplitter m_92865_() {
        return splitter;
    }
}
