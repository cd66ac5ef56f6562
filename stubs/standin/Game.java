// Stand-in for the host game and Forge's mod loader, not the real ones. It starts the game in a
// game folder, finds the mods beside a META-INF/mods.toml on the class path, registers their
// @Mod.EventBusSubscriber classes on the Forge and mod buses, constructs their @Mod classes and posts
// key registration and client setup, and runs the work that setup handed to the client thread.
// Then it opens screens, moves the mouse, presses keys, draws frames and posts the shutdown event,
// as the game does.
package standin;

import com.mojang.blaze3d.platform.InputConstants;

import dev.ftb.mods.ftblibrary.ui.ScreenWrapper;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.event.GameShuttingDownEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.Mod.EventBusSubscriber.Bus;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

public class Game {
    private final Map<Bus, List<Method>> listeners = new EnumMap<>(Map.of(Bus.FORGE, new ArrayList<>(), Bus.MOD, new ArrayList<>()));
    public final Minecraft minecraft;
    public final List<KeyMapping> keyMappings = new ArrayList<>();
    public Screen screen;
    public int mouseX, mouseY;

    public Game(File gameDirectory) throws Exception {
        minecraft = new Minecraft(gameDirectory);
        ClassLoader loader = Game.class.getClassLoader();
        List<Class<?>> mods = new ArrayList<>();
        for (URL modsToml : Collections.list(loader.getResources("META-INF/mods.toml"))) {
            Path root = Path.of(modsToml.toURI()).getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : (Iterable<Path>) files.filter(path -> path.toString().endsWith(".class"))::iterator) {
                    String name = root.relativize(file).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
                    Class<?> type = Class.forName(name, false, loader);
                    Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
                    // The subscriber's Dist list goes unchecked; Forge registers it only on
                    // matching sides.
                    for (Method method : subscriber == null ? new Method[0] : type.getMethods()) {
                        if (method.isAnnotationPresent(SubscribeEvent.class)) listeners.get(subscriber.bus()).add(method);
                    }
                    if (type.isAnnotationPresent(Mod.class)) mods.add(type);
                }
            }
        }
        for (Class<?> mod : mods) {
            String modId = mod.getAnnotation(Mod.class).value();
            minecraft.m_91102_().load(modId);
            ModLoadingContext.get().activeModId = modId;
            mod.getConstructor().newInstance();
        }
        post(Bus.MOD, new RegisterKeyMappingsEvent(keyMappings));
        post(Bus.MOD, new FMLClientSetupEvent());
        minecraft.runTasks();
    }

    public void post(Bus bus, Object event) {
        for (Method method : listeners.get(bus)) {
            if (!method.getParameterTypes()[0].isInstance(event)) continue;
            try {
                // Called as static; Forge registers only the static listener methods of a
                // subscriber class.
                method.invoke(null, event);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Closes the open screen, then opens the given one (none with null). */
    public void openScreen(Screen next) {
        if (screen != null) screen.removed();
        screen = next;
        if (next == null) return;
        next.init();
        post(Bus.FORGE, new ScreenEvent.Init.Post(next));
    }

    /** Runs the client thread's tasks and draws the open screen; returns the tooltip it shows. */
    public List<Component> frame() {
        minecraft.runTasks();
        return ((ScreenWrapper) screen).render(mouseX, mouseY);
    }

    /** Draws a frame every 50 ms until, 600 ms past the first, no tooltip line contains busyText. */
    public List<Component> settle(String busyText) throws InterruptedException {
        List<Component> lines = frame();
        long start = System.currentTimeMillis();
        while (System.currentTimeMillis() - start < 60_000 && (System.currentTimeMillis() - start < 600
                || lines.stream().anyMatch(line -> line.getString().contains(busyText)))) {
            Thread.sleep(50);
            lines = frame();
        }
        return lines;
    }

    /** Moves the mouse over the quest button at this index of a QuestScreen. */
    public void hoverQuest(int index) {
        mouseX = 20 + 30 * index;
        mouseY = 20;
    }

    public void pressKey(int key) {
        InputConstants.KEYS_DOWN.add(key);
        if (screen != null) post(Bus.FORGE, new ScreenEvent.KeyPressed.Pre(screen, key));
    }

    public void releaseKey(int key) {
        InputConstants.KEYS_DOWN.remove(key);
    }

    public void stop() {
        post(Bus.FORGE, new GameShuttingDownEvent());
    }
}
