package com.weltatix.primitivecraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weltatix.primitivecraft.world.r12u.strata.ModR12uStrata;
import com.weltatix.primitivecraft.world.r12u.strata.StrataGen;
import com.weltatix.primitivecraft.world.r14.forest.HazardAvoidance;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.dimension.BuiltinDimensionTypes;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.minecraft.world.level.pathfinder.PathType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The mod logic its mixins call (jobs.md row 32), which the stand-in does not apply: reached here directly, with the mod
 * loaded and its server made in this process as the start does. The navigation region's accessor is left out: it is only
 * a field read that the host's mixin adds.
 */
class MixinHooksTest {

    private static MinecraftServer server;

    @BeforeAll
    static void loadTheMod() {
        // Set before anything logs, as log4j picks its context factory once, on first use; the
        // simple factory needs no configuration file.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        // The loader's phases run in this order, and only then is the server made and its starting
        // event fired with it, so the mod's content and server hooks are in place before any test.
        ModLoader.construct(Dist.DEDICATED_SERVER);
        ModLoader.registerAll();
        ModLoader.commonSetup();
        server = new MinecraftServer();
        ModLoader.serverStarting(server);
    }

    /** WalkNodeEvaluatorMixin: a tagged hazard is a damaging path type, the ground beside it keeps its own; so is a rooted plant's zone. */
    @Test
    void aForestHazardIsDamagingToThePathfinder() {
        ServerLevel level = server.overworld();
        BlockPos web = new BlockPos(3, 64, 3);
        // The web is the mod's block, found by its id; it is there only because the mod was
        // registered above.
        level.setBlockAndUpdate(web, BuiltInRegistries.BLOCK.getValue(Identifier.parse("primitivecraft:orb_web")).defaultBlockState());
        assertEquals(PathType.DAMAGING, HazardAvoidance.pathType(level, web));
        assertNull(HazardAvoidance.pathType(level, web.east()));
        // A snapjaw's zone (reach 1.5) in a loaded chunk (no player here keeps one): its anchor is core, the open cell
        // diagonal to it ring.
        BlockPos anchor = new BlockPos(10, 64, 10);
        // The anchor at x 10, z 10 lies in chunk 0 0 (10 >> 4 is 0), the one forced here.
        level.setChunkForced(0, 0, true);
        BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse("primitivecraft:snapjaw")).spawn(level, anchor, EntitySpawnReason.COMMAND);
        assertEquals(PathType.DAMAGING, HazardAvoidance.pathType(level, anchor), "the anchor");
        // The diagonal cell lies √2, about 1.41 blocks, from the anchor.
        assertEquals(PathType.DAMAGING_IN_NEIGHBOR, HazardAvoidance.pathType(level, anchor.offset(1, 0, 1)), "the ring");
    }

    /** NoiseBasedChunkGeneratorMixin.createFluidPicker: the deep preset, with its seals, has its lava sea ten blocks over its bottom. */
    @Test
    void aDeepPresetGetsItsLavaSeaOverTheBottomAndOthersTheVanillaLine() {
        NoiseGeneratorSettings vanilla = server.registryAccess().lookupOrThrow(Registries.NOISE_SETTINGS)
                .getOrThrow(NoiseGeneratorSettings.OVERWORLD).value();
        // The cast holds only while the normal preset's overworld keeps a noise-based generator.
        NoiseGeneratorSettings deep = ((NoiseBasedChunkGenerator) overworld().generator()).generatorSettings().value();
        assertTrue(StrataGen.deep(deep));
        // Each preset is probed one block on each side of its line: lava at the lower y, water one
        // block up.
        assertEquals(Blocks.LAVA.defaultBlockState(), StrataGen.fluidPicker(deep).computeFluid(0, -183, 0).at(-183));
        assertEquals(Blocks.WATER.defaultBlockState(), StrataGen.fluidPicker(deep).computeFluid(0, -182, 0).at(-182));
        assertFalse(StrataGen.deep(vanilla));
        assertEquals(Blocks.LAVA.defaultBlockState(), StrataGen.fluidPicker(vanilla).computeFluid(0, -55, 0).at(-55));
        assertEquals(Blocks.WATER.defaultBlockState(), StrataGen.fluidPicker(vanilla).computeFluid(0, -54, 0).at(-54));
    }

    /** NoiseBasedChunkGeneratorMixin.applyCarvers: carved air in the seals' cores is closed again, and only there. */
    @Test
    void carvedAirInTheSealsIsClosedAndTheRestLeftOpen() {
        LevelStem overworld = overworld();
        // A minimum y of -192 and a height of 512 give rows -192 to 319, the range the loop below
        // marks.
        ProtoChunk chunk = new ProtoChunk(new ChunkPos(0, 0), LevelHeightAccessor.create(-192, 512),
                server.registryAccess().lookupOrThrow(Registries.BIOME).getOrThrow(Biomes.PLAINS));
        // The whole chunk carved out, as if every block had been cut away.
        for (int y = -192; y < 320; y++) {
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    chunk.getOrCreateCarvingMask().set(x, y, z);
                }
            }
        }
        // The count returned is the number of carved cells filled back in.
        int closed = StrataGen.repairSeals(overworld.generator(), chunk);
        // Two seals, each up to 13 blocks thick in every column of the chunk.
        assertTrue(closed > 2 * 256 * 10 && closed <= 2 * 256 * 13, "closed " + closed);
        // The chunk holds no blocks, so y 200, away from the seals, must stay air.
        assertTrue(chunk.getBlockState(new BlockPos(0, 200, 0)).isAir());
    }

    /** WorldDimensionsMixin: the deep Ice Age overworld counts as stable; one of the vanilla type, or with another biome source, does not. */
    @Test
    void theDeepIceAgeOverworldIsStable() {
        LevelStem deep = overworld();
        assertTrue(ModR12uStrata.stableDeepOverworld(deep));
        // The same generator under the vanilla overworld type: only the type differs.
        LevelStem vanillaType = new LevelStem(server.registryAccess().lookupOrThrow(Registries.DIMENSION_TYPE)
                .getOrThrow(BuiltinDimensionTypes.OVERWORLD), deep.generator());
        assertFalse(ModR12uStrata.stableDeepOverworld(vanillaType));
        // The same type and noise settings over a fixed plains source: only the biome source
        // differs.
        LevelStem plainsSource = new LevelStem(deep.type(), new NoiseBasedChunkGenerator(new FixedBiomeSource(server.registryAccess()
                .lookupOrThrow(Registries.BIOME).getOrThrow(Biomes.PLAINS)), ((NoiseBasedChunkGenerator) deep.generator()).generatorSettings()));
        assertFalse(ModR12uStrata.stableDeepOverworld(plainsSource), "the deep type over a plains source");
    }

    /** The overworld of the normal world preset, which the mod makes the deep Ice Age world. */
    private static LevelStem overworld() {
        // Throws when the normal preset has no overworld stem.
        return server.registryAccess().lookupOrThrow(Registries.WORLD_PRESET).getOrThrow(WorldPresets.NORMAL).value().overworld().orElseThrow();
    }
}
