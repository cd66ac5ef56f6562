/*
 * Declares two client-side key mappings that share one category and are active only in the in-game
 * conflict context: G for translate and R for retry. Forge registers them when it fires
 * RegisterKeyMappingsEvent on the mod bus.
 */
package net.LannoBex.aiftbtranslator.client.handler;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = "aiftbtranslator", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class KeybindHandler {
    public static final KeyMapping TRANSLATE_KEY = new KeyMapping(
            "key.aiftbtranslator.translate",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_G,
            "key.category.aiftbtranslator"
    );

    public static final KeyMapping RETRY_TRANSLATION_KEY = new KeyMapping(
            "key.aiftbtranslator.translate.retry",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_R,
            "key.category.aiftbtranslator"
    );

    /**
     * Starts false. As a plain static field it is read and written without synchronisation, so it
     * should be touched only from the client thread.
     */
    public static boolean wasRetryKeyPressed = false;

    @SubscribeEvent
    public static void onKeyRegister(RegisterKeyMappingsEvent event) {
        // Mappings must be registered during this event to appear in the controls screen and
        // receive key state.
        event.register(TRANSLATE_KEY);
        event.register(RETRY_TRANSLATION_KEY);
    }
}
