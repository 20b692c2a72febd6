package com.weltatix.primitivecraft.world.r10.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.conditions.ICondition;

/**
 * Config toggles, grouped into lanes; each lane registers its own common config file.
 * Two call shapes:
 * <ul>
 *   <li><b>Datapacks</b> evaluate {@link #enabled} per conditional entry, through the {@link Enabled}
 *       condition.
 *   <li><b>{@code BooleanSupplier}</b> handles from {@link Lane#flag} are for code call sites. They read
 *       the live toml value once the config is loaded, the default otherwise.
 * </ul>
 */
public final class R10Config {
    private static final Map<String, Lane> LANES = new LinkedHashMap<>();

    /** One lane's toggle file, created on first request. */
    public static synchronized Lane lane(String name) {
        // Same name always returns the same lane, so several callers can add flags to one file.
        return LANES.computeIfAbsent(name, Lane::new);
    }

    /** Reads a switch written as {@code lane.flag}; unknown lanes or flags throw. */
    public static boolean enabled(String key) {
        // Splits at the first dot: "core.atmosphere" gives lane "core" and flag "atmosphere"; a
        // key without a dot throws.
        int dot = key.indexOf('.');
        Lane lane = dot < 0 ? null : LANES.get(key.substring(0, dot));
        if (lane == null) {
            throw new IllegalArgumentException("unknown r10 switch " + key);
        }
        // Any further dots stay in the flag name.
        return lane.on(key.substring(dot + 1));
    }

    private R10Config() {
    }

    public static final class Lane {
        private final String name;
        private final ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        private final Map<String, ModConfigSpec.BooleanValue> flags = new LinkedHashMap<>();
        private ModConfigSpec spec;

        private Lane(String name) {
            this.name = name;
        }

        /**
         * Every flag defaults to true; the comment strings become toml comment lines.
         */
        public BooleanSupplier flag(String flag, String... comment) {
            if (spec != null) {
                throw new IllegalStateException("r10 lane " + name + " already registered its config");
            }
            // Redefining a flag name replaces the map entry but also defines it again in the
            // builder.
            flags.put(flag, builder.comment(comment).define(flag, true));
            // Look-up is by name at call time, so the supplier tracks the live value once loaded.
            return () -> on(flag); // deferred: spec is null until register()
        }

        /** Live value once the config is loaded, the default otherwise. */
        public boolean on(String flag) {
            ModConfigSpec.BooleanValue value = flags.get(flag);
            if (value == null) {
                throw new IllegalArgumentException("unknown r10 switch " + name + "." + flag);
            }
            // Before the spec is built or the file is read, the default is returned rather than
            // touching an unloaded value.
            return spec != null && spec.isLoaded() ? value.getAsBoolean() : value.getDefault();
        }

        public void register() {
            // Builds the spec once; after this, flag() refuses new entries because the spec is
            // fixed.
            spec = builder.build();
            ModLoadingContext.get().getActiveContainer()
                    .registerConfig(ModConfig.Type.COMMON, spec, "primitivecraft-r10-" + name + ".toml");
        }
    }

    /** Mod-conditional recipe/datapack entries: one condition type for every lane. */
    public record Enabled(String key) implements ICondition {
        /**
         * Serialized as a single field, e.g. {"switch": "core.atmosphere"}.
         */
        public static final MapCodec<Enabled> CODEC =
                Codec.STRING.fieldOf("switch").xmap(Enabled::new, Enabled::key);

        @Override
        public boolean test(IContext context) {
            // An unknown switch throws here rather than returning false.
            return R10Config.enabled(key);
        }

        @Override
        public MapCodec<? extends ICondition> codec() {
            return CODEC;
        }
    }
}
