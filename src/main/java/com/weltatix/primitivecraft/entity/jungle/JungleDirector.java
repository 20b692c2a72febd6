package com.weltatix.primitivecraft.entity.jungle;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.plant.RootedPlant;
import com.weltatix.primitivecraft.registry.ModWorld;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jspecify.annotations.Nullable;

/**
 * The Root Hollows as a busy combat level. Once a second every player standing in the Root Hollows
 * whose next pack is due gets a pulse: a pack of the layer's creatures is picked by weight, a spot
 * that fits where the pack lives ({@link Where}) is searched 16 to 32 blocks away and out of the
 * player's sight, and the pack arrives there. Packs come every {@link JungleConfig#GAP_MIN} to
 * {@link JungleConfig#GAP_MAX} seconds, both divided by the density.
 * <p>
 * The director keeps its own books and its own cap ({@link JungleConfig#CAP} times the density
 * within 48 blocks of a player), so the monster cap cannot starve the layer. Its creatures are
 * discarded once no player is within 80 blocks. Nothing is sent at peaceful or while mob spawning
 * is off. The chorus of the caves plays around players in the hollows while it is switched on.
 */
public final class JungleDirector {

    /**
     * Marks every director creature; cull uses it to take creatures loaded from disk back into the
     * books.
     */
    public static final String TAG = "primitivecraft.jungle_pack";
    public static final int MIN_DIST = 16;
    public static final int MAX_DIST = 32;
    /** Radius within which director creatures count against a player's cap. */
    public static final int CAP_RADIUS = 48;
    /** A director creature farther than this from every player is discarded. */
    public static final int CULL_DIST = 80;
    /**
     * Upper bound of cap(), and the budget for commanded packs, which skip the cap.
     */
    public static final int HARD_CAP_PER_PLAYER = 64;
    /** Radius within which a creature counts as met. */
    public static final int MET_RADIUS = 16;

    /** Where a pack lives, and so where its spot is searched. */
    public enum Where {
        /** On a dry, sturdy floor with room above. */
        FLOOR,
        /** Clinging under a sturdy ceiling, over open air. */
        CEILING,
        /** In water at least two blocks deep. */
        WATER,
        /** In water at least four blocks deep. */
        DEEP_WATER
    }

    /** One kind of creature in a pack: its entity id (a PrimitiveCraft path) and how many come. */
    public record Member(String id, int min, int max) {
        /**
         * Null when no entity of this id is registered; spawnPack then skips the member.
         */
        public @Nullable EntityType<?> type() {
            return BuiltInRegistries.ENTITY_TYPE.getOptional(PrimitiveCraft.id(this.id)).orElse(null);
        }
    }

    /** One weighted pack: where it lives, and who comes. */
    public record Pack(String name, Where where, int weight, List<Member> members) {}

    /** The packs of layer 1. Only creatures of the coal forest; the refuge giants come on their own. */
    public static final List<Pack> PACKS = List.of(
            new Pack("scorpion_ambush", Where.FLOOR, 5, List.of(new Member("pulmonoscorpius", 1, 1))),
            new Pack("whip_spiders", Where.FLOOR, 4, List.of(new Member("giant_whip_spider", 1, 2))),
            new Pack("centipede_ceiling", Where.CEILING, 4, List.of(new Member("giant_centipede", 1, 2))),
            new Pack("meganeura_flight", Where.FLOOR, 4, List.of(new Member("meganeura", 2, 3))),
            new Pack("millipedes", Where.FLOOR, 3, List.of(new Member("euphoberia", 1, 2),
                    new Member("arthropleura", 0, 1))),
            new Pack("eophrynus_crawl", Where.FLOOR, 3, List.of(new Member("eophrynus", 2, 3))),
            new Pack("eryops_pool", Where.WATER, 3, List.of(new Member("eryops", 1, 1),
                    new Member("diplocaulus", 0, 2))),
            new Pack("sea_scorpions", Where.DEEP_WATER, 2, List.of(new Member("adelophthalmus", 2, 3))));

