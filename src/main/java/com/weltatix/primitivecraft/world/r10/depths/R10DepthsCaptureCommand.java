/*
 * Records cave focal positions and natural spawn counts during a capture run, and serves a
 * gamemaster-only command tree that reads them back. Worldgen calls record and the
 * FinalizeSpawnEvent handler feeds onSpawn, both writing into the shared concurrent maps. spot
 * either scans the nearby cave for the two probed kinds or takes the nearest loaded recorded sight
 * and searches around it for a camera spot, returning a View that teleports and turns the player.
 * bench reads the coat feature's counters, times real tree placements in the world and logs the
 * maps.
 */
package com.weltatix.primitivecraft.world.r10.depths;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.jspecify.annotations.Nullable;

/// Capture tooling for the depths pass, registering `/primitivecraft r10depths ...`.
///
/// During a capture run (`-Dprimitivecraft.captureRun=true`) worldgen records focal
/// spots by kind. `spot` teleports the player to the nearest recorded sight of a kind,
/// stepped back so the spot fits the frame and turned to look at it; `chamber` and
/// `gallery` instead probe the cave geometry around the player. `dripstone` teleports
/// to the nearest dripstone caves. `bench` logs the coat feature's average cost per
/// chunk, times growing 24 mega jungle trees, and logs the recorded sights and the
/// natural spawn tallies. Sights are kept in memory for this session only.
public final class R10DepthsCaptureCommand {
    // kind -> positions recorded this session.
    static final Map<String, Queue<BlockPos>> SIGHTS = new ConcurrentHashMap<>();
    /**
     * Read once when the class initialises; Boolean.getBoolean is true only when the property's
     * value equals "true", ignoring case, so otherwise record does nothing and SIGHTS stays empty.
     */
    static final boolean RECORD = Boolean.getBoolean("primitivecraft.captureRun");

    static void record(String kind, BlockPos pos) {
        // The concurrent map and queue let several threads record at once, and immutable() means a
        // mutable cursor the caller keeps moving cannot alter the stored position; duplicates are
        // kept.
        if (RECORD) SIGHTS.computeIfAbsent(kind, k -> new ConcurrentLinkedQueue<>()).add(pos.immutable());
    }

    /// Natural spawns tallied per cave biome this session (biome path -> entity type
    /// -> count), logged by `bench`.
    static final Map<String, Map<String, Integer>> SPAWNS = new ConcurrentHashMap<>();

    /**
     * Counts only NATURAL spawns, keyed by the biome's path and the full entity type id, so the
     * biome filter ignores namespace; merge with Integer::sum starts a type at 1 and adds 1 per
     * spawn.
     */
    public static void onSpawn(net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent event) {
        if (event.getSpawnType() != net.minecraft.world.entity.EntitySpawnReason.NATURAL) return;
        net.minecraft.core.BlockPos p = net.minecraft.core.BlockPos.containing(event.getX(), event.getY(), event.getZ());
        String biome = event.getLevel().getBiome(p).unwrapKey()
                .map(k -> k.identifier().getPath()).orElse("?");
        if (!java.util.Set.of("ancestral_depths", "dripstone_caves", "den_warrens", "root_hollows").contains(biome)) return;
        String type = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(event.getEntity().getType()).toString();
        SPAWNS.computeIfAbsent(biome, b -> new ConcurrentHashMap<>()).merge(type, 1, Integer::sum);
    }

    // Horizontal radius of the chamber scan around the player.
    private static final int REACH = 64;

