package com.weltatix.primitivecraft.entity.r12u.depths;

import com.weltatix.primitivecraft.world.r10.depths.ModR10Depths;
import com.weltatix.primitivecraft.world.r10.refuge.ModR10Refuge;
import com.weltatix.primitivecraft.world.r10.refuge.PrototaxitesCapBlock;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * Block-placing helpers for the depths features. Every write goes through the
 * caller's {@code allowed} predicate, which decides which cells may change.
 */
public final class DepthsBuild {

    private DepthsBuild() {}

    /** Natural cave rock, dirt and gravel, including our own depths rock tag. */
    public static boolean rock(BlockState s) {
        return s.is(BlockTags.BASE_STONE_OVERWORLD)
                || s.is(DepthsLife.OUR_ROCK)
                || s.is(Blocks.GRAVEL)
                || s.is(BlockTags.DIRT)
                || s.is(Blocks.CALCITE) || s.is(Blocks.SMOOTH_BASALT)
                || s.is(Blocks.DRIPSTONE_BLOCK);
    }

    /** An "open" cell is air only — fluids and plants are not open. */
    public static boolean open(BlockState s) {
        return s.isAir() || s.is(Blocks.CAVE_AIR);
    }

    /** Room to stand at a cell: open here, sturdy top face below and no fluid
     * in the block below. */
    public static boolean floor(WorldGenLevel level, BlockPos p) {
        return open(level.getBlockState(p))
                && level.getBlockState(p.below()).isFaceSturdy(level, p.below(), Direction.UP)
                && level.getFluidState(p.below()).isEmpty();
    }

