package com.weltatix.primitivecraft.world.r10.warrens;

import com.weltatix.primitivecraft.entity.r12u.cavelife.KillRemainsBlock;
import com.weltatix.primitivecraft.entity.r12u.cavelife.ModR12uCaveLife;
import com.weltatix.primitivecraft.registry.ModBeasts;
import com.weltatix.primitivecraft.registry.ModBosses;
import com.weltatix.primitivecraft.registry.ModCaveWorld;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CrossCollisionBlock;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * A carcass cache: a large skeleton laid out in a cave chamber, with a bone-strewn
 * den around it.
 *
 * <p>The skeleton is built from a blueprint: an axis is picked for the beast to lie
 * along, and a list of {@link Bone}s is laid against it - a spine, rib arches, a
 * crosspiece at one end and a head at the other, plus a few stray bones. Rib cells are
 * placed as {@link IronBarsBlock}s, everything else as {@link ModBosses#BONE}.
 */
public class CarcassCacheFeature extends Feature<NoneFeatureConfiguration> {
    public CarcassCacheFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        long t0 = System.nanoTime();
        boolean placed = placeOnce(context);
        WarrensCaptureCommand.time("carcass_cache", System.nanoTime() - t0, placed ? 1 : 0);
        return placed;
    }

    private boolean placeOnce(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        Predicate<BlockPos> allowed = WarrensGen.inWarrens(level);

        // Asks for a chamber in this chunk; the 10 and 60 are passed through unchanged.
        BlockPos floor = WarrensGen.chamber(level, ChunkPos.containing(context.origin()),
            random, 10, 60, allowed);
        if (floor == null) {
            return false;
        }

        // Lying along X or Z; usually a mammoth.
        boolean mammoth = random.nextFloat() < 0.65f;
        Direction.Axis axis = random.nextBoolean() ? Direction.Axis.X : Direction.Axis.Z;
        if (!skeleton(level, floor, axis, mammoth, random, allowed)) {
            return false;
        }

        // Only a skeleton that was laid gets a den around it.
        den(level, floor, random, allowed, WarrensConfig.enabled("lairResidents"));
        WarrensCaptureCommand.record("carcass", floor);
        return true;
    }

    /** One bone's place in the blueprint, against a beast lying along +U, side is +V. */
    private record Bone(int u, int v, int h, Direction.Axis grain, boolean rib) {}

    /** The beast's blueprint: a spine, rib arches, both ends, and a few stray bones. */
    static List<Bone> bones(boolean mammoth, RandomSource random) {
        List<Bone> out = new ArrayList<>();
        // Spine length, which at() also uses to center the beast; skeleton() repeats the same 9/6
        // choice and must match.
        int len = mammoth ? 9 : 6;
        int top = mammoth ? 4 : 3;      // height of the spine and the rib roofs
        int reach = mammoth ? 3 : 2;    // how far the ribs arc out each side
        Direction.Axis along = Direction.Axis.X;
        Direction.Axis across = Direction.Axis.Z;

        // Straight spine, plain longitudinal bone.
        for (int u = 0; u < len; u++) {
            out.add(new Bone(u, 0, top, along, false));
        }

        // Ribs: at every other station, out from the spine on each side and then down,
        // unless the rib is missing or lies snapped on the floor.
        for (int u = 1; u < len - 1; u += 2) {
            // The first station and the last two spine stations arc one block less, tapering the
            // ribcage; for a mammoth (len 9) stations 1 and 7 get reach 2 and stations 3 and 5 get
            // 3.
            int half = u != 1 && u < len - 3 ? reach : reach - 1;
            for (int side = -1; side <= 1; side += 2) {
                // One roll per side: below 0.12 no rib, 0.12 to 0.24 a snapped rib, otherwise a
                // full arch.
                float roll = random.nextFloat();
                if (roll < 0.12f) {
                    continue;                                 // the rib is gone
                }
                if (roll < 0.24f) {                           // a snapped rib on the floor
                    // A snapped rib lies flat at h 0 just past where its arch would stand, from
                    // half+1 to half+3 out.
                    for (int v = half + 1; v <= half + 3; v++) {
                        out.add(new Bone(u, side * v, 0, across, true));
                    }
                    continue;
                }
                for (int v = 1; v <= half; v++) {
                    out.add(new Bone(u, side * v, top, across, true));      // out
                }
                // The drop runs down from just below the roof to h 1, so no cell doubles the roof
                // cell or sits at floor level.
                for (int h = top - 1; h >= 1; h--) {
                    out.add(new Bone(u, side * half, h, Direction.Axis.Y, true)); // down
                }
            }
        }

        // A crosspiece below the spine's start.
        out.add(new Bone(-1, 0, top - 1, along, false));
        out.add(new Bone(-1, -1, top - 1, across, false));
        out.add(new Bone(-1, 1, top - 1, across, false));
        // The head past the spine's end.
        out.add(new Bone(len, 0, top - 1, along, false));
        for (int v = -1; v <= 1; v++) {
            out.add(new Bone(len, v, top - 2, along, false));
        }
        out.add(new Bone(len + 1, 0, top - 2, along, false));
        if (mammoth) {
            for (int side = -1; side <= 1; side += 2) {
                out.add(new Bone(len + 1, side, 1, along, false));
                out.add(new Bone(len + 2, side, 1, along, false));
                // A tusk goes out sideways at height 1, then a block up, then an inward piece at
                // height 3.
                out.add(new Bone(len + 3, side * 2, 1, along, false));        // tusks
                out.add(new Bone(len + 3, side * 2, 2, Direction.Axis.Y, false));
                out.add(new Bone(len + 3, side, 3, across, false));
            }
        } else {
            out.add(new Bone(len + 2, 0, top - 2, Direction.Axis.Y, false)); // horn up
            out.add(new Bone(len + 2, 0, top - 1, Direction.Axis.Y, false)); //   and up again
        }

        // Stray bones on the floor off to the sides.
        int stray = mammoth ? 4 : 2;
        for (int i = 0; i < stray; i++) {
            // Strays lie two or three blocks past the widest rib reach, clear of the ribcage.
            out.add(new Bone(random.nextInt(len),
                (random.nextBoolean() ? 1 : -1) * (reach + 2 + random.nextInt(2)), 0,
                random.nextBoolean() ? along : across, false));
        }
        return out;
    }

    /** Maps blueprint coordinates to world space on the lying axis, centered on the spine. */
    private static BlockPos at(BlockPos floor, Direction.Axis axis, int u, int v, int h, int len) {
        // Shifts u so the middle of the spine sits over the floor; for len 9, u 0 lands 4 back and
        // the head at u 9 lands 5 forward.
        int a = u - len / 2;
        return axis == Direction.Axis.X ? floor.offset(a, h, v) : floor.offset(v, h, a);
    }

    /** A bone's grain re-aligned to the lying axis: a Y bone stays vertical, X and Z swap when lying along Z. */
    private static Direction.Axis turn(Direction.Axis grain, Direction.Axis axis) {
        if (grain == Direction.Axis.Y || axis == Direction.Axis.X) {
            return grain;                     // the blueprint is already in world orientation
        }
        return grain == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X;
    }

    /**
     * Lays the skeleton along its axis. Rib cells get bars, whose connections are set
     * after every cell is placed; the rest get bone with its grain turned to the axis.
     * Needs most cells to be open dry air and most of the footprint to be on ground.
     *
     * @return whether it was laid
     */
    public static boolean skeleton(WorldGenLevel level, BlockPos floor, Direction.Axis axis,
            boolean mammoth, RandomSource random, Predicate<BlockPos> allowed) {
        List<Bone> bones = bones(mammoth, random);
        int len = mammoth ? 9 : 6;

        // Cells are counted in blueprint order so the placing pass can pair each bone with its
        // cell by index.
        int open = 0;
        List<BlockPos> cells = new ArrayList<>();
        for (Bone b : bones) {
            BlockPos p = at(floor, axis, b.u(), b.v(), b.h(), len);
            cells.add(p);
            if (level.getBlockState(p).isAir() && allowed.test(p) && WarrensGen.dry(level, p)) {
                open++;
            }
        }
        // At least 85 percent of cells must be open; for a list of 60 bones that is 51.
        if (open < bones.size() * 0.85) {
            return false;   // too much of the skeleton would be cut off
        }
        // And it must lie on the floor, not over a hole.
        int ground = 0;
        int total = 0;
        // Samples the block under the footprint on three lines, the spine and two blocks each
        // side, from one before the spine to one past its end; at least 70 percent must be ground.
        for (int u = -1; u <= len + 1; u++) {
            for (int v = -2; v <= 2; v += 2) {
                total++;
                ground += WarrensGen.ground(level.getBlockState(
                    at(floor, axis, u, v, -1, len))) ? 1 : 0;
            }
        }
        if (ground < total * 0.7) {
            return false;
        }

        // All cells first, then the bar connections, once every neighbour exists to read.
        BlockState bone = ModBosses.BONE.get().defaultBlockState();
        IronBarsBlock bars = (IronBarsBlock) ModBosses.RIB_BARS.get();
        List<BlockPos> ribs = new ArrayList<>();
        for (int i = 0; i < bones.size(); i++) {
            BlockPos p = cells.get(i);
            Bone b = bones.get(i);
            // Cells blocked after the check are skipped one by one, so the laid skeleton may have
            // gaps.
            if (!level.getBlockState(p).isAir() || !allowed.test(p) || !WarrensGen.dry(level, p)) {
                continue;
            }
            if (b.rib()) {
                level.setBlock(p, bars.defaultBlockState(), 2);
                ribs.add(p);
            } else {
                level.setBlock(p, bone.setValue(RotatedPillarBlock.AXIS, turn(b.grain(), axis)), 2);
            }
        }
        // Bars connect by reading their neighbours, so this second pass runs only once every bone
        // and bar is in place.
        for (BlockPos p : ribs) {
            BlockState st = bars.defaultBlockState();
            for (Direction d : Direction.Plane.HORIZONTAL) {
                BlockPos n = p.relative(d);
                BlockState ns = level.getBlockState(n);
                st = st.setValue(CrossCollisionBlock.PROPERTY_BY_DIRECTION.get(d),
                    bars.attachsTo(ns, ns.isFaceSturdy(level, n, d.getOpposite())));
            }
            level.setBlock(p, st, 2);
        }
        return true;
    }

    /**
     * The den around the carcass: bone breccia patches in the floor within seven blocks,
     * gnawed bones and a few den nests on open floor spots, kill remains if enabled, and
     * a clan of cave hyenas if residents are wanted.
     */
    static void den(WorldGenLevel level, BlockPos floor, RandomSource random,
            Predicate<BlockPos> allowed, boolean residents) {
        BlockState breccia = ModCaveWorld.BONE_BRECCIA.get().defaultBlockState();
        List<BlockPos> spots = new ArrayList<>();

        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        for (int dx = -7; dx <= 7; dx++) {
            for (int dz = -7; dz <= 7; dz++) {
                // Keeps to a disc of radius 7, since 7 squared is 49.
                if (dx * dx + dz * dz > 49) {
                    continue;
                }
                // Scans from two above to two below and takes only the highest air cell over
                // ground in each column.
                for (int dy = 2; dy >= -2; dy--) {
                    at.setWithOffset(floor, dx, dy, dz);
                    if (!level.getBlockState(at).isAir()
                        || !WarrensGen.ground(level.getBlockState(at.below()))
                        || !allowed.test(at)) {
                        continue;
                    }
                    BlockPos p = at.immutable();
                    // Gravel floor is never turned to breccia.
                    if (random.nextFloat() < 0.45f
                        && !level.getBlockState(p.below()).is(Blocks.GRAVEL)) {
                        level.setBlock(p.below(), breccia, 2);     // bone-strewn floor
                    }
                    if (WarrensGen.floorSpot(level, p)) {
                        spots.add(p);
                    }
                    break;
                }
            }
        }

        int beds = 2 + random.nextInt(2);
        // A spot takes gnawed bones below 0.16 or a nest above 0.97, and at most two or three
        // nests.
        for (int i = 0; i < spots.size(); i++) {
            BlockPos p = spots.get(i);
            float roll = random.nextFloat();
            if (roll < 0.16f) {
                level.setBlock(p, ModCaveWorld.GNAWED_BONES.get().defaultBlockState(), 2);
            } else if (beds > 0 && roll > 0.97f) {
                level.setBlock(p, ModR10Warrens.DEN_NEST.get().defaultBlockState(), 2);
                beds--;
            }
        }

        // One or two kill remains, each at stage 0 or 1.
        if (WarrensConfig.enabled("lairKills") && !spots.isEmpty()) {
            int kills = 1 + random.nextInt(2);
            for (int i = 0; i < kills; i++) {
                BlockPos p = spots.get(random.nextInt(spots.size()));
                // Kill remains only go on spots still empty, so gnawed bones or nests already
                // there are kept.
                if (level.getBlockState(p).isAir()) {
                    level.setBlock(p, ModR12uCaveLife.KILL_REMAINS.get().defaultBlockState()
                        .setValue(KillRemainsBlock.STAGE, random.nextInt(2)), 2);
                }
            }
        }

        if (!residents || spots.isEmpty()) {
            return;
        }
        int clan = 2 + random.nextInt(3);
        for (int i = 0; i < clan; i++) {
            BlockPos p = spots.get(random.nextInt(spots.size()));
            // The spot must not block movement and must have air over it; spots can repeat, so
            // hyenas may share a spot.
            if (level.getBlockState(p.above()).isAir()
                && level.getBlockState(p).getCollisionShape(level, p).isEmpty()) {
                WarrensGen.resident(level, ModBeasts.CAVE_HYENA.get(), p, random);
            }
        }
    }
}
