/*
 * Defines the translate key mapping, bound to G by default with an in-game conflict context, and
 * registers it with Forge during key mapping registration; HijackedTooltipList polls this
 * mapping's bound key directly on each tooltip read.
 */
package net.LannoBex.aiftbtranslator.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import org.lwjgl.glfw.GLFW;

public class KeybindHandler {

    public static final KeyMapping TRANSLATE_KEY = new KeyMapping("key.aiftbtranslator.translate", KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_G, "key.category.aiftbtranslator");
    public static boolean isTranslateKeyDown = false;

    @SubscribeEvent
    public static void onKeyRegister(RegisterKeyMappingsEvent event) {
        // Not on an event bus: the game registers client/handler/KeybindHandler instead.
        event.register(TRANSLATE_KEY);
    }
}
