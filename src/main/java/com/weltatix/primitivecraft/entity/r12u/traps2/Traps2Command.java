/*
 * Registers a gamemaster-only "primitivecraft traps2" command tree whose subcommands inspect and
 * exercise trap organisms and thing blocks around the caller. stats counts loaded chunks,
 * organisms and thing blocks, then prints the timings held in Traps2Stats; start hands the current
 * game time to Traps2Stats, and stats later measures elapsed ticks from Traps2Stats.since(). spot
 * and thing teleport the player beside the nearest organism or block and aim them at it, using the
 * same search for a spot to stand. stage builds a walled test room, filling it through place and
 * mob, and poke triggers primed blocks. Every report goes through say, to both the log and the
 * caller.
 */
package com.weltatix.primitivecraft.entity.r12u.traps2;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.plant.RootedPlant;
import com.weltatix.primitivecraft.registry.ModCaveWorld;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class Traps2Command {

    /**
     * Chunk radius for stats: offsets -5..5 on each axis give an 11 by 11 square of 121 chunks
     * around the caller's chunk, of which only the ones already loaded are counted.
     */
    private static final int STATS_RADIUS = 5;
    /**
     * Only spot checks ids against this list; thing looks up any block id.
     */
    private static final List<String> IDS = List.of(
            "zombie_fungus", "veiled_stinkhorn", "many_headed_slime", "ring_snare");

    /**
     * The permission check sits on the root literal, so every subcommand below it needs gamemaster
     * level; each executes lambda returns its int as the command result.
     */
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("primitivecraft")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("traps2")
                        .then(Commands.literal("stats")
                                .executes(ctx -> stats(ctx.getSource())))
                        .then(Commands.literal("start")
                                .executes(ctx -> {
                                    // Timing is keyed to the level's game time so stats can later
                                    // divide the collected costs by the number of game ticks since
                                    // this call.
                                    Traps2Stats.start(ctx.getSource().getLevel().getGameTime());
                                    ctx.getSource().sendSuccess(() -> Component.literal("traps2: timing ticks"), false);
                                    return 1;
                                }))
                        .then(Commands.literal("spot")
                                .then(Commands.argument("id", StringArgumentType.word())
                                        .executes(ctx -> spot(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "id")))))
                        .then(Commands.literal("stage")
                                .executes(ctx -> stage(ctx.getSource())))
                        .then(Commands.literal("poke")
                                .executes(ctx -> poke(ctx.getSource())))
                        .then(Commands.literal("thing")
                                .then(Commands.argument("id", StringArgumentType.word())
                                        .executes(ctx -> thing(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "id")))))));
    }

    /** Report out loud: to the console (for logs) and the command source. */
    private static void say(CommandSourceStack source, String line) {
        // Logged with a fixed prefix so console lines from these commands can be picked out.
        PrimitiveCraft.LOGGER.info("[traps2] {}", line);
        // The false flag keeps the message from being broadcast to other operators.
        source.sendSuccess(() -> Component.literal(line), false);
    }

    /**
     * Census of loaded chunks around the source: living organisms and thing blocks
     * per Den Warrens chunk, followed by the tick and worldgen timings.
     */
    private static int stats(CommandSourceStack source) {
        // Returns the organism total as the command result, and never loads chunks itself.
        var level = source.getLevel();
        BlockPos at = BlockPos.containing(source.getPosition());
        var centre = net.minecraft.world.level.ChunkPos.containing(at);
        int chunks = 0;
        int warrensChunks = 0;
        Map<String, Integer> count = new TreeMap<>();
        Map<String, Integer> things = new TreeMap<>();
        for (int dx = -STATS_RADIUS; dx <= STATS_RADIUS; dx++) {
            for (int dz = -STATS_RADIUS; dz <= STATS_RADIUS; dz++) {
                // getChunkNow gives null for a chunk that is not loaded, without loading it, so
                // the census covers only what the server already holds.
                var chunk = level.getChunkSource().getChunkNow(centre.x() + dx, centre.z() + dz);
                if (chunk == null) continue;
                chunks++;
                boolean warrens = false;
                // Samples the biome every 8 blocks up the chunk's middle column only; a Den
                // Warrens pocket off that column or between two samples leaves the chunk uncounted
                // as warrens.
                for (int y = level.getMinY(); y < level.getMaxY(); y += 8) {
                    if (level.getBiome(new BlockPos(chunk.getPos().getMiddleBlockX(), y,
                            chunk.getPos().getMiddleBlockZ())).is(Traps2Tags.DEN_WARRENS)) {
                        warrens = true;
                        break;
                    }
                }
                if (warrens) warrensChunks++;
                // Living organisms whose position lies in the chunk's full column.
                net.minecraft.world.phys.AABB box = new net.minecraft.world.phys.AABB(
                        chunk.getPos().getMinBlockX(), level.getMinY(), chunk.getPos().getMinBlockZ(),
                        chunk.getPos().getMaxBlockX() + 1, level.getMaxY(), chunk.getPos().getMaxBlockZ() + 1);
                // The box spans the whole column, but the chunkPosition test counts an organism
                // only in the chunk its position lies in, so one straddling a border is not
                // counted twice.
                for (Traps2Organism o : level.getEntitiesOfClass(Traps2Organism.class, box,
                        o -> o.isAlive() && o.chunkPosition().equals(chunk.getPos()))) {
                    // Keyed by registry path; the TreeMap prints the counts in alphabetical order.
                    count.merge(BuiltInRegistries.ENTITY_TYPE.getKey(o.getType()).getPath(), 1, Integer::sum);
                }
                for (var section : chunk.getSections()) {
                    // maybeHas checks the section palette, so sections that cannot hold a thing
                    // are skipped before the 4096-block scan.
                    if (section.hasOnlyAir() || !section.maybeHas(Traps2ThingFeature::isThing)) continue;
                    for (int sx = 0; sx < 16; sx++) {
                        for (int sy = 0; sy < 16; sy++) {
                            for (int sz = 0; sz < 16; sz++) {
                                var st = section.getBlockState(sx, sy, sz);
                                // A deep-root colony is ONE thing per strand, not per block.
                                if (!Traps2ThingFeature.isThing(st)) continue;
                                // Only the block flagged TIP is counted, so a six-block strand
                                // with its tip at the bottom adds 1, not 6.
                                if (st.getBlock() instanceof DeepRootBlock && !st.getValue(DeepRootBlock.TIP)) continue;
                                things.merge(BuiltInRegistries.BLOCK.getKey(st.getBlock()).getPath(), 1, Integer::sum);
                            }
                        }
                    }
                }
            }
        }
        int total = count.values().stream().mapToInt(Integer::intValue).sum();
        // The per-chunk average prints 0.00 when no warrens chunk was found, avoiding a division
        // by zero.
        say(source, String.format(Locale.ROOT,
                "loaded chunks %d (with Den Warrens %d): organisms %d = %.2f per warrens chunk %s",
                chunks, warrensChunks, total,
                warrensChunks == 0 ? 0 : (double) total / warrensChunks, count));
        int nThings = things.values().stream().mapToInt(Integer::intValue).sum();
        say(source, String.format(Locale.ROOT,
                "things (blocks; a deep root counts once per strand): %d = %.2f per warrens chunk %s",
                nThings, warrensChunks == 0 ? 0 : (double) nThings / warrensChunks, things));
        // Clamped to at least 1 so the per-tick averages below never divide by zero or by a
        // negative span.
        long ticks = Math.max(1, level.getGameTime() - Traps2Stats.since());
        long awakeNs = 0;
        long dozeNs = 0;
        for (var e : Traps2Stats.ticks().entrySet()) {
            long[] c = e.getValue(); // awake n, awake ns, doze n, doze ns
            awakeNs += c[1];
            dozeNs += c[3];
            // Average per full tick in microseconds: for instance c[0] = 200 and c[1] = 3,000,000
            // ns give 3,000,000 / 1000 / 200 = 15.00 us.
            say(source, String.format(Locale.ROOT,
                    "tick %s: awake %d full ticks, %.2f us each; dozing %d full ticks, %.2f us each",
                    e.getKey(), c[0], c[0] == 0 ? 0 : c[1] / 1000.0 / c[0],
                    c[2], c[2] == 0 ? 0 : c[3] / 1000.0 / c[2]));
        }
        // The per-game-tick figure is printed only while timing is on.
        if (Traps2Stats.on()) {
            // Cost per game tick, averaged over the game ticks since timing started.
            say(source, String.format(Locale.ROOT,
                    "tick cost over %d game ticks: %.3f ms per game tick (awake %.3f, dozing %.3f)",
                    ticks, (awakeNs + dozeNs) / 1e6 / ticks, awakeNs / 1e6 / ticks, dozeNs / 1e6 / ticks));
        }
        for (var e : Traps2Stats.worldgen().entrySet()) {
            // Worldgen entries hold calls, blocks placed and total nanoseconds, in that order.
            long[] c = e.getValue();
            say(source, String.format(Locale.ROOT,
                    "worldgen %s: %d calls, %d placed, %.3f ms total, %.1f us per call",
                    e.getKey(), c[0], c[1], c[2] / 1e6, c[0] == 0 ? 0 : c[2] / 1000.0 / c[0]));
        }
        return total;
    }

    /**
     * Teleport the player a few blocks off the nearest loaded organism of the type,
     * turned to face it.
     */
    private static int spot(CommandSourceStack source, String id) {
        // Returns 1 on a teleport and 0 when the id is rejected, the source is not a player, or
        // nothing is found.
        var level = source.getLevel();
        var player = source.getPlayer();
        var type = BuiltInRegistries.ENTITY_TYPE.getValue(com.weltatix.primitivecraft.PrimitiveCraft.id(id));
        // getPlayer is null when the command runs from the console or a command block.
        if (player == null || !IDS.contains(id)) {
            say(source, "spot: unknown " + id);
            return 0;
        }
        // Only entities loaded within 256 blocks of the player's box are found; the result is
        // copied into an ArrayList so it can be sorted.
        java.util.List<Traps2Organism> found = new java.util.ArrayList<>(level.getEntitiesOfClass(Traps2Organism.class,
                player.getBoundingBox().inflate(256),
                o -> o.getType() == type && o.isAlive()));
        if (found.isEmpty()) {
            say(source, "spot: no " + id + " loaded within 256 blocks");
            return 0;
        }
        // Sorted by squared distance, so the first entry is the nearest.
        found.sort(java.util.Comparator.comparingDouble(o -> o.distanceToSqr(player)));
        Traps2Organism o = found.getFirst();
        net.minecraft.core.BlockPos base = o.getAnchor();
        // Even a ceiling organism is watched from the floor below it.
        if (o.groundDirection() == net.minecraft.core.Direction.UP) {
            for (int d = 1; d <= 8; d++) {
                if (level.getBlockState(base.below()).isFaceSturdy(level, base.below(), net.minecraft.core.Direction.UP)) {
                    break;
                }
                base = base.below();
            }
        }
        // Stand on solid ground a few blocks off, at any of a few levels,
        // aimed at the middle of the organism's body.
        Vec3 target = o.position().add(0, o.getBbHeight() * 0.5, 0);
        Vec3 best = null;
        // Tries radii 4, 3 and 2 from the base, each horizontal direction, and one block up, level
        // and down, taking the first cell with two clear blocks above a sturdy floor; with the
        // base at 0,64,0 and r = 4, the first cell tried per direction lies 4 blocks out at y 65.
        for (int r = 4; r >= 2 && best == null; r--) {
            for (Direction d : Direction.Plane.HORIZONTAL) {
                for (int dy = 1; dy >= -1; dy--) {
                    BlockPos stand = base.relative(d, r).above(dy);
                    if (level.getBlockState(stand).getCollisionShape(level, stand).isEmpty()
                            && level.getBlockState(stand.above()).getCollisionShape(level, stand.above()).isEmpty()
                            && level.getBlockState(stand.below()).isFaceSturdy(level, stand.below(), Direction.UP)) {
                        best = Vec3.atBottomCenterOf(stand);
                        break;
                    }
                }
                if (best != null) break;
            }
        }
        // Fallback when no cell qualifies: three blocks along +X and one up from the organism,
        // with no space check.
        if (best == null) best = o.position().add(3, 1, 0);
        Vec3 eye = best.add(0, player.getEyeHeight(), 0);
        Vec3 look = target.subtract(eye);
        // Yaw 0 faces +Z, so atan2(-x, z) turns the look vector into a heading; a look of (1, 0,
        // 0) gives -90 degrees, facing +X.
        float yaw = (float) Math.toDegrees(Math.atan2(-look.x, look.z));
        // Pitch is negated so a target above the eye gives a negative pitch, which looks up.
        float pitch = (float) -Math.toDegrees(Math.atan2(look.y, Math.sqrt(look.x * look.x + look.z * look.z)));
        // An empty relative-movement set makes the coordinates and angles absolute.
        player.teleportTo(level, best.x, best.y, best.z, java.util.Set.of(), yaw, pitch, true);
        say(source, String.format(Locale.ROOT, "spot %s at %s (state %s, owner %s), player at %.1f %.1f %.1f",
                id, o.getAnchor().toShortString(), o.getPlantState(), o.getOwner(),
                best.x, best.y, best.z));
        return 1;
    }

    /**
     * Build the watchable stage: a hollow of deepslate in front of the player, with
     * one of each thing about it.
     */
    private static int stage(CommandSourceStack source) {
        // Returns 0 without building anything when the source is not a player.
        var level = source.getLevel();
        var player = source.getPlayer();
        if (player == null) return 0;
        // f is the player's horizontal facing and r the direction to their right; every placement
        // below is expressed as steps along f, steps along r and height.
        Direction f = player.getDirection();
        Direction r = f.getClockWise();
        BlockPos o = player.blockPosition();
        // A deepslate shell around a hollow of air.
        for (int a = -1; a <= 21; a++) {
            for (int b = -8; b <= 8; b++) {
                for (int h = -1; h <= 7; h++) {
                    BlockPos p = o.relative(f, a).relative(r, b).above(h);
                    boolean shell = a == -1 || a == 21 || b == -8 || b == 8 || h == -1 || h == 7;
                    // Flag 2 sends the change to clients without neighbour updates while the room
                    // is being carved.
                    level.setBlock(p, shell ? Blocks.DEEPSLATE.defaultBlockState()
                            : Blocks.AIR.defaultBlockState(), 2);
                }
            }
        }
        // A deepslate ledge overhead.
        for (int a = 5; a <= 9; a++) {
            for (int b = -2; b <= 3; b++) {
                level.setBlock(o.relative(f, a).relative(r, b).above(4), Blocks.DEEPSLATE.defaultBlockState(), 2);
            }
        }
        // The zombie fungus hangs beneath the ledge.
        place(level, ModR12uTraps2.ZOMBIE_FUNGUS.get(), o.relative(f, 7).relative(r, 1).above(3));
        // The stinkhorn stands on the floor under the same ledge, at forward 7.
        var stink = place(level, ModR12uTraps2.VEILED_STINKHORN.get(), o.relative(f, 7));
        // The egg age and TELL state are set only when the created entity is a VeiledStinkhorn; a
        // null from place skips this.
        if (stink instanceof VeiledStinkhorn s) {
            s.setEggAge(1200);
            s.setPlantState(RootedPlant.State.TELL);
        }
        Traps2Organism snare = place(level, ModR12uTraps2.RING_SNARE.get(), o.relative(f, 13));
        if (snare instanceof RingSnare ring) ring.regrow(level, level.getRandom(), 10);
        // A bone block near the slime.
        level.setBlock(o.relative(f, 11).relative(r, -6), Blocks.BONE_BLOCK.defaultBlockState(), 2);
        place(level, ModR12uTraps2.MANY_HEADED_SLIME.get(), o.relative(f, 9).relative(r, -5));
        mob(level, EntityType.SILVERFISH, o.relative(f, 10).relative(r, -4));
        // Three husks at the far end.
        for (int i = 0; i < 3; i++) {
            mob(level, EntityType.HUSK, o.relative(f, 18).relative(r, -2 + i * 2));
        }
        // A roost six blocks up over a guano heap, a second heap, a lurking bone pile,
        // and ink caps of several ages on den earth.
        level.setBlock(o.relative(f, 16).relative(r, 5).above(6),
                ModR12uTraps2.BAT_ROOST.get().defaultBlockState(), 3);
        level.setBlock(o.relative(f, 16).relative(r, 5),
                ModR12uTraps2.GUANO_HEAP.get().defaultBlockState().setValue(GuanoHeapBlock.LAYERS, 2), 3);
        level.setBlock(o.relative(f, 14).relative(r, 6),
                ModR12uTraps2.GUANO_HEAP.get().defaultBlockState().setValue(GuanoHeapBlock.LAYERS, 1), 3);
        level.setBlock(o.relative(f, 3).relative(r, -6),
                ModR12uTraps2.BONE_PILE.get().defaultBlockState().setValue(BonePileBlock.LURKER, true), 3);
        // Six ink caps in a 3 by 2 patch, each on den earth that replaces the shell floor; age (a
        // + b) % 4 gives 1, 2, 2, 3, 3 and 0, so several growth stages show at once.
        for (int a = 4; a <= 6; a++) {
            for (int b = 5; b <= 6; b++) {
                BlockPos ground = o.relative(f, a).relative(r, b).below();
                level.setBlock(ground, ModCaveWorld.DEN_EARTH.get().defaultBlockState(), 3);
                level.setBlock(ground.above(), ModR12uTraps2.INK_CAP.get().defaultBlockState()
                        .setValue(InkCapBlock.AGE, (a + b) % 4), 3);
            }
        }
        level.setBlock(o.relative(f, 2).relative(r, 3), ModR12uTraps2.CAVE_PEARL_CUP.get().defaultBlockState(), 3);
        // Right 8 is inside the shell wall, and facing r's opposite turns the mouth toward the
        // room.
        level.setBlock(o.relative(f, 9).relative(r, 8),
                ModR12uTraps2.BURROW_MOUTH.get().defaultBlockState()
                        .setValue(BurrowMouthBlock.FACING, r.getOpposite())
                        .setValue(BurrowMouthBlock.RESIDENTS, 3), 3);
        // A six-block root hanging down beside the side wall, tipped at the bottom.
        for (int h = 6; h >= 1; h--) {
            level.setBlock(o.relative(f, 11).relative(r, -7).above(h),
                    ModR12uTraps2.DEEP_ROOT.get().defaultBlockState()
                            .setValue(DeepRootBlock.TIP, h == 1), 3);
        }
        say(source, "stage: built at " + o.toShortString() + " facing " + f.getName());
        return 1;
    }

    /**
     * Teleport the player next to the nearest loaded block of a thing type, turned to
     * face it - the block counterpart of {@code spot}. Searches 48 blocks around the
     * player horizontally and 24 vertically.
     */
    private static int thing(CommandSourceStack source, String id) {
        // Returns 1 on a teleport and 0 when the id is unknown, the source is not a player, or no
        // match is found.
        var level = source.getLevel();
        var player = source.getPlayer();
        var block = BuiltInRegistries.BLOCK.getValue(com.weltatix.primitivecraft.PrimitiveCraft.id(id));
        // An unknown id looks up as air in the block registry, so air is rejected along with a
        // missing player.
        if (player == null || block == null || block == Blocks.AIR) {
            say(source, "thing: unknown " + id);
            return 0;
        }
        BlockPos from = player.blockPosition();
        BlockPos best = null;
        double bestD = Double.MAX_VALUE;
        // Scans 97 by 49 by 97 positions around the player, skipping unloaded ones; only a
        // strictly nearer match replaces the current best, so the first of equal distances wins.
        for (BlockPos p : BlockPos.betweenClosed(from.offset(-48, -24, -48), from.offset(48, 24, 48))) {
            if (!level.isLoaded(p) || !level.getBlockState(p).is(block)) continue;
            double d = p.distSqr(from);
            // betweenClosed reuses one mutable position, so the kept best must be an immutable
            // copy.
            if (d < bestD) { bestD = d; best = p.immutable(); }
        }
        if (best == null) {
            say(source, "thing: no " + id + " within 48 blocks");
            return 0;
        }
        Vec3 target = net.minecraft.world.phys.Vec3.atCenterOf(best);
        Vec3 stand = null;
        // Like spot, but radii 3, 2 and 1 and heights from 2 above down to 6 below, so blocks on
        // walls and ledges can still be reached from the floor.
        for (int rr = 3; rr >= 1 && stand == null; rr--) {
            for (Direction d : Direction.Plane.HORIZONTAL) {
                for (int dy = 2; dy >= -6 && stand == null; dy--) {
                    BlockPos c = best.relative(d, rr).above(dy);
                    if (level.getBlockState(c).getCollisionShape(level, c).isEmpty()
                            && level.getBlockState(c.above()).getCollisionShape(level, c.above()).isEmpty()
                            && level.getBlockState(c.below()).isFaceSturdy(level, c.below(), Direction.UP)) {
                        stand = Vec3.atBottomCenterOf(c);
                    }
                }
                if (stand != null) break;
            }
        }
        // Fallback: two blocks along +X from the block centre, with no space check.
        if (stand == null) stand = target.add(2, 0, 0);
        Vec3 eye = stand.add(0, player.getEyeHeight(), 0);
        Vec3 look = target.subtract(eye);
        float yaw = (float) Math.toDegrees(Math.atan2(-look.x, look.z));
        float pitch = (float) -Math.toDegrees(Math.atan2(look.y, Math.sqrt(look.x * look.x + look.z * look.z)));
        player.teleportTo(level, stand.x, stand.y, stand.z, java.util.Set.of(), yaw, pitch, true);
        say(source, "thing " + id + " at " + best.toShortString() + " " + level.getBlockState(best));
        return 1;
    }

    /** Set off every primed block within 24 blocks across and 8 up or down. */
    private static int poke(CommandSourceStack source) {
        // Counts one reaction per triggered block and returns that count as the command result.
        var level = source.getLevel();
        BlockPos at = BlockPos.containing(source.getPosition());
        int n = 0;
        // The box reaches 24 blocks each way horizontally and 8 vertically from the source's
        // block.
        for (BlockPos p : BlockPos.betweenClosed(at.offset(-24, -8, -24), at.offset(24, 8, 24))) {
            BlockState s = level.getBlockState(p);
            var b = s.getBlock();
            if (b instanceof BatRoostBlock roost && s.getValue(BatRoostBlock.ROOSTING)) {
                roost.burst(level, p.immutable(), s);
                n++;
            } else if (b instanceof GuanoHeapBlock heap && s.getValue(GuanoHeapBlock.SEETHING)) {
                // A seething heap counts only when burst returns a positive number.
                n += heap.burst(level, p.immutable(), s) > 0 ? 1 : 0;
            } else if (b instanceof BonePileBlock pile && s.getValue(BonePileBlock.LURKER)) {
                // The null argument means the search is triggered with no entity passed in.
                pile.search(level, p.immutable(), s, null);
                n++;
            } else if (b instanceof BurrowMouthBlock burrow && s.getValue(BurrowMouthBlock.RESIDENTS) > 0) {
                // A burrow with residents counts only when dartOut returns something non-null.
                n += burrow.dartOut(level, p.immutable(), s, null) != null ? 1 : 0;
            } else if (b instanceof InkCapBlock && s.getValue(InkCapBlock.AGE) < 2) {
                level.setBlock(p, s.setValue(InkCapBlock.AGE, 2), 3);
                n++;
            }
        }
        say(source, "poke: " + n + " things reacted near " + at.toShortString());
        return n;
    }

    /** Spawn a persistent mob of the type on a spot, randomly turned. */
    private static void mob(net.minecraft.server.level.ServerLevel level,
                            net.minecraft.world.entity.EntityType<? extends net.minecraft.world.entity.Mob> type,
                            BlockPos at) {
        // If create returns null the mob is skipped without a message.
        var mob = type.create(level, net.minecraft.world.entity.EntitySpawnReason.COMMAND);
        if (mob == null) return;
        // Centred on the block with a random yaw between 0 and 360 degrees.
        mob.snapTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, level.getRandom().nextFloat() * 360f, 0f);
        // Marked persistent so the staged mobs are not despawned while the player watches.
        mob.setPersistenceRequired();
        level.addFreshEntity(mob);
    }

    /** Place one organism with its anchor set where it was put. */
    private static Traps2Organism place(net.minecraft.server.level.ServerLevel level,
                                        net.minecraft.world.entity.EntityType<? extends Traps2Organism> type,
                                        BlockPos spot) {
        // A null here flows back to stage, whose instanceof checks then skip the extra setup.
        var org = type.create(level, net.minecraft.world.entity.EntitySpawnReason.COMMAND);
        if (org == null) return null;
        org.snapTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5, level.getRandom().nextFloat() * 360f, 0f);
        // The anchor is the placement block, which spot later uses as the base for its stand
        // search.
        org.setAnchor(spot);
        org.setPersistenceRequired();
        // Staged organisms are kept awake.
        org.setForcedAwake(true);
        // finalizeSpawn runs before the entity is added to the level, with no spawn group data.
        org.finalizeSpawn(level, level.getCurrentDifficultyAt(spot),
                net.minecraft.world.entity.EntitySpawnReason.COMMAND, null);
        level.addFreshEntity(org);
        return org;
    }

    /**
     * Private constructor: the class is used only through its static methods.
     */
    private Traps2Command() {}
}
