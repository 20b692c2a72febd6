/*
 * Dresses the surface of every column in one chunk. place rounds the feature origin down to the
 * chunk corner and walks the 16×16 columns. For each column it looks up the style mapped to the
 * biome just above the ground, then hands the column to a fresh Column, which does all reads and
 * writes through one reused mutable position. Each style method mixes the seed's shared noise set
 * with the heights of neighbouring ground, so the result depends on the terrain already in the
 * heightmap. A global toggle cuts the pass down to plain snow and packed ice on glacier columns.
 */
package com.weltatix.primitivecraft.world.r10.highlands;

import com.mojang.serialization.Codec;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;

/** The ground pass: dresses each column of a chunk by its biome's style. */
public class HighlandsGroundFeature extends Feature<HighlandsGen.Styles> {
    public HighlandsGroundFeature(Codec<HighlandsGen.Styles> codec) {
        super(codec);
    }

    /**
     * Returns true once any column has been handed to a style method, even if that method wrote
     * nothing. It returns false when every column was skipped: too low, no matching rule, fluid on
     * top, or a non-glacier style with full mode off.
     */
    @Override
    public boolean place(FeaturePlaceContext<HighlandsGen.Styles> context) {
        // Without the full ground mode only glacier columns are painted,
        // and only with plain snow and packed ice.
        boolean full = ModR10Highlands.GROUND.getAsBoolean();
        WorldGenLevel level = context.level();
        HighlandsGen.Noises n = HighlandsGen.noises(level.getSeed());
        // Clearing the low four bits rounds toward negative infinity, so origin x = -5 gives x0 =
        // -16 and negative coordinates still land on their chunk's corner.
        int x0 = context.origin().getX() & ~15;
        int z0 = context.origin().getZ() & ~15;
        // Keyed by holder identity, so each biome is matched against the rules once per call. A
        // null style records no mapping, so unmatched biomes are checked again for every column.
        Map<Holder<Biome>, HighlandsGen.Style> styles = new IdentityHashMap<>();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        boolean painted = false;

        for (int dx = 0; dx < 16; dx++) {
            for (int dz = 0; dz < 16; dz++) {
                int x = x0 + dx;
                int z = z0 + dz;
                int g = HighlandsGen.ground(level, x, z);
                // Skips columns whose top is within eight blocks of the world bottom. This
                // includes empty columns, where the heightmap sits at its minimum and g is minY -
                // 1.
                if (g <= level.getMinY() + 8) {
                    continue;
                }
                Holder<Biome> biome = level.getBiome(pos.set(x, g + 1, z));
                HighlandsGen.Style style = styles.computeIfAbsent(biome, context.config()::styleOf);
                // edge() later compares neighbours against this same holder. Any fluid resting on
                // the ground excludes the column.
                if (style == null || !level.getFluidState(pos.set(x, g + 1, z)).isEmpty()) {
                    continue;
                }
                Column c = new Column(level, n, x, z, g, biome);
                if (!full) {
                    if (style == HighlandsGen.Style.GLACIER) {
                        c.plainIce();
                        painted = true;
                    }
                    continue;
                }
                switch (style) {
                    case GLACIER -> c.glacier();
                    case HEIGHTS -> c.heights();
                    case HILLS -> c.hills();
                    case MEADOW -> c.meadow();
                }
                painted = true;
            }
        }
        return painted;
    }

    /** Read-modify-write of one column around its surface. */
    private static final class Column {
        final WorldGenLevel level;
        final HighlandsGen.Noises n;
        final int x;
        final int z;
        final int g; // top solid block
        final Holder<Biome> biome;
        /**
         * Shared by get and set, so each call overwrites the position left by the one before.
         */
        final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        Column(WorldGenLevel level, HighlandsGen.Noises n, int x, int z, int g, Holder<Biome> biome) {
            this.level = level;
            this.n = n;
            this.x = x;
            this.z = z;
            this.g = g;
            this.biome = biome;
        }

        BlockState get(int y) {
            return this.level.getBlockState(pos.set(this.x, y, this.z));
        }

