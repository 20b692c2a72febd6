/*
 * Registers the op-only herds subcommands under one Brigadier tree and runs each one on the
 * server. Most handlers read the player's position and look direction, then pass placement to
 * HerdsPopulationFeature, movement to HerdsColumns and benches to HerdsBench. Every report goes
 * through say, which sends the text to the caller and also writes it to the mod log. The
 * population subcommand writes a static override field in HerdsPopulationFeature. Stats chains
 * into census, so the two reports arrive together.
 */
package com.weltatix.primitivecraft.entity.r12.herds;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.registry.ModEntities;
import com.weltatix.primitivecraft.registry.ModHerds;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.jspecify.annotations.Nullable;

/**
 * The herds' field kit:
 * {@code /primitivecraft herds ...}, op level 2.
 * <ul>
 *   <li>{@code spawn <species> [count]} puts a column of the species in front of you and sets it travelling
 *       toward a point 48 blocks off;</li>
 *   <li>{@code populate [herds]} runs the chunk-generation placement on a circle round you;</li>
 *   <li>{@code carcass} leaves a fresh kill ahead with scavengers on it;</li>
 *   <li>{@code census [radius]} lists every big herd animal and the predators round you, by species, and
 *       counts the carcasses;</li>
 *   <li>{@code stats} reports the herd totals, the server tick time and this mod's own herd-logic cost;</li>
 *   <li>{@code look [far|near]} teleports you to a spot up and away from a herd, looking at it;</li>
 *   <li>{@code population on|off|config} forces the chunk population on or off for new chunks, or hands it
 *       back to the config;</li>
 *   <li>{@code bench [herds]} starts a herds bench.</li>
 * </ul>
 */
public final class HerdsCommand {
    private HerdsCommand() {
    }

