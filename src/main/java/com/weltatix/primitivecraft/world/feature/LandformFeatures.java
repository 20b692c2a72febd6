package com.weltatix.primitivecraft.world.feature;

import com.weltatix.primitivecraft.block.TarBlock;
import com.weltatix.primitivecraft.block.TravertineBlock;
import com.weltatix.primitivecraft.registry.ModWorld;
import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FlowerBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Surface landforms that reshape existing terrain: tar pits, hot springs,
 * moraines and bone fields. Features that need level ground refuse steep spots.
 */
public final class LandformFeatures {

    /** Ground these features may build on or replace — dirt, sediment or overworld stone. */
    static boolean soil(BlockState state) {
        // Stone counts as soil, so bones and rims may also replace bare rock and not only loose
        // ground.
        return state.is(BlockTags.DIRT) || state.is(Blocks.GRASS_BLOCK) || state.is(Blocks.PODZOL)
                || state.is(Blocks.MOSS_BLOCK) || state.is(Blocks.SAND) || state.is(Blocks.GRAVEL)
                || state.is(Blocks.COARSE_DIRT) || state.is(Blocks.SNOW_BLOCK) || state.is(Blocks.MUD)
                || state.is(BlockTags.BASE_STONE_OVERWORLD)
                || state.is(ModWorld.LOESS.get()) || state.is(ModWorld.PEAT.get())
                || state.is(ModWorld.PERMAFROST.get()) || state.is(Blocks.RED_SAND)
                || state.is(BlockTags.TERRACOTTA);
    }

    /** The y of the topmost floor block in a column. */
    static int ground(WorldGenLevel level, int x, int z) {
        // The height map returns the first free y above a column, so one is taken off to land on
        // the block itself.
        return level.getHeight(Heights.floor(level), x, z) - 1;
    }

    /**
     * The ground level at the centre when its surface and floor heights agree and
     * the ring around it stays within two blocks of it, else -1.
     */
    static int flatBase(WorldGenLevel level, BlockPos origin, int r) {
        // Returns -1 for a refusal. The callers check for it before comparing against the minimum
        // y plus 8.
        int base = ground(level, origin.getX(), origin.getZ());
        // A surface height above the floor height means something such as water or foliage covers
        // the centre, and the spot is refused.
        if (level.getHeight(Heights.surface(level), origin.getX(), origin.getZ()) - 1 != base) {
            return -1;
        }
        // Samples eight points at 45 degree steps on a circle of radius r. For r = 4 they fall at
        // offsets such as (4,0), (3,3) and (0,4).
        for (int i = 0; i < 8; i++) {
            double ang = i * Math.PI / 4.0;
            int h = ground(level, origin.getX() + (int) Math.round(Math.cos(ang) * r),
                    origin.getZ() + (int) Math.round(Math.sin(ang) * r));
            // A sample more than two blocks above or below the centre counts as too steep.
            if (Math.abs(h - base) > 2) {
                return -1;
            }
        }
        return base;
    }

