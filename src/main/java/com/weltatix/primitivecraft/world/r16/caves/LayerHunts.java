package com.weltatix.primitivecraft.world.r16.caves;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.jungle.JungleDirector;
import com.weltatix.primitivecraft.world.r14.upper.CeilingAmbush;
import com.weltatix.primitivecraft.world.r15.caves.ModR15Caves;
import com.weltatix.primitivecraft.world.r16.ModR16;
import com.weltatix.primitivecraft.world.r16.R16Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.gamerules.GameRules;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jspecify.annotations.Nullable;

/**
 * Layer hunts: once a second every overworld player on cave layer 2 or
 * deeper may get a hunt sent after them. Each player waits 90–180 s
 * between hunts (40 s before the first), and no new hunt starts while
 * mobs of an earlier one are still within 48 blocks. The hunters appear
 * 16–28 blocks away out of the player's sight, or on the ceiling ahead
 * for ceiling hunts, and are discarded once no player is within 96
 * blocks of them.
 */
public final class LayerHunts {
    private LayerHunts() {}

    public static final String TAG = "primitivecraft.layer_hunt";

    public static final int GAP_MIN_S = 90;
    public static final int GAP_MAX_S = 180;
    public static final int FIRST_S = 40;
    public static final int MIN_DIST = 16;
    public static final int MAX_DIST = 28;
    public static final int NEAR = 48;
    public static final int CULL_DIST = 96;

    /**
     * One weighted entry of the hunt table for a cave layer: which mob,
     * how many, the sound played when it arrives, and whether it tries
     * to start on the ceiling.
     */
    public record Hunt(
            String name, int layer, int weight,
            Supplier<EntityType<?>> type, int min, int max,
            SoundEvent call, float pitch,
            boolean ceiling
    ) {}

    private static Supplier<EntityType<?>> ours(String id) {
        return () -> BuiltInRegistries.ENTITY_TYPE.getValue(PrimitiveCraft.id(id));
    }

    public static final List<Hunt> HUNTS = List.of(
            // layer 2
            new Hunt("homotherium_pair", 2, 5, () -> ModR16.HOMOTHERIUM.get(),
                    2, 2, SoundEvents.RAVAGER_ROAR, 1.15F, false),
            new Hunt("cave_lion_pride", 2, 4, ours("cave_lion"),
                    2, 3, SoundEvents.RAVAGER_ROAR, 0.8F, false),
            new Hunt("hyena_clan", 2, 3, ours("cave_hyena"),
                    3, 4, SoundEvents.FOX_SCREECH, 0.6F, false),
            new Hunt("old_cave_bear", 2, 3, ours("cave_bear"),
                    1, 1, SoundEvents.POLAR_BEAR_WARNING, 0.6F, false),
            // layer 3
            new Hunt("wonambi_overhead", 3, 5, () -> ModR16.WONAMBI.get(),
                    1, 1, SoundEvents.FIRE_EXTINGUISH, 0.5F, true),
            new Hunt("megalania", 3, 4, ours("megalania"),
                    1, 1, SoundEvents.RAVAGER_AMBIENT, 0.5F, false),
            new Hunt("thylacoleo_pair", 3, 3, ours("marsupial_lion"),
                    2, 2, SoundEvents.HOGLIN_ANGRY, 0.9F, false));

    // ---- scheduling (in-memory) ----

    private static final Map<UUID, Long> NEXT = new HashMap<>();
    private static final List<Mob> ALIVE = new ArrayList<>();
    public static int hunts;

