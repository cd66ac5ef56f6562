// Stand-in for FTB Library's mouse buttons, not the real class.
package dev.ftb.mods.ftblibrary.ui.input;

public enum MouseButton { LEFT }
