// Stand-in for the host game's keyboard input, not the real class: the host says which keys are down.
package com.mojang.blaze3d.platform;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class InputConstants {
    public static final Set<Integer> KEYS_DOWN = ConcurrentHashMap.newKeySet();

    /**
     * This ignores the window, unlike the game, which asks GLFW for that window's key state.
     */
    public static boolean m_84830_(long window, int key) {
        return KEYS_DOWN.contains(key);
    }

    public enum Type { KEYSYM }

    public record Key(int m_84873_) {}
}
