package com.weltatix.primitivecraft.world.r10.drylands;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * A sheltered gorge carved into high dry ground. A walking stamp follows a meandering
 * centreline, cutting a gorge whose walls flare out toward the rim, and the floor is
 * dressed with soil, small pools, hanging vines, Wollemi pines and ferns.
 */
public class WollemiGorgeFeature extends Feature<NoneFeatureConfiguration> {

    static final ResourceKey<ConfiguredFeature<?, ?>> WOLLEMI = ResourceKey.create(Registries.CONFIGURED_FEATURE,
            PrimitiveCraft.id("wollemi"));
    static final ResourceKey<ConfiguredFeature<?, ?>> FERNS = ResourceKey.create(Registries.CONFIGURED_FEATURE,
            PrimitiveCraft.id("badlands_gorge_ferns"));

    public WollemiGorgeFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        if (!ModR10Drylands.WOLLEMI_GORGES.getAsBoolean()) return false;
        BlockPos origin = ctx.origin();
        if (DrylandsGen.surfaceStructure(ctx.level(), origin.getX() >> 4, origin.getZ() >> 4)) {
            return false;
        }
        return gorge(ctx.level(), ctx.chunkGenerator(), origin, ctx.random());
    }

    /** One centreline step: position, floor height and half-width at that point. */
    private record Step(double x, double z, int floor, double half) {}

    /**
     * Carves at most one gorge starting at {@code origin}. Returns {@code false} when the
     * start is wet, too low or not dry ground, when the walk is too short, or when no
     * floor was laid.
     */
    public static boolean gorge(WorldGenLevel level, ChunkGenerator generator, BlockPos origin, RandomSource random) {
        // The start must be dry, at least 10 blocks above sea level, and topped by dry ground.
        if (DrylandsGen.wet(level, origin.getX(), origin.getZ())) return false;
        int sea = level.getSeaLevel();
        int surface = DrylandsGen.ground(level, origin.getX(), origin.getZ());
        if (surface < sea + 10) return false;
        if (!DrylandsGen.dryGround(level.getBlockState(new BlockPos(origin.getX(), surface, origin.getZ())))) {
            return false;
        }

        // ---- The march: one heading with slow meanders for the gorge's whole run. ----
        double heading = random.nextDouble() * Math.PI * 2;
        double meander = (random.nextDouble() - 0.5) * 0.25;
        // The walk takes up to 22 to 39 steps, and the gorge is cut 7 to 12 blocks deep below
        // local ground.
        int length = 22 + random.nextInt(18);
        int maxDepth = 7 + random.nextInt(6);

        double x = origin.getX() + 0.5;
        double z = origin.getZ() + 0.5;
        int floor = surface - maxDepth;
        List<Step> steps = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            int bx = (int) Math.floor(x), bz = (int) Math.floor(z);
            // Half-width breathes with a sine along the run, plus a little per-step jitter.
            double half = 2.0 + Math.sin(i * 0.31 + heading * 3) * 1.4 * 0.5
                    + random.nextDouble() * 0.7;
            // The walk stops before any column within 7 blocks of the step would be outside the
            // reach the level allows writes to, since the carve reaches at most half plus 3.5,
            // about 6.7.
            if (!DrylandsGen.inReach(level, bx - 7, bz - 7)
                    || !DrylandsGen.inReach(level, bx + 7, bz + 7)) break;
            if (DrylandsGen.wet(level, bx, bz)) break; // never breach flooded country
            int ground = DrylandsGen.ground(level, bx, bz);
            // The floor never rises along the run and never drops below sea + 2.
            floor = Math.max(sea + 2, Math.min(floor, ground - maxDepth + (i % 7 == 6 ? 1 : 0)));
            // Fewer than 4 blocks between ground and floor means the gorge has run out, and the
            // walk ends.
            if (ground - floor < 4) break; // too shallow to keep carving
            steps.add(new Step(x, z, floor, half));
            heading += meander + (random.nextDouble() - 0.5) * 0.5;
            x += Math.cos(heading);
            z += Math.sin(heading);
        }
        // Walks shorter than 12 steps are rejected before any block changes.
        if (steps.size() < 12) return false;

        // ---- Excavation: one sweep per footprint cell, sampling the nearest step ----
        int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE;
        int minZ = Integer.MAX_VALUE, maxZ = Integer.MIN_VALUE;
        for (Step s : steps) {
            // The bounding box pads each step by 6 blocks, enough to hold half plus 3.5 with the
            // flare.
            minX = Math.min(minX, (int) Math.floor(s.x() - 6));
            maxX = Math.max(maxX, (int) Math.ceil(s.x() + 6));
            minZ = Math.min(minZ, (int) Math.floor(s.z() - 6));
            maxZ = Math.max(maxZ, (int) Math.ceil(s.z() + 6));
        }
        DrylandsGen.Noises noise = DrylandsGen.noises(level.getSeed());
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        List<BlockPos> floorCells = new ArrayList<>();

        for (int cx = minX; cx <= maxX; cx++) {
            for (int cz = minZ; cz <= maxZ; cz++) {
                if (!DrylandsGen.inReach(level, cx, cz)) continue;
                // The nearest step decides both the floor height and the width.
                Step nearest = null;
                double nearDist = Double.MAX_VALUE;
                for (Step s : steps) {
                    double d = Math.hypot(cx + 0.5 - s.x(), cz + 0.5 - s.z());
                    if (d < nearDist) { nearDist = d; nearest = s; }
                }
                // Cells more than 3.5 blocks beyond the nearest step's half-width are skipped
                // entirely.
                if (nearest == null || nearDist > nearest.half() + 3.5) continue;

                int ground = DrylandsGen.ground(level, cx, cz);
                // The cut widens with height above the floor, so the walls flare out
                // toward the rim.
                int bellyFloor = nearest.floor();
                boolean cut = false;
                for (int y = ground; y > bellyFloor; y--) {
                    // Walls are vertical for the lowest 3 blocks, then widen by 0.22 per block; 10
                    // blocks above the floor, the allowed width is half plus 1.54.
                    double allowed = nearest.half() + Math.max(0, y - bellyFloor - 3) * 0.22;
                    // Fluid blocks are left standing, so the cut never drains or breaches water.
                    if (nearDist <= allowed && level.getBlockState(m.set(cx, y, cz)).getFluidState().isEmpty()) {
                        level.setBlock(m, Blocks.AIR.defaultBlockState(), 2);
                        cut = true;
                    }
                }
                // Only the core within half-width becomes floor; ground below the floor is left
                // alone.
                if (nearDist <= nearest.half() && ground >= bellyFloor) {
                    // Floor: soil picked from the detail noise, with dirt beneath.
                    double d = noise.detail(cx, cz);
                    BlockState surfaceState = d < 0.38 ? Blocks.GRASS_BLOCK.defaultBlockState()
                            : d < 0.54 ? Blocks.MOSS_BLOCK.defaultBlockState()
                            : d < 0.68 ? Blocks.ROOTED_DIRT.defaultBlockState()
                            : d < 0.82 ? Blocks.COARSE_DIRT.defaultBlockState()
                            : Blocks.PODZOL.defaultBlockState();
                    level.setBlock(m.set(cx, bellyFloor, cz), surfaceState, 2);
                    for (int y = bellyFloor - 1; y >= bellyFloor - 2; y--) {
                        BlockState state = level.getBlockState(m.set(cx, y, cz));
                        if (!state.isAir() && state.getFluidState().isEmpty()) {
                            level.setBlock(m, Blocks.DIRT.defaultBlockState(), 2);
                        }
                    }
                    floorCells.add(new BlockPos(cx, bellyFloor, cz));
                } else if (cut) {
                    // On the walls, re-top exposed terracotta or sand with coarse dirt.
                    BlockState top = level.getBlockState(m.set(cx, DrylandsGen.ground(level, cx, cz), cz));
                    if (top.is(BlockTags.TERRACOTTA) || top.is(BlockTags.SAND)) {
                        level.setBlock(m, Blocks.COARSE_DIRT.defaultBlockState(), 2);
                    }
                }
            }
        }
        if (floorCells.isEmpty()) return false;

        // ---- Pools: water at every few steps where the surrounding blocks hold it ----
        for (int i = 4; i < steps.size() - 2; i += 9 + random.nextInt(5)) {
            Step s = steps.get(i);
            BlockPos c = new BlockPos((int) Math.floor(s.x()), s.floor(), (int) Math.floor(s.z()));
            if (contained(level, c)) level.setBlock(c, Blocks.WATER.defaultBlockState(), 2);
        }

        // ---- Hanging vines: on some floor cells, a short run on the first sturdy wall ----
        for (BlockPos c : floorCells) {
            if (random.nextFloat() > 0.18F) continue;
            for (Direction side : Direction.Plane.HORIZONTAL) {
                BlockPos wall = c.relative(side).above(2);
                // Vines need air two blocks above the floor and a sturdy wall face; each run stops
                // at the first gap.
                if (!level.getBlockState(c.above(2)).isAir()
                        || !level.getBlockState(wall).isFaceSturdy(level, wall, side.getOpposite())) continue;
                BlockState vine = Blocks.VINE.defaultBlockState()
                        .setValue(VineBlock.getPropertyForFace(side), true);
                int len = 1 + random.nextInt(4);
                for (int k = 0; k < len; k++) {
                    BlockPos at = c.above(2 + k);
                    if (!level.getBlockState(at).isAir()
                            || !level.getBlockState(at.relative(side))
                                .isFaceSturdy(level, at.relative(side), side.getOpposite())) break;
                    level.setBlock(at, vine, 2);
                }
                break; // one wall per spot
            }
        }

        // ---- Flora: Wollemi pines along the centreline, ferns on the floor ---------
        Registry<ConfiguredFeature<?, ?>> registry = level.registryAccess()
                .lookupOrThrow(Registries.CONFIGURED_FEATURE);
        Optional<Holder.Reference<ConfiguredFeature<?, ?>>> wollemi = registry.get(WOLLEMI);
        Optional<Holder.Reference<ConfiguredFeature<?, ?>>> ferns = registry.get(FERNS);
        int pines = 2 + random.nextInt(3);
        // A missing configured feature in the registry silently skips pines or ferns.
        for (int i = 0; i < pines && wollemi.isPresent(); i++) {
            // Pines are placed at steps 2 through size minus 3; a size of at least 12 keeps the
            // bound positive.
            Step s = steps.get(2 + random.nextInt(steps.size() - 4));
            BlockPos c = new BlockPos((int) Math.floor(s.x()), s.floor() + 1, (int) Math.floor(s.z()));
            if (level.getBlockState(c.below()).is(BlockTags.SUPPORTS_VEGETATION)
                    && level.getBlockState(c).isAir()) {
                wollemi.get().value().place(level, generator, random, c);
            }
        }
        for (int i = 0; i < 10 && ferns.isPresent(); i++) {
            // Fern positions are drawn with replacement, so spots may repeat; floorCells is
            // non-empty here.
            BlockPos c = floorCells.get(random.nextInt(floorCells.size())).above();
            if (level.getBlockState(c).isAir() && Blocks.FERN.defaultBlockState().canSurvive(level, c)) {
                ferns.get().value().place(level, generator, random, c);
            }
        }
        return true;
    }

    /** Whether the block below and all four horizontal neighbours of {@code c} are solid. */
    private static boolean contained(WorldGenLevel level, BlockPos c) {
        if (!level.getBlockState(c.below()).isSolid()) return false;
        for (Direction side : Direction.Plane.HORIZONTAL) {
            BlockState state = level.getBlockState(c.relative(side));
            if (!state.isSolid()) return false;
        }
        return true;
    }
}