    /** Counters for the command: a session of packs, spawns, met creatures and tick times. */
    public static final class Stats {
        /**
         * Game time of the last reset.
         */
        public long since;
        public int packs;
        public int spawned;
        /** UUIDs, because the same creature walks near every player passing through. */
        public final Set<UUID> met = new HashSet<>();
        /**
         * TreeMaps so the command lists names in sorted order.
         */
        public final Map<String, Integer> packsByName = new TreeMap<>();
        public final Map<String, Integer> metByType = new TreeMap<>();
        /** Server tick time in milliseconds, sampled once a second. */
        public int tickSamples;
        /**
         * The mean tick time is tickMsSum / tickSamples.
         */
        public double tickMsSum;
        public double tickMsMax;

        public void reset(long gameTime) {
            this.since = gameTime;
            this.packs = 0;
            this.spawned = 0;
            this.met.clear();
            this.packsByName.clear();
            this.metByType.clear();
            this.tickSamples = 0;
            this.tickMsSum = 0.0;
            this.tickMsMax = 0.0;
        }
    }

    /**
     * Static and in memory only: shared by every level and player, and not saved with the world.
     */
    private static final Stats STATS = new Stats();
    /** Per player: next game tick to pulse on. */
    private static final Map<UUID, Long> NEXT_PULSE = new HashMap<>();
    /**
     * Creatures sent by the director and not yet dropped; cull adds tagged ones found in a level.
     */
    private static final List<Mob> ALIVE = new ArrayList<>();

    public static Stats stats() {
        return STATS;
    }

    public static @Nullable Pack pack(String name) {
        for (Pack p : PACKS) {
            if (p.name().equals(name)) return p;
        }
        return null;
    }

    // ------------------------------------------------------------------ the layer

    /** The Root Hollows biome. */
    public static boolean inHollows(ServerLevel level, BlockPos pos) {
        return hollows(level, pos);
    }

    private static boolean hollows(LevelReader level, BlockPos pos) {
        return level.getBiome(pos).is(ModWorld.ROOT_HOLLOWS);
    }

    /** The Root Hollows count as warm for the refuge giants, unless switched off. */
    public static boolean warmLayer(Level level, BlockPos pos) {
        // A set override wins over the config either way.
        Boolean forced = JungleConfig.hollowsOverride;
        boolean on = forced != null ? forced : JungleConfig.on(JungleConfig.HOLLOWS_WARM);
        return on && hollows(level, pos);
    }

    /**
     * All four must hold; otherwise the tick pushes this player's next pulse 3 s out.
     */
    private static boolean active(ServerLevel level, Player player) {
        return JungleConfig.director()
                && !player.isSpectator()
                && level.getDifficulty() != Difficulty.PEACEFUL
                && level.getGameRules().get(GameRules.SPAWN_MOBS);
    }

    public static int cap() {
        Integer forced = JungleConfig.capOverride;
        // Example: CAP 20 at density 1.5 gives 30. An override is clamped as well, always to
        // 1..64.
        int cap = forced != null
                ? forced
                : (int) Math.round(JungleConfig.intValue(JungleConfig.CAP) * JungleConfig.density());
        return Math.clamp(cap, 1, HARD_CAP_PER_PLAYER);
    }

    private static long nextGap(RandomSource random) {
        int lo = JungleConfig.intValue(JungleConfig.GAP_MIN);
        // A GAP_MAX below GAP_MIN is lifted to GAP_MIN, so the roll range is never empty.
        int hi = Math.max(lo, JungleConfig.intValue(JungleConfig.GAP_MAX));
        // Seconds in lo..hi become ticks divided by density, never under 20. Example: lo 20, hi
        // 40, roll 30, density 2 gives 600 / 2 = 300 ticks.
        return Math.max(20, Math.round(((lo + random.nextInt(hi - lo + 1)) * 20L) / JungleConfig.density()));
    }