    /**
     * The whole tree needs gamemaster permission; spot's distance is optional, defaults to 10 and
     * must lie in 3..40, and kind is a single word.
     */
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("primitivecraft")
            .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
            .then(Commands.literal("r10depths")
                .then(Commands.literal("spot")
                    .then(Commands.argument("kind", StringArgumentType.word())
                        .executes(ctx -> spot(ctx.getSource(), StringArgumentType.getString(ctx, "kind"), 10))
                        .then(Commands.argument("distance", IntegerArgumentType.integer(3, 40))
                            .executes(ctx -> spot(ctx.getSource(), StringArgumentType.getString(ctx, "kind"),
                                IntegerArgumentType.getInteger(ctx, "distance"))))))
                .then(Commands.literal("dripstone")
                    .executes(ctx -> dripstone(ctx.getSource())))
                .then(Commands.literal("bench")
                    .executes(ctx -> bench(ctx.getSource())))));
    }

    private static boolean air(ServerLevel level, BlockPos p) {
        return level.getBlockState(p).isAir();
    }

    private static TagKey<Biome> tag(String id) {
        return TagKey.create(Registries.BIOME, Identifier.parse(id));
    }

    /// Frame a kind: `chamber` and `gallery` probe the cave geometry around the
    /// player by biome; any other kind uses the nearest recorded sight.
    private static int spot(CommandSourceStack source, String kind, int distance) throws CommandSyntaxException {
        // Throws when the source is not a player, so the console cannot run spot.
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();
        var from = player.blockPosition();
        View chosen = switch (kind) {
            // chamber scans the fixed band Y -40 down to -60, while gallery scans relative to the
            // player: at Y 10 the band runs from 34 down to -20.
            case "chamber" -> chamber(level, from, -40, -60, b -> b.is(tag("primitivecraft:is_ancestral_depths")));
            case "gallery" -> chamber(level, from, from.getY() + 24, from.getY() - 30,
                b -> b.is(ResourceKey.create(Registries.BIOME, Identifier.parse("minecraft:dripstone_caves"))));
            default -> sight(level, from, kind, distance);
        };
        // A null View returns 0; the log line includes per-kind recorded counts, which tells an
        // empty kind apart from one whose sights are all unloaded.
        if (chosen == null) {
            PrimitiveCraft.LOGGER.info("r10depths spot: no {} near {} (recorded: {})", kind, from, counts());
            source.sendFailure(Component.literal("no " + kind + " near " + from));
            return 0;
        }
        PrimitiveCraft.LOGGER.info("r10depths spot {} at {}", kind, chosen);
        chosen.apply(player, level);
        source.sendSuccess(() -> Component.literal(kind + " at " + chosen), false);
        return 1;
    }

    /**
     * A TreeMap so kinds log in alphabetical order; sizes are read from the live queues at call
     * time.
     */
    private static Map<String, Integer> counts() {
        Map<String, Integer> out = new java.util.TreeMap<>();
        SIGHTS.forEach((k, q) -> out.put(k, q.size()));
        return out;
    }

    /**
     * Nearest by squared distance among positions in loaded chunks only; the strict comparison
     * keeps the first one seen on a tie.
     */
    private static @Nullable View sight(ServerLevel level, BlockPos from, String kind, int distance) {
        Queue<BlockPos> all = SIGHTS.get(kind);
        if (all == null) return null;
        BlockPos best = null;
        double bestD = Double.MAX_VALUE;
        for (BlockPos p : all) {
            double d = p.distSqr(from);
            if (d < bestD && level.isLoaded(p)) {
                bestD = d;
                best = p;
            }
        }
        if (best == null) return null;
        Vec3 aim = Vec3.atCenterOf(best);
        View view = frame(level, aim, distance);
        // Retries closer when no spot passes: distance 10 retries at 5, and distance 6 at 4
        // because of the floor.
        if (view == null) view = frame(level, aim, Math.max(4, distance / 2));
        return view;
    }

    /// Of the spots around an aim point, pick the most open one from which the aim
    /// is visible (or the ray stops within 1.8 blocks of it).
    static @Nullable View frame(ServerLevel level, Vec3 aim, int distance) {
        // Tries radii distance-3..distance+3 (at least 3), 24 angles 15 degrees apart and heights
        // 1..6 above the aim; for distance 10 that is 7 × 24 × 6 = 1008 candidates.
        View best = null;
        double bestScore = -1;
        for (int r = Math.max(3, distance - 3); r <= distance + 3; r++) {
            for (int i = 0; i < 24; i++) {
                for (int dy = 1; dy <= 6; dy++) {
                    double a = i * Mth.TWO_PI / 24F;
                    Vec3 eye = aim.add(Math.cos(a) * r, 0.1 + dy, Math.sin(a) * r);
                    var at = BlockPos.containing(eye);
                    // The camera block and the one beneath it must both be air.
                    if (!air(level, at) || !air(level, at.below())) continue;
                    var hit = level.clip(new ClipContext(eye, aim, ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE, CollisionContext.empty()));
                    // Fluids are ignored by the ray; a block hit still counts as a view when it
                    // lies within 1.8 blocks of the aim, which lets the ray end on the target
                    // block's own faces.
                    if (hit.getType() == HitResult.Type.BLOCK && hit.getLocation().distanceTo(aim) > 1.8) continue;
                    // Counts air in the 5×5 square at eye level, the camera block included, so
                    // open runs 0..25.
                    int open = 0;
                    for (int ox = -2; ox <= 2; ox++)
                        for (int oz = -2; oz <= 2; oz++)
                            open += air(level, at.offset(ox, 0, oz)) ? 1 : 0;
                    // Example: open 20 at r 12 for distance 10 and dy 5 scores 20 - 3 - 2 = 15;
                    // since bestScore starts at -1, a candidate scoring -1 or less never wins, and
                    // ties keep the first found.
                    double score = open - Math.abs(r - distance) * 1.5 - Math.abs(dy - 3);
                    if (score > bestScore) {
                        bestScore = score;
                        best = View.looking(eye, aim);
                    }
                }
            }
        }
        return best;
    }

    /// A room seen from the inside: in each column around the player, the highest
    /// loaded, sky-free spot between `ceilAt` and `floorAt` with two blocks of air
    /// over a solid floor and a biome accepted by `within`; the one with the most
    /// air around it wins. The eye sits 2.2 blocks above its floor, turned toward
    /// the longest clear line of sight.
    private static @Nullable View chamber(ServerLevel level, BlockPos from, int ceilAt, int floorAt,
            java.util.function.Predicate<net.minecraft.core.Holder<Biome>> within) {
        BlockPos best = null;
        int bestScore = 0;
        // Columns every 4 blocks across ±64 give 33 × 33 = 1089 columns.
        for (int dx = -REACH; dx <= REACH; dx += 4)
            for (int dz = -REACH; dz <= REACH; dz += 4)
                for (int y = ceilAt; y >= floorAt; y--) {
                    BlockPos p = new BlockPos(from.getX() + dx, y, from.getZ() + dz);
                    // Needs two air blocks over any non-air block, which includes fluids as a
                    // floor.
                    if (!level.isLoaded(p) || !air(level, p) || !air(level, p.above()) || air(level, p.below())) continue;
                    if (level.canSeeSky(p)) continue;
                    if (!within.test(level.getBiome(p))) continue;
                    int score = 0;
                    // Samples a 9 × 5 × 9 grid at step 2 from floor level up 8 blocks, 405 points,
                    // p itself included.
                    for (int ox = -8; ox <= 8; ox += 2)
                        for (int oy = 0; oy <= 8; oy += 2)
                            for (int oz = -8; oz <= 8; oz += 2)
                                score += air(level, p.offset(ox, oy, oz)) ? 1 : 0;
                    if (score > bestScore) {
                        bestScore = score;
                        best = p;
                    }
                    // Only reached after every check passes, so each column scores just its
                    // highest qualifying spot.
                    break;
                }
        if (best == null) return null;
        // atBottomCenterOf sits on top of the floor block, so the eye is 2.2 above the floor
        // surface.
        Vec3 eye = Vec3.atBottomCenterOf(best).add(0, 2.2, 0);
        float yaw = 0;
        double far = 0;
        // Casts 24 rays 15 degrees apart, tilted 8 degrees down, out to 48 blocks; a miss returns
        // the ray end, so d tops out near 48, and the first longest ray sets the yaw.
        for (int i = 0; i < 24; i++) {
            float a = i * 15F;
            Vec3 to = eye.add(Vec3.directionFromRotation(8, a).scale(48));
            var hit = level.clip(new ClipContext(eye, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, CollisionContext.empty()));
            double d = hit.getLocation().distanceTo(eye);
            if (d > far) {
                far = d;
                yaw = a;
            }
        }
        return new View(eye, yaw, 10);
    }

    /// Teleports the player to the nearest dripstone caves biome.
    private static int dripstone(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();
        // Searches up to 3200 blocks out, sampling every 32 blocks horizontally and every 16
        // vertically; a null result means no match within that range.
        var found = level.findClosestBiome3d(h -> h.is(ResourceKey.create(Registries.BIOME,
            Identifier.parse("minecraft:dripstone_caves"))), player.blockPosition(), 3200, 32, 16);
        if (found == null) {
            source.sendFailure(Component.literal("no dripstone caves found"));
            PrimitiveCraft.LOGGER.info("r10depths dripstone: none near {}", player.blockPosition());
            return 0;
        }
        var at = found.getFirst();
        PrimitiveCraft.LOGGER.info("r10depths dripstone: {}", at);
        // The empty relative set makes the coordinates absolute; the player keeps their yaw, and
        // pitch is reset to level.
        player.teleportTo(level, at.getX() + 0.5, at.getY(), at.getZ() + 0.5, java.util.Set.of(), player.getYRot(), 0F, true);
        return 1;
    }

    private static int bench(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        long calls = CaveCoatFeature.CALLS.get();
        // The zero check avoids dividing by zero; 50,000,000 ns over 100 calls gives 0.5 ms.
        double coatMs = calls == 0 ? 0 : (CaveCoatFeature.NANOS.get() / 1e6) / calls;

        var tree = level.registryAccess().lookupOrThrow(net.minecraft.core.registries.Registries.CONFIGURED_FEATURE)
            .get(ResourceKey.create(net.minecraft.core.registries.Registries.CONFIGURED_FEATURE,
                Identifier.parse("minecraft:mega_jungle_tree")));
        // -1 is logged when the mega jungle tree feature is not in the registry.
        double treeMs = -1;
        int planted = 0;
        if (tree.isPresent()) {
            ConfiguredFeature<?, ?> feature = tree.get().value();
            long total = 0;
            // Trees grow at the source's x and z with Y forced to 200.
            var base = net.minecraft.core.BlockPos.containing(source.getPosition()).atY(200);
            for (int i = 0; i < 24; i++) {
                // A 6 × 4 grid 12 blocks apart: i = 7 lands at offset (12, 0, 12), and the grid
                // spans 60 by 36 blocks.
                var at = base.offset((i % 6) * 12, 0, (i / 6) * 12);
                // Lays a 4×4 dirt pad one block below the origin under the 2×2 trunk; flag 2 sends
                // the change to clients without neighbour updates, and this step is outside the
                // timed span.
                for (var p : net.minecraft.core.BlockPos.betweenClosed(at.offset(-1, -1, -1), at.offset(2, -1, 2)))
                    level.setBlock(p, net.minecraft.world.level.block.Blocks.DIRT.defaultBlockState(), 2);
                long t0 = System.nanoTime();
                var ok = feature.place(level, level.getChunkSource().getGenerator(), level.getRandom(), at);
                // Only the place call is timed, and failed placements still count in the average
                // over all 24.
                total += System.nanoTime() - t0;
                planted += ok ? 1 : 0;
            }
            treeMs = (total / 1e6) / 24.0;
        }

        // Locale.ROOT keeps the decimal point a dot whatever the server locale.
        String line = String.format(java.util.Locale.ROOT,
            "r10depths bench: coat %.3f ms/chunk over %d chunks; mega jungle tree %.3f ms each (%d of 24 grew)",
            coatMs, calls, treeMs, planted);
        PrimitiveCraft.LOGGER.info(line);
        PrimitiveCraft.LOGGER.info("r10depths sights recorded: {}", counts());
        SPAWNS.forEach((b, types) -> PrimitiveCraft.LOGGER.info("r10depths natural spawns in {}: {}",
            b, new java.util.TreeMap<>(types)));
        source.sendSuccess(() -> Component.literal(line), false);
        return 1;
    }

    record View(Vec3 eye, float yaw, float pitch) {
        /**
         * atan2(dz, dx) minus 90 turns the math angle into game yaw, where 0 faces +Z: an aim
         * straight along +Z gives 90 - 90 = 0; pitch is negated elevation, so an aim 3 below and 3
         * away reads 45, looking down.
         */
        static View looking(Vec3 eye, Vec3 at) {
            Vec3 d = at.subtract(eye);
            return new View(eye, (float) (Mth.atan2(d.z, d.x) * Mth.RAD_TO_DEG) - 90,
                (float) -(Mth.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z)) * Mth.RAD_TO_DEG));
        }

        void apply(ServerPlayer player, ServerLevel level) {
            // teleportTo places the feet, so subtracting the eye height puts the player's eyes
            // exactly at eye.
            player.teleportTo(level, eye.x, eye.y - player.getEyeHeight(), eye.z,
                java.util.Set.of(), yaw, pitch, true);
        }

        @Override
        public String toString() {
            return String.format(java.util.Locale.ROOT, "%.1f %.1f %.1f yaw %.0f pitch %.0f",
                eye.x, eye.y, eye.z, yaw, pitch);
        }
    }

    private R10DepthsCaptureCommand() {}
}
