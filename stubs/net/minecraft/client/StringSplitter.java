// Stand-in for the host game's line wrapper, not the real class: wraps at spaces and newlines so
// that no line is wider than the given width, with every character 6 pixels wide.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

public class StringSplitter {
    public static final int CHAR_WIDTH = 6;

    public List<FormattedText> m_92432_(String text, int maxWidth, Style style) {
        int maxChars = Math.max(1, maxWidth / CHAR_WIDTH);
        List<FormattedText> lines = new ArrayList<>();
        for (String paragraph : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                // A word wider than maxWidth stays whole here, where the game breaks it mid-word.
                if (line.length() > 0 && line.length() + 1 + word.length() > maxChars) {
                    String done = line.toString();
                    lines.add(() -> done);
                    line.setLength(0);
                }
                line.append(line.length() > 0 ? " " : "").append(word);
            }
            String last = line.toString();
            lines.add(() -> last);
        }
        return lines;
    }
}
