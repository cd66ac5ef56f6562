// Stand-in for Forge's mod config types, not the real class.
package net.minecraftforge.fml.config;

public class ModConfig {
    public enum Type { CLIENT }
}
