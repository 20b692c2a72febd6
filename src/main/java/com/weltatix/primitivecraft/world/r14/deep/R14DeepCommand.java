/*
 * Registers a gamemaster-only command tree under primitivecraft deep. Each branch calls one
 * private handler, and each handler reports through say. The hall and stand handlers only teleport
 * the player: hall places them using the hall layout that DeepHalls derives from the world seed
 * and the Strata bands, and stand drops them onto a floor. The view and census handlers read
 * blocks and mobs around a point and tally them by the kind that overhead assigns. The stats
 * handler prints the R14DeepStats timings.
 */
package com.weltatix.primitivecraft.world.r14.deep;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.world.r12u.strata.Strata;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.PointedDripstoneBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * {@code /primitivecraft deep}: tools for the deep layers. None of it edits the world; it
 * only moves the player and reports what it finds:
 * <ul>
 *   <li>{@code deep hall <depths|warrens> [n]} teleport to the nth nearest hall, at one end
 *       of its long axis, facing the centre;</li>
 *   <li>{@code deep stand} drop onto the nearest floor under the player;</li>
 *   <li>{@code deep view [name]} what is overhead and in sight from here, by kind, plus the
 *       kinds the upward sight lines end on;</li>
 *   <li>{@code deep census [radius]} the overhead kinds and creatures around the source;</li>
 *   <li>{@code deep stats} the layer timings.</li>
 * </ul>
 */
public final class R14DeepCommand {

