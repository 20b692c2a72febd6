/*
 * Defines a cubic hit-box entity tied to a Basilosaurus; it passes damage and pick results to that
 * parent and counts as the same entity. It has no synced or saved data and is never saved.
 */
package com.weltatix.primitivecraft.entity.ocean;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.entity.PartEntity;

import org.jspecify.annotations.Nullable;

/**
 * Invisible hit-box part for {@link Basilosaurus}, Ender-Dragon-style: a cube of the given size that
 * passes hits on to the parent. Never saved.
 */
public class BasilosaurusPart extends PartEntity<Basilosaurus> {
    public final Basilosaurus parentMob;

    private final EntityDimensions size;

    public BasilosaurusPart(Basilosaurus parent, float size) {
        super(parent);
        // Width and height both take the constructor's size, so the box is a cube for every pose.
        this.size = EntityDimensions.scalable(size, size);
        // size must be set first, because getDimensions returns this.size.
        this.refreshDimensions();
        this.parentMob = parent;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder entityData) {}

    @Override
    protected void readAdditionalSaveData(ValueInput input) {}

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {}

    @Override
    public boolean isPickable() {
        return true;
    }

    @Override
    public @Nullable ItemStack getPickResult() {
        return parentMob.getPickResult();
    }

    @Override
    public final boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        // The hit reaches the parent only if this part is not invulnerable to the source; the
        // parent's result is returned.
        return !this.isInvulnerableToBase(source) && this.parentMob.hurtServer(level, source, damage);
    }

    @Override
    public boolean is(Entity other) {
        // Answers true for the parent as well as for the part itself.
        return this == other || this.parentMob == other;
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        return this.size;
    }

    @Override
    public boolean shouldBeSaved() {
        return false;
    }
}
