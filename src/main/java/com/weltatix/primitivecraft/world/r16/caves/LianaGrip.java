package com.weltatix.primitivecraft.world.r16.caves;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.cave.CaveFaunaGrip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jspecify.annotations.Nullable;

/**
 * Strangler liana holds: a player or enemy grabbed by a strangler liana
 * is hoisted up the vine's column, squeezed at intervals and held until
 * the hold runs out, the vine is gone, or enough cuts free it. After a
 * release the victim cannot be grabbed again for a short cooldown.
 *
 * Holds live in an in-memory map, not in saved data.
 */
public final class LianaGrip {
    private LianaGrip() {}

    /** Blocks the victim is hoisted above where it was grabbed, and the ticks the hoist takes */
    public static final double LIFT = 3.0;
    public static final int HOIST_TICKS = 30;
    /** The squeeze: damage per pulse and ticks between them */
    public static final float SQUEEZE = 2.0F;
    public static final int SQUEEZE_TICKS = 30;
    public static final int HOLD_TICKS = 160;
    /** Cut points needed to free a victim; an axe, sword or knife counts double */
    public static final int CUTS = 3;
    public static final int COOLDOWN = 80;

    public static final ResourceKey<DamageType> DAMAGE = ResourceKey.create(Registries.DAMAGE_TYPE,
            PrimitiveCraft.id("strangler_vine"));
    private static final TagKey<Item> KNIVES = TagKey.create(Registries.ITEM, PrimitiveCraft.id("knives"));

    private static final class Hold {
        final ServerLevel level;
        final BlockPos liana; // the anchor cell, lowest of the vine
        final LivingEntity victim;
        /**
         * Float.MAX_VALUE is passed as the grip's limit; the hold ends by timeout, vine loss or
         * cuts.
         */
        final CaveFaunaGrip grip = new CaveFaunaGrip("strangler_liana", Float.MAX_VALUE);
        final double startY;
        int cuts;
        int ticks;

        Hold(ServerLevel level, BlockPos liana, LivingEntity victim) {
            this.level = level;
            this.liana = liana;
            this.victim = victim;
            this.startY = victim.getY();
        }
    }

    /**
     * Keyed by identity; each victim has at most one hold.
     */
    private static final Map<LivingEntity, Hold> HOLDS = new IdentityHashMap<>();
    private static final Map<UUID, Long> COOLDOWNS = new HashMap<>();
    public static int grabs;
    public static int cutFree;

    public static boolean held(LivingEntity e) {
        return HOLDS.containsKey(e);
    }

    /** Whether the entity can be grabbed right now */
    public static boolean takes(ServerLevel level, LivingEntity e) {
        if (!(e instanceof Player) && !(e instanceof Enemy)) return false;
        if (e instanceof Player p && (p.isCreative() || p.isSpectator())) return false;
        // Sneaking, large-bodied (over 1.4 wide or 2.2 tall) and cooling-down entities cannot be
        // grabbed.
        return e.isAlive() && !e.isShiftKeyDown()
                && e.getBbWidth() <= 1.4F && e.getBbHeight() <= 2.2F
                && !HOLDS.containsKey(e)
                && COOLDOWNS.getOrDefault(e.getUUID(), 0L) <= level.getGameTime();
    }

    /** Start a hold from the vine at pos, anchored at the vine's lowest cell */
    public static boolean tryGrab(ServerLevel level, BlockPos pos, LivingEntity e) {
        if (!takes(level, e)) return false;
        BlockPos tip = pos;
        // Walks down to the vine's lowest block, which anchors the hold and is destroyed on
        // cut-free.
        while (level.getBlockState(tip.below()).getBlock() instanceof StranglerLianaBlock) {
            tip = tip.below();
        }
        Hold h = new Hold(level, tip.immutable(), e);
        HOLDS.put(e, h);
        h.grip.start(e, HOLD_TICKS, point(h));
        level.playSound(null, e.getX(), e.getY() + 1.0, e.getZ(),
                SoundEvents.FISHING_BOBBER_THROW, SoundSource.HOSTILE, 1.3F, 0.45F);
        level.playSound(null, e.getX(), e.getY() + 1.0, e.getZ(),
                SoundEvents.VINE_STEP, SoundSource.HOSTILE, 1.5F, 0.6F);
        grabs++;
        return true;
    }

