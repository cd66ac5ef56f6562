// Stand-in for the host game's text formats, not the real class.
package net.minecraft;

public enum ChatFormatting { BOLD, YELLOW, GOLD, AQUA, RED }
