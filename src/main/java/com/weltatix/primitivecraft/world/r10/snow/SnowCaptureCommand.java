/*
 * Registers the gamemaster-only /primitivecraft snow command tree and implements each subcommand
 * as a static method that measures snow generation, moves the player to a feature, places a
 * feature or counts mobs. Survey, share and bench sample terrain height and biomes through the
 * chunk generator, then survey and bench load or generate real chunks and scan or time them. Two
 * pieces of state are shared between calls. The MARKS list grows through mark and successful bench
 * runs and is read by survey to keep its samples away. The ModR10Snow.benchOff flag is set by
 * survey and bench while they work and is reset to false in a finally block afterwards.
 */
package com.weltatix.primitivecraft.world.r10.snow;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.registry.ModCaveWorld;
import com.weltatix.primitivecraft.registry.ModDepths;
import com.weltatix.primitivecraft.registry.ModWorld;
import com.weltatix.primitivecraft.world.IceAgeBiomeSource;
import com.weltatix.primitivecraft.world.cave.FrozenCarcassFeature;
import com.weltatix.primitivecraft.world.r10.core.ModR10Core;
import com.weltatix.primitivecraft.world.r10.tundra.ModR10Tundra;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Gamemaster-only commands under /primitivecraft snow that measure the snow generation and take the
 * player to its features for a look. survey measures how far resources are from sampled snow fields
 * and counts the mobs around them; spot teleports to a viewpoint on a feature near the player and logs
 * the numbers. The animal count is passive: the entities present in the area.
 **/
public final class SnowCaptureCommand {

    /**
     * Half-width of the square scanned around each survey sample and of the mob box. A miss is
     * stored as SURVEY_REACH + 1 = 49, which dist prints as ">48".
     */
    private static final int SURVEY_REACH = 48;
    /** Positions the survey keeps away from: marked by hand or used as bench areas. */
    private static final List<BlockPos> MARKS = new ArrayList<>();

