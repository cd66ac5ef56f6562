// Stand-in for the host game's screen, not the real class.
package net.minecraft.client.gui.screens;

public class Screen {
    public void init() {}

    public void removed() {}
}
