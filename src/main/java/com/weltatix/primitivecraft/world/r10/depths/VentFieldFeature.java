package com.weltatix.primitivecraft.world.r10.depths;

import com.weltatix.primitivecraft.registry.ModWorld;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryCodecs;
import net.minecraft.core.registries.Registries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

/** An exposed vent field: a ragged sulphur-crust disc, denser toward the middle, with
 *  minVents..maxVents steam vents at and next to its centre; some vents stand on a
 *  travertine block.
 *
 *  With {@code glow} set, each vent gets a sparse magma ring and sometimes a single lava
 *  cell nearby, sealed by solid rock below and on every side. */
public class VentFieldFeature extends Feature<VentFieldFeature.Config> {

    public record Config(int minVents, int maxVents, int radius, HolderSet<Biome> biomes,
                         boolean glow) implements FeatureConfiguration {
        public static final Codec<Config> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.intRange(1, 6).fieldOf("min_vents").forGetter(Config::minVents),
                Codec.intRange(1, 6).fieldOf("max_vents").forGetter(Config::maxVents),
                Codec.intRange(1, 6).fieldOf("radius").forGetter(Config::radius),
                RegistryCodecs.homogeneousList(Registries.BIOME).fieldOf("biomes").forGetter(Config::biomes),
                Codec.BOOL.optionalFieldOf("glow", false).forGetter(Config::glow)
        ).apply(instance, Config::new));

        public Config(int minVents, int maxVents, int radius, HolderSet<Biome> biomes) {
            this(minVents, maxVents, radius, biomes, false);
        }
    }

    public VentFieldFeature(Codec<Config> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<Config> context) {
        WorldGenLevel level = context.level();
        Config c = context.config();
        int laid = build(level, context.origin(), context.random(), c, pos -> c.biomes().contains(level.getBiome(pos)));
        if (laid > 0) {
            R10DepthsCaptureCommand.record("vent", context.origin());
        }
        return laid > 0;
    }

    /** Coatable ground with air above. */
    static boolean ground(WorldGenLevel level, BlockPos floor) {
        return level.getBlockState(floor).is(ModR10Depths.COATABLE)
                && level.getBlockState(floor.above()).isAir();
    }

    public static int build(WorldGenLevel level, BlockPos origin, RandomSource random, Config c,
                            Predicate<BlockPos> allowed) {
        // The origin is the air cell, and the field is built on the coatable block beneath it.
        BlockPos centre = origin.below(); // the ground under the placement origin
        if (!ground(level, centre) || !allowed.test(origin)) {
            return 0;
        }
        // With the feature disabled this still counts as placed, so the capture is recorded.
        if (!R10DepthsConfig.enabled("depthsVents")) {
            // switched off by config: a single vent on the ground, no crust disc or glow
            level.setBlock(centre,
                    com.weltatix.primitivecraft.registry.ModDepths.STEAM_VENT.get().defaultBlockState(), 2);
            return 1;
        }
        BlockState crust = ModR10Depths.SULPHUR_CRUST.get().defaultBlockState();
        // travertine raised under some vents
        BlockState sinter = ModWorld.TRAVERTINE.get().defaultBlockState();
        BlockState vent = com.weltatix.primitivecraft.registry.ModDepths.STEAM_VENT.get().defaultBlockState();

        // disc: crust on the ground found within a block up or down, thinning toward the edge
        int r = c.radius();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                float d = net.minecraft.util.Mth.sqrt(dx * dx + dz * dz);
                // Cells beyond r + 0.4 are skipped. Inside that, the skip chance grows with
                // distance. For example, with r 4 at distance 4 it is 0.8 * 4 / 5 = 64%, while the
                // centre is never skipped.
                if (d > r + 0.4f || random.nextFloat() < (d / (r + 1.0f)) * 0.8f) {
                    continue; // ragged periphery, denser centre
                }
                // The search runs top-down from one above to one below, and the highest ground
                // cell wins, which follows uneven floors.
                for (int dy = 1; dy >= -1; dy--) {
                    p.set(centre.getX() + dx, centre.getY() + dy, centre.getZ() + dz);
                    if (ground(level, p) && allowed.test(p)) {
                        level.setBlock(p, crust, 2);
                        break;
                    }
                }
            }
        }
        // vents: the centre first, then random cells next to it
        int vents = c.minVents() + random.nextInt(Math.max(1, c.maxVents() - c.minVents() + 1));
        int laid = 0;
        for (int v = 0; v < vents; v++) {
            // The first vent is at the centre and the others are within one block of it. Repeated
            // offsets can land on a cell that is already a vent, and then no ground is found and
            // nothing is placed.
            int dx = v == 0 ? 0 : random.nextInt(3) - 1;
            int dz = v == 0 ? 0 : random.nextInt(3) - 1;
            for (int dy = 1; dy >= -1; dy--) {
                p.set(centre.getX() + dx, centre.getY() + dy, centre.getZ() + dz);
                net.minecraft.world.level.block.state.BlockState s = level.getBlockState(p);
                // Sulphur crust is accepted too, because the disc has already coated most of the
                // ground.
                if ((s.is(ModR10Depths.COATABLE) || s.is(ModR10Depths.SULPHUR_CRUST.get()))
                        && level.getBlockState(p.above()).isAir()) {
                    // one in three vents stands on a travertine block when there is headroom;
                    // otherwise the vent replaces the ground
                    if (random.nextInt(3) == 0
                            && level.getBlockState(p.above(2)).isAir()
                            && level.getBlockState(p.above(3)).isAir()) {
                        level.setBlock(p, sinter, 2);
                        level.setBlock(p.above(), vent, 2);
                    } else {
                        level.setBlock(p, vent, 2);
                    }
                    // Only vents actually placed are counted. Zero makes place() report failure
                    // even though crust may already be laid.
                    laid++;
                    if (c.glow()) {
                        // The position passed here is the ground cell, even when a vent stands on
                        // travertine one block higher.
                        glow(level, p.immutable(), random, allowed);
                    }
                    break;
                }
            }
        }
        return laid;
    }

    /** Paints a sparse magma ring around a vent and, one time in three, tries to turn a
     *  nearby cell sealed by solid rock below and on every horizontal side into lava. */
    static void glow(WorldGenLevel level, BlockPos vent, RandomSource random, Predicate<BlockPos> allowed) {
        net.minecraft.world.level.block.state.BlockState magma =
                net.minecraft.world.level.block.Blocks.MAGMA_BLOCK.defaultBlockState();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                // The ring is the 5x5 square minus corners past distance² 5, which gives 20 cells.
                // About 35% of them are skipped.
                if ((dx == 0 && dz == 0) || dx * dx + dz * dz > 5 || random.nextFloat() < 0.35f) {
                    continue; // skip the vent cell, keep the ring sparse
                }
                for (int dy = 1; dy >= -1; dy--) {
                    p.set(vent.getX() + dx, vent.getY() + dy, vent.getZ() + dz);
                    net.minecraft.world.level.block.state.BlockState s = level.getBlockState(p);
                    if ((s.is(ModR10Depths.COATABLE) || s.is(ModR10Depths.SULPHUR_CRUST.get()))
                            && level.getBlockState(p.above()).isAir()
                            && allowed.test(p)) {
                        level.setBlock(p, magma, 2);
                        break;
                    }
                }
            }
        }
        // occasional lava cell: up to six tries at vent level within two blocks
        if (random.nextInt(3) != 0) {
            return;
        }
        for (int t = 0; t < 6; t++) {
            int dx = random.nextInt(5) - 2;
            int dz = random.nextInt(5) - 2;
            p.set(vent.getX() + dx, vent.getY(), vent.getZ() + dz);
            // The cell must have air above it, so the lava stays open at the top. It is sealed
            // below and on all four horizontal sides, so it cannot flow out.
            if (!p.equals(vent) && level.getBlockState(p.above()).isAir() && allowed.test(p)) {
                // sealed by solid rock below and on every horizontal side
                boolean closed = solidRock(level, p.below());
                for (Direction d : Direction.Plane.HORIZONTAL) {
                    closed &= solidRock(level, p.relative(d));
                }
                // A magma block is accepted here, so a cell from the ring just painted can become
                // the lava.
                if (closed && (level.getBlockState(p).is(ModR10Depths.COATABLE)
                        || level.getBlockState(p).is(ModR10Depths.SULPHUR_CRUST.get())
                        || level.getBlockState(p).is(net.minecraft.world.level.block.Blocks.MAGMA_BLOCK))) {
                    level.setBlock(p, net.minecraft.world.level.block.Blocks.LAVA.defaultBlockState(), 2);
                    return;
                }
            }
        }
    }

    private static boolean solidRock(WorldGenLevel level, BlockPos p) {
        net.minecraft.world.level.block.state.BlockState s = level.getBlockState(p);
        // The block must be a full collision cube with no fluid. Partial blocks or waterlogged
        // blocks do not count as a seal.
        return !s.isAir() && s.getFluidState().isEmpty() && s.isSolid()
                && s.isCollisionShapeFullBlock(level, p);
    }
}
