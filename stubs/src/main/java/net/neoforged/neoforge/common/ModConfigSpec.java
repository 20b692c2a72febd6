// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.DoubleSupplier;
import java.util.function.IntSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * A config spec: its values under their dotted paths (sections from push/pop), with their defaults,
 * ranges and comments. Loading takes the values from a config file's contents; set changes them in memory.
 */
public class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;
    private boolean loaded;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = values;
        this.sectionComments = sectionComments;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * The loader's config step: each value is taken from the config under its path; one that is
     * absent, of the wrong type or out of range is corrected to its default there. The comments
     * are put beside their entries. Returns whether anything was corrected.
     */
    public boolean load(CommentedConfig config) {
        boolean corrected = false;
        for (ConfigValue<?> value : values) {
            Object raw = config.get(value.getPath());
            if (!value.validator.test(raw)) {
                raw = value.getDefault();
                config.set(value.getPath(), raw);
                corrected = true;
            }
            value.load(raw);
            if (value.comment != null) {
                config.setComment(value.getPath(), value.comment);
            }
        }
        sectionComments.forEach(config::setComment);
        loaded = true;
        return corrected;
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        /** The comment for the next value or section. */
        private String comment;

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public Builder comment(String... comment) {
            return comment(String.join("\n", comment));
        }

        /**
         * The key is ignored in this stub; NeoForge's Builder keeps it as the translation key of
         * the next value or section, which labels that entry in the config screen.
         */
        public Builder translation(String key) {
            return this;
        }

        public Builder push(String name) {
            path.add(name);
            if (comment != null) {
                sectionComments.put(List.copyOf(path), comment);
                comment = null;
            }
            return this;
        }

        public Builder pop() {
            if (path.isEmpty()) {
                throw new IllegalArgumentException("Attempted to pop past the root of the config");
            }
            path.remove(path.size() - 1);
            return this;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            value.comment = comment;
            comment = null;
            values.add(value);
            return value;
        }

        private List<String> pathOf(String name) {
            List<String> p = new ArrayList<>(path);
            p.add(name);
            return List.copyOf(p);
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(pathOf(name), defaultValue));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            if (defaultValue < min || defaultValue > max) {
                throw new IllegalArgumentException("Default of " + name + " is out of range");
            }
            return add(new IntValue(pathOf(name), defaultValue, min, max));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            if (defaultValue < min || defaultValue > max) {
                throw new IllegalArgumentException("Default of " + name + " is out of range");
            }
            return add(new DoubleValue(pathOf(name), defaultValue, min, max));
        }

        public ModConfigSpec build() {
            if (!path.isEmpty()) {
                throw new IllegalStateException("Config built with unpopped path " + path);
            }
            return new ModConfigSpec(List.copyOf(values), Map.copyOf(sectionComments));
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        /** Whether a value read from the file is of the right type and in range. */
        private final Predicate<Object> validator;
        String comment;
        private T value;

        ConfigValue(List<String> path, T defaultValue, Predicate<Object> validator) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.validator = validator;
            this.value = defaultValue;
        }

        public List<String> getPath() {
            return path;
        }

        @Override
        public T get() {
            // In this stub a value read before load gives its default; NeoForge's ConfigValue.get
            // throws an IllegalStateException until the config has loaded.
            return value;
        }

        public T getDefault() {
            return defaultValue;
        }

        public void set(T value) {
            // Only the in-memory value changes in this stub; NeoForge's set also writes the new
            // value into the loaded config.
            this.value = value;
        }

        @SuppressWarnings("unchecked")
        void load(Object raw) {
            this.value = (T) raw;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> implements BooleanSupplier {
        BooleanValue(List<String> path, boolean defaultValue) {
            super(path, defaultValue, raw -> raw instanceof Boolean);
        }

        @Override
        public boolean getAsBoolean() {
            return get();
        }
    }

    public static class IntValue extends ConfigValue<Integer> implements IntSupplier {
        IntValue(List<String> path, int defaultValue, int min, int max) {
            super(path, defaultValue, raw -> raw instanceof Integer i && i >= min && i <= max);
        }

        @Override
        public int getAsInt() {
            return get();
        }
    }

    public static class DoubleValue extends ConfigValue<Double> implements DoubleSupplier {
        DoubleValue(List<String> path, double defaultValue, double min, double max) {
            super(path, defaultValue, raw -> raw instanceof Double d && d >= min && d <= max);
        }

        @Override
        public double getAsDouble() {
            return get();
        }
    }
}
