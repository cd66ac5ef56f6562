// Stand-in for Forge's config spec, not the real class: values defined under pushed sections,
// read from and written to a TOML file through night-config, as Forge does.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;

import java.util.ArrayList;
import java.util.List;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private CommentedFileConfig config;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    /** Loads the file, adds each missing value with its default and comment, and writes it back. */
    public void setConfig(CommentedFileConfig config) {
        this.config = config;
        config.load();
        for (ConfigValue<?> value : values) {
            // Forge also replaces values of the wrong type and drops unknown entries, but this
            // stub only fills in missing ones.
            if (!config.contains(value.path)) config.set(value.path, value.defaultValue);
            config.setComment(value.path, value.comment);
        }
        save();
    }

    public void save() {
        config.save();
    }

    public static class Builder {
        private final List<String> section = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        public Builder push(String name) {
            section.add(name);
            return this;
        }

        public Builder pop() {
            section.remove(section.size() - 1);
            return this;
        }

        public Builder comment(String... lines) {
            comment = " " + String.join("\n ", lines);
            return this;
        }

        public <T> ConfigValue<T> define(String name, T defaultValue) {
            List<String> path = new ArrayList<>(section);
            path.add(name);
            ConfigValue<T> value = new ConfigValue<>(path, defaultValue, comment);
            comment = null;
            values.add(value);
            return value;
        }

        public ForgeConfigSpec build() {
            ForgeConfigSpec spec = new ForgeConfigSpec(values);
            values.forEach(value -> value.spec = spec);
            return spec;
        }
    }

    public static class ConfigValue<T> {
        private final List<String> path;
        private final T defaultValue;
        private final String comment;
        private ForgeConfigSpec spec;

        ConfigValue(List<String> path, T defaultValue, String comment) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
        }

        public T get() {
            // Before setConfig, this throws NullPointerException, where Forge throws
            // IllegalStateException; each call reads the file's value afresh, where Forge caches
            // it.
            return spec.config.getOrElse(path, defaultValue);
        }

        public void set(T value) {
            spec.config.set(path, value);
        }
    }
}
