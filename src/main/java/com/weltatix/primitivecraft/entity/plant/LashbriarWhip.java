package com.weltatix.primitivecraft.entity.plant;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * The hurtbox of an extended {@link Lashbriar} cane. The only interaction it accepts is a hit, which it
 * forwards to {@link Lashbriar#cutCane}; the plant owns every consequence.
 */
public class LashbriarWhip extends Entity {

    /** Ticks a whip lives before it discards itself. */
    public static final int MAX_LIFE = 40;

    /**
     * The owner is held by runtime entity id, never by reference. -1 until setup, so owner()
     * resolves to null and the whip discards itself on its first server tick.
     */
    private int ownerId = -1;

    private int cane;

    private int life;

    public LashbriarWhip(EntityType<? extends LashbriarWhip> type, Level level) {
        super(type, level);
        noPhysics = true;
    }


    void setup(Lashbriar owner, int cane) {
        ownerId = owner.getId();
        this.cane = cane;
    }

    public int cane() {
        return cane;
    }

    public @Nullable Lashbriar owner() {
        // Looked up on every call. A plant removed from the level, or an id reused by another kind
        // of entity, gives null.
        return level().getEntity(ownerId) instanceof Lashbriar plant ? plant : null;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public void tick() {
        // Server side: the whip goes when its plant is gone or dead, when it is replaced, or after MAX_LIFE.
        super.tick();
        if (level() instanceof ServerLevel) {
            Lashbriar owner = owner();
            // The life counter rises only while the other checks pass. The whip lives at most 41
            // server ticks even if the plant never replaces it.
            if (owner == null || !owner.isAlive() || !owner.isWhip(this) || ++life > MAX_LIFE) {
                discard();
            }
        }
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    @Override
    public boolean isAttackable() {
        return true;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        // Zero-damage hits are ignored, so only a real blow can cut a cane.
        if (isRemoved() || damage <= 0f) {
            return false;
        }
        Lashbriar owner = owner();
        return owner != null && owner.cutCane(this, source);
    }

    @Override
    public PushReaction getPistonPushReaction() {
        return PushReaction.IGNORE;
    }

    @Override
    public boolean shouldBeSaved() {
        // The owner id is only valid for this session, so a saved whip could never find its plant
        // again.
        return false; // the plant spawns a new one on its next lash
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
    }
}
