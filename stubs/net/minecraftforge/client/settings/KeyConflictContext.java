// Stand-in for Forge's key conflict contexts, not the real class.
package net.minecraftforge.client.settings;

public enum KeyConflictContext { IN_GAME }
