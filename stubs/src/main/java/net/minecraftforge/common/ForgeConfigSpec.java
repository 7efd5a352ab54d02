// Stand-in for Forge 47 (Minecraft Forge 1.20.1) (net.minecraftforge.common.ForgeConfigSpec): typed config values read from a TOML file with night-config.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.io.ParsingException;
import com.electronwill.nightconfig.toml.TomlParser;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import net.minecraftforge.fml.config.IConfigSpec;

public class ForgeConfigSpec implements IConfigSpec<ForgeConfigSpec> {
    private final List<ConfigValue<?>> values;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    /** Host: every value back to its default, then each value found in the file (if it exists), corrected as Forge does. */
    public void load(Path tomlFile) {
        values.forEach(ConfigValue::reset);
        if (!Files.exists(tomlFile)) return;
        Config config;
        try (Reader reader = Files.newBufferedReader(tomlFile)) {
            config = new TomlParser().parse(reader);
        } catch (IOException | ParsingException e) {
            throw new IllegalStateException("Cannot read config " + tomlFile + ": " + e.getMessage(), e);
        }
        for (ConfigValue<?> value : values) value.read(config.get(value.path));
    }

    public static class Builder {
        private final List<String> section = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();

        /**
         * The comment lines are dropped here; Forge stores them and writes them into the file.
         */
        public Builder comment(String... lines) {
            return this;
        }

        public Builder push(String name) {
            section.addAll(Arrays.asList(name.split("\\.")));
            return this;
        }

        public Builder pop() {
            if (section.isEmpty()) throw new IllegalStateException("pop() without push()");
            section.remove(section.size() - 1);
            return this;
        }

        public BooleanValue define(String name, boolean def) {
            return add(new BooleanValue(path(name), def));
        }

        public IntValue defineInRange(String name, int def, int min, int max) {
            return add(new IntValue(path(name), def, min, max));
        }

        public DoubleValue defineInRange(String name, double def, double min, double max) {
            return add(new DoubleValue(path(name), def, min, max));
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(values);
        }

        private List<String> path(String name) {
            List<String> path = new ArrayList<>(section);
            path.add(name);
            return List.copyOf(path);
        }

        private <V extends ConfigValue<?>> V add(V v) {
            values.add(v);
            return v;
        }
    }

    public static class ConfigValue<T> {
        private final List<String> path;
        private final T def;
        private T value;

        ConfigValue(List<String> path, T def) {
            this.path = path;
            this.def = def;
            this.value = def;
        }

        /**
         * Gives the default before any load; Forge throws IllegalStateException while no config is
         * loaded.
         */
        public T get() {
            return value;
        }

        /**
         * Changes only this object's value; Forge sets it in the loaded config, from which it can
         * be saved.
         */
        public void set(T value) {
            this.value = value;
        }

        void reset() {
            value = def;
        }

        void read(Object raw) {
            T v = raw == null ? null : convert(raw);
            if (v != null) value = v;
        }

        /** The file's value as T, or null (default) if it has the wrong type; numbers out of range are clamped. */
        T convert(Object raw) {
            return null;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean def) {
            super(path, def);
        }

        @Override
        Boolean convert(Object raw) {
            return raw instanceof Boolean b ? b : null;
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min, max;

        IntValue(List<String> path, int def, int min, int max) {
            super(path, def);
            this.min = min;
            this.max = max;
        }

        @Override
        Integer convert(Object raw) {
            if (!(raw instanceof Number n)) return null;
            double v = n.doubleValue();
            return v < min ? min : v > max ? max : n.intValue();
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min, max;

        DoubleValue(List<String> path, double def, double min, double max) {
            super(path, def);
            this.min = min;
            this.max = max;
        }

        @Override
        Double convert(Object raw) {
            if (!(raw instanceof Number n)) return null;
            double v = n.doubleValue();
            return v < min ? min : v > max ? max : v;
        }
    }
}