    /**
     * Builds the whole tree once for each command registration event. The permission check sits on
     * the root literal, so every subcommand needs level 2. Optional arguments are separate
     * branches, and each bare form calls the same handler with a default: census radius 160, spawn
     * count 6, populate and bench 8 herds. Look with no word behaves as far. Brigadier enforces
     * the argument ranges (radius 8 to 512, count 1 to 24, herds 1 to 40) before any handler runs.
     */
    public static void register(final RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("primitivecraft")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("herds")
                        .then(Commands.literal("stats").executes(ctx -> stats(ctx.getSource())))
                        .then(Commands.literal("census")
                                .executes(ctx -> census(ctx.getSource(), 160))
                                .then(Commands.argument("radius", IntegerArgumentType.integer(8, 512))
                                        .executes(ctx -> census(ctx.getSource(),
                                                IntegerArgumentType.getInteger(ctx, "radius")))))
                        .then(Commands.literal("spawn")
                                .then(Commands.argument("species", StringArgumentType.string())
                                        .suggests((ctx, b) -> {
                                            // The suggestions are a fixed list of bare names.
                                            // Spawn still accepts any other name, including a full
                                            // id with a colon, because species resolves the name
                                            // itself.
                                            for (String s : java.util.List.of("wild_horse", "reindeer",
                                                    "saiga", "mammoth", "steppe_bison", "woolly_rhino",
                                                    "musk_ox", "aurochs", "giant_elk")) {
                                                b.suggest(s);
                                            }
                                            return b.buildFuture();
                                        })
                                        .executes(ctx -> spawn(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "species"), 6))
                                        .then(Commands.argument("count", IntegerArgumentType.integer(1, 24))
                                                .executes(ctx -> spawn(ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "species"),
                                                        IntegerArgumentType.getInteger(ctx, "count"))))))
                        .then(Commands.literal("carcass").executes(ctx -> carcass(ctx.getSource())))
                        .then(Commands.literal("populate")
                                .executes(ctx -> populate(ctx.getSource(), 8))
                                .then(Commands.argument("herds", IntegerArgumentType.integer(1, 40))
                                        .executes(ctx -> populate(ctx.getSource(),
                                                IntegerArgumentType.getInteger(ctx, "herds")))))
                        .then(Commands.literal("look")
                                .executes(ctx -> look(ctx.getSource(), true))
                                .then(Commands.literal("far").executes(ctx -> look(ctx.getSource(), true)))
                                .then(Commands.literal("near").executes(ctx -> look(ctx.getSource(), false))))
                        .then(Commands.literal("population")
                                .then(Commands.literal("on").executes(ctx -> population(ctx.getSource(), true)))
                                .then(Commands.literal("off").executes(ctx -> population(ctx.getSource(), false)))
                                .then(Commands.literal("config").executes(ctx -> population(ctx.getSource(), null))))
                        .then(Commands.literal("bench")
                                .executes(ctx -> bench(ctx.getSource(), 8))
                                .then(Commands.argument("herds", IntegerArgumentType.integer(1, 40))
                                        .executes(ctx -> bench(ctx.getSource(),
                                                IntegerArgumentType.getInteger(ctx, "herds")))))));
    }

    private static void say(final CommandSourceStack source, final String text) {
        // The broadcast flag is false, so the feedback is not echoed to other ops.
        source.sendSuccess(() -> Component.literal(text), false);
        PrimitiveCraft.LOGGER.info(text);
    }

    private static int stats(final CommandSourceStack source) throws CommandSyntaxException {
        // Called only for its exception: a non-player source fails here before any output, the
        // same way census fails, which this method calls at the end.
        source.getPlayerOrException();
        final ServerLevel level = source.getLevel();
        final long now = level.getGameTime();
        final java.util.List<HerdsColumns.Herd> herds = HerdsColumns.herds();
        // Sizes are taken at the current game time because Herd.size needs it. A herd whose size
        // is exactly one counts as a lone giant.
        final int members = herds.stream().mapToInt(h -> h.size(now)).sum();
        final long travelling = herds.stream().filter(HerdsColumns.Herd::travelling).count();
        final long lone = herds.stream().filter(h -> h.size(now) == 1).count();
        // Converts the average tick time from nanoseconds to milliseconds: 12,500,000 ns gives
        // 12.50 ms/tick.
        final double mspt = source.getServer().getAverageTickTimeNanos() / 1_000_000.0;
        say(source, String.format(java.util.Locale.ROOT,
                "herds: %d (%d travelling, %d lone giants), %d members; server %.2f ms/tick; "
                        + "herd logic %.1f ms in total so far",
                herds.size(), travelling, lone, members, mspt, HerdsColumns.nanosSpent() / 1_000_000.0));
        // The command's result value is the census total of big animals, not the herd count.
        return census(source, 160);
    }

    /**
     * Walks every entity in the level and keeps those within radius of the player, comparing
     * squared distances. The radius is widened to double before squaring. The checks run in order
     * (big, then shadower, then carcass), so an entity tagged both big and shadower counts only as
     * big. The TreeMaps keep the species listing sorted by id path. Returns the big-animal total.
     */
    private static int census(final CommandSourceStack source, final int radius) throws CommandSyntaxException {
        final ServerPlayer player = source.getPlayerOrException();
        final ServerLevel level = source.getLevel();
        final java.util.Map<String, Integer> big = new java.util.TreeMap<>();
        final java.util.Map<String, Integer> hunters = new java.util.TreeMap<>();
        int carcasses = 0;
        int total = 0;
        int ahead = 0;
        final Vec3 look = player.getLookAngle();
        // This is the horizontal look direction, used to count big animals inside a 35 degree cone
        // ahead.
        final Vec3 flat = new Vec3(look.x, 0, look.z).normalize();
        for (final Entity e : level.getAllEntities()) {
            if (e.distanceToSqr(player) > (double) radius * radius) {
                continue;
            }
            final String id = EntityType.getKey(e.getType()).getPath();
            if (HerdsTags.is(e, HerdsTags.BIG)) {
                big.merge(id, 1, Integer::sum);
                total++;
                final Vec3 to = new Vec3(e.getX() - player.getX(), 0, e.getZ() - player.getZ());
                // Animals within one block horizontally are skipped. The cosine of 35 degrees is
                // about 0.819, so an animal 30 degrees off the look direction (dot about 0.866)
                // counts as ahead, and one at 40 degrees (about 0.766) does not.
                if (to.lengthSqr() > 1 && to.normalize().dot(flat) > Math.cos(Math.toRadians(35))) {
                    ahead++;
                }
            } else if (HerdsTags.is(e, HerdsTags.SHADOWERS)) {
                hunters.merge(id, 1, Integer::sum);
            } else if (e instanceof HerdsCarcass) {
                carcasses++;
            }
        }
        say(source, "herds census within " + radius + " blocks: " + total + " big animals ("
                + ahead + " in view ahead) " + big + "; predators " + hunters + "; carcasses " + carcasses);
        return total;
    }

    private static @Nullable EntityType<?> species(final String name) {
        // A name with a colon is parsed as a full registry id, and a bare name goes through
        // PrimitiveCraft.id. An id missing from the entity-type registry yields null, which spawn
        // reports as no such animal.
        final Identifier id = name.contains(":") ? Identifier.parse(name) : PrimitiveCraft.id(name);
        return BuiltInRegistries.ENTITY_TYPE.getOptional(id).orElse(null);
    }

    /** A point the given distance ahead of the player, level with them. */
    private static Vec3 ahead(final ServerPlayer player, final double d) {
        final Vec3 look = player.getLookAngle();
        Vec3 flat = new Vec3(look.x, 0, look.z);
        // Looking almost straight up or down leaves almost no horizontal component. In that case
        // the direction falls back to +Z instead of normalising a near-zero vector.
        flat = flat.lengthSqr() < 1e-4 ? new Vec3(0, 0, 1) : flat.normalize();
        return player.position().add(flat.scale(d));
    }

    private static int spawn(final CommandSourceStack source, final String name, final int count)
            throws CommandSyntaxException {
        final ServerPlayer player = source.getPlayerOrException();
        final ServerLevel level = source.getLevel();
        final EntityType<?> type = species(name);
        if (type == null) {
            source.sendFailure(Component.literal("no such animal: " + name));
            return 0;
        }
        final Vec3 at = ahead(player, 24);
        // The column's head is the ground found 24 blocks ahead. A null from ground means there is
        // no spot, and nothing is placed.
        final BlockPos head = HerdsPopulationFeature.ground(level, Mth.floor(at.x), Mth.floor(at.z));
        if (head == null) {
            source.sendFailure(Component.literal("no open ground ahead"));
            return 0;
        }
        final Vec3 look = player.getLookAngle();
        final double heading = Math.atan2(look.z, look.x) + Math.PI / 2; // walk away to your side
        final int placed = HerdsPopulationFeature.column(level, head, heading, type, count, level.getRandom());
        // The travel target is 48 blocks from the head along the heading. For example, looking
        // along +X gives atan2 0, so the heading is π/2, with cosine 0 and sine 1, and the target
        // lies 48 blocks toward +Z. If no surface is found there, the mobs are placed but not sent
        // anywhere.
        final BlockPos target = HerdsColumns.surface(level,
                head.getX() + Mth.floor(Math.cos(heading) * 48), head.getZ() + Mth.floor(Math.sin(heading) * 48));
        if (target != null) {
            // Every mob of the placed type within 20 blocks of the head is checked in first. A
            // second pass then offers the travel order, with a 1200 duration, to each mob in turn
            // and stops at the first one forceTravel accepts. Mobs of that type already standing
            // nearby are included in both passes.
            for (final Mob mob : level.getEntitiesOfClass(Mob.class,
                    new net.minecraft.world.phys.AABB(head).inflate(20), m -> m.getType() == type)) {
                HerdsColumns.checkIn((PathfinderMob) mob);
            }
            for (final Mob mob : level.getEntitiesOfClass(Mob.class,
                    new net.minecraft.world.phys.AABB(head).inflate(20), m -> m.getType() == type)) {
                if (HerdsColumns.forceTravel(mob, target, 1200)) {
                    break;
                }
            }
        }
        say(source, "herds: " + placed + " " + name + " placed" + (target != null ? ", travelling" : ""));
        // The command result is the number actually placed, which can be below the requested
        // count.
        return placed;
    }

    private static int carcass(final CommandSourceStack source) throws CommandSyntaxException {
        final ServerPlayer player = source.getPlayerOrException();
        final ServerLevel level = source.getLevel();
        // The carcass scene goes on the ground 14 blocks ahead. The result is 1 when
        // placeCarcassScene returns a carcass, and 0 when there is no ground or it returns null.
        final Vec3 at = ahead(player, 14);
        final BlockPos pos = HerdsPopulationFeature.ground(level, Mth.floor(at.x), Mth.floor(at.z));
        final HerdsCarcass c = pos == null ? null
                : HerdsPopulationFeature.placeCarcassScene(level, pos, level.getRandom());
        say(source, c == null ? "herds: no open ground ahead" : "herds: a carcass with scavengers ahead");
        return c == null ? 0 : 1;
    }

    private static int populate(final CommandSourceStack source, final int herds) throws CommandSyntaxException {
        final ServerPlayer player = source.getPlayerOrException();
        // The message reports the number of herds asked for, while the placed count includes
        // animals and carcass scenes.
        final int placed = populateAround(source.getLevel(), player, herds);
        say(source, "herds: " + placed + " animals placed round you in " + herds + " herds");
        return placed;
    }

    /**
     * Runs the chunk-generation placement for {@code herds} herds in a circle round the player. Positions
     * in chunks that are not loaded yet are skipped rather than loaded. The first two herds also get a
     * carcass scene nearby.
     */
    public static int populateAround(final ServerLevel level, final ServerPlayer player, final int herds) {
        final net.minecraft.util.RandomSource random = level.getRandom();
        int placed = 0;
        final java.util.List<EntityType<?>> fallback = java.util.List.of(
                ModR12Herds.WILD_HORSE.get(), ModR12Herds.REINDEER.get(), ModR12Herds.SAIGA.get(),
                ModEntities.MAMMOTH.get(), ModHerds.MUSK_OX.get());
        for (int i = 0; i < herds; i++) {
            // Herds are spread evenly round the circle, each with up to 0.4 radians of forward
            // jitter. Distances run from 40 to 109 blocks, since nextInt(70) gives 0 to 69. For
            // example, with 8 herds, herd 3 lands between 3π/4 and 3π/4 + 0.4 radians.
            final double a = i * (Math.PI * 2 / herds) + random.nextDouble() * 0.4;
            final double d = 40 + random.nextInt(70);
            // First try the point on the circle, then up to five jittered ones near it.
            BlockPos at = null;
            int x = 0;
            int z = 0;
            // The loop stops at the first try that finds ground, so x and z keep the coordinates
            // of the spot actually used, which the carcass step relies on. Each retry shifts the
            // angle by up to ±0.4 radians and draws a fresh distance.
            for (int tries = 0; tries < 6 && at == null; tries++) {
                final double aa = a + (tries == 0 ? 0 : (random.nextDouble() - 0.5) * 0.8);
                final double dd = tries == 0 ? d : 40 + random.nextInt(70);
                x = Mth.floor(player.getX() + Math.cos(aa) * dd);
                z = Mth.floor(player.getZ() + Math.sin(aa) * dd);
                // Only place in loaded chunks; never force a chunk load here.
                if (level.hasChunkAt(new BlockPos(x, 64, z))) {
                    at = HerdsPopulationFeature.ground(level, x, z);
                }
            }
            // After six misses the herd is dropped and adds nothing to the total.
            if (at == null) {
                continue;
            }
            int n = HerdsPopulationFeature.placeHerd(level, at, random, null);
            if (n == 0) {
                // Nothing placed: a column of five of one fallback species instead.
                n = HerdsPopulationFeature.column(level, at, random.nextDouble() * Math.PI * 2,
                        fallback.get(i % fallback.size()), 5, random);
            }
            placed += n;
            // Carcass scenes by the first two herds.
            if (i < 2) {
                // The scene goes 20 blocks toward positive X and Z from the herd spot. Each scene
                // placed adds one to the total, so the return value mixes animals and scenes.
                final BlockPos c = HerdsPopulationFeature.ground(level, x + 20, z + 20);
                if (c != null && HerdsPopulationFeature.placeCarcassScene(level, c, random) != null) {
                    placed++;
                }
            }
        }
        return placed;
    }

    /**
     * Finds the densest cluster of live big animals within 200 blocks and teleports the player to
     * a raised stand-off point facing it. Far uses a 48 block cluster radius, a 90 block stand-off
     * and 36 blocks of height; near uses 16, 40 and 18. Returns the size of the chosen cluster.
     */
    private static int look(final CommandSourceStack source, final boolean far) throws CommandSyntaxException {
        final ServerPlayer player = source.getPlayerOrException();
        final ServerLevel level = source.getLevel();
        // The herd to look at: the densest big-animal cluster within 200 blocks of you.
        final java.util.List<LivingEntity> big = new java.util.ArrayList<>();
        for (final Entity e : level.getAllEntities()) {
            if (e instanceof LivingEntity le && HerdsTags.is(e, HerdsTags.BIG) && le.isAlive()
                    && e.distanceToSqr(player) < 200 * 200) {
                big.add(le);
            }
        }
        if (big.isEmpty()) {
            source.sendFailure(Component.literal("no herd loaded"));
            return 0;
        }
        final double cluster = far ? 48 : 16;
        LivingEntity best = big.get(0);
        int bestN = -1;
        // This is a quadratic count. Each animal counts itself too, since its own distance is
        // zero, so bestN is at least 1 once the loop runs. The strict comparison keeps the first
        // animal on ties.
        for (final LivingEntity a : big) {
            int n = 0;
            for (final LivingEntity b : big) {
                if (a.distanceToSqr(b) < cluster * cluster) {
                    n++;
                }
            }
            if (n > bestN) {
                bestN = n;
                best = a;
            }
        }
        final Vec3 c = best.position();
        // Stand off from the herd on the player's side, up high, looking back at it.
        final Vec3 from = player.position().subtract(c);
        Vec3 dir = new Vec3(from.x, 0, from.z);
        // A player within one block horizontally of the herd gives no usable direction, so the
        // stand-off falls back to +X.
        dir = dir.lengthSqr() < 1 ? new Vec3(1, 0, 0) : dir.normalize();
        Vec3 eye = c.add(dir.scale(far ? 90 : 40)).add(0, far ? 36 : 18, 0);
        final int ground = level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING,
                Mth.floor(eye.x), Mth.floor(eye.z));
        // The eye is lifted to at least 6 blocks above the motion-blocking heightmap at its
        // column. For example, a far eye at y 100 over ground at 110 moves to 116.
        eye = new Vec3(eye.x, Math.max(eye.y, ground + 6), eye.z);
        final Vec3 d = c.subtract(eye);
        // Minecraft yaw is 0 toward +Z, which is why 90 degrees are subtracted from the atan2
        // angle. A herd due +X gives atan2 0 and a yaw of −90, which faces +X. Pitch is the
        // negated elevation, so looking down from above gives a positive pitch.
        final float yaw = (float) (Mth.atan2(d.z, d.x) * (float) (180 / Math.PI)) - 90;
        final float pitch = (float) -(Mth.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z)) * (float) (180 / Math.PI));
        // The eye height is subtracted so the player's eyes, not their feet, land at the computed
        // point. The empty relative set makes every coordinate absolute. The head yaw is then set
        // to the same value so the head matches the body.
        player.teleportTo(level, eye.x, eye.y - player.getEyeHeight(), eye.z, java.util.Set.of(), yaw, pitch, true);
        player.setYHeadRot(yaw);
        say(source, "herds: looking at " + bestN + " big animals round a "
                + EntityType.getKey(best.getType()).getPath() + " from " + (far ? "90" : "40") + " blocks");
        return bestN;
    }

    private static int population(final CommandSourceStack source, final @Nullable Boolean on) {
        // Null hands control back to the config. The value lives in a static field shared by the
        // whole server, not per player or per level.
        HerdsPopulationFeature.override = on;
        say(source, "herds: population for newly generated chunks "
                + (on == null ? "follows the config" : (on ? "on" : "off")));
        return 1;
    }

    /** {@code /primitivecraft herds bench [herds]}: starts a herds bench unless one is already running. */
    private static int bench(final CommandSourceStack source, final int herds) throws CommandSyntaxException {
        if (HerdsBench.running()) {
            source.sendFailure(Component.literal("a herds bench is already running"));
            return 0;
        }
        // getPlayerOrException is reached only after the running check. A non-player source
        // therefore gets the already-running message when a bench is running, and the player error
        // only otherwise.
        HerdsBench.start(source.getPlayerOrException(), herds);
        return 1;
    }
}
