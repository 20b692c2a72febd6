package com.weltatix.primitivecraft.world.r10.depths;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryCodecs;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

/** An overflowing terraced hot spring: stacked water basins, each rimmed by crust dams,
 *  stepping down along the steepest nearby drop. Rim blocks vary by tier when
 *  {@code rim_mats} is set; otherwise the optional {@code mat} speckles the rims.
 *  Vents sit in the top tier basin. */
public class TerraceFeature extends Feature<TerraceFeature.Config> {

    /** {@code mat} is the optional rim veneer block; absent places no veneer. */
    public record Config(BlockState crust, Optional<BlockState> mat, int vents, int minTiers,
                         int maxTiers, HolderSet<Biome> biomes,
                         List<BlockState> rimMats) implements FeatureConfiguration {
        public static final Codec<Config> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                BlockState.CODEC.fieldOf("crust").forGetter(Config::crust),
                BlockState.CODEC.optionalFieldOf("mat").forGetter(Config::mat),
                Codec.intRange(0, 4).fieldOf("vents").forGetter(Config::vents),
                Codec.intRange(2, 6).fieldOf("min_tiers").forGetter(Config::minTiers),
                Codec.intRange(2, 6).fieldOf("max_tiers").forGetter(Config::maxTiers),
                RegistryCodecs.homogeneousList(Registries.BIOME).fieldOf("biomes").forGetter(Config::biomes),
                BlockState.CODEC.listOf().optionalFieldOf("rim_mats", List.of()).forGetter(Config::rimMats)
        ).apply(instance, Config::new));

        /** Without tiered rim materials. */
        public Config(BlockState crust, Optional<BlockState> mat, int vents, int minTiers,
                      int maxTiers, HolderSet<Biome> biomes) {
            this(crust, mat, vents, minTiers, maxTiers, biomes, List.of());
        }
    }

    static final int REACH = 14;
    static final int SPACING = 3;

    public TerraceFeature(Codec<Config> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<Config> context) {
        WorldGenLevel level = context.level();
        Config c = context.config();
        Predicate<BlockPos> allowed = pos -> c.biomes().contains(level.getBiome(pos));
        int tiers = build(level, context.origin(), context.random(), c, allowed);
        if (tiers > 0) {
            R10DepthsCaptureCommand.record(c.vents() > 0 ? "terrace" : "gallery_pool",
                    context.origin().above(tiers));
        }
        return tiers > 0;
    }

    /** A cell the terrace may overwrite: air, water, coatable or own rock, bubble columns
     *  and replaceable dry blocks. */
    static boolean fillable(BlockState s) {
        return s.isAir() || s.getFluidState().is(FluidTags.WATER) || s.is(ModR10Depths.COATABLE)
                || s.is(ModR10Depths.OUR_ROCK) || s.is(net.minecraft.world.level.block.Blocks.BUBBLE_COLUMN)
                || (s.canBeReplaced() && s.getFluidState().isEmpty());
    }

    /** Solid ground the basin can sit on. */
    static boolean solid(BlockState s) {
        return CaveSurfacePlacement.solid(s);
    }

    public static int build(WorldGenLevel level, BlockPos origin, RandomSource random, Config c,
                            Predicate<BlockPos> allowed) {
        if (!level.getBlockState(origin).isAir() || !solid(level.getBlockState(origin.below()))
                || !allowed.test(origin)) {
            return 0;
        }
        // Picks a tier count in [minTiers, maxTiers], for example min 2 and max 4 gives 2, 3 or 4.
        // When maxTiers is below minTiers the bound is clamped to 1, so the count is exactly
        // minTiers.
        int tiers = c.minTiers() + random.nextInt(Math.max(1, c.maxTiers() - c.minTiers() + 1));
        // the slope the tiers march along
        Direction down = downhill(level, origin, random);
        Direction side = down.getClockWise();

        // Plan each tier's basin centre: position along the slope, lateral drift, and a
        // water level one block lower per tier; the lower half gets wider basins.
        float half = (tiers - 1) / 2.0f;
        int floorY = origin.below().getY();
        List<BlockPos> centres = new java.util.ArrayList<>();
        List<int[]> radii = new java.util.ArrayList<>();
        int drift = 0;
        for (int i = 0; i < tiers; i++) {
            // Centres are laid symmetrically about the origin along the slope. With 4 tiers, half
            // is 1.5, so along is -5 (rounded from -4.5), -2 (from -1.5), 2 (from 1.5) and 5 (from
            // 4.5). Tier 0 sits uphill and the last tier sits downhill.
            int along = Math.round((i - half) * SPACING);
            // Drift is a random walk of -1, 0 or +1 per tier, so neighbouring basins stay roughly
            // in line sideways.
            drift += random.nextInt(3) - 1;
            // Tiers in the lower half get one extra block of radius, since i * 2 >= tiers holds
            // there. With 4 tiers that is i = 2 and i = 3.
            int rx = 2 + random.nextInt(2) + (i * 2 >= tiers ? 1 : 0);
            int rz = 2 + random.nextInt(2) + (i * 2 >= tiers ? 1 : 0);
            BlockPos ci = origin.relative(down, along).relative(side, drift);
            // Tier i has its water level at floorY + tiers - i. The top tier is tiers blocks above
            // the origin's floor and each later tier is one block lower, so the last tier is one
            // above the floor.
            centres.add(new BlockPos(ci.getX(), floorY + tiers - i, ci.getZ()));
            radii.add(new int[]{rx, rz});
        }
        // Preflight: every dam and basin column stays within REACH of the origin and inside
        // the allowed biomes, with no lava or existing crust/mat nearby; each basin centre
        // is open above.
        for (int i = 0; i < tiers; i++) {
            BlockPos ci = centres.get(i);
            int[] r = radii.get(i);
            // The scan covers the basin plus one ring, because dams lie one cell outside the
            // ellipse. A column past REACH or outside the biomes makes the whole terrace fail
            // before anything is written.
            for (int dx = -r[0] - 1; dx <= r[0] + 1; dx++) {
                for (int dz = -r[1] - 1; dz <= r[1] + 1; dz++) {
                    BlockPos col = ci.offset(dx, 0, dz);
                    if (Math.abs(col.getX() - origin.getX()) > REACH
                            || Math.abs(col.getZ() - origin.getZ()) > REACH) {
                        return 0;
                    }
                    if (!allowed.test(col)) {
                        return 0;
                    }
                    // The check runs from three below to two above the water level. Existing crust
                    // or mat rejects the site, which keeps separate terraces from overlapping.
                    for (int dy = -3; dy <= 2; dy++) {
                        BlockState s = level.getBlockState(col.above(dy));
                        if (s.getFluidState().is(FluidTags.LAVA)
                                || s.is(c.crust().getBlock())
                                || (c.mat().isPresent() && s.is(c.mat().get().getBlock()))) {
                            return 0;
                        }
                    }
                }
            }
            // The centre of each basin needs two blocks of air above it. This matches the two
            // cells of headroom cleared later.
            for (int dy = 1; dy <= 2; dy++) {
                if (!level.getBlockState(ci.above(dy)).isAir()) {
                    return 0;
                }
            }
        }

        BlockState crust = c.crust();
        BlockState water = Blocks.WATER.defaultBlockState();
        java.util.Set<BlockPos> waterCells = new java.util.HashSet<>();
        // dam cells open above - the rim veneer is laid there, re-checked later
        java.util.Map<BlockPos, Integer> damTops = new java.util.LinkedHashMap<>();

        // Build from the lowest tier up: each higher basin turns any lower basin water
        // beneath it into crust.
        for (int i = tiers - 1; i >= 0; i--) {
            BlockPos ci = centres.get(i);
            int[] r = radii.get(i);
            int wy = ci.getY();
            // plan the basin cells, then build the dam ring around them before placing water
            java.util.Set<BlockPos> inner = new java.util.HashSet<>();
            // jittered ellipse edge
            for (int dx = -r[0]; dx <= r[0]; dx++) {
                for (int dz = -r[1]; dz <= r[1]; dz++) {
                    double d = (double) (dx * dx) / (r[0] * r[0]) + (double) (dz * dz) / (r[1] * r[1]);
                    // The ellipse edge gets up to 15% random slack per cell, which gives the rim a
                    // ragged outline.
                    if (d <= 1.0 + random.nextFloat() * 0.15f) {
                        inner.add(new BlockPos(ci.getX() + dx, wy, ci.getZ() + dz));
                    }
                }
            }
            java.util.Set<BlockPos> dam = new java.util.HashSet<>();
            for (BlockPos cell : inner) {
                for (int dx = -1; dx <= 1; dx++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        BlockPos n = cell.offset(dx, 0, dz);
                        if (!inner.contains(n)) {
                            dam.add(n);
                        }
                    }
                }
            }
            for (BlockPos cell : dam) {
                column(level, cell, wy, crust);
                // A dam can overwrite water from a lower tier, so that cell is dropped from the
                // water set.
                waterCells.remove(cell);
                if (level.getBlockState(cell.above()).isAir()) {
                    damTops.put(cell, i);
                }
            }
            for (BlockPos cell : inner) {
                column(level, cell.below(), wy - 1, crust); // hard floor under the basin
                level.setBlock(cell, water, 2);
                waterCells.add(cell);
                damTops.remove(cell); // a basin cell is not a veneer site
                // lower basin water beneath this basin becomes crust
                for (int dy = 1; dy <= tiers; dy++) {
                    BlockPos under = cell.below(dy);
                    if (waterCells.remove(under)) {
                        level.setBlock(under, crust, 2);
                    }
                }
                // clear two cells of headroom
                for (int dy = 1; dy <= 2; dy++) {
                    BlockPos over = cell.above(dy);
                    // Only replaceable blocks that are not air are cleared. Rock above the basin
                    // is left standing.
                    if (!level.getBlockState(over).isAir() && fillable(level.getBlockState(over))) {
                        level.setBlock(over, net.minecraft.world.level.block.Blocks.CAVE_AIR.defaultBlockState(), 2);
                    }
                }
            }
        }
        // no water without a retainer wall on every side and below
        waterCells.removeIf(pos -> !level.getFluidState(pos).is(FluidTags.WATER));
        // The loop iterates over a copy, though column() does not change waterCells. New walls may
        // stand above cells removed earlier.
        for (BlockPos cell : java.util.List.copyOf(waterCells)) {
            for (Direction d : Direction.Plane.HORIZONTAL) {
                BlockPos n = cell.relative(d);
                BlockState s = level.getBlockState(n);
                if (!waterCells.contains(n) && !solid(s)) {
                    // A wall added here is recorded as band 0, the top tier's material.
                    column(level, n, cell.getY(), crust);
                    if (level.getBlockState(n.above()).isAir()) {
                        damTops.put(n, 0);
                    }
                }
            }
            if (!solid(level.getBlockState(cell.below())) && !waterCells.contains(cell.below())) {
                column(level, cell.below(), cell.getY() - 1, crust);
            }
        }
        if (!c.rimMats().isEmpty()) {
            // ringed terraces: each open dam top gets the rim material of its tier's band,
            // the first band at the top tier
            int bands = c.rimMats().size();
            for (java.util.Map.Entry<BlockPos, Integer> e : damTops.entrySet()) {
                BlockPos over = e.getKey().above();
                // Rim blocks go only on solid dam tops with air above, never next to fluid. The
                // 85% chance leaves occasional gaps.
                if (level.getBlockState(over).isAir()
                        && solid(level.getBlockState(e.getKey()))
                        && !besideWater(level, over)
                        && random.nextFloat() < 0.85f) {
                    int band = Math.min(bands - 1,
                            e.getValue() * bands / Math.max(1, tiers));
                    level.setBlock(over, c.rimMats().get(band), 2);
                }
            }
        } else {
            // otherwise a sparse speckle of the single mat
            c.mat().ifPresent(mat -> {
                for (BlockPos cell : damTops.keySet()) {
                    BlockPos over = cell.above();
                    if (level.getBlockState(over).isAir()
                            && solid(level.getBlockState(cell))
                            && !besideWater(level, over)
                            && random.nextFloat() < 0.55f) { // a light speckle, not a moat
                        level.setBlock(over, mat, 2);
                    }
                }
            });
        }

        if (c.vents() > 0) {
            // vents sit under the top tier's basin, each topped by a rising bubble column
            BlockPos top = centres.get(0);
            java.util.List<BlockPos> pool = new java.util.ArrayList<>();
            for (BlockPos cell : waterCells) {
                // The vent pool is the water left at the top tier's level. Top cells already
                // turned to crust are excluded.
                if (cell.getY() == top.getY()) {
                    pool.add(cell);
                }
            }
            net.minecraft.world.level.block.state.BlockState vent =
                    com.weltatix.primitivecraft.registry.ModDepths.STEAM_VENT.get().defaultBlockState();
            net.minecraft.world.level.block.state.BlockState bubbles =
                    net.minecraft.world.level.block.Blocks.BUBBLE_COLUMN.defaultBlockState()
                            .setValue(net.minecraft.world.level.block.BubbleColumnBlock.DRAG_DOWN, false);
            // Each vent takes a different cell. When there are fewer cells than vents, fewer vents
            // are placed.
            for (int v = 0; v < c.vents() && !pool.isEmpty(); v++) {
                BlockPos cell = pool.remove(random.nextInt(pool.size()));
                // This overwrites the crust floor under the water. The bubble column replaces the
                // water cell, and DRAG_DOWN false makes it rise.
                level.setBlock(cell.below(), vent, 2); // vent below, rising bubbles above it
                level.setBlock(cell, bubbles, 2);
            }
        }
        return tiers;
    }

    /** Whether any horizontal neighbour holds fluid. */
    static boolean besideWater(WorldGenLevel level, BlockPos cell) {
        for (Direction d : Direction.Plane.HORIZONTAL) {
            if (!level.getFluidState(cell.relative(d)).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /** Fill a column with crust from {@code top} downward (at most 10 cells) until solid
     *  ground, which is coated if coatable; stops at anything not fillable. */
    private static void column(WorldGenLevel level, BlockPos cell, int top, net.minecraft.world.level.block.state.BlockState crust) {
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos(cell.getX(), top, cell.getZ());
        // The column is capped at 10 cells, so an overhang over a deep void leaves a hanging
        // column rather than running to the bottom.
        for (int i = 0; i < 10; i++) {
            BlockState s = level.getBlockState(at);
            // The first cell (i == 0) is always filled even if it is solid, so a dam's top block
            // is always crust when it is fillable. Bubble columns are not treated as ground and
            // get filled over.
            if (i > 0 && solid(s) && !s.is(net.minecraft.world.level.block.Blocks.BUBBLE_COLUMN)) {
                // solid ground reached (bubble columns don't count): coat it if coatable
                if (s.is(ModR10Depths.COATABLE)) {
                    level.setBlock(at, crust, 2);
                }
                return;
            }
            if (!fillable(s)) {
                return;
            }
            level.setBlock(at, crust, 2);
            at.move(0, -1, 0);
        }
    }

    /** The horizontal direction whose ground 7 blocks out lies lowest; a random one if none
     *  drops below the origin's floor. */
    static Direction downhill(WorldGenLevel level, BlockPos origin, RandomSource random) {
        // The direction starts random and is kept unless some direction has a drop greater than 0.
        Direction best = Direction.Plane.HORIZONTAL.getRandomDirection(random);
        int bestDrop = 0;
        for (Direction d : Direction.Plane.HORIZONTAL) {
            // Each probe starts 7 blocks out and 3 above the origin, then steps down at most REACH
            // cells to the first solid block with air above it. A probe that finds no such block
            // leaves that direction unconsidered.
            BlockPos.MutableBlockPos at = origin.relative(d, 7).above(3).mutable();
            for (int i = 0; i < REACH; i++) {
                if (solid(level.getBlockState(at)) && level.getBlockState(at.above()).isAir()) {
                    // The drop is measured against the origin's floor. For example, a floor at y
                    // 40 and ground found at y 35 gives a drop of 5.
                    int drop = (origin.getY() - 1) - at.getY();
                    if (drop > bestDrop) {
                        bestDrop = drop;
                        best = d;
                    }
                    break;
                }
                at.move(0, -1, 0);
            }
        }
        return best;
    }
}