    /** Clears replaceable blocks, snow and flowers above a column. */
    static void clearAbove(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int y, int z, int height) {
        for (int h = 0; h < height; h++) {
            pos.set(x, y + h, z);
            BlockState s = level.getBlockState(pos);
            // Air is skipped, which saves a write. Snow and flowers are listed on their own, so
            // they are cleared even when canBeReplaced is false for them.
            if (!s.isAir() && (s.canBeReplaced() || s.is(BlockTags.SNOW) || s.is(BlockTags.FLOWERS))) {
                // UPDATE_CLIENTS alone means no neighbour updates are sent during generation.
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
        }
    }

    /** A horizontal run of bone blocks in a random direction, optionally arched. */
    static void bone(WorldGenLevel level, RandomSource random, BlockPos start, int length, boolean arch) {
        bone(level, start, Direction.Plane.HORIZONTAL.getRandomDirection(random), length, arch);
    }

    /** A horizontal run of bone blocks along {@code dir}, optionally arched. */
    static void bone(WorldGenLevel level, BlockPos start, Direction dir, int length, boolean arch) {
        // The pillar axis follows the run, so the bone texture lies along its length.
        BlockState b = Blocks.BONE_BLOCK.defaultBlockState().setValue(RotatedPillarBlock.AXIS, dir.getAxis());
        BlockPos.MutableBlockPos pos = start.mutable();
        for (int i = 0; i < length; i++) {
            // A half sine lifts the middle by up to 2. For length 5 the lifts are 0, 1, 2, 1, 0.
            // The max(1, ...) guard stops a length of 1 from dividing by zero.
            int lift = arch ? (int) Math.round(Math.sin(Math.PI * i / Math.max(1, length - 1)) * 2.0) : 0;
            pos.set(start.getX() + dir.getStepX() * i, start.getY() + lift, start.getZ() + dir.getStepZ() * i);
            BlockState here = level.getBlockState(pos);
            // Soil is also replaced, so an arched or level run can bury itself in the ground.
            // Other solid blocks are left in place.
            if (here.isAir() || here.canBeReplaced() || soil(here)) {
                level.setBlock(pos, b, Block.UPDATE_CLIENTS);
            }
        }
    }

    /**
     * An oval pit of tar over a mud floor, ringed with coarse dirt and mud, with
     * bones sunk into it.
     */
    public static final class TarPit extends Feature<NoneFeatureConfiguration> {

        public TarPit(Codec<NoneFeatureConfiguration> codec) {
            super(codec);
        }

        @Override
        public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
            WorldGenLevel level = context.level();
            RandomSource random = context.random();
            BlockPos origin = context.origin();
            // rx runs from 3 to 5 and rz from 2 to 4, so the oval may lie along either axis.
            int rx = 3 + random.nextInt(3);
            int rz = 2 + random.nextInt(3);
            // The flatness ring is sampled one block past the larger radius, so the rim area is
            // checked as well.
            int base = flatBase(level, origin, Math.max(rx, rz) + 1);
            // This also rejects the -1 refusal from flatBase.
            if (base == -1 || base < level.getMinY() + 8) {
                return false;
            }

            BlockState tar = ModWorld.TAR.get().defaultBlockState();
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            // The loop reaches two blocks past each radius so it covers the rim band, which
            // extends to d <= 2.2.
            for (int dx = -rx - 2; dx <= rx + 2; dx++) {
                for (int dz = -rz - 2; dz <= rz + 2; dz++) {
                    // d is the normalised ellipse distance: 1.0 is the pit edge. For rx = 4 and dx
                    // = 2, dz = 0, d comes to 0.25.
                    double d = (double) (dx * dx) / (rx * rx) + (double) (dz * dz) / (rz * rz);
                    int x = origin.getX() + dx;
                    int z = origin.getZ() + dz;
                    // Up to 0.15 of random slack roughens the edge so the pit is not a perfect
                    // oval.
                    if (d <= 1.0 + random.nextFloat() * 0.15) {
                        // The inner core, where d < 0.4, is three deep. The rest of the pit is two
                        // deep.
                        int depth = d < 0.4 ? 3 : 2;
                        for (int k = 0; k < depth; k++) {
                            level.setBlock(pos.set(x, base - k, z), tar, Block.UPDATE_CLIENTS);
                        }
                        // Mud goes directly under the deepest tar, so the tar never sits on the
                        // original ground.
                        level.setBlock(pos.set(x, base - depth, z), Blocks.MUD.defaultBlockState(), Block.UPDATE_CLIENTS);
                        clearAbove(level, pos, x, base + 1, z, 3);
                    } else if (d <= 2.2 && random.nextFloat() < 0.7) {
                        // A patchy rim of coarse dirt or mud around the pit.
                        BlockState rim = random.nextFloat() < 0.5
                                ? Blocks.COARSE_DIRT.defaultBlockState() : Blocks.MUD.defaultBlockState();
                        // The rim follows each column's own floor height rather than the pit base,
                        // so it hugs sloping ground.
                        int y = ground(level, x, z);
                        if (soil(level.getBlockState(pos.set(x, y, z)))) {
                            level.setBlock(pos, rim, Block.UPDATE_CLIENTS);
                        }
                    }
                }
            }

            // Bones half-sunk in the tar.
            int bones = 2 + random.nextInt(3);
            for (int i = 0; i < bones; i++) {
                // Bones start anywhere in the pit's bounding box. Parts of them outside the oval
                // can still land on soil.
                int x = origin.getX() + random.nextInt(rx * 2 + 1) - rx;
                int z = origin.getZ() + random.nextInt(rz * 2 + 1) - rz;
                // Bones start at the tar surface. bone() does not overwrite tar, so only arched
                // lifts and spans that reach soil or air produce visible blocks.
                bone(level, random, new BlockPos(x, base, z), 2 + random.nextInt(3), random.nextBoolean());
            }
            return true;
        }
    }

