/*
 * Spawns and tracks water mobs around overworld players. Once a second, each non-spectator player
 * gets up to two tries: findSpot samples a column in a ring around them, readSpot sorts it into a
 * Habitat with a water depth, pick draws a weighted Pack that fits, and spawnPack with place puts
 * the mobs into water or onto ground. Every placed mob joins the shared static ALIVE list. near
 * counts that list to cap density per player and per type, and the tick handler prunes dead
 * entries and discards distant ones.
 */
package com.weltatix.primitivecraft.entity.r15.water;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.world.r15.water.ModR15Water;
import com.weltatix.primitivecraft.world.r16.R16Config;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.fish.AbstractSchoolingFish;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jspecify.annotations.Nullable;

/** Populates the overworld's water around each player on a steady pulse: lakes get
 *  species suited to their depth and temperature, cold oceans get schooling fish and
 *  whales, and cold shore ground next to water gets hauled-out seals and walruses.
 *  Spawned mobs far from every player are culled again. */
public final class WaterLifeDirector {

    /** A species home: which body of water hosts it. */
    public enum Habitat { COLD_SEA, COLD_FRESH, WARM_FRESH, FLOE }

    /** A group that can be spawned:
     *  @param habitat    which water type hosts it
     *  @param depth      minimum water column it needs
     *  @param maxNear    how many of its type may already live nearby
     *  @param hunter     hostile - not spawned on peaceful */
    public record Pack(String name, Habitat habitat, int weight,
                       Supplier<? extends EntityType<?>> type, int min, int max,
                       int depth, int maxNear, boolean hunter) {}

    /**
     * Weights only compete among packs that pass pick's filters. For example, a non-peaceful FLOE
     * spot with nothing nearby offers seals 10 against walrus 6, so seals win 10 times in 16. On
     * peaceful the walrus pack is dropped as a hunter. FLOE packs need depth 0 because FLOE spots
     * always carry depth 0.
     */
    public static final List<Pack> PACKS = List.of(
            new Pack("herring_school",  Habitat.COLD_SEA,   30, ModR15Water.ATLANTIC_HERRING,  8, 14, 2, 40, false),
            new Pack("orca_pod",        Habitat.COLD_SEA,    7, ModR15Water.ORCA,               2,  4, 5, 5,  true),
            new Pack("sea_cow_herd",    Habitat.COLD_SEA,    6, ModR15Water.STELLER_SEA_COW,    2,  4, 3, 5,  false),
            new Pack("bowhead",         Habitat.COLD_SEA,    4, ModR15Water.BOWHEAD_WHALE,      1,  1, 6, 2,  false),
            new Pack("greenland_shark", Habitat.COLD_SEA,    5, ModR15Water.GREENLAND_SHARK,    1,  1, 6, 2,  true),
            new Pack("lions_mane_bloom",Habitat.COLD_SEA,    8, ModR15Water.LIONS_MANE,         3,  6, 3, 12, true),
            new Pack("seals_swimming",  Habitat.COLD_SEA,    6, ModR15Water.RINGED_SEAL,        1,  3, 2, 8,  false),
            new Pack("walrus_swimming", Habitat.COLD_SEA,    3, ModR15Water.WALRUS,             2,  3, 2, 8,  true),
            new Pack("seals_hauled_out",Habitat.FLOE,       10, ModR15Water.RINGED_SEAL,        1,  3, 0, 8,  false),
            new Pack("walrus_haul_out", Habitat.FLOE,        6, ModR15Water.WALRUS,             3,  6, 0, 8,  true),
            new Pack("char_shoal",      Habitat.COLD_FRESH, 22, ModR15Water.ARCTIC_CHAR,        5,  8, 2, 24, false),
            new Pack("minnows_cold",    Habitat.COLD_FRESH, 18, ModR15Water.COMMON_MINNOW,      5,  8, 1, 30, false),
            new Pack("pike_cold",       Habitat.COLD_FRESH,  8, ModR15Water.NORTHERN_PIKE,      1,  1, 2, 4,  false),
            new Pack("taimen",          Habitat.COLD_FRESH,  6, ModR15Water.TAIMEN,             1,  1, 3, 3,  false),
            new Pack("sturgeon_cold",   Habitat.COLD_FRESH,  2, ModR15Water.BELUGA_STURGEON,    1,  1, 4, 2,  false),
            new Pack("minnows",         Habitat.WARM_FRESH, 30, ModR15Water.COMMON_MINNOW,      5,  8, 1, 30, false),
            new Pack("pike",            Habitat.WARM_FRESH,  8, ModR15Water.NORTHERN_PIKE,      1,  1, 2, 4,  false),
            new Pack("catfish",         Habitat.WARM_FRESH,  5, ModR15Water.WELS_CATFISH,       1,  1, 3, 3,  false),
            new Pack("sturgeon",        Habitat.WARM_FRESH,  4, ModR15Water.BELUGA_STURGEON,    1,  2, 4, 3,  false)
    );

