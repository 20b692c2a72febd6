package com.weltatix.primitivecraft.world.boss;

import com.weltatix.primitivecraft.entity.boss.GreatMammoth;
import com.weltatix.primitivecraft.registry.ModBosses;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

import org.jspecify.annotations.Nullable;

/**
 * Builds the Great Mammoth's lair: a shallow bowl blended into the surrounding
 * terrain, salt stone pillars topped with salt licks, bone skeletons around the
 * rim, a tusk gate and scattered rubble.
 *  <ul>
 *    <li>{@link #shapeGround} reshapes the terrain into the bowl and blends its
 *        edge back to the natural surface;</li>
 *    <li>{@link #features} lays out the decoration as a pure function of
 *        {@code centre}, {@code radius} and {@code seed}.</li>
 *  </ul>
 */
public final class GreatMammothLair {
    /** Bowl radius of the world-generated lair, in blocks. */
    public static final int WORLD_RADIUS = 30;
    /** Bowl radius of the arena built on demand. */
    public static final int SHOWCASE_RADIUS = 20;
    /** Width of the band that blends the bowl back into the natural surface. */
    public static final int RIM = 6;
    /** Air cleared above the ground inside the bowl. */
    public static final int CLEAR = 30;

    /** A pending set of block edits, applied clipped to a bounding box. */
    public static final class Plan {
        /**
         * Insertion order is kept, so a later put on the same position replaces the earlier state
         * while keeping the first slot in apply order.
         */
        final Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();
        /** Salt-lick positions, in the order they were placed. */
        final List<BlockPos> licks = new ArrayList<>();

        void put(int x, int y, int z, BlockState state) {
            blocks.put(new BlockPos(x, y, z), state);
        }

        /**
         * Always records the position, even when a later put overwrites the lick with another
         * block.
         */
        void lick(int x, int y, int z) {
            BlockPos p = new BlockPos(x, y, z);
            blocks.put(p, ModBosses.SALT_LICK.get().defaultBlockState());
            licks.add(p);
        }

        /**
         * Returns the live list, so callers see and can change the plan's own positions.
         */
        public List<BlockPos> licks() {
            return licks;
        }

        /** Connects each planned bar block to neighbouring bars, salt blocks and
         * bone blocks in the plan. */
        void connectBars() {
            // Joins are judged only against blocks in this plan, never against what is already in
            // the level.
            for (var e : blocks.entrySet()) {
                if (!(e.getValue().getBlock() instanceof IronBarsBlock)) {
                    continue;
                }
                BlockState s = e.getValue();
                for (Direction d : Direction.Plane.HORIZONTAL) {
                    BlockState n = blocks.get(e.getKey().relative(d));
                    // Missing neighbours count as no join, so each horizontal side is set
                    // explicitly either way.
                    boolean join = n != null && (n.getBlock() instanceof IronBarsBlock
                            || n.is(ModBosses.SALT_LICK.get()) || n.is(ModBosses.SALT_STONE.get())
                            || n.is(ModBosses.BONE.get()));
                    s = s.setValue(IronBarsBlock.PROPERTY_BY_DIRECTION.get(d), join);
                }
                e.setValue(s);
            }
        }

        /**
         * With gentle, only replaceable positions are written; flag 2 sends client updates without
         * neighbour updates.
         */
        void apply(WorldGenLevel level, BoundingBox clip, boolean gentle) {
            for (var e : blocks.entrySet()) {
                BlockPos p = e.getKey();
                if (!clip.isInside(p)) {
                    continue;
                }
                if (gentle && !level.getBlockState(p).canBeReplaced()) {
                    continue; // gentle placement keeps blocks that are already solid
                }
                level.setBlock(p, e.getValue(), 2);
            }
        }
    }

    private static BlockState bone(Direction.Axis axis) {
        return ModBosses.BONE.get().defaultBlockState().setValue(RotatedPillarBlock.AXIS, axis);
    }

