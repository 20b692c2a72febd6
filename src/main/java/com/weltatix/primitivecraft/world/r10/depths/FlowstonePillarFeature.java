package com.weltatix.primitivecraft.world.r10.depths;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryCodecs;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

/**
 * A floor-to-ceiling pillar grown from a cave floor up to the solid block above
 * it. The shaft is waisted at mid-height and flares toward floor and ceiling,
 * its outline is fluted by a few ribs, the axis leans off vertical and
 * re-centres at both ends, and the configured band states step up the height
 * with a slight twist. A scattered apron of the first band rings the foot.
 */
public class FlowstonePillarFeature extends Feature<FlowstonePillarFeature.Config> {

    /**
     * Bands must be non-empty, since build reads bands().get(0) and draws nextInt over the list
     * size. The codec ranges cap height at 3..40 and radius at 1..7.
     */
    public record Config(
            List<BlockState> bands, int minHeight, int maxHeight,
            int minRadius, int maxRadius, HolderSet<Biome> biomes
    ) implements FeatureConfiguration {
        /**
         * The codec does not check that each minimum is at most its maximum.
         */
        public static final Codec<Config> CODEC = RecordCodecBuilder.create(i -> i.group(
                BlockState.CODEC.listOf().fieldOf("bands").forGetter(Config::bands),
                Codec.intRange(3, 40).fieldOf("min_height").forGetter(Config::minHeight),
                Codec.intRange(3, 40).fieldOf("max_height").forGetter(Config::maxHeight),
                Codec.intRange(1, 7).fieldOf("min_radius").forGetter(Config::minRadius),
                Codec.intRange(1, 7).fieldOf("max_radius").forGetter(Config::maxRadius),
                RegistryCodecs.homogeneousList(Registries.BIOME)
                        .fieldOf("biomes").forGetter(Config::biomes)
        ).apply(i, Config::new));
    }

    public FlowstonePillarFeature(Codec<Config> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<Config> context) {
        WorldGenLevel level = context.level();
        Config config = context.config();
        // The biome test is applied at the foot, at the ceiling block and at every apron cell, not
        // at each shaft block.
        boolean placed = build(level, context.origin(), context.random(), config,
                pos -> config.biomes().contains(level.getBiome(pos)));
        // The capture point sits three blocks above the origin, about the pillar's lower third.
        if (placed) {
            // Pillars whose first band is flowstone are recorded as gallery pillars.
            R10DepthsCaptureCommand.record(
                    config.bands().get(0).is(ModR10Depths.FLOWSTONE.get()) ? "gallery_pillar" : "pillar",
                    context.origin().above(3));
        }
        return placed;
    }

