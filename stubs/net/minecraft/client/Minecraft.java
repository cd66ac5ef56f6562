// Stand-in for the host game (Minecraft 1.20.1), not the real class: a game folder, its language,
// font and window, and an executor whose tasks run on the client thread at each frame.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import net.minecraft.client.gui.Font;
import net.minecraft.client.resources.language.LanguageManager;

public class Minecraft implements Executor {
    private static Minecraft instance;

    public final File f_91069_;
    public final Font f_91062_ = new Font();
    private final LanguageManager languageManager;
    private final Window window = new Window();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public Minecraft(File gameDirectory) {
        f_91069_ = gameDirectory;
        new File(gameDirectory, "config").mkdirs();
        languageManager = new LanguageManager(new File(gameDirectory, "options.txt"));
        instance = this;
    }

    public static Minecraft m_91087_() {
        return instance;
    }

    public LanguageManager m_91102_() {
        return languageManager;
    }

    public Window m_91268_() {
        return window;
    }

    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs the tasks handed to the executor; the host calls it on the client thread each frame. */
    public void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
    }
}