    /**
     * Added to every mob that place spawns.
     */
    public static final String TAG = "primitivecraft.water_life";

    /**
     * findSpot samples its ring between MIN_DIST and MAX_DIST blocks from the player.
     */
    public static final int MIN_DIST = 18, MAX_DIST = 56, RADIUS = 64;
    /**
     * pulse scales CAP by the configured density; the culling pass uses CULL_DIST as its radius.
     */
    public static final int CAP = 40, CULL_DIST = 112;
    /**
     * Shared by every player's pulse. It only holds mobs that place added, and removed or dead
     * ones are pruned at the start of each active tick.
     */
    private static final List<Mob> ALIVE = new ArrayList<>();
    /**
     * Counts packs that placed at least one mob.
     */
    public static int groups;

    /**
     * depth is the number of water blocks counted down from pos, capped at 32; FLOE spots use 0.
     */
    public record Spot(BlockPos pos, Habitat habitat, int depth) {}

    /**
     * Only the overworld is populated or culled.
     */
    public static void onServerTick(ServerTickEvent.Post event) {
        ServerLevel level = event.getServer().overworld();
        long now = level.getGameTime();
        // Runs only when game time modulo 20 is 7, so once a second, and only with the config
        // switch and the mob-spawning game rule both on.
        if (now % 20 != 7 || !R16Config.on("waterLife")
                || !level.getGameRules().get(GameRules.SPAWN_MOBS)) return;
        // Pruning first keeps the list from growing with dead mobs between culls.
        ALIVE.removeIf(e -> e.isRemoved() || !e.isAlive());
        for (ServerPlayer player : level.players()) {
            if (!player.isSpectator()) pulse(level, player, level.getRandom());
        }
        // Discard spawned life that is far from every player.
        if (now % 100 == 7) {
            // Runs every 100 ticks at the same offset 7, so it always falls on a pulse tick, after
            // that tick's spawns.
            ALIVE.removeIf(mob -> {
                // Mobs now in another level are kept in the list and are not culled here.
                if (mob.level() != level) return false;
                // A mob with no player within CULL_DIST is discarded and dropped from tracking.
                if (level.getNearestPlayer(mob, CULL_DIST) == null) { mob.discard(); return true; }
                return false;
            });
        }
    }

    /** Up to two attempts to spawn a pack near the player; returns how many mobs were spawned. */
    public static int pulse(ServerLevel level, Player player, RandomSource random) {
        // For example, a density of 0.5 gives round(20.0) = 20. A density of 0 gives a cap of 0,
        // which blocks every spawn because near is never below 0.
        int cap = (int) Math.round(CAP * R16Config.waterDensity());
        if (near(player.position().x, player.position().z, null) >= cap) return 0;
        // A try fails on an unusable spot, a spot no pack fits, or a pack that placed nothing; in
        // each case the second try gets a fresh spot.
        for (int t = 0; t < 2; t++) {
            Spot spot = findSpot(level, player, random);
            if (spot == null) continue;
            Pack pack = pick(level, spot, random);
            if (pack == null) continue;
            int n = spawnPack(level, pack, spot, random);
            if (n > 0) return n;
        }
        return 0;
    }

