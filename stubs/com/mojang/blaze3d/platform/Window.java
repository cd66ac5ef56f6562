// Stand-in for the host game's window, not the real class.
package com.mojang.blaze3d.platform;

public class Window {
    /**
     * This returns a fixed 1, while the game returns the real GLFW window handle.
     */
    public long m_85439_() {
        return 1L;
    }
}