    /** Vanilla bone block with the given axis. */
    private static BlockState vanillaBone(Direction.Axis axis) {
        return net.minecraft.world.level.block.Blocks.BONE_BLOCK.defaultBlockState()
                .setValue(RotatedPillarBlock.AXIS, axis);
    }

    /** Depth of the hollow below the floor, fading to nothing at its rim. */
    public static int bowl(double r, int radius) {
        // Quadratic dish two blocks deep at the centre: radius 20 gives 2 at r 0, round(1.5)=2 at
        // r 10, round(0.5)=1 at r 14.14, and 0 at r 20 or more.
        return r >= radius ? 0 : (int) Math.round(2 * (1 - (r / radius) * (r / radius)));
    }

    /**
     * Builds the whole site — the reshaped ground and the features on it —
     * clipped to {@code clip}.
     *
     * @return the salt-lick positions
     */
    public static List<BlockPos> build(WorldGenLevel level, BlockPos centre, int radius, long seed,
            BoundingBox clip, Heightmap.Types heights) {
        // Ground goes first so the features land on the reshaped floor rather than being cleared
        // by it.
        shapeGround(level, centre, radius, seed, clip, heights);
        Plan plan = features(centre, radius, seed);
        // Non-gentle, so features overwrite whatever the ground shaping left.
        plan.apply(level, clip, false);
        return plan.licks();
    }

    /** The salt-lick positions the features lay out, without building anything. */
    public static List<BlockPos> licksOf(BlockPos centre, int radius, long seed) {
        // Rebuilds the same plan from the same seed, so the positions match what build places.
        return features(centre, radius, seed).licks();
    }

