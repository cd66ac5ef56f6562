// Stand-in for the host game's renderer, not the real class: nothing is drawn.
package net.minecraft.client.gui;

public class GuiGraphics {}
