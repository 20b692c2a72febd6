/*
 * Registers the gamemaster-only /primitivecraft cavelife command tree and runs its measurement and
 * placement subcommands. The measurement commands read the counters in CaveLifeStats, or hand the
 * player and a chat consumer to CaveLifeAudit. The placement aids spot and walk search a ring
 * around the player with bestFloor, then teleport the player onto the chosen floor facing a
 * computed yaw. bestFloor scores each candidate by openness, by how close its height is to the
 * player's, and, when an eye is given, by whether sees finds a clear line to it.
 * CaveLifeCommandExtra attaches the remaining subcommands to the same root before registration and
 * reuses say for its output.
 */
package com.weltatix.primitivecraft.entity.r12u.cavelife;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.TreeMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.jspecify.annotations.Nullable;

/** /primitivecraft cavelife - see the system: stats, the director, and aids for finding test spots. */
public final class CaveLifeCommand {

    /**
     * The permission check sits on the outer primitivecraft literal, so it covers every
     * subcommand, including the ones CaveLifeCommandExtra adds. Brigadier rejects arguments
     * outside their ranges before any handler runs: census takes 4 to 160, audit 8 to 96 and walk
     * 4 to 64. The bare forms default to 48, 48 and 20.
     */
    public static void register(RegisterCommandsEvent event) {
        var root = Commands.literal("cavelife")
                // ---- measurement ----
                .then(Commands.literal("stats").executes(ctx -> stats(ctx.getSource())))
                .then(Commands.literal("reset").executes(ctx -> reset(ctx.getSource())))
                .then(Commands.literal("census")
                        .executes(ctx -> census(ctx.getSource(), 48))
                        .then(Commands.argument("radius", IntegerArgumentType.integer(4, 160))
                                .executes(ctx -> census(ctx.getSource(),
                                        IntegerArgumentType.getInteger(ctx, "radius")))))
                .then(Commands.literal("cap").executes(ctx -> cap(ctx.getSource())))
                .then(Commands.literal("audit")
                        .executes(ctx -> audit(ctx.getSource(), 48))
                        .then(Commands.argument("radius", IntegerArgumentType.integer(8, 96))
                                .executes(ctx -> audit(ctx.getSource(),
                                        IntegerArgumentType.getInteger(ctx, "radius")))))
                // ---- aids for the impatient ----
                .then(Commands.literal("spot")
                        .then(Commands.argument("layer", StringArgumentType.word())
                                .executes(ctx -> spot(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "layer")))))
                .then(Commands.literal("walk")
                        .executes(ctx -> walk(ctx.getSource(), 20))
                        .then(Commands.argument("blocks", IntegerArgumentType.integer(4, 64))
                                .executes(ctx -> walk(ctx.getSource(),
                                        IntegerArgumentType.getInteger(ctx, "blocks")))))
                .then(Commands.literal("turn")
                        .then(Commands.argument("degrees", IntegerArgumentType.integer(-360, 360))
                                .executes(ctx -> turn(ctx.getSource(),
                                        IntegerArgumentType.getInteger(ctx, "degrees")))));
        // Must come before the dispatcher registration below, because registering builds the node
        // tree from the builder as it stands at that moment.
        CaveLifeCommandExtra.addTo(root);
        event.getDispatcher().register(Commands.literal("primitivecraft")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(root));
    }

    /** Sends the text to the chat and writes it to the log. */
    static void say(CommandSourceStack source, String text) {
        PrimitiveCraft.LOGGER.info("cavelife: {}", text);
        source.sendSuccess(() -> Component.literal(text), false);
    }

    /**
     * Unlike say, this consumer only sends to chat and writes nothing to the log, so audit and
     * census output stays with the caller.
     */
    static java.util.function.Consumer<String> out(CommandSourceStack source) {
        return s -> source.sendSuccess(() -> Component.literal(s), false);
    }

    private static int reset(CommandSourceStack source) {
        // The current game time becomes the new baseline that stats subtracts to get the minutes
        // since reset.
        CaveLifeStats.reset(source.getLevel().getGameTime());
        CaveLifeCommandExtra.reset();
        say(source, "stats reset");
        return 1;
    }

    private static int stats(CommandSourceStack source) {
        var level = source.getLevel();
        // There are 1200 ticks in a minute at 20 ticks a second, so 36000 ticks since reset prints
        // 30.0 min. Averages with no samples print 0 instead of dividing by zero.
        double minutesAll = Math.max(0.001, (level.getGameTime() - CaveLifeStats.since) / 1200.0);
        say(source, "%.1f min since reset; server tick %.2f ms average, %.2f ms worst; director %.3f ms per tick average, %.3f ms worst".formatted(
                minutesAll,
                CaveLifeStats.tickSamples == 0 ? 0 : CaveLifeStats.tickMsSum / CaveLifeStats.tickSamples,
                CaveLifeStats.tickMsMax,
                CaveLifeStats.directorTicks == 0 ? 0 : CaveLifeStats.directorNanos / 1e6 / CaveLifeStats.directorTicks,
                CaveLifeStats.directorNanosMax / 1e6));
        for (var e : CaveLifeStats.LAYERS.entrySet()) {
            var s = e.getValue();
            // Per-layer minutes come from ticks players spent in the layer, not from wall time.
            // For example, 2400 player ticks give 2.0 minutes, so 10 met prints 5.0 a minute. The
            // 0.001 floor keeps the rates finite when no player has been in the layer.
            double minutes = Math.max(0.001, s.playerTicks / 1200.0);
            // The message treats metAmbient as the bats and crickets among those met, so this is
            // the count of everything else.
            int notAmbient = s.met.size() - s.metAmbient;
            say(source, "%s: %.1f player-minutes; met %d (%.1f a minute; %.1f a minute without bats and crickets), %d kinds; near but unseen %d".formatted(
                    e.getKey().id, minutes, s.met.size(), s.met.size() / minutes, notAmbient / minutes,
                    s.metByType.size(), s.near.size() - s.met.size()));
            say(source, "%s met by kind: %s".formatted(e.getKey().id, s.metByType));
            say(source, "%s met from: director %s, residents %s, natural %s".formatted(e.getKey().id,
                    s.metDirector, s.metResident, s.metNatural));
        }
        CaveLifeCommandExtra.stats(source);
        return 1;
    }

    private static int census(CommandSourceStack source, int radius) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        // getPlayerOrException throws when the source is not a player, such as the console, and
        // Brigadier reports that as a command failure.
        CaveLifeAudit.census(source.getLevel(), source.getPlayerOrException(), radius, out(source));
        return 1;
    }

    private static int cap(CommandSourceStack source) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        CaveLifeAudit.cap(source.getLevel(), source.getPlayerOrException(), out(source));
        return 1;
    }

    private static int audit(CommandSourceStack source, int radius) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        var player = source.getPlayerOrException();
        // rules runs first, so the cap report always follows the rules report in chat.
        CaveLifeAudit.rules(source.getLevel(), player, radius, out(source));
        CaveLifeAudit.cap(source.getLevel(), player, out(source));
        return 1;
    }

    private static int spot(CommandSourceStack source, String layerId)
            throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        var layer = CaveLayer.byId(layerId);
        // An unknown layer name fails with result 0 before any player lookup.
        if (layer == null) {
            source.sendFailure(Component.literal("unknown layer " + layerId));
            return 0;
        }
        var player = source.getPlayerOrException();
        var level = source.getLevel();
        // Passing min 0 and a null eye searches the whole disc up to 64 blocks with no direction
        // filter and no sight bonus, so the yaw argument has no effect.
        var found = bestFloor(level, player.blockPosition(), layer, 0, 64, null, 0f);
        if (found == null) {
            say(source, "spot: no " + layerId + " chamber near " + player.blockPosition());
            return 0;
        }
        // Face along the longest clear sight line.
        float yaw = longestYaw(level, found);
        face(player, level, found, yaw);
        say(source, "spot " + layerId + " at " + found.toShortString());
        return 1;
    }

    private static int walk(CommandSourceStack source, int blocks)
            throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        var player = source.getPlayerOrException();
        var level = source.getLevel();
        // The layer comes from the player's own position, so walk only finds floors in the layer
        // the player already stands in.
        var layer = CaveLayer.at(level, player.blockPosition());
        if (layer == null) {
            say(source, "walk: not in a cave layer");
            return 0;
        }
        // Prefer a destination ahead; any direction is the fallback.
        float yaw = player.getYRot();
        // The search band is the requested distance plus or minus 6 blocks, with the inner edge at
        // least 4. For example, 20 gives 14 to 26, and 4 gives 4 to 10. This first pass keeps only
        // floors within 75 degrees of the view and rewards floors in sight.
        var found = bestFloor(level, player.blockPosition(), layer, Math.max(4, blocks - 6),
                blocks + 6, player.getEyePosition(), yaw);
        if (found == null) found = bestFloor(level, player.blockPosition(), layer,
                Math.max(4, blocks - 6), blocks + 6, null, 0f);
        if (found == null) {
            say(source, "walk: nowhere to go from " + player.blockPosition());
            return 0;
        }
        var d = Vec3.atCenterOf(found).subtract(player.position());
        // Converts the offset into a Minecraft yaw, where 0 faces +z. A target straight along +z
        // gives atan2 = 90 degrees, minus 90, which is 0. A target along -x gives 180 minus 90,
        // which is 90.
        float heading = (float) (Mth.atan2(d.z, d.x) * Mth.RAD_TO_DEG) - 90f;
        face(player, level, found, heading);
        say(source, "walk to " + found.toShortString());
        return 1;
    }

    /** Turn in place by the given number of degrees. */
    private static int turn(CommandSourceStack source, int degrees)
            throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        var player = source.getPlayerOrException();
        // The yaw is relative and is not wrapped, so it can leave the -360 to 360 range. Passing
        // an empty relative set with the current coordinates keeps the player in place.
        float yaw = player.getYRot() + degrees;
        player.teleportTo(source.getLevel(), player.getX(), player.getY(), player.getZ(),
                java.util.Set.of(), yaw, player.getXRot(), true);
        // Setting the head rotation as well keeps the head from lagging behind the new body yaw.
        player.setYHeadRot(yaw);
        return 1;
    }

    private static void face(ServerPlayer player, ServerLevel level, BlockPos floor, float yaw) {
        // Stands the player at the block's horizontal centre, on top of the floor block, with a
        // pitch of 8 degrees, which tilts the view slightly downward.
        player.teleportTo(level, floor.getX() + 0.5, floor.getY(), floor.getZ() + 0.5,
                java.util.Set.of(), yaw, 8f, true);
        player.setYHeadRot(yaw);
    }

    /**
     * The best standing floor in a ring around the given spot: open space near the player's
     * level, inside the layer, below the surface and, when an eye is given, within 75 degrees
     * of the view direction. Floors the eye can see score higher.
     */
    static @Nullable BlockPos bestFloor(ServerLevel level, BlockPos from, CaveLayer layer,
                                        int min, int max, @Nullable Vec3 eye, float yaw) {
        BlockPos best = null;
        // Starting at -1 means only scores of 0 or more can win. A floor whose height penalty
        // outweighs its openness is never returned, and neither is a floor with no open samples at
        // all.
        int bestScore = -1;
        Vec3 ahead = Vec3.directionFromRotation(0f, yaw);
        var random = level.getRandom();
        // Floors are taken from at most 40 blocks above the start, and the scan at 204 goes down
        // to at most 40 blocks below it.
        int surfaceCap = from.getY() + 40;
        // Candidate columns sit on a 3-block grid. The -1 to 1 jitter at 201 covers the gaps, so
        // repeated calls can return different floors.
        for (int dx = -max; dx <= max; dx += 3) {
            for (int dz = -max; dz <= max; dz += 3) {
                double r = Math.sqrt(dx * dx + dz * dz);
                // Keeps only the ring between min and max. With min 14 and max 26, the offset (15,
                // 9) has r of about 17.5 and is kept.
                if (r < min || r > max) continue;
                // The dot product divided by r is the cosine of the angle between the offset and
                // the view direction. Columns with a cosine below cos 75 degrees (about 0.26) are
                // dropped.
                if (eye != null && (dx * ahead.x + dz * ahead.z) / r < Math.cos(Math.toRadians(75))) continue;
                int x = from.getX() + dx + random.nextInt(3) - 1;
                int z = from.getZ() + dz + random.nextInt(3) - 1;
                // The scan starts 4 below the world-surface heightmap, or at the 40-block cap if
                // that is lower, so columns open to the sky do not yield their top surface.
                int top = Math.min(surfaceCap, level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) - 4);
                for (int y = top; y >= Math.max(level.getMinY() + 1, from.getY() - 40); y--) {
                    var p = new BlockPos(x, y, z);
                    // A floor needs air at its own block and the one above, plus a third air block
                    // checked on the next line, and a sturdy top face on the block beneath.
                    if (!level.getBlockState(p).isAir() || !level.getBlockState(p.above()).isAir()) continue;
                    if (!level.getBlockState(p.above(2)).isAir()) continue; // three blocks of headroom
                    if (!level.getBlockState(p.below()).isFaceSturdy(level, p.below(),
                            net.minecraft.core.Direction.UP)) continue;
                    if (!layer.contains(level, p)) continue;
                    // Height difference costs one point per 3 blocks, using integer division. For
                    // example, openness 120 at 9 blocks below the start scores 117.
                    int score = openness(level, p) - Math.abs(y - from.getY()) / 3;
                    // Spots in plain view score higher.
                    if (eye != null && sees(level, eye, Vec3.atCenterOf(p.above()))) score += 25;
                    // The comparison is strict, so among equal scores the first one found wins.
                    // Within a column that is the higher floor, since y counts down.
                    if (score > bestScore) {
                        bestScore = score;
                        best = p;
                    }
                }
            }
        }
        return best;
    }

    /**
     * Samples a 7 by 4 by 7 grid every 2 blocks, 6 blocks around and from floor level up to 6
     * above, so the result runs from 0 to 196 air samples.
     */
    static int openness(ServerLevel level, BlockPos p) {
        int n = 0;
        for (int ox = -6; ox <= 6; ox += 2)
            for (int oy = 0; oy <= 6; oy += 2)
                for (int oz = -6; oz <= 6; oz += 2)
                    n += level.getBlockState(p.offset(ox, oy, oz)).isAir() ? 1 : 0;
        return n;
    }

    /** True when the ray from the eye reaches the target, or stops within a block of it. */
    static boolean sees(ServerLevel level, Vec3 eye, Vec3 to) {
        // Only block collision shapes stop the ray. Fluids are ignored, and the empty collision
        // context applies no entity-specific shapes.
        var hit = level.clip(new net.minecraft.world.level.ClipContext(eye, to,
                net.minecraft.world.level.ClipContext.Block.COLLIDER,
                net.minecraft.world.level.ClipContext.Fluid.NONE,
                net.minecraft.world.phys.shapes.CollisionContext.empty()));
        // The squared-distance test under 1 also accepts a ray that stops within one block of the
        // target.
        return hit.getType() == net.minecraft.world.phys.HitResult.Type.MISS
                || hit.getLocation().distanceToSqr(to) < 1;
    }

    /** The compass heading along which open air runs farthest from an eye-level point. */
    static float longestYaw(ServerLevel level, BlockPos floor) {
        var eye = Vec3.atBottomCenterOf(floor).add(0, 1.6, 0);
        float bestYaw = 0;
        double far = 0;
        // Tries 24 headings 15 degrees apart, from 0 to 345. A strict comparison keeps the
        // earliest heading among ties, and if every ray stops at the eye the result is 0.
        for (int i = 0; i < 24; i++) {
            float yaw = i * 15f;
            // Each ray is 40 blocks long and tilted 4 degrees downward. A miss reports the end
            // point, so an unobstructed heading measures 40.
            var to = eye.add(Vec3.directionFromRotation(4f, yaw).scale(40));
            var hit = level.clip(new net.minecraft.world.level.ClipContext(eye, to,
                    net.minecraft.world.level.ClipContext.Block.COLLIDER,
                    net.minecraft.world.level.ClipContext.Fluid.NONE,
                    net.minecraft.world.phys.shapes.CollisionContext.empty()));
            double d = hit.getLocation().distanceTo(eye);
            if (d > far) {
                far = d;
                bestYaw = yaw;
            }
        }
        return bestYaw;
    }

    static java.util.Map<String, Integer> sorted(java.util.Map<String, Integer> m) {
        // Copying into a TreeMap orders the entries by key, so printed maps come out
        // alphabetically.
        return new TreeMap<>(m);
    }

    private CaveLifeCommand() {}
}