    /**
     * A hot spring: a water pool in a travertine basin, a travertine lip around
     * it and a green rim of grass, moss and plants beyond.
     */
    public static final class HotSpring extends Feature<NoneFeatureConfiguration> {

        public HotSpring(Codec<NoneFeatureConfiguration> codec) {
            super(codec);
        }

        @Override
        public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
            WorldGenLevel level = context.level();
            RandomSource random = context.random();
            BlockPos origin = context.origin();
            int r = 3 + random.nextInt(3);
            // The ring is sampled two blocks out, which covers the travertine lip.
            int base = flatBase(level, origin, r + 2);
            if (base == -1 || base < level.getMinY() + 8) {
                return false;
            }

            BlockState stone = ModWorld.TRAVERTINE.get().defaultBlockState();
            BlockState water = Blocks.WATER.defaultBlockState();
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            // The grass rim reaches five blocks past the pool radius.
            int green = r + 5;
            for (int dx = -green; dx <= green; dx++) {
                for (int dz = -green; dz <= green; dz++) {
                    // Adding up to 0.6 of jitter only pushes a cell outward, so the pool, lip and
                    // rim boundaries come out ragged.
                    double d = Math.sqrt(dx * dx + dz * dz) + random.nextFloat() * 0.6;
                    int x = origin.getX() + dx;
                    int z = origin.getZ() + dz;
                    if (d <= r) {
                        // The pool: a shallow travertine basin, water above it.
                        int depth = d < r * 0.5 ? 3 : 2;
                        for (int k = 0; k <= depth; k++) {
                            level.setBlock(pos.set(x, base - k, z), k == depth ? stone : water, Block.UPDATE_CLIENTS);
                        }
                        // Wall the pool with travertine where a neighbour lies outside it.
                        for (Direction side : Direction.Plane.HORIZONTAL) {
                            for (int k = 0; k <= depth; k++) {
                                pos.set(x + side.getStepX(), base - k, z + side.getStepZ());
                                // Walls are skipped where a neighbour is already water source, is
                                // already travertine, or falls inside the radius. The last check
                                // keeps a wall from cutting into the pool.
                                if (!level.getFluidState(pos).isSource()
                                        && !level.getBlockState(pos).is(stone.getBlock())
                                        && Math.hypot(dx + side.getStepX(), dz + side.getStepZ()) > r) {
                                    level.setBlock(pos, stone, Block.UPDATE_CLIENTS);
                                }
                            }
                        }
                        // pos is reused as scratch space here. Clearing three blocks up opens the
                        // pool to the sky.
                        clearAbove(level, pos, x, base + 1, z, 3);
                    } else if (d <= r + 1.6) {
                        // The travertine lip around the pool.
                        level.setBlock(pos.set(x, base, z), stone, Block.UPDATE_CLIENTS);
                        clearAbove(level, pos, x, base + 1, z, 2);
                    } else if (d <= green) {
                        // A green rim of grass and moss with ferns, grass and fireweed.
                        int y = ground(level, x, z);
                        BlockState top = level.getBlockState(pos.set(x, y, z));
                        // Only ground within three blocks of the base is greened, so distant
                        // cliffs and pits keep their blocks.
                        if (Math.abs(y - base) <= 3 && soil(top)) {
                            level.setBlock(pos, random.nextFloat() < 0.15
                                    ? Blocks.MOSS_BLOCK.defaultBlockState() : Blocks.GRASS_BLOCK.defaultBlockState(),
                                    Block.UPDATE_CLIENTS);
                            BlockState above = level.getBlockState(pos.set(x, y + 1, z));
                            // Snow is swapped for a plant or air. Roughly 48% of those cells end
                            // up as plain air.
                            if (above.is(Blocks.SNOW) || above.is(Blocks.POWDER_SNOW) || above.isAir()) {
                                float f = random.nextFloat();
                                BlockState plant = f < 0.25 ? Blocks.FERN.defaultBlockState()
                                        : f < 0.45 ? Blocks.SHORT_GRASS.defaultBlockState()
                                        : f < 0.52 ? ModWorld.FIREWEED.get().defaultBlockState()
                                        : Blocks.AIR.defaultBlockState();
                                level.setBlock(pos, plant, Block.UPDATE_CLIENTS);
                            }
                        }
                    }
                }
            }
            return true;
        }
    }

    /**
     * A moraine: a meandering ridge of gravel and cobble topped with grass or
     * coarse dirt, with the odd granite or andesite boulder on it.
     */
    public static final class Moraine extends Feature<NoneFeatureConfiguration> {

        public Moraine(Codec<NoneFeatureConfiguration> codec) {
            super(codec);
        }

        @Override
        public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
            WorldGenLevel level = context.level();
            RandomSource random = context.random();
            BlockPos origin = context.origin();

            // Only start where the surface and floor heights agree.
            if (level.getHeight(Heights.surface(level), origin.getX(), origin.getZ()) - 1
                    != ground(level, origin.getX(), origin.getZ())) {
                return false;
            }

            // Walk the ridge out from the centre, staying within 12 blocks of it.
            double angle = random.nextDouble() * Math.PI * 2.0;
            double x = origin.getX();
            double z = origin.getZ();
            int length = 10 + random.nextInt(14);
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            for (int i = 0; i < length; i++) {
                // Each step turns by at most ±0.25 rad, so the ridge bends gently.
                angle += (random.nextDouble() - 0.5) * 0.5;
                x += Math.cos(angle) * 1.2;
                z += Math.sin(angle) * 1.2;
                // The walk stops at the first step that goes more than 12 blocks from the origin
                // on either axis. This keeps writes close to the origin.
                if (Math.abs(x - origin.getX()) > 12 || Math.abs(z - origin.getZ()) > 12) {
                    break;
                }
                // Height rises from 2.5 at the ends to 5 in the middle of the ridge. Because the
                // loop breaks early, the walk may never reach the peak.
                double h = 2.5 + Math.sin(Math.PI * i / length) * 2.5;
                // The footprint radius grows with height: h = 5 gives r = 4, and h = 2.5 gives r =
                // 3.
                int r = 2 + (int) (h / 2.0);
                for (int dx = -r; dx <= r; dx++) {
                    for (int dz = -r; dz <= r; dz++) {
                        double d = Math.sqrt(dx * dx + dz * dz) / r;
                        if (d > 1.0) {
                            continue;
                        }
                        int cx = (int) Math.floor(x) + dx;
                        int cz = (int) Math.floor(z) + dz;
                        int y0 = ground(level, cx, cz);
                        // The dome falls off with the square of distance, so the edge cells get a
                        // rise of 0 and place nothing.
                        int rise = (int) Math.round(h * (1.0 - d * d));
                        for (int k = 1; k <= rise; k++) {
                            // Grass or coarse dirt on top, gravel and cobble beneath.
                            boolean top = k == rise;
                            BlockState s = top
                                    ? (random.nextFloat() < 0.6 ? Blocks.GRASS_BLOCK.defaultBlockState()
                                    : Blocks.COARSE_DIRT.defaultBlockState())
                                    : (random.nextFloat() < 0.25 ? Blocks.COBBLESTONE.defaultBlockState()
                                    : Blocks.GRAVEL.defaultBlockState());
                            pos.set(cx, y0 + k, cz);
                            // Only air or replaceable blocks are filled, so overlapping steps
                            // never overwrite the earlier ones. The top layer is simply whatever
                            // is placed last.
                            if (level.getBlockState(pos).isAir()
                                    || level.getBlockState(pos).canBeReplaced()) {
                                level.setBlock(pos, s, Block.UPDATE_CLIENTS);
                            }
                        }
                    }
                }
                // An occasional boulder on the ridge.
                if (random.nextFloat() < 0.12) {
                    int cx = (int) Math.floor(x);
                    int cz = (int) Math.floor(z);
                    int y = ground(level, cx, cz) + 1;
                    BlockState rock = random.nextBoolean()
                            ? Blocks.GRANITE.defaultBlockState() : Blocks.ANDESITE.defaultBlockState();
                    // The boulder is a 2×2×2 cube from cx-1 to cx. Air only is filled, so it can
                    // rest partly on ridge blocks.
                    for (BlockPos p : BlockPos.betweenClosed(cx - 1, y, cz - 1, cx, y + 1, cz)) {
                        if (level.getBlockState(p).isAir()) {
                            level.setBlock(p, rock, Block.UPDATE_CLIENTS);
                        }
                    }
                }
            }
            return true;
        }
    }

    /**
     * A bone field: a few large skeletons, each with upright ribs, a spine at
     * ground level and a rough skull of bone blocks.
     */
    public static final class BoneField extends Feature<NoneFeatureConfiguration> {

        public BoneField(Codec<NoneFeatureConfiguration> codec) {
            super(codec);
        }

        @Override
        public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
            WorldGenLevel level = context.level();
            RandomSource random = context.random();
            BlockPos origin = context.origin();
            int skeletons = 2 + random.nextInt(3);
            boolean placed = false;
            for (int s = 0; s < skeletons; s++) {
                // Each skeleton is placed within ±4 of the origin on both axes.
                int x = origin.getX() + random.nextInt(9) - 4;
                int z = origin.getZ() + random.nextInt(9) - 4;
                int y = ground(level, x, z);
                if (!soil(level.getBlockState(new BlockPos(x, y, z)))
                        || level.getHeight(Heights.surface(level), x, z) - 1 != y) {
                    continue;
                }
                // Ribs: upright bone columns on both sides, every other block along the body.
                Direction along = Direction.Plane.HORIZONTAL.getRandomDirection(random);
                Direction across = along.getClockWise();
                int ribs = 3 + random.nextInt(2);
                for (int i = 0; i < ribs; i++) {
                    BlockPos rib = new BlockPos(x + along.getStepX() * i * 2, y,
                            z + along.getStepZ() * i * 2);
                    BlockState b = Blocks.BONE_BLOCK.defaultBlockState().setValue(
                            RotatedPillarBlock.AXIS, Direction.Axis.Y);
                    for (int side : new int[]{-1, 1}) {
                        // The bound is rerolled on every pass, so rib heights come out unevenly
                        // between 1 and 3.
                        for (int k = 1; k <= 2 + random.nextInt(2); k++) {
                            // Ribs stand two blocks to each side of the body centre line.
                            BlockPos p = rib.offset(across.getStepX() * side * 2, k,
                                    across.getStepZ() * side * 2);
                            if (level.getBlockState(p).isAir() || level.getBlockState(p).canBeReplaced()) {
                                level.setBlock(p, b, Block.UPDATE_CLIENTS);
                            }
                        }
                    }
                }
                // The spine, laid at ground level along the ribs.
                bone(level, new BlockPos(x, y, z), along, ribs * 2, false);
                // A rough skull of bone blocks at one end.
                BlockPos skull = new BlockPos(x - along.getStepX() * 2, y + 1, z - along.getStepZ() * 2);
                for (BlockPos p : BlockPos.betweenClosed(skull, skull.offset(1, 1, 1))) {
                    if (level.getBlockState(p).isAir() && random.nextFloat() < 0.8) {
                        level.setBlock(p, Blocks.BONE_BLOCK.defaultBlockState(), Block.UPDATE_CLIENTS);
                    }
                }
                placed = true;
            }
            // Returns false only when every skeleton spot was rejected.
            return placed;
        }
    }

    private LandformFeatures() {}
}
