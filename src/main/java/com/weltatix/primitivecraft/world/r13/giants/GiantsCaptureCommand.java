/*
 * Registers a gamemaster-only command tree whose four handlers inspect the giant-tree groves in
 * the current level, and sends every result through log, which writes the full line to the server
 * log and a shortened copy to chat. The spot handler scans loaded chunks for a trunk base and
 * teleports the player to a free camera cell aimed at it. The share handler builds a second biome
 * source with the grove rules removed and samples both on one grid with the level's climate
 * sampler. The bench handler flips the shared static ModR13Giants.benchOff flag between runs and
 * always clears it in a finally block.
 */
package com.weltatix.primitivecraft.world.r13.giants;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.world.IceAgeBiomeSource;
import com.weltatix.primitivecraft.world.r10.core.WoodSet;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.QuartPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MultiNoiseBiomeSourceParameterList;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Debug commands for the giant trees
 * ({@code /primitivecraft giants spot|share|bench|mobs}): {@code spot}
 * puts the camera on the nearest trunk of a kind, {@code share} measures
 * how much land the groves take with the real climate sampler,
 * {@code bench} times chunk generation with the giants on and off, and
 * {@code mobs} counts the mobs around the player.
 */
public final class GiantsCaptureCommand {

    /**
     * Key of one of the two grove biomes; grove() and the bench area test treat a column as grove
     * when it resolves to this key or to SEQUOIA.
     */
    static final ResourceKey<Biome> COAL = ResourceKey.create(Registries.BIOME,
            PrimitiveCraft.id("coal_age_grove"));
    static final ResourceKey<Biome> SEQUOIA = ResourceKey.create(Registries.BIOME,
            PrimitiveCraft.id("sequoia_grove"));

    /** Vanilla overworld weirdness slice edges. */
    static final float[] WEIRD = {-1.0f, -0.9333f, -0.7667f, -0.5667f,
            -0.4f, -0.2667f, -0.05f, 0.05f, 0.2667f, 0.4f, 0.5667f, 0.7667f,
            0.9333f, 1.0f};
    /** Vanilla overworld erosion slice edges. */
    static final float[] EROSION = {-1.0f, -0.78f, -0.375f, -0.2225f,
            0.05f, 0.45f, 0.55f, 1.0f};

