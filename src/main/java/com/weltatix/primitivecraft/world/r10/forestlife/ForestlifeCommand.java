/*
 * Registers the gamemaster-gated forestlife command tree and runs its four subcommands, each of
 * which builds one text line, writes it to the mod logger and replies to the command source. The
 * stats and bench subcommands read the counters kept by ForestTreeLifeFeature and
 * ForestGameTrailFeature through statsLine. Bench also flips the shared static
 * ModR10Forestlife.benchOff flag for each run and clears it when the runs finish. Census
 * classifies blocks through kind, and show finds a trunk before stage spawns the animals and moves
 * the player.
 */
package com.weltatix.primitivecraft.world.r10.forestlife;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.registry.ModCaveWorld;
import com.weltatix.primitivecraft.registry.ModFlora;
import com.mojang.brigadier.arguments.IntegerArgumentType;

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
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Dev commands under {@code /primitivecraft forestlife}, gated at the gamemaster permission
 * level.
 *
 * {@code stats} - timing and placement counters of the tree life and game trail features.
 * {@code census <radius>} - marker blocks per loaded chunk within {@code radius} blocks, plus
 * the living non-player entities in the same area.
 * {@code bench <n>} - generates n-by-n chunks at forest spots far out and reports ms/chunk
 * with the forest life features off and on.
 * {@code show} - puts a woodpecker on the nearest standing trunk with macaques (warm forests)
 * or squirrels at its foot, and moves the player to watch.
 */
public final class ForestlifeCommand {

    /** Upper bound of the census radius argument. */
    private static final int MAX_RADIUS = 160;