    /**
     * Reshapes the ground around {@code centre} in place: the bowl inside
     * {@code radius}, blended back onto the natural surface over {@link #RIM}
     * blocks, with a noise-driven surface layer and snow drifts.
     */
    private static void shapeGround(WorldGenLevel level, BlockPos centre, int radius, long seed,
            BoundingBox clip, Heightmap.Types heights) {
        int floor = centre.getY();
        int reach = radius + RIM;
        // Work is limited to columns in both the clip and the square of half-width radius plus
        // RIM.
        int x0 = Math.max(clip.minX(), centre.getX() - reach);
        int x1 = Math.min(clip.maxX(), centre.getX() + reach);
        int z0 = Math.max(clip.minZ(), centre.getZ() - reach);
        int z1 = Math.min(clip.maxZ(), centre.getZ() + reach);
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        net.minecraft.world.level.levelgen.synth.SimplexNoise patches =
                new net.minecraft.world.level.levelgen.synth.SimplexNoise(
                        net.minecraft.util.RandomSource.create(seed ^ 0x5EED5EEDL));
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                double r = Math.hypot(x - centre.getX(), z - centre.getZ());
                // Corners of the square beyond the circle stay untouched.
                if (r > reach) {
                    continue;
                }
                // The heightmap is read before any edit to this column, so it reflects the surface
                // before reshaping.
                int natural = level.getHeight(heights, x, z);
                int target;
                if (r <= radius) {
                    target = floor - bowl(r, radius);
                } else {
                    // Smoothstep from the bowl floor back to the natural height.
                    double k = (r - radius) / RIM;
                    // Smoothstep 3k²−2k³ has zero slope at both ends: k 0.5 gives 0.5, k 0.25
                    // gives about 0.156.
                    k = k * k * (3 - 2 * k);
                    target = (int) Math.round(floor + (natural - floor) * k);
                }
                // Clear everything from the target height upward.
                int top = Math.max(natural, target) + (r <= radius ? CLEAR : 10);
                for (int y = target; y <= top; y++) {
                    p.set(x, y, z);
                    if (clip.isInside(p) && !level.getBlockState(p).isAir()) {
                        level.setBlock(p, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 2);
                    }
                }
                // Fill below the target: surface block, a few layers of dirt, then stone.
                for (int y = target - 1; y >= Math.min(natural - 1, target - 4); y--) {
                    p.set(x, y, z);
                    if (!clip.isInside(p)) {
                        continue;
                    }
                    BlockState state;
                    if (y == target - 1) {
                        state = surface(patches, x, z, r, radius);
                    } else if (y >= target - 3) {
                        state = net.minecraft.world.level.block.Blocks.DIRT.defaultBlockState();
                    } else {
                        state = net.minecraft.world.level.block.Blocks.STONE.defaultBlockState();
                    }
                    // Below the natural surface only air and replaceable blocks are overwritten.
                    if (y >= natural - 1 || level.getBlockState(p).isAir()
                            || level.getBlockState(p).canBeReplaced() || y == target - 1) {
                        level.setBlock(p, state, 2);
                    }
                }
                // Snow layers in patches, from the same noise field the surface uses.
                double drift = patches.getValue(x / 9.0, z / 9.0) - (r > radius ? 0.2 : 0.0);
                // A drift above 0.36 already made a snow block, so layers would only double it;
                // above 0.3 they are two deep.
                if (drift > 0.22 && drift <= 0.36) {
                    p.set(x, target, z);
                    if (clip.isInside(p)) {
                        level.setBlock(p, net.minecraft.world.level.block.Blocks.SNOW.defaultBlockState()
                                        .setValue(net.minecraft.world.level.block.SnowLayerBlock.LAYERS,
                                                drift > 0.3 ? 2 : 1), 2);
                    }
                }
            }
        }
    }

    /** The top ground block: snow, gravel, coarse dirt, podzol or dirt by noise. */
    private static BlockState surface(net.minecraft.world.level.levelgen.synth.SimplexNoise patches,
                                      int x, int z, double r, int radius) {
        // Rim columns are biased 0.2 down, giving less snow and more podzol outside the bowl.
        double drift = patches.getValue(x / 9.0, z / 9.0) - (r > radius ? 0.2 : 0.0);
        double ground = patches.getValue(x / 4.0 + 100, z / 4.0 + 100);
        if (drift > 0.36) {
            return net.minecraft.world.level.block.Blocks.SNOW_BLOCK.defaultBlockState();
        }
        if (ground > 0.42) {
            return net.minecraft.world.level.block.Blocks.GRAVEL.defaultBlockState();
        }
        if (ground < -0.5) {
            return net.minecraft.world.level.block.Blocks.COARSE_DIRT.defaultBlockState();
        }
        return drift < -0.45 ? net.minecraft.world.level.block.Blocks.PODZOL.defaultBlockState()
                : net.minecraft.world.level.block.Blocks.DIRT.defaultBlockState();
    }

    /** The features: pillars, skeletons, the tusk gate and rubble — a pure
     * function of {@code centre}, {@code seed} and {@code radius}. */
    private static Plan features(BlockPos centre, int radius, long seed) {
        Plan plan = new Plan();
        // All choices below draw from this one random in a fixed order; adding or reordering a
        // draw changes every later feature for the same seed.
        RandomSource random = RandomSource.create(seed);
        int cx = centre.getX();
        int cz = centre.getZ();
        int floor = centre.getY();

        // Salt stone pillars spaced around the bowl, every other one caged.
        int pillars = radius >= WORLD_RADIUS ? 4 : 3;
        // The float cast rounds two pi to float precision; kept identical in each angle so layouts
        // stay reproducible.
        double start = random.nextDouble() * (float) (Math.PI * 2.0);
        for (int i = 0; i < pillars; i++) {
            double a = start + (float) (Math.PI * 2.0) * i / pillars + (random.nextDouble() - 0.5) * 0.5;
            // Pillars stand at 50 to 62 percent of the radius, so world lairs use 15 to 18.6
            // blocks.
            double r = radius * (0.5 + random.nextDouble() * 0.12);
            int px = cx + (int) Math.round(Math.cos(a) * r);
            int pz = cz + (int) Math.round(Math.sin(a) * r);
            // Stand on the bowl floor at this distance.
            int base = floor - bowl(r, radius);
            pillar(plan, px, base, pz, 7 + random.nextInt(2), i % 2 == 1, cx, cz, random);
        }

        // Skeletons around the rim, starting past the gate.
        int skeletons = radius >= WORLD_RADIUS ? 7 : 4;
        // The gate faces away from the first pillar, offset by half a pillar spacing, so it falls
        // between two pillars.
        double gate = start + Math.PI + Math.PI / pillars;
        for (int i = 0; i < skeletons; i++) {
            // Dividing by skeletons plus 0.6 leaves a gap after the last skeleton so the ring
            // doesn't close on the gate.
            double a = gate + (float) (Math.PI * 2.0) * (i + 0.5) / (skeletons + 0.6);
            double r = radius + 1.5 + random.nextDouble() * 2.0;
            int sx = cx + (int) Math.round(Math.cos(a) * r);
            int sz = cz + (int) Math.round(Math.sin(a) * r);
            double yaw = a + Math.PI / 2 + (random.nextDouble() - 0.5) * 0.7;
            skeleton(plan, sx, floor - 1, sz, yaw, random.nextFloat() < 0.35f, random);
        }

        // One block past the bowl edge, the start of the rim band.
        tuskGate(plan, cx + (int) Math.round(Math.cos(gate) * (radius + 1)),
                floor, cz + (int) Math.round(Math.sin(gate) * (radius + 1)), gate);

        // Scattered rubble: fence posts, bones, cobblestone and dead bushes.
        for (int i = 0; i < radius; i++) {
            double a = random.nextDouble() * (float) (Math.PI * 2.0);
            // Rubble falls between 5 and radius minus 1 blocks from the centre.
            double r = 5 + random.nextDouble() * (radius - 6.0);
            int x = cx + (int) Math.round(Math.cos(a) * r);
            int z = cz + (int) Math.round(Math.sin(a) * r);
            int y = floor - bowl(r, radius);
            int kind = random.nextInt(10);
            if (kind < 4) {
                plan.put(x, y, z, net.minecraft.world.level.block.Blocks.SPRUCE_FENCE.defaultBlockState());
                if (random.nextBoolean()) {
                    plan.put(x, y + 1, z, net.minecraft.world.level.block.Blocks.SPRUCE_FENCE.defaultBlockState());
                }
            } else if (kind < 7) {
                plan.put(x, y, z, vanillaBone(random.nextBoolean() ? Direction.Axis.X : Direction.Axis.Z));
            } else if (kind < 9) {
                plan.put(x, y, z, net.minecraft.world.level.block.Blocks.COBBLESTONE.defaultBlockState());
                plan.put(x + 1, y, z, net.minecraft.world.level.block.Blocks.MOSSY_COBBLESTONE.defaultBlockState());
                if (random.nextBoolean()) {
                    plan.put(x, y + 1, z, net.minecraft.world.level.block.Blocks.STONE.defaultBlockState());
                }
            } else {
                plan.put(x, y, z, net.minecraft.world.level.block.Blocks.DEAD_BUSH.defaultBlockState());
            }
        }
        // Must run after every feature is placed so bars see their final neighbours.
        plan.connectBars();
        return plan;
    }

    /** A salt stone column with a salt lick on top and a second one facing the
     *  centre; caged pillars get bars around the top and a bone cap. */
    private static void pillar(Plan plan, int x, int base, int z, int height, boolean caged,
            int cx, int cz, RandomSource random) {
        BlockState stone = ModBosses.SALT_STONE.get().defaultBlockState();
        // Starts one below the base to anchor the column into the ground.
        for (int y = base - 1; y < base + height; y++) {
            int level = y - base;
            int spread = level < 3 ? 1 : 0; // 3x3 base for the lowest layers, then a single column
            for (int dx = -spread; dx <= spread; dx++) {
                for (int dz = -spread; dz <= spread; dz++) {
                    boolean corner = dx != 0 && dz != 0;
                    // Layer 2 always drops corners, lower layers drop each corner one time in
                    // three, giving a rough footing.
                    if (corner && (level == 2 || random.nextInt(3) == 0)) {
                        continue;
                    }
                    plan.put(x + dx, y, z + dz, stone);
                }
            }
            if (level >= 3 && level < height - 2) {
                for (Direction d : Direction.Plane.HORIZONTAL) {
                    if (random.nextInt(3) == 0) {
                        plan.put(x + d.getStepX(), y, z + d.getStepZ(), stone);
                    }
                }
            }
        }
        int top = base + height;
        plan.lick(x, top, z);
        // The second lick sits one step toward the centre.
        int sx = Integer.signum(cx - x);
        int sz = Integer.signum(cz - z);
        if (Math.abs(cx - x) >= Math.abs(cz - z)) {
            sz = 0;
        } else {
            sx = 0;
        }
        plan.lick(x + sx, top - 1, z + sz);

        if (caged) {
            // Bars around the top two layers, leaving the licks in place, a row
            // of bars in front of the side lick and a bone cap above.
            BlockState bars = ModBosses.RIB_BARS.get().defaultBlockState();
            for (int y = top - 1; y <= top; y++) {
                for (int dx = -1; dx <= 1; dx++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        if (dx == 0 && dz == 0) {
                            continue; // the column itself
                        }
                        if (y == top - 1 && dx == sx && dz == sz) {
                            continue; // the side lick
                        }
                        BlockPos at = new BlockPos(x + dx, y, z + dz);
                        // Checks the planned block so the top lick is never overwritten by bars.
                        if (!(plan.blocks.containsKey(at)
                                && plan.blocks.get(at).is(ModBosses.SALT_LICK.get()))) {
                            plan.blocks.put(at, bars);
                        }
                    }
                }
            }
            // Skipped when the pillar sits on the centre, as there is then no front side.
            if (sx != 0 || sz != 0) {
                for (int d = -1; d <= 1; d++) {
                    int bx = x + sx * 2 + (sz != 0 ? d : 0);
                    int bz = z + sz * 2 + (sx != 0 ? d : 0);
                    plan.put(bx, top - 1, bz, bars);
                }
            }
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    plan.put(x + dx, top + 1, z + dz, bone(net.minecraft.core.Direction.Axis.Y));
                }
            }
        }
    }

    private static int rx(double cx, double u, double v, double yaw) {
        // Rotates (u, v) by yaw around the centre and rounds half up to whole blocks.
        return (int) Math.floor(cx + u * Math.cos(yaw) - v * Math.sin(yaw) + 0.5);
    }

    private static int rz(double cz, double u, double v, double yaw) {
        return (int) Math.floor(cz + u * Math.sin(yaw) + v * Math.cos(yaw) + 0.5);
    }

    /** Block axis closest to the direction of {@code yaw}, and the one across it. */
    private static net.minecraft.core.Direction.Axis along(double yaw) {
        // Ties at 45 degrees go to X.
        return Math.abs(Math.cos(yaw)) >= Math.abs(Math.sin(yaw))
                ? net.minecraft.core.Direction.Axis.X : net.minecraft.core.Direction.Axis.Z;
    }

    private static net.minecraft.core.Direction.Axis across(double yaw) {
        return along(yaw) == net.minecraft.core.Direction.Axis.X
                ? net.minecraft.core.Direction.Axis.Z : net.minecraft.core.Direction.Axis.X;
    }

    /**
     * A mammoth skeleton whose spine runs along {@code yaw}, with the skull and
     * tusks at positive {@code u}. Broken skeletons randomly lose ribs, rib
     * ends and tusk tips.
     */
    private static void skeleton(Plan plan, int x, int ground, int z, double yaw, boolean broken, RandomSource random) {
        net.minecraft.core.Direction.Axis spineAxis = along(yaw);
        int y0 = ground + 1;
        // spine
        for (double u = -5.0; u <= 4.0; u += 0.5) {
            plan.put(rx(x, u, 0, yaw), y0 + 3, rz(z, u, 0, yaw), bone(spineAxis));
        }
        // paired ribs arching down to the ground on both sides
        for (int rib = -3; rib <= 3; rib += 2) {
            if (broken && random.nextInt(3) == 0) {
                continue;
            }
            // Each pair is outward offset and height above the ground; the rib descends from spine
            // height to the ground.
            int[][] arch = {{1, 3}, {2, 3}, {2, 2}, {3, 2}, {3, 1}, {3, 0}};
            for (int side = -1; side <= 1; side += 2) {
                for (int[] a : arch) {
                    if (broken && a[1] == 0 && random.nextBoolean()) {
                        continue; // rib end missing
                    }
                    plan.put(rx(x, rib, a[0] * side, yaw), y0 + a[1],
                            rz(z, rib, a[0] * side, yaw),
                            // upper rib blocks lie across the spine, lower ones stand upright
                            a[1] >= 2 ? vanillaBone(across(yaw)) : vanillaBone(net.minecraft.core.Direction.Axis.Y));
                }
            }
        }
        // rear cross beam with two posts below it
        for (int v = -2; v <= 2; v++) {
            plan.put(rx(x, -5.5, v, yaw), y0 + 2, rz(z, -5.5, v, yaw), bone(across(yaw)));
        }
        plan.put(rx(x, -6.0, -2, yaw), y0 + 1, rz(z, -6.0, -2, yaw), vanillaBone(net.minecraft.core.Direction.Axis.Y));
        plan.put(rx(x, -6.0, 2, yaw), y0 + 1, rz(z, -6.0, 2, yaw), vanillaBone(net.minecraft.core.Direction.Axis.Y));
        // skull block with eye sockets at the front
        for (int u = 5; u <= 7; u++) {
            for (int v = -1; v <= 1; v++) {
                for (int h = 1; h <= 4; h++) {
                    boolean socket = h == 3 && Math.abs(v) == 1 && u == 7;
                    if (socket || (h == 4 && u == 7)) {
                        continue;
                    }
                    // The zero term does not change the height.
                    plan.put(rx(x, u, v, yaw), y0 + h - 1 + (h == 4 ? 0 : 0), rz(z, u, v, yaw),
                            bone(net.minecraft.core.Direction.Axis.Y));
                }
            }
        }
        // tusks curving out from the skull and up
        if (!broken || random.nextBoolean()) {
            double[][] curve = {{8, 1.2, 1.0}, {9, 1.8, 0.5}, {10, 2.6, 0.5}, {11, 3.2, 1.0},
                    {11.8, 3.5, 2.0}, {12.3, 3.3, 3.0}, {12.4, 2.8, 4.0}, {12.1, 2.1, 5.0}, {11.5, 1.4, 5.8}};
            for (int side = -1; side <= 1; side += 2) {
                // Broken tusks lose the last four points, keeping only the forward part and the
                // first upward blocks.
                int n = broken ? curve.length - 4 : curve.length;
                for (int k = 0; k < n; k++) {
                    double[] c = curve[k];
                    plan.put(rx(x, c[0], c[1] * side, yaw), y0 + (int) Math.round(c[2]),
                            rz(z, c[0], c[1] * side, yaw),
                            // spine axis for the forward part, upright once the tusk curls up
                            bone(k < 4 ? spineAxis : net.minecraft.core.Direction.Axis.Y));
                }
            }
        }
    }

    /**
     * The entry gate: two bone arcs rising from either side and meeting overhead.
     */
    private static void tuskGate(Plan plan, int x, int floor, int z, double outward) {
        // Gate arcs run across the outward direction, straddling the entrance.
        double yaw = outward + Math.PI / 2;
        int[][] arc = {{4, 0}, {4, 1}, {4, 2}, {4, 3}, {4, 4}, {3, 5}, {3, 6}, {2, 7}, {1, 8}, {0, 8}};
        for (int side = -1; side <= 1; side += 2) {
            for (int[] a : arc) {
                int bx = rx(x, a[0] * side, 0, yaw);
                int bz = rz(z, a[0] * side, 0, yaw);
                plan.put(bx, floor + a[1], bz, bone(a[1] < 5
                        ? net.minecraft.core.Direction.Axis.Y : along(yaw)));
                // The same position is then overwritten, so the lower blocks of each side are
                // upright.
                if (a[1] < 4) {
                    plan.put(bx, floor + a[1], bz, bone(net.minecraft.core.Direction.Axis.Y));
                }
            }
            // foot block below each side
            plan.put(rx(x, 4 * side, 0, yaw), floor - 1,
                    rz(z, 4 * side, 0, yaw), bone(net.minecraft.core.Direction.Axis.Y));
        }
    }

    /** Builds the arena in the level around {@code centre} at
     * {@link #SHOWCASE_RADIUS} and spawns the boss in it. */
    public static @Nullable GreatMammoth buildArena(ServerLevel level, BlockPos centre, long seed) {
        BoundingBox all = BoundingBox.infinite();
        List<BlockPos> licks = build(level, centre, SHOWCASE_RADIUS, seed, all,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES);
        return spawnBoss(level, centre, SHOWCASE_RADIUS, licks);
    }

    /** Spawns the boss at the bowl's centre with its home and lick spots set.
     * Null when the entity could not be created. */
    public static @Nullable GreatMammoth spawnBoss(WorldGenLevel level, BlockPos centre, int radius,
                                                   List<BlockPos> licks) {
        GreatMammoth boss = ModBosses.GREAT_MAMMOTH.get().create(level.getLevel(), EntitySpawnReason.STRUCTURE);
        if (boss == null) {
            return null;
        }
        // Bowl depth at the centre is 2, so the boss stands on the lowest floor.
        int y = centre.getY() - bowl(0, radius);
        boss.snapTo(centre.getX() + 0.5, y, centre.getZ() + 0.5, level.getRandom().nextFloat() * 360f, 0f);
        boss.setHome(new BlockPos(centre.getX(), y, centre.getZ()));
        boss.setLickSpots(licks);
        boss.finalizeSpawn(level, level.getCurrentDifficultyAt(boss.blockPosition()), EntitySpawnReason.STRUCTURE, null);
        level.addFreshEntityWithPassengers(boss);
        return boss;
    }

    /**
     * Places a single skeleton at {@code at}, facing {@code yawDegrees}, without
     * replacing solid blocks. With {@code withTusk} a tusk block is placed in
     * front of it and its position returned; otherwise returns null.
     */
    public static @Nullable BlockPos placeRemains(ServerLevel level, BlockPos at, float yawDegrees, boolean withTusk) {
        // The float cast limits the degree-to-radian factor to float precision.
        double yaw = (yawDegrees + 90f) * (float) (Math.PI / 180.0);
        Plan plan = new Plan();
        // Seeded by position, so the same spot always produces the same skeleton.
        skeleton(plan, at.getX(), at.getY() - 1, at.getZ(), yaw, false,
                net.minecraft.util.RandomSource.create(at.asLong()));
        plan.connectBars();
        plan.apply(level, BoundingBox.infinite(), true);
        if (!withTusk) {
            return null;
        }
        // Climb from the spot to the first free block resting on solid ground;
        // fall back to the heightmap if none is found.
        BlockPos spot = new BlockPos(rx(at.getX(), 8.5, 0, yaw), at.getY(), rz(at.getZ(), 8.5, 0, yaw));
        for (int dy = 0; dy < 12; dy++) {
            BlockPos p = spot.above(dy);
            // Needs a replaceable block resting on a non-replaceable one.
            if (!level.getBlockState(p).canBeReplaced() || level.getBlockState(p.below()).canBeReplaced()) {
                continue;
            }
            Direction facing = Direction.fromYRot(yawDegrees).getOpposite();
            level.setBlock(p, ModBosses.GREAT_TUSK.get().defaultBlockState()
                    .setValue(net.minecraft.world.level.block.HorizontalDirectionalBlock.FACING, facing), 3);
            return p;
        }
        BlockPos p = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, spot);
        // The fallback places the tusk with its default facing.
        level.setBlock(p, ModBosses.GREAT_TUSK.get().defaultBlockState(), 3);
        return p;
    }

    private GreatMammothLair() {
    }
}
