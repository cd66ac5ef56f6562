// Stand-in for the host game's text, not the real class.
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();
}
