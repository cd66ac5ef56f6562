/*
 * Registers the mod's client config and a config-screen factory, then hooks two client-only
 * events. On mod-bus client setup it loads the personal translation cache on the spot and queues
 * the community cache reload onto the client thread. On the Forge-bus shutdown event it writes the
 * personal cache back. The config spec and the cache files are the state these steps share with
 * the rest of the mod.
 */
package net.LannoBex.aiftbtranslator;

import dev.ftb.mods.ftblibrary.ui.ScreenWrapper;

import net.LannoBex.aiftbtranslator.client.cache.CommunityCacheManager;
import net.LannoBex.aiftbtranslator.client.cache.TranslationCache;
import net.LannoBex.aiftbtranslator.client.gui.ConfigScreen;
import net.LannoBex.aiftbtranslator.config.ModConfigs;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.event.GameShuttingDownEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod("aiftbtranslator")
public class AIFTBTranslator {
    public static final Logger LOGGER = LoggerFactory.getLogger("aiftbtranslator");

    public AIFTBTranslator() {
        // As a CLIENT config, Forge reads and writes config/aiftbtranslator-client.toml, the file
        // Host seeds before start.
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, ModConfigs.SPEC);
        // The factory ignores both the game and the parent screen and builds a new ConfigScreen,
        // wrapped for FTB Library, on each call.
        ModLoadingContext.get().registerExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class,
                () -> new ConfigScreenHandler.ConfigScreenFactory((minecraft, parent) -> new ScreenWrapper(new ConfigScreen())));
    }

    /**
     * FMLClientSetupEvent is a mod lifecycle event, so this class listens on the MOD bus and only
     * on the client.
     */
    @Mod.EventBusSubscriber(modid = "aiftbtranslator", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class ClientSetup {
        @SubscribeEvent
        public static void onClientSetup(FMLClientSetupEvent event) {
            TranslationCache.loadCache();
            // Client setup runs off the client thread, and a load may show a toast.
            event.enqueueWork(CommunityCacheManager::reloadCommunityCache);
        }
    }

    /**
     * GameShuttingDownEvent is posted on the Forge bus, which is why this handler sits in its own
     * subscriber class.
     */
    @Mod.EventBusSubscriber(modid = "aiftbtranslator", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
    public static class Shutdown {
        @SubscribeEvent
        public static void onShutdown(GameShuttingDownEvent event) {
            // Translations gained during the session reach the file here; JobsTest.personalCache
            // reads the file after GAME.stop() to check it.
            TranslationCache.saveCache();
        }
    }
}
