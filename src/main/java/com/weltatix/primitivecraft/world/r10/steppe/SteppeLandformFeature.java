package com.weltatix.primitivecraft.world.r10.steppe;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

/**
 * Small steppe landforms placed once per chunk around the chunk centre: marmot mounds,
 * bank-martin colonies cut into loess faces, and gullies running down the steepest drop.
 */
public class SteppeLandformFeature extends Feature<SteppeLandformFeature.Config> {

    public enum Kind implements StringRepresentable {
        MARMOTS, MARTINS, GULLY;

        public static final Codec<Kind> CODEC = StringRepresentable.fromEnum(Kind::values);

        @Override public String getSerializedName() { return name().toLowerCase(Locale.ROOT); }
    }

    public record Config(Kind kind) implements FeatureConfiguration {
        public static final Codec<Config> CODEC = RecordCodecBuilder.create(inst -> inst.group(
                Kind.CODEC.fieldOf("kind").forGetter(Config::kind)).apply(inst, Config::new));
    }

    public SteppeLandformFeature(Codec<Config> codec) { super(codec); }

    @Override
    public boolean place(FeaturePlaceContext<Config> ctx) {
        WorldGenLevel level = ctx.level();
        // The origin is snapped to its chunk and moved to the centre, so any origin inside one
        // chunk gives the same point; e.g. x = 37 becomes 32 + 8 = 40.
        BlockPos at = new BlockPos((ctx.origin().getX() & ~15) + 8, 0,
                (ctx.origin().getZ() & ~15) + 8);
        RandomSource rand = ctx.random();
        // Each kind has its own switch; a disabled kind places nothing.
        return switch (ctx.config().kind()) {
            // The switch is read first, so a disabled kind consumes no random values and touches
            // no blocks.
            case MARMOTS -> ModR10Steppe.MARMOTS.getAsBoolean() && marmots(level, at, rand);
            case MARTINS -> ModR10Steppe.MARTINS.getAsBoolean() && martins(level, at, rand);
            case GULLY -> ModR10Steppe.GULLIES.getAsBoolean() && gully(level, at, rand);
        };
    }

    private static void set(WorldGenLevel level, BlockPos.MutableBlockPos pos,
                            int x, int y, int z, BlockState state) {
        // Only clients are notified; no neighbour updates are sent, so sand or water next to a
        // carved block is not woken here.
        level.setBlock(pos.set(x, y, z), state, Block.UPDATE_CLIENTS);
    }

    /** True if (x,gy,z) is soil with no fluid and a replaceable block above it. */
    private static boolean dryTurf(WorldGenLevel level, int x, int gy, int z) {
        BlockPos ground = new BlockPos(x, gy, z);
        return SteppeGen.soil(level.getBlockState(ground))
                && level.getFluidState(ground.above()).isEmpty()
                && level.getBlockState(ground.above()).canBeReplaced();
    }

    /** Tries to build 4 to 9 marmot mounds within 10 blocks of the chunk centre. */
    public static boolean marmots(WorldGenLevel level, BlockPos at, RandomSource rand) {
        int built = 0;
        // Gives 4 to 9 mounds. The loop allows three tries per wanted mound, so poor ground ends
        // the loop early and does not run on indefinitely.
        int target = 4 + rand.nextInt(6);
        for (int t = 0; t < target * 3 && built < target; t++) {
            // Offsets run from -10 to +10 inclusive, a 21-block square around the centre.
            int x = at.getX() + rand.nextInt(21) - 10;
            int z = at.getZ() + rand.nextInt(21) - 10;
            built += mound(level, x, z, rand) ? 1 : 0;
        }
        // Returns true if at least one mound was built, even if fewer than the target were.
        return built > 0;
    }

