// Stand-in for the host game's language entry, not the real class: its display name.
package net.minecraft.client.resources.language;

public record LanguageInfo(String f_118945_) {}
