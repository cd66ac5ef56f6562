// Stand-in for Forge's overlay events, not the real class.
package net.minecraftforge.client.event;

public class CustomizeGuiOverlayEvent {
    public static class DebugText extends CustomizeGuiOverlayEvent {}
}
