// Stand-in for Forge's shutdown event, not the real class.
package net.minecraftforge.event;

public class GameShuttingDownEvent {}