    /**
     * The permission check on the root literal covers every subcommand, and Brigadier rejects
     * arguments outside the declared ranges (radius 256 to 20000, step 16 to 1024, chunks 2 to 12)
     * before any handler runs.
     */
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("primitivecraft")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("giants")
                        .then(Commands.literal("spot")
                                .then(Commands.argument("kind", StringArgumentType.word())
                                        .then(Commands.argument("mode", StringArgumentType.word())
                                                .executes(c -> spot(c.getSource(),
                                                        StringArgumentType.getString(c, "kind"),
                                                        StringArgumentType.getString(c, "mode"))))))
                        .then(Commands.literal("share")
                                .then(Commands.argument("radius", IntegerArgumentType.integer(256, 20000))
                                        .then(Commands.argument("step", IntegerArgumentType.integer(16, 1024))
                                                .executes(c -> share(c.getSource(),
                                                        IntegerArgumentType.getInteger(c, "radius"),
                                                        IntegerArgumentType.getInteger(c, "step"))))))
                        .then(Commands.literal("bench")
                                .then(Commands.argument("chunks", IntegerArgumentType.integer(2, 12))
                                        .executes(c -> bench(c.getSource(),
                                                IntegerArgumentType.getInteger(c, "chunks")))))
                        .then(Commands.literal("mobs")
                                .then(Commands.argument("label", StringArgumentType.word())
                                        .executes(c -> mobs(c.getSource(),
                                                StringArgumentType.getString(c, "label")))))));
    }

    /**
     * The server log always receives the whole line, but chat shows at most its first 200
     * characters, so the long share and bench reports can only be read in full from the log.
     */
    private static void log(CommandSourceStack source, String line) {
        PrimitiveCraft.LOGGER.info(line);
        source.sendSuccess(() -> Component.literal(line.substring(0, Math.min(200, line.length()))), false);
    }

    /** Moves the player so the camera looks at the nearest trunk of the
     *  given kind; the mode ("base", "crown", "far") picks the view. */
    private static int spot(CommandSourceStack source, String kind, String mode)
            throws CommandSyntaxException {
        // Throws CommandSyntaxException when the command runs from a source that is not a player,
        // such as the server console.
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();
        // A null result means the kind name is not known to GiantShapes, so the handler reports
        // failure before touching any block.
        WoodSet set = GiantShapes.set(kind);
        if (set == null) {
            source.sendFailure(Component.literal("unknown kind " + kind));
            return 0;
        }
        Block log = set.log.get();

        // Minimum log run above the base for a trunk to count.
        int tall = switch (kind) {
            // Tall kinds need the same log block 30 above the base; a kind missing from this
            // switch still passes the null check and uses 5.
            case "sequoia", "redwood", "lepidodendron", "cordaites" -> 30;
            case "sigillaria" -> 18;
            case "calamites" -> 10;
            default -> 5;
        };

        // Nearest trunk base within 112 blocks horizontally and 24
        // vertically, in loaded chunks only.
        BlockPos from = player.blockPosition();
        BlockPos best = null;
        double bestD = Double.MAX_VALUE;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // Scans a 225 by 225 column square around the player; d is the squared horizontal
        // distance, at most 2·112² = 25088, so the int product cannot overflow.
        for (int dx = -112; dx <= 112; dx++) {
            for (int dz = -112; dz <= 112; dz++) {
                int x = from.getX() + dx;
                int z = from.getZ() + dz;
                double d = dx * dx + dz * dz;
                // Columns no nearer than the current best are skipped, and columns in unloaded
                // chunks are skipped so the scan does not load or generate terrain.
                if (d >= bestD || !level.hasChunk(x >> 4, z >> 4)) continue;
                for (int y = from.getY() - 24; y <= from.getY() + 24; y++) {
                    // A base is a block of the kind's log with no log of any type directly below
                    // it and the same log again exactly tall blocks up; for sigillaria a base at y
                    // 64 needs a log at y 82, and the blocks in between are not checked.
                    if (!level.getBlockState(p.set(x, y, z)).is(log)
                            || level.getBlockState(p.set(x, y - 1, z)).is(BlockTags.LOGS)
                            || !level.getBlockState(p.set(x, y + tall, z)).is(log)) continue;
                    best = new BlockPos(x, y, z);
                    bestD = d;
                    // Stops at the lowest matching base in this column, since the y loop runs
                    // upward.
                    break;
                }
            }
        }
        if (best == null) {
            PrimitiveCraft.LOGGER.info("giants spot: no {} near {}", kind, from.toShortString());
            source.sendFailure(Component.literal("no " + kind));
            return 0;
        }
        // Trunk height, capped at 110.
        int height = 0;
        // Counts consecutive log blocks upward from the base, so a gap ends the count; a trunk of
        // 140 logs is reported as 110.
        while (height < 110 && level.getBlockState(p.set(best.getX(), best.getY() + height, best.getZ())).is(log)) {
            height++;
        }
        Vec3 base = Vec3.atBottomCenterOf(best);
        // Camera distance from the trunk axis: for an 80-block trunk "far" gives max(40, 60) = 60
        // and "crown" gives max(18, 28) = 28, while "base" and any unrecognised mode use 10 for
        // the two wide kinds and 7 otherwise.
        double dist = switch (mode) {
            case "far" -> Math.max(40.0, height * 0.75);
            case "crown" -> Math.max(18.0, height * 0.35);
            default -> {
                boolean wide = kind.equals("sequoia") || kind.equals("redwood");
                yield wide ? 10.0 : 7.0;
            }
        };
        // Aim point on the trunk axis: 0.6 of the height for "base", 0.85 for "crown", and 0.5 for
        // "far" or any other mode.
        Vec3 target = mode.equals("base") ? base.add(0, height * 0.6, 0)
                : base.add(0, height * (mode.equals("crown") ? 0.85 : 0.5), 0);
        // Walk around the trunk in 15° steps until the camera cell is free.
        Vec3 eye = null;
        for (int i = 0; i < 24 && eye == null; i++) {
            // Tries 24 angles starting at 200 degrees in 15 degree steps, one full turn, stopping
            // at the first free position.
            double a = Math.toRadians(200 + i * 15);
            double ex = base.x + Math.sin(a) * dist;
            double ez = base.z - Math.cos(a) * dist;
            // Ground height ignores leaves, so "base" and "far" cameras sit above the soil rather
            // than on the canopy.
            int ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    Mth.floor(ex), Mth.floor(ez));
            double ey = switch (mode) {
                case "far" -> ground + 10;
                case "crown" -> best.getY() + height * 0.8;
                default -> ground + 1.7;
            };
            BlockPos cell = BlockPos.containing(ex, ey, ez);
            // Both the eye cell and the cell above it must be air for the position to be used.
            if (level.getBlockState(cell).isAir() && level.getBlockState(cell.above()).isAir()) {
                eye = new Vec3(ex, ey, ez);
            }
        }
        // When all 24 positions are blocked, the camera goes to a diagonal offset 2 blocks above
        // the base without any free-space check.
        if (eye == null) eye = base.add(-dist * 0.7, 2, -dist * 0.7);
        double hx = target.x - eye.x, hz = target.z - eye.z;
        // Converts the horizontal direction to yaw, where 0 faces +z: a target straight toward +z
        // gives atan2(1, 0) = 90 degrees, minus 90, so yaw 0.
        float yaw = (float) (Mth.atan2(hz, hx) * (180f / (float) Math.PI)) - 90f;
        // Pitch is negated so that a target above the eye gives a negative pitch, which tilts the
        // view upward.
        float pitch = (float) -(Mth.atan2(target.y - eye.y, Math.sqrt(hx * hx + hz * hz)) * (180f / (float) Math.PI));
        // The empty relative set makes the position absolute, and subtracting the eye height puts
        // the player's eyes exactly at eye.y.
        player.teleportTo(level, eye.x, eye.y - player.getEyeHeight(), eye.z, Set.of(), yaw, pitch, true);
        player.setYHeadRot(yaw);
        log(source, String.format(
                "giants spot %s %s: trunk at %s, %d high; camera %.1f %.1f %.1f yaw %.0f pitch %.0f",
                kind, mode, best.toShortString(), height, eye.x, eye.y, eye.z, yaw, pitch));
        return 1;
    }

    /** The generator's ocean-floor height at a column. */
    private static int baseHeight(ServerLevel level, int x, int z) {
        // Asks the chunk generator for the height, so it works for columns whose chunks have never
        // been generated.
        var cache = level.getChunkSource();
        return cache.getGenerator().getBaseHeight(x, z,
                Heightmap.Types.OCEAN_FLOOR_WG, level, cache.randomState());
    }

    private static boolean grove(ResourceKey<Biome> k) {
        return k.equals(COAL) || k.equals(SEQUOIA);
    }

    private static boolean water(net.minecraft.core.Holder<Biome> b) {
        return b.is(BiomeTags.IS_OCEAN) || b.is(BiomeTags.IS_RIVER) || b.is(BiomeTags.IS_DEEP_OCEAN);
    }

    /**
     * Falls back to "?" when the holder has no registry key.
     */
    private static String name(net.minecraft.core.Holder<Biome> b) {
        return b.unwrapKey().map(GiantsCaptureCommand::name).orElse("?");
    }

    /**
     * Vanilla biomes keep their bare path; any other namespace is shown as "pc:" plus the path.
     */
    private static String name(ResourceKey<Biome> k) {
        Identifier id = k.identifier();
        return id.getNamespace().equals("minecraft") ? id.getPath() : "pc:" + id.getPath();
    }

    /**
     * Returns the first slice whose upper edge exceeds v; with WEIRD, v = 0.0 first falls below
     * edge 7 (0.05) and gets slice 6. Values at or above the last edge get the last slice, so
     * WEIRD yields 0 to 12 and EROSION 0 to 6.
     */
    private static int slice(float[] edges, float v) {
        for (int i = 0; i < edges.length - 1; i++) {
            if (v < edges[i + 1]) return i;
        }
        return edges.length - 2;
    }

    /**
     * Samples the surface biome on a grid around the player, once with the
     * current biome source and once with the grove rules removed, and
     * reports each biome's share of land before and after. For the land
     * before, vanilla forest, jungle and swamp draws are also counted by
     * weirdness and erosion slice.
     */
    private static int share(CommandSourceStack source, int radius, int step)
            throws CommandSyntaxException {
        ServerLevel level = source.getLevel();
        BlockPos from = source.getPlayerOrException().blockPosition();
        var now = level.getChunkSource().getGenerator().getBiomeSource();
        // Only this biome source exposes the rule and layer lists needed to rebuild a grove-free
        // copy.
        if (!(now instanceof IceAgeBiomeSource ice)) {
            source.sendFailure(Component.literal("not an Ice Age world"));
            return 0;
        }
        // The "before" world is the same source with every grove rule
        // removed.
        var without = ice.rules().stream().filter(r -> !grove(r.to())).toList();
        var before = new IceAgeBiomeSource(
                level.registryAccess().lookupOrThrow(Registries.BIOME), without, ice.layers());
        // The vanilla overworld parameter list, used only to look up what vanilla would place at a
        // climate point.
        var vanilla = MultiNoiseBiomeSourceParameterList.knownPresets()
                .get(MultiNoiseBiomeSourceParameterList.Preset.OVERWORLD);
        net.minecraft.world.level.biome.Climate.Sampler sampler =
                level.getChunkSource().randomState().sampler();

        // Each biome name maps to two counters: [0] counts land samples with the current source,
        // [1] counts them with the grove-free source.
        Map<String, int[]> counts = new TreeMap<>();
        Map<String, Integer> slots = new TreeMap<>();
        int land = 0, landBefore = 0;
        long t0 = System.nanoTime();
        // The grid holds (2·radius/step + 1)² columns; radius 1024 with step 64 gives 33 × 33 =
        // 1089 samples.
        for (int x = from.getX() - radius; x <= from.getX() + radius; x += step) {
            for (int z = from.getZ() - radius; z <= from.getZ() + radius; z += step) {
                int h = baseHeight(level, x, z);
                int qx = QuartPos.fromBlock(x);
                // Biomes are sampled in 4-block quart cells, one block above the generator's
                // surface height.
                int qy = QuartPos.fromBlock(h + 1); // just above the surface
                int qz = QuartPos.fromBlock(z);
                var a = now.getNoiseBiome(qx, qy, qz, sampler);
                var b = before.getNoiseBiome(qx, qy, qz, sampler);
                // Land is counted separately for each source, so the before and after percentages
                // use different denominators.
                if (!water(a)) {
                    land++;
                    counts.computeIfAbsent(name(a), k -> new int[2])[0]++;
                }
                if (!water(b)) {
                    landBefore++;
                    counts.computeIfAbsent(name(b), k -> new int[2])[1]++;
                    // What vanilla would place here, by weirdness and
                    // erosion slice.
                    var tp = sampler.sample(qx, qy, qz);
                    ResourceKey<Biome> v = vanilla.findValue(tp);
                    String vn = name(v);
                    // Picks vanilla biomes by substring of their short name, which covers every
                    // vanilla name containing forest, jungle or swamp.
                    if (vn.contains("forest") || vn.contains("jungle") || vn.contains("swamp")) {
                        int w = slice(WEIRD, net.minecraft.world.level.biome.Climate
                                .unquantizeCoord(tp.weirdness()));
                        int e = slice(EROSION, net.minecraft.world.level.biome.Climate
                                .unquantizeCoord(tp.erosion()));
                        slots.merge(vn + " w" + w + " e" + e, 1, Integer::sum);
                    }
                }
            }
        }
        StringBuilder sb = new StringBuilder();
        // Final copies of the counters so the formatting lambdas below can read them.
        final int fl = land, fb = landBefore;
        // Orders biomes by combined count, keeps the top 40, and prints before then after as
        // percentages of each land count; Math.max(1, …) avoids dividing by zero when no land was
        // sampled.
        counts.entrySet().stream()
                .sorted((p, q) -> Integer.compare(q.getValue()[0] + q.getValue()[1],
                        p.getValue()[0] + p.getValue()[1]))
                .limit(40)
                .forEach(e -> sb.append(String.format(" %s %.2f%%->%.2f%%;",
                        e.getKey(), 100.0 * e.getValue()[1] / Math.max(1, fb),
                        100.0 * e.getValue()[0] / Math.max(1, fl))));
        StringBuilder ss = new StringBuilder();
        // Keeps the 60 most frequent biome and slice combinations, each as a share of the land
        // before the groves.
        slots.entrySet().stream()
                .sorted((p, q) -> Integer.compare(q.getValue(), p.getValue()))
                .limit(60)
                .forEach(e -> ss.append(String.format(" %s %.2f%%;",
                        e.getKey(), 100.0 * e.getValue() / Math.max(1, fb))));
        log(source, String.format(
                "giants share r%d step %d at %s (%.0f s): land samples %d; before->after:%s | SLOTS (vanilla biome, weirdness slice 0-12, erosion 0-6, share of land before):%s",
                radius, step, from.toShortString(), (System.nanoTime() - t0) / 1e9, land, sb, ss));
        return 1;
    }

    /**
     * Finds five separate grove areas, generates an n×n block of chunks in
     * each with the giant trees alternately on and off, and reports the
     * time per chunk along with the feature's own per-call timings.
     */
    private static int bench(CommandSourceStack source, int n) throws CommandSyntaxException {
        ServerLevel level = source.getLevel();
        BlockPos from = source.getPlayerOrException().blockPosition();
        var biomes = level.getChunkSource().getGenerator().getBiomeSource();
        net.minecraft.world.level.biome.Climate.Sampler sampler =
                level.getChunkSource().randomState().sampler();
        List<int[]> areas = new ArrayList<>(); // block x/z of each area's centre
        // The fixed seed makes the candidate sequence, and so the chosen areas, the same for the
        // same player position and world.
        RandomSource random = RandomSource.create(91);
        for (int tries = 0; tries < 20000 && areas.size() < 5; tries++) {
            double ang = random.nextDouble() * Math.PI * 2;
            // Candidates lie 1500 to 11499 blocks from the player in a random direction.
            int r = 1500 + random.nextInt(10000);
            int x = from.getX() + (int) (Math.cos(ang) * r);
            int z = from.getZ() + (int) (Math.sin(ang) * r);
            boolean apart = true;
            // A candidate must be more than 500 blocks, by Manhattan distance, from every area
            // already accepted.
            for (int[] a : areas) apart &= Math.abs(a[0] - x) + Math.abs(a[1] - z) > 500;
            if (!apart) continue;
            // At least three of five sample columns must be grove.
            int ok = 0;
            for (int i = 0; i < 5; i++) {
                // Five columns spread over the area: x at −8n or +8n, z at −8n, 0 or +8n; with n =
                // 4, sample 0 is at (−32, −32) and sample 4 at (−32, +32).
                int sx = x + (i % 2) * n * 16 - n * 8;
                int sz = z + (i / 2) * n * 8 - n * 8;
                int h = baseHeight(level, sx, sz);
                var b = biomes.getNoiseBiome(QuartPos.fromBlock(sx), QuartPos.fromBlock(h + 1),
                        QuartPos.fromBlock(sz), sampler);
                ok += (b.is(COAL) || b.is(SEQUOIA)) ? 1 : 0;
            }
            // An area is accepted when at least three of the five columns resolve to a grove
            // biome.
            if (ok >= 3) areas.add(new int[]{x, z});
        }
        if (areas.size() < 5) {
            log(source, "giants bench: found only " + areas.size() + " grove areas");
            return 0;
        }
        // Runs alternate on and off over the five areas, one area per run.
        boolean[] on = {true, false, true, false, true};
        // Runs 1 to 4 contain two off and two on runs, so adding ms / 2 per run leaves each slot
        // holding its two-run mean.
        double[] sum = new double[2]; // [off, on] averages; run 0 is left out
        StringBuilder sb = new StringBuilder();
        String times = "";
        try {
            for (int run = 0; run < on.length; run++) {
                // Set before any chunk of this run is requested, since the flag is read while
                // those chunks generate.
                ModR13Giants.benchOff = !on[run];
                // Called with true at the start of every run; the call with false after the last
                // run supplies the timing text in the report.
                GiantTreeFeature.times(true);
                // Chunk coordinates of the area's corner, so the n by n block is roughly centred
                // on the area.
                int cx0 = (areas.get(run)[0] >> 4) - n / 2;
                int cz0 = (areas.get(run)[1] >> 4) - n / 2;
                long t0 = System.nanoTime();
                for (int i = 0; i < n; i++) {
                    for (int j = 0; j < n; j++) level.getChunk(cx0 + i, cz0 + j);
                }
                // Wall-clock milliseconds per chunk for this run; the total covers everything the
                // level does to return each chunk.
                double ms = (System.nanoTime() - t0) / 1e6 / (n * n);
                if (run > 0) sum[on[run] ? 1 : 0] += ms / 2;
                sb.append(String.format(" run%d %s %.1f;",
                        run, on[run] ? "ON" : "off", ms));
                if (run == on.length - 1) times = GiantTreeFeature.times(false);
            }
        } finally {
            // Clears the flag even when chunk loading throws, so later generation is not left with
            // the giants disabled.
            ModR13Giants.benchOff = false;
        }
        // The percentage compares the on mean with the off mean, with Math.max(0.001, …) guarding
        // a zero off mean.
        log(source, String.format(
                "giants bench %dx%d chunks (ms/chunk):%s average off %.1f, on %.1f (%+.1f%%); per feature call (last ON run):%s",
                n, n, sb, sum[0], sum[1], 100.0 * (sum[1] - sum[0]) / Math.max(0.001, sum[0]), times));
        return 1;
    }

    /** Counts the mobs around the player by type. */
    private static int mobs(CommandSourceStack source, String label) throws CommandSyntaxException {
        ServerLevel level = source.getLevel();
        BlockPos at = source.getPlayerOrException().blockPosition();
        Map<String, Integer> types = new TreeMap<>();
        // The box spans the player's block plus 64 blocks horizontally and 48 vertically on every
        // side.
        var found = level.getEntitiesOfClass(Mob.class,
                new net.minecraft.world.phys.AABB(at).inflate(64, 48, 64));
        for (Mob m : found) {
            // Counts by registry path only, so a mod mob and a vanilla mob sharing a path share
            // one counter.
            types.merge(BuiltInRegistries.ENTITY_TYPE.getKey(m.getType()).getPath(), 1, Integer::sum);
        }
        log(source, String.format("giants mobs %s at %s (%s): %d within 64 %s",
                label, at.toShortString(),
                level.getBiome(at).unwrapKey().map(GiantsCaptureCommand::name).orElse("?"),
                found.size(), types));
        return 1;
    }

    /**
     * Private constructor; the class only holds static command handlers.
     */
    private GiantsCaptureCommand() {
    }
}