    /** One marmot mound on dry, level turf: a loess dome with a loess/coarse-dirt shoulder,
     *  a ring of sod turned to grass around it, and a 2x1 hole at the centre. */
    public static boolean mound(WorldGenLevel level, int cx, int cz, RandomSource rand) {
        int center = SteppeGen.ground(level, cx, cz);
        if (!dryTurf(level, cx, center, cz)) return false;
        // A knoll, not the face of a fall: neighbours within 2 must be within 1.
        for (Direction d : Direction.Plane.HORIZONTAL) {
            if (Math.abs(SteppeGen.ground(level, cx + 2 * d.getStepX(),
                    cz + 2 * d.getStepZ()) - center) > 1) return false;
        }
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // The radius lies in 1.6 to 2.5. The dome reaches 0.7 of it, the shoulder reaches the full
        // radius, and the skirt reaches 1.8 beyond it, so the skirt stays inside the 9x9 scan.
        double r = 1.6 + rand.nextDouble() * 0.9;
        BlockState loess = SteppeGen.loess();
        for (int dx = -4; dx <= 4; dx++) {
            for (int dz = -4; dz <= 4; dz++) {
                double d = Math.hypot(dx, dz);
                int x = cx + dx, z = cz + dz;
                int gy = SteppeGen.ground(level, x, z);
                // Columns more than one block above or below the centre, or without dry turf, are
                // skipped, so mounds never spill onto slopes or water.
                if (Math.abs(gy - center) > 1 || !dryTurf(level, x, gy, z)) continue;
                if (d <= r * 0.7) { // the dome: raised one block of loess
                    set(level, p, x, gy + 1, z,
                            rand.nextFloat() < 0.25F ? Blocks.COARSE_DIRT.defaultBlockState() : loess);
                    set(level, p, x, gy + 2, z, Blocks.AIR.defaultBlockState());
                    set(level, p, x, gy, z, loess);
                } else if (d <= r) { // shoulder: loess and coarse dirt at ground level
                    set(level, p, x, gy, z,
                            rand.nextFloat() < 0.5F ? loess : Blocks.COARSE_DIRT.defaultBlockState());
                    set(level, p, x, gy + 1, z, Blocks.AIR.defaultBlockState());
                } else if (d <= r + 1.8
                        && level.getBlockState(p.set(x, gy, z)).is(ModR10Steppe.STEPPE_SOD.get())) {
                    // the skirt: sod turns to grass and loses its plants
                    set(level, p, x, gy, z, Blocks.GRASS_BLOCK.defaultBlockState());
                    // Only replaceable plants are cleared, so a solid block resting on the sod is
                    // kept.
                    if (level.getBlockState(p.set(x, gy + 1, z)).canBeReplaced())
                        set(level, p, x, gy + 1, z, Blocks.AIR.defaultBlockState());
                }
            }
        }
        // The hole mouth: a 2x1 opening with loess below it.
        set(level, p, cx, center + 1, cz, Blocks.AIR.defaultBlockState());
        set(level, p, cx, center, cz, Blocks.AIR.defaultBlockState());
        set(level, p, cx + 1, center, cz, Blocks.AIR.defaultBlockState());
        set(level, p, cx, center - 1, cz, loess);
        set(level, p, cx + 1, center - 1, cz, loess);
        return true;
    }

    /** Finds a bank near the chunk centre that drops 4+ blocks and cuts a martin colony
     *  into its loess face. */
    public static boolean martins(WorldGenLevel level, BlockPos at, RandomSource rand) {
        Direction[] dirs = {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST};
        // Starts from a random side so colonies do not always face north.
        int first = rand.nextInt(4);
        for (int k = 0; k < 4; k++) {
            Direction out = dirs[(first + k) % 4];
            // Walk 8 blocks outward: find a face stepping down 4+ into a hollow below.
            for (int s = 0; s <= 8; s++) {
                int x = at.getX() + out.getStepX() * s;
                int z = at.getZ() + out.getStepZ() * s;
                int gy = SteppeGen.ground(level, x, z);
                int beyond = SteppeGen.ground(level, x + out.getStepX(), z + out.getStepZ());
                // The drop is measured to the next column outward, so the bank face is the outer
                // side of column x,z.
                if (gy - beyond < 4) continue;
                return colony(level, x, z, out, rand) > 0;
            }
        }
        return false;
    }

    /** Cuts scattered two-deep nest holes in two rows below the brim along 13 blocks of the
     *  bank face; returns the number of holes made. */
    public static int colony(WorldGenLevel level, int x, int z, Direction out, RandomSource rand) {
        // The face runs perpendicular to the way the bank drops, 6 blocks each side of the found
        // column.
        Direction along = out.getClockWise();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        int holes = 0;
        // The upper row is 2 or 3 blocks below the brim, and the lower row is one block beneath
        // it.
        int headroom = 2 + rand.nextInt(2); // depth of the upper row below the brim
        for (int i = -6; i <= 6; i++) {
            int fx = x + along.getStepX() * i, fz = z + along.getStepZ() * i;
            int gy = SteppeGen.ground(level, fx, fz);
            int beyond = SteppeGen.ground(level, fx + out.getStepX(), fz + out.getStepZ());
            // Each column along the face must itself drop 4 or more, so the rows stay on the tall
            // part of the bank.
            if (gy - beyond < 4) continue;
            for (int dy = headroom; dy >= headroom - 1; dy--) {
                int y = gy - dy;
                // holes are scattered; the upper row is denser
                if (rand.nextFloat() > (dy == headroom ? 0.55F : 0.3F)) continue;
                BlockState s = level.getBlockState(p.set(fx, y, fz));
                if (!s.is(SteppeGen.loess().getBlock())) continue;
                // A hole is cut only where the block just outward is open air, so every hole opens
                // onto the face.
                if (!level.getBlockState(p.set(fx + out.getStepX(), y, fz + out.getStepZ())).isAir())
                    continue;
                set(level, p, fx, y, fz, Blocks.AIR.defaultBlockState());
                // deepen the hole one block into the bank
                if (level.getBlockState(p.set(fx - out.getStepX(), y, fz - out.getStepZ()))
                        .is(SteppeGen.loess().getBlock()))
                    set(level, p, fx - out.getStepX(), y, fz - out.getStepZ(),
                            Blocks.AIR.defaultBlockState());
                holes++;
            }
        }
        return holes;
    }

