package com.weltatix.primitivecraft.world.r12u.strata;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.world.IceAgeBiomeSource;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.levelgen.heightproviders.HeightProviderType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registration and wiring for the Strata generation: the seal density function, the layer height
 * provider, the descent and trail features and the draught block.
 */
public final class ModR12uStrata {

    /** The deep ice-age dimension type. */
    public static final ResourceKey<DimensionType> DEEP_TYPE =
            ResourceKey.create(Registries.DIMENSION_TYPE, PrimitiveCraft.id("ice_age_deep"));

    /**
     * The tag id differs from the constant's name; whatever looks up this tag must use
     * strata_openings.
     */
    public static final TagKey<Block> DRAUGHT_TAG = TagKey.create(Registries.BLOCK, PrimitiveCraft.id("strata_openings"));

    public static final DeferredRegister<MapCodec<? extends DensityFunction>> DENSITY_FUNCTION_TYPES =
            DeferredRegister.create(Registries.DENSITY_FUNCTION_TYPE, "primitivecraft");
    public static final DeferredRegister<HeightProviderType<?>> HEIGHT_PROVIDER_TYPES =
            DeferredRegister.create(Registries.HEIGHT_PROVIDER_TYPE, "primitivecraft");
    public static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(Registries.FEATURE, "primitivecraft");

    public static final DeferredHolder<MapCodec<? extends DensityFunction>, MapCodec<StrataSeal>> SEAL =
            DENSITY_FUNCTION_TYPES.register("strata_seal", () -> StrataSeal.DATA_CODEC);

    /** Heights bound to a {@code Strata.Layer}. */
    public static final DeferredHolder<HeightProviderType<?>, HeightProviderType<LayerHeight>> LAYER_HEIGHT =
            HEIGHT_PROVIDER_TYPES.register("layer", () -> LayerHeight.TYPE);

    /** Stairs, lights, pools and draughts of the strata openings. */
    public static final DeferredHolder<Feature<?>, DescentFeature> DESCENT =
            FEATURES.register("strata_descent", () -> new DescentFeature(NoneFeatureConfiguration.CODEC));

    public static final DeferredHolder<Feature<?>, TrailFeature> TRAIL =
            FEATURES.register("strata_trail", () -> new TrailFeature(NoneFeatureConfiguration.CODEC));

    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("primitivecraft");

    /** A replaceable, collisionless air block without loot that marks a draught. */
    public static final DeferredBlock<StrataDraughtBlock> DRAUGHT = BLOCKS.registerBlock(
            "strata_draught", StrataDraughtBlock::new,
            p -> p.replaceable().noCollision().noLootTable().air());

    private ModR12uStrata() {
    }

    /** Registers the deferred registers and game tests on the mod bus, and the strata command. */
    public static void register(IEventBus modBus) {
        // The config is registered before the registers, so it exists by the time any registered
        // feature reads it.
        StrataConfig.register();
        DENSITY_FUNCTION_TYPES.register(modBus);
        HEIGHT_PROVIDER_TYPES.register(modBus);
        FEATURES.register(modBus);
        BLOCKS.register(modBus);
        // Test setup runs before the listener that registers the tests is added.
        StrataGameTests.bootstrap();
        modBus.addListener(StrataGameTests::registerTests);
        NeoForge.EVENT_BUS.addListener(StrataCommand::register);
    }

    /**
     * True for a level stem of the deep ice-age dimension type whose generator uses the ice-age
     * biome source.
     */
    public static boolean stableDeepOverworld(LevelStem stem) {
        // Both must hold: the deep dimension type and an ice-age biome source in the generator.
        return stem.type().is(DEEP_TYPE) && stem.generator().getBiomeSource() instanceof IceAgeBiomeSource;
    }
}
