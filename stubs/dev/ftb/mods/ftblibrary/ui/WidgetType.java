// Stand-in for FTB Library's widget states, not the real class.
package dev.ftb.mods.ftblibrary.ui;

public enum WidgetType { NORMAL, MOUSE_OVER }
