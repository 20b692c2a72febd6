/*
 * Repaints the ground of each 16×16 chunk column by column. For every column, place finds the
 * biome at the higher of the ground and the surface, resolves its style through the config's
 * ordered rules, and runs either the lichen or the snowfield pass on a Column. Both passes first
 * freeze subsoil into permafrost, then skip columns whose top is not soil, turn steep columns into
 * banks, and choose the top block from Voronoi polygons and the shared per-seed noises. Every get
 * and set in Column moves the one MutableBlockPos that place also uses for biome lookups.
 */
package com.weltatix.primitivecraft.world.r10.tundra;

import com.weltatix.primitivecraft.registry.ModWorld;
import com.mojang.serialization.Codec;

import java.util.IdentityHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.material.Fluids;

/**
 * Repaints the ground of styled biomes column by column: permafrost below, and on top a
 * polygon-patterned cover chosen from the shared noises.
 */
public class TundraGroundFeature extends Feature<TundraGen.Styles> {
    public TundraGroundFeature(Codec<TundraGen.Styles> codec) { super(codec); }

    @Override
    public boolean place(FeaturePlaceContext<TundraGen.Styles> context) {
        // When the ground toggle is off, no block is touched and the feature reports that nothing
        // was placed.
        if (!ModR10Tundra.GROUND.getAsBoolean()) return false;
        WorldGenLevel level = context.level();
        TundraGen.Noises n = TundraGen.noises(level.getSeed());
        // Clearing the low four bits rounds down to the chunk's corner, so every origin inside a
        // chunk paints the same 16×16 area: x = 37 gives 32, and x = -5 gives -16.
        int x0 = context.origin().getX() & ~15;
        int z0 = context.origin().getZ() & ~15;
        // Holders are compared by identity. A biome with no rule gets no entry, because
        // computeIfAbsent records nothing for null, so styleOf runs again for every such column.
        var styles = new IdentityHashMap<Holder<Biome>, TundraGen.Style>();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        boolean painted = false;
        // The biome is sampled per column; styles are cached per biome holder.
        for (int dx = 0; dx < 16; dx++) for (int dz = 0; dz < 16; dz++) {
            int x = x0 + dx, z = z0 + dz;
            int top = TundraGen.ground(level, x, z);
            // The surface includes water and other blocks above the ground, so surface > top marks
            // something resting on the ground.
            int surface = level.getHeight(TundraGen.surface(level), x, z) - 1;
            // Columns within eight blocks of the build floor are skipped. With a minimum Y of -64,
            // a top of -56 or lower is left alone.
            if (top <= level.getMinY() + 8) continue;
            // Sampling at the higher of the two heights takes the biome at the water surface when
            // the column is flooded.
            Holder<Biome> biome = level.getBiome(pos.set(x, Math.max(top, surface), z));
            TundraGen.Style style = styles.computeIfAbsent(biome, context.config()::styleOf);
            if (style == null) continue;
            var c = new Column(level, n, pos, x, z, top, surface);
            if (style == TundraGen.Style.LICHEN) c.lichen();
            else c.snowfield();
            painted = true;
        }
        // True when at least one column had a style, even if its pass changed nothing.
        return painted;
    }

    /** The cover block for a column: moss and peat where wet, else lichen turf, grass or podzol. */
    static BlockState cover(final TundraGen.Noises n, final int x, final int z, final double wet) {
        // Worked cases: wet 0.7 and detail 0.8 give peat; wet 0.6 and detail 0.75 give moss; wet
        // 0.5, patch 0.5 and detail 0.72 give lichen turf; wet 0.5 and patch 0.2 give podzol.
        double p = n.patch(x, z);
        double d = n.detail(x, z);
        if (wet > 0.68) {
            return d > 0.78 ? ModWorld.PEAT.get().defaultBlockState() : Blocks.MOSS_BLOCK.defaultBlockState();
        }
        if (wet > 0.58) {
            return d > 0.7 ? Blocks.MOSS_BLOCK.defaultBlockState() : Blocks.GRASS_BLOCK.defaultBlockState();
        }
        // The && binds tighter than the ||, so mid patch values need high detail to become lichen
        // turf.
        if (p > 0.55 || p > 0.44 && d > 0.7) {
            return ModR10Tundra.LICHEN_TURF.get().defaultBlockState();
        }
        if (p < 0.27) {
            return Blocks.PODZOL.defaultBlockState();
        }
        return d > 0.8 ? ModR10Tundra.LICHEN_TURF.get().defaultBlockState()
                : Blocks.GRASS_BLOCK.defaultBlockState();
    }