    /** The held point: hoisted up to LIFT above the start, but never into a solid block above */
    private static Vec3 point(Hold h) {
        // Rises linearly: after 15 of 30 ticks the lift is 1.5 blocks, capped at 3.0.
        double lift = LIFT * Math.min(1.0, h.ticks / (double) HOIST_TICKS);
        double y = h.startY + lift;
        LivingEntity e = h.victim;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos(
                h.liana.getX(), (int) Math.floor(h.startY), h.liana.getZ());
        // Scans from the start height through LIFT plus body height plus one; vine blocks
        // themselves never block the lift.
        for (int dy = 0; dy <= (int) Math.ceil(LIFT + e.getBbHeight()) + 1; dy++) {
            BlockState s = h.level.getBlockState(p);
            if (!(s.getBlock() instanceof StranglerLianaBlock)
                    && !s.getCollisionShape(h.level, p).isEmpty()) {
                // Keeps the head 0.05 below the first solid block.
                y = Math.min(y, p.getY() - e.getBbHeight() - 0.05);
                break;
            }
            p.move(0, 1, 0);
        }
        // Never below the start height even if a block overhangs it.
        return new Vec3(h.liana.getX() + 0.5, Math.max(h.startY, y), h.liana.getZ() + 0.5);
    }

    public static void onServerTick(ServerTickEvent.Post event) {
        if (HOLDS.isEmpty()) return;
        List<Hold> ended = new ArrayList<>();
        // Releases are collected and applied after the loop, since release() removes from HOLDS.
        for (Hold h : HOLDS.values()) {
            LivingEntity e = h.victim;
            // The tick count drives both the hoist and the squeeze, which first lands on tick 30.
            h.ticks++;
            if (e.isRemoved() || !e.isAlive() || e.level() != h.level
                    || !(h.level.getBlockState(h.liana).getBlock() instanceof StranglerLianaBlock)) {
                ended.add(h);
                continue;
            }
            if (!h.grip.tick(e, point(h))) {
                ended.add(h);
                continue;
            }
            if (h.ticks % SQUEEZE_TICKS == 0) {
                DamageSource squeeze = new DamageSource(h.level.registryAccess()
                        .lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(DAMAGE));
                e.hurtServer(h.level, squeeze, SQUEEZE);
                h.level.playSound(null, e.getX(), e.getY() + 1.0, e.getZ(),
                        SoundEvents.VINE_STEP, SoundSource.HOSTILE, 1.0F, 0.4F);
            }
        }
        // Removal here avoids changing HOLDS while iterating it.
        for (Hold h : ended) release(h);
    }

    private static void release(Hold h) {
        h.grip.release();
        HOLDS.remove(h.victim);
        COOLDOWNS.put(h.victim.getUUID(), h.level.getGameTime() + COOLDOWN);
        if (COOLDOWNS.size() > 256) {
            long now = h.level.getGameTime();
            // Only expired entries go; an active cooldown is kept.
            COOLDOWNS.values().removeIf(t -> t < now); // housekeeping only — takes() compares against game time
        }
    }

    /** A player within 6 blocks of a victim hacking at its vine: enough cuts break the anchor and free the victim */
    public static boolean cutAt(ServerLevel level, BlockPos pos, Player player) {
        Hold hit = null;
        for (Hold h : HOLDS.values()) {
            // Matches any cell of the vine column up to 63 blocks above the anchor, with the
            // victim within 6 blocks (36 squared).
            if (h.level == level && h.liana.getX() == pos.getX() && h.liana.getZ() == pos.getZ()
                    && pos.getY() >= h.liana.getY()
                    && pos.getY() - h.liana.getY() < 64
                    && h.victim.distanceToSqr(player) < 36.0) {
                hit = h;
                break;
            }
        }
        if (hit == null) return false;
        ItemStack tool = player.getMainHandItem();
        // Bladed tools add 2, so two hits free a victim; bare hands or other items need three.
        hit.cuts += tool.is(ItemTags.AXES) || tool.is(ItemTags.SWORDS) || tool.is(KNIVES) ? 2 : 1;
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, level.getBlockState(pos)),
                pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 8, 0.2, 0.2, 0.2, 0.05);
        if (hit.cuts < CUTS) {
            level.playSound(null, pos, SoundEvents.VINE_STEP, SoundSource.BLOCKS, 1.0F, 0.8F);
            return false;
        }
        // Destroying the anchor also makes the next tick's vine check fail, but release here ends
        // the hold at once.
        level.destroyBlock(hit.liana, false);
        release(hit);
        cutFree++;
        return true;
    }

    /** Release every held victim and forget all cooldowns */
    public static void releaseAll() {
        // Copied because release() removes entries from HOLDS.
        for (Hold h : List.copyOf(HOLDS.values())) release(h);
        COOLDOWNS.clear();
    }

    /** The anchor the given entity is held by, or null */
    public static @Nullable BlockPos lianaOf(LivingEntity e) {
        Hold h = HOLDS.get(e);
        return h == null ? null : h.liana;
    }
}
