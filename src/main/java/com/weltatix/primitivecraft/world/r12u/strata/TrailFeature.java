/*
 * Lays block trails on the tunnel floors of Strata openings, one chunk at a time. place asks the
 * level's StrataOpenings for the openings whose reach covers the chunk centre. It samples the
 * centre line of each chosen tunnel, finds the floor under each sample with
 * DescentFeature.floorBelow, and replaces the block under that floor with bone block or rooted
 * dirt. linkTrails repeats a similar walk along the two-segment DEEP link tunnels of unsealed
 * openings, and both counts feed the result that says whether anything was placed. Only samples
 * inside the current chunk are written, so each chunk lays its own share of a trail.
 */
package com.weltatix.primitivecraft.world.r12u.strata;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Marks the floors along the tunnels of nearby Strata openings.
 *
 * <p>For each opening, the first tunnels (two for a rift, three otherwise) plus its gallery are
 * walked from their far end back to the start in roughly 4-block steps. Where a floor is found
 * within reach, sealed openings lay bone blocks (with an occasional second bone block on top),
 * while the others lay rooted dirt with glow lichen on every other mark.
 *
 * <p>With the DEEP hall layout, unsealed openings also get their link tunnel into the root
 * hollows marked the same way, see {@link #linkTrails}.
 */
public final class TrailFeature extends Feature<NoneFeatureConfiguration> {

    public TrailFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        WorldGenLevel level = ctx.level();
        // Nothing is placed when descents are off or the level has no opening data, and returning
        // false reports that nothing changed.
        if (!StrataConfig.descents()) return false;
        StrataOpenings openings = Strata.openings(level);
        if (openings == null) return false;

        // x0 and z0 bound the chunk being decorated; every write below stays inside [x0, x0+16) by
        // [z0, z0+16).
        ChunkPos chunk = ChunkPos.containing(ctx.origin());
        int x0 = chunk.getMinBlockX(), z0 = chunk.getMinBlockZ();
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        int marks = 0;

        for (StrataOpenings.Opening o : openings.reaching(chunk.getMiddleBlockX(), chunk.getMiddleBlockZ())) {
            // Rifts mark their first two tunnels and other kinds their first three; subList is
            // clamped to the list size, so an opening with fewer tunnels marks all of them.
            int upper = o.kind() == StrataOpenings.Kind.RIFT ? 2 : 3;
            // Only seal value 1 lays bones; any other value takes the rooted-dirt branch.
            boolean bones = o.seal() == 1;
            // The gallery is marked the same way, after the first tunnels.
            java.util.List<StrataOpenings.Tunnel> marked = new java.util.ArrayList<>(
                    o.tunnels().subList(0, Math.min(upper, o.tunnels().size())));
            marked.addAll(o.gallery());
            for (StrataOpenings.Tunnel t : marked) {
                // Only the horizontal length is used, so a change in y does not lengthen the walk.
                double len = Math.sqrt(Math.pow(t.x1() - t.x0(), 2) + Math.pow(t.z1() - t.z0(), 2));
                int step = 0;
                // Walks from u = 1 (the x1/z1 end) back to u = 0 in steps of about 4 blocks, and
                // short tunnels count as length 4 so the step never exceeds 1. Example: len 2
                // gives a step of 1 and samples only both ends; len 20 gives a step of 0.2 and six
                // samples.
                for (double u = 1.0; u >= 0.0; u -= 4.0 / Math.max(4.0, len)) {
                    // step counts every sample, including those skipped below, so the every-second
                    // and every-third patterns stay tied to the position along the tunnel and line
                    // up across chunk borders.
                    step++;
                    int px = Mth.floor(t.x0() + (t.x1() - t.x0()) * u);
                    int pz = Mth.floor(t.z0() + (t.z1() - t.z0()) * u);
                    // Samples that fall in neighbouring chunks are left for those chunks' own
                    // placement.
                    if (px < x0 || px >= x0 + 16 || pz < z0 || pz >= z0 + 16) continue;
                    int py = Mth.floor(t.y0() + (t.y1() - t.y0()) * u);
                    // Searches down from just above the tunnel centre, reaching up to the tunnel
                    // radius plus five blocks.
                    int floor = DescentFeature.floorBelow(level, px, py + 1, pz, (int) t.r() + 5);
                    if (floor == Integer.MIN_VALUE) continue; // no floor within reach
                    BlockState under = level.getBlockState(at.set(px, floor - 1, pz));
                    // Only solid ground is replaced, and ground that already holds a mark is
                    // skipped, so overlapping tunnels or openings neither stack marks nor count
                    // them twice.
                    if (!under.isSolid() || under.is(Blocks.BONE_BLOCK) || under.is(Blocks.ROOTED_DIRT)) continue;
                    if (bones) {
                        // Flag 2 sends the change to clients without the neighbour block updates
                        // of flag 1.
                        level.setBlock(at, Blocks.BONE_BLOCK.defaultBlockState(), 2);
                        // Every third sample adds a second bone block in the floor cell itself,
                        // but only when the cell above that one is air.
                        if (step % 3 == 0 && level.getBlockState(at.set(px, floor + 1, pz)).isAir()) {
                            level.setBlock(at.set(px, floor, pz), Blocks.BONE_BLOCK.defaultBlockState(), 2);
                        }
                    } else {
                        level.setBlock(at, Blocks.ROOTED_DIRT.defaultBlockState(), 2);
                        // Every second sample puts glow lichen in an air floor cell, attached by
                        // its downward face so it lies on the new dirt.
                        if (step % 2 == 0 && level.getBlockState(at.set(px, floor, pz)).isAir()) {
                            level.setBlock(at, Blocks.GLOW_LICHEN.defaultBlockState()
                                    .setValue(net.minecraft.world.level.block.MultifaceBlock.getFaceProperty(
                                            net.minecraft.core.Direction.DOWN), true), 2);
                        }
                    }
                    marks++;
                }
            }
        }
        // Link trail marks are added to the tunnel marks, so a chunk that holds only link marks
        // still reports success.
        marks += linkTrails(level, openings, chunk, x0, z0);
        return marks > 0;
    }

    /** Marks every 4 blocks along the DEEP link tunnels, where the floor lies in the root hollows. */
    private static int linkTrails(WorldGenLevel level, StrataOpenings openings, ChunkPos chunk,
                                  int x0, int z0) {
        // The hall layout is read from the level's Strata; any layout other than DEEP leaves no
        // link marks.
        Strata s = Strata.of(level);
        if (com.weltatix.primitivecraft.world.r10.hollows.JungleHalls.Layout.of(s)
                != com.weltatix.primitivecraft.world.r10.hollows.JungleHalls.Layout.DEEP) return 0;
        long seed = com.weltatix.primitivecraft.world.r10.hollows.HallPlan
                .seed(level.getLevel().getChunkSource().randomState());
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        int marks = 0;
        for (StrataOpenings.Opening o : openings.reaching(chunk.getMiddleBlockX(), chunk.getMiddleBlockZ())) {
            if (o.seal() != 0) continue; // only unsealed openings are linked
            com.weltatix.primitivecraft.world.r10.hollows.JungleHalls.Tunnel t =
                    com.weltatix.primitivecraft.world.r10.hollows.JungleHalls.link(
                            seed, com.weltatix.primitivecraft.world.r10.hollows.JungleHalls.Layout.DEEP, s, o);
            // Openings that JungleHalls.link gives no tunnel for are skipped.
            if (t == null) continue;
            // A link runs from point a to the bend m (length l1), then from m to point b (length
            // l2), both measured horizontally.
            double l1 = Math.hypot(t.mx() - t.ax(), t.mz() - t.az());
            double l2 = Math.hypot(t.bx() - t.mx(), t.bz() - t.mz());
            // total is at least 1, so the height interpolation below never divides by zero.
            double total = Math.max(1.0, l1 + l2);
            int step = 0;
            // Marks start 3 blocks in and repeat every 4 blocks over both segments. Example: l1 =
            // 10 and l2 = 6 give along = 3 and 7 on the first segment (u 0.3 and 0.7), then 11 and
            // 15 on the second (u 1/6 and 5/6).
            for (double along = 3.0; along < total; along += 4.0) {
                step++;
                double px, pz;
                if (along <= l1) {
                    // Math.max(1, l1) keeps a near-zero segment from dividing by zero.
                    double u = along / Math.max(1.0, l1);
                    px = t.ax() + (t.mx() - t.ax()) * u;
                    pz = t.az() + (t.mz() - t.az()) * u;
                } else {
                    double u = (along - l1) / Math.max(1.0, l2);
                    px = t.mx() + (t.bx() - t.mx()) * u;
                    pz = t.mz() + (t.bz() - t.mz()) * u;
                }
                int bx = Mth.floor(px), bz = Mth.floor(pz);
                if (bx < x0 || bx >= x0 + 16 || bz < z0 || bz >= z0 + 16) continue;
                // Height is interpolated over the whole path from ya to yb, not per segment.
                int py = Mth.floor(Mth.lerp(along / total, t.ya(), t.yb()));
                // The floor search starts three blocks above that height and reaches down at most
                // eight blocks.
                int floor = DescentFeature.floorBelow(level, bx, py + 3, bz, 8);
                // A mark is laid only where the floor lies in a biome tagged as root hollows.
                if (floor == Integer.MIN_VALUE || !level.getBiome(at.set(bx, floor, bz)).is(
                        com.weltatix.primitivecraft.registry.ModWorld.IS_ROOT_HOLLOWS)) continue;
                BlockState under = level.getBlockState(at.set(bx, floor - 1, bz));
                // Existing rooted dirt is left alone, so links from several openings crossing one
                // spot count it once.
                if (!under.isSolid() || under.is(Blocks.ROOTED_DIRT)) continue;
                level.setBlock(at, Blocks.ROOTED_DIRT.defaultBlockState(), 2);
                // Uses the same lichen pattern as place: every second mark, and only on an air
                // floor cell.
                if (step % 2 == 0 && level.getBlockState(at.set(bx, floor, bz)).isAir()) {
                    level.setBlock(at, Blocks.GLOW_LICHEN.defaultBlockState()
                            .setValue(net.minecraft.world.level.block.MultifaceBlock.getFaceProperty(
                                    net.minecraft.core.Direction.DOWN), true), 2);
                }
                marks++;
            }
        }
        return marks;
    }
}
