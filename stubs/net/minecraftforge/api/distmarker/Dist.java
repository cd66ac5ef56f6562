// Stand-in for Forge's sides, not the real class.
package net.minecraftforge.api.distmarker;

public enum Dist { CLIENT }
