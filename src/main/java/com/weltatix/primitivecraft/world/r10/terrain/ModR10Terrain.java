package com.weltatix.primitivecraft.world.r10.terrain;

import com.mojang.serialization.MapCodec;

import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.data.worldgen.SurfaceRuleData;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.SurfaceRules;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The Ice Age world's own terrain. One registration entry point, mod bus: the
 * density-function types, the material-rule type, the landform features and the config switch.
 */
public final class ModR10Terrain {

    public static final DeferredRegister<MapCodec<? extends DensityFunction>> DENSITY_FUNCTION_TYPES =
        DeferredRegister.create(Registries.DENSITY_FUNCTION_TYPE, "primitivecraft");

    public static final DeferredRegister<MapCodec<? extends SurfaceRules.RuleSource>> MATERIAL_RULES =
        DeferredRegister.create(Registries.MATERIAL_RULE, "primitivecraft");

    // The landform features.
    public static final DeferredRegister<Feature<?>> FEATURES =
        DeferredRegister.create(Registries.FEATURE, "primitivecraft");

    public static final DeferredHolder<Feature<?>, TerrainLandforms.Pingo> PINGO =
        FEATURES.register("terrain_pingo", () -> new TerrainLandforms.Pingo(NoneFeatureConfiguration.CODEC));

    public static final DeferredHolder<Feature<?>, TerrainLandforms.Moraine> MORAINE =
        FEATURES.register("terrain_moraine", () -> new TerrainLandforms.Moraine(NoneFeatureConfiguration.CODEC));

    public static final DeferredHolder<Feature<?>, TerrainLandforms.Boulder> BOULDER =
        FEATURES.register("terrain_boulder", () -> new TerrainLandforms.Boulder(TerrainLandforms.BoulderConfig.CODEC));

    // Vanilla's overworld surface rules as a rule source the preset json can reference.
    public static final MapCodec<SurfaceRules.RuleSource> VANILLA_OVERWORLD = MapCodec.unit(SurfaceRuleData::overworld);

    static {
        // Runs at class load, so TYPES must be filled first; TerrainDensityTypes' static block
        // guarantees that.
        for (Map.Entry<String, MapCodec<? extends DensityFunction>> e : TerrainDensityTypes.TYPES.entrySet()) {
            // e::getValue defers the lookup to registration time and gives the same codec instance
            // each time.
            DENSITY_FUNCTION_TYPES.register(e.getKey(), e::getValue);
        }
        MATERIAL_RULES.register("vanilla_overworld", () -> VANILLA_OVERWORLD);
    }

    /** Called from the mod-bus chain; registers the config and hooks the deferred registers. */
    public static void register(IEventBus modBus) {
        TerrainConfig.register();
        // Set before the registers are hooked so SWITCH reads the config once presets are decoded,
        // and the system-property default no longer applies.
        TerrainDensityTypes.enabled = TerrainConfig::iceAgeTerrain;
        DENSITY_FUNCTION_TYPES.register(modBus);
        MATERIAL_RULES.register(modBus);
        FEATURES.register(modBus);
        // Game-test harness.
        TerrainGameTests.bootstrap();
        modBus.addListener(TerrainGameTests::registerTests);
    }

    private ModR10Terrain() {
    }
}
