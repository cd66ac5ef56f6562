// Stand-in for FTB Library's colour, not the real class.
package dev.ftb.mods.ftblibrary.icon;

public record Color4I(int rgb) {
    public static final Color4I WHITE = new Color4I(0xFFFFFF);
}
