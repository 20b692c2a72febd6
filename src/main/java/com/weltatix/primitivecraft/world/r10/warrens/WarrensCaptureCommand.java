/*
 * Records where generation placed notable pieces and how long named generation steps took, and
 * offers operator commands that read this data back. Both SIGHTS and TIMES are static concurrent
 * collections: record and time write to them, and the commands read them. The spot command finds a
 * target and builds a View through frame, lookAround or burrowWall, then teleports the player to
 * it. For galleries the target comes from a scan of world blocks, and for other kinds from the
 * nearest recorded sight. The census command counts Warrens entities near the player and logs them
 * together with the averaged timing counters.
 */
package com.weltatix.primitivecraft.world.r10.warrens;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.registry.ModCaveWorld;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicLongArray;
import java.util.function.Predicate;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.jspecify.annotations.Nullable;

/**
 * Capture helpers for the Den Warrens.
 *
 * <p>{@code /primitivecraft warrens spot <kind>} teleports the operator to a framed view of
 * the nearest recorded piece of that kind; {@code turn} turns the player in place; {@code census}
 * counts the Warrens' entities near the player and logs the sweep timings. Reads and teleports only.
 */
public final class WarrensCaptureCommand {
    /**
     * Holds only static members and is never instantiated.
     */
    private WarrensCaptureCommand() {}

    /** Where generation placed pieces worth showing, recorded while the captureRun property is set. */
    static final ConcurrentLinkedQueue<Sight> SIGHTS = new ConcurrentLinkedQueue<>();

    /**
     * Read once, when the class initialises, so setting the property later does not affect time;
     * record reads the property again on every call instead.
     */
    static final boolean CAPTURE = Boolean.getBoolean("primitivecraft.captureRun");

    /** Per-name counters: calls, total nanoseconds, blocks placed. */
    static final ConcurrentHashMap<String, AtomicLongArray> TIMES = new ConcurrentHashMap<>();

    /**
     * Accumulates into the three slots of the array for each name: slot 0 counts calls, slot 1
     * sums nanoseconds and slot 2 sums blocks. computeIfAbsent creates a zeroed array on the first
     * call for a name, so concurrent callers share a single array.
     */
    static void time(String name, long nanos, long blocks) {
        if (CAPTURE) {
            AtomicLongArray counters = TIMES.computeIfAbsent(name, k -> new AtomicLongArray(3));
            counters.incrementAndGet(0);
            counters.addAndGet(1, nanos);
            counters.addAndGet(2, blocks);
        }
    }

    /**
     * Stores an immutable copy of the position, so a mutable BlockPos that the caller reuses
     * cannot move the recorded sight.
     */
    static void record(String kind, BlockPos pos) {
        if (Boolean.getBoolean("primitivecraft.captureRun")) {
            SIGHTS.add(new Sight(kind, pos.immutable()));
        }
    }

