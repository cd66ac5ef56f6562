// Stand-in for Forge's client setup event, not the real class.
package net.minecraftforge.fml.event.lifecycle;

public class FMLClientSetupEvent {}