    public static void onServerTick(ServerTickEvent.Post event) {
        ServerLevel level = event.getServer().overworld();
        long now = level.getGameTime();
        // Work runs once a second, on ticks where game time mod 20 is 13; every tenth such tick
        // (mod 200 == 13) also culls distant hunters.
        if (now % 20 != 13) return;
        // Dead or removed mobs are dropped every second so near() and the cull only ever see live
        // hunters.
        ALIVE.removeIf(m -> m.isRemoved() || !m.isAlive());
        if (now % 200 == 13) {
            ALIVE.removeIf(m -> {
                // Only mobs in the overworld are culled; a hunter that changed dimension stays
                // listed until it dies or is removed.
                if (m.level() == level && level.getNearestPlayer(m, CULL_DIST) == null) {
                    m.discard();
                    return true;
                }
                return false;
            });
        }
        // Computed once per pass; when false, players still on layer 2+ keep their timers but no
        // hunt is sent.
        boolean allowed = R16Config.on("layerHunts")
                && level.getDifficulty() != Difficulty.PEACEFUL
                && level.getGameRules().get(GameRules.SPAWN_MOBS)
                && level.getGameRules().get(GameRules.SPAWN_MONSTERS);
        for (ServerPlayer player : level.players()) {
            int layer = ModR15Caves.layer(level, player.blockPosition());
            UUID id = player.getUUID();
            if (player.isSpectator() || player.isCreative() || layer < 2) {
                // 800 ticks is 40 s, the same as FIRST_S * 20, so leaving the hunt layers restarts
                // the first-hunt wait.
                NEXT.put(id, now + 800); // outside the hunt layers the first-hunt delay starts over
                continue;
            }
            // A player with no entry yet reads as now + 800, so the first hunt waits 40 s from the
            // tick they are first seen.
            if (!allowed || now < NEXT.getOrDefault(id, now + FIRST_S * 20L) || near(player) > 0) {
                // putIfAbsent keeps an existing schedule; a blocked hunt is retried on the next
                // pass rather than pushed back.
                NEXT.putIfAbsent(id, now + FIRST_S * 20L);
                continue;
            }
            RandomSource r = level.getRandom();
            // The next hunt is set before send(), so a hunt that spawns nothing still costs the
            // full 90–180 s wait (1800–3600 ticks).
            NEXT.put(id, now + (GAP_MIN_S + r.nextInt(GAP_MAX_S - GAP_MIN_S + 1)) * 20L);
            send(level, player, layer, null, r);
        }
    }

    /** Living hunt mobs within NEAR blocks of the player */
    public static int near(Player player) {
        int n = 0;
        for (Mob m : ALIVE) {
            // Compared squared: 48 * 48 = 2304.
            if (!m.isRemoved() && m.isAlive() && m.distanceToSqr(player) < (double) NEAR * NEAR) n++;
        }
        return n;
    }

    public static @Nullable Hunt hunt(String name) {
        return HUNTS.stream().filter(h -> h.name().equals(name)).findFirst().orElse(null);
    }

    /**
     * Send one hunt at a player: a pack spawned out of the player's sight
     * 16–28 blocks away (or on the ceiling ahead for ceiling hunts),
     * targeting them. {@code forced} overrides the table pick; null rolls
     * the weighted table of the given layer. Returns how many mobs spawned.
     */
    public static int send(ServerLevel level, Player player, int layer, @Nullable Hunt forced, RandomSource r) {
        Hunt hunt = forced != null ? forced : pick(layer, r);
        if (hunt == null) return 0;
        BlockPos spot = hunt.ceiling() ? ceilingAhead(level, player, r) : null;
        boolean onRoof = spot != null;
        if (spot == null) spot = floorSpot(level, player, r);
        if (spot == null) return 0;
        // Inclusive range, e.g. min 2 and max 3 gives 2 or 3.
        int count = hunt.min() + r.nextInt(hunt.max() - hunt.min() + 1);
        int made = 0;
        for (int i = 0; i < count; i++) {
            // Pack mates scatter up to 2 blocks on x and z at the same height; a spot that
            // collides just yields no mob.
            BlockPos at = i == 0 ? spot : spot.offset(r.nextInt(5) - 2, 0, r.nextInt(5) - 2);
            Mob mob = spawn(level, hunt, at, r);
            if (mob != null) {
                made++;
                // On a roof spot the first mob tries to cling to the ceiling;
                // every other mob, or one that fails to cling, targets the player
                if (!onRoof || i != 0 || !CeilingAmbush.cling(level, mob)) {
                    mob.setTarget(player);
                }
            }
        }
        // Sound, message and counter only follow when at least one mob spawned; the cell used is
        // the first one found.
        if (made > 0) {
            hunts++;
            level.playSound(null, spot, hunt.call(), SoundSource.HOSTILE, 3.0F, hunt.pitch());
            if (player instanceof ServerPlayer sp) {
                sp.sendOverlayMessage(Component.translatable("primitivecraft.r16.hunt." + hunt.name()));
            }
            PrimitiveCraft.LOGGER.debug("layer hunt: {} x{} at {} for {}", hunt.name(), made, spot, player.getName().getString());
        }
        return made;
    }

