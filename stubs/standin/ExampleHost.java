// Example host, a stand-in for the game: starts it in a game folder (run/ by default), loads the
// mod, opens a QuestScreen with the quests of the JSON file given, hovers each quest until its
// tooltip has settled, prints the tooltip and the toasts shown, then shuts the game down.
package standin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import dev.ftb.mods.ftblibrary.ui.ScreenWrapper;
import dev.ftb.mods.ftblibrary.ui.misc.SimpleToast;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestScreen;
import dev.ftb.mods.ftbquests.quest.Quest;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.network.chat.Component;

public class ExampleHost {
    private record QuestData(String title, String subtitle, List<String> description) {}

    public static void main(String[] args) throws Exception {
        List<QuestData> data = new Gson().fromJson(Files.readString(Path.of(args[0])), new TypeToken<List<QuestData>>() {}.getType());
        Game game = new Game(new File(args.length > 1 ? args[1] : "run"));
        game.openScreen(new ScreenWrapper(new QuestScreen(data.stream().map(q -> new Quest(q.title(), q.subtitle(), q.description())).toList())));
        String busy = Component.m_237115_("aiftbtranslator.tooltip.status.translating").getString();
        for (int i = 0; i < data.size(); i++) {
            game.hoverQuest(i);
            System.out.println("== Tooltip of quest " + (i + 1));
            game.settle(busy).forEach(line -> System.out.println(line.getString()));
            SimpleToast.SHOWN.forEach(toast -> System.out.println("== Toast: " + toast));
            SimpleToast.SHOWN.clear();
        }
        game.stop();
        System.exit(0);
    }
}
