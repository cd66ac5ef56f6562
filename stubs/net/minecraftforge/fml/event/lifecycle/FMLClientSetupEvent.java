// Stand-in for Forge's client setup event, not the real class: work handed to enqueueWork runs on
// the client thread, which the stand-in game drains before it finishes loading.
package net.minecraftforge.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;

public class FMLClientSetupEvent {
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        return CompletableFuture.runAsync(work, Minecraft.m_91087_());
    }
}