    // ------------------------------------------------------------------ the tick

    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        // One clock for all levels, so NEXT_PULSE times compare across dimensions.
        long now = server.overworld().getGameTime();
        // Once a second, offset within the window so it does not share a tick with the other
        // directors.
        if (now % 20 != 11) return;
        double ms = server.getAverageTickTimeNanos() / 1_000_000.0;
        STATS.tickMsSum += ms;
        STATS.tickSamples++;
        STATS.tickMsMax = Math.max(STATS.tickMsMax, ms);
        // Named and leashed creatures leave the books here, before near() counts them against the
        // cap.
        prune();
        for (ServerLevel level : server.getAllLevels()) {
            for (ServerPlayer player : level.players()) {
                if (player.isSpectator() || !inHollows(level, player.blockPosition())) {
                    // Out of the hollows: look again in 3 s, so one who enters waits for the first pack.
                    NEXT_PULSE.put(player.getUUID(), now + 60);
                    continue;
                }
                // Meeting and the chorus run even when active() is false; only packs are gated by
                // it.
                meet(level, player);
                if (JungleConfig.on(JungleConfig.CHORUS)) chorus(level, player, level.getRandom());
                tickPlayer(level, player, now);
            }
        }
        // This already holds only when now % 20 == 11, so it runs every 5 s: ticks 11, 111, 211.
        if (now % 100 == 11) {
            for (ServerLevel level : server.getAllLevels()) cull(level);
        }
    }

    private static void tickPlayer(ServerLevel level, ServerPlayer player, long now) {
        UUID id = player.getUUID();
        if (!active(level, player)) {
            NEXT_PULSE.put(id, now + 60);
            return;
        }
        // A player not seen before waits 3 s rather than getting a pack at once.
        long next = NEXT_PULSE.computeIfAbsent(id, k -> now + 60);
        if (now < next) return;
        // The next slot is booked before the pulse, so a pulse that sends nothing still waits a
        // full gap.
        NEXT_PULSE.put(id, now + nextGap(level.getRandom()));
        pulse(level, player, level.getRandom(), true, MIN_DIST, MAX_DIST);
    }

    /** Counts the creatures a player in the hollows first sees within {@link #MET_RADIUS}. */
    private static void meet(ServerLevel level, ServerPlayer player) {
        // The box is a coarse search; the squared distance keeps it to a sphere of 16 blocks.
        for (Mob mob : level.getEntitiesOfClass(Mob.class, player.getBoundingBox().inflate(MET_RADIUS),
                e -> e.isAlive() && !(e instanceof RootedPlant) && e.distanceToSqr(player) < MET_RADIUS * MET_RADIUS)) {
            // A creature is met once per session, by whoever first sees it.
            if (STATS.met.contains(mob.getUUID()) || !player.hasLineOfSight(mob)) continue;
            STATS.met.add(mob.getUUID());
            STATS.metByType.merge(BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType()).toString(), 1, Integer::sum);
        }
    }

    /** The sounds of the coal forest in the dark: drone, croak, wingbeat and chitter, now and then. */
    private static void chorus(ServerLevel level, ServerPlayer player, RandomSource random) {
        // One second in three on average plays a sound.
        if (random.nextInt(3) != 0) return;
        SoundEvent sound = switch (random.nextInt(4)) {
            case 0 -> SoundEvents.BEE_LOOP;
            case 1 -> SoundEvents.FROG_AMBIENT;
            case 2 -> SoundEvents.PHANTOM_FLAP;
            default -> SoundEvents.SILVERFISH_AMBIENT;
        };
        // Somewhere in the dark 6 to 14 blocks off.
        double angle = random.nextDouble() * Math.PI * 2.0;
        double dist = 6.0 + random.nextDouble() * 8.0;
        // No excluded player, so the listener hears it too; the height varies by -2 to +2 and the
        // pitch by 0.6 to 1.1.
        level.playSound(null, player.getX() + Math.cos(angle) * dist, player.getY() + random.nextInt(5) - 2,
                player.getZ() + Math.sin(angle) * dist, sound, SoundSource.AMBIENT,
                0.6F, 0.6F + random.nextFloat() * 0.5F);
    }

    // ------------------------------------------------------------------ pulses and packs

    /**
     * One pulse for this player: up to four weighted pack picks, each with a spot search and a
     * spawn. Nothing outside the Root Hollows, nor past the cap. {@code hidden} demands a spot the
     * player does not see. Returns the number of creatures sent.
     */
    public static int pulse(ServerLevel level, Player player, RandomSource random, boolean hidden,
                            int minDist, int maxDist) {
        if (!inHollows(level, player.blockPosition())) return 0;
        // The pulse's budget; example: cap 30 with 26 near leaves room for 4.
        int room = cap() - near(player.position());
        if (room <= 0) return 0;
        // A pick with no spot or no spawn tries another pack; the first pack that sends anything
        // ends the pulse.
        for (int pick = 0; pick < 4; pick++) {
            Pack pack = pick(random);
            BlockPos spot = findSpot(level, player, pack.where(), random, hidden, minDist, maxDist, true);
            if (spot == null) continue;
            int n = spawnPack(level, pack, spot, random, room);
            if (n > 0) return n;
        }
        return 0;
    }

    /** Sends one pack (a random one when {@code pack} is null) to a spot around the player, wherever he is. */
    public static int runPack(ServerLevel level, ServerPlayer player, RandomSource random,
                              @Nullable Pack pack, boolean hidden) {
        Pack chosen = pack != null ? pack : pick(random);
        // Commands skip the cap and the layer check, but still need a fitting spot.
        BlockPos spot = findSpot(level, player, chosen.where(), random, hidden, MIN_DIST, MAX_DIST, false);
        return spot == null ? 0 : spawnPack(level, chosen, spot, random, HARD_CAP_PER_PLAYER);
    }

    /** Sends the pack to the given spot. */
    public static int runPackAt(ServerLevel level, Pack pack, BlockPos spot, RandomSource random) {
        // No search: the first creature's first try uses the spot unchecked.
        return spawnPack(level, pack, spot, random, HARD_CAP_PER_PLAYER);
    }

    /** A weighted roll over the packs. */
    private static Pack pick(RandomSource random) {
        int sum = 0;
        for (Pack p : PACKS) sum += p.weight();
        // With the shown weights the sum is 28. Example: r 6 passes scorpion_ambush (5) and lands
        // on whip_spiders.
        int r = random.nextInt(sum);
        for (Pack p : PACKS) {
            r -= p.weight();
            if (r < 0) return p;
        }
        // Not reached while every weight is positive.
        return PACKS.getLast();
    }

    /**
     * A spot that fits {@code where}, {@code minDist} to {@code maxDist} blocks from the player;
     * the first probes stay within 90 degrees of his heading. {@code inLayer} keeps it in the hollows.
     */
    private static @Nullable BlockPos findSpot(ServerLevel level, Player player, Where where, RandomSource random,
                                               boolean hidden, int minDist, int maxDist, boolean inLayer) {
        BlockPos feet = player.blockPosition();
        Vec3 eye = player.getEyePosition();
        // Yaw 0 faces +Z; the added 90 degrees makes cos and sin of this angle the facing's x and
        // z.
        float ahead = (player.getYRot() + 90.0F) * Mth.DEG_TO_RAD;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // 24 columns: the first 12 within 90 degrees either side of the heading, the rest anywhere
        // around.
        for (int t = 0; t < 24; t++) {
            float angle = t < 12
                    ? ahead + (random.nextFloat() - 0.5F) * (float) Math.PI
                    : random.nextFloat() * (float) (Math.PI * 2);
            double dist = minDist + random.nextDouble() * (maxDist - minDist);
            int x = feet.getX() + Mth.floor(Mth.cos(angle) * dist);
            int z = feet.getZ() + Mth.floor(Mth.sin(angle) * dist);
            // A column in a chunk that does not tick entities is skipped.
            if (!level.isPositionEntityTicking(p.set(x, feet.getY(), z))) continue;
            // dy 0..24 visits the offsets 0, -1, +1, -2, +2 … down to -12 and up to +12.
            for (int dy = 0; dy <= 24; dy++) {
                // Nearest height first, downward first on ties.
                int y = feet.getY() + (dy % 2 == 0 ? dy / 2 : -(dy + 1) / 2);
                // Keeps below() inside the world and leaves rows above for the head and ceiling
                // checks.
                if (y <= level.getMinY() || y >= level.getMaxY() - 2) continue;
                BlockPos at = fits(level, p.set(x, y, z), where);
                if (at == null) continue;
                // Only the nearest fitting height of a column is judged.
                if ((inLayer && !inHollows(level, at)) || (hidden && canSee(level, eye, at))) break;
                return at;
            }
        }
        return null;
    }

    /** The block a creature of a {@code where} pack stands in at {@code p}, or null. */
    private static @Nullable BlockPos fits(ServerLevel level, BlockPos p, Where where) {
        switch (where) {
            case FLOOR -> {
                // Two air blocks for the body, a sturdy top face below, and no fluid, so
                // waterlogged floors are refused.
                if (!level.getBlockState(p).isAir()
                        || !level.getBlockState(p.above()).isAir()
                        || !level.getBlockState(p.below()).isFaceSturdy(level, p.below(), Direction.UP)
                        || !level.getFluidState(p.below()).isEmpty()) return null;
                return p.immutable();
            }
            case CEILING -> {
                // A sturdy underside above, with two air blocks below the creature so it hangs
                // over open air.
                if (!level.getBlockState(p).isAir()
                        || !level.getBlockState(p.above()).isFaceSturdy(level, p.above(), Direction.DOWN)
                        || !level.getBlockState(p.below()).isAir()
                        || !level.getBlockState(p.below(2)).isAir()) return null;
                return p.immutable();
            }
            case WATER, DEEP_WATER -> {
                int depth = where == Where.WATER ? 2 : 4;
                // Water at p and each block below it, down to the depth.
                for (int d = 0; d < depth; d++) {
                    if (!level.getFluidState(p.below(d)).is(FluidTags.WATER)) return null;
                }
                // The block itself must have no collision, so the creature is not inside a solid
                // waterlogged block.
                return level.getBlockState(p).getCollisionShape(level, p).isEmpty() ? p.immutable() : null;
            }
            default -> {
                return null;
            }
        }
    }

    /** Spawns a pack around {@code spot}, at most {@code budget} creatures; returns how many came. */
    private static int spawnPack(ServerLevel level, Pack pack, BlockPos spot, RandomSource random, int budget) {
        int n = 0;
        boolean first = true;
        for (Member member : pack.members()) {
            EntityType<?> type = member.type();
            // A member whose creature is absent is skipped.
            if (type == null) continue;
            // min to max inclusive; a min of 0 can send none of that member.
            int count = member.min() + random.nextInt(member.max() - member.min() + 1);
            // The budget is shared by all members of the pack.
            for (int i = 0; i < count && n < budget; i++) {
                if (spawnOne(level, type, pack.where(), spot, random, first) != null) {
                    n++;
                    first = false;
                }
            }
        }
        if (n > 0) {
            STATS.packs++;
            STATS.spawned += n;
            STATS.packsByName.merge(pack.name(), 1, Integer::sum);
            PrimitiveCraft.LOGGER.debug("jungle director: {} x{} at {}", pack.name(), n, spot);
        }
        return n;
    }

    /** One creature at the spot or a nearby one that fits; tracked on success. */
    private static @Nullable Mob spawnOne(ServerLevel level, EntityType<?> type, Where where, BlockPos spot,
                                          RandomSource random, boolean first) {
        for (int attempt = 0; attempt < 8; attempt++) {
            BlockPos at = spot;
            // Only the very first creature tries the spot itself; all others, and later tries,
            // scatter.
            if (!first || attempt > 0) {
                // Scatter up to 2 blocks sideways and 1 up or down.
                at = fits(level, spot.offset(random.nextInt(5) - 2, random.nextInt(3) - 1, random.nextInt(5) - 2), where);
                if (at == null) continue;
            }
            Entity entity = type.create(level, EntitySpawnReason.EVENT);
            if (!(entity instanceof Mob mob)) {
                // A type that is not a Mob gives up on this creature at once.
                if (entity != null) entity.discard();
                return null;
            }
            // A ceiling creature hangs with its top just under the ceiling.
            double y = where == Where.CEILING ? at.getY() + 1 - mob.getBbHeight() - 0.01 : at.getY();
            // A ceiling creature's y puts its top 0.01 under the ceiling: at y 10 with height 0.5,
            // it sits at 10.49.
            mob.snapTo(at.getX() + 0.5, y, at.getZ() + 0.5, random.nextFloat() * 360.0F, 0.0F);
            // A collision spends the attempt; the next one scatters.
            if (!level.noCollision(mob)) continue;
            mob.finalizeSpawn(level, level.getCurrentDifficultyAt(at), EntitySpawnReason.EVENT, null);
            // Persistent, so only cull or death removes it.
            mob.setPersistenceRequired();
            mob.addTag(TAG);
            level.addFreshEntityWithPassengers(mob);
            // A creature removed as it joins is neither tracked nor counted.
            if (mob.isRemoved()) return null;
            ALIVE.add(mob);
            return mob;
        }
        return null;
    }

    // ------------------------------------------------------------------ the books

    private static void prune() {
        ALIVE.removeIf(m -> m.isRemoved() || !m.isAlive() || leftBooks(m));
    }

    /** A named or leashed creature is someone's now: it leaves the books and is never culled. */
    private static boolean leftBooks(Mob mob) {
        return mob.hasCustomName() || mob.isLeashed();
    }

    /** Director creatures within {@link #CAP_RADIUS} of {@code at}. */
    public static int near(Vec3 at) {
        int n = 0;
        for (Mob mob : ALIVE) {
            // Checked again because the books are pruned only once a second.
            if (mob.isAlive() && !mob.isRemoved() && mob.position().distanceToSqr(at) < CAP_RADIUS * CAP_RADIUS) n++;
        }
        return n;
    }

    public static int alive() {
        prune();
        return ALIVE.size();
    }

    /** Drops dead and untracked creatures of this level from the books, and discards those far from every player. */
    public static void cull(ServerLevel level) {
        // Creatures of the director loaded back from disk are taken into the books again.
        for (Entity e : level.getAllEntities()) {
            // The tag is saved with the entity, so creatures loaded from disk come back into the
            // books here.
            if (e instanceof Mob m && m.entityTags().contains(TAG) && !ALIVE.contains(m)) ALIVE.add(m);
        }
        Iterator<Mob> it = ALIVE.iterator();
        while (it.hasNext()) {
            Mob mob = it.next();
            if (mob.isRemoved() || !mob.isAlive() || leftBooks(mob)) {
                it.remove();
                continue;
            }
            // Only this level's creatures are judged by distance; the others wait for their own
            // level's cull.
            if (mob.level() == level && level.getNearestPlayer(mob, CULL_DIST) == null) {
                mob.discard();
                it.remove();
            }
        }
    }

    /** True when the line from the eye reaches the block's centre, or stops just short of it. */
    public static boolean canSee(ServerLevel level, Vec3 eye, BlockPos spot) {
        Vec3 to = Vec3.atCenterOf(spot);
        // Fluids are ignored, so water does not hide a spot.
        HitResult hit = level.clip(new ClipContext(eye, to, ClipContext.Block.VISUAL, ClipContext.Fluid.NONE,
                CollisionContext.empty()));
        // Stopping within about 1.22 blocks of the centre still counts as seen.
        return hit.getType() == HitResult.Type.MISS || hit.getLocation().distanceToSqr(to) < 1.5;
    }

    private JungleDirector() {}
}
