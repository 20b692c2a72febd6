/*
 * Registers a gamemaster-only command tree under primitivecraft upper and runs each subcommand
 * against the source's level. The census branch scans blocks and mobs around the source and sorts
 * each into a hangable, a clinging or flying mob, or a rooted plant. It reports those totals
 * beside the running counters read from IcicleFalls, CeilingAmbush and BatRoostBlock. The travel
 * branches find a target, place the player beside it and teleport them with a chosen facing. A
 * target is a hall from JungleHalls through nearestHall, a hangable block found by a brute scan,
 * or a glacier biome. Each handler logs its message and sends it to the source, and returns 1 on
 * success and 0 on failure, except census, which returns its overhead count.
 */
package com.weltatix.primitivecraft.world.r14.upper;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.plant.RootedPlant;
import com.weltatix.primitivecraft.registry.ModCaveWorld;
import com.weltatix.primitivecraft.world.r10.hollows.HallPlan;
import com.weltatix.primitivecraft.world.r10.hollows.JungleHalls;
import com.weltatix.primitivecraft.world.r10.hollows.JungleHalls.Hall;
import com.weltatix.primitivecraft.world.r10.hollows.ModR10Hollows;
import com.weltatix.primitivecraft.world.r12u.strata.Strata;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.jspecify.annotations.Nullable;

/** `/primitivecraft upper`: census and travel to the upper caves' additions. */
public final class UpperCommand {
    private UpperCommand() {}

