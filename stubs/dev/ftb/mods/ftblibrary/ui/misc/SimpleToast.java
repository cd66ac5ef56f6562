// Stand-in for FTB Library's toasts, not the real class: each shown toast is kept as
// "title: text" for the host to print.
package dev.ftb.mods.ftblibrary.ui.misc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.network.chat.Component;

public class SimpleToast {
    public static final List<String> SHOWN = new CopyOnWriteArrayList<>();

    public static void info(Component title, Component text) {
        SHOWN.add(title.getString() + ": " + text.getString());
    }

    public static void error(Component title, Component text) {
        info(title, text);
    }
}