    /** How many tracked mobs (of the given type, or any when null) live within 64 blocks horizontally. */
    public static int near(double x, double z, @Nullable EntityType<?> type) {
        // Distance is horizontal only, with a strict bound. A mob at dx 40, dz 50 gives 1600 +
        // 2500 = 4100, which is not below 4096, so it is not counted.
        int n = 0;
        for (Mob mob : ALIVE) {
            if (mob.isRemoved() || !mob.isAlive()) continue;
            if (type != null && mob.getType() != type) continue;
            double dx = mob.getX() - x, dz = mob.getZ() - z;
            if (dx * dx + dz * dz < 64.0 * 64.0) n++;
        }
        return n;
    }

    /**
     * Weighted draw over the packs allowed at the spot, or null when none is allowed.
     */
    private static @Nullable Pack pick(ServerLevel level, Spot spot, RandomSource random) {
        boolean peaceful = level.getDifficulty() == Difficulty.PEACEFUL;
        List<Pack> fit = new ArrayList<>();
        int total = 0;
        for (Pack p : PACKS) {
            // The spot's water column must be at least as deep as the pack needs.
            if (p.habitat != spot.habitat || spot.depth < p.depth) continue;
            if (peaceful && p.hunter) continue;
            // The per-type cap is counted around the spot, not the player. Packs that share a
            // type, such as the swimming and hauled-out seals, fill the same count.
            if (near(spot.pos.getX(), spot.pos.getZ(), p.type.get()) >= p.maxNear) continue;
            fit.add(p);
            total += p.weight;
        }
        if (total == 0) return null;
        // Example: a COLD_FRESH spot of depth 2 fits char 22, minnows 18 and pike 8, for a total
        // of 48. With r = 30, 30 - 22 = 8 and 8 - 18 = -10, so minnows are chosen.
        int r = random.nextInt(total);
        for (Pack p : fit) {
            r -= p.weight;
            if (r < 0) return p;
        }
        return fit.getFirst();
    }

    /** A candidate spot in a ring around the player, or null when its chunk is not
     *  loaded or the column is not inhabitable. */
    public static @Nullable Spot findSpot(ServerLevel level, Player player, RandomSource random) {
        // Distance is uniform between 18 and 56, so per unit of area the spots near the inner edge
        // are drawn more often.
        float angle = random.nextFloat() * Mth.TWO_PI;
        double dist = MIN_DIST + random.nextDouble() * (MAX_DIST - MIN_DIST);
        int x = Mth.floor(player.getX() + Mth.cos(angle) * dist);
        int z = Mth.floor(player.getZ() + Mth.sin(angle) * dist);
        // Skips unloaded chunks so that reading the column does not touch them.
        if (!level.hasChunkAt(new BlockPos(x, player.getBlockY(), z))) return null;
        return readSpot(level, x, z);
    }