    /**
     * Defaults apply when an argument is left out: hall index 0, view name "here" and census
     * radius 32. Brigadier rejects n outside 0..40 and a radius outside 4..96 before any handler
     * runs.
     */
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("primitivecraft")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("deep")
                        .then(Commands.literal("hall")
                                .then(Commands.argument("layer", StringArgumentType.word())
                                        .executes(ctx -> hall(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "layer"), 0))
                                        .then(Commands.argument("n", IntegerArgumentType.integer(0, 40))
                                                .executes(ctx -> hall(ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "layer"),
                                                        IntegerArgumentType.getInteger(ctx, "n"))))))
                        .then(Commands.literal("stand")
                                .executes(ctx -> stand(ctx.getSource())))
                        .then(Commands.literal("view")
                                .executes(ctx -> view(ctx.getSource(), "here"))
                                .then(Commands.argument("name", StringArgumentType.word())
                                        .executes(ctx -> view(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "name")))))
                        .then(Commands.literal("census")
                                .executes(ctx -> census(ctx.getSource(), 32))
                                .then(Commands.argument("radius", IntegerArgumentType.integer(4, 96))
                                        .executes(ctx -> census(ctx.getSource(),
                                                IntegerArgumentType.getInteger(ctx, "radius")))))
                        .then(Commands.literal("stats")
                                .executes(ctx -> stats(ctx.getSource())))));
    }

    /**
     * Every message goes to the server log at info level and back to the caller; the false flag
     * stops the feedback from also being broadcast to other operators.
     */
    static void say(CommandSourceStack source, String text) {
        PrimitiveCraft.LOGGER.info("r14 deep: {}", text);
        source.sendSuccess(() -> Component.literal(text), false);
    }

    private static int hall(CommandSourceStack source, String layer, int n)
            throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();
        // Any layer word starting with "w" selects WARRENS; every other word, including a typo,
        // falls back to DEPTHS.
        DeepHalls.Kind kind = layer.startsWith("w") ? DeepHalls.Kind.WARRENS : DeepHalls.Kind.DEPTHS;
        Strata strata = Strata.of(
                level.getChunkSource().getGenerator(), level);
        // The hall layout only exists in worlds whose strata report sealed, so the handler returns
        // 0 here as a failure result.
        if (!strata.sealed()) {
            say(source, "this world has no deep bands (made before round 12): no great halls here");
            return 0;
        }
        long seed = DeepHalls.seed(level.getChunkSource().randomState());
        // The search square reaches four cells of this layer's grid to each side of the player, so
        // a cell of 64 gives r = 256 and a 512-block square.
        int r = kind.cell * 4;
        BlockPos at = player.blockPosition();
        List<DeepHalls.Hall> halls = new ArrayList<>(
                DeepHalls.hallsIn(seed, kind, at.getX() - r, at.getZ() - r, at.getX() + r, at.getZ() + r));
        // Halls are ordered by squared horizontal distance from the player, so n = 0 is the
        // nearest and n = 1 the next.
        halls.sort(Comparator.comparingDouble(
                h -> Mth.square(h.x() - at.getX()) + Mth.square(h.z() - at.getZ())));
        // Fewer halls in the square than n + 1 reports failure instead of throwing.
        if (n >= halls.size()) {
            say(source, "no hall " + n);
            return 0;
        }
        DeepHalls.Hall h = halls.get(n);
        int floor = DeepHalls.floor(strata, h);
        // Stand near one end of the hall's long axis, facing its centre.
        double side = Math.max(h.rx(), h.rz()) * 0.55;
        // The long-axis unit vector is (cos, sin) when rx is the longer radius, otherwise the
        // perpendicular (-sin, cos); stepping back along it leaves the centre straight ahead.
        double ax = h.rx() >= h.rz() ? h.cos() : -h.sin();
        double az = h.rx() >= h.rz() ? h.sin() : h.cos();
        double x = h.x() - ax * side;
        double z = h.z() - az * side;
        // The radians of atan2 become degrees, and 90 is subtracted because a Minecraft yaw of 0
        // faces +Z; for the axis (1, 0) the yaw is -90, which faces +X.
        float yaw = (float) (Mth.atan2(az, ax) * 57.2957763671875) - 90.0F;
        // An empty relative set makes every coordinate absolute; the player stands three blocks
        // over the hall floor, and a pitch of -8 tilts the view slightly upward.
        player.teleportTo(level, x, floor + 3, z, Set.of(), yaw, -8.0F, true);
        // The head yaw is set separately so that the head turns with the body.
        player.setYHeadRot(yaw);
        say(source, String.format("hall %s %d at %.0f %d %.0f: %.0f x %.0f across, vault up to %d over the floor (cell %d)",
                kind, n, h.x(), floor, h.z(), h.rx() * 2.0, h.rz() * 2.0, h.height(), kind.cell));
        return 1;
    }

    private static int stand(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer p = source.getPlayerOrException();
        ServerLevel level = source.getLevel();
        // Search down from 12 blocks above the player for two air blocks over a sturdy floor.
        var pos = p.blockPosition().mutable().move(0, 12, 0);
        // The 48 steps test from 12 blocks above the feet down to 35 below; the first match from
        // the top wins, so an open space above the player takes precedence over one below.
        for (int i = 0; i < 48; i++) {
            if (level.getBlockState(pos).isAir()
                    && level.getBlockState(pos.above()).isAir()
                    && level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP)) {
                // The player lands centred on the block, with yaw and pitch unchanged.
                p.teleportTo(level, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5,
                        Set.of(), p.getYRot(), p.getXRot(), true);
                say(source, "standing at " + pos.toShortString());
                return 1;
            }
            pos.move(Direction.DOWN);
        }
        say(source, "no floor under " + p.blockPosition().toShortString());
        return 0;
    }

    /** The overhead kind a block stands for, or null. */
    static String overhead(BlockState s) {
        // Only downward-pointing dripstone is a stalactite here; upward tips return null, and
        // census relabels them itself.
        if (s.is(Blocks.POINTED_DRIPSTONE)) {
            return s.getValue(PointedDripstoneBlock.TIP_DIRECTION) == Direction.DOWN ? "stalactite" : null;
        }
        // A shaky stalactite block counts as a crack whatever its state.
        if (s.getBlock() instanceof ShakyStalactiteBlock) {
            return "crack";
        }
        // Only the registry path is compared, so a block of any namespace with a matching path is
        // classified the same way.
        String id = BuiltInRegistries.BLOCK.getKey(s.getBlock()).getPath();
        return switch (id) {
            case "bat_roost", "warren_bat_roost" -> "roost";
            case "glowworm_strand" -> "glowworms";
            case "flowstone", "iron_flowstone", "dripstone_block" -> "flowstone";
            case "snottite" -> "snottite";
            default -> null;
        };
    }

    /**
     * From the player's eye: the overhead things in sight, by kind, plus what the upward
     * sight lines end on and how far they reach.
     */
    private static int view(CommandSourceStack source, String name) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();
        Vec3 eye = player.getEyePosition();
        Map<String, Integer> kinds = new TreeMap<>();

        // Upward sight lines: 16 yaw steps of 22.5 deg at three upward pitches, each cast
        // up to 64 blocks.
        int above = 0;
        int rays = 0;
        double far = 0;
        double sum = 0;
        // Sixteen yaws by three pitches make 48 rays; negative pitches point upward.
        for (int yawStep = 0; yawStep < 16; yawStep++) {
            for (float pitch : new float[] {-55, -30, -10}) {
                rays++;
                Vec3 dir = Vec3.directionFromRotation(pitch, yawStep * 22.5F);
                Vec3 to = eye.add(dir.scale(64));
                // Outline shapes let thin blocks such as dripstone stop a ray, and fluids are
                // passed through.
                BlockHitResult hit = level.clip(new ClipContext(eye, to,
                        ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, CollisionContext.empty()));
                // A ray that hits nothing counts as the full 64 blocks, so open air raises both
                // the maximum and the mean.
                double d = hit.getType() == HitResult.Type.MISS ? 64 : hit.getLocation().distanceTo(eye);
                far = Math.max(far, d);
                sum += d;
                String what = null;
                if (hit.getType() == HitResult.Type.BLOCK) {
                    what = overhead(level.getBlockState(hit.getBlockPos()));
                }
                // A creature body on this line counts in place of the block it ends on.
                AABB line = new AABB(eye, eye.add(dir.scale(d))).inflate(0.6);
                for (Mob m : level.getEntitiesOfClass(Mob.class, line, m -> m.getY() > eye.y - 0.5)) {
                    if (m.getBoundingBox().inflate(0.4).clip(eye, eye.add(dir.scale(d))).isPresent()) {
                        what = "creature:" + BuiltInRegistries.ENTITY_TYPE.getKey(m.getType()).getPath();
                        break;
                    }
                }
                // Rays ending on an unclassified block still count toward rays and the distances,
                // but not toward above.
                if (what != null) {
                    above++;
                    kinds.merge(what, 1, Integer::sum);
                }
            }
        }

        // Everything overhead within 20 blocks across and 24 up with a clear sight line
        // from the eye: blocks with air under them (flowstone excluded), and creatures.
        Map<String, Integer> seen = new TreeMap<>();
        {
            // The scan covers 41 by 41 columns of 24 blocks each, 40,344 block lookups above the
            // eye.
            BlockPos e = BlockPos.containing(eye);
            BlockPos.MutableBlockPos q = new BlockPos.MutableBlockPos();
            for (int dx = -20; dx <= 20; dx++) {
                for (int dz = -20; dz <= 20; dz++) {
                    for (int dy = 1; dy <= 24; dy++) {
                        q.set(e.getX() + dx, e.getY() + dy, e.getZ() + dz);
                        BlockState st = level.getBlockState(q);
                        String what = overhead(st);
                        // Only blocks with air directly beneath them count, so buried overhead
                        // blocks are skipped.
                        if (what == null || what.equals("flowstone") || !level.getBlockState(q.below()).isAir()) {
                            continue;
                        }
                        Vec3 c = Vec3.atCenterOf(q);
                        BlockHitResult hit = level.clip(new ClipContext(eye, c,
                                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, CollisionContext.empty()));
                        // A block counts as seen when the ray reaches it, hits the block itself,
                        // or stops within 1.5 blocks of its centre (2.25 is 1.5 squared).
                        if (hit.getType() == HitResult.Type.MISS || hit.getBlockPos().equals(q)
                                || hit.getLocation().distanceToSqr(c) < 2.25) {
                            seen.merge(what, 1, Integer::sum);
                        }
                    }
                }
            }
            // The box spans 20 blocks to each side and runs from eye height to 24 above it, and
            // the filter keeps only mobs whose feet are above the eye.
            for (Mob m : level.getEntitiesOfClass(Mob.class, new AABB(eye, eye)
                    .inflate(20, 0, 20).expandTowards(0, 24, 0), m -> m.getY() > eye.y)) {
                // Line of sight either way counts.
                if (!m.hasLineOfSight(player) && !player.hasLineOfSight(m)) {
                    continue;
                }
                seen.merge("creature:" + BuiltInRegistries.ENTITY_TYPE.getKey(m.getType()).getPath(), 1, Integer::sum);
            }
        }
        // The total of things seen becomes the command's result, so a view with nothing overhead
        // returns 0.
        int total = seen.values().stream().mapToInt(Integer::intValue).sum();
        say(source, String.format("view %s at %s: %d things overhead in view %s; %d of %d upward sight lines end on one %s; sight up to %.0f, mean %.1f blocks",
                name, player.blockPosition().toShortString(), total, seen, above, rays, kinds, far, sum / rays));
        return total;
    }

    private static int census(CommandSourceStack source, int radius) {
        ServerLevel level = source.getLevel();
        // The centre comes from the source position rather than a player, so this also runs from
        // the console or a command block.
        BlockPos c = BlockPos.containing(source.getPosition());
        Map<String, Integer> blocks = new TreeMap<>();
        // Integer division halves the vertical reach, so a radius of 5 scans only 2 blocks up and
        // down.
        for (BlockPos p : BlockPos.betweenClosed(c.offset(-radius, -radius / 2, -radius),
                c.offset(radius, radius / 2, radius))) {
            String what = overhead(level.getBlockState(p));
            BlockState s = level.getBlockState(p);
            // Upward dripstone, which overhead ignores, is counted separately as a stalagmite.
            if (s.is(Blocks.POINTED_DRIPSTONE) && s.getValue(PointedDripstoneBlock.TIP_DIRECTION) == Direction.UP) {
                what = "stalagmite";
            }
            if (what != null) {
                blocks.merge(what, 1, Integer::sum);
            }
        }
        Map<String, Integer> mobs = new TreeMap<>();
        // The mob box extends the full radius up and down as well, so it is taller than the block
        // box.
        for (Mob m : level.getEntitiesOfClass(Mob.class, new AABB(c).inflate(radius))) {
            mobs.merge(BuiltInRegistries.ENTITY_TYPE.getKey(m.getType()).getPath(), 1, Integer::sum);
        }
        say(source, "census r" + radius + " at " + c.toShortString() + ": blocks " + blocks + "; creatures " + mobs);
        return 1;
    }

    private static int stats(CommandSourceStack source) {
        // Each array is read as total milliseconds, a chunk count and milliseconds per chunk,
        // printed one line per entry in the map's order.
        for (Map.Entry<String, double[]> e : R14DeepStats.snapshot().entrySet()) {
            double[] v = e.getValue();
            say(source, String.format("%s: %.1f ms over %d chunks, %.3f ms a chunk",
                    e.getKey(), v[0], (long) v[1], v[2]));
        }
        return 1;
    }

    private R14DeepCommand() {
    }
}
