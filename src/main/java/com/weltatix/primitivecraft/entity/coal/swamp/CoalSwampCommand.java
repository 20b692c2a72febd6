package com.weltatix.primitivecraft.entity.coal.swamp;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.registry.ModWorld;
import com.weltatix.primitivecraft.registry.wild.GiantLeechModule;
import com.weltatix.primitivecraft.world.r10.hollows.ModR10Hollows;
import com.weltatix.primitivecraft.world.r10.refuge.ModR10Refuge;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.jspecify.annotations.Nullable;

/**
 * {@code /primitivecraft coal swamp ...}: debug commands that build a showcase pool, pose the
 * pool creatures and move the camera for screenshots.
 */
public final class CoalSwampCommand {
    /** marks posed creatures so clear removes only those */
    public static final String POSE_TAG = "primitivecraft.coal_swamp_pose";

    /** origin, forward unit offset and right unit offset of the last showcase pool;
     *  {@code null} until spawn has run. */
    private static BlockPos @Nullable [] lastStage;

    /** the creature frame aims at, set by pose and look; {@code null} until then */
    private static @Nullable Entity lastPosed;

    private static final int GUIDE_LINES = 7;

    private CoalSwampCommand() {}

    public static void register(final RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("primitivecraft")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("coal").then(Commands.literal("swamp")
                        .then(Commands.literal("spawn").executes(ctx -> showcase(ctx.getSource())))
                        .then(Commands.literal("spot").executes(ctx -> spot(ctx.getSource())))
                        .then(Commands.literal("look").executes(ctx -> look(ctx.getSource())))
                        .then(Commands.literal("clear").executes(ctx -> clear(ctx.getSource())))
                        .then(Commands.literal("lineup").executes(ctx -> lineup(ctx.getSource())))
                        .then(Commands.literal("watch").executes(ctx -> watch(ctx.getSource())))
                        .then(Commands.literal("frame").then(Commands.argument("distance", IntegerArgumentType.integer(1, 8))
                                .executes(ctx -> frame(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "distance")))))
                        .then(Commands.literal("census")
                                .executes(ctx -> census(ctx.getSource(), 96))
                                .then(Commands.argument("radius", IntegerArgumentType.integer(8, 160))
                                        .executes(ctx -> census(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "radius")))))
                        .then(Commands.literal("pose")
                                .then(Commands.argument("creature", StringArgumentType.word())
                                        .then(Commands.argument("state", StringArgumentType.word())
                                                .then(Commands.argument("distance", IntegerArgumentType.integer(1, 12))
                                                        .executes(ctx -> pose(ctx.getSource(),
                                                                StringArgumentType.getString(ctx, "creature"),
                                                                StringArgumentType.getString(ctx, "state"),
                                                                IntegerArgumentType.getInteger(ctx, "distance"))))))))));
    }

    private static void say(final CommandSourceStack source, final String text) {
        PrimitiveCraft.LOGGER.info("coal swamp: {}", text);
        source.sendSuccess(() -> Component.literal(text), false);
    }

    private static int showcase(final CommandSourceStack source) throws CommandSyntaxException {
        final ServerPlayer player = source.getPlayerOrException();
        final ServerLevel level = source.getLevel();

        final Direction f = player.getDirection();
        final Direction r = f.getClockWise();
        // pool origin: three blocks ahead of the player
        final BlockPos o = player.blockPosition().relative(f, 3);
        // remembered so watch can frame the pool later
        lastStage = new BlockPos[] {o, BlockPos.ZERO.relative(f), BlockPos.ZERO.relative(r)};
        // The pool footprint runs 9 blocks forward (a from -1 to 7) and 7 blocks across (b from -3
        // to 3). The outer ring of that footprint is the rim.
        for (int a = -1; a <= 7; a++) {
            for (int b = -3; b <= 3; b++) {
                final BlockPos p = o.relative(f, a).relative(r, b);
                final boolean rim = a == -1 || a == 7 || Math.abs(b) == 3;
                // stone floor, a peat bed under two blocks of water, turf on the rim
                level.setBlockAndUpdate(p.below(3), Blocks.STONE.defaultBlockState());
                level.setBlockAndUpdate(p.below(2), rim
                        ? ModR10Hollows.SPIKEMOSS_TURF.get().defaultBlockState()
                        : ModWorld.PEAT.get().defaultBlockState());
                level.setBlockAndUpdate(p.below(), rim
                        ? ModR10Hollows.SPIKEMOSS_TURF.get().defaultBlockState()
                        : Blocks.WATER.defaultBlockState());
                level.setBlockAndUpdate(p, rim ? ModR10Hollows.SPIKEMOSS_TURF.get().defaultBlockState()
                        : Blocks.WATER.defaultBlockState());
                // clear the air above the pool
                for (int y = 1; y <= 7; y++) {
                    level.setBlockAndUpdate(p.above(y), Blocks.AIR.defaultBlockState());
                }
            }
        }

        // a scale tree trunk on the left rim, with a euproops clinging to it
        final BlockPos trunk = o.relative(f, 1).relative(r, -3);
        // The trunk starts two blocks down, level with the peat bed, and rises seven blocks above
        // the ground.
        for (int y = -2; y <= 6; y++) {
            level.setBlockAndUpdate(trunk.above(y),
                    ModR10Refuge.SCALE_TREE.log.get().defaultBlockState());
        }
        final Euproops climber = summon(level, ModCoalSwamp.EUPROOPS.get(),
                Vec3.atBottomCenterOf(trunk.relative(r)));
        if (climber != null) {
            climber.clingAt(trunk.above(1), r, 0.0);
        }

        // two more euproops near the left rim, two adelophthalmus in the water
        summon(level, ModCoalSwamp.EUPROOPS.get(), Vec3.atBottomCenterOf(o.relative(f, 2).relative(r, -2)));
        summon(level, ModCoalSwamp.EUPROOPS.get(), Vec3.atBottomCenterOf(o.relative(f, 3).relative(r, -2)));
        summon(level, ModCoalSwamp.ADELOPHTHALMUS.get(), Vec3.atBottomCenterOf(o.relative(f, 4).below()));
        summon(level, ModCoalSwamp.ADELOPHTHALMUS.get(), Vec3.atBottomCenterOf(o.relative(f, 5).relative(r, 1).below()));
        // a diplocaulus in the water, with its sated counter reset
        final Diplocaulus glider = summon(level, ModCoalSwamp.DIPLOCAULUS.get(),
                Vec3.atBottomCenterOf(o.relative(f, 5).relative(r, -1).below()));
        if (glider != null) {
            glider.setSated(0);
        }
        // a giant leech in the water
        summon(level, GiantLeechModule.TYPE.get(), Vec3.atBottomCenterOf(o.relative(f, 3).relative(r, 1).below()));
        // three cod sharing the pool
        for (int i = 0; i < 3; i++) {
            // The cod go at block centres along the right half of the water, forward offsets 2, 4
            // and 6.
            summon(level, EntityType.COD, Vec3.atCenterOf(o.relative(f, 2 + 2 * i).relative(r, 1)));
        }

        // the spawn eggs and a water bucket, dropped when the inventory is full
        for (final ItemStack stack : java.util.List.of(
                new ItemStack(ModCoalSwamp.EUPROOPS_SPAWN_EGG.get()),
                new ItemStack(ModCoalSwamp.ADELOPHTHALMUS_SPAWN_EGG.get()),
                new ItemStack(ModCoalSwamp.DIPLOCAULUS_SPAWN_EGG.get()),
                new ItemStack(Items.WATER_BUCKET))) {
            // If the inventory cannot take the stack, the player drops it on the ground instead.
            if (!player.getInventory().add(stack)) {
                player.drop(stack, false);
            }
        }
        // Sends guide lines 1 to GUIDE_LINES as translation keys, so each numbered key needs a
        // translation.
        for (int i = 1; i <= GUIDE_LINES; i++) {
            final int line = i;
            source.sendSuccess(() -> Component.translatable(
                    "primitivecraft.showcase.coal.swamp." + line), false);
        }
        return 1;
    }

    private static <T extends net.minecraft.world.entity.Entity> @Nullable T summon(
            final ServerLevel level, final EntityType<T> type, final Vec3 at) {
        // create can return null, for example when the type is not enabled, so every caller checks
        // the result.
        final T e = type.create(level, EntitySpawnReason.COMMAND);
        if (e == null) {
            return null;
        }
        // A random yaw from 0 to 360 degrees keeps the summoned creatures from all facing the same
        // way.
        e.snapTo(at.x, at.y, at.z, level.getRandom().nextFloat() * 360.0F, 0.0F);
        if (e instanceof final Mob mob) {
            // finalizeSpawn runs the type's usual spawn setup. Persistence keeps command-spawned
            // mobs from despiawning while the pool is shown.
            mob.finalizeSpawn(level, level.getCurrentDifficultyAt(e.blockPosition()), EntitySpawnReason.COMMAND, null);
            mob.setPersistenceRequired();
        }
        level.addFreshEntity(e);
        return e;
    }

    /**
     * {@code /primitivecraft coal swamp spot}: teleports the player to the bank of the nearest
     * natural Root Hollows pool within 64 blocks, looking at the water. Only loaded chunks are
     * searched; fails when no pool is found.
     */
    private static int spot(final CommandSourceStack source) throws CommandSyntaxException {
        final ServerPlayer player = source.getPlayerOrException();
        final ServerLevel level = source.getLevel();
        final BlockPos from = player.blockPosition();
        java.util.List<int[]> offsets = new java.util.ArrayList<>();
        for (int dx = -64; dx <= 64; dx += 2) {
            for (int dz = -64; dz <= 64; dz += 2) {
                offsets.add(new int[] {dx, dz});
            }
        }
        // Sorting by squared distance means the first match found is the nearest column. Sampling
        // every second block gives 65 x 65 = 4225 columns.
        offsets.sort(java.util.Comparator.comparingInt(o -> o[0] * o[0] + o[1] * o[1]));
        for (final int[] o : offsets) {
            final int x = from.getX() + o[0];
            final int z = from.getZ() + o[1];
            // Unloaded columns are skipped and never loaded, so a pool in an unloaded chunk is not
            // found.
            if (!level.hasChunkAt(new BlockPos(x, 0, z))) {
                continue;
            }
            // Starts six blocks under the ocean-floor heightmap so the search only looks below the
            // surface, and is capped at 60 below. The y >= 2 floor leaves room for the two-block
            // neighbour checks.
            final int top = level.getHeight(Heightmap.Types.OCEAN_FLOOR, x, z) - 6;
            for (int y = Math.min(top, 60); y >= 2; y--) {
                final BlockPos p = new BlockPos(x, y, z);
                // A candidate must be water with air directly above it, out of sight of the sky
                // and inside a Root Hollows biome. This keeps open-sky lakes and flooded blocks
                // out.
                if (!level.getFluidState(p).is(FluidTags.WATER)
                        || !level.getBlockState(p.above()).isAir()
                        || level.canSeeSky(p)
                        || !level.getBiome(p).is(ModWorld.IS_ROOT_HOLLOWS)) {
                    continue;
                }
                // a pool means water around it, not a column in a tunnel
                int water = 0;
                for (final Direction d : Direction.Plane.HORIZONTAL) {
                    water += level.getFluidState(p.relative(d)).is(FluidTags.WATER) ? 1 : 0;
                    water += level.getFluidState(p.relative(d, 2)).is(FluidTags.WATER) ? 1 : 0;
                }
                int open = 0;
                for (int k = 1; k <= 8; k++) {
                    open += level.getBlockState(p.above(k)).isAir() ? 1 : 0;
                }
                // With eight horizontal samples at ranges 1 and 2, at least 6 must be water. At
                // least 6 of the 8 blocks above must be air, so a pool needs open space over it
                // and not a low ceiling.
                if (water < 6 || open < 6) {
                    continue;
                }
                final Vec3 eye = bank(level, p);
                if (eye != null) {
                    final Vec3 aim = Vec3.atCenterOf(p);
                    final Vec3 d = aim.subtract(eye);
                    // Converts the direction to the water into Minecraft yaw and pitch;
                    // 57.2957763671875 turns radians into degrees, and the 90 degree shift is
                    // needed because yaw 0 faces +z, not +x. Example: water straight ahead along
                    // +x gives atan2(0, 1) = 0, so yaw is -90.
                    final float yaw = (float) (Mth.atan2(d.z, d.x) * 57.2957763671875) - 90.0F;
                    final float pitch = (float) -(Mth.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z)) * 57.2957763671875);
                    // The teleport takes the feet position, so the eye height is subtracted to put
                    // the player's eyes at the bank point.
                    player.teleportTo(level, eye.x, eye.y - player.getEyeHeight(), eye.z,
                            java.util.Set.of(), yaw, pitch, true);
                    say(source, "pool at " + p.toShortString() + ", standing at "
                            + net.minecraft.core.BlockPos.containing(eye).toShortString());
                    return 1;
                }
            }
        }
        source.sendFailure(Component.literal("no Root Hollows pool near " + from.toShortString()));
        return 0;
    }

    /** first standing spot on rings 3 to 5 blocks around the water: sturdy floor below and
     *  two air blocks for the body; returns the eye position, 1.62 above the feet */
    private static @Nullable Vec3 bank(final ServerLevel level, final BlockPos water) {
        for (int r = 3; r <= 5; r++) {
            for (int i = 0; i < 16; i++) {
                // Sixteen evenly spaced angles around the ring, 22.5 degrees apart. For each angle
                // the level just above, at and below the water is tried.
                final double a = i * (float) (Math.PI * 2) / 16.0F;
                for (int dy = 1; dy >= -1; dy--) {
                    final BlockPos s = net.minecraft.core.BlockPos.containing(
                            water.getX() + 0.5 + Math.cos(a) * r,
                            water.getY() + dy,
                            water.getZ() + 0.5 + Math.sin(a) * r);
                    if (level.getBlockState(s).isAir()
                            && level.getBlockState(s.above()).isAir()
                            && level.getBlockState(s.below()).isFaceSturdy(level, s.below(), Direction.UP)) {
                        // Feet go at the bottom centre of the block, and 1.62 is added to give a
                        // standing eye height. spot subtracts the player's real eye height again
                        // when it teleports.
                        return Vec3.atBottomCenterOf(s).add(0.0, 1.62, 0.0);
                    }
                }
            }
        }
        return null;
    }

    /**
     * {@code /primitivecraft coal swamp pose <creature> <state> <distance>}: summons one
     * creature at the point under the crosshair, at most {@code distance} blocks away, sets the
     * shown state, turns its AI off and tags it for clear.
     */
    private static int pose(final CommandSourceStack source, final String creature, final String state,
                            final int distance) throws CommandSyntaxException {
        final ServerPlayer player = source.getPlayerOrException();
        final ServerLevel level = source.getLevel();

        // the point under the crosshair, fluids included so the pose can land in water
        final Vec3 eye = player.getEyePosition();
        final Vec3 end = eye.add(player.getViewVector(1.0F).scale(distance));
        final net.minecraft.world.phys.BlockHitResult hit = level.clip(new net.minecraft.world.level.ClipContext(
                eye, end, net.minecraft.world.level.ClipContext.Block.COLLIDER,
                net.minecraft.world.level.ClipContext.Fluid.ANY, player));
        // A miss falls back to the end of the ray, at most distance blocks along the view.
        BlockPos p = hit.getType() == net.minecraft.world.phys.HitResult.Type.MISS
                ? net.minecraft.core.BlockPos.containing(end)
                : hit.getBlockPos();
        // in water: down to the lowest water block
        if (level.getFluidState(p).is(FluidTags.WATER)) {
            // Sinks to the bottom of a water column so a water pose rests on the pool floor
            // instead of the surface.
            while (level.getFluidState(p.below()).is(FluidTags.WATER)) {
                p = p.below();
            }
        // on the ground: down onto the floor, then one above
        } else {
            int k = 0;
            // Drops at most 6 blocks through blocks with no collision shape, stopping at water.
            // Then it goes back up one so the mob stands on the solid block it found.
            while (k < 6 && level.getBlockState(p).getCollisionShape(level, p).isEmpty()
                    && !level.getFluidState(p).is(FluidTags.WATER)) {
                p = p.below();
                k++;
            }
            if (!level.getFluidState(p).is(FluidTags.WATER)) {
                p = p.above();
            }
        }
        final Vec3 spot = Vec3.atBottomCenterOf(p);
        // facing the player, turned 35 degrees so the side shows
        final float face = player.getYRot() + 180.0F + 35.0F;
        final Mob mob;
        switch (creature) {
            case "euproops" -> {
                final Euproops e = summon(level, ModCoalSwamp.EUPROOPS.get(), spot);
                if (e == null) {
                    return 0;
                }
                e.setScripted(true);
                if ("cling".equals(state)) {
                    // cling to the nearest trunk, on the side facing the player
                    final BlockPos log = nearestLog(level, p);
                    if (log != null) {
                        // Picks the horizontal side of the log that points toward the player.
                        // Falls back to south when the nearest direction is vertical.
                        final Direction side = Direction.getApproximateNearest(
                                player.getX() - log.getX() - 0.5, 0.0, player.getZ() - log.getZ() - 0.5);
                        e.clingAt(log, side.getAxis().isHorizontal() ? side : Direction.SOUTH, 1.0);
                    } else {
                        say(source, "no trunk near the pose spot; standing instead");
                    }
                }
                mob = e;
            }
            case "adelophthalmus" -> {
                final Adelophthalmus a = summon(level, ModCoalSwamp.ADELOPHTHALMUS.get(), spot);
                if (a == null) {
                    return 0;
                }
                a.showState(state);
                mob = a;
            }
            case "diplocaulus" -> {
                final Diplocaulus d = summon(level, ModCoalSwamp.DIPLOCAULUS.get(), spot);
                if (d == null) {
                    return 0;
                }
                d.showState(state);
                mob = d;
            }
            default -> {
                source.sendFailure(Component.literal("creature: euproops, adelophthalmus or diplocaulus"));
                return 0;
            }
        }
        // a clinging euproops keeps the facing given by its trunk
        if (!(mob instanceof Euproops eu) || !eu.isClinging()) {
            mob.setYRot(face);
            mob.yBodyRot = face;
            mob.yHeadRot = face;
        }
        // With no AI the posed mob holds its rotation and state. The tag lets clear find it later.
        mob.setNoAi(true);
        mob.addTag(POSE_TAG);
        lastPosed = mob;
        say(source, "posed " + creature + " " + state + " at " + mob.blockPosition().toShortString()
                + (mob.isInWater() ? " (in water)" : ""));
        return 1;
    }

    /** the nearest log with another log two blocks above it, within 6 blocks of near */
    private static @Nullable BlockPos nearestLog(final ServerLevel level, final BlockPos near) {
        BlockPos best = null;
        double bestD = Double.MAX_VALUE;
        // Searches 6 blocks out horizontally and from 1 below to 3 above. Requiring a log two
        // blocks up picks trunks over single stray logs.
        for (final BlockPos q : BlockPos.betweenClosed(near.offset(-6, -1, -6), near.offset(6, 3, 6))) {
            if (level.getBlockState(q).is(BlockTags.LOGS)
                    && level.getBlockState(q.above(2)).is(BlockTags.LOGS)) {
                final double d = q.distSqr(near);
                if (d < bestD) {
                    bestD = d;
                    // betweenClosed reuses one mutable position, so the best hit is copied before
                    // it is kept.
                    best = q.immutable();
                }
            }
        }
        return best;
    }

    /**
     * {@code /primitivecraft coal swamp lineup}: one euproops, one adelophthalmus and one
     * diplocaulus side by side in front of the player, AI off and tagged for clear.
     */
    private static int lineup(final CommandSourceStack source) throws CommandSyntaxException {
        final ServerPlayer player = source.getPlayerOrException();
        final ServerLevel level = source.getLevel();

        final Vec3 f = Vec3.directionFromRotation(0.0F, player.getYRot());
        // Right vector is the forward vector turned 90 degrees in the horizontal plane.
        final Vec3 r = new Vec3(-f.z, 0.0, f.x);
        final java.util.List<net.minecraft.world.entity.EntityType<? extends Mob>> types = java.util.List.of(
                ModCoalSwamp.EUPROOPS.get(),
                ModCoalSwamp.ADELOPHTHALMUS.get(),
                ModCoalSwamp.DIPLOCAULUS.get());
        // forward and sideways offset of each station from the player
        final double[][] offsets = {{1.2, -1.3}, {1.4, 1.5}, {2.6, 0.0}};
        int made = 0;
        for (int i = 0; i < 3; i++) {
            final Vec3 at = player.position().add(f.scale(offsets[i][0])).add(r.scale(offsets[i][1]));
            // down onto the ground or water under the station
            BlockPos p = net.minecraft.core.BlockPos.containing(at.x, player.getY() + 1.0, at.z);
            int k = 0;
            // Starts one block above the feet and drops at most 5 blocks, until the block below is
            // solid or water.
            while (k < 5 && level.getBlockState(p.below()).getCollisionShape(level, p.below()).isEmpty()
                    && !level.getFluidState(p.below()).is(FluidTags.WATER)) {
                p = p.below();
                k++;
            }
            final Mob mob = summon(level, types.get(i), new Vec3(at.x, p.getY(), at.z));
            if (mob != null) {
                // facing the player, turned 30 degrees to one side
                final float face = player.getYRot() + 180.0F + (i == 1 ? -30.0F : 30.0F);
                mob.setYRot(face);
                mob.yBodyRot = face;
                mob.yHeadRot = face;
                mob.setNoAi(true);
                mob.addTag(POSE_TAG);
                made++;
            }
        }
        say(source, "lineup of " + made + " beside the player at " + player.blockPosition().toShortString());
        // The return value is how many were actually summoned, from 0 to 3.
        return made;
    }

    /**
     * {@code /primitivecraft coal swamp watch}: moves the camera beside the last showcase pool,
     * looking along it. Fails when no pool has been built since the server started.
     */
    private static int watch(final CommandSourceStack source) throws CommandSyntaxException {
        final ServerPlayer player = source.getPlayerOrException();
        final BlockPos[] st = lastStage;
        if (st == null) {
            source.sendFailure(Component.literal("no showcase pool yet: /primitivecraft coal swamp spawn"));
            return 0;
        }
        final Vec3 o = Vec3.atBottomCenterOf(st[0]);
        final Vec3 f = Vec3.atLowerCornerOf(st[1]);
        final Vec3 r = Vec3.atLowerCornerOf(st[2]);
        // low at the near end, right of centre, looking down the pool
        final Vec3 eye = o.add(f.scale(-0.2)).add(r.scale(1.6)).add(0.0, -0.4, 0.0);
        final Vec3 aim = o.add(f.scale(5.0)).add(r.scale(-0.5)).add(0.0, -0.8, 0.0);
        lookFrom(player, source.getLevel(), eye, aim);
        return 1;
    }

    /**
     * {@code /primitivecraft coal swamp frame <distance>}: moves the camera to a spot
     * {@code distance} blocks from the last posed or looked-at creature, trying angles
     * alternately either side of the current bearing until the camera is in open air with a
     * clear line of sight.
     */
    private static int frame(final CommandSourceStack source, final int distance) throws CommandSyntaxException {
        final ServerPlayer player = source.getPlayerOrException();
        final ServerLevel level = source.getLevel();
        final net.minecraft.world.entity.Entity e = lastPosed;
        // The remembered entity may have been discarded, for example by clear. A removed entity
        // counts as nothing posed.
        if (e == null || e.isRemoved()) {
            source.sendFailure(Component.literal("nothing posed"));
            return 0;
        }
        final Vec3 aim = e.getBoundingBox().getCenter();
        final double start = Math.atan2(player.getZ() - e.getZ(), player.getX() - e.getX());
        for (int i = 0; i < 24; i++) {
            // Tries angles 0, +15, -15, +30, -30 degrees and so on from the player's current
            // bearing, where 0.2617994 radians is 15 degrees. With 24 tries this reaches about 165
            // degrees either side.
            final double a = start + (i % 2 == 0 ? 1 : -1) * (i / 2) * 0.2617994F;
            // The heights are tried in this order for each angle, so a slightly raised view is
            // preferred over the higher ones.
            for (final double up : new double[] {0.6, 1.2, 0.2, 1.8}) {
                final Vec3 eye = aim.add(Math.cos(a) * distance, up, Math.sin(a) * distance);
                // camera in air, and the body in sight: otherwise a wall becomes the shot
                final net.minecraft.core.BlockPos at = net.minecraft.core.BlockPos.containing(eye);
                // Rejects a camera spot inside a solid block.
                if (!level.getBlockState(at).getCollisionShape(level, at).isEmpty()) {
                    continue;
                }
                // Uses visual shapes with fluids ignored, so water between the camera and the
                // creature does not block the shot.
                final net.minecraft.world.phys.BlockHitResult hit = level.clip(new net.minecraft.world.level.ClipContext(
                        eye, aim, net.minecraft.world.level.ClipContext.Block.VISUAL,
                        net.minecraft.world.level.ClipContext.Fluid.NONE, player));
                // Any block hit between the camera and the creature means the view is blocked, so
                // the next candidate is tried.
                if (hit.getType() != net.minecraft.world.phys.HitResult.Type.MISS) {
                    continue;
                }
                lookFrom(player, level, eye, aim);
                say(source, "framed from " + net.minecraft.core.BlockPos.containing(eye).toShortString());
                return 1;
            }
        }
        source.sendFailure(Component.literal("no clear view of the pose"));
        return 0;
    }

    private static void lookFrom(final ServerPlayer player, final ServerLevel level, final Vec3 eye, final Vec3 aim) {
        final Vec3 d = aim.subtract(eye);
        final float yaw = (float) (Mth.atan2(d.z, d.x) * 57.2957763671875) - 90.0F;
        final float pitch = (float) -(Mth.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z)) * 57.2957763671875);
        player.teleportTo(level, eye.x, eye.y - player.getEyeHeight(), eye.z, java.util.Set.of(), yaw, pitch, true);
    }

    private static int clear(final CommandSourceStack source) {
        final ServerLevel level = source.getLevel();
        int removed = 0;
        final java.util.List<net.minecraft.world.entity.Entity> poses = new java.util.ArrayList<>();
        // Matches are collected first and discarded afterwards, so the loop over the level's
        // entities never sees them being removed.
        for (final net.minecraft.world.entity.Entity e : level.getAllEntities()) {
            if (e.entityTags().contains(POSE_TAG)) {
                poses.add(e);
            }
        }
        for (final net.minecraft.world.entity.Entity e : poses) {
            e.discard();
            removed++;
        }
        say(source, "cleared " + removed + " poses");
        return removed;
    }

    private static boolean ours(final Entity e) {
        return e instanceof Euproops || e instanceof Adelophthalmus || e instanceof Diplocaulus;
    }

    /**
     * {@code /primitivecraft coal swamp look}: turns the player to face the nearest of our
     * three creatures within 48 blocks. Fails when none is near.
     */
    private static int look(final CommandSourceStack source) throws CommandSyntaxException {
        final ServerPlayer player = source.getPlayerOrException();
        final ServerLevel level = source.getLevel();
        // Picks the closest by squared distance from the player within a box grown by 48 blocks on
        // every side.
        final LivingEntity near = level.getEntitiesOfClass(LivingEntity.class,
                        player.getBoundingBox().inflate(48.0), CoalSwampCommand::ours).stream()
                .min(java.util.Comparator.comparingDouble(player::distanceToSqr))
                .orElse(null);
        if (near == null) {
            source.sendFailure(Component.literal("none of the pool creatures within 48 blocks"));
            return 0;
        }
        // so frame can aim at it
        lastPosed = near;
        // Aims 0.2 above the creature's feet, since these are low creatures.
        final Vec3 d = near.position().add(0.0, 0.2, 0.0).subtract(player.getEyePosition());
        final float yaw = (float) (Mth.atan2(d.z, d.x) * 57.2957763671875) - 90.0F;
        final float pitch = (float) -(Mth.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z)) * 57.2957763671875);
        // Teleporting in place with new yaw and pitch is what turns the player's view.
        player.teleportTo(level, player.getX(), player.getY(), player.getZ(), java.util.Set.of(), yaw, pitch, true);
        return 1;
    }

    /**
     * {@code /primitivecraft coal swamp census [radius]}: counts our pool creatures, the listed
     * vanilla rivals, giant salamanders, giant leeches and cave crickets around the player,
     * posed creatures excluded, with how many of each are in water and in the Root Hollows.
     */
    private static int census(final CommandSourceStack source, final int radius) throws CommandSyntaxException {
        final ServerPlayer player = source.getPlayerOrException();
        final ServerLevel level = source.getLevel();
        // a tall box around the player, so every depth is counted
        final AABB box = player.getBoundingBox().inflate(radius, 160.0, radius);
        // A TreeMap keeps the report sorted by id. Each entry holds the total, the number in water
        // and the number in the Root Hollows.
        final java.util.Map<String, int[]> counts = new java.util.TreeMap<>();
        for (final LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box,
                e -> e.isAlive() && !e.entityTags().contains(POSE_TAG))) {
            final boolean rival = e.getType() == net.minecraft.world.entity.EntityType.TROPICAL_FISH
                    || e.getType() == net.minecraft.world.entity.EntityType.AXOLOTL
                    || e.getType() == net.minecraft.world.entity.EntityType.GLOW_SQUID
                    || e.getType() == net.minecraft.world.entity.EntityType.COD
                    || e.getType() == net.minecraft.world.entity.EntityType.SALMON
                    || e.getType() == net.minecraft.world.entity.EntityType.SQUID
                    || e.getType() == net.minecraft.world.entity.EntityType.BAT;
            // Matching on the id path alone means any namespace's giant_salamander, giant_leech or
            // cave_cricket is counted.
            final String id = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE
                    .getKey(e.getType()).getPath();
            if (!ours(e) && !rival
                    && !id.equals("giant_salamander")
                    && !id.equals("giant_leech")
                    && !id.equals("cave_cricket")) {
                continue;
            }
            final int[] c = counts.computeIfAbsent(id, k -> new int[3]);
            c[0]++;
            c[1] += e.isInWater() ? 1 : 0;
            c[2] += level.getBiome(e.blockPosition()).is(ModWorld.IS_ROOT_HOLLOWS) ? 1 : 0;
        }
        final StringBuilder sb = new StringBuilder("census r=" + radius + " at " + player.blockPosition().toShortString() + ":");
        counts.forEach((k, c) -> sb.append(' ').append(k).append('=').append(c[0])
                .append(" (water ").append(c[1]).append(", hollows ").append(c[2]).append(')'));
        say(source, sb.toString());
        // The return value is the total number counted across all types.
        return counts.values().stream().mapToInt(c -> c[0]).sum();
    }
}