        void set(int y, BlockState s) {
            // Flag 2 sends the change to clients without the neighbour-update flag.
            this.level.setBlock(pos.set(this.x, y, this.z), s, Block.UPDATE_CLIENTS);
        }

        void set(int y, Block b) {
            this.set(y, b.defaultBlockState());
        }

        int ground(int dx, int dz) {
            return HighlandsGen.ground(this.level, this.x + dx, this.z + dz);
        }

        void glacier() {
            int slope = HighlandsGen.slope(this.level, this.x, this.z, this.g);
            double depthN = this.n.depth(this.x, this.z);
            // Depth noise 0..1 gives 6 to 16 blocks. For example, 0.45 gives 6 + 4 = 10.
            int depth = 6 + (int) (depthN * 10); // blocks of mantle to re-dress
            boolean steep = slope >= 4;
            // Blue ice skin in scattered patches on flat ground.
            boolean blueField = slope <= 1 && this.n.patch(this.x + 3000, this.z - 1700) > 0.84;
            // Debris bands along the midline of the flow noise, where the
            // field noise allows them.
            boolean debris = this.n.field(this.x - 900, this.z) > 0.30
                    && Math.abs(this.n.flow(this.x, this.z) - 0.5) < 0.035;

            int[] edge = this.edge();
            // edge() returns 0, 1 or 2 when another biome lies 2, 4 or 6 blocks out, and 8 when
            // none does, so edgeDist is never 3 to 7.
            int edgeDist = edge[0];

            // Crevasses: a narrow band around the cross noise's midline, only
            // well inside the glacier on gentle ground; the band beside it
            // becomes blue-ice walls.
            double c = Math.abs(this.n.cross(this.x, this.z) - 0.5);
            // The half-width of the band runs from 0.022 to 0.052. With depth noise 0.5 it is
            // 0.037, so c below 0.037 is crevasse and c up to 0.072 is wall.
            double width = 0.022 + 0.030 * this.n.depth(this.x + 99, this.z - 41);
            // Since edgeDist is only 0..2 or 8, edgeDist > 4 means no other biome was found within
            // six blocks in any cardinal direction.
            boolean zone = edgeDist > 4 && slope <= 2 && this.n.field(this.x, this.z) > 0.56;
            boolean crevasse = zone && c < width;
            boolean wall = zone && !crevasse && c < width + 0.035; // blue-ice lips

            // The order is steep, then blue field, then debris, so a steep column gets packed ice
            // even where the other two noises fire.
            BlockState skin = steep ? Blocks.PACKED_ICE.defaultBlockState()
                    : blueField ? Blocks.BLUE_ICE.defaultBlockState()
                    : debris ? this.debrisSkin()
                    : Blocks.SNOW_BLOCK.defaultBlockState();
            for (int k = 0; k < depth; k++) {
                int y = this.g - k;
                // Stops two blocks above the world bottom.
                if (y <= this.level.getMinY() + 2) {
                    break;
                }
                BlockState s = this.get(y);
                boolean rock = HighlandsGen.rock(s);
                if (!(HighlandsGen.ice(s) || HighlandsGen.soil(s) || rock || s.is(Blocks.SNOW))) {
                    continue; // anything else stays untouched
                }
                if (steep && rock) {
                    continue; // steep rock stays bare
                }
                BlockState put;
                if (k == 0) {
                    put = skin;
                } else if (k == 1 && skin.is(Blocks.SNOW_BLOCK) && !wall) {
                    put = Blocks.SNOW_BLOCK.defaultBlockState();
                } else if (k <= 2 && debris) {
                    put = ModR10Highlands.DEBRIS_ICE.get().defaultBlockState();
                } else if (wall
                        || this.n.detail(this.x + y * 3, this.z - y) > 0.83) {
                    // Blue ice in the walls and in speckles that shift with depth.
                    put = Blocks.BLUE_ICE.defaultBlockState();
                } else {
                    put = Blocks.PACKED_ICE.defaultBlockState();
                }
                this.set(y, put);
            }

            if (crevasse) {
                // Open the fracture down through the ice.
                int deep = Math.min(depth + 2, 6 + (int) (this.n.depth(this.x + 7, this.z) * 10));
                boolean bridge = this.n.patch(this.x, this.z + 77) > 0.60;
                for (int k = 0; k < deep && this.g - k > this.level.getMinY() + 2; k++) {
                    BlockState s = this.get(this.g - k);
                    // Only blocks that ice() accepts are cut; rock, soil and snow layers end the
                    // cut. A rock debris skin at the top therefore stops it at once.
                    if (!HighlandsGen.ice(s)) {
                        break;
                    }
                    // A bridge leaves powder snow over the opening at the surface; otherwise the
                    // top is cut to air as well.
                    this.set(this.g - k, k == 0 && bridge
                            ? Blocks.POWDER_SNOW.defaultBlockState() : Blocks.AIR.defaultBlockState());
                }
                return; // crevasse columns get no edge skirt
            }

            if (edgeDist <= 3) {
                // Near the biome edge, build an ice skirt up from the surface,
                // taller the closer the edge is.
                int h = 4 + (int) (depthN * 9) - edgeDist * 2;
                for (int k = 1; k <= h; k++) {
                    BlockState above = this.get(this.g + k);
                    // Stops at the first block above that is neither air nor a snow layer, so the
                    // skirt never replaces existing solid blocks.
                    if (!(above.isAir() || above.is(Blocks.SNOW))) {
                        break;
                    }
                    // Blue streaks sampled along z.
                    boolean streak = this.n.detail(this.x, this.z + k * 3) > 0.82;
                    // The top block is snow even when h is 1 or 2, because the k == h test comes
                    // before the debris-ice rows.
                    BlockState s = k == h ? Blocks.SNOW_BLOCK.defaultBlockState()
                            : k <= 2 ? ModR10Highlands.DEBRIS_ICE.get().defaultBlockState()
                            : streak ? Blocks.BLUE_ICE.defaultBlockState()
                            : Blocks.PACKED_ICE.defaultBlockState();
                    this.set(this.g + k, s);
                }
            }
        }

