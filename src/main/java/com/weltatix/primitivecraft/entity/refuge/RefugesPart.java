package com.weltatix.primitivecraft.entity.refuge;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.entity.PartEntity;

import org.jspecify.annotations.Nullable;

/**
 * A targetable hitbox attached to a great reptile. Damage dealt to the part is passed on to the
 * owner; the part is never saved, and the owner positions it.
 */
public class RefugesPart extends PartEntity<Mob> {
    /**
     * Held separately from the parent reference so that delegation can read the owner as a Mob.
     */
    private final Mob owner;
    private final EntityDimensions size;

    public RefugesPart(Mob owner, float width, float height) {
        super(owner);
        this.owner = owner;
        this.size = EntityDimensions.scalable(width, height);
        this.refreshDimensions();
    }

    /** Moves the part, keeping its previous position as the old one for interpolation. */
    public void place(double x, double y, double z) {
        // Both previous-position fields are set, so the renderer blends from the old spot rather
        // than snapping.
        this.xo = this.getX(); this.yo = this.getY(); this.zo = this.getZ();
        this.xOld = this.xo; this.yOld = this.yo; this.zOld = this.zo;
        this.setPos(x, y, z);
    }

    /**
     * Nothing is synced or saved: the owner rebuilds and places the part each tick.
     */
    @Override protected void defineSynchedData(SynchedEntityData.Builder b) {}
    @Override protected void readAdditionalSaveData(ValueInput tag) {}
    @Override protected void addAdditionalSaveData(ValueOutput tag) {}

    @Override public boolean isPickable() { return true; }

    @Override public @Nullable ItemStack getPickResult() {
        return owner.getPickResult();
    }

    /**
     * Damage goes to the owner, but only if the part itself is not immune to the source.
     */
    @Override public final boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return !this.isInvulnerableToBase(source) && owner.hurtServer(level, source, amount);
    }

    /**
     * Makes the part count as its owner, so a hit to the owner and a hit to the part are treated
     * as the same entity.
     */
    @Override public boolean is(Entity other) {
        return this == other || owner == other;
    }

    @Override public EntityDimensions getDimensions(Pose pose) {
        return size;
    }

    @Override public boolean shouldBeSaved() { return false; }
}