    /** Builds a pillar at {@code origin}; {@code inBiome} decides which positions may anchor it. */
    public static boolean build(
            WorldGenLevel level, BlockPos origin, RandomSource random,
            Config config, Predicate<BlockPos> inBiome
    ) {
        BlockState floor = level.getBlockState(origin);
        // The origin must be an air cell resting on a solid block inside the allowed biomes.
        // Otherwise nothing is written and false is returned.
        if (!floor.isAir() || !CaveSurfacePlacement.solid(level.getBlockState(origin.below()))
                || !inBiome.test(origin)) {
            return false;
        }

        // Measure the head clearance up to the first solid block, giving up on lava.
        int skyY = Integer.MIN_VALUE;
        BlockPos.MutableBlockPos probe = origin.mutable();
        // The scan starts at the origin itself and stops at maxHeight, so a ceiling higher than
        // that rejects the spot.
        for (int dy = 0; dy <= config.maxHeight(); dy++) {
            probe.setY(origin.getY() + dy);
            BlockState candidate = level.getBlockState(probe);
            if (candidate.getFluidState().is(FluidTags.LAVA)) {
                return false;
            }
            if (CaveSurfacePlacement.solid(candidate)) {
                skyY = probe.getY();
                break;
            }
        }
        // The height is counted from the floor block, one below the origin. For example, an origin
        // at y=10 with the first solid block at y=20 gives 20 - 9 = 11, and that must be at least
        // minHeight.
        if (skyY == Integer.MIN_VALUE || skyY - (origin.getY() - 1) < config.minHeight()
                || !inBiome.test(probe.immutable())) {
            return false;
        }

        int floorY = origin.getY() - 1;
        int height = skyY - floorY;
        // The radius is drawn uniformly between the configured minimum and maximum. When they are
        // equal, the random draw has no effect.
        float baseRadius = config.minRadius()
                + random.nextFloat() * (config.maxRadius() - config.minRadius());
        // The waist is 45..60% of the base radius and never below 1.2, so a thin pillar keeps a
        // connected core. For example, base 4 gives a waist of 1.8..2.4.
        float waistRadius = Math.max(1.2F, baseRadius * (0.45F + random.nextFloat() * 0.15F));
        int ribs = 5 + random.nextInt(4);                 // 5..8 ribs
        float ribPhase = random.nextFloat() * Mth.TWO_PI;
        float leanMag = (random.nextFloat() - 0.5F) * 2.0F;  // lean up to +/- 1 block
        float leanPhase = random.nextFloat() * Mth.TWO_PI;
        int blobSize = 2 + random.nextInt(3);             // blocks per band
        // Picking a random band offset stops every pillar from starting on the same band.
        int bandShift = random.nextInt(config.bands().size());

        // Refuse to build if any lava lies near the pillar's volume, sampled
        // every second block on each axis.
        int clearance = Mth.ceil(baseRadius * 1.15F) + 3;
        // Lava is sampled every second block over a square reaching base*1.15+3. For example, base
        // 4 gives ceil(4.6)+3 = 8, or -8..8 on each axis, from one below the floor to one above
        // the ceiling. A single lava cell aborts before any block is placed.
        for (int dx = -clearance; dx <= clearance; dx += 2) {
            for (int dz = -clearance; dz <= clearance; dz += 2) {
                for (int y = floorY - 1; y <= skyY + 1; y += 2) {
                    if (level.getFluidState(new BlockPos(origin.getX() + dx, y, origin.getZ() + dz))
                            .is(FluidTags.LAVA)) {
                        return false;
                    }
                }
            }
        }

        BlockPos.MutableBlockPos cell = new BlockPos.MutableBlockPos();
        // The loop runs two layers past each end so the shaft reaches into the floor and the
        // ceiling rock. The clamp keeps t at 0 or 1 there, so those layers use the base radius.
        for (int dy = -2; dy <= height + 2; dy++) {
            int y = floorY + dy;
            // At t=0.5 the power term is 0, giving the waist radius. At t=0 or t=1 it is 1, giving
            // the base radius.
            float t = Mth.clamp(dy / (float) height, 0.0F, 1.0F);
            // Spindle profile: widest at floor and ceiling, waisted at mid-height.
            float radial = waistRadius + (baseRadius - waistRadius) * (float) Math.pow(Math.abs(2.0F * t - 1.0F), 1.6);
            // The axis leans along a sine that is zero at both ends.
            float leanAmount = (float) Math.sin(t * Math.PI) * leanMag;
            // The centre is offset by half a block so that cells are measured from their centres.
            float cx = origin.getX() + 0.5F + Mth.cos(leanPhase) * leanAmount;
            float cz = origin.getZ() + 0.5F + Mth.sin(leanPhase) * leanAmount;
            // The scan reaches 15% beyond the radius to cover the ribs' outward bulge of up to
            // 13%. For example, a radial of 3 scans ceil(3.45)+1 = 5 cells each way.
            int scan = Mth.ceil(radial * 1.15F) + 1;
            for (int sx = -scan; sx <= scan; sx++) {
                for (int sz = -scan; sz <= scan; sz++) {
                    int x = Mth.floor(cx) + sx;
                    int z = Mth.floor(cz) + sz;
                    float px = x + 0.5F - cx;
                    float pz = z + 0.5F - cz;
                    float angle = (float) Math.atan2(pz, px);
                    // The cosine with the ribs count pushes the outline in and out by 13%, giving
                    // that many flutes around the shaft.
                    float boundary = radial * (1.0F + 0.13F * Mth.cos(ribs * angle + ribPhase));
                    if (px * px + pz * pz > boundary * boundary) {
                        continue;
                    }
                    cell.set(x, y, z);
                    BlockState occupant = level.getBlockState(cell);
                    // Only cells that the terrace rule accepts as fillable are replaced, so
                    // existing solid features are left intact.
                    if (!TerraceFeature.fillable(occupant)) {
                        continue;
                    }
                    // Water is only replaced at or below the floor level.
                    if (occupant.getFluidState().is(FluidTags.WATER) && dy > 0) {
                        continue;
                    }
                    // The angle bends the band index so the bands twist around the shaft.
                    int step = Math.floorDiv(y + Math.round(1.5F * Mth.sin(angle * 2.0F + ribPhase)), blobSize)
                            + bandShift;
                    // floorMod keeps the index in range even when the step is negative.
                    level.setBlock(cell, config.bands().get(Math.floorMod(step, config.bands().size())), Block.UPDATE_CLIENTS);
                }
            }
        }

        // Apron around the foot, thinning out toward its outer edge.
        int footMargin = Mth.ceil(baseRadius) + 2;
        for (int dx = -footMargin; dx <= footMargin; dx++) {
            for (int dz = -footMargin; dz <= footMargin; dz++) {
                float dist = Mth.sqrt(dx * dx + dz * dz);
                if (dist > footMargin || dist < baseRadius - 0.5F) {
                    continue;
                }
                // The chance of skipping a cell grows linearly with distance. For example, base 3
                // and margin 5 at distance 4 skip 1/3 of the cells. Cells inside the base radius
                // get a negative value and are never skipped.
                if (random.nextFloat() < (dist - baseRadius) / (footMargin - baseRadius + 1.0F)) {
                    continue;
                }
                cell.set(origin.getX() + dx, origin.getY(), origin.getZ() + dz);
                // Apron blocks need the same conditions as the foot: air, solid below, and the
                // allowed biome. They are placed only on the origin's layer, so sloping floors
                // stay bare.
                if (level.getBlockState(cell).isAir()
                        && CaveSurfacePlacement.solid(level.getBlockState(cell.below()))
                        && inBiome.test(cell)) {
                    level.setBlock(cell, config.bands().get(0), Block.UPDATE_CLIENTS);
                }
            }
        }
        return true;
    }
}