        /**
         * Fallback when full ground mode is off. At depths 0 and 1 a block becomes snow, and at
         * depths 2 to 7 packed ice, wherever it is ice, soil, stone or gravel. Unlike glacier(),
         * andesite, granite and other rock are kept.
         */
        void plainIce() {
            for (int k = 0; k < 8; k++) {
                int y = this.g - k;
                if (y <= this.level.getMinY() + 2) {
                    break;
                }
                BlockState s = this.get(y);
                if (!(HighlandsGen.ice(s) || HighlandsGen.soil(s) || s.is(Blocks.STONE) || s.is(Blocks.GRAVEL))) {
                    continue;
                }
                this.set(y, k < 2 ? Blocks.SNOW_BLOCK : Blocks.PACKED_ICE);
            }
        }

        BlockState debrisSkin() {
            double d = this.n.detail(this.x, this.z);
            return d > 0.7 ? Blocks.GRAVEL.defaultBlockState()
                    : d > 0.45 ? Blocks.STONE.defaultBlockState()
                    : d > 0.25 ? Blocks.ANDESITE.defaultBlockState()
                    : Blocks.TUFF.defaultBlockState();
        }

        /** Step index (0..2) to the first other biome at 2, 4 or 6 blocks out,
         *  with that column's ground; {8, g} if there is none. */
        int[] edge() {
            BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
            for (int d = 2; d <= 6; d += 2) {
                for (Direction dir : Direction.Plane.HORIZONTAL) {
                    int ox = this.x + dir.getStepX() * d;
                    int oz = this.z + dir.getStepZ() * d;
                    int og = HighlandsGen.ground(this.level, ox, oz);
                    // The biome is read one block above the higher of the two grounds, so a lower
                    // neighbour is tested at this column's surface height. Holders are compared by
                    // reference.
                    if (this.level.getBiome(p.set(ox, Math.max(og, this.g) + 1, oz)) != this.biome) {
                        // d / 2 - 1 maps 2, 4 and 6 to 0, 1 and 2. All four directions are tried
                        // at each distance before moving out, so the nearest ring wins.
                        return new int[]{d / 2 - 1, og};
                    }
                }
            }
            return new int[]{8, this.g};
        }