    /** Finds the nearest {@link #floor} in the column, checking {@code y} first
     * and then alternating one step down and one step up, up to {@code range}
     * blocks each way. */
    public static @Nullable BlockPos floorNear(
            WorldGenLevel level, int x, int y, int z, int range) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int d = 0; d <= range * 2; d++) {
            // This gives the order d = 0,1,2,3,4 → dy = 0,-1,+1,-2,+2, so a floor below wins a tie
            // with one above at the same distance. A range of 0 checks only y.
            int dy = (d % 2 == 0) ? d / 2 : -((d + 1) / 2);
            p.set(x, y + dy, z);
            // The immutable copy is needed because the mutable cursor keeps moving if the search
            // continues.
            if (floor(level, p)) return p.immutable();
        }
        return null;
    }

    /** Number of open cells above this floor cell, counted up to {@code max}. */
    public static int headroom(WorldGenLevel level, BlockPos floor, int max) {
        int h = 0;
        while (h < max && open(level.getBlockState(floor.above(h)))) h++;
        return h;
    }

    /** Sets the block only if the cell is allowed. */
    public static void set(WorldGenLevel level, BlockPos p, BlockState state, Predicate<BlockPos> allowed) {
        // Flag 2 sends the change to clients without neighbour block updates, so a placement does
        // not set off physics around it during generation.
        if (allowed.test(p)) level.setBlock(p, state, 2);
    }

    /**
     * Stromatolite dome: a disc that narrows with height, centered on
     * {@code base}. Fills open cells and water source cells. Returns blocks placed.
     */
    public static int dome(WorldGenLevel level, BlockPos base, int r, int h, Predicate<BlockPos> allowed) {
        BlockState stone = ModR12uDepths.STROMATOLITE.get().defaultBlockState();
        int laid = 0;
        for (int y = 0; y < h; y++) {
            // The radius shrinks linearly from r at the base. For example r=3 and h=4 give about
            // 3.35, 2.68, 2.02 and 1.35 across the layers. The 0.35 offset keeps the top layer
            // from collapsing to a single point.
            float rr = r * (1f - y / (h + 0.5f)) + 0.35f;
            int ri = Mth.ceil(rr);
            for (int dx = -ri; dx <= ri; dx++)
                for (int dz = -ri; dz <= ri; dz++) {
                    // The extra 0.2 takes in cells just past the circle, which rounds off the
                    // disc's edge.
                    if (dx * dx + dz * dz > rr * rr + 0.2f) continue;
                    BlockPos p = base.offset(dx, y, dz);
                    BlockState s = level.getBlockState(p);
                    boolean water = s.getFluidState().is(FluidTags.WATER)
                            && s.getFluidState().isSource();
                    if ((open(s) || water) && allowed.test(p)) {
                        // On the top layer, water is only filled if more water
                        // lies above it.
                        if (water && y == h - 1
                                && !level.getFluidState(p.above()).is(FluidTags.WATER)) continue;
                        level.setBlock(p, stone, 2);
                        laid++;
                    }
                }
        }
        return laid;
    }

    /** Places one carpet block on a floor cell if it can survive there. */
    public static boolean carpet(WorldGenLevel level, BlockPos p, BlockState carpet, Predicate<BlockPos> allowed) {
        if (!floor(level, p) || !allowed.test(p) || !carpet.canSurvive(level, p)) return false;
        level.setBlock(p, carpet, 2);
        return true;
    }

    /**
     * Prototaxites: a vertical shaft up to {@code height} blocks, capped by a
     * prototaxites cap; {@code thick} variants get short braces on each side
     * that has a floor. Returns the shaft height, or 0 if nothing was built.
     */
    public static int trunk(WorldGenLevel level, BlockPos floor, int height, boolean thick,
                            RandomSource random, Predicate<BlockPos> allowed) {
        if (!floor(level, floor) || !allowed.test(floor)) return 0;
        // The cap needs one more open cell above the shaft. Asking for height+2 and taking 2 off
        // means the shaft ends below the last open cell, so the crown check further down finds
        // air.
        int room = headroom(level, floor, height + 2) - 2; // keep room for the cap
        int h = Math.min(height, room);
        // Shafts shorter than 3 are not built, and in that case nothing at all is placed.
        if (h < 3) return 0;
        BlockState flesh = ModR10Refuge.PROTOTAXITES.get().defaultBlockState()
                .setValue(RotatedPillarBlock.AXIS, Direction.Axis.Y);
        set(level, floor.below(), flesh, allowed); // sockets into the ground
        for (int y = 0; y < h; y++) set(level, floor.above(y), flesh, allowed);
        if (thick) {
            for (Direction d : Direction.Plane.HORIZONTAL) {
                BlockPos side = floor.relative(d);
                if (!floor(level, side)) continue;
                // Braces reach about 35% of the shaft height, with a little jitter.
                int armTop = Math.max(2, Math.round(h * 0.35f) + random.nextInt(3) - 1);
                for (int y = 0; y < armTop; y++) {
                    // A brace stops at the first block that is not open, so it never grows through
                    // rock.
                    if (!open(level.getBlockState(side.above(y)))) break;
                    set(level, side.above(y), flesh, allowed);
                }
                set(level, side.below(), flesh, allowed); // foot of the brace
            }
        }
        BlockPos crown = floor.above(h);
        if (open(level.getBlockState(crown)))
            set(level, crown, ModR10Refuge.PROTOTAXITES_CAP.get().defaultBlockState(), allowed);
        return h;
    }

    /**
     * A lying skeleton of bone blocks: a spine along {@code axis} raised on
     * ribs whose depth follows the body shape, rib arches on alternating
     * segments, a fossil bonebed under the body and a small skull in front of
     * {@code start}. Returns bone blocks placed.
     */
    public static int skeleton(WorldGenLevel level, BlockPos start, Direction.Axis axis,
                               int length, int rib, RandomSource random, Predicate<BlockPos> allowed) {
        BlockState boneAlong = Blocks.BONE_BLOCK.defaultBlockState()
                .setValue(RotatedPillarBlock.AXIS, axis);
        BlockState boneUp = Blocks.BONE_BLOCK.defaultBlockState();
        BlockState bed = ModR10Depths.FOSSIL_BONEBED.get().defaultBlockState();
        Direction along = axis == Direction.Axis.X ? Direction.EAST : Direction.SOUTH;
        Direction side = along.getClockWise();
        int laid = 0;
        // The skull is placed from the first segment's spine height.
        int lastTop = 1;
        for (int i = 0; i < length; i++) {
            // Rib depth is deepest a little ahead of center and thins toward
            // both ends.
            float chest = 1f - Math.abs((i - length * 0.4f) / (length * 0.6f));
            int r = Math.max(1, Math.round(rib * Mth.clamp(chest, 0.25f, 1f)));
            BlockPos base = start.relative(along, i);
            // Spine sits on top of the ribs.
            BlockPos spine = base.above(1 + r);
            if (open(level.getBlockState(spine)) && allowed.test(spine)) {
                level.setBlock(spine, boneAlong, 2);
                laid++;
            }
            if (i == 0) lastTop = 1 + r;
            // Patchy bonebed in the rock under the body.
            BlockPos under = base.below();
            for (int w = -rib; w <= rib; w++) {
                BlockPos u = under.relative(side, w);
                if (rock(level.getBlockState(u)) && random.nextFloat() < 0.55f && allowed.test(u))
                    level.setBlock(u, bed, 2);
            }
            // Rib arches: a quarter circle on each side from the spine down,
            // on every 2nd segment away from the ends.
            if (i % 2 == 1 && i > 1 && i < length - 2) {
                for (int sgn = -1; sgn <= 1; sgn += 2)
                    for (int a = 1; a <= 10; a++) {
                        // Ten steps over a quarter turn run from the side (a=10) up to just below
                        // the spine. Rounding can land two steps on the same cell, in which case
                        // the second finds no open block there.
                        double t = a / 10.0 * Math.PI / 2.0;
                        BlockPos q = base.relative(side, sgn * (int) Math.round(Math.sin(t) * r))
                                .above(1 + (int) Math.round(Math.cos(t) * r));
                        if (open(level.getBlockState(q)) && allowed.test(q)) {
                            level.setBlock(q, boneUp, 2);
                            laid++;
                        }
                    }
            }
        }
        // Skull two blocks in front of the start, one below the first spine height.
        BlockPos head = start.relative(along, -2).above(Math.max(1, lastTop - 1));
        for (int dx = -1; dx <= 1; dx++)
            for (int dy = 0; dy <= 1; dy++)
                for (int dz = -1; dz <= 1; dz++) {
                    // Randomly nipped top corners round off the skull.
                    if (dy == 1 && Math.abs(dx) + Math.abs(dz) == 2 && random.nextBoolean()) continue;
                    BlockPos q = head.offset(dx, dy, dz);
                    if (open(level.getBlockState(q)) && allowed.test(q)) {
                        level.setBlock(q, boneUp, 2);
                        laid++;
                    }
                }
        return laid;
    }
}
