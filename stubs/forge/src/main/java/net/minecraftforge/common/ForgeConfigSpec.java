// Stand-in for Forge's ForgeConfigSpec: values read their default until a config file is set.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraftforge.fml.config.IConfigSpec;

public class ForgeConfigSpec implements IConfigSpec<ForgeConfigSpec> {
    private final List<ConfigValue<?>> values;
    private volatile CommentedConfig config;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
        values.forEach(value -> value.spec = this);
    }

    @Override
    public void setConfig(CommentedConfig config) {
        this.config = config;
    }

    @Override
    public int correct(CommentedConfig config) {
        int fixed = 0;
        for (ConfigValue<?> value : values) {
            if (!value.accepts(config.get(value.path))) {
                config.set(value.path, value.defaultValue);
                fixed++;
            }
            if (value.comment != null) config.setComment(value.path, value.comment);
        }
        return fixed;
    }

    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        public Builder push(String path) {
            currentPath.add(path);
            return this;
        }

        public Builder pop() {
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        public Builder comment(String... comment) {
            this.comment = String.join("\n", comment);
            return this;
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            return add(new ConfigValue<>(this, path, defaultValue));
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(this, path, defaultValue));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            String range = "Range: " + min + " ~ " + max;
            comment = comment == null ? range : comment + "\n" + range;
            return add(new IntValue(this, path, defaultValue, min, max));
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = null;
            return value;
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(values);
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        final List<String> path;
        final T defaultValue;
        final String comment;
        ForgeConfigSpec spec;

        ConfigValue(Builder builder, String path, T defaultValue) {
            this.path = new ArrayList<>(builder.currentPath);
            this.path.add(path);
            this.defaultValue = defaultValue;
            this.comment = builder.comment;
        }

        boolean accepts(Object value) {
            return defaultValue.getClass().isInstance(value);
        }

        @Override
        public T get() {
            // Before setConfig this stub returns the default, whereas Forge throws
            // IllegalStateException when a value is read before its config is loaded.
            CommentedConfig loaded = spec.config;
            return loaded == null ? defaultValue : loaded.get(path);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(Builder builder, String path, boolean defaultValue) {
            super(builder, path, defaultValue);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(Builder builder, String path, int defaultValue, int min, int max) {
            super(builder, path, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        boolean accepts(Object value) {
            return value instanceof Integer i && i >= min && i <= max;
        }
    }
}
