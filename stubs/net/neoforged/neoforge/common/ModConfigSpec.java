// Stand-in for NeoForge's ModConfigSpec: typed values kept in a TOML file, read and written with NightConfig.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.Predicate;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;

public class ModConfigSpec {

    private final List<ConfigValue<?>> values;
    private Path file;
    private String readStamp;
    private Config data;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
        values.forEach(v -> v.spec = this);
    }

    /** Reads the file, writing it with the defaults and comments first when it is missing. */
    public void load(Path file) {
        this.file = file;
        refresh();
    }

    // Reads the file again when it changed since it was read, as NeoForge's config watcher does
    private synchronized Config refresh() {
        if (file == null) throw new IllegalStateException("Cannot get config value before config is loaded.");
        try {
            if (Files.notExists(file)) writeDefaults();
            BasicFileAttributes attributes = Files.readAttributes(file, BasicFileAttributes.class);
            String stamp = attributes.lastModifiedTime() + "/" + attributes.size();
            if (!stamp.equals(readStamp)) {
                try (Reader reader = Files.newBufferedReader(file)) {
                    data = TomlFormat.instance().createParser().parse(reader);
                }
                readStamp = stamp;
            }
            return data;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void writeDefaults() throws IOException {
        CommentedConfig config = TomlFormat.newConfig(LinkedHashMap::new);
        for (ConfigValue<?> value : values) {
            config.set(value.path, value.defaultValue);
            // Only the given comment is written; NeoForge also adds range lines to the comments of
            // ranged values.
            if (value.comment != null) config.setComment(value.path, value.comment);
        }
        Files.createDirectories(file.toAbsolutePath().getParent());
        TomlFormat.instance().createWriter().write(config, file, WritingMode.REPLACE);
    }

    // ── Values ────────────────────────────────────────────────────────────────

    /** A value of the file; a missing or mistyped one takes its default. */
    public static class ConfigValue<T> {
        private ModConfigSpec spec;
        private final List<String> path;
        private final T defaultValue;
        private final String comment;

        ConfigValue(List<String> path, T defaultValue, String comment) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
        }

        public T get() {
            Object raw = spec.refresh().get(path);
            // Mistyped or out-of-range values are replaced only in what get returns and the file
            // stays as written, whereas NeoForge corrects such values and saves the file.
            return raw == null ? defaultValue : correct(raw, defaultValue);
        }

        @SuppressWarnings("unchecked")
        T correct(Object raw, T fallback) {
            return fallback.getClass().isInstance(raw) ? (T) raw : fallback;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue, String comment) { super(path, defaultValue, comment); }
    }

    /** A whole number, within its range. */
    public static class IntValue extends ConfigValue<Integer> {
        private final int min, max;

        IntValue(List<String> path, int defaultValue, int min, int max, String comment) {
            super(path, defaultValue, comment);
            this.min = min;
            this.max = max;
        }

        @Override
        Integer correct(Object raw, Integer fallback) {
            boolean whole = raw instanceof Integer || raw instanceof Long;
            long v = whole ? ((Number) raw).longValue() : 0;
            return whole && v >= min && v <= max ? (int) v : fallback;
        }
    }

    /** A number, within its range. */
    public static class DoubleValue extends ConfigValue<Double> {
        private final double min, max;

        DoubleValue(List<String> path, double defaultValue, double min, double max, String comment) {
            super(path, defaultValue, comment);
            this.min = min;
            this.max = max;
        }

        @Override
        Double correct(Object raw, Double fallback) {
            double v = raw instanceof Number n ? n.doubleValue() : Double.NaN;
            return v >= min && v <= max ? v : fallback;
        }
    }

    /** A list whose elements failing the validator are dropped. */
    private static class ListValue<T> extends ConfigValue<List<? extends T>> {
        private final Predicate<Object> validator;

        ListValue(List<String> path, List<? extends T> defaultValue, Predicate<Object> validator, String comment) {
            super(path, defaultValue, comment);
            this.validator = validator;
        }

        @Override
        @SuppressWarnings("unchecked")
        List<? extends T> correct(Object raw, List<? extends T> fallback) {
            if (!(raw instanceof List<?> list)) return fallback;
            List<T> kept = new ArrayList<>();
            for (Object element : list) if (validator.test(element)) kept.add((T) element);
            return kept;
        }
    }

    // ── Builder ───────────────────────────────────────────────────────────────

    public static class Builder {
        private final List<String> sections = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        public Builder push(String section) {
            sections.add(section);
            return this;
        }

        public Builder pop() {
            sections.remove(sections.size() - 1);
            return this;
        }

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public <T> ConfigValue<T> define(String key, T defaultValue) {
            return add(new ConfigValue<>(path(key), defaultValue, comment));
        }

        public BooleanValue define(String key, boolean defaultValue) {
            return add(new BooleanValue(path(key), defaultValue, comment));
        }

        public IntValue defineInRange(String key, int defaultValue, int min, int max) {
            return add(new IntValue(path(key), defaultValue, min, max, comment));
        }

        public DoubleValue defineInRange(String key, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(key), defaultValue, min, max, comment));
        }

        public <T> ConfigValue<List<? extends T>> defineList(String key, List<? extends T> defaultValue,
                                                             Predicate<Object> elementValidator) {
            return add(new ListValue<>(path(key), defaultValue, elementValidator, comment));
        }

        public ModConfigSpec build() { return new ModConfigSpec(values); }

        private List<String> path(String key) {
            List<String> path = new ArrayList<>(sections);
            path.add(key);
            return path;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = null;
            return value;
        }
    }
}