    private static @Nullable Hunt pick(int layer, RandomSource r) {
        int total = HUNTS.stream().filter(h -> h.layer() == layer).mapToInt(Hunt::weight).sum();
        if (total == 0) return null;
        // Weighted roll: on layer 2 the weights 5, 4, 3, 3 sum to 15, so x in 0–4 picks the
        // homotherium pair and x in 5–8 the lions.
        int x = r.nextInt(total);
        for (Hunt h : HUNTS) {
            if (h.layer() != layer) continue;
            if ((x -= h.weight()) < 0) return h;
        }
        return null;
    }

    private static @Nullable Mob spawn(ServerLevel level, Hunt hunt, BlockPos at, RandomSource r) {
        EntityType<?> type = hunt.type().get();
        // An id missing from the registry yields no mob instead of failing.
        if (type == null) return null;
        Entity e = type.create(level, EntitySpawnReason.EVENT);
        if (!(e instanceof Mob mob)) return null;
        mob.snapTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, r.nextFloat() * 360.0F, 0.0F);
        // Position is set before the collision check, and finalizeSpawn and addFreshEntity run
        // only if the box is clear.
        if (!level.noCollision(mob)) return null;
        mob.finalizeSpawn(level, level.getCurrentDifficultyAt(at), EntitySpawnReason.EVENT, null);
        mob.addTag(TAG);
        level.addFreshEntity(mob);
        // addFreshEntity can leave the mob removed; such a mob is neither counted nor tracked.
        if (mob.isRemoved()) return null;
        ALIVE.add(mob);
        return mob;
    }

    /** A three-high open floor cell 16–28 blocks out on cave layer 2+, searched up and down from the player's feet, that the player cannot see */
    public static @Nullable BlockPos floorSpot(ServerLevel level, Player player, RandomSource r) {
        BlockPos feet = player.blockPosition();
        for (int t = 0; t < 40; t++) {
            float angle = r.nextFloat() * (float) (Math.PI * 2);
            // Uniform over 16–28 blocks; floor() can add or remove a block at the edges.
            double dist = MIN_DIST + r.nextDouble() * (MAX_DIST - MIN_DIST);
            int x = feet.getX() + Mth.floor(Mth.cos(angle) * dist);
            int z = feet.getZ() + Mth.floor(Mth.sin(angle) * dist);
            for (int dy = 0; dy <= 16; dy++) {
                // dy walks 0, -1, +1, -2, +2 … down to -8 and up to +8, checking the cells nearest
                // the feet first.
                BlockPos p = new BlockPos(x, feet.getY() + (dy % 2 == 0 ? dy / 2 : -(dy + 1) / 2), z);
                // An unloaded chunk ends this column; the next random angle is tried.
                if (!level.hasChunkAt(p)) break;
                if (level.getBlockState(p).isAir()
                        && level.getBlockState(p.above()).isAir()
                        && level.getBlockState(p.above(2)).isAir()
                        && level.getBlockState(p.below()).isFaceSturdy(level, p.below(), Direction.UP)
                        && level.getFluidState(p).isEmpty()
                        && ModR15Caves.layer(level, p) >= 2
                        && !JungleDirector.canSee(level, player.getEyePosition(), p)) {
                    return p;
                }
            }
        }
        return null;
    }

    /** A ceiling cell in a cone ahead of the player, 10–22 blocks out, on cave layer 2+ */
    public static @Nullable BlockPos ceilingAhead(ServerLevel level, Player player, RandomSource r) {
        BlockPos feet = player.blockPosition();
        for (int t = 0; t < 32; t++) {
            // Yaw plus 90° turns the facing into the cos/sin convention of x and z; the ±0.6 rad
            // spread gives a cone about 69° wide.
            float angle = (player.getYRot() + 90.0F) * Mth.DEG_TO_RAD + (r.nextFloat() - 0.5F) * 1.2F;
            double dist = 10 + r.nextDouble() * 12;
            int x = feet.getX() + Mth.floor(Mth.cos(angle) * dist);
            int z = feet.getZ() + Mth.floor(Mth.sin(angle) * dist);
            for (int dy = 0; dy <= 12; dy++) {
                // Starts two blocks above the feet and climbs up to 12 more.
                BlockPos p = new BlockPos(x, feet.getY() + 2 + dy, z);
                if (!level.hasChunkAt(p)) break;
                if (CeilingAmbush.ceilingSpot(level, p) && ModR15Caves.layer(level, p) >= 2) return p;
            }
        }
        return null;
    }

    /**
     * Clears schedules and tracking only; mobs already spawned are left in the world.
     */
    public static void reset() {
        NEXT.clear();
        ALIVE.clear();
    }
}