    /** One ground column and the passes that paint it. */
    private static final class Column {
        private final WorldGenLevel level;
        private final TundraGen.Noises n;
        private final BlockPos.MutableBlockPos pos;
        private final int x;
        private final int z;
        private final int top;
        private final boolean underwater;

        Column(final WorldGenLevel level, final TundraGen.Noises n, final BlockPos.MutableBlockPos pos,
                final int x, final int z, final int top, final int surface) {
            this.level = level;
            this.n = n;
            this.pos = pos;
            this.x = x;
            this.z = z;
            this.top = top;
            // Underwater only when the surface is above the ground and the block just above the
            // top holds water.
            underwater = surface > top && level.getFluidState(pos.set(x, top + 1, z)).is(Fluids.WATER);
        }

        BlockState get(final int y) {
            return level.getBlockState(pos.set(x, y, z));
        }

        void set(final int y, final BlockState state) {
            // Flag 2 sends the change to clients without neighbour block updates.
            level.setBlock(pos.set(x, y, z), state, 2);
        }

        /** Largest drop from this column's ground to its four neighbours. */
        int slope() {
            // Starting at zero means higher neighbours, which give negative drops, never count.
            // Neighbours on the chunk border are read from the adjacent chunk's heightmap.
            int max = 0;
            for (int[] d : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
                max = Math.max(max, top - TundraGen.ground(level, x + d[0], z + d[1]));
            }
            return max;
        }

        /** Freezes subsoil below the top two blocks, to a depth set by the depth noise. */
        void permafrost() {
            // Depth runs from 3 to about 8. With top 70 and depth 5, the loop converts y 68 down
            // to 64 and leaves the top two blocks for the cover.
            int depth = 3 + (int) (n.depth(x, z) * 5.0);
            BlockState pf = TundraGen.permafrost();
            for (int y = top - 2; y > top - 2 - depth; y--) {
                if (TundraGen.subsoil(get(y))) set(y, pf);
            }
        }

        boolean airAbove() {
            return get(top + 1).isAir();
        }

        /** Steep columns become banks: packed ice near polygon edges over soil, else permafrost or coarse dirt. */
        boolean bank(final TundraGen.Polygon poly) {
            // A drop of three or more blocks to any neighbour makes a bank, and the caller then
            // stops painting that column.
            if (slope() < 3) return false;
            // Ice only replaces the two top blocks when the block under the top is soil and the
            // column lies near a polygon edge.
            if (poly.edge() < 0.7 && TundraGen.soil(get(top - 1))) {
                set(top, Blocks.PACKED_ICE.defaultBlockState());
                set(top - 1, Blocks.PACKED_ICE.defaultBlockState());
            } else {
                set(top, n.detail(x, z) > 0.45 ? TundraGen.permafrost() : Blocks.COARSE_DIRT.defaultBlockState());
            }
            return true;
        }

