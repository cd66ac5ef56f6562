// Stand-in for the host game's language manager, not the real class: the selected language comes
// from the game folder's options.txt ("lang:pl_pl"), en_us without one; translation keys resolve
// through the lang files of the loaded mods.
package net.minecraft.client.resources.language;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class LanguageManager {
    private static final Map<String, LanguageInfo> LANGUAGES = Map.of(
            "en_us", new LanguageInfo("English"),
            "pl_pl", new LanguageInfo("Polski"),
            "de_de", new LanguageInfo("Deutsch"),
            "fr_fr", new LanguageInfo("Français"));

    private final Map<String, String> strings = new HashMap<>();
    private String selected = "en_us";

    public LanguageManager(File options) {
        try {
            if (options.exists()) {
                for (String line : Files.readAllLines(options.toPath())) {
                    if (line.startsWith("lang:")) selected = line.substring(5).trim();
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public String m_264236_() {
        return selected;
    }

    public LanguageInfo m_118976_(String code) {
        return LANGUAGES.get(code);
    }

    public void setSelected(String code) {
        selected = code;
    }

    /** Adds the English lang file of a mod, as the game's resource reload does. */
    public void load(String modId) throws IOException {
        // Only en_us is read, where the game also layers the selected language's file on top.
        try (InputStream in = LanguageManager.class.getResourceAsStream("/assets/" + modId + "/lang/en_us.json")) {
            if (in == null) return;
            strings.putAll(new Gson().<Map<String, String>>fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), new TypeToken<Map<String, String>>() {}.getType()));
        }
    }

    public String translate(String key) {
        return strings.getOrDefault(key, key);
    }
}
