/*
 * Registers the operator-only /primitivecraft jungle command tree and runs each subcommand against
 * the source's level. The subcommands report and reset the director's statistics, switch the
 * director at runtime, stage packs or single frozen creatures in front of the player, remove them
 * again, and aim or move the player's camera. Every subcommand reports through say, which logs the
 * text and messages the source. Staging uses two spot finders: ahead scans a level fan in front of
 * the player for water or a roomy sturdy floor, and fitting tests the creature's own box. Posed
 * creatures carry POSE_TAG, which is how clear finds them later, and pose clears before it spawns.
 */
package com.weltatix.primitivecraft.entity.jungle;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.plant.RootedPlant;
import com.weltatix.primitivecraft.registry.ModWorld;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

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
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.jspecify.annotations.Nullable;

/** Operator commands for the Coal Forest Below: stats, packs, posed creatures and camera helpers. */
public final class JungleCommand {
    /**
     * Added to every creature that pose spawns. clear discards mobs with this tag, and look skips
     * them, so a posed creature never becomes a look target.
     */
    public static final String POSE_TAG = "primitivecraft.jungle_pose";

    /**
     * Builds the tree behind the gamemaster permission level. pack takes an optional distance from
     * 2 to 40 and passes -1 when it is missing. pose runs only with a creature, a state and a
     * distance from 1 to 30. Word arguments reject spaces, so each name is a single token that is
     * later matched as a plain string.
     */
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher()
                .register(
                        Commands.literal("primitivecraft")
                                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                                .then(Commands.literal("jungle")
                                        .then(Commands.literal("stats").executes(ctx -> stats(ctx.getSource())))
                                        .then(Commands.literal("reset").executes(ctx -> reset(ctx.getSource())))
                                        .then(Commands.literal("clear").executes(ctx -> clear(ctx.getSource())))
                                        .then(Commands.literal("look").executes(ctx -> look(ctx.getSource())))
                                        .then(Commands.literal("spot").executes(ctx -> spot(ctx.getSource())))
                                        .then(Commands.literal("director")
                                                .then(Commands.argument("on", BoolArgumentType.bool())
                                                        .executes(ctx -> director(
                                                                ctx.getSource(), BoolArgumentType.getBool(ctx, "on")))))
                                        .then(Commands.literal("pack")
                                                .then(Commands.argument("name", StringArgumentType.word())
                                                        .executes(ctx -> pack(
                                                                ctx.getSource(),
                                                                StringArgumentType.getString(ctx, "name"),
                                                                -1))
                                                        .then(Commands.argument(
                                                                        "distance", IntegerArgumentType.integer(2, 40))
                                                                .executes(ctx -> pack(
                                                                        ctx.getSource(),
                                                                        StringArgumentType.getString(ctx, "name"),
                                                                        IntegerArgumentType.getInteger(
                                                                                ctx, "distance"))))))
                                        .then(Commands.literal("pose")
                                                .then(Commands.argument("creature", StringArgumentType.word())
                                                        .then(Commands.argument("state", StringArgumentType.word())
                                                                        .then(Commands.argument(
                                                                                        "distance",
                                                                                        IntegerArgumentType.integer(
                                                                                                1, 30))
                                                                                .executes(ctx -> pose(
                                                                                        ctx.getSource(),
                                                                                        StringArgumentType
                                                                                                .getString(
                                                                                                        ctx,
                                                                                                        "creature"),
                                                                                        StringArgumentType.getString(
                                                                                                ctx, "state"),
                                                                                        IntegerArgumentType
                                                                                                .getInteger(
                                                                                                        ctx,
                                                                                                        "distance")))))))));
    }

    /**
     * Every message goes to the server log as well as to the source; false keeps it from being
     * broadcast to other operators.
     */
    private static void say(CommandSourceStack source, String text) {
        PrimitiveCraft.LOGGER.info("jungle: {}", text);
        source.sendSuccess(() -> Component.literal(text), false);
    }

    /**
     * Writes the volatile override that JungleConfig.director() prefers over the config value, so
     * from then on the jungleDirector config entry no longer decides.
     */
    private static int director(CommandSourceStack source, boolean on) {
        JungleConfig.directorOverride = on;
        say(source, "director " + (on ? "on" : "off") + " until the server stops");
        return 1;
    }

    /**
     * Restarts counting at the current game time, which stats then uses as the start of the
     * measured span.
     */
    private static int reset(CommandSourceStack source) {
        JungleDirector.stats().reset(source.getLevel().getGameTime());
        say(source, "stats reset");
        return 1;
    }

    private static int stats(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        JungleDirector.Stats s = JungleDirector.stats();
        // Game time counts ticks, 1200 to a minute at 20 ticks a second, and the floor of 0.001
        // keeps the per-minute rate finite right after a reset. Example: 6000 ticks since the
        // reset give 5.0 minutes, and 30 met creatures then read as 6.0 a minute.
        double minutes = Math.max(0.001, (level.getGameTime() - s.since) / 1200.0);
        // The average tick time divides the summed milliseconds by the sample count, and shows 0.0
        // until a first sample exists.
        say(source, String.format(
                "%.1f min: %d packs, %d creatures sent, %d creatures met within 16 blocks"
                        + " (%.1f a minute); server tick %.2f ms average, %.2f ms worst;"
                        + " %d director creatures alive",
                minutes,
                s.packs,
                s.spawned,
                s.met.size(),
                s.met.size() / minutes,
                s.tickSamples == 0 ? 0.0 : s.tickMsSum / s.tickSamples,
                s.tickMsMax,
                JungleDirector.alive()));
        say(source, "packs: " + s.packsByName);
        say(source, "met: " + s.metByType);
        // What is actually standing around the source position right now, plants included.
        Vec3 at = source.getPosition();
        // A TreeMap keeps the census sorted by entity id, so repeated calls list the types in the
        // same order.
        Map<String, Integer> census = new TreeMap<>();
        int plants = 0;
        // The box is a cube reaching 48 blocks along each axis from the source, so mobs in its
        // corners lie further than 48 blocks away. Rooted plants stay in the census by type and
        // are also tallied on their own.
        for (Mob mob : level.getEntitiesOfClass(Mob.class, new AABB(at, at).inflate(48.0))) {
            if (mob instanceof RootedPlant) plants++;
            census.merge(BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType()).toString(), 1, Integer::sum);
        }
        say(source, "within 48 blocks now (" + plants + " entity plants): " + census);
        return 1;
    }

    /**
     * Accepts a pack name or "random"; "random" becomes a null pack that runPack receives as is.
     * An unknown name fails with the list of pack names and returns 0. Otherwise the command
     * result is the creature count returned by the director, so a staging that produces nothing
     * also reads as 0.
     */
    private static int pack(CommandSourceStack source, String name, int distance) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        JungleDirector.Pack pack = name.equals("random") ? null : JungleDirector.pack(name);
        if (pack == null && !name.equals("random")) {
            source.sendFailure(Component.literal(
                    "packs: " + JungleDirector.PACKS.stream().map(JungleDirector.Pack::name).toList()));
            return 0;
        }
        int n;
        // Only a named pack with an explicit distance is staged at a searched spot. A random pack,
        // or any pack without a distance, goes to runPack, whose last argument is true exactly
        // when no distance was given. A named pack whose spot search fails spawns nothing instead
        // of falling back.
        if (distance > 0 && pack != null) {
            BlockPos spot = ahead(source.getLevel(), player, distance, pack.where());
            n = spot == null ? 0 : JungleDirector.runPackAt(source.getLevel(), pack, spot, player.getRandom());
        } else {
            n = JungleDirector.runPack(source.getLevel(), player, player.getRandom(), pack, distance <= 0);
        }
        say(source, (pack == null ? "random pack" : pack.name()) + ": " + n + " creatures");
        return n;
    }

    /**
     * A spot ahead of the player for staging: two blocks of water for wet packs, otherwise
     * a roomy spot on a sturdy floor.
     */
    private static @Nullable BlockPos ahead(
            ServerLevel level, ServerPlayer player, int distance, JungleDirector.Where where) {
        // look is the horizontal facing with pitch forced to zero, and side is that facing turned
        // a quarter in the horizontal plane, so the search fan stays level whatever the player's
        // pitch.
        Vec3 eye = player.getEyePosition();
        Vec3 look = Vec3.directionFromRotation(0.0F, player.getYRot());
        Vec3 side = new Vec3(-look.z, 0.0, look.x);
        boolean wet = where == JungleDirector.Where.WATER || where == JungleDirector.Where.DEEP_WATER;
        // The distance is a preference: scan from it down to close range and take the first spot that fits.
        for (int d = distance; d >= 2; d--) {
            // Sideways offsets alternate outward from the centre line up to three blocks, so the
            // straightest column at each distance is tried first. Example: distance 5 tries d = 5,
            // 4, 3 and 2, with seven columns each.
            for (int s : new int[] {0, 1, -1, 2, -2, 3, -3}) {
                BlockPos column = BlockPos.containing(eye.add(look.scale(d)).add(side.scale(s)));
                // Each column runs from two blocks above eye level down to eleven below it, top
                // first, so the highest fit in a column is returned.
                for (int dy = -2; dy < 12; dy++) {
                    BlockPos at = column.below(dy);
                    // A wet pack needs water in the block and in the block beneath. A dry pack
                    // goes through roomy instead, where any fluid counts against the spot.
                    if (wet) {
                        if (level.getFluidState(at).is(FluidTags.WATER)
                                && level.getFluidState(at.below()).is(FluidTags.WATER)) return at;
                    } else if (roomy(level, at)) return at;
                }
            }
        }
        // Null when no candidate fits; pack then spawns nothing, and pose moves on to its other
        // searches.
        return null;
    }

    /**
     * True when the 3 by 3 area, three blocks tall starting at the position, holds no collision
     * shape and no fluid, and all nine blocks beneath have a sturdy top face.
     */
    private static boolean roomy(ServerLevel level, BlockPos at) {
        for (BlockPos p : BlockPos.betweenClosed(at.offset(-1, 0, -1), at.offset(1, 2, 1))) {
            BlockState state = level.getBlockState(p);
            if (!state.getCollisionShape(level, p).isEmpty() || !level.getFluidState(p).isEmpty()) return false;
        }
        for (BlockPos p : BlockPos.betweenClosed(at.offset(-1, -1, -1), at.offset(1, -1, 1))) {
            if (!level.getBlockState(p).isFaceSturdy(level, p, Direction.UP)) return false;
        }
        return true;
    }

    /**
     * Like [ahead], but checks the creature's own bounding box, with a small margin, against
     * blocks and liquid. Searches outward from the requested distance in both directions.
     */
    private static @Nullable BlockPos fitting(ServerLevel level, ServerPlayer player, int distance, Mob mob) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = Vec3.directionFromRotation(0.0F, player.getYRot());
        Vec3 side = new Vec3(-look.z, 0.0, look.x);
        // k walks outward around the requested distance, alternating nearer and farther. For
        // distance 6 the order is 6, 5, 7, 4, 8 and so on, out to 6 minus 7 and 6 plus 7, skipping
        // anything under 2. Sideways offsets reach four blocks, and each column runs from three
        // above to eleven below.
        for (int k = 0; k <= 14; k++) {
            int d = distance + (k % 2 == 0 ? k / 2 : -(k + 1) / 2);
            if (d < 2) continue;
            for (int s : new int[] {0, 1, -1, 2, -2, 3, -3, 4, -4}) {
                BlockPos column = BlockPos.containing(eye.add(look.scale(d)).add(side.scale(s)));
                for (int dy = -3; dy < 12; dy++) {
                    BlockPos at = column.below(dy);
                    // The cheap floor and fluid checks come first. Only then is the creature's box
                    // built at the block's bottom centre, widened 0.2 on each horizontal side but
                    // not vertically, and tested against blocks and any liquid.
                    if (level.getBlockState(at.below()).isFaceSturdy(level, at.below(), Direction.UP)
                            && level.getFluidState(at).isEmpty()) {
                        AABB box = mob.getType()
                                .getDimensions()
                                .makeBoundingBox(Vec3.atBottomCenterOf(at))
                                .inflate(0.2, 0.0, 0.2);
                        if (level.noCollision(box) && !level.containsAnyLiquid(box)) return at;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Searches a box reaching 64 blocks each way from the source point, so the box is 128 across.
     * It also discards mobs with the pack tag. The command result equals the number of mobs
     * discarded.
     */
    private static int clear(CommandSourceStack source) {
        int n = 0;
        for (Mob mob : source.getLevel()
                .getEntitiesOfClass(
                        Mob.class,
                        new AABB(source.getPosition(), source.getPosition()).inflate(64.0),
                        m -> m.entityTags().contains(POSE_TAG) || m.entityTags().contains("primitivecraft.jungle_pack"))) {
            mob.discard();
            n++;
        }
        int removed = n;
        say(source, "cleared " + removed);
        return removed;
    }

    private static int look(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();
        Vec3 eye = player.getEyePosition();
        Mob best = null;
        // Distances are squared: 576 is 24 blocks, the search reach, and the lower bound of 4
        // skips anything within 2 blocks of the eyes. A candidate also needs line of sight, and
        // the nearest candidate that passes every test wins.
        double bestD = 24 * 24;
        for (Mob mob : level.getEntitiesOfClass(
                Mob.class,
                player.getBoundingBox().inflate(24.0),
                m -> m.isAlive() && !(m instanceof RootedPlant) && !m.entityTags().contains(POSE_TAG))) {
            double d = mob.distanceToSqr(eye);
            if (d < bestD && d > 4.0 && player.hasLineOfSight(mob)) {
                bestD = d;
                best = mob;
            }
        }
        float yaw;
        float pitch;
        if (best != null) {
            Vec3 dv = best.getBoundingBox().getCenter().subtract(eye);
            // Minecraft yaw counts from south (+z), hence the 90 degree shift from the atan2
            // angle. A target straight along +z gives atan2 = 90, so yaw = 0. Pitch is negated
            // because positive pitch looks down.
            yaw = (float) (Mth.atan2(dv.z, dv.x) * Mth.RAD_TO_DEG) - 90.0F;
            pitch = (float) -(Mth.atan2(dv.y, Math.sqrt(dv.x * dv.x + dv.z * dv.z)) * Mth.RAD_TO_DEG);
        } else {
            // Nothing visible: turn a quarter to the side and look slightly down.
            yaw = player.getYRot() + 90.0F;
            pitch = 6.0F;
        }
        // Teleporting in place with an empty relative set applies yaw and pitch as absolute
        // values. The head yaw is set as well so the head turns with the body.
        player.teleportTo(level, player.getX(), player.getY(), player.getZ(), Set.of(), yaw, pitch, true);
        player.setYHeadRot(yaw);
        Mob seen = best;
        // bestD holds a real target distance only when best is set, so the distance is printed
        // only in that branch.
        say(source, seen == null
                ? "look: nothing in sight, turning"
                : "look: "
                        + BuiltInRegistries.ENTITY_TYPE.getKey(seen.getType())
                        + " at "
                        + String.format("%.1f", Math.sqrt(bestD))
                        + " blocks");
        return 1;
    }

    /**
     * Clears earlier posed and pack creatures first, which keeps one pose in the area and also
     * sends clear's own "cleared" line.
     */
    private static int pose(CommandSourceStack source, String creature, String state, int distance)
            throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();
        clear(source);
        // Only a lurking eryops asks for water. If no water two blocks deep is found, the search
        // repeats for a floor.
        JungleDirector.Where where = creature.equals("eryops") && state.equals("lurk")
                ? JungleDirector.Where.WATER
                : JungleDirector.Where.FLOOR;
        BlockPos at = ahead(level, player, distance, where);
        if (at == null && where == JungleDirector.Where.WATER) at = ahead(level, player, distance, JungleDirector.Where.FLOOR);
        Mob mob =
                switch (creature) {
                    case "meganeura" -> ModJungleFauna.MEGANEURA.get().create(level, EntitySpawnReason.COMMAND);
                    case "pulmonoscorpius" -> ModJungleFauna.PULMONOSCORPIUS
                            .get()
                            .create(level, EntitySpawnReason.COMMAND);
                    case "eryops" -> ModJungleFauna.ERYOPS.get().create(level, EntitySpawnReason.COMMAND);
                    default -> null;
                };
        // The creature name is checked after the spot search, so an unknown name still runs ahead
        // before it fails.
        if (mob == null) {
            source.sendFailure(Component.literal("creatures: meganeura, pulmonoscorpius, eryops"));
            return 0;
        }
        // fitting is the last try and uses the created creature's own dimensions. If it also finds
        // nothing, the creature is never added to the level.
        if (at == null) at = fitting(level, player, distance, mob);
        if (at == null) {
            source.sendFailure(Component.literal("no floor ahead"));
            return 0;
        }
        Vec3 eye = player.getEyePosition();
        // A meganeura is raised 1.4 blocks above the chosen block; other creatures stand on it.
        double y = at.getY() + (mob instanceof Meganeura ? 1.4 : 0.0);
        // Face the camera, turned 35 degrees aside.
        float yaw = (float) (Mth.atan2(eye.z - (at.getZ() + 0.5), eye.x - (at.getX() + 0.5)) * Mth.RAD_TO_DEG)
                - 90.0F
                + 35.0F;
        // The yaw is atan2 from the block centre toward the eyes with the same -90 conversion as
        // look, so without the added 35 degrees the creature would face the camera squarely.
        // Position, head and body all get that yaw.
        mob.snapTo(at.getX() + 0.5, y, at.getZ() + 0.5, yaw, 0.0F);
        mob.setYHeadRot(yaw);
        mob.yBodyRot = yaw;
        // Without AI the pose stays put; persistence stops despawning, invulnerability stops
        // damage, and the tag lets clear find the creature.
        mob.setNoAi(true);
        mob.setPersistenceRequired();
        mob.setInvulnerable(true);
        mob.addTag(POSE_TAG);
        level.addFreshEntity(mob);
        // The state is forced after the creature joins the level. Each creature maps state names
        // to its own small codes, and an unrecognised state gives 0 for all three.
        switch (mob) {
            case Meganeura m -> m.setState(
                    switch (state) {
                        case "tell" -> (byte) 1;
                        case "swoop" -> (byte) 2;
                        default -> (byte) 0;
                    });
            case Pulmonoscorpius p -> p.forceState(
                    switch (state) {
                        case "buried" -> 1;
                        case "tell" -> 2;
                        default -> 0;
                    });
            case Eryops e -> e.forceState(
                    switch (state) {
                        case "lurk" -> 1;
                        case "tell" -> 2;
                        default -> 0;
                    });
            default -> {}
        }
        // Turn the camera onto the creature itself.
        Vec3 c = mob.getBoundingBox().getCenter();
        // Aims at the box centre with the same formulas as look, so a raised meganeura is viewed
        // where it hovers.
        Vec3 dv = c.subtract(eye);
        float camYaw = (float) (Mth.atan2(dv.z, dv.x) * Mth.RAD_TO_DEG) - 90.0F;
        float camPitch = (float) -(Mth.atan2(dv.y, Math.sqrt(dv.x * dv.x + dv.z * dv.z)) * Mth.RAD_TO_DEG);
        player.teleportTo(level, player.getX(), player.getY(), player.getZ(), Set.of(), camYaw, camPitch, true);
        player.setYHeadRot(camYaw);
        say(source, creature + " (" + state + ") at " + at);
        return 1;
    }

    /**
     * Finds the most open Root Hollows chamber within 48 blocks and moves the player into it,
     * looking down the longest clear line of sight.
     */
    private static int spot(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();
        BlockPos from = player.blockPosition();
        BlockPos best = null;
        int bestScore = 0;
        // Every 4 blocks, scan down from below the ocean floor for two blocks of covered air over a floor
        // in the Root Hollows; score each spot by the open air around it.
        for (int dx = -48; dx <= 48; dx += 4) {
            for (int dz = -48; dz <= 48; dz += 4) {
                // Starting four blocks below the ocean-floor heightmap keeps the scan under the
                // surface. Each column goes down to y = -8, and the grid covers 25 by 25 columns
                // at 4-block steps.
                int top = level.getHeight(Heightmap.Types.OCEAN_FLOOR, from.getX() + dx, from.getZ() + dz) - 4;
                for (int y = top; y >= -8; y--) {
                    BlockPos p = new BlockPos(from.getX() + dx, y, from.getZ() + dz);
                    // A candidate is an air block with air above, a non-air block below, no view
                    // of the sky, and a biome in the Root Hollows tag.
                    if (!level.getBlockState(p).isAir()
                            || !level.getBlockState(p.above()).isAir()
                            || level.getBlockState(p.below()).isAir()
                            || level.canSeeSky(p)
                            || !level.getBiome(p).is(ModWorld.IS_ROOT_HOLLOWS)) continue;
                    // The score counts air among 245 samples, a 7 by 5 by 7 grid spaced 2 blocks
                    // apart that reaches 6 sideways and 8 up. The candidate is itself one sample,
                    // so every candidate scores at least 1 and beats the starting 0. Ties keep the
                    // first spot found.
                    int score = 0;
                    for (int ox = -6; ox <= 6; ox += 2)
                        for (int oy = 0; oy <= 8; oy += 2)
                            for (int oz = -6; oz <= 6; oz += 2)
                                score += level.getBlockState(p.offset(ox, oy, oz)).isAir() ? 1 : 0;
                    if (score > bestScore) {
                        bestScore = score;
                        best = p;
                    }
                }
            }
        }
        if (best == null) {
            source.sendFailure(Component.literal("no Root Hollows chamber near " + from));
            return 0;
        }
        // The eye point sits 1.6 blocks above the floor block's bottom centre.
        Vec3 eye = Vec3.atBottomCenterOf(best).add(0.0, 1.6, 0.0);
        float bestYaw = 0.0F;
        double far = 0.0;
        // Tries 24 yaws, 15 degrees apart, each a ray 40 blocks long pitched 4 degrees down. The
        // ray stops at block colliders and ignores fluids. A miss reports the ray's end, so 40 is
        // the highest a direction can score, and ties keep the earlier yaw.
        for (int i = 0; i < 24; i++) {
            float yaw = i * 15.0F;
            Vec3 to = eye.add(Vec3.directionFromRotation(4.0F, yaw).scale(40.0));
            var hit = level.clip(new ClipContext(
                    eye, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, CollisionContext.empty()));
            double d = hit.getLocation().distanceTo(eye);
            if (d > far) {
                far = d;
                bestYaw = yaw;
            }
        }
        // Place the player so the eyes sit at the chosen point.
        player.teleportTo(
                level, eye.x, eye.y - player.getEyeHeight(), eye.z, Set.of(), bestYaw, 6.0F, true);
        player.setYHeadRot(bestYaw);
        say(source, String.format("chamber at %s (score %d), looking %.0f", best, bestScore, bestYaw));
        return 1;
    }

    /**
     * No instances; the class only holds static command handlers.
     */
    private JungleCommand() {}
}
