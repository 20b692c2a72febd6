package com.weltatix.primitivecraft.world.r10.steppe;

import com.mojang.serialization.Codec;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;

/**
 * The steppe ground pass: for every column of the chunk whose biome has a {@link SteppeGen.Style},
 * lays loess beneath the surface and recolours the top block with sod, grass, trails or bare loess.
 */
public class SteppeGroundFeature extends Feature<SteppeGen.Styles> {

    public SteppeGroundFeature(Codec<SteppeGen.Styles> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<SteppeGen.Styles> context) {
        if (!ModR10Steppe.GROUND.getAsBoolean()) return false;

        WorldGenLevel level = context.level();
        SteppeGen.Noises n = SteppeGen.noises(level.getSeed());
        // Masking to a multiple of 16 snaps the origin to the chunk corner, so all 256 columns are
        // covered whatever the placement offset.
        int x0 = context.origin().getX() & ~15;
        int z0 = context.origin().getZ() & ~15;

        // Biome lookups are per column but the table query is a loop — memoise it for the chunk.
        Map<Holder<Biome>, SteppeGen.Style> styles = new IdentityHashMap<>();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        boolean painted = false;

        for (int dx = 0; dx < 16; dx++) {
            for (int dz = 0; dz < 16; dz++) {
                int x = x0 + dx;
                int z = z0 + dz;
                int top = SteppeGen.ground(level, x, z);
                // Skip columns that reach down to the bottom of the world.
                if (top <= level.getMinY() + 8) continue;

                int surface = level.getHeight(SteppeGen.surface(level), x, z) - 1;
                // Sampling at the higher of floor and surface reads the biome at the water top in
                // wet columns rather than the lake bed.
                Holder<Biome> biome = level.getBiome(pos.set(x, Math.max(top, surface), z));
                // Null results are not stored by computeIfAbsent, so non-steppe biomes re-run the
                // table loop on every column.
                SteppeGen.Style style = styles.computeIfAbsent(biome, context.config()::styleOf);
                // No rule for this biome, or parkland switched off: leave the ground alone.
                if (style == null) continue;
                if (style == SteppeGen.Style.PARKLAND && !ModR10Steppe.PARKLAND.getAsBoolean()) continue;

                Column c = new Column(level, n, pos, x, z, top, surface, biome);
                switch (style) {
                    case STEPPE -> c.steppe(false);
                    case PARKLAND -> c.steppe(true);
                    case LOESS -> c.loessBluff();
                }
                painted = true;
            }
        }
        return painted;
    }

    /**
     * Trail cover at distance {@code d}: mostly coarse dirt with loess on the centre line, grass
     * mottled with coarse dirt toward the edge.
     */
    static BlockState trail(SteppeGen.Noises n, int x, int z, double d) {
        double k = n.detail(x, z);
        // Within 0.8 blocks of the centre line loess shows where detail is at or below 0.22;
        // farther out grass shows unless detail exceeds 0.62.
        if (d < 0.8) return k > 0.22 ? Blocks.COARSE_DIRT.defaultBlockState() : SteppeGen.loess();
        return k > 0.62 ? Blocks.COARSE_DIRT.defaultBlockState() : Blocks.GRASS_BLOCK.defaultBlockState();
    }

    /** One painted column. All reads/writes go through the level directly — no intermediate arrays. */
    private static final class Column {
        private final WorldGenLevel level;
        private final SteppeGen.Noises n;
        private final BlockPos.MutableBlockPos pos;
        private final int x, z, top;
        private final boolean underwater;
        private final Holder<Biome> biome;

        Column(WorldGenLevel level, SteppeGen.Noises n, BlockPos.MutableBlockPos pos,
               int x, int z, int top, int surface, Holder<Biome> biome) {
            this.level = level;
            this.n = n;
            this.pos = pos;
            this.x = x;
            this.z = z;
            this.top = top;
            this.biome = biome;
            // Fluid directly above the floor block.
            this.underwater = surface > top && !level.getFluidState(pos.set(x, top + 1, z)).isEmpty();
        }

        BlockState get(int y) {
            return level.getBlockState(pos.set(x, y, z));
        }

        void set(int y, BlockState state) {
            level.setBlock(pos.set(x, y, z), state, 2);
        }