    /**
     * Builds the whole tree in one dispatcher call, so every branch inherits the permission check
     * on the root literal. census without an argument uses radius 32, and Brigadier bounds the
     * argument to 4..96 before census runs. roost, icicle and moths share one handler and are told
     * apart by kinds 0, 1 and 2. below is a further literal after skylight, not an argument.
     */
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("primitivecraft")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("upper")
                        .then(Commands.literal("census")
                                .executes(ctx -> census(ctx.getSource(), 32))
                                .then(Commands.argument("radius", IntegerArgumentType.integer(4, 96))
                                        .executes(ctx -> census(ctx.getSource(),
                                                IntegerArgumentType.getInteger(ctx, "radius")))))
                        .then(Commands.literal("skylight")
                                .executes(ctx -> skylight(ctx.getSource(), false))
                                .then(Commands.literal("below")
                                        .executes(ctx -> skylight(ctx.getSource(), true))))
                        .then(Commands.literal("hall").executes(ctx -> hall(ctx.getSource())))
                        .then(Commands.literal("roost").executes(ctx -> under(ctx.getSource(), 0)))
                        .then(Commands.literal("icicle").executes(ctx -> under(ctx.getSource(), 1)))
                        .then(Commands.literal("moths").executes(ctx -> under(ctx.getSource(), 2)))
                        .then(Commands.literal("ceiling").executes(ctx -> ceiling(ctx.getSource())))
                        .then(Commands.literal("glacier").executes(ctx -> glacier(ctx.getSource())))
                        .then(Commands.literal("chimney").executes(ctx -> chimney(ctx.getSource())))));
    }

    /** Count the hangables and creatures around the source and what hangs overhead; logs and reports the totals. */
    private static int census(CommandSourceStack source, int r) {
        ServerLevel level = source.getLevel();
        Vec3 c = source.getPosition();
        BlockPos centre = BlockPos.containing(c);
        // eye is a fixed standing eye height above the source position, not the source's real eye.
        // Anything counts as overhead only when its y is more than one block above it: standing at
        // y 40.0 gives eye 41.62, so a block at y 43 is overhead and one at y 42 is not.
        double eye = c.y + 1.62;
        // Both arrays are indexed by the category number chosen below and line up with names;
        // index 5 is filled only from noose_root mobs.
        int[] all = new int[6], over = new int[6];
        String[] names = {"icicles", "bat roosts", "herald moths", "glowworm threads", "webs", "noose roots"};
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        for (int x = -r; x <= r; x++) {
            for (int z = -r; z <= r; z++) {
                // Keeps a disc of radius r on the horizontal plane. The vertical span stays at 16
                // below to 24 above whatever r is, so radius 32 reads about 3,200 columns of 41
                // blocks.
                if (x * x + z * z > r * r) continue;
                for (int y = -16; y <= 24; y++) {
                    BlockState s = level.getBlockState(at.set(centre.getX() + x, centre.getY() + y, centre.getZ() + z));
                    if (s.isAir()) continue;
                    // Takes the first matching category, or -1 for none. An icicle counts only
                    // where the block below is not ModCaveWorld.ICICLE, and glowworm threads only
                    // where the block below is not more threads. A strand several blocks long is
                    // therefore counted once, at its lowest block, while roosts, moths and webs
                    // count every block.
                    int k = IcicleFalls.hangingIcicle(s) && !level.getBlockState(at.below()).is(ModCaveWorld.ICICLE.get()) ? 0
                            : s.is(ModR14Upper.BAT_ROOST.get()) ? 1
                            : s.is(ModR14Upper.HERALD_MOTHS.get()) ? 2
                            : s.is(ModR10Hollows.GLOWWORM_THREADS.get()) && !level.getBlockState(at.below()).is(ModR10Hollows.GLOWWORM_THREADS.get()) ? 3
                            : s.is(net.minecraft.world.level.block.Blocks.COBWEB) ? 4 : -1;
                    if (k >= 0) {
                        all[k]++;
                        if (at.getY() > eye + 1.0) over[k]++;
                    }
                }
            }
        }
        // noose roots count with the hangables, always as overhead; other mobs are counted by kind
        java.util.Map<String, Integer> kinds = new java.util.TreeMap<>();
        int fliersOver = 0, clinging = 0, creatures = 0, plantsOver = 0;
        // Mobs are gathered in a square box around the centre block, r out each way horizontally
        // and 24 up and down. Unlike the block scan, this includes corners outside the disc and
        // mobs down to 24 below.
        for (Mob mob : level.getEntitiesOfClass(Mob.class, new AABB(centre).inflate(r, 24, r))) {
            String id = BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType()).getPath();
            // A noose root is matched by registry path alone, and the continue keeps it out of
            // creatures and kinds.
            if (id.equals("noose_root")) { all[5]++; over[5]++; continue; }
            creatures++;
            // kinds is a TreeMap, so the report lists ids sorted by path.
            kinds.merge(id, 1, Integer::sum);
            // The branches are tried in order, so a rooted plant is never tested for clinging. A
            // mob counts as a flier only when it is neither planted nor clinging, is above the
            // overhead line and is not on the ground.
            if (mob instanceof RootedPlant) {
                // rooted plants are planted, not overhead threats: counted apart
                plantsOver += mob.getY() > eye + 1.0 ? 1 : 0;
            } else if (CeilingAmbush.clinging(mob)) {
                clinging++;
            } else if (mob.getY() > eye + 1.0 && !mob.onGround()) {
                fliersOver++;
            }
        }
        StringBuilder sb = new StringBuilder(String.format(Locale.ROOT, "upper census r %d at %s (%s): ",
                r, centre.toShortString(), level.getBiome(centre).getRegisteredName()));
        // overTotal starts with the clinging and flying mobs and then gains every hangable
        // overhead count, noose roots included. Rooted plants are added only to the reported
        // OVERHEAD TOTAL, so the command result is lower than that figure by plantsOver.
        int overTotal = clinging + fliersOver;
        for (int k = 0; k < 6; k++) {
            sb.append(names[k]).append(' ').append(all[k]).append(" (").append(over[k]).append(" overhead), ");
            overTotal += over[k];
        }
        // The since-start figures are static fields of IcicleFalls, CeilingAmbush and
        // BatRoostBlock. The average tick time comes in nanoseconds and is divided by 1e6 for
        // milliseconds.
        sb.append(String.format(Locale.ROOT,
                "rooted plants overhead %d, clinging centipedes %d, fliers overhead %d; OVERHEAD TOTAL %d; creatures %d %s; since start: icicles cracked %d fallen %d, centipedes clung %d dropped %d landed %d, roost bursts %d; server tick %.1f ms",
                plantsOver, clinging, fliersOver, overTotal + plantsOver, creatures, kinds,
                IcicleFalls.cracked, IcicleFalls.fallen, CeilingAmbush.clung, CeilingAmbush.dropped,
                CeilingAmbush.landedOnTarget, BatRoostBlock.bursts,
                level.getServer().getAverageTickTimeNanos() / 1e6));
        String text = sb.toString();
        PrimitiveCraft.LOGGER.info(text);
        // The text is built once and captured by the supplier; the false flag keeps it from being
        // broadcast to other operators.
        source.sendSuccess(() -> Component.literal(text), false);
        return overTotal;
    }

    /**
     * Finds the hall nearest to from by horizontal distance, taking one candidate per layout cell
     * over a square of cells that covers reach blocks each way. A skylight search reaches 640
     * blocks and drops halls whose JungleHalls.skylight is zero or less; the plain search reaches
     * 160. floorDiv keeps negative coordinates in the right cell: with a cell of 128, an x of -10
     * and reach 160 give cells -2 through 1. Returns null when no cell yields a hall, and on equal
     * distances the first hall found stays.
     */
    private static @Nullable Hall nearestHall(ServerLevel level, BlockPos from, boolean skylight) {
        Strata strata = Strata.ofLevel(level);
        long seed = HallPlan.seed(level.getChunkSource().randomState());
        JungleHalls.Layout layout = JungleHalls.Layout.of(strata);
        int reach = skylight ? 640 : 160;
        Hall best = null;
        double bestD = Double.MAX_VALUE;
        int c = layout.cell;
        for (int i = Math.floorDiv(from.getX() - reach, c); i <= Math.floorDiv(from.getX() + reach, c); i++) {
            for (int j = Math.floorDiv(from.getZ() - reach, c); j <= Math.floorDiv(from.getZ() + reach, c); j++) {
                Hall h = JungleHalls.hall(seed, i, j, layout, strata);
                // JungleHalls.hall can give null for a cell, which is skipped.
                if (h == null) continue;
                if (skylight && JungleHalls.skylight(layout, h) <= 0) continue;
                double d = Math.hypot(h.x() - from.getX(), h.z() - from.getZ());
                if (d < bestD) {
                    bestD = d;
                    best = h;
                }
            }
        }
        return best;
    }

    /** Take the player to the surface beside the nearest hall's skylight, or down to the hall floor under it. */
    private static int skylight(CommandSourceStack source, boolean below) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();
        Hall h = nearestHall(level, player.blockPosition(), true);
        if (h == null) {
            source.sendFailure(Component.literal("no hall skylight near (deep worlds only)"));
            return 0;
        }
        // r is the skylight radius, computed again from a fresh Layout. The target column lies on
        // the +x side of the hall centre, 3 blocks past r for the surface and 6 for the drop, at
        // the hall centre's z.
        double r = JungleHalls.skylight(JungleHalls.Layout.of(Strata.ofLevel(level)), h);
        int x = (int) Math.floor(h.x() + r + (below ? 6 : 3));
        int z = (int) Math.floor(h.z());
        // Brings the target chunk in before the heightmap and block reads.
        level.getChunk(x >> 4, z >> 4);
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        // The scan reads from 8 above the floor down to 7 below it and stands the player one block
        // over the first solid block. With floor 30 and the first solid block at 31 (dy 7), y
        // becomes 32; with no solid block found, the player lands at floor + 1.
        if (below) {
            y = h.floor() + 1;
            for (int dy = 0; dy < 16; dy++) {
                // scan down from above the hall floor for the first solid block to stand on
                if (level.getBlockState(new BlockPos(x, h.floor() + 8 - dy, z)).isSolid()) {
                    y = h.floor() + 9 - dy;
                    break;
                }
            }
            // Yaw 90 faces west, back past the rim toward the hall centre, and pitch -48 looks up
            // at the opening.
            player.teleportTo(level, x + 0.5, y, z + 0.5, java.util.Set.of(), 90.0f, -48.0f, true);
        } else {
            // The surface spot is one above the heightmap y, with pitch 62 looking down; the
            // report repeats that same +1.
            player.teleportTo(level, x + 0.5, y + 1, z + 0.5, java.util.Set.of(), 90.0f, 62.0f, true);
        }
        String text = String.format(Locale.ROOT, "upper skylight: hall at %.0f %.0f (floor %d), radius %.1f; you stand at %d %d %d",
                h.x(), h.z(), h.floor(), r, x, below ? y : y + 1, z);
        PrimitiveCraft.LOGGER.info(text);
        source.sendSuccess(() -> Component.literal(text), false);
        return 1;
    }

    /** Take the player onto the floor near one end of the nearest hall, facing along it. */
    private static int hall(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();
        Hall h = nearestHall(level, player.blockPosition(), false);
        if (h == null) {
            source.sendFailure(Component.literal("no hall near"));
            return 0;
        }
        // Starts 0.7 of the half-length rx from the centre along the hall's axis (cos, sin), on
        // the side opposite to where the axis points; with rx 40 that is 28 blocks out.
        int x = (int) Math.floor(h.x() - h.cos() * h.rx() * 0.7);
        int z = (int) Math.floor(h.z() - h.sin() * h.rx() * 0.7);
        level.getChunk(x >> 4, z >> 4);
        int y = h.floor() + 6;
        // find solid ground with two blocks of air above it
        for (int dy = 0; dy < 24; dy++) {
            if (level.getBlockState(new BlockPos(x, y - dy, z)).isSolid()
                    && level.getBlockState(new BlockPos(x, y - dy + 1, z)).isAir()
                    && level.getBlockState(new BlockPos(x, y - dy + 2, z)).isAir()) {
                // y becomes the air block just above the solid one, where the feet go. The scan
                // covers 6 above the floor down to 17 below, and if no spot is found y stays at
                // floor + 6.
                y = y - dy + 1;
                break;
            }
        }
        // A yaw θ faces along (-sin θ, cos θ), so θ = atan2(-cos, sin) turns that into (cos, sin).
        // The player then looks along the axis toward the centre and the far end.
        float yaw = (float) Math.toDegrees(Math.atan2(-h.cos(), h.sin()));
        player.teleportTo(level, x + 0.5, y, z + 0.5, java.util.Set.of(), yaw, -8.0f, true);
        String text = String.format(Locale.ROOT, "upper hall: hall at %.0f %.0f, %.0f x %.0f, floor %d; you stand at %d %d %d",
                h.x(), h.z(), h.rx() * 2.0, h.rz() * 2.0, h.floor(), x, y, z);
        PrimitiveCraft.LOGGER.info(text);
        source.sendSuccess(() -> Component.literal(text), false);
        return 1;
    }

    /** Take the player to the hall floor beside the first chimney of the nearest hall, looking up at it. */
    private static int chimney(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();
        Hall h = nearestHall(level, player.blockPosition(), false);
        JungleHalls.Layout layout = JungleHalls.Layout.of(Strata.ofLevel(level));
        // The null check comes first, so chimneys is never asked about a null hall; the list is
        // built again below to take its first entry.
        if (h == null || JungleHalls.chimneys(layout, h).isEmpty()) {
            source.sendFailure(Component.literal("no hall chimney near (deep worlds only)"));
            return 0;
        }
        JungleHalls.Chimney ch = JungleHalls.chimneys(layout, h).get(0);
        // len is held at 1 or more, so a chimney at the hall centre gives no division by zero. The
        // stand point is r + 4 from the chimney centre, on the side facing the hall centre: hall
        // at 0 0 and chimney at 30 40 with r 5 give len 50, x 24 and z 32.
        double ox = ch.x() - h.x(), oz = ch.z() - h.z(), len = Math.max(1, Math.hypot(ox, oz));
        int x = (int) Math.floor(ch.x() - ox / len * (ch.r() + 4)), z = (int) Math.floor(ch.z() - oz / len * (ch.r() + 4));
        level.getChunk(x >> 4, z >> 4);
        int y = h.floor() + 1;
        // Same footing scan as skylight below: from 8 above the floor down to 7 below, one over
        // the first solid block, else floor + 1.
        for (int dy = 0; dy < 16; dy++) {
            if (level.getBlockState(new BlockPos(x, h.floor() + 8 - dy, z)).isSolid()) {
                y = h.floor() + 9 - dy;
                break;
            }
        }
        // By the same yaw rule, atan2(-ox, oz) turns the player along (ox, oz), toward the chimney
        // and away from the hall centre; pitch -55 tilts the view up the shaft.
        float yaw = (float) Math.toDegrees(Math.atan2(-ox, oz));
        player.teleportTo(level, x + 0.5, y, z + 0.5, java.util.Set.of(), yaw, -55.0f, true);
        String text = String.format(Locale.ROOT, "upper chimney: at %.0f %.0f (r %.1f) in the hall at %.0f %.0f; you stand at %d %d %d",
                ch.x(), ch.z(), ch.r(), h.x(), h.z(), x, y, z);
        PrimitiveCraft.LOGGER.info(text);
        source.sendSuccess(() -> Component.literal(text), false);
        return 1;
    }

    /** Take the player to the hangable nearest them: bat roosts, icicle tips or herald moths. */
    private static int under(CommandSourceStack source, int kind) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();
        BlockPos c = player.blockPosition();
        BlockPos best = null;
        double bestD = Double.MAX_VALUE;
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        // Brute scan of a box 64 blocks out horizontally, 120 down and 24 up around the player:
        // 129 by 129 by 145, about 2.4 million block reads.
        for (int x = -64; x <= 64; x++) {
            for (int z = -64; z <= 64; z++) {
                for (int y = -120; y <= 24; y++) {
                    BlockState s = level.getBlockState(at.set(c.getX() + x, c.getY() + y, c.getZ() + z));
                    if (s.isAir()) continue;
                    // Kinds 0 and 2 match their own blocks, and any other kind takes the icicle
                    // test. That test keeps only a tip, a hanging icicle with no hanging icicle
                    // below it, unlike census, which checks the block below against
                    // ModCaveWorld.ICICLE.
                    boolean hit = kind == 0 ? s.is(ModR14Upper.BAT_ROOST.get())
                            : kind == 2 ? s.is(ModR14Upper.HERALD_MOTHS.get())
                            : IcicleFalls.hangingIcicle(s) && !IcicleFalls.hangingIcicle(level.getBlockState(at.below()));
                    if (hit) {
                        // Squared distance is enough for ordering, and the strict comparison keeps
                        // the first of equally near blocks. immutable() copies the position
                        // because at keeps moving.
                        double d = at.distSqr(c);
                        if (d < bestD) {
                            bestD = d;
                            best = at.immutable();
                        }
                    }
                }
            }
        }
        if (best == null) {
            source.sendFailure(Component.literal("none within 64 blocks"));
            return 0;
        }
        // When CeilingAmbush.floor finds no ground under the find, the player is placed 4 below
        // it. Moths are approached from the side instead: 2.5 blocks east and one below, with yaw
        // 90 facing west at them. Roosts and icicles put the player straight under them, looking
        // almost straight up.
        BlockPos floor = CeilingAmbush.floor(level, best);
        double y = floor == null ? best.getY() - 4 : floor.getY() + 1;
        if (kind == 2) player.teleportTo(level, best.getX() + 0.5 + 2.5, best.getY() - 1, best.getZ() + 0.5, java.util.Set.of(), 90.0f, -10.0f, true);
        else player.teleportTo(level, best.getX() + 0.5, y, best.getZ() + 0.5, java.util.Set.of(), 0.0f, -85.0f, true);
        String text = "upper " + (kind == 0 ? "roost" : kind == 2 ? "moths" : "icicle") + " at " + best.toShortString();
        PrimitiveCraft.LOGGER.info(text);
        source.sendSuccess(() -> Component.literal(text), false);
        return 1;
    }

    /** Take the player onto open floor in the nearest glacier caves. */
    private static int glacier(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();
        net.minecraft.tags.TagKey<Biome> tag = net.minecraft.tags.TagKey.create(Registries.BIOME, PrimitiveCraft.id("is_glacier_caves"));
        // Searches up to 4000 blocks out, sampling every 32 blocks horizontally and every 16
        // vertically, so the result is a sample point, not the biome's edge.
        com.mojang.datafixers.util.Pair<BlockPos, net.minecraft.core.Holder<Biome>> found = level.findClosestBiome3d(
                b -> b.is(tag), player.blockPosition(), 4000, 32, 16);
        if (found == null) {
            source.sendFailure(Component.literal("no glacier caves within 4000 blocks"));
            return 0;
        }
        BlockPos c = found.getFirst();
        level.getChunk(c.getX() >> 4, c.getZ() >> 4);
        // the found spot may be inside rock: search around it for air over solid ground in the biome
        BlockPos air = null;
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        // Squares grow by 2 up to 24, and each is scanned whole, so inner spots are read again;
        // every axis steps by 2 and y spans 24 either way. The break leaves only the y loop, and
        // the air == null conditions stop the outer three. The first spot in scan order wins,
        // which is not always the closest.
        for (int r = 0; r <= 24 && air == null; r += 2) {
            for (int dx = -r; dx <= r && air == null; dx += 2) {
                for (int dz = -r; dz <= r && air == null; dz += 2) {
                    for (int dy = -24; dy <= 24; dy += 2) {
                        at.set(c.getX() + dx, c.getY() + dy, c.getZ() + dz);
                        if (level.getBlockState(at).isAir() && level.getBlockState(at.below()).isSolid()
                                && level.getBiome(at).is(tag)) {
                            air = at.immutable();
                            break;
                        }
                    }
                }
            }
        }
        if (air == null) {
            source.sendFailure(Component.literal("glacier caves at " + c.toShortString() + " but no open floor near"));
            return 0;
        }
        // The player stands in the found air block, on the solid block beneath it.
        player.teleportTo(level, air.getX() + 0.5, air.getY(), air.getZ() + 0.5, java.util.Set.of(), 0.0f, -30.0f, true);
        String text = "upper glacier: glacier caves at " + air.toShortString();
        PrimitiveCraft.LOGGER.info(text);
        source.sendSuccess(() -> Component.literal(text), false);
        return 1;
    }

    /** Spawn a giant centipede clinging to the first roof found ahead of the player. */
    private static int ceiling(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();
        Vec3 look = player.getLookAngle();
        // Probes 4 to 10 steps along the horizontal part of the look vector, one block above the
        // feet. The vector is not normalised, so looking up or down shortens each step.
        for (int d = 4; d <= 10; d++) {
            BlockPos p = BlockPos.containing(player.getX() + look.x * d, player.getY() + 1, player.getZ() + look.z * d);
            BlockPos roof = CeilingAmbush.roof(level, p);
            if (roof == null) continue;
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(PrimitiveCraft.id("giant_centipede"));
            // If the registered type does not make a Mob, the command ends with 0 and sends no
            // message.
            if (!(type.create(level, EntitySpawnReason.COMMAND) instanceof Mob mob)) return 0;
            // Placed 1.5 below the roof block and turned to face the player. The mob is added to
            // the level before CeilingAmbush.cling is tried.
            mob.snapTo(p.getX() + 0.5, roof.getY() - 1.5, p.getZ() + 0.5, player.getYRot() + 180.0f, 0.0f);
            mob.addTag("primitivecraft.jungle_pack");
            level.addFreshEntity(mob);
            // When cling fails, the spawned mob is discarded and the next distance is tried. The
            // failure is sent only after all seven distances fail.
            if (CeilingAmbush.cling(level, mob)) {
                source.sendSuccess(() -> Component.literal("a centipede clings to the roof at " + roof.below().toShortString()), false);
                return 1;
            }
            mob.discard();
        }
        source.sendFailure(Component.literal("no roof in reach ahead"));
        return 0;
    }
}
