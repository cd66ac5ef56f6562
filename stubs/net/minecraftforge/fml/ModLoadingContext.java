// Stand-in for Forge's mod loading context, not the real class: a mod's configs load from and
// save to config/<modid>-<type>.toml in the game folder; its extension points are kept for the host.
package net.minecraftforge.fml;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    public final Map<Class<?>, Supplier<?>> extensionPoints = new HashMap<>();
    public String activeModId;

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        String fileName = activeModId + "-" + type.name().toLowerCase() + ".toml";
        File file = new File(Minecraft.m_91087_().f_91069_, "config/" + fileName);
        // Loads the file at once, where Forge loads it at a later loading stage.
        spec.setConfig(CommentedFileConfig.builder(file, TomlFormat.instance()).sync().build());
    }

    public <T> void registerExtensionPoint(Class<T> point, Supplier<T> extension) {
        extensionPoints.put(point, extension);
    }
}
