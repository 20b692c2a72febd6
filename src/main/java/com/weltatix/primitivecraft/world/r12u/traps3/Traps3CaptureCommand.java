package com.weltatix.primitivecraft.world.r12u.traps3;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.registry.ModDepths;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.BuiltinStructures;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.jspecify.annotations.Nullable;

/**
 * The capture and measurement console.
 *
 * <p>{@code /primitivecraft traps3 spot <kind> [distance]} finds a loaded trap of that kind near the
 * camera, chooses a free standing spot at that distance, and looks at it — a composed frame with no
 * hand-held camera work. {@code demo <kind>} finds one, spawns a zombie under it, and triggers the
 * feature. {@code census [chunks]} walks the loaded chunks round the player and counts what grew,
 * how many layer-3 traps carry a pending scheduled tick, how many layer-3 chunks are loaded, and the
 * cost of the placement features. {@code bench} builds a chamber with snottites under its roof and a
 * rust floc on its floor, and times a footstep, a creature in the floc and the firedamp's look for a
 * flame.
 */
public final class Traps3CaptureCommand {

    /** The biome tag that marks layer-3 caverns. */
    private static final TagKey<Biome> DEPTHS = TagKey.create(Registries.BIOME,
            PrimitiveCraft.id("is_ancestral_depths"));

    /** Strikes by organism and by organism<-victim entity type, since process start. */
    static final Map<String, AtomicLong> STRIKES = new ConcurrentHashMap<>();

    static final Map<String, AtomicLong> VICTIMS = new ConcurrentHashMap<>();