    /** Cuts a meandering gully from the chunk centre down the steepest drop found 17 blocks
     *  out, with a headcut at the head and a floor of gravel, coarse dirt and loess. */
    public static boolean gully(WorldGenLevel level, BlockPos at, RandomSource rand) {
        int hx = at.getX(), hz = at.getZ();
        int head = SteppeGen.ground(level, hx, hz);
        // No gully head under water.
        BlockPos above = new BlockPos(hx, head + 1, hz);
        if (!level.getFluidState(above).isEmpty()) return false;
        // Find the steepest of 12 rays: a headcut needs a ≥5-block drop within reach.
        double bestDrop = 0, bdx = 0, bdz = 0; int mouthY = head;
        for (int k = 0; k < 12; k++) {
            // Twelve rays 30 degrees apart, each jittered by up to 0.2 rad, are sampled 17 blocks
            // out.
            double a = k * Math.PI / 6 + rand.nextDouble() * 0.2;
            double ux = Math.cos(a), uz = Math.sin(a);
            int far = SteppeGen.ground(level, hx + (int) Math.round(ux * 17),
                    hz + (int) Math.round(uz * 17));
            if (head - far > bestDrop) { bestDrop = head - far; bdx = ux; bdz = uz; mouthY = far; }
        }
        if (bestDrop < 5) return false;
        int len = 17 * 1; // the channel runs out down the ray actually measured
        int headDepth = 4 + rand.nextInt(3);      // the headcut face
        double phase = rand.nextDouble() * Math.PI * 2;  // the meander phase
        double sinuosity = 1.2 + rand.nextDouble() * 1.3;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        BlockState mud = Blocks.GRAVEL.defaultBlockState();
        // The floor never descends below the mouth ground. It also starts at least headDepth below
        // the head.
        int floorEnd = Math.min(mouthY, head - headDepth);
        Set<Long> carved = new HashSet<>();
        for (double s = 0; s <= len + 1; s += 0.5) {
            double t = s / len; // 0 at the head, 1 at the mouth
            // The wobble fades in over the first 40% of the length, so the headcut stays on the
            // ray.
            double wob = sinuosity * Math.sin(s / 4.5 + phase) * Math.min(1.0, t * 2.5);
            // The channel centre moves along the ray and is offset sideways by the wobble along
            // the perpendicular direction (-bdz, bdx).
            double cxF = hx + bdx * s - bdz * wob, czF = hz + bdz * s + bdx * wob;
            // The width grows from 0.6 at the head to 1.9 at the mouth; the 7x7 scan covers this.
            double half = 0.6 + 1.3 * t;                         // widens downslope
            // Example: head 70, depth 5, mouth 60 gives 65 at the head and 60 at t = 1, rounded
            // linearly between.
            int ladderY = (int) Math.round(head - headDepth + (floorEnd - (head - headDepth))
                    * Math.min(1.0, t)); // the headcut falls first, then walks down the ray
            for (int dx = -3; dx <= 3; dx++) for (int dz = -3; dz <= 3; dz++) {
                int x = (int) Math.floor(cxF) + dx, z = (int) Math.floor(czF) + dz;
                if (Math.hypot(x + 0.5 - cxF, z + 0.5 - czF) > half) continue;
                // Each column is carved once even where half-block steps and the meander overlap.
                if (!carved.add(BlockPos.asLong(x, 0, z))) continue; // overlap at the wobble
                int gy = SteppeGen.ground(level, x, z);
                // Carving always goes at least one block below local ground, even where the ladder
                // lies above it.
                int floor = Math.min(ladderY, gy - 1);
                if (floor >= gy || !level.getFluidState(p.set(x, gy + 1, z)).isEmpty()) continue;
                for (int y = gy + 2; y > floor; y--) {   // clear from two above ground down to the floor
                    BlockState st = level.getBlockState(p.set(x, y, z));
                    // Clearing stops at the first fluid so water is not deleted mid-column.
                    if (!st.isAir() && !st.getFluidState().isEmpty()) break;
                    set(level, p, x, y, z, Blocks.AIR.defaultBlockState());
                }
                BlockState fb = level.getBlockState(p.set(x, floor, z));
                if (SteppeGen.subsoil(fb))
                    set(level, p, x, floor, z,
                            rand.nextFloat() < 0.3F ? mud
                                    : rand.nextFloat() < 0.4F
                                    ? Blocks.COARSE_DIRT.defaultBlockState() : SteppeGen.loess());
            }
        }
        return true;
    }
}
