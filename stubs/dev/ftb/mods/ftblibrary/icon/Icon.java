// Stand-in for FTB Library's icon, not the real class: nothing is drawn.
package dev.ftb.mods.ftblibrary.icon;

public class Icon {
    private static final Icon EMPTY = new Icon();

    public static Icon empty() {
        return EMPTY;
    }
}
