/*
 * Builds the gamemaster-only Brigadier tree under /primitivecraft sky and runs each subcommand as
 * a static method whose int return becomes the command result. The spawn, stage, woods and murmur
 * commands place flocks through spawnAhead, which offsets a spot from the source's facing. flood
 * repeats the same create, snap, finalize and add steps at random bearings, while fill hands
 * placement to SkyLife.trySpawn. land, clear and census act on SkyLife.flocksNear within a fixed
 * or given radius, and stats reads counters from SkyLife.STATS and static fields on SkyFlock.
 * register is a game-bus listener that ModR12Sky.register attaches.
 */
package com.weltatix.primitivecraft.entity.r12.sky;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.jspecify.annotations.Nullable;

/**
 * /primitivecraft sky — spawn single species for watching, or run the
 * spawner to fill the sky. Gamemaster only.
 *
 * <ul>
 *   <li>spawn &lt;species&gt; [dist] [side] — one flock out in front</li>
 *   <li>stage — a fixed set of flocks for the time of day: a day set (geese, cranes, vultures,
 *       ravens, swifts, jackdaws, gulls, butterflies, dragonflies) or a dusk set</li>
 *   <li>woods — fieldfares, waxwings and crossbills with a raven, all landed at once</li>
 *   <li>murmur — one starling murmuration</li>
 *   <li>land — land every flock within 96</li>
 *   <li>fill &lt;n&gt; — run the spawner: flocks spawn where the engine spawns them</li>
 *   <li>flood &lt;n&gt; — random species at random spots all around</li>
 *   <li>clear — remove every sky flock within 256</li>
 *   <li>census [radius] — flock and bird counts by species around you</li>
 *   <li>stats [reset] — spawner and tick-cost counters</li>
 * </ul>
 */
