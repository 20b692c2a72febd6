/*
 * Adds operator-only subcommands under primitivecraft coal fliers that summon, pose, frame, count
 * and remove Coal fliers around the player who runs them. Each handler fails when the source is
 * not a player and works in the source's level. The pose handler builds one mob with AI and
 * gravity off and stores its UUID in the static lastPosed field. The frame handler reads that
 * field back, so it only works after a pose whose mob is still in the caller's level. The floor,
 * ground and stage searches share one rule: a free cell standing on a block whose top face is
 * sturdy.
 */
package com.weltatix.primitivecraft.entity.coal.fliers;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.registry.ModWorld;
import com.weltatix.primitivecraft.world.r10.hollows.ModR10Hollows;
import com.weltatix.primitivecraft.world.r10.hollows.SporeConeBlock;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.jspecify.annotations.Nullable;

/**
 * Operator commands for the Coal fliers: summon a set of them in front of the player,
 * pose single creatures without AI, line up the camera, and count the mobs nearby.
 */
public final class CoalFliersCommand {
    /**
     * Not instantiable; the only state is the static lastPosed field.
     */
    private CoalFliersCommand() {
    }

    /** Number of guide lines sent after a spawn. */
    public static final int GUIDE_LINES = 6;

    /**
     * The permission check sits on the root literal, so every subcommand needs gamemaster level.
     * Each executes lambda passes literal defaults when an argument is left out: pose uses
     * distance 3 and side 0, stage uses pitch 10, census uses radius 96. Brigadier rejects values
     * outside the declared ranges before any handler runs, so pose distance is 1 to 24 and frame
     * distance 1 to 12.
     */
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("primitivecraft")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("coal")
                        .then(Commands.literal("fliers")
                                // Two mazothairos, five bojophlebia and four gerarus
                                // ahead of you.
                                .then(Commands.literal("spawn").executes(ctx -> spawn(ctx.getSource())))
                                // One creature without AI: creature + state, optionally
                                // distance + sideways offset from the look direction.
                                // mazothairos: tell | stab | feed (clings to a trunk in
                                // view), anything else rests. bojophlebia: rise | rest |
                                // spent, anything else state 0. gerarus: feed | crouch | hop.
                                .then(Commands.literal("pose")
                                        .then(Commands.argument("creature", StringArgumentType.word())
                                                .then(Commands.argument("state", StringArgumentType.word())
                                                        .executes(ctx -> pose(ctx.getSource(),
                                                                StringArgumentType.getString(ctx, "creature"),
                                                                StringArgumentType.getString(ctx, "state"),
                                                                3, 0))
                                                        .then(Commands.argument("dist", DoubleArgumentType.doubleArg(1, 24))
                                                                .executes(ctx -> pose(ctx.getSource(),
                                                                        StringArgumentType.getString(ctx, "creature"),
                                                                        StringArgumentType.getString(ctx, "state"),
                                                                        DoubleArgumentType.getDouble(ctx, "dist"), 0))
                                                                .then(Commands.argument("side", DoubleArgumentType.doubleArg(-8, 8))
                                                                        .executes(ctx -> pose(ctx.getSource(),
                                                                                StringArgumentType.getString(ctx, "creature"),
                                                                                StringArgumentType.getString(ctx, "state"),
                                                                                DoubleArgumentType.getDouble(ctx, "dist"),
                                                                                DoubleArgumentType.getDouble(ctx, "side"))))))))
                                // Teleport to the nearby open floor in the root hollows
                                // with the longest clear sight lines, facing the longest one.
                                .then(Commands.literal("stage")
                                        .executes(ctx -> stage(ctx.getSource(), 10))
                                        .then(Commands.argument("pitch", FloatArgumentType.floatArg(-60, 60))
                                                .executes(ctx -> stage(ctx.getSource(),
                                                        FloatArgumentType.getFloat(ctx, "pitch")))))
                                // Place the camera up to dist blocks away from the last
                                // posed creature, looking straight at it.
                                .then(Commands.literal("frame")
                                        .then(Commands.argument("dist", DoubleArgumentType.doubleArg(1, 12))
                                                .executes(ctx -> frame(ctx.getSource(),
                                                        DoubleArgumentType.getDouble(ctx, "dist")))))
                                // Every mob near you, counted by registry id and by
                                // category, plus whether you are in the root hollows.
                                .then(Commands.literal("census")
                                        .executes(ctx -> census(ctx.getSource(), 96))
                                        .then(Commands.argument("radius", IntegerArgumentType.integer(8, 256))
                                                .executes(ctx -> census(ctx.getSource(),
                                                        IntegerArgumentType.getInteger(ctx, "radius")))))
                                // Drop to the floor under you.
                                .then(Commands.literal("ground")
                                        .executes(ctx -> ground(ctx.getSource())))
                                .then(Commands.literal("clear").executes(ctx -> clear(ctx.getSource()))))));
    }

    /**
     * Builds a horizontal forward vector and a sideways vector from the player's view, then places
     * three rows along them. It returns the number of creatures actually placed, which becomes the
     * command result.
     */
    private static int spawn(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();
        Vec3 origin = player.position();
        Vec3 sight = player.getViewVector(1.0F);
        Vec3 forward = new Vec3(sight.x, 0, sight.z);
        // Dropping y keeps the rows level. When the player looks almost straight up or down, the
        // flattened vector has a squared length under 1e-4, so +Z is used instead of normalising a
        // near-zero vector.
        forward = forward.lengthSqr() < 1.0e-4 ? new Vec3(0, 0, 1) : forward.normalize();
        // (-z, 0, x) is forward turned a quarter turn in the horizontal plane; for forward (0, 0,
        // 1) it gives (-1, 0, 0), and multiples of it spread each row sideways.
        Vec3 side = new Vec3(-forward.z, 0, forward.x);
        int placed = 0;

        // Two mazothairos ahead, two blocks above the feet.
        for (int i = 0; i < 2; i++) {
            // For i = 0 the side offset is +2 and for i = 1 it is -2, so the pair stands four
            // blocks apart and four blocks ahead.
            Vec3 at = origin.add(forward.scale(4)).add(side.scale(2 - 4 * i)).add(0, 2, 0);
            placed += live(level, ModCoalFliers.MAZOTHAIROS.get(), at) ? 1 : 0;
        }
        // Five bojophlebia in a row ahead, each homed where it spawns.
        for (int i = 0; i < 5; i++) {
            // Created here rather than through live so that home and life can be set before the
            // entity is added; its yaw stays 0 instead of random.
            Bojophlebia moth = ModCoalFliers.BOJOPHLEBIA.get().create(level, EntitySpawnReason.COMMAND);
            if (moth != null) {
                // Side offsets run -3, -1.5, 0, 1.5 and 3, a row six blocks wide, five blocks
                // ahead and 1.5 up.
                Vec3 at = origin.add(forward.scale(5)).add(side.scale(-3 + i * 1.5)).add(0, 1.5, 0);
                moth.snapTo(at.x, at.y, at.z, 0, 0);
                // Called after snapTo, so the home is the spawn point just set.
                moth.setHome(moth.position());
                moth.setLife(1800);
                level.addFreshEntity(moth);
                placed++;
            }
        }
        // Four gerarus in a row on the floor.
        for (int i = 0; i < 4; i++) {
            // Side offsets are -2, -0.7, 0.6 and 1.9. Starting one block up lets floor scan from
            // just above foot level down through nine cells.
            Vec3 at = origin.add(forward.scale(3)).add(side.scale(-2 + i * 1.3)).add(0, 1, 0);
            Vec3 ground = floor(level, at);
            // Short-circuits, so no gerarus is created for a spot with no floor within reach.
            placed += ground != null && live(level, ModCoalFliers.GERARUS.get(), ground) ? 1 : 0;
        }
        // The guide follows the summons; its first line is highlighted.
        for (int i = 1; i <= GUIDE_LINES; i++) {
            // Copied into an effectively final local so the lambda can capture it.
            int line = i;
            // Sends translation keys guide.1 through guide.6 in order; the false flag keeps the
            // lines from being broadcast to other operators.
            source.sendSuccess(() -> Component.translatable("primitivecraft.coal.fliers.guide." + line)
                    .withStyle(line == 1 ? ChatFormatting.GOLD : ChatFormatting.GRAY), false);
        }

        int total = placed;
        PrimitiveCraft.LOGGER.info("coal fliers spawn: {} creatures at {}", total, player.blockPosition());
        return total;
    }

    /**
     * Creates a mob of the given type with a random yaw. Returns false when creation yields null
     * or the level refuses the entity, so callers count only real additions.
     */
    private static boolean live(ServerLevel level, net.minecraft.world.entity.EntityType<? extends Mob> type, Vec3 at) {
        Mob mob = type.create(level, EntitySpawnReason.COMMAND);
        if (mob == null) {
            return false;
        }
        mob.snapTo(at.x, at.y, at.z, level.getRandom().nextFloat() * 360.0F, 0);
        return level.addFreshEntity(mob);
    }

    /** First free block on a sturdy floor, up to nine blocks down from column; null if none. */
    private static @Nullable Vec3 floor(ServerLevel level, Vec3 column) {
        // Checks nine cells, from the one containing column down to eight below. Example: column y
        // 65.3 over stone at 63 with air at 64 and 65; cell 65 fails because 64 is not sturdy,
        // then cell 64 passes, giving y 64. The result keeps column's x and z and takes the
        // whole-number y, so the feet rest on the floor's top face. A start inside solid blocks
        // simply keeps descending.
        BlockPos.MutableBlockPos p = BlockPos.containing(column).mutable();
        for (int i = 0; i < 9; i++) {
            BlockState below = level.getBlockState(p.below());
            if (level.getBlockState(p).getCollisionShape(level, p).isEmpty()
                    && below.isFaceSturdy(level, p.below(), Direction.UP)) {
                return new Vec3(column.x, p.getY(), column.z);
            }
            p.move(Direction.DOWN);
        }
        return null;
    }

    /**
     * Target spot is the eye plus dist along the flat look direction plus side along its
     * perpendicular. For example, dist 3 and side 2 put the creature three blocks ahead and two to
     * the side. Each creature then adjusts height for its state.
     */
    private static int pose(CommandSourceStack source, String creature, String state,
                            double dist, double side) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getViewVector(1.0F);
        Vec3 flat = new Vec3(look.x, 0, look.z);
        flat = flat.lengthSqr() < 1.0e-4 ? new Vec3(0, 0, 1) : flat.normalize();
        Vec3 across = new Vec3(-flat.z, 0, flat.x);
        Vec3 at = eye.add(flat.scale(dist)).add(across.scale(side));
        // Turned most of the way back toward the viewer.
        float yaw = player.getYRot() + 130.0F;
        Mob mob;
        // An unknown creature name reaches the default branch and fails before any mob is created.
        switch (creature) {
            case "mazothairos" -> {
                Mazothairos maz = ModCoalFliers.MAZOTHAIROS.get().create(level, EntitySpawnReason.COMMAND);
                if (maz == null) {
                    return 0;
                }
                // Hangs 0.4 below eye height at the forward spot unless the feed state moves it.
                Vec3 pos = new Vec3(at.x, eye.y - 0.4, at.z);
                if (state.equals("feed")) {
                    // Cling to a trunk in view and take position and yaw from the cling.
                    maz.snapTo(eye.x, eye.y, eye.z, yaw, 0.0F);
                    // The mob is first placed at the eye because tryCling passes it to the ray's
                    // clip context. If no trunk is hit, the mob is never added and nothing is
                    // remembered.
                    if (!clingToTrunk(level, maz, eye, look)) {
                        source.sendFailure(Component.literal("no trunk in view within 24 blocks"));
                        return 0;
                    }
                    // Position and yaw now come from the cling and replace the forward spot. The
                    // snapTo and the body and head rotation below use them.
                    pos = maz.getClingPos();
                    yaw = maz.getClingYaw();
                    maz.setState(1);
                } else {
                    // Any state other than feed, tell or stab, including a mistyped one, gives
                    // state 0.
                    maz.setState(switch (state) {
                        case "tell" -> 2;
                        case "stab" -> 3;
                        default -> 0;
                    });
                }
                maz.snapTo(pos.x, pos.y, pos.z, yaw, 0.0F);
                mob = maz;
            }
            case "bojophlebia" -> {
                Bojophlebia moth = ModCoalFliers.BOJOPHLEBIA.get().create(level, EntitySpawnReason.COMMAND);
                if (moth == null) {
                    return 0;
                }
                // Flying states stay half a block below eye height at the forward spot.
                Vec3 pos = new Vec3(at.x, eye.y - 0.5, at.z);
                int s = switch (state) {
                    case "rise" -> 1;
                    case "rest" -> 2;
                    case "spent" -> 3;
                    default -> 0;
                };
                // Resting and spent moths sit on the floor.
                if (s == 2 || s == 3) {
                    // Only states 2 and 3 are dropped to the floor. With no floor within nine
                    // cells, the moth keeps the eye-level spot.
                    Vec3 down = floor(level, pos);
                    pos = down != null ? down : pos;
                }
                moth.setState(s);
                moth.snapTo(pos.x, pos.y, pos.z, yaw, 0.0F);
                mob = moth;
            }
            case "gerarus" -> {
                Gerarus rat = ModCoalFliers.GERARUS.get().create(level, EntitySpawnReason.COMMAND);
                if (rat == null) {
                    return 0;
                }
                // The floor scan always starts at eye height above the forward spot. If it finds
                // nothing, the rat is left at the eye-level spot.
                Vec3 down = floor(level, new Vec3(at.x, eye.y, at.z));
                Vec3 pos = down != null ? down : at;
                if (state.equals("hop")) {
                    // Lifted 0.6 so the hop pose is shown off the ground.
                    pos = pos.add(0, 0.6, 0);
                }
                // At most one flag is true; an unknown state passes all three as false.
                rat.setPose(state.equals("feed"), state.equals("crouch"), state.equals("hop"));
                rat.snapTo(pos.x, pos.y, pos.z, yaw, 0.0F);
                if (state.equals("feed")) {
                    // Place a ripe spore cone in front of the snout if the spot is
                    // replaceable and has a sturdy floor.
                    Vec3 snout = pos.add(Vec3.directionFromRotation(0, yaw).scale(0.9));
                    // The 0.1 lift keeps a floor-level y in the free cell above the floor. Yaw 0
                    // with pitch 0 points the snout offset along +Z, and it is 0.9 of a block
                    // ahead.
                    BlockPos cone = BlockPos.containing(snout.x, pos.y + 0.1, snout.z);
                    // If the spot is taken or unsupported, the rat is still posed, just without a
                    // cone.
                    if (level.getBlockState(cone).canBeReplaced()
                            && level.getBlockState(cone.below()).isFaceSturdy(level, cone.below(), Direction.UP)) {
                        // Flag 3 both notifies neighbours and sends the change to clients.
                        level.setBlock(cone, ModR10Hollows.SPORE_CONE.get().defaultBlockState()
                                .setValue(SporeConeBlock.RIPE, true), 3);
                    }
                }
                mob = rat;
            }
            default -> {
                source.sendFailure(Component.literal(
                        "creature: mazothairos | bojophlebia | gerarus"));
                return 0;
            }
        }
        // With AI off nothing turns the body to match, so body and head are set here.
        mob.setYBodyRot(yaw);
        // Gravity is off as well, so airborne poses hold their height. Persistence keeps the posed
        // mob from despawning.
        mob.setYHeadRot(yaw);
        mob.setNoAi(true);
        mob.setNoGravity(true);
        mob.setPersistenceRequired();
        level.addFreshEntity(mob);
        // Remembered for `frame`.
        lastPosed = mob.getUUID();
        PrimitiveCraft.LOGGER.info("coal fliers pose {} {} at {}", creature, state, mob.blockPosition());
        return 1;
    }

    /** Clings to a trunk hit by the look ray, else by a fan of rays around the eye; false if none. */
    private static boolean clingToTrunk(ServerLevel level, Mazothairos maz, Vec3 eye, Vec3 look) {
        // The look ray goes first, so the trunk the player is aiming at wins over the fan.
        if (tryCling(level, maz, eye, look)) {
            return true;
        }
        // Sixteen slightly downward rays all around.
        for (int i = 0; i < 16; i++) {
            // Sixteen headings 22.5 degrees apart; the y of -0.15 tilts each ray slightly down
            // before normalising.
            float a = i * Mth.TWO_PI / 16.0F;
            Vec3 ray = new Vec3(Mth.cos(a), -0.15, Mth.sin(a)).normalize();
            if (tryCling(level, maz, eye, ray)) {
                return true;
            }
        }
        return false;
    }

    private static boolean tryCling(ServerLevel level, Mazothairos maz, Vec3 eye, Vec3 ray) {
        // Casts 24 blocks against collision shapes, ignoring fluids, with the mob as the context
        // entity.
        BlockHitResult hit = level.clip(new net.minecraft.world.level.ClipContext(
                eye, eye.add(ray.scale(24)),
                net.minecraft.world.level.ClipContext.Block.COLLIDER,
                net.minecraft.world.level.ClipContext.Fluid.NONE, maz));
        // Rejects misses, hits on top or bottom faces, and blocks outside the Mazothairos.TRUNKS
        // tag, so only a trunk's side can be clung to.
        if (hit.getType() != net.minecraft.world.phys.HitResult.Type.BLOCK
                || !hit.getDirection().getAxis().isHorizontal()
                || !level.getBlockState(hit.getBlockPos()).is(Mazothairos.TRUNKS)) {
            return false;
        }
        // The block, the face and the hit height go to clingTo, and its result decides success.
        return maz.clingTo(hit.getBlockPos(), hit.getDirection(), hit.getLocation().y);
    }

    /** Counts the mobs around the player by id and category; returns the number of coal fliers. */
    private static int census(CommandSourceStack source, int radius) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();
        // The box grows by radius on every side, so it is square rather than round; radius 96
        // spans about 192 blocks plus the player's own width.
        AABB box = player.getBoundingBox().inflate(radius);
        // Insertion order keeps the printed line in the listed order.
        Map<String, Integer> counts = new LinkedHashMap<>();
        // Listed up front so rows with no mobs still show.
        for (String id : new String[]{"primitivecraft:mazothairos", "primitivecraft:bojophlebia",
                "primitivecraft:gerarus", "minecraft:bat", "primitivecraft:cave_cricket",
                "ambient", "creature", "monster"}) {
            // Pre-filling fixes the key set: later updates use computeIfPresent, so mobs whose id
            // is not listed add nothing to the id rows.
            counts.put(id, 0);
        }
        for (Entity e : level.getEntities((Entity) null, box, e -> e instanceof Mob)) {
            String id = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).toString();
            counts.computeIfPresent(id, (k, v) -> v + 1);
            MobCategory cat = e.getType().getCategory();
            // Categories other than these three add nothing to any band row.
            String band = cat == MobCategory.AMBIENT ? "ambient"
                    : cat == MobCategory.CREATURE ? "creature"
                    : cat == MobCategory.MONSTER ? "monster" : null;
            if (band != null) {
                counts.computeIfPresent(band, (k, v) -> v + 1);
            }
        }
        // Only the biome at the player's own block is reported.
        boolean hollows = level.getBiome(player.blockPosition()).is(ModWorld.IS_ROOT_HOLLOWS);
        String line = "coal fliers census (r " + radius + " round " + player.blockPosition().toShortString()
                + ", in root hollows " + hollows + ", t " + level.getGameTime() + "): " + counts;
        PrimitiveCraft.LOGGER.info(line);
        source.sendSuccess(() -> Component.literal(line), false);
        // The three keys were filled at the start, so none of these lookups can be null.
        return counts.get("primitivecraft:mazothairos") + counts.get("primitivecraft:bojophlebia")
                + counts.get("primitivecraft:gerarus");
    }

    /**
     * Moves the player down to the first free block on a sturdy floor, up to 48 blocks
     * below, keeping the yaw and tilting the view slightly down.
     */
    private static int ground(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();
        BlockPos.MutableBlockPos p = player.blockPosition().mutable();
        // Scans 48 cells from the player's block downward with the same free-over-sturdy test as
        // floor.
        for (int i = 0; i < 48; i++) {
            BlockPos below = p.below();
            if (level.getBlockState(p).getCollisionShape(level, p).isEmpty()
                    && level.getBlockState(below).isFaceSturdy(level, below, Direction.UP)) {
                // x and z stay as they are and y becomes the free cell's whole-number height. The
                // empty relative set makes every value absolute, and pitch 12 tilts the view down.
                player.teleportTo(level, player.getX(), p.getY(), player.getZ(), java.util.Set.of(),
                        player.getYRot(), 12.0F, true);
                PrimitiveCraft.LOGGER.info("coal fliers ground at {}", p.immutable());
                return 1;
            }
            p.move(Direction.DOWN);
        }
        source.sendFailure(Component.literal("no floor under you"));
        return 0;
    }

    private static int frame(CommandSourceStack source, double dist) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();
        // Fails when nothing has been posed or the UUID no longer resolves in the caller's level.
        Entity mob = lastPosed == null ? null : level.getEntity(lastPosed);
        if (mob == null) {
            source.sendFailure(Component.literal("nothing posed"));
            return 0;
        }
        // Aims at half the mob's bounding-box height rather than its feet.
        Vec3 centre = mob.position().add(0, mob.getBbHeight() * 0.5, 0);
        Vec3 outward = CoalFliers.flatAway(centre, player.getEyePosition(), level.getRandom());
        // Fallback camera one block out, used if no step in the loop below finds room.
        Vec3 eye = centre.add(outward.scale(1.0));
        // Step in from dist toward the subject until the camera block and the one
        // below it are free.
        for (double d = dist; d >= 1.0; d -= 0.25) {
            Vec3 at = centre.add(outward.scale(d)).add(0, 0.25, 0);
            BlockPos block = BlockPos.containing(at);
            if (level.getBlockState(block).getCollisionShape(level, block).isEmpty()
                    && level.getBlockState(block.below()).getCollisionShape(level, block.below()).isEmpty()) {
                eye = at;
                break;
            }
        }
        Vec3 toward = centre.subtract(eye);
        // atan2 gives the angle from +X in degrees (57.295776 per radian); subtracting 90 makes +Z
        // equal yaw 0. For toward (0, 0, 1): 90 minus 90 gives 0.
        float yaw = (float) (Mth.atan2(toward.z, toward.x) * 57.295776F) - 90.0F;
        // Negated so a subject below gives positive pitch; toward y -1 over horizontal distance 1
        // gives atan2 -45, so pitch 45.
        float pitch = (float) -(Mth.atan2(toward.y, Math.sqrt(toward.x * toward.x + toward.z * toward.z))
                * 57.295776F);
        // Subtracting eye height puts the player's eyes, not feet, on the chosen point.
        player.teleportTo(level, eye.x, eye.y - player.getEyeHeight(), eye.z, java.util.Set.of(), yaw, pitch, true);
        PrimitiveCraft.LOGGER.info("coal fliers frame {} from {}", mob.getType(), eye);
        return 1;
    }

    /**
     * Moves the player to the open floor spot in the root hollows nearby whose sight
     * lines are longest in sum, facing the longest one.
     */
    private static int stage(CommandSourceStack source, float pitch) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();
        BlockPos from = player.blockPosition();
        // A starting score of -1 lets any roomy spot, even one with score 0, become best. Without
        // a winner, yaw stays the player's own.
        BlockPos best = null;
        int bestScore = -1;
        float bestYaw = player.getYRot();
        // Columns every two blocks within 24, each scanned down from 12 above for a floor.
        for (int dx = -24; dx <= 24; dx += 2) {
            for (int dz = -24; dz <= 24; dz += 2) {
                // Columns every two blocks from -24 to 24 give 25 by 25, 625 columns.
                BlockPos.MutableBlockPos p = from.offset(dx, 12, dz).mutable();
                // Forty cells, from 12 above the player down to 27 below.
                for (int i = 0; i < 40; i++) {
                    BlockPos below = p.below();
                    // Uses an air test here, where floor and ground test for an empty collision
                    // shape.
                    if (level.getBlockState(p).isAir()
                            && level.getBlockState(below).isFaceSturdy(level, below, Direction.UP)) {
                        // Needs a clear 3x3 column five blocks high.
                        boolean room = true;
                        // Checks h 0 to 4 over the 3 by 3 block around the cell, the cell itself
                        // included; the first blocked cell ends all three loops.
                        for (int h = 0; h <= 4 && room; h++) {
                            for (int ox = -1; ox <= 1 && room; ox++) {
                                for (int oz = -1; oz <= 1 && room; oz++) {
                                    room = level.getBlockState(p.offset(ox, h, oz))
                                            .getCollisionShape(level, p.offset(ox, h, oz)).isEmpty();
                                }
                            }
                        }
                        if (room) {
                            int score = 0;
                            int longest = 0;
                            float yaw = 0;
                            // Eight headings 45 degrees apart, each run up to 8 cells at 1.6 above
                            // the floor, so a score reaches at most 64.
                            for (int k = 0; k < 8; k++) {
                                // Clear run in each of eight directions; the longest one
                                // sets the facing.
                                float a = k * Mth.TWO_PI / 8.0F;
                                int run = 0;
                                for (int r = 1; r <= 8; r++) {
                                    BlockPos q = BlockPos.containing(
                                            p.getX() + 0.5 + Mth.cos(a) * r, p.getY() + 1.6,
                                            p.getZ() + 0.5 + Mth.sin(a) * r);
                                    if (!level.getBlockState(q).isAir()) {
                                        break;
                                    }
                                    run++;
                                }
                                score += run;
                                // Strict comparison keeps the earlier heading on ties; if every
                                // run is 0, yaw stays 0.
                                if (run > longest) {
                                    longest = run;
                                    // Same conversion as in frame: a = 0 points along +X and gives
                                    // yaw -90.
                                    yaw = a * 57.295776F - 90.0F;
                                }
                            }
                            // Biome is checked only after scoring. Strict comparison lets the
                            // first column in scan order win ties.
                            if (level.getBiome(p).is(ModWorld.IS_ROOT_HOLLOWS) && score > bestScore) {
                                bestScore = score;
                                best = p.immutable();
                                bestYaw = yaw;
                            }
                        }
                        // Leaves the column after its first floor whatever the room or biome
                        // result, so only the highest floor in each column is considered.
                        break;
                    }
                    p.move(Direction.DOWN);
                }
            }
        }
        if (best == null) {
            source.sendFailure(Component.literal("no open floor near " + from));
            return 0;
        }
        // Centres the player on the best block with the yaw of its longest sight line.
        player.teleportTo(level, best.getX() + 0.5, best.getY(), best.getZ() + 0.5, java.util.Set.of(),
                bestYaw, pitch, true);
        PrimitiveCraft.LOGGER.info("coal fliers stage at {} yaw {} (openness {})", best, bestYaw, bestScore);
        return 1;
    }

    private static int clear(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        // A one-element array lets the forEach lambda raise the count.
        int[] count = {0};
        // Removes every Mazothairos, Bojophlebia and Gerarus within 64 blocks of the player's box,
        // posed or not.
        source.getLevel().getEntities((Entity) null, player.getBoundingBox().inflate(64),
                e -> e instanceof Mazothairos || e instanceof Bojophlebia || e instanceof Gerarus)
                .forEach(e -> {
                    e.discard();
                    count[0]++;
                });
        source.sendSuccess(() -> Component.literal("removed " + count[0]), false);
        // The number removed is both reported and returned as the command result.
        return count[0];
    }

    /** The most recently posed creature, used by frame; null until one is posed. */
    private static java.util.@Nullable UUID lastPosed;
}
