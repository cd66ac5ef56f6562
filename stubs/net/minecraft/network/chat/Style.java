// Stand-in for the host game's text style, not the real class: the formats applied to a text.
package net.minecraft.network.chat;

import java.util.List;

import net.minecraft.ChatFormatting;

public record Style(List<ChatFormatting> formats) {
    public static final Style f_131099_ = new Style(List.of());
}