public final class SkyCommand {
    public static void register(RegisterCommandsEvent event) {
        // Argument ranges are enforced by Brigadier before any method runs. spawn without dist
        // passes -1, which spawnAhead reads as "use the species default". fill defaults to 8
        // flocks and census to a radius of 160. flood has no default and requires n.
        event.getDispatcher().register(Commands.literal("primitivecraft")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("sky")
                        .then(Commands.literal("spawn")
                                .then(Commands.argument("species", StringArgumentType.word())
                                        .suggests((ctx, b) -> SharedSuggestionProvider.suggest(
                                                Arrays.stream(SkySpecies.values()).map(s -> s.id), b))
                                        .executes(ctx -> spawn(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "species"), -1, 0))
                                        .then(Commands.argument("dist", DoubleArgumentType.doubleArg(1, 160))
                                                .executes(ctx -> spawn(ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "species"),
                                                        DoubleArgumentType.getDouble(ctx, "dist"), 0))
                                                .then(Commands.argument("side", DoubleArgumentType.doubleArg(-160, 160))
                                                        .executes(ctx -> spawn(ctx.getSource(),
                                                                StringArgumentType.getString(ctx, "species"),
                                                                DoubleArgumentType.getDouble(ctx, "dist"),
                                                                DoubleArgumentType.getDouble(ctx, "side")))))))
                        .then(Commands.literal("stage").executes(ctx -> stage(ctx.getSource())))
                        .then(Commands.literal("woods").executes(ctx -> woods(ctx.getSource())))
                        .then(Commands.literal("murmur").executes(ctx -> murmur(ctx.getSource())))
                        .then(Commands.literal("land").executes(ctx -> land(ctx.getSource())))
                        .then(Commands.literal("fill")
                                .executes(ctx -> fill(ctx.getSource(), 8))
                                .then(Commands.argument("n", IntegerArgumentType.integer(1, 40))
                                        .executes(ctx -> fill(ctx.getSource(),
                                                IntegerArgumentType.getInteger(ctx, "n")))))
                        .then(Commands.literal("flood")
                                .then(Commands.argument("n", IntegerArgumentType.integer(1, 400))
                                        .executes(ctx -> flood(ctx.getSource(),
                                                IntegerArgumentType.getInteger(ctx, "n")))))
                        .then(Commands.literal("census")
                                .executes(ctx -> census(ctx.getSource(), 160))
                                .then(Commands.argument("radius", IntegerArgumentType.integer(8, 512))
                                        .executes(ctx -> census(ctx.getSource(),
                                                IntegerArgumentType.getInteger(ctx, "radius")))))
                        .then(Commands.literal("stats")
                                .executes(ctx -> stats(ctx.getSource()))
                                .then(Commands.literal("reset").executes(ctx -> {
                                    // Resetting to the current game time makes the "over N ticks"
                                    // figure in stats count from this moment.
                                    SkyLife.STATS.reset(ctx.getSource().getLevel().getGameTime());
                                    // The final true broadcasts the message to other operators as
                                    // well as the sender.
                                    ctx.getSource().sendSuccess(() -> Component.literal("sky stats reset"), true);
                                    return 1;
                                })))
                        .then(Commands.literal("clear").executes(ctx -> clear(ctx.getSource())))));
    }

    // --- single spawner ------------------------------------------------------

    /**
     * Spawn one flock ahead of the source: {@code dist} blocks out along the
     * facing (zero or negative = species default), {@code side} blocks to
     * the right. Migrants are aimed across the line of sight.
     */
    public static @Nullable SkyFlock spawnAhead(CommandSourceStack source, SkySpecies s,
                                                double dist, double side) {
        ServerLevel level = source.getLevel();
        Vec3 eye = source.getPosition();
        // A source entity's own yaw is used when there is one; otherwise the source rotation's y
        // component, which holds the yaw, serves for consoles and command blocks.
        float yaw = source.getEntity() != null ? source.getEntity().getYRot() : source.getRotation().y;
        // This is the horizontal forward vector for Minecraft yaw, where yaw 0 faces +z and yaw 90
        // faces -x; at yaw 0, fx = 0 and fz = 1.
        double fx = -Mth.sin(yaw * ((float) Math.PI / 180F));
        double fz = Mth.cos(yaw * ((float) Math.PI / 180F));
        // A positive dist is used as given; otherwise insects get 6 blocks, migrants 70 and every
        // other species 45.
        double d = dist > 0 ? dist
                : s.insect ? 6.0
                : s.behaviour == SkySpecies.Behaviour.MIGRATE ? 70.0 : 45.0;
        // (-fz, fx) is the right-hand vector, so positive side moves right of the facing. At yaw 0
        // with d = 45 and side = 10, the spot is eye.x - 10, eye.z + 45.
        double x = eye.x + fx * d - fz * side;
        double z = eye.z + fz * d + fx * side;
        double ground = SkyFlock.groundAt(level, x, z);
        // A NaN ground height means no ground was found at that column, and the spawn gives up
        // with null.
        if (Double.isNaN(ground)) return null;
        // create can return null, for example when the type cannot be created in this level, so
        // callers must handle a null flock.
        SkyFlock flock = ModR12Sky.type(s).create(level, EntitySpawnReason.SPAWN_ITEM_USE);
        if (flock == null) return null;
        // Places the flock one block above the ground, facing the source's yaw with zero pitch.
        flock.snapTo(x, ground + 1.0, z, yaw, 0.0F);
        // finalizeSpawn runs before addFreshEntity, so species setup such as bird count is done
        // before the entity enters the level; difficulty is taken at the ground block.
        flock.finalizeSpawn(level, level.getCurrentDifficultyAt(BlockPos.containing(x, ground, z)),
                EntitySpawnReason.SPAWN_ITEM_USE, null);
        if (s.behaviour == SkySpecies.Behaviour.MIGRATE) {
            // The aim point is 200 blocks to the right of the spawn point, square to the facing,
            // so the migrant's heading crosses the watcher's line of sight; at yaw 0 it is (x -
            // 200, z).
            flock.aimAcross(new Vec3(x - fz * 200.0, 0, z + fx * 200.0), level.getRandom());
        }
        level.addFreshEntity(flock);
        return flock;
    }

    private static int spawn(CommandSourceStack source, String id, double dist, double side) {
        // Suggestions don't restrict a word argument, so any typed id reaches here, and byId
        // returns null for an unknown one.
        SkySpecies s = SkySpecies.byId(id);
        if (s == null) {
            source.sendFailure(Component.literal("unknown species " + id));
            return 0;
        }
        SkyFlock flock = spawnAhead(source, s, dist, side);
        if (flock == null) {
            source.sendFailure(Component.literal("no loaded ground there"));
            return 0;
        }
        // flock is effectively final, so the message supplier can capture it and read the bird
        // count finalizeSpawn chose.
        source.sendSuccess(() -> Component.literal("spawned " + id + " x" + flock.getBirds()
                + " at " + flock.blockPosition().toShortString()), true);
        return 1;
    }

    /** Spawns a fixed set of flocks for the time of day: the day set, or the dusk set otherwise. */
    private static int stage(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        // Only the value 1 selects the day set; any other value from timeOfDay selects the dusk
        // set.
        int hour = SkyLife.timeOfDay(level);
        List<String> spawned = new ArrayList<>();
        // {species, dist, side}
        Object[][] plan = hour == 1
                ? new Object[][]{
                        {SkySpecies.GREYLAG_GEESE, 80.0, -30.0},
                        {SkySpecies.COMMON_CRANES, 110.0, 40.0},
                        {SkySpecies.GRIFFON_VULTURES, 90.0, 25.0},
                        {SkySpecies.COMMON_RAVENS, 50.0, -20.0},
                        {SkySpecies.PACIFIC_SWIFTS, 40.0, 15.0},
                        {SkySpecies.WESTERN_JACKDAWS, 65.0, 5.0},
                        {SkySpecies.GLAUCOUS_GULLS, 55.0, -45.0},
                        {SkySpecies.APOLLO_BUTTERFLIES, 7.0, 2.0},
                        {SkySpecies.CHASER_DRAGONFLIES, 10.0, -4.0}}
                // otherwise: the dusk set
                : new Object[][]{
                        {SkySpecies.STARLINGS, 60.0, 0.0},
                        {SkySpecies.NOCTULE_BATS, 25.0, 10.0},
                        {SkySpecies.WHOOPER_SWANS, 90.0, -40.0},
                        {SkySpecies.CHIRONOMID_MIDGES, 6.0, 2.0},
                        {SkySpecies.GREEN_DRAKE_MAYFLIES, 9.0, -3.0}};
        // A row whose spot has no ground or no entity is skipped quietly, so the list and the
        // returned count hold only the flocks actually spawned.
        for (Object[] p : plan) {
            SkyFlock f = spawnAhead(source, (SkySpecies) p[0], (double) p[1], (double) p[2]);
            if (f != null) spawned.add(((SkySpecies) p[0]).id + " x" + f.getBirds());
        }
        String msg = "sky stage (" + (hour == 1 ? "day" : "dusk") + "): " + String.join(", ", spawned);
        PrimitiveCraft.LOGGER.info("[sky] {}", msg);
        source.sendSuccess(() -> Component.literal(msg), true);
        return spawned.size();
    }

    /** Woodland flocks and a raven spawned ahead, each landed straight away. */
    private static int woods(CommandSourceStack source) {
        List<String> spawned = new ArrayList<>();
        // Rows follow the same {species, dist, side} layout and double-literal rule as in stage.
        Object[][] plan = {
                {SkySpecies.FIELDFARES, 14.0, -4.0},
                {SkySpecies.FIELDFARES, 22.0, 9.0},
                {SkySpecies.WAXWINGS, 26.0, -10.0},
                {SkySpecies.CROSSBILLS, 30.0, 12.0},
                {SkySpecies.COMMON_RAVENS, 45.0, 0.0}};
        for (Object[] p : plan) {
            SkyFlock f = spawnAhead(source, (SkySpecies) p[0], (double) p[1], (double) p[2]);
            if (f != null) {
                // spawnAhead has already added the flock to the level, so landing here acts on a
                // live entity right after it spawns.
                f.landNow();
                spawned.add(((SkySpecies) p[0]).id + " x" + f.getBirds());
            }
        }
        String msg = "sky woods: " + String.join(", ", spawned);
        PrimitiveCraft.LOGGER.info("[sky] {}", msg);
        source.sendSuccess(() -> Component.literal(msg), true);
        return spawned.size();
    }

    private static int murmur(CommandSourceStack source) {
        // A fixed 70 blocks straight ahead is used, whatever the species default would be.
        SkyFlock f = spawnAhead(source, SkySpecies.STARLINGS, 70.0, 0.0);
        if (f == null) {
            source.sendFailure(Component.literal("no loaded ground there"));
            return 0;
        }
        // The murmuration flag and a freshly drawn bird count overwrite the count finalizeSpawn
        // set; this happens after the flock is already in the level.
        f.setMurmuration(true);
        f.setBirds(SkyFlock.drawMurmuration(source.getLevel().getRandom()));
        source.sendSuccess(() -> Component.literal("murmuration of " + f.getBirds()), true);
        return 1;
    }

    private static int land(CommandSourceStack source) {
        // Only flocks within 96 blocks of the source position are landed, and the returned count
        // is how many were found.
        List<SkyFlock> flocks = SkyLife.flocksNear(source.getLevel(), source.getPosition(), 96);
        flocks.forEach(SkyFlock::landNow);
        source.sendSuccess(() -> Component.literal("landing " + flocks.size() + " flocks"), true);
        return flocks.size();
    }

    // --- engine-driven placement --------------------------------------------

    /** Runs the spawner's own placement up to 3n times until n flocks are sent. */
    private static int fill(CommandSourceStack source, int n) throws CommandSyntaxException {
        // A player is required, so running this from the console fails with a command error before
        // any spawning.
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();
        RandomSource random = level.getRandom();
        int made = 0;
        // The loop stops at n successes or 3n attempts, whichever comes first; n = 8 allows up to
        // 24 tries and returns between 0 and 8.
        for (int i = 0; i < n * 3 && made < n; i++) {
            // The nearby list is fetched again on every attempt, so flocks placed by earlier
            // attempts count against the spawner's limits.
            List<SkyFlock> near = SkyLife.flocksNear(level, player.position(), 160.0);
            // Only a non-null result from trySpawn counts as a flock sent.
            if (SkyLife.trySpawn(level, player.position(), random, near, 40, 104) != null) made++;
        }
        // made changes inside the loop, so it is copied to an effectively final local for the
        // message lambda.
        int done = made;
        source.sendSuccess(() -> Component.literal("sky fill: " + done
                + " flocks sent the way the spawner sends them"), true);
        PrimitiveCraft.LOGGER.info("[sky] fill {} -> {}", n, done);
        return done;
    }

    /** Scatters n flocks of random species at random range and bearing. */
    private static int flood(CommandSourceStack source, int n) {
        ServerLevel level = source.getLevel();
        RandomSource random = level.getRandom();
        Vec3 c = source.getPosition();
        SkySpecies[] all = SkySpecies.values();
        int made = 0;
        for (int i = 0; i < n; i++) {
            // The species is picked uniformly, so rare and common species are equally likely here.
            SkySpecies s = all[random.nextInt(all.length)];
            // The bearing is uniform over a full circle, and the distance runs from 16 up to just
            // under 128 blocks; a draw of 0.5 gives 16 + 56 = 72.
            double a = random.nextDouble() * Math.PI * 2, d = 16 + random.nextDouble() * 112;
            double x = c.x + Math.cos(a) * d, z = c.z + Math.sin(a) * d;
            double ground = SkyFlock.groundAt(level, x, z);
            // A spot without ground still uses up one of the n tries, so fewer than n flocks may
            // spawn.
            if (Double.isNaN(ground)) continue;
            SkyFlock f = ModR12Sky.type(s).create(level, EntitySpawnReason.SPAWN_ITEM_USE);
            if (f == null) continue;
            // Yaw is fixed at 0, and unlike spawnAhead, no aimAcross call is made, so migrants
            // here get no crossing heading.
            f.snapTo(x, ground + 1, z, 0, 0);
            f.finalizeSpawn(level, level.getCurrentDifficultyAt(BlockPos.containing(x, ground, z)),
                    EntitySpawnReason.SPAWN_ITEM_USE, null);
            level.addFreshEntity(f);
            made++;
        }
        int done = made;
        source.sendSuccess(() -> Component.literal("sky flood: " + done + " flocks"), true);
        return done;
    }

    private static int clear(CommandSourceStack source) {
        List<SkyFlock> flocks = SkyLife.flocksNear(source.getLevel(), source.getPosition(), 256);
        // discard removes each flock outright, and the returned count is the number of flocks
        // removed.
        flocks.forEach(Entity::discard);
        source.sendSuccess(() -> Component.literal("removed " + flocks.size() + " flocks"), true);
        return flocks.size();
    }

    private static int census(CommandSourceStack source, int radius) {
        ServerLevel level = source.getLevel();
        List<SkyFlock> flocks = SkyLife.flocksNear(level, source.getPosition(), radius);
        // TreeMap sorts the output by species id; each int[2] holds {flock count, bird count}.
        Map<String, int[]> by = new TreeMap<>();
        int birds = 0;
        for (SkyFlock f : flocks) {
            int[] v = by.computeIfAbsent(f.species.id, k -> new int[2]);
            v[0]++;
            // Birds are summed both per species and overall, so insects and murmurations are
            // counted in the totals too.
            v[1] += f.getBirds();
            birds += f.getBirds();
        }
        // Insect swarms and murmurations don't count toward the largest bird flock.
        int perched = 0, murmurs = 0, largest = 0;
        for (SkyFlock f : flocks) {
            perched += f.isPerched() ? 1 : 0;
            murmurs += f.isMurmuration() ? 1 : 0;
            // The largest count is taken only over bird flocks that are not murmurations.
            if (!f.species.insect && !f.isMurmuration()) largest = Math.max(largest, f.getBirds());
        }
        // The target figure comes from SkyLife.target, so the report can compare the live count
        // with it.
        StringBuilder sb = new StringBuilder("sky census r" + radius + " t" + level.getGameTime()
                + ": " + flocks.size() + " flocks, " + birds + " birds/insects (target "
                + SkyLife.target(level) + "), perched " + perched + ", murmurations " + murmurs
                + ", largest bird flock " + largest + ":");
        by.forEach((k, v) -> sb.append(' ').append(k).append('=').append(v[0]).append('/').append(v[1]));
        String msg = sb.toString();
        PrimitiveCraft.LOGGER.info("[sky] {}", msg);
        // Unlike the spawning commands, this passes false, so the report goes only to the sender
        // and is not broadcast to other operators.
        source.sendSuccess(() -> Component.literal(msg), false);
        return flocks.size();
    }

    private static int stats(CommandSourceStack source) {
        SkyLife.Stats s = SkyLife.STATS;
        long ticks = SkyFlock.statTicks;
        // The zero check avoids a division by zero. Nanoseconds are turned into microseconds per
        // flock tick; 5,000,000 ns over 1,000 ticks gives 5.0 us.
        double usPerFlockTick = ticks == 0 ? 0 : SkyFlock.statNanos / 1000.0 / ticks;
        // The average server tick time is taken over the sampled ticks only, and is 0 when there
        // are no samples yet.
        double avg = s.tickSamples == 0 ? 0 : s.tickMsSum / s.tickSamples;
        // Ticks elapsed since the last reset, using the game time stored by stats reset.
        long since = source.getLevel().getGameTime() - s.since;
        int alive = SkyLife.flocksNear(source.getLevel(), source.getPosition(), 512).size();
        // Locale.ROOT keeps a dot as the decimal separator. The load error is added in brackets
        // only when SkyLife reports one.
        String msg = String.format(Locale.ROOT,
                "sky stats over %d ticks: %d pulses, %d sent, %d found no spot; by species %s; "
                + "server tick avg %.2f ms (max %.2f); %.1f us per flock tick over %d flock ticks; "
                + "%d flocks alive within 512; data entries %d%s",
                since, s.pulses, s.spawned, s.failed, s.bySpecies, avg, s.tickMsMax,
                usPerFlockTick, ticks, alive, SkyLife.entries().size(),
                SkyLife.loadError().isEmpty() ? "" : " (" + SkyLife.loadError() + ")");
        PrimitiveCraft.LOGGER.info("[sky] {}", msg);
        source.sendSuccess(() -> Component.literal(msg), false);
        return 1;
    }

    private SkyCommand() {}
}