    /**
     * The permission check sits on the root literal, so every subcommand below it inherits it. The
     * argument ranges bound the work: points 1 to 40, survey radius 500 to 20000, share radius 256
     * to 20000, step 16 to 1024, bench chunks 2 to 12. Mode and kind are free words that the
     * handlers check themselves.
     */
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("primitivecraft")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("snow")
                        .then(Commands.literal("survey")
                                .then(Commands.argument("points", IntegerArgumentType.integer(1, 40))
                                        .then(Commands.argument("radius", IntegerArgumentType.integer(500, 20000))
                                                .then(Commands.argument("mode", StringArgumentType.word())
                                                        .executes(context -> survey(
                                                                context.getSource(),
                                                                IntegerArgumentType.getInteger(context, "points"),
                                                                IntegerArgumentType.getInteger(context, "radius"),
                                                                StringArgumentType.getString(context, "mode")))))))
                        .then(Commands.literal("share")
                                .then(Commands.argument("radius", IntegerArgumentType.integer(256, 20000))
                                        .then(Commands.argument("step", IntegerArgumentType.integer(16, 1024))
                                                .executes(context -> share(
                                                        context.getSource(),
                                                        IntegerArgumentType.getInteger(context, "radius"),
                                                        IntegerArgumentType.getInteger(context, "step"))))))
                        .then(Commands.literal("bench")
                                .then(Commands.argument("chunks", IntegerArgumentType.integer(2, 12))
                                        .executes(context -> bench(
                                                context.getSource(),
                                                IntegerArgumentType.getInteger(context, "chunks")))))
                        .then(Commands.literal("spot")
                                .then(Commands.argument("kind", StringArgumentType.word())
                                        .executes(context -> spot(
                                                context.getSource(),
                                                StringArgumentType.getString(context, "kind")))))
                        .then(Commands.literal("mark")
                                .executes(context -> mark(context.getSource())))
                        .then(Commands.literal("place")
                                .then(Commands.argument("what", StringArgumentType.word())
                                        .executes(context -> place(
                                                context.getSource(),
                                                StringArgumentType.getString(context, "what")))))
                        .then(Commands.literal("mobs")
                                .then(Commands.argument("label", StringArgumentType.word())
                                        .executes(context -> mobs(
                                                context.getSource(),
                                                StringArgumentType.getString(context, "label")))))));
    }

    /**
     * Stores the block containing the source position, not the player's feet block, so the console
     * can also mark. Survey later rejects candidates within Manhattan distance 900 of each stored
     * mark. The list is never cleared here.
     */
    private static int mark(CommandSourceStack source) {
        BlockPos at = BlockPos.containing(source.getPosition());
        MARKS.add(at);
        PrimitiveCraft.LOGGER.info("snow mark {}", at.toShortString());
        return 1;
    }

    /**
     * Asks the generator for the OCEAN_FLOOR_WG height computed from noise and the level's random
     * state, so positions in chunks that have not been generated can still be sampled.
     */
    private static int baseHeight(ServerLevel level, int x, int z) {
        ServerChunkCache cache = level.getChunkSource();
        return cache.getGenerator().getBaseHeight(x, z, Heightmap.Types.OCEAN_FLOOR_WG, level, cache.randomState());
    }

    /**
     * Converts block coordinates to quart (4-block) coordinates and samples one block above the
     * given height, e.g. x=100 gives quart 25 and h=63 samples quart 16. The level's climate
     * sampler is passed in, so any BiomeSource, including the rebuilt one in share, is read
     * against the same noise.
     */
    private static Holder<Biome> surfaceBiome(ServerLevel level, BiomeSource source, int x, int z, int h) {
        return source.getNoiseBiome(QuartPos.fromBlock(x), QuartPos.fromBlock(h + 1),
                QuartPos.fromBlock(z), level.getChunkSource().randomState().sampler());
    }

    /**
     * Only snowy plains and ice spikes count here; place additionally accepts snowy slopes.
     */
    private static boolean snowfield(Holder<Biome> b) {
        return b.is(Biomes.SNOWY_PLAINS) || b.is(Biomes.ICE_SPIKES);
    }

    private static int survey(CommandSourceStack source, int points, int radius, String mode) {
        ServerLevel level = source.getLevel();
        BlockPos from = BlockPos.containing(source.getPosition());
        BiomeSource biomes = level.getChunkSource().getGenerator().getBiomeSource();
        // The seed depends only on the source block position, so running again from the same spot
        // draws the same candidate sequence. The int coordinate is promoted to long before the
        // multiplication.
        RandomSource random = RandomSource.create(from.getX() * 341873128712L + from.getZ() * 132897987541L);
        // Candidates are collected once and split alternately, so on and off draw from the same pool.
        List<int[]> all = new ArrayList<>();
        // The loop stops at 40000 tries or once there are twice as many candidates as points, so
        // each mode ends up with at most points samples.
        for (int tries = 0; tries < 40000 && all.size() < points * 2; tries++) {
            // nextInt(2r+1) - r gives an offset in [-r, r], e.g. r=500 gives 0..1000 shifted to
            // -500..500.
            int x = from.getX() + random.nextInt(2 * radius + 1) - radius;
            int z = from.getZ() + random.nextInt(2 * radius + 1) - radius;
            // With &=, every earlier candidate must be at least 180 apart (Manhattan) and every
            // mark at least 900 apart. The cheap distance checks run before the generator is
            // queried.
            boolean apart = true;
            for (int[] q : all) {
                apart &= Math.abs(q[0] - x) + Math.abs(q[1] - z) >= 180;
            }
            for (BlockPos m : MARKS) {
                apart &= Math.abs(m.getX() - x) + Math.abs(m.getZ() - z) >= 900;
            }
            if (!apart) {
                continue;
            }
            int h = baseHeight(level, x, z);
            // A candidate must have a base height above sea level and a snowfield biome just above
            // it.
            if (h > level.getSeaLevel() && snowfield(surfaceBiome(level, biomes, x, z, h))) {
                all.add(new int[] {x, z});
            }
        }
        // Only the exact word "off" selects the off half; any other word runs as on.
        boolean off = mode.equals("off");
        List<int[]> picks = new ArrayList<>();
        // Off takes even indices and on takes odd ones. For example, 7 candidates give off 4
        // samples (0,2,4,6) and on 3 samples (1,3,5).
        for (int i = off ? 0 : 1; i < all.size(); i += 2) {
            picks.add(all.get(i));
        }
        // Set before any chunk is loaded below and reset in the finally block, so an exception
        // cannot leave it set.
        ModR10Snow.benchOff = off;
        // The timing covers chunk loading and scanning only, not candidate collection.
        long t0 = System.nanoTime();
        int n = picks.size();
        // Distances per sample: wood, any food, berries, flesh, fishable water, flint.
        int[][] d = new int[6][n];
        int[] animals = new int[n];
        int[] mobs = new int[n];
        StringBuilder each = new StringBuilder();
        try {
            for (int i = 0; i < n; i++) {
                int x = picks.get(i)[0];
                int z = picks.get(i)[1];
                // Loads every chunk touching x±49 so the scan reads real blocks. The shift binds
                // after the subtraction and floors negatives, e.g. x=100 covers chunks (51>>4)=3
                // through (149>>4)=9.
                for (int ix = x - SURVEY_REACH - 1 >> 4; ix <= (x + SURVEY_REACH + 1 >> 4); ix++) {
                    for (int iz = z - SURVEY_REACH - 1 >> 4; iz <= (z + SURVEY_REACH + 1 >> 4); iz++) {
                        level.getChunk(ix, iz);
                    }
                }
                int[] r = nearest(level, x, z);
                for (int k = 0; k < 6; k++) {
                    d[k][i] = r[k];
                }
                // The box spans the full build height and x−48..x+48, z−48..z+48. Only entities
                // already present in the loaded area are found.
                AABB box = new AABB(x - SURVEY_REACH, level.getMinY(), z - SURVEY_REACH,
                        x + SURVEY_REACH, level.getMaxY(), z + SURVEY_REACH);
                List<Mob> found = level.getEntitiesOfClass(Mob.class, box);
                mobs[i] = found.size();
                // Animals are the Animal subset of the mobs found, so animals[i] ≤ mobs[i].
                animals[i] = (int) found.stream().filter(m -> m instanceof Animal).count();
                each.append(String.format(" (%d %d) wood %s food %s [berry %s flesh %s water %s] flint %s"
                        + " animals %d;", x, z, dist(r[0]), dist(r[1]), dist(r[2]), dist(r[3]), dist(r[4]),
                        dist(r[5]), animals[i]));
            }
        } finally {
            ModR10Snow.benchOff = false;
        }
        String line = String.format("snow survey %s (%d of %d candidates within %d of %s, %.0f s)."
                + " WOOD %s | FOOD %s | berries %s | flesh %s | fishing water %s | FLINT %s"
                + " | ANIMALS within 48: mean %.1f (all mobs %.1f) |%s",
                mode, n, all.size(), radius, from.toShortString(), (System.nanoTime() - t0) / 1e9,
                stats(d[0]), stats(d[1]), stats(d[2]), stats(d[3]), stats(d[4]), stats(d[5]),
                Arrays.stream(animals).average().orElse(0), Arrays.stream(mobs).average().orElse(0),
                each);
        PrimitiveCraft.LOGGER.info(line);
        // Chat shows at most the first 200 characters; the full line, including the per-sample
        // list, goes to the log.
        source.sendSuccess(() -> Component.literal(line.substring(0, Math.min(200, line.length()))), false);
        return 1;
    }

    /**
     * Only the miss value 49 exceeds the reach, so every miss prints as ">48".
     */
    private static String dist(int d) {
        return d > SURVEY_REACH ? ">" + SURVEY_REACH : Integer.toString(d);
    }

    /**
     * An empty array gives "none". The sorting works on a clone, so the caller's per-sample order
     * is kept. The median is the upper middle element s[length/2]. The mean caps each value at 49.
     * Example: {12, 5, 49} sorts to {5,12,49}, giving median 12, mean 22.0 and within 40: 2/3.
     */
    private static String stats(int[] d) {
        if (d.length == 0) {
            return "none";
        }
        int[] s = d.clone();
        Arrays.sort(s);
        int within = 0;
        double sum = 0;
        for (int v : s) {
            within += v <= 40 ? 1 : 0;
            sum += Math.min(v, SURVEY_REACH + 1);
        }
        return String.format("median %s, mean %.1f (misses as %d), within 40: %d/%d",
                dist(s[s.length / 2]), sum / s.length, SURVEY_REACH + 1, within, s.length);
    }

    /**
     * Horizontal distance to: wood (a log touching another log), food (the nearest of berries, flesh
     * and water), ripe berry bush, frozen flesh, open water at the surface, flint (gravel or flint
     * nodules without fluid above). Misses stay at SURVEY_REACH + 1.
     **/
    static int[] nearest(ServerLevel level, int x, int z) {
        // Index meaning: 0 wood, 1 food, 2 berries, 3 flesh, 4 water, 5 flint; every slot starts
        // at the miss value 49.
        int[] best = new int[6];
        java.util.Arrays.fill(best, SURVEY_REACH + 1);
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // Scans the square of offsets but keeps only columns whose rounded Euclidean distance is
        // at most 48. For example, dx=dz=34 gives sqrt(2312)≈48.08, which rounds to 48 and is
        // kept; dx=35, dz=34 gives ≈48.8, which rounds to 49 and is skipped.
        for (int dx = -SURVEY_REACH; dx <= SURVEY_REACH; dx++) {
            for (int dz = -SURVEY_REACH; dz <= SURVEY_REACH; dz++) {
                int d = (int) Math.round(Math.sqrt(dx * dx + dz * dz));
                if (d > SURVEY_REACH) {
                    continue;
                }
                // A column is worth reading only if some category's best is still greater than its
                // distance. The scan is not ordered by distance, so this prunes only after nearby
                // hits have been found.
                boolean need = false;
                for (int v : best) {
                    need |= d < v;
                }
                if (!need) {
                    continue;
                }
                int cx = x + dx;
                int cz = z + dz;
                // Both heightmaps return the first free y, so −1 gives the topmost block.
                // OCEAN_FLOOR ignores water and WORLD_SURFACE counts it, so the column runs from
                // three below the solid ground (clamped to the world bottom) up through any water
                // or foliage.
                int floor = level.getHeight(Heightmap.Types.OCEAN_FLOOR, cx, cz) - 1;
                int top = level.getHeight(Heightmap.Types.WORLD_SURFACE, cx, cz) - 1;
                for (int y = Math.max(level.getMinY(), floor - 3); y <= top; y++) {
                    BlockState s = level.getBlockState(p.set(cx, y, cz));
                    if (s.isAir()) {
                        continue;
                    }
                    // A lone log block does not count; it needs a log neighbour on one of its six
                    // sides.
                    if (d < best[0] && s.is(BlockTags.LOGS) && joined(level, p)) {
                        best[0] = d;
                    }
                    // Only bushes of age 2 or more count as berries.
                    if (d < best[2] && s.getBlock() instanceof SweetBerryBushBlock
                            && s.getValue(SweetBerryBushBlock.AGE) >= 2) {
                        best[2] = d;
                    }
                    if (d < best[3] && s.is(ModCaveWorld.FROZEN_FLESH.get())) {
                        best[3] = d;
                    }
                    // Water counts only as the top block of the column with air above it, so water
                    // under ice or leaves is ignored.
                    if (d < best[4] && y == top && s.getFluidState().is(Fluids.WATER)
                            && level.getBlockState(p.above()).isAir()) {
                        best[4] = d;
                    }
                    // Flint counts only from one block below the ground top upward, and only with
                    // no fluid above it.
                    if (d < best[5] && y >= floor - 1
                            && (s.is(Blocks.GRAVEL) || s.is(ModWorld.FLINT_NODULES.get()))
                            && level.getBlockState(p.above()).getFluidState().isEmpty()) {
                        best[5] = d;
                    }
                }
                // Food is refreshed after every column as the minimum of berries, flesh and water,
                // so the pruning test above always compares against the current food distance.
                best[1] = Math.min(best[2], Math.min(best[3], best[4]));
            }
        }
        return best;
    }

    /**
     * Checks all six neighbours, including up and down, and returns on the first log found.
     */
    private static boolean joined(ServerLevel level, BlockPos at) {
        for (Direction dir : Direction.values()) {
            if (level.getBlockState(at.relative(dir)).is(BlockTags.LOGS)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Land biome shares on a grid around the player, with and without the rule that turns snowy plains
     * into snowy taiga.
     **/
    private static int share(CommandSourceStack source, int radius, int step)
            throws CommandSyntaxException {
        ServerLevel level = source.getLevel();
        // Needs a player (it throws for the console), unlike survey, which uses the source
        // position.
        BlockPos from = source.getPlayerOrException().blockPosition();
        BiomeSource now = level.getChunkSource().getGenerator().getBiomeSource();
        // Only an IceAgeBiomeSource can be rebuilt without the rule; any other source fails with
        // 0.
        if (!(now instanceof IceAgeBiomeSource ice)) {
            source.sendFailure(Component.literal("not an Ice Age world"));
            return 0;
        }
        // Builds a second source from the same biome registry and layers, but with every rule
        // matched by mine removed. This gives a "before" source to compare against the live one.
        List<IceAgeBiomeSource.Rule> without = ice.rules().stream().filter(r -> !mine(r)).toList();
        BiomeSource before = new IceAgeBiomeSource(
                level.registryAccess().lookupOrThrow(net.minecraft.core.registries.Registries.BIOME),
                without, ice.layers());
        // The TreeMap is keyed by short biome name. The int[2] holds [0] the count from the
        // current source and [1] the count from the rebuilt source.
        Map<String, int[]> counts = new java.util.TreeMap<>();
        // Land is counted separately for each source, because one sample can be water in one
        // source and land in the other.
        int land = 0, landBefore = 0;
        long t0 = System.nanoTime();
        // Both loops run inclusive from −radius to +radius in steps, e.g. radius 256 and step 16
        // give 33×33=1089 samples. Both sources are read at the same height h from the live
        // generator.
        for (int x = from.getX() - radius; x <= from.getX() + radius; x += step) {
            for (int z = from.getZ() - radius; z <= from.getZ() + radius; z += step) {
                int h = baseHeight(level, x, z);
                Holder<Biome> a = surfaceBiome(level, now, x, z, h);
                Holder<Biome> b = surfaceBiome(level, before, x, z, h);
                if (!water(a)) {
                    land++;
                    counts.computeIfAbsent(name(a), k -> new int[2])[0]++;
                }
                if (!water(b)) {
                    landBefore++;
                    counts.computeIfAbsent(name(b), k -> new int[2])[1]++;
                }
            }
        }
        StringBuilder sb = new StringBuilder();
        // Effectively final copies so the lambda below can read the totals.
        int fl = land, fb = landBefore;
        // Sorted by combined count, largest first. The sort is stable on the ordered stream, so
        // ties keep alphabetical name order.
        counts.entrySet().stream()
                .sorted((p, q) -> Integer.compare(q.getValue()[0] + q.getValue()[1],
                        p.getValue()[0] + p.getValue()[1]))
                .forEach(e -> sb.append(String.format(" %s %.2f%%->%.2f%%;", e.getKey(),
                        100.0 * e.getValue()[1] / Math.max(1, fb),
                        100.0 * e.getValue()[0] / Math.max(1, fl))));
        String line = String.format("snow share r%d step %d at %s (%.0f s): land samples before %d,"
                + " after %d; before->after:%s",
                radius, step, from.toShortString(), (System.nanoTime() - t0) / 1e9,
                landBefore, land, sb);
        PrimitiveCraft.LOGGER.info(line);
        source.sendSuccess(() -> Component.literal(line.substring(0, Math.min(200, line.length()))), false);
        return 1;
    }

    /** The rule this module adds: snowy plains turned into snowy taiga. */
    static boolean mine(IceAgeBiomeSource.Rule r) {
        // The source list must equal exactly [snowy plains], so a rule listing extra or other
        // source biomes does not match even if it targets snowy taiga.
        return r.to().equals(net.minecraft.world.level.biome.Biomes.SNOWY_TAIGA)
                && r.from().equals(List.of(net.minecraft.world.level.biome.Biomes.SNOWY_PLAINS));
    }

    /**
     * Ocean, river and deep-ocean tags all count as water; such samples are left out of the land
     * shares.
     */
    private static boolean water(Holder<Biome> b) {
        return b.is(net.minecraft.tags.BiomeTags.IS_OCEAN) || b.is(net.minecraft.tags.BiomeTags.IS_RIVER)
                || b.is(net.minecraft.tags.BiomeTags.IS_DEEP_OCEAN);
    }

    /**
     * Vanilla ids keep only their path, every other namespace is shortened to "pc:" plus path, and
     * a holder without a key gives "?".
     */
    private static String name(Holder<Biome> b) {
        return b.unwrapKey()
                .map(net.minecraft.resources.ResourceKey::identifier)
                .map(id -> id.getNamespace().equals("minecraft") ? id.getPath() : "pc:" + id.getPath())
                .orElse("?");
    }

    /**
     * Times chunk generation in five snowy-plains areas, with the snow features alternately on and off.
     **/
    private static int bench(CommandSourceStack source, int n) throws CommandSyntaxException {
        ServerLevel level = source.getLevel();
        BlockPos from = source.getPlayerOrException().blockPosition();
        BiomeSource biomes = level.getChunkSource().getGenerator().getBiomeSource();
        List<int[]> areas = new ArrayList<>();
        // The fixed seed 77 makes the candidate areas depend only on the player's position.
        RandomSource random = RandomSource.create(77);
        for (int tries = 0; tries < 12000 && areas.size() < 5; tries++) {
            // The angle is uniform, and the distance is 2500 plus 0..9499, so 2500 to 11999 blocks
            // from the player.
            double ang = random.nextDouble() * Math.PI * 2;
            int r = 2500 + random.nextInt(9500);
            int x = from.getX() + (int) (Math.cos(ang) * r);
            int z = from.getZ() + (int) (Math.sin(ang) * r);
            // Areas must be more than 700 apart (Manhattan) from each other.
            boolean apart = true;
            for (int[] a : areas) {
                apart &= Math.abs(a[0] - x) + Math.abs(a[1] - z) > 700;
            }
            if (!apart) {
                continue;
            }
            // Five probe points: k%2 picks the column and k/2 picks the row. With n=4 they sit at
            // (x−32,z−32), (x+32,z−32), (x−32,z), (x+32,z) and (x−32,z+32). At least three must be
            // snowfield.
            int ok = 0;
            for (int k = 0; k < 5; k++) {
                int sx = x + (k % 2) * n * 16 - n * 8;
                int sz = z + (k / 2) * n * 8 - n * 8;
                ok += snowfield(surfaceBiome(level, biomes, sx, sz, baseHeight(level, sx, sz))) ? 1 : 0;
            }
            if (ok >= 3) {
                areas.add(new int[] {x, z});
            }
        }
        // On failure no marks are added and the flag is not touched.
        if (areas.size() < 5) {
            source.sendFailure(Component.literal("found only " + areas.size() + " snowy-plains areas"));
            PrimitiveCraft.LOGGER.info("snow bench: found only {} snowy-plains areas", areas.size());
            return 0;
        }
        // Storing the areas in MARKS makes later surveys keep their samples at least 900 away from
        // them.
        for (int[] a : areas) {
            MARKS.add(new BlockPos(a[0], 0, a[1]));
        }
        // On and off alternate; run 0 only warms up and is left out of the averages.
        boolean[] on = {true, false, true, false, true};
        double[] sum = new double[2];
        StringBuilder sb = new StringBuilder();
        String featureTimes = "";
        try {
            for (int run = 0; run < on.length; run++) {
                // The flag is set before each run's chunks are requested and cleared in finally
                // even if generation throws.
                ModR10Snow.benchOff = !on[run];
                // SnowGen.times is called with true before every run and with false after the last
                // run, and that last call supplies the feature timing text.
                SnowGen.times(true);
                // Centers an n×n chunk square on the area, e.g. x=3000 and n=4 gives chunks
                // 185..188 (187−2 onward).
                int cx0 = (areas.get(run)[0] >> 4) - n / 2;
                int cz0 = (areas.get(run)[1] >> 4) - n / 2;
                long t0 = System.nanoTime();
                for (int i = 0; i < n; i++) {
                    for (int j = 0; j < n; j++) {
                        level.getChunk(cx0 + i, cz0 + j);
                    }
                }
                // Wall-clock milliseconds divided by n×n gives the time per chunk.
                double ms = (System.nanoTime() - t0) / 1e6 / (n * n);
                // Runs 1 and 3 are off and runs 2 and 4 are on. Halving each run's value makes
                // each sum the mean of two runs, e.g. off runs of 10 and 12 ms give 11.0.
                if (run > 0) {
                    sum[on[run] ? 1 : 0] += ms / 2;
                }
                sb.append(String.format(" run%d %s %.1f ms/chunk;", run, on[run] ? "ON" : "off", ms));
                // Only the last run, which is ON, reports feature times.
                if (run == on.length - 1) {
                    featureTimes = SnowGen.times(false);
                }
            }
        } finally {
            ModR10Snow.benchOff = false;
        }
        String line = String.format("snow bench %dx%d chunks:%s average off %.1f, on %.1f ms per chunk"
                + " (%+.1f%%); features (last ON run):%s",
                n, n, sb, sum[0], sum[1], 100 * (sum[1] - sum[0]) / Math.max(0.001, sum[0]), featureTimes);
        PrimitiveCraft.LOGGER.info(line);
        source.sendSuccess(() -> Component.literal(line.substring(0, Math.min(200, line.length()))), false);
        return 1;
    }

    /**
     * Teleports the player to a viewpoint on the nearest feature of the given kind within 112 blocks,
     * facing it, and logs the feature and camera position.
     **/
    private static int spot(CommandSourceStack source, String kinds)
            throws CommandSyntaxException {
        net.minecraft.server.level.ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();
        BlockPos from = player.blockPosition();
        // The world seed is what SnowGen.zone needs for the drift and fell tests.
        long seed = level.getSeed();
        // Each predicate tests the block at q and a few near it. An unknown kind yields null,
        // which is rejected below.
        java.util.function.Predicate<BlockPos> match = switch (kinds) {
            case "oasis" -> q -> level.getBlockState(q).is(ModR10Snow.SINTER.get())
                    && level.getBlockState(q.above()).is(Blocks.WATER)
                    && level.getBlockState(q.above(2)).isAir();
            // && binds tighter than ||, so this has two alternatives. Either sinter has water
            // three blocks up, or sinter has water two up, air three up and at least three ice
            // blocks beside that water.
            case "hole" -> q -> level.getBlockState(q).is(ModR10Snow.SINTER.get())
                    && level.getBlockState(q.above(3)).is(Blocks.WATER)
                    || level.getBlockState(q).is(ModR10Snow.SINTER.get())
                            && level.getBlockState(q.above(2)).is(Blocks.WATER)
                            && level.getBlockState(q.above(3)).isAir()
                            && around(level, q.above(2), Blocks.ICE) >= 3;
            // Looks downward: packed ice on ice on water.
            case "lake" -> q -> level.getBlockState(q).is(Blocks.PACKED_ICE)
                    && level.getBlockState(q.below()).is(Blocks.ICE)
                    && level.getBlockState(q.below(2)).is(Blocks.WATER);
            case "larch" -> q -> level.getBlockState(q).is(ModR10Core.LARCH.branch.get());
            case "scrub" -> q -> level.getBlockState(q).is(Blocks.BIRCH_LOG)
                    && level.getBlockState(q.above()).is(Blocks.BIRCH_LOG)
                    && level.getBlockState(q.above(2)).is(ModR10Tundra.DWARF_BIRCH_LEAVES.get());
            case "carcass" -> q -> level.getBlockState(q).is(ModCaveWorld.FROZEN_FLESH.get())
                    && level.getBlockState(q.above()).isAir();
            case "graveyard" -> q -> level.getBlockState(q).is(Blocks.BONE_BLOCK)
                    && level.getBlockState(q.below()).is(Blocks.BONE_BLOCK)
                    && level.getBlockState(q.below(2)).is(Blocks.BONE_BLOCK);
            // The ice or packed ice must have four air blocks under it, and the fifth block below
            // must not be water.
            case "arch" -> q -> (level.getBlockState(q).is(Blocks.BLUE_ICE)
                            || level.getBlockState(q).is(Blocks.PACKED_ICE))
                    && level.getBlockState(q.below()).isAir()
                    && level.getBlockState(q.below(2)).isAir()
                    && level.getBlockState(q.below(3)).isAir()
                    && level.getBlockState(q.below(4)).isAir()
                    && !level.getBlockState(q.below(5)).is(Blocks.WATER);
            // Besides air above the vent, it needs at least 24 sinter blocks in the 29×9×29 box
            // that count scans for r=14.
            case "valley" -> q -> level.getBlockState(q).is(ModDepths.STEAM_VENT.get())
                    && level.getBlockState(q.above()).isAir()
                    && count(level, q, 14, ModR10Snow.SINTER.get()) >= 24;
            // A log lying on a horizontal axis, resting on a block with a sturdy top face, within
            // 3 blocks of sea level.
            case "driftwood" -> q -> {
                BlockState s = level.getBlockState(q);
                return s.is(BlockTags.LOGS) && s.hasProperty(net.minecraft.world.level.block.RotatedPillarBlock.AXIS)
                        && s.getValue(net.minecraft.world.level.block.RotatedPillarBlock.AXIS)
                                != Direction.Axis.Y
                        && level.getBlockState(q.below()).isFaceSturdy(level, q.below(), Direction.UP)
                        && Math.abs(q.getY() - level.getSeaLevel()) <= 3;
            };
            // Two snow blocks stacked under a snow layer, in a column whose SnowGen zone is DRIFT.
            case "drift" -> q -> level.getBlockState(q).is(Blocks.SNOW_BLOCK)
                    && level.getBlockState(q.below()).is(Blocks.SNOW_BLOCK)
                    && level.getBlockState(q.above()).is(Blocks.SNOW)
                    && SnowGen.zone(seed, q.getX(), q.getZ()).zone() == SnowGen.Zone.DRIFT;
            // Needs at least 10 cobblestone, gravel or andesite blocks in the 7×9×7 box, which
            // includes q itself, and the FELL zone.
            case "fell" -> q -> {
                BlockState s = level.getBlockState(q);
                return (s.is(Blocks.COBBLESTONE) || s.is(Blocks.ANDESITE) || s.is(Blocks.GRAVEL)
                        || s.is(Blocks.TUFF))
                        && level.getBlockState(q.above()).isAir()
                        && SnowGen.zone(seed, q.getX(), q.getZ()).zone() == SnowGen.Zone.FELL
                        && count(level, q, 3, Blocks.COBBLESTONE) + count(level, q, 3, Blocks.GRAVEL)
                                        + count(level, q, 3, Blocks.ANDESITE) >= 10;
            };
            default -> null;
        };
        if (match == null) {
            source.sendFailure(Component.literal("unknown kind " + kinds));
            return 0;
        }
        BlockPos best = null;
        double bestD = Double.MAX_VALUE;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // Covers ±112 blocks (225×225 columns) and skips unloaded chunks, so searching never
        // generates terrain.
        for (int dx = -7 * 16; dx <= 7 * 16; dx++) {
            for (int dz = -7 * 16; dz <= 7 * 16; dz++) {
                int x = from.getX() + dx;
                int z = from.getZ() + dz;
                if (!level.hasChunk(x >> 4, z >> 4)) {
                    continue;
                }
                // Uses squared distance. Columns no closer than the current best are skipped, so
                // the final result is the nearest column with a match.
                double d = dx * dx + dz * dz;
                if (d >= bestD) {
                    continue;
                }
                int floor = level.getHeight(Heightmap.Types.OCEAN_FLOOR, x, z) - 1;
                int top = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
                // From six below the solid ground to one above the top block; the first match from
                // the bottom wins and ends the column.
                for (int y = floor - 6; y <= top + 1; y++) {
                    if (match.test(p.set(x, y, z))) {
                        // p is reused for every test, so the match must be copied.
                        best = p.immutable();
                        bestD = d;
                        break;
                    }
                }
            }
        }
        if (best == null) {
            PrimitiveCraft.LOGGER.info("snow spot: no {} near {}", kinds, from.toShortString());
            source.sendFailure(Component.literal("no " + kinds + " near " + from.toShortString()));
            return 0;
        }
        // The camera stands in free air with a clear sight line to the feature's center; wider
        // features are viewed from further out.
        int gap = switch (kinds) {
            case "valley" -> 30;
            case "graveyard", "arch", "lake", "oasis" -> 22;
            case "drift", "fell" -> 18;
            default -> 11;
        };
        Vec3 target = Vec3.atCenterOf(best);
        Vec3 eye = null;
        // Tries up to 16 bearings 22.5° apart, starting at 200°. For example, at gap 22 the first
        // spot is about 7.5 west and 20.7 south of the target.
        for (int attempt = 0; attempt < 16 && eye == null; attempt++) {
            double ang = Math.toRadians(200 + attempt * 22.5);
            double ex = target.x + Math.sin(ang) * gap;
            double ez = target.z - Math.cos(ang) * gap;
            int ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING,
                    Mth.floor(ex), Mth.floor(ez));
            // Raised about a third of the gap above the target, so the view looks down at an angle.
            Vec3 at = new Vec3(ex, Math.max(ground + 2.0, target.y + gap * 0.35), ez);
            BlockPos cell = BlockPos.containing(at);
            // The camera cell must be air and the block below must be non-colliding. A ray then
            // runs to the center against block outlines, ignoring fluids. The spot is accepted if
            // nothing is hit or if the hit lies within 3.5 blocks of the center.
            if (level.getBlockState(cell).isAir()
                    && (level.getBlockState(cell.below()).getCollisionShape(level, cell.below()).isEmpty()
                            || level.getBlockState(cell.below()).isAir() || cell.getY() - 1 <= ground)) {
                HitResult hit = level.clip(new net.minecraft.world.level.ClipContext(at, target,
                        net.minecraft.world.level.ClipContext.Block.OUTLINE,
                        net.minecraft.world.level.ClipContext.Fluid.NONE,
                        net.minecraft.world.phys.shapes.CollisionContext.empty()));
                if (hit.getType() == HitResult.Type.MISS || hit.getLocation().distanceTo(target) < 3.5) {
                    eye = at;
                }
            }
        }
        if (eye == null) {
            // If no bearing works, the camera goes up and toward −x and −z by 0.6 of the gap on
            // each axis, e.g. 6.6 blocks each for gap 11.
            eye = target.add(-gap * 0.6, gap * 0.6, -gap * 0.6);
        }
        double hx = target.x - eye.x;
        double hz = target.z - eye.z;
        // Yaw 0 faces +z, hence the −90 shift: a target straight toward +z gives atan2 = 90 and
        // yaw 0. Pitch is positive when looking down, e.g. a drop of 7.7 over 22 horizontal blocks
        // gives about 19.
        float yaw = (float) (Mth.atan2(hz, hx) * Mth.RAD_TO_DEG) - 90;
        float pitch = (float) -(Mth.atan2(target.y - eye.y, Math.sqrt(hx * hx + hz * hz)) * Mth.RAD_TO_DEG);
        // teleportTo takes the feet position, so the eye ends up at the camera point.
        player.teleportTo(level, eye.x, eye.y - player.getEyeHeight(), eye.z, Set.of(), yaw, pitch, true);
        // Sets the head to the same yaw as the body so the view faces the feature.
        player.setYHeadRot(yaw);
        String line = String.format("snow spot %s at %s, camera %.1f %.1f %.1f yaw %.0f pitch %.0f",
                kinds, best.toShortString(), eye.x, eye.y, eye.z, yaw, pitch);
        PrimitiveCraft.LOGGER.info(line);
        source.sendSuccess(() -> Component.literal(line), false);
        return 1;
    }

    /**
     * Places one feature on snowy ground in a loaded chunk 36 to 110 blocks from the player, trying up
     * to 40 spots.
     **/
    private static int place(CommandSourceStack source, String what)
            throws CommandSyntaxException {
        ServerLevel level = source.getLevel();
        BlockPos from = source.getPlayerOrException().blockPosition();
        // Seeded from position and name, so repeating the same call at the same block retries the
        // same spots.
        RandomSource random = RandomSource.create(from.asLong() ^ what.hashCode());
        for (int tries = 0; tries < 40; tries++) {
            double ang = random.nextDouble() * Math.PI * 2;
            // The distance is 36 plus 0..74, so 36 to 110 blocks.
            int r = 36 + random.nextInt(75);
            int x = from.getX() + (int) (Math.cos(ang) * r);
            int z = from.getZ() + (int) (Math.sin(ang) * r);
            if (!level.hasChunk(x >> 4, z >> 4)) {
                continue;
            }
            // OCEAN_FLOOR gives the first free y above solid ground, which is where placement
            // starts and where the biome is read.
            int y = level.getHeight(Heightmap.Types.OCEAN_FLOOR, x, z);
            Holder<Biome> b = level.getBiome(new BlockPos(x, y, z));
            if (!snowfield(b) && !b.is(Biomes.SNOWY_SLOPES)) {
                continue;
            }
            BlockPos at = new BlockPos(x, y, z);
            // Each feature method reports whether it placed anything. An unknown name is false on
            // every try, so all 40 fail and "no spot" is reported.
            boolean ok = switch (what) {
                case "graveyard" -> SnowGraveyardFeature.graveyard(level, random, at, 4 + random.nextInt(3));
                case "valley" -> SnowOasisFeature.oasis(level, random, at,
                        new SnowGen.Config("valley", 16, 18, Optional.empty()));
                case "arch" -> SnowIceArchFeature.arch(level, random, at, 12 + random.nextInt(5));
                case "carcass" -> SnowCarcassFeature.carcass(level, random, at,
                        FrozenCarcassFeature.Kind.MAMMOTH);
                default -> false;
            };
            if (ok) {
                // The try number is shown counting from 1.
                String line = String.format("snow place %s at %s (try %d)", what, at.toShortString(), tries + 1);
                PrimitiveCraft.LOGGER.info(line);
                source.sendSuccess(() -> Component.literal(line), false);
                return 1;
            }
        }
        PrimitiveCraft.LOGGER.info("snow place {}: no spot near {}", what, from.toShortString());
        source.sendFailure(Component.literal("no spot for " + what));
        return 0;
    }

    /** Counts the mobs around the player by type, and how many of them are animals. */
    private static int mobs(CommandSourceStack source, String label)
            throws CommandSyntaxException {
        ServerLevel level = source.getLevel();
        BlockPos at = source.getPlayerOrException().blockPosition();
        Map<String, Integer> types = new java.util.TreeMap<>();
        // The player's block box inflated by 80 horizontally and 48 vertically, so 161×97×161
        // blocks.
        List<Mob> found = level.getEntitiesOfClass(Mob.class, new AABB(at).inflate(80, 48, 80));
        for (Mob m : found) {
            // Only the path is kept, so types with the same path in different namespaces share one
            // count. The TreeMap prints them alphabetically.
            types.merge(BuiltInRegistries.ENTITY_TYPE.getKey(m.getType()).getPath(), 1, Integer::sum);
        }
        long animals = found.stream().filter(m -> m instanceof Animal).count();
        String line = String.format("snow mobs %s at %s: %d within 80, %d of them animals %s",
                label, at.toShortString(), found.size(), animals, types);
        PrimitiveCraft.LOGGER.info(line);
        source.sendSuccess(() -> Component.literal(line), false);
        return 1;
    }

    /**
     * Scans a (2r+1)×9×(2r+1) box that includes the center, e.g. r=3 gives 441 blocks.
     */
    private static int count(ServerLevel level, BlockPos at, int r, net.minecraft.world.level.block.Block block) {
        int n = 0;
        for (BlockPos q : BlockPos.betweenClosed(at.offset(-r, -4, -r), at.offset(r, 4, r))) {
            n += level.getBlockState(q).is(block) ? 1 : 0;
        }
        return n;
    }

    /**
     * Checks the four horizontal neighbours only, so the result is 0 to 4.
     */
    private static int around(ServerLevel level, BlockPos at, net.minecraft.world.level.block.Block block) {
        int n = 0;
        for (Direction d : Direction.Plane.HORIZONTAL) {
            n += level.getBlockState(at.relative(d)).is(block) ? 1 : 0;
        }
        return n;
    }

    private SnowCaptureCommand() {
    }
}