        void lichen() {
            permafrost();
            // Flooded soil becomes mud or peat. No polygon or cover logic runs under water.
            if (underwater) {
                if (TundraGen.soil(get(top))) {
                    set(top, n.detail(x, z) > 0.6 ? Blocks.MUD.defaultBlockState()
                            : ModWorld.PEAT.get().defaultBlockState());
                }
                return;
            }
            BlockState here = get(top);
            if (!TundraGen.soil(here)) return;
            // Cells are 10 blocks here. The snowfield uses 12 and seed + 1, so the two patterns
            // never line up.
            TundraGen.Polygon poly = TundraGen.polygon(x, z, 10, n.seed());
            if (bank(poly)) return;
            double wet = n.wet(x, z);
            boolean stony = n.stony(x, z) > 0.66;
            long id = poly.id();
            if (stony) {
                if (poly.edge() < 0.75) {
                    // Salting the seed with 7 decouples this hash from the hummock hash. The low
                    // three bits give cobblestone in 1 of 8 columns, andesite in 1 of 8, and
                    // gravel otherwise.
                    long h = TundraGen.hash(x, z, n.seed() + 7L);
                    set(top, (h & 7L) == 0L ? Blocks.COBBLESTONE.defaultBlockState()
                            : (h & 7L) == 1L ? Blocks.ANDESITE.defaultBlockState()
                            : Blocks.GRAVEL.defaultBlockState());
                } else if (poly.centre() < 2.2) {
                    set(top, TundraGen.permafrost());
                } else {
                    set(top, (id & 3L) == 0L ? Blocks.COARSE_DIRT.defaultBlockState() : cover(n, x, z, wet));
                }
                return;
            }
            // Troughs along polygon edges on flat ground.
            if (poly.edge() < 0.6 && airAbove() && slope() <= 1) {
                set(top, Blocks.AIR.defaultBlockState());
                set(top - 1, wet > 0.55
                        ? n.detail(x, z) > 0.5 ? Blocks.MOSS_BLOCK.defaultBlockState()
                                : ModWorld.PEAT.get().defaultBlockState()
                        : wet > 0.4 ? Blocks.MOSS_BLOCK.defaultBlockState() : Blocks.PODZOL.defaultBlockState());
                // Troughs lower the top by one block and line the bed by wetness: peat or moss
                // above 0.55, moss above 0.4, podzol below.
                return;
            }
            // Bare patches at the centre of some dry polygons.
            if ((id & 7L) < 2L && wet < 0.6 && poly.centre() < 1.4 + (id >> 4 & 3L) * 0.45) {
                set(top, poly.centre() < 0.9 + (id >> 4 & 3L) * 0.45 ? TundraGen.permafrost()
                        : Blocks.COARSE_DIRT.defaultBlockState());
                // Two of eight cells qualify. Bits 4–5 of the id add up to three 0.45 steps. With
                // two steps, permafrost fills out to 1.8 and coarse dirt rings it out to 2.3.
                return;
            }
            // Rare moss hummocks with a plant on top in wet ground.
            if (wet > 0.66 && airAbove() && get(top + 2).isAir()
                    && (TundraGen.hash(x, z, n.seed()) & 0x1fL) == 0L && slope() <= 1) {
                set(top, Blocks.MOSS_BLOCK.defaultBlockState());
                set(top + 1, Blocks.MOSS_BLOCK.defaultBlockState());
                set(top + 2, (id & 1L) == 0L ? ModWorld.SEDGE.get().defaultBlockState()
                        : ModWorld.COTTONGRASS.get().defaultBlockState());
                // The hash's low five bits make a hummock in about one column in 32, and the id's
                // lowest bit picks sedge or cottongrass.
                return;
            }
            set(top, cover(n, x, z, wet));
        }

        void snowfield() {
            permafrost();
            // Flooded columns keep whatever is on top once the permafrost pass has run.
            if (underwater) return;
            BlockState here = get(top);
            if (!TundraGen.soil(here)) return;
            TundraGen.Polygon poly = TundraGen.polygon(x, z, 12, n.seed() + 1L);
            if (bank(poly)) return;
            // Scoured columns show gravel where patch is above 0.62, lichen turf from 0.35, and
            // coarse dirt below that.
            if (TundraSnowFeature.scoured(level, n, x, z, top)) {
                double p = n.patch(x, z);
                set(top, p > 0.62 ? Blocks.GRAVEL.defaultBlockState()
                        : p > 0.35 ? ModR10Tundra.LICHEN_TURF.get().defaultBlockState()
                        : Blocks.COARSE_DIRT.defaultBlockState());
                return;
            }
            if (poly.edge() < 0.6 && airAbove() && slope() <= 1) {
                set(top, Blocks.AIR.defaultBlockState());
                set(top - 1, Blocks.GRASS_BLOCK.defaultBlockState());
                // Snowfield troughs always get a grass floor, whatever the wetness.
                return;
            }
            long id = poly.id();
            // One cell in eight gets a permafrost core of radius 1.6. Every other column keeps its
            // existing soil.
            if ((id & 7L) == 0L && poly.centre() < 1.6) {
                set(top, TundraGen.permafrost());
            }
        }
    }
}