    /**
     * The permission check sits on the root literal, so every subcommand below it inherits it.
     * Brigadier rejects an n outside 2..12 or a radius outside 16..MAX_RADIUS before any executes
     * lambda runs.
     */
    static void onCommands(final RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.literal("primitivecraft")
                        .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .then(Commands.literal("forestlife")
                                .then(Commands.literal("stats")
                                        .executes(ctx -> stats(ctx.getSource())))
                                .then(Commands.literal("bench")
                                        .then(Commands.argument("n", IntegerArgumentType.integer(2, 12))
                                                .executes(ctx -> bench(ctx.getSource(),
                                                        IntegerArgumentType.getInteger(ctx,
                                                                "n")))))
                                .then(Commands.literal("census")
                                        .then(Commands.argument("radius",
                                                        IntegerArgumentType.integer(16, MAX_RADIUS))
                                                .executes(ctx -> census(ctx.getSource(),
                                                        IntegerArgumentType.getInteger(ctx,
                                                                "radius")))))
                                .then(Commands.literal("show")
                                        .executes(ctx -> show(ctx.getSource())))));
    }

    /** Ring by ring outward for the nearest standing trunk with clear ground on one side. */
    private static int show(final CommandSourceStack source) {
        final ServerLevel level = source.getLevel();
        final BlockPos c = BlockPos.containing(source.getPosition());
        // Rings are squares at Chebyshev distance r from the source, so nearer rings are searched
        // first. Within a ring the first match in dx-then-dz order wins; ring r has 8r columns,
        // for example 16 at r = 2.
        for (int r = 2; r <= 18 ; r++) {
            for (int dx = -r ; dx <= r ; dx++) {
                for (int dz = -r ; dz <= r ; dz++) {
                    // This skips interior cells, so each column is examined only once across all
                    // rings.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) {
                        continue;
                    }
                    final int x = c.getX() + dx;
                    final int z = c.getZ() + dz;
                    // The leaf-ignoring heightmap minus one gives the highest solid non-leaf
                    // block, which lets a log under a canopy be found.
                    final BlockPos top = new BlockPos(x,
                            level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1,
                            z);
                    if (!level.getBlockState(top).is(BlockTags.LOGS)) {
                        continue;
                    }
                    final BlockPos.MutableBlockPos m = top.mutable();
                    // Walks down the log column to its lowest log, which becomes the trunk base.
                    while (level.getBlockState(m.below()).is(BlockTags.LOGS)) {
                        m.move(0, -1, 0);
                    }
                    final BlockPos base = m.immutable();
                    // The trunk must span at least three blocks above its base and rest on a solid
                    // block. For example, a top at y=70 and a base at y=67 passes, while a base at
                    // y=68 is rejected.
                    if (top.getY() - base.getY() < 3 || !level.getBlockState(base.below()).isSolid()) {
                        continue;
                    }
                    // Sides are tried in the horizontal plane's fixed order, and the first open
                    // side is used.
                    for (final Direction d : Direction.Plane.HORIZONTAL) {
                        if (open(level, base, d)) {
                            stage(level, source, base, d);
                            return 1;
                        }
                    }
                }
            }
        }
        source.sendFailure(Component.literal(
                "no standing trunk with open ground beside it within 18 blocks"));
        // Returning 0 reports to Brigadier that the command did nothing.
        return 0;
    }

    /** Four clear blocks of footway, headroom and solid underfoot out and away from the trunk. */
    private static boolean open(final ServerLevel level, final BlockPos base, final Direction d) {
        for (int k = 1 ; k <= 4 ; k++) {
            final BlockPos p = base.relative(d, k);
            // && binds tighter than ||. Feet and head cells may each be air or replaceable, the
            // cell two above must be strictly air, and the cell below must be solid; one failing
            // cell among the four rejects the side.
            if (!level.getBlockState(p).isAir() && !level.getBlockState(p).canBeReplaced()
                    || !level.getBlockState(p.above()).isAir()
                    && !level.getBlockState(p.above()).canBeReplaced()
                    || !level.getBlockState(p.above(2)).isAir()
                    || !level.getBlockState(p.below()).isSolid()) {
                return false;
            }
        }
        return true;
    }

    private static void stage(final ServerLevel level, final CommandSourceStack source,
                              final BlockPos base, final Direction d) {
        // show guarantees at least four logs in the column, so two blocks above the base is still
        // trunk.
        final BlockPos log = base.above(2);

        final SpottedWoodpecker bird = ModR10Forestlife.SPOTTED_WOODPECKER.get()
                .create(level, EntitySpawnReason.COMMAND);
        if (bird != null) {
            final BlockPos air = log.relative(d);
            // The bird is placed in the air cell beside the log on the open side. It is added to
            // the level before cling is called with that log and side.
            bird.snapTo(air.getX() + 0.5, air.getY() + 0.1, air.getZ() + 0.5, 0.0F, 0.0F);
            // Persistence keeps these staged mobs from despawning while they are being watched.
            bird.setPersistenceRequired();
            level.addFreshEntity(bird);
            bird.cling(log, d);
        }

        final boolean warm = level.getBiome(base).is(ModR10Forestlife.WARM_FORESTS);
        final EntityType<? extends Mob> foot = warm
                ? ModR10Forestlife.BARBARY_MACAQUE.get()
                : ModR10Forestlife.RED_SQUIRREL.get();
        // Three macaques are spawned in warm forests and two squirrels otherwise.
        final int n = warm ? 3 : 2;
        final Direction side = d.getClockWise();
        for (int i = 0 ; i < n ; i++) {
            final Mob mob = foot.create(level, EntitySpawnReason.COMMAND);
            if (mob != null) {
                // Mobs stand two blocks out and spread sideways by i - n/2. With n=3 that gives
                // offsets -1, 0 and 1 around the centre; with n=2 it gives -1 and 0.
                final BlockPos at = base.relative(d, 2).relative(side, i - n / 2);
                // Each mob takes its own column's surface height, so uneven ground does not bury
                // or float it.
                final int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        at.getX(), at.getZ());
                mob.snapTo(at.getX() + 0.5, y, at.getZ() + 0.5,
                        d.getOpposite().toYRot() + 40.0F * (i - 1), 0.0F);
                mob.setPersistenceRequired();
                level.addFreshEntity(mob);
            }
        }

        // Stand five blocks out, turned toward the trunk.
        if (source.getEntity() instanceof ServerPlayer player) {
            final BlockPos eye = base.relative(d, 5);
            final float yaw = d.getOpposite().toYRot();
            // An empty relative-flag set makes the coordinates and angles absolute. A pitch of 12
            // tilts the view slightly downward.
            player.teleportTo(level, eye.getX() + 0.5, eye.getY() + 0.3, eye.getZ() + 0.5,
                    Set.of(), yaw, 12.0F, true);
        }

        final String line = "forestlife show: trunk at " + base.toShortString()
                + ", facing " + d + (warm ? ", macaques" : ", squirrels");
        PrimitiveCraft.LOGGER.info(line);
        // Passing false keeps the reply from being broadcast to other operators.
        source.sendSuccess(() -> Component.literal(line), false);
    }

    /** One-line summary of the tree life and game trail counters. */
    static String statsLine() {
        // The divisor is clamped to 1 so an empty counter gives 0 instead of NaN, while the
        // printed count stays raw. For example, 5,000,000 ns over 4 chunks gives 1.250 ms/chunk.
        final long chunks = Math.max(1L, ForestTreeLifeFeature.CHUNKS.get());
        final StringBuilder sb = new StringBuilder();
        sb.append(String.format("tree life %.3f ms/chunk over %d chunks;",
                ForestTreeLifeFeature.NANOS.get() / 1e6 / chunks,
                ForestTreeLifeFeature.CHUNKS.get()));
        // KINDS and PLACED share indices, so each name is paired with its own count averaged per
        // chunk.
        for (int k = 0 ; k < ForestTreeLifeFeature.KINDS.length ; k++) {
            sb.append(String.format(" %s %.2f/chunk", ForestTreeLifeFeature.KINDS[k],
                    (double) ForestTreeLifeFeature.PLACED.get(k) / chunks));
        }
        // Clamped for the same reason. STEPS divided by TRAILS is the mean number of worn blocks
        // per trail.
        final long trails = Math.max(1L, ForestGameTrailFeature.TRAILS.get());
        sb.append(String.format("; trails %d, %.3f ms each, %.1f blocks worn each",
                ForestGameTrailFeature.TRAILS.get(),
                ForestGameTrailFeature.NANOS.get() / 1e6 / trails,
                (double) ForestGameTrailFeature.STEPS.get() / trails));
        return sb.toString();
    }

    private static int stats(final CommandSourceStack source) {
        final String line = statsLine();
        PrimitiveCraft.LOGGER.info("forestlife stats: {}", line);
        source.sendSuccess(() -> Component.literal(line), false);
        return 1;
    }

    private static int bench(final CommandSourceStack source, final int n) {
        final ServerLevel level = source.getLevel();
        // Run 0 warms up; the remaining four alternate off, ON, off, ON.
        final boolean[] modes = { false, false, true, false, true };
        // Slot 0 holds the off average and slot 1 the on average. Adding half of each run yields
        // the mean of two runs: off runs of 10 and 14 ms give 5 + 7 = 12.
        final double[] sum = new double[2];
        final StringBuilder sb = new StringBuilder();
        for (int run = 0 ; run < modes.length ; run++) {
            // A different start point per run, so each run generates chunks of its own.
            final BlockPos from = new BlockPos(24_000 + run * 2400, 80,
                    -18_000 + run * 1700);
            // This searches up to 6400 blocks out with 32-block horizontal and 64-block vertical
            // steps. On null the run falls back to the start point and is labelled as having found
            // no forest.
            final var found = level.findClosestBiome3d(
                    h -> h.is(ModR10Forestlife.FORESTS), from, 6400, 32, 64);
            final BlockPos at = found == null ? from : found.getFirst();
            // This must be set before the chunks are requested so that generation in this run sees
            // the chosen mode.
            ModR10Forestlife.benchOff = !modes[run];
            final long t0 = System.nanoTime();
            for (int i = 0 ; i < n ; i++) {
                for (int j = 0 ; j < n ; j++) {
                    // Block coordinates become chunk coordinates via >>4. The n-by-n grid is
                    // offset by n/2, so n=4 covers chunk offsets -2..1 around the found spot.
                    level.getChunk((at.getX() >> 4) + i - n / 2, (at.getZ() >> 4) + j - n / 2);
                }
            }
            // Elapsed nanoseconds become milliseconds per chunk across the n*n chunks requested.
            final double ms = (System.nanoTime() - t0) / 1e6 / (n * n);
            // The warm-up run stays on the line but out of the averages.
            if (run > 0) {
                sum[modes[run] ? 1 : 0] += ms / 2;
            }
            sb.append(String.format(" run%d %s %s %.1f ms/chunk;", run,
                    modes[run] ? "ON" : "off",
                    found == null ? "(no forest found)" : found.getSecond().getRegisteredName(), ms));
        }
        // Clearing the flag leaves forest life enabled for normal generation after the bench.
        ModR10Forestlife.benchOff = false;
        final String line = String.format("forestlife bench %dx%d chunks:%s average off %.1f, on %.1f"
                        + " ms per chunk", n, n, sb, sum[0], sum[1]);
        PrimitiveCraft.LOGGER.info(line);
        PrimitiveCraft.LOGGER.info("forestlife stats: {}", statsLine());
        source.sendSuccess(() -> Component.literal(line), false);
        return 1;
    }

    private static int census(final CommandSourceStack source, final int radius) {
        final ServerLevel level = source.getLevel();
        final BlockPos c = BlockPos.containing(source.getPosition());
        final Map<String, Integer> counts = new TreeMap<>();
        int chunks = 0;
        // The arithmetic shift floors negative values. At x=-5 with radius 16 the range is
        // (-21>>4) = -2 through (11>>4) = 0.
        for (int cx = (c.getX() - radius) >> 4 ; cx <= (c.getX() + radius) >> 4 ; cx++) {
            for (int cz = (c.getZ() - radius) >> 4 ; cz <= (c.getZ() + radius) >> 4 ; cz++) {
                // Unloaded chunks are skipped, so a census never generates terrain, and only
                // loaded chunks count toward the per-chunk divisor.
                if (!level.hasChunk(cx, cz)) {
                    continue;
                }
                final ChunkAccess chunk = level.getChunk(cx, cz);
                chunks++;
                final var p = new BlockPos.MutableBlockPos();
                for (int x = 0 ; x < 16 ; x++) {
                    for (int z = 0 ; z < 16 ; z++) {
                        // The MOTION_BLOCKING heightmap includes leaves, so the 40-block window
                        // starts at the canopy top and ends 39 blocks below it.
                        final int top = chunk.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
                        for (int y = top ; y > top - 40 ; y--) {
                            // Local column indices are turned back into world coordinates for the
                            // lookup.
                            p.set((cx << 4) + x, y, (cz << 4) + z);
                            final BlockState s = chunk.getBlockState(p);
                            final String k = kind(s);
                            if (k != null) {
                                // TreeMap keeps the kinds in alphabetical order in the output.
                                counts.merge(k, 1, Integer::sum);
                            }
                        }
                    }
                }
            }
        }
        final var sb = new StringBuilder(String.format(
                "forestlife census r%d: %d chunks, per chunk:", radius, chunks));
        for (final var e : counts.entrySet()) {
            sb.append(String.format(" %s %.2f", e.getKey(),
                    (double) e.getValue() / Math.max(1, chunks)));
        }
        // Living non-player entities in the same area, by type.
        final Map<String, Integer> mobs = new TreeMap<>();
        // The box grows from the single block at the source by the radius horizontally and 48
        // vertically. It is block-exact, whereas the block scan above covers whole chunks.
        for (final Entity e : level.getEntities((Entity) null,
                new AABB(c).inflate(radius, 48, radius),
                entity -> entity.isAlive() && !(entity instanceof Player))) {
            // Entities are grouped by registry id, sorted alphabetically.
            mobs.merge(BuiltInRegistries.ENTITY_TYPE.getKey(
                    e.getType()).toString(), 1, Integer::sum);
        }
        sb.append("; animals:");
        mobs.forEach((type, count) -> sb.append(' ').append(type).append(' ').append(count));
        final String line = sb.toString();
        PrimitiveCraft.LOGGER.info(line);
        source.sendSuccess(() -> Component.literal(line), false);
        return 1;
    }

    /**
     * Tests run in order and the first match names the block, so each block state counts under at
     * most one kind; unmatched states give null and are not counted.
     */
    private static String kind(final BlockState s) {
        if (s.is(Blocks.PALE_HANGING_MOSS)) {
            return "lichen";
        }
        if (s.is(ModR10Forestlife.BIRD_NEST.get())) {
            return "nest";
        }
        if (s.is(Blocks.BEE_NEST)) {
            return "bee_nest";
        }
        if (s.is(ModR10Forestlife.GNETUM_LIANA.get())) {
            return "liana";
        }
        if (s.is(Blocks.VINE)) {
            return "vine";
        }
        if (s.is(Blocks.DIRT_PATH)) {
            return "trail";
        }
        if (s.is(ModFlora.POLYPORE.get())) {
            return "polypore";
        }
        if (s.is(ModCaveWorld.GNAWED_BONES.get())) {
            return "bones";
        }
        // Stripped logs are recognised by the registry path prefix among blocks tagged as logs.
        if (s.is(BlockTags.LOGS) && BuiltInRegistries.BLOCK.getKey(s.getBlock()).getPath()
                .startsWith("stripped_")) {
            return "stripped_log";
        }
        return null;
    }
    /**
     * The private constructor keeps this static-only holder from being instantiated.
     */
    private ForestlifeCommand() {
    }
}