    /** Called from the traps' strike points; no-op unless recording is on. */
    public static void strike(String organism, @Nullable LivingEntity victim) {
        // While recording is off nothing is counted, and no map keys are created.
        if (!Traps3ColonyFeature.RECORD) return;
        STRIKES.computeIfAbsent(organism, k -> new AtomicLong()).incrementAndGet();
        if (victim != null) {
            String type = BuiltInRegistries.ENTITY_TYPE.getKey(victim.getType()).getPath();
            // Keys take the form "organism <- entitypath". The path drops the namespace, so types
            // with the same path from two mods share one counter.
            VICTIMS.computeIfAbsent(organism + " <- " + type, k -> new AtomicLong()).incrementAndGet();
        }
    }

    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("primitivecraft")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("traps3")
                        .then(Commands.literal("spot")
                                .then(Commands.argument("kind", StringArgumentType.word())
                                        .executes(ctx -> spot(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "kind"), 6))
                                        .then(Commands.argument("distance", IntegerArgumentType.integer(2, 30))
                                                .executes(ctx -> spot(ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "kind"),
                                                        IntegerArgumentType.getInteger(ctx, "distance"))))))
                        .then(Commands.literal("demo")
                                .then(Commands.argument("kind", StringArgumentType.word())
                                        .executes(ctx -> demo(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "kind")))))
                        .then(Commands.literal("census")
                                .executes(ctx -> census(ctx.getSource(), 8))
                                .then(Commands.argument("chunks", IntegerArgumentType.integer(1, 16))
                                        .executes(ctx -> census(ctx.getSource(),
                                                IntegerArgumentType.getInteger(ctx, "chunks")))))
                        .then(Commands.literal("bench").executes(ctx -> bench(ctx.getSource())))
                        .then(Commands.literal("gallery").executes(ctx -> gallery(ctx.getSource())))
                        .then(Commands.literal("city")
                                .executes(ctx -> city(ctx.getSource(), false))
                                .then(Commands.literal("check").executes(ctx -> city(ctx.getSource(), true))))));
    }

    private static Traps3ColonyFeature.@Nullable Kind kind(String name) {
        for (Traps3ColonyFeature.Kind k : Traps3ColonyFeature.Kind.values()) {
            if (k.getSerializedName().equals(name)) return k;
        }
        return null;
    }

    static Block block(Traps3ColonyFeature.Kind kind) {
        return switch (kind) {
            case SNOTTITE -> ModTraps3.SNOTTITE.get();
            case STEAM_BLISTER -> ModTraps3.STEAM_BLISTER.get();
            case RUST_FLOC -> ModTraps3.RUST_FLOC.get();
            case FIREDAMP -> ModTraps3.FIREDAMP_OOZE.get();
            case GEYSER -> ModTraps3.GEYSER.get();
            case HOT_SPRING -> ModTraps3.HOT_SPRING_EYE.get();
            case FOSSIL_SLAB -> ModTraps3.FOSSIL_SLAB.get();
            case PYRITE -> ModTraps3.PYRITE_BLOOM.get();
            case GOLD_SINTER -> ModTraps3.GOLD_SINTER.get();
            case SELENITE -> ModTraps3.SELENITE.get();
        };
    }

    /** Which kind the given state belongs to, by block. */
    static Traps3ColonyFeature.@Nullable Kind kindOf(BlockState state) {
        for (Traps3ColonyFeature.Kind k : Traps3ColonyFeature.Kind.values()) {
            if (state.is(block(k))) return k;
        }
        return null;
    }

    /** The nearest loaded block of the kind, nearest grown cluster first, block scan as the fallback. */
    private static @Nullable BlockPos nearest(ServerLevel level, BlockPos from, Traps3ColonyFeature.Kind kind) {
        Block block = block(kind);
        BlockPos best = null;
        double bestD = Double.MAX_VALUE;
        // The grown clusters first: a run measures its own growth directly instead of searching blind.
        Queue<BlockPos> grown = Traps3ColonyFeature.GROWN.get(kind);
        if (grown != null) {
            for (BlockPos p : grown) {
                double d = p.distSqr(from);
                // Only a centre strictly nearer than the best so far and loaded is searched. Once
                // one centre yields a block, a farther centre is never searched, so the first
                // block found round the nearest centre wins. That block may be up to 4 blocks off
                // its centre in each axis.
                if (d < bestD && level.isLoaded(p)) {
                    // The cluster is only centres: find the real block near enough to look at.
                    for (BlockPos q : BlockPos.betweenClosed(p.offset(-4, -4, -4), p.offset(4, 4, 4))) {
                        if (level.getBlockState(q).is(block)) {
                            bestD = d;
                            best = q.immutable();
                            break;
                        }
                    }
                }
            }
        }
        // Any hit from a grown cluster skips the box scan, even if a loose block stands nearer.
        if (best != null) return best;
        // Else: the loaded area in a box around the player.
        int r = 48;
        // The box reaches 48 blocks out in X and Z and 24 up and down, which is 97x49x97, about
        // 461,000 positions per call. Unloaded positions are skipped without reading their state.
        for (BlockPos q : BlockPos.betweenClosed(from.offset(-r, -24, -r), from.offset(r, 24, r))) {
            if (level.isLoaded(q) && level.getBlockState(q).is(block)) {
                double d = q.distSqr(from);
                if (d < bestD) {
                    bestD = d;
                    best = q.immutable();
                }
            }
        }
        return best;
    }

    private static int spot(CommandSourceStack source, String name, int distance) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();
        Traps3ColonyFeature.Kind kind = kind(name);
        BlockPos at = kind == null ? null : nearest(level, player.blockPosition(), kind);
        if (at == null) {
            // Say why in the log as well, whatever the chat did with the message.
            PrimitiveCraft.LOGGER.info("traps3 spot: no {} near {} (grown: {})",
                    name, player.blockPosition(), grownCounts());
            source.sendFailure(Component.literal("no " + name + " near " + player.blockPosition()));
            return 0;
        }
        // Hanging traps are aimed at just below the mass.
        Vec3 aim = kind == Traps3ColonyFeature.Kind.SNOTTITE
                ? Vec3.atCenterOf(at).add(0, -1.0, 0) : Vec3.atBottomCenterOf(at).add(0, 0.3, 0);
        View view = frame(level, aim, distance);
        // When no spot at the asked distance works, one more try is made at half the distance,
        // never below 2. Distance 30 retries at 15, and distance 3 retries at 2.
        if (view == null) view = frame(level, aim, Math.max(2, distance / 2));
        if (view == null) {
            source.sendFailure(Component.literal("no camera spot for " + name + " at " + at));
            return 0;
        }
        PrimitiveCraft.LOGGER.info("traps3 spot {} at {} from {}", name, at, view);
        view.apply(player, level);
        return 1;
    }

    private static int demo(CommandSourceStack source, String name) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();
        Traps3ColonyFeature.Kind kind = kind(name);
        BlockPos at = kind == null ? null : nearest(level, player.blockPosition(), kind);
        if (at == null) {
            source.sendFailure(Component.literal("no " + name));
            return 0;
        }
        // A zombie at the trap, facing the player.
        BlockPos stand = at;
        if (kind == Traps3ColonyFeature.Kind.SNOTTITE) {
            // A hanging trap can be several air blocks overhead: the mob stands under the mass,
            // found down from its hanging block, at most eight blocks.
            stand = at.below();
            // The walk stops on the first block with solid ground under it, or 8 blocks below the
            // trap. If no ground turns up, the zombie is placed in the air at the 8-block mark.
            while (stand.getY() > at.getY() - 8 && level.getBlockState(stand.below()).isAir()) {
                stand = stand.below();
            }
        }
        Zombie zombie = EntityType.ZOMBIE.create(level, EntitySpawnReason.COMMAND);
        if (zombie == null) return 0;
        zombie.snapTo(stand.getX() + 0.5, stand.getY(), stand.getZ() + 0.5,
                player.getYRot() + 180f, 0f);
        zombie.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.IRON_HELMET));
        if (kind == Traps3ColonyFeature.Kind.FIREDAMP) {
            // Arriving carrying light is the trigger.
            zombie.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.TORCH));
        }
        zombie.setPersistenceRequired();
        // The zombie is added to the world before the switch below, so the snottite's step event
        // and the hot spring's wake already find it in place.
        level.addFreshEntity(zombie);
        // Trigger the trap directly.
        BlockState state = level.getBlockState(at);
        // kind cannot be null here, because a null kind leaves at null and returns above. The
        // switch therefore never sees null.
        switch (kind) {
            case SNOTTITE ->
                // The snottite reacts to a footstep.
                level.gameEvent(zombie, GameEvent.STEP, zombie.position());
            case STEAM_BLISTER -> ModTraps3.STEAM_BLISTER.get().trigger(level, at, state);
            case RUST_FLOC -> ModTraps3.RUST_FLOC.get().stir(level, at, state);
            case FIREDAMP -> ModTraps3.FIREDAMP_OOZE.get().trigger(level, at, state);
            case GEYSER -> {
                // The geyser is not triggered by a call on its block. Forcing awake is switched
                // on, and that switch is never turned off here, and the zombie is moved on top of
                // the geyser.
                Traps3Config.forceAwake(true);
                zombie.snapTo(at.getX() + 0.5, at.getY() + 1.0, at.getZ() + 0.5,
                        player.getYRot() + 180f, 0f);
            }
            case HOT_SPRING -> {
                // Stand the zombie on the eye, then wake it.
                zombie.snapTo(at.getX() + 0.5, at.getY() + 1.0, at.getZ() + 0.5,
                        player.getYRot() + 180f, 0f);
                ModTraps3.HOT_SPRING_EYE.get().wake(level, at);
            }
            default -> {
                // The other kinds have nothing to trigger.
            }
        }
        PrimitiveCraft.LOGGER.info("traps3 demo {} at {}: zombie at {}, state now {}",
                name, at, stand, level.getBlockState(at));
        return 1;
    }

    // ---- is anything there to touch? ----------------------------------------------------------------

    /** Blocks counted as something to touch, by tag. */
    static final TagKey<Block> TOUCHABLES = TagKey.create(
            Registries.BLOCK, PrimitiveCraft.id("layer3_touchables"));

    /**
     * Counts the sampled chamber floors with headroom, and whether anything touchable is within 12 or
     * 24 blocks of each.
     */
    private static void touchReport(ServerLevel level, List<BlockPos> floors, List<BlockPos> touchables) {
        int chambers = 0;
        int near12 = 0;
        int near24 = 0;
        for (BlockPos f : floors) {
            // Headroom: at least 12 of the 5x5 blocks one above the sample are air.
            int open = 0;
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -2; dz <= 2; dz++) {
                    open += level.getBlockState(f.offset(dx, 1, dz)).isAir() ? 1 : 0;
                }
            }
            // A sample needs at least 12 of its 25 blocks to be air, almost half. Samples with
            // less headroom are left out of every percentage.
            if (open < 12) continue;
            chambers++;
            boolean a = false;
            boolean b = false;
            for (int p = 0; p < touchables.size(); p++) {
                BlockPos t = touchables.get(p);
                int dx = Math.abs(t.getX() - f.getX());
                int dz = Math.abs(t.getZ() - f.getZ());
                int dy = Math.abs(t.getY() - f.getY());
                // The 12-block test is an axis-aligned box of ±12 in X and Z and ±6 in Y. A hit
                // there counts for both bands and ends the search, because nothing can do better.
                if (dx <= 12 && dz <= 12 && dy <= 6) {
                    a = true;
                    b = true;
                    break;
                }
                // The 24-block band is a box of ±24 in X and Z and ±10 in Y. Every touchable is
                // checked against each floor, so the cost grows with floors times touchables.
                if (dx <= 24 && dz <= 24 && dy <= 10) b = true;
            }
            if (a) near12++;
            if (b) near24++;
        }
        PrimitiveCraft.LOGGER.info(String.format(Locale.ROOT,
                "traps3 touch: %d chamber floor spots sampled; something to touch within 12 blocks: %d (%.0f%%), within 24: %d (%.0f%%); %d touchables",
                chambers, near12, chambers == 0 ? 0.0 : 100.0 * near12 / chambers,
                near24, chambers == 0 ? 0.0 : 100.0 * near24 / chambers, touchables.size()));
    }

    private static Map<String, Integer> grownCounts() {
        Map<String, Integer> out = new TreeMap<>();
        Traps3ColonyFeature.GROWN.forEach((k, q) -> out.put(k.getSerializedName(), q.size()));
        return out;
    }

    private static int census(CommandSourceStack source, int chunks) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();
        ChunkPos centre = player.chunkPosition();
        Map<Traps3ColonyFeature.Kind, Integer> counts = new EnumMap<>(Traps3ColonyFeature.Kind.class);
        Map<Traps3ColonyFeature.Kind, Integer> chunksWith = new EnumMap<>(Traps3ColonyFeature.Kind.class);
        int layerChunks = 0;
        int pendingTicks = 0;
        List<BlockPos> touchables = new ArrayList<>();
        List<BlockPos> floors = new ArrayList<>();
        long t0 = System.nanoTime();
        for (int cx = centre.x() - chunks; cx <= centre.x() + chunks; cx++) {
            for (int cz = centre.z() - chunks; cz <= centre.z() + chunks; cz++) {
                LevelChunk chunk = level.getChunkSource().getChunkNow(cx, cz);
                if (chunk == null) continue;
                // Each chunk is judged by the biome at a single point, the centre column 8 above
                // the world floor. A chunk whose probe lies outside the depths is skipped whole.
                BlockPos probe = new BlockPos(cx * 16 + 8, level.getMinY() + 8, cz * 16 + 8);
                if (!level.getBiome(probe).is(DEPTHS)) continue;
                layerChunks++;
                Map<Traps3ColonyFeature.Kind, Integer> here = new EnumMap<>(Traps3ColonyFeature.Kind.class);
                BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
                // Only the lowest 200 blocks of each column are walked.
                int yTop = level.getMinY() + 200;
                for (int x = 0; x < 16; x++) {
                    for (int z = 0; z < 16; z++) {
                        // Reads through the chunk with world coordinates, so a chunk that is not
                        // loaded is never read. getChunkNow returns null for it, and the chunk is
                        // skipped.
                        BlockState below = chunk.getBlockState(at.set(cx * 16 + x, level.getMinY(), cz * 16 + z));
                        for (int y = level.getMinY() + 1; y < yTop && y < level.getMaxY(); y++) {
                            at.set(cx * 16 + x, y, cz * 16 + z);
                            BlockState s = chunk.getBlockState(at);
                            if (s.is(TOUCHABLES)) touchables.add(at.immutable());
                            // Air is skipped before kindOf, which would otherwise test the state
                            // against every kind's block.
                            Traps3ColonyFeature.Kind k = s.isAir() ? null : kindOf(s);
                            if (k != null) {
                                here.merge(k, 1, Integer::sum);
                                // Only the kinds before GEYSER are counted for pending ticks.
                                if (level.getBlockTicks().hasScheduledTick(at, s.getBlock())
                                        && k.ordinal() < Traps3ColonyFeature.Kind.GEYSER.ordinal()) {
                                    pendingTicks++;
                                }
                            }
                            // A chamber-floor sample every fourth column: an air block on solid ground
                            // with two more air above it; `below` carries the block just under this one.
                            if (x % 4 == 2 && z % 4 == 2 && s.isAir() && below.isSolid()
                                    && chunk.getBlockState(at.above()).isAir()
                                    && chunk.getBlockState(at.above(2)).isAir()
                                    && level.getBiome(at).is(DEPTHS)) {
                                floors.add(at.immutable());
                            }
                            // `below` has to be updated after the floor test, because that test
                            // needs the block under the current one.
                            below = s;
                        }
                    }
                }
                here.forEach((k, v) -> {
                    counts.merge(k, v, Integer::sum);
                    chunksWith.merge(k, 1, Integer::sum);
                });
            }
        }
        // Only the chunk walk is timed. The report and the touch pass below are not included.
        long scanMs = (System.nanoTime() - t0) / 1_000_000;
        StringBuilder line = new StringBuilder(String.format(Locale.ROOT,
                "traps3 census: %d layer-3 chunks loaded round %s (scan %d ms)",
                layerChunks, centre, scanMs));
        for (Traps3ColonyFeature.Kind k : Traps3ColonyFeature.Kind.values()) {
            int n = counts.getOrDefault(k, 0);
            line.append(String.format(Locale.ROOT, "; %s %d blocks = %.2f/chunk in %d chunks",
                    k.getSerializedName(), n, layerChunks == 0 ? 0.0 : (double) n / layerChunks,
                    chunksWith.getOrDefault(k, 0)));
        }
        line.append("; scheduled ticks pending on the traps: ").append(pendingTicks);
        PrimitiveCraft.LOGGER.info(line.toString());
        touchReport(level, floors, touchables);
        PrimitiveCraft.LOGGER.info("traps3 colonies grown this run: {}", grownCounts());
        // The cost of the placement features, measured per call by the features themselves.
        Traps3ColonyFeature.NANOS.forEach((k, ns) -> {
            // A kind with timing but no calls yet reads as 0 calls. The average then prints as 0,
            // with no division by zero.
            long calls = Traps3ColonyFeature.CALLS.getOrDefault(k, new AtomicLong()).get();
            PrimitiveCraft.LOGGER.info(String.format(Locale.ROOT,
                    "traps3 feature %s: %d calls, %.4f ms each",
                    k.getSerializedName(), calls, calls == 0 ? 0.0 : ns.get() / 1e6 / calls));
        });
        long scans = Traps3LayerPlacement.SCANS.get();
        PrimitiveCraft.LOGGER.info(String.format(Locale.ROOT, "traps3 layer scans: %d, %.4f ms each",
                scans, scans == 0 ? 0.0 : Traps3LayerPlacement.SCAN_NANOS.get() / 1e6 / scans));
        Map<String, Long> strikes = new TreeMap<>();
        STRIKES.forEach((k, v) -> strikes.put(k, v.get()));
        Map<String, Long> victims = new TreeMap<>();
        VICTIMS.forEach((k, v) -> victims.put(k, v.get()));
        PrimitiveCraft.LOGGER.info("traps3 strikes this run: {}; victims: {}", strikes, victims);
        // The server's average tick time.
        PrimitiveCraft.LOGGER.info(String.format(Locale.ROOT,
                "traps3 server tick: %.2f ms average", level.getServer().getAverageTickTimeNanos() / 1e6));
        source.sendSuccess(() -> Component.literal(line.toString()), false);
        return 1;
    }

    private static int bench(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();
        // The bench is placed at Y 300 or 20 below the world top, whichever is lower, so the
        // 6-block roof stays inside the world.
        BlockPos base = player.blockPosition().atY(Math.min(level.getMaxY() - 20, 300));
        // A 13x13 chamber: a stone roof and a stone floor.
        for (BlockPos p : BlockPos.betweenClosed(base.offset(-6, 6, -6), base.offset(6, 6, 6))) {
            // Flag 2 sends the change to clients without block updates, so the build does not set
            // off neighbour reactions.
            level.setBlock(p, Blocks.STONE.defaultBlockState(), 2);
        }
        for (BlockPos p : BlockPos.betweenClosed(base.offset(-6, -1, -6), base.offset(6, -1, 6))) {
            level.setBlock(p, Blocks.STONE.defaultBlockState(), 2);
        }
        // Up to 32 snottites hanging under the roof.
        int strands = 0;
        for (int x = -5; x <= 5 && strands < 32; x += 2) {
            // The loop steps 2 from -5 to 5 in each axis, which gives 6 by 6, 36 slots. The cap
            // stops it at 32, so the last row holds only two strands.
            for (int z = -5; z <= 5 && strands < 32; z += 2, strands++) {
                level.setBlock(base.offset(x, 5, z), ModTraps3.SNOTTITE.get().defaultBlockState(), 2);
            }
        }
        // A still zombie twenty blocks off, away from the strands.
        Zombie walker = EntityType.ZOMBIE.create(level, EntitySpawnReason.COMMAND);
        if (walker == null) return 0;
        // The walker stands 20 blocks east of the strands. Its steps are still sent at the
        // chamber's (3,0,3), so each step reaches the snottites without setting them off.
        walker.snapTo(base.getX() + 0.5 + 20.0, base.getY(), base.getZ() + 0.5, 0f, 0f);
        // With no AI the walker stays still, so every timed call sees the same entity in the same
        // place.
        walker.setNoAi(true);
        level.addFreshEntity(walker);
        int n = 20000;
        long t0 = System.nanoTime();
        for (int i = 0; i < n; i++) {
            level.gameEvent(walker, GameEvent.STEP, Vec3.atBottomCenterOf(base.offset(3, 0, 3)));
        }
        double stepNs = (double) (System.nanoTime() - t0) / n;
        // In the floc: inside-block cost per creature per tick, called directly.
        BlockPos floc = base.offset(4, 0, -4);
        level.setBlock(floc, ModTraps3.RUST_FLOC.get().defaultBlockState(), 2);
        BlockState flocState = level.getBlockState(floc);
        t0 = System.nanoTime();
        for (int i = 0; i < n; i++) {
            // entityInside is called straight on the state, outside any tick, and the NOOP applier
            // throws the effects away. Only the block's own handling is timed.
            flocState.entityInside(level, floc, walker, InsideBlockEffectApplier.NOOP, true);
        }
        double flocNs = (double) (System.nanoTime() - t0) / n;
        // The firedamp ooze's look for a flame.
        BlockPos ooze = base.offset(-4, 0, -4);
        t0 = System.nanoTime();
        for (int i = 0; i < 2000; i++) {
            FiredampOozeBlock.flameNear(level, ooze);
        }
        double flameNs = (System.nanoTime() - t0) / 2000.0;
        walker.discard();
        // Leave no bench behind.
        for (BlockPos p : BlockPos.betweenClosed(base.offset(-6, -1, -6), base.offset(6, 6, 6))) {
            level.setBlock(p, Blocks.AIR.defaultBlockState(), 2);
        }
        String line = String.format(Locale.ROOT,
                "traps3 bench: a footstep heard by %d snottites %.0f ns (it hit none: off the column); a creature in floc %.0f ns per tick; a firedamp look for a flame %.0f ns (every 15 ticks while venting); idle: no tickers, no random ticks",
                strands, stepNs, flocNs, flameNs);
        PrimitiveCraft.LOGGER.info(line);
        source.sendSuccess(() -> Component.literal(line), false);
        return 1;
    }

    /**
     * {@code city} teleports above the nearest ancient city; {@code city check} counts our blocks
     * inside the pieces of the city round the player and in a 24-block margin round its box.
     */
    private static int city(CommandSourceStack source, boolean check) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();
        var structures = level.registryAccess().lookupOrThrow(Registries.STRUCTURE);
        Holder.Reference<Structure> holder = structures.get(BuiltinStructures.ANCIENT_CITY).orElse(null);
        if (holder == null) {
            source.sendFailure(Component.literal("no ancient city structure"));
            return 0;
        }
        if (!check) {
            // Teleport twelve blocks above the city's start, looking down.
            var found = level.getChunkSource().getGenerator().findNearestMapStructure(level,
                    HolderSet.direct(holder), player.blockPosition(), 64, false);
            if (found == null) {
                PrimitiveCraft.LOGGER.info("traps3 city: none found near {}", player.blockPosition());
                source.sendFailure(Component.literal("no ancient city found"));
                return 0;
            }
            BlockPos at = found.getFirst();
            PrimitiveCraft.LOGGER.info(
                    "traps3 city: ancient city start at {} (world min Y {}, layer-3 biome at its start: {})",
                    at, level.getMinY(), level.getBiome(at).unwrapKey().map(k -> k.identifier().toString()).orElse("?"));
            player.teleportTo(level, at.getX() + 0.5, at.getY() + 12, at.getZ() + 0.5,
                    Set.of(), player.getYRot(), 30f, true);
            return 1;
        }
        StructureStart start = level.structureManager().getStructureAt(player.blockPosition(), holder.value());
        if (!start.isValid()) {
            // Else probe round the player at Y -160, every 8 blocks out to 64 in the four directions.
            for (int r = 8; r <= 64 && !start.isValid(); r += 8) {
                for (Direction d : Direction.Plane.HORIZONTAL) {
                    start = level.structureManager().getStructureAt(
                            player.blockPosition().relative(d, r).atY(-160), holder.value());
                    if (start.isValid()) break;
                }
            }
        }
        if (!start.isValid()) {
            PrimitiveCraft.LOGGER.info("traps3 city check: no city round {}", player.blockPosition());
            source.sendFailure(Component.literal("not in a city"));
            return 0;
        }
        // Scan the box plus a 24-block margin (8 vertically) in loaded chunks, and count our blocks
        // inside the pieces (inflated by 2) against the rest.
        BoundingBox box = start.getBoundingBox();
        int inPieces = 0;
        int inMargin = 0;
        int scanned = 0;
        Map<String, Integer> inside = new TreeMap<>();
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        for (int x = box.minX() - 24; x <= box.maxX() + 24; x++) {
            for (int z = box.minZ() - 24; z <= box.maxZ() + 24; z++) {
                // Columns in chunks that are not loaded are skipped, so the scanned count covers
                // loaded cells only.
                if (!level.hasChunk(x >> 4, z >> 4)) continue;
                for (int y = box.minY() - 8; y <= box.maxY() + 8; y++) {
                    at.set(x, y, z);
                    BlockState s = level.getBlockState(at);
                    scanned++;
                    Traps3ColonyFeature.Kind k = s.isAir() ? null : kindOf(s);
                    if (k == null) continue;
                    boolean piece = false;
                    for (StructurePiece p : start.getPieces()) {
                        // Each piece's box is widened by 2 on every side. A block just outside the
                        // walls still counts as inside.
                        if (p.getBoundingBox().inflatedBy(2).isInside(at)) {
                            piece = true;
                            break;
                        }
                    }
                    if (piece) {
                        inPieces++;
                        // The key carries the position, so every block has its own entry and each
                        // count is 1. Only the first 20 keys in sorted order are logged.
                        inside.merge(k.getSerializedName() + "@" + at.toShortString(), 1, Integer::sum);
                    } else inMargin++;
                }
            }
        }
        String line = String.format(Locale.ROOT,
                "traps3 city check: city box %s, %d pieces, %d cells scanned (loaded): our blocks inside the pieces (+2): %d, in the 24-block margin: %d",
                box, start.getPieces().size(), scanned, inPieces, inMargin);
        PrimitiveCraft.LOGGER.info(line);
        if (!inside.isEmpty()) {
            PrimitiveCraft.LOGGER.info("traps3 city check: inside: {}",
                    inside.keySet().stream().limit(20).toList());
        }
        source.sendSuccess(() -> Component.literal(line), false);
        return 1;
    }

    /**
     * The visual gallery: every organism of the roster in one room, in each of its states, built from
     * the real blocks, with the camera placed to look over it.
     */
    private static int gallery(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();
        // The room sits at Y 220 or 30 below the world top, whichever is lower.
        BlockPos o = player.blockPosition().atY(Math.min(level.getMaxY() - 30, 220));
        BlockState stone = Blocks.STONE.defaultBlockState();
        // Clear the room: a stone floor with air above it.
        for (BlockPos p : BlockPos.betweenClosed(o.offset(-2, -1, -2), o.offset(16, 4, 8))) {
            // Everything in the box is overwritten, with stone on the layer below o and air above
            // it.
            level.setBlock(p, p.getY() == o.getY() - 1 ? stone : Blocks.AIR.defaultBlockState(), 2);
        }
        Traps3Phase[] phases = Traps3Phase.values();
        // The snottite, the steam blister and the firedamp ooze in every phase, unowned then owned.
        int x = 0;
        for (boolean owned : new boolean[]{false, true}) {
            for (Traps3Phase phase : phases) {
                // Snottite hanging from a stone block.
                BlockPos at = o.offset(x, 2, 0);
                level.setBlock(at.above(), stone, 2);
                level.setBlock(at, ModTraps3.SNOTTITE.get().defaultBlockState()
                        .setValue(Traps3TrapBlock.PHASE, phase)
                        .setValue(Traps3TrapBlock.OWNED, owned), 2);
                // Steam blister on a steam vent.
                BlockPos floor = o.offset(x + 7, 0, 0);
                level.setBlock(floor.below(), ModDepths.STEAM_VENT.get().defaultBlockState(), 2);
                level.setBlock(floor, ModTraps3.STEAM_BLISTER.get().defaultBlockState()
                        .setValue(Traps3TrapBlock.PHASE, phase)
                        .setValue(Traps3TrapBlock.OWNED, owned), 2);
                // Firedamp ooze in the row behind.
                level.setBlock(o.offset(x + 7, 0, 3), ModTraps3.FIREDAMP_OOZE.get().defaultBlockState()
                        .setValue(Traps3TrapBlock.PHASE, phase)
                        .setValue(Traps3TrapBlock.OWNED, owned), 2);
                // x runs 0 to twice the number of phases minus 1. The blister row starts 7 further
                // on, so with more than 3 phases the snottite and blister runs reach into each
                // other's columns.
                x++;
            }
        }
        // Rust floc in its four states at the start of the z 3 row.
        int f = 0;
        for (boolean owned : new boolean[]{false, true}) {
            for (boolean stirred : new boolean[]{false, true}) {
                // The floc's four states sit at x 0 to 3 on z 3, the same row as the oozes, which
                // start at x 7.
                level.setBlock(o.offset(f++, 0, 3), ModTraps3.RUST_FLOC.get().defaultBlockState()
                        .setValue(RustFlocBlock.STIRRED, stirred)
                        .setValue(RustFlocBlock.OWNED, owned), 2);
            }
        }
        // The remaining kinds in one row at z 6.
        BlockState[] row3 = {
                ModTraps3.GEYSER.get().defaultBlockState(),
                ModTraps3.GEYSER.get().defaultBlockState()
                        .setValue(GeyserBlock.PHASE, GeyserBlock.Phase.TELL),
                ModTraps3.HOT_SPRING_EYE.get().defaultBlockState()
                        .setValue(BlockStateProperties.WATERLOGGED, false),
                ModTraps3.HOT_SPRING_EYE.get().defaultBlockState()
                        .setValue(HotSpringEyeBlock.BOILING, true)
                        .setValue(BlockStateProperties.WATERLOGGED, false),
                ModTraps3.FOSSIL_SLAB.get().defaultBlockState(),
                ModTraps3.FOSSIL_SLAB.get().defaultBlockState().setValue(BlockStateProperties.DUSTED, 3),
                ModTraps3.PYRITE_BLOOM.get().defaultBlockState(),
                ModTraps3.GOLD_SINTER.get().defaultBlockState(),
                ModTraps3.SELENITE.get().defaultBlockState(),
                ModTraps3.SELENITE.get().defaultBlockState().setValue(BlockStateProperties.AXIS, Direction.Axis.X)};
        for (int i = 0; i < row3.length; i++) {
            level.setBlock(o.offset(i + 1, 0, 6), row3[i], 2);
        }
        // Look down over the rows from outside the room.
        View view = View.looking(Vec3.atCenterOf(o.offset(6, 5, -6)), Vec3.atCenterOf(o.offset(6, 0, 3)));
        view.apply(player, level);
        PrimitiveCraft.LOGGER.info("traps3 gallery at {}: row 1 snottite r/t/s, acid pot r/t/s | blister r/t/s, steam trap r/t/s; row 2 floc, floc stirred, mire, mire stirred | ooze r/t/s, pit r/t/s", o);
        return 1;
    }

    /**
     * A camera spot at roughly `distance` blocks from the aim point, in free air, with a clear line
     * to it. Scored best-first over 24 bearings and five heights; never looks through rock.
     */
    static @Nullable View frame(ServerLevel level, Vec3 aim, int distance) {
        View best = null;
        double bestScore = -1e9;
        // The radius runs from distance-2 to distance+2, never below 2. Distance 2 walks r 2 to 4,
        // which is three radii, not five.
        for (int r = Math.max(2, distance - 2); r <= distance + 2; r++) {
            for (int i = 0; i < 24; i++) {
                for (int dy = 0; dy <= 4; dy++) {
                    double a = i * Mth.TWO_PI / 24f;
                    // The 0.6 lifts the eye off the aim's height, so dy 0 to 4 gives eye heights
                    // of 0.6 to 4.6 above the aim point.
                    Vec3 eye = aim.add(Math.cos(a) * r, dy + 0.6, Math.sin(a) * r);
                    BlockPos at = BlockPos.containing(eye);
                    // The eye block and the block under it must both be air, so the player
                    // teleported to this eye has two free blocks to stand in.
                    if (!level.getBlockState(at).isAir() || !level.getBlockState(at.below()).isAir()) continue;
                    // The spot must see the aim point (hanging masses hide under their block).
                    HitResult hit = level.clip(new ClipContext(eye, aim, ClipContext.Block.COLLIDER,
                            ClipContext.Fluid.NONE, CollisionContext.empty()));
                    // A hit within 1.2 blocks of the aim still counts as seen: a hanging mass is
                    // aimed at a block below it, so the ray can stop on the trap's own block and
                    // still frame it. A hit further off means rock stands between eye and aim, and
                    // the spot is dropped.
                    if (hit.getType() == HitResult.Type.BLOCK && hit.getLocation().distanceTo(aim) > 1.2) continue;
                    // Distance counts one and a half times as much as height. For distance 6, r 6
                    // at dy 2 scores 0, r 7 at dy 2 scores -1.5, and r 6 at dy 0 scores -2. Only a
                    // strictly higher score replaces the best, so on a tie the first bearing and
                    // height tried wins.
                    double score = -Math.abs(r - distance) * 1.5 - Math.abs(dy - 2);
                    if (score > bestScore) {
                        bestScore = score;
                        best = View.looking(eye, aim);
                    }
                }
            }
        }
        return best;
    }

    record View(Vec3 eye, float yaw, float pitch) {

        static View looking(Vec3 eye, Vec3 at) {
            Vec3 d = at.subtract(eye);
            // Minecraft yaw is 0 facing +Z, so the atan2 bearing from +X is turned back by 90
            // degrees. A target due +X gives atan2 0 and yaw -90.
            float yaw = (float) (Mth.atan2(d.z, d.x) * Mth.RAD_TO_DEG) - 90f;
            // Pitch is positive looking down, hence the negation. A target below the eye has
            // negative d.y and gets a positive pitch.
            float pitch = (float) -(Mth.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z)) * Mth.RAD_TO_DEG);
            return new View(eye, yaw, pitch);
        }

        void apply(ServerPlayer player, ServerLevel level) {
            // The eye height is subtracted because teleportTo places the feet, so the player's
            // eyes land on the framed point.
            player.teleportTo(level, eye.x, eye.y - player.getEyeHeight(), eye.z,
                    Set.of(), yaw, pitch, true);
        }

        @Override
        public String toString() {
            return String.format(Locale.ROOT, "%.1f %.1f %.1f yaw %.0f pitch %.0f",
                    eye.x, eye.y, eye.z, yaw, pitch);
        }
    }

    private Traps3CaptureCommand() {
    }
}
