package com.weltatix.primitivecraft.entity.r12u.traps2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * The mouth remembers which mobs are out.
 *
 * <p>A mob that is out is steered back to the door once it gets scared or has been
 * out too long, and is handed back to the block when it arrives. Mobs that die,
 * wander more than 32 blocks off, or stay unloaded too long are forgotten.
 */
public class BurrowMouthBlockEntity extends BlockEntity {

    /** Ids of mobs that are out → when they were sent out (game time); -1 after a load until the next watch. */
    private final Map<UUID, Long> out = new HashMap<>();
    /** Minds steering mobs home; never saved. */
    private final Map<UUID, Traps2Mind> homing = new HashMap<>();

    public BurrowMouthBlockEntity(BlockPos pos, BlockState state) {
        super(ModR12uTraps2.BURROW_MOUTH_ENTITY.get(), pos, state);
    }

    void out(Mob mob, long now) {
        this.out.put(mob.getUUID(), now);
        setChanged();
    }

    /**
     * Callers can use this to tell whether the mouth still has anyone out before acting on it.
     */
    public boolean anyOut() {
        return !this.out.isEmpty();
    }

    public int outCount() {
        return this.out.size();
    }

    /**
     * Steers mobs that are out back home, and forgets dead, distant or long-missing ones.
     *
     * @return {@code true} while anyone is still out
     */
    boolean watch(ServerLevel level, BurrowMouthBlock block, BlockPos pos) {
        // The door position is recomputed every call from the current state, so a changed state
        // moves the target mobs walk to.
        BlockState state = level.getBlockState(pos);
        Vec3 mouth = BurrowMouthBlock.door(pos, state);
        long now = level.getGameTime();

        // An explicit iterator is used so entries can be removed while walking the map without a
        // concurrent modification error.
        Iterator<Map.Entry<UUID, Long>> it = this.out.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Long> entry = it.next();
            if (entry.getValue() < 0L) {
                entry.setValue(now);
            }
            Entity e = level.getEntity(entry.getKey());
            // A live entity that is not a Mob, a dead mob, or one more than 32 blocks (1024
            // squared) from the door all fall into the forget branch.
            if (!(e instanceof Mob mob) || !mob.isAlive() || mob.position().distanceToSqr(mouth) > 32 * 32) {
                // Only an entity that is not loaded gets the 2400-tick grace period, counted from
                // when it was sent out or, after a load, from the first watch.
                if (e == null && now - entry.getValue() < 2_400L) {
                    continue; // not loaded — give it time before forgetting it
                }
                letGo(entry.getKey());
                it.remove();
                setChanged();
                continue;
            }

            Traps2Mind mind = this.homing.get(mob.getUUID());
            if (mind == null) {
                // Head home once scared, or after being out too long.
                if (scared(level, mob) || now - entry.getValue() > 900L) {
                    mind = Traps2Mind.take(mob);
                    mind.goTo(mouth, 1.5D);
                    this.homing.put(mob.getUUID(), mind);
                }
            }
            if (mind != null) {
                mind.tick();
                // The goal is set again every tick so the path keeps following the door even when
                // the mob is pushed off course.
                mind.goTo(mouth, 1.5D);
                // Example: a mob 0.6 wide gives reach 1.6, so a finished or stuck path counts as
                // home within a squared distance of 1.6 × 1.6 × 3.5 = 8.96, about 3 blocks.
                double reach = 1.0D + mob.getBbWidth();
                if (mob.position().distanceToSqr(mouth) < 1.6D
                        || ((mob.getNavigation().isDone() || mob.getNavigation().isStuck())
                                && mob.position().distanceToSqr(mouth) < reach * reach * 3.5D)) {
                    // The mind is ended and the entry removed before home() runs, so the block
                    // receives a mob that is no longer tracked.
                    mind.end();
                    this.homing.remove(mob.getUUID());
                    it.remove();
                    setChanged();
                    block.home(level, pos, mob);
                }
            }
        }
        return !this.out.isEmpty();
    }

    /** Recently hurt, or a careless non-creative player within five blocks. */
    private boolean scared(ServerLevel level, Mob mob) {
        if (mob.getLastHurtByMob() != null && mob.tickCount - mob.getLastHurtByMobTimestamp() < 60) {
            return true;
        }
        Player near = level.getNearestPlayer(mob, 5.0D);
        return near != null && !near.isCreative() && Traps2Things.careless(near);
    }

    /**
     * This only releases a mind if one exists; the entry in out is left for the caller to remove.
     */
    private void letGo(UUID id) {
        Traps2Mind mind = this.homing.remove(id);
        if (mind != null) {
            mind.end();
        }
    }

    @Override
    public void setRemoved() {
        // Release any minds still steering mobs home.
        new ArrayList<>(this.homing.keySet()).forEach(this::letGo);
        super.setRemoved();
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        List<UUID> ids = new ArrayList<>(this.out.keySet());
        // Only the ids are saved; send-out times and minds are lost, and on load every id is
        // restarted at the first watch.
        output.store("Out", UUIDUtil.CODEC.listOf(), ids);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // The map is cleared first so a reload replaces the set instead of merging into it.
        this.out.clear();
        input.read("Out", UUIDUtil.CODEC.listOf()).ifPresent(
                ids -> ids.forEach(id -> this.out.put(id, -1L)));
    }
}