        /**
         * Upland rock dressing: rimes west-facing drops, then lays block fields on knobs and scree
         * on moderate slopes. Ice tops and tall west faces end it early.
         */
        void heights() {
            BlockState top = this.get(this.g);
            if (top.is(Blocks.PACKED_ICE) || top.is(Blocks.ICE) || top.is(Blocks.BLUE_ICE)) {
                return; // ice tops stay as they are
            }
            int slope = HighlandsGen.slope(this.level, this.x, this.z, this.g);

            // Rime the rock of a face that drops two or more blocks to the west.
            int west = this.ground(-1, 0);
            // Example: g = 80 with west ground at 77 is a drop of 3. Rock other than gravel at y
            // 80, 79 and 78 is rimed, and the drop of 3 then ends the method.
            if (this.g - west >= 2) {
                for (int y = this.g; y > west; y--) {
                    BlockState s = this.get(y);
                    if (HighlandsGen.rock(s) && !s.is(Blocks.GRAVEL)) {
                        this.set(y, ModR10Highlands.RIMED_STONE.get());
                    }
                }
                if (this.g - west >= 3) {
                    return; // tall faces get no surface accents
                }
            }

            // Surface accents in hollows and on moderate slopes.
            double relief = HighlandsGen.relief(this.level, this.x, this.z, this.g, 6);
            // relief is the ring mean minus g, so -2.0 or lower means the ground six blocks out
            // averages at least two blocks below this column.
            if (relief <= -2.0 && slope <= 2 && this.n.patch(this.x, this.z) > 0.40) {
                this.set(this.g, this.felsenmeer()); // block field
            } else if (slope >= 2 && slope <= 3 && this.n.field(this.x, this.z) > 0.48) {
                this.set(this.g, this.scree()); // scree on moderate slopes
            }
        }

        BlockState felsenmeer() {
            double d = this.n.detail(this.x, this.z);
            return (d > 0.7 ? Blocks.ANDESITE : d > 0.3 ? Blocks.STONE : Blocks.TUFF).defaultBlockState();
        }

        /**
         * Samples detail at x + 31, so its bands are offset from felsenmeer and debrisSkin, which
         * read detail at the column itself.
         */
        BlockState scree() {
            double d = this.n.detail(this.x + 31, this.z);
            return (d > 0.62 ? Blocks.GRAVEL : d > 0.36 ? Blocks.STONE : d > 0.2 ? Blocks.ANDESITE : Blocks.TUFF)
                    .defaultBlockState();
        }

