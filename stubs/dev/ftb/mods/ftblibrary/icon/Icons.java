// Stand-in for FTB Library's icons, not the real class.
package dev.ftb.mods.ftblibrary.icon;

public interface Icons {
    Icon DOWN = new Icon();
    Icon REFRESH = new Icon();
}