        /** Downhill height difference to the steepest of the four neighbours, counted from {@code top}. */
        int drop() {
            int max = 0;
            for (int[] d : new int[][] {{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
                // Neighbours may lie in the next chunk; reads there go through the worldgen
                // region's heightmaps.
                max = Math.max(max, top - SteppeGen.ground(level, x + d[0], z + d[1]));
            }
            return max;
        }

        /**
         * Ring distance to the nearest foreign biome: 0 = two blocks away, 1 = four, 2 = six,
         * 3 = none within six blocks.
         */
        int edgeDistance() {
            BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
            for (int d = 2; d <= 6; d += 2) {
                for (int[] dir : new int[][] {{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
                    if (level.getBiome(p.set(x + d * dir[0], top, z + d * dir[1])) != biome) {
                        // Maps d = 2, 4, 6 to 0, 1, 2. Biomes are compared by holder identity.
                        return d / 2 - 1;
                    }
                }
            }
            return 3;
        }

        /** Turn up to {@code depth} subsoil blocks, from {@code from} downward, into loess. */
        void loessDown(int from, int depth) {
            BlockState loess = SteppeGen.loess();
            for (int y = from; y > from - depth && y > level.getMinY(); y--) {
                if (SteppeGen.subsoil(get(y))) set(y, loess);
            }
        }

        /** Steppe and parkland ground: loess beneath; sod, grass, trails or scoured loess on top. */
        void steppe(boolean parkland) {
            BlockState s = get(top);
            // Only soil gets recoloured.
            if (!SteppeGen.soil(s)) return;

            int drop = drop();
            // Steppe depth is 3 to 8 from depth noise, parkland 2 to 5; an exact 1.0 noise would
            // add one more.
            int depth = (parkland ? 2 : 3) + (int) (n.depth(x, z) * (parkland ? 3 : 5));
            if (underwater) {
                loessDown(top - 1, depth);
                return;
            }
            // On slopes the loess goes deeper by drop minus one, so a bank that exposes its face
            // does not show soil beneath it.
            loessDown(top - 1, depth + Math.max(0, drop - 1));

            // Trails only on gentle ground — skip the contour reads elsewhere.
            double trail = drop <= 1 ? n.trail(x, z) : 99.0;
            double lawn = n.lawn(x, z);
            double k = n.detail(x, z);
            BlockState cover;
            if (drop >= 3) {
                // Steep drops show bare loess.
                cover = k > 0.78 ? Blocks.COARSE_DIRT.defaultBlockState() : SteppeGen.loess();
            } else if (trail < 1.6) {
                cover = trail(n, x, z, trail);
            } else if (n.scour(x, z) > (parkland ? 0.82 : 0.76) - (drop == 2 ? 0.08 : 0.0)) {
                cover = k > 0.84 ? Blocks.COARSE_DIRT.defaultBlockState() : SteppeGen.loess();
            } else if (lawn > (parkland ? 0.44 : 0.6)) {
                // Lawn: grass, with the occasional block of sod.
                cover = k > 0.9 ? ModR10Steppe.STEPPE_SOD.get().defaultBlockState() : Blocks.GRASS_BLOCK.defaultBlockState();
            } else {
                double p = n.patch(x, z);
                // Dry floor: sod, with patches of grass.
                cover = p < 0.28 && k > 0.55 ? Blocks.GRASS_BLOCK.defaultBlockState() : ModR10Steppe.STEPPE_SOD.get().defaultBlockState();
            }
            set(top, cover);
        }

        /** Loess bluff: deep loess with buried soil bands, capped by grass, sod, trails or bare loess. */
        void loessBluff() {
            int edge = edgeDistance();
            // Thin the bluff out toward the biome edge.
            if (edge < 3 && n.detail(x, z) * 3.0 > edge + 0.6) return;

            BlockState here = get(top);
            if (!SteppeGen.subsoil(here)) return;
            BlockState loess = SteppeGen.loess();

            int depth = 7 + (int) (n.depth(x, z) * 9.0);
            // Starts at top itself, so the cap is loess before the cover is chosen and stays loess
            // in underwater columns.
            for (int y = top; y > top - depth && y > level.getMinY(); y--) {
                if (!SteppeGen.subsoil(get(y))) continue;
                // floorMod keeps bands aligned below y = 0; band 3 is always coarse dirt, band 4
                // plain dirt in about a quarter of 8x8 cells via the hash with y as seed.
                int band = Math.floorMod(y, 7);
                // The top two blocks are excluded so a band never becomes the visible cap.
                boolean paleosol = y < top - 1 && (band == 3 || (band == 4 && (SteppeGen.hash(x >> 3, z >> 3, y) & 3) == 0));
                set(y, paleosol
                        ? (band == 3 ? Blocks.COARSE_DIRT.defaultBlockState() : Blocks.DIRT.defaultBlockState())
                        : loess);
            }

            if (underwater) return;

            int drop = drop();
            BlockState cover;
            double k = n.detail(x, z);
            if (drop >= 2) {
                cover = loess; // no dripping grass over a cliff
            } else {
                double trail = n.trail(x, z);
                double lawn = n.lawn(x, z);
                double p = n.patch(x, z);
                if (trail < 1.2 && n.scour(x, z) < 0.55) cover = trail(n, x, z, trail);
                else if (lawn > 0.68) cover = Blocks.GRASS_BLOCK.defaultBlockState();
                else if (p < 0.46 || (p < 0.56 && k > 0.6)) cover = ModR10Steppe.STEPPE_SOD.get().defaultBlockState();
                else cover = k > 0.86 ? Blocks.COARSE_DIRT.defaultBlockState() : loess;
            }
            set(top, cover);
        }
    }
}