    /**
     * Builds /primitivecraft warrens with spot, turn and census, all gated on the gamemaster
     * permission level. The kind argument is a single word, and degrees accepts any integer,
     * including negative values.
     */
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(
            Commands.literal("primitivecraft")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("warrens")
                    .then(Commands.literal("spot")
                        .then(Commands.argument("kind", StringArgumentType.word())
                            .executes(ctx -> spot(ctx.getSource(),
                                StringArgumentType.getString(ctx, "kind")))))
                    .then(Commands.literal("turn")
                        .then(Commands.argument("degrees", IntegerArgumentType.integer())
                            .executes(ctx -> turn(ctx.getSource(),
                                IntegerArgumentType.getInteger(ctx, "degrees")))))
                    .then(Commands.literal("census")
                        .executes(ctx -> census(ctx.getSource()))))
        );
    }

    /** Turn the player in place by the given degrees. */
    private static int turn(CommandSourceStack source, int degrees) throws CommandSyntaxException {
        net.minecraft.server.level.ServerPlayer player = source.getPlayerOrException();
        // Yaw is not wrapped, so it can leave -180..180; for example, 170 plus 30 is passed on as
        // 200.
        float yaw = player.getYRot() + degrees;
        // Teleports to the unchanged position with an empty relative set, which keeps the pitch
        // and applies the new yaw; the head yaw is then set separately to the same value.
        player.teleportTo(source.getLevel(), player.getX(), player.getY(), player.getZ(),
            java.util.Set.of(), yaw, player.getXRot(), true);
        player.setYHeadRot(yaw);
        return 1;
    }

    /** One recorded piece: its kind and position. */
    record Sight(String kind, BlockPos pos) {}

    /**
     * Returns 1 after a view is found and applied, and 0 with a failure message when no target or
     * standpoint is found.
     */
    private static int spot(CommandSourceStack source, String kind) throws CommandSyntaxException {
        net.minecraft.server.level.ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();
        BlockPos from = player.blockPosition();
        View view = null;
        // Galleries are found by scanning world blocks within 64 blocks horizontally of the
        // player, not from recorded sights.
        if (kind.equals("gallery")) {
            BlockPos g = nearestBlock(level, from, 64,
                s -> s.is(ModR10Warrens.GALLERY_EARTH.get()));
            view = g == null ? null : frame(level, g, 4, 7);
        } else {
            BlockPos best = null;
            double nearest = Double.MAX_VALUE;
            for (Sight sight : SIGHTS) {
                double d = sight.pos().distSqr(from);
                // Skips sights of other kinds, sights not strictly nearer than the best so far,
                // and sights at or beyond 300 blocks (90000 squared); on equal distances, the
                // earlier sight in queue order wins.
                if (!sight.kind().equals(kind) || d >= nearest || d >= 90000) continue;
                nearest = d;
                best = sight.pos();
            }
            // Burrows are framed by their mouths; the other kinds by a standpoint around the piece.
            view = best == null ? null : switch (kind) {
                case "glow" -> lookAround(level, best, true);
                case "silk" -> frame(level, best, 5, 9);
                // Carcasses are framed from two blocks above the recorded position, on a wider
                // ring of 7 to 11 blocks.
                case "carcass" -> frame(level, best.above(2), 7, 11);
                case "burrows" -> burrowWall(level, best);
                default -> frame(level, best, 4, 7);
            };
        }
        if (view == null) {
            PrimitiveCraft.LOGGER.info("warrens spot: no {} near {}", kind, from);
            source.sendFailure(Component.literal("no " + kind + " near " + from));
            return 0;
        }
        PrimitiveCraft.LOGGER.info("warrens spot {} at {}", kind, view);
        view.apply(player, level);
        // Copied to an effectively final local so the lambda can capture it, because view is
        // reassigned above.
        View shown = view;
        // Passing false keeps the message from being broadcast to other operators.
        source.sendSuccess(() -> Component.literal(kind + " at " + shown), false);
        return 1;
    }

    /** The horizontally nearest block matching the test with an open side, cave band only (-78..8). */
    private static @Nullable BlockPos nearestBlock(ServerLevel level, BlockPos from,
            int reach, Predicate<net.minecraft.world.level.block.state.BlockState> what) {
        // Returns null when no column within reach holds a match.
        BlockPos found = null;
        double nearest = Double.MAX_VALUE;
        for (int dx = -reach; dx <= reach; dx++) {
            for (int dz = -reach; dz <= reach; dz++) {
                double d = dx * dx + dz * dz;
                // Skips a column without scanning it unless its squared horizontal distance is
                // strictly below the best so far; for example, after a match at dx 3, dz 4 (25),
                // the column at dx 5, dz 0 (also 25) is skipped.
                if (d >= nearest) continue;
                // Scans from y 8 down to -78, so within a column the highest matching block with
                // an open side wins, and the scan breaks there.
                for (int y = 8; y >= -78; y--) {
                    BlockPos p = new BlockPos(from.getX() + dx, y, from.getZ() + dz);
                    if (what.test(level.getBlockState(p)) && openSides(level, p) >= 1) {
                        nearest = d;
                        found = p;
                        break;
                    }
                }
            }
        }
        return found;
    }

    /** A burrow mouth: an air block with solid above and below, walled on one axis and
     * open on exactly one side of the other. */
    private static boolean mouth(ServerLevel level, BlockPos p) {
        // For example, an air block with solid blocks above and below, solid to the north and
        // south, air to the east and solid to the west qualifies; air on both east and west does
        // not.
        if (!level.getBlockState(p).isAir()) return false;
        if (level.getBlockState(p.above()).isAir() || level.getBlockState(p.below()).isAir()) return false;
        boolean ns = !level.getBlockState(p.north()).isAir() && !level.getBlockState(p.south()).isAir();
        boolean ew = !level.getBlockState(p.east()).isAir() && !level.getBlockState(p.west()).isAir();
        // The inequality of the two isAir results holds only when exactly one block of that pair
        // is air.
        return (ns && level.getBlockState(p.east()).isAir() != level.getBlockState(p.west()).isAir())
            || (ew && level.getBlockState(p.north()).isAir() != level.getBlockState(p.south()).isAir());
    }

    /** The burrow wall around a floor spot: the centroid of the mouths in a near box, framed
     * from 6 to 11 blocks away; falls back to looking around from the spot. */
    private static @Nullable View burrowWall(ServerLevel level, BlockPos floor) {
        // Sums mouth coordinates over a 19x7x19 box that runs from floor level to 6 blocks above;
        // n counts the mouths found.
        double sx = 0;
        double sy = 0;
        double sz = 0;
        int n = 0;
        for (BlockPos p : BlockPos.betweenClosed(floor.offset(-9, 0, -9), floor.offset(9, 6, 9))) {
            if (!mouth(level, p)) continue;
            sx += p.getX();
            sy += p.getY();
            sz += p.getZ();
            n++;
        }
        PrimitiveCraft.LOGGER.info("warrens spot burrows: {} burrow mouths round {}", n, floor);
        if (n == 0) return lookAround(level, floor, false);
        // containing floors the mean to a block; for example, mouths at x 10 and 13 average to
        // 11.5, which gives block 11.
        BlockPos centre = BlockPos.containing(sx / n, sy / n, sz / n);
        View v = frame(level, centre, 6, 11);
        // Falls back when frame finds no standpoint with room and a sightline.
        return v != null ? v : lookAround(level, floor, false);
    }

    /**
     * A horizontal side counts only when both the adjacent block and the one beyond it are air, so
     * the result is 0 to 4.
     */
    private static int openSides(ServerLevel level, BlockPos p) {
        int n = 0;
        for (Direction d : Direction.Plane.HORIZONTAL) {
            n += level.getBlockState(p.relative(d)).isAir()
                && level.getBlockState(p.relative(d, 2)).isAir() ? 1 : 0;
        }
        return n;
    }

    /** Stand on the spot and pick the heading whose rays end near the most glow-worm strands
     * (looking up) or covered den-earth floor (looking down). */
    private static View lookAround(ServerLevel level, BlockPos floor, boolean up) {
        // The eye sits 1.6 above the bottom centre of the floor block; 24 headings, 15 degrees
        // apart, cover the full circle.
        Vec3 eye = Vec3.atBottomCenterOf(floor).add(0, 1.6, 0);
        float bestYaw = 0;
        int best = -1;
        // In Minecraft rotation, negative pitch looks up, so -32 tilts toward the ceiling and 8
        // tilts slightly toward the floor.
        float pitch = up ? -32 : 8;
        for (int i = 0; i < 24; i++) {
            float yaw = i * 15.0f;
            // Five rays per heading, 10 degrees apart.
            int score = 0;
            for (int k = 0; k < 5; k++) {
                float angle = yaw + (k - 2) * 10.0f;
                // Each ray runs 24 blocks; when it hits nothing, the hit location is the ray's end
                // point, so scoring happens around that point.
                Vec3 to = eye.add(Vec3.directionFromRotation(pitch, angle).scale(24));
                HitResult hit = level.clip(new ClipContext(eye, to,
                    ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, CollisionContext.empty()));
                BlockPos hitPos = BlockPos.containing(hit.getLocation());
                // Counts matching blocks in a 7x7x7 cube around each ray end; cubes from
                // neighbouring rays can overlap, so a block can count more than once.
                for (BlockPos p : BlockPos.betweenClosed(hitPos.offset(-3, -3, -3), hitPos.offset(3, 3, 3))) {
                    var state = level.getBlockState(p);
                    if (up ? state.is(ModR10Warrens.GLOWWORM_STRAND.get())
                           : state.isAir() && level.getBlockState(p.below()).is(ModCaveWorld.DEN_EARTH.get())
                               && !level.getBlockState(p.above()).isAir()) {
                        score++;
                    }
                }
            }
            // best starts at -1, so the first heading is taken even with a score of 0; a later
            // heading needs a strictly higher score, so ties keep the earlier yaw.
            if (score > best) { best = score; bestYaw = yaw; }
        }
        return new View(eye, bestYaw, pitch);
    }

    /** A standpoint around the focus: clear space for the player and a clear sightline,
     * scored by the open ground around it and its distance. */
    private static @Nullable View frame(ServerLevel level, BlockPos focus, int rMin, int rMax) {
        // Tries 16 compass points on each ring from rMin to rMax, at eye heights 0.6 to 3.6 above
        // the focus centre; returns null when no candidate passes.
        Vec3 aim = Vec3.atCenterOf(focus);
        View best = null;
        double bestScore = -1;
        for (int r = rMin; r <= rMax; r++) {
            for (int i = 0; i < 16; i++) {
                for (int dy = 0; dy <= 3; dy++) {
                    double angle = i * ((float) Math.PI * 2.0F) / 16.0F;
                    Vec3 eye = aim.add(Math.cos(angle) * r, dy + 0.6, Math.sin(angle) * r);
                    BlockPos at = BlockPos.containing(eye);
                    // Both the eye block and the block under it must be air for the player to fit.
                    if (!level.getBlockState(at).isAir() || !level.getBlockState(at.below()).isAir()) continue;
                    var hit = level.clip(new ClipContext(eye, aim,
                        ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, CollisionContext.empty()));
                    // A blocked sightline is accepted only when the ray stops within 2.5 blocks of
                    // the focus, which lets it end on the focus block or a block next to it.
                    if (hit.getType() == HitResult.Type.BLOCK
                        && !BlockPos.containing(hit.getLocation()).closerThan(focus, 2.5)) continue;
                    // Count the open blocks in a 5x5 square at the standpoint.
                    int open = 0;
                    for (int ox = -2; ox <= 2; ox++) {
                        for (int oz = -2; oz <= 2; oz++) {
                            open += level.getBlockState(at.offset(ox, 0, oz)).isAir() ? 1 : 0;
                        }
                    }
                    // Farther standpoints score a little higher.
                    double score = open + r * 0.5;
                    // Only a strictly higher score replaces the best, so ties keep the earlier
                    // candidate.
                    if (score > bestScore) {
                        bestScore = score;
                        best = View.looking(eye, aim);
                    }
                }
            }
        }
        return best;
    }

    /**
     * Counts entities whose block position lies in the cave band Y -78..8, within 128 blocks by
     * squared distance, and in a Den Warrens biome. Counts are kept per shortened type id and per
     * mob category, and TreeMap sorts both by name.
     */
    private static int census(CommandSourceStack source) throws CommandSyntaxException {
        ServerLevel level = source.getLevel();
        net.minecraft.server.level.ServerPlayer player = source.getPlayerOrException();
        BlockPos from = player.blockPosition();
        Map<String, Integer> counts = new TreeMap<>();
        Map<String, Integer> categories = new TreeMap<>();
        // Snapshot the entities first, then scan the copy.
        List<Entity> all = new ArrayList<>();
        level.getAllEntities().forEach(all::add);
        for (Entity e : all) {
            BlockPos p = e.blockPosition();
            if (p.getY() < -78 || p.getY() > 8 || p.distSqr(from) > 128 * 128) continue;
            if (!level.getBiome(p).is(ModCaveWorld.IS_DEN_WARRENS)) continue;
            // Shortens ids by dropping the vanilla namespace and shortening this mod's namespace
            // to "pc:".
            String id = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).toString()
                .replace("minecraft:", "").replace("primitivecraft:", "pc:");
            counts.merge(id, 1, Integer::sum);
            MobCategory c = e.getType().getCategory();
            categories.merge(c.getSerializedName(), 1, Integer::sum);
        }
        // Each timing line that follows gives microseconds per call as total nanoseconds / calls /
        // 1000, and blocks per 100 calls; zero calls print 0 so nothing divides by zero. For
        // example, 4 calls totalling 10,000,000 ns report 2500 us.
        PrimitiveCraft.LOGGER.info(
            "warrens census at {} (128 blocks, Den Warrens only): categories {} types {}",
            from, categories, counts);
        // The timing counters gathered while capture is on.
        WarrensCaptureCommand.TIMES.forEach((name, counters) ->
            PrimitiveCraft.LOGGER.info(
                "warrens timing {}: {} calls, {} us per call, {} placed in all ({} per 100 calls)",
                name, counters.get(0),
                counters.get(0) == 0 ? 0 : counters.get(1) / counters.get(0) / 1000,
                counters.get(2),
                counters.get(0) == 0 ? 0 : counters.get(2) * 100 / counters.get(0)));
        // The chat reply carries only the type counts; categories and timings go to the log.
        source.sendSuccess(() -> Component.literal("warrens census " + counts), false);
        return 1;
    }

    /** A frame: where to stand, which way to look. */
    private record View(Vec3 eye, float yaw, float pitch) {
        /**
         * Yaw is atan2(dz, dx) in degrees minus 90, which makes +z yaw 0; for example, a target
         * due +z gives atan2(1, 0) = 90, so yaw is 0. Pitch is the negated elevation angle, so a
         * target above the eye gives a negative pitch.
         */
        static View looking(Vec3 eye, Vec3 at) {
            Vec3 d = at.subtract(eye);
            float yaw = (float) (Mth.atan2(d.z, d.x) * Mth.RAD_TO_DEG) - 90;
            float pitch = (float) -(Mth.atan2(d.y,
                Math.sqrt(d.x * d.x + d.z * d.z)) * Mth.RAD_TO_DEG);
            return new View(eye, yaw, pitch);
        }

        /**
         * The empty relative set makes the position and both angles absolute, and the head yaw is
         * aligned afterwards.
         */
        void apply(net.minecraft.server.level.ServerPlayer player, ServerLevel level) {
            // teleportTo takes the feet position; the recorded eye already carries eye height.
            player.teleportTo(level, eye.x, eye.y - player.getEyeHeight(), eye.z,
                java.util.Set.of(), yaw, pitch, true);
            player.setYHeadRot(yaw);
        }

        @Override
        public String toString() {
            // Used in the log lines and chat replies of spot.
            return "%.1f %.1f %.1f yaw %.0f pitch %.0f".formatted(eye.x, eye.y, eye.z, yaw, pitch);
        }
    }
}