    /** Read one column: the water (or the water under ice) at its top, the biome it
     *  sits in, and - without water on top - whether it is cold ground to haul out on. */
    public static @Nullable Spot readSpot(ServerLevel level, int x, int z) {
        // The MOTION_BLOCKING height is one above the highest blocking block, so subtracting 1
        // gives the top block itself.
        int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z) - 1;
        BlockPos tp = new BlockPos(x, top, z);
        BlockPos surface = null;
        // The surface is either water on top or water directly under an ice block; anything else
        // leaves it null.
        if (level.getFluidState(tp).is(FluidTags.WATER)) surface = tp;
        else if (level.getBlockState(tp).is(BlockTags.ICE)
                && level.getFluidState(tp.below()).is(FluidTags.WATER)) surface = tp.below();
        Holder<Biome> biome = level.getBiome(surface != null ? surface : tp);
        // Beaches count as sea here so that dry shore ground can qualify for haul-outs.
        boolean sea = biome.is(BiomeTags.IS_OCEAN) || biome.is(BiomeTags.IS_BEACH);
        boolean warmSea = biome.is(Biomes.WARM_OCEAN) || biome.is(Biomes.LUKEWARM_OCEAN)
                || biome.is(Biomes.DEEP_LUKEWARM_OCEAN);
        // A dry column is a FLOE spot only if it sits in a non-warm sea or beach biome that is
        // cold or frozen, and both Pinniped checks pass at the block above the top.
        if (surface == null) {
            BlockPos feet = tp.above();
            boolean cold = sea && !warmSea
                    && (cold(level, feet) || biome.is(Biomes.FROZEN_OCEAN) || biome.is(Biomes.DEEP_FROZEN_OCEAN));
            return cold && Pinniped.haulOutGround(level, feet) && Pinniped.nearWater(level, feet, 4)
                    ? new Spot(feet, Habitat.FLOE, 0) : null;
        }
        int depth = 0;
        BlockPos.MutableBlockPos p = surface.mutable();
        // Counts water blocks downward from the surface, stopping at 32. Five water blocks over
        // sand give depth 5.
        while (depth < 32 && level.getFluidState(p).is(FluidTags.WATER)) { depth++; p.move(0, -1, 0); }
        // Warm and lukewarm oceans yield nothing; every other ocean biome becomes COLD_SEA
        // whatever its temperature.
        if (biome.is(BiomeTags.IS_OCEAN)) {
            return warmSea ? null : new Spot(surface, Habitat.COLD_SEA, depth);
        }
        // Water in a beach biome is never used.
        if (biome.is(BiomeTags.IS_BEACH)) return null;
        // Any other water, such as rivers and lakes, is split by the cold test.
        return new Spot(surface, cold(level, surface) ? Habitat.COLD_FRESH : Habitat.WARM_FRESH, depth);
    }

    /** Cold: a snowy biome or a base temperature below 0.35 at the spot or 16 blocks off it. */
    public static boolean cold(ServerLevel level, BlockPos at) {
        // Samples the spot and four points 16 blocks out along the axes, skipping unloaded ones.
        // It returns true at the first cold sample and false when none is cold or all are
        // unloaded.
        for (int[] o : new int[][]{{0, 0}, {16, 0}, {-16, 0}, {0, 16}, {0, -16}}) {
            BlockPos p = at.offset(o[0], 0, o[1]);
            if (!level.hasChunkAt(p)) continue;
            Holder<Biome> b = level.getBiome(p);
            if (b.is(Tags.Biomes.IS_SNOWY) || b.value().getBaseTemperature() < 0.35F) return true;
        }
        return false;
    }

    /** Place one pack at the spot; schooling fish follow the first one spawned. */
    public static int spawnPack(ServerLevel level, Pack pack, Spot spot, RandomSource random) {
        // The count is uniform over min to max inclusive; a herring school draws nextInt(7) + 8,
        // giving 8 to 14.
        int count = pack.min + random.nextInt(pack.max - pack.min + 1);
        List<Mob> made = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Only the first mob tries the exact spot first; later ones are scattered from the
            // start.
            Mob mob = place(level, pack, spot, random, i == 0);
            if (mob != null) made.add(mob);
        }
        // The leader is the first mob actually placed, which may be a later index if the earlier
        // placements failed.
        if (made.size() > 1 && made.getFirst() instanceof AbstractSchoolingFish leader) {
            leader.addFollowers(made.stream().skip(1).filter(m -> m instanceof AbstractSchoolingFish)
                    .map(m -> (AbstractSchoolingFish) m));
        }
        if (!made.isEmpty()) {
            groups++;
            PrimitiveCraft.LOGGER.debug("water life: {} x{} at {}",
                    pack.name, made.size(), spot.pos);
        }
        return made.size();
    }

    private static @Nullable Mob place(ServerLevel level, Pack pack, Spot spot,
                                        RandomSource random, boolean first) {
        // Types that do not create a Mob end the attempt with no spawn.
        Entity entity = pack.type.get().create(level, EntitySpawnReason.EVENT);
        if (!(entity instanceof Mob mob)) return null;
        // Up to 8 positions are tried. The entity is created once and moved between attempts.
        for (int attempt = 0; attempt < 8; attempt++) {
            int spread = first && attempt == 0 ? 0 : 4;
            // Offsets come from nextInt(9) - 4, giving -4 to 4 blocks on each axis.
            int x = spot.pos.getX() + (spread == 0 ? 0 : random.nextInt(spread * 2 + 1) - spread);
            int z = spot.pos.getZ() + (spread == 0 ? 0 : random.nextInt(spread * 2 + 1) - spread);
            double y;
            if (spot.habitat == Habitat.FLOE) {
                // FLOE mobs stand on top of the offset column, which must itself pass the haul-out
                // ground check.
                int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
                if (!Pinniped.haulOutGround(level, new BlockPos(x, top, z))) continue;
                y = top;
            } else {
                double h = mob.getBbHeight();
                // Example: depth 10 with a 0.3-high herring leaves room 8.7, and a shallow pack
                // sinks by 0 to 5.22. A bowhead with height 2.2 in depth 16 has room 12.8 and
                // sinks by 5.12 to 12.8.
                double room = Math.max(0, spot.depth - h - 1);
                // Packs needing deep water (depth >= 6) keep to the lower column,
                // the rest to the upper part.
                double down = pack.depth >= 6
                        ? room * (0.4 + random.nextDouble() * 0.6)
                        : room * random.nextDouble() * 0.6;
                // With down at 0, the top of the hitbox sits 0.9 above the surface block's base.
                // The surface height comes from the spot's column even for offset columns, so
                // allWater below must confirm the water.
                y = spot.pos.getY() + 0.9 - h - down;
            }
            // Centres the mob in its block with a random yaw.
            mob.snapTo(x + 0.5, y, z + 0.5, random.nextFloat() * 360.0F, 0.0F);
            if (!level.noCollision(mob)) continue;
            // Water mobs need every block their box touches to be water.
            if (spot.habitat != Habitat.FLOE && !allWater(level, mob.getBoundingBox())) continue;
            // Spawn setup runs before the mob is added to the level.
            mob.finalizeSpawn(level, level.getCurrentDifficultyAt(mob.blockPosition()),
                    EntitySpawnReason.EVENT, null);
            mob.addTag(TAG);
            level.addFreshEntity(mob);
            // If the level refused the mob, it is neither tracked nor retried.
            if (mob.isRemoved()) return null;
            // Hauled-out seals start basking right away.
            if (mob instanceof Pinniped seal && spot.habitat == Habitat.FLOE) {
                // Basking lasts 600 to 1799 ticks.
                seal.bask(600 + random.nextInt(1200));
            }
            // Tracked only after a successful add, so near and culling see only mobs that are in
            // the level.
            ALIVE.add(mob);
            return mob;
        }
        return null;
    }

    private static boolean allWater(ServerLevel level, AABB box) {
        // Walks every block between the corners of the box, inclusive, so a box touching several
        // blocks must be water in all of them.
        for (BlockPos p : BlockPos.betweenClosed(
                BlockPos.containing(box.minX, box.minY, box.minZ),
                BlockPos.containing(box.maxX, box.maxY, box.maxZ))) {
            if (!level.getFluidState(p).is(FluidTags.WATER)) return false;
        }
        return true;
    }

    /**
     * Holds only static members and is never instantiated.
     */
    private WaterLifeDirector() {}
}