        /**
         * Each branch writes and returns, so at most one treatment applies: steep stripping, scree
         * under crags, turf or speckle on bare rock, or soil dressed by relief.
         */
        void hills() {
            BlockState top = this.get(this.g);
            boolean soil = HighlandsGen.soil(top);
            if (!soil && !HighlandsGen.rock(top)) {
                return; // only soil and rock tops are dressed
            }
            int slope = HighlandsGen.slope(this.level, this.x, this.z, this.g);
            // On slopes of four or more, soil tops are stripped to stone, along with one dirt
            // block beneath; rock tops stay as they are.
            if (slope >= 4) {
                if (soil) {
                    this.set(this.g, Blocks.STONE);
                    if (this.get(this.g - 1).is(Blocks.DIRT)) {
                        this.set(this.g - 1, Blocks.STONE);
                    }
                }
                return;
            }
            // A cliff rising five or more blocks within two blocks in a cardinal direction drops
            // scree onto this column.
            if (this.cragAbove()) {
                this.set(this.g, this.scree());
                // Gravel under the scree where it lies on soil.
                if (soil || this.get(this.g - 1).is(Blocks.DIRT)) {
                    this.set(this.g - 1, Blocks.GRAVEL);
                }
                return;
            }
            if (!soil) {
                // Bare rock: flat stone patches grow turf, the rest gets
                // andesite and tuff speckles.
                double d = this.n.detail(this.x, this.z);
                // Uses the same x + 400, z - 250 patch sample as the soil podzol test below, so
                // turf on rock and podzol on soil form matching patches.
                if (slope <= 1 && top.is(Blocks.STONE) && this.n.patch(this.x - 211, this.z + 97) > 0.40) {
                    this.set(this.g, this.n.patch(this.x + 400, this.z - 250) > 0.6
                            ? Blocks.PODZOL : Blocks.GRASS_BLOCK);
                    this.set(this.g - 1, Blocks.DIRT);
                } else if (d > 0.84) {
                    this.set(this.g, Blocks.ANDESITE);
                } else if (d < 0.10) {
                    this.set(this.g, Blocks.TUFF);
                }
                return;
            }
            // Soil: dressed by relief and exposure.
            double rel = HighlandsGen.relief(this.level, this.x, this.z, this.g, 5);
            // Exposed means a knob at radius 5, or a drop of two or more blocks to the column
            // three west. Exposed soil with patch 0.5 or lower falls through to the podzol and
            // grass step.
            boolean exposed = rel <= -1.6 || this.g - this.ground(-3, 0) >= 2;
            double p = this.n.patch(this.x, this.z);
            if (exposed) {
                if (p > 0.50) {
                    this.set(this.g, this.n.detail(this.x, this.z) > 0.7 ? Blocks.GRAVEL : Blocks.COARSE_DIRT);
                    return;
                }
            } else if (rel >= 1.4 && p < 0.42) {
                this.set(this.g, Blocks.MOSS_BLOCK);
                return;
            }
            // Soil not handled above ends here: podzol in its patches, dirt tops turned to grass,
            // and other soil left as it is.
            if (this.n.patch(this.x + 400, this.z - 250) > 0.6) {
                this.set(this.g, Blocks.PODZOL);
            } else if (top.is(Blocks.DIRT)) {
                this.set(this.g, Blocks.GRASS_BLOCK);
            }
        }

        /**
         * True when any cardinal neighbour one or two blocks out stands at least five blocks
         * higher. For example, g = 70 with ground 75 two blocks north.
         */
        boolean cragAbove() {
            for (Direction d : Direction.Plane.HORIZONTAL) {
                for (int k = 1; k <= 2; k++) {
                    if (this.ground(d.getStepX() * k, d.getStepZ() * k) - this.g >= 5) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Dresses soil tops only. Slopes of three or more are bared to stone or gravel. Otherwise
         * knobs, hollows and slope speckles are tried in order, the first match winning, and any
         * remaining dirt becomes grass.
         */
        void meadow() {
            BlockState top = this.get(this.g);
            boolean soil = HighlandsGen.soil(top);
            if (!soil) {
                return; // only soil is dressed
            }
            int slope = HighlandsGen.slope(this.level, this.x, this.z, this.g);
            if (slope >= 3) {
                this.set(this.g, this.n.detail(this.x, this.z) > 0.55 ? Blocks.STONE : Blocks.GRAVEL);
                return;
            }
            double rel = HighlandsGen.relief(this.level, this.x, this.z, this.g, 6);
            double p = this.n.patch(this.x - 700, this.z + 300);
            // At radius 6, relief of -1.5 or less is a knob and +1.3 or more a hollow. The patch
            // sample is offset from the one hills() reads, so meadow patches fall elsewhere.
            if (rel <= -1.5 && p > 0.58) {
                this.set(this.g, Blocks.COARSE_DIRT);        // exposed knobs
            } else if (rel >= 1.3 && p < 0.40) {
                this.set(this.g, Blocks.MOSS_BLOCK);         // hollows
            } else if (slope == 2 && this.n.detail(this.x, this.z) > 0.80) {
                this.set(this.g, Blocks.COARSE_DIRT);        // speckles on slopes
            } else if (top.is(Blocks.DIRT)) {
                this.set(this.g, Blocks.GRASS_BLOCK);
            }
        }
    }
}
